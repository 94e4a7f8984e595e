/*
 * Collects the answerer's overall written evaluation for a question and submits it along with the
 * tag list and diagnosis string handed over by intent. Typing toggles the title's right (submit)
 * button and updates a character counter. On submit, submitPrepare parses the tag JSON and routes
 * to either upLoadVoice or submitData. upLoadVoice first uploads every voice-guide tag's audio
 * file in one batch, then rewrites those tags to hold the returned file names before calling
 * submitData. A successful submit finishes the page and opens the guide detail page, while back
 * and the left title button both ask for confirmation before leaving.
 */
package com.wu.main.controller.activities.ask.answer;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.WindowManager;

import com.dravoza.haochang.utils.SDCardUtils;
import com.dravoza.haochang.widget.edittext.BaseEditText;
import com.dravoza.haochang.widget.prompt.PromptToast;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.utils.JiaoChangDialog;
import com.wu.main.controller.activities.ask.GuideDetailActivity;
import com.wu.main.model.data.ask.QAData;
import com.wu.main.model.info.ask.GuideInfo;
import com.wu.main.model.info.ask.QAInfo;
import com.wu.main.model.info.ask.RemarkTagInfo;
import com.wu.main.tools.haochang.file.upload.FileUploadManger;
import com.wu.main.tools.haochang.file.upload.OnUploadListener;
import com.wu.main.tools.haochang.file.upload.fileinfo.FileAudio;
import com.wu.main.tools.haochang.log.LogFile;
import com.dravoza.haochang.widget.textview.NumberTextView;
import com.wu.main.widget.title.TitleView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类说明：答疑－回答 填写总评页面
 */
public class OverallEvaluationActivity extends BaseActivity {

    private TitleView titleView;
    private BaseEditText content_et;
    private String mQuestionId;

    @Override
    protected void receiveParam() {
        super.receiveParam();

        // These extras feed the later submit: remarkTagLit is parsed as a JSON array of tags in
        // submitPrepare, and diagnoseInfoStr is passed unchanged to guideQuestion.
        mQuestionId = getIntent().getStringExtra("question_id");
        remarkTagLit = getIntent().getStringExtra("remarkTagLit");
        diagnoseInfoStr = getIntent().getStringExtra("diagnoseInfo");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onPause replaces this mode with ALWAYS_HIDDEN, so the forced-visible keyboard applies
        // only while this page is in front.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);//设置软键盘顶起页面
    }

    @Override
    public void onPause() {
        super.onPause();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);//恢复
    }


    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.layout_overall_evaluation);
        titleView = (TitleView) findViewById(R.id.titleView);
        // The right button starts with no listener, so nothing can be submitted until
        // afterTextChanged sees at least one character.
        titleView.setRightClickListener(null)
                .setLeftClickListener(mLeftBtnClickListener);

        //根据输入个数，设置发布按钮状态
        content_et = ((BaseEditText) findViewById(R.id.content_et));
        final NumberTextView tv_num = (NumberTextView) findViewById(R.id.tv_num);

        content_et.addTextChangedListener(new TextWatcher() {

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
                int length = s.length();

                // 未输入字数时，发布按钮不可点击
                if (length == 0) {
                    titleView.setRightClickListener(null);
                } else {
                    titleView.setRightClickListener(mRightBtnClickListener);
                }

                // Only the displayed count is clamped: 130 typed characters still show 100 of 100,
                // and the text itself is not cut here.
                length = (length <= MAX_NUMBER) ? length : MAX_NUMBER;
                tv_num.setText(getString(R.string.course_practise_step_index , length , MAX_NUMBER));
            }
        });
    }

    /**
     * Used only by the counter display in this class.
     */
    private static final int MAX_NUMBER = 100;// 最大输入字数

    private TitleView.IOnRightBtnClickListener mRightBtnClickListener = new TitleView.IOnRightBtnClickListener() {
        @Override
        public void onRightBtnClick() {

            submitPrepare();
        }
    };
    private String remarkTagLit;
    private String diagnoseInfoStr;

    /**
     * 提交前，如果一条问题有多条语音指导，要先上传语音，再提交
     */
    private void submitPrepare() {
        // tempList is built in the same order as remarkTagLits, and onComplete pairs the two by
        // index, so they must stay aligned.
        ArrayList<RemarkTagInfo> remarkTagLitFinal = new ArrayList<>();//给服务器的数据
        ArrayList<RemarkTagInfo> remarkTagLits = new ArrayList<>();//上传语音时的本地数据，包括文件路径
        List<FileAudio> tempList = new ArrayList<>();
        // Becomes false as soon as any voice tag points at a file that no longer exists.
        boolean needSend = true;

        try {
            JSONArray tagArray = new JSONArray(remarkTagLit);
            for (int i = 0, count = tagArray.length(); i < count; i++) {
                RemarkTagInfo tagInfo = new RemarkTagInfo(tagArray.optJSONObject(i));
                if (tagInfo.getGuide().getType() == GuideInfo.VOICE){
                    // 先判断语音文件是否存在
                    String audioString = tagInfo.getGuide().getData();
                    // A voice tag whose file is missing goes into neither list, so it is left out
                    // of any re-serialized submission and only logged.
                    if (new File(audioString).exists()) {
                        remarkTagLits.add(tagInfo);
                        tempList.add(new FileAudio(audioString, SDCardUtils.getFileSize(audioString), 0));
                    }else {
                        needSend = false;
                        LogFile.writeLog(mQuestionId + "指导label 语音文件不存在  "+audioString, LogFile.LogType.FILE);
                    }
                }else {
                    remarkTagLitFinal.add(tagInfo);
                }
            }
        } catch (JSONException e) {
            // Parsing stops at the failing element, but the tags already sorted are still
            // submitted below.
            e.printStackTrace();
        }

        //判断是否有语音指导，有语音先上传文件
        if (remarkTagLits.size() > 0) {
            upLoadVoice(remarkTagLitFinal, remarkTagLits, tempList);
        } else {// 无语音指导直接提交
            if (needSend) {
                submitData(remarkTagLit2JSON(remarkTagLitFinal).toString());
            }else {
                // 有语音文件不存在 不提交fileAudio；
                submitData(this.remarkTagLit);
            }
        }
    }

    /**
     * Serializes each tag with toJson in list order; an empty list yields an empty JSON array.
     */
    private JSONArray remarkTagLit2JSON(ArrayList<RemarkTagInfo> remarkTagLit) {
        JSONArray jsonArray = new JSONArray();
        for (RemarkTagInfo tagInfo : remarkTagLit) {
            jsonArray.put(tagInfo.toJson());
        }
        return jsonArray;
    }

    /**
     * 一次性上传所有语音文件
     */
    private void upLoadVoice(final ArrayList<RemarkTagInfo> otherLabel, final ArrayList<RemarkTagInfo> voiceRemarkTagLit, final List<FileAudio> tempList) {

        // 提交loading
        new JiaoChangDialog.Builder(OverallEvaluationActivity.this)
                .dialogEnum(JiaoChangDialog.DialogEnum.LOADING)
                .build().show();

        // All audio files are uploaded in one call, after the loading dialog above is shown.
        FileUploadManger.getIns().uploadSongs(this, true, tempList, new OnUploadListener<List<FileAudio>, JSONObject>() {
            @Override
            public void onWaiting(List<FileAudio> files) {

            }

            @Override
            public void onStart(List<FileAudio> files) {
            }

            @Override
            public void onPercentChange(List<FileAudio> files, int percent) {

            }

            @Override
            public void onError(List<FileAudio> files, UploadCodeEnum codeEnum) {
                // The loading dialog is closed here and when the submission fails. The success path
                // leaves it for finish() to tear down with the page.
                JiaoChangDialog.closeDialog(JiaoChangDialog.DialogEnum.LOADING);
                new PromptToast(OverallEvaluationActivity.this).show(PromptToast.ToastType.WARNING, "提交失败");
            }

            @Override
            public void onComplete(List<FileAudio> files, JSONObject source) {
                // Assumes the returned list has the same order and size as tempList, so entry i
                // updates voiceRemarkTagLit entry i, replacing its local path with the returned
                // file name.
                int size = files.size();
                for (int i = 0; i < size; i++) {
                    FileAudio fileAudio = files.get(i);
                    voiceRemarkTagLit.get(i).getGuide().setData(fileAudio.getFileName());//只存入接口返回的文件id ，不保存文件全路径
                }

                // Voice tags are appended after all other tags, so the submitted order can differ
                // from the original tag order.
                otherLabel.addAll(voiceRemarkTagLit);
                submitData(remarkTagLit2JSON(otherLabel).toString());
            }
        });
    }


    /**
     * 调解答接口
     */
    private void submitData(String remarkTagLit) {

        // Sends the trimmed evaluation text, the tag JSON string chosen by the caller, and the
        // diagnosis string from the intent.
        new QAData(this).guideQuestion(mQuestionId, content_et.getText().toString().trim(), remarkTagLit, diagnoseInfoStr, new QAData.IResult() {
            @Override
            public void onSuccess(final QAInfo qaInfo) {
                new PromptToast(OverallEvaluationActivity.this).show(PromptToast.ToastType.HINT, "提交成功");
                // The caller receives RESULT_OK before this page closes and the detail page for
                // the same question opens.
                setResult(RESULT_OK);
                finish();
                GuideDetailActivity.open(OverallEvaluationActivity.this, mQuestionId);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg, boolean isHandledInFramework) {
                JiaoChangDialog.closeDialog(JiaoChangDialog.DialogEnum.LOADING);
                // The toast is skipped when the framework has already handled the error.
                if (!isHandledInFramework) {
                    new PromptToast(OverallEvaluationActivity.this).show(PromptToast.ToastType.WARNING, "提交失败");
                }
            }
        });
    }


    @Override
    public void finish() {
        super.finish();

    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the page directly; only the dialog's positive
        // button does.
        saveHint();
    }

    /**
     * 保存草稿提示框
     */
    private void saveHint() {
        new WarningDialog.Builder(this)
                .setContent("返回将不保存草稿")
                .setButtonEnum(WarningDialog.warningButtonEnum.both)
                .setListener(new WarningDialog.IOnWarningDialogListener() {
                    @Override
                    public void onPositiveClick() {
                        // Closes without saving the typed text, matching the dialog's warning.
                        finish();
                    }

                    @Override
                    public void onNegativeClick() {
                    }

                    @Override
                    public void onOnlyCancelClick() {

                    }
                })
                .build()
                .show();
    }

    private TitleView.IOnLeftBtnClickListener mLeftBtnClickListener = new TitleView.IOnLeftBtnClickListener() {
        @Override
        public void onLeftBtnClick() {
            saveHint();
        }
    };
}
