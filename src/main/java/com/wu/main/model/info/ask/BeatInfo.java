/*
 * Holds a beat's lyric, name, singer name and image address, each read as a string from a JSON
 * object through JsonUtils when built.
 */
package com.wu.main.model.info.ask;

import com.dravoza.haochang.utils.JsonUtils;

import org.json.JSONObject;

/**
 * 节拍的baseinfo
 */
public class BeatInfo {
	/**节拍歌词json*/
	private String lyric;
	/**节拍名称*/
	private String name;
	/**歌手名称*/
	private String singerName;
	/**图片地址*/
	private String avatar;

	public BeatInfo(JSONObject jsonObject) {
		// Fields are set only here; the class offers getters but no setters.
		lyric = JsonUtils.getString(jsonObject, "lyric");
		name = JsonUtils.getString(jsonObject, "name");
		singerName = JsonUtils.getString(jsonObject, "singerName");
		avatar = JsonUtils.getString(jsonObject, "avatar");
	}

	public String getLyric() {
		return lyric;
	}

	public String getName() {
		return name;
	}

	public String getSingerName() {
		return singerName;
	}

	public String getAvatar() {
		return avatar;
	}

}
