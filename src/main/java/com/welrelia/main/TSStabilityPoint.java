/*
 * Holds a time point with an integer volume and a fluctuation value, converted to and from JSON
 * under matching keys.
 */
package com.welrelia.main;

import org.json.JSONException;
import org.json.JSONObject;

public class TSStabilityPoint {
	public float time; // 时间点
	public int volume; // 音量

	/**
	 * maxY is static, so every point shares it, and it is never written to JSON.
	 */
	static public float maxY = 15.0f;
	public float fluctuation; // 波动

	public JSONObject toJson() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("time", this.time);
			jsonObject.put("fluctuation", this.fluctuation);
			jsonObject.put("volume", this.volume);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	public TSStabilityPoint() {

	}

	/**
	 * A missing time or fluctuation becomes NaN, and a missing volume becomes 0.
	 */
	public TSStabilityPoint(JSONObject jsonObject) {
		this.time = (float) jsonObject.optDouble("time");
		this.fluctuation = (float) jsonObject.optDouble("fluctuation");
		this.volume = jsonObject.optInt("volume");
	}
}
