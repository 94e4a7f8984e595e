package com.dravoza.haochang.tools.image.cache.disc;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 硬盘存储文件的接口
 */
public interface DiskCache {

    /**
     * 获取缓存目录
     *
     * @return Directory for cached files
     */
    File getDirectory();

    /**
     * Returns file object associated with incoming URI
     *
     * @param imageUri Original image URI
     * @return File of cached image
     */
    File get(String imageUri);

    /**
     * 保存流到硬盘
     * Saves image stream in DiskCache.
     *
     * @param imageUri    Original image URI
     * @param imageStream Input stream of image
     * @param listener    Listener of copying process
     * @return <b>true</b> - if image was saved successfully; <b>false</b> - if
     * image wasn't saved in DiskCache.
     * @throws IOException
     */
    boolean save(String imageUri, InputStream imageStream, IoUtils.CopyListener listener) throws IOException;

    /**
     * Saves bitmap in DiskCache.
     *
     * @param imageUri Original image URI
     * @param bitmap   Image bitmap
     * @return <b>true</b> - if image was saved successfully; <b>false</b> - if
     * image wasn't saved in DiskCache.
     * @throws IOException
     */
    boolean save(String imageUri, Bitmap bitmap) throws IOException;

    /**
     * 删除指定的文件
     * @param imageUri Original image URI
     * @return whether the file was removed
     */
    boolean remove(String imageUri);

    /**
     * Closes disk cache and releases resources
     */
    void close();

    /**
     * 清空硬盘缓存文件
     */
    void clear();
}
