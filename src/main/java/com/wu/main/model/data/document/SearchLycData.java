/*
 * Searches by name through a GET request and turns the "beatsList" array of the response into
 * LycInfo objects for a caller-supplied listener. The request shows the default loading indicator.
 * On success the listener gets true with a non-null list, which is empty when the array is missing
 * or has no entries. On failure it gets false with a null list, so callers must check the flag
 * before using the list.
 */
package com.wu.main.model.data.document;

import android.content.Context;

import com.dravoza.haochang.utils.JsonUtils;
import com.wu.main.app.config.ApiConfig;
import com.wu.main.model.info.document.LycInfo;
import com.wu.main.tools.haochang.http.httpenum.HttpMethodEnum;
import com.wu.main.tools.haochang.http.httpenum.HttpRequestLoadingEnum;
import com.wu.main.tools.haochang.http.request.HttpRequestBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchLycData{

    /**
     * Nothing is parsed when searchListener is null, since the parsing only serves the callback.
     */
    public void getLyc(Context mContext, String keyword, final ISearchLyc searchListener) {
        new HttpRequestBuilder(mContext).httpMethodEnum(HttpMethodEnum.GET)
                .interfaceName(ApiConfig.SEARCH_LYC)
                .param("name", keyword)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .httpRequestSucessListener(new HttpRequestBuilder.IHttpRequestSucessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject response) {
                        if(searchListener != null) {
                            JSONArray jsonArray = JsonUtils.getJSONArray(response, "beatsList");
                            List<LycInfo> list = new ArrayList<LycInfo>();
                            // A missing array and an empty one both skip the loop, leaving the
                            // list empty rather than null.
                            if(null != jsonArray && jsonArray.length() > 0) {
                                for(int i = 0; i < jsonArray.length(); i++) {
                                    // optJSONObject gives null for an element that is not an
                                    // object, and that value goes to the LycInfo constructor
                                    // unchanged, so every index produces one entry: a
                                    // three-element array yields three entries in order.
                                    JSONObject lyc = jsonArray.optJSONObject(i);
                                    LycInfo lycInfo = new LycInfo(lyc);
                                    list.add(lycInfo);
                                }
                            }
                            searchListener.onSearchResult(true, list);
                        }
                    }
                }).httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
            @Override
            public void onError(int errno, String errmsg, boolean isHandled) {
                if(searchListener != null) {
                    searchListener.onSearchResult(false, null);
                }
            }
        }).build().execute();
    }

    public interface ISearchLyc{
        void onSearchResult(boolean isSuccess, List<LycInfo> lycList);
    }
}
