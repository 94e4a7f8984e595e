/*
 * Lists points fetched from the server and lets the user filter them by name and return one to the
 * caller. initData loads the full list into mPointInfos. Pressing Enter in the search box filters
 * into selectList, and clearing the box restores the full list. Tapping a row returns the
 * adapter's item at that position as "pointInfo" with RESULT_OK and closes the screen.
 */
package com.wu.main.controller.activities.ask.answer;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;

import com.dravoza.haochang.widget.edittext.BaseEditText;
import com.dravoza.haochang.widget.listview.BaseListView;
import com.dravoza.haochang.widget.seekbar.SeekView;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.controller.adapters.ask.answer.PointListAdapter;
import com.wu.main.model.data.ask.QAData;
import com.wu.main.model.info.ask.PointInfo;
import com.wu.main.widget.title.TitleView;

import java.util.ArrayList;

public class QAPointListActivity extends BaseActivity {
    private BaseTextView mEmptyView;//没有数据显示空
    private BaseListView mListView;
    private PointListAdapter mAdapter;
    /**
     * Replaced by the server list in onSuccess, so each filter runs over the last loaded list.
     */
    private ArrayList<PointInfo> mPointInfos = new ArrayList<PointInfo>();
    /**
     * A reused buffer that is cleared at the start of each filter. The adapter is given this same
     * list object.
     */
    private ArrayList<PointInfo> selectList = new ArrayList<PointInfo>();//筛选后的要点集合
    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.item_qa_point_list);
        TitleView mTitleView  = (TitleView) findViewById(R.id.title_view);
        mTitleView.setTitle("要点");
        mEmptyView = (BaseTextView) findViewById(R.id.empty_view);
        SeekView mSeekView = (SeekView) findViewById(R.id.seek_view);
        mListView = (BaseListView) findViewById(R.id.list_view);
        mListView.setAdapter(mAdapter = new PointListAdapter(this));
        final BaseEditText editText = mSeekView.getEditText();
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mSeekView.addTextChangedListener(new TextWatcher() {
             @Override
             public void beforeTextChanged(CharSequence s, int start, int count, int after) {//即输入之前的文本状态
             }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {//输入文本过程中改变的事件
            }

            @Override
             public void afterTextChanged(Editable s) {//输入文本之后的状态
                  // Only an empty box restores the full list. Typing on its own does not filter;
                  // filtering waits for Enter.
                  if (s.length() <= 0) {
                     mAdapter.setData(mPointInfos);
                     mListView.setVisibility(mAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
                     mEmptyView.setVisibility(mAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
                   }
             }
              });
        editText.setOnKeyListener(new View.OnKeyListener() {
              @Override
             public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean handled = false;//事件是否已处理，false代表事件未处理，事件会继续传递
                    // Matching only ACTION_UP filters once per press, not on both down and up.
                    // Enter is consumed even when the text is blank.
                    if (KeyEvent.KEYCODE_ENTER == keyCode && KeyEvent.ACTION_UP == event.getAction()) {//按回车
                        handled = true;
                        String selectText = editText.getText().toString().trim();
                        // Blank or whitespace-only input does nothing and leaves the current list
                        // on screen.
                        if (!TextUtils.isEmpty(selectText)) {
                             screenList(editText.getText().toString().trim());
                         }
                    }
                    return handled;
               }
                });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                      // The adapter holds whichever list was set last, so after a filter the
                      // position refers to the filtered list.
                      setResult(RESULT_OK, new Intent().putExtra("pointInfo", mAdapter.getItem(position)));
                      finish();
                 }
        });
    }

    /**
     * 过滤列表
     * @param keyStr 关键字
     */
    private void screenList(String keyStr)
    {
        selectList.clear();
        for (PointInfo pointInfo : mPointInfos) {
            // A case-sensitive substring match. For example, the key "breath" matches "deep
            // breath" but not "Breath".
            if (pointInfo.getName().indexOf(keyStr) >= 0) {
                selectList.add(pointInfo);
            }
        }
        mAdapter.setData(selectList);
        mListView.setVisibility(mAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
        mEmptyView.setVisibility(mAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
    }
    @Override
    protected void initData() {
        super.initData();
        new QAData(this).pointList(new QAData.PointListListener() {
            @Override
            public void onSuccess(ArrayList<PointInfo> pointInfos) {
                         // The assignment also replaces mPointInfos, so later filters and the
                         // clear-to-restore path use the server list.
                         mAdapter.setData(mPointInfos = pointInfos);
                         mListView.setVisibility(mAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
                         mEmptyView.setVisibility(mAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onFailed(int errno, String errMsg) {

            }
        });
    }
}
