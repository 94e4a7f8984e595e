package com.wu.main.controller.adapters.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.model.info.setting.SettingInfo;

import java.util.List;

/**
 * 设置列表：rows come in groups; type 0 opens a group (a gap above it), type 2 closes one (no
 * divider below it). The row id is the SettingInfo's itemId.
 */
public class SettingListAdapter extends BaseAdapter {

    private Context context;
    private List<SettingInfo> list;

    public SettingListAdapter(Context context, List<SettingInfo> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Puts info in place of the row with the same itemId; an unknown itemId changes nothing.
     */
    public void replaceData(SettingInfo info) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getItemId() == info.getItemId()) {
                list.set(i, info);
                notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public SettingInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return list.get(position).getItemId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.setting_item_layout, parent, false);
        }
        SettingInfo info = list.get(position);
        convertView.findViewById(R.id.v_space).setVisibility(info.getType() == 0 ? View.VISIBLE : View.GONE);
        convertView.findViewById(R.id.v_line).setVisibility(info.getType() == 2 ? View.GONE : View.VISIBLE);
        ((BaseTextView) convertView.findViewById(R.id.btv_title)).setText(info.getTitle());
        ((BaseTextView) convertView.findViewById(R.id.btv_sub_title)).setText(info.getSubTitle());
        return convertView;
    }
}
