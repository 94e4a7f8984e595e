/*
 * Search box layout that inflates seek_view, styles its inner edit text from the seekView
 * attributes, and shows the delete button only while the text is non-empty. The search icon and
 * the delete button both report through one OnIconClickListener, and the delete button also clears
 * the text first. seekViewType chooses between two backgrounds for search_layout; setBg applies it
 * at init and again from setSeekViewType. Callers can replace the editor-action listener or add
 * extra text watchers on the inner edit text.
 */
package com.dravoza.haochang.widget.seekbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.DrawableRes;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravoza.R;
import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.widget.edittext.BaseEditText;

public class SeekView extends LinearLayout {

    /*搜索框样式 = 0 是黑底搜索框;=1是白底搜索框*/

    private int seekViewType;
    private BaseEditText mEditText;

    private OnIconClickListener mListener;
    private View search_layout;
    private ImageView mSeekView;
    private View mDeleteLayout;


    public SeekView(Context context) {
        this(context, null);
    }

    public SeekView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeekView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }


    private void init(Context context, AttributeSet attrs) {
        // Inflated with attachToRoot false and then added by hand, so the lookups that follow find
        // the child views through this layout.
        @SuppressLint("InflateParams") View view = LayoutInflater.from(context).inflate(R.layout.seek_view, this, false);
        addView(view);
        search_layout = findViewById(R.id.search_layout);
        mDeleteLayout = findViewById(R.id.delete_layout);
        mSeekView = (ImageView) findViewById(R.id.select_btn);
        mEditText = (BaseEditText) view.findViewById(R.id.edit_tv);


        //属性赋值
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.seekView);
        // 0 selects the dark background and 1 the white one in setBg; any other value leaves
        // search_layout's background as the layout file sets it.
        seekViewType = ta.getInt(R.styleable.seekView_seek_view_type, 0);
        String hintStr = ta.getString(R.styleable.seekView_seek_hint);
        // A missing hint attribute (null) becomes an empty hint.
        if (TextUtils.isEmpty(hintStr)) {
            hintStr = "";
        }
        int hintSize = ta.getDimensionPixelSize(R.styleable.seekView_seek_hint_size, getResources().getDimensionPixelOffset(R.dimen.font_small));
        int hintColor = ta.getColor(R.styleable.seekView_seek_hint_color, getResources().getColor(R.color.black_small));
        int textColor = ta.getColor(R.styleable.seekView_seek_font_color, getResources().getColor(R.color.black_huge));
        ta.recycle();
        //设置值
        mEditText.setHint(hintStr);
        // The hint-size attribute sets the text size in pixels, so typed text and hint share one
        // size.
        mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, hintSize);
        mEditText.setTextColor(textColor);
        mEditText.setHintTextColor(hintColor);
        mEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Returning false leaves the search action unconsumed; setOnEditorActionListener replaces
        // this listener rather than adding to it.
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return false;
            }
        });
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs only on text changes, so before the first edit the delete button keeps the
                // visibility given in the layout.
                if (TextUtils.isEmpty(s)) {
                    mDeleteLayout.setVisibility(GONE);
                } else {
                    mDeleteLayout.setVisibility(VISIBLE);
                }
            }
        });
        setBg();

        mSeekView.setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View view) {

                if (mListener != null) {
                    mListener.onSeekIconClickListener();
                }
            }
        });

        //注册事件
        mDeleteLayout.setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                // Clearing the text fires the watcher above, which hides the delete button before
                // the listener is told.
                mEditText.setText("");
                if (mListener != null) {
                    mListener.onDeleteIconClickListener();
                }
            }
        });
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener editorActionListener) {
        mEditText.setOnEditorActionListener(editorActionListener);
    }

    /**
     * Adds alongside the internal watcher, so the delete-button toggling keeps working.
     */
    public void addTextChangedListener(TextWatcher textWatcher) {
        mEditText.addTextChangedListener(textWatcher);
    }


    /**
     * 请更换样式后调用setSeekViewType()
     *
     * @param type
     */
    public void setSeekViewType(int type) {
        this.seekViewType = type;
        setBg();
    }


    public BaseEditText getEditText() {
        return mEditText;
    }


    /**
     * Sets the background of this outer layout, not search_layout, so the background chosen by
     * setBg still draws inside it.
     */
    public void customBg(@DrawableRes int resourceId) {
        setBackgroundResource(resourceId);
    }


    /**
     * 设置搜索框的icon图标
     *
     * @param seekIcon
     */
    public void setSeekIcon(int seekIcon) {
        mSeekView.setImageResource(seekIcon);
    }

    public void setHintText(String hintText) {
        mEditText.setHint(hintText);
    }

    public String getText() {
        return mEditText.getText().toString();
    }

    /**
     * 设置图标单击事件
     *
     * @param listener
     */
    public void setISeekIconClickListener(OnIconClickListener listener) {
        // One listener only; a new call replaces the old one, and null stops both callbacks.
        mListener = listener;

    }

    public interface OnIconClickListener {
        void onSeekIconClickListener();

        void onDeleteIconClickListener();
    }


    private void setBg() {
        if (seekViewType == 0) {
            search_layout.setBackgroundResource(R.drawable.seek_bar_black_bg);
        } else if (seekViewType == 1) {
            search_layout.setBackgroundResource(R.drawable.shape_radius_5_solid_white_stroke_black_min);
        }
    }

    /**
     * 设置EditText获取焦点、失去焦点
     *
     * @param focusable
     */
    public void setEditTextFocusable(boolean focusable) {
        // Inverted: passing true makes search_layout unfocusable, and false makes it focusable in
        // both key and touch mode; the edit text's own focusability is not changed here.
        search_layout.setFocusable(!focusable);
        search_layout.setFocusableInTouchMode(!focusable);
    }

    public void setText(CharSequence text) {
    	this.mEditText.setText(text);
    }
}
