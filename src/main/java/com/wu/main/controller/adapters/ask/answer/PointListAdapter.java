/*
 * Shows a list of point names, one text row each with a bottom divider line; setData replaces the
 * rows with a copy of the given list and getView binds a recycled row through its ViewHolder.
 */
package com.wu.main.controller.adapters.ask.answer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.model.info.ask.PointInfo;

import java.util.ArrayList;

/**
 * Description:
 * 解答问题 点拨列表适配器
 */

public class PointListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Left inset of the divider in pixels, read once from the padding_large dimension.
     */
    private int marginLeft;

    public PointListAdapter(Context context) {
        this.mContext = context;
        marginLeft = mContext.getResources().getDimensionPixelOffset(R.dimen.padding_large);
    }

    private ArrayList<PointInfo> mList = new ArrayList<>();

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public PointInfo getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_point_item, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.pointNameTv.setText(mList.get(position).getName());
        final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.bottomLineView.getLayoutParams();
        // Every divider but the last is indented by marginLeft and the last row's starts at 0, so
        // with three points rows 0 and 1 are inset and row 2 runs full width. The margin is set on
        // each bind because a recycled row may carry the other value.
        layoutParams.setMargins(position == getCount() - 1 ? 0 : marginLeft, 0, 0, 0);
        return convertView;
    }

    public void setData(ArrayList<PointInfo> data) {
        // Copies the list, so later changes to the caller's list do not reach the adapter until
        // setData is called again.
        mList = new ArrayList<>(data);
        notifyDataSetChanged();
    }

    class ViewHolder {
        BaseTextView pointNameTv;
        View         bottomLineView;

        public ViewHolder(View view) {
            pointNameTv = (BaseTextView) view.findViewById(R.id.point_name_tv);
            bottomLineView = view.findViewById(R.id.bottom_line_view);
        }
    }
}
