/*
 * Turns a list of share platforms into rows inflated from share_item, each showing the platform's
 * icon resource and name.
 */
package com.wu.main.controller.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.tools.thirdparty.qq_sina_wechat.PlatformInfo;

import java.util.List;

/**
 * 分享平台：icon and name of each platform, in the caller's list order (positions index it).
 */
public class SharePlatformAdapter extends BaseAdapter {

    private Context context;
    private List<PlatformInfo> list;

    /**
     * The list is held by reference, so later changes to it appear after notifyDataSetChanged; a
     * null list gives zero rows.
     */
    public SharePlatformAdapter(Context context, List<PlatformInfo> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public PlatformInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not stay with a platform if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled: a passed-in convertView is reused, and only the icon and name are
        // bound again.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.share_item, parent, false);
        }
        PlatformInfo info = list.get(position);
        ((ImageView) convertView.findViewById(R.id.iv_image)).setImageResource(info.getPlatformIcon());
        ((BaseTextView) convertView.findViewById(R.id.btv_name)).setText(info.getPlatformName());
        return convertView;
    }
}
