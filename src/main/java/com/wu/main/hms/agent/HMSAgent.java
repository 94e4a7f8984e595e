/*
 * Keeps one static HuaweiApiClient and a connected flag for the whole process. connect builds the
 * client and records whether its connect call returned SUCCESS, and Push then reads that shared
 * state. connect must run first: before it, getToken reports NOT_CONNECTED and the enable calls do
 * nothing.
 */
package com.wu.main.hms.agent;

import android.app.Activity;

import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.push.TokenResult;
import com.wu.main.hms.agent.common.handler.ConnectHandler;
import com.wu.main.hms.agent.push.handler.GetTokenHandler;

/**
 * <p>HMS Core SDK 接入入口：连接服务与推送<p>
 */
public final class HMSAgent {
    /** 结果码：成功 */
    public static final int SUCCESS = 0;
    /** 结果码：尚未连接 */
    public static final int NOT_CONNECTED = -1005;

    private static HuaweiApiClient client;
    private static boolean connected;

    private HMSAgent() {
    }

    /**
     * 连接HMS服务，结果通过handler返回
     */
    public static void connect(Activity activity, ConnectHandler handler) {
        // Each call replaces any earlier client, and the connected flag is rewritten from this
        // attempt's code.
        client = new HuaweiApiClient(activity);
        int rtnCode = client.connect();
        connected = rtnCode == SUCCESS;
        if (handler != null) {
            // The handler receives the raw code from client.connect, not just SUCCESS or
            // NOT_CONNECTED.
            handler.onConnect(rtnCode);
        }
    }

    public static final class Push {
        private Push() {
        }

        /**
         * 申请Push Token，token通过推送广播下发；未连接时返回NOT_CONNECTED
         */
        public static void getToken(GetTokenHandler handler) {
            if (handler != null) {
                // When connected, the handler gets SUCCESS and a newly built TokenResult.
                // Otherwise it gets NOT_CONNECTED and null, so handlers must check the code before
                // using the result.
                handler.onResult(connected ? SUCCESS : NOT_CONNECTED, connected ? new TokenResult() : null);
            }
        }

        public static void enableReceiveNormalMsg(boolean enable) {
            // The client is null until connect has run; in that case the switch is dropped, not
            // stored for later.
            if (client != null) {
                client.enableReceiveNormalMsg(enable);
            }
        }

        public static void enableReceiveNotifyMsg(boolean enable) {
            if (client != null) {
                client.enableReceiveNotifyMsg(enable);
            }
        }
    }
}
