/*
 * Wraps the settings-page network calls in static helpers, each building one request with
 * HttpRequestBuilder and executing it at once. requestAbout fetches three text fields and hands
 * them to an IOnAboutListener, postFeedback posts user feedback and reports success or error
 * through an IOnFeedbackListener, and postSilence sends a single value with no callback. No state
 * is kept between calls.
 */
package com.wu.main.model.data;

import android.content.Context;

import com.dravoza.haochang.utils.JsonUtils;
import com.wu.main.app.config.ApiConfig;
import com.wu.main.tools.haochang.http.httpenum.HttpMethodEnum;
import com.wu.main.tools.haochang.http.httpenum.HttpRequestLoadingEnum;
import com.wu.main.tools.haochang.http.request.HttpRequestBuilder;
import com.wu.main.tools.haochang.http.request.HttpRequestBuilder.IHttpRequestFailedListener;
import com.wu.main.tools.haochang.http.request.HttpRequestBuilder.IHttpRequestSucessListener;

import java.util.HashMap;

import org.json.JSONObject;

/*
 * 描   述：设置页面自定义数据
 */
public class SettingData {

    /**
     * 法律声明及隐私条款
     */
    public static void requestAbout(Context context, final IOnAboutListener listener){
        // Only a success listener is attached, so the caller's listener hears nothing when this
        // request fails.
        new HttpRequestBuilder(context)
                .httpMethodEnum(HttpMethodEnum.GET)
                .interfaceName(ApiConfig.ABOUT)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .httpRequestSucessListener(new IHttpRequestSucessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject jsonObject) {
                        // A null listener means the response is simply dropped.
                        if(listener != null){
                            String termsOfService = null;
                            String privacyPolicy = null;
                            String business = null;
                            // With a null response all three values stay null, so the listener
                            // must accept nulls.
                            if(jsonObject != null){
                                termsOfService = JsonUtils.getString(jsonObject, "termsOfService");
                                privacyPolicy = JsonUtils.getString(jsonObject, "privacyPolicy");
                                business = JsonUtils.getString(jsonObject, "business");
                            }
                            listener.onSuccess(termsOfService, privacyPolicy, business);
                        }
                    }
                }).build().execute();
    }
    /**
     * Receives the three strings read from the about response, in the order the JSON keys are
     * read.
     */
    public interface IOnAboutListener{
        void onSuccess(String termsOfService, String privacyPolicy, String business);
    }

    /**
     * 反馈
     */
    public static void postFeedback(Context context, String content, String email, String telphone, final IOnFeedbackListener listener){
        // Each argument is put under its own key as given, so a null argument is put as a null
        // value.
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("content", content);
        param.put("email", email);
        param.put("telphone", telphone);
        new HttpRequestBuilder(context)
                .httpMethodEnum(HttpMethodEnum.POST)
                .interfaceName(ApiConfig.FEEDBACK)
                .param(param)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .httpRequestSucessListener(new IHttpRequestSucessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject jsonObject) {
                        if(listener != null){
                            listener.onSuccess();
                        }
                    }
                })
                .httpRequestFailedListener(new IHttpRequestFailedListener() {
                    @Override
                    public void onError(int errno, String errMsg, boolean isHandledInFramework) {
                        // onError is called whatever errno or isHandledInFramework hold, so the
                        // caller cannot tell failures apart.
                        if(listener != null){
                            listener.onError();
                        }
                    }
                }).build().execute();
    }
    public interface IOnFeedbackListener{
        void onSuccess();
        void onError();
    }

    /**
     * Runs with no listener and no loading indicator, so the caller gets no result; the float goes
     * out as its Java text, e.g. 0.5f becomes "0.5".
     */
    public static void postSilence(Context context, float value){
        new HttpRequestBuilder(context)
                .httpMethodEnum(HttpMethodEnum.POST)
                .interfaceName(ApiConfig.JIAOCHANG_SILENCE)
                .param("value", String.valueOf(value))
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).build().execute();
    }
}
