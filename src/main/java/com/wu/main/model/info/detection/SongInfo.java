/*
 * One recommended song, built either empty, through the no-argument constructor and setters, or
 * from a JSON object. That object holds songId, songName, singerName, singerAvater, match and a
 * targetUrls string list. Only the first two targetUrls entries are kept, and a null object leaves
 * every field at its default.
 */
package com.wu.main.model.info.detection;

import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.utils.JsonUtils;

import java.util.List;

import org.json.JSONObject;

public class SongInfo {

    private String singerAvater;
    private String singerName;
    private int songId;
    private String songName;
    /**
     * Stored as the raw int from the match key; no range is enforced here.
     */
    private int match;
    private String haochangShowUrl;
    private String haochangUrl;

    public SongInfo() {

    }

    public SongInfo(JSONObject jsonObject) {
        if (jsonObject != null) {
            setSongId(JsonUtils.getInt(jsonObject, "songId"));
            setSongName(JsonUtils.getString(jsonObject, "songName"));
            setSingerName(JsonUtils.getString(jsonObject, "singerName"));
            setSingerAvater(JsonUtils.getString(jsonObject, "singerAvater"));
            setMatch(JsonUtils.getInt(jsonObject, "match"));
            // Example: a targetUrls list of three strings stores the first as haochangUrl and the
            // second as haochangShowUrl, and drops the third. A single entry sets only haochangUrl
            // and leaves haochangShowUrl null. When CollectionUtils.isEmpty reports the list
            // empty, both stay null.
            List<String> urls = JsonUtils.getStringList(jsonObject, "targetUrls");
            if (!CollectionUtils.isEmpty(urls)) {
                setHaochangUrl(urls.get(0));
                if(urls.size()>1) {
                    setHaochangShowUrl(urls.get(1));
                }
            }
        }
    }

    public String getSingerAvater() {
        return singerAvater;
    }

    public void setSingerAvater(String singerAvater) {
        this.singerAvater = singerAvater;
    }

    public String getSingerName() {
        return singerName;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public int getSongId() {
        return songId;
    }

    public void setSongId(int songId) {
        this.songId = songId;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public int getMatch() {
        return match;
    }

    public void setMatch(int match) {
        this.match = match;
    }


    public String getHaochangShowUrl() {
        return haochangShowUrl;
    }

    public void setHaochangShowUrl(String haochangShowUrl) {
        this.haochangShowUrl = haochangShowUrl;
    }

    public String getHaochangUrl() {
        return haochangUrl;
    }

    public void setHaochangUrl(String haochangUrl) {
        this.haochangUrl = haochangUrl;
    }
}
