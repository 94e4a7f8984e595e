/*
 * Full-screen viewer for a chat image. It first shows the large version. When the caller says an
 * original exists, it offers a button labelled with the original's size, which loads the original
 * into the same ImageView. The static open method packs four values as extras, receiveParam reads
 * them back, and onCreate builds the screen from them. The loading listener ties the button to
 * that download: it hides the button and shows a loading dialog while the original loads, and
 * brings the button back if the load fails or is cancelled.
 */
package com.wu.main.controller.activities.talk.group.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.utils.JiaoChangDialog;
import com.wu.main.app.utils.LoadImageUtils;
import com.wu.main.app.utils.NetworkUtils;

/**
 * 预览会话界面
 */
public class ImageViewActivity extends BaseActivity {
    private String originalUrl;
    private String largeUrl;
    private boolean hasOri;
    private long originalSize;

    private BaseTextView mBtvSize;
    private ImageView imageView;

    /**
     * These extra keys must match the ones read in receiveParam.
     */
    public static void open(Context context, String originalUrl, String largeUrl, long originalSize, boolean hasOri) {
        context.startActivity(new Intent(context, ImageViewActivity.class)
                .putExtra("originalUrl", originalUrl)
                .putExtra("largeUrl", largeUrl)
                .putExtra("originalSize", originalSize)
                .putExtra("hasOri", hasOri)
        );
    }

    @Override
    protected void receiveParam() {
        super.receiveParam();
        originalUrl = getIntent().getStringExtra("originalUrl");
        largeUrl = getIntent().getStringExtra("largeUrl");
        // Missing extras fall back to a size of 0 and no original, and having no original hides
        // the button.
        originalSize = getIntent().getLongExtra("originalSize", 0);
        hasOri = getIntent().getBooleanExtra("hasOri", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        setContentView(R.layout.layout_image_view);
        RelativeLayout root = (RelativeLayout) findViewById(R.id.root);
        root.setOnClickListener(this);
        findViewById(R.id.left_icon).setOnClickListener(this);
        mBtvSize = (BaseTextView) findViewById(R.id.btv_img_original);
        if (!hasOri) {
            mBtvSize.setVisibility(View.GONE);
        } else {
            // The size text is built by getFileSize; for example, 2,097,152 bytes becomes
            // "查看原图(2M)".
            mBtvSize.setText("查看原图(" + getFileSize(originalSize) + ")");
            mBtvSize.setOnClickListener(this);
        }

        imageView = (ImageView) findViewById(R.id.jciv_image);
        if (NetworkUtils.isNetUrl(largeUrl)) {
            ImageLoader.getInstance().displayImage(largeUrl, imageView, LoadImageUtils.getBuilder(R.drawable.public_default_large).build());
        } else {
            ImageLoader.getInstance().displayImage("file://" + largeUrl, imageView, LoadImageUtils.getBuilder(R.drawable.public_default_large).build());
        }
    }

    /**
     * Uses 1024-based units truncated by integer division; for example, 1,500 bytes gives
     * 1500/1024 = 1, so "1K".
     */
    private String getFileSize(long size) {
        StringBuilder strSize = new StringBuilder();
        if (size < 1024) {
            strSize.append(size).append("B");
        } else if (size < 1024 * 1024) {
            strSize.append(size / 1024).append("K");
        } else {
            strSize.append((size / 1024) / 1024).append("M");
        }
        return strSize.toString();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the original-size button loads anything. Clicks on the root layout or on the back
        // icon both leave through onBackPressed.
        if (v.getId() == R.id.btv_img_original) {
            ImageLoader.getInstance().displayImage(originalUrl, imageView, loadingListener);
        } else {
            onBackPressed();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Drops the view and listener references once the activity is finishing.
        imageView = null;
        loadingListener = null;
    }

    /**
     * Receives callbacks only for the original-image load started in onClick.
     */
    private ImageLoadingListener loadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
            // Hiding the button keeps it from being pressed again during the load. The dialog can
            // be dismissed by touching outside it.
            mBtvSize.setVisibility(View.GONE);
            new JiaoChangDialog.Builder(ImageViewActivity.this)
                    .dialogEnum(JiaoChangDialog.DialogEnum.LOADING)
                    .cancelableOnTouchOutside(true)
                    .build()
                    .show();
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            JiaoChangDialog.closeDialog(JiaoChangDialog.DialogEnum.LOADING);
            // The button is shown again so the user can retry.
            mBtvSize.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // On success the button stays hidden, since the original is already displayed.
            JiaoChangDialog.closeDialog(JiaoChangDialog.DialogEnum.LOADING);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            JiaoChangDialog.closeDialog(JiaoChangDialog.DialogEnum.LOADING);
            mBtvSize.setVisibility(View.VISIBLE);
        }
    };
}
