/*
 * Lets a student send a follow-up on an existing question, opened for a result with that
 * question's id and optionally the earlier input as a DialogueInfo. The price views are hidden,
 * and the form is filled from the passed DialogueInfo when it is present. Submitting sends the
 * input together with the existing id, shows a toast, sets the result and finishes. saveDraft
 * builds the result intent, which carries the current input, an askSuccess flag and, after
 * success, the returned QAInfo. It runs on back, on the title's left button and after a successful
 * submit.
 */
package com.wu.main.controller.activities.ask.question;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.widget.prompt.PromptToast;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.app.utils.TimeUtils;
import com.wu.main.model.data.ask.AskData;
import com.wu.main.model.info.ask.CoursesTest;
import com.wu.main.model.info.ask.DialogueInfo;
import com.wu.main.model.info.ask.DialogueType;
import com.wu.main.model.info.ask.QAInfo;
import com.wu.main.widget.title.TitleView;

public class QAQuestionAgainActivity extends QABaseQuestionActivity {

    /**
     * askInfo is passed as a parcelable extra and read back with getParcelableExtra. It may be
     * null, in which case the form starts empty.
     */
    public static void openForResult(BaseActivity activity, String questionId, DialogueInfo askInfo, int requestCode) {
        Intent intent = new Intent(activity, QAQuestionAgainActivity.class);
        intent.putExtra("question_id", questionId);
        intent.putExtra("askInfo", askInfo);
        activity.startActivityForResult(intent, requestCode);
    }

    protected String mQuestionId;
    private DialogueInfo mDialogueInfo;

    @Override
    protected void receiveParam() {
        super.receiveParam();
        mQuestionId = getIntent().getStringExtra("question_id");
        mDialogueInfo = getIntent().getParcelableExtra("askInfo");
    }

    @Override
    protected void initViews() {
        super.initViews();
        title_view = (TitleView) findViewById(R.id.title_view);
        title_view.setTitle(R.string.ask_create_again_title);
        title_view.setLeftClickListener(new TitleView.IOnLeftBtnClickListener() {
            @Override
            public void onLeftBtnClick() {
                saveDraft(false, null);
                finish();
            }
        });

        title_view.setRightType(0);
        question_edit.setHint(R.string.question_detail_result_back_to_teacher);
        price_layout.setVisibility(View.GONE);
        top_line.setVisibility(View.GONE);
        scroll_view.setVisibility(View.VISIBLE);

    }

    @Override
    protected void initData() {
        super.initData();
        if (mDialogueInfo != null) {
            bindData(mDialogueInfo);
        }
    }

    /**
     * Text and voice are applied only when they are non-empty. invalidPracticeList is cleared
     * first so that entries left from an earlier bind are not removed. Entries collected there
     * while the layouts are added are removed in a second loop, because removing them inside the
     * first for-each over the same list risks a ConcurrentModificationException.
     */
    protected void bindData(DialogueInfo dialogueInfo) {
        if (!TextUtils.isEmpty(dialogueInfo.getText())) {
            question_edit.setText(dialogueInfo.getText());
        }

        if (!TextUtils.isEmpty(dialogueInfo.getSoundFile())) {
            addVoice(dialogueInfo.getSoundFile(), dialogueInfo.getSoundTime());
        }

        practiceList = dialogueInfo.getCoursesTest();
        invalidPracticeList.clear();
        if (!CollectionUtils.isEmpty(practiceList)) {
            course_voice_layout.setVisibility(View.VISIBLE);
            for (CoursesTest practice : practiceList) {
                addPracticeLayout(practice);
            }
            for (CoursesTest practice : invalidPracticeList) {
                practiceList.remove(practice);
            }
        }
    }

    @Override
    protected boolean beforeSubmit() {
        // Follow-ups need no payment step, so submit always goes ahead.
        return true;
    }

    @Override
    protected void submit() {
        // Passing mQuestionId attaches this input to the existing question rather than creating a
        // new one.
        new AskData(this).submitQuestion(mQuestionId, mQuestion, voicePath, voiceDuration + "",
                practiceList, new AskData.IResult() {
                    @Override
                    public void onSuccess(QAInfo qaInfo) {
                        // The button is re-enabled in both callbacks, so the student can submit
                        // again after a failure.
                        submit_btn.setEnabled(true);
                        dataIsUpdate = true;
                        showSuccessHint();
                        // Sets the result with askSuccess true and the returned QAInfo before
                        // finish, so the caller receives them.
                        saveDraft(true, qaInfo);
                        finish();
                    }

                    @Override
                    public void onFailed(boolean handled) {
                        submit_btn.setEnabled(true);
                        if (!handled) {
                            showFailedHint();
                        }
                    }
                });

    }

    protected void showSuccessHint() {
        new PromptToast(this).show(PromptToast.ToastType.HINT, "提交成功");
    }

    protected void showFailedHint() {
        new PromptToast(this).show(PromptToast.ToastType.WARNING, "提交失败");
    }

    /**
     * Replaces mDialogueInfo with a QUESTION entry built from the current user, text, voice,
     * practice list and current time. RESULT_OK is set even when nothing was submitted, so the
     * caller has to check askSuccess. qaInfo is added only when it is non-null.
     */
    private void saveDraft(boolean success, QAInfo qaInfo) {
        // 将新输入的内容回传回去
        Intent intent = new Intent();
        mDialogueInfo = new DialogueInfo(DialogueType.QUESTION);
        mDialogueInfo.setUser(BaseUserInfo.getUserInfo());
        mDialogueInfo.setText(question_edit.getText().toString());
        mDialogueInfo.setSoundFile(voicePath);
        mDialogueInfo.setSoundTime(voiceDuration);
        mDialogueInfo.setCoursesTest(practiceList);
        mDialogueInfo.setCreateTime(TimeUtils.getCurrentTimeMilli());
        intent.putExtra("askInfo", mDialogueInfo);
        intent.putExtra("askSuccess", success);
        if (qaInfo != null) {
            intent.putExtra("qaInfo", qaInfo);
        }
        setResult(Activity.RESULT_OK, intent);
    }

    @Override
    public void onBackPressed() {
        // Sets the result before the default back handling finishes the screen, so the caller
        // receives the current input.
        saveDraft(false, null);

        super.onBackPressed();
    }
}
