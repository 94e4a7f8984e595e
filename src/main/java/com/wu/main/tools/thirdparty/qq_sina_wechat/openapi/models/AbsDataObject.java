/*
 * String parsing wraps the text in a JSONObject and delegates to the overridable object parse.
 */
package com.wu.main.tools.thirdparty.qq_sina_wechat.openapi.models;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AbsDataObject implements IParseable {

	@Override
	public Object parse(String jsonString) {
		Object obj = null;
		// Empty or malformed text yields null, with the JSON error printed rather than thrown.
		if (!TextUtils.isEmpty(jsonString)) {
			try {
				obj = parse(new JSONObject(jsonString));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return obj;
	}

	@Override
	public Object parse(JSONObject jsonObject) {
		return null;
	}

}
