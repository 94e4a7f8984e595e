/*
 * Settings screen for a student's group chat. It has a do-not-disturb switch for the group's
 * messages and a row that opens the complaint screen for the linked workshop. initData loads the
 * current receive option from the IM service behind a loading dialog and sets the switch from it.
 * Toggling the switch writes the new option through TalkManager and, on success, broadcasts the
 * resulting option as an event through EventProxy.
 */
package com.wu.main.controller.activities.talk.group.student;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dravoza.haochang.widget.switchbutton.SwitchButton;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMGroupReceiveMessageOpt;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupSelfInfo;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.utils.JiaoChangDialog;
import com.wu.main.controller.activities.train.TrainClassComplainActivity;
import com.wu.main.tools.haochang.event.EventProxy;
import com.wu.main.tools.haochang.event.IEventConstant;
import com.wu.main.tools.haochang.log.Logger;
import com.wu.main.tools.thirdparty.im.TalkManager;
import com.wu.main.widget.title.TitleView;

import java.util.Locale;

/**
 * 群聊设置
 */
public class GroupSettingActivity extends BaseActivity {
    private SwitchButton mSbSwitch;

    private String groupId;
    private String groupName;
    private int workshopId;

    /**
     * The extras are keyed by name, so the order of groupName and groupId in the parameters does
     * not matter on the receiving side.
     */
    public static void open(Context context, String groupName, String groupId, int workshopId) {
        context.startActivity(new Intent(context, GroupSettingActivity.class)
                .putExtra("groupId", groupId)
                .putExtra("groupName", groupName)
                .putExtra("workshopId", workshopId));
    }

    @Override
    protected void receiveParam() {
        super.receiveParam();
        groupName = getIntent().getStringExtra("groupName");
        groupId = getIntent().getStringExtra("groupId");
        // A missing workshopId becomes 0 and is passed on to the complaint screen as it is.
        workshopId = getIntent().getIntExtra("workshopId", 0);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.layout_group_student_setting);
        TitleView titleView = (TitleView) findViewById(R.id.tv_title);
        titleView.setLeftClickListener(new TitleView.IOnLeftBtnClickListener() {
            @Override
            public void onLeftBtnClick() {
                onBackPressed();
            }
        });
        BaseTextView tipView = (BaseTextView) findViewById(R.id.btv_setting_remarks_tip);
        // Fills the group name into the localized tip text.
        tipView.setText(String.format(Locale.getDefault(), getString(R.string.im_group_chat_student_setting_tip), groupName));
        mSbSwitch = (SwitchButton) findViewById(R.id.sb_msg_no_interrupt);
        mSbSwitch.setOnSwitchButtonListener(new SwitchButton.OnSwitchButtonListener() {
            @Override
            public void onSwitchChange(SwitchButton v, final boolean isSwitchOn) {
                // isSwitchOn is final so that the callback can read it after the request returns.
                TalkManager.setGroupMsgNotify(groupId, isSwitchOn, new TIMCallBack() {
                    @Override
                    public void onError(int code, String desc) {
                        // Failures are only logged, and the switch stays in the state the user
                        // chose.
                        Logger.d("GroupSettingActivity.setGroupMsgNotify.onError code = [" + code + "], desc = [" + desc + "]");
                    }

                    @Override
                    public void onSuccess() {
                        Logger.d("GroupSettingActivity.setGroupMsgNotify.onSuccess ");
                        // On means ReceiveNotNotify and off means ReceiveAndNotify; listeners
                        // receive the group id together with the new option.
                        EventProxy.notifyEvent(IEventConstant.EVENT_IM_GROUP_RECEIVE_MSG_OPT, groupId, isSwitchOn ? TIMGroupReceiveMessageOpt.ReceiveNotNotify : TIMGroupReceiveMessageOpt.ReceiveAndNotify);
                    }
                });
            }
        });
        findViewById(R.id.rl_complain).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        // The dialog cannot be dismissed by touching outside it, so the screen waits for the query
        // below.
        new JiaoChangDialog.Builder(this)
                .dialogEnum(JiaoChangDialog.DialogEnum.LOADING)
                .cancelableOnTouchOutside(false)
                .build().show();
        TalkManager.getGroupMsgNotify(groupId, new TIMValueCallBack<TIMGroupSelfInfo>() {
            @Override
            public void onError(int code, String desc) {
                Logger.d("GroupSettingActivity.onError  " + code + " = " + desc);
                // Both callbacks close the dialog; on error, the switch keeps its layout default.
                JiaoChangDialog.closeDialog();
            }

            @Override
            public void onSuccess(TIMGroupSelfInfo timGroupSelfInfo) {
                JiaoChangDialog.closeDialog();
                Logger.d("GroupSettingActivity.onSuccess  " + timGroupSelfInfo.getRecvOpt());
                // Any option other than ReceiveAndNotify counts as muted, so the switch is turned
                // on for it.
                mSbSwitch.setSwitched(timGroupSelfInfo.getRecvOpt() != TIMGroupReceiveMessageOpt.ReceiveAndNotify);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_complain:
                //投诉
                startActivity(new Intent(this, TrainClassComplainActivity.class).putExtra("workshopId", workshopId));
                break;
        }
    }
}
