/*
 * Sends a sound ID to the voice-document upload endpoint as a POST and reports the outcome through
 * a single boolean callback. The request runs with no loading indicator. Both the success and the
 * failure listener pass through to the same IRecord method, so a caller learns whether the upload
 * worked but not why.
 */
package com.wu.main.model.data.document;

import android.content.Context;

import com.wu.main.app.config.ApiConfig;
import com.wu.main.tools.haochang.http.httpenum.HttpMethodEnum;
import com.wu.main.tools.haochang.http.httpenum.HttpRequestLoadingEnum;
import com.wu.main.tools.haochang.http.request.HttpRequestBuilder;

import org.json.JSONObject;

public class RecordData{

    /**
     * The response body is ignored on success. A null record is allowed and means nobody is told
     * the result.
     */
    public void uploadVoiceDocument(Context context, String soundId, final IRecord record) {
        new HttpRequestBuilder(context).httpMethodEnum(HttpMethodEnum.POST)
                .interfaceName(ApiConfig.UPLOAD_VOICE_DOCUMENT)
                .param("soundId", soundId)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .httpRequestSucessListener(new HttpRequestBuilder.IHttpRequestSucessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject response) {
                        if(record != null) {
                            record.onResult(true);
                        }
                    }
                }).httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
            @Override
            public void onError(int errno, String errmsg, boolean isHandled) {
                if(record != null) {
                    record.onResult(false);
                }
            }
        }).build().execute();
    }

    /**
     * Receives true on a successful response and false on any request error; errno and errmsg are
     * dropped.
     */
    public interface IRecord{
        void onResult(boolean isSuccess);
    }
}
