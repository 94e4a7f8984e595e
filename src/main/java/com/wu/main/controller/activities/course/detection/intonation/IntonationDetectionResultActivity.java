/*
 * Shows the result of an intonation check, either from the home guide, whose already-fetched JSON
 * arrives as "detection_json", or from the detection screen, which passes an IntonationResultInfo.
 * In detection mode the local score is shown first, then submitCheckResult(false) sends the result
 * and bindData fills the views from the reply, including the checkLogId. Saving calls
 * submitCheckResult(true) with that checkLogId, stores a CourseResult locally and closes the
 * screen. The buttons lead to a retest, replaying the recording, sharing and confirming, and Back
 * in detection mode asks whether to save.
 */
package com.wu.main.controller.activities.course.detection.intonation;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.utils.JsonUtils;
import com.dravoza.haochang.widget.imageview.ImageViewWithEffects;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.dravoza.haochang.widget.textview.ShapeButton;
import com.wu.main.R;
import com.wu.main.app.common.constant.IntentConstant;
import com.wu.main.app.config.AppConfig;
import com.wu.main.app.utils.ShareUtils;
import com.wu.main.controller.activities.ask.QAPlayAudioActivity;
import com.wu.main.controller.activities.course.detection.BaseDetectionActivity;
import com.wu.main.controller.activities.course.detection.BaseDetectionResultActivity;
import com.wu.main.entity.course.CourseResult;
import com.wu.main.entity.course.DetectionResult;
import com.wu.main.model.data.detection.CheckData;
import com.wu.main.model.database.curriculum.CourseResultDao;
import com.wu.main.model.info.detection.intonation.IntonationResultInfo;
import com.wu.main.model.info.share.ResultShareInfo;
import com.wu.main.model.info.share.ShareType;
import com.wu.main.model.info.share.detection.IntonationDetectionRecordShareInfo;
import com.wu.main.tools.haochang.event.EventProxy;
import com.wu.main.tools.haochang.event.IEventConstant;
import com.wu.main.widget.view.intonation.ResultInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 音准检测结果
 */
public class IntonationDetectionResultActivity extends BaseDetectionResultActivity {
	/**
	 * 音准检测结果
	 */
	public static final String INTONATION_DETECTION_RESULT = "detection_result";

	/** 音准检测结果信息 */
	private IntonationResultInfo resultInfo;
	/** 检测记录id */
	private String checkLogId;
	/** 分数 */
	private BaseTextView precisionTv;
	/** 新纪录 */
	private ImageView bestFlog;
	/** 分数介绍 */
	private BaseTextView scoreIntroTv;
	/** 介绍文字 */
	private BaseTextView intro1;
	/** 已知道按钮 */
	private ShapeButton mIKnowBtn;
	/**
	 * Created only in detection mode by initData; every submit goes through it.
	 */
	private CheckData mCheckData;

	/** 音频试听链接 */
	private String sound;
	/** 检测分数 */
	private int mScore;
	/** 分数对比 */
	private String mScoreScale;
	/** 是否新纪录 */
	private boolean isNewRecord = false;
	/**
	 * Parsed from the home-guide intent; it stays null if the string is not valid JSON, and it is
	 * read by bindData and shareDetection.
	 */
	private JSONObject dataJson;
	/**
	 * Set by bindData once an intonationCheck object has been bound.
	 */
	private boolean requestDataSuccess = false;
	private View score_intro_layout;

	@Override
	protected void receiveParam() {
		super.receiveParam();

		// isFromHome is read after super.receiveParam, and it picks which extra supplies the data.
		if (isFromHome) {// 来自首页引导
			String jsonStr = getIntent().getStringExtra("detection_json");
			try {
				dataJson = new JSONObject(jsonStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {// 来自检测界面
			resultInfo = getIntent().getParcelableExtra(INTONATION_DETECTION_RESULT);
			// checkId is fixed to the intonation type and later goes into the relisten tag.
			checkId = BaseDetectionActivity.DetectionTypeEnum.INTONATION.getCheckId();

			// Without a result there is nothing to show, so the activity is closed.
			if (resultInfo == null) {
				finish();
			}
		}
	}

	@Override
	protected void setEmptyTouchView() {
		empty1 = (ViewGroup) findViewById(R.id.root_layout);
		empty2 = (ViewGroup) findViewById(R.id.top_layout);
	}

	@Override
	protected void initViews() {
		super.initViews();

		// The layout is set after super.initViews, and every findViewById below depends on it.
		setContentView(R.layout.intonation_detection_result_layout);
		findViewById(R.id.test_again_btn).setOnClickListener(mClickListener);
		ImageViewWithEffects playView = (ImageViewWithEffects) findViewById(R.id.play_btn);
		playView.setVisibility(View.VISIBLE);
		playView.setOnClickListener(mClickListener);
		findViewById(R.id.share_btn).setOnClickListener(mClickListener);
		findViewById(R.id.i_know_btn).setOnClickListener(mClickListener);

		score_intro_layout = findViewById(R.id.score_intro_layout);
		precisionTv = (BaseTextView) findViewById(R.id.precision_tv);
		bestFlog = (ImageView) findViewById(R.id.best_flog);
		scoreIntroTv = (BaseTextView) findViewById(R.id.score_intro_tv);
		intro1 = (BaseTextView) findViewById(R.id.intro1);
		mIKnowBtn = (ShapeButton) findViewById(R.id.i_know_btn);
	}

	@Override
	protected void submitDetectionResult() {
		super.submitDetectionResult();

		updateData();
	}

	@Override
	protected void backToListenDetectedAudio() {
		super.backToListenDetectedAudio();

		// In home mode the download URL built in bindData is played; otherwise the sound held by
		// the local result is played.
		QAPlayAudioActivity.open(this, isFromHome ? sound : resultInfo.getSound(), "page_test" + checkId + "_relisten");
	}

	@Override
	protected void detectionAgain() {
		super.detectionAgain();

		// This is reached only from detection mode, where resultInfo is set; a gender of 1 becomes
		// isMan=true, and this screen is replaced by the new check.
		Intent intent = new Intent(this, IntonationDetectionActivity.class);
		intent.putExtra("isMan", resultInfo.getGender() == 1);
		intent.putExtra("audio", resultInfo.getDemonAudio());
		intent.putExtra(IntentConstant.IntentKey_home_guide, homeGuide);
		startActivity(intent);

		finish();
	}

	@Override
	protected void shareDetection() {
		// Builds the per-point results for sharing; in home mode a JSON parse failure leaves the
		// list empty, and sharing still goes ahead.
		ArrayList<ResultInfo> resultInfos = new ArrayList<ResultInfo>();
		if (!isFromHome) {
			resultInfos = resultInfo.getDataInfo();
		} else {
			try {
				JSONObject intonationJson = JsonUtils.getJSONObject(dataJson, "intonationCheck");
				String dataInfoStr = JsonUtils.getString(intonationJson, "dataInfo");
				// dataInfo holds a JSON array stored as a string, so it is parsed again here.
				JSONArray jsonArray = new JSONArray(dataInfoStr);
				if (jsonArray != null && jsonArray.length() > 0) {
					int length = jsonArray.length();
					for (int i = 0; i < length; i++) {
						resultInfos.add(new ResultInfo(jsonArray.optJSONObject(i)));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		super.shareDetection();

		// The shared score text is whatever is on screen: the formatted local score before the
		// server reply, and the bare number after bindData.
		IntonationDetectionRecordShareInfo detectionShareInfo = new IntonationDetectionRecordShareInfo(checkLogId, isNewRecord,
				precisionTv.getText().toString(), mScore, true, mScoreScale, resultInfos);
		ResultShareInfo shareInfo = new ResultShareInfo(detectionShareInfo, ShareType.Intonation);
		ShareUtils.getInstance(this).shareInfo(shareInfo);
	}

	@Override
	protected void initData() {
		super.initData();

		if (isFromHome) {// 来自首页引导
			bindData(dataJson);
		} else {// 来自检测界面,则先绑定数据，再提交数据
			// The local score shows at once; the unsaved submit then binds the server reply, which
			// overwrites the text and colour of the score.
			bindLocalData();

			mCheckData = new CheckData(this);
			submitCheckResult(false);
		}
	}

	/**
	 * 保存检测结果
	 */
	private void updateData() {
		// A save submission; on success it stores the result and closes the screen.
		submitCheckResult(true);
	}

	// 绑定从接口获取的数据
	private void bindData(JSONObject json) {
		// If intonationCheck is missing, every view is left as it was.
		JSONObject jsonObject = json.optJSONObject("intonationCheck");

		if (jsonObject != null) {
			checkLogId = jsonObject.optString("checkLogId");

			mScore = jsonObject.optInt("score");
			// Scores from 0 to 38 get the alert colour, 39 to 75 get y1 and anything higher gets
			// subcolor; for example, 60 shows in y1.
			if (mScore <= 38) {
				precisionTv.setTextColor(getResources().getColor(R.color.alert_large));
			} else if (mScore <= 75) {
				precisionTv.setTextColor(getResources().getColor(R.color.y1));
			} else {
				precisionTv.setTextColor(getResources().getColor(R.color.subcolor));
			}
			precisionTv.setText("" + mScore);

			mScoreScale = jsonObject.optString("scoreScale");
			scoreIntroTv.setText(getString(R.string.detection_intonation_test_rank, mScoreScale));
			score_intro_layout.setVisibility(View.VISIBLE);

			// The default is 1, so a reply without newRecord still shows the record flag.
			isNewRecord = jsonObject.optInt("newRecord", 1) == 1;
			bestFlog.setVisibility(isNewRecord ? View.VISIBLE : View.GONE);
			
			if (isFromHome) {
				mIKnowBtn.setText("知道了");
			} else {
				// havePlan equal to 1 gives "知道了"; any other value, missing included, gives "添加".
				hasPlan = jsonObject.optInt("havePlan") == 1;
				mIKnowBtn.setText(hasPlan ? "知道了" : "添加");
			}

			// Descriptions are joined with blank lines, so ["a","b"] becomes "a\n\nb".
			JSONArray jsonArray = jsonObject.optJSONArray("descriptions");
			if (jsonArray != null) {
				StringBuilder introSb = new StringBuilder();
				int length = jsonArray.length();
				for (int i = 0; i < length; i++) {
					if (i != 0) {
						introSb.append("\n\n");
					}
					introSb.append(jsonArray.optString(i));
				}

				intro1.setText(introSb.toString());
			}

			if (isFromHome) {
				// Only home mode needs this URL, because detection mode plays the sound from
				// resultInfo.
				sound = AppConfig.getDownloadUrl(jsonObject.optString("sound"));
			}

			requestDataSuccess = true;
		}
	}

	// 绑定检测时候就获得的数据
	private void bindLocalData() {
		mScore = resultInfo.getScore();
		// INVISIBLE keeps the space for the score intro until the server sends the scale.
		precisionTv.setText(getString(R.string.detection_intonation_test_score, ""+mScore));
		score_intro_layout.setVisibility(View.INVISIBLE);
	}

	/**
	 * 提交检测结果
	 * 
	 * @param isSave
	 *            是否要保存
	 */
	private void submitCheckResult(final boolean isSave) {
		// The first, unsaved call runs before bindData has set checkLogId; the save call sends the
		// id the server returned. Errors are ignored, so a failed save leaves the screen open.
		mCheckData.submitCheckResult(CheckData.INTONATION, isSave, checkLogId, resultInfo.toJson(false).toString(),
				new CheckData.ICheckResultListener() {

					@Override
					public void onError(int errno, String errMsg, boolean isHandledInFramework) {
					}

					@Override
					public void onSuccess(JSONObject value) {
						// An unsaved submit only binds the reply; a saved one notifies the home
						// guide if needed, stores the result and closes.
						if (!isSave) {
							bindData(value);
						} else {
							if (homeGuide) {
								// 通知首页引导事件
								EventProxy.notifyEvent(IEventConstant.EVENT_HOME_GUIDE_COMPLETE, 2);
							}

							// The record is timestamped now, and the CourseResult reuses that time
							// as its practice time.
							DetectionResult detectionResult = new DetectionResult(checkLogId, System.currentTimeMillis(), resultInfo);
							CourseResult courseResult = new CourseResult(detectionResult.getPractiseTime(), detectionResult);

							new CourseResultDao().insertDetectionResult(courseResult);

							finish();
						}
					}
				});
	}

	private OnBaseClickListener mClickListener = new OnBaseClickListener() {
		@Override
		public void onBaseClick(View v) {
			switch (v.getId()) {
				case R.id.test_again_btn:
					// Home mode has no local result, so the retest starts again from the demo
					// screen.
					if (isFromHome) {
						startActivity(new Intent(IntonationDetectionResultActivity.this, IntonationDetectionDemoActivity.class));
						IntonationDetectionResultActivity.this.finish();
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
					// In home mode this only closes the screen; in detection mode it saves, and
					// the save closes the screen on success.
					if (isFromHome) {
						finish();
					} else {
						submitDetectionResult();
					}
					break;
			}
		}
	};

	@Override
	public void onBackPressed() {
		if (!isFromHome) {
			// Positive saves and closes on success, negative closes without saving, and cancel
			// keeps the screen open.
			new WarningDialog.Builder(this).setContent("是否保存成绩？").setIconEnum(WarningDialog.warningIconEnum.warning)
					.setButtonEnum(WarningDialog.warningButtonEnum.both).setPositiveText("保存").setNegativeText("不保存")
					.setListener(new WarningDialog.IOnWarningDialogListener() {

						@Override
						public void onPositiveClick() {
							updateData();
						}

						@Override
						public void onOnlyCancelClick() {
						}

						@Override
						public void onNegativeClick() {
							finish();
						}
					})
					.build().show();
		} else {
			finish();
		}
	}
}
