/*
 * Shows a numbered list of course steps and colours each row by where it lies relative to the
 * current step index. setData copies the given steps into an internal list and redraws.
 * setStepIndex only stores the index, so the colours change on the next redraw. Rows reuse a
 * ViewHolder kept in the row view's tag.
 */
package com.wu.main.controller.adapters.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.dravoza.haochang.widget.textview.NumberTextView;
import com.wu.main.R;
import com.wu.main.model.info.course.StepModel;

import java.util.ArrayList;
import java.util.List;

public class CourseStepsAdapter extends BaseAdapter{

    private final List<StepModel> list = new ArrayList<>();
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Defaults to 0, so the first step shows as current until setStepIndex is called. An index
     * outside 0 to count-1 leaves no row coloured as current: -1 makes every row later, and an
     * index of count or more makes every row earlier.
     */
    private int stepIndex;

    public CourseStepsAdapter(Context context){
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
    }

    /**
     * A null or empty argument leaves the list empty, and the list redraws in either case.
     */
    public void  setData(List<StepModel> list){
        this.list.clear();
        if(!CollectionUtils.isEmpty(list)){
            this.list.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * There is no notifyDataSetChanged here, so call it or setData afterwards to recolour rows
     * already on screen.
     */
    public void setStepIndex(int index){
        this.stepIndex = index;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public StepModel getItem(int position) {
        // Throws for positions outside the list.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            convertView = layoutInflater.inflate(R.layout.course_steps_item, parent, false);
            holder = new ViewHolder();
            holder.step_index_tv = (NumberTextView) convertView.findViewById(R.id.step_index_tv);
            holder.step_name_tv = (BaseTextView) convertView.findViewById(R.id.step_name_tv);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        StepModel info = getItem(position);

        if(info != null){

            // Together the three branches cover every position, so a recycled row always gets both
            // colours reset: the current step in subcolor, earlier steps in black_huge and later
            // steps in black_normal.
            if(position == stepIndex){
                holder.step_index_tv.setTextColor(context.getResources().getColor(R.color.subcolor));
                holder.step_name_tv.setTextColor(context.getResources().getColor(R.color.subcolor));
            }else if(position < stepIndex){
                holder.step_index_tv.setTextColor(context.getResources().getColor(R.color.black_huge));
                holder.step_name_tv.setTextColor(context.getResources().getColor(R.color.black_huge));
            }else if(position > stepIndex){
                holder.step_index_tv.setTextColor(context.getResources().getColor(R.color.black_normal));
                holder.step_name_tv.setTextColor(context.getResources().getColor(R.color.black_normal));
            }

            // Shows the 1-based position over the total, so position 2 of 5 steps reads "3/5".
            holder.step_index_tv.setText(String.format("%d/%d", (position + 1), getCount()));
            holder.step_name_tv.setText(info.getName());
        }

        return convertView;
    }

    private class ViewHolder{
        private NumberTextView step_index_tv;
        private BaseTextView step_name_tv;
    }
}
