/*
 * Shows a teacher the open questions that can be answered, one row per question. Each row shows
 * the asker's avatar, nickname, question text and time left, plus an answer button. Tapping the
 * button first checks the question through QAData.getQuestion. On success it opens the guidance
 * detail screen, and on failure it shows the error in a dialog. setData replaces the rows and
 * addData appends a page. getLastItemOffsetTime exposes the last row's offset time, and hasData
 * tells whether any rows are loaded.
 */
package com.wu.main.controller.adapters.ask;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.utils.TimeUtils;
import com.wu.main.controller.activities.ask.GuideTeacherDetailActivity;
import com.wu.main.model.data.ask.QAData;
import com.wu.main.model.info.ask.QAUnSelectedInfo;
import com.wu.main.model.info.user.history.SimpleUserInfo;
import com.wu.main.widget.image.HeaderImageView;
import com.wu.main.widget.textview.NicknameTextView;

import java.util.ArrayList;
import java.util.List;

public class QATeacherMainAdapter extends BaseAdapter {
	private final List<QAUnSelectedInfo> dataSource = new ArrayList<>();
	private LayoutInflater layoutInflater;
	
	public QATeacherMainAdapter(Context context){
		layoutInflater = LayoutInflater.from(context);
	}
	
	public void addData(List<QAUnSelectedInfo> qaUnSelectedInfos){
		// Appends without clearing, so repeated calls grow the list page by page.
		dataSource.addAll(qaUnSelectedInfos);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return dataSource.size();
	}

	@Override
	public QAUnSelectedInfo getItem(int position) {
		return dataSource.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0; rows are told apart only by position.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView == null){
			convertView = layoutInflater.inflate(R.layout.item_ask_teacher_main_layout, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.answer_tv = convertView.findViewById(R.id.answer_tv);
			viewHolder.avatar_iv = (HeaderImageView) convertView.findViewById(R.id.avatar_iv);
			viewHolder.content_tv = (BaseTextView) convertView.findViewById(R.id.content_tv);
			viewHolder.left_time_tv = (BaseTextView) convertView.findViewById(R.id.left_time_tv);
			viewHolder.nick_name_tv = (NicknameTextView) convertView.findViewById(R.id.nick_name_tv);
			viewHolder.top_line = convertView.findViewById(R.id.top_line);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final QAUnSelectedInfo info = getItem(position);
		if(info != null){
			// The top divider is shown only on the first row and hidden on every other row,
			// including recycled ones.
			viewHolder.top_line.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
			viewHolder.avatar_iv.setImage(info.getUserInfo().getAvatarUrl());
			viewHolder.nick_name_tv.setText(info.getUserInfo().getNickname());
			// The nickname is always styled with the normal identity, whatever the asker's actual
			// identity.
			viewHolder.nick_name_tv.setIdentity(SimpleUserInfo.IDENTITY_NORMAL);
			// Prefixes the remaining-time text produced by TimeUtils.askLeftTime from the
			// question's offset time.
			viewHolder.left_time_tv.setText(String.format("%s%s", "剩余", TimeUtils.askLeftTime(info.getOffsetTime())));
			if(TextUtils.isEmpty(info.getText())){
				// An empty or null question text falls back to the stock guidance string.
				viewHolder.content_tv.setText(R.string.sing_guidance);
			}else{
				viewHolder.content_tv.setText(info.getText());
			}
			viewHolder.answer_tv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A new QAData is built per tap with the row's context, and the question is
					// fetched again before the detail screen opens.
					QAData qaData = new QAData(layoutInflater.getContext());
					qaData.getQuestion(info.getQuestionId(), new QAData.IGetQuestionListener() {
						
						@Override
						public void onSuccess(String questionId) {
							// Opens the screen with the row's own question id, not the id passed
							// to the callback.
							GuideTeacherDetailActivity.open(layoutInflater.getContext(), info.getQuestionId());
						}
						
						@Override
						public void onFailed(int resultCode, String errorMsg) {
							new WarningDialog.Builder(layoutInflater.getContext()).setButtonEnum(WarningDialog.warningButtonEnum.single).setContent(errorMsg).build().show();
						}
					});
				}
			});
		}
		return convertView;
	}
	
	class ViewHolder{
		private HeaderImageView avatar_iv;
		private NicknameTextView nick_name_tv;
		private BaseTextView content_tv;
		private BaseTextView left_time_tv;
		private View answer_tv;
		private View top_line;
	}
	
	/**
	 * Gives the offset time of the last row, or 0 when the list is empty or its last entry is
	 * null.
	 */
	public long getLastItemOffsetTime(){
		long offsetTime = 0;
		if(!CollectionUtils.isEmpty(dataSource)){
			QAUnSelectedInfo info = dataSource.get(dataSource.size() - 1);
			if(info != null){
				offsetTime = info.getOffsetTime();
			}
		}
		return offsetTime;
	}
	
	public boolean hasData(){
		return !CollectionUtils.isEmpty(dataSource);
	}
	
	/**
	 * 设置数据
	 * @param qaUnSelectedInfos
	 */
	public void setData(List<QAUnSelectedInfo> qaUnSelectedInfos){
		// Clears first, so a null or empty list leaves the adapter empty but still redraws.
		dataSource.clear();
		if(!CollectionUtils.isEmpty(qaUnSelectedInfos)){
			dataSource.addAll(qaUnSelectedInfos);
		}
		notifyDataSetChanged();
	}
}
