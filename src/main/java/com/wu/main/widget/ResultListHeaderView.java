/*
 * Shows a course result header with three columns of pass count, fail count and pass percentage:
 * the current result and up to two history records, with up or down arrows comparing neighbouring
 * percentages. init inflates the layout and caches every child view. setCurrentGrade fills the
 * current column and stores its percentage in percent. bindData then fills the history columns and
 * compares against that stored value, so setCurrentGrade must run first for the current arrow to
 * reflect this result.
 */
package com.wu.main.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.dravoza.haochang.widget.textview.NumberTextView;
import com.wu.main.R;
import com.wu.main.app.utils.TimeUtils;
import com.wu.main.entity.course.CourseResult;
import com.wu.main.model.info.course.TrainHistoryResultModel;

import java.util.ArrayList;

/**
 * description: 课程结果页面ListView HeaderView 展示对比结果数据
 */

public class ResultListHeaderView extends LinearLayout {

    public ResultListHeaderView(Context context) {
        super(context);
        init();
    }

    public ResultListHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ResultListHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private Context mContext;
    private BaseTextView mTabTitle;

    /**
     * Called by every constructor. The inflated layout becomes the single child of this
     * LinearLayout, and each lookup below searches it, so an id missing from
     * layout_course_result_header leaves its field null.
     */
    private void init() {
        mContext = getContext();
        addView(LayoutInflater.from(mContext).inflate(R.layout.layout_course_result_header, null));

        mTabTitle = (BaseTextView) findViewById(R.id.intro_flag_tv);

        current_tab_head = (BaseTextView) findViewById(R.id.current_tab_head);
        current_pass_count_tv = (NumberTextView) findViewById(R.id.current_pass_count_tv);
        current_not_pass_count_tv = (NumberTextView) findViewById(R.id.current_not_pass_count_tv);
        current_pass_percent = (NumberTextView) findViewById(R.id.current_pass_percent);
        current_result_flag = (ImageView) findViewById(R.id.current_result_flag);

        lastGradeLayout = (LinearLayout) findViewById(R.id.last_grade_layout);
        last_tab_head = (BaseTextView) findViewById(R.id.last_tab_head);
        last_pass_count_tv = (NumberTextView) findViewById(R.id.last_pass_count_tv);
        last_not_pass_count_tv = (NumberTextView) findViewById(R.id.last_not_pass_count_tv);
        last_pass_percent = (NumberTextView) findViewById(R.id.last_pass_percent);
        last_result_flag = (ImageView) findViewById(R.id.last_result_flag);

        earlierGradeLayout = (LinearLayout) findViewById(R.id.earlier_grade_layout);
        earlier_tab_head = (BaseTextView) findViewById(R.id.earlier_tab_head);
        earlier_pass_count_tv = (NumberTextView) findViewById(R.id.earlier_pass_count_tv);
        earlier_not_pass_count_tv = (NumberTextView) findViewById(R.id.earlier_not_pass_count_tv);
        earlier_pass_percent = (NumberTextView) findViewById(R.id.earlier_pass_percent);
        earlier_result_flag = (ImageView) findViewById(R.id.earlier_result_flag);
        bottom_line = findViewById(R.id.bottom_line);
    }

    private BaseTextView current_tab_head;
    private NumberTextView current_pass_count_tv;
    private NumberTextView current_not_pass_count_tv;
    private NumberTextView current_pass_percent;
    private ImageView current_result_flag;

    private LinearLayout lastGradeLayout;

    private BaseTextView last_tab_head;
    private NumberTextView last_pass_count_tv;
    private NumberTextView last_not_pass_count_tv;
    private NumberTextView last_pass_percent;
    private ImageView last_result_flag;

    private LinearLayout earlierGradeLayout;

    private BaseTextView earlier_tab_head;
    private NumberTextView earlier_pass_count_tv;
    private NumberTextView earlier_not_pass_count_tv;
    private NumberTextView earlier_pass_percent;
    private ImageView earlier_result_flag;
    private View bottom_line;

    /**
     * Current pass percentage kept for bindData's comparison; it stays -1 until setCurrentGrade
     * has run.
     */
    private int percent = -1;

    public void setTabTitle(@NonNull String strTabTitle) {
        mTabTitle.setText(strTabTitle);
    }

    /**
     * The percentage is passes over total, truncated by the int cast; for example 2 passes and 1
     * fail give 66.67, shown as 66.
     */
    public void setCurrentGrade(CourseResult result) {
        current_tab_head.setText("本次");
        int currentPass = result.getPassCount();
        int currentFail = result.getNotPassCount();
        current_pass_count_tv.setText(String.valueOf(currentPass));
        current_not_pass_count_tv.setText(String.valueOf(currentFail));
        // A zero total would divide by zero, so it is reported as 0 percent instead.
        if (currentPass + currentFail != 0) {
            percent = (int) (currentPass * 100f / (currentPass + currentFail));
        } else {
            percent = 0;
        }
        current_pass_percent.setText(String.format(mContext.getString(R.string.course_breath_result_pass_percent), percent));
    }

    /**
     * Index 0 of list feeds the last column and index 1 the earlier column. An empty list hides
     * both columns. Any size above 2 reaches the default branch and changes nothing.
     */
    public void bindData(ArrayList<TrainHistoryResultModel> list) {
        if (CollectionUtils.isEmpty(list)) {
            earlierGradeLayout.setVisibility(View.GONE);
            lastGradeLayout.setVisibility(View.GONE);
        } else {
            int size = list.size();

            TrainHistoryResultModel listResult;
            // -1 marks a column that was not filled; the earlier arrow check below relies on real
            // percentages being 0 or more.
            int lastPercent = -1;
            int earlierPercent = -1;
            switch (size) {

                // No break: after filling the earlier column this case falls through to case 1, so
                // a two-item list fills both columns and earlierPercent is already set when the
                // arrows are decided.
                case 2: {
                    // 本次 最后 最前
                    listResult = list.get(1);
                    earlierGradeLayout.setVisibility(View.VISIBLE);
                    earlier_tab_head.setText(TimeUtils.getCommonFormatTime(mContext, listResult.getCreateTime()));
                    earlier_pass_count_tv.setText(String.valueOf(listResult.getPassCount()));
                    earlier_not_pass_count_tv.setText(String.valueOf(listResult.getNoPassCount()));
                    earlierPercent = listResult.getPercent();
                    earlier_pass_percent.setText(String.format(mContext.getString(R.string.course_breath_result_pass_percent), earlierPercent));
                }
                case 1: {
                    // 本次 最后
                    listResult = list.get(0);
                    lastGradeLayout.setVisibility(View.VISIBLE);
                    last_tab_head.setText(TimeUtils.getCommonFormatTime(mContext, listResult.getCreateTime()));
                    last_pass_count_tv.setText(String.valueOf(listResult.getPassCount()));
                    last_not_pass_count_tv.setText(String.valueOf(listResult.getNoPassCount()));
                    lastPercent = listResult.getPercent();
                    last_pass_percent.setText(String.format(mContext.getString(R.string.course_breath_result_pass_percent), lastPercent));
                    // Up arrow if this result beat the last record, down if it was worse; for
                    // example percent 75 against lastPercent 60 shows up. Equal values leave the
                    // flag as it was, since it is never hidden here.
                    if (percent != lastPercent) {
                        current_result_flag.setVisibility(View.VISIBLE);
                        current_result_flag.setImageResource((percent > lastPercent) ? R.mipmap.course_result_up : R.mipmap.course_result_down);
                    }

                    // True only when case 2 ran, so a one-item list never puts an arrow on the
                    // last column.
                    if (earlierPercent >= 0) {
                        // 最前成绩和最后成绩不一样
                        if (lastPercent != earlierPercent) {
                            last_result_flag.setVisibility(View.VISIBLE);
                            last_result_flag.setImageResource((lastPercent > earlierPercent) ? R.mipmap.course_result_up : R.mipmap.course_result_down);
                        }
                    }
                    break;
                }
                default: {

                }
            }
        }
    }

    /**
     * Only the bottom_line view is shown or hidden.
     */
    public void setFooterDividersEnabled(boolean enabled) {
        bottom_line.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }
}
