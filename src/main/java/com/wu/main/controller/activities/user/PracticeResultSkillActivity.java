/*
 * Shows the skill part of one practice result. It reads the title and record id from the extras
 * "name" and "id", and sets the title and finds the list in initViews without calling super.
 * initData requests the SKILL result for the id. On success it builds the adapter from the skill
 * test, the id and the same PracticeData instance, and attaches it.
 */
package com.wu.main.controller.activities.user;

import android.content.Intent;

import com.dravoza.haochang.widget.listview.BaseListView;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.controller.adapters.user.PracticeResultSkillAdapter;
import com.wu.main.model.data.user.PracticeData;
import com.wu.main.model.info.user.history.PracticeDetailInfo;
import com.wu.main.model.info.user.history.PracticeInfo;
import com.wu.main.widget.title.TitleView;

public class PracticeResultSkillActivity extends BaseActivity {
    private TitleView titleView;
    private BaseListView baseListView;
    private String name;
    private String id;
    private PracticeResultSkillAdapter adapter;

    @Override
    protected void receiveParam() {
        Intent intent = this.getIntent();
        name = intent.getStringExtra("name");
        // Returns null when the extra is absent, and that value is sent unchanged in the request.
        id = intent.getStringExtra("id");
    }

    @Override
    protected String buildTalkingDataName() {
        return "page_history_details";
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.practice_result_skill_layout);
        titleView = (TitleView) findViewById(R.id.titleView);
        titleView.setTitle(name);
        baseListView = (BaseListView) findViewById(R.id.listView);
    }

    @Override
    protected void initData() {
        // Declared final because the callback passes this instance on to the adapter.
        final PracticeData data = new PracticeData();
        data.getPracticeResult(this, PracticeInfo.CourseTypeEnum.SKILL, id, new PracticeData.IOnPracticeDetailListener() {
            @Override
            public void onSuccess(PracticeDetailInfo info) {
                adapter = new PracticeResultSkillAdapter(PracticeResultSkillActivity.this, info.getSkillTest(), id, data);
                baseListView.setAdapter(adapter);
            }

            @Override
            public void onError(int errorNo, String msg) {

            }
        });
    }
}
