package com.wu.main.hms.agent.push.handler;

import com.huawei.hms.support.api.push.TokenResult;

/**
 * <p>获取Push Token接口<p>
 *
 */
public interface GetTokenHandler {
    /**
     * 获取Token结果回调
     * @param rtnCode 结果码
     * @param tokenResult Token结果
     */
    void onResult(int rtnCode, TokenResult tokenResult);
}
