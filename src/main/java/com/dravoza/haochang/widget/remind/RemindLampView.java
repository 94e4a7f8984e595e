/*
 * Draws a reminder lamp in the alert colour: a small dot when it has no text, or a rounded badge
 * sized around its text, such as an unread count. setText picks the font size by text length and
 * requests a new layout. onMeasure turns the text into a width and a fixed height. onDraw fills a
 * rounded rectangle whose radius is half the shorter side, so a square lamp is a circle and a wide
 * one is pill-shaped.
 */
package com.dravoza.haochang.widget.remind;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.dravoza.R;
import com.dravoza.haochang.tools.others.DipPxConversion;

/**
 * 提醒灯: 没有文字时是一个红点, 有文字(如未读数)时在红底上显示文字
 */
public class RemindLampView extends View {

    private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    /** 有文字时红底的高度 */
    private int mTextBackgroundSize;
    /**
     * Starts empty, so the lamp measures as a dot until setText gives it text.
     */
    private String mText = "";

    public RemindLampView(Context context) {
        this(context, null);
    }

    public RemindLampView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RemindLampView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RemindLampView);
        // Without the attribute, the text badge is 16dp high.
        mTextBackgroundSize = a.getDimensionPixelSize(R.styleable.RemindLampView_textBackgroundSize,
                DipPxConversion.dip2px(context, 16));
        a.recycle();
        mBgPaint.setColor(getResources().getColor(R.color.alert));
        mTextPaint.setColor(getResources().getColor(R.color.white));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * 设置文字, null 或空串只显示红点
     */
    public void setText(String text) {
        mText = text == null ? "" : text;
        // One digit is drawn larger than longer counts so both fit the same lamp.
        mTextPaint.setTextSize(getResources().getDimension(mText.length() <= 1
                ? R.dimen.remind_a_digits_large_font_size : R.dimen.remind_other_digits_large_font_size));
        // Width depends on the text and font size, so layout must be redone as well as a redraw.
        requestLayout();
        invalidate();
    }

    public String getText() {
        return mText;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (TextUtils.isEmpty(mText)) {
            // Without text the lamp is a dot, 8dp wide unless its layout sizes it.
            int dot = DipPxConversion.dip2px(getContext(), 8);
            setMeasuredDimension(resolveSize(dot, widthMeasureSpec), resolveSize(dot, heightMeasureSpec));
            return;
        }
        // With text the lamp is textBackgroundSize high and grows in width for longer text.
        int width = Math.max(mTextBackgroundSize, (int) (mTextPaint.measureText(mText) + mTextBackgroundSize / 2));
        setMeasuredDimension(width, mTextBackgroundSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the shorter side as radius rounds the ends fully whatever the width.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        mRect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(mRect, radius, radius, mBgPaint);
        if (!TextUtils.isEmpty(mText)) {
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            // Shifting the baseline by half of ascent plus descent centres the glyphs vertically;
            // ascent is negative, so the baseline moves down.
            canvas.drawText(mText, getWidth() / 2f, getHeight() / 2f - (fm.ascent + fm.descent) / 2, mTextPaint);
        }
    }
}
