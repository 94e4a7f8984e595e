/*
 * Reads a lyric file into a LyricData, first trying the bracketed format with per-word offset and
 * duration markers. If that pass returns null, it tries the karaoke.add format. Each pass reads
 * the file line by line and strips a leading byte-order mark. The lines go through static matchers
 * that are reset for each line and shared by every call, so one parse should finish before another
 * starts. A pass returns null on any exception or on a line of the other format; otherwise it
 * sorts the sentences before returning, and the caller gets null when both passes fail.
 */
package com.wu.main.widget.lrc.model;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 通过正则表达式解析歌词文件
 * */
public class LyricParserWithRE {

	//偏移时间
	private static final String OFFSET_TIME_REG = "^\\[offset:(\\d+)\\]$";
	//半句合唱时间
	private static final String HALFSONG_TIME_REG = "^\\[halfSong:(\\d+)\\]$";
	//副歌开始时间
	private static final String REFRAIN_TIME_REG = "^\\[refrain:(\\d+)\\]$";
	//提取歌词文件中每句歌词，包括歌词时间参数
	//group1:句子开始时间,  group2:句子的持续时间
	private static final String LYRIC_SENTENCE_REG = "^\\[(\\d+),(\\d+)\\]\\{(\\w+)\\}*(?:\\(((?:.*?)+),(\\d+)\\))*(<\\d+,\\d+>(.*?)+)*";
	//提取每句歌词中的每个字，包含开始时间、时长及字
	//group1:position, group2:duration, group3:word
	private static final String LYRIC_WORD_REG = "<(\\d+),(\\d+)>(.*?)(?:<\\d+,\\d+>|;)";

	private static final Pattern mOffsetPattern = 		Pattern.compile(OFFSET_TIME_REG);
	private static final Pattern mHalfSongPattern = 	Pattern.compile(HALFSONG_TIME_REG);
	private static final Pattern mRefrainPattern = 		Pattern.compile(REFRAIN_TIME_REG);
	private static final Pattern mLyricSentencePattern=	Pattern.compile(LYRIC_SENTENCE_REG);
	private static final Pattern mLyricWordPattern = 	Pattern.compile(LYRIC_WORD_REG);

	private static final Matcher mOffsetMatcher = 		mOffsetPattern.matcher("");
	private static final Matcher mHalfSongMatcher = 	mHalfSongPattern.matcher("");
	private static final Matcher mRefrainMatcher = 		mRefrainPattern.matcher("");
	private static final Matcher mLyricSentenceMatcher =mLyricSentencePattern.matcher("");
	private static final Matcher mLyricWordMatcher = 	mLyricWordPattern.matcher("");

	//旧格式歌词：karaoke.add('开始时间', '结束时间', '歌词', '每个字的时长');
	private static final String OLD_LYRIC_SENTENCE_REG = "^karaoke.add\\('((?:[0-9]|:|.)*?)', '((?:[0-9]|:|.)*?)', '(.*?)', '((?:[0-9]|,)*?)'\\);$";
	private static final String ENG_WORD_REG = "[A-Za-z]";
	private static final Pattern mOldLyricSentenceReg = Pattern.compile(OLD_LYRIC_SENTENCE_REG);
	private static final Pattern mEngWordReg = Pattern.compile(ENG_WORD_REG);

	private static final Matcher mOldLyricSentenceMatcher = 	mOldLyricSentenceReg.matcher("");
	private static final Matcher mEngWordMatcher = 	mEngWordReg.matcher("");

	/**
	 * Lead time given to sentences that have no player label and no explicit lead time;
	 * LyricSentence.getEndTime adds it to their end.
	 */
	private static final int DEFAULT_PLAYER_DURING = 100;

	private static final String DEFAULT_COLOR_NAME = "red";

	/**
	 * No format check is made up front: the new-format pass decides by returning null, which also
	 * happens for an unreadable file, so the old pass then tries it too.
	 */
	public static LyricData parseLyricFileToNewData(String lyricFileName) {
		File file = new File(lyricFileName);
			LyricData lyricData = tryNewTypeLrc(file);
			if(lyricData == null) {
				lyricData = tryOldTypeLrc(file);
			}
		return lyricData;
	}

	/**
	 * 旧格式（karaoke.add）歌词文件的解析
	 * */
	private static LyricData tryOldTypeLrc(File file) {
		LyricData lyricData = new LyricData();
		InputStream is = null;
		try {
			is = new BufferedInputStream(new FileInputStream(file));
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String line;
			LyricSentence sentence;
			while ((line = br.readLine()) != null) {
				if(line.startsWith("\ufeff")){
					line = line.replace("\ufeff","");
				}
				// Empty lines pass here and just fail the match; any other line without karaoke
				// means the file is not in this format, so the pass gives up.
				if(TextUtils.isEmpty(line) || line.contains("karaoke")) {
					if(mOldLyricSentenceMatcher.reset(line).find()){
						sentence = new LyricSentence();
						sentence.setCorrect(true);
						int sentenceBeginTime = formatTime(mOldLyricSentenceMatcher.group(1));
						sentence.setBeginTime(sentenceBeginTime);
						// The duration is end minus begin, both converted by formatTime.
						sentence.setDuring(formatTime(mOldLyricSentenceMatcher.group(2)) - formatTime(mOldLyricSentenceMatcher.group(1)));
						String wordsStr = mOldLyricSentenceMatcher.group(3).replace("[","").replace("]","");

						ArrayList<String> wordsList = new ArrayList<String>();
						// Tokens containing a Latin letter count as one word with a space put
						// back; other tokens give one word per character, so "hello 你好" yields
						// "hello ", "你", "好".
						String[] tempWords = wordsStr.split(" ");
						for(int i = 0; i < tempWords.length; i++){
							String tempWord = tempWords[i];
							if(mEngWordMatcher.reset(tempWords[i]).find()){
								tempWord = tempWord.concat(" ");
								wordsList.add(tempWord);
							}else{
								char[] words = tempWord.toCharArray();
								for(int j = 0; j < words.length; j++){
									wordsList.add(String.valueOf(words[j]));
								}
							}
						}

						String[] tempTimes = mOldLyricSentenceMatcher.group(4).split(",");
						// The duration list needs one entry per word, or the sentence is skipped;
						// the example above needs three, such as 300,200,200.
						if(tempTimes.length != wordsList.size() || wordsList == null || wordsList.size() <= 0){
							continue;
						}
						int currentTimeDuring = 0;
						// Each word gets the sentence start plus a running offset, so those
						// durations give offsets of 0, 300 and 500.
						for(int i = 0; i < tempTimes.length; i++) {
							sentence.addSentenceWord(new LyricWord(sentenceBeginTime, currentTimeDuring, Integer.valueOf(tempTimes[i]), wordsList.get(i)));
							currentTimeDuring += Integer.valueOf(tempTimes[i]);
						}
						if (sentence != null && sentence.getWordNum() == tempTimes.length) {
							lyricData.addLyricSentences(sentence);
						}
					}

				} else {
					return null;
				}
			}
		}catch (Exception e) {
			return null;
		} finally {
			if(is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		lyricData.doSortByBeginTime();
		return lyricData;
	}

	/**
	 * 新的歌词文件格式解析的过程
	 * */
	private static LyricData tryNewTypeLrc(File file) {
		LyricData lyricData = new LyricData();
		InputStream is = null;
		try {
			is = new BufferedInputStream(new FileInputStream(file));
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String line;
			LyricSentence sentence;
			while ((line = br.readLine()) != null) {
				if(line.startsWith("\ufeff")){
					line = line.replace("\ufeff","");
				}
				// Anchored at the line start, a matching line looks like
				// "[1000,2000]{a}(男：,300)<0,200>ab<200,100>c;": begin, duration, a brace tag, an
				// optional player and lead time, then word segments.
				if(mLyricSentenceMatcher.reset(line).find()){
					sentence = new LyricSentence();
					sentence.setCorrect(true);
					if(mLyricSentenceMatcher.group(1) != null){
						sentence.setBeginTime(Integer.parseInt(mLyricSentenceMatcher.group(1)));
					}else{
						sentence.setCorrect(false);
					}
					if(mLyricSentenceMatcher.group(2) != null){
						sentence.setDuring(Integer.parseInt(mLyricSentenceMatcher.group(2)));
					}else{
						sentence.setCorrect(false);
					}
					// Group 4 is the player label and group 5 its lead time; a line with neither
					// gets the default of 100.
					if(mLyricSentenceMatcher.group(4) != null){
						sentence.setPlayer(mLyricSentenceMatcher.group(4));
					}
					if(mLyricSentenceMatcher.group(5) != null){
						sentence.setPlayerDuring(Integer.parseInt(mLyricSentenceMatcher.group(5)));
					}else if(!sentence.isPlayer()){
						sentence.setPlayerDuring(DEFAULT_PLAYER_DURING);
					}
					mLyricWordMatcher.reset(line);
					// Each word match needs a terminator, either the next marker or ';', so the
					// last word must end with ';'. In the example above, the first find gives 0,
					// 200, "ab" and the second gives 200, 100, "c".
					while (mLyricWordMatcher.find()) {
						sentence.addSentenceWord(new LyricWord(Integer.parseInt(mLyricWordMatcher.group(1)),Integer.parseInt(mLyricWordMatcher.group(2)),mLyricWordMatcher.group(3)));
						// 下一个字的起始标记已被本次匹配吃掉，从本次匹配起点后一位继续查找
						mLyricWordMatcher.region(mLyricWordMatcher.start()+1, line.length());
					}
					// A sentence without words is never stored, because sorting reads its first
					// word through getBeginTime; it only clears the data's correct flag.
					if(sentence.getWordNum() <= 0){
						sentence.setCorrect(false);
					}
					if(sentence.getCorrect()){
						lyricData.addLyricSentences(sentence);
					}else{
						lyricData.setCorrectLyric(false);
					}
				}else if(mOffsetMatcher.reset(line).matches()) {
					lyricData.setOffset(Integer.valueOf(mOffsetMatcher.group(1)));
				}else if(mRefrainMatcher.reset(line).matches()) {
					lyricData.setRefrain(Integer.valueOf(mRefrainMatcher.group(1)));
				}else if(mHalfSongMatcher.reset(line).matches()) {
					lyricData.setHalfSong(Integer.valueOf(mHalfSongMatcher.group(1)));
				}else if(line.contains("karaoke")){
					return null;
				}else {
					// Other non-empty lines only clear the correct flag, while blank lines are
					// ignored.
					if(!TextUtils.isEmpty(line)){
						lyricData.setCorrectLyric(false);
					}
				}
			}
		}catch (Exception e){
			return null;
		} finally {
			if(is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		lyricData.doSortByBeginTime();
		return lyricData;
	}

	/**
	 * Takes minutes, seconds and milliseconds separated by ':', '.' or a full-width colon, after
	 * removing spaces. For example, "01:02.500" gives 60000 + 2000 + 500 = 62500, and "01:02.5"
	 * gives 62005. Anything other than three numeric parts returns 0.
	 */
	private static int formatTime(String time) {
		int totalTime = 0;
		if (TextUtils.isEmpty(time)) {
			return totalTime;
		}
		String[] parts = time.replace('.', ':').replace("：", ":").trim().replace(" ", "").split(":");
		if (parts != null && parts.length == 3) {
			for (int i = 0; i < parts.length; i++) {
				if (!isNumeric(parts[i])) {
					return totalTime;
				}
			}
			totalTime = Integer.parseInt(parts[0]) * 60 * 1000 + Integer.parseInt(parts[1]) * 1000 + Integer.parseInt(parts[2]);
		}
		return totalTime;
	}

	/**
	 * Matches zero or more digits, so an empty string also counts as numeric.
	 */
	private static boolean isNumeric(String str) {
		return Pattern.compile("[0-9]*").matcher(str).matches();
	}

}
