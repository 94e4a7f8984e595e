/*
 * Records camera video with sound to an MP4 file through one shared MediaRecorder bound to an
 * opened camera. Building the instance opens a camera, picks a preview size and frame-rate range,
 * and sets focus. startRecord configures the recorder from a camcorder profile with fixed values,
 * names the output file and starts recording. stopRecord and cancelRecord release the
 * MediaRecorder and null it, so the next startRecord makes a new one. A single listener hears
 * prepare, start, stop, cancel, duration-limit and error events.
 */
package com.wu.main.tools.haochang.media.record;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.Surface;

import com.dravoza.haochang.utils.SDCardUtils;
import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.app.config.SDCardConfig;
import com.wu.main.tools.haochang.media.MediaConstant;

import java.util.List;

public class VideoRecorder
{
	private static VideoRecorder instance = null;
	private MediaRecorder recorder = null;
	private Camera mCamera = null;
	private Camera.Size mSize = null;
	private int[] fpsRange = null;
	/**
	 * Is true only between a successful start() and the next stop, cancel, release or recorder
	 * error; stop() and reset() run only while it is true, because MediaRecorder.stop throws on a
	 * recorder that never started.
	 */
	private boolean isRecording = false;//false 表示释放了或者初始化状态
	
	private String outputName;
	private String outputPath;
	
	private RecordListener recordListener = null;
	
	private VideoRecorder() 
	{
		// release() runs before the fields are set up. fpsRange must be allocated after it, because
		// release() sets fpsRange to null, and before initCamera(), which writes into it.
		release();
		recorder = new MediaRecorder();
		isRecording = false;
		fpsRange = new int[2];
		initCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
	}
	
	public static VideoRecorder _ins()
	{
		synchronized(VideoRecorder.class) 
		{
			if (instance == null) instance = new VideoRecorder();
			return instance;
		}
	}
	
	/**
	 * Also clears instance, so the next _ins() builds a new recorder and opens the camera again.
	 */
	public void release() 
	{
		synchronized (VideoRecorder.class) 
		{
			if (null != recorder)
			{
				if (isRecording)
				{
					recorder.stop();
					recorder.reset();
				}
				recorder.release();
				recorder = null;
			}
			
			if (null != instance)
			{
				instance = null;
			}
			
			if(mCamera != null)
				mCamera.release();
			mSize = null;
			fpsRange = null;
			isRecording = false;
		}
	}
	
	/**
	 * Acts and notifies only when a recorder exists, and leaves outputPath and outputName set.
	 */
	public void cancelRecord()
	{
		synchronized (VideoRecorder.class) 
		{
			if (null != recorder)
			{
				if (isRecording)
				{
					recorder.stop();
					recorder.reset();
				}
				recorder.release();
				recorder = null;
				isRecording = false;
				if(recordListener != null)
					recordListener.onRecordCancel(outputPath, outputName);
			}
		}
	}
	
	/**
	 * Notifies onRecordStop even when no recorder exists, then clears the output names, so a
	 * listener must keep the path it is given.
	 */
	public void stopRecord()
	{
		synchronized (VideoRecorder.class) 
		{
			if (null != recorder)
			{
				if (isRecording)
				{
					recorder.stop();
					recorder.reset();
				}
				recorder.release();
				recorder = null;
			}
			
			isRecording = false;
			
			if(recordListener != null)
				recordListener.onRecordStop(outputPath, outputName);
			
			outputName = null;
			outputPath = null;
		}
	}
	
	/**
	 * When Camera.open throws, the method returns before any parameters are read and mCamera stays
	 * null on first construction; startRecord then reports the camera failure.
	 */
	private void initCamera(int cameraId)
	{
		//打开相机
		try
		{
			// With exactly two cameras the given facing id is opened; any other count opens the
			// default camera.
			if (Camera.getNumberOfCameras() == 2)
			{
				// "this device has CameraFacing.BACK and CameraFacing.FRONT"
				mCamera = Camera.open(cameraId);
			}
			else
			{
				mCamera = Camera.open();
				// "this device has one camera"
			}
		}
		catch (RuntimeException e)
		{
			return;
		}
		Camera.Parameters parameters = mCamera.getParameters();
		
		if (null == mSize)
		{
			List<Camera.Size> vSizeList = parameters.getSupportedPreviewSizes();
			for (int num = 0; num < vSizeList.size(); num++)
			{
				Camera.Size size = vSizeList.get(num);
				// Takes the first supported preview size at least 800 by 480 in list order; if
				// none qualifies, mSize stays null.
				if (size.width >= 800 && size.height >= 480)
				{
					mSize = size;
					break;
				}
			}
			
			// fpsRange[0] gets the minimum and fpsRange[1] the maximum preview rate, as the Camera API
			// reports them, scaled by 1000.
			parameters.getPreviewFpsRange(fpsRange);
			
			List<String> focusModesList = parameters.getSupportedFocusModes();
			if (focusModesList.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
			{
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			}
			else if (focusModesList.contains(Camera.Parameters.FOCUS_MODE_AUTO))
			{
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			}
			
			mCamera.setParameters(parameters);
		}
	}
	
	public void startRecord(Surface surface, final int maxDuration)
	{
		if (null == mCamera)
		{
			if(recordListener != null)
				recordListener.onRecordError(MediaConstant.MEDIA_CODE_ERROR_RECORD_START_EXCEPTION, "相机打开失败（检查权限）");
			return;
		}
		if (null == recorder)
			recorder = new MediaRecorder();
		recorder.setCamera(mCamera);
		recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		// Uses the top of the preview range, e.g. 30000 gives a capture rate of 30.0.
		recorder.setCaptureRate(fpsRange[1] / 1000.0);
		recorder.setOrientationHint(90);
		recorder.setPreviewDisplay(surface);
		
		// Matches initCamera's choice: the front-facing id when there are two cameras, otherwise
		// 0.
		CamcorderProfile profile = CamcorderProfile.get(Camera.getNumberOfCameras() == 2 ? Camera.CameraInfo.CAMERA_FACING_FRONT : 0, CamcorderProfile.QUALITY_HIGH);
		profile.audioBitRate = 96000;
		profile.audioChannels = 1;
		profile.audioCodec = MediaRecorder.AudioEncoder.AMR_WB;
		profile.audioSampleRate = 16000;
		profile.duration = maxDuration;
		profile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
		profile.quality = 1;
		// 1048576 is 1024 × 1024 bits per second.
		profile.videoBitRate = 1048576;
		profile.videoCodec = MediaRecorder.VideoEncoder.H264;
		profile.videoFrameHeight = 800;
		profile.videoFrameRate = 30;
		profile.videoFrameWidth = 500;

		recorder.setProfile(profile);
		// MediaRecorder takes this limit in milliseconds and reports reaching it through the info
		// listener below.
		recorder.setMaxDuration(maxDuration);
		
		// Joins the current time in milliseconds and the user id, e.g. 1500000000000_42.mp4; the
		// file is created before the recorder is pointed at it.
		outputName = System.currentTimeMillis() + "_" + BaseUserInfo.getUserId() + ".mp4";
		
		outputPath = SDCardConfig.RECORDER_PATH + outputName;
		SDCardUtils.createFile(outputPath);
		recorder.setOutputFile(outputPath);
		
		recorder.setOnInfoListener(new MediaRecorder.OnInfoListener()
		{
			@Override
			public void onInfo(MediaRecorder mr, int what, int extra)
			{
				if(what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED)//录制时间到，已自动结束录制
				{
					if(recordListener != null)
						recordListener.onRecordStop(outputPath, outputName);
				}
			}
		});
		
		recorder.setOnErrorListener(new MediaRecorder.OnErrorListener()
		{
			
			@Override
			public void onError(MediaRecorder mr, int what, int extra)
			{
				// Clearing the flag makes a later stop or cancel skip stop() and reset() and go
				// straight to release().
				isRecording = false;
				if(recordListener != null)
					recordListener.onRecordError(MediaConstant.MEDIA_CODE_ERROR_RECORD_NORMAL_ERROR, String.format("what=%d, extra=%d", what, extra));
			}
		});
		
		// onRecordPrepared fires between prepare and start. isRecording turns true only after
		// start succeeds. Error code 3 means the camera, prepare or start failed; 4 is a runtime
		// error.
		try
		{
			recorder.prepare();
			if(recordListener != null)
				recordListener.onRecordPrepared();
			recorder.start();
			if(recordListener != null)
				recordListener.onRecordStart(outputPath, outputName);
			isRecording = true;
		}
		catch (Exception e)
		{
			isRecording = false;
			e.printStackTrace();
			if(recordListener != null)
				recordListener.onRecordError(MediaConstant.MEDIA_CODE_ERROR_RECORD_START_EXCEPTION, "视频录制 准备、开始失败（检查权限）" + e.toString());
		}
	}
	
	public VideoRecorder setVideoRecord(final RecordListener recordListener)
	{
		this.recordListener = recordListener;
		return instance;
	}
}
