/*
 * Shows the result of a breath-stability check in one of two modes, chosen by isFromHome. In
 * replay mode, a stored result arrives as one JSON intent extra. In fresh mode, the detection
 * screen passes in a new score and file paths. In fresh mode, initData sends the score unsaved
 * through CheckData, and bindData renders the reply. bindData also fills checkLogId, scoreScale
 * and the media fields that later sharing, replay and saving read. Saving runs through upload,
 * which can be reached from the confirm button, the back-press dialog or the retry dialog. A
 * successful save stores a local CourseResult and closes the screen.
 */
package com.wu.main.controller.activities.course.detection.stability;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.utils.JsonUtils;
import com.dravoza.haochang.widget.imageview.ImageViewWithEffects;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.dravoza.haochang.widget.textview.ShapeButton;
import com.wu.main.R;
import com.wu.main.app.common.constant.IntentConstant;
import com.wu.main.app.config.AppConfig;
import com.wu.main.app.utils.NetworkUtils;
import com.wu.main.app.utils.ShareUtils;
import com.wu.main.controller.activities.course.back_listen.PlayStabilityViewActivity;
import com.wu.main.controller.activities.course.detection.BaseDetectionActivity;
import com.wu.main.controller.activities.course.detection.BaseDetectionResultActivity;
import com.wu.main.entity.course.CourseResult;
import com.wu.main.entity.course.DetectionResult;
import com.wu.main.model.data.detection.CheckData;
import com.wu.main.model.database.curriculum.CourseResultDao;
import com.wu.main.model.info.share.ResultShareInfo;
import com.wu.main.model.info.share.ShareType;
import com.wu.main.model.info.share.detection.StabilityCheckResultShareInfo;
import com.wu.main.tools.haochang.event.EventProxy;
import com.wu.main.tools.haochang.event.IEventConstant;
import com.wu.main.tools.haochang.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 气息稳定检测结果
 *
 */
public class VoiceStabilityDetectionResultActivity extends BaseDetectionResultActivity {

	private View beat_layout;
	private TextView score_tv;
	private TextView beat_tv;
	private View best_iv;
	private TextView descriptions_tv;

	private boolean isNewRecord; // 是否刷新记录
	/**
	 * In fresh mode this starts as the clamped intent value, then bindData replaces it with the
	 * server's score.
	 */
	private int score;
	/**
	 * Null until bindData reads it from the reply. It is then handed back to submitCheckResult on
	 * save and becomes the id of the locally stored result.
	 */
	private String checkLogId;
	private String scoreScale;
	private String singAudio;
	private String warningAudio;
	/**
	 * In fresh mode these hold the local paths from the intent. In replay mode bindData fills
	 * sound with a download URL and dataFile with the raw stored value.
	 */
	private String sound = "";
	private String dataFile = "";

	private ShapeButton mIKnowBtn;
	
	/**
	 * Created only in fresh mode, so submitCheckResult depends on the fresh-mode path having run
	 * initData first.
	 */
	private CheckData data;

	private JSONObject dataJson;

	@Override
	protected void receiveParam() {
		super.receiveParam();
		Intent intent = getIntent();
		// In replay mode the score is not read here; initViews pulls it out of dataJson later.
		if (isFromHome) {
			String jsonStr = intent.getStringExtra("detection_json");
			try {
				dataJson = new JSONObject(jsonStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			score = intent.getIntExtra("score", 0);
			// Only the top is capped, so an extra of 130 shows as 100 while a negative value
			// passes through unchanged.
			if (score > 100) {
				score = 100;
			}
			sound = intent.getStringExtra("audioPath");
			dataFile = intent.getStringExtra("pointPath");
			singAudio = intent.getStringExtra("singAudio");
			warningAudio = intent.getStringExtra("warningAudio");
		}
		// Set in both modes; backToListenDetectedAudio later builds its page tag from it.
		checkId = BaseDetectionActivity.DetectionTypeEnum.BREATH_STABILITY.getCheckId();
	}
	
	@Override
	protected void setEmptyTouchView() {
		empty1 = (ViewGroup) findViewById(R.id.root_layout);
		empty2 = (ViewGroup) findViewById(R.id.top_layout);
	}

	@Override
	protected void initViews() {
		super.initViews();
		// The layout must be set before the findViewById calls below, or they would find nothing.
		setContentView(R.layout.layout_voice_stability_detection_result);
		
		ImageViewWithEffects play_btn = (ImageViewWithEffects) findViewById(R.id.play_btn);
		play_btn.setVisibility(View.VISIBLE);
		play_btn.setOnClickListener(mClickListener);
		
		beat_layout = findViewById(R.id.beat_layout);
		score_tv = (TextView) findViewById(R.id.score_tv);
		// Replay mode reads the score here because receiveParam left it at zero.
		if (isFromHome) {
			JSONObject stabilityCheck = JsonUtils.getJSONObject(dataJson, "stabilityCheck");
			score = stabilityCheck.optInt("score");
		}
		// Color is chosen only here, so a score changed later by bindData keeps this color. For
		// example, 40 gets alert_large, 55 gets y1 and 61 gets subcolor.
		if (score <= 40) {
			score_tv.setTextColor(getResources().getColor(R.color.alert_large));
		} else if (score <= 60) {
			score_tv.setTextColor(getResources().getColor(R.color.y1));
		}else{
			score_tv.setTextColor(getResources().getColor(R.color.subcolor));
		}
		score_tv.setText(String.valueOf(score));
		beat_tv = (TextView) findViewById(R.id.beat_tv);
		best_iv = findViewById(R.id.best_iv);
		descriptions_tv = (TextView) findViewById(R.id.descriptions_tv);

		findViewById(R.id.test_again_btn).setOnClickListener(mClickListener);
		findViewById(R.id.share_btn).setOnClickListener(mClickListener);
		mIKnowBtn = (ShapeButton) findViewById(R.id.i_know_btn);
		mIKnowBtn.setOnClickListener(mClickListener);
	}

	@Override
	protected void initData() {
		super.initData();
		if (isFromHome) {
			bindData(dataJson);
		} else {
			data = new CheckData(VoiceStabilityDetectionResultActivity.this);
			// The first submission is unsaved and has no log id; its reply supplies checkLogId for
			// the later save.
			submitCheckResult(false, null, null, null);
		}
	}
	
	/**
	 * With isSave false, the reply is rendered on screen. With isSave true, the given paths and id
	 * are stored locally as a DetectionResult and the screen closes. The request body carries only
	 * the score; checkLogId travels as a separate argument.
	 */
	private void submitCheckResult (final boolean isSave, final String sound, 
			final String dataFile, final String checkLogId){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("score", score);
			jsonObject.put("sound", "");
			jsonObject.put("dataFile", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		data.submitCheckResult(CheckData.STABILITY, isSave, checkLogId, jsonObject.toString(), new CheckData.ICheckResultListener(){

			@Override
			public void onSuccess(JSONObject json) {
				if (isSave) {
					if (homeGuide) {
						EventProxy.notifyEvent(IEventConstant.EVENT_HOME_GUIDE_COMPLETE, 1);
					}
					// The practice time is the device clock at the moment the save succeeds, not
					// when the check was made.
					DetectionResult detectionResult = new DetectionResult(checkLogId, System.currentTimeMillis(),
							score, sound, dataFile);
					CourseResult courseResult = new CourseResult(detectionResult.getPractiseTime(),
							detectionResult);
					new CourseResultDao().insertDetectionResult(courseResult);

					VoiceStabilityDetectionResultActivity.this.finish();
				}else{
					// A null reply leaves the layout's placeholder values and the default button
					// text.
					if (json != null) {
						bindData(json);
					}
				}
			}

			@Override
			public void onError(int errno, String errMsg, boolean isHandledInFramework) {
				// Failures are only logged, so the screen stays open and the user can press save
				// again.
				Logger.d(errMsg);
			}
		});
	}

	private void bindData(JSONObject json) {
		JSONObject stabilityCheck = JsonUtils.getJSONObject(json, "stabilityCheck");
		// If the reply has no stabilityCheck object, nothing is updated and beat_layout keeps its
		// layout visibility.
		if (stabilityCheck != null) {
			beat_layout.setVisibility(View.VISIBLE);
			checkLogId = JsonUtils.getString(stabilityCheck, "checkLogId");
			score = JsonUtils.getInt(stabilityCheck, "score");
			score_tv.setText(String.valueOf(score));
			// Only the value 1 marks a new best; a missing or other value hides the badge.
			isNewRecord = JsonUtils.getInt(stabilityCheck, "newRecord") == 1;
			if (isNewRecord) {
				best_iv.setVisibility(View.VISIBLE);
			} else {
				best_iv.setVisibility(View.GONE);
			}
			scoreScale = JsonUtils.getString(stabilityCheck, "scoreScale");
			beat_tv.setText(getString(R.string.gamut_test_rank, scoreScale));

			JSONArray descriptions = stabilityCheck.optJSONArray("descriptions");
			if (descriptions != null) {
				StringBuilder sb = new StringBuilder();
				// Entries are joined with a blank line between them, so ["a","b"] becomes "a\n\nb"
				// with no trailing separator.
				for (int i = 0, size = descriptions.length(); i < size; i++) {
					if (i != 0) {
						sb.append("\n\n");
					}
					sb.append(descriptions.optString(i));
				}
				descriptions_tv.setText(sb.toString());
			}
			// Replay mode takes the media from the server. sound becomes a download URL here,
			// while dataFile is converted only at playback time.
			if (isFromHome) {
				sound = stabilityCheck.optString("sound");
				sound = AppConfig.getDownloadUrl(sound);
				dataFile = stabilityCheck.optString("dataFile");
			}

			if (isFromHome) {
				mIKnowBtn.setText("知道了");
			} else {
				// havePlan decides the confirm button's label in fresh mode; replay mode always
				// uses the first label.
				hasPlan = stabilityCheck.optInt("havePlan") == 1;
				mIKnowBtn.setText(hasPlan ? "知道了" : "添加");
			}
		}
	}

	/**
	 * Retry calls upload again, which re-checks the network before sending.
	 */
	private void updateFailed() {
		new WarningDialog.Builder(VoiceStabilityDetectionResultActivity.this)
				.setIconEnum(WarningDialog.warningIconEnum.warning)
				.setContent(R.string.detection_intonation_save_failed)
				.setButtonEnum(WarningDialog.warningButtonEnum.both).setPositiveText(R.string.retry)
				.setNegativeText(R.string.cancel)
				.setListener(new WarningDialog.IOnWarningDialogListener() {
					@Override
					public void onPositiveClick() {
						upload();
					}

					@Override
					public void onOnlyCancelClick() {
					}

					@Override
					public void onNegativeClick() {
					}
				}).build().show();
	}

	/**
	 * Only connectivity is checked before sending; server errors after this point surface only in
	 * the log.
	 */
	private void upload() {
		if (NetworkUtils.getNetWorkState() == NetworkUtils.NetWorkEnum.NETWORK_UNAVAILABLE) {
			updateFailed(); // 弹出上传失败提示
		} else {
			submitCheckResult(true, sound, dataFile, checkLogId);
		}
	}

	@Override
	public void onBackPressed() {
		// A fresh result is unsaved until the user confirms. The positive choice saves it through
		// upload, and the negative choice discards it by closing the screen.
		if (!isFromHome) {
			new WarningDialog.Builder(VoiceStabilityDetectionResultActivity.this).setContent("\u662f\u5426\u4fdd\u5b58\u6210\u7ee9\uff1f")
					.setIconEnum(WarningDialog.warningIconEnum.warning)
					.setButtonEnum(WarningDialog.warningButtonEnum.both).setPositiveText("\u4fdd\u5b58")
					.setNegativeText("\u4e0d\u4fdd\u5b58")
					.setListener(new WarningDialog.IOnWarningDialogListener() {
						@Override
						public void onPositiveClick() {
							upload();
						}

						@Override
						public void onOnlyCancelClick() {
						}

						@Override
						public void onNegativeClick() {
							finish();
						}
					}).build().show();
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		// play_btn is also handled in mClickListener; both routes end in
		// backToListenDetectedAudio.
		switch (v.getId()) {
		case R.id.play_btn:
			backToListenDetectedAudio();
			break;
		default:
			break;
		}
	}

	@Override
	protected void submitDetectionResult() {
		super.submitDetectionResult();
		upload();

	}

	@Override
	protected void backToListenDetectedAudio() {
		super.backToListenDetectedAudio();
		// In replay mode the stored dataFile value is turned into a download URL; in fresh mode
		// the local path is used as is.
		String playDataFile = dataFile;
		if (isFromHome) {
			playDataFile = AppConfig.getDownloadUrl(dataFile);
		}
		// The page tag is built from checkId, so a checkId of 3 gives "page_test3_relisten".
		PlayStabilityViewActivity.open(this, sound, playDataFile, "page_test" + checkId + "_relisten");
	}

	@Override
	protected void detectionAgain() {
		super.detectionAgain();
		// singAudio and warningAudio are forwarded so the new check reuses them. This path runs
		// only in fresh mode, where they came from the intent.
		startActivity(new Intent(VoiceStabilityDetectionResultActivity.this,
				VoiceStabilityDetectionActivity.class)
				.putExtra("singAudio", singAudio)
				.putExtra("warningAudio", warningAudio)
				.putExtra(IntentConstant.IntentKey_home_guide, homeGuide));
		finish();
	}

	@Override
	protected void shareDetection() {
		super.shareDetection();
		
		// Every value here except score comes from bindData, so sharing before the reply arrives
		// sends null checkLogId and scoreScale.
		StabilityCheckResultShareInfo stabilityCheckResultShareInfo = new StabilityCheckResultShareInfo(checkLogId, isNewRecord,
				String.valueOf(score), score, true, scoreScale, false, dataFile);
		ResultShareInfo shareInfo = new ResultShareInfo(stabilityCheckResultShareInfo, ShareType.Stability);
		ShareUtils.getInstance(VoiceStabilityDetectionResultActivity.this).shareInfo(shareInfo);
	}

	private OnBaseClickListener mClickListener = new OnBaseClickListener() {
		@Override
		public void onBaseClick(View v) {
			switch (v.getId()) {
			case R.id.test_again_btn:
				// Replay mode has no audio prompts to forward, so it restarts from the demo screen
				// instead.
				if (isFromHome) {
					startActivity(new Intent(
							VoiceStabilityDetectionResultActivity.this,
							VoiceStabilityDetectionDemoActivity.class));
					finish();
				} else {
					detectionAgain();
				}
				break;
			case R.id.play_btn:
				backToListenDetectedAudio();
				break;
			case R.id.share_btn:
				shareDetection();
				break;
			case R.id.i_know_btn:
				// Replay mode just closes the screen, while fresh mode saves the result through
				// submitDetectionResult.
				if (isFromHome) {
					finish();
				} else {
					submitDetectionResult();
				}
				break;
			}
		}
	};
}
