/*
 * Runs a multi-file upload on one background thread in three phases. First an apply request
 * describes the image and audio files to the server. Then the file models built from the server's
 * answer are uploaded in order. Last, a complete request submits the per-file responses and yields
 * the typed result. Each HTTP request is posted to the UI thread while the worker waits on this
 * object's monitor until a callback stores the answer. Start, progress, failure, success, finish
 * and cancel are posted back to the UI thread as Task messages that reach the listener and
 * EventProxy. Subclasses supply the size, the file descriptors, the local path for each server
 * file name and the parsing of the final answer.
 */
package com.wu.main.tools.haochang.file.upload.task;

import android.content.Context;
import android.text.TextUtils;

import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.utils.JsonUtils;
import com.wu.main.app.base.BaseApplication;
import com.wu.main.app.config.ApiConfig;
import com.wu.main.app.utils.TimeUtils;
import com.wu.main.app.utils.UserInfoUtils;
import com.wu.main.tools.haochang.event.EventProxy;
import com.wu.main.tools.haochang.event.IEventConstant;
import com.wu.main.tools.haochang.file.upload.OnUploadListener;
import com.wu.main.tools.haochang.file.upload.OnUploadListener.UploadCodeEnum;
import com.wu.main.tools.haochang.file.upload.OnWriteStreamListener;
import com.wu.main.tools.haochang.file.upload.upload.Blocks;
import com.wu.main.tools.haochang.file.upload.upload.FileModel;
import com.wu.main.tools.haochang.file.upload.upload.Form;
import com.wu.main.tools.haochang.http.httpenum.HttpMethodEnum;
import com.wu.main.tools.haochang.http.httpenum.HttpRequestLoadingEnum;
import com.wu.main.tools.haochang.http.request.HttpRequestBuilder;
import com.wu.main.tools.haochang.log.LogFile;
import com.wu.main.tools.haochang.log.LogFile.LogType;
import com.wu.main.tools.haochang.task.ITaskHandler;
import com.wu.main.tools.haochang.task.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class FilesUploadTask<ARG, RESULT> {

	/**
	 * Message codes handled by taskHandler on the UI thread; every state change of the worker is
	 * posted as one of these.
	 */
	private static final int HANDER_START = 101;//开始上传
	private static final int HANDER_PROGRESS = 102;//进度更新 用于第一阶段的进度更新
	private static final int HANDER_FAIL = 103;//上传失败
	private static final int HANDER_SUCCESS = 104;//上传成功
	private static final int HANDER_FINISH = 105;//上传完成 用于通知外界上传任务已经结束
	private static final int HANDER_CANCEL = 106;//上传取消

	/**
	 * Percent reported once apply succeeds; byte progress then fills the band from 5 to 95, and
	 * the complete phase reports 95 and then 100.
	 */
	private static final int PROGRESS_APPLY = 5;
	private static final int PROGRESS_COMPLETE = 5;

	/**
	 * Written only by the apply request's failure callback, before setApplyResult wakes the
	 * worker, so run reads it after applyUpload returns.
	 */
	private int errno = 0;//上传步骤失败的返回码
	protected ArrayList<FileModel> uploadList;
	protected Context context;
	protected ARG argument;
	protected OnFinishListener onFinishListener;
	/** 网络不可用时是否显示默认提示对话框 */
	protected boolean isShowNetworkUnavailableDialog = true;
	protected OnUploadListener<ARG, RESULT> onUploadListener;
	/**
	 * Set from calculateFileSize at the start of run; progress divides by it, and a value of zero
	 * or less skips the upload. Subclasses return it on later calls instead of measuring again.
	 */
	protected long totalSize;//文件总大小 用于计算进度
	protected long currentSize;
	protected long maxSize;
	private long currentStep;//每次进度更新时当前步骤的进度
	/**
	 * totalSize / 90, so about one progress message per percent of the upload band; for example
	 * 900000 bytes gives a step of 10000 bytes.
	 */
	private long stepSize;//进度单位，计算完成文件总大小后计算得出，每当进度变化超过该值会发送进度更新

	protected RESULT result;

	/**
	 * Handoff slot: an HTTP callback on the UI thread writes it under the monitor, and the worker
	 * reads it after waking.
	 */
	private JSONObject tempResult;

	/**
	 * Set when the matching request has answered; they are checked under the monitor, so an answer
	 * that arrives before the worker waits is not lost.
	 */
	private boolean isApplyComplete;
	private boolean isCompleteUploadResult;

	protected long id;

	/** 当前回调事件是否已在框架内处理 */
	private boolean isHandledInFrame = false;

	/**
	 * Either listener may be null; taskHandler checks both before each call.
	 */
	public FilesUploadTask(Context context, ARG argument, OnUploadListener<ARG, RESULT> loadListener, OnFinishListener onFinishListener) {
		uploadList = new ArrayList<FileModel>();
		this.context = context;
		this.argument = argument;
		this.onUploadListener = loadListener;
		this.onFinishListener = onFinishListener;
	}
	
	public void setId(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	/**
	 * Synchronized and guarded by the thread field, so repeated calls while an upload runs do not
	 * start a second worker.
	 */
	public synchronized void start() {
		if (null == uploadThread) {
			uploadThread = new Thread(uploadLogic, "FilesUploadTask");
			uploadThread.start();
		}
	}
	
	protected void onStart() {
		
	}

	/**
	 * Stops the worker like cancel but reports networkError through HANDER_FAIL; that message does
	 * not call onFinishListener, and run skips FINISH once isCanceled is set.
	 */
	protected synchronized void cancelToShowRetry() {
		if (null != uploadThread) {
			// Set before the interrupt so that the worker sees it after its wait throws
			// InterruptedException or on its next check.
			isCanceled = true;
			uploadThread.interrupt();
			uploadThread = null;
		}
		onError();
		new Task(HANDER_FAIL, taskHandler, UploadCodeEnum.networkError).postToUI();
	}

	/**
	 * Reports canceled through HANDER_CANCEL, which also calls onFinishListener, because run posts
	 * no FINISH after a cancel.
	 */
	public synchronized void cancel() {
		if (null != uploadThread) {
			isCanceled = true;
			uploadThread.interrupt();
			uploadThread = null;
		}
		onCancel();
		new Task(HANDER_CANCEL, taskHandler, UploadCodeEnum.canceled).postToUI();
	}

	protected void onCancel() {
		
	}
	
	protected void onComplete() {
		
	}
	
	protected void onError() {
		
	}

	/**
	 * Appends a Form for each formFiles entry, then a Blocks for each blockFiles entry, to
	 * uploadList, each wired to onWriteStreamListener for progress. Returns false after logging
	 * when the answer is null or both arrays are empty.
	 */
	protected boolean parseApplyResponse(JSONObject result) {
		if (null == result) {
			LogFile.writeLog("upload fail json == null " + errno, LogType.Upload);
			return false;
		}
		ArrayList<JSONObject> formFilesList = JsonUtils.getJsonObjectList(JsonUtils.getJSONArray(result, "formFiles"));
		ArrayList<JSONObject> blockFilesList = JsonUtils.getJsonObjectList(JsonUtils.getJSONArray(result, "blockFiles"));
		if (!CollectionUtils.isEmpty(blockFilesList) || !CollectionUtils.isEmpty(formFilesList)) {

			for (JSONObject object : formFilesList) {
				String fileName = JsonUtils.getString(object, "fileName");
				String mimeType = JsonUtils.getString(object, "mimeType");
				FileModel fileModel = new Form(object, getPathByName(fileName), mimeType, onWriteStreamListener);
				uploadList.add(fileModel);
			}

			for (JSONObject object : blockFilesList) {
				String fileName = JsonUtils.getString(object, "fileName");
				FileModel fileModel = new Blocks(object, getPathByName(fileName), onWriteStreamListener);
				uploadList.add(fileModel);
			}
			return true;
		} else {
			LogFile.writeLog("FilesUploadTask.class invoke parseApplyResponse() \u4e0a\u4f20\u6570\u636e\u89e3\u6790\u4e3a\u7a7a " + result, LogType.Upload);
			return false;
		}
	}

	/**
	 * Hook: when true, a file reported as fileNotExist is skipped, and a total size of zero counts
	 * as success.
	 */
	protected boolean isCompatibleFileLost() {
		return false;
	}

	public void setShowNetworkUnavailableDialog(boolean showNetworkUnavailableDialog) {
		isShowNetworkUnavailableDialog = showNetworkUnavailableDialog;
	}

	private Thread uploadThread;
	private volatile boolean isCanceled;
	/**
	 * Body of the worker thread. Any failure posts HANDER_FAIL and stops the sequence, and the
	 * listener is told the outcome before FINISH.
	 */
	private Runnable uploadLogic = new Runnable() {

		@Override
		public void run() {
			onStart();
			new Task(HANDER_START, taskHandler).postToUI();
			totalSize = calculateFileSize();
			if (totalSize > 0) {
				boolean isError = false;
				stepSize = totalSize / 90;

				// Blocks the worker until the apply request answers; also returns false when both
				// descriptors are empty.
				if (applyUpload(getImageFile(), getAudioFile())) {

					if (!isCanceled) {
						new Task(HANDER_PROGRESS, taskHandler, PROGRESS_APPLY).postToUI();
						// Files upload one after another; the first failure not marked
						// isFailCanIgnore ends the loop and the complete phase is skipped.
						for (FileModel file : uploadList) {
							UploadCodeEnum ret = file.upload();
							if (ret != UploadCodeEnum.success && !file.isFailCanIgnore) {
								if (isCompatibleFileLost() && ret == UploadCodeEnum.fileNotExist) {
									continue;
								}

								onError();
								new Task(HANDER_FAIL, taskHandler, ret).postToUI();

								isError = true;
								break;
							} else if (isCanceled) {
								isError = true;
								break;
							}
						}
					}
					if (!isError && !isCanceled) {
						new Task(HANDER_PROGRESS, taskHandler, 95).postToUI();
						if (complete(getUploadResponse())) {
							new Task(HANDER_PROGRESS, taskHandler, 100).postToUI();
							onComplete();
							new Task(HANDER_SUCCESS, taskHandler, result).postToUI();
						}
						else {
							onError();
							// Fails when the per-file response array is empty, when the request
							// fails, or when parseCompleteResult returns null.
							new Task(HANDER_FAIL, taskHandler, isHandledInFrame ? UploadCodeEnum.completeFailWithInnerHandle : UploadCodeEnum.completeFail).postToUI();
							isHandledInFrame = false;
						}
					}
				} else {
					if (errno >= 2000){	// 返回码 2000 及以上按取消处理
						onCancel();
						new Task(HANDER_FAIL, taskHandler, UploadCodeEnum.canceled).postToUI();
					}
					else{
						onError();
						new Task(HANDER_FAIL, taskHandler, isHandledInFrame ? UploadCodeEnum.applyFailWithInnerHandle :UploadCodeEnum.applyFail).postToUI();
					}

					// Cleared so that the values from this failed apply do not carry over.
					errno = 0;
					isHandledInFrame = false;
				}
			} else if(isCompatibleFileLost()){
				new Task(HANDER_PROGRESS, taskHandler, 100).postToUI();
				onComplete();
				new Task(HANDER_SUCCESS, taskHandler, result).postToUI();
			}else {
				onError();
				new Task(HANDER_FAIL, taskHandler, UploadCodeEnum.fileNotExist).postToUI();
			}

			// A canceled run posts no FINISH; HANDER_CANCEL calls onFinishListener itself.
			if (!isCanceled) {
				new Task(HANDER_FINISH, taskHandler).postToUI();
			}
		}
	};

	/**
	 * Receives byte counts from each FileModel while it writes. With totalSize 900000 and
	 * currentSize 450000 the percent is 5 + 90 * 450000 / 900000 = 50. When totalSize is below 90,
	 * stepSize is 0 and every write posts progress.
	 */
	private OnWriteStreamListener onWriteStreamListener = new OnWriteStreamListener() {

		@Override
		public void onWriteStream(int writeSize) {
			if (!isCanceled) {
				currentSize += writeSize;
				currentStep += writeSize;
				if (currentStep >= stepSize) {
					currentStep = 0;
					// Multiplying before dividing, in long arithmetic, keeps integer precision;
					// the clamp below keeps the value inside the upload band.
					int progress = (int) (PROGRESS_APPLY + (90 * currentSize / totalSize));
					if (progress > 95) {
						progress = 95;
					}
					new Task(HANDER_PROGRESS, taskHandler, progress).postToUI();
				}
			}
		}
	};

	/**
	 * Runs on the UI thread and forwards each message to the listener and to EventProxy with this
	 * task's id.
	 */
	private ITaskHandler taskHandler = new ITaskHandler() {

		@SuppressWarnings({ "unchecked", "null" })
		@Override
		public void handler(Task task, int what, Object[] params) {
			switch (what) {
			case HANDER_START:
				if (null != onUploadListener) {
					onUploadListener.onStart(argument);
				}
				EventProxy.notifyEvent(IEventConstant.EVENT_FILE_UPLOAD_START, id, argument);
				break;
			case HANDER_PROGRESS:
				if (null != onUploadListener) {
					onUploadListener.onPercentChange(argument, (Integer) params[0]);
				}
				EventProxy.notifyEvent(IEventConstant.EVENT_FILE_UPLOAD_PROGRESS, id, argument, params[0]);
				break;
			case HANDER_FAIL:
				if (null != onUploadListener) {
					onUploadListener.onError(argument, (UploadCodeEnum) params[0]);
					// Cleared after an error so that no later message reaches the listener;
					// EventProxy still receives every event.
					onUploadListener = null;
				}
				EventProxy.notifyEvent(IEventConstant.EVENT_FILE_UPLOAD_ERROR, id, argument, params[0]);
				break;
			case HANDER_SUCCESS:
				if (null != onUploadListener) {
					onUploadListener.onComplete(argument, result);
				}
				EventProxy.notifyEvent(IEventConstant.EVENT_FILE_UPLOAD_COMPLETE, id, argument);
				break;
			case HANDER_FINISH:
				if (onFinishListener != null) {
					onFinishListener.onFinish(FilesUploadTask.this);
				}
				break;
			case HANDER_CANCEL:
				if (null != onUploadListener) {
					onUploadListener.onError(argument, (UploadCodeEnum) params[0]);
					onUploadListener = null;
				}
				EventProxy.notifyEvent(IEventConstant.EVENT_FILE_UPLOAD_ERROR, id, argument, params[0]);
				if (onFinishListener != null) {
					onFinishListener.onFinish(FilesUploadTask.this);
				}
				break;
			}
		}
	};

	protected String getUploadName() {
		return getUploadName(UserInfoUtils.getUserId());
	}

	protected String getUploadName(int uid) {
		// Produces "A_<uid>_<millis>_<nnnn>", where the random suffix is padded to four digits;
		// for example a draw of 7 gives "0007".
		return "A_" + uid + "_" + TimeUtils.getCurrentTimeMilli() + "_" + String.format(Locale.getDefault(), "%04d", new Random().nextInt(10000));
	}

	/**
	 * Draws nameSize distinct numbers from 0 to 9999, and the map stores each number's draw index
	 * as its slot. nameSize must not exceed 10000, because the loop ends only once that many
	 * distinct values have been drawn; 0 returns an empty array.
	 */
	protected String[] getUploadNames(int nameSize) {
		String fileName[] = new String[nameSize];
		HashMap<Integer, Integer> drawnNumbers = new HashMap<Integer, Integer>();
		Random rand = new Random();
		while (true) {
			int current = rand.nextInt(10000);
			if (drawnNumbers.size() != nameSize) {
				if (!drawnNumbers.containsKey(current)) {
					drawnNumbers.put(current, drawnNumbers.size());
				}
			} else {
				break;
			}
		}

		StringBuilder builder = new StringBuilder();
		builder.append("A_");
		builder.append(UserInfoUtils.getUserId());
		// Template filled per name with the current time and the drawn number, so names in one
		// call may carry different timestamps.
		builder.append("_%d_%04d");

		for (Map.Entry<Integer, Integer> entry : drawnNumbers.entrySet()) {
			if (entry != null) {
				fileName[entry.getValue()] = String.format(Locale.getDefault(), builder.toString(), TimeUtils.getCurrentTimeMilli(), entry.getKey());
			}
		}
		return fileName;
	}

	protected abstract long calculateFileSize();

	public String getToken() {
		return UserInfoUtils.getToken();
	}

	/**
	 * Posts the POST request to the UI thread, then blocks the calling worker in checkApplyResult
	 * until a success or failure callback stores the answer.
	 */
	private boolean applyUpload(final String imageFile, final String audioFile) {
		if (TextUtils.isEmpty(imageFile) && TextUtils.isEmpty(audioFile)) {
			return false;
		}

		new Task(1, new ITaskHandler() {

			@Override
			public void handler(Task task, int what, Object[] params) {
				HashMap<String, String> param = new HashMap<String, String>();
				if (!TextUtils.isEmpty(imageFile)) {
					param.put("imageFile", imageFile);
				}
				if (!TextUtils.isEmpty(audioFile)) {
					param.put("audioFile", audioFile);
				}

				// Timeout raised to 30000 ms for this request and set back to 8000 in the finish
				// listener.
				BaseApplication.appHttpClient.setTimeout(30000);
				new HttpRequestBuilder(context).
						interfaceName(ApiConfig.UPLOAD_FILE).
						httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).setShowDefaultNetUnavailableDialog(isShowNetworkUnavailableDialog).
						httpMethodEnum(HttpMethodEnum.POST).
						param(param).
						setToken(getToken()).
						httpRequestSucessListener(new HttpRequestBuilder.IHttpRequestSucessListener() {

							@Override
							public void onResponseSuccess(JSONObject jsonObject) {
								setApplyResult(jsonObject);
							}
						}).
						httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
							@Override
							public void onError(int errorNo, String message, boolean isHandledInFramework) {
								// Stored before setApplyResult wakes the worker, so run sees this
								// failure's code and flag.
								errno = errorNo;
								isHandledInFrame = isHandledInFramework;
								setApplyResult(null);
							}
						}).httpFinishListener(new HttpRequestBuilder.IHttpFinishListener() {
							@Override
							public boolean onFinish() {
								BaseApplication.appHttpClient.setTimeout(8000);
								return false;
							}
						}).
						build().execute();
			}
		}).postToUI();

		try {
			checkApplyResult();
		} catch (InterruptedException e) {
			e.printStackTrace();
			return false;
		}
		// Parses on the worker thread; the slot is cleared so that the complete phase starts from
		// fresh data.
		boolean result = parseApplyResponse(tempResult);
		tempResult = null;
		return result;
	}

	/**
	 * Sends the JSON array of per-file responses as "uploadResponse" with DELETE to the same
	 * interface, and blocks as applyUpload does. Success means parseCompleteResult produced a
	 * non-null result.
	 */
	private boolean complete(final String uploadResponse) {
		if (TextUtils.isEmpty(uploadResponse)) {
			return false;
		}
		new Task(1, new ITaskHandler() {

			@Override
			public void handler(Task task, int what, Object[] params) {
				BaseApplication.appHttpClient.setTimeout(30000);
				new HttpRequestBuilder(context).
						interfaceName(ApiConfig.UPLOAD_FILE).
						httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).setShowDefaultNetUnavailableDialog(isShowNetworkUnavailableDialog).
						httpMethodEnum(HttpMethodEnum.DELETE).
						param("uploadResponse", uploadResponse).
						setToken(getToken()).
						httpRequestSucessListener(new HttpRequestBuilder.IHttpRequestSucessListener() {

							@Override
							public void onResponseSuccess(JSONObject jsonObject) {
								setCompleteUploadResult(jsonObject);
							}
						}).
						httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {

							@Override
							public void onError(int errorNo, String message, boolean isHandledInFramework) {
								isHandledInFrame = isHandledInFramework;
								setCompleteUploadResult(null);
							}
						}).httpFinishListener(new HttpRequestBuilder.IHttpFinishListener() {
							@Override
							public boolean onFinish() {
								BaseApplication.appHttpClient.setTimeout(8000);
								return false;
							}
						}).
						build().execute();
			}
		}).postToUI();

		try {
			checkCompleteResult();
		} catch (InterruptedException e) {
			e.printStackTrace();
			return false;
		}
		// On request failure tempResult is null, and that null is passed to parseCompleteResult.
		result = parseCompleteResult(tempResult);
		return result != null;
	}

	/**
	 * Runs on the UI thread; notify wakes the worker waiting in checkApplyResult.
	 */
	private synchronized void setApplyResult(JSONObject jsonObject) {
		isApplyComplete = true;
		tempResult = jsonObject;
		notify();
	}

	/**
	 * Waits only if the answer has not arrived yet; the flag makes an early notify harmless.
	 */
	private synchronized void checkApplyResult() throws InterruptedException {
		if (!isApplyComplete) {
			wait();
		}
	}

	private synchronized void setCompleteUploadResult(JSONObject jsonObject) {
		isCompleteUploadResult = true;
		tempResult = jsonObject;
		notify();
	}

	private synchronized void checkCompleteResult() throws InterruptedException {
		if (!isCompleteUploadResult) {
			wait();
		}
	}

	/**
	 * Collects each file model's response in uploadList order; this is what complete sends.
	 */
	protected String getUploadResponse() {
		JSONArray result = new JSONArray();
		for (FileModel fileModel : uploadList) {
			result.put(fileModel.getResponse());
		}
		return result.toString();
	}

	protected abstract RESULT parseCompleteResult(JSONObject result);

	/**
	 * 获取图片文件json，此返回字符串在applyUpload被使用
	 * 
	 * @return 图片文件json
	 */
	protected abstract String getImageFile();

	/**
	 * 获取音频文件json，此返回字符串在applyUpload被使用
	 * 
	 * @return 音频文件json
	 */
	protected abstract String getAudioFile();

	/**
	 * 获取name对应文件所在路径
	 */
	protected abstract String getPathByName(String name);

	/**
	 * Called once per run on the UI thread, after the outcome for a normal run and on
	 * HANDER_CANCEL for a cancel.
	 */
	public static interface OnFinishListener {
		
		public void onFinish(FilesUploadTask<?, ?> task);
	}

	/**
	 * False for null; otherwise compares with argument's equals.
	 */
	public boolean equalArgument(Object arg) {
		return arg != null && arg.equals(argument);
	}
	
}
