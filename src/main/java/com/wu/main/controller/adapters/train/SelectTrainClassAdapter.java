/*
 * Lists training classes by workshop name in a list view. addData appends each new batch to what
 * is already held, so repeated calls grow the list. getView writes the item's workshop name into a
 * single text view.
 */
package com.wu.main.controller.adapters.train;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.model.info.train.TeacherTrainClassInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择教室 adapter
 */

public class SelectTrainClassAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private final List<TeacherTrainClassInfo> dataSource = new ArrayList<>();

    public SelectTrainClassAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
    }

    public void addData(List<TeacherTrainClassInfo> dataSource) {
        // A null or empty batch changes nothing and skips the refresh.
        if (!CollectionUtils.isEmpty(dataSource)) {
            this.dataSource.addAll(dataSource);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return dataSource.size();
    }

    @Override
    public TeacherTrainClassInfo getItem(int position) {
        return dataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = layoutInflater.inflate(R.layout.item_select_train_class, viewGroup, false);
        }
        // No holder is kept, so the text view is looked up on every bind, whether the row is
        // recycled or not.
        BaseTextView classNameTv = (BaseTextView) view.findViewById(R.id.classNameTv);
        classNameTv.setText(getItem(position).getWorkshopName());
        return view;
    }
}
