/*
 * Runs the teacher's side of a one-to-one call, placing an outgoing call to the student of a group
 * lesson. It reads the GroupDetail, ordinal and groupId from the intent and takes the other
 * party's name and avatar from that group's student. initData sets the lesson title, puts the
 * remote video large and local video small, and builds the taskHandler that turns call events into
 * UI steps. prepareCall dials the student with call info built from the teacher's own profile.
 * When the remote side starts the call, the activity result is set to RESULT_OK before onCalling
 * runs.
 */
package com.wu.main.controller.activities.talk.single;

import android.view.LayoutInflater;
import android.view.View;

import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.wu.main.R;
import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.app.utils.TimeUtils;
import com.wu.main.model.data.talk.single.NetEaseManager;
import com.wu.main.model.info.talk.group.GroupDetail;
import com.wu.main.tools.haochang.log.Logger;
import com.wu.main.tools.haochang.task.ITaskHandler;
import com.wu.main.tools.haochang.task.Task;

/**
 * 老师一对一通话界面  Activity
 */

public class SingleTalkAVTeacherActivity extends SingleTalkAVBaseActivity{

    @Override
    protected void initViews() {
        super.initViews();
        // The teacher waiting panel holds only a hang-up control. The cover is filled with a deep
        // gray color instead of an avatar.
        LayoutInflater.from(this).inflate(R.layout.layout_single_talk_teacher, mRlWaiting, true);

        findViewById(R.id.iv_hang_up).setOnClickListener(this);
        mJCIVcover.setImageRes(R.color.deepgray1);
        mJCIVcover.setVisibility(View.VISIBLE);
    }

    @Override
    protected void receiveParam() {
        super.receiveParam();
        // The groupDetail extra must be present, because its student is read straight away for the
        // sponsor name and avatar.
        groupDetail = getIntent().getParcelableExtra("groupDetail");
        ordinal = getIntent().getIntExtra("ordinal",0);
        groupId = getIntent().getStringExtra("groupId");
        sponsorName = groupDetail.getStudent().getNickname();
        sponsorAvatar = groupDetail.getStudent().getAvatarId();
    }

    @Override
    protected void initData() {
        super.initData();
        if(NetEaseManager.isTalkAvailable()){
            // The remote (student) video goes in the large view and the local video in the small
            // one.
            tempLargeRender = remoteRender;
            tempSmallRender = localRender;
            // ordinal is 1-based, so lesson 2 maps to getClassList().get(1).
            title = groupDetail.getClassList().get(ordinal-1).getName();
            mBtvTitle.setText(title);
            taskHandler = new ITaskHandler() {
                @Override
                public void handler(Task task, int msg, Object[] args) {
                    switch (msg){
                        case CONVERSATION_CONNECT:
                            startWaiting();
                            break;

                        case REMOTE_USER_CALL_START:
                            // Marks the result before onCalling, so the launching screen can tell
                            // that a call was connected.
                            setResult(RESULT_OK);
                            onCalling();
                            break;

                        case CALL_FAIL:
                            hangUp(null);
                          break;

                        case PERMISSION:
                            // args[0] carries the error text. The call is ended and the time is
                            // reported before the error is shown.
                            NetEaseManager._ins().huangUp();
                            reportTalkTime();
                            showPermissionError((String) args[0]);
                            break;
                        case REMOTE_USER_LEAVE:
                            if(isTalk)
                                hangUp();
                            else
                                hangUp("对方已挂断");
                            break;
                        default:
                            break;
                    }
                }
            };
        } else {
            new WarningDialog.Builder(this).setButtonEnum(WarningDialog.warningButtonEnum.single)
                    .setContent("设备系统低于4.1，暂不支持使用该功能\\n建议升级设备系统")
                    .setPositiveText("确定")
                    .build().show();
        }
    }

    @Override
    protected void switchAVType(boolean isVideo) {
        super.switchAVType(isVideo);
        // The cover is hidden in both modes. Audio mode also makes the large layout visible for
        // the single audio view.
        if(isVideo){
            mJCIVcover.setVisibility(View.GONE);
        } else {
            mJCIVcover.setVisibility(View.GONE);
            mLlLarge.setVisibility(View.VISIBLE);
        }
        // Views are rebuilt only while a call is in progress. Video mode puts the student account
        // large and the teacher's own speaker id small. Audio mode uses only the teacher's own
        // speaker id, in the large view.
        if(isTalk){
            if(isVideo){
                resetSmallView(NetEaseManager.getSpeakerId());
                resetLargeView(NetEaseManager._ins().getAvChatData().getAccount());
                initLargeSurfaceView(NetEaseManager._ins().getAvChatData().getAccount());
                initSmallSurfaceView(NetEaseManager.getSpeakerId());
            } else {
                resetLargeView(NetEaseManager.getSpeakerId());
                resetSmallView(NetEaseManager.getSpeakerId());
                initLargeSurfaceView(NetEaseManager.getSpeakerId());
            }
        }
    }


    @Override
    protected void prepareCall() {
        super.prepareCall();
        // The timestamp is in whole seconds, so 12,345 ms becomes 12. The info carries groupId,
        // ordinal and the teacher's nickname and avatar.
        String callInfo = NetEaseManager.buildCallInfo(groupId,ordinal, BaseUserInfo.getUserInfo().getNickname(), BaseUserInfo.getUserInfo().getAvatarId(), (int)(TimeUtils.getCurrentTimeMilli()/1000));
        Logger.d("SingleTalkAVTeacherActivity.prepareCall   开始通话 信息  "+ callInfo);
        // Dials the student's speaker id, choosing AVChatType.VIDEO or AUDIO from the current
        // isVideo flag.
        NetEaseManager._ins().outGoingCalling(groupDetail.getStudent().getSpeakerId(),callInfo,isVideo?AVChatType.VIDEO:AVChatType.AUDIO,isVideo);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.iv_hang_up:
                // Ends the call with a "call cancelled" message.
                hangUp("通话已取消");
                break;
            default:
                break;
        }
    }
}
