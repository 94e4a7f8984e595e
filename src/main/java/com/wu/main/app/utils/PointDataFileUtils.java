/*
 * Loads the "data" array of a JSON file for a caller, either from a local path or after
 * downloading an http URL into the cache folder, and reports through IPointDataPrepareListener. A
 * download ends in mDownloadListener, which matches downId and posts PIONT_READY; mHandler then
 * reads the saved file, and the read posts READ_READY, which mHandler turns into readySuccess or
 * readyFiled. downId and mListener are overwritten on each call, so one instance follows one
 * request at a time.
 */
package com.wu.main.app.utils;

import android.text.TextUtils;

import com.wu.main.app.config.SDCardConfig;
import com.wu.main.tools.haochang.file.download.DownloadListener;
import com.wu.main.tools.haochang.file.download.DownloadManager;
import com.wu.main.tools.haochang.task.ITaskHandler;
import com.wu.main.tools.haochang.task.Task;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointDataFileUtils {
    /**
     * Current time in milliseconds when the download started; download callbacks with any other id
     * are ignored.
     */
    private long downId;
    private IPointDataPrepareListener mListener;

    /**
     * An empty path fails at once without storing the listener. For a URL whose file name has no
     * dot, or starts with one, no download starts and neither listener method is called.
     */
    public void preparePoint(String dataPath, IPointDataPrepareListener listener) {
        if (TextUtils.isEmpty(dataPath)) {
            listener.readyFiled();
        } else {
            mListener = listener;
            if (dataPath.startsWith("http")) {
                String localPath = SDCardConfig.CACHE_PATH + "pointData" + File.separator;
                String name = dataPath.substring(dataPath.lastIndexOf(File.separator) + 1, dataPath.length());
                int endIndex = name.indexOf(".");
                if (endIndex > 0) {
                    downId = System.currentTimeMillis();
                    DownloadManager._ins().addListener(mDownloadListener).downloadDetection(downId, name, new String[]{dataPath}, localPath);
                }
            } else {
                readPointData(dataPath);
            }
        }
    }

    /**
     * Joins all lines without newlines and parses them as one JSON object; optJSONArray yields
     * null when "data" is absent or not an array, and that null still goes to readySuccess.
     */
    private void readPointData(String path) {
        try {
            BufferedReader br = new BufferedReader(new FileReader(path));
            String line = br.readLine();
            StringBuilder builder = new StringBuilder();
            while (line != null) {
                builder.append(line);
                line = br.readLine();
            }
            JSONObject json = new JSONObject(builder.toString());
            JSONArray array = json.optJSONArray("data");
            // The flag goes first and the array second; mHandler reads them back by position.
            new Task(READ_READY, mHandler, true, array).postToBackground();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            new Task(READ_READY, mHandler, false).postToBackground();
        } catch (IOException e) {
            e.printStackTrace();
            new Task(READ_READY, mHandler, false).postToBackground();
        } catch (JSONException e) {
            e.printStackTrace();
            new Task(READ_READY, mHandler, false).postToBackground();
        }
    }

    private DownloadListener mDownloadListener = new DownloadListener() {
        @Override
        protected void onFail(long id, String url) {
            // A failed download only reaches the listener when the id matches the current request.
            if (downId == id && mListener != null) {
                mListener.readyFiled();
            }
        }

        @Override
        protected void onSuccess(long id, String fileName, String url, String savePath) {
            if (downId == id) {
                // savePath and fileName are concatenated directly, so savePath must end with a
                // separator, as the cache path built above does.
                new Task(PIONT_READY, mHandler, savePath + fileName).postToBackground();
            }
        }
    };

    /**
     * Message ids for mHandler: PIONT_READY is 512, READ_READY 513.
     */
    private static final int PIONT_READY = 512;
    private static final int READ_READY = PIONT_READY + 1;
    private ITaskHandler mHandler = new ITaskHandler() {
        @Override
        public void handler(Task task, int msgId, Object[] args) {
            switch (msgId) {
                case PIONT_READY:
                    readPointData(args[0].toString());
                    break;
                case READ_READY:
                    // The flag is parsed back from its text, "true" or "false".
                    Boolean success = Boolean.valueOf(args[0].toString());
                    if (success) {
                        mListener.readySuccess((JSONArray) args[1]);
                    } else {
                        mListener.readyFiled();
                    }
                    break;
            }
        }
    };

    public interface IPointDataPrepareListener {
        void readySuccess(JSONArray array);
        void readyFiled();
    }
}
