package com.wu.main.model.info.check;

import org.json.JSONObject;

/**
 * Detail of the breath check, parsed from the checkInfo string of CheckInfo.
 */
public class BreathCheckDetailInfo {

    private int resourceSize; // 资源文件大小

    /**
     * A missing "resourceSize" becomes 0.
     */
    public BreathCheckDetailInfo(JSONObject detailJson) {
        resourceSize = detailJson.optInt("resourceSize");
    }

    public int getResourceSize() {
        return resourceSize;
    }
}
