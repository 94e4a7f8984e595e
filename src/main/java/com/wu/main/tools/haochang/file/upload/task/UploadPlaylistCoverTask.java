/*
 * Uploads one image file, given by its local path, as a playlist cover through FilesUploadTask.
 * The playlist id is carried in the audio-info slot as a JSON object, while the image-info slot is
 * an empty JSON array. getPathByName returns that same path for every name.
 */
package com.wu.main.tools.haochang.file.upload.task;

import android.content.Context;
import android.text.TextUtils;

import com.dravoza.haochang.utils.JsonUtils;
import com.dravoza.haochang.utils.SDCardUtils;
import com.wu.main.tools.haochang.file.upload.OnUploadListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadPlaylistCoverTask extends FilesUploadTask<String, JSONObject> {

	private String playListId;

	public UploadPlaylistCoverTask(Context context,
			final OnUploadListener<String, JSONObject> listener, String uploadFilePath,
			String playListId, final OnFinishListener uploadFinishListener) {
		super(context, uploadFilePath, listener, uploadFinishListener);
		this.playListId = playListId;
		maxSize = UploadAvatarTask.IMAGE_MAX_SIZE;
	}

	@Override
	protected String getAudioFile() {
		// A null or empty id gives null instead of a JSON object.
		if (!TextUtils.isEmpty(playListId)) {
			JSONObject jsonObject = JsonUtils.buildJsonObject("playlistId", playListId);
			return jsonObject == null ? null : jsonObject.toString();
		}

		return null;
	}

	@Override
	protected JSONObject parseCompleteResult(JSONObject result) {
        // A result whose "success" value reads as 0 becomes null; any other result passes through.
        return JsonUtils.getInt(result,"success") == 0 ? null :result;
	}

	@Override
	protected String getImageFile() {
		JSONArray array = new JSONArray();
		return array.toString();
	}

	@Override
	protected long calculateFileSize() {
		// Only a totalSize of exactly 0 makes it read the size from the file on disk.
		return totalSize == 0 ? SDCardUtils.getFileSize(argument) : totalSize;
	}

	@Override
	protected String getPathByName(String key) {
		return argument;
	}
}
