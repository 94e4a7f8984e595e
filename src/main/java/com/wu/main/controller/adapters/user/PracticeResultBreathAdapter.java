/*
 * Shows a practice history of breath-exercise results as a list with up to two sections, each
 * headed by a subtitle row. The constructor sorts the incoming items once into the two section
 * lists: items with test type 1 go in the first section and type 0 in the second, and items with
 * any other type or null are dropped. getCount, getItemViewType and getItem each recompute the
 * same position layout from the two list sizes, so a change to one of them must be made in all
 * three. getView builds either a subtitle row or a result row from that layout. Tapping a result
 * row that has recorded sound opens a playback screen chosen by the item's test type.
 */
package com.wu.main.controller.adapters.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.widget.titleview.ListTitleView;
import com.wu.main.R;
import com.wu.main.app.config.AppConfig;
import com.wu.main.controller.activities.course.back_listen.PlayOscillogramActivity;
import com.wu.main.controller.activities.course.back_listen.PlayVoicePrintViewActivity;
import com.wu.main.model.data.user.PracticeData;
import com.wu.main.model.info.user.history.PracticeResultBreathInfo;
import com.wu.main.widget.image.JiaoChangImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 练习历史--气息练习结果
 */
public class PracticeResultBreathAdapter extends BaseAdapter{
	/**
	 * Must equal the number of distinct values getItemViewType can return (0 for subtitle rows, 1
	 * for result rows), or view recycling in the list breaks.
	 */
	private final int ViewTypeCount = 2;
	private Context context;
	private LayoutInflater layoutInflater;
	/**
	 * Holds the items of test type 1, shown first under their own subtitle; filled only in the
	 * constructor.
	 */
	private final List<PracticeResultBreathInfo> useList = new ArrayList<PracticeResultBreathInfo>();
	/**
	 * Holds the items of test type 0, shown after the type-1 section.
	 */
	private final List<PracticeResultBreathInfo> soundList = new ArrayList<PracticeResultBreathInfo>();
	private List<PracticeResultBreathInfo> list;
	private String testId;
	private PracticeData data;

	public PracticeResultBreathAdapter(Context context, List<PracticeResultBreathInfo> list, String testId, PracticeData data){
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.list = list;
		// A null or empty list leaves both sections empty, so getCount returns 0.
		if (!CollectionUtils.isEmpty(list)){
			int size = list.size();
			for (int index = 0; index < size; index ++){
				PracticeResultBreathInfo info = list.get(index);
				if (info != null){
					// 1: 应用练习, 0: 发声练习
					if (info.getTestType() == 1){
						useList.add(info);
					}else if (info.getTestType() == 0){
						soundList.add(info);
					}
				}
			}
		}
		this.testId = testId;
		this.data = data;
	}

	@Override
	public int getViewTypeCount() {
		return ViewTypeCount;
	}

	@Override
	public int getItemViewType(int position) {
		// Positions past the last row also fall through to 0; the list never asks for them because
		// getCount bounds it.
		int type = 0;
		// With no type-1 items, position 0 is the only subtitle and positions 1..soundList.size()
		// are results.
		if (CollectionUtils.isEmpty(useList)){
			if (position == 0){
				type = 0;
			}else if (position > 0 && position < 1 + soundList.size()){
				type = 1;
			}
		}else {
			// With both sections, the layout is: 0 subtitle, 1..use results, use+1 subtitle, then
			// sound results up to use+sound+1. For example, with 2 type-1 and 3 type-0 items,
			// positions 0 and 3 are subtitles and 1, 2, 4, 5, 6 are results.
			if (position == 0){
				type = 0;
			}else if(position > 0 && position < useList.size() + 1){
				type = 1;
			}else if(position == useList.size() + 1){
				type = 0;
			}else if(position > useList.size() + 1 && position < useList.size() + soundList.size() + 2){
				type = 1;
			}
		}
		return type;
	}

	@Override
	public int getCount() {
		// Each section adds one subtitle row only when it has items. With 2 and 3 items this gives
		// 2+3+1+1 = 7, and with 2 and 0 it gives 3.
		return useList.size() + soundList.size() + (CollectionUtils.isEmpty(useList)?0:1) + (CollectionUtils.isEmpty(soundList)?0:1);
	}

	@Override
	public PracticeResultBreathInfo getItem(int position) {
		// Stays null for subtitle positions, so callers must handle null.
		PracticeResultBreathInfo useInfo = null;
		if(getItemViewType(position) == 1){
			if (CollectionUtils.isEmpty(useList)){
				if (position > 0 && position < 1 + soundList.size()){
					useInfo = soundList.get(position - 1);
				}
			}else {
				if(position > 0 && position < useList.size() + 1){
					useInfo = useList.get(position - 1);
				}else if(position > useList.size() + 1 && position < useList.size() + soundList.size() + 2){
					// Offset by 2 to skip both subtitle rows. In the 2-and-3 example, position 4
					// maps to soundList index 0 and position 6 to index 2.
					useInfo = soundList.get(position - useList.size() - 2);
				}
			}
		}
		return useInfo;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == 0){
			ViewHolderSubtitle viewHolderSubtitle;
			// Because the type count is 2, a recycled convertView here is always a subtitle row
			// whose tag is a ViewHolderSubtitle.
			if(convertView == null){
				convertView = layoutInflater.inflate(R.layout.practice_history_subtitle, parent, false);
				viewHolderSubtitle = new ViewHolderSubtitle();
				viewHolderSubtitle.list_title_view = (ListTitleView)convertView.findViewById(R.id.list_title_view);
				convertView.setTag(viewHolderSubtitle);
			}else{
				viewHolderSubtitle = (ViewHolderSubtitle) convertView.getTag();
			}
			// When the type-1 section is absent, the only subtitle belongs to the type-0 section.
			// Otherwise position 0 heads the type-1 section and the other subtitle heads the
			// type-0 section.
			String title = CollectionUtils.isEmpty(useList)?"发声练习":(position == 0?"应用练习":"发声练习");
			viewHolderSubtitle.list_title_view.setTitleText(title);
		}else if(getItemViewType(position) == 1){
			ViewHolder viewHolder;
			if(convertView == null){
				convertView = layoutInflater.inflate(R.layout.practice_result_breath_item, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.power_iv = (ImageView)convertView.findViewById(R.id.power_iv);
				viewHolder.power_tv = (TextView)convertView.findViewById(R.id.power_tv);
				viewHolder.power_view = convertView.findViewById(R.id.power_view);
				viewHolder.sing_type_view  = (TextView)convertView.findViewById(R.id.sing_type_view);
				viewHolder.stability_iv = (ImageView)convertView.findViewById(R.id.stability_iv);
				viewHolder.stability_tv = (TextView)convertView.findViewById(R.id.stability_tv);
				viewHolder.stability_view = convertView.findViewById(R.id.stability_view);
				viewHolder.time_iv = (ImageView)convertView.findViewById(R.id.time_iv);
				viewHolder.time_tv = (TextView)convertView.findViewById(R.id.time_tv);
				viewHolder.time_view = convertView.findViewById(R.id.time_view);
				viewHolder.squarelayout = convertView.findViewById(R.id.squarelayout);
				viewHolder.waveform_view = (JiaoChangImageView)convertView.findViewById(R.id.waveform_view);
				viewHolder.play_btn = convertView.findViewById(R.id.play_btn);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			PracticeResultBreathInfo info = getItem(position);
			if(info != null){
				// A new listener is attached on every bind so that a recycled row opens the item
				// it now shows, not the one it showed before.
				viewHolder.squarelayout.setOnClickListener(new ClickListener(info));

				viewHolder.waveform_view.setImage(AppConfig.getImageUrl(info.getPicture()));

				// The play button is shown only for items whose upload state is HASSOUND, which is
				// also the only state the click handler acts on.
				if (info.getUploadEnum() != null){
					switch (info.getUploadEnum()) {
						case NOSOUND:
							viewHolder.play_btn.setVisibility(View.GONE);
							break;
						case HASSOUND:
							viewHolder.play_btn.setVisibility(View.VISIBLE);
							break;
						default:
							break;
					}
				}

				// Only type-0 items carry stability, time and power values. Each metric's text is
				// styled black_large with a pass icon when its standard flag is true, and alert
				// with a fail icon otherwise.
				if (info.getTestType() == 0){
					viewHolder.stability_view.setVisibility(View.VISIBLE);
					viewHolder.time_view.setVisibility(View.VISIBLE);
					viewHolder.power_view.setVisibility(View.VISIBLE);

					viewHolder.stability_tv.setText(context.getString(R.string.course_breath_result_item_stability, info.getTestStability()));
					viewHolder.stability_tv.setTextColor(context.getResources().getColor(info.isTestStabilityStandard()?R.color.black_large:R.color.alert));
					viewHolder.stability_iv.setImageResource(info.isTestStabilityStandard()?R.mipmap.course_pass:R.mipmap.course_fail);

					viewHolder.time_tv.setText(context.getString(R.string.course_breath_result_item_time, info.getTestTime()));
					viewHolder.time_tv.setTextColor(context.getResources().getColor(info.isTestTimeStandard()?R.color.black_large:R.color.alert));
					viewHolder.time_iv.setImageResource(info.isTestTimeStandard()?R.mipmap.course_pass:R.mipmap.course_fail);

					viewHolder.power_tv.setText(context.getString(R.string.course_breath_result_item_power, info.getTestPower()));
					viewHolder.power_tv.setTextColor(context.getResources().getColor(info.isTestPowerStandard()?R.color.black_large:R.color.alert));
					viewHolder.power_iv.setImageResource(info.isTestPowerStandard()?R.mipmap.course_pass:R.mipmap.course_fail);
				}else {
					viewHolder.stability_view.setVisibility(View.GONE);
					viewHolder.time_view.setVisibility(View.GONE);
					viewHolder.power_view.setVisibility(View.GONE);
				}

				viewHolder.sing_type_view.setText(info.getTestName());
			}
		}
		return convertView;
	}
	
	/**
	 * Caches the result row's child views in the row's tag so that binding avoids repeated
	 * findViewById calls.
	 */
	private class ViewHolder{
		private TextView sing_type_view;  //练功类型
		private TextView stability_tv;
		private ImageView stability_iv;
		private View stability_view;
		private ImageView time_iv;
		private TextView time_tv;
		private View time_view;
		private ImageView power_iv;
		private TextView power_tv;
		private View power_view;
		private View squarelayout;
		private JiaoChangImageView waveform_view;
		private View play_btn;
	}
	
	private class ViewHolderSubtitle{
		private ListTitleView list_title_view;
	}

	/**
	 * Binds one result item to a row click. The view id check means only clicks on the
	 * squarelayout view do anything.
	 */
	private class ClickListener extends OnBaseClickListener {
		private PracticeResultBreathInfo info;

		public ClickListener(PracticeResultBreathInfo info) {
			this.info = info;
		}

		@Override
		public void onBaseClick(View view) {
			switch (view.getId()){
				case R.id.squarelayout:
					// Playback opens only when sound was uploaded. Type-1 items open the
					// voice-print screen, and type-0 items open the oscillogram screen with the
					// standard power value.
					if(info != null && info.getUploadEnum() != null && info.getUploadEnum() == PracticeResultBreathInfo.PracticeUploadEnum.HASSOUND){
						if(info.getTestType() == 1){
							PlayVoicePrintViewActivity.open(context, info.getTestName(), info.getAudioPath(), info.getResult(), "page_history_relisten");
						}else if(info.getTestType() == 0){
							PlayOscillogramActivity.open(context, info.getTestName(), info.getAudioPath(), info.getResult(), info.getStdPower(), "page_history_relisten");
						}
					}
					break;
				default:
					break;
			}
		}
	}
}
