/*
 * Demo screen for the voice stability test. It reads the guide and warning audio names from the
 * check detail JSON and lists both download URLs for the base class. It then launches the
 * detection screen with those names and the home-guide flag.
 */
package com.wu.main.controller.activities.course.detection.stability;

import android.content.Intent;

import com.dravoza.haochang.utils.JsonUtils;
import com.wu.main.R;
import com.wu.main.app.common.constant.IntentConstant;
import com.wu.main.app.config.AppConfig;
import com.wu.main.controller.activities.course.detection.BaseDetectionActivity;
import com.wu.main.controller.activities.course.detection.BaseDetectionDemonSourceActivity;

import org.json.JSONObject;

/**
 * 声音稳定性平位测试示范
 */
public class VoiceStabilityDetectionDemoActivity extends BaseDetectionDemonSourceActivity
{
    private String singAudio;
    private String warningAudio;

    @Override
    protected void initViews()
    {
        super.initViews();
        checkId = BaseDetectionActivity.DetectionTypeEnum.BREATH_STABILITY.getCheckId();
        mTvTitle.setTitle(R.string.title_detection_stability);
    }

    @Override
    protected void getCheckDetailSuccess(JSONObject json)
    {
        super.getCheckDetailSuccess(json);
        // "checkInfo" holds a JSON string, which is parsed again before the audio names are read.
        JSONObject object = JsonUtils.getJSONObject(JsonUtils.getString(json, "checkInfo"));
        singAudio = JsonUtils.getString(object, "singAudio");
        warningAudio = JsonUtils.getString(object, "warningAudio");

        // Both files are listed as downloads, and the detection screen later plays them from the
        // resource folder for checkId.
        url = new String[] { AppConfig.getDownloadUrl(singAudio), AppConfig.getDownloadUrl(warningAudio) };
    }

    @Override
    protected void startHistoryClick()
    {
        super.startHistoryClick();
        startActivity(new Intent(this, VoiceStabilityDetectionRecordActivity.class));
    }

    @Override
    protected Intent getDetectionActivityIntent()
    {
        super.getDetectionActivityIntent();
        // The extras use the same keys that VoiceStabilityDetectionActivity.receiveParam reads.
        return new Intent(this, VoiceStabilityDetectionActivity.class).putExtra("singAudio", singAudio).putExtra("warningAudio", warningAudio).putExtra(IntentConstant.IntentKey_home_guide, getIntent().getBooleanExtra(IntentConstant.IntentKey_home_guide, false));
    }
}
