package com.wu.main.tools.haochang.file.download;

/**
 * Subclasses must implement onFail and onSuccess. Progress and cancel callbacks default to doing
 * nothing.
 */
public abstract class DownloadListener {


    private int type = 1;

    /**
     * 下载进度
     *
     * @param id            下载id
     * @param totalByteSize 文件总大小
     * @param byteSize      当前进度大小
     */
    protected void onDownloading(long id, long totalByteSize, long byteSize) {
    }

    /**
     * 下载失败
     *
     * @param id      下载id
     * @param message 失败原因
     */
    protected abstract void onFail(long id, String message);

    /**
     * 下载成功
     *
     * @param id          下载id
     * @param name        下载名字
     * @param url         下载链接
     * @param localFolder 本地文件夹
     */
    protected abstract void onSuccess(long id, String name, String url, String localFolder);

    /**
     * 取消下载
     *
     * @param id          下载id
     * @param url         下载链接
     * @param localFolder 本地文件夹
     */
    protected void onCancel(long id, String url, String localFolder) {

    }
}
