/*
 * Backs a screen for composing a question from typed text, at most one recorded voice clip and a
 * list of practice recordings. Subclasses supply the gate beforeSubmit() and the final submit().
 * Views are bound in initViews, filled from an AskInfo by bindData, and updated by results from
 * the recorder and the practice picker in onActivityResult. On submit, local files are gathered in
 * a fixed order and uploaded. voicePath and each practice item's sound and data file are then
 * rewritten to the uploaded names before submit() runs, so these fields hold local paths before
 * upload and server names after.
 */
package com.wu.main.controller.activities.ask.question;

import android.content.Intent;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.utils.SDCardUtils;
import com.dravoza.haochang.widget.imageview.ImageViewWithEffects;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.dravoza.haochang.widget.textview.ShapeButton;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.utils.DigitalUtils;
import com.wu.main.app.utils.JiaoChangDialog;
import com.wu.main.controller.activities.ask.PracticeAudioMainActivity;
import com.wu.main.controller.activities.ask.QAPlayAudioActivity;
import com.wu.main.controller.activities.ask.QARecordAudioActivity;
import com.wu.main.controller.activities.ask.SelectAudioManager;
import com.wu.main.controller.activities.course.back_listen.PlayOscillogramActivity;
import com.wu.main.controller.activities.course.back_listen.PlayVoicePrintViewActivity;
import com.wu.main.controller.activities.course.back_listen.PlayVoiceRangeViewActivity;
import com.wu.main.entity.AskInfo;
import com.wu.main.model.info.ask.CoursesTest;
import com.wu.main.tools.haochang.file.upload.FileUploadManger;
import com.wu.main.tools.haochang.file.upload.OnUploadListener;
import com.wu.main.tools.haochang.file.upload.fileinfo.FileAudio;
import com.dravoza.haochang.widget.textview.NumberTextView;
import com.wu.main.widget.textview.ScrollViewEditText;
import com.wu.main.widget.title.TitleView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 提问页
 */
public abstract class QABaseQuestionActivity extends BaseActivity {
	/**
	 * Request codes that onActivityResult uses to tell a practice-picker result from a recorder
	 * result.
	 */
	private static final int QA_PRACTICE_VOICE_REQUEST = 512;
	private static final int QA_CREATE_QUESTION_REQUEST = 513;

	protected TitleView title_view;
	protected ScrollView scroll_view;//提问内容
	protected LinearLayout price_layout;//价格布局
	protected BaseTextView question_price_tv;//真实价格
	protected BaseTextView original_price_tv;
	protected View top_line;
	protected ScrollViewEditText question_edit;//提问内容
	protected NumberTextView question_number;//字数
	protected RelativeLayout voice_layout;//语音布局
	protected NumberTextView voice_tv;
	protected ImageViewWithEffects iv_delete;
	protected LinearLayout course_voice_layout;//选择语音布局
	protected ImageViewWithEffects voice_icon;
	protected ImageViewWithEffects practice_voice_icon;
	protected ShapeButton submit_btn;//提交
	
	/**
	 * Local path of the recorded clip until upload completes, then the uploaded file name; empty
	 * means no clip.
	 */
	protected String voicePath = "";
	/**
	 * Keeps the local path so deleteVoiceFile can still remove the recording after voicePath has
	 * been overwritten with the uploaded name.
	 */
	protected String voiceLocalPath = "";//临时地址
	protected int voiceDuration;
	protected ArrayList<CoursesTest> practiceList = new ArrayList<>();//练习音频
	/**
	 * Filled by addPracticeLayout with items whose sound file is missing, then pruned from
	 * practiceList after the loop ends. Removing inside the for-each would throw
	 * ConcurrentModificationException.
	 */
	protected ArrayList<CoursesTest> invalidPracticeList = new ArrayList<>();//无效音频
	protected String mQuestion;
	private JiaoChangDialog mUpLoadDialog;

	protected boolean dataIsUpdate = false;//数据有无更新

	@Override
	protected void initViews() {
		super.initViews();
		setContentView(R.layout.layout_qa_create_question);

		title_view = (TitleView) findViewById(R.id.title_view);
		scroll_view = (ScrollView) findViewById(R.id.scroll_view);
		price_layout = (LinearLayout) findViewById(R.id.price_layout);
		question_price_tv = (BaseTextView) findViewById(R.id.question_price_tv);
		original_price_tv = (BaseTextView) findViewById(R.id.original_price_tv);
		// Draws the original price crossed out next to the real price.
		original_price_tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		top_line = findViewById(R.id.top_line);
		question_edit = (ScrollViewEditText) findViewById(R.id.question_edit);
		question_number = (NumberTextView) findViewById(R.id.question_number);
		voice_layout = (RelativeLayout) findViewById(R.id.voice_layout);
		voice_tv = (NumberTextView) findViewById(R.id.voice_tv);
		iv_delete = (ImageViewWithEffects) findViewById(R.id.delete_iv);
		course_voice_layout = (LinearLayout) findViewById(R.id.course_voice_layout);
		voice_icon = (ImageViewWithEffects) findViewById(R.id.voice_icon);
		practice_voice_icon = (ImageViewWithEffects) findViewById(R.id.practice_voice_icon);
		submit_btn = (ShapeButton) findViewById(R.id.submit_btn);

		voice_icon.setOnClickListener(mClickListener);
		iv_delete.setOnClickListener(mClickListener);
		submit_btn.setOnClickListener(mClickListener);
		practice_voice_icon.setOnClickListener(mClickListener);

		question_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit, including the setText in bindData, so the counter always
				// shows the current length.
				question_number.setText(String.format(getString(R.string.question_content_length),s.length()));//设置字数
			}
		});
	}

	/**
	 * Routes clicks by view id. The recorder and picker answer through onActivityResult, not here.
	 */
	private OnBaseClickListener mClickListener = new OnBaseClickListener() {
		@Override
		public void onBaseClick(View view) {
			switch (view.getId()) {
				case R.id.submit_btn:
					prepareSubmit();
					break;
				case R.id.delete_iv:
					deleteVoice();
					break;
				case R.id.voice_icon:
					QARecordAudioActivity.openForResult(QABaseQuestionActivity.this, QA_CREATE_QUESTION_REQUEST);
					break;
				case R.id.practice_voice_icon:
					selectPracticeVoice();
					break;
			}
		}
	};


	protected void bindData(AskInfo askInfo){
		// Text is loaded only when present, and the caret is moved to its end so typing continues
		// after it.
		if (!TextUtils.isEmpty(askInfo.getText())){
			question_edit.setText(askInfo.getText());
			question_edit.setSelection(question_edit.getText().length());
		}
		if (!TextUtils.isEmpty(askInfo.getSoundFile())){//音频
			addVoice(askInfo.getSoundFile(),askInfo.getSoundTime());//添加语音布局
		}
		// The list is replaced by the AskInfo's list, which may be empty; the isEmpty check below
		// guards it.
		practiceList = askInfo.getCourseTestList();//练习音频
		invalidPracticeList.clear();
		if (!CollectionUtils.isEmpty(practiceList)) {
			course_voice_layout.setVisibility(View.VISIBLE);//练习音频
			for (CoursesTest practice : practiceList) {//设置练习音频
				addPracticeLayout(practice);//添加布局
			}
			// Pruning happens after rendering, so only existing files get a row and stay selected.
			for (CoursesTest invalidPractice : invalidPracticeList) {//移除无效音频
				practiceList.remove(invalidPractice);
			}
			if (CollectionUtils.isEmpty(practiceList)){
				return;
			}
			// Once MAX_NUM items are selected, the picker icon is disabled and greyed until a row
			// is deleted.
			if (practiceList.size() >= SelectAudioManager.MAX_NUM) {//设置选择图标
				practice_voice_icon.setClickable(false);
				practice_voice_icon.setImageResource(R.mipmap.ask_audio_uncheck);
			}
		}
	}

	/**
	 * 增加语音
	 */
	protected void addVoice(String voicePath, final int durationTime) {
		// Disabling the record icon keeps the screen to one clip; deleteVoice re-enables it.
		voice_icon.setClickable(false);
		voice_icon.setImageResource(R.mipmap.ask_voice_uncheck);

		this.voicePath = voicePath;
		this.voiceLocalPath = voicePath;
		this.voiceDuration = durationTime;
		voice_tv.setText(String.format(
				getString(R.string.time_second_flag), durationTime));
		// The listener captures the parameter, which shadows the field, so playback uses the path
		// given here even after voicePath is rewritten on upload.
		voice_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QAPlayAudioActivity.open(QABaseQuestionActivity.this, voicePath);
			}
		});
		voice_layout.setVisibility(View.VISIBLE);
	}

	/**
	 * 删除语音
	 */
	private void deleteVoice() {
		// The file is deleted first because deleteVoiceFile reads voiceLocalPath, which is cleared
		// next.
		deleteVoiceFile();
		voicePath = "";
		voiceLocalPath = "";
		voice_layout.setVisibility(View.GONE);
		voice_icon.setClickable(true);
		voice_icon.setImageResource(R.mipmap.ask_voice_check);
	}

	//删除录音
	protected void deleteVoiceFile() {
		new File(voiceLocalPath).delete();
	}

	/**
	 * 增加练习曲的view
	 * @param coursesTest
	 */
	protected void addPracticeLayout(final CoursesTest coursesTest) {
		// A null item is skipped without a row and without being marked invalid.
		if (null != coursesTest) {
			File soundFile = new File(coursesTest.getSound());
			// Validity is judged by getSound(), while playback and upload use getLocationSound()
			// and getLocationDataFile().
			if(!soundFile.exists()){//删除音频不可用的item
				invalidPracticeList.add(coursesTest);
			}else{
				// 加载布局
				final View courseView = LayoutInflater.from(QABaseQuestionActivity.this).inflate(
						R.layout.layout_question_breath_item, null);
				// Rows are appended in list order, so the layout mirrors practiceList.
				course_voice_layout.addView(courseView);
				BaseTextView nickNameTv = (BaseTextView) courseView
						.findViewById(R.id.course_name_tv);
				BaseTextView introTv = (BaseTextView) courseView
						.findViewById(R.id.intro_tv);
				// Deleting a row removes it from both the list and the layout, and re-opens the
				// picker once the count is back below MAX_NUM.
				courseView.findViewById(R.id.delete_iv).setOnClickListener(new View.OnClickListener() {//删除练习item
					@Override
					public void onClick(View v) {
						courseView.setVisibility(View.GONE);
						practiceList.remove(coursesTest);
						course_voice_layout.removeView(courseView);
						if (practiceList.size() < SelectAudioManager.MAX_NUM) {//设置选择图标
							practice_voice_icon.setClickable(true);
							practice_voice_icon.setImageResource(R.mipmap.ask_audio_check);
						}
					}
				});

				nickNameTv.setText(coursesTest.getCourseName());
				JSONObject testInfo = coursesTest.getTestInfoJson();
				// 根据类型不同，添加不同的数据
				switch (coursesTest.getCoursesType()) {
					case 0:// 呼吸课程
						// optString yields an empty string for a missing key, so the intro still
						// formats.
						String time = testInfo.optString("testTime");
						String testStability = testInfo.optString("testStability");
						String testPower = testInfo.optString("testPower");

						introTv.setText(String.format(
								getString(R.string.question_breath_practice_intro),
								time, testStability, testPower));
						courseView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Test type 0 opens the oscillogram player; any other test type
								// opens the voice-print player.
								if (coursesTest.getTestType() == 0) {
									PlayOscillogramActivity.open(
											QABaseQuestionActivity.this,
											coursesTest.getCourseName(),
											coursesTest.getLocationSound(),
											coursesTest.getLocationDataFile(),
											0.0F);
								} else {
									PlayVoicePrintViewActivity.open(
											QABaseQuestionActivity.this,
											coursesTest.getCourseName(),
											coursesTest.getLocationSound(),
											coursesTest.getLocationDataFile());
								}
							}
						});
						break;
					case 1:
						// optDouble yields NaN when "score" is absent, and that NaN is passed to
						// scoreFormat.
						float score = (float) testInfo.optDouble("score");
						introTv.setText("得分 " + DigitalUtils.scoreFormat(score));
						courseView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (coursesTest.getTestType() == 0) {
									PlayVoiceRangeViewActivity.open(
											QABaseQuestionActivity.this,
											coursesTest.getCourseName(),
											coursesTest.getLocationSound(),
											coursesTest.getLocationDataFile(),
											false, false);
								} else {
									PlayVoicePrintViewActivity.open(
											QABaseQuestionActivity.this,
											coursesTest.getCourseName(),
											coursesTest.getLocationSound(),
											coursesTest.getLocationDataFile());
								}
							}
						});
						break;
					case 2:
						// Type 2 has no summary line, so the intro view is hidden.
						introTv.setVisibility(View.GONE);
						courseView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								PlayVoicePrintViewActivity.open(
										QABaseQuestionActivity.this,
										coursesTest.getCourseName(),
										coursesTest.getLocationSound(),
										coursesTest.getLocationDataFile());
							}
						});
						break;

				}
			}

		}
	}


	/**
	 * 选取练习曲音频
	 */
	private void selectPracticeVoice(){
		// Each current item is handed to SelectAudioManager before the picker opens; the picker's
		// answer returns under QA_PRACTICE_VOICE_REQUEST.
		for (CoursesTest practice:practiceList){
			SelectAudioManager.addAudio(practice);
		}
		Intent intent = new Intent(this, PracticeAudioMainActivity.class);
		startActivityForResult(intent, QA_PRACTICE_VOICE_REQUEST);
	}

	private void prepareSubmit(){
		// If the subclass's beforeSubmit returns false, nothing happens. The text is trimmed, so
		// whitespace-only input counts as empty and shows the warning.
		if (beforeSubmit()){
			this.mQuestion = question_edit.getText().toString().trim();
			if (TextUtils.isEmpty(mQuestion)) {//判断提问内容
				showWarning();
			} else {
				prepareUpload();
			}
		}
	}


	private void prepareUpload(){
		// Disabling the button blocks a second submit while uploading. Only the upload-error path
		// shown below turns it back on.
		submit_btn.setEnabled(false);
		final List<FileAudio> list = new ArrayList<>();
		if (!TextUtils.isEmpty(voicePath)) {//语音
			// The voice goes first and each practice item adds its data file, only when present,
			// then its sound. onComplete depends on exactly this order.
			list.add(new FileAudio(voicePath, SDCardUtils.getFileSize(voicePath),0));
		}
		if (!CollectionUtils.isEmpty(practiceList)) {//练习曲文件
			for (CoursesTest practice : practiceList) {
				if (new File(practice.getLocationDataFile()).exists()) {
					list.add(new FileAudio(practice.getLocationDataFile(), SDCardUtils.getFileSize(practice.getLocationDataFile()),0));
				}
				list.add(new FileAudio(practice.getLocationSound(), SDCardUtils.getFileSize(practice.getLocationSound()),0));
			}
		}
		// With no clip and no practice items, there is nothing to upload and submit runs at once.
		if (!CollectionUtils.isEmpty(list)) {// 是否需要上传
			updateFile(list);
		} else {
			submit();
		}
	}

	private void updateFile(List<FileAudio> list){
		showUploadDialog();
		FileUploadManger.getIns().uploadSongs(this, true, list, new OnUploadListener<List<FileAudio>,JSONObject>() {
			@Override
			public void onWaiting(List<FileAudio> files) {

			}

			@Override
			public void onStart(List<FileAudio> files) {

			}

			@Override
			public void onPercentChange(List<FileAudio> files,int current) {
				percentChange(current);
			}

			@Override
			public void onError(List<FileAudio> fileAudios, OnUploadListener.UploadCodeEnum uploadCodeEnum) {
				dismissDialog();
				// For the two inner-handle codes the method returns before re-enabling the button
				// or offering a retry.
				if (uploadCodeEnum == OnUploadListener.UploadCodeEnum.applyFailWithInnerHandle ||
						uploadCodeEnum == OnUploadListener.UploadCodeEnum.completeFailWithInnerHandle){
					return;
				}
				submit_btn.setEnabled(true);
				new WarningDialog.Builder(QABaseQuestionActivity.this)
						.setIconEnum(WarningDialog.warningIconEnum.fail)
						.setButtonEnum(WarningDialog.warningButtonEnum.both)
						.setPositiveText(R.string.retry)
						.setNegativeText(R.string.cancel)
						.setListener(new WarningDialog.IOnWarningDialogListener() {
							@Override
							public void onPositiveClick() {
								// Retry rebuilds the upload list from the current fields rather
								// than reusing the failed list.
								prepareUpload();
							}

							@Override
							public void onNegativeClick() {
							}

							@Override
							public void onOnlyCancelClick() {

							}
						})
						.setContent(R.string.qa_create_submit_failed).build().show();
			}

			@Override
			public void onComplete(List<FileAudio> uploadedFiles, JSONObject jsonObject) {
				// The clip is always at index 0 when present. Its local file is deleted, voicePath
				// takes the uploaded name, and index 0 is removed so practice files start at 0.
				if (!TextUtils.isEmpty(voicePath)){
					deleteVoiceFile();
					voicePath = uploadedFiles.get(0).getFileName();
					uploadedFiles.remove(0);//移除语音
				}
				int offset = 0;
				int size = practiceList.size();
				for (int i = 0; i < size ;i++){
					CoursesTest practice = practiceList.get(i);
					// Upload order matches prepareUpload: the voice first if any, then per
					// practice item its data file (only when it existed) and then its sound. A
					// missing data file shifts later indexes by one, tracked in offset. Example
					// with two items, the first lacking a data file: uploadedFiles = [sound0, data1,
					// sound1]; i=0 finds no match, offset=1, sound at 0; i=1 gives data at 1 and
					// sound at 2.
					FileAudio dataFileAudio = uploadedFiles.get(i*2-offset);
					// A match on the local data-file path means this slot really holds the data
					// file; otherwise the item had none and the slot is its sound.
					if (practice.getLocationDataFile().equals(dataFileAudio.getFilePath())){
						practice.setDataFile(uploadedFiles.get(i*2-offset).getFileName());
					}else {
						offset++;
						practice.setDataFile("");
					}
					practice.setSound(uploadedFiles.get(i*2+1-offset).getFileName());
				}
				// By now voicePath and every practice item's sound and data file hold uploaded
				// names, which submit can send.
				submit();
			}
		});

	}

	/**
	 * The dialog is kept in a field so percentChange can push progress into it.
	 */
	private void showUploadDialog() {
		mUpLoadDialog = new JiaoChangDialog.Builder(this)
				.dialogEnum(JiaoChangDialog.DialogEnum.UP_LOAD)
				.upLoadHint("提交中").build();
		mUpLoadDialog.show();
	}


	private void percentChange(int progress){
		// Guards against progress arriving before any dialog was built.
		if (null != mUpLoadDialog){
			mUpLoadDialog.setProgress(progress);
		}
	}

	private void dismissDialog(){
		// Closes through JiaoChangDialog's static helper, not through mUpLoadDialog.
		JiaoChangDialog.closeDialog();
	}

	/**
	 * Returns false to stop submission before the text is checked.
	 */
	protected abstract boolean beforeSubmit();

	/**
	 * Called after uploads finish, or directly when there is nothing to upload; the upload-name
	 * fields are ready by then.
	 */
	protected abstract void submit();

	protected void showWarning(){
		new WarningDialog.Builder(this)
				.setContent(R.string.question_content_not_empty)
				.setIconEnum(WarningDialog.warningIconEnum.warning)
				.setButtonEnum(WarningDialog.warningButtonEnum.single).build().show();
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, which leaves the current clip and list
		// unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
			case QA_CREATE_QUESTION_REQUEST://添加语音
				// The recorder returns its file path and a duration in seconds, which defaults to
				// 0 when missing.
				String voicePath = data.getStringExtra("recordPath");
				int voiceDuration = data.getIntExtra("duration", 0);
				addVoice(voicePath, voiceDuration);
				break;
			case QA_PRACTICE_VOICE_REQUEST://选择练习曲
				// The picker's list replaces the old one wholesale, so the old rows are removed
				// before the new list is rendered and pruned.
				practiceList = data.getParcelableArrayListExtra("list");
				invalidPracticeList.clear();
				course_voice_layout.setVisibility(CollectionUtils.isEmpty(practiceList) ? View.GONE : View.VISIBLE);//练习音频
				course_voice_layout.removeAllViews();
				for (CoursesTest practice : practiceList) {
					addPracticeLayout(practice);//添加布局
				}
				for (CoursesTest invalidPractice : invalidPracticeList) {//移除无效音频
					practiceList.remove(invalidPractice);
				}
				if (CollectionUtils.isEmpty(practiceList)){
					return;
				}
				if (practiceList.size() >= SelectAudioManager.MAX_NUM) {//设置选择图标
					practice_voice_icon.setClickable(false);
					practice_voice_icon.setImageResource(R.mipmap.ask_audio_uncheck);
				}
				break;
		}
	}

	/**
	 * Serializes the practice items in list order with toJsonWithId; an empty list gives an empty
	 * array.
	 */
	protected JSONArray practiceListToJSON(){
		JSONArray jsonArray = new JSONArray();
		for (CoursesTest practice:practiceList){
			jsonArray.put(practice.toJsonWithId());
		}
		return jsonArray;
	}

}
