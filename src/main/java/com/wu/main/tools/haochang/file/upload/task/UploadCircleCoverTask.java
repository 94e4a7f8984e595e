/*
 * Uploads one image file given by its path and returns the "url" of the "circleCover" object in
 * the complete answer. The apply descriptor is a one-element JSON array holding the file's name
 * and size. A file with no name, or one over the 1048576-byte limit shared with UploadAvatarTask,
 * yields no descriptor, so the apply phase fails.
 */
package com.wu.main.tools.haochang.file.upload.task;

import android.content.Context;
import android.text.TextUtils;

import com.dravoza.haochang.utils.JsonUtils;
import com.dravoza.haochang.utils.SDCardUtils;
import com.wu.main.tools.haochang.file.upload.OnUploadListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadCircleCoverTask extends FilesUploadTask<String, String> {

	private String token;

	public UploadCircleCoverTask(Context context, OnUploadListener<String, String> loadListener, String argument, OnFinishListener onFinishListener) {
		super(context, argument, loadListener, onFinishListener);
		maxSize = UploadAvatarTask.IMAGE_MAX_SIZE;
	}

	public UploadCircleCoverTask(Context context, OnUploadListener<String, String> loadListener, String filePath, OnFinishListener onFinishListener, String token) {
		this(context, loadListener, filePath, onFinishListener);
		setToken(token);
	}

	@Override
	protected String getImageFile() {
		// With an empty name there is no descriptor, and applyUpload returns false.
		String fileName = SDCardUtils.getFilenameWithPath(argument, true);
		if (TextUtils.isEmpty(fileName)) {
			return null;
		}
		JSONObject result = JsonUtils.buildJsonObject("filename", fileName);
		// run has already set totalSize by this point, so this returns the cached size rather than
		// measuring the file again.
		long size = calculateFileSize();
		if (size > maxSize) {
			return null;
		}
		result = JsonUtils.buildJsonObject(result, "size", Long.valueOf(size));
		JSONArray array = new JSONArray();
		array.put(result);
		return array.toString();
	}

	@Override
	protected String getAudioFile() {
		return null;
	}

	@Override
	protected long calculateFileSize() {
		return totalSize == 0 ? SDCardUtils.getFileSize(argument) : totalSize;
	}

	@Override
	protected String getPathByName(String name) {
		// Every server file name maps to the single local path.
		return argument;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.wu.main.tools.haochang.file.upload.task.FilesUploadTask#parseCompleteResult
	 * (org.json.JSONObject)
	 */
	@Override
	protected String parseCompleteResult(JSONObject result) {
		int success = JsonUtils.getInt(result, "success");
		// A success of 0 gives null, which makes the complete phase report completeFail.
		return success == 0 ? null : JsonUtils.getString(JsonUtils.getJSONObject(result, "circleCover"), "url");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.wu.main.tools.haochang.file.upload.task.FilesUploadTask#getToken()
	 */
	@Override
	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
