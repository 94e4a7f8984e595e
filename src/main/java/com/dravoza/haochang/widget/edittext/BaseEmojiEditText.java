/*
 * Builds an emoji-aware edit text that registers itself as the sole TextWatcher and editor-action
 * listener. It passes those events on to one user watcher and one user listener held in fields.
 * After each change it hands the text to RichTextManager with a span size of the text size plus
 * 2dp, then puts the caret back. Emoticons from a picker enter through input, which checks the
 * mMaxChar limit in canInput and then inserts, replaces the selection, appends or sends a delete
 * key. setOnEditorActionable switches the interception off, after which listeners go straight to
 * the platform.
 */
package com.dravoza.haochang.widget.edittext;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import com.dravoza.haochang.tools.others.DipPxConversion;
import com.dravoza.haochang.widget.richtext.EmoticonBean;
import com.dravoza.haochang.widget.richtext.RichTextManager;

public class BaseEmojiEditText extends BaseEditText implements TextView.OnEditorActionListener, TextWatcher {

    /**
     * Size in px for emoji spans; it is recomputed whenever the text size changes.
     */
    private int mSpanSize;
    /**
     * True by default; it decides whether outside watchers and listeners are held for forwarding
     * or registered directly.
     */
    private boolean isInterceptionEditorAction = true;
    private OnEditorActionListener mUserEditorActionListener;
    /**
     * Holds only one watcher, so adding a second one replaces the first.
     */
    private TextWatcher mUserTextWatcher;

    public BaseEmojiEditText(Context context) {
        super(context);
        init();
    }

    public BaseEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseEmojiEditText(Context context, AttributeSet attrs, int defStyleRes) {
        super(context, attrs, defStyleRes);
        init();
    }

    /**
     * Field initializers run before the constructor bodies, so init and canInput see 100 unless
     * setMaxChars changes it.
     */
    protected int mMaxChar = 100;

    private void init() {
        setEmojiSpanSize();
        // Passing this registers the view itself for real; any other watcher lands in
        // mUserTextWatcher.
        addTextChangedListener(this);
        setOnEditorActionListener(this);
    }

    /**
     * 是否接收action事件
     *
     * @param isInterceptionEditorAction
     */
    public void setOnEditorActionable(boolean isInterceptionEditorAction) {
        this.isInterceptionEditorAction = isInterceptionEditorAction;
        if(!this.isInterceptionEditorAction){
            // Turning interception off drops this view as the action listener. A user listener
            // stored earlier stays in mUserEditorActionListener but is no longer called, so it
            // must be set again to reach the platform.
            super.setOnEditorActionListener(null);
        }else{
            super.setOnEditorActionListener(this);
        }
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        if (isInterceptionEditorAction) {
            if (watcher == this) {
                super.addTextChangedListener(watcher);
            } else {
                mUserTextWatcher = watcher;
            }
        }else{
            // Watchers added while interception is off are registered directly and never stored in
            // mUserTextWatcher.
            super.addTextChangedListener(watcher);
        }
    }

    @Override
    public void removeTextChangedListener(TextWatcher watcher) {
        // Clears the forwarded watcher; the super call covers watchers that were registered
        // directly.
        if (watcher != null && watcher == mUserTextWatcher) {
            mUserTextWatcher = null;
        }
        super.removeTextChangedListener(watcher);
    }

    @Override
    public void setOnEditorActionListener(OnEditorActionListener listener) {
        if (isInterceptionEditorAction) {
            if (listener != this) {
                mUserEditorActionListener = listener;
            } else {
                super.setOnEditorActionListener(listener);
            }
        }else{
            super.setOnEditorActionListener(listener);
        }
    }

    /**
     * 当字体大小改变了
     *
     * @param unit
     * @param size
     */
    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        setEmojiSpanSize();
    }

    private void setEmojiSpanSize() {
        // For example, a 40px text size gives 40 plus whatever 2dp converts to on the device.
        setEmojiSpanSize((int) (getTextSize() + DipPxConversion.dip2px(getContext(), 2)));
    }

    /**
     * EMOJI大小 需考虑为 字体大小+2
     *
     * @return
     */
    public int getEmojiSpanSize() {
        return mSpanSize;
    }

    private void setEmojiSpanSize(int size) {
        mSpanSize = size;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (mUserTextWatcher != null) {
            mUserTextWatcher.beforeTextChanged(s, start, count, after);
        }
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        if (mUserTextWatcher != null) {
            mUserTextWatcher.onTextChanged(text, start, lengthBefore, lengthAfter);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (mUserTextWatcher != null) {
            mUserTextWatcher.afterTextChanged(s);
        }
        // Skipped for empty text; the caret is saved first and restored after the replace call.
        if (s.length() > 0) {
            final int _caret = getSelectionStart();
            RichTextManager.getInstance().replace(getContext(), s, s.toString(),
                    getEmojiSpanSize());
            setSelection(_caret);
        }
    }

    /**
     * 输入的字符或图标
     *
     * @param bean
     */
    public void input(EmoticonBean bean) {
        if (bean == null || !canInput(bean)) {
            return;
        }
        // A backspace is sent as a DEL key press and release, so it deletes the way the keyboard
        // key does.
        if (bean.type == EmoticonBean.TYPE.BACK_SAPCE) {
            final KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
                    KeyEvent.KEYCODE_DEL);
            dispatchKeyEvent(downEvent);
            final KeyEvent upEvent = new KeyEvent(KeyEvent.ACTION_UP,
                    KeyEvent.KEYCODE_DEL);
            dispatchKeyEvent(upEvent);
        } else {
            int _caret = getSelectionStart();
            final int _end = getSelectionEnd();
            final int _txtLen = getText().length();
            try {
                // Example: text "abc" with the caret at 1 and the string "xy" becomes "axybc" with
                // the caret at 3. A selection from 1 to 3 becomes "axy" with the caret at 3. A
                // caret at the end or below 0 appends, giving "abcxy" with the caret at 5.
                if (_caret >= 0 && _caret != _txtLen) {
                    if (_end == _caret) {
                        getEditableText().insert(_caret, bean.string);
                    } else {
                        getEditableText().replace(_caret, _end, bean.string);
                    }
                    setSelection(bean.string.length() + _caret);
                } else {
                    getEditableText().append(bean.string);
                    setSelection(bean.string.length() + _txtLen);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 是否可以输入
     *
     * @param bean
     * @return
     */
    private boolean canInput(EmoticonBean bean) {
        boolean _can = true;
        // Backspace always passes; other input is checked by the length after the edit. Example
        // with mMaxChar 100 and 99 characters: a 2-character string is refused when nothing is
        // selected, but accepted when 1 character is selected, since 99+2-1=100.
        if (bean.type != EmoticonBean.TYPE.BACK_SAPCE) {
            final int _caret = getSelectionStart();
            final int _end = getSelectionEnd();
            final int _txtLen = getText().length();
            Log.e("BaseEmojiEditText", "mMaxChar:"+ mMaxChar);
            if (_end == _caret) {
                if (bean.string
                        .length() + _txtLen <= mMaxChar) {
                    _can = true;
                } else {
                    _can = false;
                }
            } else {
                if ((bean.string.length() + _txtLen - (_end - _caret)) <= mMaxChar) {
                    _can = true;
                } else {
                    _can = false;
                }
            }
        }

        return _can;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (mUserEditorActionListener != null) {
            mUserEditorActionListener.onEditorAction(v, actionId, event);
        }
        // Always returns true, so the action is consumed even when no user listener is set.
        return true;
    }

    public int getMaxChars() {
        return mMaxChar;
    }

    public void setMaxChars(int mMaxChar) {
        this.mMaxChar = mMaxChar;
    }

}
