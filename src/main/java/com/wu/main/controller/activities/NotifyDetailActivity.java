/*
 * Displays one notification that arrives through Intent extras and lets the user delete it.
 * receiveParam reads the message, creation time and id. initViews then builds the title bar with a
 * delete action, formats the time and renders the message as HTML in a WebView. Deleting stores
 * nothing here: after the warning dialog's confirm, the id and time are only reported back as the
 * activity result and the screen closes.
 */
package com.wu.main.controller.activities;

import android.content.Intent;
import android.webkit.WebView;

import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.utils.TimeUtils;
import com.wu.main.widget.title.TitleView;

/**
 * 通知详情：shows one notification's time and its (HTML) message. Deleting it hands its id and
 * createTime back to NotifyActivity with RESULT_OK.
 */
public class NotifyDetailActivity extends BaseActivity {

    private String message;
    private long createTime;
    private long id;

    @Override
    protected void receiveParam() {
        super.receiveParam();
        message = getIntent().getStringExtra("message");
        // Missing extras fall back to 0 for both createTime and id, so a launch without them
        // returns a result carrying id 0.
        createTime = getIntent().getLongExtra("createTime", 0);
        id = getIntent().getLongExtra("id", 0);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.notify_detail_layout);
        TitleView titleView = (TitleView) findViewById(R.id.title_view);
        titleView.setTitle("通知详情");
        titleView.setRightText("删除");
        titleView.setRightClickListener(new TitleView.IOnRightBtnClickListener() {
            @Override
            public void onRightBtnClick() {
                new WarningDialog.Builder(NotifyDetailActivity.this).setIconEnum(WarningDialog.warningIconEnum.warning)
                        .setContent(R.string.delete_notify_title)
                        .setButtonEnum(WarningDialog.warningButtonEnum.both)
                        .setListener(new WarningDialog.IOnWarningDialogListener() {
                            @Override
                            public void onPositiveClick() {
                                // The caller receives both values in onActivityResult; setResult
                                // has to come before finish() for the result to be delivered.
                                setResult(RESULT_OK, new Intent().putExtra("id", id).putExtra("createTime", createTime));
                                finish();
                            }

                            // Declining sets no result, so leaving afterwards reports the default
                            // RESULT_CANCELED and nothing is removed.
                            @Override
                            public void onNegativeClick() {

                            }

                            @Override
                            public void onOnlyCancelClick() {

                            }
                        }).build().show();
            }
        });
        ((BaseTextView) findViewById(R.id.time_tv)).setText(TimeUtils.getCommonFormatTime(this, createTime));
        ((WebView) findViewById(R.id.webview)).loadDataWithBaseURL(null, message, "text/html", "utf-8", null);
    }
}
