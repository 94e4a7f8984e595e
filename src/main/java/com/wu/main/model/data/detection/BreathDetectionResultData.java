/*
 * Uploads one breath test result by PUT and turns the server's reply into a
 * BreathDetectionResultInfo. The scores and createTime go into a breathCheck JSON object. Optional
 * sound and dataFile are added only when non-empty, and the object is sent as a string under
 * breathCheck next to checkId. The outcome comes back asynchronously through IDetectionResult.
 */
package com.wu.main.model.data.detection;

import android.content.Context;
import android.text.TextUtils;

import com.dravoza.haochang.utils.JsonUtils;
import com.wu.main.app.config.ApiConfig;
import com.wu.main.model.info.detection.breath.BreathDetectionResultInfo;
import com.wu.main.tools.haochang.http.httpenum.HttpMethodEnum;
import com.wu.main.tools.haochang.http.httpenum.HttpRequestLoadingEnum;
import com.wu.main.tools.haochang.http.request.HttpRequestBuilder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/*呼吸测试结果数据
 * 提交测试结果数据
 *返回综合测试结果
 */
public class BreathDetectionResultData {

    public void submitDetectionResult(Context context,
                                      int checkId,
                                      int myPower,
                                      int myStability,
                                      int myTime,
                                      final IDetectionResult result,
                                      String dataFile,
                                      String sound,
                                      long createTime) {
        //测试结果数据
        HashMap<String, String> param = new HashMap<>();
        param.put("checkId", String.valueOf(checkId));
        //breathCheck
        JSONObject breathCheck = JsonUtils.buildJsonObject("createTime",createTime);
        JsonUtils.buildJsonObject(breathCheck,"myPower", myPower);
        JsonUtils.buildJsonObject(breathCheck,"myStability", myStability);
        JsonUtils.buildJsonObject(breathCheck,"myTime",myTime);
        //有录音时不显示加载框
        boolean isAutomatic = true;
        if (!TextUtils.isEmpty(sound)){
            isAutomatic = false;
            JsonUtils.buildJsonObject(breathCheck,"sound",sound);
        }
        if (!TextUtils.isEmpty(dataFile)){
            JsonUtils.buildJsonObject(breathCheck,"dataFile",dataFile);
        }

        param.put("breathCheck",breathCheck.toString());

        new HttpRequestBuilder(context).httpMethodEnum(HttpMethodEnum.PUT).interfaceName(ApiConfig.CHECK_RESULT).
                param(param).
                httpRequestLoadingEnum(isAutomatic?HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT:HttpRequestLoadingEnum.HTTP_LOADING_NONE).
                requestCounts(!isAutomatic).
                httpRequestSucessListener(new HttpRequestBuilder.IHttpRequestSucessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject jsonObject) {
                        if (result != null) {
                            // The result is built from the breathCheck object nested in the reply,
                            // not from the whole reply.
                            result.onResult(true, new BreathDetectionResultInfo(JsonUtils.getJSONObject(jsonObject,"breathCheck")));
                        }
                    }
                }).
                httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
                    @Override
                    public void onError(int errno, String errMsg, boolean isHandledInFramework) {
                        if (result != null) {
                            // Failure drops errno and errMsg, so the caller only sees false and a
                            // null result.
                            result.onResult(false, null);
                        }
                    }
                }).build().execute();
    }

    public interface IDetectionResult {
        void onResult(boolean success, BreathDetectionResultInfo result);
    }
}
