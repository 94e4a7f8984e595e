/*
 * Uploads a feed post's audio clips and pictures together as one FilesUploadTask. The constructor
 * gives every file an upload name and records each name with its local path, and getPathByName
 * later reads that map. getImageFile and getAudioFile each turn one list into a JSON array string,
 * or return null after logging when any file in that list is over maxSize. calculateFileSize keeps
 * a positive totalSize and otherwise sums the file sizes, and the completion result is returned
 * unchanged.
 */
package com.wu.main.tools.haochang.file.upload.task;

import android.content.Context;

import com.dravoza.haochang.utils.SDCardUtils;
import com.wu.main.tools.haochang.file.upload.OnUploadListener;
import com.wu.main.tools.haochang.file.upload.fileinfo.FileAudio;
import com.wu.main.tools.haochang.file.upload.fileinfo.FileMulti;
import com.wu.main.tools.haochang.file.upload.fileinfo.FilePicture;
import com.wu.main.tools.haochang.log.LogFile;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadFeedTask extends FilesUploadTask<FileMulti, JSONObject> {

	/**
	 * Keyed by the generated upload file name (name plus type suffix), valued with the local file
	 * path.
	 */
	HashMap<String, String> name2Path;

	public UploadFeedTask(final Context context,
			final OnUploadListener<FileMulti, JSONObject> uploadListener,
			final FileMulti argument, final OnFinishListener uploadFinishListener) {
		super(context, argument, uploadListener, uploadFinishListener);

		// 1,048,576, applied to each file separately by both JSON builders.
		maxSize = 1024 * 1024;
		name2Path = new HashMap<>();
		// One name per file, and i runs on across both loops: with 2 audio clips and 3 pictures,
		// the clips take names[0] and names[1] and the pictures take names[2] to names[4].
		String[] names = getUploadNames(argument.getPictureList().size()
				+ argument.getAudioList().size());
		int i = 0;
		for (FileAudio fileAudio : argument.getAudioList()) {
			fileAudio.setFileName(names[i++] + SDCardUtils.getFileType(fileAudio.getFilePath()));
			name2Path.put(fileAudio.getFileName(),
					fileAudio.getFilePath());
		}
		for (FilePicture filePicture : argument.getPictureList()) {
			filePicture.setFileName(names[i++] + SDCardUtils.getFileType(filePicture.getFilePath()));
			name2Path.put(filePicture.getFileName(),
					filePicture.getFilePath());
		}
	}

	@Override
	protected String getImageFile() {
		JSONArray array = new JSONArray();
		for (FilePicture filePicture : argument.getPictureList()) {
            // One oversized picture makes the whole result null rather than dropping only that
            // entry.
            if(filePicture.getSize() > maxSize){
                LogFile.writeLog("UploadFeedTask.class invoke getImageFile : fileSize over max\u3002 current " + filePicture.getSize() + ", max " + maxSize, LogFile.LogType.Upload);
                return null;
            }
			array.put(filePicture.getImageFileInfo());
		}
		return array.toString();
	}

	@Override
	protected String getAudioFile() {
		JSONArray array = new JSONArray();
		for (FileAudio fileAudio : argument.getAudioList()) {
            if(fileAudio.getSize() > maxSize){
                LogFile.writeLog("UploadFeedTask.class invoke getImageFile : fileSize over max\u3002 current " + fileAudio.getSize() + ", max " + maxSize, LogFile.LogType.Upload);
                return null;
            }
			array.put(fileAudio.getAudioFileInfo());
		}
		return array.toString();
	}

	@Override
	protected long calculateFileSize() {
		long result = totalSize;
		// A positive totalSize is returned as it is; otherwise every audio and picture size is
		// added onto it.
		if (result <= 0) {
			for (FileAudio fileAudio : argument.getAudioList()) {
				result += fileAudio.getSize();
			}
			for (FilePicture filePicture : argument.getPictureList()) {
				result += filePicture.getSize();
			}
		}
		return result;
	}

	@Override
	protected String getPathByName(String key) {
		return name2Path.get(key);
	}

	@Override
	protected JSONObject parseCompleteResult(JSONObject result) {
		return result;
	}
}
