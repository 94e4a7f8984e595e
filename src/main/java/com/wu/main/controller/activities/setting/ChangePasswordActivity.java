/*
 * Changes the account password using an old and a new password field. Text watchers record whether
 * each field has text, and the complete button is enabled only while both do. Tapping a field's
 * right icon switches its text between hidden and visible. On click the trimmed values are checked
 * locally and sent through UserData, and the screen closes when the success dialog is dismissed.
 */
package com.wu.main.controller.activities.setting;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.view.View;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.widget.edittext.EditTextWithCleanIcon;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.dravoza.haochang.widget.textview.ShapeButton;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.utils.FormatRulesUtils;
import com.wu.main.model.data.user.UserData;
import com.wu.main.widget.title.TitleView;

public class ChangePasswordActivity extends BaseActivity {

    private EditTextWithCleanIcon mOldPwdEdit;
    private EditTextWithCleanIcon mNewPwdEdit;
    private ShapeButton mCompleteBtn;

    /**
     * Kept by the watchers so each one can set the button state from both fields without reading
     * the other field.
     */
    private boolean mOldPwdNotEmpty;
    private boolean mNewPwdNotEmpty;

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.change_password_layout);
        TitleView mTitleView = (TitleView) findViewById(R.id.title_view);
        mTitleView.setTitle("修改密码");
        mOldPwdEdit = (EditTextWithCleanIcon) findViewById(R.id.old_password_edit);
        mNewPwdEdit = (EditTextWithCleanIcon) findViewById(R.id.password_edit);
        mOldPwdEdit.setEditTextInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mNewPwdEdit.setEditTextInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mCompleteBtn = (ShapeButton) findViewById(R.id.complete_btn);
        // Stays disabled until both watchers have seen non-empty text.
        mCompleteBtn.setEnabled(false);
        mOldPwdEdit.setEditTextWatcher(new EditTextWithCleanIcon.EditTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mOldPwdNotEmpty = s.length() > 0;
                // Uses the untrimmed length, so a field of only spaces counts as filled here, but
                // changePassword trims it before validation.
                mCompleteBtn.setEnabled(mOldPwdNotEmpty && mNewPwdNotEmpty);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
        });
        mOldPwdEdit.setClickListener(new EditTextWithCleanIcon.BtnClickListener() {
            @Override
            public void rightClick() {
                // The check is an exact match on the hidden-password type; any other type counts
                // as visible, so the next tap hides the text again. The icon is swapped to match
                // the new state.
                if (mOldPwdEdit.getEditTextInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                    mOldPwdEdit.setEditTextInputType(InputType.TYPE_CLASS_TEXT);
                    mOldPwdEdit.setRightIcon(R.mipmap.password_display);
                } else {
                    mOldPwdEdit.setEditTextInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mOldPwdEdit.setRightIcon(R.mipmap.password_hide);
                }
            }
        });
        mNewPwdEdit.setClickListener(new EditTextWithCleanIcon.BtnClickListener() {
            @Override
            public void rightClick() {
                // Same toggle as the old password field, applied to the new one.
                if (mNewPwdEdit.getEditTextInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                    mNewPwdEdit.setEditTextInputType(InputType.TYPE_CLASS_TEXT);
                    mNewPwdEdit.setRightIcon(R.mipmap.password_display);
                } else {
                    mNewPwdEdit.setEditTextInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mNewPwdEdit.setRightIcon(R.mipmap.password_hide);
                }
            }
        });
        mNewPwdEdit.setEditTextWatcher(new EditTextWithCleanIcon.EditTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mNewPwdNotEmpty = s.length() > 0;
                mCompleteBtn.setEnabled(mOldPwdNotEmpty && mNewPwdNotEmpty);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
        });
        mCompleteBtn.setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View view) {
                changePassword();
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
    }

    private void changePassword() {
        // Both values are trimmed, so leading or trailing spaces are never sent. If the old
        // password fails verifyPwd the new one is not checked, because the || stops at the first
        // failure.
        String oldPwd = mOldPwdEdit.getText().trim();
        String newPwd = mNewPwdEdit.getText().trim();
        if (!FormatRulesUtils.verifyPwd(this, oldPwd) || !FormatRulesUtils.verifyPwd(this, newPwd)) {
            return;
        }
        // Only a success callback is supplied, and no result code is set here.
        new UserData(this).changePassword(oldPwd, newPwd, new UserData.IChangePasswordListener() {
            @Override
            public void onSuccess() {
                new WarningDialog.Builder(ChangePasswordActivity.this)
                        .setIconEnum(WarningDialog.warningIconEnum.success)
                        .setButtonEnum(WarningDialog.warningButtonEnum.single)
                        .setContent("修改密码成功")
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                        })
                        .build()
                        .show();
            }
        });
    }
}
