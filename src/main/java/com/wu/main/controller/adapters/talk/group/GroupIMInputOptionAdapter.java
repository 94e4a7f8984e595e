/*
 * Feeds a grid with one cell per option, each showing the option's icon and its name. getCount
 * treats a null or empty list as zero cells. getItemId hands the icon resource id back to the
 * click listener, so options are told apart by their icon. Cells are inflated from one layout and
 * reused through convertView.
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

/**
 * Grid of the chat input's extra options (icon and name). The caller's list is kept as given.
 */
public class GroupIMInputOptionAdapter extends BaseAdapter {
    private Context context;
    private List<GroupIMInputOptionInfo> list;

    public GroupIMInputOptionAdapter(Context context, List<GroupIMInputOptionInfo> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return CollectionUtils.isEmpty(list) ? 0 : list.size();
    }

    @Override
    public GroupIMInputOptionInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the icon resource id, which the grid's click listener switches on.
        return getItem(position).resId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is refilled rather than inflated again; both the icon and the name are
        // set every time, so nothing from the cell's earlier option stays on screen.
        if (convertView == null) {
            // attachToRoot is false because the grid adds the returned view to parent itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_im_input_option, parent, false);
        }

        GroupIMInputOptionInfo option = list.get(position);
        ((ImageView) convertView.findViewById(R.id.iv_image)).setImageResource(option.resId);
        ((BaseTextView) convertView.findViewById(R.id.btv_name)).setText(option.name);
        return convertView;
    }

    /**
     * The fields are private, but the adapter reads them directly because it encloses this class.
     */
    public static class GroupIMInputOptionInfo {
        private int resId;
        private String name;

        public GroupIMInputOptionInfo(int resId, String name) {
            this.resId = resId;
            this.name = name;
        }
    }
}
