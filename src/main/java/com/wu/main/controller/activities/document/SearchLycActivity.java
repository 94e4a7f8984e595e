/*
 * Lets the user type a song name and search for lyrics. A search starts from the Enter key in the
 * edit box or from the search button, and both paths go through the trimmed-text check. The check
 * passes the keyword to SearchLycData.getLyc, and a successful result goes to the list through the
 * adapter, which is created on the first result and refreshed after that. The last successful
 * keyword is remembered, so repeating the same query sends no new request. Tapping a row opens the
 * recording screen with that row's lyric.
 */
package com.wu.main.controller.activities.document;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.widget.edittext.BaseEditText;
import com.dravoza.haochang.widget.listview.BaseListView;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.controller.adapters.document.SearchLycAdapter;
import com.wu.main.model.data.document.SearchLycData;
import com.wu.main.model.info.document.LycInfo;

import java.util.List;

/**
 * 搜素歌词
 */
public class SearchLycActivity extends BaseActivity
{
    private BaseListView listView;
    /**
     * Last keyword whose search succeeded. It is set only in the success callback, so after a
     * failed search the same text can be sent again.
     */
    private String keyword;
    /**
     * Stays null until the first successful result arrives, so the reset and refresh paths must
     * check for it.
     */
    private SearchLycAdapter adapter;
    private BaseEditText editText;
    @Override
    protected void initViews()
    {
        super.initViews();
        setContentView(R.layout.layout_search_lyc);
        listView = (BaseListView)findViewById(R.id.blv_list);
        listView.setOnItemClickListener(itemClickListener);
        ImageView ivBack = (ImageView)findViewById(R.id.iv_back);
        ivBack.setVisibility(View.GONE);
        editText = (BaseEditText)findViewById(R.id.bet_search);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Enter key reported with IME_NULL is handled, and because of the &&
                // order the event is read only in that case. The search runs on key down, but both
                // down and up are returned as handled.
                if(actionId == EditorInfo.IME_NULL
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                {
                    if(event.getAction() == KeyEvent.ACTION_DOWN)
                    {
                        search();
                    }
                    handled = true;
                }
                return handled;
            }
        });
        BaseTextView btvSearch = (BaseTextView)findViewById(R.id.btv_search);
        btvSearch.setText("搜索");
        btvSearch.setOnClickListener(this);
        editText.setHint("输入歌曲名");
    }

    /**
     * Created in initData, and every request made by search goes through this instance.
     */
    private SearchLycData data;
    @Override
    protected void initData()
    {
        super.initData();
        data = new SearchLycData();
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        switch (v.getId())
        {
            case R.id.btv_search:
                search();
                break;
            default:
                break;
        }
    }

    private void search()
    {
        String searchKey = editText.getText().toString();
        // Text made only of whitespace, such as "  ", trims to empty and is dropped without a
        // request. Otherwise the trimmed text is what gets searched.
        if(!TextUtils.isEmpty(searchKey) && !TextUtils.isEmpty(searchKey.trim()))
        {
            search(searchKey.trim());
        }
    }

    public static void open(Context context)
    {
        Intent intent = new Intent(context,SearchLycActivity.class);
        context.startActivity(intent);
    }

    private void search(final String keyword)
    {
        // An empty keyword sends no request and clears the list, but only if an adapter has
        // already been created.
        if(TextUtils.isEmpty(keyword))
        {
            if(null != adapter)
            {
                adapter.reset();
            }
        }
        else
        {
            // If the keyword matches the last successful one, no request is sent. For example,
            // after "abc" succeeds, searching "abc " trims to "abc" and does nothing.
            if(!keyword.equals(this.keyword))
            {
                data.getLyc(this, keyword, new SearchLycData.ISearchLyc() {
                    @Override
                    public void onSearchResult(boolean isSuccess, List<LycInfo> lycInfos) {
                        if(isSuccess)
                        {
                            // The keyword is recorded only once results have come back, so the
                            // duplicate check above compares against shown results.
                            SearchLycActivity.this.keyword = keyword;
                            refreshData(lycInfos);
                        }
                    }
                });
            }
        }
    }

    private void refreshData(List<LycInfo> lycInfoList)
    {
        // The list is hidden when the result has no items and shown otherwise, and the adapter is
        // still updated in both cases.
        if(!CollectionUtils.isEmpty(lycInfoList))
        {
            this.listView.setVisibility(View.VISIBLE);
        }
        else
        {
            this.listView.setVisibility(View.GONE);
        }

        // The first result builds the adapter and attaches it to the list, and later results only
        // refresh its data.
        if(adapter == null)
        {
            adapter = new SearchLycAdapter(this);
            adapter.setData(lycInfoList);
            listView.setAdapter(adapter);
        }
        else {
            adapter.refresh(lycInfoList);
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // The row's item is taken from the list's adapter by position, and a null item opens
            // nothing.
            LycInfo lycInfo = (LycInfo)parent.getItemAtPosition(position);
            if(null != lycInfo)
            {
                RecordActivity.open(SearchLycActivity.this,lycInfo.getLyric());
            }
        }
    };
}
