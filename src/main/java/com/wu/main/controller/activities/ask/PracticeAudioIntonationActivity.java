/*
 * Shows the intonation results of one practice record, closing at once when the intent has no "id"
 * extra. The adapter is set on the list empty during view setup. It is filled only when
 * PracticeData returns the detail, with the course tests, the standard and the test id.
 */
package com.wu.main.controller.activities.ask;

import android.text.TextUtils;
import android.widget.ListView;

import com.wu.main.R;
import com.wu.main.controller.adapters.ask.PracticeAudioIntonationAdapter;
import com.wu.main.model.data.user.PracticeData;
import com.wu.main.model.info.user.history.PracticeDetailInfo;
import com.wu.main.model.info.user.history.PracticeInfo;

public class PracticeAudioIntonationActivity extends BasePracticeAudioActivity
{
    private PracticeAudioIntonationAdapter mAdapter;
    private String testId;

    @Override
    protected void receiveParam()
    {
        super.receiveParam();
        testId = getIntent().getStringExtra("id");
        if (TextUtils.isEmpty(testId))
        {
            this.finish();
        }
    }

    @Override
    protected String buildTalkingDataName()
    {
        return "page_history_details";
    }

    @Override
    protected void initViews()
    {
        super.initViews();
        setContentView(R.layout.layout_qa_practice_audio_intonation);
        ListView mListView = (ListView) findViewById(R.id.list_view);
        // Created before the data arrives, so setData can fill it later without setting the
        // adapter again.
        mAdapter = new PracticeAudioIntonationAdapter(this, courseName);
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void initData()
    {
        super.initData();
        new PracticeData().getPracticeResult(this, PracticeInfo.CourseTypeEnum.INTONATION, testId, new PracticeData.IOnPracticeDetailListener()
        {
            @Override
            public void onSuccess(PracticeDetailInfo detailInfo)
            {
                mAdapter.setData(detailInfo.getIntonationTest().getCoursesTest(), detailInfo.getIntonationTest().getStandard(), testId);
            }

            // Errors are ignored, leaving the list empty.
            @Override
            public void onError(int errno, String errMsg)
            {
            }
        });
    }
}
