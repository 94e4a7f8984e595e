/*
 * Shows a bottom dialog where the user picks a star rating and types a remark for a group, posts
 * both through TrainData, and reports success or failure to the caller's listener. show() builds
 * the window, inflates the panel and wires the rating view, text box and submit button into
 * fields. The click listener reads those fields back, so it can only post after show() has run.
 * The dialog is dismissed on submit no matter how the post turns out, and the listener hears the
 * result only through TrainData's callbacks.
 */
package com.wu.main.widget.card;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.widget.edittext.BaseEditText;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.model.data.train.TrainData;
import com.wu.main.widget.button.RatingView;

public class TrainClassRatingDialog {

    /**
     * Starting star count, used to pick the first label; the rating callback keeps it in step but
     * only accepts 1 to 5. Submission reads the count from the rating view, not from this field.
     */
    private int selectedNum = 5;

    /**
     * Sent with every remark so the server can tell which group is being rated.
     */
    private String groupId;
    private Context context;
    private IOnTrainClassRatingListener listener;
    private Dialog dialog;
    private RatingView ratingView;
    /**
     * Assigned in show() and read by the click listener, which skips the post while they are still
     * null.
     */
    private BaseEditText rate_btv;
    private View submit_btn;

    public TrainClassRatingDialog(Context context, String groupId, IOnTrainClassRatingListener listener) {
        this.context = context;
        this.groupId = groupId;
        this.listener = listener;
    }

    public interface IOnTrainClassRatingListener {
        void onRatingResult(boolean isSuccess);
    }

    /**
     * Each call builds a new dialog and overwrites the stored one.
     */
    public void show() {
        dialog = new AlertDialog.Builder(context).create();
        // The dialog is shown before its window is configured, so the inflated panel set below
        // replaces the builder's default content.
        dialog.show();
        // allow the edit text inside the dialog to take focus and show the keyboard
        dialog.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        Window dialogWindow = dialog.getWindow();

        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Inflated without a parent; its size comes from the layout params passed to
        // setContentView instead.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_rate_panel, null);
        dialogWindow.setContentView(view, layoutParams);
        // Anchors the panel to the bottom at full screen width, with height fitting the content.
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(params);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        // Labels are indexed by star count minus one, so 5 stars shows the last entry and 1 star
        // the first.
        final String[] strList = {"非常差", "差", "一般", "好", "非常好"};
        final BaseTextView rate_tv = (BaseTextView) view.findViewById(R.id.rate_tv);
        BaseTextView title = (BaseTextView) view.findViewById(R.id.title);
        title.setText(R.string.train_class_teacher_rating_title);

        ratingView = (RatingView) view.findViewById(R.id.ratingView);
        ratingView.setCheckedStarsNum(selectedNum);
        rate_tv.setText(strList[selectedNum - 1]);
        ratingView.setOnRatingChangeListener(new RatingView.IOnRatingChangeListener() {
            @Override
            public void onChanged(int selectedNum) {
                // Keeps the array index within 0 to 4; a count of 0 or above 5 leaves the previous
                // count and label untouched.
                if (selectedNum > 0 && selectedNum <= 5) {
                    TrainClassRatingDialog.this.selectedNum = selectedNum;
                    rate_tv.setText(strList[selectedNum - 1]);
                }
            }
        });

        rate_btv = (BaseEditText) view.findViewById(R.id.rate_btv);
        rate_btv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // submit_btn is assigned further down in show(); this callback runs on edits made
                // after that, so the button is enabled only while the remark has at least one
                // character.
                submit_btn.setEnabled(!TextUtils.isEmpty(s));
            }
        });

        submit_btn = view.findViewById(R.id.submit_btn);
        // Starts disabled, so a remark with no text cannot be sent until the watcher sees input.
        submit_btn.setEnabled(false);
        submit_btn.setOnClickListener(clickListener);
    }

    private OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            if (v.getId() == R.id.submit_btn) {
                if (rate_btv != null && ratingView != null) {
                    // Star count taken straight from the view at click time.
                    int star = ratingView.getCheckedStarsNum();
                    String content = rate_btv.getText().toString();
                    TrainData data = new TrainData();
                    data.postWorkshopRemark(context, groupId, star, content, new TrainData.IOnPostTeacherRatingListener() {
                        @Override
                        public void onSuccess() {
                            // The listener is optional; with null the result is dropped.
                            if (listener != null) listener.onRatingResult(true);
                        }

                        @Override
                        public void onError(int errno, String errMsg, boolean isHandledInFramework) {
                            // Every error maps to false; errno and errMsg are not passed on.
                            if (listener != null) listener.onRatingResult(false);
                        }
                    });
                }

                // Dismissal happens on every submit click, whether or not a post was started.
                if (dialog != null) dialog.dismiss();
            }
        }
    };
}
