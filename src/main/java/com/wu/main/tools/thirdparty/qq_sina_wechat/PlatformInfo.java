/*
 * Holds display data for one sharing platform, with its type, icon and name fixed at construction,
 * plus optional share content attached later.
 */
package com.wu.main.tools.thirdparty.qq_sina_wechat;

import com.wu.main.model.info.ShareInfo;

/**
 * 平台对应的视图界面相关
 */
public class PlatformInfo {

    private PlatformType type;
    private int platformIcon;
    private String platformName;
    private ShareInfo shareInfo;

    public PlatformInfo(PlatformType type, int icon, String name) {
        this.type = type;
        this.platformIcon = icon;
        this.platformName = name;
    }

    public PlatformType getType() {
        return type;
    }

    public int getPlatformIcon() {
        return platformIcon;
    }

    public String getPlatformName() {
        return platformName;
    }

    public ShareInfo getShareInfo() {
        return shareInfo;
    }

    /**
     * Returns this instance so a payload can be attached while building, e.g. new
     * PlatformInfo(type, icon, name).setShareInfo(info).
     */
    public PlatformInfo setShareInfo(ShareInfo shareInfo) {
        this.shareInfo = shareInfo;
        return this;
    }
}
