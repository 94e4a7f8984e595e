/*
 * Shows a list of training courses. Each row has a name, a cover picked from training type and
 * level, labels, and a star rating that appears only for joined courses. The adapter keeps its own
 * ArrayList: setData replaces its contents, addData appends, removeItem drops one row and
 * setJoinPractice flags rows as joined. Each of these calls notifyDataSetChanged after changing
 * the list so the view redraws. Rows are bound through a ViewHolder cached in the row view's tag.
 */
package com.wu.main.controller.adapters.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.widget.image.JiaoChangImageView;
import com.wu.main.R;
import com.wu.main.entity.course.TrainInfo;
import com.wu.main.entity.course.TrainType;
import com.wu.main.widget.listview.CourseLabelView;
import com.wu.main.widget.listview.CourseStarView;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程适配器
 */
public class CourseListAdapter extends BaseAdapter{

    private Context mContext;
    /**
     * setData and addData add the caller's elements to this list rather than keeping the caller's
     * list, so changing that list afterwards has no effect here.
     */
    private ArrayList<TrainInfo> data = new ArrayList<>();

    public CourseListAdapter(Context context){
        this.mContext = context;
    }

    public void setData(List<TrainInfo> data){
        // A null argument just empties the list, and the notify still runs so every row
        // disappears.
        this.data.clear();
        if(data != null) {
            this.data.addAll(data);
        }
        this.notifyDataSetChanged();
    }

    public void addData(List<TrainInfo> data){
        // A null argument is ignored and nothing redraws.
        if(data != null) {
            this.data.addAll(data);
            this.notifyDataSetChanged();
        }
    }

    /**
     * For each id, only the first row whose train id matches is flagged, then the search moves on
     * to the next id, and ids with no row are ignored. Each Integer is unboxed to an int, so
     * elements must not be null. A single redraw follows all the updates.
     */
    public void setJoinPractice(Integer... trainIds) {
        for(int trainId : trainIds) {
            for(TrainInfo trainInfo : data) {
                if(trainInfo.getTrainId() == trainId) {
                    trainInfo.setJoin(true);
                    break;
                }
            }
        }

        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public TrainInfo getItem(int position) {
        // Positions at or past the end give null instead of throwing; a negative position still
        // reaches ArrayList.get and throws.
        return position >= data.size() ? null : data.get(position);
    }

    public void removeItem(int position){
        // Out-of-range positions are ignored and nothing is redrawn.
        if(position >= 0 && position < data.size()){
            data.remove(position);
            this.notifyDataSetChanged();
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so the ids of later rows shift down by one when a row is
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){

        ViewHolder viewHolder = null;
        // A holder is created only for a freshly inflated row and stored in its tag; reused rows
        // read it back, which works because every row view comes through this branch first.
        if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_course_list_layout, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        //数据绑定
        viewHolder.bindData(data.get(position));
        return convertView;
    }

    class ViewHolder{
        private JiaoChangImageView course_cover_iv;
        private BaseTextView course_name_tv;
        private CourseLabelView mClvLabel;
        private CourseStarView mCsvStar;

        public ViewHolder(View view){
            course_cover_iv = (JiaoChangImageView) view.findViewById(R.id.course_cover_iv);
            course_name_tv = (BaseTextView) view.findViewById(R.id.course_name_tv);
            mClvLabel = (CourseLabelView) view.findViewById(R.id.labels);
            mCsvStar = (CourseStarView) view.findViewById(R.id.star);
        }

        public void bindData(TrainInfo info){
            course_name_tv.setText(info.getName());

            // Visibility is set on every path because row views are reused, and a star state from
            // one course must not carry over to another. Stars show only when the course is joined
            // and its star value is zero or more; a negative value hides them.
            if (info.isJoin()) {
                mCsvStar.setVisibility(View.VISIBLE);
                if (info.getStar() >= 0) {
                    mCsvStar.setStar(info.getStar());
                } else {
                    mCsvStar.setVisibility(View.GONE);
                }
            } else {
                mCsvStar.setVisibility(View.GONE);
            }

            // Breath courses take the sound covers and all other types take the intonation covers,
            // each as easy, normal or hard by level. A level outside the three cases leaves resId
            // at 0, which is still passed to setImageRes.
            int resId = 0;
            if (info.getTrainType() == TrainType.BREATH) {
                switch (info.getLevel()) {
                    case THRESHOLD:
                        resId = R.mipmap.course_sound_easy;
                        break;
                    case ADVANCED:
                        resId = R.mipmap.course_sound_normal;
                        break;
                    case HIGH_ORDER:
                        resId = R.mipmap.course_sound_hard;
                        break;
                }
            } else {
                switch (info.getLevel()) {
                    case THRESHOLD:
                        resId = R.mipmap.course_intonation_easy;
                        break;
                    case ADVANCED:
                        resId = R.mipmap.course_intonation_normal;
                        break;
                    case HIGH_ORDER:
                        resId = R.mipmap.course_intonation_hard;
                        break;
                }
            }
            course_cover_iv.setImageRes(resId);

            mClvLabel.setLabels(info.getTrainType(), info.getLevel(), info.getTag());
        }
    }
}
