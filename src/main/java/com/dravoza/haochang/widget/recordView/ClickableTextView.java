/*
 * Shows a text folded to two lines ending in "..." with a toggle label beside it, and unfolds it
 * to the full text on tap. setText stores the full text and, once the inner text view has been
 * laid out, computes the folded text partText and the width of the full text's last line;
 * setClickViewText supplies the two labels. The click view's listener swaps between the two texts,
 * moves the label to the bottom right when folded or just after the last line when unfolded, and
 * reports the state before the swap to IOnElipseClick.
 */
package com.dravoza.haochang.widget.recordView;

import android.content.Context;
import android.graphics.Paint;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravoza.R;
import com.dravoza.haochang.tools.log.Logger;
import com.dravoza.haochang.widget.textview.BaseEmojiTextView;

public class ClickableTextView extends LinearLayout {
    private BaseEmojiTextView textView;
    private BaseEmojiTextView clickView;//点击按钮
    private boolean isFold = true;//默认是折叠
    private boolean clickable = true;
    private boolean mClickTextUnderline = true;
    private float mClickTextMargin = 0.0f;

    private String foldText;//展开的文字
    private String unFoldText;

    private int mTextColor = 0;
    private int mClickTextColor = 0;
    private float mTextSize = 0;

    public ClickableTextView(Context context) {
        this(context, null);
    }

    public ClickableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClickableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.clickable_layout, this, true);
        textView = view.findViewById(R.id.textView);
        clickView = view.findViewById(R.id.clickView);
        clickView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With setElipseClickable(false) taps do nothing at all.
                if (clickable) {
                    if (listener != null) {
                        listener.onClick(isFold);
                    }

                    // The cast requires clickView's parent in clickable_layout to be a
                    // FrameLayout, since gravity and margins are set through these params.
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) clickView.getLayoutParams();

                    if (isFold) {//展开
                        textView.setText(text);
                        clickView.setText(unFoldText);
                        params.gravity = Gravity.BOTTOM | Gravity.LEFT;
                        // lastLineWidth, set during setText's layout pass, puts the label right
                        // after the end of the full text's last line.
                        params.leftMargin = lastLineWidth;
                    } else {//折叠
                        textView.setText(partText);
                        clickView.setText(foldText);
                        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                        params.leftMargin = 0;
                    }
                    clickView.setLayoutParams(params);
                    isFold = !isFold;//切换状态
                }
            }
        });
    }

    private String text;
    private String partText;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /**
     * Line data is only valid after layout, so the truncation runs in a global layout listener
     * that fires once; one still waiting from an earlier setText is dropped.
     */
    public void setText(final String text) {
        this.text = text;
        textView.setText(text);
        ViewTreeObserver viewTreeObserver = textView.getViewTreeObserver();
        viewTreeObserver.removeGlobalOnLayoutListener(layoutListener);
        viewTreeObserver.addOnGlobalLayoutListener(layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                Logger.d("" + textView.getMeasuredHeight());
                Logger.d("" + textView.getMeasuredWidth());


                int lineCount = textView.getLineCount();
                // Texts of one or two lines hide the label and are never folded.
                if (lineCount > 2) {//超过两行
                    clickView.setVisibility(VISIBLE);

                    float allSpace = textView.getMeasuredWidth();//字段文本的宽度
                    //记录最后一行字段的宽度
                    Layout layout = textView.getLayout();
                    int lineStart = layout.getLineStart(lineCount - 1);//最后一行开始的位置
                    int lineEnd = layout.getLineEnd(lineCount - 1);//最后一行结束的位置
                    int secondLineStart = layout.getLineStart(1);//第二行开始的位置
                    int secondLineEnd = layout.getLineEnd(1);//第二行结束的位置
                    // These offsets come from the layout of the full text set at the top of
                    // setText, so they index into text.
                    String lastLineString = text.substring(lineStart, lineEnd);//最后一行的文本内容


                    // Offsets and this width are taken before the loops below because every
                    // getStringWidth call puts other text into textView, after which its layout no
                    // longer matches the full text.
                    lastLineWidth = (int) getStringWidth(textView, lastLineString);

                    int startIndex = 0;
                    String sub;//计算第一行字段
                    // Finds the first character that no longer fits on a single unwrapped line of
                    // width allSpace; the folded text's second line starts there. If the whole
                    // text fits, startIndex stays 0.
                    for (int i = 0; i < ClickableTextView.this.text.length(); i++) {
                        sub = ClickableTextView.this.text.substring(0, i + 1);
                        if (getStringWidth(textView, sub) > allSpace) {
                            startIndex = i;
                            break;
                        }
                    }
                    // Example: view width 300, label width 60 and margin 0 leave 240; with a dot
                    // width of 4, the second-line segment may be at most 228 wide so that it and
                    // "..." fit.
                    allSpace = allSpace - clickView.getMeasuredWidth() - mClickTextMargin;//第二行除去点击按钮后的可用宽度
                    float dotWidth = getCharWidth(textView, '.');//点的宽度

                    partText = ClickableTextView.this.text;
                    float sum;
                    boolean isOutOfSpace;
                    // Extends the second-line segment one character at a time and cuts before the
                    // first character that pushes segment plus three dots past the space, then
                    // appends "...". partText starts as the full text so it still has a value when
                    // no cut happens.
                    for (int i = startIndex; i < ClickableTextView.this.text.length(); i++) {
                        sub = ClickableTextView.this.text.substring(startIndex, i + 1);
                        sum = getStringWidth(textView, sub);
                        isOutOfSpace = sum + dotWidth * 3 > allSpace;
                        if (isOutOfSpace) {
                            partText = ClickableTextView.this.text.substring(0, i) + "...";
                            textView.setText(partText);
                            break;
                        }
                    }
                } else {
                    clickView.setVisibility(GONE);
                }
            }
        });
    }


    public void setClickTextUnderline(boolean clickTextUnderline) {
        mClickTextUnderline = clickTextUnderline;
    }

    /**
     * The underline comes from the flag in effect at this call, so setClickTextUnderline must be
     * called first. setFlags replaces every paint flag, which is why anti-aliasing is turned back
     * on right after.
     */
    public void setClickViewText(String foldText, String unFoldText) {
        this.foldText = foldText;
        this.unFoldText = unFoldText;

        clickView.getPaint().setFlags(mClickTextUnderline ? Paint.UNDERLINE_TEXT_FLAG : 0);
        clickView.getPaint().setAntiAlias(true);
        clickView.setText(foldText);
    }

    public void setClickTextMargin(float margin) {
        this.mClickTextMargin = margin;
    }

    private float getCharWidth(TextView textView, char charater) {
        textView.setText(String.valueOf(charater));
        textView.measure(0, 0);
        return textView.getMeasuredWidth();

    }

    /**
     * Measures by putting str into the given view and measuring with unspecified specs (0, 0), so
     * the view's text is replaced as a side effect; getCharWidth does the same for one character.
     */
    private float getStringWidth(TextView textView, String str) {
        textView.setText(str);
        textView.measure(0, 0);
        return textView.getMeasuredWidth();
    }

    int lastLineWidth;


    public void setElipseClickable(boolean clickable) {
        this.clickable = clickable;
    }

    /**
     * Replaces the toggle listener set in init, so afterwards taps neither fold nor reach
     * IOnElipseClick. It is ignored when clickable is false at call time.
     */
    public void setOnElipseClick(View.OnClickListener listener) {
        if (listener != null && clickable) {
            clickView.setOnClickListener(listener);
        }
    }

    private IOnElipseClick listener;

    public void setOnElipseClick(IOnElipseClick listener) {
        this.listener = listener;
    }

    public void setTextColor(int color) {
        if (mTextColor != color) {
            if (color != 0) {
                mTextColor = color;
                textView.setTextColor(mTextColor);
            }
        }
    }


    public void setClickTextColor(int color) {
        if (mClickTextColor != color) {
            if (color != 0) {
                mClickTextColor = color;
                clickView.setTextColor(mClickTextColor);
            }
        }
    }

    /**
     * Applies one size to both the text and the label and ignores values of zero or below; it does
     * not rerun the folding from setText.
     */
    public void setTextSize(float textSize) {
        if (mTextSize != textSize) {
            if (textSize > 0) {
                mTextSize = textSize;
                clickView.setTextSize(mTextSize);
                textView.setTextSize(mTextSize);
            }
        }
    }

    public interface IOnElipseClick {
        /**
         * isOpen receives isFold from before the toggle, so true means the text is about to
         * unfold.
         */
        void onClick(boolean isOpen);
    }
}
