/*
 * Extracts plain lyric text from a timed lyric file. The file is read line by line, and each
 * sentence line is stripped of its timing tags; its word texts are joined into one output line.
 * Offset, refrain and halfSong header lines are skipped, other unmatched lines are ignored, and a
 * line containing "karaoke" ends the parse with null. The precompiled matchers are static and
 * reused through reset, so every call shares them.
 */
package com.wu.main.tools.haochang.lyric;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LyricParserWithRE {

	private static final String DEFAULT_COLOR_NAME = "red";
	private static final int DEFAULT_PLAYER_DURING = 100;

	private static final String OFFSET_TIME_REG = "^\\[offset:(\\d+)\\]$";
	private static final String HALFSONG_TIME_REG = "^\\[halfSong:(\\d+)\\]$";
	private static final String REFRAIN_TIME_REG = "^\\[refrain:(\\d+)\\]$";
	/**
	 * find() needs only the leading bracketed pair of numbers plus "{" and word characters, since
	 * every later part is optional, so the word tags are pulled out separately by the word
	 * pattern.
	 */
	private static final String LYRIC_SENTENCE_REG = "^\\[(\\d+),(\\d+)\\]\\{(\\w+)\\}*(?:\\(((?:.*?)+),(\\d+)\\))*(<\\d+,\\d+>(.*?)+)*";
	/**
	 * Each word's text runs lazily up to the next numeric tag or ";", so a last word with no
	 * trailing ";" is not captured.
	 */
	private static final String LYRIC_WORD_REG = "<(\\d+),(\\d+)>(.*?)(?:<\\d+,\\d+>|;)";

	private static final Pattern mOffsetPattern;
	private static final Pattern mHalfSongPattern;
	private static final Pattern mRefrainPattern;
	private static final Pattern mLyricSentencePattern;
	private static final Pattern mLyricWordPattern;
	private static final Matcher mOffsetMatcher;
	private static final Matcher mHalfSongMatcher;
	private static final Matcher mRefrainMatcher;
	private static final Matcher mLyricSentenceMatcher;
	private static final Matcher mLyricWordMatcher;

	// 老版karaoke.add('','','','')歌词的正则表达式
	private static final String OLD_LYRIC_SENTENCE_REG = "^karaoke.add\\('((?:[0-9]|:|.)*?)', '((?:[0-9]|:|.)*?)', '(.*?)', '((?:[0-9]|,)*?)'\\);$";

	private static final String ENG_WORD_REG = "[A-Za-z]";
	private static final Pattern mOldLyricSentenceReg;
	private static final Pattern mEngWordReg;

	private static final Matcher mOldLyricSentenceMatcher;
	private static final Matcher mEngWordMatcher;

	static {
		mOffsetPattern = Pattern.compile(OFFSET_TIME_REG);
		mHalfSongPattern = Pattern.compile(HALFSONG_TIME_REG);
		mRefrainPattern = Pattern.compile(REFRAIN_TIME_REG);
		mLyricSentencePattern = Pattern.compile(LYRIC_SENTENCE_REG);
		mLyricWordPattern = Pattern.compile(LYRIC_WORD_REG);
		mOffsetMatcher = mOffsetPattern.matcher("");
		mHalfSongMatcher = mHalfSongPattern.matcher("");
		mRefrainMatcher = mRefrainPattern.matcher("");
		mLyricSentenceMatcher = mLyricSentencePattern.matcher("");
		mLyricWordMatcher = mLyricWordPattern.matcher("");
		mOldLyricSentenceReg = Pattern.compile(OLD_LYRIC_SENTENCE_REG);
		mEngWordReg = Pattern.compile(ENG_WORD_REG);
		mOldLyricSentenceMatcher = mOldLyricSentenceReg.matcher("");
		mEngWordMatcher = mEngWordReg.matcher("");
	}


	/**
	 * Returns null when the file is missing or unreadable, or when it is in the karaoke format.
	 */
	public static String  parseLyricFileToNewData(String lyricFilePath){
		File lyricFile = new File(lyricFilePath);
		return tryNewTypeLrc(lyricFile);
	}

	// 解析新版本的lrc文档，提取每句歌词的文字，每句一行
	// 遇到老版karaoke格式或读取出错时返回null
	private static String tryNewTypeLrc(File localLyricFile) {
		String data = null;
		StringBuilder tempLyricDataSb = new StringBuilder();
		String tempLine = new String();
		InputStream tempInputStream = null;
		try {
			tempInputStream = new BufferedInputStream(new FileInputStream(localLyricFile));
			BufferedReader tempIPSReader = new BufferedReader(new InputStreamReader(tempInputStream));
			while ((tempLine = tempIPSReader.readLine()) != null) {
				// A byte-order mark at the start of the file would make the "^" anchors fail on
				// the first line.
				if(tempLine.startsWith("\uFEFF")){
					tempLine  =tempLine.replace("\uFEFF","");
				}
				if(mLyricSentenceMatcher.reset(tempLine).find()){
					mLyricWordMatcher.reset(tempLine);
					String lyricSentenceStr = new String();
					while(mLyricWordMatcher.find()){
						lyricSentenceStr += mLyricWordMatcher.group(3);
						// The matched span ends with the next word's tag, and restarting one past
						// this match's start lets that tag begin the next match. For
						// "<0,200>Hel<200,300>lo;" this yields "Hel" then "lo", giving "Hello".
						mLyricWordMatcher.region(mLyricWordMatcher.start()+1 , tempLine.length());
					}
					tempLyricDataSb.append(lyricSentenceStr);
					tempLyricDataSb.append("\n");
				}else if(mOffsetMatcher.reset(tempLine).matches()||mRefrainMatcher.reset(tempLine).matches()
						||mHalfSongMatcher.reset(tempLine).matches()){
					continue;
				}else if(tempLine.contains("karaoke")){
						// data is still null here, so the text collected so far is discarded.
						return data;
				}
			}
			data = tempLyricDataSb.toString();
		} catch (Exception e) {
		} finally{
			if(tempInputStream != null){
				try {
					tempInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return data;

	}

}
