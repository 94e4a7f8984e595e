package com.wu.main.app.utils;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

/**
 * Plain system toasts: a short text, or a custom view shown for a given duration.
 */
public class ToastUtils {

    public static Toast makeText(Context context, String text) {
        return Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
    }

    public static void showText(Context context, String text) {
        makeText(context, text).show();
    }

    public static Toast make(Context context, View view, int duration) {
        Toast toast = new Toast(context.getApplicationContext());
        toast.setView(view);
        toast.setDuration(duration);
        return toast;
    }
}
