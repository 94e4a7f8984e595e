/*
 * Wraps a GradientCircleView and two number labels inflated from layout_gradient. It keeps its own
 * copy of max, pass and progress. Each accepted change goes to the ring, and changes to progress
 * and max also go to their labels. The setters apply the same range checks as the ring, so both
 * copies stay in step.
 */
package com.wu.main.widget;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.wu.main.R;
import com.dravoza.haochang.widget.textview.NumberTextView;

/**
 * 渐变按钮
 */

public class GradientButton extends FrameLayout {

    GradientCircleView gcView;
    NumberTextView progress_tv, max_tv;

    private int max = 100;
    private int pass = 60;
    private int progress = 0;

    public GradientButton(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public GradientButton(@NonNull Context context) {
        this(context, null);
    }

    public GradientButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context) {
        inflate(context, R.layout.layout_gradient, this);

        gcView = (GradientCircleView) findViewById(R.id.gcView);
        progress_tv = (NumberTextView) findViewById(R.id.progress_tv);
        // The label starts at the initial progress of 0; max_tv keeps the layout's text until
        // setMax changes it.
        progress_tv.setText(String.valueOf(progress));
        max_tv = (NumberTextView) findViewById(R.id.max_tv);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Values outside 0..max or equal to the current one are ignored; with max 100,
        // setProgress(120) leaves both the label and the ring unchanged.
        if (progress < 0 || progress > max || this.progress == progress) {
            return;
        }
        this.progress = progress;
        progress_tv.setText(String.valueOf(progress));
        gcView.setProgress(progress);
        invalidate();
    }

    public int getPass() {
        return pass;
    }

    public void setPass(int pass) {
        if (pass < 0 || pass > max || this.pass == pass) {
            return;
        }
        this.pass = pass;
        gcView.setPass(pass);
        invalidate();
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        // Only positive values are accepted; the stored progress and pass are kept as they are.
        if (max <= 0 || this.max == max) {
            return;
        }
        this.max = max;
        max_tv.setText(String.valueOf(max));
        gcView.setMax(max);
        invalidate();
    }
}
