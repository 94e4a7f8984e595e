/*
 * Shows the end-of-chat screen for a one-to-one session. receiveParam reads the group detail,
 * title and chat time from the intent, and initViews then reads them, so they must be set first; a
 * null groupDetail would throw when the avatar is read. The header shows the other party: the
 * student when the current user is a teacher, otherwise the teacher. The exit button is the only
 * view given the click listener, and it finishes the activity.
 */
package com.wu.main.controller.activities.talk.single;

import android.view.View;
import android.widget.RelativeLayout;

import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.app.config.AppConfig;
import com.wu.main.app.config.DeviceConfig;
import com.wu.main.model.info.talk.group.GroupDetail;
import com.wu.main.model.info.user.history.SimpleUserInfo;
import com.wu.main.widget.image.HeaderImageView;
import com.wu.main.widget.textview.NicknameTextView;

import java.util.Locale;

/**
 * Description: 单聊分组聊天：老师端结束UI
 */
public class SingleTalkTeacherEndActivity extends BaseActivity {
    protected GroupDetail groupDetail;
    private int chatTime;
    private String title;

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.layout_single_talk_teacher_end);

        HeaderImageView mHivHead = (HeaderImageView) findViewById(R.id.hiv_head);
        NicknameTextView mNtv = (NicknameTextView) findViewById(R.id.ntv_nick);
        // Teachers see the student's annotation name, falling back to the nickname. Students see
        // the teacher's plain nickname.
        if (BaseUserInfo.getUserInfo().isTeacher()) {
            mHivHead.setImage(AppConfig.getImageUrl(groupDetail.getStudent().getAvatarId()));
            mNtv.setText(BaseUserInfo.getUserInfo().getAnnotationName(groupDetail.getStudent().getUserId(), groupDetail.getStudent().getNickname()));
        } else {
            mHivHead.setImage(AppConfig.getImageUrl(groupDetail.getTeacher().getAvatarId()));
            mNtv.setText(groupDetail.getTeacher().getNickname());
            // 2: teacher identity
            mNtv.setIdentity(SimpleUserInfo.IDENTITY_TEACHER);
        }

        ((BaseTextView) findViewById(R.id.btv_class_name)).setText(title);
        // The right-hand view of the shared layout is hidden entirely, so it takes no space on
        // this screen.
        findViewById(R.id.rl_right).setVisibility(View.GONE);
        BaseTextView mBtvChatTime = (BaseTextView) findViewById(R.id.btv_chatting_time);
        // The same margin, 15% of the display height (1920 px gives 288), is the top margin of the
        // chat time and the bottom margin of the exit button.
        int verticalMargin = (int) (DeviceConfig.displayHeightPixels() * .15);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mBtvChatTime.getLayoutParams();
        // The params object is changed in place rather than set back with setLayoutParams.
        layoutParams.topMargin = verticalMargin;
        // chatTime is split by 60 into a quotient and a remainder for the format string; 125 gives
        // 2 and 5.
        mBtvChatTime.setText(String.format(Locale.getDefault(), getString(R.string.class_teacher_chatting_end_time), chatTime / 60, chatTime % 60));

        BaseTextView mBtvChatExit = (BaseTextView) findViewById(R.id.btv_exit);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBtvChatExit.getLayoutParams();
        params.bottomMargin = verticalMargin;
        mBtvChatExit.setOnClickListener(this);
    }

    @Override
    protected void receiveParam() {
        super.receiveParam();
        groupDetail = getIntent().getParcelableExtra("groupDetail");
        title = getIntent().getStringExtra("title");
        // chatTime defaults to 0 when the extra is missing, so the screen shows 0 and 0.
        chatTime = getIntent().getIntExtra("chatTime", 0);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        finish();
    }
}
