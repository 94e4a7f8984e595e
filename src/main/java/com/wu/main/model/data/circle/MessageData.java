/*
 * Reads and clears the user's unread circle messages through ApiConfig.NEWS_API: GET fetches the
 * unread list and DELETE resets it. Neither request shows a loading dialog. Only a successful
 * reset touches local state: it zeroes the stored RemindData.COMMENTS value and then broadcasts
 * EVENT_CIRCLE_MESSAGE_COUNT_REFRESH; fetching the list leaves that value alone.
 */
package com.wu.main.model.data.circle;

import android.content.Context;

import com.wu.main.app.config.ApiConfig;
import com.wu.main.app.utils.xmlHelper.HelperUtils;
import com.wu.main.model.data.RemindData;
import com.wu.main.model.info.circle.NewsInfo;
import com.wu.main.tools.haochang.event.EventProxy;
import com.wu.main.tools.haochang.event.IEventConstant;
import com.wu.main.tools.haochang.http.httpenum.HttpMethodEnum;
import com.wu.main.tools.haochang.http.httpenum.HttpRequestLoadingEnum;
import com.wu.main.tools.haochang.http.request.HttpRequestBuilder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的消息
 */
public class MessageData {

    private Context mContext;

    public MessageData(Context context) {
        mContext = context;
    }

    /**
     * 获取未读消息的列表
     */
    public void getUnreadMessageList(final IUnreadMessageListListener listener) {
        // No parameters are sent; the request relies on the interface alone.
        new HttpRequestBuilder(mContext).httpMethodEnum(HttpMethodEnum.GET).interfaceName(ApiConfig.NEWS_API)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).httpRequestSucessListener(new HttpRequestBuilder.IHttpRequestSucessListener() {
            @Override
            public void onResponseSuccess(JSONObject response) {
                // The list is parsed before the null check, so parsing runs even when no listener
                // was given.
                ArrayList<NewsInfo> dataList = dataResolver(response);
                if (listener != null) {
                    listener.onSuccess(dataList);
                }
            }
        }).httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
            @Override
            public void onError(int retCode, String retCodeMsg, boolean errorWasHanded) {
                if (listener != null) {
                    // Only the server message reaches the listener.
                    listener.onFailed(retCodeMsg);
                }
            }
        }).build().execute();

    }

    /**
     * Reads the newList array; a missing or empty array returns an empty list, never null, and
     * entries keep server order.
     */
    private ArrayList<NewsInfo> dataResolver(JSONObject response) {
        JSONArray array = response.optJSONArray("newList");
        ArrayList<NewsInfo> listInfo = new ArrayList<>();
        if (array != null && array.length() > 0) {
            for (int i = 0, length = array.length(); i < length; i++) {
                listInfo.add(new NewsInfo(array.optJSONObject(i)));
            }
        }
        return listInfo;
    }

    /**
     * 把所有的未读消息重置
     */
    public void resetUnreadMessage() {
        new HttpRequestBuilder(mContext).httpMethodEnum(HttpMethodEnum.DELETE).interfaceName(ApiConfig.NEWS_API)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).httpRequestSucessListener(new HttpRequestBuilder.IHttpRequestSucessListener() {
            @Override
            public void onResponseSuccess(JSONObject response) {
                // The stored count is cleared before the event fires, so handlers that read it see
                // 0.
                HelperUtils.getHelperUserInstance().setValue(RemindData.COMMENTS, 0);
                EventProxy.notifyEvent(IEventConstant.EVENT_CIRCLE_MESSAGE_COUNT_REFRESH);
            }
        }).httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
            @Override
            public void onError(int retCode, String retCodeMsg, boolean errorWasHanded) {
            }
        }).build().execute();
    }


    public interface IUnreadMessageListListener {
        void onSuccess(ArrayList<NewsInfo> newsInfoList);

        void onFailed(String msg);
    }
}
