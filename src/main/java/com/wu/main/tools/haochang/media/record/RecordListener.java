/*
 * Callback base used by AudioRecorder and AudioRecorder1; each hook has an empty body, so a
 * subclass overrides only the events it handles. Only AudioRecorder1 fires onRecording, with raw
 * PCM chunks.
 */
package com.wu.main.tools.haochang.media.record;

/**
 * 录音监听器
 */
public abstract class RecordListener 
{
	protected void onRecordPrepared() 				{/*不一定在主线程回调*/}
	protected void onRecordError(int errorCode , String message) 		{/*不一定在主线程回调*/}
	protected void onRecordStart(String recordUrl, String recordName){/*不一定在主线程回调*/}
	protected void onRecordStop(String recordUrl, String recordName){/*不一定在主线程回调*/}
	protected void onRecording(byte[] buffer, int readBufferSize) {/*不一定在主线程回调*/}
	protected void onRecordCancel(String recordUrl, String recordName){/*不一定在主线程回调*/}
}
