/*
 * Uploads several audio files in one FilesUploadTask. The constructor assigns each file an upload
 * name and records each name with its local path, and getPathByName uses that map to resolve names
 * back to local files. getAudioFile builds a JSON array string of the files' audio info, or
 * returns null after logging if any one file is over maxSize. getImageFile returns null because no
 * images are sent, and calculateFileSize keeps a positive totalSize or otherwise sums the file
 * sizes.
 */
package com.wu.main.tools.haochang.file.upload.task;

import android.content.Context;

import com.dravoza.haochang.utils.SDCardUtils;
import com.wu.main.tools.haochang.file.upload.OnUploadListener;
import com.wu.main.tools.haochang.file.upload.fileinfo.FileAudio;
import com.wu.main.tools.haochang.log.LogFile;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadSongsTask extends
        FilesUploadTask<List<FileAudio>, JSONObject> {

    private HashMap<String, String> name2Path;

    public UploadSongsTask(Context context,
                            List<FileAudio> argument,
                           OnUploadListener<List<FileAudio>, JSONObject> listener,
                           OnFinishListener onFinishListener) {
        super(context, argument, listener, onFinishListener);
        // names is read in list order, so the i-th file in argument gets names[i].
        String[] names = getUploadNames(argument.size());
        name2Path = new HashMap<>();
        int i = 0;
        for (FileAudio fileAudio : argument) {
            fileAudio.setFileName(names[i++] + SDCardUtils.getFileType(fileAudio.getFilePath()));
            name2Path.put(fileAudio.getFileName(), fileAudio.getFilePath());
        }
        // 52,428,800, applied to each file separately in getAudioFile.
        maxSize = 50 * 1024 * 1024;
    }

    @Override
    protected String getImageFile() {
        return null;
    }

    @Override
    protected String getAudioFile() {
        JSONArray array = new JSONArray();
        for (FileAudio fileAudio : argument) {
           // One file over the limit makes the whole array null rather than skipping just that
           // file.
           if(fileAudio.getSize() > maxSize){
               LogFile.writeLog("UploadSongTask.class invoke getImageFile : fileSize over max\u3002 current "+ fileAudio.getSize() + ", max "+maxSize, LogFile.LogType.Upload);
               return null;
           }
            array.put(fileAudio.getAudioFileInfo());
        }

        return array.toString();
    }

    @Override
    protected String getPathByName(String fileName) {
        return name2Path.get(fileName);
    }

    @Override
    protected JSONObject parseCompleteResult(JSONObject result) {
        return result;
    }

    @Override
    protected long calculateFileSize() {
        long fileSize = totalSize;
        // With totalSize 0 and files of sizes 10 and 20, the result is 30.
        if (fileSize <= 0) {
            for (FileAudio fileAudio : argument) {
                fileSize += fileAudio.getSize();
            }
        }
        return fileSize;

    }
}
