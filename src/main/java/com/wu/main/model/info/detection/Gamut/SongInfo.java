/*
 * Holds one recommended song parsed from a JSON object: its id, name, singer name and avatar,
 * match value, and up to two links taken from the targetUrls list. The no-argument constructor
 * leaves all fields at their defaults for callers who fill them with the setters.
 */
package com.wu.main.model.info.detection.Gamut;

import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.utils.JsonUtils;

import java.util.List;

import org.json.JSONObject;

public class SongInfo{
    //		haochangUrl: 可以为空
    //		songName: song name
    //		singerName: singer name
    //		singerAvater: singer avatar
    //		match: match degree
    //		songId: song id
    private String haochangUrl;
    private String songName;
    private String singerName;
    private String singerAvater;
    private int match;
    private int songId;
    private String haochangShowUrl;

    public SongInfo(JSONObject jsonObject) {
        // A null object leaves the song with id and match 0 and null strings.
        if (jsonObject != null) {
            setSongId(JsonUtils.getInt(jsonObject, "songId"));
            setSongName(JsonUtils.getString(jsonObject, "songName"));
            setSingerName(JsonUtils.getString(jsonObject, "singerName"));
            setSingerAvater(JsonUtils.getString(jsonObject, "singerAvater"));
            setMatch(JsonUtils.getInt(jsonObject, "match"));
            List<String> urls = JsonUtils.getStringList(jsonObject,"targetUrls");
            // The first URL becomes haochangUrl and the second haochangShowUrl; later ones are
            // dropped. For example, a list of one URL sets only haochangUrl and leaves
            // haochangShowUrl null, and a list of three ignores the third.
            if (!CollectionUtils.isEmpty(urls)){
                setHaochangUrl(urls.get(0));
                if (urls.size() > 1){
                    setHaochangShowUrl(urls.get(1));
                }
            }
        }
    }

    public SongInfo() {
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
