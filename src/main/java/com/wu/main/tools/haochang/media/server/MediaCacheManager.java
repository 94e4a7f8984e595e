/*
 * Downloads remote media into a local cache on a single background thread while a proxy response
 * object exposes the bytes to the thread that waits on it. A request to the two-argument onCache,
 * made under mCacheRunnableMapLock, either reuses the running task for the same file name, stops a
 * stale one, or creates a CacheTask and submits it to the pool. CacheTask.run follows redirects
 * and resumes from progress saved in "cache.conf" with a Range header. It streams into a temp
 * file, updating the ProxyResponseEx and waking its waiters, and copies a finished download to the
 * final file. When the run ends, the listener's onDone either resubmits the task for a retry or
 * removes it from the map and posts a failure event.
 */
package com.wu.main.tools.haochang.media.server;

import android.os.Looper;
import android.text.TextUtils;

import com.dravoza.haochang.tools.image.core.download.TrustManager;
import com.dravoza.haochang.tools.log.Logger;
import com.dravoza.haochang.utils.SDCardUtils;
import com.wu.main.app.config.SDCardConfig;
import com.wu.main.app.utils.NetworkUtils;
import com.wu.main.tools.haochang.event.EventProxy;
import com.wu.main.tools.haochang.event.IEventConstant;
import com.wu.main.tools.haochang.task.ITaskHandler;
import com.wu.main.tools.haochang.task.Task;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.io.StreamCorruptedException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.HttpsURLConnection;

public final class MediaCacheManager {
    /**
     * Upper bound on 3xx hops that run follows; once 15 redirects have been taken the last
     * response code is used as it stands.
     */
    final int MAX_REDIRECT_COUNT = 15;
    private final String TAG = MediaCacheManager.class.getSimpleName();
    /**
     * Tasks keyed by the request's file name (the song id). Every change made in the shown code
     * happens while mCacheRunnableMapLock is held.
     */
    private final HashMap<String, CacheTask> mCacheRunnableMap = new HashMap<String, CacheTask>();
    /**
     * A ReentrantLock, so code already holding it can call task.stop() → onDone and the CacheTask
     * constructor → getCacheTaskInfoFromHistory, which lock it again on the same thread without
     * deadlocking.
     */
    private final ReentrantLock mCacheRunnableMapLock = new ReentrantLock();
    /**
     * One worker thread, so cache tasks run one at a time in submission order; a retried task
     * queues behind any task submitted before it. Threads are named "Media Cache#1", "Media
     * Cache#2" and so on.
     */
    private final ExecutorService mDefaultThreadPool = Executors.newFixedThreadPool(1,  new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "Media Cache#" + mCount.getAndIncrement());
        }
    });
    /**
     * Lifecycle of a CacheTask: NOT_START until the first run, RUNNING while run executes, then
     * RETRY, COMPLETE_SUCCESS or COMPLETE_FAILURE; a RETRY task goes back to RUNNING when it is
     * resubmitted.
     */
    private enum CACHE_TASK_STATE{
        NOT_START, RUNNING, RETRY, COMPLETE_SUCCESS, COMPLETE_FAILURE;
    }
    /**
     * Original URL of the last task whose retries ran out; a new request for the same URL fails at
     * once in onCache, and the field is cleared when any task completes successfully.
     */
    private String mRetryCacheFailUrl = null;
    /**
     * The most recently submitted task; onCache reuses an existing task only when it is this one.
     */
    private CacheTask mLastCacheTask = null;
    /**
     * isRetryable allows a retry while the count is below 9, so a task runs at most 10 times: the
     * first run with count 0, then nine retries whose runs raise the count to 1 through 9, after
     * which the next RETRY becomes a failure.
     */
    private static final int MAX_RETRY_COUNT = 9;
    /**
     * Constant true, so setCacheTaskInfoToHistory writes the record on each call.
     */
    private static final boolean IS_RECORD_TOTAL_LENGTH_ON_FILE = true;
    /**
     * Called at the end of CacheTask.run and from CacheTask.stop. It turns RETRY into either a
     * resubmission or COMPLETE_FAILURE, then evicts finished tasks.
     */
    private final ICacheRunnableListener mICacheRunnableListener = new ICacheRunnableListener() {

        @Override
        public void onDone(CacheTask task) {
            mCacheRunnableMapLock.lock();
            try{
                // A resubmitted task keeps its RETRY state, so the eviction block below skips it
                // and it stays in the map.
                if(task.getState() == CACHE_TASK_STATE.RETRY) {
                    logout("Done.触发重试机制..." + task.getRetryCount());
                    //检查是否可以重试。如果可以重试则执行。如果无法重试则跳出
                    if(NetworkUtils.getNetWorkState() != NetworkUtils.NetWorkEnum.NETWORK_UNAVAILABLE) {
                        // The retry is only attempted when the network is not reported unavailable
                        // and the task still has retries left.
                        if(task.isRetryable()) {
                            //可重试
                            onCache(task);
                        } else {
                            // Remembering the URL makes the next onCache for it post a failure
                            // event immediately instead of starting another download.
                            MediaCacheManager.this.setLastRetryCacheFailUrl(task.getTaskOriginalUrl());
                            logout("Done.重试.发现已达最大重试次数.直接失败");
                            task.setState(CACHE_TASK_STATE.COMPLETE_FAILURE);
                        }
                    } else {
                        logout("Done.重试.发现网络不可用 .直接失败");
                        task.setState(CACHE_TASK_STATE.COMPLETE_FAILURE);
                    }
                }
                CACHE_TASK_STATE state = task.getState();
                // Only finished tasks are removed, and only if the map still holds this very task;
                // a late onDone from a task that was already replaced under the same id leaves the
                // newer task in place.
                if((state == CACHE_TASK_STATE.COMPLETE_SUCCESS || state == CACHE_TASK_STATE.COMPLETE_FAILURE)
                        && mCacheRunnableMap.get(task.getTaskSongId()) == task) {
                    logout("Done.机制 开始");
                    mCacheRunnableMap.remove(task.getTaskSongId());
                    if(task == mLastCacheTask) {
                        mLastCacheTask = null;
                    }
                    // A failure posts the failure event with the last known percentage; a success
                    // clears the remembered failing URL.
                    if(state == CACHE_TASK_STATE.COMPLETE_FAILURE) {
                        //重试都失败了
                        EventProxy.notifyEvent(IEventConstant.EVENT_PLAYER_CACHE_FAILURE, task.getTaskSongId(), task.getTaskPercentage(), task.getTaskOriginalUrl());
                    } else {
                        MediaCacheManager.this.setLastRetryCacheFailUrl(null);
                    }
                    logout("Done.机制完成");
                }
            } finally {
                mCacheRunnableMapLock.unlock();
            }
        }
    };
    private boolean isDebug = false;
    /**
     * isDebug decides whether the logout helpers write debug output.
     */
    protected MediaCacheManager(boolean isDebug) {
        this.isDebug = isDebug;
    }
    /**
     * Looks for "<name>_video" first and then "<name>_audio" in the media cache directory; for
     * name "abc" it checks "abc_video", then "abc_audio". Returns the absolute path of the first
     * that exists, or null when neither exists or the name is empty.
     */
    public static String getCacheFilePath(String name) {
        String returnValue = null;
        if(!TextUtils.isEmpty(name)) {
            File file = new File(SDCardConfig.CACHE_MEDIA, String.format(Locale.ENGLISH, "%1$s_%2$s", name, "video"));
            if(file.exists()) {
                returnValue = file.getAbsolutePath();
            } else {
                file = new File(SDCardConfig.CACHE_MEDIA, String.format(Locale.ENGLISH, "%1$s_%2$s", name, "audio"));
                if(file.exists()) {
                    returnValue = file.getAbsolutePath();
                }
            }
        }
        return returnValue;
    }
    /**
     * Keeps the directory scan off the main thread: on the main looper the work is posted to a
     * background Task, otherwise it runs inline on the caller's thread.
     */
    public static void clean(){
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Task(1,new ITaskHandler() {
                @Override
                public void handler(Task task, int resultCode,
                        Object[] parameter) {
                    cleanBy24Hour();
                }
            }).postToBackground();
        } else {
            cleanBy24Hour();
        }
    }

    /**
     * Deletes regular files in the media cache directory whose last-modified time is 24 hours old
     * or older; subdirectories are not entered. The files removed can include "cache.tmp" and
     * "cache.conf", which drops any saved resume point.
     */
    private static void cleanBy24Hour() {
        File currentCacheMediaDirectory = new File(SDCardConfig.CACHE_MEDIA);
        if (currentCacheMediaDirectory.exists()) {
            File[] currentCacheMediaFile = currentCacheMediaDirectory.listFiles();
            if (currentCacheMediaFile != null) {
                long currentMillis = System.currentTimeMillis();
                // 24 × 3600 × 1000 = 86,400,000 ms; a file modified exactly at that cutoff counts
                // as overdue because the test is <=.
                long hours24millis = 24 * 3600 * 1000;
                long overdue24hoursTimes = currentMillis - hours24millis;

                for (File file : currentCacheMediaFile) {
                    if (file != null && file.isFile()) {
                        long fileLastModifiedTimes = file.lastModified();
                        if (fileLastModifiedTimes <= overdue24hoursTimes) {
                            file.delete();
                        }
                    }
                }
            }
        }
    }

    void logout(String message,Throwable e) {
        if(isDebug) {
            Logger.d(TAG, message, e);
        }
    }

    void logout(String message) {
        if(isDebug) {
            Logger.d(TAG, message);
        }
    }

    /**
     * Unlike the other two variants, this one also logs something outside debug mode: traceLog at
     * info level, without the exception.
     */
    void logout(String message,String traceLog,Exception e) {
        if(isDebug) {
            Logger.d(TAG, message, e);
        } else {
            Logger.i(TAG, traceLog);
        }
    }

    private void setLastRetryCacheFailUrl(String url) {
        mRetryCacheFailUrl = url;
    }
    /**
     * Shuts the pool down first, so onCache(CacheTask) stops resubmitting, then stops every
     * registered task. The keys are copied because each stop reaches onDone, which may remove
     * entries from the map.
     */
    protected void stop() {
        synchronized (this) {
            mDefaultThreadPool.shutdownNow();
            Iterator<String>itor =  new ArrayList<String>(mCacheRunnableMap.keySet()).iterator();
            while(itor.hasNext()) {
                CacheTask task = mCacheRunnableMap.get(itor.next());
                if(task != null) {
                    task.stop();
                }
            }
        }
    }

    /**
     * Stops every registered task except the one keyed by songName. The key copy guards against
     * removals made by onDone while the loop runs.
     */
    protected void stop(String songName) {
        Iterator<String> itor =  new ArrayList<String>(mCacheRunnableMap.keySet()).iterator();
        while(itor.hasNext()) {
            String name = itor.next();
            if(!name.equals(songName)) {
                CacheTask task = mCacheRunnableMap.get(name);
                if(task != null) {
                    task.stop();
                }
            }
        }
    }
    /**
     * Resubmits a task for a retry. It is skipped once stop() has shut the pool down, and the task
     * then stays in RETRY.
     */
    private void onCache(CacheTask task) {
        synchronized (this) {
            if(!mDefaultThreadPool.isShutdown()) {
                mDefaultThreadPool.execute(task);
                mLastCacheTask = task;
            }
        }
    }

    /**
     * Returns the response the proxy should read. This is the running task's response when it is
     * reused, a fresh one for a new task, or null when the URL is the one that last ran out of
     * retries.
     */
    protected ProxyResponseEx onCache(ProxyRequestEx info, Map<String, String> requestHeader) throws MediaCacheManagerException {
        ProxyResponseEx returnValue = null;
        // Null arguments or a request that is not isOk are rejected with
        // MediaCacheManagerException before the lock is taken.
        if(info == null || requestHeader == null || !info.isOk()) {
            throw new MediaCacheManagerException("ProxyRequestInfo is not ok");
        }
        mCacheRunnableMapLock.lock();
        try{
            //判断是否为重试的地址
            if(!TextUtils.isEmpty(mRetryCacheFailUrl) && info.getOriginalUrl().equalsIgnoreCase(mRetryCacheFailUrl)) {
                // A request for the URL whose retries ran out gets a failure event with 0 percent
                // and no task; returnValue stays null.
                logout("发现.当前请求是最近一次不可访问地址");
                EventProxy.notifyEvent(IEventConstant.EVENT_PLAYER_CACHE_FAILURE, info.getFileName(), 0.0F, info.getOriginalUrl());
            } else {
                //非重试地址
                CacheTask cacheRunnable = mCacheRunnableMap.get(info.getFileName());
                if(cacheRunnable != null) {
                    // An existing entry is reused only if it is the most recently submitted task
                    // and has not failed. Any other entry is stopped and removed so a new task can
                    // replace it.
                    if(cacheRunnable == mLastCacheTask) {
                        //相同歌曲
                        logout("发现.相同的缓存任务已经存在");
                        if(cacheRunnable.mState != CACHE_TASK_STATE.COMPLETE_FAILURE){
                            returnValue = cacheRunnable.getProxyResponse();//复用
                            logout("...复用");
                        } else {
                            logout("...强制停止");
                            // stop() calls onDone on this thread while the lock is held. onDone
                            // removes the entry and posts a failure event, so the remove below is
                            // then a no-op.
                            cacheRunnable.stop();
                            mCacheRunnableMap.remove(info.getFileName());
                            cacheRunnable = null;
                        }
                    } else {
                        logout("发现上一个缓存任务尚未完成...强制停止");
                        cacheRunnable.stop();
                        mCacheRunnableMap.remove(info.getFileName());
                        cacheRunnable = null;
                    }

                }
                // A new ProxyResponseEx is created before the task, because the CacheTask
                // constructor attaches the temp file to it.
                if(cacheRunnable == null) {
                    returnValue = new ProxyResponseEx();
                    CacheTask newTask = new CacheTask(info,requestHeader,mICacheRunnableListener, returnValue);
                    mCacheRunnableMap.put(info.getFileName(), newTask);
                    // Unlike onCache(CacheTask), this path does not check whether the pool was
                    // shut down.
                    mDefaultThreadPool.execute(newTask);
                    mLastCacheTask = newTask;
                }
            }

        }finally{
            mCacheRunnableMapLock.unlock();
        }
        return returnValue;
    }
    /**
     * Reports a request as 100 percent cached without starting any download.
     */
    protected void onCache(ProxyRequestEx info) {
        if(info != null && info.isOk()) {
            EventProxy.notifyEvent(IEventConstant.EVENT_PLAYER_CACHE_CHANGE, info.getFileName(), 100.0F, info.getOriginalUrl());
        }
    }
    /**
     * The request only serves as a null check; any non-null request maps to the shared
     * "cache.tmp".
     */
    private File getCacheTempFile(ProxyRequestEx info) {
        File returnValue = null;
        if(info != null) {
            returnValue = getCacheTempFile();
        }
        return returnValue;
    }

    public File getCacheTempFile(String fileName) {
        return new File(SDCardConfig.CACHE_MEDIA, fileName);
    }

    private File getCacheTempFile() {
        return new File(SDCardConfig.CACHE_MEDIA, "cache.tmp");
    }
    /**
     * Final file for a request: "<fileName>_video" for an MV, "<fileName>_audio" otherwise,
     * matching the names getCacheFilePath searches.
     */
    protected File getCacheFile(ProxyRequestEx info) {
        File returnValue = null;
        if(info != null) {
            returnValue = new File(SDCardConfig.CACHE_MEDIA, String.format(Locale.ENGLISH, "%1$s_%2$s", info.getFileName(), info.isMv()?"video":"audio"));
        }
        return returnValue;
    }
    /**
     * Holds the single persisted resume record; each write replaces it, so progress is remembered
     * for one download at a time.
     */
    private File getCacheInfoFile() {
        return new File(SDCardConfig.CACHE_MEDIA, "cache.conf");
    }
    /**
     * Deletes the shared "cache.tmp" if present; in debug mode it also logs whether the delete
     * worked.
     */
    protected void cleanTempFile() {
        File tempFile = getCacheTempFile();
        if(tempFile.exists()) {
            if(isDebug) {
                logout("\t清理临时文件");
                tempFile.delete();
                logout("\t" + (tempFile.exists()?"失败":"成功"));
            } else {
                tempFile.delete();
            }
        }
    }

    /**
     * In-memory form of the resume record: MV flag, total length, bytes received and temp file
     * name, saved to and loaded from "cache.conf".
     */
    private class CacheTaskInfoRecord {
        private boolean isMv = false;
        /**
         * -1 until a full (non-ranged) response sets it from the Content-Length; a ranged response
         * must report the same total or it is rejected.
         */
        private long sizeOfTotal = -1;
        private long sizeOfCurrent = 0;
        private String fileName = null;
        public CacheTaskInfoRecord(boolean isMv,String fileName) {
            this.isMv = isMv;
            this.fileName = fileName;
        }
        public boolean isMv() {
            return isMv;
        }

        public long getSizeOfTotal() {
            return sizeOfTotal;
        }
        public void setSizeOfTotal(long sizeOfTotal) {
            this.sizeOfTotal = sizeOfTotal;
        }
        public long getSizeOfCurrent() {
            return sizeOfCurrent;
        }
        public void setSizeOfCurrent(long sizeOfCurrent) {
            this.sizeOfCurrent = sizeOfCurrent;
        }
        /**
         * Never returns null, so callers can call equals on the result.
         */
        public String getFileName() {
            return fileName==null?"":fileName;
        }
        /**
         * A record with an empty file name is treated as unusable, both when loaded and when
         * chosen in the CacheTask constructor.
         */
        public boolean isOk() {
            return !TextUtils.isEmpty(fileName);
        }

        @Override
        public String toString() {
            return String.format(Locale.ENGLISH, "isMv:%1$s total:%2$d now:%3$d file:%4$s", String.valueOf(isMv), sizeOfTotal, sizeOfCurrent, TextUtils.isEmpty(fileName)?"null":fileName);
        }
    }

    /**
     * One download run, possibly repeated for retries, feeding mProxyResponseEx. The same instance
     * is resubmitted on retry, so its record and retry count carry over.
     */
    private class CacheTask implements Runnable{
        private ProxyRequestEx mProxyRequestInfo;
        private URL mOnlineUrl;
        private ProxyResponseEx mProxyResponseEx;
        private Map<String,String> mHttpRequestHeader = null;
        private File mCacheTempFile = null;
        private File mCacheTargetFile = null;
        private CACHE_TASK_STATE mState = CACHE_TASK_STATE.NOT_START;
        /**
         * Set by stop(), by a total-length mismatch or by a failed final copy. It ends the read
         * loop, and run's finally then treats the task as failed.
         */
        private boolean isCancel = false;
        private int mRetryCount = 0;
        /**
         * Open handle on the temp file during a run; closed and cleared in run's finally.
         */
        private RandomAccessFile mFOS = null;
        /**
         * Its current size drives the Range header of each run, and it is saved after every chunk
         * so a later task can resume.
         */
        private CacheTaskInfoRecord mCacheTaskInfoRecord;
        private HttpURLConnection mCacheHttpConnection;
        private ICacheRunnableListener mICacheRunnableListenter;
        /**
         * Resolves the target file and the temp file. It resumes from a matching saved record when
         * getCacheTaskInfoFromHistory returns one; otherwise it deletes any leftover "cache.tmp"
         * and starts a new record.
         */
        protected CacheTask(ProxyRequestEx info,
                Map<String,String> requestHttpHeader,ICacheRunnableListener listenter,ProxyResponseEx returnResponse) throws MediaCacheManagerException {
            mICacheRunnableListenter = listenter;
            mProxyResponseEx = returnResponse;
            try {
                mProxyRequestInfo = info;
                mOnlineUrl = new URL(info.getUrl());
                mHttpRequestHeader = requestHttpHeader;
                mCacheTargetFile = getCacheFile(info);//真实文件
                // getCacheTaskInfoFromHistory takes mCacheRunnableMapLock, which onCache already
                // holds here; being reentrant, the lock lets this succeed.
                mCacheTaskInfoRecord = getCacheTaskInfoFromHistory(info);//临时文件记录信息，结合临时文件割取使用
                if(mCacheTaskInfoRecord != null && mCacheTaskInfoRecord.isOk()) {
                    //临时文件
                    mCacheTempFile = getCacheTempFile(mCacheTaskInfoRecord.getFileName());
                    logout("对应...缓存记录配置...发现");
                    logout(mCacheTaskInfoRecord.toString());
                } else {
                    logout("无对应...缓存记录配置...新建");
                    mCacheTempFile = getCacheTempFile(info);
                    if(mCacheTempFile.exists()) {
                        //删除临时文件
                        mCacheTempFile.delete();
                    }
                    mCacheTaskInfoRecord = new CacheTaskInfoRecord(info.isMv(), mCacheTempFile.getName());
                }
                // The response is given the temp file so the proxy side can read bytes as they are
                // written.
                mProxyResponseEx.setTempFile(mCacheTempFile);
            } catch (MalformedURLException e) {
                // A URL that cannot be parsed becomes MediaCacheManagerException, so no task is
                // registered.
                throw new MediaCacheManagerException("ProxyRequestInfo is error", e);
            }
        }
        public float getTaskPercentage() {
            return mProxyResponseEx.getResponsePercentage();
        }
        public String getTaskOriginalUrl() {
            return mProxyRequestInfo.getOriginalUrl();
        }
        public String getTaskSongId() {
            return mProxyRequestInfo.getFileName();
        }
        public CACHE_TASK_STATE getState() {
            synchronized (this) {
                return mState;
            }
        }
        public void setState(CACHE_TASK_STATE state) {
            synchronized (this) {
                mState = state;
            }
        }
        public boolean isRetryable() {
            return (mRetryCount < MAX_RETRY_COUNT);
        }

        public int getRetryCount() {
            return mRetryCount;
        }

        /**
         * Runs one download attempt. Every exit path goes through the finally block, which saves
         * progress, sets the final state, wakes waiters and calls onDone.
         */
        @Override
        public void run() {
            // The count is raised only for runs after a retry, so the first run leaves it at 0.
            if(getState() == CACHE_TASK_STATE.RETRY) {
                mRetryCount++;
            }
            setState(CACHE_TASK_STATE.RUNNING);
            isCancel = false;
            InputStream is = null;
            try {
                // Initial connection: 8 s to connect and 30 s per read; redirect hops below use 30
                // s for both.
                mCacheHttpConnection = (HttpURLConnection) mOnlineUrl.openConnection();
                mCacheHttpConnection.setConnectTimeout(8000);
                mCacheHttpConnection.setReadTimeout(30000);
                if(mCacheHttpConnection instanceof HttpsURLConnection) {
                    HttpsURLConnection httpsConnection = (HttpsURLConnection) mCacheHttpConnection;
                    httpsConnection.setSSLSocketFactory(TrustManager.createSslContextForTrustedCertificates().getSocketFactory());
                }
                // Registering the connection with the response lets the proxy side see it; each
                // connection is unregistered when it is replaced or closed.
                mProxyResponseEx.addOnlineHttpURLConnection(mCacheHttpConnection);
                boolean isRanged = false;
                long rangeStartFrom = 0;
                if (mHttpRequestHeader != null) {
                    // Client headers are forwarded except Host, x-wap-profile and Range, and
                    // except client-ip or remote-addr values equal to 127.0.0.1. Range is dropped
                    // because the task sends its own from the saved progress.
                    for (String hkey : mHttpRequestHeader.keySet()) {
                        if (hkey.equalsIgnoreCase("host")) continue;
                        if (hkey.equalsIgnoreCase("x-wap-profile")) continue;
                        if (hkey.equalsIgnoreCase("range")) continue;
                        String hValue = mHttpRequestHeader.get(hkey);
                        if (hkey.equalsIgnoreCase("http-client-ip") && hValue.equalsIgnoreCase("127.0.0.1"))
                            continue;
                        if (hkey.equalsIgnoreCase("remote-addr") && hValue.equalsIgnoreCase("127.0.0.1"))
                            continue;
                        // Any User-Agent value is replaced by "android".
                        if (hkey.equalsIgnoreCase("user-agent")) {
                            hValue = "android";
                        }
                        mCacheHttpConnection.setRequestProperty(hkey, hValue);
                    }
                    //主动提交range头部,尝试实现断点续传
                    if (mCacheTaskInfoRecord.getSizeOfCurrent() > 0) {
                        // With 524288 bytes already saved this sends "bytes=524288-", so only the
                        // rest is fetched. No Range is sent when nothing has been saved.
                        rangeStartFrom = mCacheTaskInfoRecord.getSizeOfCurrent();
                        String rangeValue = String.format(Locale.ENGLISH, "bytes=%1$d-", rangeStartFrom);
                        mCacheHttpConnection.setRequestProperty("range", rangeValue);
                        isRanged = true;
                        logout("主动添加  range  >>  " + rangeValue);
                    }
                }
                mCacheHttpConnection.connect();
                int redirectCount = 0;
                int httpResponseCode = mCacheHttpConnection.getResponseCode();
                logout("Media Cache Response Code >>>" + httpResponseCode);
                // Loops while the code is 3xx (302 / 100 = 3) and fewer than 15 hops were taken.
                // Each hop drops the old connection, then rebuilds headers and Range for the
                // Location URL.
                for (; (httpResponseCode / 100) == 3 && (redirectCount < MAX_REDIRECT_COUNT); redirectCount++) {
                    String nextUrl = mCacheHttpConnection.getHeaderField("Location");
                    mCacheHttpConnection.disconnect();
                    mProxyResponseEx.removeOnlineHttpURLConnection(mCacheHttpConnection);
                    mCacheHttpConnection = (HttpURLConnection) new URL(nextUrl).openConnection();
                    mCacheHttpConnection.setConnectTimeout(30000);
                    mCacheHttpConnection.setReadTimeout(30000);
                    if (mCacheHttpConnection instanceof HttpsURLConnection) {
                        HttpsURLConnection httpsConnection = (HttpsURLConnection) mCacheHttpConnection;
                        httpsConnection.setSSLSocketFactory(TrustManager.createSslContextForTrustedCertificates().getSocketFactory());
                    }
                    mProxyResponseEx.addOnlineHttpURLConnection(mCacheHttpConnection);
                    // The ranged flag and offset are recomputed for the new connection from the
                    // same saved progress.
                    isRanged = false;
                    rangeStartFrom = 0;
                    if (mHttpRequestHeader != null) {
                        for (String hkey : mHttpRequestHeader.keySet()) {
                            if (hkey.equalsIgnoreCase("host")) continue;
                            if (hkey.equalsIgnoreCase("x-wap-profile")) continue;
                            if (hkey.equalsIgnoreCase("range")) continue;
                            String hValue = mHttpRequestHeader.get(hkey);
                            if (hkey.equalsIgnoreCase("http-client-ip") && hValue.equalsIgnoreCase("127.0.0.1"))
                                continue;
                            if (hkey.equalsIgnoreCase("remote-addr") && hValue.equalsIgnoreCase("127.0.0.1"))
                                continue;
                            if (hkey.equalsIgnoreCase("user-agent")) {
                                hValue = "android";
                            }
                            mCacheHttpConnection.setRequestProperty(hkey, hValue);
                        }
                        //主动提交range头部,尝试实现断点续传
                        if (mCacheTaskInfoRecord.getSizeOfCurrent() > 0) {
                            rangeStartFrom = mCacheTaskInfoRecord.getSizeOfCurrent();
                            String rangeValue = String.format(Locale.ENGLISH, "bytes=%1$d-", rangeStartFrom);
                            mCacheHttpConnection.setRequestProperty("range", rangeValue);
                            isRanged = true;
                            logout("主动添加  range  >>  " + rangeValue);
                        }
                    }
                    mCacheHttpConnection.connect();
                    httpResponseCode = mCacheHttpConnection.getResponseCode();
                    logout("Media Cache Response Code >>>" + httpResponseCode);
                }
                NanoHTTPD.Response.IStatus status = NanoHTTPD.Response.Status.lookup(httpResponseCode);
                // Only 2xx codes that NanoHTTPD's Status knows are accepted. Any other code writes
                // nothing, and the finally block then sets RETRY unless the response reports
                // complete.
                if (httpResponseCode >= 200 && httpResponseCode < 300 && status != null) {
                    // A stop() that arrived during connecting skips reading entirely.
                    if (!isCancel) {
                        is = mCacheHttpConnection.getInputStream();
                        onSerResponseStateNormal(isRanged, status, rangeStartFrom, is);
                    }
                }
            }catch (IllegalStateException e) {
                logout("IllegalStateException", "IllegalStateException on cache run", e);
            }catch (ArrayIndexOutOfBoundsException e) {
                logout("ArrayIndexOutOfBoundsException", "ArrayIndexOutOfBoundsException on cache run", e);
            }catch (NullPointerException e) {
                logout("NullPointerException", "NullPointerException on cache run", e);
            }catch (IOException e) {
                logout("IOException", "IOException on cache run", e);
            }catch (Exception e) {
                logout("Exception", "Exception on cache run", e);
            }finally{
                // Cleanup runs whether the run succeeded, failed or was stopped, before the state
                // is decided.
                if(is != null) {
                    try{
                        is.close();
                    }catch(Exception e){
                        logout("IOException", "Connection InputStream IOException", e);
                    }finally{
                        is = null;
                    }
                }
                if(mCacheHttpConnection != null) {
                    try{
                        mCacheHttpConnection.disconnect();
                        if(mProxyResponseEx != null) {
                            mProxyResponseEx.removeOnlineHttpURLConnection(mCacheHttpConnection);
                        }
                    }catch(IllegalStateException e){
                        logout("IllegalStateException","Connection Disconnect IllegalStateException",e);
                    }catch(ArrayIndexOutOfBoundsException e){
                        logout("ArrayIndexOutOfBoundsException","Connection Disconnect ArrayIndexOutOfBoundsException",e);
                    }catch(NullPointerException e){
                        logout("NullPointerException","Connection Disconnect NullPointerException",e);
                    }catch(Exception e){
                        logout("Exception","Connection Disconnect Exception",e);
                    }finally{
                        mCacheHttpConnection = null;
                    }
                }
                // The temp file handle is closed before the record is saved, so the bytes written
                // are on disk alongside the recorded length.
                if(mFOS != null) {
                    try {
                        mFOS.close();
                    } catch (IOException e) {
                        logout("关闭文件读写错误", e);
                    }
                    mFOS = null;
                }
                //记录断点续传的本地文件.以便下次重新读取.不至于全部从头开始
                setCacheTaskInfoToHistory(mCacheTaskInfoRecord);
                // Not cancelled and complete gives COMPLETE_SUCCESS. Not cancelled but incomplete
                // gives RETRY for onDone to handle. Cancelled gives COMPLETE_FAILURE.
                if(!isCancel) {
                    //未被强制停止
                    //任务完成
                    if(mProxyResponseEx.isResponseComplete()) {
                        //全部缓存完毕
                        mProxyResponseEx.setCanceled(false);
                        mState = CACHE_TASK_STATE.COMPLETE_SUCCESS;
                    } else {
                        //未完全接收完毕便停止
                        mProxyResponseEx.setCanceled(false);
                        mState = CACHE_TASK_STATE.RETRY;
                    }
                } else {
                    //被强制停止的.
                    mProxyResponseEx.setCanceled(true);
                    mState = CACHE_TASK_STATE.COMPLETE_FAILURE;
                    // A cancelled task also deletes the final target file.
                    mCacheTargetFile.delete();
                }
                // Waiters are woken before onDone, so a reader blocked on the response sees the
                // final canceled flag.
                onNotifyOfProxyResponseTread();
                if(mICacheRunnableListenter != null) {
                    mICacheRunnableListenter.onDone(this);
                }
            }
        }
        /**
         * Can be called from another thread. Disconnecting the connection unblocks a pending read
         * in run, and isCancel ends its loop. It also calls onDone itself, and run's finally calls
         * onDone again when the run ends.
         */
        protected void stop() {
            isCancel = true;
            if(mCacheHttpConnection != null) {
                try{
                    mCacheHttpConnection.disconnect();
                }catch(IllegalStateException e){
                    logout("IllegalStateException","Connection Disconnect IllegalStateException",e);
                }catch(ArrayIndexOutOfBoundsException e){
                    logout("ArrayIndexOutOfBoundsException","Connection Disconnect ArrayIndexOutOfBoundsException",e);
                }catch(NullPointerException e){
                    logout("NullPointerException","Connection Disconnect NullPointerException",e);
                }catch(Exception e){
                    logout("Exception","Connection Disconnect Exception",e);
                }finally{
                    mCacheHttpConnection = null;
                }
            }
            // Cancel flag, failure state and notifyAll are set under the response's monitor, so a
            // reader waiting on it wakes up seeing the task cancelled.
            synchronized (mProxyResponseEx) {
                mProxyResponseEx.setCanceled(true);
                setState(CACHE_TASK_STATE.COMPLETE_FAILURE);
                if(mICacheRunnableListenter != null) {
                    mICacheRunnableListenter.onDone(this);
                }
                mProxyResponseEx.notifyAll();
                mProxyResponseEx.disconnect();
            }
        }

        public ProxyResponseEx getProxyResponse() {
            return mProxyResponseEx;
        }
        /**
         * Returns the saved record only when its file name and MV flag match the request and the
         * temp file's length equals the recorded total. Any read error yields null, so the task
         * starts fresh.
         */
        private CacheTaskInfoRecord getCacheTaskInfoFromHistory(ProxyRequestEx info){
            CacheTaskInfoRecord returnValue = null;
            if(info != null && info.isOk()) {
                mCacheRunnableMapLock.lock();
                try{
                    File file = getCacheInfoFile();
                    if(file.exists() && file.length() != 0) {
                        FileInputStream fis = null;
                        ObjectInputStream in = null;
                        try{
                            fis = new FileInputStream(file);
                            in = new ObjectInputStream(fis);
                            // The fields are read in the same order setCacheTaskInfoToHistory
                            // writes them: boolean, total, current, UTF name.
                            boolean isMv = in.readBoolean();
                            long total  = in.readLong();
                            long current  = in.readLong();
                            String fileName  = in.readUTF();
                            CacheTaskInfoRecord taskInfo = new CacheTaskInfoRecord(isMv, fileName);
                            taskInfo.setSizeOfTotal(total);
                            taskInfo.setSizeOfCurrent(current);
                            //对码
                            if(taskInfo != null && taskInfo.isOk()
                                    && taskInfo.getFileName().equals(info.getFileName()) && taskInfo.isMv() == info.isMv()) {
                                //判断文件的实际长度与记录是否一致
                                File cacheTempFile = getCacheTempFile(taskInfo.getFileName());
                                // A non-ranged download preallocates the temp file to the content
                                // length with setLength, so a matching length shows the file
                                // belongs to this record.
                                if(cacheTempFile.length() == taskInfo.sizeOfTotal) {
                                    returnValue = taskInfo;
                                }
                            }
                        }catch(FileNotFoundException e){
                            returnValue = null;
                        }catch(StreamCorruptedException e){
                            returnValue = null;
                        }catch (IOException e) {
                            returnValue = null;
                        }finally{
                            if(fis != null) {
                                try{fis.close();}catch (IOException e) {}
                            }
                            if(in != null) {
                                try {in.close();} catch (IOException e) {}
                            }
                        }
                    }
                }finally {
                    mCacheRunnableMapLock.unlock();
                }
            }
            return returnValue;
        }
        /**
         * Overwrites "cache.conf" with the given record under mCacheRunnableMapLock. It is called
         * after every chunk, after headers arrive and at the end of each run.
         */
        private void setCacheTaskInfoToHistory(CacheTaskInfoRecord info){
            if(info != null) {
                boolean isSaveError = false;
                // The lock is taken before the try, and the finally releases it on every path.
                mCacheRunnableMapLock.lock();
                File file = getCacheInfoFile();
                FileOutputStream fos = null;
                ObjectOutputStream objectOut = null;
                try{
                    if(IS_RECORD_TOTAL_LENGTH_ON_FILE) {
                        fos = new FileOutputStream(file);
                        objectOut = new ObjectOutputStream(fos);
                        objectOut.writeBoolean(info.isMv());
                        objectOut.writeLong(info.getSizeOfTotal());
                        objectOut.writeLong(info.getSizeOfCurrent());
                        objectOut.writeUTF(info.getFileName());
                        objectOut.flush();
                        fos.flush();
                    }
                }catch(FileNotFoundException e){
                    isSaveError = true;
                }catch(IOException e) {
                    isSaveError = true;
                }finally{
                    if(fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                        }
                    }
                    if(objectOut != null) {
                        try {
                            objectOut.close();
                        } catch (IOException e) {
                        }
                    }
                    // A failed write deletes the file, so a partial record is not loaded later.
                    if(isSaveError && file.exists()) {
                        file.delete();
                    }
                    mCacheRunnableMapLock.unlock();
                }
            }
        }
        /**
         * Wakes every thread waiting on the response's monitor so it can re-check how much data is
         * available.
         */
        private void onNotifyOfProxyResponseTread() {
            if(mProxyResponseEx != null) {
                synchronized (mProxyResponseEx) {
                    mProxyResponseEx.notifyAll();
                }
            }
        }
        /**
         * Sets up the response for a full or ranged reply, then copies the body into the temp file
         * chunk by chunk, publishing progress and waking readers. A complete download is copied to
         * the final file at the end.
         */
        private void onSerResponseStateNormal(boolean isRanged,NanoHTTPD.Response.IStatus status,long rangeStartFrom,InputStream is)throws IOException{
            Map<String, List<String>> httpResponseHeader = mCacheHttpConnection.getHeaderFields();
            // getContentLength returns -1 when the server sends no length; that value is then
            // stored as the total and the temp file is not preallocated.
            long contentLength = mCacheHttpConnection.getContentLength();
            // A full reply resets the total to its Content-Length and saves it immediately, before
            // any body bytes arrive.
            if (!isRanged) {
                mCacheTaskInfoRecord.setSizeOfTotal(contentLength);
                mProxyResponseEx.setInfo(status, httpResponseHeader, contentLength, mOnlineUrl);
                //记录断点续传的本地文件长度与总长度.以便下次重新读取.不至于全部从头开始
                setCacheTaskInfoToHistory(mCacheTaskInfoRecord);
            } else {
                // From the parsed Content-Range, element 0 becomes the write offset and element 2
                // must equal the recorded total.
                long[] ranges = ProxyUtils.getResolveRangeInfoFromResponseHeader(httpResponseHeader.get("Content-Range").toString());
                if (rangeStartFrom != ranges[0]) {
                    rangeStartFrom = ranges[0];
                }
                // A different total means the remote file no longer matches the saved bytes.
                // Cancelling here skips the body, and run's finally marks the task failed and
                // deletes the target.
                if(ranges[2] == mCacheTaskInfoRecord.getSizeOfTotal()) {
                    mProxyResponseEx.setInfo(status, httpResponseHeader, mCacheTaskInfoRecord.getSizeOfTotal(), ranges[0], mOnlineUrl);
                } else {
                    //总长度与记录不一致,停止接收
                    isCancel = true;
                }
            }
            if (!isCancel) {
                if(!mCacheTempFile.exists()) {
                    File parentFile = mCacheTempFile.getParentFile();
                    if(parentFile != null) {
                        //防止无父级目录
                        parentFile.mkdirs();
                    }
                }
                mFOS = new RandomAccessFile(mCacheTempFile, "rw");
                // A ranged reply writes from its start offset onward; a full reply with a known
                // length first sizes the file to that length.
                if (isRanged) {
                    mFOS.seek(rangeStartFrom);
                } else if (contentLength > 0) {
                    mFOS.setLength(contentLength);
                }
                // Each read takes up to 1,048,576 bytes.
                byte[] buff = new byte[1024 * 1024];
                int read = 0;
                long lastShowFileWriteLogTime = 0;
                // The read happens before the cancel check, so after a cancel one more chunk may
                // be read but it is never written.
                while ((read = is.read(buff)) != -1 && !isCancel) {
                    mFOS.write(buff, 0, read);
                    //统计告知
                    mProxyResponseEx.setResponseLength(read);
                    // The record's current size follows the response's running total and is saved
                    // after each chunk, so a stop or crash can resume from the last written chunk.
                    mCacheTaskInfoRecord.setSizeOfCurrent(mProxyResponseEx.getResponseLength());//记录断点续传的本地文件长度与总长度.以便下次重新读取.不至于全部从头开始
                    setCacheTaskInfoToHistory(mCacheTaskInfoRecord);
                    long now = System.currentTimeMillis();
                    // Progress events are limited to one per second, and the first chunk always
                    // posts one. With chunks at 0, 400 and 1200 ms, events go out at 0 and 1200.
                    if(lastShowFileWriteLogTime == 0 || (now - lastShowFileWriteLogTime) > 1000) {
                        lastShowFileWriteLogTime = now;
                        if(mProxyResponseEx.getCacheFileLength() > 0) {
                            EventProxy.notifyEvent(IEventConstant.EVENT_PLAYER_CACHE_CHANGE, mProxyRequestInfo.getFileName(), mProxyResponseEx.getResponsePercentage(), mProxyRequestInfo.getOriginalUrl());
                            if (isDebug) {
                                Logger.w("receive percentage", mProxyResponseEx.getResponseLength()+"/"+mProxyResponseEx.getCacheFileLength()+"    "+mProxyResponseEx.getResponsePercentage());
                            }
                        } else {
                            if (isDebug) {
                                Logger.w("receive percentage", mProxyResponseEx.getResponseLength()+"/"+mProxyResponseEx.getCacheFileLength()+"    "+mProxyResponseEx.getResponsePercentage());
                            }
                        }
                    }

                    //达到可返回的数据量时唤醒等待的响应线程
                    if(mProxyResponseEx.getCacheFileLength() > 0) {
                        // With a known file length, a full reply wakes readers once the percentage
                        // exceeds 1.0. A ranged reply wakes them once the received length exceeds
                        // the start offset.
                        if(!isRanged) {
                            if (mProxyResponseEx.getResponsePercentage() > 1.0F) {
                                onNotifyOfProxyResponseTread();
                            }
                        } else {
                            if(mProxyResponseEx.getResponseLength() > rangeStartFrom) {
                                onNotifyOfProxyResponseTread();
                            }
                        }
                    } else {
                        //未设置.检测是否超出  100k
                        if(!isRanged) {
                            // With no known length, a full reply wakes readers after more than
                            // 102,400 bytes (100 KiB); a ranged reply uses the same offset test as
                            // above.
                            if (mProxyResponseEx.getResponseLength() > 1024 * 100) {
                                onNotifyOfProxyResponseTread();
                            }
                        } else {
                            if(mProxyResponseEx.getResponseLength() > rangeStartFrom) {
                                onNotifyOfProxyResponseTread();
                            }
                        }
                    }
                    // While incomplete, the response may require bandwidth support; the time
                    // checkBandwidthSupport takes is measured only for logging.
                    if (!mProxyResponseEx.isResponseComplete() && mProxyResponseEx.isNeedBandwidthSupport()) {
                        long nowWait = System.currentTimeMillis();
                        if (mProxyResponseEx.checkBandwidthSupport()) {
                            logout("...发现需要带宽支持模式启动.");
                            long difTime = System.currentTimeMillis() - nowWait;
                            logout("...发现需要带宽支持模式启动.时间差:" + difTime);
                        }
                    }
                }
                //告知整个进度
                if(mProxyResponseEx.getCacheFileLength() > 0) {
                    // One last progress event after the loop, so the final percentage is reported
                    // even inside the one-second limit.
                    EventProxy.notifyEvent(IEventConstant.EVENT_PLAYER_CACHE_CHANGE, mProxyRequestInfo.getFileName(), mProxyResponseEx.getResponsePercentage(), mProxyRequestInfo.getOriginalUrl());
                    if (isDebug) {
                        Logger.w("receive percentage", mProxyResponseEx.getResponseLength()+"/"+mProxyResponseEx.getCacheFileLength()+"    "+mProxyResponseEx.getResponsePercentage());
                    }
                }
                try {
                    is.close();
                } catch (IOException e) {
                    logout("缓存完成.完毕输入流异常", e);
                }
                // Only a complete response is copied to the final "<name>_audio" or "<name>_video"
                // file, under a temporary name first and then renamed, so the final name never shows
                // a half-copied file. A failed copy is treated as a cancel, so run marks the task
                // failed and deletes the target.
                if (mProxyResponseEx.isResponseComplete()) {
                    File copy = new File(mCacheTargetFile.getPath() + ".tmp");
                    copy.delete();
                    if (SDCardUtils.copyFile(mCacheTempFile, copy) && copy.renameTo(mCacheTargetFile)) {
                        //复制到正式文件中成功
                        logout("缓存完成.从临时文件复制到目标文件");
                    } else {
                        logout("缓存完成.复制失败");
                        isCancel = true;
                    }
                    // Readers are woken again after the copy attempt, so they see the completed
                    // response.
                    onNotifyOfProxyResponseTread();
                }
            }
        }
    }

    /**
     * Receives each task when its run ends or when it is stopped; the manager's implementation
     * handles retries and eviction.
     */
    interface ICacheRunnableListener {
        void onDone(CacheTask task);
    }
}
