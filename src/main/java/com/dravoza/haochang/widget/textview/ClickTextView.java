/*
 * A TextView in which the text from a start index to its end becomes one clickable span. The
 * chained setters only store settings, and builder then reads the current text and applies them.
 * Call builder after setText and the setters, and again after any later setText, because a new
 * text replaces the span.
 */
package com.dravoza.haochang.widget.textview;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

/**
 * 一段文字可点击的 TextView: underline(..).clickRange(..).clickTextColor(..).builder()
 */
public class ClickTextView extends BaseTextView {

    private boolean mUnderline = true;
    private int mStart;
    private View.OnClickListener mListener;
    /**
     * A color resource id; 0 means the clickable part uses the view's current text color.
     */
    private int mClickTextColorRes;

    public ClickTextView(Context context) {
        super(context);
    }

    public ClickTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 可点击的文字是否带下划线
     */
    public ClickTextView underline(boolean underline) {
        mUnderline = underline;
        return this;
    }

    /**
     * 从 start 到文字末尾可点击, 点击时回调 listener(参数为本控件)
     */
    public ClickTextView clickRange(int start, View.OnClickListener listener) {
        mStart = start;
        mListener = listener;
        return this;
    }

    /**
     * 可点击文字的颜色(颜色资源)
     */
    public ClickTextView clickTextColor(int colorRes) {
        mClickTextColorRes = colorRes;
        return this;
    }

    /**
     * 按设置生成可点击的文字
     */
    public void builder() {
        CharSequence text = getText();
        int end = text.length();
        // Nothing changes when the start is outside the text, which covers empty text: with a
        // length of 5, a start of 5 or -1 returns here.
        if (mStart < 0 || mStart >= end) {
            return;
        }
        // The color is fixed at this point, so changing clickTextColor later needs another builder
        // call; the underline flag and the listener are read again at each draw and click.
        final int color = mClickTextColorRes == 0 ? getCurrentTextColor() : getResources().getColor(mClickTextColorRes);
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (mListener != null) {
                    mListener.onClick(ClickTextView.this);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(color);
                ds.setUnderlineText(mUnderline);
            }
        }, mStart, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without this movement method the span receives no taps; the transparent highlight hides
        // the color shown while the text is pressed.
        setMovementMethod(LinkMovementMethod.getInstance());
        setHighlightColor(Color.TRANSPARENT);
        setText(spannable);
    }
}
