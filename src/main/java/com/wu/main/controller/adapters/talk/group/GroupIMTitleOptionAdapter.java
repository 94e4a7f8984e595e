/*
 * Backs a BaseAdapter list of options, each row showing the option's image resource and name. Rows
 * reuse the recycled convertView when one is supplied, and only the first row hides its separator
 * line.
 */
package com.wu.main.controller.adapters.talk.group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;

import java.util.List;

public class GroupIMTitleOptionAdapter extends BaseAdapter {
    private Context context;
    private List<GroupTitleOption> list;

    public GroupIMTitleOptionAdapter(Context context, List<GroupTitleOption> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null or empty list gives zero rows, so getItem is never called for any position.
        return CollectionUtils.isEmpty(list) ? 0 : list.size();
    }

    @Override
    public GroupTitleOption getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The option's image resource id also serves as its item id, so two options with the same
        // image share an id.
        return getItem(position).resId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_im_title_option, parent, false);
        }

        GroupTitleOption option = list.get(position);
        ((ImageView) convertView.findViewById(R.id.iv_image)).setImageResource(option.resId);

        ((BaseTextView) convertView.findViewById(R.id.btv_name)).setText(option.name);
        // Hiding the line on the first row only leaves lines between rows but none above the top
        // row.
        convertView.findViewById(R.id.v_line).setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        return convertView;
    }

    public static class GroupTitleOption {
        private int resId;
        private String name;

        public GroupTitleOption(int resId, String name) {
            this.resId = resId;
            this.name = name;
        }

    }
}
