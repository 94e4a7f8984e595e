/*
 * A list adapter that shows training items, each row with a name, a cover image picked from the
 * item's training type and level, and a check box that mirrors the item's selected flag. Callers
 * replace the list with setData or append to it with addData, and both notify the attached list so
 * it redraws. getData hands back a separate list of the held items. getView reuses recycled rows
 * through a holder kept in each row's tag, so a row's child views are looked up only when it is
 * first inflated.
 */
package com.wu.main.controller.adapters.talk.group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.entity.course.TrainInfo;
import com.wu.main.entity.course.TrainType;

import java.util.ArrayList;
import java.util.List;

public class AddPracticeAdapter extends BaseAdapter {
    private final ArrayList<TrainInfo> dataSource = new ArrayList<>();
    private Context mContext;

    public AddPracticeAdapter(Context context) {
        mContext = context;
    }

    /**
     * A null or empty list is ignored with no refresh, whereas setData always clears and
     * refreshes, even when given nothing.
     */
    public void addData(List<TrainInfo> list) {
        if (!CollectionUtils.isEmpty(list)) {
            dataSource.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void setData(List<TrainInfo> list) {
        dataSource.clear();
        if (!CollectionUtils.isEmpty(list)) {
            dataSource.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * The caller gets a new ArrayList, so adding to or removing from it leaves the adapter's rows
     * unchanged; the TrainInfo objects themselves are shared.
     */
    public ArrayList<TrainInfo> getData() {
        ArrayList<TrainInfo> arrayList = new ArrayList<>();
        arrayList.addAll(dataSource);
        return arrayList;
    }

    @Override
    public int getCount() {
        return dataSource.size();
    }

    @Override
    public TrainInfo getItem(int position) {
        return dataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row's position, so it follows the place in the list rather than the
        // item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled row always carries the holder set here, which is why the cast in the else
        // branch holds for rows this adapter built.
        if (convertView==null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_add_practice, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else {
            viewHolder= (ViewHolder) convertView.getTag();
        }
        viewHolder.bindData(getItem(position));
        return convertView;
    }
    class ViewHolder {
        private ImageView course_cover_iv;
        private BaseTextView course_name_tv;
        private CheckBox check_box;

        public ViewHolder(View convertView) {
            course_cover_iv = (ImageView) convertView.findViewById(R.id.course_cover_iv);
            course_name_tv = (BaseTextView) convertView.findViewById(R.id.course_name_tv);
            check_box = (CheckBox) convertView.findViewById(R.id.check_box);
        }

        public void bindData(TrainInfo item) {
            if (item!=null){
                course_name_tv.setText(item.getName());
                // Stays 0 when the level matches none of the three cases below.
                int id=0;
                // BREATH items get the sound covers; any other type gets the intonation covers, so
                // a HIGH_ORDER breath item shows course_sound_hard.
                if (item.getTrainType() == TrainType.BREATH){//训练类型
                    switch (item.getLevel()) {
                        case THRESHOLD:
                            id=R.mipmap.course_sound_easy;
                            break;
                        case ADVANCED:
                            id=R.mipmap.course_sound_normal;
                            break;
                        case HIGH_ORDER:
                            id=R.mipmap.course_sound_hard;
                            break;

                    }
                }else {
                    switch (item.getLevel()) {
                        case THRESHOLD:
                            id=R.mipmap.course_intonation_easy;
                            break;
                        case ADVANCED:
                            id=R.mipmap.course_intonation_normal;
                            break;
                        case HIGH_ORDER:
                            id=R.mipmap.course_intonation_hard;
                            break;
                    }
                }
                course_cover_iv.setImageResource(id);
                // Set on every bind, because a recycled row would otherwise keep the previous
                // item's check state.
                check_box.setChecked(item.isSelected());
            }
        }
    }
}
