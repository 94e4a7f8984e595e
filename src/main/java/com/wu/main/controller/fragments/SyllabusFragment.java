/*
 * Builds a test screen: it inflates a layout, shows its test section, and wires buttons to open
 * question-and-answer activities, along with a rating bar, a switch whose changes are logged, and
 * a small sonogram view. A single ClickListener handles several buttons and dispatches on the
 * clicked view's id. MyHandler runs on the main looper. Each message 1 shows a warning dialog and
 * posts another message 1 after 300 ms, so dialogs keep appearing until a message 2 removes the
 * pending one. initData refills a list with 40 randomly sized frequency models.
 */
package com.wu.main.controller.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.dravoza.haochang.widget.switchbutton.SwitchButton;
import com.wu.main.R;
import com.wu.main.app.base.BaseFragment;
import com.wu.main.controller.activities.ask.QARecommendCourseActivity;
import com.wu.main.controller.activities.ask.answer.QAReplyQuestionActivity;
import com.wu.main.controller.activities.ask.question.QACreateQuestionActivity;
import com.wu.main.controller.activities.ask.question.QAQuestionActivity;
import com.wu.main.widget.CommentRatingBar;
import com.wu.main.widget.view.frequency.FrequencyModel;
import com.wu.main.widget.view.frequency.MinSonogramView;

import java.util.ArrayList;

public class SyllabusFragment extends BaseFragment {
    public final static String TAG = SyllabusFragment.class.getName();

    private View view;

    private MyHandler myHandler;

    private MinSonogramView minSonogramView;

    /**
     * Number of dialogs MyHandler has shown so far; it is put into each dialog's title and goes up
     * by one after each show.
     */
    private int count = 0;

    /**
     * Filled by initData with 40 entries, each with a random middle value in the range 0 to 100.
     */
    private ArrayList<FrequencyModel> mList = new ArrayList<FrequencyModel>();

    public void setArguments(Bundle args) {
        super.setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_syllabus_layout, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        init();
    }

    private void init() {
        // The test_layout section is made visible here, whatever visibility the layout file gives
        // it.
        view.findViewById(R.id.test_layout).setVisibility(View.VISIBLE);
        // Bound to the main looper, so handleMessage, and with it dialog creation, always runs on
        // the UI thread whichever thread sends the message.
        myHandler = new MyHandler(Looper.getMainLooper());
        ClickListener listener = new ClickListener();
        view.findViewById(R.id.single_dialog).setOnClickListener(listener);
        view.findViewById(R.id.def_dialog).setOnClickListener(listener);
        view.findViewById(R.id.delayed_dialog).setOnClickListener(listener);
        view.findViewById(R.id.cancel_delayed_dialog).setOnClickListener(listener);
        view.findViewById(R.id.pingjia).setOnClickListener(listener);
        CommentRatingBar commentRatingBar = (CommentRatingBar) view.findViewById(R.id.comment_bar);
        commentRatingBar.setNumber(3);
        SwitchButton switchBtn = (SwitchButton) view.findViewById(R.id.switch_btn);
        switchBtn.setOnSwitchButtonListener(new SwitchButton.OnSwitchButtonListener() {
            @Override
            public void onSwitchChange(SwitchButton btn, boolean status) {
                Log.e("status", "" + status);
            }
        });
        minSonogramView = (MinSonogramView) view.findViewById(R.id.min_sonogram_view);
        minSonogramView.buildView(100, 80, 80);

        view.findViewById(R.id.bt_question).setOnClickListener(listener);
        view.findViewById(R.id.bt_question_list).setOnClickListener(listener);
        view.findViewById(R.id.bt_answer_list).setOnClickListener(listener);
    }

    @Override
    protected void initData() {
        // Clearing first keeps the list at exactly 40 entries however many times initData runs.
        mList.clear();
        for (int i = 0; i < 40; i++) {
            // Math.random() returns a value in [0, 1), so perc lies in [0, 100); for example 0.42
            // gives 42.0.
            float perc = (float) (Math.random() * 100);
            mList.add(new FrequencyModel(0.0f, perc, 0.0f));
        }
    }

    /**
     * Shared by every button wired in init; the view id picks which activity to open, and ids
     * without a case here do nothing.
     */
    class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.single_dialog:
                    QACreateQuestionActivity.open(getActivity(),10,0);
                    break;
                case R.id.def_dialog:
                    startActivity(new Intent(getActivity(), QAReplyQuestionActivity.class));

                    break;
                case R.id.pingjia:
                    startActivity(new Intent(getActivity(), QARecommendCourseActivity.class));
                    break;
                case R.id.bt_question:
                    startActivity(new Intent(getActivity(), QACreateQuestionActivity.class));
                    break;
                case R.id.bt_question_list:
                    startActivity(new Intent(getActivity(), QAQuestionActivity.class));
                    break;
            }
        }
    }


    /**
     * Its messages are handled on the looper passed in, which init sets to the main looper.
     */
    class MyHandler extends Handler {
        public MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    new WarningDialog.Builder(getActivity())
                            .setButtonEnum(WarningDialog.warningButtonEnum.single)
                            .setTitle("test3" + "count:" + count).build().show();
                    // The count goes up after the dialog is built, so the titles read count:0,
                    // count:1, count:2 and so on.
                    count++;
                    // Re-posting message 1 to this handler is what makes it repeat; each pass
                    // queues exactly one follow-up 300 ms later.
                    sendEmptyMessageDelayed(1, 300L);
                    break;
                case 2:
                    // Removing the queued message 1 breaks the chain, because the repeat relies on
                    // that single pending message.
                    removeMessages(1);
                    break;
            }
        }
    }

}
