/*
 * Downloads several URLs in order into one directory, opening each connection itself. It follows
 * 301 and 302 replies by reading the Location header and reconnecting until some other response
 * arrives, then streams that body to a file named from the original URL. Cancel and the cumulative
 * downloaded count are shared across all files. Each file is deleted and recreated before its URL
 * is resolved. An empty URL or a connect error is reported, and the outer loop then goes on to the
 * next URL.
 */
package com.wu.main.tools.haochang.file.download;

import android.text.TextUtils;

import com.dravoza.haochang.utils.SDCardUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * 多个普通下载线程
 */

class MultiManualRedirectDownloadRunnable extends BaseDownloadRunnable {

    private String urls[];

    private String directory;

    MultiManualRedirectDownloadRunnable(long downloadId,
                           String urls[],
                           String directory,
                           DownloadListener downloadListener) {

        this.downloadId = downloadId;
        this.urls = urls;
        this.directory = directory;
        this.downloadListener = downloadListener;

    }

    @Override
    public void run() {

        System.out.println("MultiDownloadRunnable.run  当前下载线程下载文件数量： "+urls.length);


        for(int i=0; i<urls.length; ++i){

            String url = urls[i];

            // The name comes from urls[i] before any redirect, so a redirected file keeps its
            // first name.
            String local = directory + File.separator + SDCardUtils.getFilenameWithPath(url,true);

            SDCardUtils.deletePath(local);//如果存在，先删除
            File localFile = new File(local);
            if (!SDCardUtils.createFile(localFile) && localFile.canWrite()) {
                if(downloadListener!=null)
                    downloadListener.onFail(downloadId,"创建目标本地文件失败" );
                return;
            }

            InputStream is =null;
            FileOutputStream fos =null;

            HttpURLConnection connection = null;

            // Set to false when the URL is empty or connecting throws. This lets the streaming
            // step below be skipped without leaving the outer loop.
            boolean canDownload  = true;

            // 手动跟随 301/302 重定向
            while (true){
                if(cancel){
                    if(downloadListener!=null)downloadListener.onCancel(downloadId, url, directory);
                    return;
                }

                if(TextUtils.isEmpty(url)){
                    canDownload = false;
                    if(downloadListener!=null)downloadListener.onFail(downloadId, "下载地址为空  " + url );
                    break;
                }

                try {
                    URL serviceUrl = new URL(url);

                    if(url.toLowerCase().startsWith("https")){
                        HttpsURLConnection httpsConn = (HttpsURLConnection) serviceUrl.openConnection();
                        httpsConn.setDoInput(true);
                        httpsConn.setRequestMethod("GET");
                        httpsConn.setInstanceFollowRedirects(true);

                        connection = httpsConn;
                    }else {
                        connection = (HttpURLConnection) serviceUrl.openConnection();
                    }

                    // These apply to every hop: 15 s to connect, and 5 s for each read, including
                    // the chunk reads below.
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(5000);
                    connection.connect();

                    // Any status other than 301 or 302 ends the loop, errors included. For a 4xx
                    // status, HttpURLConnection's getInputStream then throws, and the streaming
                    // catch below reports it.
                    if(connection.getResponseCode() != HttpURLConnection.HTTP_MOVED_PERM && connection.getResponseCode() != HttpURLConnection.HTTP_MOVED_TEMP){
                        break;
                    }
                    // The Location value becomes the URL for the next pass; other redirect codes
                    // such as 303 or 307 are not followed here.
                    url = connection.getHeaderField("Location");
                } catch (Exception e) {
                    if(downloadListener!=null)downloadListener.onFail(downloadId,"下载异常 "+e.toString());
                    e.printStackTrace();
                    canDownload = false;
                    break;
                }
            }

            if(canDownload){
                try {

                    int len;
                    fos = new FileOutputStream(localFile);
                    byte buf[] = new byte[1024];

                    is = connection.getInputStream();
                    while (!cancel) {
                        len = is.read(buf);
                        if (len == -1) {
                            break;//下载完毕
                        }

                        fos.write(buf, 0, len);

                        // This count keeps growing across files, as in MultiDownloadRunnable.
                        downloaded += len;

                        if(downloadListener!=null)downloadListener.onDownloading(downloadId,total,downloaded);
                    }

                    if (cancel) {//取消状态下
                        if(downloadListener!=null)downloadListener.onCancel(downloadId, url, directory);
                        return;
                    }

                    // Success needs only the last URL to complete, and it reports that URL after
                    // redirects with an empty name.
                    if(i==urls.length-1){
                        if(downloadListener!=null)downloadListener.onSuccess(downloadId,"", url,directory);
                    }

                } catch (Exception e) {
                    if(downloadListener!=null)downloadListener.onFail(downloadId,"下载异常 "+e.toString());
                    e.printStackTrace();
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

    }

    @Override
    public void cancel() {
        // The flag is checked before every redirect hop and every chunk, so a cancel takes effect
        // at the next of either.
        cancel = true;
    }
}
