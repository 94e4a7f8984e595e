/*
 * Lists the steps of a skill, each with an "n/total" number and a name, colored by where it falls
 * relative to the current step. setData copies the given steps into the adapter's own list and
 * redraws. setStepIndex only stores the index, so the new colors show when rows are next bound by
 * getView.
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

/**
 * 技巧步骤列表适配器
 * 
 */
public class CourseSkillStepsAdapter extends BaseAdapter {

	private Context context;

	private LayoutInflater layoutInflater;

	/**
	 * Owned by the adapter. setData clears it and copies the entries in, and a null or empty input
	 * leaves it empty.
	 */
	private final List<StepModel> list = new ArrayList<StepModel>();

	/**
	 * Starts at 0, so the first row shows as current until setStepIndex is called.
	 */
	private int stepIndex;

	public CourseSkillStepsAdapter(Context ctx) {
		context = ctx;
		layoutInflater = LayoutInflater.from(ctx);
	}

	public void setData(List<StepModel> infos) {
		list.clear();
		if (!CollectionUtils.isEmpty(infos)) {
			list.addAll(infos);
		}
		notifyDataSetChanged();
	}

	public void setStepIndex(int index) {
		stepIndex = index;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public StepModel getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup root) {
		ViewHolder holder = null;
		if (view == null) {
			view = layoutInflater.inflate(R.layout.course_skill_steps_item, root, false);
			holder = new ViewHolder();
			holder.step_index_tv = (NumberTextView) view.findViewById(R.id.step_index_tv);
			holder.step_name_tv = (BaseTextView) view.findViewById(R.id.step_name_tv);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		StepModel stepInfo = getItem(position);
		if (stepInfo != null) {
			// 设置颜色
			if (position == stepIndex) {
				holder.step_index_tv.setTextColor(context.getResources().getColor(R.color.subcolor1));
				holder.step_name_tv.setTextColor(context.getResources().getColor(R.color.subcolor1));
			} else if (position < stepIndex) {
				holder.step_index_tv.setTextColor(context.getResources().getColor(R.color.black_huge));
				holder.step_name_tv.setTextColor(context.getResources().getColor(R.color.black_huge));
			} else if (position > stepIndex) {
				holder.step_index_tv.setTextColor(context.getResources().getColor(R.color.black_normal));
				holder.step_name_tv.setTextColor(context.getResources().getColor(R.color.black_normal));
			}
			// 设置序号
			holder.step_index_tv.setText(String.format("%d/%d", position + 1, getCount()));
			// 设置名称
			holder.step_name_tv.setText(stepInfo.getName());
		}

		return view;
	}

	private class ViewHolder {
		private NumberTextView step_index_tv;
		private BaseTextView step_name_tv;
	}
}
