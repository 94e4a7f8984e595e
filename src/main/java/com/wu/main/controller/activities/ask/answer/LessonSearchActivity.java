/*
 * Searches lessons by keyword and lets the user pick one. The list shows search history until a
 * search runs; LessonData.searchKey answers through listListener, which swaps in courseAdapter
 * with the results, plus a blank hint when none come back. Picking a lesson through the adapter's
 * selected listener returns its id and name as the activity result and closes the screen, while
 * tapping a row opens its detail.
 */
package com.wu.main.controller.activities.ask.answer;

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
import com.wu.main.controller.activities.lesson.LessonDetailActivity;
import com.wu.main.controller.adapters.course.SearchHistoryAdapter;
import com.wu.main.controller.adapters.lesson.LessonEditAdapter;
import com.wu.main.model.data.lesson.LessonData;
import com.wu.main.model.info.lesson.LessonInfo;
import com.wu.main.widget.title.SeekTitleBar;

import java.util.List;

public class LessonSearchActivity extends BaseActivity {

	// UI对象
	private SeekTitleBar mSeekTitleBar;
	private BaseListView mListView;
	private View mBlankHintView;

	/**
	 * 数据
	 */
	private LessonData data;

	/**
	 * 历史记录和课程列表适配器
	 */
	private SearchHistoryAdapter  historyAdapter;
	/**
	 * Shown only after a successful search; otherwise the list holds historyAdapter or nothing.
	 */
	private LessonEditAdapter courseAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 显示输入法
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	@Override
	public void onPause() {
		super.onPause();

		// 隐藏输入法
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	@Override
	protected void initViews() {
		super.initViews();

		setContentView(R.layout.layout_lesson_search);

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
				// Once the word size exceeds 10 * 2 - 6 = 14, the text is cut back to what
				// preceded the change start and the cursor put there, discarding the edit that
				// crossed the limit.
				int total_len = 10;
				if (FormatRulesUtils.getWordSize(s.toString()) > total_len * 2 - 6) {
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
				// Only the keyboard's search action is consumed, and it searches only for
				// non-empty text.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (!TextUtils.isEmpty(mSeekTitleBar.getString())) {
						search(mSeekTitleBar.getString(), false);
					}
					return true;
				} else {
					return false;
				}
			}
		});
		mSeekTitleBar.setClickListener(new SeekTitleBar.ClickListener() {
			@Override
			public void rightBtnClick() {//搜索
				search(mSeekTitleBar.getString(), false);
			}

			@Override
			public void selectBtnClick() {

			}

			@Override
			public void deleteBtnClick() {
				// Clearing the field brings back the history list and hides the blank hint.
				mBlankHintView.setVisibility(View.GONE);
				mListView.setAdapter(historyAdapter);
			}

			@Override
			public void leftBtnClick() {//后退
				LessonSearchActivity.this.finish();
			}
		});

		historyAdapter = new SearchHistoryAdapter(this);
		mListView.setAdapter(historyAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// One listener serves both adapters, so the current adapter decides: a history row
				// from position 1 onward reruns its search without recording it again (position 0
				// is ignored), a lesson row opens its detail.
				if (parent.getAdapter() instanceof SearchHistoryAdapter) {
					if (position > 0) {
						String hint = historyAdapter.getItem(position);
						mSeekTitleBar.setText(hint);
						search(hint, true);
					}
				} else if (parent.getAdapter() instanceof LessonEditAdapter) {
					LessonInfo courseInfo = courseAdapter.getItem(position);

					if (null != courseInfo) {

						// The lesson id goes through Integer.valueOf, so the extra is stored as an
						// Integer.
						startActivity(new Intent(LessonSearchActivity.this, LessonDetailActivity.class)
								.putExtra("lessonId", Integer.valueOf(courseInfo.getLessonId())));

					}
				}
			}
		});

		courseAdapter = new LessonEditAdapter(this);

		courseAdapter.setSelectedListener(new LessonEditAdapter.IOnLessonSelectedListener() {
			@Override
			public void onSelected(LessonInfo lessonInfo) {
				if (lessonInfo != null) {
					// The result carries complete as true, label_intro as the lesson id and
					// result_name as its name.
					setResult(RESULT_OK, new Intent()
							.putExtra("complete", true)
							.putExtra("label_intro", lessonInfo.getLessonId())
					.putExtra("result_name", lessonInfo.getName()));

					finish();
				}
			}
		});
	}

	@Override
	protected void initData() {
		super.initData();

		data = new LessonData(this);
	}

	/**
	 * Blank or whitespace-only input is ignored; otherwise the query is sent, the list emptied
	 * while waiting, and the input recorded in history unless it came from a history tap.
	 */
	private void search(String input,boolean fromHistory) {

		if (!TextUtils.isEmpty(input) && !TextUtils.isEmpty(input.trim())) {
			data.searchKey(input, listListener);
			mBlankHintView.setVisibility(View.GONE);
			mListView.setAdapter(null);
			if(!fromHistory)
			{
				historyAdapter.addSearchHistory(input);
			}
		}
	}
	
	/**
	 * Results replace whichever adapter is showing, an empty result also shows the blank hint, and
	 * an error leaves the list empty.
	 */
	LessonData.IOnLessonListListener listListener=new LessonData.IOnLessonListListener() {
		
		@Override
		public void onSuccess(List<LessonInfo> lessonInfos) {

			courseAdapter.setData(lessonInfos);
			mListView.setAdapter(courseAdapter);
			
			if(CollectionUtils.isEmpty(lessonInfos))
			{
				mBlankHintView.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		public void onError(int errno, String errMsg, boolean isHandledInFramework) {
			mListView.setAdapter(null);
		}
	};
}
