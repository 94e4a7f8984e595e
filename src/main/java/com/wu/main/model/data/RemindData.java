/*
 * Fetches the unread counts for fans, new comments, notifications and questions, but only when a
 * login token exists. Each count is saved in the user helper storage under the key that matches
 * its JSON field. EVENT_CIRCLE_MESSAGE_COUNT_REFRESH is then sent and the listener is told.
 * Failures are ignored, and no network-unavailable dialog is shown.
 */
package com.wu.main.model.data;

import android.content.Context;

import com.dravoza.haochang.utils.JsonUtils;
import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.app.config.ApiConfig;
import com.wu.main.app.utils.xmlHelper.HelperUtils;
import com.wu.main.tools.haochang.event.EventProxy;
import com.wu.main.tools.haochang.event.IEventConstant;
import com.wu.main.tools.haochang.http.httpenum.HttpMethodEnum;
import com.wu.main.tools.haochang.http.httpenum.HttpRequestLoadingEnum;
import com.wu.main.tools.haochang.http.request.HttpRequestBuilder;

import org.json.JSONObject;

/**
 * 说明：提醒数据处理
 */
public class RemindData {

    /**
     * These keys are also the JSON field names of the response, so readers of the storage and of
     * the response use the same strings.
     */
    public static String FANS = "fans";
    public static String COMMENTS = "newComments";
    public static String NOTIFY = "notify";
    public static String QUESTION = "question";

    public void requestRemind(Context context, final IOnRemindListener listener) {
        if (BaseUserInfo.isTokenExist()) {
            new HttpRequestBuilder(context)
                    .httpMethodEnum(HttpMethodEnum.GET)
                    .interfaceName(ApiConfig.CIRCLE_REMIND)
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                    .httpRequestSucessListener(new HttpRequestBuilder.IHttpRequestSucessListener() {
                        @Override
                        public void onResponseSuccess(JSONObject jsonObject) {
                            int fans = JsonUtils.getInt(jsonObject, "fans");
                            int newComments = JsonUtils.getInt(jsonObject, "newComments");
                            int notify = JsonUtils.getInt(jsonObject, "notify");
                            int question = JsonUtils.getInt(jsonObject, "question");

                            HelperUtils.getHelperUserInstance().setValue(FANS, fans);
                            HelperUtils.getHelperUserInstance().setValue(COMMENTS, newComments);
                            HelperUtils.getHelperUserInstance().setValue(NOTIFY, notify);
                            HelperUtils.getHelperUserInstance().setValue(QUESTION, question);

                            // The event is sent after all four values are saved, so handlers
                            // reading the storage see the new counts.
                            EventProxy.notifyEvent(IEventConstant.EVENT_CIRCLE_MESSAGE_COUNT_REFRESH);

                            // The listener may be null when the caller only wants the stored
                            // counts and the event.
                            if(listener != null) {
                                listener.onSuccess(fans,newComments,notify,question);
                            }
                        }
                    })
                    .httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
                        @Override
                        public void onError(int errno, String errMsg, boolean isHandledInFramework) {

                        }
                    })
                    .setShowDefaultNetUnavailableDialog(false)
                    .build()
                    .execute();
        }
    }


    public interface IOnRemindListener{
        void onSuccess(int fans,int newComments,int notify,int question);
    }

}
