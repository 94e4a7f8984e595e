/*
 * Lets the user search practices by keyword. The list view swaps between a search-history adapter
 * and a course-result adapter, and item clicks are routed by whichever adapter is set at the time.
 * search sends the query through CourseData, empties the list while waiting and records typed
 * queries in history; the listener then shows the results or the empty hint. The keyboard is
 * forced visible on create and hidden on pause.
 */
package com.wu.main.controller.activities.course.practise;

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
import com.wu.main.app.utils.CourseUtils;
import com.wu.main.app.utils.FormatRulesUtils;
import com.wu.main.controller.adapters.course.CourseListAdapter;
import com.wu.main.controller.adapters.course.SearchHistoryAdapter;
import com.wu.main.entity.course.TrainInfo;
import com.wu.main.model.data.course.CourseData;
import com.wu.main.widget.title.SeekTitleBar;

import java.util.List;

/**
 * 搜索界面
 */
public class PracticeSearchActivity extends BaseActivity {

    private SeekTitleBar mSeekTitleBar;
    private BaseListView mListView;
    private View mBlankHintView;

    private CourseListAdapter courseAdapter;
    private SearchHistoryAdapter historyAdapter;
    private CourseData data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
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
                // When the measured length exceeds 14, the text is cut to what precedes the edit
                // start and the cursor is put there. This drops the whole change along with
                // anything after it, and the setText call re-enters this watcher with the shorter
                // text.
                if (FormatRulesUtils.getWordSize(s.toString()) > 14) {
                    mSeekTitleBar.getEditText().setText(s.toString().substring(0, start));
                    mSeekTitleBar.getEditText().setSelection(start);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {


            }
        });

        mSeekTitleBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // The search action is reported as handled even when the box is empty, in which
                // case nothing is searched.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!TextUtils.isEmpty(mSeekTitleBar.getString())) {
                        search(mSeekTitleBar.getString(), false);
                    }
                    handled = true;
                }
                return handled;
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

            @Override
            public void deleteBtnClick() {//隐藏空结果提示，重新显示搜索历史
                mBlankHintView.setVisibility(View.GONE);
                mListView.setAdapter(historyAdapter);
            }

            @Override
            public void rightBtnClick() {
                // No emptiness check here because search itself ignores empty and whitespace-only
                // text.
                search(mSeekTitleBar.getString(), false);
            }
        });


        historyAdapter = new SearchHistoryAdapter(this);
        mListView.setAdapter(historyAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (parent.getAdapter() instanceof SearchHistoryAdapter) {
                    // Position 0 of the history adapter is never searched. Other rows fill the box
                    // and search with isFromHistory true, so the entry is not added again.
                    if (position > 0) {
                        String text = historyAdapter.getItem(position);
                        mSeekTitleBar.setText(text);
                        search(text, true);
                    }
                } else if (parent.getAdapter() instanceof CourseListAdapter) {
                    // Result rows open the practice for the tapped training; a null item is
                    // skipped.
                    TrainInfo info = courseAdapter.getItem(position);
                    if (info != null) {
                        CourseUtils.openPractise(PracticeSearchActivity.this, info.getTrainId(), info.getTrainType());
                    }
                }
            }
        });


        // Created once and reused; each successful search replaces its data before it is set on
        // the list.
        courseAdapter = new CourseListAdapter(this);

    }

    @Override
    protected void initData() {
        super.initData();
        // search depends on this object, so queries work only after initData has run.
        data = new CourseData(this);

    }

    private void search(String text, boolean isFromHistory) {
        // A query of only spaces, such as "  ", is ignored; otherwise the untrimmed text is
        // searched and stored.
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim())) {
            return;
        }
        data.searchKey(text, listListener);
        mBlankHintView.setVisibility(View.GONE);
        // Removing the adapter while the request is pending empties the list, so there is nothing
        // to tap until a response arrives.
        mListView.setAdapter(null);
        if (!isFromHistory) {
            historyAdapter.addSearchHistory(text);
        }
    }

    CourseData.ITrainListListener listListener = new CourseData.ITrainListListener() {
        @Override
        public void onSuccess(List<TrainInfo> list) {
            courseAdapter.setData(list);
            mListView.setAdapter(courseAdapter);
            // The result adapter is set even for an empty list, with the blank hint shown
            // alongside; deleteBtnClick hides it again and restores the history.
            if (CollectionUtils.isEmpty(list)) {
                mBlankHintView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onError(int errno, String errMsg, boolean isHandledInFramework) {
            // On failure the list is left empty and the blank hint stays hidden.
            mListView.setAdapter(null);
        }
    };


}
