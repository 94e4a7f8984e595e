/*
 * Wraps one of two inflated ClickEffectTextView children and styles it from a style code, which
 * comes from the XML attributes or from setStyleType. Each style picks the inner view, its text
 * color list, its background and a default text size. A text color or size set in XML overrides
 * these. Taps on the inner view reach the listener given to setOnClickListener, with the
 * ShapeButton as the source. The attributes must be read before initView, because initView uses
 * mStyleType, mTextSize, mUserTextColor and mText.
 */
package com.dravoza.haochang.widget.textview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dravoza.R;
import com.dravoza.haochang.application.base.OnBaseClickListener;

/**
 * @note 带模式的按钮
 */
public class ShapeButton extends RelativeLayout {
    /*********************** Define  *************************/
    /**
     * Large Shape 1 (Default )
     */
    public static final int STYLE_LS1 = 0;

    /**
     * Large Shape 2
     */
    public static final int STYLE_LS2 = 1;

    /**
     * Large Shape 3
     */
    public static final int STYLE_LS3 = 2;

    /**
     * Small Shape
     */
    public static final int STYLE_SS = 3;

    /**
     * Shape Highlighted(Bright Shape)
     */
    public static final int STYLE_SH = 4;

    /**
     * Shape Warning & Destructive Action
     */
    public static final int STYLE_SH_WARNING = 5;


    /*********************** Var  *************************/
    private int mStyleType = STYLE_LS1;
    /**
     * Holds the caller's listener instead of handing it to the layout, because clicks are raised
     * through the inner text view.
     */
    private OnClickListener mClickListener;
    private String mText = null;
    /**
     * A value of 0 means no color was set in XML, and then the style's color list is used.
     */
    private int mUserTextColor = 0;
    /**
     * Size in pixels; 0 means a style default is filled in. Once a style has filled it, it stays
     * nonzero, so later setStyleType calls keep that size.
     */
    private float mTextSize = 0;
    private ColorStateList mTextColor;
    private ClickEffectTextView mBaseTextView;
    /**
     * Forwards the inner view's click with ShapeButton.this as the view, so callers see the outer
     * button and not the child.
     */
    private OnBaseClickListener mTextViewClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            // Reads mBaseTextView at click time, so after setStyleType only the view now in use
            // matches.
            if (v.getId() == mBaseTextView.getId()) {
                if (null != mClickListener) {
                    mClickListener.onClick(ShapeButton.this);
                }

            }
        }
    };


    public ShapeButton(Context context) {
        super(context);
        initView(context, null);
    }

    public ShapeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public ShapeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }


    /**
     * 初始化视图
     *
     * @param context Context
     * @param attrs   AttributeSet
     */
    private void initView(Context context, AttributeSet attrs) {
        // Order matters: initAttributes fills the fields that initTextView and initView read.
        initAttributes(context, attrs);
        initTextView(context);
    }

    /**
     * 提取Styleable的值
     *
     * @param context Context
     * @param attrs   AttributeSet
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        // When attrs is null the array holds no set indices, so the loop body never runs and the
        // field defaults stay.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ShapeButton);
        if (null != typedArray) {
            int count = typedArray.getIndexCount();
            // Iterates only the attributes that are actually present, so an absent attribute never
            // overwrites a field with a fallback value.
            for (int i = 0; i < count; i++) {
                int index = typedArray.getIndex(i);
                if (index == R.styleable.ShapeButton_sbStyleType) {
                    mStyleType = typedArray.getInt(index, STYLE_LS1);
                } else if (index == R.styleable.ShapeButton_sbTextColor) {
                    mUserTextColor = typedArray.getColor(index, 0);
                } else if (index == R.styleable.ShapeButton_sbText) {
                    mText = typedArray.getString(index);
                } else if (index == R.styleable.ShapeButton_sbTextSize) {
                    // Rounds the dimension to whole pixels, which suits the pixel unit applied
                    // later in setTextSize.
                    mTextSize = typedArray.getDimensionPixelSize(index, 0);
                }

            }
            // Returns the shared array to the framework pool; the array must not be used after
            // this.
            typedArray.recycle();
        }
    }

    /**
     * 初始化 TextView
     *
     * @param context Context
     */
    private void initTextView(Context context) {
        // Attaching to this puts the layout's children under the button, so findViewById in
        // initView can find both inner views.
        LayoutInflater.from(context).inflate(R.layout.shape_button_layout, this, true);
        initView();

    }

    /**
     * 初始化控件属性
     */
    private void initView() {
        // The view of the style before setStyleType neither shows nor takes taps.
        if (mBaseTextView != null) {
            mBaseTextView.setVisibility(GONE);
        }
        // The small and highlighted styles share one child view, and the three large styles share
        // the other.
        if (mStyleType == STYLE_SH || mStyleType == STYLE_SS || mStyleType == STYLE_SH_WARNING) {
            mBaseTextView = (ClickEffectTextView) findViewById(R.id.button_ss_sh);
        } else if (mStyleType == STYLE_LS1 || mStyleType == STYLE_LS2 || mStyleType == STYLE_LS3) {
            mBaseTextView = (ClickEffectTextView) findViewById(R.id.button_ls);
            if (mStyleType == STYLE_LS2) {
                // Only LS2 overrides the height, using a dimension resource, while the width
                // matches the parent.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.button_ls2_height));
                mBaseTextView.setLayoutParams(params);
            }
        }
        int textBackgroundResouce = 0;
        switch (mStyleType) {
            case STYLE_SH_WARNING:
                mTextColor = getResources().getColorStateList(R.color.alert);
                textBackgroundResouce = R.drawable.shape_button_sh_warning_bg;
                // The XML size wins when one was given; otherwise the small font is used for this
                // style.
                if (mTextSize == 0)
                    mTextSize = getResources().getDimensionPixelOffset(R.dimen.font_small);
                break;
            case STYLE_SH:
                mTextColor = getResources().getColorStateList(R.color.maincolor);
                textBackgroundResouce = R.drawable.shape_button_sh_bg;
                if (mTextSize == 0)
                    mTextSize = getResources().getDimensionPixelOffset(R.dimen.font_small);
                break;
            case STYLE_SS:
                mTextColor = getResources().getColorStateList(R.color.white);
                textBackgroundResouce = R.drawable.shape_button_ss_bg;
                if (mTextSize == 0)
                    mTextSize = getResources().getDimensionPixelOffset(R.dimen.font_small);
                break;
            case STYLE_LS1:
                mTextColor = getResources().getColorStateList(R.color.button_ls1);
                textBackgroundResouce = R.drawable.shape_button_ls1_bg;
                if (mTextSize == 0)
                    mTextSize = getResources().getDimensionPixelOffset(R.dimen.font_large);
                break;
            case STYLE_LS2:
                mTextColor = getResources().getColorStateList(R.color.button_ls2);
                textBackgroundResouce = R.drawable.shape_button_ls2_bg;
                if (mTextSize == 0)
                    mTextSize = getResources().getDimensionPixelOffset(R.dimen.font_large);
                break;
            case STYLE_LS3:
                mTextColor = getResources().getColorStateList(R.color.button_ls3);
                textBackgroundResouce = R.drawable.shape_button_ls3_bg;
                if (mTextSize == 0)
                    mTextSize = getResources().getDimensionPixelOffset(R.dimen.font_large);
                break;
            default:
                break;
        }

        // COMPLEX_UNIT_PX is needed because mTextSize is already in pixels; the default unit would
        // scale it again as sp.
        mBaseTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        // Makes the chosen view visible, since the previously used view was hidden above and the
        // layout may start with both hidden.
        mBaseTextView.setVisibility(VISIBLE);
        //用户配置颜色属性
        if (mUserTextColor == 0)
            mBaseTextView.setTextColor(mTextColor);
        else
            mBaseTextView.setTextColor(mUserTextColor);

        //Button设置文本和背景
        mBaseTextView.setText(mText == null ? "" : mText);
        mBaseTextView.setBackgroundDrawable(getResources().getDrawable(textBackgroundResouce));
        // Clicks on the inner view go through mTextViewClickListener, which relays them to
        // mClickListener.
        mBaseTextView.setOnClickListener(mTextViewClickListener);
    }


    /**
     * Only stores the listener; the inner view consumes the taps, so this layout's own click
     * handling is not used.
     */
    @Override
    public final void setOnClickListener(OnClickListener onClickListener) {
        this.mClickListener = onClickListener;

    }

    public void setText(CharSequence text) {
        // Kept in mText so that setStyleType can apply the same text to a newly chosen inner view.
        mText = text == null ? null : text.toString();
        mBaseTextView.setText(text);
    }

    public void setText(@StringRes int resid) {
        // Resolves the resource to a string now, for the same reason as the CharSequence overload.
        mText = getContext().getString(resid);
        mBaseTextView.setText(resid);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // The inner view gets the same value, so that GONE or INVISIBLE applies to the text view
        // as well.
        mBaseTextView.setVisibility(visibility);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Passed to the inner view, because ClickEffectTextView checks its own isEnabled() before
        // showing the press effect.
        mBaseTextView.setEnabled(enabled);
    }

    public void setStyleType(int styleType) {
        this.mStyleType = styleType;
        // Hides the old inner view and restyles the newly chosen one, using the stored text, size
        // and color.
        initView();
    }
}
