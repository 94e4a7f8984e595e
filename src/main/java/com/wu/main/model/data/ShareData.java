/*
 * Asks the server for share content and returns it through a callback. A ShareData holds the
 * Context given at construction, and each buildShareInfo call posts the share type, data and
 * platform name. The listener gets true and a ShareInfo built from the response, or false and null
 * on failure.
 */
package com.wu.main.model.data;

import android.content.Context;

import com.wu.main.app.config.ApiConfig;
import com.wu.main.model.info.ShareInfo;
import com.wu.main.tools.haochang.http.httpenum.HttpMethodEnum;
import com.wu.main.tools.haochang.http.httpenum.HttpRequestLoadingEnum;
import com.wu.main.tools.haochang.http.request.HttpRequestBuilder;
import com.wu.main.tools.haochang.http.request.HttpRequestBuilder.IHttpRequestFailedListener;
import com.wu.main.tools.haochang.http.request.HttpRequestBuilder.IHttpRequestSucessListener;
import com.wu.main.tools.thirdparty.qq_sina_wechat.PlatformType;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 用途: 分享信息自定义数据
 */
public class ShareData {

    /**
     * Used as the context for every request this instance builds.
     */
    private Context mContext;
    public ShareData(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * platformType must not be null, because getPlatformName is called on it; shareType is sent as
     * decimal text, e.g. 3 becomes "3".
     */
    public void buildShareInfo(int shareType, String shareData, PlatformType platformType, final IShareInfoListener listener) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("shareType", "" + shareType);
        param.put("shareData", shareData);
        param.put("sharePlatform", platformType.getPlatformName());
        new HttpRequestBuilder(mContext)
                .httpMethodEnum(HttpMethodEnum.POST)
                .interfaceName(ApiConfig.QUESTION_SHARE)
                .param(param)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .httpRequestSucessListener(new IHttpRequestSucessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject jsonObject) {
                        if (listener != null) {
                            // The whole response object goes to the ShareInfo constructor, which
                            // does the parsing.
                            listener.result(true, new ShareInfo(jsonObject));
                        }
                    }
                }).httpRequestFailedListener(new IHttpRequestFailedListener() {
                    @Override
                    public void onError(int errno, String errMsg, boolean isHandledInFramework) {
                        if (listener != null) {
                            // A failure is reported with a null ShareInfo, so callers should check
                            // isSuccess before using it.
                            listener.result(false, null);
                        }
                    }
                }).build().execute();
    }

    public interface IShareInfoListener {
        void result(boolean isSuccess, ShareInfo shareInfo);
    }
}
