/*
 * Shows the student's pre-class screen in a one-to-one group chat. The group detail either comes
 * parcelled in the launching intent through open(), or, when absent, is fetched by group id in
 * initData. Both paths end in setViewData, which fills in the teacher's avatar and nickname plus
 * the chosen class's name and start time. The confirm button only sets RESULT_OK and closes, so
 * the caller decides what the confirmation means.
 */
package com.wu.main.controller.activities.talk.single;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.config.AppConfig;
import com.wu.main.app.utils.TimeUtils;
import com.wu.main.model.data.talk.group.GroupTalkData;
import com.wu.main.model.info.talk.group.GroupDetail;
import com.wu.main.model.info.user.history.SimpleUserInfo;
import com.wu.main.widget.image.HeaderImageView;
import com.wu.main.widget.textview.NicknameTextView;

import org.json.JSONObject;

import java.util.List;

/**
 * Description: 单聊分组聊天：学生端开课前UI. Reminds the student of the coming class: the teacher,
 * the class and its start time. Confirming the reminder returns RESULT_OK. Without the
 * "groupDetail" extra (opened from a push) the group detail is loaded by "groupId".
 */
public class SingleTalkStudentBeforeActivity extends BaseActivity {

    private GroupDetail groupDetail;
    /**
     * Index into the group's class list.
     */
    private int classOrdinal;
    private String groupId;

    /**
     * Starts this screen for a result; requestCode comes back in the caller's onActivityResult.
     * The detail travels as a Parcelable extra and is read back with getParcelableExtra.
     */
    public static void open(Activity context, GroupDetail groupDetail, int classOrdinal, String groupId, int requestCode) {
        context.startActivityForResult(new Intent(context, SingleTalkStudentBeforeActivity.class)
                .putExtra("groupDetail", groupDetail)
                .putExtra("classOrdinal", classOrdinal)
                .putExtra("groupId", groupId), requestCode);
    }

    @Override
    protected void receiveParam() {
        super.receiveParam();
        groupDetail = getIntent().getParcelableExtra("groupDetail");
        // Defaults to 0, the first class, when the extra is missing.
        classOrdinal = getIntent().getIntExtra("classOrdinal", 0);
        groupId = getIntent().getStringExtra("groupId");
    }

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.layout_single_talk_student_before);
        findViewById(R.id.btv_sure).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        if (groupDetail != null) {
            setViewData();
        } else {
            // On failure nothing is shown and groupDetail stays null, so the screen keeps only the
            // layout's default content.
            new GroupTalkData(this).getGroupDetail(groupId, new GroupTalkData.IGroupChatDetail() {
                @Override
                public void onResult(boolean isSuccess, GroupDetail detail, JSONObject responseJson) {
                    if (isSuccess) {
                        groupDetail = detail;
                        setViewData();
                    }
                }
            });
        }
    }

    /**
     * Requires groupDetail and its teacher to be non-null. The class row is filled only when
     * classOrdinal is a valid index into the class list. For example, with 3 classes an index of 3
     * or -1 leaves the name and time as the layout has them, while the teacher is still shown.
     */
    private void setViewData() {
        ((HeaderImageView) findViewById(R.id.hiv_head)).setImage(AppConfig.getImageUrl(groupDetail.getTeacher().getAvatarId()));
        NicknameTextView mNtv = (NicknameTextView) findViewById(R.id.ntv_nick);
        mNtv.setText(groupDetail.getTeacher().getNickname());
        // 2: teacher identity
        mNtv.setIdentity(SimpleUserInfo.IDENTITY_TEACHER);
        List<GroupDetail.ClassListBean> classList = groupDetail.getClassList();
        if (classList != null && classOrdinal >= 0 && classOrdinal < classList.size()) {
            GroupDetail.ClassListBean bean = classList.get(classOrdinal);
            ((BaseTextView) findViewById(R.id.btv_class_name)).setText(bean.getName());
            // classStartTime is in seconds.
            ((BaseTextView) findViewById(R.id.btv_class_time)).setText(TimeUtils.getTime(bean.getClassStartTime(), TimeUtils.TIMETYPE.HH_mm));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btv_sure:
                setResult(RESULT_OK);
                finish();
                break;
        }
    }
}
