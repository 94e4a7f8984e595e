/*
 * Records microphone audio to an AMR-WB file through one shared MediaRecorder. startRecord drops
 * any previous recorder, configures a new one, names the output file and starts it, then reports
 * prepared, start or error to the current RecordListener. stopRecord and cancelRecord end the
 * recording under the class lock and differ in which callback fires and when; release stops and
 * drops the recorder. The listener is one field on the singleton, so setting it replaces any
 * earlier listener.
 */
package com.wu.main.tools.haochang.media.record;

import android.media.MediaRecorder;

import com.dravoza.haochang.utils.SDCardUtils;
import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.app.config.SDCardConfig;
import com.wu.main.tools.haochang.media.MediaConstant;

/**
 * useage: <pre>
 * //1.开始录音
 * AudioRecorder._ins().setAudioRecord(new RecordListener() {override methods})
 * .startRecord(300000);
 * //2.释放录音
 * AudioRecorder._ins().release();
 * //3.停止录音
 * AudioRecorder._ins().stopRecord();
 * //4.取消录音
 * AudioRecorder._ins().cancelRecord();
 * </pre>
 */
public class AudioRecorder
{
/*==私有变量==================================================================================================================================*/
/*==录音参数==================================================================================================================================*/
	/** 单例 */
    private static AudioRecorder _ins = null;
	/** 录音对象 */
    private MediaRecorder recorder = null;
	/** 录音文件名 */
    private String outputName ;
	/** 录音文件路劲 */
    private String outputPath;
	/** 是否进行录音中 */
    private boolean isRecording = false;
	/** 录音监听器 */
    private RecordListener recordListener = null;

    /*==构造方法==================================================================================================================================*/
    private AudioRecorder()
	{
		initRecorder();
	}

	/**
	 * Lazily creates the single instance under the class lock, which stopRecord and cancelRecord
	 * also take.
	 */
	public static AudioRecorder _ins()
	{
	    synchronized (AudioRecorder.class)
		{
	        if (_ins==null)
			{
	            _ins = new AudioRecorder();
	        }
	        return _ins;
	    }
	}

	private void initRecorder()
	{
		// release calls stopRecord, so starting a new recording fires onRecordStop for the
		// previous one while it is still recording; a stopped or failed one gets none.
		release();
		recorder = new MediaRecorder();
		isRecording = false;
	}

	/**
	* 释放录音
	*/
	public void release()
	{
		if (recorder != null) {
			stopRecord();
			recorder = null;
		}
        isRecording = false;
	}

    /*==录音操作==================================================================================================================================*/
    public void startRecord(int maxDuration)
	{
		initRecorder();

		// Requests mono, 96000 bit/s and 16000 Hz sampling. Below, the source is set before the
		// output format and the format before the encoder, the order MediaRecorder requires.
		recorder.setAudioChannels(1);
		recorder.setAudioEncodingBitRate(96000);
		recorder.setAudioSamplingRate(16000);
		// 设置录音音频的来源为MIC  
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		// 设置录音输出的格式  
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_WB);
		// 设置音频的编码为amr.  
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_WB);
		//录音长度
		recorder.setMaxDuration( maxDuration );
		// 设置录音输出的文件  
		outputName = System.currentTimeMillis() + "_" + BaseUserInfo.getUserId() + ".amr";
		// The file name joins the start time in milliseconds and the user id; time 1000 and user 7
		// give 1000_7.amr under RECORDER_PATH.
		outputPath = SDCardConfig.RECORDER_PATH + outputName;
		SDCardUtils.createFile(outputPath);
		recorder.setOutputFile(outputPath);
		recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
			@Override
			public void onInfo(MediaRecorder mr, int what, int extra)
			{
				// When maxDuration milliseconds have passed, the listener gets the same stop
				// callback as a manual stop; isRecording is left unchanged here.
				if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
					if (recordListener != null)
						recordListener.onRecordStop(outputPath , outputName);
				}
			}
		});

		recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
			@Override
			public void onError(MediaRecorder mr, int what, int extra)
			{
				// A runtime error clears isRecording, so a later stopRecord skips stop and reset
				// and sends no onRecordStop.
				isRecording = false;
				if (recordListener != null)
					recordListener.onRecordError(MediaConstant.MEDIA_CODE_ERROR_RECORD_NORMAL_ERROR, String.format("what=%d, extra=%d", what, extra));
			}
		});
		// 准备、开始 
		try {
			recorder.prepare();
			if (recordListener != null)
				recordListener.onRecordPrepared();
			recorder.start();
			if (recordListener != null)
				recordListener.onRecordStart(outputPath , outputName);
			// isRecording is set only after start succeeds, so any exception above leaves it
			// false.
			isRecording = true;
		} catch (Exception e) {
			isRecording = false;
			e.printStackTrace();
			if (recordListener != null)
				recordListener.onRecordError(MediaConstant.MEDIA_CODE_ERROR_RECORD_START_EXCEPTION, "开始录音异常 （检查权限）" + e.toString());
		}
	}

	/**
	* 停止录音
	*/
	public void stopRecord()
	{
		synchronized (AudioRecorder.class)
		{
			if ( recorder!= null )
			{
				if ( isRecording )
				{
					// stop and reset run only while recording, because MediaRecorder.stop throws
					// on a recorder that never started.
					recorder.stop();
					recorder.reset();
				}
				recorder.release();
			}

			// onRecordStop fires only when a recording was in progress, with its path and name.
			if (isRecording && recordListener != null)
				recordListener.onRecordStop(outputPath , outputName);

			// The names are cleared only after the stop callback has received them.
			outputName  = null;
			outputPath  = null;
			isRecording = false;
		}
	}

	/**
	* 取消录音
	*/
	public void cancelRecord()
	{
		synchronized (AudioRecorder.class)
		{
			if ( recorder!= null )
			{
				if ( isRecording )
				{
					recorder.stop();
					recorder.reset();
				}
				recorder.release();
				// Unlike stopRecord, the cancel callback fires whenever a recorder exists, recording
				// or not.
				if (recordListener != null)
					recordListener.onRecordCancel(outputPath , outputName);

				// Path and name go to onRecordCancel before they are cleared, so the listener
				// learns which file the cancelled recording used.
				outputName  = null;
				outputPath  = null;
			}
			isRecording = false;
		}
	}

	/*==录音监听==================================================================================================================================*/
	public AudioRecorder setAudioRecord( RecordListener  recordListener)
	{
		this.recordListener = recordListener;
		// Returns the singleton rather than this; both are the same object when reached through
		// _ins().
		return _ins;
	}


	/**
	 * 获取音量大小
	 *
	 * @return 声音大小[0-32767]，未在录音或异常时为-1
	 */
	protected int getVolume()
	{
		int volume = -1;
		try {
			if ( recorder != null && isRecording )
			{
				// getMaxAmplitude gives the peak since its previous call, so polling at a fixed
				// interval yields a level for each interval.
				volume = recorder.getMaxAmplitude();
			}
		} catch (IllegalStateException e) {
			volume = -1;
			e.printStackTrace();
		}
		return volume;
	}
}
