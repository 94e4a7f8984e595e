/*
 * Shows the practice search history as a list whose row 0 clears everything and whose later rows
 * each show one entry with a delete control. The history is kept in app storage under the key
 * PractiseSearchHistory as one comma-joined string. getCount re-reads and splits it into the list
 * field each time the list view asks for the row count. Deleting or clearing edits that list,
 * rewrites storage through saveSearchHistory and refreshes the view. addSearchHistory writes
 * storage directly and does not refresh the view itself.
 */
package com.wu.main.controller.adapters.course;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.utils.xmlHelper.HelperUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 练习搜索历史记录
 */

public class SearchHistoryAdapter extends BaseAdapter{
    private LayoutInflater mLayoutInflater;
    /**
     * View type of row 0. Both type values must stay between 0 and getViewTypeCount minus one.
     */
    private final int CLEAR = 0;    // 清空
    private final int HISTORY = 1; // 搜索历史
    /**
     * Entries from oldest to newest, reloaded from storage on every getCount and addSearchHistory
     * call; getItem and the delete listener read this copy.
     */
    private List<String> list;

    public SearchHistoryAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        String searchHistory = HelperUtils.getHelperAppInstance().getSValue("PractiseSearchHistory", "");
        if (!TextUtils.isEmpty(searchHistory)) {
            // String.split drops trailing empty strings, so the trailing comma written by
            // saveSearchHistory adds no entry. Empty strings between two commas do stay in the
            // list.
            list = new ArrayList<>(Arrays.asList(searchHistory.split(",")));
            if (list != null && list.size() != 0) {
                // The extra row is the clear row at position 0, so a stored "a,b" gives 3 rows.
                return list.size() + 1;
            } else {
                return 0;
            }
        }
        return 0;
    }

    @Override
    public String getItem(int position) {
        String item = "";
        // Positions run one ahead of list indexes because row 0 is the clear row. Position 0, or
        // any position past the end, yields an empty string; with [a, b], position 2 gives b.
        if (position - 1 >= 0 && position - 1 <= list.size() - 1) {
            item = list.get(position - 1);
        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return (position == 0 ? CLEAR : HISTORY);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // Rows are inflated fresh on every call instead of reusing convertView, so each row's tag
        // and listener always match its current position.
        if (getItemViewType(position) == CLEAR) {
            view = mLayoutInflater.inflate(R.layout.item_search_history_clear, parent, false);
            View mClearLayout = view.findViewById(R.id.clear_layout);
            mClearLayout.setOnClickListener(clickListener);
        } else {
            view = mLayoutInflater.inflate(R.layout.item_search_history, parent, false);
            BaseTextView mTextView = (BaseTextView) view.findViewById(R.id.text_view);
            View mDeleteLayout = view.findViewById(R.id.delete_layout);
            String text = getItem(position);
            // The shared listener reads this tag to know which entry to remove.
            mDeleteLayout.setTag(position);
            mTextView.setText(text);
            mDeleteLayout.setOnClickListener(clickListener);
        }
        return view;
    }

    /**
     * 删除单条或清空历史记录
     */
    private OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            switch (v.getId()) {
                case R.id.delete_layout:
                    // The tag holds the row position, so the list index is one less. The removal
                    // acts on the list loaded by the most recent getCount.
                    int position = (int) v.getTag();
                    list.remove(position - 1);
                    saveSearchHistory();
                    break;

                case R.id.clear_layout:
                    list.clear();
                    saveSearchHistory();
                    break;
            }
        }
    };

    /**
     * 保存搜索历史
     */
    private void saveSearchHistory() {
        // Each non-empty entry is written followed by a comma, so [a, b] becomes "a,b,". An empty
        // list writes an empty string, after which getCount returns 0.
        StringBuilder stringBuilder = new StringBuilder("");
        if (!CollectionUtils.isEmpty(list)) {
            for (String str : list) {
                if (!TextUtils.isEmpty(str)) {
                    stringBuilder.append(str).append(",");
                }
            }
        }

        HelperUtils.getHelperAppInstance().setValue("PractiseSearchHistory", stringBuilder.toString());
        notifyDataSetChanged();
    }

    /**
     * 添加历史搜索记录
     */
    public void addSearchHistory(String history) {
        boolean same = false;
        String searchHistory;
        StringBuilder stringBuilder = new StringBuilder("");
        String deleteHead = "";
        String stored = HelperUtils.getHelperAppInstance().getSValue("PractiseSearchHistory", "");
        // Reloads from storage instead of trusting the field, so the field and storage agree
        // before the new entry is added.
        list = TextUtils.isEmpty(stored) ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(stored.split(",")));

        if (!CollectionUtils.isEmpty(list)) {
            for (int i = 0; i < list.size(); i++) {
                searchHistory = list.get(i);
                if (!TextUtils.isEmpty(searchHistory)) {
                    if (i == 0 && list.size() >= 10) {
                        /** 如果搜索历史达到10条，删除最旧的数据 */
                        deleteHead = searchHistory;
                    }

                    // Entries are copied up to and including any match. The copy is written only
                    // when there is no match.
                    stringBuilder.append(searchHistory).append(",");

                    // The match ignores case. A repeated search leaves the stored order and
                    // content unchanged.
                    if (searchHistory.equalsIgnoreCase(history)) {
                        same = true;
                        break;
                    }
                }
            }
        }
        if (!same) {
            if (!TextUtils.isEmpty(deleteHead)) {
                // Cuts the oldest entry and its comma from the front. For example, ten stored
                // entries a..j plus "k" build "a,...,j,", lose "a," and end as "b,...,j,k", which
                // is still ten entries.
                if (stringBuilder.length() >= deleteHead.length() + 1) {
                    stringBuilder.delete(0, deleteHead.length() + 1);
                }
            }
            stringBuilder.append(history);
            HelperUtils.getHelperAppInstance().setValue("PractiseSearchHistory",stringBuilder.toString());
        }
    }
}
