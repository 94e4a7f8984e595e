/*
 * Holds one timed fragment of a lyric sentence: its start offset inside the sentence, how long it
 * lasts, and its text. It can be parsed from a tagged string, built from explicit numbers, or left
 * empty.
 */
package com.wu.main.widget.lrc.model;

/**
 * 句中的单词
 *
 */
public class LyricWord extends BaseModel {

    private int beginOffsetTime;//单个字开始偏移时间

    /**
     * Only the four-argument constructor sets this, as sentence start plus offset; every other
     * constructor leaves it at 0.
     */
    private int beginTime;//单个字开始时间--播放进度

    private int during;//字节持续时间

    private String word;//单个字


    /**
     * 解析歌词的内容部分
     *
     * @param sourceStr 字符串									<200,750>l<950,449>ov<1399,299>e
     */
    public LyricWord(String sourceStr) {
        // Expects "<offset,duration>text", so "<950,449>ov" gives offset 950, duration 449 and
        // word "ov". Only the first comma and the first '>' are looked up. Without them substring
        // throws, and a non-numeric field throws NumberFormatException.
        super();
        //字节开始偏移时间
        beginOffsetTime = Integer.parseInt(sourceStr.substring(1, sourceStr.indexOf(",")));

        //字节持续时间
        during = Integer.parseInt(sourceStr.substring(sourceStr.indexOf(",") + 1, sourceStr.indexOf(">")));

        //字符
        word = sourceStr.substring(sourceStr.indexOf(">") + 1);
    }

    /**
     * 根据句子开始时间和偏移时间构造单词
     *
     * @param sentenceBeginTime    句子开始播放时间
     * @param beginOffsetTime    字节开始偏移时间
     * @param during    字节持续时间
     * @param word    单个字
     */
    public LyricWord(int sentenceBeginTime, int beginOffsetTime, int during, String word) {
        // this() first resets offset, duration and word to their defaults, and the lines below
        // then overwrite them. A sentence starting at 1000 with offset 200 gives beginTime 1200.
        this();
        this.beginTime = sentenceBeginTime + beginOffsetTime;
        this.beginOffsetTime = beginOffsetTime;
        this.during = during;
        this.word = word;
    }

    /**
     * 根据偏移时间和持续时间构造单词
     *
     * @param beginOffsetTime    字节开始偏移时间
     * @param during    字节持续时间
     * @param word    单个字
     */
    public LyricWord(int beginOffsetTime, int during, String word) {
        // This constructor has no this() call, so only the implicit BaseModel constructor runs and
        // beginTime stays 0.
        this.beginOffsetTime = beginOffsetTime;
        this.during = during;
        this.word = word;
    }

    /**
     * 无参构造方法
     */
    public LyricWord() {
        super();
        beginOffsetTime = 0;
        during = 0;
        word = "";
    }

    public int getBeginOffsetTime() {
        return beginOffsetTime;
    }

    public void setBeginOffsetTime(int beginOffsetTime) {
        this.beginOffsetTime = beginOffsetTime;
    }

    public int getDuring() {
        return during;
    }

    public void setDuring(int during) {
        this.during = during;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }
}
