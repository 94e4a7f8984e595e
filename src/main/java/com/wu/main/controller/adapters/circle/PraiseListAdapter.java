/*
 * Lists the users who liked a post, showing each one's avatar, nickname with identity, city and a
 * follow button. The adapter works directly on the list passed to its constructor, and addList
 * extends that list, creating it when absent. getView recycles rows through a ViewHolder, which
 * binds a PraiseListInfo and also handles avatar taps by opening that user's profile.
 */
package com.wu.main.controller.adapters.circle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.controller.activities.user.UserProfileActivity;
import com.wu.main.model.info.circle.PraiseListInfo;
import com.wu.main.widget.button.FollowButton;
import com.wu.main.widget.image.HeaderImageView;
import com.wu.main.widget.textview.NicknameTextView;

import java.util.ArrayList;
import java.util.List;

public class PraiseListAdapter extends BaseAdapter {

	private Context              context;
	/**
	 * This is the same list object the caller passed in, not a copy, and it may be null; getCount
	 * treats null as empty.
	 */
	private List<PraiseListInfo> listInfo;

	public PraiseListAdapter(Context context, List<PraiseListInfo> listInfo) {
		this.context = context;
		this.listInfo = listInfo;
	}

	public void addList(List<PraiseListInfo> listInfo) {
		if (this.listInfo == null) {
			this.listInfo = new ArrayList<PraiseListInfo>();
		}
		if (listInfo != null) {
			this.listInfo.addAll(listInfo);
		}
	}

	@Override
	public int getCount() {
		return this.listInfo == null ? 0 : this.listInfo.size();
	}

	@Override
	public PraiseListInfo getItem(int position) {
		return this.listInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_praise_list, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.showData(this.listInfo.get(position));
		return convertView;
	}

	/**
	 * One holder exists per inflated row and is stored as the row's tag; it is also the avatar's
	 * click listener.
	 */
	private class ViewHolder extends OnBaseClickListener {
		HeaderImageView   mIvHead;
		NicknameTextView  mBtvName;
		BaseTextView      mBtvPlace;
		FollowButton mBtvRelation;

		ViewHolder(View view) {
			if (view != null) {
				mIvHead = (HeaderImageView) view.findViewById(R.id.iv_head);
				mBtvName = (NicknameTextView) view.findViewById(R.id.btv_name);
				mBtvPlace = (BaseTextView) view.findViewById(R.id.btv_place);
				mBtvRelation = (FollowButton) view
						.findViewById(R.id.btv_relation);

				mIvHead.setOnClickListener(this);
			}
		}

		void showData(PraiseListInfo info) {
			// A null entry leaves the row showing whatever it displayed last.
			if (info != null) {
				mIvHead.setImage(info.getUser()
						.getAvatarUrl());
				mBtvName.setText(info.getUser().getNickname());
				mBtvName.setIdentity(info.getUser().getIdentity());
				mBtvPlace.setText(info.getUser().getCity());
				mBtvRelation.setUserInfo(info.getUser());
				// The user id goes into the avatar's tag, so onBaseClick opens the user the
				// recycled row currently shows, not the one the row was created for.
				mIvHead.setTag(info.getUser().getUserId());
			}
		}

		@Override
		public void onBaseClick(View v) {
			switch (v.getId()) {
			case R.id.iv_head:
				UserProfileActivity.open(context, String.valueOf(v.getTag()));
				break;
			}
		}
	}
}
