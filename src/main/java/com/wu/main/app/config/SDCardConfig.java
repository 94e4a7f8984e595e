/*
 * Builds the app's folder layout on external storage as path strings under a fixed app folder
 * beneath the storage root, and its static methods add per-user, per-course or per-id folders to
 * that layout. Most paths end with a separator so that a file name can be appended;
 * SHARE_APP_ICON, APP_LAUNCHER and the four log paths do not. Fields are joined in declaration
 * order when the class loads, so reassigning a non-final field such as CACHE_PATH later does not
 * move paths already built from it. ROOT_ENABLE is true only when the root is non-null and exists.
 * APP_LAUNCHER includes AppConfig.appVersionCode(), so each app version gets its own launcher
 * image name.
 */
package com.wu.main.app.config;

import android.os.Environment;

import com.wu.main.app.base.BaseUserInfo;

import java.io.File;

/**
 * SD卡跟目录
 *
 */
public class SDCardConfig {
    /**
     * SD卡根目录
     */
    public static final File ROOT_FILE = Environment
            .getExternalStorageDirectory();

    /**
     * SD卡能使用
     */
    public static final boolean ROOT_ENABLE = ROOT_FILE == null ? false
            : ROOT_FILE.exists();

    /**
     * APP在SD卡的目录
     */
    public static final String APP_PATH = ROOT_FILE + File.separator
            + "jiaochang" + File.separator;

    /**
     * 分享图片路径
     */
    public static final String SHARE_PIC_PATH = APP_PATH + "share"
            + File.separator;
    /**
     * 分享apk图标
     */
    public static final String SHARE_APP_ICON = APP_PATH + "share"
            + File.separator + "app_icon.jpg";

    /**
     * 相册路径
     */
    public static final String PHOTO = APP_PATH + "photo" + File.separator;

    /**
     * 照片缓存文件夹路径
     */
    public static final String IMAGE_CACHE_DISC_PATH = PHOTO + "cache"
            + File.separator;
    /**
     * 相机、相册选择之间的缓存路径
     */
    public static final String CAMERA_ALBUM_TEMP_PATH = PHOTO + "tempPhoto"
            + File.separator;
    /**
     * APP日志路径
     */
    public static final String APPLICATION_SYSTEM_LOG = APP_PATH + "log"
            + File.separator;

    /**
     * 崩溃日志路径
     */
    public static final String CRASH_LOG = APPLICATION_SYSTEM_LOG + "crash";

    /**
     * 运行日志路径
     */
    public static final String APP_RUN_LOG = APPLICATION_SYSTEM_LOG
            + "runner_log";

    /**
     * 网易日志路径
     */
    public static final String NE_RUN_LOG = APPLICATION_SYSTEM_LOG
            + "runner_log" + File.separator + "netEase";

    /**
     * 腾讯日志路径
     */
    public static final String TIM_RUN_LOG = APPLICATION_SYSTEM_LOG
            + "runner_log" + File.separator + "tencent";

    /**
     * 音频相关
     */
    public static final String RECORDER_PATH = APP_PATH + "recoder"
            + File.separator;

    /**
     * 课程录制音频根路径
     */
    private static final String PRACTISE_PATH = RECORDER_PATH + "practise"
            + File.separator;

    /**
     * 音频文件根路径
     */
    public static final String AUDIO_PATH = RECORDER_PATH + "audio"
            + File.separator;

    /**
     * 课程引导音路径
     */
    public static final String GUIDE_AUDIO_PATH = RECORDER_PATH + "guide"
            + File.separator;

    /**
     * 资源路径
     */
    public static final String RESOURCE_PATH = APP_PATH + "resource"
            + File.separator;

    /**
     * 检测资源路径
     */
    public static final String RESOURCE_DETECTION_PATH = APP_PATH + "resource"
            + File.separator + "detection" + File.separator;

    /**
     * 缓存相关
     */
    public static String CACHE_PATH = APP_PATH + "cache" + File.separator;
    /**
     * 录音缓存文件夹路径
     */
    public static String RECORD_TEMP_PATH = CACHE_PATH + "temp"
            + File.separator;

    /**
     * 媒体缓存路径
     */
    public static final String CACHE_MEDIA = CACHE_PATH + "mediaCache"
            + File.separator;
    /**
     * 用来缓存启动大图路径
     */
    public static String APP_LAUNCHER = CACHE_PATH + "launcher_"
            + AppConfig.appVersionCode() + ".jpg";
    /**
     * apk路径
     */
    public static String APK_PATH = APP_PATH + "apk" + File.separator;
    /**
     * lrc路径
     */
    public static String LRC_PATH = CACHE_PATH + "lrc" + File.separator;

    /**
     * 课程录制路径(用户ID)
     */
    public static String PRACTISE_USER_PATH(int coursesId, long practiseTime) {
        // The user id is read on every call, so the result follows whoever is signed in at that
        // moment. For example, coursesId 5 and practiseTime 1000 give PRACTISE_PATH, then the user
        // id, then 5/1000/.
        return PRACTISE_PATH + BaseUserInfo.getUserId() + File.separator
                + coursesId + File.separator + practiseTime + File.separator;
    }

    /**
     * 检测路径（用户ID）
     */
    public static String DETECTION_PATH(int checkId) {
        // This path sits under the recorder folder and includes the user id. The
        // RESOURCE_DETECTION_PATH method below has neither.
        return RECORDER_PATH + "detection" + File.separator
                + BaseUserInfo.getUserId() + File.separator + checkId
                + File.separator;
    }

    /**
     * 课程路径
     */
    public static String RESOURCE_COURSE_PATH(Integer trainId) {
        // A null trainId is concatenated as the text "null", so it gives a folder named "null"
        // rather than an exception.
        return RESOURCE_PATH + "course" + File.separator + trainId
                + File.separator;
    }

    /**
     * 临时存储课程路径
     */
    public static String RESOURCE_COURSE_PATH_TEMP(Integer trainId) {
        // Temporary course folders are kept in course/temp/<trainId>/, alongside the final
        // course/<trainId>/ folders from the method above.
        return RESOURCE_PATH + "course" + File.separator + "temp"
                + File.separator + trainId + File.separator;
    }

    /**
     * 检测路径
     */
    public static String RESOURCE_DETECTION_PATH(int checkId) {
        // This method has the same name as the RESOURCE_DETECTION_PATH constant and builds on the
        // same resource/detection/ prefix, adding checkId as one more folder.
        return RESOURCE_PATH + "detection" + File.separator + checkId
                + File.separator;
    }

    /**
     * 即时通讯路径
     */
    public static String RESOURCE_IM_PATH(String workshopId) {
        // workshopId is used as given for the folder name, with no checks.
        return RESOURCE_PATH + "im" + File.separator + workshopId
                + File.separator;
    }
}
