/*
 * One lyric line: an optional player label such as "男：", words with their own offsets and
 * durations, and the begin time, duration and lead time from the file. Begin and end times and the
 * text are derived from the words, so a sentence needs at least one word before getBeginTime or
 * getEndTime runs. getDrawWidth turns elapsed playback time into a highlight width, sharing
 * character counts with getTargetWidth. calculateColorId picks a color from the text prefix when
 * LyricData adds the sentence.
 */
package com.wu.main.widget.lrc.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class LyricSentence extends BaseModel {

    /**
     * Set by the parser; sentences left false are not stored in LyricData.
     */
    private boolean correct;

    /**
     * Sentence start from the file; the reported begin also adds the first word's offset.
     */
    private int beginTime = 0;
    private int during = 0;
    private int colorId = 0;
    //播放前的演唱者
    private String player = "";
    //播放前持续的时间
    private int playerDuring;
    //全角字符的冒号
    private static final String DEFAULT_MAN_STR_FULL = "男：";
    private static final String DEFAULT_WOMAN_STR_FULL = "女：";
    private static final String DEFAULT_TOGETHER_STR_FULL = "合：";

    /**
     * 按照男声、女声、合唱类型，共有4种歌词颜色
     */
    public static final int PLAYER_COLOR_DEFAULT = 0;
    public static final int PLAYER_COLOR_MAN = 1;
    public static final int PLAYER_COLOR_WOMAN = 2;
    public static final int PLAYER_COLOR_TOGETHER = 3;

    /**
     * Lead time removed in getDrawWidth for labelled sentences, during which only the label fills.
     */
    private static final int PLAYER_DURING_TIME = 100;

    ArrayList<LyricWord> sentenceWord = new ArrayList<LyricWord>();

    public int getBeginTime() {
        // Throws when no word has been added.
        return sentenceWord.get(0).getBeginOffsetTime() + beginTime;
    }

    public void setBeginTime(int beginTime) {
        this.beginTime = beginTime;
    }

    public int getDuring() {
        return during;
    }

    public void setDuring(int during) {
        this.during = during;
    }

    public int getColorId() {
        return colorId;
    }

    public void setColorId(int colorId) {
        this.colorId = colorId;
    }

    public String getPlayer() {
        return player;
    }

    public void setPlayer(String player) {
        this.player = player;
    }

    public boolean getCorrect() {
        return correct;
    }

    public void setCorrect(boolean correct) {
        this.correct = correct;
    }

    public int getPlayerDuring() {
        return playerDuring;
    }

    public void setPlayerDuring(int playerDuring) {
        this.playerDuring = playerDuring;
    }

    public boolean addSentenceWord(LyricWord lyricWord) {
        return sentenceWord.add(lyricWord);
    }

    public void clearWord() {
        sentenceWord.clear();
    }

    public int getWordNum() {
        return sentenceWord.size();
    }

    /**
     * Expects "begin,duration", so "1000,2000" sets 1000 and 2000; a missing part throws.
     */
    public void setTime(String timeSplit) {
        beginTime = Integer.parseInt(timeSplit.split(",")[0]);
        during = Integer.parseInt(timeSplit.split(",")[1]);
    }

    public boolean isPlayer() {
        return !TextUtils.isEmpty(player);
    }

    /**
     * With width 300, label "男：", "ab" at 200 ms and "c" at 100 ms, there are five characters. At
     * 150 ms the lead leaves 50, so the label fills 300 × 2/5 × 50/100 = 60. At 250 ms, 150 ms
     * falls inside "ab", giving 210.
     */
    public float getDrawWidth(long play_time, int width) {

        float result = 0;
        // The full width only stands when the word loop below finds no word, that is when the
        // remaining time exceeds every word's duration.
        if (getRealDuring() < play_time) {
            result = width;
        }

        //如果将上一个player的播放时长算入其中，那么重新计算行持续时间
        play_time = play_time - (isPlayer() ? PLAYER_DURING_TIME : 0);
        if (play_time < 0) {
            result = 0;
        } else if (isPlayer() && play_time < PLAYER_DURING_TIME) {
            result = width * 1.0f * (getPlayerWordNum() * 1.0f / getTotalWordsNum() * 1.0f) * ((Math.max(play_time, 0) * 1.0f) / PLAYER_DURING_TIME * 1.0f);
        } else {
            Iterator<LyricWord> it = sentenceWord.iterator();
            int startIndex = getPlayerWordNum();
            int position = 0;
            //循环执行到当前所在的歌词
            while (it.hasNext()) {
                LyricWord thisLWord = it.next();
                // Stops at the word in which the remaining time falls; startIndex counts the
                // characters before it, label included.
                if (play_time - thisLWord.getDuring() <= 0) {
                    result = getTargetWidth(startIndex, position, play_time, width);
                    break;
                }
                play_time = play_time - thisLWord.getDuring();
                position++;
                startIndex += thisLWord.getWord().length();
            }
        }
        return result;
    }

    private int getPlayerWordNum() {
        return isPlayer() ? player.length() : 0;
    }

    private int getRealDuring() {
        int realDuring = 0;
        for (LyricWord word : sentenceWord) {
            realDuring += word.getDuring();
        }
        return realDuring;
    }

    /**
     * @param startIndex:起始索引
     * @param position:目标歌词所在位置
     * @param wordElapsed:当前正在执行的时长
     */
    private float getTargetWidth(int startIndex, int position, long wordElapsed, int width) {

        int totalWordsNum = getTotalWordsNum();

        // Earlier characters fill at width / totalWordsNum each, an integer division, and the
        // current word adds its elapsed share; 150 of 200 ms in "ab" gives 60 × 2 = 120 plus 0.75
        // × 120 = 90.
        float baseW = (width / totalWordsNum) * startIndex;

        LyricWord lWord = sentenceWord.get(position);

        float currentW = (wordElapsed * 1.0f / (lWord.getDuring() * 1.0f)) * (lWord.getWord().length() * width / totalWordsNum);

        return baseW + currentW;
    }


    /**
     * Starts from the previous sentence's color so that untagged lines keep it; the label is part
     * of getTotalSentence, and the three prefixes differ, so at most one matches.
     */
    public void calculateColorId(int last_colorId) {
        colorId = last_colorId;
        String targetString = getTotalSentence();
        if (targetString != null) {
            if (targetString.startsWith(DEFAULT_MAN_STR_FULL)) {
                colorId = PLAYER_COLOR_MAN;
            }
            if (targetString.startsWith(DEFAULT_WOMAN_STR_FULL)) {
                colorId = PLAYER_COLOR_WOMAN;
            }
            if (targetString.startsWith(DEFAULT_TOGETHER_STR_FULL)) {
                colorId = PLAYER_COLOR_TOGETHER;
            }
        }
    }

    private int getTotalWordsNum() {
        int totalWordNum = 0;
        for (int i = 0; i < sentenceWord.size(); i++) {
            totalWordNum += sentenceWord.get(i).getWord().length();
        }
        if (isPlayer()) {
            totalWordNum += player.length();
        }
        return totalWordNum;
    }

    /**
     * The label comes first, then the words in order.
     */
    public String getTotalSentence() {
        Iterator<LyricWord> it = sentenceWord.iterator();
        String tempStr = "";
        while (it.hasNext()) {
            LyricWord word = it.next();
            tempStr = tempStr.concat(word.getWord());
        }

        if (isPlayer()) {
            tempStr = getPlayer().concat(tempStr);
        }
        return tempStr;
    }

    public int getEndTime() {
        // Labelled lines end at begin plus duration; others also add playerDuring, so with begin
        // 1000, duration 2000 and the parser default of 100 the end is 3100.
        return isPlayer() ? getBeginTime() + getDuring() : getBeginTime() + getDuring() + getPlayerDuring();
    }
}
