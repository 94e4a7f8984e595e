/*
 * Bottom-sheet screen showing a group practice plan parsed from a JSON string. It has a calendar
 * grid of plan days and, for the selected day, a horizontal list of the members who joined it.
 * initViews builds the views and then calls refreshPlanViewGroup. For status 0, that method picks
 * the first day that has not yet ended, fills the joined list through refreshPlan, and fills the
 * grid through refreshCalender. indexCalender holds the selected day and is shared between this
 * automatic choice and grid taps. Closing plays a slide-out animation.
 */
package com.wu.main.controller.activities.talk.group.student;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.dravoza.haochang.application.base.OnBaseItemClickListener;
import com.dravoza.haochang.tools.others.DipPxConversion;
import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.utils.JsonUtils;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.config.DeviceConfig;
import com.wu.main.app.utils.TimeUtils;
import com.wu.main.controller.adapters.plan.PlanCalenderAdapter;
import com.wu.main.controller.adapters.plan.PlanDetailAdapter;
import com.wu.main.model.info.plan.PlanDetail;
import com.wu.main.widget.listview.BaseGridView;
import com.wu.main.widget.recycleview.NoScrollRecycleView;

import java.util.List;

public class GroupPlanActivity extends BaseActivity {
    private NoScrollRecycleView mHlvPlan;
    private PlanDetailAdapter planDetailAdapter;
    private BaseGridView mBgvCalendar;
    private PlanCalenderAdapter planCalenderAdapter;
    private View mVCalender;
    private BaseTextView mVPlanNormalTip;
    private PlanDetail planDetail;
    private int indexCalender;

    /**
     * The plan travels as a JSON string extra and is parsed in receiveParam.
     */
    public static void open(Context context, String planJson) {
        context.startActivity(new Intent(context, GroupPlanActivity.class).putExtra("planJson", planJson));
    }

    @Override
    protected void receiveParam() {
        super.receiveParam();
        // JsonUtils turns the string into a JSON object, which the PlanDetail constructor reads.
        planDetail = new PlanDetail(JsonUtils.getJSONObject(getIntent().getStringExtra("planJson")));
        if (planDetail == null) {
            finish();
            return;
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.layout_group_plan);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) findViewById(R.id.ll_plan).getLayoutParams();
        // Sets the sheet to 70% of screen height; for example, a 1920 px display gives (int)(1920
        // × 0.7) = 1344 px.
        params.height = (int) (DeviceConfig.displayHeightPixels() * 0.7f);
        findViewById(R.id.iv_close).setOnClickListener(this);
        mVPlanNormalTip = (BaseTextView) findViewById(R.id.btv_practice_plan_tip);
        mHlvPlan = (NoScrollRecycleView) findViewById(R.id.hlv_plan);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mHlvPlan.setLayoutManager(layoutManager);
        mHlvPlan.setRecyclerListener(mHlvPlan.new NoScrollRecyclerListener(mHlvPlan));

        mVCalender = findViewById(R.id.rl_calender);
        mBgvCalendar = (BaseGridView) findViewById(R.id.bgv_calender);

        mBgvCalendar.setOnItemClickListener(new OnBaseItemClickListener() {
            @Override
            public void onBaseItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For a plan with status 2, tapping a day does not change the selection.
                if (planDetail.getStatus() == 2) {
                    return;
                }
                planCalenderAdapter.setSelectedPosition(position);
                // This is kept in step with the adapter so both hold the same selected day.
                indexCalender = position;
                refreshPlan(planCalenderAdapter.getItem(position));
            }
        });

        int cornerRadius = DipPxConversion.dipToPx(this, 2);
        // RoundRectShape takes eight radii, an x and y pair for each corner, so all four corners
        // get the same 2 dp rounding.
        float[] solidOuterPoint = new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius};
        RoundRectShape roundRectShape = new RoundRectShape(solidOuterPoint, null, null);
        ShapeDrawable solidDrawable = new ShapeDrawable(roundRectShape);
        solidDrawable.getPaint().setColor(getResources().getColor(R.color.subcolor));
        ShapeDrawable abandonDrawable = new ShapeDrawable(roundRectShape);
        abandonDrawable.getPaint().setColor(getResources().getColor(R.color.alert_large));
        findViewById(R.id.v_cover).setOnClickListener(this);
        refreshPlanViewGroup();
    }

    private void refreshPlanViewGroup() {
        // Only status 0 fills the calendar and the plan list; any other status leaves the views as
        // the layout defines them.
        switch (planDetail.getStatus()) {
            case 0:
                // The normal tip is shown only when the failure-notify flag is off.
                if (planDetail.isFailtureNotify()) {
                    mVPlanNormalTip.setVisibility(View.GONE);
                } else {
                    mVPlanNormalTip.setVisibility(View.VISIBLE);
                }
                mVCalender.setVisibility(View.VISIBLE);
                // With no plan days, refreshCalender is skipped, so no adapter is attached to the
                // grid and no day is chosen.
                if (CollectionUtils.isEmpty(planDetail.getDetails())) {
                    break;
                }
                int i = 0;
                // Current time in seconds, so it can be compared with the day dates below.
                long currentTime = TimeUtils.getCurrentTimeMilli() / 1000;
                // select the first day that has not ended yet (86400 seconds per day)
                for (PlanDetail.DetailsBean detail : planDetail.getDetails()) {
                    // A day counts as open until one full day after its date. For example, a date
                    // of 1,000 with now at 87,000 gives 87,400 ≥ 87,000, so that day is chosen.
                    if (detail.getDate() + 86400L >= currentTime) {
                        indexCalender = i;
                        refreshPlan(detail);
                        break;
                    }
                    i++;
                }
                // If no day is still open, indexCalender keeps its earlier value (0 on the first
                // run) and the plan list is not filled.
                refreshCalender(planDetail.getDetails(), indexCalender);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the members who joined the given day. The adapter is created and attached on the first
     * call, then reused, with only its data replaced.
     */
    private void refreshPlan(PlanDetail.DetailsBean detail) {
        List<PlanDetail.DetailsBean.JoinedBean> joineds = detail.getJoined();
        if (planDetailAdapter == null) {
            planDetailAdapter = new PlanDetailAdapter(this);
            planDetailAdapter.setShowStatus(false);
            planDetailAdapter.setItemClickListener(new PlanDetailAdapter.IPlanDetail1AdapterClick() {
                @Override
                public void onItemClick(int position) {
                }
            });
            mHlvPlan.setAdapter(planDetailAdapter);
        }
        // The day's date is passed along with its members.
        planDetailAdapter.setData(joineds, detail.getDate());
        // An empty or null joined list hides the row; otherwise the row is made visible if it was
        // hidden.
        if (CollectionUtils.isEmpty(joineds)) {
            mHlvPlan.setVisibility(View.GONE);
        } else if (mHlvPlan.getVisibility() != View.VISIBLE) {
            mHlvPlan.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @param from 选中的日历位置,越界时采用默认策略
     */
    private void refreshCalender(List<PlanDetail.DetailsBean> details, int from) {
        // The grid adapter is likewise created once and then reused.
        if (planCalenderAdapter == null) {
            planCalenderAdapter = new PlanCalenderAdapter(this);
            mBgvCalendar.setAdapter(planCalenderAdapter);
        }
        planCalenderAdapter.setData(details);
        // An empty details list hides the whole calendar block.
        if (CollectionUtils.isEmpty(details)) {
            mVCalender.setVisibility(View.GONE);
        } else {
            mVCalender.setVisibility(View.VISIBLE);
            // For an out-of-range index, this falls back to the first day that has not ended,
            // using the same one-day rule as refreshPlanViewGroup.
            if (from < 0 || from >= details.size()) {
                boolean isBreak = false;
                for (int i = 0, size = details.size(); i < size; i++) {
                    if (details.get(i).getDate() + 86400L >= TimeUtils.getCurrentTimeMilli() / 1000) {
                        planCalenderAdapter.setSelectedPosition(i);
                        isBreak = true;
                        break;
                    }
                }
                // When no day qualifies, the selection is left unchanged and the grid is only told
                // that its data changed.
                if (!isBreak) planCalenderAdapter.notifyDataSetChanged();
            } else {
                planCalenderAdapter.setSelectedPosition(from);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Tapping the cover outside the sheet closes it, just like the close icon.
            case R.id.v_cover:
            case R.id.iv_close:
                finish();
                return;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Gives no enter animation to the screen shown next, while this one leaves with
        // dialog_list_bottom_out.
        overridePendingTransition(0, R.anim.dialog_list_bottom_out);
    }
}
