/*
 * Holds one diagnosis entry (a body part, an evaluation level and free text), reads it from and
 * writes it back to JSON by id, and composes a display title from the part and the level. The
 * isOpen flag is view state only: neither the JSON constructor nor toJson touches it.
 */
package com.wu.main.model.info.ask;

import com.dravoza.haochang.utils.JsonUtils;
import com.wu.main.widget.view.ask.EvaluationType;

import org.json.JSONException;
import org.json.JSONObject;

public class DiagnoseInfo {
    public DiagnoseInfo() {
    }

    /**
     * A null info leaves every field null. getTitle then returns an empty string, and toJson
     * writes an object with no keys.
     */
    public DiagnoseInfo(JSONObject info) {
        if (info != null) {
            diagnoseId = BodyPartsEnum.getType(JsonUtils.getInt(info, "diagnoseId"));
            level = EvaluationType.getType(JsonUtils.getInt(info, "level"));
            text = JsonUtils.getString(info, "text");
        }
    }

    private BodyPartsEnum diagnoseId;
    private EvaluationType level;
    private String text;
    private boolean isOpen = false;

    public BodyPartsEnum getDiagnoseId() {
        return diagnoseId;
    }

    public void setDiagnoseId(BodyPartsEnum diagnoseId) {
        this.diagnoseId = diagnoseId;
    }

    public EvaluationType getLevel() {
        return level;
    }

    public void setLevel(EvaluationType level) {
        this.level = level;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    /**
     * Builds the part name first and then appends the level phrase, so either half can be missing.
     * A neck entry rated bad yields "颈部有问题", while a null part with level good yields just "良好".
     * Values outside the listed cases add nothing.
     */
    public String getTitle() {
        String title = "";
        if (diagnoseId != null) {
            switch (diagnoseId) {
                case header:
                    title = "头部";
                    break;
                case neck:
                    title = "颈部";
                    break;
                case belly:
                    title = "腹部";
                    break;
                case chest:
                    title = "胸部";
                    break;
                default:
                    break;
            }
        }
        if (level != null) {
            switch (level) {
                case worse:
                    title += "有严重问题";
                    break;
                case bad:
                    title += "有问题";
                    break;
                case good:
                    title += "良好";
                    break;
                default:
                    break;
            }
        }
        return title;
    }
    /**
     * Writes both enums by their ids under the same keys the JSON constructor reads. A null enum
     * is left out. A null text also ends up absent, because putting a null value removes the key.
     */
    public JSONObject toJson(){
        JSONObject info = new JSONObject();
        try {
            if (diagnoseId != null) {
                info.put("diagnoseId",diagnoseId.getId());
            }
            if (level != null) {
                info.put("level",level.getId());
            }
            info.put("text",text);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }
}
