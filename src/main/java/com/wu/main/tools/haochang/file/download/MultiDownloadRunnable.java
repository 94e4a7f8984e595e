/*
 * Downloads several URLs one after another into one directory, naming each file from its URL. One
 * cancel flag and one running byte count, downloaded, are shared by every file, so progress is
 * cumulative over the whole batch. The batch stops at the first empty URL, file creation failure,
 * exception or cancel, and files already finished stay on disk. Success is reported once, after
 * the last URL, and carries courseName.
 */
package com.wu.main.tools.haochang.file.download;

import android.text.TextUtils;

import com.dravoza.haochang.utils.SDCardUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * 多个普通下载线程
 */

class MultiDownloadRunnable extends BaseDownloadRunnable{

    /**
     * Passed back only in the final onSuccess callback.
     */
    private String courseName;
    private String urls[];

    private String directory;

    /**
     * Unlike DownloadRunnable, a negative id is kept as given.
     */
    MultiDownloadRunnable( long downloadId,
                                  String name,
                                  String urls[],
                                  String directory,
                                  DownloadListener downloadListener) {

        this.downloadId = downloadId;
        this.courseName = name;
        this.urls = urls;
        this.directory = directory;
        this.downloadListener = downloadListener;

    }

    @Override
    public void run() {

        // urls must be non-null, since its length is read here before anything else.
        System.out.println("MultiDownloadRunnable.run  当前下载线程下载文件数量： "+urls.length);

        HttpURLConnection httpURLConnection = null;

        for(int i=0; i<urls.length; ++i){

            // Checked before each file, so the cancel callback names the URL that has not started
            // yet.
            if(cancel){
                if(downloadListener!=null)downloadListener.onCancel(downloadId, urls[i], directory);
                return;
            }

            String url = urls[i];

            // An empty URL ends the whole batch with a failure; the files before it are not rolled
            // back.
            if(TextUtils.isEmpty(url)){
                if(downloadListener!=null)downloadListener.onFail(downloadId, "下载地址为空  " + url );
                return;
            }

            // Each target path is the directory plus a file name that SDCardUtils derives from the
            // URL.
            String local = directory + File.separator + SDCardUtils.getFilenameWithPath(url,true);

            InputStream is =null;
            FileOutputStream fos =null;
            try {
                httpURLConnection = getConnection(url);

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
                httpURLConnection.connect();

                is = httpURLConnection.getInputStream();
                while (!cancel) {
                    len = is.read(buf);
                    if (len == -1) {
                        break;
                    }

                    fos.write(buf, 0, len);

                    // downloaded is not reset between files. For example, files of 3000 and 2000
                    // bytes end with a progress value of 5000. total is passed as the inherited
                    // value, because this class never sets it.
                    downloaded += len;

                    if(downloadListener!=null)downloadListener.onDownloading(downloadId,total,downloaded);
                }

                if (cancel) {//取消状态下
                    if(downloadListener!=null)downloadListener.onCancel(downloadId, urls[i], directory);
                    return;
                }

                // Success fires only after the last index. With an empty urls array the loop never
                // runs and no callback is made.
                if(i==urls.length-1){
                    if(downloadListener!=null)downloadListener.onSuccess(downloadId,courseName, url,directory);
                }

            } catch (Exception e) {
                if(downloadListener!=null)downloadListener.onFail(downloadId,"下载异常 "+e.toString());
                e.printStackTrace();
                // The partial file of the failing URL is deleted, and the rest of the batch is
                // skipped.
                SDCardUtils.deletePath(local);//异常发生时，删除文件
                return;
            } finally {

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

    @Override
    public void cancel() {
        // Only sets the flag; the running loop sees it before the next chunk or the next file.
        cancel = true;
    }
}
