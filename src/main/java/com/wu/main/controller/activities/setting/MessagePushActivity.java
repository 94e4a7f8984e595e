/*
 * Shows notification switches for push settings stored on the server, plus one chat offline-push
 * switch. initViews turns every switch on, sends seven of them to this activity's onSwitchChange
 * and sends the chat switch straight to TalkManager. initData picks the student or teacher layout
 * by identity, fetches the server settings through UserData, whose onGetSuccess fills the fields
 * and calls bindData, and reads the chat setting when logged in. Any change to a server-backed
 * switch saves all seven flags in one request, and isInRequest blocks further changes until
 * onSaveSuccess or onFailed clears it.
 */
package com.wu.main.controller.activities.setting;

import android.view.View;

import com.dravoza.haochang.widget.switchbutton.SwitchButton;
import com.tencent.imsdk.TIMOfflinePushSettings;
import com.tencent.imsdk.TIMValueCallBack;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.model.data.user.UserData;
import com.wu.main.model.info.user.history.SimpleUserInfo;
import com.wu.main.tools.thirdparty.im.TalkManager;
import com.wu.main.widget.title.TitleView;

import org.json.JSONObject;

public class MessagePushActivity extends BaseActivity implements UserData.ISettingListener, SwitchButton.OnSwitchButtonListener {

    private SwitchButton comment_switch_btn;//评论 开关
    private SwitchButton reply_switch_btn;//回复 开关
    private SwitchButton admire_switch_btn;//赞 开关
    private SwitchButton fans_switch_btn;//新增粉丝 开关
    private SwitchButton answered_switch_btn;//我的被解答
    private SwitchButton questioning_switch_btn;//我的提问
    private SwitchButton close_switch_btn;//帮助解答问题被关闭
    private SwitchButton talk_switch_btn;//聊天 开关

    private View student_layout;
    private View teacher_layout;

    /**
     * The default 1 matches the switches being on before the server values arrive; onGetSuccess
     * overwrites these and bindData copies them to the switches.
     */
    private int commentNotify = 1;
    private int praiseNotify = 1;
    private int replyNotify = 1;
    private int fansNotify = 1;
    private int answeredNotify = 1;
    private int questioningNotify = 1;
    private int closeNotify = 1;

    private int identity = 0;

    @Override
    protected void initViews() {
        super.initViews();

        setContentView(R.layout.message_push_layout);

        TitleView title_view = findViewById(R.id.title_view);
        title_view.setTitle("消息推送");

        comment_switch_btn = findViewById(R.id.comment_switch_btn);
        reply_switch_btn = findViewById(R.id.reply_switch_btn);
        admire_switch_btn = findViewById(R.id.admire_switch_btn);
        fans_switch_btn = findViewById(R.id.fans_switch_btn);
        student_layout = findViewById(R.id.student_layout);
        teacher_layout = findViewById(R.id.teacher_layout);
        answered_switch_btn = findViewById(R.id.answered_switch_btn);
        questioning_switch_btn = findViewById(R.id.questioning_switch_btn);
        close_switch_btn = findViewById(R.id.close_switch_btn);
        talk_switch_btn = findViewById(R.id.talk_switch_btn);
        comment_switch_btn.setSwitched(true);
        reply_switch_btn.setSwitched(true);
        admire_switch_btn.setSwitched(true);
        fans_switch_btn.setSwitched(true);
        answered_switch_btn.setSwitched(true);
        questioning_switch_btn.setSwitched(true);
        close_switch_btn.setSwitched(true);
        talk_switch_btn.setSwitched(true);


        comment_switch_btn.setOnSwitchButtonListener(this);
        reply_switch_btn.setOnSwitchButtonListener(this);
        admire_switch_btn.setOnSwitchButtonListener(this);
        fans_switch_btn.setOnSwitchButtonListener(this);
        answered_switch_btn.setOnSwitchButtonListener(this);
        questioning_switch_btn.setOnSwitchButtonListener(this);
        close_switch_btn.setOnSwitchButtonListener(this);
        // The chat switch skips the in-request guard and the server save and writes the chat
        // offline-push setting directly.
        talk_switch_btn.setOnSwitchButtonListener(new SwitchButton.OnSwitchButtonListener() {
            @Override
            public void onSwitchChange(SwitchButton v, boolean open) {
                TalkManager.setOfflinePushSetting(open);
            }
        });
        // The chat row is shown only while logged in to chat.
        findViewById(R.id.talk_layout).setVisibility((TalkManager.isLogin() ? View.VISIBLE : View.GONE));


    }

    @Override
    protected void initData() {
        super.initData();
        //判断当前登录的用户身份
        identity = BaseUserInfo.getUserInfo().getIdentity();
        // Any identity other than the teacher value, including the default 0, shows the student
        // layout.
        if (identity != SimpleUserInfo.IDENTITY_TEACHER) {
            student_layout.setVisibility(View.VISIBLE);
            teacher_layout.setVisibility(View.GONE);
        } else {
            student_layout.setVisibility(View.GONE);
            teacher_layout.setVisibility(View.VISIBLE);
        }

        // The result comes back through the ISettingListener callbacks implemented below.
        new UserData(this).getSettingInfo(this);
        if (TalkManager.isLogin()) {
            TalkManager.getOfflinePushSetting(new TIMValueCallBack<TIMOfflinePushSettings>() {
                @Override
                public void onError(int code, String desc) {

                }

                @Override
                public void onSuccess(TIMOfflinePushSettings timOfflinePushSettings) {
                    // A null settings object is shown as off; on error the switch keeps its
                    // default on state.
                    talk_switch_btn.setSwitched(timOfflinePushSettings != null && timOfflinePushSettings.isEnabled());
                }
            });
        }

    }


    private void bindData() {
        comment_switch_btn.setSwitched(commentNotify == 1);
        reply_switch_btn.setSwitched(replyNotify == 1);
        admire_switch_btn.setSwitched(praiseNotify == 1);
        fans_switch_btn.setSwitched(fansNotify == 1);
        answered_switch_btn.setSwitched(answeredNotify == 1);
        questioning_switch_btn.setSwitched(questioningNotify == 1);
        close_switch_btn.setSwitched(closeNotify == 1);

    }

    @Override
    public void onGetSuccess(JSONObject json) {
        // optInt returns 0 for a missing key, so an absent flag turns its switch off. Three keys
        // differ from the field names: answerNotify, questionNotify and questionCloseNotify.
        commentNotify = json.optInt("commentNotify");
        replyNotify = json.optInt("replyNotify");
        praiseNotify = json.optInt("praiseNotify");
        fansNotify = json.optInt("fansNotify");
        answeredNotify = json.optInt("answerNotify");
        questioningNotify = json.optInt("questionNotify");
        closeNotify = json.optInt("questionCloseNotify");

        bindData();
    }

    /**
     * Set just before a save and cleared by either callback; while it is set, switch changes are
     * undone.
     */
    private boolean isInRequest = false;

    @Override
    public void onSaveSuccess() {
        isInRequest = false;
    }

    @Override
    public void onFailed(boolean isGetSettingConfig) {
        // Cleared on any failure, whether from the fetch or from the save.
        isInRequest = false;

    }


    @Override
    public void onSwitchChange(SwitchButton v, boolean open) {
        // The user's toggle is set back to its previous state and no request is sent.
        if (isInRequest) {
            //如果 正在请求中，不允许修改
            v.setSwitched(!open);
            return;
        }

        // These locals shadow the fields, so the fields keep the last fetched values. All seven
        // switches are read, including those in the hidden layout, and sent together.
        int commentNotify = comment_switch_btn.isSwitched() ? 1 : 0;

        int replyNotify = reply_switch_btn.isSwitched() ? 1 : 0;
        int praiseNotify = admire_switch_btn.isSwitched() ? 1 : 0;
        int fansNotify = fans_switch_btn.isSwitched() ? 1 : 0;


        int answeredNotify = answered_switch_btn.isSwitched() ? 1 : 0;
        int questioningNotify = questioning_switch_btn.isSwitched() ? 1 : 0;
        int closeNotify = close_switch_btn.isSwitched() ? 1 : 0;

        isInRequest = true;
        // The argument order is comment, praise, reply, fans, answered, questioning, close, so
        // praise comes before reply here.
        new UserData(this).saveSetting(commentNotify, praiseNotify, replyNotify, fansNotify, answeredNotify, questioningNotify, closeNotify, this);
    }
}
