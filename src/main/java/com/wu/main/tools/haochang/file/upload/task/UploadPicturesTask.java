/*
 * Uploads a list of pictures through FilesUploadTask. The constructor names each picture for
 * upload and maps that name to its local path for getPathByName. getImageFile serializes the
 * pictures into a JSON array string, and getAudioFile always returns an empty string because no
 * audio is sent. The compatible-file-lost flag is set from outside through its setter and read
 * back through the overridden isCompatibleFileLost.
 */
package com.wu.main.tools.haochang.file.upload.task;

import android.content.Context;

import com.dravoza.haochang.utils.SDCardUtils;
import com.wu.main.tools.haochang.file.upload.OnUploadListener;
import com.wu.main.tools.haochang.file.upload.fileinfo.FilePicture;
import com.wu.main.tools.haochang.log.LogFile;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadPicturesTask extends FilesUploadTask<List<FilePicture>, JSONObject> {

    /**
     * Upload file name to local path, filled once in the constructor.
     */
    HashMap<String, String> name2Photo;
    private boolean isCompatibleFileLost = false;

    public UploadPicturesTask(final Context context, final OnUploadListener<List<FilePicture>, JSONObject> listener, final List<FilePicture> argument, final OnFinishListener uploadFinishListener) {
        super(context, argument, listener, uploadFinishListener);

        maxSize = 1024 * 1024;
        name2Photo = new HashMap<>();
        // names[i] goes to the i-th picture in list order, so three pictures use names[0] to
        // names[2].
        String[] names = getUploadNames(argument.size());
        int i = 0;
        for (FilePicture filePicture : argument) {
            filePicture.setFileName(names[i++] + SDCardUtils.getFileType(filePicture.getFilePath()));
            name2Photo.put(filePicture.getFileName(), filePicture.getFilePath());
        }
    }

    @Override
    protected boolean isCompatibleFileLost() {
        return isCompatibleFileLost;
    }

    public void setCompatibleFileLost(boolean compatibleFileLost) {
        isCompatibleFileLost = compatibleFileLost;
    }

    @Override
    protected String getImageFile() {
        JSONArray array = new JSONArray();
        for (FilePicture filePicture : argument) {
            // Any single picture over 1,048,576 ends the loop: null is returned after logging, not
            // a partial array.
            if (filePicture.getSize() > maxSize) {
                LogFile.writeLog("UploadPicturesTask.class invoke getImageFile : fileSize over max\u3002 current " + filePicture.getSize() + ", max " + maxSize, LogFile.LogType.Upload);
                return null;
            }
            array.put(filePicture.getImageFileInfo());
        }
        return array.toString();
    }

    @Override
    protected String getAudioFile() {
        return "";
    }

    @Override
    protected long calculateFileSize() {
        long fileSize = totalSize;
        // The picture sizes are summed only when totalSize is not positive; with totalSize 0 and
        // sizes 400 and 600, the result is 1000.
        if (fileSize <= 0) {
            for (FilePicture filePicture : argument) {
                fileSize += filePicture.getSize();
            }
        }
        return fileSize;
    }

    @Override
    protected String getPathByName(String key) {
        return name2Photo.get(key);
    }

    @Override
    protected JSONObject parseCompleteResult(JSONObject result) {
        return result;
    }
}
