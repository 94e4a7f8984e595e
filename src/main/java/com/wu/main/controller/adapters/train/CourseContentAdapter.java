/*
 * Fills a ListView with class introductions, showing a formatted ordinal and name line plus the
 * introduction text. The list passed in is kept as given rather than copied, so changes to it
 * appear once the list is refreshed.
 */
package com.wu.main.controller.adapters.train;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.model.info.train.TrainClassIntroductionInfo;

import java.util.ArrayList;

public class CourseContentAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    private ArrayList<TrainClassIntroductionInfo> dataSource;

    public CourseContentAdapter(Context context, ArrayList<TrainClassIntroductionInfo> dataSource) {
        this.context = context;
        this.dataSource = dataSource;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getItem and getView are never asked for rows.
        return dataSource == null ? 0 : dataSource.size();
    }

    @Override
    public TrainClassIntroductionInfo getItem(int position) {
        return dataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;

        if (view == null) {
            view = layoutInflater.inflate(R.layout.item_course_content, parent, false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        TrainClassIntroductionInfo info = getItem(position);
        // A null entry binds nothing, so a recycled row keeps its earlier text.
        if (info != null) {
            viewHolder.nameTv.setText(context.getString(R.string.class_intro_format, info.getOrdinal(), info.getName()));
            viewHolder.introTv.setText(info.getIntroduction());
        }

        return view;
    }

    class ViewHolder {
        private BaseTextView nameTv, introTv;

        public ViewHolder(View view) {
            nameTv = (BaseTextView) view.findViewById(R.id.nameTv);
            introTv = (BaseTextView) view.findViewById(R.id.introTv);
        }
    }
}
