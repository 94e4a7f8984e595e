/*
 * Lists city names as text rows in a ListView. The constructor copies the given names into a
 * private list. getView fills each row through a holder kept as the row view's tag. A selected
 * name is stored next to the list and replaced through setSelectName.
 */
package com.wu.main.controller.adapters.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Silences the lint warning about inflating with a null parent, which getView does.
 */
@SuppressLint("InflateParams")
public class ChooseCityAdapter extends BaseAdapter {
    Context context = null;
    /**
     * Copied from the constructor argument. A null argument leaves it empty.
     */
    private final List<String> data = new ArrayList<String>();
    private String selectName = "";
    private LayoutInflater mInflater = null;

    public ChooseCityAdapter(Context context,
                             List<String> data, String selectName) {
        super();
        this.data.clear();
        if(data != null ){
            this.data.addAll(data);
        }
        this.selectName = selectName;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public String getItem(int position) {
        // Positions out of range give null rather than an exception.
        if (position < 0 || position >= getCount()) {
            return null;
        }
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setSelectName(String selectName) {
        this.selectName = selectName;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position >= getCount()) {
            return null;
        }
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflated with no parent, so layout attributes on the item's root element are not
            // applied by the list.
            convertView = mInflater.inflate(R.layout.choose_city_item, null);
            viewHolder = new ViewHolder();
            viewHolder.cityName = (BaseTextView) convertView
                    .findViewById(R.id.city_name);
            // The holder is stored as the tag so that recycled rows skip the findViewById lookup.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.cityName.setText(getItem(position));
        return convertView;
    }

    private class ViewHolder {
        BaseTextView cityName;
    }
}
