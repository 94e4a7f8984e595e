/*
 * Constants for naming compressed photo files, the compression threshold in bytes and fixed size
 * limits.
 */
package com.wu.main.tools.haochang.photo;

/**
 * 照片配置类
 */
public class PhotoConfig {

	public static final String SYSTEM_SIGN = "AM";// 系统标识

	public static final String FILE_FORMAT = "%s_%d_%d%d.%s";// 文件生成格式

	public static final int COMPRESS_SIZE = 200 * 1024;// 200K

	public static final int SCALE_X = 800;
	public static final int SCALE_Y = 800;
	public static final int AVATAR_PHOTO_LIMIT = 320;
}
