package com.wu.main.presenter.im.message;

import com.wu.main.app.config.SDCardConfig;

import java.io.File;

/**
 * The chat's downloaded images and voices, kept per conversation in
 * SDCardConfig.RESOURCE_IM_PATH (deleted with the conversation). A file is named after its type
 * and the element's uuid, e.g. "IMG_<uuid>" or "AUDIO_<uuid>.aac".
 */
public class FileUtil {

    public enum FileType {
        IMG, AUDIO
    }

    public static String getCacheFilePath(String fileName, String conversationId) {
        return SDCardConfig.RESOURCE_IM_PATH(conversationId) + fileName;
    }

    public static boolean isCacheFileExist(String fileName, String conversationId) {
        return new File(getCacheFilePath(fileName, conversationId)).exists();
    }

    /**
     * @return the file to download into, or null when the conversation's folder can't be made
     */
    public static File getTempFile(FileType type, String conversationId, String name) {
        File dir = new File(SDCardConfig.RESOURCE_IM_PATH(conversationId));
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return new File(dir, type.name() + "_" + name);
    }
}
