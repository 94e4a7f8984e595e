/*
 * Uploads one audio file through FilesUploadTask. The constructor sets the file's upload name from
 * getUploadName plus the path's type suffix. getAudioFile wraps that file's info in a one-element
 * JSON array, or returns null after logging when the file is over the 50 MiB limit. The lifecycle
 * hooks only call the base class, the image slot is an empty string, and the size comes from the
 * file itself rather than from totalSize.
 */
package com.wu.main.tools.haochang.file.upload.task;

import android.content.Context;

import com.dravoza.haochang.utils.SDCardUtils;
import com.wu.main.tools.haochang.file.upload.OnUploadListener;
import com.wu.main.tools.haochang.file.upload.fileinfo.FileAudio;
import com.wu.main.tools.haochang.log.LogFile;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadSongTask extends FilesUploadTask<FileAudio, JSONObject> {

	public UploadSongTask(FileAudio fileAudio, Context context,
			OnUploadListener<FileAudio, JSONObject> listener,
			OnFinishListener uploadFinishListener) {
		super(context, fileAudio, listener, uploadFinishListener);
		// The super call has already stored fileAudio as argument, so both names refer to the same
		// object here.
		fileAudio.setFileName(getUploadName() + SDCardUtils.getFileType(argument.getFilePath()));
		// 52,428,800, checked in getAudioFile.
		maxSize = 50 * 1024 * 1024;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onError() {
		super.onError();
	}

	@Override
	protected void onCancel() {
		super.onCancel();
	}

	@Override
	protected void onComplete() {
		super.onComplete();
	}

	@Override
	protected String getImageFile() {
		return "";

	}

	@Override
	protected String getAudioFile() {
		JSONArray array = new JSONArray();
		if(argument.getSize() > maxSize){
            LogFile.writeLog("UploadSongTask.class invoke getImageFile : fileSize over max\u3002 current " + argument.getSize() + ", max " + maxSize, LogFile.LogType.Upload);
            return null;
        }
		array.put(argument.getAudioFileInfo());
		return array.toString();
	}

	@Override
	protected String getPathByName(String key) {
		// Every name resolves to the one file's path.
		return argument.getFilePath();
	}

	@Override
	protected JSONObject parseCompleteResult(JSONObject result) {
		return result;
	}

	@Override
	protected long calculateFileSize() {
		return argument.getSize();
	}
}
