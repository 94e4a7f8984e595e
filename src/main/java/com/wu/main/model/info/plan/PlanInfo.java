/*
 * Holds one plan of the plan list. Its id and name come from JSON in the constructor, while the
 * checked flag is local state that starts false and changes only through setChecked when the list
 * selection changes.
 */
package com.wu.main.model.info.plan;

import com.dravoza.haochang.utils.JsonUtils;

import org.json.JSONObject;

/**
 * 计划列表中的一个计划
 */
public class PlanInfo {
    private Integer planId;
    private String name;
    /**
     * Not read from JSON: the selection in the plan list.
     */
    private boolean checked;

    public PlanInfo(JSONObject planInfo) {
        planId = JsonUtils.getInt(planInfo, "planId");
        name = JsonUtils.getString(planInfo, "name");
    }

    public Integer getPlanId() {
        return planId;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
