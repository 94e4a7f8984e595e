/*
 * Records raw 16-bit mono PCM at 44100 Hz to a .pcm file, using AudioRecord on a background
 * thread. startRecord checks the AudioRecord state and then spawns a thread. That thread opens the
 * file, starts capture and reads into a buffer in a loop, sending each chunk to the file and to
 * onRecording until isRecording is cleared. stopRecord and cancelRecord only set the isRecording
 * and isCancel flags the thread polls, so their callbacks arrive later on that thread; release
 * also stops and frees the AudioRecord itself.
 */
package com.wu.main.tools.haochang.media.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.dravoza.haochang.utils.SDCardUtils;
import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.app.config.SDCardConfig;
import com.wu.main.tools.haochang.media.MediaConstant;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * useage: <pre>
 * //1.开始录音
 * AudioRecorder1._ins().setAudioRecorder1(new RecordListener() {override methods});
 * AudioRecorder1._ins().startRecord();
 * //2.释放录音
 * AudioRecorder1._ins().release();
 * //3.停止录音
 * AudioRecorder1._ins().stopRecord();
 * //4.取消录音
 * AudioRecorder1._ins().cancelRecord();
 * </pre>
 */
public class AudioRecorder1
{
/*==私有常量==================================================================================================================================*/
	private static AudioRecorder1  _ins = null;
/*==录音参数==================================================================================================================================*/
	/**录音对象*/
    private AudioRecord record = null;
	/** 最小缓冲区*/
	private int bufferSize;
	/** 录音监听器 */
	private RecordListener recordListener = null;
	/** 录音状态*/
	boolean isRecording = true;
	/**
	 * Set by cancelRecord and consumed by the capture loop, which reports the cancel and clears
	 * the flag.
	 */
	boolean isCancel    = false;

    /*==构造初始化================================================================================================================================*/
    private AudioRecorder1()
	{
		initRecorder();
	}

	public static AudioRecorder1 _ins()
	{
		synchronized (AudioRecorder1.class)
		{
			if (_ins==null)
			{
				_ins = new AudioRecorder1();
			}
			return _ins;
		}
	}

	private void initRecorder()
	{
		// Asks for the minimum buffer for 44100 Hz mono 16-bit; a non-positive result falls back
		// to 4000 bytes, about 45 ms of audio at 88200 bytes per second.
		bufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		if ( bufferSize <= 0 )
			bufferSize = 4000 ;

        try
		{
            // An IllegalArgumentException from the constructor is swallowed, leaving record as it
            // was.
            record = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        }
		catch ( IllegalArgumentException e )
        {
        }
	}

	/* ==录音操作================================================================================ */
	public void startRecord()
	{
        // One re-initialisation is attempted. If it still fails, error 3 is reported and the
        // method returns.
        if (record.getState() != AudioRecord.STATE_INITIALIZED)
        	initRecorder();
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
        	if(recordListener!=null){
        		recordListener.onRecordError(MediaConstant.MEDIA_CODE_ERROR_RECORD_START_EXCEPTION, "初始化录音失败");
        	}
        	return;
        }
        
        // A second start while capture is running is rejected with
        // MEDIA_CODE_ERROR_RECORD_RECORDING_ERROR, and no thread is spawned.
        if(record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING){
        	if(recordListener!=null){
        		recordListener.onRecordError(MediaConstant.MEDIA_CODE_ERROR_RECORD_RECORDING_ERROR, "正在录音中");
        	}
        }else{
	        // Set before the thread starts, so the loop runs even if the thread is scheduled late.
	        isRecording = true;
	        new Thread(new Runnable(){
				public void run() {
					// One buffer is reused for every read, so onRecording gets the same array each
					// time and its contents change on the next read.
					byte[] buffer = new byte[bufferSize];
					String outputName = System.currentTimeMillis() + "_" + BaseUserInfo.getUserId() + ".pcm";
					String outputPath = SDCardConfig.RECORDER_PATH + outputName;
					FileOutputStream fos = null;
					isCancel = false;

					try {
						SDCardUtils.createFile(outputPath);
						fos = new FileOutputStream(outputPath);
						if(recordListener!=null)
							recordListener.onRecordPrepared();
						record.startRecording();
						if(recordListener!=null)
							recordListener.onRecordStart(outputPath, outputName);
						while(isRecording){
							// read blocks until data arrives and returns a byte count or a
							// negative error code; only positive counts are written and forwarded.
							int len = record.read(buffer, 0, bufferSize);
							System.out.println("------>"+len);
							if(len>0){
								fos.write(buffer, 0, len);
								if(recordListener!=null)
									recordListener.onRecording(buffer, len);
							}
							// The cancel flag is checked right after a read. The loop then ends
							// because cancelRecord also cleared isRecording, and onRecordStop
							// below still fires after onRecordCancel.
							if(isCancel){
								isCancel=false;
								if(recordListener!=null)
									recordListener.onRecordCancel(outputPath, outputName);
							}
						}

						if(recordListener!=null)
							recordListener.onRecordStop(outputPath, outputName);
					} catch (FileNotFoundException fe){
						if(recordListener!=null){
							recordListener.onRecordError(MediaConstant.MEDIA_CODE_ERROR_RECORD_NORMAL_ERROR, "录音文件创建失败 " + fe.toString());
						}
						fe.printStackTrace();
					} catch (SecurityException se){
						if(recordListener!=null){
							recordListener.onRecordError(MediaConstant.MEDIA_CODE_ERROR_RECORD_NORMAL_ERROR, "无写入录音文件权限 " + se.toString());
						}
						se.printStackTrace();
					} catch (IOException ie){
						if(recordListener!=null){
							recordListener.onRecordError(MediaConstant.MEDIA_CODE_ERROR_RECORD_NORMAL_ERROR, "写入录音文件失败 " + ie.toString());
						}
						ie.printStackTrace();
					} finally {
						try {
							if (fos != null)
							fos.close();
							// The file is closed and capture stopped whether the loop ended
							// normally or by an exception; an IllegalStateException from stop is
							// ignored.
							record.stop();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (IllegalStateException e)
						{
						}
					}
				}
	        }).start();
        }
	}


	/**
	 * 停止录音
	 */
	public void stopRecord()
	{
		// Only signals the capture thread: the loop ends after its current read, and onRecordStop
		// comes from that thread.
		isRecording = false;
	}

	/**
	* 取消录音
	*/
	public void cancelRecord()
	{
		isRecording = false;
		isCancel    = true ;
	}


	/**
     * 释放录音
     */
    public void release()
	{
		isRecording = false;
		if (record != null)
		{
			// Once released, the AudioRecord no longer reports STATE_INITIALIZED, so the next
			// startRecord builds a new one.
			if(record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING)
				record.stop();
			record.release();
		}
	}

    /*==设置录音监听===============================================================================*/
    public void setAudioRecorder1( RecordListener recordListener)
	{
		this.recordListener = recordListener;
	}
}
