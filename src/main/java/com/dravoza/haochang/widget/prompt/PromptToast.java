/*
 * Shows a short Toast with a custom layout, putting the text in its btv_content view. WARNING uses
 * the warning layout, and any other type, null included, uses the hint layout.
 */
package com.dravoza.haochang.widget.prompt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dravoza.R;

/**
 * 提示框: 提示(HINT)与警告(WARNING)两种样式的 Toast
 */
public class PromptToast {

    public enum ToastType {
        /** 提示 */
        HINT,
        /** 警告 */
        WARNING
    }

    private final Context mContext;

    public PromptToast(Context context) {
        mContext = context;
    }

    /**
     * resId is resolved to a string with the stored context, then shown like plain text.
     */
    public void show(ToastType type, int resId) {
        show(type, mContext.getString(resId));
    }

    public void show(ToastType type, String text) {
        View view = LayoutInflater.from(mContext).inflate(type == ToastType.WARNING
                ? R.layout.prompt_warning_layout : R.layout.prompt_hint_layout, null);
        ((TextView) view.findViewById(R.id.btv_content)).setText(text);
        // The Toast is built on the application context, while its view was inflated from the
        // given context.
        Toast toast = new Toast(mContext.getApplicationContext());
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }
}
