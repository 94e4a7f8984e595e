/*
 * Entry screen for the range test. It sets the check id and title; the history action opens the
 * record list. The detection intent targets GamutDetectionActivity and forwards this screen's home
 * guide flag, which is false when absent.
 */
package com.wu.main.controller.activities.course.detection.gamut;

import android.content.Intent;

import com.wu.main.R;
import com.wu.main.app.common.constant.IntentConstant;
import com.wu.main.controller.activities.course.detection.BaseDetectionActivity;
import com.wu.main.controller.activities.course.detection.BaseDetectionDemonActivity;

public class GamutDetectionDemoActivity extends BaseDetectionDemonActivity {

    @Override
    protected void initViews() {
        super.initViews();
        // The check id is set before the base screen uses it, matching the id the detection screen
        // assigns itself.
        checkId = BaseDetectionActivity.DetectionTypeEnum.GAMUT.getCheckId();
        mTvTitle.setTitle(R.string.detection_gamut);
    }

    @Override
    protected void startHistoryClick() {
        super.startHistoryClick();
        startActivity(new Intent(this,GamutDetectionRecordActivity.class));
    }

    @Override
    protected Intent getDetectionActivityIntent() {
        return new Intent(this, GamutDetectionActivity.class)
                .putExtra(IntentConstant.IntentKey_home_guide,getIntent().getBooleanExtra(IntentConstant.IntentKey_home_guide,false));
    }
}
