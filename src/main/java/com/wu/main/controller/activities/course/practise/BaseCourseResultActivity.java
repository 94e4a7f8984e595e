/*
 * Shared base for the course result screens. A subclass starts itself through open with its own
 * class, and the CourseResult travels in the intent under the "result" key. receiveParam reads
 * that result back, and initViews then inflates the common result layout and wires the complete
 * button to this activity's click handler.
 */
package com.wu.main.controller.activities.course.practise;

import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;

import com.dravoza.haochang.widget.textview.ClickEffectTextView;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.entity.course.CourseResult;
import com.wu.main.widget.title.TitleView;

public class BaseCourseResultActivity extends BaseActivity {

    /**
     * Filled from the intent in receiveParam; it is null if the caller put no result.
     */
    protected CourseResult result;
    protected TitleView mTitleView;
    protected ClickEffectTextView mCompleteBtn;
    protected LinearLayout mLlInfo;

    /**
     * The "result" key written here must match the key read in receiveParam. The class argument
     * picks which result screen opens.
     */
    protected static void open(Context context, CourseResult result, Class mClass) {
        Intent intent = new Intent(context, mClass);
        intent.putExtra("result", result);
        context.startActivity(intent);
    }

    @Override
    protected void receiveParam() {
        super.receiveParam();
        this.result = getIntent().getParcelableExtra("result");
    }

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.layout_course_result);
        mLlInfo = (LinearLayout) findViewById(R.id.ll_info);
        mTitleView = (TitleView) findViewById(R.id.tv_title);
        mCompleteBtn = (ClickEffectTextView) findViewById(R.id.btv_complete);
        mCompleteBtn.setOnClickListener(this);
    }


}
