/*
 * Edits the signed-in user's nickname, prefilled from BaseUserInfo, and saves it from the title
 * bar's right button. A valid but unchanged nickname just closes the page. A changed one is sent
 * through UserData.upDateUserInfo with the current avatar, gender, city, province and token. On
 * success the page returns RESULT_OK with the new name under "nickname". Input is capped by word
 * size as the user types.
 */
package com.wu.main.controller.activities.user;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.dravoza.haochang.widget.edittext.BaseEditText;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.app.utils.FormatRulesUtils;
import com.wu.main.model.data.user.UserData;
import com.wu.main.tools.haochang.log.Logger;
import com.wu.main.widget.title.TitleView;

import org.json.JSONObject;

/**
 * Function:修改昵称
 *
 */

public class ModifyNicknameActivity extends BaseActivity {

  private BaseEditText nick_edit;
  private TitleView titleView;
  private View iv_delete;


  @Override
  protected void initViews() {
    super.initViews();
    setContentView(R.layout.modify_nickname_layout);
    titleView = (TitleView) findViewById(R.id.titleView);
    titleView.setRightClickListener(new TitleView.IOnRightBtnClickListener() {
      @Override
      public void onRightBtnClick() {
        // Trimmed before both the validity check and the comparison, so leading or trailing spaces
        // never count as a change.
        final String nick = nick_edit.getText().toString().trim();
        if (FormatRulesUtils.isNickValid(ModifyNicknameActivity.this, nick)) {
          if (nick.equals(BaseUserInfo.getUserInfo().getNickname())) {
            finish();
          } else {
            UserData data = new UserData(ModifyNicknameActivity.this);
            /*修改昵称*/
            data.setUpdateInfoListener(new UserData.IUpdateUserInfoListener() {
              @Override
              public void onSuccess(JSONObject jsonObject) {
                setResult(RESULT_OK, new Intent().putExtra("nickname", nick));
                finish();
              }

              @Override
              public void onFailed() {
                // On failure the page stays open with the typed text, and only a debug log is
                // written.
                Logger.d("onFailed");
              }
            });
            // The other profile fields are resent as they are in BaseUserInfo, so the nickname is
            // the only value that changes in the request.
            data.upDateUserInfo(BaseUserInfo.getUserInfo().getAvatarId(),
                String.valueOf(BaseUserInfo.getUserInfo().getGender()), nick,
                BaseUserInfo.getUserInfo().getLocation().getCity(),
                BaseUserInfo.getUserInfo().getLocation().getProvince(),
                BaseUserInfo.getToken(), false);
          }

        }

      }
    });
    iv_delete = findViewById(R.id.iv_delete);
    iv_delete.setOnClickListener(this);
    nick_edit = (BaseEditText) findViewById(R.id.nick_edit);
    String nick = BaseUserInfo.getUserInfo().getNickname();
    nick_edit.setText(nick);
    // Puts the cursor at the end of the prefilled name.
    nick_edit.setSelection(nick.length());
    nick_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        // The clear button shows only while the field has focus.
        iv_delete.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
      }
    });
    nick_edit.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // When the word size goes past 14, the text is cut back to what came before this edit's
        // start, which drops the inserted text and anything after it. For example, an edit at
        // start 10 keeps the first 10 characters. setText fires this watcher again, so the cut
        // text is checked once more.
        if (FormatRulesUtils.getWordSize(charSequence.toString()) > 14) {
          nick_edit.setText(charSequence.toString().substring(0, start));
          nick_edit.setSelection(start);
        }
      }

      @Override
      public void afterTextChanged(Editable editable) {

      }
    });
  }

  @Override
  public void onClick(View v) {
    super.onClick(v);
    switch (v.getId()) {
      case R.id.iv_delete:
        nick_edit.setText("");
        break;
    }

  }
}
