/*
 * Shows a list of WorksheetInfo rows in a RecyclerView, each with an ordinal, a name and a
 * homework cell made of an icon and a text. setData replaces the rows and the list-wide status
 * together and redraws everything. For each row, onBindViewHolder calls setHomeworkStatus to build
 * the homework cell and then stores the returned clickable flag on the WorksheetInfo, which is
 * where isCanClick reads it. The homework cell depends on the list status, the item status, the
 * homework status and remark, and in some branches whether the current user is a teacher.
 */
package com.wu.main.controller.adapters.talk.group;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.model.info.talk.WorksheetInfo;
import com.wu.main.model.info.user.history.SimpleUserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * @brief:工作表
 */
public class WorksheetAdapter extends RecyclerView.Adapter<WorksheetAdapter.ViewHolder> {

	private Context              context;
	private LayoutInflater       layoutInflater;
	/**
	 * Final and owned by the adapter: setData copies the caller's entries into it, so later
	 * changes to the caller's list do not change the rows.
	 */
	private final List<WorksheetInfo> dataSource = new ArrayList<>();
	/**
	 * List-wide mode used as the outer switch in setHomeworkStatus; a value other than 0, 1 or 2
	 * matches no case, so the homework views keep what the recycled holder last showed and the row
	 * is not clickable.
	 */
	private int                         status;
	private AdapterView.OnItemClickListener itemClickListener;

	public WorksheetAdapter(Context context) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
	}

	/**
	 * A null or empty list leaves the adapter empty, but the new status is still stored.
	 */
	public void setData(List<WorksheetInfo> list, int status) {
		dataSource.clear();
		if (!CollectionUtils.isEmpty(list)) {
			dataSource.addAll(list);
		}
		this.status = status;

		// A full refresh is needed because a status change can alter every row, not only the added
		// or removed ones.
		notifyDataSetChanged();
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Positions at or past the end give null, which onBindViewHolder treats as nothing to bind.
	 */
	public WorksheetInfo getItem(int position) {
		return position < dataSource.size() ? dataSource.get(position) : null;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(layoutInflater.inflate(R.layout.item_worksheet_dialog, parent, false));
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int position) {
		// Holders are reused, so the position is refreshed on every bind for the click callback to
		// report.
		viewHolder.setPosition(position);
		WorksheetInfo info = getItem(position);
		if (info != null) {
			viewHolder.ordinalTv.setText(context.getString(R.string.lesson_ordinal, info.getOrdinal()));
			viewHolder.nameTv.setText(info.getName());

			// The flag is written onto the data item so isCanClick(position) answers from the
			// data; it reflects only rows that have been bound at least once.
			boolean isCanClick = setHomeworkStatus(viewHolder, info);
			info.setCanClick(isCanClick);
		}
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getItemCount() {
		return dataSource.size();
	}

	/**
	 * 根据列表状态、课程状态与作业状态设置作业栏的显示，返回该项是否可点击
	 */
	private boolean setHomeworkStatus(ViewHolder viewHolder, WorksheetInfo info) {
		// Starts false; only the branches that set it true make a row clickable.
		boolean isCanClick = false;
		if (info == null) {
			return isCanClick;
		}

		// Outer mode: 0 hides the homework cell, 1 shows it only for items whose own status is 2,
		// and 2 branches on homework status alone without checking identity.
		switch (status) {
			case 0:
				viewHolder.iconIv.setVisibility(View.GONE);
				viewHolder.workTv.setVisibility(View.GONE);
				break;
			case 1:
				switch (info.getStatus()) {
					case 0:
					case 1:
						viewHolder.iconIv.setVisibility(View.GONE);
						viewHolder.workTv.setVisibility(View.GONE);
						break;
					case 2:
						switch (info.getHomeworkStatus()) {
							case 0:
								// Identity is read from the global user info on every bind, so a
								// teacher and any other user see different cells for the same
								// data.
								if (BaseUserInfo.getUserInfo().getIdentity() == SimpleUserInfo.IDENTITY_TEACHER) {
									viewHolder.iconIv.setVisibility(View.GONE);
									viewHolder.workTv.setVisibility(View.VISIBLE);
									viewHolder.workTv.setText(R.string.release_work);
									viewHolder.workTv.setTextColor(context.getResources().getColor(R.color.b1));
									viewHolder.workTv.getPaint().setUnderlineText(true);
									isCanClick = true;
								} else {
									viewHolder.iconIv.setVisibility(View.GONE);
									viewHolder.workTv.setVisibility(View.GONE);
								}
								break;
							case 1:
								if (BaseUserInfo.getUserInfo().getIdentity() == SimpleUserInfo.IDENTITY_TEACHER) {
									viewHolder.iconIv.setVisibility(View.GONE);
									viewHolder.workTv.setVisibility(View.VISIBLE);
									viewHolder.workTv.setText(R.string.released);
									viewHolder.workTv.setTextColor(context.getResources().getColor(R.color.black_normal));
									viewHolder.workTv.getPaint().setUnderlineText(false);
								} else {
									viewHolder.iconIv.setVisibility(View.GONE);
									viewHolder.workTv.setVisibility(View.VISIBLE);
									viewHolder.workTv.setText(R.string.work);
									viewHolder.workTv.setTextColor(context.getResources().getColor(R.color.b1));
									viewHolder.workTv.getPaint().setUnderlineText(true);
									isCanClick = true;
								}
								break;
							case 2:
								// Remark 0 means no grade icon yet: a teacher gets the
								// correct_work link and anyone else gets the test_pass icon with
								// the work link; both cases are clickable.
								if (info.getHomeworkRemark() == 0) {
									if (BaseUserInfo.getUserInfo().getIdentity() == SimpleUserInfo.IDENTITY_TEACHER) {
										viewHolder.iconIv.setVisibility(View.GONE);
										viewHolder.workTv.setVisibility(View.VISIBLE);
										viewHolder.workTv.setText(R.string.correct_work);
										viewHolder.workTv.setTextColor(context.getResources().getColor(R.color.b1));
										viewHolder.workTv.getPaint().setUnderlineText(true);
									} else {
										viewHolder.iconIv.setVisibility(View.VISIBLE);
										viewHolder.iconIv.setImageResource(R.mipmap.test_pass);
										viewHolder.workTv.setVisibility(View.VISIBLE);
										viewHolder.workTv.setText(R.string.work);
										viewHolder.workTv.setTextColor(context.getResources().getColor(R.color.b1));
										viewHolder.workTv.getPaint().setUnderlineText(true);
									}
									isCanClick = true;
								} else {
									viewHolder.iconIv.setVisibility(View.VISIBLE);
									viewHolder.workTv.setVisibility(View.VISIBLE);
									// coach_good_point is the default, so any remark other than 1
									// or 2 shows it; for example, remark 5 gives the same icon as
									// remark 3.
									int resId = R.mipmap.coach_good_point;
									switch (info.getHomeworkRemark()) {
										case 1:
											resId = R.mipmap.coach_bad_point;
											break;
										case 2:
											resId = R.mipmap.coach_soso_point;
											break;
										case 3:
											resId = R.mipmap.coach_good_point;
											break;
									}
									viewHolder.iconIv.setImageResource(resId);
									viewHolder.workTv.setText(R.string.work);
									viewHolder.workTv.setTextColor(context.getResources().getColor(R.color.black_normal));
									viewHolder.workTv.getPaint().setUnderlineText(true);
									isCanClick = true;
								}
								break;
						}
						break;
				}
				break;
			case 2:
				switch (info.getHomeworkStatus()) {
					case 0:
						viewHolder.iconIv.setVisibility(View.GONE);
						viewHolder.workTv.setVisibility(View.GONE);
						break;
					case 1:
						viewHolder.iconIv.setVisibility(View.GONE);
						viewHolder.workTv.setVisibility(View.VISIBLE);
						viewHolder.workTv.setText(R.string.work_not_done);
						viewHolder.workTv.setTextColor(context.getResources().getColor(R.color.alert));
						viewHolder.workTv.getPaint().setUnderlineText(false);
						break;
					case 2:
						viewHolder.iconIv.setVisibility(View.VISIBLE);
						viewHolder.workTv.setVisibility(View.VISIBLE);
						// Same remark-to-icon mapping as above, but this branch has no remark-0
						// case, so remark 0 also shows coach_good_point.
						int resId = R.mipmap.coach_good_point;
						switch (info.getHomeworkRemark()) {
							case 1:
								resId = R.mipmap.coach_bad_point;
								break;
							case 2:
								resId = R.mipmap.coach_soso_point;
								break;
							case 3:
								resId = R.mipmap.coach_good_point;
								break;
						}
						viewHolder.iconIv.setImageResource(resId);
						viewHolder.workTv.setText(R.string.work);
						viewHolder.workTv.setTextColor(context.getResources().getColor(R.color.b1));
						viewHolder.workTv.getPaint().setUnderlineText(true);
						isCanClick = true;
						break;
				}
				break;
		}

		return isCanClick;
	}

	public boolean isCanClick(int position) {
		// Reads the flag stored during binding, so the answer matches the row's last bind.
		return getItem(position).isCanClick();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	/**
	 * Non-static so that its constructor can read the adapter's itemClickListener.
	 */
	class ViewHolder extends RecyclerView.ViewHolder {
		int               position;
		BaseTextView ordinalTv;
		BaseTextView nameTv;
		ImageView      iconIv;
		BaseTextView workTv;

		public void setPosition(int position) {
			this.position = position;
		}

		public ViewHolder(View view) {
			super(view);
			if (view != null) {
				ordinalTv = (BaseTextView) view.findViewById(R.id.ordinalTv);
				nameTv = (BaseTextView) view.findViewById(R.id.nameTv);
				iconIv = (ImageView) view.findViewById(R.id.iconIv);
				workTv = (BaseTextView) view.findViewById(R.id.workTv);
			}

			// The listener is read once, when the holder is built, so setOnItemClickListener must
			// be called before rows are first created for their clicks to reach it.
			if (itemClickListener != null) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Passes a null parent and an id of 0; the position is the one last stored
						// by setPosition.
						itemClickListener.onItemClick(null, view, position, 0);
					}
				});
			}
		}
	}
}
