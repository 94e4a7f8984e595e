/*
 * Share and login targets, each with a platform key string and a mutable integer type that starts
 * at 1.
 */
package com.wu.main.tools.thirdparty.qq_sina_wechat;

public enum PlatformType
{
    CIRCLE("circle", 1),
    WECHAT("weixin", 1),
    /**
     * Paired constants reuse an earlier key, so WECHATFRIEND reports "weixin" and QZONE reports
     * "qq".
     */
    WECHATFRIEND(WECHAT.getPlatformName(), 1),
    QQ("qq", 1),
    QZONE(QQ.getPlatformName(), 1),
    SINA("sina", 1),
    LINK("link", 1),;
    private String platformName;
    private int type;
    private int icon;
    private int name;
    PlatformType(String name, int type)
    {
        this.platformName = name;
        this.type = type;
    }

    public String getPlatformName()
    {
        return platformName;
    }

    public int getNameResId()
    {
        return name;
    }

    public int getIconResId()
    {
        return icon;
    }

    /**
     * Enum constants are single shared instances, so a changed type is seen by every user of the
     * constant.
     */
    public void setType(int type)
    {
        this.type = type;
    }

    public int getType()
    {
        return type;
    }
}
