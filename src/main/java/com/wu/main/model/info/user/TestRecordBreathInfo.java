/*
 * Holds one breath test record: a creation time, three personal measures, a score, and strings for
 * a sound and a data file. There is no constructor logic or parsing, so each field stays 0 or null
 * until its setter is called.
 */
package com.wu.main.model.info.user;

public class TestRecordBreathInfo {
    private long   createTime;
    private int    myPower;
    private int    myStability;
    private int    myTime;
    private int    score;
    private String sound;
    private String dataFile;

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getMyPower() {
        return myPower;
    }

    public void setMyPower(int myPower) {
        this.myPower = myPower;
    }

    public int getMyStability() {
        return myStability;
    }

    public void setMyStability(int myStability) {
        this.myStability = myStability;
    }

    public int getMyTime() {
        return myTime;
    }

    public void setMyTime(int myTime) {
        this.myTime = myTime;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getSound() {
        return sound;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public String getDataFile() {
        return dataFile;
    }

    public void setDataFile(String dataFile) {
        this.dataFile = dataFile;
    }
}
