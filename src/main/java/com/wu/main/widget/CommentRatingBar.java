/*
 * Shows a horizontal row of identical rating icons, one per point passed to setNumber, capped at
 * five, each a fixed square size with a right margin.
 */
package com.wu.main.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dravoza.haochang.tools.others.DipPxConversion;
import com.wu.main.R;

/**
 * 评分条
 */

public class CommentRatingBar extends LinearLayout {

    private int imageSize;  //评分图标尺寸
    private int margin; //评分图标间隔

    public CommentRatingBar(Context context) {
        super(context);
        init(context);
    }

    public CommentRatingBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CommentRatingBar(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * 初始化
     * @param context
     */
    private void init(Context context) {
        this.setOrientation(LinearLayout.HORIZONTAL);
        this.imageSize = DipPxConversion.dip2px(context, 14.0F);
        this.margin = getResources().getDimensionPixelOffset(R.dimen.padding_small);
    }

    /**
     * 设置评分个数
     * @param number
     */
    public void setNumber(int number){
        // Values above 5 are clamped, so setNumber(7) adds five icons; zero or a negative number
        // adds none.
        if (number>5){
            number = 5;
        }
        for (int i = 0;i<number;i++){
            // Each call appends icons to those already in the row rather than replacing them.
            this.addView(initImageView());
        }

        invalidate();
    }

    /**
     * 新建评分图标
     * @return  评分图标
     */
    private ImageView initImageView(){
        // Every icon gets its own LayoutParams built from the imageSize and margin computed once
        // in init.
        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(R.mipmap.ask_rate_check);
        LayoutParams lp = new LayoutParams(imageSize,imageSize);
        lp.rightMargin = margin;
        imageView.setLayoutParams(lp);
        return imageView;
    }

}
