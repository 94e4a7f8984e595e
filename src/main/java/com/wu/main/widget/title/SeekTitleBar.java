/*
 * A title bar that inflates a row with a left icon, a search box (SeekView) and a right text
 * button, styled from seekBar XML attributes. All clicks are forwarded to one ClickListener: the
 * left icon and the right text go through the inner Click class, and the search and delete icons
 * go through a SeekView callback. The listener field is read at click time, so setClickListener
 * may be called after construction or replaced at any time, and with no listener every click is
 * ignored. onMeasure keeps the width from the parent's spec but always forces the height to the
 * title_view_height dimension.
 */
package com.wu.main.widget.title;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.widget.edittext.BaseEditText;
import com.dravoza.haochang.widget.imageview.ImageViewWithEffects;
import com.dravoza.haochang.widget.seekbar.SeekView;
import com.dravoza.haochang.widget.textview.ClickEffectTextView;
import com.wu.main.R;

/**
 * 类简述：顶部标题头
 * <p>
 * 类详述：包含搜索栏的头部，点击事件通过setClickListener设置的监听响应
 */
public class SeekTitleBar extends LinearLayout {

    private SeekView mSeekView;// 搜索框
    private ImageViewWithEffects mLeftIcon;
    private ClickEffectTextView mRightTv;
    private ClickListener mClickListener;

    private TextView.OnEditorActionListener onEditorActionListener;

    public SeekTitleBar(Context context) {
        this(context, null);
    }

    public SeekTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public SeekTitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setGravity(Gravity.CENTER_VERTICAL);
        // Inflated without a parent, so the layout's root params are dropped. addView then assigns
        // default LinearLayout params, and only after that can the width be set to MATCH_PARENT
        // through getLayoutParams.
        View view = LayoutInflater.from(context).inflate(R.layout.tool_seek_bar, null, false);
        addView(view);
        view.getLayoutParams().width = LayoutParams.MATCH_PARENT;
      
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.seekBar);
        Drawable background = ta.getDrawable(R.styleable.seekBar_background);
        if (background == null) {
        	background = getResources().getDrawable(R.mipmap.public_title_bg);
        }
        setBackgroundDrawable(background);
        Drawable leftDrawable = ta.getDrawable(R.styleable.seekBar_left_icon);
        // seek_flag is read as an integer and passed to setSeekIcon, so it holds a drawable
        // resource id; public_search is used when the attribute is absent.
        int seekIcon = ta.getInteger(R.styleable.seekBar_seek_flag, R.mipmap.public_search);
        String hintStr = ta.getString(R.styleable.seekBar_edit_hint);

        String rightString = ta.getString(R.styleable.seekBar_right_text);

        // The size is read as a plain float and applied below in pixels, so the attribute value is
        // in px rather than sp; the default is the font_small dimension in px.
        float rightTextSize = ta.getFloat(R.styleable.seekBar_right_size, getResources().getDimensionPixelSize(R.dimen.font_small));
        int rightTextColor = ta.getColor(R.styleable.seekBar_seek_right_text_color, getResources().getColor(R.color.white));

        // This flag sets only the initial visibility. The right_text check further down overrides
        // it, so in the end the right button shows exactly when right_text is non-empty.
        boolean hasText = ta.getBoolean(R.styleable.seekBar_has_right_tv, false);

        // Every attribute is read into a local before recycle, since the TypedArray must not be
        // used afterwards.
        ta.recycle();

        mSeekView = (SeekView) view.findViewById(R.id.seek_view);

        mSeekView.setHintText(hintStr);
        mSeekView.setSeekIcon(seekIcon);
        mSeekView.setSeekViewType(0);
        mSeekView.getEditText().setSingleLine(true);
        mSeekView.setEditTextFocusable(true);
        mLeftIcon = (ImageViewWithEffects) view.findViewById(R.id.left_icon);
        mRightTv = (ClickEffectTextView) view.findViewById(R.id.right_tv);
        mRightTv.setVisibility(hasText ? VISIBLE : GONE);
        mRightTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize);
        mRightTv.setTextColor(rightTextColor);

        Click click = new Click();
        mLeftIcon.setOnClickListener(click);
        mRightTv.setOnClickListener(click);
        if (leftDrawable != null) {
            mLeftIcon.setVisibility(VISIBLE);
            mLeftIcon.setImageDrawable(leftDrawable);
        } else {
            mLeftIcon.setVisibility(GONE);
        }

        if (TextUtils.isEmpty(rightString)) {
            mRightTv.setVisibility(GONE);
        } else {
            mRightTv.setVisibility(VISIBLE);
            mRightTv.setText(rightString);
        }

        // The search and delete icons live inside SeekView, so their clicks reach ClickListener
        // through this callback instead of Click. The null checks make these clicks harmless
        // before a listener is set.
        mSeekView.setISeekIconClickListener(new SeekView.OnIconClickListener() {

            @Override
            public void onSeekIconClickListener() {
                if (mClickListener != null) {
                    mClickListener.selectBtnClick();
                }
            }

            @Override
            public void onDeleteIconClickListener() {
                if (mClickListener != null) {
                    mClickListener.deleteBtnClick();
                }
            }
        });

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure measures the inflated children first. The call below then overrides only
        // this view's own size, replacing any height from the spec with title_view_height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measureWidth(widthMeasureSpec), getResources().getDimensionPixelOffset(R.dimen.title_view_height));
    }


    /**
     * 计算宽度
     */
    private int measureWidth(int measureSpec) {

        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // In every mode the result is the spec size. EXACTLY returns it directly; otherwise
        // View.getDefaultSize returns the size passed in for UNSPECIFIED and the spec size for
        // AT_MOST, and Math.min leaves it unchanged. For example, AT_MOST 1080 gives 1080.
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = getDefaultSize(specSize, measureSpec);
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    /**
     * 点击事件接口封装
     *
     * @param clickListener 实现ClickListener接口的对象
     */
    public SeekTitleBar setClickListener(ClickListener clickListener) {
        this.mClickListener = clickListener;
        return this;
    }

    /**
     * 设置左侧按钮icon,如需本目标点击事件，则接下来需要用setClickListener设置监听
     */
    public SeekTitleBar setLeftIcon(@DrawableRes int id) {
        // Changes only the image; if init hid the icon because no left_icon attribute was given,
        // it stays GONE.
        mLeftIcon.setImageResource(id);
        return this;
    }

    /**
     * 设置右侧文字按钮文字,如需本目标点击事件，则接下来需要用setClickListener设置监听
     */
    public SeekTitleBar setRightText(@StringRes int res) {
        // Resolves the string resource and then follows the same visibility rule as
        // setRightText(String).
        return setRightText(getResources().getString(res));
    }

    /**
     * 设置右侧文字按钮文字,如需本目标点击事件，则接下来需要用setClickListener设置监听
     */
    public SeekTitleBar setRightText(String text) {
        // An empty or null text hides the button, so setRightText("") removes it from the row.
        mRightTv.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        mRightTv.setText(text);
        return this;
    }

    /**
     * 设置搜索按钮的icon
     */
    public SeekTitleBar setSelectBtnIcon(@DrawableRes int id) {
        mSeekView.setSeekIcon(id);
        return this;
    }

    public SeekTitleBar setEditHint(@StringRes int id) {
        // Resolves the string resource and delegates to setEditHint(String).
        return setEditHint(getResources().getString(id));
    }

    public SeekTitleBar setEditHint(String hint) {
        mSeekView.setHintText(hint);
        return this;
    }

    public BaseEditText getEditText() {
        return mSeekView.getEditText();
    }

    public String getString() {
        return mSeekView.getText();
    }

    public void setText(CharSequence text) {
        mSeekView.setText(text);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener onEditorActionListener) {
        this.onEditorActionListener = onEditorActionListener;
        // Forwarded straight to SeekView, so the listener receives editor actions from the search
        // box's EditText.
        mSeekView.setOnEditorActionListener(onEditorActionListener);
    }

    /**
     * 类详述：头部点击事件接口
     */
    public interface ClickListener {
        /**
         * leftBtnClick and rightBtnClick come from the Click class; selectBtnClick and
         * deleteBtnClick come from the SeekView icon callback.
         */
        void leftBtnClick();

        void rightBtnClick();

        void selectBtnClick();

        void deleteBtnClick();

    }

    class Click extends OnBaseClickListener {
        @Override
        public void onBaseClick(View v) {
            // Dispatches by view id, and with no listener set the click is dropped.
            if (null != mClickListener) {
                if (v.getId() == R.id.left_icon) {
                    mClickListener.leftBtnClick();
                } else if (v.getId() == R.id.select_btn) {
                    mClickListener.selectBtnClick();
                } else if (v.getId() == R.id.right_tv) {
                    mClickListener.rightBtnClick();
                }

            }

        }

    }

}
