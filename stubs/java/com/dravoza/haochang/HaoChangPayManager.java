// Stand-in for the maker's billing SDK (WeChat Pay, Alipay): every payment answers unpaid unless a test's own call sets it paid.
package com.dravoza.haochang;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.dravoza.haochang.pay.DravoZaPayManager;

import org.json.JSONObject;

public class HaoChangPayManager {
    public static final String WECHAT = "weixin", ALIPAY = "alipay";
    /** The error number of an unpaid order. */
    public static final int ERR_UNPAID = -1;

    private static HaoChangPayManager instance;
    private static boolean paysForTest;

    public interface IHaoChangPayResult {
        void onPaySuccess(String type);

        void onPayFail(DravoZaPayManager.PayErrorBase errorBase, String type);

        void onAuthSuccess(String type);
    }

    /** Test hook: payments succeed while set. Nothing but a test calls it. */
    public static void setPaidForTest(boolean paid) {
        paysForTest = paid;
    }

    public static HaoChangPayManager ins(Activity activity, String weChatAppId) {
        if (instance == null) instance = new HaoChangPayManager();
        return instance;
    }

    public static void release() {
        instance = null;
    }

    public boolean checkWeChatInstalled() {
        return true;
    }

    public void payWeChat(JSONObject orderInfo, IHaoChangPayResult result) {
        answer(result, WECHAT);
    }

    public void payALi(JSONObject orderInfo, IHaoChangPayResult result) {
        answer(result, ALIPAY);
    }

    private static void answer(final IHaoChangPayResult result, final String type) {
        final boolean paid = paysForTest;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (result == null) return;
                if (paid) result.onPaySuccess(type);
                else result.onPayFail(new DravoZaPayManager.PayErrorBase(ERR_UNPAID, "unpaid"), type);
            }
        });
    }
}
