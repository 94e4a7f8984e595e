/*
 * Lists local files and folders for importing music. For a file row, the import button loads the
 * file in a MediaPlayer to read its duration. It shows a warning dialog if the file is longer than
 * ten minutes or cannot be read. Otherwise it hands the duration and path to the listener set
 * through setImportListener. Folder rows show a folder icon and a more arrow instead of the
 * button.
 */
package com.wu.main.controller.adapters.ask;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.dravoza.haochang.widget.textview.ShapeButton;
import com.wu.main.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class LocalMusicListAdapter extends BaseAdapter {
	/**
	 * setData keeps the caller's list reference instead of copying it.
	 */
	private ArrayList<File> fileList = new ArrayList<File>();
	private LayoutInflater layoutInflater;
	private IImportListener mImportListener;
	/**
	 * Ten minutes in milliseconds (1000 * 60 * 10 = 600000), the unit MediaPlayer.getDuration
	 * returns.
	 */
	public static final int MAX_TOTAL_TIME = 1000*60*10;
	
	public LocalMusicListAdapter(Context context){
		layoutInflater = LayoutInflater.from(context);
	}
	
	public void setData(ArrayList<File> fileList){
		this.fileList = fileList;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return fileList.size();
	}

	@Override
	public File getItem(int position) {
		return fileList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView == null){
			// Inflated with no parent, so the root layout params of the item layout are not
			// applied.
			convertView = layoutInflater.inflate(R.layout.local_music_list_item, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final File file = fileList.get(position);
		viewHolder.nameTv.setText(file.getName());
		viewHolder.directory_flag_icon.setVisibility(file.isDirectory() ? View.VISIBLE : View.GONE);
		viewHolder.more_flag.setVisibility(file.isDirectory() ? View.VISIBLE : View.GONE);
		
		if(file.isDirectory()){
			viewHolder.directory_flag_icon.setVisibility(View.VISIBLE);
			viewHolder.more_flag.setVisibility(View.VISIBLE);
			viewHolder.importBtn.setVisibility(View.GONE);
		}else{
			viewHolder.directory_flag_icon.setVisibility(View.GONE);
			viewHolder.more_flag.setVisibility(View.GONE);
			viewHolder.importBtn.setVisibility(View.VISIBLE);
			// The listener is set again on every bind because rows are recycled and the captured
			// file changes with the position.
			viewHolder.importBtn.setOnClickListener(new OnBaseClickListener() {
				
				@Override
				public void onBaseClick(View v) {
					MediaPlayer mediaPlayer = new MediaPlayer();
					// Starts just over the limit, so if setDataSource or prepare throws
					// IOException the file is rejected as too long instead of imported with a
					// bogus duration.
					int totalTime = MAX_TOTAL_TIME+1;
					try {
						mediaPlayer.setDataSource(file.getAbsolutePath());
						mediaPlayer.prepare();
						totalTime = mediaPlayer.getDuration();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						// Releases the player on every path, since it is only used to read the
						// duration.
						mediaPlayer.release();
					}
					if(totalTime > MAX_TOTAL_TIME){
						new WarningDialog.Builder(layoutInflater.getContext()).setContent("歌曲超过10分钟，无法导入").setButtonEnum(WarningDialog.warningButtonEnum.single).setPositiveText(R.string.sure).build().show();
					}else{
						if(mImportListener != null){
							// Receives the duration in milliseconds and the file path; nothing
							// happens if no listener is set.
							mImportListener.OnImportListener(totalTime, file.getPath());
						}
					}
				}
			});
		}
		return convertView;
	}
	
	private class ViewHolder{
		BaseTextView nameTv;
		ImageView directory_flag_icon;
		ImageView more_flag;
		ShapeButton importBtn;
		public ViewHolder(View convertView) {
			nameTv = (BaseTextView) convertView.findViewById(R.id.name_tv);
			directory_flag_icon = (ImageView) convertView.findViewById(R.id.directory_flag_icon);
			more_flag = (ImageView) convertView.findViewById(R.id.more_flag);
			importBtn = (ShapeButton) convertView.findViewById(R.id.import_btn);
		}
	}
	
	/**
	 * Returns the adapter so the call can be chained after the constructor.
	 */
	public LocalMusicListAdapter setImportListener(IImportListener importListener){
		this.mImportListener = importListener;
		return this;
	}
	
	public interface IImportListener{
		
		void OnImportListener(int totalTime, String filePath);
	}
}
