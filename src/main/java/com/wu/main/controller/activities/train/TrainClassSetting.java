/*
 * Lets the user set a note name for another user, whose current nickname is shown in the title
 * hint. The title's right button only gets a click listener while the name field has text. A tap
 * sends the user id and typed text through LoginData and closes the screen on success. On error
 * the screen stays open with the text kept.
 */
package com.wu.main.controller.activities.train;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.dravoza.haochang.widget.edittext.BaseEditText;
import com.dravoza.haochang.widget.titleview.ListTitleView;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.model.data.login.LoginData;
import com.wu.main.widget.title.TitleView;

/**
 * 备注信息
 */
public class TrainClassSetting extends BaseActivity implements TitleView.IOnRightBtnClickListener{

    private TitleView title_view;
    private ListTitleView list_title_view;
    private BaseEditText name_et;
    private String nickname;
    private Integer userId;

    @Override
    protected void receiveParam() {
        super.receiveParam();
        nickname = getIntent().getStringExtra("nickname");
        // A missing extra gives user id 0, which is still sent with the note name.
        userId = getIntent().getIntExtra("userId", 0);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.layout_class_setting);
        title_view = (TitleView) findViewById(R.id.title_view);
        // Starts with a null right-button listener; afterTextChanged swaps this activity in only
        // while the field is non-empty.
        title_view.setRightClickListener(null);
        list_title_view = (ListTitleView) findViewById(R.id.list_title_view);
        list_title_view.setTitleText(getString(R.string.note_name_set_hint, nickname));
        name_et = (BaseEditText) findViewById(R.id.name_et);
        name_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, so clearing the field removes the listener again.
                if(TextUtils.isEmpty(s)){
                    title_view.setRightClickListener(null);
                }else{
                    title_view.setRightClickListener(TrainClassSetting.this);
                }
            }
        });
    }

    @Override
    public void onRightBtnClick() {
        // Sends the full current field text; only onSuccess closes the screen.
        new LoginData(TrainClassSetting.this).putAnnotationName(userId, name_et.getText().toString(), new LoginData.IOnWorkshopSettingListener(){

            @Override
            public void onSuccess() {
                finish();
            }

            @Override
            public void onError(int errno, String errMsg, boolean isHandledInFramework) {

            }
        });
    }
}
