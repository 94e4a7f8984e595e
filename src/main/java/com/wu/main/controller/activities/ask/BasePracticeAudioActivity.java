/*
 * Wraps a subclass's own layout in a shared practice-audio frame with a title, a selection counter
 * and a confirm button, and returns the current selection to the caller. receiveParam reads
 * courseName first, so setContentView can put it in the title before inflating the subclass layout
 * into the frame's container. The counter and button start from the size of SelectAudioManager's
 * list. They are then kept in step by the two events subscribed in onCreate and dropped in
 * onDestroy. On confirm the whole list goes back under the "list" extra with RESULT_OK.
 */
package com.wu.main.controller.activities.ask;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.dravoza.haochang.widget.textview.NumberTextView;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.model.info.ask.CoursesTest;
import com.wu.main.tools.haochang.event.EventObserver;
import com.wu.main.tools.haochang.event.EventProxy;
import com.wu.main.tools.haochang.event.IEventConstant;
import com.wu.main.widget.title.TitleView;

import java.util.ArrayList;

public abstract class BasePracticeAudioActivity extends BaseActivity implements EventObserver {
    /**
     * Set only when the intent carries a "courseName" extra; if it stays null or empty the title
     * is left as the layout defines it.
     */
    protected String courseName;
    private TitleView titleView;
    private NumberTextView count_tv;
    private View sure_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventProxy.addEventListener(this, IEventConstant.EVENT_SELECT_NUMBER_CHANGE);
        EventProxy.addEventListener(this, IEventConstant.EVENT_SELECT_OUT_OF_RANGE);
    }

    @Override
    protected void receiveParam() {
        super.receiveParam();
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("courseName")) {
            courseName = intent.getStringExtra("courseName");
        }
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // The layout id passed in does not become the content view; the shared frame does, and the
        // requested layout is inflated into its container below.
        super.setContentView(R.layout.layout_qa_base_practice_audio);
        titleView = (TitleView) findViewById(R.id.titleView);

        if (!TextUtils.isEmpty(courseName)) {
            titleView.setTitle(courseName);
        }

        FrameLayout container = (FrameLayout) findViewById(R.id.container);
        View view = LayoutInflater.from(this).inflate(layoutResID, null);
        container.addView(view);
        // The counter shows the selected count out of three, e.g. two selected shows "2/3"; the
        // confirm button is enabled only when at least one item is selected.
        int number = SelectAudioManager.getList().size();
        count_tv = (NumberTextView) findViewById(R.id.count_tv);
        sure_btn = findViewById(R.id.sure_btn);
        count_tv.setText(number + "/3");
        sure_btn.setEnabled((number != 0));
        sure_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.sure_btn) {
            onComplete();
        }
    }

    protected void onComplete() {
        Intent intent = new Intent();
        // The list is sent as it is at confirm time, including the case of an empty list.
        ArrayList<CoursesTest> list = SelectAudioManager.getList();
        intent.putParcelableArrayListExtra("list", list);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onNotify(Object sender, int eventId, Object... args) {
        switch (eventId) {
            case IEventConstant.EVENT_SELECT_NUMBER_CHANGE:
                // args[0] must be the new selection count boxed as an Integer, or the cast fails;
                // the same display rule as in setContentView is then applied.
                int number = (int) args[0];
                count_tv.setText(number + "/3");
                sure_btn.setEnabled((number != 0));
                break;
            case IEventConstant.EVENT_SELECT_OUT_OF_RANGE:
                new WarningDialog.Builder(BasePracticeAudioActivity.this)
                        .setButtonEnum(WarningDialog.warningButtonEnum.single)
                        .setIconEnum(WarningDialog.warningIconEnum.warning)
                        .setTitle("")
                        .setContent("最多只能选择3个音频")
                        .build()
                        .show();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both listeners are removed here so that EventProxy stops notifying this activity once it
        // is destroyed.
        EventProxy.removeEventListener(IEventConstant.EVENT_SELECT_NUMBER_CHANGE, this);
        EventProxy.removeEventListener(IEventConstant.EVENT_SELECT_OUT_OF_RANGE, this);
    }
}
