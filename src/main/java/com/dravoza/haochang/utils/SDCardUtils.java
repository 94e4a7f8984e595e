/*
 * Static helpers for files and folders on Android storage: they check that external storage is
 * mounted, measure sizes, split names and extensions out of paths, create, copy, rename and delete
 * paths, classify files by extension, and read or write text. The higher-level calls are built
 * from the lower ones: createFile goes through createFolderIfNotExist, isPathExist and
 * createFolder; deletePath hands off to deleteFile or deleteDirectory; getFileOrFilesSize sums
 * bytes through the size helpers and then scales them in FormatFileSize. The class keeps no state
 * between calls. Most failures come back as false, null or 0, often with a log line, while
 * writeFile and writeRawFile throw IOException instead.
 */
package com.dravoza.haochang.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import com.dravoza.haochang.tools.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SDCardUtils {
    /**
     * Log tag for the messages logged through Logger.e(TAG, ...).
     */
    private static final String TAG = SDCardUtils.class.getSimpleName();

    /**
     * Unit selectors for getFileOrFilesSize; FormatFileSize divides by 1024 raised to (value - 1),
     * and any other value gives 0.0.
     */
    public static final int SIZE_TYPE_B = 1;
    public static final int SIZE_TYPE_KB = 2;
    public static final int SIZE_TYPE_MB = 3;
    public static final int SIZE_TYPE_GB = 4;

    public static boolean isAvailable() {
        boolean returnValue = false;
        // Only the fully mounted state counts; a read-only mount or a removed card gives false.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            returnValue = true;
        }
        return returnValue;
    }

    /**
     * 获取路径的大小
     *
     * @param filepath 文件路径
     * @param sizeType SIZE_TYPE_B(字节),SIZE_TYPE_KB,SIZE_TYPE_MB,SIZE_TYPE_GB(GB)
     * @return 路径大小
     */
    public static double getFileOrFilesSize(String filepath, int sizeType) {
        // The size stays 0 for an empty path, and any exception thrown while summing also leaves
        // it at 0, so a caller cannot tell a failure from an empty file.
        File file;
        long blockSize = 0;
        try {
            if (!TextUtils.isEmpty(filepath)) {
                file = new File(filepath);
                // A directory is summed recursively, and anything else, including a path that does
                // not exist, goes to the single-file helper.
                if (file.isDirectory()) {
                    blockSize = getFileSizes(file);
                } else {
                    blockSize = getFileSize(file);
                }
            }
        } catch (Exception e) {
            Logger.e("获取失败!");
        }
        return FormatFileSize(blockSize, sizeType);
    }

    /**
     * Reads the size from FileInputStream.available() on a freshly opened stream; a missing file
     * gives 0 without opening anything.
     */
    private static long getFileSize(File file) throws Exception {
        long size = 0;
        if (file != null) {
            if (file.exists()) {
                FileInputStream fis = new FileInputStream(file);
                size = fis.available();
                fis.close();
            }
        } else {
            Logger.e("File is null !");
        }
        return size;
    }

    //递归
    private static long getFileSizes(File folder) throws Exception {
        long size = 0;

        if (folder != null) {
            // listFiles gives the direct children only; deeper levels are reached through the
            // recursive call below.
            File files[] = folder.listFiles();

            // Each child's size is added on, so a folder holding only empty subfolders totals 0.
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    size = size + getFileSizes(files[i]);
                } else {
                    size = size + getFileSize(files[i]);
                }
            }
        }

        return size;
    }

    /**
     * Scales the byte count to the chosen unit and rounds it to two decimals by formatting and
     * parsing it back. For example, 5,000,000 bytes in MB is 4.768..., which formats as "4.77" and
     * returns 4.77.
     */
    private static double FormatFileSize(long fileS, int sizeType) {
        // Locale.US fixes '.' as the decimal separator, so Double.valueOf can parse the text in
        // any device locale. With "#.00" a value below one formats as ".50", which still parses as
        // 0.5.
        DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
        double returnValue = 0.0;
        switch (sizeType) {
            case SIZE_TYPE_B:
                returnValue = Double.valueOf(df.format((double) fileS));
                break;
            case SIZE_TYPE_KB:
                returnValue = Double.valueOf(df.format((double) fileS / 1024));
                break;
            case SIZE_TYPE_MB:
                returnValue = Double.valueOf(df.format((double) fileS / 1048576));
                break;
            case SIZE_TYPE_GB:
                returnValue = Double.valueOf(df.format((double) fileS / 1073741824));
                break;
            // An unknown sizeType falls through with the 0.0 set above.
            default:
                break;
        }
        return returnValue;
    }

    /**
     * 从路径中获取文件名
     * @param path 路径
     * @param isFileTypeNeed 是否包含文件类型
     * @return 文件名
     */
    public static String getFilenameWithPath(String path, boolean isFileTypeNeed) {
        // Null is the result for every rejected case: an empty path, a path with no '/', a
        // trailing '/', or a name that has no usable extension when the extension is to be
        // dropped.
        String returnValue = null;
        if (TextUtils.isEmpty(path)) {
        } else if (!path.contains("/")) {
            Logger.e(TAG, "路径未包含分隔符/");
        } else {
            int index = path.lastIndexOf("/");
            if (index == path.length() - 1) {
                Logger.e(TAG, "路径以分隔符/结尾");
            } else {
                // Takes the text after the last '/': "/a/b/photo.jpg" gives "photo.jpg", which is
                // returned as is when isFileTypeNeed is true.
                returnValue = path.substring(index + 1);
                if (!isFileTypeNeed) {
                    if (returnValue.contains(".")) {
                        // The extension is cut at the last dot, so "/a/b.tar.gz" with
                        // isFileTypeNeed false gives "b.tar".
                        index = returnValue.lastIndexOf(".");
                        if (index == returnValue.length() - 1) {
                            Logger.e(TAG, "文件名以.结尾");
                            returnValue = null;
                        } else {
                            returnValue = returnValue.substring(0, index);
                        }
                    } else {
                        // A name with no dot gives null instead of the bare name, so "/a/README"
                        // without the file type returns null.
                        returnValue = null;
                    }
                }
            }
        }
        return returnValue;
    }

    /**
     * 获取文件的文件类型(带.)
     *
     * @param path 路径
     * @return 带.的文件类型
     */
    public static String getFileType(String path) {
        String returnValue = null;
        // Reuses the name parsing with the extension kept, so a path with no '/' yields null here
        // as well.
        String fileTypeName = getFilenameWithPath(path, true);
        if (!TextUtils.isEmpty(fileTypeName) && fileTypeName.contains(".")) {
            int index = fileTypeName.lastIndexOf(".");
            if (index == fileTypeName.length() - 1) {
                Logger.e(TAG, "文件名以.结尾");
            } else {
                // The result keeps the leading dot: "/a/b.tar.gz" gives ".gz".
                returnValue = fileTypeName.substring(index);
            }
        }
        return returnValue;
    }

    /**
     * 获取文件的文件类型(带.)
     *
     * @param fileName 文件名
     * @return 带.的文件类型
     */
    public static String getFileTypeByName(String fileName) {
        // Same rule as getFileType, but applied to the string directly, so no '/' is needed:
        // "b.tar.gz" gives ".gz" and "name." gives null.
        String returnValue = null;
        if (!TextUtils.isEmpty(fileName) && fileName.contains(".")) {
            int index = fileName.lastIndexOf(".");
            if (index == fileName.length() - 1) {
                Logger.e(TAG, "文件名以.结尾");
            } else {
                returnValue = fileName.substring(index);
            }
        }
        return returnValue;
    }

    /**
     * 判断某路径的文件或文件夹(完整路径)是否存在
     *
     * @param path 路径
     * @return 存在返回true，否则返回false
     */
    public static boolean isPathExist(String path) {
        boolean returnValue = false;
        if (!TextUtils.isEmpty(path)) {
            // Null and empty paths are turned away before a File is built, so they count as not
            // existing.
            File file = new File(path);
            if (file.exists()) {
                returnValue = true;
            }
        }
        return returnValue;
    }

    /**
     * 创建文件夹(完整路径)
     *
     * @param folderpath 文件夹路径
     * @return 成功返回true, 失败返回false
     */
    public static boolean createFolder(String folderpath) {
        boolean returnValue = false;
        if (!TextUtils.isEmpty(folderpath)) {
            /*创建目录*/
            File file = new File(folderpath);
            // An existing path leaves the result false, whether it is a folder or a file;
            // createFolderIfNotExist is the variant that reports true for an existing path.
            if (file.exists()) {
                if (file.isDirectory()) {

                } else {

                }
            } else {
                /*生成目录不存在的情况下才能生成*/
                file.mkdirs();
                if (file.exists()) {
                    returnValue = true;
                }
            }
        }
        return returnValue;
    }

    /**
     * 创建文件夹(完整路径)，如果路径已存在，则无任何操作
     *
     * @param folderpath 文件夹路径
     * @return 成功/已存在返回true, 失败返回false
     */
    public static boolean createFolderIfNotExist(String folderpath) {
        boolean returnValue;
        // A path that exists counts as success even when it is a regular file rather than a
        // folder.
        if (isPathExist(folderpath)) {
            returnValue = true;
        } else {
            returnValue = createFolder(folderpath);
        }
        return returnValue;
    }

    /**
     * 判断路径为文件还是文件夹
     *
     * @param path 路径
     * @return PathType值
     */
    public static PathType isFileOrFolder(String path) {
        PathType returnValue;
        // NOTEXIST covers empty paths too, because isPathExist rejects them; UNKNOWN is left for
        // paths that exist but are neither a file nor a directory.
        if (!isPathExist(path)) {
            returnValue = PathType.NOTEXIST;
        } else {
            File file = new File(path);
            if (file.isFile()) {
                returnValue = PathType.FILE;
            } else if (file.isDirectory()) {
                returnValue = PathType.FOLDER;
            } else {
                returnValue = PathType.UNKNOWN;
            }
        }
        return returnValue;
    }

    /**
     * 创建文件，父目录不存在时会先创建；路径已存在时直接返回true
     *
     * @param path 文件路径
     * @return 创建成功或已存在返回true, 否则返回false
     */
    public static boolean createFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // An existing path returns true without being checked for being a file, so a folder at
        // that path also counts as success.
        if (isPathExist(path)) {
            return true;
        }
        return createFile(new File(path));
    }

    /**
     * @param file 文件
     * @return 创建成功返回true, 否则返回false
     * @Title: createFile
     * @Description: 创建文件
     */
    public static boolean createFile(File file) {
        boolean returnValue = false;
        if (file != null) {
            // The parent folders are made before createNewFile, because that call fails when the
            // parent directory is missing. A bare name has no parent and skips this step.
            String directoryPath = file.getParent();
            if (directoryPath != null) {
                if (!directoryPath.endsWith(File.separator)) {
                    directoryPath += File.separator;
                }
                // The result of making the folder is not checked; if it failed, createNewFile
                // throws and the catch below leaves false.
                createFolderIfNotExist(directoryPath);
            }
            try {
                // createNewFile gives false if the file already exists, so this overload reports
                // only new creation.
                returnValue = file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                Logger.e("createFile failed", "path:" + file.getPath() + "\t\n" + " msg:" + e.getMessage());
            }
        }
        return returnValue;
    }

    public static long getFileSize(String path) {
        long returnValue = 0;
        if (!isPathExist(path)) {
        } else {
            // File.length gives the byte count directly; a path that does not exist gives 0.
            returnValue = new File(path).length();
        }
        return returnValue;
    }

    public static boolean renameFile(String originalFile, String nfile) {
        boolean returnValue = false;
        if (!isPathExist(originalFile)) {
        } else {
            // The target is first created or found through createFile, and renameTo then decides
            // the result. A target folder that is already present also passes this check.
            if (createFile(nfile)) {
                returnValue = new File(originalFile).renameTo(new File(nfile));
            }
        }
        return returnValue;
    }

    public static boolean renameDirectory(String originalDir, String ndir) {
        boolean returnValue = false;
        if (!isPathExist(originalDir)) {
        } else {
            // The target folder is made first if it is missing, and the outcome of renameTo onto
            // it becomes the result.
            if (createFolderIfNotExist(ndir)) {
                returnValue = new File(originalDir).renameTo(new File(ndir));
            }
        }
        return returnValue;
    }

    /**
     * 复制单个文件
     *
     * @param oldFile 原文件
     * @param newFile 复制后的文件
     * @return boolean
     */
    public static boolean copyFile(File oldFile, File newFile) {
        boolean returnValue = false;
        FileInputStream inStream = null;
        FileOutputStream outStream = null;
        // The target is made before the source is checked, so a missing source still leaves an
        // empty target file behind while the result is false.
        if (newFile != null && (newFile.exists() || createFile(newFile))) {
            try {
                if (oldFile.exists()) { //文件存在时
                    inStream = new FileInputStream(oldFile);
                    // FileOutputStream truncates the target, so an existing target is overwritten
                    // rather than appended to.
                    outStream = new FileOutputStream(newFile);
                    byte[] buffer = new byte[1024 * 100];
                    int byteread;
                    while ((byteread = inStream.read(buffer)) != -1) {
                        outStream.write(buffer, 0, byteread);
                    }
                    // True is set only after the whole stream has been copied; any exception
                    // during the copy keeps false, and the finally block closes both streams.
                    returnValue = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (inStream != null) {
                    try {
                        inStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (outStream != null) {
                    try {
                        outStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return returnValue;
    }

    /**
     * 复制单个文件
     *
     * @param oldPath String 原文件路径
     * @param newPath String 复制后路径
     * @return boolean
     */
    public static boolean copyFile(String oldPath, String newPath) {
        boolean returnValue = false;
        InputStream inStream = null;
        FileOutputStream outStream = null;
        // createFile also succeeds when newPath already exists, and the opened stream then
        // overwrites it.
        if (createFile(newPath)) {
            try {
                int byteread;
                File oldfile = new File(oldPath);
                if (oldfile.exists()) { //文件存在时
                    inStream = new FileInputStream(oldPath); //读入原文件
                    outStream = new FileOutputStream(newPath);
                    // Same copy loop as the File overload, with a smaller buffer; the buffer size
                    // changes only how many reads are made, not the result.
                    byte[] buffer = new byte[1444];
                    while ((byteread = inStream.read(buffer)) != -1) {
                        outStream.write(buffer, 0, byteread);
                    }
                    returnValue = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (inStream != null) {
                    try {
                        inStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (outStream != null) {
                    try {
                        outStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return returnValue;
    }

    /**
     * Decodes an image scaled down so that each side is near or under 160 pixels and writes it as
     * JPEG at quality 100. Empty paths or a missing source leave nothing written.
     */
    private static void saveSpecificBoundImageFile(String originalFilePath, String newFilePath) {
        if (TextUtils.isEmpty(originalFilePath)
                || TextUtils.isEmpty(newFilePath)) {
            return;
        }
        File originalFile = new File(originalFilePath);
        if (!originalFile.exists()) {
            return;
        }
        BitmapFactory.Options option = new BitmapFactory.Options();
        // A bounds-only pass fills outWidth and outHeight without allocating pixels, so the sample
        // size can be chosen first.
        option.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(originalFilePath, option);

        int maxLength = 160;
        option.inJustDecodeBounds = false;
        // Picks the smallest power of two, from 2 up, that is at least the larger side ratio. For
        // 1000x600 the ratios are 6 and 3, so the zoom is 6, depth climbs to 3, and inSampleSize
        // is 8. A 200x100 image has a zoom of 1 and still gets 2.
        if (option.outWidth > maxLength || option.outHeight > maxLength) {
            int widthScale = option.outWidth / maxLength;
            int heightScale = option.outHeight / maxLength;
            int zoom = widthScale > heightScale ? widthScale : heightScale;
            int depth = 1;
            while (Math.pow(2, depth) < zoom) {
                depth++;
            }
            option.inSampleSize = (int) Math.pow(2, depth);
        }

        try {
            // A decode that returns null, such as for a file that is not an image, leaves no
            // output file created.
            Bitmap finalBitmap = BitmapFactory.decodeFile(originalFilePath, option);
            if (finalBitmap != null) {
                FileOutputStream saveImgOut = new FileOutputStream(newFilePath);
                finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, saveImgOut);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除文件或文件夹(先重命名再删除)
     *
     * @param sPath 被删除的路径
     * @return 删除成功返回true，否则返回false
     */
    public static boolean deletePath(String sPath) {
        boolean returnValue = false;
        if (!TextUtils.isEmpty(sPath)) {
            File file = new File(sPath);
            String tempPath;
            if (file.exists()) {
                if (file.isFile()) {
                    // The temporary name is the original path plus a timestamp and a suffix, for
                    // example "/a/b.txt_temp_<millis>_file_for_delete", so it lands next to the
                    // original.
                    tempPath = sPath + "_temp_" + System.currentTimeMillis() + "_file_for_delete";
                    // After a successful rename the original name is gone at once, even if
                    // deleting the renamed file fails; if the rename fails, the original path is
                    // deleted directly.
                    if (file.renameTo(new File(tempPath))) {
                        returnValue = deleteFile(tempPath);
                    } else {
                        returnValue = deleteFile(sPath);
                    }
                } else {
                    // Folders take the same rename-then-delete route, using the absolute path and
                    // a separate suffix.
                    tempPath = file.getAbsolutePath() + "_temp_" + System.currentTimeMillis() + "_directory_for_delete";
                    if (file.renameTo(new File(tempPath))) {
                        returnValue = deleteDirectory(tempPath);
                    } else {
                        returnValue = deleteDirectory(sPath);
                    }
                }
            }
        }
        return returnValue;
    }

    private static boolean deleteFile(String sPath) {
        boolean returnValue = false;
        if (!TextUtils.isEmpty(sPath)) {
            File file = new File(sPath);
            // 路径为文件且不为空则进行删除
            if (file != null && file.isFile() && file.exists()) {
                file.delete();
                returnValue = true;
            }
        }
        return returnValue;
    }

    /**
     * 删除目录（文件夹）以及目录下的文件
     *
     * @param sPath 被删除目录的文件路径
     * @return 目录删除成功返回true，否则返回false
     */
    private static boolean deleteDirectory(String sPath) {
        boolean returnValue = false;
        // 如果sPath不以文件分隔符结尾，自动添加文件分隔符
        if (!sPath.endsWith(File.separator)) {
            sPath = sPath + File.separator;
        }
        File dirFile = new File(sPath);
        // 如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        // An empty directory keeps this true and goes straight to deleting itself.
        returnValue = true;
        // 删除文件夹下的所有文件(包括子目录)
        File[] files = dirFile.listFiles();
        for (int i = 0; i < files.length; i++) {
            // 删除子文件
            if (files[i].isFile()) {
                returnValue = deleteFile(files[i].getAbsolutePath());
                // Stops at the first child that cannot be removed, so the entries already deleted
                // stay deleted and the folder itself is kept.
                if (!returnValue) {
                    break;
                }
            } else {
                // 删除子目录
                returnValue = deleteDirectory(files[i].getAbsolutePath());
                if (!returnValue) {
                    break;
                }
            }
        }
        // 子项全部删除成功后才删除当前目录
        return returnValue && dirFile.delete();
    }

    /**
     * 获取路径下的文件或文件夹的数量
     *
     * @param path 路径
     * @return （当文件夹为空时放回的数量为0）
     */
    public static int getFilesCount(String path) {
        int returnValue = 0;
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                // Counts only direct entries, including hidden ones; list returns null for a
                // regular file, so a file gives 0.
                String[] files = file.list();
                if (files != null) {
                    returnValue = files.length;
                }
            }
        }
        return returnValue;
    }

    /**
     * 判断是否为视频文件
     *
     * @param path 文件路径
     * @return 视频文件返回true，否则返回false
     */
    public static boolean isMv(String path) {
        boolean returnValue = false;
        if (!TextUtils.isEmpty(path)) {
            // matches() must cover the whole path, so the extension has to end the string and
            // match case exactly: "clip.mp4" passes, but "clip.MP4" and "clip.mp4.bak" do not.
            Pattern pattern = Pattern.compile(".*\\.(mpeg|mp4|mov|m4v|3gp|3gpp|3g2|3gpp2|avi|divx|wmv|asf|flv|mkv|mpg|rmvb|rm|vob|f4v)");//正则表达式
            // 视频格式
            Matcher matcher = pattern.matcher(path);//操作的字符串
            returnValue = matcher.matches();
        }
        return returnValue;
    }

    /**
     * 判断是否为音频文件
     *
     * @param path 文件路径
     * @return 音频文件返回true，否则返回false
     */
    public static boolean isAudio(String path) {
        boolean returnValue = false;
        if (!TextUtils.isEmpty(path)) {
            // Same whole-string, case-sensitive test as isMv, here with audio and playlist
            // extensions.
            Pattern pattern = Pattern.compile(".*\\.(mp3|m4a|wav|amr|awb|aac|flac|mid|midi|xmf|rtttl|rtx|ota|wma|ra|mka|m3u|pls)");//正则表达式
            // 音频格式
            Matcher matcher = pattern.matcher(path);//操作的字符串
            returnValue = matcher.matches();
        }
        return returnValue;
    }

    /**
     * 判断是否为图片文件
     *
     * @param path 文件路径
     * @return 图片文件返回true，否则返回false
     */
    public static boolean isImage(String path) {
        boolean returnValue = false;
        if (!TextUtils.isEmpty(path)) {
            // Same test for image extensions; a path that only contains ".png" in a folder name
            // fails unless it also ends with it.
            Pattern pattern = Pattern.compile(".*\\.(jpg|jpeg|gif|png|bmp|wbmp)");//正则表达式
            // 图片格式
            Matcher matcher = pattern.matcher(path);//操作的字符串
            returnValue = matcher.matches();
        }
        return returnValue;
    }

    /**
     * 写入文件本地(如果特定文件夹未创建将进行创建)
     * @param path 本地路径
     * @param strContent 文本内容
     * @throws IOException
     */
    public static void writeFile(String path, String strContent) throws IOException {
        // createFile also makes the parent folders; it fails only when it cannot find or create
        // the file, and that failure is thrown as an IOException.
        if (!createFile(path)) {
            throw new IOException("创建文件 " + path + " 失败");
        }
        // Opening the stream truncates the file, so earlier content is replaced rather than
        // extended.
        FileOutputStream fileOutputStream = new FileOutputStream(path);
        // The text is stored as UTF-8 bytes; readFile decodes with the platform default charset
        // instead.
        byte[] bytes = strContent.getBytes("utf-8");
        fileOutputStream.write(bytes, 0, bytes.length);
        fileOutputStream.close();
    }


    /**
     * Copies a raw resource of the app into storagePath in 10 KB chunks, creating the file and its
     * parent folders first and throwing IOException when it cannot.
     */
    public static void writeRawFile(Context context, String storagePath,int resourceId) throws IOException {
        if (!createFile(storagePath)) {
            throw new IOException("创建文件 " + storagePath + " 失败");
        }
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;

        try {
            inputStream = context.getResources().openRawResource(resourceId);
            fileOutputStream = new FileOutputStream(storagePath);
            byte[] buf = new byte[1024 * 10];
            int len;
            len = inputStream.read(buf);
            // The loop ends when read returns -1 at end of stream, and it would also end on a read
            // of 0 bytes.
            while (len > 0) {
                fileOutputStream.write(buf, 0, len);
                len = inputStream.read(buf);
            }
            fileOutputStream.close();
            inputStream.close();
        } finally {
            if (fileOutputStream != null) {
                fileOutputStream.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    /**
     * 复制指定文件夹下的所有文件；不带子文件夹；目标文件夹不存在时会自动创建
     *
     * @param oldDirPath String 原文件夹路径
     * @param newDirPath String 复制后路径
     */
    public static void copyDir(String oldDirPath, String newDirPath) {
        if (TextUtils.isEmpty(oldDirPath) || TextUtils.isEmpty(newDirPath)) {
            return;
        }

        File oldDir = new File(oldDirPath);
        if (null == oldDir || !oldDir.exists() || !oldDir.isDirectory()) {
            return;
        }

        File newDir = new File(newDirPath);
        // mkdirs makes the target and any missing parents, and its result is not checked; a file
        // in the way makes the copies below fail.
        if (!newDir.exists() || !newDir.isDirectory()) {
            newDir.mkdirs();
        }

        File[] files = oldDir.listFiles();

        // Only regular files at the top level are copied, under their own names; subfolders are
        // skipped and the outcome of each copy is ignored.
        for (File file : files) {
            if (null != file && file.exists() && file.isFile()) {
                copyFile(file, new File(newDir, file.getName()));
            }
        }
    }

    /**
     * 读取文件本地(如果特定文件不存在将返回null)
     * @param localPath 本地路径
     * @return 文件内容，如特定文件不存在将返回null
     */
    public static String readFile(String localPath) {
        String returnValue = null;
        if (!TextUtils.isEmpty(localPath)) {
            // Reading happens only for PathType.FILE; folders, missing paths and empty paths all
            // return null.
            PathType pathType = isFileOrFolder(localPath);
            if (pathType != null) {
                if (pathType == PathType.FILE) {
                    StringBuffer stringBuffer = new StringBuffer();
                    FileInputStream fileInputStream = null;
                    try {
                        fileInputStream = new FileInputStream(localPath);
                        // InputStreamReader with no charset uses the platform default to decode
                        // the file.
                        InputStreamReader reader = new InputStreamReader(fileInputStream);
                        char[] buffer = new char[1024];
                        int length;
                        while ((length = reader.read(buffer)) != -1) {
                            stringBuffer.append(buffer, 0, length);
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (fileInputStream != null) {
                            try {
                                fileInputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // A read error after the file is opened still returns whatever was read so
                    // far, which may be an empty string rather than null.
                    returnValue = stringBuffer.toString();
                }
            }
        }
        return returnValue;
    }

    public enum FileType {
        AUDIO, VIDEO, IMAGE, TEXT, UNKNOWN;

        /**
         * 通过文件名获取文件类型
         *
         * @param fileName 路径
         * @return FileType
         */
        public static FileType getFileTypeByName(String fileName) {
            // Empty names are UNKNOWN; the checks then run in the order image, audio, video, and
            // any other non-empty name, even one with no extension, is TEXT.
            return TextUtils.isEmpty(fileName) ? UNKNOWN : isImage(fileName) ? IMAGE : isAudio(fileName) ? AUDIO :
                    isMv(fileName) ? VIDEO : TEXT;
        }

        /**
         * 通过文件路径获取文件类型
         *
         * @param filePath 路径
         * @return FileType
         */
        public static FileType getFileTypeByPath(String filePath) {
            FileType returnValue;
            if (TextUtils.isEmpty(filePath)) {
                returnValue = UNKNOWN;
            } else {
                File file = new File(filePath);
                // Directories are UNKNOWN whatever their name; a path that does not exist is still
                // classified by its name alone.
                if (file.isDirectory()) {
                    returnValue = UNKNOWN;
                } else {
                    returnValue = getFileTypeByName(filePath);
                }
            }
            return returnValue;
        }
    }

    public enum PathType {
        /**
         * Result of isFileOrFolder: NOTEXIST for missing or empty paths, UNKNOWN for existing
         * paths that are neither a file nor a folder.
         */
        FILE, FOLDER, UNKNOWN, NOTEXIST
    }
}
