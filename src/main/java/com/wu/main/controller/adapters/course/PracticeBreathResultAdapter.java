/*
 * Shows breath practice attempts in a RecyclerView, one item per attempt, each with trend views
 * for stability, power and time. Every item draws its own values next to those of the attempts
 * before and after it, so what an item shows depends on its neighbours in the list. Item width,
 * index visibility and the three test values are read when a view holder is created, so
 * setItemWidth and setShowIndexTv must be called before holders are built. Clicking an item's
 * index text passes that item's result to the listener set through setOnItemIndexClickListener.
 */
package com.wu.main.controller.adapters.course;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.utils.CourseUtils;
import com.wu.main.entity.course.CourseBreathPractiseResult;
import com.wu.main.widget.view.PracticeResultTrendView;

import java.util.List;

public class PracticeBreathResultAdapter extends RecyclerView.Adapter<PracticeBreathResultAdapter.ResultItemViewHolder> {

    private List<CourseBreathPractiseResult> list;
    private Context context;
    private int itemWidth;
    /**
     * Passed to the time, stability and power trend views' initView respectively when each holder
     * is created.
     */
    private int testTime, testStability, testPower;
    private IOnItemIndexClickListener mOnItemIndexClickListener;
    /**
     * Read for visibility when a holder is created and for the text when it is bound; changing it
     * later leaves existing holders with their old visibility.
     */
    private boolean showIndexTv = true;

    public PracticeBreathResultAdapter(Context context, List<CourseBreathPractiseResult> list, int testTime, int testStability, int testPower){
        this.context = context;
        this.list = list;
        this.testTime = testTime;
        this.testStability = testStability;
        this.testPower = testPower;
    }

    @Override
    public ResultItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ResultItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_practice_result, parent, false));
    }

    @Override
    public void onBindViewHolder(ResultItemViewHolder holder, int position) {
        holder.bindData(position);
    }

    @Override
    public int getItemCount() {
        // size() is called on the list as given, so it must not be null.
        return list.size();
    }

    public void setShowIndexTv(boolean showIndexTv){
        this.showIndexTv = showIndexTv;
    }

    public class ResultItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private BaseTextView index_tv;
        private PracticeResultTrendView powerTrendView, stabilityTrendView, timeTrendView;
        private CourseBreathPractiseResult currentResult;

        public ResultItemViewHolder(View view) {
            super(view);
            // Sets the width on the inflated view's layout params, so setItemWidth must already
            // have been called; otherwise the default of 0 is used as is.
            view.getLayoutParams().width = itemWidth;
            index_tv = (BaseTextView) view.findViewById(R.id.index_tv);
            index_tv.setVisibility(showIndexTv ? View.VISIBLE : View.GONE);
            // Only the index text listens for clicks, so an item whose index is hidden cannot be
            // clicked.
            index_tv.setOnClickListener(this);

            stabilityTrendView = (PracticeResultTrendView) view.findViewById(R.id.stability_trend_view);
            // Each trend view is set up once per holder with a fixed first argument and the
            // adapter's matching test value; bindData later only feeds it data.
            stabilityTrendView.initView(100, testStability); //稳定性tab

            powerTrendView = (PracticeResultTrendView) view.findViewById(R.id.power_trend_view);
            powerTrendView.initView(CourseUtils.BREATH_POWER_MAX, testPower); //力度tab

            timeTrendView = (PracticeResultTrendView) view.findViewById(R.id.time_trend_view);
            timeTrendView.initView(20, testTime); //时间Tab
        }

        public void bindData(int pos){
            if(showIndexTv){
                // Positions are shown 1-based, so position 0 reads "第1次".
                index_tv.setText("第" + (pos + 1) + "次");
            }
            CourseBreathPractiseResult leftResult = null;
            currentResult = list.get(pos);
            CourseBreathPractiseResult rightResult = null;

            if(pos - 1 >= 0){
                leftResult = list.get(pos - 1);
            }

            if(pos + 1 < getItemCount()){
                rightResult = list.get(pos + 1);
            }

            // -1 marks a missing neighbour. With three attempts, position 0 gets -1 for every left
            // value, position 2 gets -1 for every right value, and position 1 gets real values on
            // both sides.
            float leftStability = -1.0F;
            float leftPower = -1.0F;
            float leftTime = -1.0F;
            float rightStability = -1.0F;
            float rightPower = -1.0F;
            float rightTime = -1.0F;

            if(leftResult != null){
                leftStability = leftResult.getStability();
                leftPower = leftResult.getPower();
                leftTime = leftResult.getTimeInt();
            }

            if(rightResult != null){
                rightStability = rightResult.getStability();
                rightPower = rightResult.getPower();
                rightTime = rightResult.getTimeInt();
            }
            stabilityTrendView.initData(leftStability, currentResult.getStability(), rightStability);
            powerTrendView.initData(leftPower, currentResult.getPower(), rightPower);
            timeTrendView.initData(leftTime, currentResult.getTimeInt(), rightTime);
        }

        @Override
        public void onClick(View v) {
            // currentResult is the result last bound to this holder, so a recycled holder reports
            // the attempt it now shows.
            if(mOnItemIndexClickListener != null){
                mOnItemIndexClickListener.onItemIndexClick(currentResult);
            }
        }
    }

    public void setItemWidth(int itemWidth){
        this.itemWidth = itemWidth;
    }

    /**
     * Returns the adapter so the call can be chained.
     */
    public PracticeBreathResultAdapter setOnItemIndexClickListener(IOnItemIndexClickListener listener){
        this.mOnItemIndexClickListener = listener;
        return this;
    }

    public interface IOnItemIndexClickListener{
        void onItemIndexClick(CourseBreathPractiseResult result);
    }
}
