/*
 * Base for download tasks: holds the id, byte counts and cancel flag that DownloadManager reads
 * when reporting queued progress, tracks whether run has been entered, and builds HTTP or HTTPS
 * connections with fixed timeouts.
 */
package com.wu.main.tools.haochang.file.download;

import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

abstract class BaseDownloadRunnable implements Runnable {

    long total = 0;//文件大小
    long downloadId;//下载id
    long downloaded = 0;    //下载大小
    boolean cancel = false; //取消下载

    /**
     * Starts true and only run clears it, so isDownloading tells whether the task has begun
     * executing, not whether bytes are flowing.
     */
    private boolean isWaiting = true;   //等待下载

    DownloadListener downloadListener = null;

    @Override
    public void run() {
        isWaiting = false;
    }

    /**
     * 取消下载
     */
    public void cancel() {
        cancel = true;
    }

    /**
     * 获取下载ID
     *
     * @return ID
     */
    public long getDownloadId() {
        return downloadId;
    }

    /**
     * 是否开始下载
     *
     * @return TRUE-开始下载
     */
    public boolean isDownloading() {
        return !isWaiting;
    }

    /**
     * 获取一个HttpURLConnection连接(包括Https/Http)
     *
     * @param url 连接地址
     * @return HttpURLConnection连接
     * @throws Exception 连接异常
     */
    protected HttpURLConnection getConnection(String url) throws Exception {
        HttpURLConnection urlConnection;
        URL sourceUrl = new URL(url);
        // The scheme check ignores case; for an https address openConnection returns an
        // HttpsURLConnection, which the cast relies on.
        if (url.toLowerCase().startsWith("https")) {
            HttpsURLConnection connection = (HttpsURLConnection) sourceUrl.openConnection();
            connection.setDoInput(true);
            connection.setRequestMethod("GET");
            connection.setInstanceFollowRedirects(true);
            urlConnection = connection;
        } else {
            urlConnection = (HttpURLConnection) sourceUrl.openConnection();
        }
        // Applied in both branches: 8 seconds to connect, 30 seconds between reads.
        urlConnection.setConnectTimeout(8000);
        urlConnection.setReadTimeout(30000);
        return urlConnection;
    }

}
