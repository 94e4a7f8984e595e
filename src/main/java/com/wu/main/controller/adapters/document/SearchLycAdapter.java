/*
 * Holds lyric search results. setData only swaps the internal rows, refresh also notifies the
 * list, and reset clears it through refresh(null). After setData alone, the view stays unaware of
 * the change until a later notifyDataSetChanged.
 */
package com.wu.main.controller.adapters.document;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.model.info.document.LycInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 歌词搜索结果：song name and singer of each lyric found.
 */
public class SearchLycAdapter extends BaseAdapter {

    /**
     * Internal copy that is never null; a null argument to setData just empties it.
     */
    private final List<LycInfo> list = new ArrayList<>();
    private Context context;

    public SearchLycAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<LycInfo> lycInfos) {
        list.clear();
        if (lycInfos != null) {
            list.addAll(lycInfos);
        }
    }

    public void refresh(List<LycInfo> lycInfos) {
        setData(lycInfos);
        notifyDataSetChanged();
    }

    /**
     * Same as refresh with no results: the rows are cleared and the list redraws.
     */
    public void reset() {
        refresh(null);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public LycInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Recycled rows are reused, and both texts are bound again each time.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search_lyc, parent, false);
        }
        LycInfo lycInfo = list.get(position);
        ((BaseTextView) convertView.findViewById(R.id.btv_song_name)).setText(lycInfo.getName());
        ((BaseTextView) convertView.findViewById(R.id.btv_singer_name)).setText(lycInfo.getSingerName());
        return convertView;
    }
}
