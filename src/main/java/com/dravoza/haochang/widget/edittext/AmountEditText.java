/*
 * Edits a money amount as decimal text, cleaning each user edit and tidying the display when focus
 * leaves. Each change passes through onTextChanged. User edits are cut to mDecimalDigits after the
 * dot and stripped of leading zeros. Text written back by parseText clears mIsUserChanged first,
 * so the nested callback only resets the flag and makes no second pass. Losing focus completes a
 * bare dot or a dot at either edge, and the hint can be hidden while the field is focused. The
 * value is read with getMoneyByFen; in read-only mode a tap reports it to OnItemSelectedListener
 * instead.
 */
package com.dravoza.haochang.widget.edittext;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.dravoza.R;
import com.dravoza.haochang.tools.others.AmountFormat;

public class AmountEditText extends BaseEditText {

    private boolean mIsCanEdit = true;
    private int mDecimalDigits = 2;
    /**
     * Is false only between a parseText call and the onTextChanged callback that call triggers;
     * this lets the reformatting code tell its own writes from the user's.
     */
    private boolean mIsUserChanged = true;
    /**
     * Returned by getMoneyByFen while the field is empty.
     */
    private int mHintAmount = 0;
    /**
     * Holds the hint that is hidden while the field is focused, so it can be restored when focus
     * leaves.
     */
    private CharSequence mHintText = "";
    private OnItemSelectedListener mOnItemSelectedListener;
    private boolean mIsSetHintFocusChange = false;


    public AmountEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    public AmountEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public AmountEditText(Context context) {
        super(context);
        initView(context, null);
    }

    private void initView(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AmountEditText);
            if (ta != null) {
                // Walks only the attributes actually set in XML, so the field defaults hold for
                // the rest; setCanEdit also updates focusability here.
                int count = ta.getIndexCount();
                for (int i = 0; i < count; i++) {
                    int attr = ta.getIndex(i);
                    if (attr == R.styleable.AmountEditText_decimalDigits) {
                        setDecimalDigits(ta.getInt(attr, this.mDecimalDigits));
                    } else if (attr == R.styleable.AmountEditText_isCanEdit) {
                        setCanEdit(ta.getBoolean(attr, mIsCanEdit));
                    } else if (attr == R.styleable.AmountEditText_isSetHintFocusChange) {
                        setIsSetHintFocusChange(ta.getBoolean(attr, this.mIsSetHintFocusChange));
                    }
                }
                ta.recycle();
            }
        }
        // Called on super because this class's own setInputType ignores every call, which keeps
        // numeric decimal input fixed.
        super.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        setCustomSelectionActionModeCallback(new ActionMode.Callback() {

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Returning false here stops the text-selection action mode from starting, so no
                // copy or paste bar appears.
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // Reports every context menu item as handled without running it, so cut, copy and paste
        // never act.
        return true;
    }

    public void setHintMoney(int hintmoney) {
        mHintAmount = hintmoney;
    }

    public void setIsSetHintFocusChange(boolean isSetHintFocusChange) {
        mIsSetHintFocusChange = isSetHintFocusChange;
    }

    public int getMoneyByFen() {
        int value = mHintAmount;
        if (!TextUtils.isEmpty(getText())) {
            // Only non-empty text is converted, trimmed first; AmountFormat does the conversion.
            value = AmountFormat.fromYuanToFen(getText().toString().trim());
        }
        return value;
    }

    public boolean isCanEdit() {
        return mIsCanEdit;
    }

    public void setCanEdit(boolean isCanEdit) {
        // A view that is not focusable gets no keyboard, and taps run as clicks; the listener
        // installed by setOnItemSelectedListener relies on this.
        this.mIsCanEdit = isCanEdit;
        setFocusable(isCanEdit);
        setFocusableInTouchMode(isCanEdit);
    }

    public int getDecimalDigits() {
        return mDecimalDigits;
    }

    public void setDecimalDigits(int decimalDigits) {
        this.mDecimalDigits = decimalDigits;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.mOnItemSelectedListener = onItemSelectedListener;
        // Replaces any click listener set earlier, and reports the amount only while the field is
        // not editable.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mIsCanEdit && mOnItemSelectedListener != null) {
                    mOnItemSelectedListener.onItemSelected(getMoneyByFen());
                }
            }
        });
    }

    @Override
    public void setInputType(int type) {

    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        // While the field is read-only, text is never reformatted; the else branch also resets the
        // flag after a parseText write.
        if (mIsUserChanged && mIsCanEdit) {
            onTextChanged(text);
        } else {
            mIsUserChanged = true;
        }

    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // Runs before super, so the text is already normalised when super handles the focus
        // change.
        onFocusChange(focused);
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    /***
     * 处理用户输入字符内容改变
     *
     * @param text
     */
    private void onTextChanged(CharSequence text) {
        if (!TextUtils.isEmpty(text)) {
            String temp = text.toString();
            int length = temp.length();
            int posDot = temp.indexOf(".");
            // 小数点存在的情况
            if (posDot > -1) {
                // A lone "." is cleared and length is set to 0, so the steps below find nothing to
                // do.
                if (posDot == 0 && length == 1) {
                    parseText("");
                    temp = "";
                    length = 0;
                }

                // 小数点后而截取位数
                if ((length - posDot - 1) > mDecimalDigits) {
                    temp = temp.substring(0, posDot + mDecimalDigits + 1);
                    length = temp.length();
                    parseText(temp);
                    setSelection(length);
                }
            }

            // 字符串开头的0
            int index = -1;
            // Leaves index at the last position of the run of leading zeros, or at -1 when the
            // text does not start with '0'.
            for (int i = 0; i < length; i++) {
                char c = temp.charAt(i);
                if (c == '0') {
                    index = i;
                } else {
                    break;
                }
            }

            // Skips text whose dot sits at index 1, such as "0.5", so a single zero before the dot
            // stays, and keeps one zero when the text is all zeros. For example, "007" gives index
            // 1, bumped to 2, leaving "7"; "00" keeps index 1 and leaves "0"; "00.5" leaves ".5".
            if (index > -1 && (temp.indexOf(".") != 1)) {
                if (index != (length - 1)) {
                    index++;
                }

                parseText(temp.substring(index, length));
                setSelection(getText().length());
            }
        }
    }

    /***
     * 处理焦点改变时会出现的情况
     *
     * @param hasFocus
     */
    private void onFocusChange(boolean hasFocus) {
        mIsUserChanged = true;
        if (hasFocus) {
            // The hint is stashed only if the field is empty when it gains focus.
            if (mIsSetHintFocusChange && TextUtils.isEmpty(getText())) {
                mHintText  = getHint();
                setHint("");
            }

        } else {
            // 确认显示格式
            if (!TextUtils.isEmpty(getText())) {
                String temp = getText().toString().trim();

                int length = temp.length();
                int posDot = temp.indexOf(".");
                if (posDot > -1) {
                    // Examples: "." becomes "0", "12." becomes "12" and ".5" becomes "0.5"; text
                    // with the dot in the middle is left as it is.
                    if (posDot == length - 1 && posDot == 0) {
                        parseText("0");
                    } else if (posDot == length - 1) { // 以小数点结束
                        parseText(temp.substring(0, posDot));
                    } else if (posDot == 0) { // 以小数点开头
                        parseText("0" + temp);
                    }
                }
            } else {
                // The stashed hint is put back only when the field is empty as focus leaves.
                if (mIsSetHintFocusChange) {
                    setHint(mHintText );
                }
            }
        }
    }

    private void parseText(CharSequence text) {
        // The flag is set before setText, so the onTextChanged call that setText makes is treated
        // as a write by the code rather than by the user.
        mIsUserChanged = false;
        setText(text);
    }

    public interface OnItemSelectedListener {

        void onItemSelected(int amount);
    }
}
