/*
 * Uploads one avatar picture described by a FilePicture and returns a Boolean from the "success"
 * field of the complete answer. Before the apply request it gives the picture a generated name,
 * made from the user id, a timestamp, a random suffix and the type taken from the file path. It
 * rejects pictures larger than 1 << 20 = 1048576 bytes. The token and uid may be given explicitly;
 * otherwise getToken returns null and the logged-in user id is used.
 */
package com.wu.main.tools.haochang.file.upload.task;

import android.content.Context;

import com.dravoza.haochang.utils.JsonUtils;
import com.dravoza.haochang.utils.SDCardUtils;
import com.wu.main.tools.haochang.file.upload.OnUploadListener;
import com.wu.main.tools.haochang.file.upload.fileinfo.FilePicture;
import com.wu.main.tools.haochang.file.upload.upload.BucketEnum;
import com.wu.main.tools.haochang.log.LogFile;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadAvatarTask extends FilesUploadTask<FilePicture, Boolean> {

	/**
	 * Static and shared with UploadCircleCoverTask as its size limit.
	 */
	protected static long IMAGE_MAX_SIZE = 1 << 20;

	private String token;
	private int uid = -1;

	public UploadAvatarTask(Context context, OnUploadListener<FilePicture, Boolean> loadListener, FilePicture argument, OnFinishListener onFinishListener) {
		super(context, argument, loadListener, onFinishListener);
		maxSize = IMAGE_MAX_SIZE;
		// The bucket is fixed on the argument at construction, before any upload starts.
		argument.setBucket(BucketEnum.AVATAR.getBucket());
	}

	public UploadAvatarTask(Context context, OnUploadListener<FilePicture, Boolean> loadListener, FilePicture argument, OnFinishListener onFinishListener, String token, int uid){
		this(context, loadListener, argument, onFinishListener);
		setToken(token);
		this.uid = uid;
	}

	@Override
	protected String getImageFile() {
		// Returning null leaves both descriptors empty, so applyUpload fails and the task reports
		// applyFail.
		if (argument.getSize() > maxSize) {
			LogFile.writeLog("UploadAvatarTask.class \u4e0a\u4f20\u5927\u5c0f\u8d85\u8fc7\u9650\u5236" + maxSize + "--" + argument.getSize(), LogFile.LogType.Upload);
			return null;
		} else {
			JSONArray array = new JSONArray();
			// A uid of -1 means no uid was given, so the logged-in user's id names the file.
			if(-1 == uid){
				argument.setFileName(getUploadName() + SDCardUtils.getFileType(argument.getFilePath()));
			} else{
				argument.setFileName(getUploadName(uid) + SDCardUtils.getFileType(argument.getFilePath()));
			}
			array.put(argument.getImageFileInfo());
			return array.toString();
		}
	}

	@Override
	protected String getAudioFile() {
		return null;
	}

	@Override
	protected long calculateFileSize() {
		// Reads the picture size on the first call in run, then returns the cached totalSize.
		return totalSize == 0 ? argument.getSize() : totalSize;
	}

	@Override
	protected String getPathByName(String name) {
		// Every server file name maps to the single local picture.
		return argument.getFilePath();
	}

	@Override
	protected Boolean parseCompleteResult(JSONObject result) {
		return JsonUtils.getInt(result, "success") != 0;
	}

	@Override
	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
