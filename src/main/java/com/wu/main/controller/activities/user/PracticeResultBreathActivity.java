/*
 * Shows the breath part of one practice result. receiveParam reads the title and record id from
 * the extras "name" and "id", and initViews sets the title and finds the list without calling
 * super. initData then requests the BREATH result for that id. On success it builds an adapter
 * from the breath test, the id and the same PracticeData instance, and attaches it to the list.
 */
package com.wu.main.controller.activities.user;

import android.content.Intent;

import com.dravoza.haochang.widget.listview.BaseListView;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.controller.adapters.user.PracticeResultBreathAdapter;
import com.wu.main.model.data.user.PracticeData;
import com.wu.main.model.info.user.history.PracticeDetailInfo;
import com.wu.main.model.info.user.history.PracticeInfo;
import com.wu.main.widget.title.TitleView;

public class PracticeResultBreathActivity extends BaseActivity {
    private TitleView titleView;
    private BaseListView baseListView;
    private String name;
    private String id;
    private PracticeResultBreathAdapter adapter;

    @Override
    protected void receiveParam() {
        Intent intent = this.getIntent();
        // Both extras come back null when absent, and the id is passed to the request as it is.
        name = intent.getStringExtra("name");
        id = intent.getStringExtra("id");
    }

    @Override
    protected String buildTalkingDataName() {
        return "page_history_details";
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.practice_result_breath_layout);
        titleView = (TitleView) findViewById(R.id.titleView);
        titleView.setTitle(name);
        baseListView = (BaseListView) findViewById(R.id.listView);
    }

    @Override
    protected void initData() {
        // Declared final so the callback can hand this same data object to the adapter.
        final PracticeData data = new PracticeData();
        data.getPracticeResult(this, PracticeInfo.CourseTypeEnum.BREATH, id, new PracticeData.IOnPracticeDetailListener() {
                    @Override
                    public void onSuccess(PracticeDetailInfo info) {
                        adapter = new PracticeResultBreathAdapter(PracticeResultBreathActivity.this, info.getBreathTest(), id, data);
                        baseListView.setAdapter(adapter);
                    }

                    @Override
                    public void onError(int errorNo, String msg) {
                    }
                }
        );
    }
}
