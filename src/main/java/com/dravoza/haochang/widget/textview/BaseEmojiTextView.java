/*
 * A TextView whose text is always stored as a spannable built by RichTextSpanFactory, whatever
 * buffer type the caller asks for.
 */
package com.dravoza.haochang.widget.textview;

import android.content.Context;
import android.util.AttributeSet;

import com.dravoza.haochang.widget.richtext.RichTextSpanFactory;

/**
 * 显示表情与链接的 TextView: 文字都经 RichTextSpanFactory 变成富文本
 */
public class BaseEmojiTextView extends BaseTextView {

    public BaseEmojiTextView(Context context) {
        this(context, null);
    }

    public BaseEmojiTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public BaseEmojiTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSpannableFactory(RichTextSpanFactory.getInstance());
        // The parent constructor set the text from the layout before the factory was installed, so
        // setting it again runs that text through the factory.
        setText(getText());
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // SPANNABLE makes TextView pass the text through the spannable factory.
        super.setText(text, BufferType.SPANNABLE);
    }
}
