/*
 * Lists the available detection checks and opens a demo screen for the one tapped. initViews
 * builds the list, its adapter and the click handler. initData fetches the check items through
 * CheckData and hands them to that adapter. A tap sends voice-range checks to the gamut demo and
 * all other checks to the breath demo, then logs a click event carrying the check id.
 */
package com.wu.main.controller.activities.course.detection;

import android.view.View;
import android.widget.AdapterView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.dravoza.haochang.widget.listview.BaseListView;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.controller.activities.course.detection.breath.BreathDetectionDemoActivity;
import com.wu.main.controller.activities.course.detection.gamut.GamutDetectionDemoActivity;
import com.wu.main.controller.adapters.detection.DetectionMainItemAdapter;
import com.wu.main.model.data.detection.CheckData;
import com.wu.main.model.info.check.CheckInfo;
import com.wu.main.widget.title.TitleView;

import java.util.ArrayList;
import java.util.List;

public class DetectionMainActivity extends BaseActivity {

    private DetectionMainItemAdapter    mAdapter;
    private ArrayList<CheckInfo>        mInfo;

    @Override
    protected void initViews() {
        super.initViews();

        setContentView(R.layout.breach_check_activity);
        ((TitleView) findViewById(R.id.title_view)).setTitle("检测");
        BaseListView mListView  = (BaseListView) findViewById(R.id.check_list);
        // Universal Image Loader pauses loading while the list scrolls and while it flings, and
        // resumes when it stops.
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),
                true, true));
        mAdapter    = new DetectionMainItemAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter supplies the CheckInfo for the tapped row from the list set in
                // initData.
                openDemoActivity(mAdapter.getItem(position));
            }
        });

    }

    private void openDemoActivity(CheckInfo checkInfo) {
        // Voice-range checks open the gamut demo; every other check opens the breath demo.
        if (checkInfo.isVoiceRangeDetection()) {
            GamutDetectionDemoActivity.open(this, checkInfo, false);
        } else {
            BreathDetectionDemoActivity.open(this, checkInfo, false);
        }

        // The click is logged after the demo screen is opened, with the check id as its value.
        clickEvent("testlist_btn_inter_click",String.valueOf(checkInfo.getCheckId()));
    }

    @Override
    protected String buildTalkingDataName() {
        return "page_test_list";
    }

    @Override
    protected void initData() {
        super.initData();

        CheckData checkData    = new CheckData(this);
        checkData.getCheckItemList(new CheckData.ICheckListListener() {
            @Override
            public void onSuccess(List<CheckInfo> info) {
                // The cast needs CheckData to hand over an ArrayList; the list is kept in mInfo
                // and passed to the adapter as is.
                mInfo   = (ArrayList<CheckInfo>) info;
                mAdapter.setData(mInfo);
            }

            // A failed request leaves the adapter without data, so no checks are listed.
            @Override
            public void failed() {

            }
        });

    }
}
