/*
 * Sends the one-to-one chat room requests to the ROOM_INFO endpoint. requestChatInfo POSTs the
 * room details and reports only success or failure to the ISingleTalkData listener given to the
 * constructor. For that request it raises the shared application HTTP client timeout to 30 seconds
 * and sets it back to 8 seconds in the finish callback. The static offChat sends a DELETE to the
 * same endpoint with the chat time added, using the application context, and does nothing with the
 * result, so it needs no instance.
 */
package com.wu.main.model.data.talk.single;

import android.content.Context;

import com.wu.main.app.base.BaseApplication;
import com.wu.main.app.config.ApiConfig;
import com.wu.main.tools.haochang.http.httpenum.HttpMethodEnum;
import com.wu.main.tools.haochang.http.httpenum.HttpRequestLoadingEnum;
import com.wu.main.tools.haochang.http.request.HttpRequestBuilder;
import com.wu.main.tools.haochang.http.request.HttpRequestBuilder.IHttpFinishListener;
import com.wu.main.tools.haochang.http.request.HttpRequestBuilder.IHttpRequestFailedListener;
import com.wu.main.tools.haochang.http.request.HttpRequestBuilder.IHttpRequestSucessListener;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * @Title: SingleTalkData
 * @Description: 单聊的数据提供者，提供网络请求等接口
 */
public class SingleTalkData {

    private Context context;

    /**
     * May be null; each callback checks it before calling.
     */
    private ISingleTalkData singleTalkData;

    public SingleTalkData(Context context, ISingleTalkData singleTalkData) {
        this.context = context;
        this.singleTalkData = singleTalkData;
    }

    public interface ISingleTalkData {
        /**
         * Receives only a flag; the response body is not passed on.
         */
        void requestInfo(boolean isSuccess);
    }

    /**
     * 请求数据
     */
    public void requestChatInfo(String groupId, int ordinal, String chatId) {
        // The timeout is set on the shared application client, so it applies to any request made
        // through that client until the finish callback resets it; 30 * 1000 is 30 seconds in
        // milliseconds.
        BaseApplication.appHttpClient.setTimeout(30 * 1000);
        new HttpRequestBuilder(this.context).interfaceName(ApiConfig.ROOM_INFO).httpMethodEnum(HttpMethodEnum.POST).param("groupId", groupId).param("ordinal", String.valueOf(ordinal)).param("chatId", chatId).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT).httpRequestSucessListener(new IHttpRequestSucessListener() {

            @Override
            public void onResponseSuccess(JSONObject responseJson) {
                if (singleTalkData != null) {
                    singleTalkData.requestInfo(true);
                }
            }
        }).httpRequestFailedListener(new IHttpRequestFailedListener() {

            @Override
            public void onError(int handlingType, String handlingInfo, boolean isSelfDeal) {
                if (singleTalkData != null) {
                    singleTalkData.requestInfo(false);
                }
            }
        }).httpFinishListener(new IHttpFinishListener() {

            @Override
            public boolean onFinish() {
                // Puts the shared client back to 8 seconds, 8 * 1000 milliseconds, once this
                // request finishes.
                BaseApplication.appHttpClient.setTimeout(8 * 1000);
                return false;
            }
        }).build().execute();
    }

    public static void offChat(String groupId, String chatId, int ordinal, long chatTime) {
        // Capacity 4 matches the four params; values must be strings, so the int ordinal and long
        // chatTime are converted.
        HashMap<String, String> params = new HashMap<>(4);
        params.put("chatId", chatId);
        params.put("chatTime", String.valueOf(chatTime));
        params.put("groupId", groupId);
        params.put("ordinal", String.valueOf(ordinal));
        // Being static, it builds the request with the application context instead of a caller's;
        // the success and error handlers are empty, so callers are never told the outcome.
        new HttpRequestBuilder(BaseApplication.appContext).interfaceName(ApiConfig.ROOM_INFO).httpMethodEnum(HttpMethodEnum.DELETE).param(params).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT).httpRequestSucessListener(new IHttpRequestSucessListener() {

            @Override
            public void onResponseSuccess(JSONObject responseJson) {

            }
        }).httpRequestFailedListener(new IHttpRequestFailedListener() {

            @Override
            public void onError(int handlingType, String handlingInfo, boolean isSelfDeal) {

            }
        }).build().execute();
    }
}
