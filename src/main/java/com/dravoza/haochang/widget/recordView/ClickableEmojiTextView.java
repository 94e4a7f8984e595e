/*
 * Shortens text that lays out past two lines, so that the second line ends in "..." followed by
 * the label from setClickText, and makes that label a clickable span. The rewrite runs in
 * onMeasure after the superclass has laid out the current text. It measures the ellipsis plus
 * label, walks back from the end of the second line until the dropped tail is at least that wide,
 * and keeps only the text before it.
 */
package com.dravoza.haochang.widget.recordView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

import com.dravoza.haochang.widget.textview.BaseEmojiTextView;

import java.util.Locale;

public class ClickableEmojiTextView extends BaseEmojiTextView {

    private final String ellipsis = "...";

    public ClickableEmojiTextView(Context context) {
        this(context, null);
    }

    public ClickableEmojiTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClickableEmojiTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }


    private String beforeText;
    private String afterText;

    /**
     * The rewrite in onMeasure needs beforeText; while it is null the text stays as laid out,
     * however many lines it takes.
     */
    public void setClickText(String beforeText, String afterText) {
        this.beforeText = beforeText;
        this.afterText = afterText;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (this.getLineCount() > 2 && beforeText != null) {


            // Offset just past the second line (line index 1); the kept text is cut back from this
            // point.
            final int lineEnd = getLayout().getLineEnd(1);
            String clickStr = String.format(Locale.getDefault(), "%s%s", ellipsis, beforeText);

            //去掉宽度与 clickStr 接近 的字符
            Rect rect = new Rect();

            getPaint().getTextBounds(clickStr, 0, clickStr.length(), rect);

            final int width = rect.width(); //点击描述的 宽度

            int start = 0;
            // Grows the dropped tail one character at a time from the line end. If no tail reaches
            // the label's width, start stays 0 and only the ellipsis and label remain.
            for (int i = lineEnd; i > 0; i--) {//从后面找起

                String str = ClickableEmojiTextView.this.getText().toString().substring(i, lineEnd + 1);
                getPaint().getTextBounds(str, 0, str.length(), rect);

                if (rect.width() >= width) {//宽度匹配
                    start = i;
                    break;
                }
            }

            String text = ClickableEmojiTextView.this.getText().toString().substring(0, start);
            String str = String.format(Locale.getDefault(), "%s%s", text, clickStr);

            SpannableString spanStr = new SpannableString(str);
            // The span covers only the label characters at the end, so the ellipsis is not
            // clickable.
            spanStr.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {

                }
            }, str.length() - beforeText.length(), str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // ClickableSpan receives taps only when LinkMovementMethod is set on the view.
            setMovementMethod(LinkMovementMethod.getInstance());
            setText(spanStr);
            setTextColor(Color.RED);
        }
    }
}
