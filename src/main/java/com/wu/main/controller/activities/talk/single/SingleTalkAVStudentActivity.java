/*
 * Runs the student's side of a one-to-one audio or video call with a teacher. It reads the call
 * details from a JSON "param" extra and inflates waiting controls for hang up, switch type and
 * answer. The first onResume posts CONVERSATION_CONNECT to the taskHandler built in initData,
 * which puts the screen into waiting. Later call events reach the same handler: the call starting
 * hides the waiting panel, and failures end the call. A 60-second timer hangs up if the waiting
 * panel is still showing. The group title comes from the server, or from a cached copy of the last
 * good response.
 */
package com.wu.main.controller.activities.talk.single;

import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.dravoza.haochang.utils.JsonUtils;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.app.config.AppConfig;
import com.wu.main.app.utils.JiaoChangDialog;
import com.wu.main.app.utils.xmlHelper.HelperUtils;
import com.wu.main.controller.activities.talk.group.student.GroupTalkChatActivity;
import com.wu.main.model.data.talk.group.GroupTalkData;
import com.wu.main.model.data.talk.single.NetEaseManager;
import com.wu.main.model.info.talk.group.GroupDetail;
import com.wu.main.model.info.user.history.SimpleUserInfo;
import com.wu.main.tools.haochang.task.ITaskHandler;
import com.wu.main.tools.haochang.task.Task;

import org.json.JSONObject;

/**
 * 学生一对一通话界面  Activity
 */

public class SingleTalkAVStudentActivity extends SingleTalkAVBaseActivity {

    /**
     * Shows the media type the student can switch to before answering, so it shows the audio icon
     * while in video mode.
     */
    private ImageView mIvChatType;
    private BaseTextView mBtvChatType;
    private View mVCoverHead;
    private View mVChatType;
    private View mVHangOn;

    /**
     * Set to true the first time onResume runs, so the connect task is posted only once per
     * activity instance.
     */
    private boolean isConversationConnect = false;//是否已在onResume中发起初始化

    /**
     * Counts down 60 seconds in 1-second ticks that do nothing. It starts at the end of initData
     * only when talk is available. onDestroy cancels it and then nulls it.
     */
    private CountDownTimer waitForActionTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // The waiting panel is hidden on REMOTE_USER_CALL_START, so a timeout after the call
            // has begun does nothing.
            if(mRlWaiting.getVisibility() == View.VISIBLE){
                //等待过程中超时挂断
                hangUp(null);
            }
        }
    };

    @Override
    protected void receiveParam() {
        super.receiveParam();
        param = getIntent().getStringExtra("param");
        // The extra is a JSON object with the keys groupId, ordinal, sponsorName and
        // sponsorAvatar. identity and isServer below are fixed here rather than read from it.
        JSONObject paramJson = JsonUtils.getJSONObject(param);
        groupId = JsonUtils.getString(paramJson, "groupId");
        ordinal = JsonUtils.getInt(paramJson, "ordinal");
        sponsorName = JsonUtils.getString(paramJson, "sponsorName");
        sponsorAvatar = JsonUtils.getString(paramJson, "sponsorAvatar");
        identity = SimpleUserInfo.IDENTITY_TEACHER;
        isServer = false;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Attaching to mRlWaiting puts the student controls inside the waiting panel, so hiding
        // that panel hides them too.
        LayoutInflater.from(this).inflate(R.layout.layout_single_talk_student, mRlWaiting, true);

        findViewById(R.id.iv_chat_hung_up).setOnClickListener(this);
        mIvChatType = (ImageView) findViewById(R.id.iv_chat_type);
        mIvChatType.setOnClickListener(this);
        mBtvChatType = (BaseTextView) findViewById(R.id.btv_chat_type);
        mVChatType = findViewById(R.id.ll_chat_type);
        mVChatType.setVisibility(View.VISIBLE);
        findViewById(R.id.iv_chat_hold_on).setOnClickListener(this);
        mVHangOn = findViewById(R.id.ll_chat_hold_on);
        mVHangOn.setVisibility(View.VISIBLE);
        mVCoverHead = findViewById(R.id.v_cover_head);
        mJCIVcover.setAlpha(0.9F);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(!isConversationConnect){
            isConversationConnect = true;//仅在第一次到达onResume时初始化
            // Posted to the UI thread and handled by the taskHandler that initData assigns.
            new Task(CONVERSATION_CONNECT,taskHandler).postToUI();
        }
    }

    @Override
    protected void initData() {
        super.initData();
        if(NetEaseManager.isTalkAvailable()){
            // The student's own video goes in the large view and the remote video in the small
            // one. The teacher screen uses the opposite arrangement.
            tempLargeRender = localRender;
            tempSmallRender = remoteRender;
            taskHandler = new ITaskHandler() {
                @Override
                public void handler(Task task, int msg, Object[] args) {
                    switch (msg){
                        case CONVERSATION_CONNECT:
                            // Both the switch and answer rows are shown again here, because they
                            // must be visible whenever waiting restarts.
                            startWaiting();//进入等待
                            mVChatType.setVisibility(View.VISIBLE);//显示通话类型切换
                            mVHangOn.setVisibility(View.VISIBLE);//显示接听
                            break;

                        case REMOTE_USER_CALL_START:
                            mRlWaiting.setVisibility(View.GONE);
                            onCalling();
                            break;

                        case CALL_FAIL:
                            hangUp(null);
                            break;

                        // args[0] must be the error text. The NetEase call is ended and the talk
                        // time is reported before the error is shown.
                        case PERMISSION:
                            NetEaseManager._ins().huangUp();
                            reportTalkTime();
                            showPermissionError((String) args[0]);
                          break;
                        case REMOTE_USER_LEAVE:
                            // A call already in progress ends with no message. If the remote side
                            // leaves while still ringing, the student sees an "other side hung up"
                            // message.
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
            // On success the raw response is cached under the key built from user id and groupId.
            // On failure the same key is read back. The cover and title are then set from the
            // cache only if that text parses to a JSONObject.
            new GroupTalkData(this).getGroupDetail(groupId, new GroupTalkData.IGroupChatDetail() {
                @Override
                public void onResult(boolean result, GroupDetail info, JSONObject responseJson) {
                    if(result){
                        groupDetail = info;
                        mJCIVcover.setImage(AppConfig.getImageUrl(sponsorAvatar));
                        mJCIVcover.setVisibility(View.VISIBLE);
                        // ordinal is 1-based, so an ordinal of 3 selects getClassList().get(2).
                        title = groupDetail.getClassList().get(ordinal-1).getName();
                        mBtvTitle.setText(title);
                        HelperUtils.getHelperUserInstance().setValue(GroupTalkChatActivity.CacheKey(BaseUserInfo.getUserId(),groupId),responseJson.toString());
                    } else {
                        JSONObject cachedJson = JsonUtils.getJSONObject(HelperUtils.getHelperUserInstance().getSValue(GroupTalkChatActivity.CacheKey(BaseUserInfo.getUserId(),groupId),""));
                        if(cachedJson!=null){
                            groupDetail = new GroupDetail(cachedJson);
                            mJCIVcover.setImage(AppConfig.getImageUrl(sponsorAvatar));
                            mJCIVcover.setVisibility(View.VISIBLE);
                            title = groupDetail.getClassList().get(ordinal-1).getName();
                            mBtvTitle.setText(title);
                        }
                    }
                }
            });



            // The timer starts once the group request is sent, without waiting for the response.
            waitForActionTimer.start();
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
        // Before the call is accepted, the icon and label are flipped to offer the other type, and
        // a no-button dialog announces the new type.
        if(!isTalk){
            mJCIVcover.setVisibility(View.VISIBLE);
            if(isVideo){
                mIvChatType.setImageResource(R.mipmap.videocall_audio_white);
                mBtvChatType.setText(R.string.class_student_waiting_audio);
            } else {
                mIvChatType.setImageResource(R.mipmap.videocall_video_white);
                mBtvChatType.setText(R.string.class_student_waiting_video);
            }
            new JiaoChangDialog.Builder(this)
                    .dialogEnum(JiaoChangDialog.DialogEnum.NO_BUTTON)
                    .contentName("已切换到" + (isVideo ? "视频" : "语音") + "聊天")
                    .cancelableOnTouchOutside(false)
                    .onDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                        }
                    })
                    .build().show();
        } else {
            // During a call, video mode hides the cover, shows the camera and draws the student's
            // own speaker id in the small view. Audio mode resets both views to the remote account
            // and draws it large.
            if(isVideo){
                mJCIVcover.setVisibility(View.GONE);
                mVCamera.setVisibility(View.VISIBLE);
            } else {
                mJCIVcover.setVisibility(View.GONE);
                mVCamera.setVisibility(View.GONE);
            }
            if(isVideo){
                initSmallSurfaceView(NetEaseManager.getSpeakerId());
            } else {
                resetLargeView(NetEaseManager._ins().getAvChatData().getAccount());
                resetSmallView(NetEaseManager._ins().getAvChatData().getAccount());
                initLargeSurfaceView(NetEaseManager._ins().getAvChatData().getAccount());
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.iv_chat_hung_up:
                hangUp("通话已取消");
                break;
            case R.id.iv_chat_type:
                // Passes the current mode. The new mode is not applied here.
                NetEaseManager._ins().switchAVType(isVideo);
                break;
            case R.id.iv_chat_hold_on:
                // Waiting stops before the incoming call is accepted in the currently selected
                // mode.
                stopWaiting();//停止等待
                NetEaseManager._ins().receiveInComingCall(isVideo);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check guards against a second cancel, because the field is nulled once cancelled.
        if(waitForActionTimer!= null){
            waitForActionTimer.cancel();
            waitForActionTimer = null;
        }
    }
}
