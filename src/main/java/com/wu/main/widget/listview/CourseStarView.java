/*
 * Shows a fixed row of three star icons, all created empty at construction, and setStar lights the
 * first few.
 */
package com.wu.main.widget.listview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.wu.main.R;

/**
 * 描述：课程星级
 */
public class CourseStarView extends LinearLayout {
    /**
     * Also the number of child ImageViews, which setStar indexes directly.
     */
    private final int MAX_STAR = 3;
    private int star = 0;

    public CourseStarView(Context context) {
        super(context);
        initStart();
    }

    public CourseStarView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CourseStarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStart();
    }

    private void initStart() {
        int size = (int) getResources().getDimension(R.dimen.icon_min);
        // Every star after the first gets a padding_small left gap.
        for (int i = 0; i < MAX_STAR; i++) {
            ImageView starIv = new ImageView(getContext());
            LayoutParams params = new LayoutParams(size, size);
            if (i != 0) {
                params.leftMargin = (int) getResources().getDimension(R.dimen.padding_small);
            }
            starIv.setLayoutParams(params);
            starIv.setImageResource(R.mipmap.course_star_none);
            addView(starIv);
        }
    }

    /**
     * Resets all stars to empty, clamps the value to 0..3 and lights that many from the left.
     * setStar(5) lights all three, and setStar(-1) lights none.
     */
    public void setStar(int star) {
        for (int i = 0; i < MAX_STAR; i++) {
            ((ImageView) getChildAt(i)).setImageResource(R.mipmap.course_star_none);
        }
        if (star < 0) {
            star = 0;
        }
        if (star > MAX_STAR) {
            star = MAX_STAR;
        }
        this.star = star;
        for (int i = 0; i < star; i++) {
            ((ImageView) getChildAt(i)).setImageResource(R.mipmap.course_star_shine);
        }
    }
}
