/*
 * Shows a picture loaded by Universal Image Loader over a size-dependent default picture, with
 * optional rounded gray backing. It inflates a layout holding two image views: mIvImage receives
 * loaded or resource images, and mIvBgImage holds a default picture chosen in onSizeChanged from
 * the view's size in dp. setImage clears mIvImage and starts an asynchronous load with the current
 * DisplayImageOptions. When the built-in listener gets a non-null bitmap, mIvImage gets a gray
 * background, rounded if isRadius is set. setRadius restyles mIvBgImage at once, and
 * setTransFilter reads the same flag when a later load completes.
 */
package com.wu.main.widget.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dravoza.haochang.tools.others.DipPxConversion;
import com.wu.main.R;
import com.wu.main.app.utils.LoadImageUtils;

/**
 * 封装图片加载前显示的默认图片和圆角
 */
public class JiaoChangImageView extends FrameLayout {
    /**
     * Target of every displayImage call and of setImageRes; it is kept transparent until a load
     * returns a bitmap.
     */
    ImageView mIvImage;

    /**
     * Default-picture view: its image comes from onSizeChanged or setImageRes, and its background
     * from setBgBackground.
     */
    ImageView mIvBgImage;


    //设置是否圆角
    private boolean isRadius = false;
    /**
     * Passed unchanged to GradientDrawable.setCornerRadius, which takes pixels, so this is a pixel
     * value; only mIvBgImage uses it.
     */
    private int radius = 0;
    /**
     * Options used by both setImage overloads; init builds the initial value from
     * LoadImageUtils.getBuilder().
     */
    protected DisplayImageOptions mDisplayImageOptions;

    public JiaoChangImageView(Context context) {
        super(context);
        init();
    }

    public JiaoChangImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public JiaoChangImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    /**
     * Inflating must come before the findViewById calls, and setBgBackground runs after them
     * because it styles mIvBgImage; isRadius is still false here, so the default view starts with
     * a flat gray background.
     */
    protected void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_user_header, this, true);
        mIvImage = (ImageView) findViewById(R.id.image_view);
        mIvBgImage = (ImageView) findViewById(R.id.default_image_view);

        mDisplayImageOptions = LoadImageUtils.getBuilder()
                .build();
        mIvImage.setBackgroundColor(Color.TRANSPARENT);
        setBgBackground();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Picks the default picture by size in dp: 200x200 dp gives large, 100x200 dp gives medium
        // because both sides exceed 75 but not both reach 175, and 75x300 dp gives small because
        // 75 is not above 75.
        int defaultImage;
        int wdp = DipPxConversion.px2dip(getContext(),w);
        int hdp = DipPxConversion.px2dip(getContext(),h);

        if (wdp > 75 && hdp > 75) {
            if (wdp >= 175 && hdp >= 175)
                defaultImage = R.mipmap.public_default_pic_large;
            else
                defaultImage = R.mipmap.public_default_pic_medium;
        } else {
            defaultImage = R.mipmap.public_default_pic_small;
        }
        mIvBgImage.setImageResource(defaultImage);
    }

    /**
     * 设置圆角
     *
     * @param radius
     */
    public void setRadius(int radius) {
        // Zero or a negative radius switches rounding off, and setBgBackground then falls back to
        // a flat gray fill.
        this.isRadius = radius > 0;
        this.radius = radius;
        setBgBackground();
    }

    /**
     * Overload taking a drawable resource id; API 16 and above route to
     * View.setBackground(Drawable), older levels to setBackgroundDrawable.
     */
    public void setBackground(@DrawableRes int backgroundId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(getResources().getDrawable(backgroundId));
        } else {
            setBackgroundDrawable(getResources().getDrawable(backgroundId));
        }
    }

    /**
     * Only loads started after this call use the new options.
     */
    public void setDisplayImageOptions(@NonNull DisplayImageOptions displayImageOptions) {
        mDisplayImageOptions = displayImageOptions;
    }

    /**
     * 设置图片
     *
     * @param imagePath
     */
    public void setImage(String imagePath) {
        // Clearing the previous drawable and gray background first keeps a recycled view from
        // showing the old image while the new one loads.
        mIvImage.setImageDrawable(null);
        mIvImage.setBackgroundColor(Color.TRANSPARENT);
        ImageLoader.getInstance().displayImage(imagePath, mIvImage, mDisplayImageOptions, loadingListener);
    }

    /**
     * The caller's listener replaces the built-in one, so setTransFilter is not applied for loads
     * started here.
     */
    public void setImage(String imagePath, ImageLoadingListener loadingListener) {
        mIvImage.setImageDrawable(null);
        mIvImage.setBackgroundColor(Color.TRANSPARENT);
        ImageLoader.getInstance().displayImage(imagePath, mIvImage, mDisplayImageOptions, loadingListener);
    }

    /**
     * Sets the same resource on both views without the loader; a later size change replaces
     * mIvBgImage's image with a default picture again.
     */
    public void setImageRes(@DrawableRes int imageRes) {
        mIvImage.setVisibility(VISIBLE);
        mIvImage.setImageResource(imageRes);
        mIvBgImage.setVisibility(VISIBLE);
        mIvBgImage.setImageResource(imageRes);
    }

    /**
     * Default listener for setImage(String); only completion is acted on.
     */
    ImageLoadingListener loadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
            // 加载完成后

            if (null != bitmap)
                setTransFilter();
            else {
                // A completed load without a bitmap leaves mIvImage transparent so the default
                // view stays visible behind it.
                mIvImage.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    };

    /**
     * 设置透明滤镜
     */
    protected void setTransFilter() {
        // The rounded branch uses the shape resource's own corners; the radius field is not
        // applied to mIvImage.
        if (isRadius) {
            mIvImage.setBackgroundResource(R.drawable.shape_common_5_corner_spacegray);
        } else {
            mIvImage.setBackgroundColor(getResources().getColor(R.color.spacegray));
        }

    }

    protected void setBgBackground() {
        if (isRadius) {
            mIvBgImage.setBackgroundResource(R.drawable.shape_common_5_corner_spacegray);
            // The cast relies on the shape resource inflating to a GradientDrawable; its corners
            // are then overridden with radius.
            GradientDrawable myGrad = (GradientDrawable) mIvBgImage.getBackground();
            myGrad.setCornerRadius(radius);
        } else {
            mIvBgImage.setBackgroundColor(getResources().getColor(R.color.spacegray));
        }
    }


}
