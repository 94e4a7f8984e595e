/*
 * Shows a single-line nickname between two badge text views, inside a horizontal LinearLayout
 * wrapped by this FrameLayout. init builds the row from XML attributes or default resources.
 * setIdentity chooses which badges take space and sets the nickname colour. setText stores the
 * text both on the nickname view and in a field. onMeasure reads that stored text and the badge
 * visibility to cap the nickname width, so a long nickname is ellipsized at the end instead of
 * pushing the right badge out of the row.
 */
package com.wu.main.widget.textview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dravoza.haochang.tools.others.DipPxConversion;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;

/**
 * 类简述：昵称类TextView
 * <p>
 * 类详述：昵称控件，可在昵称旁显示身份标识
 */
public class NicknameTextView extends FrameLayout {

    private final String TAG = "NicknameTextView";
    /**
     * Badge size in dp, converted to pixels with DipPxConversion wherever it is used, including
     * the width reserved for each badge in onMeasure.
     */
    private final float ICON_WIDTH = 28;
    private final float ICON_HEIGHT = 14;

    private LinearLayout rootView;
    private BaseTextView nicknameTv;
    private BaseTextView leftTv;
    private BaseTextView rightTv;

    private int nickColor;
    private int nickSize;
    /**
     * Read from the nicknameStyle attribute; only the value BOLD (1) makes the nickname bold, and
     * any other value leaves it regular.
     */
    private int nickStyle = 0;

    private final int BOLD = 1;

    /**
     * Kept alongside the nickname view's text because onMeasure measures this value; text put
     * directly on nicknameTv would not be taken into account.
     */
    private CharSequence text;

    public NicknameTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public NicknameTextView(Context context) {
        this(context, null);
    }

    public NicknameTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context, AttributeSet attrs) {
        // Defaults used when no AttributeSet is given, as with the one-argument constructor; the
        // attribute reads below fall back to the same resources.
        nickColor = context.getResources().getColor(R.color.black_huge);
        nickSize = context.getResources().getDimensionPixelSize(R.dimen.font_small);
        if (attrs != null) {
            //获取xml中属性
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.NicknameTextView);
            nickColor = ta.getColor(R.styleable.NicknameTextView_nicknameColor, context.getResources().getColor(R.color.black_huge));
            nickSize = ta.getDimensionPixelSize(R.styleable.NicknameTextView_nicknameSize, context.getResources().getDimensionPixelSize(R.dimen.font_small));
            nickStyle = ta.getInt(R.styleable.NicknameTextView_nicknameStyle, 0);
            ta.recycle();
        }
        rootView = new LinearLayout(context);
        rootView.setGravity(Gravity.CENTER_VERTICAL);


        //昵称
        nicknameTv = new BaseTextView(context);
        //身份标识
        leftTv = new BaseTextView(context);
        rightTv = new BaseTextView(context);

        // addView gives each child LinearLayout.LayoutParams, which the casts below rely on, so
        // the children are added before their params are read.
        rootView.addView(leftTv);
        rootView.addView(nicknameTv);
        rootView.addView(rightTv);


        leftTv.setBackgroundResource(R.drawable.shape_manager_identity);
        rightTv.setIncludeFontPadding(false);
        LinearLayout.LayoutParams layoutParamsLeft = (LinearLayout.LayoutParams) leftTv.getLayoutParams();
        layoutParamsLeft.height = DipPxConversion.dip2px(context, ICON_HEIGHT);
        layoutParamsLeft.width = DipPxConversion.dip2px(context, ICON_WIDTH);
        // The left badge's right margin and the right badge's left margin both equal
        // padding_small, the same gap that onMeasure subtracts for each badge.
        layoutParamsLeft.rightMargin = (int) context.getResources().getDimension(R.dimen.padding_small);
        leftTv.setGravity(Gravity.CENTER);
        leftTv.setTextColor(context.getResources().getColor(R.color.white));
        leftTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.font_tiny));
        leftTv.setText(R.string.manager_indentity);
        leftTv.setBold(true);
        // Both badges start GONE, so a new view shows only the nickname until setIdentity is
        // called.
        leftTv.setVisibility(GONE);


        rightTv.setBackgroundResource(R.drawable.shape_manager_identity);
        rightTv.setIncludeFontPadding(false);
        LinearLayout.LayoutParams layoutParamsRight = (LinearLayout.LayoutParams) rightTv.getLayoutParams();
        layoutParamsRight.height = DipPxConversion.dip2px(context, ICON_HEIGHT);
        layoutParamsRight.width = DipPxConversion.dip2px(context, ICON_WIDTH);
        layoutParamsRight.leftMargin = (int) context.getResources().getDimension(R.dimen.padding_small);
        rightTv.setGravity(Gravity.CENTER);
        rightTv.setTextColor(context.getResources().getColor(R.color.white));
        rightTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.font_tiny));
        rightTv.setText(R.string.manager_indentity);
        rightTv.setBold(true);
        rightTv.setVisibility(GONE);

        nicknameTv.setSingleLine(true);
        nicknameTv.setIncludeFontPadding(false);
        // Single line with an end ellipsis is what turns the width cap from onMeasure into a
        // truncated nickname.
        nicknameTv.setEllipsize(TextUtils.TruncateAt.END);
        nicknameTv.setTextColor(nickColor);
        nicknameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, nickSize);
        nicknameTv.setBold(nickStyle == BOLD);

        addView(rootView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));


    }


    /**
     * 设置身份标识
     *
     * @param identity 0无标识 1经纪人 2老师
     */
    public void setIdentity(int identity, boolean isCenter) {
        // Identity 1 also switches the nickname to the o1 colour, while 0 and 2 restore nickColor.
        // With isCenter, the left badge becomes INVISIBLE rather than GONE, so it keeps its width
        // and margin and balances the visible right badge, keeping the nickname centred in the
        // row. Any identity other than 0, 1 or 2 changes nothing.
        switch (identity) {
            case 0: {
                nicknameTv.setTextColor(nickColor);
                rightTv.setVisibility(GONE);
                leftTv.setVisibility(GONE);
            }
            break;

            case 1: {
                nicknameTv.setTextColor(getContext().getResources().getColor(R.color.o1));
                rightTv.setVisibility(VISIBLE);
                rightTv.setBackgroundResource(R.drawable.shape_manager_identity);
                rightTv.setText(R.string.manager_indentity);
                if (isCenter) {
                    leftTv.setVisibility(View.INVISIBLE);
                } else {
                    leftTv.setVisibility(GONE);
                }

            }
            break;
            case 2: {
                nicknameTv.setTextColor(nickColor);
                rightTv.setVisibility(VISIBLE);
                rightTv.setBackgroundResource(R.drawable.shape_teacher_identity);
                rightTv.setText(R.string.teacher_indentity);
                if (isCenter) {
                    leftTv.setVisibility(INVISIBLE);
                } else {
                    leftTv.setVisibility(GONE);
                }
            }
            break;
        }
    }

    /**
     * Same as setIdentity(identity, false), so the left badge never reserves space.
     */
    public void setIdentity(int identity) {
        setIdentity(identity, false);
    }

    public void setText(CharSequence text) {
        this.text = text;
        nicknameTv.setText(text);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is reset to WRAP_CONTENT on every pass so that a cap from an earlier, narrower
        // measure does not stick after the text, the badges or the available width change.
        LinearLayout.LayoutParams nicknameParams = (LinearLayout.LayoutParams) nicknameTv.getLayoutParams();
        nicknameParams.width = LayoutParams.WRAP_CONTENT;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        switch (widthMode) {
            case MeasureSpec.EXACTLY:
            case MeasureSpec.AT_MOST: {
                // Only AT_MOST and EXACTLY carry a usable limit, so with UNSPECIFIED the nickname
                // keeps its natural width. The cap is needed only when there is text and the right
                // badge takes space, whether VISIBLE or INVISIBLE.
                if (!TextUtils.isEmpty(text) && rightTv.getVisibility() != GONE) {
                    // Available width is the spec size minus this view's horizontal padding, minus
                    // one badge width and one padding_small gap for the right badge. Example at
                    // density 2, with padding_small of 8px and no padding: 300 − 56 − 8 = 236. If
                    // the left badge also takes space, a further badge plus gap is removed, giving
                    // 236 − 64 = 172.
                    int mostWidth = (int) (widthSize - getPaddingLeft() - getPaddingRight()
                            - DipPxConversion.dip2px(getContext(), ICON_WIDTH)
                            - getContext().getResources().getDimension(R.dimen.padding_small));
                    if (leftTv.getVisibility() != GONE) {
                        mostWidth -= DipPxConversion.dip2px(getContext(), ICON_WIDTH)
                                + (int) getContext().getResources().getDimension(R.dimen.padding_small);
                    }
                    Rect rect = new Rect();
                    nicknameTv.getPaint().getTextBounds(text.toString(), 0, text.length(), rect);
                    // A text measuring 200px would then get a fixed width of 172px and be
                    // ellipsized. A non-positive mostWidth, from too narrow a spec, leaves the
                    // width as WRAP_CONTENT.
                    if (rect.width() > mostWidth && mostWidth > 0) {
                        nicknameParams = (LinearLayout.LayoutParams) nicknameTv.getLayoutParams();
                        nicknameParams.width = mostWidth;

                    }
                }
            }
            break;


        }
        // The child params are changed before super.onMeasure so that the FrameLayout measures the
        // row with the capped nickname width.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
