/*
 * Shows the teacher's pre-class screen in a one-to-one group chat. initViews shows the student's
 * avatar and the name from getAnnotationName, given the student's id and nickname. It also lists
 * the group's class names in an adapter that tracks one selection. Pressing start sends the
 * remind-to-start request for the selected class. Only after that request succeeds does it open
 * the teacher's call screen and finish this one; exit just closes.
 */
package com.wu.main.controller.activities.talk.single;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dravoza.haochang.widget.prompt.PromptToast;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.app.config.AppConfig;
import com.wu.main.controller.adapters.talk.single.SingleTalkTeacherBeforeAdapter;
import com.wu.main.model.data.talk.group.GroupTalkData;
import com.wu.main.model.info.talk.group.GroupDetail;
import com.wu.main.widget.image.HeaderImageView;
import com.wu.main.widget.textview.NicknameTextView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 单聊分组聊天：老师端开课前UI. The teacher picks one class of the group; starting it
 * tells the server (提醒上课) and then opens the call for it in SingleTalkAVTeacherActivity. Needs
 * the "groupDetail" and "groupId" extras.
 */
public class SingleTalkTeacherBeforeActivity extends BaseActivity {

    private GroupDetail groupDetail;
    private String groupId;
    private SingleTalkTeacherBeforeAdapter adapter;

    @Override
    protected void receiveParam() {
        super.receiveParam();
        // Both extras are required: initViews dereferences groupDetail, its student and its class
        // list with no null check.
        groupDetail = getIntent().getParcelableExtra("groupDetail");
        groupId = getIntent().getStringExtra("groupId");
    }

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.layout_single_talk_teacher_before);
        ((HeaderImageView) findViewById(R.id.hiv_head)).setImage(AppConfig.getImageUrl(groupDetail.getStudent().getAvatarId()));
        ((NicknameTextView) findViewById(R.id.ntv_nick)).setText(BaseUserInfo.getUserInfo().getAnnotationName(groupDetail.getStudent().getUserId(), groupDetail.getStudent().getNickname()));

        // Positions in names match indices in the class list, which onClick relies on to map the
        // selected row back to its ClassListBean.
        List<String> names = new ArrayList<>();
        for (GroupDetail.ClassListBean bean : groupDetail.getClassList()) {
            names.add(bean.getName());
        }
        adapter = new SingleTalkTeacherBeforeAdapter(this, names);
        ListView listView = (ListView) findViewById(R.id.lv_class);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.selectItem(position);
            }
        });
        findViewById(R.id.btv_start).setOnClickListener(this);
        findViewById(R.id.btv_exit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btv_start:
                int index = adapter.getSelectedIndex();
                // A negative index means no row has been selected yet, and the toast stops the
                // request from being sent.
                if (index < 0) {
                    new PromptToast(this).show(PromptToast.ToastType.WARNING, "请选择要上的课");
                    return;
                }
                // The server and the call screen take the class's 1-based ordinal.
                final int ordinal = groupDetail.getClassList().get(index).getOrdinal();
                // The call screen opens only on success; on failure the teacher stays here and can
                // press start again. ordinal is final so the anonymous callback can capture it.
                new GroupTalkData(this).remindToStartClass(new GroupTalkData.ICoursePlan() {
                    @Override
                    public void onResult(boolean isSuccess, JSONObject responseJson) {
                        if (isSuccess) {
                            startActivity(new Intent(SingleTalkTeacherBeforeActivity.this, SingleTalkAVTeacherActivity.class)
                                    .putExtra("groupDetail", groupDetail)
                                    .putExtra("ordinal", ordinal)
                                    .putExtra("groupId", groupId));
                            // Finishing removes this screen from the back stack, so leaving the
                            // call does not return to class selection.
                            finish();
                        }
                    }
                }, groupId, ordinal);
                break;
            case R.id.btv_exit:
                finish();
                break;
        }
    }
}
