package com.wu.main.controller.activities.ask.question;

import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.model.data.ask.QAData;

@Deprecated
public class QAQuestionRuleActivity extends BaseActivity{

    private QAData.QuestionType questionType;

    @Override
    protected void receiveParam() {
        super.receiveParam();
        questionType = QAData.QuestionType.values()[getIntent().getIntExtra("questionType", 0)];
    }

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.layout_qa_question_rule);

        BaseTextView textView = (BaseTextView) findViewById(R.id.textView);
        switch (questionType) {
            case NEW_GUIDANCE:
            case GUIDANCE:
                textView.setText(R.string.ask_rule_guidance);
                break;
            case COMMENT:
                textView.setText(R.string.ask_rule_comment);
                break;
        }
    }

    @Override
    protected String buildTalkingDataName() {
        if (questionType == QAData.QuestionType.GUIDANCE) {
            return "page_ask_rule_teach";
        } else if (questionType == QAData.QuestionType.COMMENT) {
            return "page_ask_rule_song";
        }
        return super.buildTalkingDataName();
    }
}
