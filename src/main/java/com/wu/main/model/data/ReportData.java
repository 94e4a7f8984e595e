/*
 * Sends a content report with a POST request to REPORT_API and reports success or failure to an
 * optional listener. The short overload sends no reason text and no picture list. The full one
 * adds each of these only when it is non-empty.
 */
package com.wu.main.model.data;

import android.content.Context;
import android.text.TextUtils;

import com.wu.main.app.config.ApiConfig;
import com.wu.main.tools.haochang.http.httpenum.HttpMethodEnum;
import com.wu.main.tools.haochang.http.httpenum.HttpRequestLoadingEnum;
import com.wu.main.tools.haochang.http.request.HttpRequestBuilder;

import java.util.HashMap;

import org.json.JSONObject;

public class ReportData {

    private Context mContext;

    public ReportData(Context context) {
        this.mContext = context;
    }

    public void report(String itemId, int reason, int reportType, final IReportListener listener) {
        // Passing null for both optional fields means the request has only itemId, reason and
        // reportType.
        report(itemId, reason, reportType, null,null, listener);
    }

    public void report(String itemId, int reason, int reportType, String reasonText, String pictureList, final IReportListener listener) {
        HashMap<String, String> param = new HashMap<>();

        param.put("itemId", itemId);
        param.put("reason", String.valueOf(reason));
        param.put("reportType", String.valueOf(reportType));
        // An empty or null reasonText is left out of the request rather than sent as an empty
        // value.
        if(!TextUtils.isEmpty(reasonText)){
            param.put("reasonText", reasonText);
        }

        if(!TextUtils.isEmpty(pictureList)){
            param.put("pictureList", pictureList);
        }

        new HttpRequestBuilder(mContext)
                .httpMethodEnum(HttpMethodEnum.POST)
                .interfaceName(ApiConfig.REPORT_API)
                .param(param)
                .httpRequestLoadingEnum(TextUtils.isEmpty(reasonText) ? HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT : HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .httpRequestSucessListener(new HttpRequestBuilder.IHttpRequestSucessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject jsonObject) {
                        if (listener != null) {
                            // The listener gets true on a server success and false on any request
                            // error.
                            listener.onResult(true);
                        }
                    }
                })
                .httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
                    @Override
                    public void onError(int errno, String errMsg, boolean isHandledInFramework) {
                        if (listener != null) {
                            listener.onResult(false);
                        }
                    }
                })
                .build()
                .execute();
    }

    public interface IReportListener {
        void onResult(boolean isSuccess);
    }

}
