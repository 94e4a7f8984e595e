/*
 * Holds one lyric record read from a JSON object. The constructor copies the lyric text, song name
 * and singer name through JsonUtils.getString, and read-only getters expose them afterwards.
 */
package com.wu.main.model.info.document;

import com.dravoza.haochang.utils.JsonUtils;

import org.json.JSONObject;

/*
歌词数据实体类
 */
public class LycInfo {

    private String lyric;
    private String name;
    private String singerName;

    public LycInfo(JSONObject lycInfo){
        this.lyric = JsonUtils.getString(lycInfo, "lyric");
        this.name = JsonUtils.getString(lycInfo, "name");
        this.singerName = JsonUtils.getString(lycInfo, "singerName");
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
}
