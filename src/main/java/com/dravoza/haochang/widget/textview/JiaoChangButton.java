/*
 * Builds a rounded button from a RelativeLayout. It inflates a layout that holds several text
 * views and shows one of them, chosen by a style type read from XML attributes. The constructors
 * read the attributes first and then pick and set up the inner text view, because both the choice
 * and the text color depend on the style type. The inner view gets a state-list background and is
 * kept in step with this layout's visibility and enabled state. It is dimmed to half its alpha
 * while a touch is held.
 */
package com.dravoza.haochang.widget.textview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.dravoza.R;
import com.dravoza.haochang.tools.others.DipPxConversion;

public class JiaoChangButton extends RelativeLayout
{
    /**
     * Style type values; the attribute parser stores any int, and initTextView groups SC with SS
     * and LS with LC, sending every other value to the custom view.
     */
    public static final int STYLE_TYPE_SC = 2;
    public static final int STYLE_TYPE_CS = 4;
    public static final int STYLE_TYPE_SS = 3;
    public static final int STYLE_TYPE_LS = 1;
    public static final int STYLE_TYPE_LC = 0;
    private BaseTextView mBaseTextView;
    private int mStyleType = STYLE_TYPE_LC;
    /**
     * Alpha captured at the first press; 0.0 means not yet captured, and the release branch
     * restores only a captured value.
     */
    private float mInitAlpha = 0.0f;
    private int mRadius = 5; // 圆角半径
    private int mStrokeWidth = 0; // 边框宽度
    private int mStrokeColor = 0; // 边框颜色
    private int mSolidColor = 0; // 背景颜色
    private String mText = null; // 字体内容
    private int mTextColor = 0; // 字体颜色
    private int mDisableSolidColor = 0;
    private int mDisableTextColor = 0;
    private boolean hasTopCorner = true;

    public JiaoChangButton(Context context)
    {
        super(context);
        initView(context, null);
    }

    public JiaoChangButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context, attrs);
    }

    public JiaoChangButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs)
    {
        // Attributes must be read before the text view is set up, since initTextView reads
        // mStyleType, mTextColor and mText.
        initAttributes(context, attrs);
        initTextView(context);
    }

    /**
     * 初始化自定义属性
     *
     * @param context
     * @param attrs
     */
    private void initAttributes(Context context, AttributeSet attrs)
    {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ShapeButton);
        if (ta != null)
        {
            // Walks only the indices present in the array, so each field keeps its initial value
            // when its attribute is absent.
            final int count = ta.getIndexCount();
            for (int i = 0; i < count; i++)
            {
                final int attr = ta.getIndex(i);
                if (attr == R.styleable.ShapeButton_sbCornerRadius)
                {
                    // The dimension is read as a whole pixel offset, truncating any fraction.
                    mRadius = ta.getDimensionPixelOffset(attr, mRadius);
                } else if (attr == R.styleable.ShapeButton_sbSolidColor)
                {
                    mSolidColor = ta.getColor(attr, mSolidColor);
                } else if (attr == R.styleable.ShapeButton_sbStrokeColor)
                {
                    mStrokeColor = ta.getColor(attr, mStrokeColor);
                } else if (attr == R.styleable.ShapeButton_sbStrokeWidth)
                {
                    mStrokeWidth = ta.getDimensionPixelOffset(attr, mStrokeWidth);
                } else if (attr == R.styleable.ShapeButton_sbStyleType)
                {
                    // With no sbStyleType attribute at all, mStyleType stays STYLE_TYPE_LC.
                    mStyleType = ta.getInt(attr, STYLE_TYPE_CS);
                } else if (attr == R.styleable.ShapeButton_sbTextColor)
                {
                    mTextColor = ta.getColor(attr, mTextColor);
                } else if (attr == R.styleable.ShapeButton_sbText)
                {
                    mText = ta.getString(attr);
                } else if (attr == R.styleable.ShapeButton_sbTextSize)
                {
                    // text size is not applied
                } else if (attr == R.styleable.ShapeButton_sbDisableSolidColor)
                {
                    mDisableSolidColor = ta.getColor(attr, mDisableSolidColor);
                } else if (attr == R.styleable.ShapeButton_sbDisableTextColor)
                {
                    mDisableTextColor = ta.getColor(attr, mDisableTextColor);
                }
            }

            // The TypedArray must not be read after it is recycled.
            ta.recycle();
        }
    }

    /**
     * 初始化 TextView
     *
     * @param context
     */
    private void initTextView(Context context)
    {
        // 加载 控件样式
        LayoutInflater.from(context).inflate(R.layout.shape_button_layout, JiaoChangButton.this, true);
        // 查找 控件
        if (mStyleType == JiaoChangButton.STYLE_TYPE_SC || mStyleType == JiaoChangButton.STYLE_TYPE_SS)
        {
            // Inflation attached the layout's views to this layout, so findViewById on this finds
            // them; SC and SS share one view, LS and LC another, and CS or any other value uses
            // the custom view.
            mBaseTextView = (BaseTextView) findViewById(R.id.button_ss_sc);
        } else if (mStyleType == JiaoChangButton.STYLE_TYPE_LS || mStyleType == JiaoChangButton.STYLE_TYPE_LC)
        {
            mBaseTextView = (BaseTextView) findViewById(R.id.button_ls_lc);
        } else
        {
            mBaseTextView = (BaseTextView) findViewById(R.id.button_custom);
        }

        // For every style but CS a faint shadow is added; LS and LC then force white text and SS
        // and SC the main color, so sbTextColor takes effect only for CS and unlisted values.
        if (mStyleType != JiaoChangButton.STYLE_TYPE_CS)
        {
            mBaseTextView.setShadowLayer(0.01f, 0f, -1f, getResources().getColor(R.color.black));
            if (mStyleType == JiaoChangButton.STYLE_TYPE_LS || mStyleType == JiaoChangButton.STYLE_TYPE_LC)
            {
                mTextColor = getResources().getColor(R.color.white);
            } else if (mStyleType == JiaoChangButton.STYLE_TYPE_SS || mStyleType == JiaoChangButton.STYLE_TYPE_SC)
            {
                mTextColor = getResources().getColor(R.color.maincolor);
            }
        }
        mBaseTextView.setVisibility(View.VISIBLE);
        mBaseTextView.setTextColor(mTextColor);
        // A missing sbText shows as empty text.
        mBaseTextView.setText(mText == null ? "" : mText);
        // Runs last because setSelector sets the background on mBaseTextView, which must already
        // be found.
        setSelector();
    }

    public void setTopCorner(boolean topCorner)
    {
        hasTopCorner = topCorner;
        // Rebuilds the background at once, so the corner change shows without re-creating the
        // view.
        setSelector();
    }

    private void setSelector()
    {
        StateListDrawable stateListDrawable = new StateListDrawable();
        // The corner radius is a fixed 5 dp converted to pixels for this screen's density.
        int px_5 = DipPxConversion.dip2px(getContext(), 5);
        GradientDrawable disabledDrawable = null;
        GradientDrawable enabledDrawable = null;
        // Eight values as x/y pairs for top-left, top-right, bottom-right and bottom-left, so this
        // shape is square on top and rounded below; it is used when hasTopCorner is false.
        float[] radii = new float[]{0, 0, 0, 0, px_5, px_5, px_5, px_5};
        disabledDrawable = new GradientDrawable();
        disabledDrawable.setColor(getResources().getColor(R.color.maincolor));
        if (hasTopCorner)
        {
            disabledDrawable.setCornerRadius(px_5);
        } else
        {
            disabledDrawable.setCornerRadii(radii);
        }
        enabledDrawable = new GradientDrawable();
        enabledDrawable.setColor(getResources().getColor(R.color.maincolor));
        if (hasTopCorner)
        {
            enabledDrawable.setCornerRadius(px_5);
        } else
        {
            enabledDrawable.setCornerRadii(radii);
        }
        // StateListDrawable uses the first matching state set: pressed while enabled gets
        // enabledDrawable, disabled gets disabledDrawable, and enabled but not pressed matches
        // neither, leaving no background.
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed}, enabledDrawable);
        stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, disabledDrawable);
        mBaseTextView.setBackgroundDrawable(stateListDrawable);
    }

    public void setText(CharSequence text)
    {
        mBaseTextView.setText(text);
    }

    public void setText(int resId)
    {
        mBaseTextView.setText(getContext().getResources().getText(resId));
    }

    @Override
    public void setVisibility(int visibility)
    {
        super.setVisibility(visibility);
        // Forwarding keeps the inner view, which was made visible at setup, in step with this
        // layout.
        mBaseTextView.setVisibility(visibility);
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        // The inner view's enabled state drives the selector's disabled entry.
        mBaseTextView.setEnabled(enabled);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // A disabled button skips dimming but still passes the event to the default handling.
        if (isEnabled())
        {
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    if (mInitAlpha == 0.0f)
                    {
                        // Example: an alpha of 1.0 is captured once, so each press sets 0.5 and
                        // release or cancel restores 1.0, rather than halving again on the next
                        // press.
                        mInitAlpha = mBaseTextView.getAlpha();
                    }
                    mBaseTextView.setAlpha(mInitAlpha * 0.5f);
                    mBaseTextView.invalidate();
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    if (mInitAlpha > 0.0f)
                    {
                        mBaseTextView.setAlpha(mInitAlpha);
                        mBaseTextView.invalidate();
                    }
                    break;
                default:
                    break;
            }
        }
        // Whether later events of the gesture arrive depends on this return value from the default
        // handling, for example on whether the layout is clickable.
        return super.onTouchEvent(event);
    }

    public void setStyleType(int type)
    {
        mStyleType = type;
    }
}
