/*
 * Circular avatar view that loads image URLs through the Universal Image Loader singleton, with a
 * default head image used by the options builder from LoadImageUtils.
 */
package com.wu.main.widget.image;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.wu.main.R;
import com.wu.main.app.utils.LoadImageUtils;

/**
 * 头像自定义显示
 */

public class HeaderImageView extends ImageView {
    public HeaderImageView(Context context) {
        super(context);
        init();
    }

    public HeaderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HeaderImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    protected DisplayImageOptions mDisplayImageOptions;
    protected void init() {
        /**避免在编辑器中出现错误*/
        if (isInEditMode()) return;
        // Options are built once per view: a CircleBitmapDisplayer crops the avatar round and
        // R.mipmap.public_default_head is passed to the builder as the default image.
        mDisplayImageOptions = LoadImageUtils.getBuilder(R.mipmap.public_default_head).displayer(new CircleBitmapDisplayer()).build();
    }

    public void setImage(String imageUrl){
        // Uses the options built in init; in the layout editor init returns early, so they are
        // null there.
        ImageLoader.getInstance().displayImage(imageUrl, this, mDisplayImageOptions);
    }

    /**
     * Sets the resource directly on the view without the image loader, so no circular crop is
     * applied.
     */
    public void setImageRes(@DrawableRes int resId){
        this.setImageResource(resId);
    }
}
