/*
 * Shows the photo named by the "photo_info" extra for cropping. The photo is decoded, rotated by
 * BitmapUtils.readPictureDegree and scaled to the screen, then placed in a zoomable PhotoView
 * beneath the fixed view_square overlay. On choose, trimScreen copies the window's drawing cache,
 * cuts out the area under view_square, scales it to 800x800 and saves it as a JPEG in the temp
 * album folder. The saved path is stored as the PhotoInfo's compressed path and returned as
 * RESULT_OK; cancel finishes with no result.
 */
package com.wu.main.controller.activities.album;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.utils.SDCardUtils;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.config.SDCardConfig;
import com.wu.main.app.utils.BitmapUtils;
import com.wu.main.app.utils.JiaoChangDialog;
import com.wu.main.app.utils.UserInfoUtils;
import com.wu.main.tools.haochang.photo.PhotoInfo;
import com.wu.main.tools.haochang.photo.PhotoPickManager;
import com.wu.main.widget.tools.photoview.PhotoView;

import java.util.Locale;
import java.util.Random;

/**
 * 图片编辑(修改)(裁剪)
 */

public class PhotoTrimActivity extends BaseActivity {
    // 成员变量
    private Bitmap bitmap;
    private PhotoInfo photoInfo;
    /**
     * Set by initReceiver only from a non-empty photo path, and read by getBitmap during initView.
     */
    private String image_path;

    // 组件
    private PhotoView photoView;
    private ImageView view_square;
    private BaseTextView tv_cancel;
    private BaseTextView tv_choose;

    // 事件
    private OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.tv_cancel:
                    finish();
                    break;

                case R.id.tv_choose:
                    // This reads the field filled by getBitmap, not the local of the same name in
                    // initView; a missing or zero-sized image shows the damaged-photo dialog
                    // instead of cropping.
                    if (bitmap == null || bitmap.getHeight() == 0 || bitmap.getWidth() == 0) {
                        //提示 已损坏
                        new JiaoChangDialog.Builder(PhotoTrimActivity.this)
                                .dialogEnum(JiaoChangDialog.DialogEnum.SINGLE)
                                .contentName(R.string.photo_damage).build().show();
                    } else {
                        // trimScreen runs before the extra is put, because it writes the saved
                        // file's path into photoInfo, which is what the caller receives.
                        trimScreen();// 裁剪
                        intent.putExtra("photo_info", photoInfo);// 放回
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 接收
        initReceiver();
        // 初始化
        initView();
    }

    /**
     * 接收action
     */
    private void initReceiver() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("photo_info")) {
            photoInfo = intent.getParcelableExtra("photo_info");
            // A null PhotoInfo or an empty path ends the screen here; otherwise the path is kept
            // for decoding.
            if (photoInfo == null || TextUtils.isEmpty(photoInfo.getPhotoPath())) {
                finish();
            } else {
                //图片本地路径
                image_path = photoInfo.getPhotoPath();
            }
        }
    }

    /**
     * 视图初始化
     */
    private void initView() {
        setContentView(R.layout._tool_photo_trim_layout);
        // 取消
        tv_cancel = (BaseTextView) findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(clickListener);
        // 选中
        tv_choose = (BaseTextView) findViewById(R.id.tv_choose);
        tv_choose.setOnClickListener(clickListener);
        // 图片
        photoView = (PhotoView) findViewById(R.id.photoView);
        // view_square
        view_square = (ImageView) findViewById(R.id.view_square);
        // 视图初始化(选择图片)
        Bitmap bitmap = getBitmap();
        // With a null bitmap the PhotoView stays empty, and pressing choose then reports the photo
        // as damaged.
        if (null != bitmap) {
            photoView.setMaximumScale(3f);
            photoView.setImageBitmap(bitmap);
            // 宽度不小于高度时，photoView 上下对齐 view_square
            if (bitmap.getWidth() >= bitmap.getHeight()) {
                // For a landscape or square image the PhotoView is stretched between the square's
                // top and bottom edges, so its height matches the crop box; portrait images use
                // the trim style instead.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) photoView.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.view_square);
                layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.view_square);
                photoView.setLayoutParams(layoutParams);
            } else {
                // 高度大于宽度，使用裁剪样式
                photoView.setIsPhotoTrimStyle(true);
            }
        }
    }

    /**
     * 获取bitmap
     */
    protected Bitmap getBitmap() {
        // 如果有旋转的处理
        int degree = BitmapUtils.readPictureDegree(image_path);
        // Rotation is applied before scaling, so scaleBitmap sees the upright width and height.
        bitmap = BitmapFactory.decodeFile(image_path);// 根据路径解析
        if (degree != 0) {
            bitmap = BitmapUtils.rotaingImageView(degree, bitmap);
        }
        // 计算bitmap 的宽和高 根据屏幕占比 进行 放大和缩小
        int scr_w = getWindowManager().getDefaultDisplay().getWidth();
        int scr_h = getWindowManager().getDefaultDisplay().getHeight();
        // The decoded image is fitted to the screen's width and height, and the result also
        // becomes the field that tv_choose checks.
        bitmap = BitmapUtils.scaleBitmap(bitmap, scr_w, scr_h);
        return bitmap;
    }

    /**
     * 裁剪
     */
    private void trimScreen() {
        Display display = getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();

        // 获取屏幕
        Bitmap screenshot = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.RGB_565);// RGB_565更省内存

        View decorview = getWindow().getDecorView();
        // The crop is taken from what is drawn on screen, that is the zoomed and panned PhotoView,
        // rather than from the source bitmap.
        decorview.setDrawingCacheEnabled(true);

        screenshot = decorview.getDrawingCache();// 得到缓存
        //裁剪区域
        int[] location = new int[2];
        // view_square's on-screen coordinates serve as offsets into the decor view's cache; these
        // line up when the window starts at the screen's top-left.
        view_square.getLocationOnScreen(location);// 获取view_square的偏移位置。
        //生成 裁剪区域的 bitmap
        Bitmap bitmap = Bitmap.createBitmap(screenshot, location[0], location[1], view_square.getWidth(), view_square.getHeight());
        // The output is always 800x800, so a non-square crop area is stretched; false turns off
        // filtering during the resize.
        bitmap = Bitmap.createScaledBitmap(bitmap, 800, 800, false);
        // 保存裁剪之后的图片
        if (SDCardUtils.isAvailable()) {
            // 文件名称
            String name = String.format(Locale.ENGLISH,
                    "%s_%d_%d%d.%s", "AM",
                    UserInfoUtils.getUserId(),
                    System.currentTimeMillis(),
                    new Random().nextInt(9000) + 1000,// 为了避免重复，生成随机四位数
                    "jpg");

            PhotoPickManager.getType();
            //文件拼装
            String photoPath = String.format(Locale.ENGLISH, "%s%s", SDCardConfig.CAMERA_ALBUM_TEMP_PATH, name);

            // 创建文件(如果文件存在,跳过创建)
            SDCardUtils.createFile(photoPath);

            // 保存图片
            BitmapUtils.saveBitmapToFile(bitmap, photoPath, 204800);
            // The file is named AM_<userId>_<millis><four digits>.jpg, for example user 42, time T
            // and random 1234 giving AM_42_T1234.jpg, under CAMERA_ALBUM_TEMP_PATH. The compressed
            // path is set only when the SD card is available.
            photoInfo.setCompressPhotoPath(photoPath);
        }
    }
}
