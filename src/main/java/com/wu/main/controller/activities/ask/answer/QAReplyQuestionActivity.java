/*
 * Builds and submits an answer to one question: text, at most one voice recording, recommended
 * courses and practice points. receiveParam reads the question id and an optional earlier draft,
 * and initData rebuilds the form from that draft. The picker screens report back through
 * onActivityResult using request codes 512 (course), 513 (point) and 514 (recording); each result
 * is appended to its list and gets a row view. On submit, the text and duplicate ids are checked,
 * then any recording is uploaded before AskData posts the answer. Whether the screen is left by
 * submitting, the title button or back, sendReplayInfo passes the current state to the caller as
 * the result Intent.
 */
package com.wu.main.controller.activities.ask.answer;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.utils.SDCardUtils;
import com.dravoza.haochang.widget.imageview.ImageViewWithEffects;
import com.dravoza.haochang.widget.prompt.PromptToast;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.dravoza.haochang.widget.textview.ShapeButton;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.app.utils.FormatRulesUtils;
import com.wu.main.app.utils.JiaoChangDialog;
import com.wu.main.app.utils.TimeUtils;
import com.wu.main.controller.activities.ask.QAPlayAudioActivity;
import com.wu.main.controller.activities.ask.QARecommendCourseActivity;
import com.wu.main.controller.activities.ask.QARecordAudioActivity;
import com.wu.main.controller.activities.course.practise.CourseIntroduceActivity;
import com.wu.main.entity.course.CourseInfo;
import com.wu.main.entity.course.TrainDetailInfo;
import com.wu.main.model.data.ask.AskData;
import com.wu.main.model.database.curriculum.CurriculumDao;
import com.wu.main.model.info.ask.DialogueInfo;
import com.wu.main.model.info.ask.DialogueType;
import com.wu.main.model.info.ask.PointInfo;
import com.wu.main.model.info.ask.QAInfo;
import com.wu.main.model.info.ask.SimpleCourseInfo;
import com.wu.main.tools.haochang.file.upload.FileUploadManger;
import com.wu.main.tools.haochang.file.upload.OnUploadListener;
import com.wu.main.tools.haochang.file.upload.fileinfo.FileAudio;
import com.dravoza.haochang.widget.textview.NumberTextView;
import com.wu.main.widget.textview.ScrollViewEditText;
import com.wu.main.widget.title.TitleView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class QAReplyQuestionActivity extends BaseActivity {
    private ScrollViewEditText question_edit;
    private NumberTextView question_number;
    private RelativeLayout voice_layout;
    private NumberTextView voice_tv;
    private ImageViewWithEffects iv_delete;
    private ImageViewWithEffects voice_icon, point_icon, practice_voice_icon;
    private LinearLayout course_voice_layout, pointLayout;
    /**
     * Starts as the recording's local path and becomes the uploaded file name once the upload
     * completes, which is what submit sends. An empty value means there is no recording, so
     * prepareSubmit skips the upload.
     */
    private String voicePath = "";
    /**
     * Keeps the local recording path after voicePath is replaced, so the file can still be deleted
     * and voicePath can be restored when submission fails.
     */
    private String voiceLocalPath = "";
    private int voiceDuration = 0;//录音时长
    /**
     * Replaced by each showUploadDialog call and used only for progress updates. The dialog is
     * closed through the static JiaoChangDialog.closeDialog, not through this reference.
     */
    private JiaoChangDialog mUpLoadDialog;
    private String mQuestionId;
    /**
     * Holds whole PointInfo objects in the order they were picked; only their ids are sent by
     * submit.
     */
    private ArrayList<PointInfo> mPointIds = new ArrayList<>();
    private ArrayList<SimpleCourseInfo> mRecommendCourseList = new ArrayList<>();
    /**
     * A draft handed in by the caller; when it is null the form starts empty.
     */
    private DialogueInfo mReplayDialogueInfo;

    @Override
    protected void receiveParam() {
        super.receiveParam();
        mQuestionId = getIntent().getStringExtra("question_id");
        mReplayDialogueInfo = getIntent().getParcelableExtra("dialogueInfo");
    }

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.layout_qa_reply_question);

        TitleView title_view = (TitleView) findViewById(R.id.title_view);
        title_view.setTitle(R.string.circle_reply);
        // The title's back button saves the current state as the result before finishing, so the
        // caller still receives the draft.
        title_view.setLeftClickListener(new TitleView.IOnLeftBtnClickListener() {
            @Override
            public void onLeftBtnClick() {
                //将够修改的问题回传给前一个界面
                saveQuestion();
                finish();
            }
        });

        question_edit = (ScrollViewEditText) findViewById(R.id.question_edit);
        question_number = (NumberTextView) findViewById(R.id.question_number);
        voice_layout = (RelativeLayout) findViewById(R.id.voice_layout);

        voice_tv = (NumberTextView) findViewById(R.id.voice_tv);
        iv_delete = (ImageViewWithEffects) findViewById(R.id.delete_iv);
        course_voice_layout = (LinearLayout) findViewById(R.id.course_voice_layout);
        pointLayout = (LinearLayout) findViewById(R.id.point_layout);

        voice_icon = (ImageViewWithEffects) findViewById(R.id.voice_icon);
        point_icon = (ImageViewWithEffects) findViewById(R.id.point_icon);
        practice_voice_icon = (ImageViewWithEffects) findViewById(R.id.practice_voice_icon);

        ShapeButton submit_btn = (ShapeButton) findViewById(R.id.submit_btn);

        voice_icon.setOnClickListener(mClickListener);
        practice_voice_icon.setOnClickListener(mClickListener);
        point_icon.setOnClickListener(mClickListener);
        submit_btn.setOnClickListener(mClickListener);

        // Sets the counter once before any typing, so it reads 0 for an empty editor.
        question_number.setText(String.format(getString(R.string.question_reply_content_length), question_edit.getText().length()));

        question_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts raw characters, including spaces, while prepareSubmit validates trimmed
                // text with FormatRulesUtils.getWordSize.
                question_number.setText(String.format(getString(R.string.question_reply_content_length), s.length()));
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // Restores a draft. The cursor goes to the end of the restored text, and a recording is
        // restored only when the draft has a sound file.
        if (mReplayDialogueInfo != null) {
            question_edit.setText(mReplayDialogueInfo.getText());
            question_edit.setSelection(mReplayDialogueInfo.getText().length());
            if (!TextUtils.isEmpty(mReplayDialogueInfo.getSoundFile())) {
                addVoice(mReplayDialogueInfo.getSoundFile(), mReplayDialogueInfo.getSoundTime());
            }
            // Draft lists are copied in and each entry gets its own row; the three-item icon limit
            // is applied only in onActivityResult and in the row delete handlers.
            mRecommendCourseList.addAll(mReplayDialogueInfo.getCourseIds());
            for (SimpleCourseInfo courseInfo : mRecommendCourseList) {
                addPracticeLayout(courseInfo);
            }
            mPointIds.addAll(mReplayDialogueInfo.getPointIds());
            int size = mPointIds.size();
            for (int i = 0; i < size; i++) {
                addPointLayout(mPointIds.get(i));
            }
        }
    }

    /**
     * Treats the given path as a local file, so both path fields get the same value. The record
     * icon is disabled so that only one recording can exist at a time. The playback listener
     * captures the parameter, so it keeps playing this path even after the voicePath field
     * changes.
     */
    private void addVoice(final String voicePath, final int voiceDuration) {
        this.voicePath = voicePath;
        this.voiceLocalPath = voicePath;
        this.voiceDuration = voiceDuration;
        voice_icon.setClickable(false);
        voice_icon.setImageResource(R.mipmap.ask_voice_uncheck);
        voice_layout.setVisibility(View.VISIBLE);
        // Shows the duration followed by a double-quote mark, for example 12 becomes 12".
        voice_tv.setText(voiceDuration + "\"");
        //录音点击监听事件
        voice_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPlayAudioActivity.open(QAReplyQuestionActivity.this, voicePath);
            }
        });
        //录音删除按钮事件
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteVoice();
            }
        });
    }

    /**
     * Inflates one course row without a parent and appends it. Its delete button removes both the
     * list entry and the row, and a tap opens the course's intro screen.
     */
    private void addPracticeLayout(final SimpleCourseInfo courseInfo) {
        course_voice_layout.setVisibility(View.VISIBLE);
        final View courseView = LayoutInflater.from(this).inflate(R.layout.layout_recommended_course_item, null);
        course_voice_layout.addView(courseView);
        BaseTextView baseTextView = (BaseTextView) courseView.findViewById(R.id.course_name_tv);
        ImageViewWithEffects deleteIv = (ImageViewWithEffects) courseView.findViewById(R.id.delete_iv);
        ((ImageView) courseView.findViewById(R.id.flag_iv)).setImageResource(R.mipmap.ask_detail_recommand);
        baseTextView.setText(courseInfo.getName());
        deleteIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ArrayList.remove drops the first element equal to this entry. The row is then
                // removed and, once fewer than three courses remain, the picker icon is enabled
                // again.
                mRecommendCourseList.remove(courseInfo);
                course_voice_layout.removeView(courseView);
                courseView.setVisibility(View.GONE);
                if (mRecommendCourseList.size() < 3) {
                    practice_voice_icon.setImageResource(R.mipmap.ask_class_check);
                    practice_voice_icon.setClickable(true);
                }
            }
        });

        courseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CurriculumDao curriculumDao = new CurriculumDao(QAReplyQuestionActivity.this);
                // The course is looked up in the local curriculum database by its id as a string,
                // for example 37 becomes "37".
                TrainDetailInfo courseDetailInfo = curriculumDao.queryTrainById(courseInfo.getCoursesId() + "");
                CourseIntroduceActivity.open(QAReplyQuestionActivity.this, courseDetailInfo, false);
            }
        });
    }

    /**
     * Works like addPracticeLayout but for practice points: it shows a different flag icon, and a
     * tap opens the point's detail screen.
     */
    private void addPointLayout(final PointInfo pointInfo) {
        pointLayout.setVisibility(View.VISIBLE);
        final View courseView = LayoutInflater.from(this).inflate(R.layout.layout_recommended_course_item, null);
        pointLayout.addView(courseView);
        BaseTextView baseTextView = (BaseTextView) courseView.findViewById(R.id.course_name_tv);
        ImageViewWithEffects deleteIv = (ImageViewWithEffects) courseView.findViewById(R.id.delete_iv);
        ((ImageView) courseView.findViewById(R.id.flag_iv)).setImageResource(R.mipmap.ask_detail_point);
        baseTextView.setText(pointInfo.getName());
        deleteIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPointIds.remove(pointInfo);
                pointLayout.removeView(courseView);
                courseView.setVisibility(View.GONE);
                if (mPointIds.size() < 3) {
                    point_icon.setImageResource(R.mipmap.ask_point_check);
                    point_icon.setClickable(true);
                }
            }
        });
        courseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPointDetailActivity.open(QAReplyQuestionActivity.this, pointInfo);
            }
        });
    }

    /**
     * Only delegates to the base class; the icons and submit button use mClickListener instead.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    /**
     * Dispatches by view id. The request codes started here must match the cases in
     * onActivityResult.
     */
    private OnBaseClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            switch (v.getId()) {
                case R.id.voice_icon://录音按钮
                    // Request code 514 returns "recordPath" and "duration".
                    QARecordAudioActivity.openForResult(QAReplyQuestionActivity.this, 514);
                    break;
                case R.id.practice_voice_icon://选择课程
                    selectCourse();
                    break;
                case R.id.point_icon://选择知识点
                    selectPoint();
                    break;
                case R.id.submit_btn://提交按钮
                    prepareSubmit();
                    break;
            }
        }
    };

    /**
     * 选择课程
     */
    private void selectCourse() {
        Intent intent = new Intent(this, QARecommendCourseActivity.class);
        // Request code 512 returns a CourseInfo under "info".
        startActivityForResult(intent, 512);
    }

    /**
     * 选择知识点
     */
    private void selectPoint() {
        Intent intent = new Intent(this, QAPointListActivity.class);
        // Request code 513 returns a PointInfo under "pointInfo".
        startActivityForResult(intent, 513);
    }

    /**
     * 删除语音
     */
    private void deleteVoice() {
        // The file is deleted first, while voiceLocalPath still holds its path; clearing the
        // fields first would lose it. voiceDuration is left as it is and is overwritten by the
        // next addVoice.
        deleteVoiceFile();
        voicePath = "";
        voiceLocalPath = "";
        voice_layout.setVisibility(View.GONE);
        voice_icon.setClickable(true);
        voice_icon.setImageResource(R.mipmap.ask_voice_check);
    }

    private void deleteVoiceFile() {
        // The boolean result of File.delete is ignored, so a missing file causes no error.
        new File(voiceLocalPath).delete();
    }

    /**
     * 提交内容
     */
    private void prepareSubmit() {
        // Trimmed only for validation; submit reads the editor again and sends the untrimmed text.
        String mQuestion = question_edit.getText().toString().trim();
        // Any text of positive size goes on to validation; anything else shows the empty-text
        // warning.
        int length = FormatRulesUtils.getWordSize(mQuestion);
        if (length > 0) {

            // Pairwise duplicate check: each entry finds its own position and compares its course
            // id with every later entry. Example: ids [5, 8, 5] makes the entry at 0 match the one
            // at 2, so the alert shows and nothing is uploaded or posted.
            for (SimpleCourseInfo courseInfo : mRecommendCourseList) {
                int index = mRecommendCourseList.indexOf(courseInfo);
                int size = mRecommendCourseList.size();
                for (int i = index + 1; i < size; i++) {
                    if (courseInfo.getCoursesId() == mRecommendCourseList.get(i).getCoursesId()) {
                        showAlertDialog("推荐课程不能重复");
                        return;
                    }
                }
            }
            // The same pairwise check for practice point ids.
            for (PointInfo pointInfo : mPointIds) {
                int index = mPointIds.indexOf(pointInfo);
                int size = mPointIds.size();
                for (int i = index + 1; i < size; i++) {
                    if (pointInfo.getPointId() == mPointIds.get(i).getPointId()) {
                        showAlertDialog("练习要点不能重复");
                        return;
                    }
                }
            }

            // With a recording, submit runs only from the upload's onComplete; otherwise it posts
            // straight away.
            if (!TextUtils.isEmpty(voicePath)) {
                upLoadFile(new FileAudio(voicePath, SDCardUtils.getFileSize(voicePath), 0));
            } else {
                submit();
            }
        } else {
            showWarning();
        }
    }

    private void showAlertDialog(String contentText) {
        new WarningDialog.Builder(this)
                .setContent(contentText)
                .setIconEnum(WarningDialog.warningIconEnum.warning)
                .setButtonEnum(WarningDialog.warningButtonEnum.single)
                .build()
                .show();
    }

    /**
     * 上传音频文件
     */
    private void upLoadFile(FileAudio fileAudio) {
        // The progress dialog opens before the upload starts. On success it stays open through
        // submit and is closed in the AskData callbacks.
        showUploadDialog();
        FileUploadManger.getIns().uploadSong(this, fileAudio, new OnUploadListener<FileAudio, JSONObject>() {
            @Override
            public void onWaiting(FileAudio audio) {

            }

            @Override
            public void onStart(FileAudio audio) {

            }

            @Override
            public void onPercentChange(FileAudio audio, int current) {
                percentChange(current);
            }

            @Override
            public void onError(FileAudio audio, UploadCodeEnum code) {
                // Closes the progress dialog on every error. For the two codes ending in
                // InnerHandle no retry dialog is shown here.
                JiaoChangDialog.closeDialog();
                if (code != UploadCodeEnum.applyFailWithInnerHandle && code != UploadCodeEnum.completeFailWithInnerHandle) {
                    new WarningDialog.Builder(QAReplyQuestionActivity.this)
                            .setIconEnum(WarningDialog.warningIconEnum.fail)
                            .setButtonEnum(WarningDialog.warningButtonEnum.both)
                            .setPositiveText(R.string.retry)
                            .setNegativeText(R.string.cancel)
                            .setListener(new WarningDialog.IOnWarningDialogListener() {
                                @Override
                                public void onPositiveClick() {
                                    // Retry runs all validation again and re-uploads from
                                    // voicePath, which still holds the local path because
                                    // onComplete was never reached.
                                    prepareSubmit();
                                }

                                @Override
                                public void onNegativeClick() {
                                }

                                @Override
                                public void onOnlyCancelClick() {
                                }
                            })
                            .setContent(R.string.qa_create_submit_failed)
                            .build()
                            .show();
                }

            }

            @Override
            public void onComplete(FileAudio audio, JSONObject jsonObject) {
                // From here on voicePath is the uploaded file name, while voiceLocalPath still
                // points to the local file.
                voicePath = audio.getFileName();
                submit();
            }
        });
    }

    private void showUploadDialog() {
        // A new dialog is built for each upload, replacing the earlier reference.
        mUpLoadDialog = new JiaoChangDialog.Builder(QAReplyQuestionActivity.this)
                .dialogEnum(JiaoChangDialog.DialogEnum.UP_LOAD)
                .upLoadHint("提交中")
                .build();
        mUpLoadDialog.show();
    }

    private void percentChange(int progress) {
        // Guards progress callbacks that arrive when no dialog has been built.
        if (mUpLoadDialog != null) {
            mUpLoadDialog.setProgress(progress);
        }
    }

    private void showWarning() {
        new WarningDialog.Builder(this).setContent("文本不能为空")
                .setIconEnum(WarningDialog.warningIconEnum.warning)
                .setButtonEnum(WarningDialog.warningButtonEnum.single)
                .build()
                .show();
    }

    /**
     * 提交圈答回答
     */
    private void submit() {
        String mQuestion = question_edit.getText().toString();

        // Course ids go in list order; an empty list gives an empty array.
        JSONArray jsonArray = new JSONArray();
        if (!CollectionUtils.isEmpty(mRecommendCourseList)) {
            for (SimpleCourseInfo courseInfo : mRecommendCourseList) {
                jsonArray.put(courseInfo.getCoursesId());
            }
        }
        JSONArray pointJsonArray = new JSONArray();
        if (!CollectionUtils.isEmpty(mPointIds)) {
            for (PointInfo pointInfo : mPointIds) {
                pointJsonArray.put(pointInfo.getPointId());
            }
        }

        // The duration is sent as a string, for example 15 becomes "15".
        new AskData(this).answers(mQuestionId, mQuestion, voicePath, voiceDuration + "", jsonArray, pointJsonArray, new AskData.IResult() {
            @Override
            public void onSuccess(QAInfo qaInfo) {
                // On success the local recording is deleted, and the result is set before finish
                // so the caller receives the new QAInfo along with isReplySuccess true.
                deleteVoiceFile();
                sendReplayInfo(true, qaInfo);
                JiaoChangDialog.closeDialog();
                showSuccessHint();
                finish();
            }

            @Override
            public void onFailed(boolean isHandledInFramework) {
                JiaoChangDialog.closeDialog();
                // The answer was not stored, so the local recording is used again for a retry or a draft.
                voicePath = voiceLocalPath;
                // Failures the framework already handled get no toast here.
                if (!isHandledInFramework) {
                    showFailedHint();
                }
            }
        });
    }

    private void showSuccessHint() {
        new PromptToast(this).show(PromptToast.ToastType.HINT, "提交成功");
    }

    private void showFailedHint() {
        new PromptToast(this).show(PromptToast.ToastType.WARNING, "提交失败");
    }

    /**
     * 保存问题
     */
    private void saveQuestion() {
        // A draft result: isReplySuccess is false and no QAInfo is attached.
        sendReplayInfo(false, null);
    }

    /**
     * Packs the editor text (untrimmed), sound file, duration and both live lists into an ANSWER
     * DialogueInfo stamped with the current user and time. RESULT_OK is set for both drafts and
     * successes, so the caller tells them apart by "isReplySuccess". The sound file is the
     * uploaded name after a success and the local path (or empty) for a draft.
     */
    private void sendReplayInfo(boolean isReplySuccess, QAInfo qaInfo) {
        Intent intent = new Intent();
        String text = question_edit.getText().toString();
        DialogueInfo dialogueInfo = new DialogueInfo(DialogueType.ANSWER);
        dialogueInfo.setUser(BaseUserInfo.getUserInfo());
        dialogueInfo.setCreateTime(TimeUtils.getCurrentTimeMilli());
        dialogueInfo.setText(text);
        dialogueInfo.setSoundFile(voicePath);
        dialogueInfo.setSoundTime(voiceDuration);
        dialogueInfo.setCourseInfoList(mRecommendCourseList);
        dialogueInfo.setPointIds(mPointIds);

        intent.putExtra("dialogueInfo", dialogueInfo);
        intent.putExtra("isReplySuccess", isReplySuccess);
        if (qaInfo != null) {
            intent.putExtra("qaInfo", qaInfo);
        }
        setResult(RESULT_OK, intent);
    }

    @Override
    public void onBackPressed() {
        // The result has to be set before super.onBackPressed finishes the activity, or the draft
        // would not reach the caller.
        saveQuestion();
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled, so a cancelled picker leaves the form unchanged; in
        // that case data is read without a null check.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 514:
                    //录音请求
                    String voicePath = data.getStringExtra("recordPath");
                    // A missing duration defaults to 0.
                    int voiceDuration = data.getIntExtra("duration", 0);
                    addVoice(voicePath, voiceDuration);
                    break;
                case 512: {
                    //选择课程
                    CourseInfo courseInfo = data.getParcelableExtra("info");
                    // Only the id and name are taken from the full CourseInfo.
                    SimpleCourseInfo simpleCourseInfo = new SimpleCourseInfo(courseInfo.getCoursesId(), courseInfo.getName(), 1);
                    mRecommendCourseList.add(simpleCourseInfo);
                    // Checked after adding, so picking the third course (size 3) disables the
                    // picker; deleting a row enables it again below 3.
                    if (mRecommendCourseList.size() >= 3) {
                        practice_voice_icon.setImageResource(R.mipmap.ask_class_uncheck);
                        practice_voice_icon.setClickable(false);
                    }
                    addPracticeLayout(simpleCourseInfo);
                    break;
                }
                case 513: {
                    //选择要点
                    PointInfo pointInfo = data.getParcelableExtra("pointInfo");
                    // The flag is set before the point is stored, so it is included in what is
                    // sent back by sendReplayInfo.
                    pointInfo.setAlive(1);
                    mPointIds.add(pointInfo);
                    // Same limit as courses: the third point disables the point picker.
                    if (mPointIds.size() >= 3) {
                        point_icon.setImageResource(R.mipmap.ask_point_uncheck);
                        point_icon.setClickable(false);
                    }
                    addPointLayout(pointInfo);
                    break;
                }

            }
        }
    }
}
