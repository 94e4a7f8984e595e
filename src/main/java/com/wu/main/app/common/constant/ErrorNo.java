package com.wu.main.app.common.constant;

/**
 * 客户端错误码
 */

public class ErrorNo {
    /**
     * 需要登陆4001
     */
    public static final int Need_login_4001 = 4001;

    /**
     * 需要升级4002
     */
    public static final int Need_upgrade_4002 = 4002;

    /**
     * 4005
     */
    public static final int Need_update_sign_4005 = 4005;

    /**
     * 4007
     */
    public static final int Need_forbidden_4007 = 4007;

    /**
     * 5003
     */
    public static final int Need_forbidden_5003 = 5003;
}
