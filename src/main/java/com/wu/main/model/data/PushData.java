/*
 * Registers the push client id from the Getui SDK with the server for the logged-in user. The call
 * does nothing unless there is both a user id and a client id. It runs only until a success has
 * been stored under KEY_BINDED in the user helper storage, so after a failed request the next call
 * tries again.
 */
package com.wu.main.model.data;

import android.text.TextUtils;

import com.igexin.sdk.PushManager;
import com.wu.main.app.base.BaseApplication;
import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.app.config.ApiConfig;
import com.wu.main.app.utils.xmlHelper.HelperUtils;
import com.wu.main.tools.haochang.http.httpenum.HttpMethodEnum;
import com.wu.main.tools.haochang.http.httpenum.HttpRequestLoadingEnum;
import com.wu.main.tools.haochang.http.request.HttpRequestBuilder;
import com.wu.main.tools.haochang.log.Logger;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 说明：推送业务处理
 */
public class PushData {

    private String KEY_BINDED = "push_id";

    public void bindPush() {
        String pushId = PushManager.getInstance().getClientid(BaseApplication.appContext);
        int uid = BaseUserInfo.getUserId();
        // User id 0 is treated as no user; an empty client id means there is nothing to bind yet.
        if (uid == 0 || TextUtils.isEmpty(pushId)) {
            return;
        }
        boolean isBind = HelperUtils.getHelperUserInstance().getBValue(KEY_BINDED, false);
        Logger.d("push",pushId +" : "+isBind);
        if (!isBind) {
            HashMap<String, String> param = new HashMap<>();
            param.put("deviceType", "android");
            param.put("pushId", pushId);
            param.put("vendor", "getui");
            new HttpRequestBuilder(BaseApplication.appContext)
                    .httpMethodEnum(HttpMethodEnum.POST)
                    .interfaceName(ApiConfig.PUSH_BIND)
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                    .param(param)
                    .httpRequestSucessListener(new HttpRequestBuilder.IHttpRequestSucessListener() {
                        @Override
                        public void onResponseSuccess(JSONObject jsonObject) {
                            Logger.d("push", "绑定成功");
                            // The flag is written only after a server success, which stops later
                            // calls from posting again.
                            HelperUtils.getHelperUserInstance().setValue(KEY_BINDED, true);
                        }
                    }).build().execute();
        }
    }

}
