/*
 * Shows a list of questions with the asker's avatar and nickname, a type label, the content and a
 * line naming the answering teacher. setData replaces the rows, and addData appends a page and
 * redraws only if that page has items. getLastItemOffsetTime reads the offset time of the last
 * row. getView fills each row by question type: GUIDANCE rows show the question text and the
 * guidance label, while COMMENT rows show a fixed song-comment text and the comment label.
 */
package com.wu.main.controller.adapters.ask;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.model.info.ask.QuestionInfo;
import com.wu.main.widget.image.HeaderImageView;
import com.wu.main.widget.textview.NicknameTextView;

import java.util.ArrayList;
import java.util.List;

public class QuestionAdapter extends BaseAdapter {
	private final List<QuestionInfo> dataSource = new ArrayList<>();
	
	private LayoutInflater inflater;
	private Context context;
	
	public QuestionAdapter(Context context){
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	public void setData(List<QuestionInfo> infoList){
		dataSource.clear();
		if(!CollectionUtils.isEmpty(infoList)){
			dataSource.addAll(infoList);
		}
		notifyDataSetChanged();
	}
	
	public void addData(List<QuestionInfo> infoList){
		// An empty or null page changes nothing and triggers no redraw.
		if(!CollectionUtils.isEmpty(infoList)){
			dataSource.addAll(infoList);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Returns 0 for an empty list or a null last entry; otherwise it returns the last row's offset
	 * time.
	 */
	public long getLastItemOffsetTime(){
		long offsetTime = 0;
		if(!CollectionUtils.isEmpty(dataSource)){
			QuestionInfo questionInfo = dataSource.get(dataSource.size() - 1);
			if(questionInfo != null){
				offsetTime = questionInfo.getOffsetTime();
			}
		}
		return offsetTime;
	}
	
	@Override
	public int getCount() {
		return dataSource.size();
	}

	@Override
	public QuestionInfo getItem(int position) {
		return dataSource.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_question, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.avatar_iv = (HeaderImageView) convertView.findViewById(R.id.avatar_iv);;
			viewHolder.student_tv = (NicknameTextView) convertView.findViewById(R.id.student_tv);;
			viewHolder.question_type_tv = (BaseTextView) convertView.findViewById(R.id.question_type_tv);;
			viewHolder.content_tv = (BaseTextView) convertView.findViewById(R.id.content_tv);;
			viewHolder.teacher_tv = (BaseTextView) convertView.findViewById(R.id.teacher_tv);;
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		QuestionInfo info = getItem(position);
		if(info != null){
			viewHolder.avatar_iv.setImage(info.getUserInfo().getAvatarUrl());
			// Identity is set before the text, so the nickname view shows it with the asker's
			// identity style.
			viewHolder.student_tv.setIdentity(info.getUserInfo().getIdentity());
			viewHolder.student_tv.setText(info.getUserInfo().getNickname());
			// The type decides the label text, its background shape, the content and which teacher
			// string is formatted with the answerer's name.
			switch (info.getType()) {
			case GUIDANCE:
				viewHolder.question_type_tv.setText(R.string.qa);
				viewHolder.question_type_tv.setBackgroundResource(R.drawable.shape_r2_corner2);
				viewHolder.content_tv.setText(info.getText());
				viewHolder.teacher_tv.setText(context.getString(R.string.teacher_guidance, info.getAnswerName()));
				break;

			case COMMENT:
				viewHolder.question_type_tv.setText(R.string.comment);
				viewHolder.question_type_tv.setBackgroundResource(R.drawable.shape_b2_corner2);
				// Comment rows ignore the question text and show a fixed string.
				viewHolder.content_tv.setText(R.string.song_comment);
				viewHolder.teacher_tv.setText(context.getString(R.string.teacher_comment, info.getAnswerName()));
				break;
			}
		}
		return convertView;
	}
	
	class ViewHolder{
		HeaderImageView avatar_iv;
		NicknameTextView student_tv;
		BaseTextView question_type_tv;
		BaseTextView content_tv;
		BaseTextView teacher_tv;
	}
}
