/*
 * Runs downloads one at a time through a FIFO queue and relays their progress to registered
 * DownloadListener objects. download and downloadCourse append a task and start it only when the
 * queue was empty, and a running task stays at the head. Task callbacks go to a
 * DownloadBaseListener, which packs them into Bundles and posts them to handler; handleMessage
 * fans them out to every listener and, for queued tasks, calls onDownloadNext to drop the finished
 * head and start the next. downloadDetection runs outside the queue. Queue access is guarded by
 * the DownloadManager class lock.
 */
package com.wu.main.tools.haochang.file.download;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.utils.SDCardUtils;
import com.wu.main.app.base.BaseActivityManager;
import com.wu.main.app.base.BaseApplication;
import com.wu.main.app.config.SDCardConfig;
import com.wu.main.app.utils.TimeUtils;
import com.wu.main.entity.course.TrainDownInfo;
import com.wu.main.model.database.curriculum.CurriculumDownInfoDao;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * 下载管理类
 *
 */
public class DownloadManager {

    private static DownloadManager instance;
    /**
     * CopyOnWriteArrayList lets listeners be added or removed while handleMessage or addListener
     * is looping; each loop walks a snapshot.
     */
    private List<DownloadListener> listeners = new CopyOnWriteArrayList<>();
    //下载队列
    private Queue<BaseDownloadRunnable> tasks = new LinkedList<>();

    /**
     * Message.what codes shared by DownloadBaseListener, which sends them, and handleMessage,
     * which dispatches them.
     */
    private final int DOWNLOAD_FAIL = 1;
    private final int DOWNLOAD_SUCCESS = 2;
    private final int DOWNLOAD_LOADING = 3;
    private final int DOWNLOAD_CANCEL = 4;
    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * first creates DownloadManager, and all listener callbacks run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case DOWNLOAD_FAIL:
                    if (!CollectionUtils.isEmpty(listeners)) {
                        for (DownloadListener downloadListener : listeners) {
                            downloadListener.onFail(bundle.getLong(TASK_ID), bundle.getString(MSG, ""));
                        }
                    }
                    // Single downloads from downloadDetection were never queued, so they skip
                    // onDownloadNext; without this check their completion would remove whatever
                    // queued task sits at the head and start the one behind it.
                    if (!bundle.getBoolean(IS_SINGLE)) {
                        onDownloadNext();
                    }
                    break;
                case DOWNLOAD_SUCCESS:
                    if (!CollectionUtils.isEmpty(listeners)) {
                        for (DownloadListener downloadListener : listeners) {
                            downloadListener.onSuccess(bundle.getLong(TASK_ID), bundle.getString(TASK_NAME),
                                    bundle.getString(NET_URL, ""), bundle.getString(LOCAL_PATH, ""));
                        }
                    }
                    if (!bundle.getBoolean(IS_SINGLE)) {
                        onDownloadNext();
                    }
                    break;
                // Progress messages carry no isSingle flag and never advance the queue.
                case DOWNLOAD_LOADING:
                    if (!CollectionUtils.isEmpty(listeners)) {
                        for (DownloadListener downloadListener : listeners) {
                            downloadListener.onDownloading(bundle.getLong(TASK_ID), bundle.getLong(FILE_SIZE, 0),
                                    bundle.getLong(FILE_DOWNLOAD_SIZE, 0));
                        }
                    }
                    break;
                case DOWNLOAD_CANCEL:
                    if (!CollectionUtils.isEmpty(listeners)) {
                        for (DownloadListener downloadListener : listeners) {
                            downloadListener.onCancel(bundle.getLong(TASK_ID), bundle.getString(NET_URL, ""), bundle.getString(LOCAL_PATH, ""));
                        }
                    }
                    if (!bundle.getBoolean(IS_SINGLE)) {
                        onDownloadNext();
                    }
                    break;
            }
        }
    };
    /**
     * Bundle keys shared by sender and handler; a missing string is read as empty and a missing
     * size as 0.
     */
    private final String NET_URL = "url";
    private final String TASK_ID = "id";
    private final String TASK_NAME = "name";
    private final String IS_SINGLE = "isSingle";//是否单下载
    private final String LOCAL_PATH = "local";
    private final String MSG = "msg";
    private final String FILE_DOWNLOAD_SIZE = "current";
    private final String FILE_SIZE = "total";
    /**
     * Shared by every queued download except courses; its isSingle stays false, so fail, success
     * and cancel advance the queue.
     */
    private DownloadBaseListener tempListener = new DownloadBaseListener();
    private DownloadManager() {
    }

    /**
     * 获取instance,单例模式
     *
     * @return 下载对象
     */
    public static DownloadManager _ins() {
        // Creation runs under the class lock, the same lock that guards tasks, so two threads
        // cannot build two instances.
        synchronized (DownloadManager.class) {
            if (instance == null) {
                instance = new DownloadManager();
            }
            return instance;
        }
    }

    /**
     * 下载操作
     *
     * @param downloadId   下载id
     * @param url          下载地址
     * @param localAddress 本地地址
     */
    public void download(long downloadId, String url, String localAddress) {
        BaseDownloadRunnable run = new DownloadRunnable(downloadId, url, localAddress, tempListener);
        synchronized (DownloadManager.class) {
            tasks.add(run);
            // Size 1 after the add means the queue was empty and nothing was running, so this task
            // starts now; otherwise it waits for onDownloadNext. E.g. A running, add B: size 2, B
            // waits.
            if (tasks.size() <= 1) {
                Executors.newSingleThreadExecutor().execute(run);
            }
        }
    }

    /**
     * 下载多个网址
     *
     * @param downloadId   下载id
     * @param url          下载地址数组
     * @param localAddress 本地地址
     */
    public void download(long downloadId, String[] url, String localAddress) {
        MultiDownloadRunnable multiDownloadRunnable = new MultiDownloadRunnable(downloadId, "", url, localAddress, tempListener);
        synchronized (DownloadManager.class) {
            tasks.add(multiDownloadRunnable);
            if (tasks.size() <= 1) {
                Executors.newSingleThreadExecutor().execute(multiDownloadRunnable);
            }
        }
    }

    /**
     * 单独下载（不会放入下载队列中）
     *
     * @param downloadId   下载id
     * @param courseName   下载名字
     * @param url          下载地址数组
     * @param localAddress 本地地址
     */
    public void downloadDetection(long downloadId, String courseName, String[] url, String localAddress) {
        // A fresh listener with isSingle set, so its fail, success and cancel messages leave the
        // queue untouched; several detections can run at once, each on its own executor.
        DownloadBaseListener downloadDetectionListener = new DownloadBaseListener();
        downloadDetectionListener.isSingle = true;
        MultiDownloadRunnable multiDownloadRunnable = new MultiDownloadRunnable(downloadId, courseName, url, localAddress, downloadDetectionListener);
        synchronized (DownloadManager.class) {
            Executors.newSingleThreadExecutor().execute(multiDownloadRunnable);
        }
    }

    /**
     * 下载课程
     *
     * @param downloadId   下载id
     * @param url          下载地址数组
     * @param localAddress 本地地址
     * @param courseName   课程名字
     */
    public void downloadCourse(long downloadId, String[] url, String localAddress, String courseName) {
        // Courses get their own DownloadCourseListener bound to localAddress, which on success
        // also moves the files into place and records the download; isSingle stays false, so they
        // advance the queue like other queued tasks.
        MultiDownloadRunnable multiDownloadRunnable = new MultiDownloadRunnable(downloadId, courseName, url, localAddress, new DownloadCourseListener(localAddress));
        synchronized (DownloadManager.class) {
            tasks.add(multiDownloadRunnable);
            if (tasks.size() <= 1) {
                Executors.newSingleThreadExecutor().execute(multiDownloadRunnable);
            }
        }
    }

    /**
     * 增加监听器
     *
     * @param downloadListener 下载监听器
     */
    public DownloadManager addListener(DownloadListener downloadListener) {
        // Added before the replay below, so the new listener receives it too; every registered
        // listener, not only the new one, gets the replayed progress.
        listeners.add(downloadListener);
        synchronized (DownloadManager.class) {
            if (tasks.size() > 0) {
                Iterator<BaseDownloadRunnable> iterator = tasks.iterator();
                // 跳过队首任务，只通报其后排队的任务
                iterator.next();
                while (iterator.hasNext()) {
                    BaseDownloadRunnable baseDownloadRunnable = iterator.next();
                    if (!CollectionUtils.isEmpty(listeners)) {
                        for (DownloadListener item : listeners) {
                            // Reports each waiting task's total and downloaded fields as they
                            // stand; both start at 0.
                            item.onDownloading(baseDownloadRunnable.downloadId, baseDownloadRunnable.total, baseDownloadRunnable.downloaded);
                        }
                    }
                }
            }
        }
        // Returns the singleton so calls can be chained.
        return instance;
    }

    /**
     * 移除监听器
     *
     * @param downloadListener 下载监听器
     */
    public DownloadManager removeListener(DownloadListener downloadListener) {
        listeners.remove(downloadListener);
        return instance;
    }

    /**
     * 判断该课程是否在下载队列中
     *
     * @param courseId
     * @return
     */
    public boolean isCourseInQueue(int courseId) {
        synchronized (DownloadManager.class) {
            boolean isIn = false;

            // The running head is still in tasks, so a course being downloaded counts as well as
            // waiting ones. Only MultiDownloadRunnable entries match, the int id is widened to
            // long for the comparison, and detection downloads are never in the queue.
            if (!CollectionUtils.isEmpty(tasks)) {
                Iterator<BaseDownloadRunnable> iterator = tasks.iterator();
                while (iterator.hasNext()) {
                    BaseDownloadRunnable next = iterator.next();
                    if (next != null && next instanceof MultiDownloadRunnable && next.downloadId == courseId) {
                        isIn = true;
                        break;
                    }
                }
            }
            return isIn;
        }
    }

    /**
     * 内部继续下载
     */
    private void onDownloadNext() {
        synchronized (DownloadManager.class) {
            // The head is the task whose completion triggered this call, since only queued tasks
            // reach here and they run in order; with an empty queue nothing runs, and the next
            // download call starts at once.
            tasks.poll();
            if (tasks.size() > 0) {
                BaseDownloadRunnable run = tasks.peek();
                Executors.newSingleThreadExecutor().execute(run);
            }
        }
    }

    /**
     * Moves task callbacks onto the handler's thread by packing their arguments into a Bundle and
     * posting a message; isSingle travels with each fail, success and cancel message so
     * handleMessage knows whether to advance the queue.
     */
    private class DownloadBaseListener extends DownloadListener {

        boolean isSingle = false;

        @Override
        protected void onFail(long id, String message) {
            Message msg = handler.obtainMessage(DOWNLOAD_FAIL);
            Bundle bundle = new Bundle();
            bundle.putLong(TASK_ID, id);
            bundle.putString(MSG, message);
            bundle.putBoolean(IS_SINGLE, isSingle);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }

        @Override
        protected void onSuccess(long id, String name, String url, String localFolder) {
            Message msg = handler.obtainMessage(DOWNLOAD_SUCCESS);
            Bundle bundle = new Bundle();
            bundle.putLong(TASK_ID, id);
            bundle.putString(NET_URL, url);
            bundle.putString(TASK_NAME, name);
            bundle.putString(LOCAL_PATH, localFolder);
            bundle.putBoolean(IS_SINGLE, isSingle);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }

        @Override
        protected void onDownloading(long id, long totalByteSize, long byteSize) {
            super.onDownloading(id, totalByteSize, byteSize);
            Message msg = handler.obtainMessage(DOWNLOAD_LOADING);
            Bundle bundle = new Bundle();
            bundle.putLong(TASK_ID, id);
            bundle.putLong(FILE_DOWNLOAD_SIZE, byteSize);
            bundle.putLong(FILE_SIZE, totalByteSize);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }

        @Override
        protected void onCancel(long id, String url, String localFolder) {
            Message msg = handler.obtainMessage(DOWNLOAD_CANCEL);
            Bundle bundle = new Bundle();
            bundle.putLong(TASK_ID, id);
            bundle.putString(NET_URL, url);
            bundle.putString(LOCAL_PATH, localFolder);
            bundle.putBoolean(IS_SINGLE, isSingle);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    private class DownloadCourseListener extends DownloadBaseListener {

        private String tempPath;

        private DownloadCourseListener(String tempPath) {
            super();
            this.tempPath = tempPath;
        }

        @Override
        protected void onFail(long id, String message) {
            super.onFail(id, message);

            // The detail string joins id and message with no separator, e.g. id 7 and message
            // "timeout" give "id = 7timeout".
            BaseActivityManager.getInstance().onEvent(BaseApplication.appContext, "course_download_fail", "id = " + id + message);
        }

        @Override
        protected void onSuccess(long id, String name, String url, String localFolder) {
            super.onSuccess(id, name, url, localFolder);

            // The course directory comes from the id cast to int; any existing copy there is
            // deleted before the temporary folder given to downloadCourse is renamed into it.
            String dir = SDCardConfig.RESOURCE_COURSE_PATH((int) id);

            SDCardUtils.deletePath(dir);
            SDCardUtils.renameDirectory(tempPath, dir);

            // Records the finished course with status 0 and the size measured in the final
            // directory after the move, then marks the id as downloaded with that size.
            CurriculumDownInfoDao dao = new CurriculumDownInfoDao();
            TrainDownInfo trainDownInfo = new TrainDownInfo();
            trainDownInfo.setCourseLocalPath(dir);
            trainDownInfo.setCourseName(name);
            trainDownInfo.setCreateTime(TimeUtils.getCurrentTimeMilli());
            trainDownInfo.setDownStatus(0);
            trainDownInfo.setTrainId(id);
            long fileSize = (long) SDCardUtils.getFileOrFilesSize(dir, 1);
            trainDownInfo.setFileSize(fileSize);
            dao.insert(trainDownInfo);
            dao.downloadSuccess(id, fileSize);
        }

        @Override
        protected void onCancel(long id, String url, String localFolder) {
            super.onCancel(id, url, localFolder);
        }
    }
}
