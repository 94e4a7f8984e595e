/*
 * Draws two side-by-side buttons from an inflated layout, each with its own GradientDrawable, so
 * that only the pair's outer corners can be rounded. init reads the fill color, the two labels and
 * the hasRadius flag from XML, then inflates the layout and wires one shared Click listener. It
 * then calls initStyle, which builds both backgrounds and applies the text color and the XML
 * labels. setTopCorner changes one flag and reruns initStyle, and taps are routed by view id to
 * the ClickListener.
 */
package com.dravoza.haochang.widget.button;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.dravoza.R;
import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.tools.others.DipPxConversion;
import com.dravoza.haochang.widget.textview.ClickEffectTextView;

public class DoubleButtonView extends RelativeLayout {

    private ClickEffectTextView mLeftBtn;
    private ClickEffectTextView mRightBtn;

    /**
     * Fill color for both buttons; defaults to the white color resource when the attribute is
     * absent.
     */
    private int mSolidColor;
    private ColorStateList mTextColor;

    private ClickListener mClickListener;

    /**
     * Corner radius in px, fixed at 5dp in init and used only when mHasRadius is true.
     */
    private float mRadius;

    private String mLeftText;
    private String mRightText;

    /**
     * Read from XML; when it is false, every radius in initStyle is zero, whatever hasTopCorner
     * says.
     */
    private boolean mHasRadius = false;

    /**
     * Lets the top corners be squared while the bottom corners stay round; it has an effect only
     * when mHasRadius is true.
     */
    private boolean hasTopCorner = true;

    public DoubleButtonView(Context context, AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public DoubleButtonView(Context context) {
        this(context, null);
    }

    public DoubleButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.DoubleButtonView);
        mSolidColor = ta.getColor(
                R.styleable.DoubleButtonView_solid_color, getResources().getColor(R.color.white));
        // The text color always comes from a fixed color state list resource, never from XML
        // attributes.
        mTextColor = getResources().getColorStateList(R.color.button_ls2);
        mLeftText = ta.getString(R.styleable.DoubleButtonView_left_text);
        mRightText = ta.getString(R.styleable.DoubleButtonView_right_text);
        mHasRadius = ta.getBoolean(R.styleable.DoubleButtonView_hasRadius, false);
        ta.recycle();

        mRadius = DipPxConversion.dip2px(context, 5);

        inflate(context, R.layout.double_button_view, this);
        mLeftBtn = (ClickEffectTextView) findViewById(R.id.left_button);
        mRightBtn = (ClickEffectTextView) findViewById(R.id.right_button);


        Click click = new Click();
        mLeftBtn.setOnClickListener(click);
        mRightBtn.setOnClickListener(click);

        // Must run after both buttons are found, since it writes their backgrounds and text.
        initStyle();
    }

    /**
     * Rebuilding the style also reapplies mLeftText and mRightText, so a label set with
     * setLeftBtnText or setRightBtnText is replaced by the XML label; call this before setting
     * labels in code.
     */
    public void setTopCorner(boolean hasTopCorner){
        this.hasTopCorner = hasTopCorner;
        initStyle();
    }


    /**
     * Fresh drawables are built on each call rather than changing the old ones.
     */
    private void initStyle(){
        GradientDrawable leftGradientDrawable = new GradientDrawable();
        leftGradientDrawable.setColor(mSolidColor);
        // GradientDrawable reads the radii as four x,y pairs clockwise from top-left. The top-left
        // corner rounds only if hasTopCorner and mHasRadius are both true, the top-right and
        // bottom-right corners stay 0, and the bottom-left corner rounds if mHasRadius is true.
        // For example, hasRadius with setTopCorner(false) gives {0,0,0,0,0,0,r,r}, so only the
        // bottom-left corner rounds.
        leftGradientDrawable.setCornerRadii(new float[]{
                hasTopCorner ? mHasRadius ? mRadius : 0
                        : 0f, hasTopCorner ? mHasRadius ? mRadius : 0
                : 0f, 0f, 0f, // radius
                0f, 0f, mHasRadius ? mRadius : 0, mHasRadius ? mRadius : 0});
        mLeftBtn.setBackgroundDrawable(leftGradientDrawable);
        mLeftBtn.setTextColor(mTextColor);
        mLeftBtn.setText(mLeftText);



        GradientDrawable rightGradientDrawable = new GradientDrawable();
        rightGradientDrawable.setColor(mSolidColor);
        // Mirrors the left button: the top-left and bottom-left corners stay 0, the top-right
        // corner rounds if hasTopCorner and mHasRadius are true, and the bottom-right corner
        // rounds if mHasRadius is true. This keeps the middle seam between the buttons straight.
        rightGradientDrawable.setCornerRadii(new float[]{
                0, 0,
                hasTopCorner ? mHasRadius ? mRadius : 0
                        : 0f, hasTopCorner ? mHasRadius ? mRadius : 0
                : 0f,
                mHasRadius ? mRadius : 0, mHasRadius ? mRadius : 0, // radius
                0f, 0f});
        mRightBtn.setBackgroundDrawable(rightGradientDrawable);
        mRightBtn.setTextColor(mTextColor);
        mRightBtn.setText(mRightText);
    }





    public DoubleButtonView setLeftBtnText(String txt) {
        mLeftBtn.setText(txt);
        return this;
    }

    public DoubleButtonView setLeftBtnText(@StringRes int stringId) {
        return setLeftBtnText(getContext().getString(stringId));
    }

    public DoubleButtonView setRightBtnText(String txt) {
        mRightBtn.setText(txt);
        return this;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The child fields are assigned only in init, after super and inflation, so these guards
        // cover any setEnabled call that reaches this override before then.
        if (mLeftBtn != null){
            mLeftBtn.setEnabled(enabled);
        }
        if (mRightBtn != null){
            mRightBtn.setEnabled(enabled);
        }
    }

    public DoubleButtonView setRightBtnText(@StringRes int stringId) {
        return setRightBtnText(getContext().getString(stringId));
    }

    public void setClickListener(ClickListener clickListener) {
        this.mClickListener = clickListener;
    }

    public interface ClickListener {

        void onLeftBtnClick();

        void onRightBtnClick();
    }

    /**
     * A null listener or a tap from any other view id does nothing.
     */
    class Click extends OnBaseClickListener {

        @Override
        public void onBaseClick(View v) {
            if (mClickListener != null) {
                if (R.id.left_button == v.getId()) {
                    mClickListener.onLeftBtnClick();
                } else if (R.id.right_button == v.getId()) {
                    mClickListener.onRightBtnClick();
                }
            }
        }

    }
}
