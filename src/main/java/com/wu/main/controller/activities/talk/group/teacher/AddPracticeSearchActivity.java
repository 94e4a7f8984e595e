/*
 * Searches practice items by keyword and lets the user toggle them in a selection list received
 * from the calling screen. The same list view shows either the search history or the results,
 * depending on which adapter is attached. onItemClick uses the attached adapter to decide whether
 * a tap reruns a past keyword or toggles an item. Searches go through CourseData.searchKey, and
 * listListener swaps in the result adapter once results arrive. finish always returns the edited
 * list under "data" with RESULT_OK.
 */
package com.wu.main.controller.activities.talk.group.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.widget.listview.BaseListView;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.utils.FormatRulesUtils;
import com.wu.main.controller.adapters.course.SearchHistoryAdapter;
import com.wu.main.controller.adapters.talk.group.AddPracticeAdapter;
import com.wu.main.entity.course.TrainInfo;
import com.wu.main.model.data.course.CourseData;
import com.wu.main.widget.title.SeekTitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * Title:AddPracticeSearchActivity
 * </p>
 * <p/>
 * Description:搜索键操
 * </p>
 */

public class AddPracticeSearchActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * The selection from the "data" extra. It is edited in place by taps and returned by finish.
     */
    private ArrayList<TrainInfo> list;

    private SearchHistoryAdapter historyAdapter;

    private AddPracticeAdapter courseAdapter;

    private CourseData data;

    private SeekTitleBar mSeekTitleBar;

    private View mBlankHintView;

    private BaseListView mListView;

    /**
     * Results arrive through this listener. Flags are set before the data reaches the adapter so
     * picked items show as picked at once.
     */
    CourseData.ITrainListListener listListener = new CourseData.ITrainListListener() {

        @Override
        public void onSuccess(List<TrainInfo> list) {
            compare(list);
            courseAdapter.setData(list);
            // Attaching the course adapter replaces the history list. onItemClick then treats taps
            // as item toggles.
            mListView.setAdapter(courseAdapter);
            if (CollectionUtils.isEmpty(list)) {
                mBlankHintView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onError(int errno, String errMsg, boolean isHandledInFramework) {
            // Leaves the view blank, without the history or the blank hint.
            mListView.setAdapter(null);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard up while searching. onPause switches it to hidden so it does not stay
        // up after leaving.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void receiveParam() {
        super.receiveParam();
        list = getIntent().getParcelableArrayListExtra("data");
    }

    /**
     * Only marks results whose trainId is in the selection. It never clears a flag, and it does
     * nothing when either list is empty.
     */
    private void compare(List<TrainInfo> data) {
        if (!CollectionUtils.isEmpty(list) && !CollectionUtils.isEmpty(data)) {
            // 比对
            for (TrainInfo item : list) {
                if (item != null) {
                    for (TrainInfo inner : data) {
                        if (inner != null && inner.getTrainId() == item.getTrainId()) {
                            inner.setSelected(true);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.layout_practice_search);
        mSeekTitleBar = (SeekTitleBar) findViewById(R.id.seek_bar);
        mListView = (BaseListView) findViewById(R.id.listView);
        mListView.setVisibility(View.VISIBLE);
        mBlankHintView = findViewById(R.id.blankHintView);
        mBlankHintView.setVisibility(View.GONE);

        mSeekTitleBar.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                //长度大于规定长度 截取掉多余部分
                if (FormatRulesUtils.getWordSize(s.toString()) > 14) {
                    mSeekTitleBar.getEditText().setText(s.toString().substring(0, start));
                    mSeekTitleBar.getEditText().setSelection(start);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mSeekTitleBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;

                // The search key is always consumed, but an empty box starts no search.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) { // 键盘点击搜索按钮
                    result = true;
                    if (!TextUtils.isEmpty(mSeekTitleBar.getString())) {
                        search(mSeekTitleBar.getString(), false);
                    }
                }

                return result;
            }
        });

        mSeekTitleBar.setClickListener(new SeekTitleBar.ClickListener() {
            @Override
            public void leftBtnClick() {
                finish();
            }

            @Override
            public void selectBtnClick() {
            }

            // Clearing the box brings back the history list and hides the blank hint.
            @Override
            public void deleteBtnClick() {
                mBlankHintView.setVisibility(View.GONE);
                mListView.setAdapter(historyAdapter);
            }

            @Override
            public void rightBtnClick() {
                // No empty check is needed here because search() rejects empty and blank keywords.
                search(mSeekTitleBar.getString(), false);
            }
        });

        historyAdapter = new SearchHistoryAdapter(this);
        mListView.setAdapter(historyAdapter);
        mListView.setOnItemClickListener(this);
        courseAdapter = new AddPracticeAdapter(this);
    }

    @Override
    protected void initData() {
        super.initData();
        data = new CourseData(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getAdapter() instanceof SearchHistoryAdapter) {
            // Row 0 of the history list is not treated as a keyword.
            if (position > 0) {
                String searchedKey = historyAdapter.getItem(position);
                mSeekTitleBar.setText(searchedKey);
                // Passing true stops the keyword from being added to the history again.
                search(searchedKey, true);
            }
        } else if (parent.getAdapter() instanceof AddPracticeAdapter) {
            TrainInfo trainInfo = courseAdapter.getItem((int) id);
            if (trainInfo != null) {
                // 查看是否已记录
                boolean isContains = false;
                // Toggles by trainId, in the same way as the host screen, so items received from
                // it match fresh search results.
                if (!CollectionUtils.isEmpty(list)) {
                    for (TrainInfo item : list) {
                        if (item != null && item.getTrainId() == trainInfo.getTrainId()) {
                            isContains = true;
                            break;
                        }
                    }
                }
                if (isContains) {
                    trainInfo.setSelected(false);
                    for (int i = 0; i < list.size(); i++) {
                        TrainInfo item = list.get(i);
                        if (item != null && item.getTrainId() == trainInfo.getTrainId()) {
                            list.remove(item);
                        }
                    }
                } else {
                    trainInfo.setSelected(true);
                    list.add(trainInfo);
                }
                courseAdapter.notifyDataSetChanged();
            }
        }
    }

    private void search(String keyword, boolean isFromHistory) {
        // Rejects null, empty and whitespace-only keywords. The untrimmed keyword is what is sent
        // and stored.
        if (!TextUtils.isEmpty(keyword) && !TextUtils.isEmpty(keyword.trim())) {
            data.searchKey(keyword, listListener);
            mBlankHintView.setVisibility(View.GONE);
            // Detaching the adapter clears the old results or history until listListener
            // reattaches the course adapter.
            mListView.setAdapter(null);

            if (!isFromHistory) {
                historyAdapter.addSearchHistory(keyword);
            }
        }
    }

    @Override
    public void finish() {
        // Every exit, including the back button in the title bar, reports RESULT_OK with the
        // edited list, so the caller always applies it.
        this.setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("data", list));
        super.finish();
    }
}
