/*
 * Keeps one shared manager that holds the audio, video and effect-audio recorders as statics,
 * fetched from their own _ins() accessors when the manager is built. Callers start a recorder
 * through the matching onStart method, then stop or cancel through the same manager. One listener
 * set here is handed on to all three recorders.
 */
package com.wu.main.tools.haochang.media.record;

import android.view.Surface;

/**
 * Routes start, stop and cancel to one of three recorders. `activeRecorder` remembers which one was
 * started last, so stop and cancel reach that one.
 */
public class RecordManager
{
	private static RecordManager instance = null;
	private static AudioRecorder audioRecorder = null;
	private static VideoRecorder videoRecorder = null;
	private static AudioRecorder1 effectAudioRecorder = null;
	RecordListener recordListener;
	/**
	 * Keeps the value from the last onStart call, since stop and cancel never reset it, so a
	 * second onStop reaches the same recorder again.
	 */
	private int activeRecorder = 0;//0 none，1 record ，2 video , 3 effect
	
	private RecordManager() 
	{
		activeRecorder = 0;
		audioRecorder = AudioRecorder._ins();
		videoRecorder = VideoRecorder._ins();
		effectAudioRecorder = AudioRecorder1._ins();
	}
	
	public static RecordManager _ins()
	{
		synchronized(RecordManager.class) 
		{
			if (instance == null) instance = new RecordManager();
			return instance;
		}
	}
	
	/**
	 * Releases each recorder, unhooks the listener, then clears instance, so the next _ins()
	 * builds a new manager and fetches the recorders again.
	 */
	public void release()
	{
		synchronized (RecordManager.class) 
		{
			if (null != instance)
			{
				if(null != audioRecorder)
					audioRecorder.release();
				
				if(null != videoRecorder)
					videoRecorder.release();
				
				if(null != effectAudioRecorder)
					effectAudioRecorder.release();
				
				setRecordListener(null);
				
				instance = null;
			}
		}
	}
	
	public void onStartAudio(int maxDuration)
	{
		activeRecorder = 1;
		audioRecorder.startRecord(maxDuration);
	}
	
	public void onStartInTimeAudio()
	{
		activeRecorder = 3;
		effectAudioRecorder.startRecord();
	}
	
	public void onStartVideo(Surface surface, int maxDuration)
	{
		activeRecorder = 2;
		videoRecorder.startRecord(surface, maxDuration);
	}
	
	public void onCancel()
	{
		if(activeRecorder == 1)
		{
			audioRecorder.cancelRecord();
		}
		else if(activeRecorder == 2)
		{
			videoRecorder.cancelRecord();
		}
		else if(activeRecorder == 3)
		{
			effectAudioRecorder.cancelRecord();
		}
		
	}
	
	public void onStop()
	{
		if(activeRecorder == 1)
		{
			audioRecorder.stopRecord();
		}
		else if(activeRecorder == 2)
		{
			videoRecorder.stopRecord();
		}
		else if(activeRecorder == 3)
		{
			effectAudioRecorder.stopRecord();
		}
		
	}
	
	/**
	 * Only the plain audio recorder reports a level; video, effect or no recording all give -1.
	 */
	public int getVolume()
	{
		if(activeRecorder == 1)
		{
			return audioRecorder.getVolume();
		}
		else
		{
			return -1;
		}
	}
	
	/**
	 * Returns the static instance field, not this, so after release() the result is null; passing
	 * null unhooks all three recorders.
	 */
	public RecordManager setRecordListener(final RecordListener recordListener)
	{
		this.recordListener = recordListener;
		
		if(audioRecorder != null)
			audioRecorder.setAudioRecord(recordListener);
		
		if(videoRecorder != null)
			videoRecorder.setVideoRecord(recordListener);
		
		if(effectAudioRecorder != null)
			effectAudioRecorder.setAudioRecorder1(recordListener);
		
		return instance;
	}
	

	
	public RecordListener getRecordListener()
	{
		return recordListener;
	}
}
