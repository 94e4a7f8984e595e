package com.wu.main.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.app.utils.NetworkUtils;
import com.wu.main.model.data.login.LoginData;
import com.wu.main.testing.Backend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class CircleJobsTest {

    /**
     * Logs in with a phone number and the captcha the stand-in issued, as the login screen does.
     */
    static void login(String phone) throws Exception {
        Backend.start();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkUtils.init();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final boolean[] done = new boolean[2];
        LoginData data = new LoginData(host).setLoginListener(new LoginData.ILoginData() {
            @Override
            public void loginResultSuccess(int isInitialized, int emailVerified, JSONObject d, int loginType) {
                done[0] = true;
            }

            @Override
            public void loginResultFail(int errno) {
                done[0] = true;
            }

            @Override
            public void telCapture(boolean successFlag) {
                done[1] = true;
            }
        });
        data.getTelCaptcha(phone);
        Backend.waitFor(() -> done[1]);
        data.telLogin(phone, new JSONObject(Backend.get("/dev/captcha?to=" + phone)).getJSONObject("data").getString("captcha"));
        Backend.waitFor(() -> done[0]);
        assertTrue(BaseUserInfo.isTokenExist());
    }

    @Test
    public void placeholder() throws Exception {
        login("13900000004");
    }
}
