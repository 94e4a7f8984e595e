/*
 * Holds one piece of a coach's guide, typed as text, voice, plan or textbook, whose data string
 * holds different content per type. It is read from and written to JSON and supplies a placeholder
 * image for hidden content. Setters return this for chaining. planIsAdd is local state that the
 * JSON never carries.
 */
package com.wu.main.model.info.ask;

import com.wu.main.R;

import org.json.JSONException;
import org.json.JSONObject;

public class GuideInfo {
    private int type;
    private String data;//根据类型不同，xml、xmlArray、文字内容、文字教材
    private int time;
    private String name;//文字教材的name
    public static final int TEXT = 1;
    public static final int VOICE = 2;
    public static final int PLAN = 3;
    public static final int TEXTBOOK = 4;
    private boolean planIsAdd = false;

    public GuideInfo() {
    }

    public GuideInfo(int type) {
        this.type = type;
    }

    /**
     * info must not be null. The duration is read from the soundTime key, and missing keys give 0
     * or an empty string.
     */
    public GuideInfo(JSONObject info) {
        type = info.optInt("type");
        data = info.optString("data");
        time = info.optInt("soundTime");
        name = info.optString("name");
    }

    public int getType() {
        return type;
    }

    public GuideInfo setType(int type) {
        this.type = type;
        return this;
    }

    /**
     * Returns a drawable resource id for the type. VOICE and unknown types return 0, which callers
     * must treat as having no image.
     */
    public int getVagueImageId() {
        switch (type) {
            case TEXT:
                return R.mipmap.coach_hide_3;
            case VOICE:
                break;
            case PLAN:
                return R.mipmap.coach_hide_1;
            case TEXTBOOK:
                return R.mipmap.coach_hide_2;
            default:
                break;
        }
        return 0;
    }

    public String getData() {
        return data;
    }

    public GuideInfo setData(String data) {
        this.data = data;
        return this;
    }

    public int getTime() {
        return time;
    }

    public GuideInfo setTime(int time) {
        this.time = time;
        return this;
    }

    public String getName() {
        return name;
    }

    public GuideInfo setName(String name) {
        this.name = name;
        return this;
    }

    /**
     * Writes type, data and soundTime, the keys the constructor reads, but not name. A textbook's
     * name is therefore lost when it passes through this method and back.
     */
    public JSONObject toJson() {
        JSONObject info = new JSONObject();
        try {
            info.put("type", type);
            info.put("data", data);
            info.put("soundTime", time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    public boolean planIsAdd() {
        return planIsAdd;
    }

    public GuideInfo setPlanIsAdd(boolean planIsAdd) {
        this.planIsAdd = planIsAdd;
        return this;
    }
}
