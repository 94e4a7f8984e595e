/*
 * Shows a menu of three detection record types for one user and opens the matching record screen
 * for the tapped row, passing the user id along.
 */
package com.wu.main.controller.activities.user;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.controller.activities.course.detection.gamut.GamutDetectionRecordActivity;
import com.wu.main.controller.activities.course.detection.intonation.IntonationDetectionRecordActivity;
import com.wu.main.controller.activities.course.detection.stability.VoiceStabilityDetectionRecordActivity;

/**
 * 检测记录
 */
public class DetectionRecordActivity extends BaseActivity {
  private int userId = 0;
  private View mVStability;
  private View mVGamut;
  private View mVIntonation;

  /**
   * Entry point; callers pass the user id as an int extra under "userId".
   */
  public static void open(Context context, int userId) {
    context.startActivity(new Intent(context, DetectionRecordActivity.class)
        .putExtra("userId", userId));
  }

  @Override
  protected void receiveParam() {
    super.receiveParam();

    Intent intent = getIntent();
    // Without the extra, userId stays 0, and that 0 is forwarded to every record screen.
    if (intent != null && intent.hasExtra("userId")) {
      userId = intent.getIntExtra("userId", 0);
    }
  }

  @Override
  protected void initViews() {
    setContentView(R.layout.layout_detection_record);

    mVStability = findViewById(R.id.ll_record_stability);
    mVGamut = findViewById(R.id.ll_record_gamut);
    mVIntonation = findViewById(R.id.ll_record_intonation);

    mVStability.setOnClickListener(this);
    mVGamut.setOnClickListener(this);
    mVIntonation.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    super.onClick(v);

    Intent intent = new Intent();
    intent.putExtra("userId", userId);

    // Only the three rows register this listener, so each of their clicks sets one of the three
    // target classes before the shared startActivity.
    switch (v.getId()) {
      case R.id.ll_record_stability:  // 音域稳定性
        intent.setClass(this, VoiceStabilityDetectionRecordActivity.class);
        break;
      case R.id.ll_record_gamut:  // 发声范围
        intent.setClass(this, GamutDetectionRecordActivity.class);
        break;
      case R.id.ll_record_intonation: // 音准稳定性
        intent.setClass(this, IntonationDetectionRecordActivity.class);
        break;
    }

    startActivity(intent);
  }
}
