/*
 * Contract for turning JSON text or a JSONObject into a model object.
 */
package com.wu.main.tools.thirdparty.qq_sina_wechat.openapi.models;

import org.json.JSONObject;

public interface IParseable {

	Object parse(String jsonString);
	
	Object parse(JSONObject jsonObject);
}
