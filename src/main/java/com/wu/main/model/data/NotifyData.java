/*
 * Wraps the notification endpoint: requestNotify fetches the user's messages and turns them into
 * NotifyInfo objects, and deleteNotify removes one by its creation time. The listener gets
 * onSuccess then onFinish on success, and only onFinish on error, so onFinish is where callers end
 * loading state.
 */
package com.wu.main.model.data;

import android.content.Context;

import com.dravoza.haochang.utils.JsonUtils;
import com.wu.main.app.config.ApiConfig;
import com.wu.main.entity.NotifyInfo;
import com.wu.main.tools.haochang.http.httpenum.HttpMethodEnum;
import com.wu.main.tools.haochang.http.httpenum.HttpRequestLoadingEnum;
import com.wu.main.tools.haochang.http.request.HttpRequestBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 说明：通知消息业务处理类
 */
public class NotifyData {

    public static void requestNotify(Context context, boolean isShowDialog, final IOnRequestNotifyListener listener) {

        new HttpRequestBuilder(context)
                .httpMethodEnum(HttpMethodEnum.GET)
                .interfaceName(ApiConfig.NOTIFY)
                .httpRequestLoadingEnum(isShowDialog ? HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT : HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .httpRequestSucessListener(new HttpRequestBuilder.IHttpRequestSucessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject jsonObject) {
                        if (listener != null) {
                            List<NotifyInfo> list = new ArrayList<>();
                            // A null response or a missing or empty "notifyNews" array still
                            // reaches onSuccess, with an empty list.
                            if (jsonObject != null) {
                                JSONArray notifyNews = JsonUtils.getJSONArray(jsonObject, "notifyNews");
                                if (notifyNews != null && notifyNews.length() > 0) {
                                    for (int i = 0; i < notifyNews.length(); i++) {
                                        JSONObject json = notifyNews.optJSONObject(i);
                                        // Array entries that are not JSON objects are skipped, so
                                        // the list can be shorter than the array.
                                        if (json != null) {
                                            NotifyInfo info = new NotifyInfo();
                                            info.setCreateTime(JsonUtils.getLong(json, "createTime"));
                                            info.setMessage(JsonUtils.getString(json, "message"));
                                            info.setRead(JsonUtils.getInt(json, "isRead"));

                                            list.add(info);
                                        }
                                    }
                                }
                            }
                            listener.onSuccess(list);
                            listener.onFinish();
                        }
                    }
                })
                .httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
                    @Override
                    public void onError(int errno, String errMsg, boolean isHandledInFramework) {
                        if (listener != null) {
                            listener.onFinish();
                        }
                    }
                })
                .build()
                .execute();
    }

    public static void putNotify(Context context, long createTime) {
    }

    public static void deleteNotify(Context context, long createTime) {
        // The message is identified only by its createTime, sent as a string parameter; no
        // listeners are attached, so the caller never learns the outcome.
        new HttpRequestBuilder(context)
                .httpMethodEnum(HttpMethodEnum.DELETE)
                .interfaceName(ApiConfig.NOTIFY)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("createTime", String.valueOf(createTime))
                .build()
                .execute();
    }

    /**
     * Callers implement this to receive the parsed messages and a completion signal.
     */
    public interface IOnRequestNotifyListener {
        void onSuccess(List<NotifyInfo> list);

        void onFinish();
    }

}
