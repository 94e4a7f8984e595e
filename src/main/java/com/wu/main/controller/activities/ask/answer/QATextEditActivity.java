/*
 * Lets the user edit a text answer for a question whose prompt, colour and icon come from the
 * intent, and returns the text to the caller. The title bar's confirm button is wired only while
 * the box is non-empty. Confirm returns "complete" true. The left button and system back return
 * the current text with "complete" false. The soft keyboard is forced visible on create and set
 * hidden on pause.
 */
package com.wu.main.controller.activities.ask.answer;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dravoza.haochang.widget.edittext.BaseEditText;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.widget.title.TitleView;
import com.wu.main.widget.view.ask.EvaluationType;

/**
 * FileName:QA填写文本内容
 */
public class QATextEditActivity extends BaseActivity{
    private TitleView titleView;
    private BaseTextView question_tv;
    private ImageView question_iv;
    private BaseEditText question_edit;
    private String intro;//文本内容
    private String questionStr;//需填写的内容
    /**
     * Looked up from the "coachEnum" int extra, which defaults to 0 when missing. initViews reads
     * its label colour and icon resources.
     */
    private EvaluationType coachEnum;//类型

    private TitleView.IOnRightBtnClickListener mRightBtnClickListener = new TitleView.IOnRightBtnClickListener() {
        @Override
        public void onRightBtnClick() {
            setResult(true);
            finish();
        }
    };
    private TitleView.IOnLeftBtnClickListener mLeftBtnClickListener = new TitleView.IOnLeftBtnClickListener() {
        @Override
        public void onLeftBtnClick() {
             setResult(false);
             finish();
        }
    };

    @Override
    protected void receiveParam()
    {
        super.receiveParam();
        Intent intent = getIntent();
        questionStr=intent.getStringExtra("questionStr");
        intro=intent.getStringExtra("question_intro");
        coachEnum=EvaluationType.getType(intent.getIntExtra("coachEnum",0));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resize keeps the edit box above the keyboard, and the visible state opens the keyboard
        // on entry.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public void onPause(){
        super.onPause();
        // Switching to hidden on pause keeps the keyboard from staying up after leaving.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.layout_qa_text_edit);
        titleView = (TitleView) findViewById(R.id.titleView);
        // Confirm starts without a listener; afterTextChanged attaches one once there is text.
        titleView.setLeftClickListener(mLeftBtnClickListener).setRightClickListener(null);
        question_tv=(BaseTextView)findViewById(R.id.question_tv);
        question_tv.setText(questionStr);
        question_tv.setTextColor(getResources().getColor(coachEnum.getLabelColorResId()));
        question_iv=(ImageView)findViewById(R.id.question_iv);
        question_iv.setImageResource(coachEnum.getRemarkTagIconResId());
        question_edit=(BaseEditText)findViewById(R.id.question_edit);
        question_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(editable.length()==0)
                {
                    // Removing the listener makes confirm do nothing while the box is empty.
                    titleView.setRightClickListener(null);
                }else {
                    titleView.setRightClickListener(mRightBtnClickListener);
                }
            }
        });
        // setText fires afterTextChanged, so prefilled text enables confirm at once. The next line
        // moves the cursor to the end.
        question_edit.setText(intro);
        question_edit.setSelection(question_edit.length());
    }

    /**
     * 页面返回结果
     * @param isComplete 用户是否确定
     */
    private void setResult(boolean isComplete)
    {
        String text=question_edit.getText().toString();
        // Every path returns RESULT_OK, so the caller tells confirm from cancel only by
        // "complete".
        setResult(RESULT_OK, new Intent().putExtra("label_intro", text).putExtra("complete", isComplete));
    }

    @Override
    public void onBackPressed() {
        // The result is set before super, so it is in place when the activity finishes.
        setResult(false);
        super.onBackPressed();
    }
}
