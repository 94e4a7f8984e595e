/*
 * Sets up the shared Universal Image Loader and builds its display options. initImageLoader must
 * run once before images are shown: it first fills the static options (memory and disk caching,
 * RGB_565 pixels), then sizes the memory cache from the app's memory class and initializes the
 * global ImageLoader with those defaults. getBuilder gives callers a builder with the same caching
 * settings, plus an optional placeholder drawable.
 */
package com.wu.main.app.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.wu.main.JiaoChangApplication;
import com.wu.main.app.config.DeviceConfig;
import com.wu.main.app.config.SDCardConfig;

import java.io.File;

public class LoadImageUtils {
    public static LoadImageUtils instance;
    public static DisplayImageOptions options = null;

    /**
     * Creates the shared instance on first use; the null check is repeated inside the class lock
     * so two threads arriving together do not both construct one.
     */
    public static LoadImageUtils getInstance() {
        if (instance == null) {
            synchronized (LoadImageUtils.class) {
                if (instance == null) {
                    instance = new LoadImageUtils();
                }
            }
        }

        return instance;
    }

    /**
     * A resId of 0 or below leaves all placeholders unset; a positive id is shown for an empty
     * URI, on failure and while loading. Needs JiaoChangApplication.appContext to be set.
     */
    public static DisplayImageOptions.Builder getBuilder(int resId) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // 描述内存的缓存设置
        builder.cacheInMemory(true);
        // 描述磁盘的缓存设置
        builder.cacheOnDisc(true);

        // 下载前的延迟时间：毫秒
        builder.delayBeforeLoading(0);

        // RGB_565 stores 2 bytes per pixel with no alpha, halving bitmap memory compared with
        // ARGB_8888.
        builder.bitmapConfig(Bitmap.Config.RGB_565);

        if (resId > 0) {
            Drawable defaultDrawable = JiaoChangApplication.appContext.getResources().getDrawable(resId);
            builder.showImageForEmptyUri(defaultDrawable)
                   .showImageOnFail(defaultDrawable)
                   .showImageOnLoading(defaultDrawable);
        }

        return builder;
    }

    /**
     * Same caching settings with no placeholder images.
     */
    public static DisplayImageOptions.Builder getBuilder() {
        return getBuilder(0);
    }

    public static void initImageLoader(Context context) {

        // Must come first: the options built here become the loader's default display options just
        // below.
        setOptions();

        // 取应用内存级别的八分之一作为内存缓存大小
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int memClass = manager.getMemoryClass();
        System.out.println("memClass:" + memClass);
        // The multiply happens before the divide, in bytes; a memory class of 64 MB gives
        // 1024*1024*64/8 = 8388608 bytes, an 8 MB cache.
        int cacheSize = 1024 * 1024 * memClass / 8;

        // LIFO loads the most recently requested image first, three worker threads run below
        // normal priority, disk copies are limited to screen size, and each image keeps one size
        // in memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                .defaultDisplayImageOptions(options)
                .discCacheExtraOptions(DeviceConfig.displayWidthPixels(),
                        DeviceConfig.displayHeightPixels(), null)
                .denyCacheImageMultipleSizesInMemory()
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .threadPoolSize(3)
                .discCache(new UnlimitedDiskCache(new File(SDCardConfig.IMAGE_CACHE_DISC_PATH)))
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .discCacheFileCount(1000)
                .memoryCacheSize(cacheSize)
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    public void clearImageLoader() {
    }

    private static void setOptions() {
            // Unlike getBuilder, these defaults do not reset the view before loading, so the old
            // image stays until the new one arrives.
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisc(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .resetViewBeforeLoading(false)
                    .build();
    }
}
