/*
 * Shows intonation practice attempts in a RecyclerView, one item per attempt. Each item has a
 * trend view that plots the attempt's score together with the scores of the attempts before and
 * after it. Width, index visibility and the standard are applied when a view holder is created, so
 * setItemWidth and setShowIndexTv need to be called before holders are built. Clicking an item's
 * index text passes that item's result to the listener registered through
 * setOnItemIndexClickListener.
 */
package com.wu.main.controller.adapters.course;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.utils.DigitalUtils;
import com.wu.main.entity.course.CourseIntonationPractiseResult;
import com.wu.main.widget.view.PracticeResultTrendView;

import java.util.ArrayList;
import java.util.List;

public class PracticeIntonationResultAdapter extends RecyclerView.Adapter<PracticeIntonationResultAdapter.ResultItemViewHolder>{

    private Context context;
    /**
     * Starts as an empty list, so getItemCount works even when the constructor is given null or an
     * empty list.
     */
    private List<CourseIntonationPractiseResult> intonationResultList = new ArrayList<>();
    private int itemWidth;
    private int mStandard;
    private boolean showIndexTv = true;
    private IOnItemIndexClickListener mOnItemIndexClickListener;

    public PracticeIntonationResultAdapter(Context context, List<CourseIntonationPractiseResult> list, int standard){
        this.context = context;
        // A non-empty list is kept as the same object, so later changes to it show once the
        // adapter is notified. A null or empty argument is not kept, so items added to it later
        // never appear here.
        if(!CollectionUtils.isEmpty(list)){
            intonationResultList = list;
        }
        this.mStandard = standard;
    }

    public void setItemWidth(int width){
        this.itemWidth = width;
    }

    @Override
    public ResultItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ResultItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_practice_result_intonation, parent, false));
    }

    @Override
    public void onBindViewHolder(ResultItemViewHolder holder, int position) {
        holder.bindData(position);
    }

    @Override
    public int getItemCount() {
        return intonationResultList.size();
    }

    public void setShowIndexTv(boolean showIndexTv){
        this.showIndexTv = showIndexTv;
    }

    public class ResultItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private BaseTextView index_tv;
        private PracticeResultTrendView trendView;
        private CourseIntonationPractiseResult currentResult;

        public ResultItemViewHolder(View view) {
            super(view);
            // The width is written into the inflated view's layout params, so setItemWidth must
            // already have been called; otherwise the default of 0 is used.
            view.getLayoutParams().width = itemWidth;
            trendView = (PracticeResultTrendView) view.findViewById(R.id.trend_view);
            index_tv = (BaseTextView) view.findViewById(R.id.index_tv);
            index_tv.setVisibility(showIndexTv ? View.VISIBLE : View.GONE);
            // The trend view is set up once per holder with a fixed first argument and the
            // standard given to the adapter.
            trendView.initView(100, mStandard);
            // Only the index text listens for clicks, so an item whose index is hidden cannot be
            // clicked.
            index_tv.setOnClickListener(this);
        }

        public void bindData(int pos){
            if(showIndexTv){
                index_tv.setText("第" + (pos + 1) + "次");
            }
            CourseIntonationPractiseResult leftResult = null;
            currentResult = intonationResultList.get(pos);
            CourseIntonationPractiseResult rightResult = null;

            if(pos - 1 >= 0){
                leftResult = intonationResultList.get(pos - 1);
            }

            if(pos + 1 < getItemCount()){
                rightResult = intonationResultList.get(pos + 1);
            }

            // -1 stands for a missing neighbour: the first item has no previous score and the last
            // has no next one, so a single attempt gets -1 on both sides.
            float lastValue = -1;
            float nextValue = -1;
            if(leftResult != null){
                // Every score, neighbours and current alike, goes through DigitalUtils.scoreFormat
                // and Float.valueOf, so all three reach the trend view formatted the same way.
                lastValue = Float.valueOf(DigitalUtils.scoreFormat(leftResult.getScore()));
            }

            if(rightResult != null){
                nextValue = Float.valueOf(DigitalUtils.scoreFormat(rightResult.getScore()));
            }
            trendView.initData(lastValue, Float.valueOf(DigitalUtils.scoreFormat(currentResult.getScore())), nextValue);
        }

        @Override
        public void onClick(View v) {
            // currentResult is whatever this holder last bound, so the listener gets the attempt
            // the item shows now.
            if(mOnItemIndexClickListener != null){
                mOnItemIndexClickListener.onItemIndexClick(currentResult);
            }
        }
    }

    public PracticeIntonationResultAdapter setOnItemIndexClickListener(IOnItemIndexClickListener listener){
        this.mOnItemIndexClickListener = listener;
        return this;
    }

    public interface IOnItemIndexClickListener{
        void onItemIndexClick(CourseIntonationPractiseResult result);
    }
}
