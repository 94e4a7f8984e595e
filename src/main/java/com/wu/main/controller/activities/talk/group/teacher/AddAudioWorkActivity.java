/*
 * Collects a title and a subtitle for a new audio work and publishes them as an event. Both edit
 * fields share one text watcher. The watcher updates each field's character counter and attaches
 * the save listener only while the title is non-empty. Pressing the title bar's right button sends
 * EVENT_ADD_AUDIO_WORK through EventProxy with both strings and closes the screen.
 */
package com.wu.main.controller.activities.talk.group.teacher;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.dravoza.haochang.widget.edittext.BaseEditText;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.tools.haochang.event.EventProxy;
import com.wu.main.tools.haochang.event.IEventConstant;
import com.wu.main.widget.title.TitleView;

/**
 * <p>
 * Title:AddAudioWorkActivity
 * </p>
 * <p>
 * Description:发布私教作品界面
 * </p>
 */

public class AddAudioWorkActivity extends BaseActivity implements TitleView.IOnRightBtnClickListener, TextWatcher {

    private TitleView titleView;
    private BaseTextView title_num_tv;
    private BaseEditText title_et;
    private BaseTextView subtitle_num_tv;
    private BaseEditText subtitle_et;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.layout_add_audio_work);
        titleView = (TitleView) findViewById(R.id.titleView);
        title_num_tv = (BaseTextView) findViewById(R.id.title_num_tv);
        title_et = (BaseEditText) findViewById(R.id.title_et);
        subtitle_num_tv = (BaseTextView) findViewById(R.id.subtitle_num_tv);
        subtitle_et = (BaseEditText) findViewById(R.id.subtitle_et);

        // Starts with no right-button listener; afterTextChanged attaches this activity once the
        // title has text.
        titleView.setRightClickListener(null);

        title_et.addTextChangedListener(this);
        subtitle_et.addTextChangedListener(this);

        // The counters start at 0 because the fields start empty. The watcher rewrites them on
        // every edit.
        title_num_tv.setText(getString(R.string.add_audio_work_main_title_num, 0));
        subtitle_num_tv.setText(getString(R.string.add_audio_work_title_num, 0));
    }

    /**
     * Only reachable after afterTextChanged attached the listener, so the title is non-empty here.
     * The subtitle may still be an empty string.
     */
    @Override
    public void onRightBtnClick() {
        // 通知完成
        EventProxy.notifyEvent(IEventConstant.EVENT_ADD_AUDIO_WORK, title_et.getText().toString(), subtitle_et.getText().toString());
        finish();
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Both fields report here, so focus decides which counter to update. For example, typing "ab"
     * into the title shows a count of 2 and enables publishing. Deleting back to "" removes the
     * listener again.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (title_et.isFocused()) { // 主标题
            title_num_tv.setText(getString(R.string.add_audio_work_main_title_num, s.toString().length()));
            if (TextUtils.isEmpty(s)) {
                titleView.setRightClickListener(null);
            } else {
                titleView.setRightClickListener(AddAudioWorkActivity.this);
            }
        } else if (subtitle_et.isFocused()) { //副标题
            subtitle_num_tv.setText(getString(R.string.add_audio_work_title_num, s.toString().length()));
        }
    }

}
