/*
 * Decodes, scales, rotates and saves bitmaps while keeping memory use down. The sampled decoders
 * first read only an image's bounds and pass them to calculateInSampleSize, which picks a
 * power-of-two reduction, then decode again at that reduction; scaleBitmap applies the same
 * rounding to a bitmap already in memory. loadImage ties these together: it shows a placeholder,
 * decodes a file sampled to the display size on a background task and posts the result back only
 * if the view's tag still matches the path. The static startTime and endTime are shared by
 * decodeSampledBitmapFromFile and saveBitmapToFile, so the save's logged time counts from the
 * latest decode start.
 */
package com.wu.main.app.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.wu.main.R;
import com.wu.main.app.config.DeviceConfig;
import com.wu.main.tools.haochang.log.Logger;
import com.wu.main.tools.haochang.task.ITaskHandler;
import com.wu.main.tools.haochang.task.Task;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    private static final String TAG = "BitmapUtils";
    /**
     * Set only by decodeSampledBitmapFromFile; saveBitmapToFile reads it to log elapsed time, so
     * it holds whatever the most recent decode on any thread left there.
     */
    private static long startTime = 0;//开始时间
    private static long endTime = 0;//结束时间

    /**
     * 计算bitmap的缩放比例
     *
     * @param options   已解析出原图尺寸的选项
     * @param reqHeight 目标的高度，像素为单位
     * @param reqWidth  目标的宽度，像素为单位
     * @return inSampleSize
     */
    private static int calculateInSampleSize(BitmapFactory.Options options,
                                             int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Both requested sizes must be positive, since they are divisors below. Because temp
        // starts at 1, any image larger than the target is sampled by at least 2: a 1100x800 image
        // for 1080x1920 gives ratios 1 and 0 and still yields 2.
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = height / reqHeight;
            final int widthRatio = width / reqWidth;
            // Use the larger ratio, rounded up to a power of two.
            int tempRatio = widthRatio > heightRatio ? widthRatio : heightRatio;
            int temp = 1;
            // Rounds the larger ratio up to a power of two: 4000x3000 for 1080x1920 gives ratios 3
            // and 1, the loop stops at 2^2, so inSampleSize is 4 and the decode comes out at
            // 1000x750.
            while (Math.pow(2, temp) < tempRatio) {
                temp++;
            }
            inSampleSize = (int) Math.pow(2, temp);
        }
        return inSampleSize;
    }

    /**
     * 根据原图id和最大 高宽来获取等比例的bitmap
     *
     * @param res       资源对象
     * @param resId     需要被压缩的资源id
     * @param maxWidth  需要处理图片的宽度
     * @param maxHeight 需要处理图片的高度
     * @return bitmap
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId,
                                                         int maxWidth, int maxHeight) {
        // Non-positive limits are rejected here because calculateInSampleSize divides by them.
        if (res == null || maxWidth <= 0 || maxHeight <= 0) {
            Log.e(TAG, "参数异常");
            return null;
        }
        // 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this pass fills only outWidth and outHeight and allocates
        // no pixels.
        BitmapFactory.decodeResource(res, resId, options);
        // 调用上面定义的方法计算inSampleSize值
        options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight);

        // 使用获取到的inSampleSize值再次解析图片
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * 计算sd卡中图片尺寸比率，确定压缩比(等比例压缩)
     *
     * @param imageAbsPath sd卡中图片的绝对路径
     * @param maxWidth     需要处理图片的宽度
     * @param maxHeight    需要处理图片的高度
     * @return bitmap
     */
    public static Bitmap decodeSampledBitmapFromFile(String imageAbsPath,
                                                     int maxWidth, int maxHeight) {
        startTime = System.currentTimeMillis();
        Logger.d("startTime:" + String.valueOf(startTime));
        // 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageAbsPath, options);
        // 调用上面定义的方法计算inSampleSize值
        options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight);
        // 使用获取到的inSampleSize值再次解析图片
        options.inJustDecodeBounds = false;

        // endTime is taken before the second, full decode, so decodeuserTime covers only the
        // bounds pass and the sample calculation.
        endTime = System.currentTimeMillis();
        Logger.d("endTime:" + String.valueOf(endTime));
        Logger.d("decodeuserTime:" + String.valueOf(endTime - startTime));

        // Returns null if the file cannot be decoded, and loadImage treats that as failure.
        // maxWidth and maxHeight are not checked in this method, so callers must pass positive
        // values.
        Bitmap bitmap = BitmapFactory.decodeFile(imageAbsPath, options);
        if(null != bitmap){
            Logger.d(TAG, "scale width:" + String.valueOf(bitmap.getWidth())
                    + ",heigth:" + String.valueOf(bitmap.getHeight()));
        }
        return bitmap;
    }

    /**
     * 对原图进行压缩处理,等比例压缩
     *
     * @param src       原图对象
     * @param maxWidth  最大宽度
     * @param maxHeight 最大高度
     * @return bitmap
     */
    public static Bitmap scaleBitmap(Bitmap src, int maxWidth, int maxHeight) {
        if (src == null || maxWidth <= 0 || maxHeight <= 0) {
            return null;
        }
        int raito = 1;
        final int height = src.getHeight();
        final int width = src.getWidth();

        // Same rounding as calculateInSampleSize, with a minimum of 2 when oversized: a 3000x2000
        // bitmap with limits 1000x1000 gives ratios 3 and 2, ratio 4, and a 750x500 result.
        if (height > maxHeight || width > maxWidth) {
            final int heightRatio = height / maxHeight;
            final int widthRatio = width / maxWidth;
            int tempRatio = widthRatio > heightRatio ? widthRatio : heightRatio;
            int temp = 1;
            while (Math.pow(2, temp) < tempRatio) {
                temp++;
            }
            tempRatio = (int) Math.pow(2, temp);
            raito = tempRatio;
        }
        // A bitmap that already fits keeps raito 1 and is passed at its own size; filtering is
        // off, so the downscale does not smooth pixels.
        return Bitmap.createScaledBitmap(src, width / raito, height / raito, false);
    }

    /**
     * 获取图片宽高 像素为单位
     *
     * @param imageAbsPath 图片的绝对路径
     * @return int[] 0:width,1:height
     */
    public static int[] decodeBitmapBounds(String imageAbsPath) {
        int[] size = new int[2];
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        // Reads only the header, so no pixels are allocated; the array holds the width at index 0
        // and the height at index 1, as left by the decoder.
        BitmapFactory.decodeFile(imageAbsPath, options);

        int height = options.outHeight;
        int width = options.outWidth;

        size[0] = width;
        size[1] = height;

        return size;
    }

    /**
     * 将图片保存本地
     *
     * @param bitmap     bitmap对象
     * @param absPath 保存路径
     * @return boolean 保存状态
     */
    public static boolean saveBitmapToFile(Bitmap bitmap, String absPath) {
        return saveBitmapToFile(bitmap, absPath, -1);
    }

    /**
     * 将图片保存本地
     *
     * @param bitmap   bitmap对象
     * @param absPath 保存路径
     * @param maxSize  最大尺寸
     * @return boolean 保存状态
     */
    public static boolean saveBitmapToFile(Bitmap bitmap, String absPath, int maxSize) {
        Logger.d("startTime:" + String.valueOf(startTime));
        if (null == bitmap) {
            Log.e(TAG, "bitmap为空");
            return false;
        }
        if (TextUtils.isEmpty(absPath)) {
            Log.e(TAG, "路径为空");
            return false;
        }
        // Missing parent directories are created first; the mkdirs result is not checked, so a
        // failure there shows up as FileNotFoundException when the stream is opened.
        File oldFile = new File(absPath);
        File parentFile = oldFile.getParentFile();
        if (parentFile != null && !parentFile.exists()) {
            parentFile.mkdirs();
        }

        // 先缓存到byteArrayOutputStream中
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.reset();
        // The whole image is encoded as JPEG at quality 70 into memory before the file is opened,
        // so any alpha channel is lost.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
        FileOutputStream fos = null;
        try {
            // 再存缓存的数据到本地文件
            fos = new FileOutputStream(oldFile);
            baos.writeTo(fos);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Error:");
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            Log.e(TAG, "Error:");
            e.printStackTrace();
            return false;
        } finally {
            // 关闭缓存流和文件流
            try {
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after a successful write; the elapsed time is measured from the startTime
        // of the last decodeSampledBitmapFromFile call.
        endTime = System.currentTimeMillis();
        Logger.d("endTime:"+String.valueOf(endTime));
        Logger.d("compressuserTime:"+String.valueOf(endTime - startTime));
        return true;
    }


    /**
     * Prepares decode options for a file without decoding its pixels: a bounds pass reads the
     * size, then the options are returned with inJustDecodeBounds cleared for the caller's own
     * decode.
     */
    public static BitmapFactory.Options setBitmapOption(String file, int width,  int height){
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, opt);
         int bmpWidth = opt.outWidth;
         int bmpHeight = opt.outHeight;

        opt.inDither = false;                    //是否抖动
        // RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;   //默认是Bitmap.Config.ARGB_8888
        opt.inSampleSize=1;                     //图片长宽方向缩小倍数inSampleSize=4,宽和高都为原来的四分之一,大小变为原来的1/16(width*height)


        // The zero checks avoid dividing when the file was unreadable or a target is zero. The
        // sample is the mean of the two ratios: 4000x3000 for 1000x1000 gives (4 + 3) / 2 = 3. For
        // an image smaller than the target it becomes 0, which the decoder treats like 1.
        if(( bmpWidth != 0 ) && ( bmpHeight != 0 ) && (width != 0) && (height != 0) ){
            opt.inSampleSize = ( bmpWidth / width + bmpHeight / height ) / 2;
        }
        opt.inJustDecodeBounds = false;
        return opt;
    }

    /**
     * Converts a file's EXIF orientation into 0, 90, 180 or 270 degrees for rotaingImageView;
     * mirrored or undefined orientations and any IOException give 0.
     */
    public static int readPictureDegree(String path) {
        int degree  = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * Returns a new bitmap rotated by angle degrees. createBitmap sizes the output to the rotated
     * bounds, so 90 or 270 swaps width and height, and the final true turns on filtering for the
     * resampling.
     */
    public static Bitmap rotaingImageView(int angle , Bitmap bitmap) {
        if(null == bitmap){
            return null;
        }
        //旋转图片 动作
        Matrix matrix = new Matrix();;
        matrix.postRotate(angle);
        System.out.println("angle2=" + angle);
        // 创建新的图片
        return Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(),matrix, true);
    }

    /**
     * The placeholder is set at once, before the background work starts. The caller must already
     * have stored path in the view's R.id.tag_0 tag, or the decoded bitmap is never shown.
     */
    public static void loadImage(final String path, final ImageView imageView, final int defOrFailId) {
        if (imageView == null) {
            return;
        }

        imageView.setImageResource(defOrFailId);

        // The values after the handler reach it as args in the same order, so args[0] is path,
        // args[1] the view and args[2] the placeholder id.
        Task task = new Task(1, new ITaskHandler() {
            @Override
            public void handler(Task task, int what, Object[] args) {
                String tmpPath = (String) args[0];
                final ImageView imageView = (ImageView) args[1];
                final int defOrFailId = (int) args[2];
                if(!TextUtils.isEmpty(tmpPath)){
                    File file = new File(tmpPath);
                    // A missing path, or one that is not a regular file, ends the task with the
                    // placeholder left in place.
                    if(null != file && file.exists() && file.isFile()){
                        Bitmap bitmap = decodeSampledBitmapFromFile(tmpPath, DeviceConfig.displayWidthPixels(), DeviceConfig.displayHeightPixels());
                        if (bitmap == null) {
                            // On a failed decode the placeholder is set again through a task
                            // posted with postToUI.
                            new Task(2, new ITaskHandler() {
                                @Override
                                public void handler(Task task, int what, Object[] args) {
                                    ImageView imageView = (ImageView) args[0];
                                    final int defOrFailId = (int) args[1];
                                    imageView.setImageResource(defOrFailId);
                                }
                            }, imageView, defOrFailId).postToUI();

                            return;
                        }

                        new Task(3, new ITaskHandler() {
                            @Override
                            public void handler(Task task, int what, Object[] args) {
                                ImageView imageView = (ImageView) args[0];
                                Bitmap bitmap = (Bitmap) args[1];
                                String tmpPath = (String) args[2];

                                // The view may have been given another path while decoding ran;
                                // comparing its tag, ignoring case, drops stale results instead of
                                // showing the wrong image.
                                if (tmpPath.equalsIgnoreCase((String) imageView.getTag(R.id.tag_0))) {
                                    imageView.setImageBitmap(bitmap);
                                }
                            }
                        }, imageView, bitmap, tmpPath).postToUI();
                    }
                }
            }
        }, path, imageView, defOrFailId);

        task.postToBackground();
    }

}
