/*
 * Holds one course content item read from JSON: its kind, content string, alignment and a raw
 * attrs string. attrs stays unparsed until getAttrsToJSONArray or getAttrsToJSONObject is called,
 * and each call parses it again.
 */
package com.wu.main.widget.view.courses_content;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoursesContentModel {

    private ContentItemType type;
    private String content;
    private ContentAlignType align;
    private String attrs;

    public CoursesContentModel(ContentItemType type) {
        this.type = type;
    }

    /**
     * valueOf matches names exactly and is case-sensitive. A missing type becomes "", and
     * valueOf then throws IllegalArgumentException. A missing align counts as left.
     */
    public CoursesContentModel(JSONObject jsonObject) {
        type = ContentItemType.valueOf(jsonObject.optString("type"));
        content = jsonObject.optString("content");
        align = jsonObject.optString("align").isEmpty() ? ContentAlignType.left : ContentAlignType.valueOf(jsonObject.optString("align"));
        attrs = jsonObject.optString("attrs");
    }

    public ContentItemType getType() {
        return type;
    }

    public void setType(ContentItemType type) {
        this.type = type;
    }

    /**
     * Throws IllegalArgumentException unless the string is exactly a constant name such as "text"
     * or "Null", and NullPointerException for null.
     */
    public void setType(String type) {
        this.type = ContentItemType.valueOf(type);
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public ContentAlignType getAlign() {
        return align;
    }

    public void setAlign(ContentAlignType align) {
        this.align = align;
    }

    /**
     * A missing attrs key is stored as "", which does not parse, so the result is an empty array;
     * any malformed string likewise falls back to an empty array after the stack trace is printed.
     */
    public JSONArray getAttrsToJSONArray(){

        JSONArray jsonArray;

        try {
            jsonArray = new JSONArray(this.attrs);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonArray = new JSONArray();
        }

        return jsonArray;

    }

    /**
     * Returns null when the array is empty or its first element is not an object, e.g. for attrs
     * "" or "[1]".
     */
    public JSONObject getAttrsToJSONObject() {
        return getAttrsToJSONArray().optJSONObject(0);
    }

}
