/*
 * Builds and shows one app-wide modal dialog at a time, held in a static AlertDialog reference
 * that every instance and every static close or query method shares. A Builder collects texts,
 * flags and listeners, and build() wraps it. show() checks the context and type, then either
 * replaces the current dialog or yields to it when it is exclusive. It inflates the layout that
 * DialogEnum maps the type to and wires the views and listeners for that type. The builder is
 * stored as the decor view's tag, so closeDialog(DialogEnum) and dialogIsShowing(DialogEnum) can
 * tell which type is up. Button clicks, list picks, cancels, dismisses and the no-button timer all
 * clear the static reference and exclusive flag when they close the current dialog.
 */
package com.wu.main.app.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravoza.haochang.application.base.OnBaseItemClickListener;
import com.dravoza.haochang.tools.log.Logger;
import com.dravoza.haochang.tools.others.DipPxConversion;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.dravoza.haochang.widget.progressview.RoundProgressView;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.config.AppConfig;
import com.wu.main.controller.adapters.login.AppIconAdapter;
import com.wu.main.tools.haochang.task.ITaskHandler;
import com.wu.main.tools.haochang.task.Task;
import com.wu.main.widget.listview.RadiusListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A light handle that pairs one Builder with the shared static dialog. Each show() overwrites the
 * static reference, so methods called on an older instance act on whatever dialog is current, not
 * on the one that instance created.
 */
@SuppressLint("CutPasteId")
public class JiaoChangDialog {

    /**
     * The single dialog current across all instances, or null when none is. The static methods,
     * the listeners and the no-button timer compare against it to decide whether the dialog they
     * hold is still the live one before dismissing it.
     */
    private static AlertDialog customDialog = null;
    /**
     * Assigned only when show() builds an UP_LOAD dialog on this instance. It stays null
     * otherwise, and then setProgress does nothing.
     */
    private RoundProgressView mProgressView;//上传动画中的进度条

    /**
     * A static copy of the current builder's exclusive flag. While it is true and the dialog is
     * showing, show() on any instance returns without replacing it. Every close path in this class
     * sets it back to false.
     */
    private static boolean isExclusiveMode = false;

    /**
     * Listeners read this builder's fields when they fire, not when show() runs, so builder
     * setters called after show() change what later clicks and cancels do.
     */
    private Builder builder;

    /**
     * Instances are created through Builder.build(); the builder is kept by reference, not copied.
     */
    protected JiaoChangDialog(Builder builder) {
        this.builder=builder;
    }

    /**
     * Acts on whatever dialog is currently shown, but checks this instance's builder. Views that
     * layout lacks are skipped, and it also relabels the single button with a fixed text.
     */
    public void updateContentName(String contentName){
        //修改提示框内容
        if(customDialog != null && builder.isAutoDismiss && customDialog.isShowing()){
            BaseTextView contentNameView = (BaseTextView) customDialog.findViewById(R.id.messageTextView);
            if (contentNameView != null) {
                contentNameView.setText(contentName);
            }
            BaseTextView onlyCancleView = (BaseTextView) customDialog.findViewById(R.id.btn_only_cancel);
            if (onlyCancleView != null) {
                onlyCancleView.setText("确定");
            }
        }
    }

    /**
     * 显示对话框
     */
    @SuppressLint("ClickableViewAccessibility")
    public void show() {
        // Dialog windows here need an Activity, so a null or non-Activity context shows nothing.
        // The instanceof test alone is already false for null.
        if (builder.context == null || !(builder.context instanceof Activity)) {
            return;
        }
        // A finishing Activity cannot host a new window, so the call is dropped instead of risking
        // a failed show.
        if (((Activity) builder.context).isFinishing()) return;

        // UNKNOWN is the Builder default, so a caller that never sets dialogEnum gets no dialog at
        // all.
        if (builder.dialogEnum == null || builder.dialogEnum == DialogEnum.UNKNOWN) return;

        // Replacement rule: an exclusive dialog that is showing wins, and this call is ignored.
        // Otherwise the old dialog is dismissed, with any exception swallowed, and the reference
        // is dropped, so the new one can take the static slot.
        if (customDialog != null && customDialog.isShowing()) {
            if (isExclusiveMode) {
                return;
            }
            try {
                customDialog.dismiss();
            } catch (Exception e) {
            }
            customDialog = null;
        }
        // SINGLE and MULTI need message text. This check comes after the previous non-exclusive
        // dialog was already dismissed, so a rejected call still closes whatever was showing.
        if (builder.dialogEnum == DialogEnum.SINGLE || builder.dialogEnum == DialogEnum.MULTI) {
            if (TextUtils.isEmpty(builder.contentName)) {
                return;
            }
        }

        // getStyleForType gives 0 for every type except LOADING. A theme id of 0 makes AlertDialog
        // fall back to the context's default dialog theme.
        customDialog = new AlertDialog.Builder(builder.context, DialogEnum.getStyleForType(builder.dialogEnum)).create();
        Window window = customDialog.getWindow();
        //接收窗口外的触摸事件
        window.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

        //非列表框的都不显示标题
        if (builder.dialogEnum != DialogEnum.LIST) {
            // Window features must be requested before the dialog is shown, so this has to stay
            // ahead of show() below.
            customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        if (builder.dialogEnum == DialogEnum.SINGLE || builder.dialogEnum == DialogEnum.MULTI) {
            window.setWindowAnimations(R.style.dialogWindowAnim);
        } else if (builder.dialogEnum == DialogEnum.LIST) {
            // A transparent window background means only the inflated list layout is drawn. The
            // 0.9 dim darkens the screen behind the bottom list more than the default.
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setWindowAnimations(R.style.dialogListWindowAnim);
            window.setDimAmount(0.9f);
        }

        // An outside touch counts as a cancel, so when this is enabled the cancel handler for the
        // type runs too.
        customDialog.setCanceledOnTouchOutside(builder.isDismissOnTouchOutside);

        //无按钮的提示框，点击返回键总是可以取消
        if (builder.dialogEnum == DialogEnum.NO_BUTTON || builder.cancelable) {
            customDialog.setCancelable(true);
        } else {
            customDialog.setCancelable(false);
        }

        customDialog.show();
        //在显示之后设置dialog的width和height才有效
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        // PRACTICE__PANEL maps to -1. The window has then already been shown with no custom
        // content, and none of the listeners below are attached.
        int layoutId = DialogEnum.getLayoutForType(builder.dialogEnum);

        if (layoutId < 0) {
            return;
        }
        // Setting the window's content view replaces the AlertDialog's own title, message and
        // button area. That is why every view below is looked up in the decor view rather than set
        // through AlertDialog methods.
        window.setContentView(layoutId);
        final View view = window.getDecorView();
        // The tag is how the static type-based closeDialog and dialogIsShowing read the type of
        // the current dialog without keeping an instance.
        view.setTag(builder);
        if (builder.onShowListener != null) {
            customDialog.setOnShowListener(builder.onShowListener);
        }

        // The LIST, SINGLE/MULTI/NO_BUTTON and APP_LIST branches below each install their own
        // cancel listener, which replaces this one. Only LOADING, UP_LOAD and PERMISSION keep the
        // caller's cancel listener.
        if (builder.onCancelListener != null) {
            customDialog.setOnCancelListener(builder.onCancelListener);
        }
        // Wraps the caller's dismiss listener, so any dismissal, whether by button, back key,
        // timer or closeDialog, also clears the exclusive flag unless a newer dialog has taken the
        // static slot.
        customDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            DialogInterface.OnDismissListener onDismissListener = builder.onDismissListener;
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The dismiss callback can run after show() has stored a newer dialog. The
                // identity check stops an old dialog from clearing the exclusive flag of its
                // replacement.
                if(customDialog!=null&&customDialog!=dialog){
                    //如果当前的 dialog对象 存在，而且 它 与消失的 dialog对象不同
                    //则不会 将dialog 的独占标识 置为false
                }else{
                    // 当前的 dialog对象 已不存在或就是消失的 dialog，则置为false
                    isExclusiveMode = false;
                }
                if (onDismissListener != null) {
                    builder.onDismissListener.onDismiss(dialog);
                }
            }
        });
        // This overwrites any flag left over from a previous dialog with this builder's value,
        // after the dismiss wrapper is in place.
        isExclusiveMode = builder.isExclusiveMode;
        if (builder.onKeyListener != null) {
            customDialog.setOnKeyListener(builder.onKeyListener);
        }
        switch (builder.dialogEnum) {
            case LIST:
                // LIST is drawn as a full-width sheet at the bottom of the screen. Its height
                // wraps the rows, which overrides the MATCH_PARENT set after show().
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                RadiusListView listView = (RadiusListView) view.findViewById(R.id.state_list);
                BaseTextView titleView = (BaseTextView) view.findViewById(R.id.title_view);
                // A null or empty list title hides the header row instead of leaving an empty bar.
                titleView.setVisibility(TextUtils.isEmpty(builder.mListTitleString) ? View.GONE : View.VISIBLE);
                titleView.setText(builder.mListTitleString);
                // The adapter reads the builder's own list, which dialogList() fills by copying,
                // so the caller's list can change without affecting the rows.
                ListAdapter adapter = new ListAdapter(builder.dialogList);
                listView.setAdapter(adapter);
                listView.setSelector(R.color.white);
                listView.setOnItemClickListener(new OnBaseItemClickListener() {

                    @Override
                    public void onBaseItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                        // A null reference means the dialog was already closed, for example by an
                        // earlier pick or by closeDialog(), so a late click does nothing.
                        if (customDialog == null) {
                            return;
                        }
                        // Positions at or past the adapter count are ignored; with 3 items,
                        // position 3 is dropped, and 0 to 2 reach the callback.
                        if (position >= parent.getAdapter().getCount()) {
                            return;
                        }

                        // The dialog is dismissed before the callback runs, so a show() called
                        // from onSelectItem finds the slot empty and does not have to dismiss this
                        // one.
                        if (builder.isAutoDismiss && customDialog.isShowing()) {
                            isExclusiveMode = false;
                            customDialog.dismiss();
                            customDialog = null;
                        }

                        if (builder.dialogListListener != null) {
                            builder.dialogListListener.onSelectItem(position);
                        }
                    }

                });
                // Back key or outside touch on a LIST dialog reaches the caller as onCancelClick.
                // The flag is cleared before the null check, so it resets even when the dialog was
                // already forgotten.
                customDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        isExclusiveMode = false;
                        if (customDialog == null) {
                            return;
                        }
                        if (builder.customDialogListener != null) {
                            builder.customDialogListener.onCancelClick();
                        }
                        customDialog.dismiss();
                        customDialog = null;
                    }
                });
                break;
            case SINGLE:
            case MULTI:
            case NO_BUTTON:
                // The message dialogs wrap their content, so their size comes from the layout
                // rather than the screen.
                window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                final ImageView iconIv = (ImageView) view.findViewById(R.id.dialog_icon_flag);
                BaseTextView dialog_title = (BaseTextView) view.findViewById(R.id.title_text_tv);
                BaseTextView messageTextView = (BaseTextView) view.findViewById(R.id.messageTextView);
                RelativeLayout mButtonLayout = (RelativeLayout) view.findViewById(R.id.button_layout);
                RelativeLayout mTwoButtonLayout = (RelativeLayout) view.findViewById(R.id.two_btn_layout);
                BaseTextView btn_Cancel = (BaseTextView) view.findViewById(R.id.btn_cancel);
                BaseTextView btn_Ok = (BaseTextView) view.findViewById(R.id.btn_confirmation);
                BaseTextView btn_only_cancel = (BaseTextView) view.findViewById(R.id.btn_only_cancel);
                // NO_BUTTON hides the whole button bar and swaps the middle background; SINGLE
                // shows only btn_only_cancel; MULTI shows the two-button row.
                if (builder.dialogEnum == DialogEnum.NO_BUTTON) {
                    mButtonLayout.setVisibility(View.GONE);
                    view.findViewById(R.id.dialog_middle_layout).setBackgroundResource(R.drawable.dialog_centent_bg2);
                } else if (builder.dialogEnum == DialogEnum.SINGLE) {
                    mButtonLayout.setVisibility(View.VISIBLE);
                    btn_only_cancel.setVisibility(View.VISIBLE);
                    mTwoButtonLayout.setVisibility(View.GONE);
                } else {
                    mButtonLayout.setVisibility(View.VISIBLE);
                    mTwoButtonLayout.setVisibility(View.VISIBLE);
                }

                // Text mapping: the confirmation button shows the neutral text (default
                // dialog_default_confirm), the cancel button shows the negative text, and
                // btn_only_cancel shows the positive text (default dialog_default_understand).
                btn_Ok.setText(builder.btnNeutralText);
                btn_Cancel.setText(builder.btnNegativeText);
                btn_only_cancel.setText(builder.btnPositiveText);
                // All three buttons share one listener, which decides the callback from the view
                // id.
                btn_Cancel.setOnClickListener(onBtClickListener);
                btn_Ok.setOnClickListener(onBtClickListener);
                btn_only_cancel.setOnClickListener(onBtClickListener);

                // A resource id of 0 means no icon, and the image keeps the visibility the layout
                // gives it.
                if(builder.mIconFlag != 0){
                    iconIv.setVisibility(View.VISIBLE);
                    iconIv.setImageResource(builder.mIconFlag);
                }
                // An empty title leaves the title view as the layout defines it; Builder never
                // stores an empty title.
                if (!TextUtils.isEmpty(builder.titleName)) {
                    dialog_title.setVisibility(View.VISIBLE);
                    dialog_title.setText(builder.titleName);
                }
                // A scrolling movement method lets long messages scroll inside the text view
                // instead of growing the dialog past the screen.
                if (!TextUtils.isEmpty(builder.contentName) && messageTextView != null) {
                    messageTextView.setText(builder.contentName);
                    messageTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
                }
                // onCancelClick fires before the identity check, so the caller is told even when
                // this dialog is no longer the current one. Only the current dialog is then
                // dismissed and forgotten.
                customDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (builder.customDialogListener != null) {
                            builder.customDialogListener.onCancelClick();
                        }
                        Logger.d("onCancel");
                        if(customDialog != null && customDialog == dialog){
                            isExclusiveMode = false;
                            customDialog.dismiss();
                            customDialog = null;
                        }
                    }
                });

                // The 3000 ms timer acts only if the dialog created here is still the current
                // one when it fires. The catch absorbs the detached case.
                if (builder.dialogEnum == DialogEnum.NO_BUTTON) {
                    // 无按钮的提示框3秒后自动关闭
                    final AlertDialog shownDialog = customDialog;
                    Task task = new Task(0, new ITaskHandler() {

                        @Override
                        public void handler(Task task, int msgId, Object[] args) {
                            if (customDialog == null || customDialog != shownDialog) {
                                return;
                            }
                            // The flag is cleared before dismiss, so the wrapped dismiss listener
                            // sees a consistent state.
                            isExclusiveMode = false;
                            try {
                                customDialog.dismiss();
                            } catch (Exception e) {
                            }
                            customDialog = null;
                        }

                    });
                    task.postToUI(3000);
                }
                break;
            case LOADING:
                // The layout's image must hold an AnimationDrawable for the cast to succeed. It is
                // started only after show() and setContentView, when the view is attached.
                ImageView animView = (ImageView) window.getDecorView().findViewById(R.id.loadIV);
                if (animView != null && builder.context != null) {
                    AnimationDrawable animationDrawable = (AnimationDrawable) animView.getDrawable();
                    animationDrawable.start();
                }
                break;
            case UP_LOAD:
                //上传进度框
                mProgressView = (RoundProgressView) window.getDecorView().findViewById(R.id.progress_view);
                BaseTextView progressHint = (BaseTextView) window.getDecorView().findViewById(R.id.tv_prompt);

                // An empty hint keeps the text the layout already has.
                if (!TextUtils.isEmpty(builder.mUpLoadHint)) {
                    progressHint.setText(builder.mUpLoadHint);
                }
                break;
            case APP_LIST:
            case APP_LIST_SING_BTN: {
                // APP_LIST shows cancel and confirm buttons; APP_LIST_SING_BTN shows a single
                // button.
                window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                BaseTextView dialog_title_v2 = (BaseTextView) view.findViewById(R.id.title_text_tv);
                BaseTextView messageTextView_v2 = (BaseTextView) view.findViewById(R.id.messageTextView);
                RelativeLayout mButtonLayout_v2 = (RelativeLayout) view.findViewById(R.id.button_layout);
                RelativeLayout mTwoButtonLayout_v2 = (RelativeLayout) view.findViewById(R.id.two_btn_layout);
                mTwoButtonLayout_v2.setVisibility(builder.dialogEnum == DialogEnum.APP_LIST ? View.VISIBLE : View.GONE);

                BaseTextView btn_Cancel_v2 = null,
                        btn_Ok_v2;
                mButtonLayout_v2.setVisibility(View.VISIBLE);
                if (builder.dialogEnum == DialogEnum.APP_LIST) {
                    mTwoButtonLayout_v2.setVisibility(View.VISIBLE);

                    btn_Cancel_v2 = (BaseTextView) view.findViewById(R.id.btn_cancel);
                    btn_Ok_v2 = (BaseTextView) view.findViewById(R.id.btn_confirmation);

                } else {
                    mTwoButtonLayout_v2.setVisibility(View.GONE);
                    // The single-button variant reuses btn_only_cancel as its only action and
                    // shows the positive text on it. Its clicks still report onOnlyCancelClick
                    // through onBtClickListener.
                    btn_Ok_v2 = (BaseTextView) view.findViewById(R.id.btn_only_cancel);
                    btn_Ok_v2.setVisibility(View.VISIBLE);
                }

                // The divider and the icon grid are shown only when AppConfig lists at least 2
                // apps; with 1 or 0 they are hidden.
                boolean flag = AppConfig.getAppList().size() >= 2;

                GridView mGridView;
                view.findViewById(R.id.line_layout).setVisibility(flag ? View.VISIBLE : View.GONE);

                PullToRefreshGridView appGridView = (PullToRefreshGridView) view.findViewById(R.id.app_grid);
                appGridView.setVisibility(flag ? View.VISIBLE : View.GONE);
                // Pull-to-refresh is disabled, so the grid only displays icons and cannot be
                // dragged to refresh.
                appGridView.setMode(PullToRefreshBase.Mode.DISABLED);
                final AppIconAdapter mAdapter = new AppIconAdapter(builder.context, false);
                mAdapter.setCanClick(false);
                mGridView = appGridView.getRefreshableView();
                // There is one column per adapter item, so every icon sits in a single row; 3
                // items give 3 columns.
                mGridView.setNumColumns(mAdapter.getCount());
                appGridView.setAdapter(mAdapter);

                btn_Ok_v2.setText(builder.btnPositiveText);
                btn_Ok_v2.setOnClickListener(onBtClickListener);
                // btn_Cancel_v2 is found only for APP_LIST, so the single-button variant skips the
                // cancel wiring.
                if (btn_Cancel_v2 != null) {
                    btn_Cancel_v2.setText(builder.btnNegativeText);
                    btn_Cancel_v2.setOnClickListener(onBtClickListener);
                }
                if (!TextUtils.isEmpty(builder.titleName)) {
                    dialog_title_v2.setVisibility(View.VISIBLE);
                    dialog_title_v2.setText(builder.titleName);
                }
                if (!TextUtils.isEmpty(builder.contentName) && messageTextView_v2 != null) {
                    messageTextView_v2.setText(builder.contentName);
                    messageTextView_v2.setMovementMethod(ScrollingMovementMethod.getInstance());
                }
                // This is the same cancel rule as the message dialogs: notify first, then dismiss
                // only if this dialog is still current.
                customDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (builder.customDialogListener != null) {
                            builder.customDialogListener.onCancelClick();
                        }
                        Logger.d("onCancel");
                        if(customDialog != null && customDialog == dialog){
                            isExclusiveMode = false;
                            customDialog.dismiss();
                            customDialog = null;
                        }
                    }
                });
            }
            break;

            case PERMISSION:
                // 系统权限请求Dialog
                BaseTextView mBtvText = (BaseTextView) view.findViewById(R.id.btv_text);
                 mBtvText.setText(builder.contentName);
                break;
            default:
                break;
        }
    }

    /**
     * Rows for the LIST dialog, drawn from the given list. Each call inflates a fresh row without
     * reusing convertView, and every row has the same fixed height.
     */
    class ListAdapter extends BaseAdapter {
        List<String> mList;
        AbsListView.LayoutParams layoutParams;

        public ListAdapter(List<String> list) {
            mList = list;
            // The height is converted from 50dp to pixels once, using the builder's context, and
            // shared by all rows.
            layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DipPxConversion.dip2px(builder.context, 50f));
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = LayoutInflater.from(builder.context).inflate(R.layout._tool_common_dialog_toast_list_item, null);
            v.setLayoutParams(layoutParams);
            TextView textView = (TextView) v.findViewById(R.id.tv_pop_item);
            textView.setText(mList.get(position));
            // Backgrounds by position: the first row uses the top drawable, the last row uses the
            // bottom one, and the others use the middle one. With 3 items that gives top, middle,
            // bottom; with 1 item the top branch wins.
            if (position < 1) {
                v.setBackgroundDrawable(builder.context.getResources().getDrawable(R.drawable.list_select_bg_top));
            } else if (position == getCount() - 1) {
                v.setBackgroundDrawable(builder.context.getResources().getDrawable(R.drawable.list_select_bg_bottom));
            } else {
                v.setBackgroundDrawable(builder.context.getResources().getDrawable(R.drawable.list_select_bg));
            }
            return v;
        }

    }

    /**
     * 监听对话框点击事件
     */
    public View.OnClickListener onBtClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (customDialog != null) {
                // With autoDismiss off, the dialog stays open and the callback still fires, so the
                // caller must close it, for example with closeDialog().
                if (builder.isAutoDismiss && customDialog.isShowing()) {
                    isExclusiveMode = false;
                    customDialog.dismiss();
                    customDialog = null;
                }

                if (builder.customDialogListener != null) {
                    // 事件回调
                    switch (v.getId()) {
                        case R.id.btn_only_cancel:
                            builder.customDialogListener.onOnlyCancelClick();
                            break;
                        case R.id.btn_cancel:
                            builder.customDialogListener.onCancelClick();
                            break;
                        case R.id.btn_confirmation:
                            builder.customDialogListener.onOkClick();
                            break;
                        default:
                            break;
                    }
                }
            }
        }// 点击事件，销毁弹出框
    };

    /**
     * 监听对话框点击事件，不关闭弹出框
     */
    public View.OnClickListener onBtClickListener2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (builder.customDialogListener != null) {
                // 事件回调
                switch (v.getId()) {
                    case R.id.btn_only_cancel:
                        builder.customDialogListener.onOnlyCancelClick();
                        break;
                    case R.id.btn_cancel:
                        builder.customDialogListener.onCancelClick();
                        break;
                    case R.id.btn_confirmation:
                        builder.customDialogListener.onOkClick();
                        break;
                    default:
                        break;
                }
            }
        }
    };


    /**
     * 设置上传进度
     *
     * @param progress
     */
    public void setProgress(float progress) {
        // This does nothing until show() has built an UP_LOAD dialog on this instance. After that
        // it keeps pointing at that view even once the dialog is gone.
        if (mProgressView != null) {
            mProgressView.setProgress(progress);
        }
    }

    /**
     * Synchronized on the class like the other static helpers. The cancel listener is removed
     * before cancel(), so a programmatic close does not report onCancelClick, while the dismiss
     * listener still runs. If cancelling throws, the trace is printed and the reference is still
     * dropped.
     */
    public static synchronized void closeDialog() {
        try {
            if (customDialog != null && customDialog.isShowing()) {
                isExclusiveMode = false;
                customDialog.setOnCancelListener(null);
                customDialog.cancel();
                customDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            customDialog = null;
        }
    }

    /**
     * 关闭指定类型的dialog
     */
    public static synchronized void closeDialog(DialogEnum dialogType) {
        // This closes the current dialog only when its tagged builder type equals dialogType. A
        // null type, no dialog, a hidden dialog or a type mismatch all leave it open.
        if (dialogType == null) {
            return;
        }

        if (customDialog == null) {
            return;
        }

        if (!customDialog.isShowing()) {
            return;
        }

        View view = customDialog.getWindow().getDecorView();
        if (view == null) {
            return;
        }
        Object tag = view.getTag();
        // A dialog that returned before setting its tag, such as PRACTICE__PANEL, has no Builder
        // tag and is never matched here.
        if (tag == null || !(tag instanceof JiaoChangDialog.Builder)) {
            return;
        }
        Builder curBuilder = (Builder) tag;
        if (curBuilder.dialogEnum == dialogType) {
            closeDialog();
        }
    }

    /**
     * 是否有dialog正在显示
     */
    public static synchronized boolean dialogIsShowing() {
        // True only while a current dialog exists and is showing; a forgotten but still visible
        // dialog counts as not showing.
        if (customDialog != null && customDialog.isShowing()) {
            return true;
        }
        return false;
    }

    /**
     * dialogIsShowing:详述指明类型的dialog是否显示.
     *
     * @param dialogType dialog的类型
     * @return
     */
    public static synchronized boolean dialogIsShowing(DialogEnum dialogType) {
        // This uses the same tag lookup as closeDialog(DialogEnum) and returns false for a null
        // type or any mismatch.
        if (dialogType == null) {
            return false;
        }
        if (customDialog == null) {
            return false;
        }
        if (!customDialog.isShowing()) {
            return false;
        }
        View view = customDialog.getWindow().getDecorView();
        if (view == null) {
            return false;
        }
        Object tag = view.getTag();
        if (tag == null || !(tag instanceof JiaoChangDialog.Builder)) {
            return false;
        }
        Builder curBuilder = (Builder) tag;
        if (curBuilder.dialogEnum == dialogType) {
            return true;
        }
        return false;
    }

    /**
     * 显示消息对话框
     * 需要设置的有标题，内容，提示按钮，取消按钮
     */
    public static class Builder {
        /**
         * show() requires an Activity here. The constructor reads string resources from it, so a
         * null context fails at construction.
         */
        protected final Context context;

        //dialog的样式类型
        protected DialogEnum dialogEnum = DialogEnum.UNKNOWN;

        /**
         * 通用设置
         */
        //标题
        protected CharSequence titleName = "";

        //标题颜色
        protected int titleColor = 0xFFFFFFFF;

        //标题对齐方式
        protected DialogGravityEnum titleGravityEnum = DialogGravityEnum.GRAVITY_CENTER;

        //内容
        protected CharSequence contentName = "";

        //内容颜色
        protected int contentColor = 0xFFFFFFFF;


        //内容对齐方式
        protected DialogGravityEnum contentGravityEnum = DialogGravityEnum.GRAVITY_CENTER;

        //默认值为1.3f
        protected float contentLineSpacingMultiplier = 1.3f;

        /**
         * 进度条专用
         */
        protected CharSequence mUpLoadHint = "";

        /**
         * 多选专用
         */
        //确定按钮
        protected CharSequence btnPositiveText = "";

        //确定按钮颜色
        protected int btnPositiveColor = 0xFFFFFFFF;

        //确定按钮对其方式
        protected DialogGravityEnum btnPositiveGravityEnum = DialogGravityEnum.GRAVITY_RIGHT;

        //中立按钮(功能同确定)
        protected CharSequence btnNeutralText = "";

        //中立按钮颜色
        protected int btnNeutralColor = 0xFFFFFFFF;

        //中立按钮对齐方式
        protected DialogGravityEnum btnNeutralGravityEnum = DialogGravityEnum.GRAVITY_CENTER;


        //取消按钮
        protected CharSequence btnNegativeText = "";

        //取消按钮颜色
        protected int btnNegativeColor = 0xFFFFFFFF;

        //取消按钮对齐方式
        protected DialogGravityEnum btnNegativeGravityEnum = DialogGravityEnum.GRAVITY_LEFT;

        //点击按钮后，是否自动关闭dialog
        private boolean isAutoDismiss = true;
        //点击窗口外的区域是否取消 Dialog 如果false 则点击窗口外弹窗不会消失
        private boolean isDismissOnTouchOutside = true;

        //是否为独占模式
        private boolean isExclusiveMode = false;

        /**
         * 监听事件
         */
        protected DialogInterface.OnDismissListener onDismissListener = null;
        /**
         * Most dialog types replace this listener in show(); it stays attached only for LOADING,
         * UP_LOAD and PERMISSION.
         */
        protected DialogInterface.OnCancelListener onCancelListener = null;
        protected DialogInterface.OnShowListener onShowListener = null;
        protected DialogInterface.OnKeyListener onKeyListener = null;

        /**
         * 付费监听
         */
        protected PayWayListener mPayWayListener = null;

        /**
         * dismiss属性设置
         * //点击返回键，dialog是否可以关闭
         */
        protected boolean cancelable = true;

        /**
         * Starts empty and is filled by copying in dialogList(), so LIST rows come from this
         * builder's own list.
         */
        protected List<String> dialogList = new ArrayList<>();

        /**
         * A value of 0 means no icon; show() checks for non-zero before setting the image.
         */
        protected int mIconFlag = 0;

        protected OnCustomDialogListener customDialogListener = null;
        protected OnDialogListListener dialogListListener = null;
        /**
         * Null or empty hides the LIST title row.
         */
        protected String mListTitleString;
        protected String payPrice;

        /**
         * 创建Builder
         */
        public Builder(Context context) {
            // Default button labels come from string resources, so SINGLE and MULTI dialogs have
            // labels even when no text setter is called.
            this.context = context;

            /**
             * 初始化一些参数
             */
            this.btnPositiveText = this.context.getResources().getString(R.string.dialog_default_understand);
            this.btnNeutralText = this.context.getResources().getString(R.string.dialog_default_confirm);
            this.btnNegativeText = this.context.getResources().getString(R.string.dialog_default_cancel);
        }

        /**
         * 设置dialog的样式类型，目前有单选、多选选择
         *
         * @param dialogEnum
         * @return
         */
        public Builder dialogEnum(DialogEnum dialogEnum) {
            this.dialogEnum = dialogEnum;
            return this;
        }

        /**
         * 标题
         *
         * @param resourceId
         * @return
         */
        public Builder titleName(int resourceId) {
            // Resource ids of 0 or less are ignored. The call delegates to the CharSequence
            // overload, which also ignores empty strings, so once a title is set it cannot be
            // cleared back to empty.
            if (this.context != null && resourceId > 0) {
                return titleName(this.context.getString(resourceId));
            }
            return this;
        }

        /**
         * 独占模式 显示期间不会被其他dialog替换
         *
         * @return
         */
        public Builder exclusiveMode() {
            // There is no setter to turn this off; a builder that should not be exclusive must
            // never call it.
            this.isExclusiveMode = true;
            return this;
        }

        /**
         * 标题
         *
         * @param title
         * @return
         */
        public Builder titleName(CharSequence title) {
            // Empty or null titles are ignored, and the previous value is kept.
            if (!TextUtils.isEmpty(title)) {
                this.titleName = title;
            }
            return this;
        }

        /**
         * 标题颜色 0xFFFFFFFF格式
         *
         * @return
         */
        public Builder titleColor(int titleColor) {
            this.titleColor = titleColor;
            return this;
        }

        /**
         * 标题颜色 R.color格式
         *
         * @return
         */
        public Builder titleColorByRes(int titleColorResourceId) {
            // The color resource is resolved through the context's resources; ids of 0 or less are
            // ignored.
            if (this.context != null && titleColorResourceId > 0) {
                return titleColor(this.context.getResources().getColor(titleColorResourceId));
            }
            return this;
        }

        /**
         * 标题的对齐方式
         *
         * @return
         */
        public Builder titleGravityEnum(DialogGravityEnum dialogGravityEnum) {
            this.titleGravityEnum = dialogGravityEnum;
            return this;
        }

        /**
         * 内容
         *
         * @param resourceId
         * @return
         */
        public Builder contentName(int resourceId) {
            // This follows the same rule as titleName(int): ids of 0 or less and empty strings
            // leave the content unchanged.
            if (this.context != null && resourceId > 0) {
                return contentName(this.context.getString(resourceId));
            }
            return this;
        }

        /**
         * 内容
         *
         * @param content
         * @return
         */
        public Builder contentName(CharSequence content) {
            // Empty content is ignored, so a SINGLE or MULTI dialog with no content set keeps the
            // empty default, and show() then refuses to display it.
            if (!TextUtils.isEmpty(content)) {
                this.contentName = content;
            }
            return this;
        }

        /**
         * 内容颜色, 0xFFFFFFFF格式
         *
         * @return
         */
        public Builder contentColor(int contentColor) {
            this.contentColor = contentColor;
            return this;
        }

        /**
         * 内容颜色, R.color格式
         *
         * @return
         */
        public Builder contentColorByRes(int contentColorResourceId) {
            if (this.context != null && contentColorResourceId > 0) {
                return contentColor(this.context.getResources().getColor(contentColorResourceId));
            }
            return this;
        }

        /**
         * 内容对齐方式
         *
         * @return
         */
        public Builder contentGravityEnum(DialogGravityEnum dialogGravityEnum) {
            this.contentGravityEnum = dialogGravityEnum;
            return this;
        }

        /**
         * 内容的行距
         *
         * @return
         */
        public Builder contentLineSpacingMultiplier(float spacing) {
            this.contentLineSpacingMultiplier = spacing;
            return this;
        }

        /////////////////////确定////////////////////

        /**
         * btn1显示的内容
         *
         * @return
         */
        public Builder btnPositiveText(int resourceId) {
            // Positive text labels btn_only_cancel in message dialogs and the main button in
            // APP_LIST dialogs.
            if (this.context != null && resourceId > 0) {
                return btnPositiveText(this.context.getString(resourceId));
            }
            return this;
        }

        /**
         * btn1显示的内容
         *
         * @return
         */
        public Builder btnPositiveText(CharSequence text) {
            // Empty text keeps the previous label, which starts as the default resource string.
            if (!TextUtils.isEmpty(text)) {
                this.btnPositiveText = text;
            }
            return this;
        }

        /**
         * btn1显示的颜色 0xFFFFFFFF格式
         *
         * @return
         */
        public Builder btnPositiveColor(int btnPositiveColor) {
            this.btnPositiveColor = btnPositiveColor;
            return this;
        }

        /**
         * btn1显示的颜色 R.color格式
         *
         * @return
         */
        public Builder btnPositiveColorByRes(int btnPositiveColorResourceId) {
            if (this.context != null && btnPositiveColorResourceId > 0) {
                return btnPositiveColor(this.context.getResources().getColor(btnPositiveColorResourceId));
            }
            return this;
        }


        /**
         * btn1的对齐方式
         *
         * @param dialogGravityEnum
         * @return
         */
        public Builder btnPositiveGravityEnum(DialogGravityEnum dialogGravityEnum) {
            this.btnPositiveGravityEnum = dialogGravityEnum;
            return this;
        }

        //////////////////////中立////////////////////

        /**
         * btn3显示的内容
         *
         * @return
         */
        public Builder btnNeutralText(int resourceId) {
            // Neutral text labels the confirmation button of MULTI dialogs.
            if (this.context != null && resourceId > 0) {
                return btnNeutralText(this.context.getString(resourceId));
            }
            return this;
        }

        /**
         * btn3显示的内容
         *
         * @return
         */
        public Builder btnNeutralText(CharSequence text) {
            // Empty text keeps the previous label, which starts as the default confirm string.
            if (!TextUtils.isEmpty(text)) {
                this.btnNeutralText = text;
            }
            return this;
        }

        /**
         * btn3显示的颜色, 0xFFFFFFFF格式
         *
         * @return
         */
        public Builder btnNeutralColor(int color) {
            this.btnNeutralColor = color;
            return this;
        }

        /**
         * btn3显示的颜色, R.color格式
         *
         * @return
         */
        public Builder btnNeutralColorByRes(int colorResourceId) {
            if (this.context != null && colorResourceId > 0) {
                return btnNeutralColor(this.context.getResources().getColor(colorResourceId));
            }
            return this;
        }

        /**
         * btn3的对齐方式
         *
         * @param dialogGravityEnum
         * @return
         */
        public Builder btnNeutralGravityEnum(DialogGravityEnum dialogGravityEnum) {
            this.btnNeutralGravityEnum = dialogGravityEnum;
            return this;
        }

        //////////////////////取消////////////////////

        /**
         * btn2显示的内容
         *
         * @return
         */
        public Builder btnNegativeText(int resourceId) {
            // Negative text labels the cancel button of MULTI and APP_LIST dialogs.
            if (this.context != null && resourceId > 0) {
                return btnNegativeText(this.context.getString(resourceId));
            }
            return this;
        }

        /**
         * btn2显示的内容
         *
         * @return
         */
        public Builder btnNegativeText(CharSequence text) {
            // Empty text keeps the previous label, which starts as the default cancel string.
            if (!TextUtils.isEmpty(text)) {
                this.btnNegativeText = text;
            }
            return this;
        }

        /**
         * btn2显示的颜色
         *
         * @return
         */
        public Builder btnNegativeColor(int color) {
            this.btnNegativeColor = color;
            return this;
        }

        /**
         * 上传提示
         *
         * @return
         */
        public Builder upLoadHint(CharSequence text) {
            // Unlike the other text setters, this accepts null or empty as given; show() then
            // keeps the layout's own hint text.
            mUpLoadHint = text;
            return this;
        }

        /**
         * 支付价格
         *
         * @return
         */
        public Builder payPrice(String price) {
            payPrice = price;
            return this;
        }


        /**
         * btn2显示的颜色, R.color格式
         *
         * @return
         */
        public Builder btnNegativeColorByRes(int colorResourceId) {
            if (this.context != null && colorResourceId > 0) {
                return btnNegativeColor(this.context.getResources().getColor(colorResourceId));
            }
            return this;
        }


        /**
         * btn2的对齐方式
         *
         * @param dialogGravityEnum
         * @return
         */
        public Builder btnNegativeGravityEnum(DialogGravityEnum dialogGravityEnum) {
            this.btnNegativeGravityEnum = dialogGravityEnum;
            return this;
        }


        public Builder onShowListener(DialogInterface.OnShowListener mOnShowListener) {
            onShowListener = mOnShowListener;
            return this;
        }

        public Builder onDismissListener(DialogInterface.OnDismissListener mOnDismissListener) {
            onDismissListener = mOnDismissListener;
            return this;
        }

        public Builder onCancelListener(DialogInterface.OnCancelListener mOnCancelListener) {
            onCancelListener = mOnCancelListener;
            return this;
        }

        public Builder onKeyListener(DialogInterface.OnKeyListener mOnKeyListener) {
            onKeyListener = mOnKeyListener;
            return this;
        }

        /**
         * 设置  用户 是否可以点击返回键取消Dialog
         * 默认为true 可以点击
         *
         * @param cancelable
         * @return
         */
        public Builder cancelable(boolean cancelable) {
            // NO_BUTTON dialogs ignore false here, and the back key can always cancel them.
            this.cancelable = cancelable;
            return this;
        }

        /**
         * 设置 点击事件后是否自动关闭Dialog
         *
         * @param isAutoDismiss
         * @return
         */
        public Builder autoDismiss(boolean isAutoDismiss) {
            // False keeps the dialog open after button clicks and list picks. updateContentName
            // acts only when this is true.
            this.isAutoDismiss = isAutoDismiss;
            return this;
        }

        /**
         * 点击窗口外的区域是否取消 Dialog 如果false 则点击窗口外弹窗不会消失
         * @param isDismissOnTouchOutside
         * @return
         */
        public Builder cancelableOnTouchOutside(boolean isDismissOnTouchOutside) {
            // Passed directly to setCanceledOnTouchOutside. An outside touch is a cancel, so the
            // type's cancel handler and onCancelClick run.
            this.isDismissOnTouchOutside = isDismissOnTouchOutside;
            return this;
        }

        /**
         * 设置 弹出框中列表的标题
         * @param list_title
         * @return
         */
        public Builder dialogListTitle(String list_title){
            this.mListTitleString = list_title;
            return this;
        }

        /**
         * 设置 弹出框中的图标
         * @param drawableRes
         * @return
         */
        public Builder dialogIcon(@DrawableRes int drawableRes){
            // 0 means no icon; any other value must be a drawable resource id, which show() sets
            // on the icon view.
            this.mIconFlag = drawableRes;
            return this;
        }

        /**
         * 设置 弹窗列表
         *
         * @param list
         * @return
         */
        public Builder dialogList(List<String> list) {
            // The contents are replaced by clearing and then copying, so calling this twice keeps
            // only the second list. A null argument makes addAll throw.
            if (dialogList == null) {
                dialogList = new ArrayList<String>();
            }
            dialogList.clear();
            dialogList.addAll(list);
            return this;
        }

        /**
         * 构建Dialog
         */
        public JiaoChangDialog build() {
            // No validation happens here; show() is where a missing Activity, type or content
            // stops the dialog.
            return new JiaoChangDialog(this);
        }

        /**
         * 监听
         *
         * @param listener
         * @return
         */
        public Builder onCustomDialogListener(OnCustomDialogListener listener) {
            // Receives button clicks by id and, for most types, the cancel events that show()
            // turns into onCancelClick.
            this.customDialogListener = listener;
            return this;
        }


        public Builder setPayWayListener(PayWayListener listener) {
            this.mPayWayListener = listener;
            return this;
        }

        public Builder onDialogListListener(OnDialogListListener listener) {
            this.dialogListListener = listener;
            return this;
        }

        /**
         * onOnlyCancelClick comes from btn_only_cancel, used in SINGLE and APP_LIST_SING_BTN.
         * onCancelClick comes from btn_cancel and from back or outside cancels. onOkClick comes
         * from btn_confirmation.
         */
        public interface OnCustomDialogListener {
            public abstract void onOnlyCancelClick();

            public abstract void onCancelClick();

            public abstract void onOkClick();
        }


        /**
         * position is the index into the list passed to dialogList().
         */
        public interface OnDialogListListener {
            public abstract void onSelectItem(int position);
        }

        public interface PayWayListener {
            //item项的取消
            public abstract void cancel();

            //item项的点击事件
            public abstract void onItemClick(String item);
        }
    }

    /**
     * The type selects the layout, the window style and the branch of show() that wires the views.
     */
    public enum DialogEnum {
        SINGLE,    // 1个按钮的Dialog
        MULTI,    // 2个按钮的Dialog
        NO_BUTTON,    // 没有按钮的Dialog
        LIST,    // 列表
        LOADING,   //加载中
        UP_LOAD,  //上传中
        APP_LIST,  //app 列表dialog
        APP_LIST_SING_BTN, // 只有一个按钮的 app 列表dialog
        /**
         * getLayoutForType maps this to -1, so show() stops after showing the bare window.
         */
        PRACTICE__PANEL,
        PERMISSION,//系统权限请求Dialog
        /**
         * The Builder default. show() rejects it before anything is created.
         */
        UNKNOWN;


        // dialog的布局id
        private static int getLayoutForType(DialogEnum type) {
            // Each shown type maps to a layout resource, and -1 marks a type with no layout, which
            // show() checks with less than zero. A null type would throw in the switch, but show()
            // has already ruled null out.
            int returnValue;
            switch (type) {
                case SINGLE:
                case MULTI:
                case NO_BUTTON:
                    returnValue = R.layout._tool_common_dialog_toast;
                    break;
                case LIST:
                    returnValue = R.layout._tool_common_dialog_toast_list;
                    break;
                case LOADING:
                    returnValue = R.layout._tool_common_load_anim;
                    break;
                case UP_LOAD:
                    returnValue = R.layout._tool_common_up_load_anim;
                    break;
                case APP_LIST:
                case APP_LIST_SING_BTN:
                    returnValue = R.layout.app_list_dialog_toast;
                    break;
                case PERMISSION:
                    returnValue = R.layout.layout_permission;
                    break;
                default:
                    returnValue = -1;
                    break;
            }
            return returnValue;
        }

        // dialog的样式id
        public static int getStyleForType(DialogEnum type) {
            // Only LOADING gets a dedicated style; every other type returns 0, and the default
            // dialog theme is used.
            int returnValue = 0;
            switch (type) {
                case LOADING:
                    returnValue = R.style.dialog_transparent;
                    break;
                default:
                    returnValue = 0;
                    break;
            }
            return returnValue;
        }

    }

    /**
     * 显示消息时的对齐方式
     */
    public enum DialogGravityEnum {
        /**
         * The Builder defaults are CENTER for the title, content and neutral button, RIGHT for the
         * positive button and LEFT for the negative button.
         */
        GRAVITY_LEFT(),     // 左对齐
        GRAVITY_CENTER(),   // 居中
        GRAVITY_RIGHT()     // 右对齐
    }
}
