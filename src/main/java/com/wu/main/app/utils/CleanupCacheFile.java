/*
 * Measures and clears the two cache directories in CACHE_PATHS through one task handler that runs
 * on both threads. getCacheSize and cleanCacheFiles post a background task, and the handler does
 * the disk work there. It then posts a *_DONE task carrying the formatted size back to the UI
 * thread, where the matching listener is called. Set the clean listener before calling
 * cleanCacheFiles to receive its result; without a listener the deletion still runs.
 */
package com.wu.main.app.utils;

import com.dravoza.haochang.utils.SDCardUtils;
import com.wu.main.app.config.SDCardConfig;
import com.wu.main.tools.haochang.task.ITaskHandler;
import com.wu.main.tools.haochang.task.Task;

import java.util.Locale;

/**
 * 缓存文件(SD卡上的缓存目录和图片缓存目录)的大小计算与清理.
 * Both run in the background; the listener is called on the UI thread with the size as "12.3M".
 */
public class CleanupCacheFile {

    /**
     * CALCULATE and CLEAN run in the background; CALCULATE_DONE and CLEAN_DONE run on the UI
     * thread and read the size from args[0].
     */
    private static final int CALCULATE = 1;
    private static final int CALCULATE_DONE = 2;
    private static final int CLEAN = 3;
    private static final int CLEAN_DONE = 4;

    private static final String[] CACHE_PATHS = {SDCardConfig.CACHE_PATH, SDCardConfig.IMAGE_CACHE_DISC_PATH};

    private ICalculateCacheSizeListener calculateListener;
    private ICleanCacheListener cleanListener;

    public interface ICalculateCacheSizeListener {
        void cacheSize(String sizeStr);
    }

    public interface ICleanCacheListener {
        void onCleanDone(String sizeStr);
    }

    /** 获取缓存的大小 */
    public void getCacheSize(ICalculateCacheSizeListener listener) {
        // Each instance keeps one listener: a second call replaces it, so the results of both
        // calls go to the latest listener.
        calculateListener = listener;
        new Task(CALCULATE, handler).postToBackground();
    }

    public void setCleanCacheListener(ICleanCacheListener listener) {
        cleanListener = listener;
    }

    /** 清理缓存 */
    public void cleanCacheFiles() {
        new Task(CLEAN, handler).postToBackground();
    }

    private static String cacheSize() {
        double size = 0;
        for (String path : CACHE_PATHS) {
            size += SDCardUtils.getFileOrFilesSize(path, SDCardUtils.SIZE_TYPE_MB);
        }
        // Locale.ENGLISH keeps a dot as the decimal mark; a total of 12.34 MB gives "12.3M".
        return String.format(Locale.ENGLISH, "%.1fM", size);
    }

    private ITaskHandler handler = new ITaskHandler() {
        @Override
        public void handler(Task task, int msg, Object[] args) {
            switch (msg) {
                case CALCULATE:
                    new Task(CALCULATE_DONE, handler, cacheSize()).postToUI();
                    break;
                case CLEAN:
                    for (String path : CACHE_PATHS) {
                        SDCardUtils.deletePath(path);
                    }
                    // The size is measured again after deleting, so the listener gets what
                    // remains, such as "0.0M".
                    new Task(CLEAN_DONE, handler, cacheSize()).postToUI();
                    break;
                case CALCULATE_DONE:
                    if (calculateListener != null) {
                        calculateListener.cacheSize((String) args[0]);
                    }
                    break;
                case CLEAN_DONE:
                    if (cleanListener != null) {
                        cleanListener.onCleanDone((String) args[0]);
                    }
                    break;
            }
        }
    };
}
