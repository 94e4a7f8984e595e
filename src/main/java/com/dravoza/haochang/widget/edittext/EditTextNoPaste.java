/*
 * Builds an edit text that, once setCanPaste(true) is called, reports a set of context menu items
 * as handled without running them.
 */
package com.dravoza.haochang.widget.edittext;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 不可粘贴的edittext
 */
public class EditTextNoPaste extends BaseEmojiEditText {

    /**
     * False by default, so the menu works normally until setCanPaste(true) is called.
     */
    private boolean mIsNoPaste = false;

    public EditTextNoPaste(Context context) {
        super(context);
    }

    public EditTextNoPaste(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextNoPaste(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 设置是否可以粘贴
     *
     * @param isNoPaste ： true 不可粘贴
     */
    public void setCanPaste(boolean isNoPaste) {
        mIsNoPaste = isNoPaste;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // With the flag set, copy, paste, selectAll, cut, startSelectingText and one id written as
        // a number return true before super is reached. Any other id, or every id while the flag
        // is off, goes to super.
        return mIsNoPaste ? (id == android.R.id.copy)
                || (id == android.R.id.paste)
                || (id == android.R.id.selectAll)
                || (id == 168755200)
                || (id == android.R.id.cut)
                || (id == android.R.id.startSelectingText)
                || super.onTextContextMenuItem(id) : super
                .onTextContextMenuItem(id);
    }
}
