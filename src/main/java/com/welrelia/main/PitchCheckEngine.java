/*
 * Builds a random sequence of notes to play and check, hands playback to native code, and scores
 * pitch samples as native code reports them. buildPitchCheckNoteWithNoteFrom must run first: it
 * queues each note's audio through addPlayNoteObj and records one check window per note in
 * pitchInfos. startWithPath then starts native playback. Each jniDataCallback finds the window
 * that holds the current time, stores a pitch point there, judges a note once its window is left,
 * and reports completion when totalDuration is reached. Listeners are static and so are shared by
 * all instances.
 */
package com.welrelia.main;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

// 音调引擎
public class PitchCheckEngine {
	/**
	 * Holds one entry per generated note, in generation order, and jniDataCallback searches the
	 * windows in this order.
	 */
	public ArrayList<TSPitchInfo> pitchInfos;
	/**
	 * Holds the note whose check window contained the latest sample, or null when the latest
	 * sample fell between windows.
	 */
	public TSPitchInfo curPitchInfo;
	/**
	 * Marks the end of the whole sequence, in the same units as the sample times passed to
	 * jniDataCallback. Reaching it ends the run.
	 */
	public float totalDuration;
	public boolean isStart;
	
	public PitchCheckEngine() {
		this.pitchInfos = new ArrayList<TSPitchInfo>();
		this.curPitchInfo = null;
		
		this.initialPitchCheckJni();
	}
	
	// 初始化方法
	private native void initialPitchCheckJni();
	
	// 销毁引擎
	public native void destoryEngineJni();
	
	// 重置音调检测方法
	public void resetPitchCheckNotes(){
		
		this.curPitchInfo = null;
		
		// Notes and windows are kept, so the same sequence can run again with fresh results.
		for (TSPitchInfo aInfo : this.pitchInfos) {
			aInfo.voicePointInfos.clear();
			aInfo.isPast = false;
			aInfo.valid = false;
		}
	}
	
	// 创建音调检测对象的方法
	public void buildPitchCheckNoteWithNoteFrom(int aNoteFrom, int aNoteTo, int aNoteCount,
												int aStartOffset, int aEndOffset, float aSingleBeatTime, int aNumber,
												int aBeatIdx4Play, int aBeatIdx4Check, float aNoteCheckDuration){
		this.curPitchInfo = null;
		this.pitchInfos.clear();
		
		int tGenNoteCount = aNoteTo - aNoteFrom + 1;
		// Never asks for more notes than the range holds. For example, a range from 3 to 5 gives 3
		// notes, so a count of 7 is cut to 3.
		if (aNoteCount > tGenNoteCount) {
			aNoteCount = tGenNoteCount;
		}
		
		int t_Note = 0;
		// Returns a shuffled permutation of every note in the range, so taking the first
		// aNoteCount entries gives distinct notes.
		int[] tRetMatrixRands = __mallocOnlyRand(aNoteFrom, aNoteTo);
		
		for (int i = 0; i < aNoteCount; i++) {
			// 取出随机排列的音符
			t_Note = tRetMatrixRands[i];

			// For example, with aNumber 4, beat time 0.5 and aStartOffset 1, note 0 starts at 2.0
			// and note 1 at 4.0, so each note spans aNumber beats.
			float tBeatOffset = (float)aNumber * aSingleBeatTime * (i + aStartOffset);

			// The file callback must be registered before building, because its result is used
			// without a null check.
			ResRawFile tTeatNoteFile = noteFilePathWithNoteCallback(t_Note);
			// Playback is shifted by aBeatIdx4Play beats and the check window by aBeatIdx4Check
			// beats, both from the same offset. This lets the check trail or lead the sound.
			addPlayNoteObj(tBeatOffset + aBeatIdx4Play * aSingleBeatTime, 
					tTeatNoteFile.getRawFolder(), 
					tTeatNoteFile.getFileOffset(),
					tTeatNoteFile.getFileLength());
			
			TSPitchInfo tInfo = new TSPitchInfo();
			tInfo.timestamp = tBeatOffset + aBeatIdx4Check * aSingleBeatTime ;
			tInfo.duration = aNoteCheckDuration;
			tInfo.setNote(t_Note);
			
			this.pitchInfos.add(tInfo);
		}
		
		// For example, 3 notes with start and end offsets of 1, beat time 0.5 and aNumber 4 give
		// (3+1+1)*0.5*4 = 10.
		this.totalDuration = (aNoteCount + aStartOffset + aEndOffset) * aSingleBeatTime * aNumber;
	}
	
	private native void addPlayNoteObj(float aTimeOffset, String aFolder, long aFileOffset, long aFileLength);
	
	// 播放方法和录制方法
	public void startWithPath(ResRawFile aBeatFile, String aMergeFilePath){
		// isStart is set before native playback begins and is cleared again by stop.
		this.isStart = true;
		
		startWithPathJni(aBeatFile.getRawFolder(), 
						 aBeatFile.getFileOffset(), 
						 aBeatFile.getFileLength(),
						 aMergeFilePath);
	}
	
	private native void startWithPathJni(String aFolder, long aFileOffset, long aFileLength, String aMergeFilePath);
	
	// 停止在native 中的方法
	public void stop(){
		this.isStart = false;
		
		stopJni();
	}
	
	private native void stopJni();
	
	// 释放内存的方法
	public void release(){
		// These listeners are static, so clearing them here clears them for every instance.
		tsPitchCheckEngineBeatNoteFileCallback = null;
		tsPitchCheckEngineDoneAllCallback = null;
		tsPitchCheckEngineDoneNoteCallback = null;
		tsPitchCheckEngineTimeCallback = null;
		
		if (this.pitchInfos != null) {
			this.pitchInfos.clear();
			// After this, pitchInfos is null, so build, reset and jniDataCallback can no longer be
			// used on this instance.
			this.pitchInfos = null;
		}
		
		this.curPitchInfo = null;
	}
	
	// native 层回传的检测数据
	public void jniDataCallback(float aCurTime, float aMainFre, int aIsMute){

		// A sample at or past the end stops the run and fires done-all. No point is recorded for
		// that sample.
		if(aCurTime >= this.totalDuration){
			this.stop();
			
			if(tsPitchCheckEngineDoneAllCallback != null){
				tsPitchCheckEngineDoneAllCallback.pitchCheckDonallCallback();
			}
		}else{
			
			if (this.curPitchInfo != null) {
				// The window is inclusive at both ends. The first sample outside it closes the
				// note, which is judged, reported once and cleared before the search for the next
				// window.
				if (aCurTime < this.curPitchInfo.timestamp || aCurTime > (this.curPitchInfo.timestamp + this.curPitchInfo.duration)) {
					// 检查传出数据的标志位
					boolean isPast = this.checkPitchInfoPast(this.curPitchInfo);
					this.curPitchInfo.isPast = isPast;
					
					// 保存 curPitchInfo 的引用用于回调
					TSPitchInfo callbackInfo = this.curPitchInfo;
					
					if(tsPitchCheckEngineDoneNoteCallback != null){
						tsPitchCheckEngineDoneNoteCallback.pitchCheckDoneNote(callbackInfo);
					}
					
					this.curPitchInfo = null;
				}
				
			}
			
			if (this.curPitchInfo == null) {
				// When windows overlap, the first one containing the time wins. Samples between
				// windows leave curPitchInfo null and are not stored.
				for (TSPitchInfo aInfo : this.pitchInfos) {
					if (aCurTime >= aInfo.timestamp && aCurTime <= aInfo.timestamp + aInfo.duration) {
						this.curPitchInfo = aInfo;
						break;
					}
				}
			}
			
			if (this.curPitchInfo != null) {
				// valid records that at least one non-mute sample landed in this window.
				if (this.curPitchInfo.valid == false && aIsMute != 1) {
					this.curPitchInfo.valid = true;
				}
				
				TSPitchVoicePointInfo voicePointinfo = new TSPitchVoicePointInfo();
				voicePointinfo.time = aCurTime;
				// A mute sample records note 0, which counts as a miss in checkPitchInfoPast
				// unless the target note lies within 0.5 of 0.
				if(1 == aIsMute){
					voicePointinfo.note = 0.0f;
				}
				else{
					voicePointinfo.note = TSPitchInfo.midiNote4Frequency(aMainFre);
				}
				this.curPitchInfo.voicePointInfos.add(voicePointinfo);
			}
			
			// This fires for every sample before the end, whether it falls inside a window or not.
			if(tsPitchCheckEngineTimeCallback != null){
				tsPitchCheckEngineTimeCallback.pitchCheckTimeUpdateCallback(aCurTime, this.totalDuration);
			}
		}
		
		
	}
	
	// 判断该音是否唱准（匹配率不低于 90%）
	private boolean checkPitchInfoPast(TSPitchInfo aInfo){
		// The number of leading and trailing points to skip is derived from the note's duration,
		// and those points are not scored.
		int tIgnorePrePointCount = TSPitchInfo.__inlineIgnorePrePointCount(aInfo.duration);
        int tIgnoreLastPointCount = TSPitchInfo.__inlineIgnoreLastPointCount(aInfo.duration);
		
		int match_count = 0;

		for (int i = tIgnorePrePointCount; i < aInfo.voicePointInfos.size() - tIgnoreLastPointCount; i++) {
            TSPitchVoicePointInfo aVoicePoint = aInfo.voicePointInfos.get(i);
            
            // A point matches when it lies strictly within 0.5 of the target note.
            if (Math.abs(aVoicePoint.note - aInfo.getNote()) < 0.5) {
                match_count += 1;
            }
        }

        // For example, 20 points with 2 skipped at each end leave 16. Then 15 matches give 0.9375
        // and pass, while 14 give 0.875 and fail. With no counted points, 0/0 in float is NaN and
        // the comparison fails.
        float success_rate = (float)match_count / (aInfo.voicePointInfos.size() - tIgnorePrePointCount - tIgnoreLastPointCount);	

        return (success_rate >= 0.90) ? true : false;
	}
	
	// 随机产生数列的方法
	private static int[] __mallocOnlyRand(int aFrom, int aTo) {
		int num_need = aTo - aFrom + 1;
        int[] tRandArray = new int[num_need];
        Random rand = new Random();
        for (int k = 0; k < num_need; k++) {
        	// Fills the slots with 1..n, swaps each slot with a random one, then shifts every
        	// value by aFrom-1. For example, 60 to 62 shuffles 1, 2, 3 and adds 59. When aTo is
        	// aFrom-1 the array is empty.
        	tRandArray[k] = k + 1;
		}

        for (int k = 0; k < num_need; k++) {
        	int aPos = rand.nextInt(num_need);
            int tmp = tRandArray[k];
            tRandArray[k] = tRandArray[aPos];
            tRandArray[aPos] = tmp;
        }
        
        for (int k = 0; k < num_need; k++) {
        	tRandArray[k] = tRandArray[k] + aFrom - 1;
		}
        
        return tRandArray;
	}
	
	// 回调接口集
	public static PitchCheckEngineBeatNoteFileCallback tsPitchCheckEngineBeatNoteFileCallback;
	
	public static interface PitchCheckEngineBeatNoteFileCallback {
		// 根据音符返回对应的音频文件
		public ResRawFile filePathWithNote(int aNote);
		
	}
	
	public void setTsPitchCheckEngineBeatNoteFileCallback(
			PitchCheckEngineBeatNoteFileCallback aCallback){
		tsPitchCheckEngineBeatNoteFileCallback = aCallback;
	}
	
	/**
	 * Returns null when no file callback is registered.
	 */
	private ResRawFile noteFilePathWithNoteCallback(int aNote){
		ResRawFile t_FilePath = null;
		
		if (tsPitchCheckEngineBeatNoteFileCallback != null) {
			t_FilePath = tsPitchCheckEngineBeatNoteFileCallback.filePathWithNote(aNote);
		}
		
		return t_FilePath;
	}
	
	// 全部检测完成回调
	public static PitchCheckEngineDoneAllCallback tsPitchCheckEngineDoneAllCallback;
	
	public static interface PitchCheckEngineDoneAllCallback {
		public void pitchCheckDonallCallback();
	}
	
	public void setTsPitchCheckEngineDoneAllCallback(
			PitchCheckEngineDoneAllCallback aCallback){
		tsPitchCheckEngineDoneAllCallback = aCallback;
	}
	
	// 更新时间回调
	public static PitchCheckEngineTimeCallback tsPitchCheckEngineTimeCallback;
	
	public static interface PitchCheckEngineTimeCallback {
		public void pitchCheckTimeUpdateCallback(float aCurTime, float aTotalTime);
	}
	
	public void setTsPitchCheckEngineTimeCallback(
			PitchCheckEngineTimeCallback aCallback){
		tsPitchCheckEngineTimeCallback = aCallback;
	}
	
	// 音调回调方法
	public static PitchCheckEngineDoneNoteCallback tsPitchCheckEngineDoneNoteCallback;
	
	public static interface PitchCheckEngineDoneNoteCallback {
		public void pitchCheckDoneNote(TSPitchInfo aTSPitchInfo);
	}
	
	public void setTsPitchCheckEngineDoneNoteCallback(
			PitchCheckEngineDoneNoteCallback aCallback){
		tsPitchCheckEngineDoneNoteCallback = aCallback;
	}
	
	// 加载音频引擎的本地库
	static {
		try {
			// Loads the same libraries in the same order as AudioEngine, and an Exception is
			// logged under the same tag.
			System.loadLibrary("stlport_shared");
			System.loadLibrary("audioengine");
		} catch (Exception e) {
			Log.e("AudioEngine", e.toString());
		}
	}

}
