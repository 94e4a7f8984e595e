/*
 * Shows a list of notification messages, each with a read or unread lamp, a short text and a
 * formatted time. Callers fill the list with setData, then change it in place with deleteData,
 * markRead or markAllRead, and each of these calls notifyDataSetChanged so the list view redraws.
 * getView picks the row text by taking the text inside any <title> element of the message,
 * stripping tags from it, and cutting it to 40 characters.
 */
package com.wu.main.controller.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.utils.TimeUtils;
import com.wu.main.entity.NotifyInfo;
import com.wu.main.widget.textview.LinkTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NotifyAdapter extends BaseAdapter{
	/**
	 * The adapter's own list; setData copies the entries into it, so later changes to the caller's
	 * list do not reach the adapter.
	 */
	private final List<NotifyInfo> dataSource = new ArrayList<NotifyInfo>();
	private LayoutInflater layoutInflater;
	private Context mContext;
	
	public NotifyAdapter(Context context){
		layoutInflater = LayoutInflater.from(context);
		mContext = context;
	}
	
	/**
	 * Replaces all rows; a null or empty list leaves the adapter empty but still triggers a
	 * redraw.
	 */
	public void setData(List<NotifyInfo> notifyInfos){
		dataSource.clear();
		if(!CollectionUtils.isEmpty(notifyInfos)){
			dataSource.addAll(notifyInfos);
		}
		notifyDataSetChanged();
	}
	/**
	 * 删除position对应消息
	 * @param position
	 */
	public void deleteData(int position){
		// Positions at or past the end are ignored, and no redraw happens.
		if(dataSource.size() > position){
			dataSource.remove(position);
			notifyDataSetChanged();
		}
	}
	
	public void deleteData(Long id) {
		for (NotifyInfo table : dataSource) {
			// Only the first matching entry is removed, and the loop stops right after it.
			if(table != null && table.getId() == id) {
				dataSource.remove(table);
				break;
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * 标记为已读
	 * @param position
	 */
	public void markRead(int position){
		if(dataSource.size() > position){
			NotifyInfo info = dataSource.get(position);
			// Redraws only when the entry really changes from unread to read, so repeat calls cost
			// nothing.
			if(info != null && !info.isRead()){
				info.setRead(true);
				notifyDataSetChanged();
			}
		}
	}
	/**
	 * 全部置为已读
	 * */
	public void markAllRead() {
		for (NotifyInfo table : dataSource) {
			if(table != null) {
				table.setRead(true);
			}
		}
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return dataSource.size();
	}
	
	@Override
	public NotifyInfo getItem(int position) {
		return dataSource.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Returns the internal list itself, not a copy, so a caller's edits change the rows without a
	 * redraw.
	 */
	public List<NotifyInfo> getData(){
		return dataSource;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled: a new row is inflated and its views cached in a ViewHolder tag only
		// when convertView is null.
		ViewHolder viewHolder = null;
		if(convertView == null){
			convertView = layoutInflater.inflate(R.layout.notify_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.btv_content = (LinkTextView) convertView.findViewById(R.id.btv_content);
			viewHolder.btv_content.setJump(false);
			viewHolder.remindme_flag_iv = convertView.findViewById(R.id.remindme_flag_iv);
			viewHolder.time_tv = (BaseTextView) convertView.findViewById(R.id.time_tv);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		NotifyInfo notifyInfo = getItem(position);
		if(notifyInfo != null){
			final boolean isRead = notifyInfo.isRead();
			final long time = notifyInfo.getCreateTime();
			String content = notifyInfo.getMessage();
			// The lamp drawable and, below, the text color both follow the read flag, so a
			// recycled row never keeps the previous row's state.
			viewHolder.remindme_flag_iv.setBackgroundDrawable(mContext.getResources().getDrawable(isRead ? R.drawable.shape_lamp_read : R.drawable.shape_lamp_unread));
			
			String title = getTitle(content);
			// If the message has no title, getTitle returns an empty string and the raw message is
			// shown instead.
			if (!TextUtils.isEmpty(title))  content = title;
			
			int noLinkWordsNum = content.length();
			// Caps the shown text at 40 characters; a 55-character message shows its first 40,
			// while a 12-character one is shown whole.
			if(noLinkWordsNum > 40){
				noLinkWordsNum = 40;
			}
			content = content.substring(0, noLinkWordsNum);
			viewHolder.btv_content.setLinkText(content);
			viewHolder.btv_content.setTextColor(mContext.getResources().getColor(isRead ? R.color.black_normal : R.color.black_huge));
			viewHolder.time_tv.setText(TimeUtils.getCommonFormatTime(mContext, time));
		}
		return convertView;
	}
	
    /**
     * Joins the text of every <title>...</title> match in order, then strips all tags. For
     * "<title>A</title>x<title>B</title>" the matches join to "<title>A</title><title>B</title>"
     * and outTag turns that into "AB". The dot does not match line breaks, so a title split over
     * lines is not found.
     */
    public String getTitle(String htmlStr){
        String title = "";
        List<String> info = new ArrayList<String>();
        String regEx_script = "<title>.*?</title>";
        Pattern p_script = Pattern.compile(regEx_script);
        Matcher m_script = p_script.matcher(htmlStr);
        while(m_script.find()){
                info.add(m_script.group());
        }
        for(int i = 0; i < info.size(); i++){
                title += info.get(i);
        }
        
        return outTag(title);
    }
    
    /**
     * Removes every shortest <...> run, so "<b>Hi</b>" becomes "Hi".
     */
    public String outTag(String str){
        String strs = "<.*?>";
        return str.replaceAll(strs, "");
    }
	
	class ViewHolder{
		LinkTextView btv_content;
		View remindme_flag_iv;
		BaseTextView time_tv;
	}
}
