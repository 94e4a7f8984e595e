/*
 * Wraps one SharedPreferences file opened in private mode under the given name, so helpers made
 * with the same name read and write the same data. Each setter opens its own editor for a single
 * key and commits it synchronously on the calling thread. The getters return the given default
 * when the key is absent.
 */
package com.wu.main.app.utils.xmlHelper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One named SharedPreferences store (HelperUtils keeps the user's and the app's). setValue and
 * remove write at once and return whether the write succeeded.
 */
public class XMLSPHelper {

    private final SharedPreferences sp;

    public XMLSPHelper(Context context, String name) {
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public boolean setValue(String key, String value) {
        // commit blocks until the write finishes; false means the value was not written to disk.
        return sp.edit().putString(key, value).commit();
    }

    public boolean setValue(String key, boolean value) {
        return sp.edit().putBoolean(key, value).commit();
    }

    public boolean setValue(String key, int value) {
        return sp.edit().putInt(key, value).commit();
    }

    public boolean setValue(String key, long value) {
        return sp.edit().putLong(key, value).commit();
    }

    public boolean setValue(String key, float value) {
        return sp.edit().putFloat(key, value).commit();
    }

    /**
     * If the key holds a value of another type, SharedPreferences throws ClassCastException
     * instead of returning the default.
     */
    public String getSValue(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public boolean getBValue(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public int getIValue(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public long getLValue(String key, long defValue) {
        return sp.getLong(key, defValue);
    }

    public float getFValue(String key, float defValue) {
        return sp.getFloat(key, defValue);
    }

    public boolean remove(String key) {
        return sp.edit().remove(key).commit();
    }

    /**
     * Clears every key in this named store, not only the keys set through this helper.
     */
    public boolean removeAll() {
        return sp.edit().clear().commit();
    }
}
