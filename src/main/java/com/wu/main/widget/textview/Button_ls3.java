/*
 * A compound view with two text buttons on a coloured background. Their labels and colour come
 * from XML attributes. One shared click handler forwards taps to whichever IOnButtonLs3Listener
 * the caller has set.
 */
package com.wu.main.widget.textview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.wu.main.R;

/**
 * ClassName: Button_ls3
 * Description: 含有两个按钮
 */

public class Button_ls3 extends FrameLayout {
    private String leftText, rightText;
    private int bgColor;
    private TextView left_button, right_button;
    private View ll_root;

    public Button_ls3(Context context) {
        // All constructors chain to the three-argument one, so init runs exactly once.
        this(context, null);
    }

    public Button_ls3(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Button_ls3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.button_ls3_layout, this, true);
        ll_root = findViewById(R.id.ll_root);
        left_button = (TextView) findViewById(R.id.left_button);
        right_button = (TextView) findViewById(R.id.right_button);
        // When created from code, attrs is null: bgColor stays 0 (fully transparent) and both
        // texts stay null.
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs,
                    R.styleable.Button_ls3);
            // Falls back to the app's main colour when the attribute is absent.
            bgColor = ta.getColor(R.styleable.Button_ls3_ls3_backgroudColor, context.getResources().getColor(R.color.maincolor));
            leftText = ta.getString(R.styleable.Button_ls3_ls3_leftText);
            rightText = ta.getString(R.styleable.Button_ls3_ls3_rightText);
            ta.recycle();
        }
        ll_root.setBackgroundColor(bgColor);
        left_button.setText(leftText);
        right_button.setText(rightText);
        // One listener instance serves both buttons and tells them apart by view id.
        ClickListener clickListener = new ClickListener();
        left_button.setOnClickListener(clickListener);
        right_button.setOnClickListener(clickListener);
    }

    /**
     * Reads the outer listener field at click time, so a listener can be set after construction.
     */
    private class ClickListener extends OnBaseClickListener {
        @Override
        public void onBaseClick(final View v) {
            switch (v.getId()) {
                case R.id.left_button:
                    if (listener != null) {
                        listener.onLeftClick();
                    }
                    break;
                case R.id.right_button:
                    if (listener != null) {
                        listener.onRightClick();
                    }
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Null until setOnButtonClickListener is called; until then clicks are ignored.
     */
    private IOnButtonLs3Listener listener;

    public void setOnButtonClickListener(IOnButtonLs3Listener listener) {
        this.listener = listener;
    }

    public interface IOnButtonLs3Listener {
        public void onLeftClick();

        public void onRightClick();
    }

}
