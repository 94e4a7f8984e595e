/*
 * Describes one settings row as an item id, a type, a title and a subtitle. Each setter returns
 * this so a row can be built in one chained call.
 */
package com.wu.main.model.info.setting;

public class SettingInfo {
    /**
     * Defaults to 0 when the no-argument constructor is used and setType is never called.
     */
    private int type = 0;
    private int itemId;
    private String title, subTitle;

    public SettingInfo(){}

    public SettingInfo(int itemId, int type, String title, String subTitle){
        this.itemId = itemId;
        this.type = type;
        this.title = title;
        this.subTitle = subTitle;
    }

    public int getType() {
        return type;
    }

    public int getItemId() {
        return itemId;
    }

    /**
     * Returning this allows chaining, e.g. new SettingInfo().setItemId(3).setTitle("a") yields one
     * object with both values set.
     */
    public SettingInfo setItemId(int itemId) {
        this.itemId = itemId;
        return this;
    }

    public SettingInfo setType(int type) {
        this.type = type;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public SettingInfo setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public SettingInfo setSubTitle(String subTitle) {
        this.subTitle = subTitle;
        return this;
    }
}
