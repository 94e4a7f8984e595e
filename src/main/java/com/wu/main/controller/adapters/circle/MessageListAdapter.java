/*
 * Feeds a list view with notification entries, each showing who acted, either a comment text or a
 * comment icon, when it happened, and a preview of the related post. setData and clear replace the
 * adapter's own copy of the entries and then refresh the list. getView inflates a row or recycles
 * one, keeping its child views in a ViewHolder stored as the view's tag, and fills them from the
 * NewsInfo at that position.
 */
package com.wu.main.controller.adapters.circle;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.utils.TimeUtils;
import com.wu.main.model.info.circle.NewsInfo;
import com.wu.main.widget.image.HeaderImageView;
import com.wu.main.widget.image.JiaoChangImageView;
import com.wu.main.widget.textview.NicknameTextView;

import java.util.ArrayList;

public class MessageListAdapter extends BaseAdapter{

	/**
	 * The adapter keeps its own copy of the entries. It is final, so setData and clear only change
	 * its contents and never replace it, and no caller's list is kept.
	 */
	private final ArrayList<NewsInfo> list = new ArrayList<NewsInfo>();
	private Context context;
	private LayoutInflater layoutInflater;
	
	public MessageListAdapter(Context context){
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);	
	}
	
	public void setData(ArrayList<NewsInfo> list) {
		this.list.clear();
		// A null or empty argument leaves the list cleared, so setData(null) behaves like clear().
		if (!CollectionUtils.isEmpty(list)) {
			this.list.addAll(list);
		}
		notifyDataSetChanged();
	}
	
	public void clear(){
		list.clear();
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public NewsInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a fresh row pays for inflation and the findViewById lookups; a recycled row gets
		// its holder back from the tag set below.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.message_list_item, parent, false);
			holder = new ViewHolder();
			holder.avatar_iv = (HeaderImageView)convertView.findViewById(R.id.avatar_iv);
			holder.nick_tv = (NicknameTextView) convertView.findViewById(R.id.nick_tv);
			holder.comment_tv = (BaseTextView) convertView.findViewById(R.id.comment_tv);
			holder.comment_iv = (ImageView) convertView.findViewById(R.id.comment_iv);
			holder.time_tv = (BaseTextView) convertView.findViewById(R.id.time_tv);
			holder.trends_tv = (BaseTextView) convertView.findViewById(R.id.trends_tv);
			holder.trends_iv = (JiaoChangImageView) convertView.findViewById(R.id.trends_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		NewsInfo newsInfo = getItem(position);
		if (newsInfo != null) {
			holder.avatar_iv.setImage(newsInfo.getUser().getAvatarUrl());
			holder.nick_tv.setText(newsInfo.getUser().getNickname());
			holder.nick_tv.setIdentity(newsInfo.getUser().getIdentity());	
			// New type 3 shows the comment image in place of the comment text. Every other type
			// shows the text, which is filled only when a comment object is present.
			if (newsInfo.getNewType() == 3) {
				holder.comment_iv.setVisibility(View.VISIBLE);
				holder.comment_tv.setVisibility(View.GONE);
			}else {
				holder.comment_tv.setVisibility(View.VISIBLE);
				holder.comment_iv.setVisibility(View.GONE);
				if(newsInfo.getComment() != null) {
					holder.comment_tv.setText(newsInfo.getComment().getMessage());
				}
			}
			holder.time_tv.setText(TimeUtils.getCommonFormatTime(context,newsInfo.getCreateTime()));
			// The preview prefers the feed's first picture. Without pictures it falls back to the
			// feed message, capped at four lines, and it hides both when the message is empty or
			// there is no feed.
			if(newsInfo.getFeed() == null) {
				holder.trends_tv.setVisibility(View.GONE);
				holder.trends_iv.setVisibility(View.GONE);
			}else {
				ArrayList<String> photoList =newsInfo.getFeed().getPictureListWithEx();
				if(!CollectionUtils.isEmpty(photoList)) {
					holder.trends_tv.setVisibility(View.GONE);
					holder.trends_iv.setVisibility(View.VISIBLE);
					holder.trends_iv.setImage(photoList.get(0));
				}else {
					holder.trends_iv.setVisibility(View.GONE);
					String content = newsInfo.getFeed().getMessage();
					if(TextUtils.isEmpty(content)) {
						holder.trends_tv.setVisibility(View.GONE);
					}else {
						holder.trends_tv.setVisibility(View.VISIBLE);
						holder.trends_tv.setMaxLines(4);
						holder.trends_tv.setText(content);
					}
				}
			}
		}
		return convertView;
	}
	
	/**
	 * Holds the row's child views so that rebinding a recycled row needs no lookups.
	 */
	private class ViewHolder {
		private  HeaderImageView avatar_iv;
		private  NicknameTextView  nick_tv;
		private  BaseTextView comment_tv;
		private  ImageView comment_iv;
		private  BaseTextView time_tv;
		private  BaseTextView trends_tv;
		private  JiaoChangImageView trends_iv;
	}
}
