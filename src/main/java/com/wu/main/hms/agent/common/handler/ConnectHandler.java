package com.wu.main.hms.agent.common.handler;

/**
 * <p>HMS Core SDK服务连接回调接口<p>
 *
 */
public interface ConnectHandler {
    /**
     * 服务连接结果回调
     * @param rtnCode 结果码
     */
    void onConnect(int rtnCode);
}
