/*
 * Wraps a no-paste edit field in a RelativeLayout inflated from a layout resource, adding a clean
 * button that empties the field and an optional right-hand icon or text button. Styling comes from
 * XML attributes read once in init. The numeric button type chosen there decides which right-hand
 * view is visible, and the icon, color and click handlers read it again later. The composite
 * registers itself as the field's TextWatcher, updates the clean button after every edit and
 * forwards all three callbacks to an optional EditTextWatcher. Clicks on the right-hand views go
 * to an optional BtnClickListener.
 */
package com.dravoza.haochang.widget.edittext;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.StringRes;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import com.dravoza.R;
import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.widget.imageview.ImageViewWithEffects;
import com.dravoza.haochang.widget.textview.ClickEffectTextView;

public class EditTextWithCleanIcon extends RelativeLayout implements TextWatcher{
    /**
     * Numeric button types matching the btn_type attribute values; BtnType carries the same
     * numbers so setBtnType can map onto them.
     */
    public static final int ONLY_CLEAN = 0;
    public static final int CLEAN_AND_HINT = 1;
    public static final int CLEAN_AND_HINT_TV = 2;
    public static final int ONLY_HINT = 3;
    private EditTextNoPaste mEditText;
    private ImageViewWithEffects mCleanBtn, mRightBtn;
    private ClickEffectTextView mRightText;
    /**
     * Current button type as one of the int constants above; read by the focus listener, the click
     * handler, afterTextChanged and the right icon and color setters.
     */
    private int mBtnType;
    private BtnClickListener mClickListener;   //点击事件监听
    private EditTextWatcher mEditTextWatcher;

    public EditTextWithCleanIcon(Context context) {
        this(context, null);
    }

    public EditTextWithCleanIcon(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors funnel here, so init runs once per instance whichever constructor
     * the inflater uses.
     */
    public EditTextWithCleanIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs){
        // Every attribute is copied into locals before recycle, because the TypedArray must not be
        // read after it is recycled.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.editTextWithClean);
        Drawable cleanDrawable = ta.getDrawable(R.styleable.editTextWithClean_clean_icon);
        Drawable rightDrawable = ta.getDrawable(R.styleable.editTextWithClean_right_icon);
        Drawable lineBg = ta.getDrawable(R.styleable.editTextWithClean_line_bg);
        // Without a btn_type attribute the widget behaves as ONLY_CLEAN, hiding both right-hand
        // views.
        mBtnType = ta.getInt(R.styleable.editTextWithClean_btn_type, ONLY_CLEAN);
        float fontSize = ta.getDimension(R.styleable.editTextWithClean_edit_font_size ,getResources().getDimension(R.dimen.font_normal));
        int fontColor = ta.getColor(R.styleable.editTextWithClean_edit_font_color, getResources().getColor(R.color.white));
        String hintString = ta.getString(R.styleable.editTextWithClean_edit_text_hint);
        int hintColor = ta.getColor(R.styleable.editTextWithClean_edit_hint_color, getResources().getColor(R.color.white_normal));
        // A missing or non-positive max length leaves the field without a length filter.
        int maxLength = ta.getInteger(R.styleable.editTextWithClean_edit_max_length, -1);
        float rightTextSize = ta.getDimension(R.styleable.editTextWithClean_right_tv_size, getResources().getDimension(R.dimen.font_normal));
        boolean hasLine = ta.getBoolean(R.styleable.editTextWithClean_has_line, true);
        ColorStateList rightTextColor = ta.getColorStateList(R.styleable.editTextWithClean_right_tv_color);
        ta.recycle();

        // Inflating into this attaches the layout's children directly, so the findViewById calls
        // below resolve against them and must come after this line.
        inflate(context, R.layout.tool_edit_with_clean, this);
        mEditText = (EditTextNoPaste)findViewById(R.id.edit_tv);
        mEditText.addTextChangedListener(this);
        mCleanBtn = (ImageViewWithEffects)findViewById(R.id.clean_btn);
        mRightBtn = (ImageViewWithEffects)findViewById(R.id.right_btn);
        mRightText = (ClickEffectTextView) findViewById(R.id.right_text);
        // When no right_tv_color attribute is given, the right text falls back to a color state
        // list resource.
        if (rightTextColor == null){
            rightTextColor = getResources().getColorStateList(R.color.verification_code_drawable);
        }
        mRightText.setTextColor(rightTextColor);
        View lineView = findViewById(R.id.bottom_line);
        lineView.setVisibility(hasLine ? View.VISIBLE : View.GONE);
        // The line background is applied only when the line is shown; a null lineBg then clears
        // its background.
        if (hasLine) lineView.setBackgroundDrawable(lineBg);

        // One shared listener serves all three buttons and tells them apart by view id in
        // onBaseClick.
        Click click = new Click();
        mCleanBtn.setOnClickListener(click);
        mRightBtn.setOnClickListener(click);
        mRightText.setOnClickListener(click);

        if (maxLength > 0){
            // setFilters replaces the field's whole filter list, so the length limit becomes its
            // only filter.
            mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        // Sizes from getDimension are already in pixels, hence COMPLEX_UNIT_PX rather than sp.
        mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        mEditText.setTextColor(fontColor);
        mEditText.setHint(hintString);
        mEditText.setHintTextColor(hintColor);
        mEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view,boolean hasFocus) {
                // The clean button appears only while the field is focused, holds text and the
                // type is not ONLY_HINT; losing focus always hides it.
                mCleanBtn.setVisibility(hasFocus && !TextUtils.isEmpty(mEditText.getText().toString()) && mBtnType != ONLY_HINT ? View.VISIBLE : View.GONE);
            }
        });

        mRightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize);
        // Visibility of the right-hand views is fixed here from the type; a type outside 0 to 3
        // leaves them as the layout declares.
        switch (mBtnType){
            case ONLY_CLEAN:
                mRightBtn.setVisibility(View.GONE);
                mRightText.setVisibility(GONE);
                break;
            case ONLY_HINT:
            case CLEAN_AND_HINT:
                /** show right icon when type is ONLY_HINT or CLEAN_AND_HINT */
                mRightBtn.setVisibility(View.VISIBLE);
                mRightText.setVisibility(View.GONE);
                break;
            case CLEAN_AND_HINT_TV:
                /** show right text when type is CLEAN_AND_HINT_TV */
                mRightBtn.setVisibility(View.GONE);
                mRightText.setVisibility(View.VISIBLE);
                break;
        }

        // Null drawables keep whatever image the layout gives the buttons.
        if (cleanDrawable != null){
            mCleanBtn.setImageDrawable(cleanDrawable);
        }

        if (rightDrawable != null){
            mRightBtn.setImageDrawable(rightDrawable);
        }
    }

    /**
     * Mirror of TextWatcher so callers can observe edits while the composite itself stays the
     * field's watcher.
     */
    public interface EditTextWatcher {
        void beforeTextChanged(CharSequence s, int start, int count, int after);

        void onTextChanged(CharSequence s, int start, int before, int count);

        void afterTextChanged(Editable s);
    }

    /** btn type
     * This enum represents the different types of right btn display.
     * */
    public static enum BtnType{
        ONLY_CLEAN("clean", 0),
        CLEAN_AND_RIGHT("clean_and_right", 1),      // 设置右按钮为图片
        CLEAN_AND_HINT_TV("clean_and_hint_tv", 2),
        ONLY_RIGHT("right", 3);
        private int type;   //type
        private String name;
        /**
         * The type number must match the int constants: CLEAN_AND_RIGHT is 1 like CLEAN_AND_HINT,
         * and ONLY_RIGHT is 3 like ONLY_HINT.
         */
        BtnType(String name, int type) {
            this.type = type;
            this.name = name;
        }

        public int getType() {
            return type;
        }
    }

    public interface BtnClickListener {
        void rightClick();   //click event
    }

    public BaseEmojiEditText getEditText(){
        return mEditText;
    }

    public String getText(){
            return mEditText.getText().toString();
    }

    /**
     * Replaces the stored numeric type and requests a redraw; later checks in setRightIcon,
     * setRightTextColor, the click handler and afterTextChanged use the new value.
     */
    public void setBtnType(BtnType type){
        mBtnType = type.getType();
        invalidate();
    }

    /**
     * set clean icon resource
     * @param iconId resource id
     */
    public void setCleanIcon(int iconId){
        mCleanBtn.setImageResource(iconId);
    }

    /**
     * set right icon resource
     * @param iconId resource id
     */
    public void setRightIcon(int iconId){
        // Ignored for other types, so the type has to be CLEAN_AND_HINT or ONLY_HINT before this
        // call has any effect.
        if (mBtnType == CLEAN_AND_HINT
                || mBtnType == ONLY_HINT) {
             /* only set right icon when type is CLEAN_AND_HINT or ONLY_HINT */
            mRightBtn.setImageResource(iconId);
        }
    }

    /**
     * @param str right text content
     */
    public void setRightText(String str){
        mRightText.setText(str);
    }

    /**
     * @param strId right text string resource id
     */
    public void setRightText(@StringRes int strId){
        setRightText(getResources().getString(strId));
    }

    /**
     *
     * @param clickable right text clickable
     */
    public void setRightTextClickable(boolean clickable){
        // Switches the enabled state as well as clickability, so a color state list on the text
        // can reflect it.
        mRightText.setClickable(clickable);
        mRightText.setEnabled(clickable);
    }

    /**
     * @param colorId right text color resource id
     */
    public void setRightTextColor(@ColorRes int colorId){
        // Ignored unless the type is CLEAN_AND_HINT_TV.
        if (mBtnType == CLEAN_AND_HINT_TV){
            mRightText.setTextColor(getResources().getColorStateList(colorId));
        }
    }

    /**
     * set click listener for OnclickListener
     * @param clickListener click listener
     */
    public void setClickListener(BtnClickListener clickListener){
        mClickListener = clickListener;
    }

    /**
     * set edittext watcher
     * @param editTextWatcher edittext watcher
     */
    public void setEditTextWatcher(EditTextWatcher editTextWatcher){
        mEditTextWatcher = editTextWatcher;
    }

    class Click extends OnBaseClickListener {

        @Override
        public void onBaseClick(View v) {
            if (v.getId() == R.id.clean_btn) {
                // Clearing the text also runs afterTextChanged, which computes the same hidden
                // state for empty text; hiding here makes it immediate.
                mEditText.setText("");
                mCleanBtn.setVisibility(View.GONE);
            } else if (v.getId() == R.id.right_btn
                    || v.getId() == R.id.right_text) {
                // The listener runs first, so any text it sets is already in the field when the
                // clean button and cursor are updated below.
                if (mClickListener != null) {
                    mClickListener.rightClick();
                }
                if (mBtnType != ONLY_HINT){
                    // Example: a focused field with 4 characters shows the clean button; an empty
                    // or unfocused one hides it.
                    boolean isVisible = mEditText.hasFocus() && mEditText.length() > 0;
                    mCleanBtn.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                }
                if(mEditText.hasFocus()){//光标移动到文字后面
                    // Moves the cursor after the last character, e.g. to index 4 for four
                    // characters.
                    mEditText.setSelection(mEditText.length());
                }
            }
        }
    }
    /**************************************   edittext watcher   ************************************************/
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Forwarded only when a watcher has been set; with none, edits still update the clean
        // button in afterTextChanged.
        if (mEditTextWatcher != null){
            mEditTextWatcher.beforeTextChanged(s, start, count, after);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (mEditTextWatcher != null){
            mEditTextWatcher.onTextChanged(s, start, before, count);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Here the field's focusability, not its current focus, is tested together with non-empty
        // text and a type other than ONLY_HINT; this runs before the external watcher is told.
        mCleanBtn.setVisibility(mEditText.isFocusable() && !TextUtils.isEmpty(mEditText.getText().toString()) && mBtnType != ONLY_HINT ? View.VISIBLE : View.GONE);
        if (mEditTextWatcher != null){
            mEditTextWatcher.afterTextChanged(s);
        }
    }

    /**************************************   edittext watcher   ************************************************/

    /**
     * set edittext inputtype
     * @param type inputtype
     */
    public void setEditTextInputType(int type){
        mEditText.setInputType(type);
    }

    /**
     * get edittext`s inputtype
     * @return inputtype
     */
    public int getEditTextInputType(){
        return mEditText.getInputType();
    }

    /**
     * set edittext no paste
     * @param noPaste
     */
    public void setNoPaste(boolean noPaste) {
        mEditText.setCanPaste(noPaste);
    }
}
