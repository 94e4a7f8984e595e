/*
 * Publishes a new feed post: postFeed POSTs text, an optional photo list and a share point to
 * ApiConfig.FEED_API and reports the outcome through the ICreateFeed callback. The callback is
 * held on the object, so setCreateFeed must be called before postFeed for the result to be
 * delivered.
 */
package com.wu.main.model.data.circle;

import android.content.Context;
import android.text.TextUtils;

import com.dravoza.haochang.utils.JsonUtils;
import com.wu.main.app.config.ApiConfig;
import com.wu.main.model.info.circle.TrendInfo;
import com.wu.main.tools.haochang.http.httpenum.HttpMethodEnum;
import com.wu.main.tools.haochang.http.httpenum.HttpRequestLoadingEnum;
import com.wu.main.tools.haochang.http.request.HttpRequestBuilder;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/*
*
* 创建动态 网络请求
* */
public class CreateFeedData {

    private Context context;

    public interface ICreateFeed {
        void onFeedResult(boolean suc, TrendInfo feed, boolean errorWasHanded);
    }

    private ICreateFeed createFeed;

    public CreateFeedData(Context context) {
        this.context = context;
    }

    /**
     * Returns this so the constructor and registration can be chained.
     */
    public CreateFeedData setCreateFeed(ICreateFeed createFeed) {
        this.createFeed = createFeed;
        return this;
    }

    /**
     * 动态发布
     */
    public void postFeed(String content, JSONArray jsonPhotoList, int pointType, int pointId, String pointName) {
        HashMap<String, String> param = new HashMap<>();
        // message and photoList are left out when empty, so a post may carry only text or only
        // photos; the three share point fields are sent on every call.
        if (!TextUtils.isEmpty(content))
            param.put("message", content);
        if (jsonPhotoList != null && jsonPhotoList.length() > 0)
            param.put("photoList", jsonPhotoList.toString());
        param.put("sharePointType", String.valueOf(pointType));
        param.put("sharePointId", String.valueOf(pointId));
        param.put("sharePointName", pointName);

        new HttpRequestBuilder(context).httpMethodEnum(HttpMethodEnum.POST).interfaceName(ApiConfig.FEED_API).param(param)
                .httpRequestLoadingEnum(jsonPhotoList == null ? HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT : HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .setCancelableLoading(false).httpRequestSucessListener(new HttpRequestBuilder.IHttpRequestSucessListener() {
            @Override
            public void onResponseSuccess(JSONObject response) {
                if (createFeed != null) {
                    // The new post is built from the response's feed object, and errorWasHanded is
                    // reported as false on success.
                    createFeed.onFeedResult(true, new TrendInfo(JsonUtils.getJSONObject(response, "feed")), false);
                }
            }
        }).httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
            @Override
            public void onError(int retCode, String retCodeMsg, boolean errorWasHanded) {
                if (createFeed != null) {
                    // On failure the feed is null and the builder's errorWasHanded flag is passed
                    // on unchanged.
                    createFeed.onFeedResult(false, null, errorWasHanded);
                }
            }
        }).build().execute();
    }
}
