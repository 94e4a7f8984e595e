/*
 * Backs a single-choice list of plans: setData copies plans into an internal list, getView draws
 * each row and marks it selected when its plan id equals the id given to setSelectedId, and a tap
 * on a row's button area marks that plan checked and hands it to the registered listener. The
 * checked flag on each PlanInfo is recomputed from planId every time its row is bound, so planId
 * is the state that decides which row stays highlighted.
 */
package com.wu.main.controller.adapters.ask.answer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.model.info.plan.PlanInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * description 方案列表选择适配器，单选
 */
public class PlanListAdapter extends BaseAdapter {
    private Context                   context;
    private LayoutInflater            layoutInflater;
    private final List<PlanInfo>      list   = new ArrayList<>();
    private IOnPlanListSelectedListener listener;
    /**
     * Id of the selected plan; null means no row matches, so every bound row is unchecked.
     */
    private Integer                   planId;

    public PlanListAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public PlanInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_qa_plan, parent, false);
        }
        View button_layout = convertView.findViewById(R.id.button_layout);
        BaseTextView plan_name_tv = (BaseTextView) convertView.findViewById(R.id.plan_name_tv);
        // The shared click listener finds the tapped plan through the tag set below, so the tag
        // must be refreshed on every bind of a recycled view.
        button_layout.setOnClickListener(clickListener);

        PlanInfo info = getItem(position);
        if (info != null) {
            // Compares int values rather than the Integer references, so two distinct boxed
            // objects holding the same id, for example both 12, still match.
            if (planId != null && info.getPlanId() != null && planId.intValue() == info.getPlanId().intValue()) {
                info.setChecked(true);
            } else {
                info.setChecked(false);
            }
            plan_name_tv.setText(info.getName());
            button_layout.setSelected(info.isChecked());
        }
        button_layout.setTag(info);
        return convertView;
    }

    public void setData(List<PlanInfo> list) {
        this.list.clear();
        if (list != null) {
            this.list.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setOnSelectedListener(IOnPlanListSelectedListener listener) {
        this.listener = listener;
    }

    public void setSelectedId(Integer planId) {
        this.planId = planId;
        // Clearing the id with null does not redraw, so rows keep their last highlight until the
        // list rebinds for another reason.
        if (planId != null) {
            notifyDataSetChanged();
        }
    }

    private OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View view) {
            view.setSelected(true);
            Object tag = view.getTag();
            if (tag != null && tag instanceof PlanInfo) {
                PlanInfo info = (PlanInfo) tag;
                info.setChecked(true);
                if (listener != null) {
                    listener.onSelected(info);
                }
            }
        }
    };

    public interface IOnPlanListSelectedListener {
        void onSelected(PlanInfo planInfo);
    }

}
