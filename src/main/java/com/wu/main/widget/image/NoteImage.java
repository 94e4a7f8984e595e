/*
 * Shows an image with a row of small colored dots beside it. setData rebuilds the row from the
 * given colors and hides it when none are passed. getIvImage hands the image view to callers, who
 * load the picture themselves.
 */
package com.wu.main.widget.image;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dravoza.haochang.tools.others.DipPxConversion;
import com.wu.main.R;
import com.wu.main.widget.view.CircleView;

/**
 * 有音符的Image
 */

public class NoteImage extends RelativeLayout {

    private ImageView mIvImage;

    private LinearLayout mLlNotes;

    public NoteImage(Context context) {
        super(context);
        initView(context);
    }

    public NoteImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NoteImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.widget_layout_noteimage,this,true);
        mIvImage = (ImageView) findViewById(R.id.iv_image);
        mLlNotes = (LinearLayout) findViewById(R.id.ll_notes);
    }

    /**
     * Removing old dots first lets repeated calls replace the row instead of adding to it; null or
     * zero colors make the row INVISIBLE, so it still keeps its space in the layout.
     */
    public void setData(Integer... colors) {
        mLlNotes.removeAllViews();
        if (null == colors || colors.length <= 0) {
            mLlNotes.setVisibility(View.INVISIBLE);
        } else {
            mLlNotes.setVisibility(View.VISIBLE);
            // One 5x5 dp LayoutParams object is shared by every dot; with the 1 dp right margin,
            // setData(red, blue) yields a row 12 dp wide.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DipPxConversion.dipToPx(getContext(), 5), DipPxConversion.dipToPx(getContext(), 5));

            params.rightMargin = DipPxConversion.dipToPx(getContext(), 1);
            // Adds one CircleView per color, in argument order.
            for (Integer color : colors){
                CircleView circleView = new CircleView(getContext());
                circleView.setLayoutParams(params);
                circleView.setColor(color);
                mLlNotes.addView(circleView);
            }
        }
    }

    public ImageView getIvImage() {
        return mIvImage;
    }
}
