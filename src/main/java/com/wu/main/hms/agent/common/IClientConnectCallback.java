package com.wu.main.hms.agent.common;

import com.huawei.hms.api.HuaweiApiClient;

/**
 * <p>HMSClient连接回调实现<p>
 *
 */
public interface IClientConnectCallback {

    /**
     * HMSClient连接后回调
     * @param rtnCode 结果码
     * @param client 创建的HMSClient对象
     */
    void onConnect(int rtnCode, HuaweiApiClient client);
}
