/*
 * Edits the note name a teacher keeps for one group member. The screen is started for a result
 * with the member's id and nickname. The field is filled with any stored note name, and the
 * title's right button is live only while the field has text. Saving sends the note through
 * LoginData.putAnnotationName. On success the screen sets RESULT_OK and closes. On failure it
 * closes without setting a result.
 */
package com.wu.main.controller.activities.talk.group.teacher;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.dravoza.haochang.widget.edittext.BaseEditText;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.model.data.login.LoginData;
import com.wu.main.widget.title.TitleView;

import java.util.Locale;

/**
 * <p/>
 * Title:GroupSettingActivity
 * </p>
 * <p/>
 * Description:成员备注设置
 * </p>
 */

public class GroupSettingActivity extends BaseActivity {

    private TitleView mTvTitle;
    private BaseEditText mBetEdit;
    // 成员id
    private int userId;
    // 成员昵称
    private String nickname;

    private TitleView.IOnRightBtnClickListener mRightBtnClickListener = new TitleView.IOnRightBtnClickListener() {
        @Override
        public void onRightBtnClick() {
            // 当前数据
            String tempNick = mBetEdit.getText().toString();
            if (!TextUtils.isEmpty(tempNick)) {
                new LoginData(GroupSettingActivity.this).putAnnotationName(userId, tempNick, new LoginData.IOnWorkshopSettingListener() {
                    @Override
                    public void onSuccess() {
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onError(int errno, String errMsg, boolean isHandledInFramework) {
                        finish();
                    }
                });
            }
        }
    };

    /**
     * The extras written here are the ones receiveParam reads back. requestCode is the one the
     * caller later sees in onActivityResult.
     */
    public static void open(Activity context, int userId, String nickname, int requestCode) {
        context.startActivityForResult(new Intent(context, GroupSettingActivity.class)
                .putExtra("userId", userId).putExtra("nickname", nickname), requestCode);
    }

    @Override
    protected void receiveParam() {
        super.receiveParam();

        // Falls back to 0 when no userId extra was passed.
        userId = getIntent().getIntExtra("userId", 0);
        nickname = getIntent().getStringExtra("nickname");
    }

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.layout_group_teacher_setting);

        mTvTitle = (TitleView) findViewById(R.id.tv_title);
        mTvTitle.setLeftClickListener(new TitleView.IOnLeftBtnClickListener() {
            @Override
            public void onLeftBtnClick() {
                onBackPressed();
            }
        })
                .setRightClickListener(null);

        BaseTextView mTvSettingTip = (BaseTextView) findViewById(R.id.btv_setting_remarks_tip);
        // The tip shows the member's nickname, which may be null if the extra was missing.
        mTvSettingTip.setText(String.format(Locale.getDefault(),
                getString(R.string.im_group_chat_teacher_setting_remarks_tip), nickname));

        mBetEdit = (BaseEditText) findViewById(R.id.bet_setting_remarks);
        mBetEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field removes the save listener and any text restores it, so
                // onRightBtnClick never sees an empty note.
                mTvTitle.setRightClickListener(TextUtils.isEmpty(s)
                        ? null : mRightBtnClickListener);
            }
        });

        // Prefills any stored note name. setText fires the watcher, which enables saving right
        // away, and the cursor then moves to the end.
        String annotationName = BaseUserInfo.getUserInfo().getAnnotationName(userId, null);
        if (!TextUtils.isEmpty(annotationName)) {
            mBetEdit.setText(annotationName);
            mBetEdit.setSelection(mBetEdit.getText().length());
        }
    }

}
