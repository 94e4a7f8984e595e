/*
 * Shows the intonation part of one practice result. The title and test id come from the intent
 * under KEY_TITLE and KEY_TEST_ID. initViews attaches an empty adapter to the list, and initData
 * requests the INTONATION result for the test id. On success it fills that adapter with the course
 * tests, the standard and the id. Unlike the breath and skill screens, the adapter exists before
 * any data arrives.
 */
package com.wu.main.controller.activities.user;

import android.text.TextUtils;
import android.widget.ListView;

import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.controller.adapters.user.PracticeResultIntonationAdapter;
import com.wu.main.model.data.user.PracticeData;
import com.wu.main.model.info.user.history.PracticeDetailInfo;
import com.wu.main.model.info.user.history.PracticeInfo;
import com.wu.main.widget.title.TitleView;

public class PracticeResultIntonationActivity extends BaseActivity {
    public static final String KEY_TITLE = "key_title";
    public static final String KEY_TEST_ID = "key_test_id";

    private String mTitleStr;
    private PracticeResultIntonationAdapter mAdapter;
    private String testId;

    @Override
    protected void receiveParam() {
        super.receiveParam();

        mTitleStr = getIntent().getStringExtra(KEY_TITLE);
        testId = getIntent().getStringExtra(KEY_TEST_ID);

        // A missing or empty test id finishes the screen.
        if (TextUtils.isEmpty(testId)) {
            finish();
        }
    }

    @Override
    protected String buildTalkingDataName() {
        return "page_history_details";
    }

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.practice_result_intonation_layout);
        TitleView titleView = (TitleView)findViewById(R.id.title_view);
        titleView.setTitle(mTitleStr);
        ListView mListView = (ListView)findViewById(R.id.list_view);
        // The adapter is attached while it is still empty, so the success callback only has to set
        // its data.
        mAdapter = new PracticeResultIntonationAdapter(this);
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void initData() {
        super.initData();

        new PracticeData().getPracticeResult(this, PracticeInfo.CourseTypeEnum.INTONATION, testId, new PracticeData.IOnPracticeDetailListener() {
            @Override
            public void onSuccess(PracticeDetailInfo info) {
                // Relies on the result containing an intonation test, since the course tests and
                // the standard are both read from it.
                mAdapter.setData(info.getIntonationTest().getCoursesTest(), info.getIntonationTest().getStandard(), testId);
            }

            @Override
            public void onError(int errorNo, String msg) {

            }
        });
    }
}
