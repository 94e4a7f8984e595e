/*
 * Screen where the user chooses the male or female intonation test. The choice is stored per user
 * id; on a first visit it comes from the profile gender, and a title switch changes it later. The
 * demonstration file names for both voices are read from the check detail response, their download
 * URLs are filled in, and an intent is built that launches IntonationDetectionActivity with the
 * chosen range and demo file.
 */
package com.wu.main.controller.activities.course.detection.intonation;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dravoza.haochang.utils.JsonUtils;
import com.wu.main.R;
import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.app.common.constant.IntentConstant;
import com.wu.main.app.config.AppConfig;
import com.wu.main.app.config.DeviceConfig;
import com.wu.main.app.utils.xmlHelper.HelperUtils;
import com.wu.main.controller.activities.course.detection.BaseDetectionActivity;
import com.wu.main.controller.activities.course.detection.BaseDetectionDemonSourceActivity;
import com.wu.main.widget.button.TitleSwitchBtn;

import org.json.JSONObject;

/**
 * 音准检测演示页面和选择页面
 */
public class IntonationDetectionDemoActivity extends BaseDetectionDemonSourceActivity {
    /**
     * File names from checkInfo; they stay null until getCheckDetailSuccess runs.
     */
    private String manAudio, womanAudio;
    private boolean isMan = true;
    private TitleSwitchBtn titleSwitchBtn;

    @Override
    protected void receiveParam() {
        super.receiveParam();
        // initViews overwrites this value with the stored per-user preference.
        isMan = getIntent().getBooleanExtra("isMan", true);
    }

    @Override
    protected void initViews() {
        super.initViews();
        checkId = BaseDetectionActivity.DetectionTypeEnum.INTONATION.getCheckId();
        View topView = LayoutInflater.from(this).inflate(R.layout.intonation_detection_title_right_layout, null);
        mTvTitle.setVisibility(View.GONE);
        // The custom title spans the full display width at the standard title height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DeviceConfig.displayWidthPixels(), getResources().getDimensionPixelSize(R.dimen.title_view_height));
        topView.setLayoutParams(params);
        custom_top_view.setVisibility(View.VISIBLE);
        custom_top_view.addView(topView);
        topView.findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // On the first visit no save flag exists, so the gender is taken from the profile (1 means
        // male) and both keys are stored under this user's id.
        boolean isSave = HelperUtils.getHelperUserInstance().getBValue(BaseUserInfo.getUserId() + "_intonation_detection_gender_save", false);
        if (!isSave) {
            isMan = BaseUserInfo.getUserInfo().getGender() == 1;
            HelperUtils.getHelperUserInstance().setValue(BaseUserInfo.getUserId() + "_intonation_detection_gender_save", true);
            HelperUtils.getHelperUserInstance().setValue(BaseUserInfo.getUserId() + "_intonation_detection_gender", isMan);
        }
        // Always rereads the stored value, so the choice from a previous visit wins over the
        // intent extra.
        isMan = HelperUtils.getHelperUserInstance().getBValue(BaseUserInfo.getUserId() + "_intonation_detection_gender", true);

        titleSwitchBtn = (TitleSwitchBtn) findViewById(R.id.title_switch_btn);
        titleSwitchBtn.setText(getString(isMan ? R.string.title_detection_intonation_man : R.string.title_detection_intonation_woman));
        titleSwitchBtn.setOpen(isMan);
        titleSwitchBtn.setStatusChangeListener(new TitleSwitchBtn.IStatusChangListener() {
            @Override
            public void statusChange(boolean isOpen) {
                // The open state means male, and the choice is persisted at once for the next
                // visit.
                isMan = isOpen;

                HelperUtils.getHelperUserInstance().setValue(BaseUserInfo.getUserId() + "_intonation_detection_gender", isMan);
                titleSwitchBtn.setText(getString(isOpen ? R.string.title_detection_intonation_man : R.string.title_detection_intonation_woman));
            }
        });
    }

    @Override
    protected void startHistoryClick() {
        super.startHistoryClick();
        startActivity(new Intent(this, IntonationDetectionRecordActivity.class));
    }

    @Override
    protected void getCheckDetailSuccess(JSONObject jsonObject) {
        super.getCheckDetailSuccess(jsonObject);
        JSONObject checkInfo = JsonUtils.getJSONObject(JsonUtils.getString(jsonObject, "checkInfo"));
        manAudio = JsonUtils.getString(checkInfo, "manAudio");
        womanAudio = JsonUtils.getString(checkInfo, "womanAudio");
        // The order is male first, then female.
        url = new String[]{AppConfig.getDownloadUrl(manAudio), AppConfig.getDownloadUrl(womanAudio)};
    }

    @Override
    protected Intent getDetectionActivityIntent() {
        // The base result is ignored and a new intent is built.
        super.getDetectionActivityIntent();
        Intent intent = new Intent(this, IntonationDetectionActivity.class).putExtra("isMan", isMan);
        if (isMan) {
            intent.putExtra("manAudio", manAudio);
        } else {
            intent.putExtra("womanAudio", womanAudio);
        }
        // The detection activity reads "audio" as its demo file, and isMan sets its note range.
        intent.putExtra("audio", isMan ? manAudio : womanAudio);
        // Forwarded so that the detection activity can pass it on to its result screen.
        intent.putExtra(IntentConstant.IntentKey_home_guide, getIntent().getBooleanExtra(IntentConstant.IntentKey_home_guide, false));
        return intent;
    }
}
