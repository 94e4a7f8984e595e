/*
 * Lists intonation practice results as rows of step name and whole-number score, and colours each
 * score by whether it reaches the standard given at construction. The list and the standard are
 * fixed once the adapter is built, and no method replaces them.
 */
package com.wu.main.controller.adapters.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.entity.course.CourseIntonationPractiseResult;
import com.dravoza.haochang.widget.textview.NumberTextView;

import java.util.List;

public class CourseIntonationRestAdapter extends BaseAdapter{

    private int size = 0;
    private Context mContext;
    private List<CourseIntonationPractiseResult> list;
    private int standard;

    public CourseIntonationRestAdapter(Context context, List<CourseIntonationPractiseResult> list, int standard){
        this.mContext = context;
        this.list = list;
        this.standard = standard;
        // The count is taken once here, so getCount keeps this value even if the list later grows
        // or shrinks.
        size = this.list == null ? 0 : this.list.size();
    }

    @Override
    public int getCount() {
        return size;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is, and both text views are looked up again on every bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_course_intonation_rest, parent, false);
        }
        BaseTextView mBtvPosition = (BaseTextView) convertView.findViewById(R.id.btv_position);
        NumberTextView mBtvScore = (NumberTextView) convertView.findViewById(R.id.btv_score);

        //数据绑定
        CourseIntonationPractiseResult result = list.get(position);
        mBtvPosition.setText(result.getStepName());
        // The comparison is >=, so a score equal to the standard counts as reaching it: with
        // standard 60, a score of 60 gets subcolor and 59.9 gets r2.
        if(result.getScore() >= standard){
            mBtvScore.setTextColor(mContext.getResources().getColor(R.color.subcolor));
        }else{
            mBtvScore.setTextColor(mContext.getResources().getColor(R.color.r2));
        }
        // The int cast drops any fraction, so 59.9 is drawn as 59 but was still coloured as below
        // 60.
        mBtvScore.setText(String.valueOf((int)result.getScore()));
        return convertView;
    }
}
