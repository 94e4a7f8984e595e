/*
 * Produces a JPEG copy of the app logo at the configured launcher path and returns that path,
 * building the file only on the first call. The logo is drawn onto a white ARGB_8888 canvas so
 * that transparent areas turn white before JPEG compression, which keeps no alpha.
 */
package com.wu.main.app.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;

import com.dravoza.haochang.utils.SDCardUtils;
import com.wu.main.R;
import com.wu.main.app.base.BaseApplication;
import com.wu.main.app.config.SDCardConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * @Description app图标 工具类
 */
public class AppIconUtils {

    /**
     * Returns null when no path is configured or the file cannot be opened; an existing file is
     * returned as it is, without checking its content.
     */
    public static String getAppLauncherImagePath() {
        if(TextUtils.isEmpty(SDCardConfig.APP_LAUNCHER)){
            return null;
        }
        File file = new File(SDCardConfig.APP_LAUNCHER);
        if(file.exists()){
            return file.getAbsolutePath();
        }

        // The file is created through SDCardUtils before the stream opens on it.
        SDCardUtils.createFile(file);
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(SDCardConfig.APP_LAUNCHER);
            // The image size of the new bitmap is taken from this decoded logo, so the JPEG keeps
            // the logo's dimensions.
            Bitmap resBitmap = BitmapFactory.decodeResource(BaseApplication.appContext.getResources(), R.mipmap.logo);
            //创建一个空白的Bitmap 需要用到ARGB_8888的参数
            Bitmap desBitmap = Bitmap.createBitmap(resBitmap.getWidth(), resBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            //创建一个使用这个空白的Bitmap 的Canvas
            Canvas canvas = new Canvas(desBitmap);
            //设置背景颜色为白色
            canvas.drawColor(Color.WHITE);
            //原有图片的样貌绘制到画布
            canvas.drawBitmap(resBitmap, 0, 0, new Paint());
            //再回收原有的bitmap
            resBitmap.recycle();

            resBitmap = desBitmap;
            //压缩bitmap到outputStream中
            resBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            // Flush and close each have their own try, so a failed flush still lets close run.
            if (null != outputStream) {
                try {
                    outputStream.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // outputStream is non-null only if the file opened; a FileNotFoundException leaves it
        // null, and the method then returns null.
        if (null != outputStream) {
            return SDCardConfig.APP_LAUNCHER;
        }
        return null;
    }
}
