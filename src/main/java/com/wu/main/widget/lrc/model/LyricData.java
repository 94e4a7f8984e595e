/*
 * Holds the parsed sentences of one lyric, together with offset, refrain and half-song times and a
 * flag that is cleared when a line fails to parse. Sentences are appended in file order, and each
 * one takes its color id from the sentence added before it. They are then sorted by begin time,
 * with this class acting as its own comparator. The display lookups take a playback time and pick
 * one sentence from the sorted, non-empty list. The neighbour methods return list views around
 * that sentence for drawing.
 */
package com.wu.main.widget.lrc.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class LyricData extends BaseModel implements Serializable,Comparator<LyricSentence>{

	/**
	 * Sorted by begin time once doSortByBeginTime has run; the lookups below rely on that order
	 * and on at least one entry.
	 */
	ArrayList<LyricSentence> lyricSentences = new ArrayList<LyricSentence>();

	int offset = 0;
	int refrain = 0;
	int halfSong = 0;
	boolean correctLyric = true;

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getRefrain() {
		return refrain;
	}

	public void setRefrain(int refrain) {
		this.refrain = refrain;
	}

	public int getHalfSong() {
		return halfSong;
	}

	public void setHalfSong(int halfSong) {
		this.halfSong = halfSong;
	}

	public boolean isCorrectLyric() {
		return correctLyric;
	}

	public void setCorrectLyric(boolean correct) {
		this.correctLyric = correct;
	}

	/**
	 * The color id comes from the last appended sentence, so it follows file order rather than
	 * sorted time order; a sentence after one starting "男：" keeps the man color until a line with
	 * another prefix appears.
	 */
	public boolean addLyricSentences(LyricSentence lyricSentence){
		if(getSentenceNum() == 0){
			lyricSentence.calculateColorId(0);
		}else{
			lyricSentence.calculateColorId(lyricSentences.get(getSentenceNum()-1).getColorId());
		}
		return lyricSentences.add(lyricSentence);
	}

	public void doSortByBeginTime(){
		Collections.sort(lyricSentences, this);
	}

	public void clearSentence(){
		lyricSentences.clear();
	}

	public int getSentenceNum(){
		return lyricSentences.size();
	}

	/**
	 * Returns the live list, so changes made by callers alter this data directly.
	 */
	public List<LyricSentence> getLyricSentences(){
		return lyricSentences;
	}

	public LyricSentence getTargetSentence(int index){
		return lyricSentences.get(index);
	}
	
	/**
	 * 返回第一个尚未结束的句子，全部结束则返回最后一句
	 */
	public LyricSentence getDisplaySentenceAfterEnd(int currentTime){
		// Starts from the last sentence so that a time after every end still yields one; an empty
		// list throws here.
		LyricSentence returnSentence = lyricSentences.get(lyricSentences.size()-1);
		for (LyricSentence sentence : lyricSentences) {
			if (currentTime < sentence.getEndTime()) {
				returnSentence = sentence;
				break;
			}
		}
		return returnSentence;
	}

	/**
	 * 提出要显示句子的逻辑：
	 * 1、如果执行上一行的时长不够长，那么继续显示上一行
	 * 2、如果上一行的结束时间小于当前的开始时间，则认为换成当前行
	 * 3、如果当前行的结束时间小于执行时间，那么认为到下一行。
	 */
	public LyricSentence getDisplaySentenceForTwoLineMode(int currentTime) {
		//默认第一行
		LyricSentence returnSentence = lyricSentences.get(0);
		if(currentTime < lyricSentences.get(0).getEndTime()) {
			returnSentence = lyricSentences.get(0);
		}else if(lyricSentences.get(lyricSentences.size()-1).getBeginTime() < currentTime){
			returnSentence = lyricSentences.get(lyricSentences.size()-1);
		}else{
			// Walks backward for a running sentence whose predecessor has ended: with A ending at
			// 1000 and B ending at 2500, time 1200 gives B, so the gap after a sentence already
			// shows the next one; if no pair fits, the first sentence stays.
			for(int i = lyricSentences.size()-1; i > 0 ; i --){
				if (currentTime < lyricSentences.get(i).getEndTime() && lyricSentences.get(i-1).getEndTime() <= currentTime) {
					returnSentence = lyricSentences.get(i);
					break;
				}
			}
		}

		return returnSentence;
	}

	public LyricSentence getDisplaySentenceForMultiple(int currentTime) {
		LyricSentence returnSentence;

		if(currentTime <= lyricSentences.get(0).getEndTime()) {
			returnSentence = lyricSentences.get(0);
		}else if(2 >= lyricSentences.size() || currentTime < lyricSentences.get(lyricSentences.size()-1).getBeginTime()){
			// With one or two sentences the time can be past the last start: the last sentence
			// shows then.
			returnSentence = lyricSentences.get(lyricSentences.size()-1);
			// A sentence holds from its begin until the next begin when they don't overlap, or
			// only until its own end when the next starts earlier; with A 0–1000, B 1500–2500 and
			// C from 3000, time 2700 fails A and matches B's 1500–3000, so B stays through the
			// gap.
			for (int i = 0; i < lyricSentences.size() - 1; i++) {
				LyricSentence thisSentence = lyricSentences.get(i);
				LyricSentence nextSentence = lyricSentences.get(i+1);
				if (thisSentence.getEndTime() <= nextSentence.getBeginTime()) {
					if (thisSentence.getBeginTime() <= currentTime && currentTime <= nextSentence.getBeginTime()){
						returnSentence = thisSentence;
						break;
					}
				} else {
					if (thisSentence.getBeginTime() <= currentTime && currentTime < thisSentence.getEndTime()){
						returnSentence = thisSentence;
						break;
					}
				}
			}
		}else if(	currentTime < lyricSentences.get(lyricSentences.size()-2).getEndTime() &&
				lyricSentences.get(lyricSentences.size() - 1).getBeginTime() <= lyricSentences.get(lyricSentences.size() - 2).getEndTime()) {
			returnSentence = lyricSentences.get(lyricSentences.size()-2);
		}else {
			returnSentence = lyricSentences.get(lyricSentences.size()-1);
		}

		return returnSentence;
	}

	/**
	 * 获取指定句子前后一共lineNum行的句子列表
	 * 如果是奇数行，则目标句子之后多取一行
	 * 如果是偶数行，则前后各取lineNum/2行
	 *
	 * @param targetSentence 目标句子
	 * @param lineNum 期望的行数
	 * */
	public List<LyricSentence> getAroundSentence(LyricSentence targetSentence, int lineNum){
		// The target must be in the list. With index 5 and lineNum 3 the view covers 4 to 6, and
		// with lineNum 4 it covers 3 to 6. Both ends are clipped to the list, and the result is a
		// subList view backed by it.
		int index = lyricSentences.indexOf(targetSentence);
		if(lineNum % 2 == 1){
			return lyricSentences.subList(Math.max(index - lineNum/2, 0), Math.min(index+(int) Math.ceil((double)lineNum/2),getSentenceNum()));
		}else{
			return lyricSentences.subList(Math.max(index - lineNum/2, 0), Math.min(index + lineNum/2,getSentenceNum()));
		}
	}

	/**
	 * 获取指当前以及下一个句子列表
	 * */
	public List<LyricSentence> getTargetAndNext(LyricSentence targetSentence){
		// At the last index only the target itself is returned.
		int index = lyricSentences.indexOf(targetSentence);
		return lyricSentences.subList(index, Math.min(index+2,getSentenceNum()));
	}

	@Override
	public int compare(LyricSentence l1, LyricSentence l2) {
		int l1BeginTime = l1.getBeginTime();
		int l2BeginTime = l2.getBeginTime();
		// Orders by begin time alone; Collections.sort is stable, so sentences with equal starts
		// keep their insertion order.
		return l1BeginTime < l2BeginTime ? -1 : (l2BeginTime < l1BeginTime ? 1 : 0);
	}
	
}
