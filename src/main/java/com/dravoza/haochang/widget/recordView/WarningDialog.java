/*
 * Shows a modal alert with a title, a message and zero, one or two buttons. It is set up through a
 * chained Builder and reports clicks through IOnWarningDialogListener. The AlertDialog lives in a
 * static field, so at most one is tracked at a time across all instances. show() replaces a
 * showing dialog unless that one was opened in exclusive mode, and the static dismiss() and
 * updateContentName act on whichever dialog is current. The cancel, dismiss and timer callbacks
 * compare against that field, so an older dialog cannot reset the state of a newer one.
 */
package com.dravoza.haochang.widget.recordView;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dravoza.R;
import com.dravoza.haochang.tools.others.DipPxConversion;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.dravoza.haochang.widget.textview.ClickEffectTextView;

public class WarningDialog implements View.OnClickListener {
    private Builder builder;
    /**
     * Set by the first handled button click and reset by show(). Only one click per showing
     * reaches the listener, even when isAutoDismiss keeps the dialog open.
     */
    private boolean buttonClicked = false;

    protected WarningDialog(Builder builder) {
        this.builder = builder;
    }

    /**
     * 图标样式
     */
    public enum warningIconEnum {
        fail, warning, success, custom
    }

    /**
     * 按钮样式
     */
    public enum warningButtonEnum {
        single, both
    }

    /**
     * 提示窗口点击回调
     */
    public interface IOnWarningDialogListener {
        void onPositiveClick();

        void onNegativeClick();

        void onOnlyCancelClick();

    }

    public static class Builder {

        private Context context;
        private String title = "";
        private String content;
        /**
         * These texts are used when the caller sets none. The title defaults to empty, which makes
         * show() skip the title view.
         */
        private String positiveText = "确定";
        private String negativeText = "取消";
        private warningIconEnum iconEnum;
        private warningButtonEnum buttonEnum;
        private View view;// 自定义view
        /**
         * When true, a button click dismisses the dialog before the listener is called.
         */
        private boolean isAutoDismiss = true;
        private boolean isDismissOnTouchOutside = false;
        /**
         * Passed to setCancelable, which also decides whether the back key closes the dialog.
         */
        private boolean isDismissOnKeyBack = false;
        private IOnWarningDialogListener listener;
        private DialogInterface.OnDismissListener dismissListener;
        /**
         * show() copies this into the static flag, and while that flag is set later show() calls
         * are ignored.
         */
        private boolean isExclusiveMode;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTitle(int id) {
            title = context.getResources().getString(id);
            return this;
        }

        public Builder isDismissOnTouchOutside(boolean value) {
            this.isDismissOnTouchOutside = value;
            return this;
        }

        public Builder isDismissOnKeyBack(boolean value) {
            this.isDismissOnKeyBack = value;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setContent(int id) {
            content = context.getResources().getString(id);
            return this;
        }

        public Builder setPositiveText(String positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public Builder exclusiveMode() {
            this.isExclusiveMode = true;
            return this;
        }

        public Builder setPositiveText(int id) {
            positiveText = context.getResources().getString(id);
            return this;
        }

        public Builder setNegativeText(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public Builder setNegativeText(int id) {
            negativeText = context.getResources().getString(id);
            return this;
        }

        public Builder setIconEnum(warningIconEnum iconEnum) {
            this.iconEnum = iconEnum;
            return this;
        }

        public Builder setButtonEnum(warningButtonEnum buttonEnum) {
            this.buttonEnum = buttonEnum;
            return this;
        }

        public Builder setCustomView(View view) {
            this.view = view;
            return this;
        }

        public Builder isAutoDismiss(boolean value) {
            this.isAutoDismiss = value;
            return this;
        }

        public Builder setListener(IOnWarningDialogListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setOnDismissListener(final DialogInterface.OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public WarningDialog build() {
            return new WarningDialog(this);
        }
    }

    /**
     * Shared by every WarningDialog instance. show() sets it, and its dismiss listener clears it
     * to null.
     */
    private static AlertDialog dialog;
    /**
     * True while the current dialog was shown in exclusive mode. It is cleared on cancel, on
     * dismiss, by the auto-close timer and by the single button.
     */
    private static boolean isExclusiveMode = false;

    public void updateContentName(String newName) {
        // Acts on the current static dialog, whichever instance showed it. It does nothing if none
        // is showing or if the content view is not a TextView.
        if (dialog != null && dialog.isShowing()) {
            View v = dialog.findViewById(R.id.btv_content);
            if (v != null) {
                if (v instanceof TextView) {
                    ((TextView) v).setText(newName);
                }
            }
        }
    }

    /**
     * Static and synchronized. It does nothing when no dialog is showing, and any exception from
     * dismissing is printed and swallowed.
     */
    public synchronized static void dismiss() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void show() {
        if (dialog != null && dialog.isShowing()) {
            // An exclusive dialog blocks newer ones, so this call returns without showing
            // anything. Otherwise the old dialog is dismissed and then replaced.
            if (isExclusiveMode) {
                return;
            }
            dialog.dismiss();
        }
        if (builder == null || builder.context == null) {
            return;
        }
        if (builder.context instanceof Activity) {
            // A finishing activity cannot host a new window, so show() returns early.
            if (((Activity) builder.context).isFinishing()) {
                return;
            }
        }
        // Resets the one-click guard for this showing. From here on the shared exclusive flag
        // follows this builder.
        buttonClicked = false;
        isExclusiveMode = builder.isExclusiveMode;
        dialog = new AlertDialog.Builder(builder.context).create();
        // The custom layout is installed on the window after show(), replacing the content the
        // AlertDialog set up.
        dialog.show();
        dialog.setCancelable(builder.isDismissOnKeyBack);
        dialog.setCanceledOnTouchOutside(builder.isDismissOnTouchOutside);
        Window window = dialog.getWindow();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.rightMargin = (int) builder.context.getResources().getDimension(R.dimen.margin_normal);
        lp.leftMargin = (int) builder.context.getResources().getDimension(R.dimen.margin_normal);
        if (builder.context instanceof Activity) {
            // Only a request for exactly portrait adds 110dp above and below. Other orientations
            // keep just the side margins.
            if (((Activity) builder.context).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                lp.topMargin = DipPxConversion.dip2px(builder.context, 110);
                lp.bottomMargin = DipPxConversion.dip2px(builder.context, 110);
            }
        }

        View view = LayoutInflater.from(builder.context).inflate(R.layout.layout_warning_jiaochang_dialog, null);
        window.setContentView(view, lp);
        window.setGravity(Gravity.CENTER);

        WindowManager.LayoutParams attributes = window.getAttributes(); // 获取对话框当前的参数值
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The window is stretched to full width, so the content's left and right margins set the
        // dialog's visible width.
        window.setAttributes(attributes);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (dialog != null) {
                    // The identity check stops a late cancel from an older dialog from touching
                    // the current one.
                    if (dialog == dialogInterface) {
                        isExclusiveMode = false;
                        dialog.dismiss();
                    }
                }
            }

        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (dialog != null) {
                    if (dialog == dialogInterface) {
                        // Only for the current dialog, this clears the exclusive flag, forwards to
                        // the caller's dismiss listener, and drops the static reference so the
                        // next show() starts fresh.
                        isExclusiveMode = false;
                        if (builder.dismissListener != null) {
                            builder.dismissListener.onDismiss(dialogInterface);
                        }
                        dialog = null;
                    }
                }
            }

        });
        BaseTextView text = null;
        // The title view is made visible only for a non-empty title. An empty content leaves the
        // layout's own text in place.
        if (!TextUtils.isEmpty(builder.title)) {
            text = (BaseTextView) view.findViewById(R.id.btv_title);
            text.setVisibility(View.VISIBLE);
            text.setText(builder.title);
        }
        if (!TextUtils.isEmpty(builder.content)) {
            text = (BaseTextView) view.findViewById(R.id.btv_content);
            text.setText(builder.content);
        }
        if (builder.buttonEnum != null) {
            View button_double_layout = view.findViewById(R.id.button_double_layout);
            ClickEffectTextView button_cancel = (ClickEffectTextView) view.findViewById(R.id.button_cancel);
            ClickEffectTextView button_sure = (ClickEffectTextView) view.findViewById(R.id.button_sure);
            ClickEffectTextView button_sure_single = (ClickEffectTextView) view.findViewById(R.id.button_sure_single);
            switch (builder.buttonEnum) {
                case both:
                    button_sure_single.setVisibility(View.GONE);
                    button_double_layout.setVisibility(View.VISIBLE);

                    button_cancel.setText(builder.negativeText);
                    button_sure.setText(builder.positiveText);

                    // Android's standard button ids let onClick tell the buttons apart: button2 is
                    // negative, button3 is positive, and button1 is the single button.
                    button_cancel.setId(android.R.id.button2);
                    button_sure.setId(android.R.id.button3);
                    button_cancel.setOnClickListener(this);
                    button_sure.setOnClickListener(this);
                    break;
                case single:
                    button_double_layout.setVisibility(View.GONE);
                    button_sure_single.setVisibility(View.VISIBLE);
                    button_sure_single.setText(builder.positiveText);

                    button_sure_single.setId(android.R.id.button1);
                    button_sure_single.setOnClickListener(this);
                    break;
                default:
                    break;
            }
        } else {
            // 没有按钮时，2秒后自动关闭
            final AlertDialog shownDialog = dialog;
            // With no buttonEnum the dialog closes itself after 2000 ms. The captured reference
            // keeps the timer from closing a newer dialog shown meanwhile, but onOnlyCancelClick
            // is still called in that case.
            view.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (dialog != null && dialog == shownDialog) {
                        isExclusiveMode = false;
                        dialog.dismiss();
                    }
                    if (builder != null && builder.listener != null) {
                        builder.listener.onOnlyCancelClick();
                    }
                }
            }, 2000);
        }
    }

    @Override
    public void onClick(View view) {
        if (buttonClicked) {
            return;
        }
        buttonClicked = true;
        switch (view.getId()) {
            // The single button clears exclusive mode itself and reports as onOnlyCancelClick, the
            // same callback the auto-close timer uses.
            case android.R.id.button1:
                isExclusiveMode = false;
                if (builder.isAutoDismiss) {
                    dismiss();
                }
                if (builder.listener != null) {
                    builder.listener.onOnlyCancelClick();
                }
                break;
            case android.R.id.button2:
                // Dismissal is requested before the listener is called. With isAutoDismiss false
                // the dialog stays up and must be closed by the caller, for example through the
                // static dismiss().
                if (builder.isAutoDismiss) {
                    dismiss();
                }
                if (builder.listener != null) {
                    builder.listener.onNegativeClick();
                }
                break;
            case android.R.id.button3:
                if (builder.isAutoDismiss) {
                    dismiss();
                }
                if (builder.listener != null) {
                    builder.listener.onPositiveClick();
                }
                break;
            default:
                break;
        }
    }

}
