/*
 * Lists beats with an avatar, song name and singer name, each row carrying a sing button; a tap on
 * that button looks up the beat for the row's position and passes it to the registered
 * ILrcListListener.
 */
package com.wu.main.controller.adapters.ask.lrc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.dravoza.haochang.widget.textview.ShapeButton;
import com.wu.main.R;
import com.wu.main.model.info.ask.BeatInfo;
import com.wu.main.widget.image.HeaderImageView;

import java.util.List;

public class LrcListAdapter extends BaseAdapter {
    private Context       context;
    /**
     * Held by reference from the constructor or setData, so the click handler reads whatever list
     * is current when the tap happens.
     */
    private List<BeatInfo> list;
    private ILrcListListener singListener;

    public LrcListAdapter(Context context, List<BeatInfo> list) {
        this.context = context;
        this.list = list;
    }

    public void setData(List<BeatInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public BeatInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_lrc_list, parent, false);
        }

        // Views are looked up again on each bind, since recycled rows keep no holder.
        HeaderImageView mHivHead = (HeaderImageView) convertView.findViewById(R.id.hiv_head);
        ShapeButton mSbSing = (ShapeButton) convertView.findViewById(R.id.sb_sing);
        // The row position is stored as the button tag and read back on click; it is rebound every
        // time because a recycled view may have shown another position.
        mSbSing.setTag(position);
        mSbSing.setOnClickListener(clickListener);
        BaseTextView mBtvSongName = (BaseTextView) convertView.findViewById(R.id.btv_song_name);
        BaseTextView mBtvSingerName = (BaseTextView) convertView.findViewById(R.id.btv_singer_name);

        BeatInfo beatInfo = list.get(position);
        mHivHead.setImage(beatInfo.getAvatar());
        mBtvSongName.setText(beatInfo.getName());
        mBtvSingerName.setText(beatInfo.getSingerName());

        return convertView;
    }

    private OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            // Only taps on a ShapeButton count; the tag is unboxed from Integer and indexes list,
            // so a tap on the row at position 3 hands list.get(3) to onSingClick.
            if (v instanceof ShapeButton) {
                // 演唱
                if (singListener != null) {
                    singListener.onSingClick(list.get((Integer) v.getTag()));
                }
            }
        }
    };

    public void setSingListener(ILrcListListener singListener) {
        this.singListener = singListener;
    }

    public interface ILrcListListener {
        void onSingClick(BeatInfo beat);
    }
}
