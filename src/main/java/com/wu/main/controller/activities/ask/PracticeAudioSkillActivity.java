/*
 * Shows the skill-test results of one practice record. The record id comes from the intent's "id"
 * extra. Once PracticeData returns the detail, a new adapter built from the skill test, the id and
 * the inherited course name is set on the list.
 */
package com.wu.main.controller.activities.ask;

import com.dravoza.haochang.widget.listview.BaseListView;
import com.wu.main.R;
import com.wu.main.controller.adapters.ask.PracticeAudioSkillAdapter;
import com.wu.main.model.data.user.PracticeData;
import com.wu.main.model.info.user.history.PracticeDetailInfo;
import com.wu.main.model.info.user.history.PracticeInfo;

public class PracticeAudioSkillActivity extends BasePracticeAudioActivity
{
    private BaseListView baseListView;
    private PracticeAudioSkillAdapter adapter;
    private String id;

    @Override
    protected void receiveParam()
    {
        super.receiveParam();
        // A missing extra leaves id null, and it is passed to the request as is.
        id = getIntent().getStringExtra("id");
    }

    @Override
    protected String buildTalkingDataName()
    {
        return "page_history_details";
    }

    @Override
    protected void initViews()
    {
        setContentView(R.layout.layout_qa_practice_audio_skill);
        baseListView = (BaseListView) findViewById(R.id.listView);
    }

    @Override
    protected void initData()
    {
        new PracticeData().getPracticeResult(this, PracticeInfo.CourseTypeEnum.SKILL, id, new PracticeData.IOnPracticeDetailListener()
        {
            @Override
            public void onSuccess(PracticeDetailInfo detailInfo)
            {
                // The adapter exists only after a successful load; on error nothing is set and the
                // list stays empty.
                adapter = new PracticeAudioSkillAdapter(PracticeAudioSkillActivity.this, detailInfo.getSkillTest(), id, courseName);
                baseListView.setAdapter(adapter);
            }

            @Override
            public void onError(int errno, String errMsg)
            {
            }
        });
    }
}
