/*
 * Downloads one URL to one local file on whatever thread runs it, streaming the body in 1 KB
 * chunks. It reports through the listener: progress after every chunk, then a cancel, success or
 * failure callback. The download id, listener, cancel flag, total and connection helper all come
 * from BaseDownloadRunnable.
 */
package com.wu.main.tools.haochang.file.download;

import android.text.TextUtils;

import com.dravoza.haochang.utils.SDCardUtils;
import com.wu.main.app.utils.TimeUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

/**
 * 单个文件下载
 */

class DownloadRunnable extends BaseDownloadRunnable {

    private String url;
    private String local;

    DownloadRunnable(long downloadId, String url, String local, DownloadListener downloadListener) {
        this.downloadId = downloadId;
        this.url = url;
        this.local = local;
        this.downloadListener = downloadListener;
        // A negative id is replaced by the current time in milliseconds, so a caller can pass -1
        // and still get an id for the callbacks.
        if(downloadId < 0){
            this.downloadId = TimeUtils.getCurrentTimeMilli();
        }
    }

    @Override
    public void run() {

        // A null or empty URL fails at once, before any file is touched.
        if(TextUtils.isEmpty(url)){
            if(downloadListener!=null)downloadListener.onFail(downloadId,"下载地址为空" );
            return;
        }

        InputStream is =null;
        FileOutputStream fos =null;
        try {
            // Opening the connection comes before the delete, so if getConnection throws, any
            // existing local file is left as it was.
            URLConnection connection = getConnection(url);

            SDCardUtils.deletePath(local);//如果存在，先删除

            File localFile = new File(local);
            if (!SDCardUtils.createFile(localFile)) {
                if(downloadListener!=null)
                    downloadListener.onFail(downloadId,"创建目标本地文件失败" );
                return;
            }

            int len;
            fos = new FileOutputStream(localFile);
            byte buf[] = new byte[1024];
            // getContentLength returns -1 when the server sends no length, and the listener then
            // receives -1 as the total.
            total = connection.getContentLength();
            long downloadLen = 0;
            connection.connect();

            is = connection.getInputStream();
            // The cancel flag is read before each chunk, so a cancel takes effect within one 1 KB
            // read.
            while (!cancel) {
                len = is.read(buf);
                if (len == -1) {
                    break;
                }

                fos.write(buf, 0, len);
                downloadLen += len;
                if(downloadListener!=null)downloadListener.onDownloading(downloadId,total,downloadLen);
            }

            // Checked again after the loop to tell a cancel apart from the end of the stream,
            // since both leave it.
            if (cancel) {//取消状态下
                if(downloadListener!=null)downloadListener.onCancel(downloadId,url,local);
                return;
            }

            // The name argument is empty because a single download has no name.
            if(downloadListener!=null)downloadListener.onSuccess(downloadId,"",url,local);

        } catch (Exception e) {
            if(downloadListener!=null)downloadListener.onFail(downloadId,"下载异常 "+e.toString());
            e.printStackTrace();
        } finally {

            // Both streams are closed even after a failure or cancel; an error on close is only
            // printed.
            if(is!=null){
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if(fos!=null){
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


}
