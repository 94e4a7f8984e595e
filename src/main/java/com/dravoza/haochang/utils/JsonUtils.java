/*
 * Reads and writes org.json values, turning empty input, absent keys, type mismatches and parse
 * errors into null, zero, an empty list or a caller default instead of exceptions. The parsing
 * helpers return null for empty or malformed text, and the getters fall back to defaults. The list
 * helpers always build a fresh list. buildJsonObject creates or extends an object and returns it,
 * so puts can be chained.
 */
package com.dravoza.haochang.utils;

import android.text.TextUtils;

import com.dravoza.haochang.tools.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON 读写工具类: 读不到(对象为 null、没有该键或类型不符)时返回默认值,不抛异常
 */
public class JsonUtils {

    public static JSONObject getJSONObject(String json) {
        // TextUtils.isEmpty catches both null and the empty string before parsing.
        if (TextUtils.isEmpty(json))
            return null;
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * A missing key or a value that is not an object both give null.
     */
    public static JSONObject getJSONObject(JSONObject json, String key) {
        if (json == null || key == null)
            return null;
        try {
            return json.getJSONObject(key);
        } catch (JSONException e) {
            return null;
        }
    }

    public static JSONArray getJSONArray(String json) {
        if (TextUtils.isEmpty(json))
            return null;
        try {
            return new JSONArray(json);
        } catch (JSONException e) {
            return null;
        }
    }

    public static JSONArray getJSONArray(JSONObject json, String key) {
        if (json == null || key == null)
            return null;
        try {
            return json.getJSONArray(key);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The two-argument getters default to null for strings and 0 for numbers.
     */
    public static String getString(JSONObject json, String key) {
        return getString(json, key, null);
    }

    public static String getString(JSONObject json, String key, String defaultValue) {
        // isNull is also true for a stored JSON null, so that case yields defaultValue rather than
        // the text "null".
        if (json == null || key == null || json.isNull(key))
            return defaultValue;
        try {
            return json.getString(key);
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    public static int getInt(JSONObject json, String key) {
        return getInt(json, key, 0);
    }

    public static int getInt(JSONObject json, String key, int defaultValue) {
        if (json == null || key == null)
            return defaultValue;
        try {
            // getInt also coerces numeric strings, so "12" gives 12; values it cannot convert end
            // in defaultValue.
            return json.getInt(key);
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    public static long getLong(JSONObject json, String key) {
        // Unlike getInt, getLong and getFloat take no default and return 0 on any failure.
        if (json == null || key == null)
            return 0;
        try {
            return json.getLong(key);
        } catch (JSONException e) {
            return 0;
        }
    }

    public static float getFloat(JSONObject json, String key) {
        if (json == null || key == null)
            return 0;
        try {
            // The value is read as a double and narrowed, so precision beyond float is lost.
            return (float) json.getDouble(key);
        } catch (JSONException e) {
            return 0;
        }
    }

    /**
     * 字符串数组, 没有该键时为空列表
     */
    public static List<String> getStringList(JSONObject json, String key) {
        List<String> list = new ArrayList<>();
        JSONArray array = getJSONArray(json, key);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // Every element is converted with optString, so numbers and other values become
                // text and the list keeps the array's length and order.
                list.add(array.optString(i));
            }
        }
        return list;
    }

    /**
     * 数组里的对象, 跳过不是对象的元素; 数组为 null 时为空列表
     */
    public static ArrayList<JSONObject> getJsonObjectList(JSONArray array) {
        ArrayList<JSONObject> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // optJSONObject gives null for non-object elements, which are skipped, so list
                // indexes can differ from array indexes.
                JSONObject object = array.optJSONObject(i);
                if (object != null)
                    list.add(object);
            }
        }
        return list;
    }

    public static JSONObject buildJsonObject(String key, Object value) {
        return buildJsonObject(null, key, value);
    }

    /**
     * 往 json 里写入一个键值(json 为 null 时新建), 返回 json
     */
    public static JSONObject buildJsonObject(JSONObject json, String key, Object value) {
        // A null json starts a new object, which is how the two-argument form builds a fresh one.
        if (json == null)
            json = new JSONObject();
        try {
            // If put throws JSONException, the error is only logged and json is returned without
            // that key.
            json.put(key, value);
        } catch (JSONException e) {
            Logger.e("JsonUtils", "buildJsonObject", e);
        }
        return json;
    }
}
