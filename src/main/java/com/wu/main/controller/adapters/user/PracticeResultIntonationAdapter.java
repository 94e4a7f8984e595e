/*
 * Shows intonation practice results as a list with up to two sections, using the same position
 * layout as the breath results list. Type-1 items come first and type-0 items after, each section
 * headed by a subtitle row that appears only when the section has items. The adapter starts empty;
 * setData fills the section lists and refreshes the list. Each result row shows the score,
 * coloured against the standard grade, the name, five per-grade counts and a play flag. Tapping
 * the grade area of a result that has sound opens the voice-range playback screen.
 */
package com.wu.main.controller.adapters.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.dravoza.haochang.widget.titleview.ListTitleView;
import com.wu.main.R;
import com.wu.main.app.utils.DigitalUtils;
import com.wu.main.controller.activities.course.back_listen.PlayVoiceRangeViewActivity;
import com.wu.main.model.data.user.PracticeData;
import com.wu.main.model.info.user.history.IntonationTestItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 色阶-歌唱控制
 */
public class PracticeResultIntonationAdapter extends BaseAdapter{
	private final int ViewTypeCount = 2;
	private Context context;
	private final List<IntonationTestItem> useList = new ArrayList<IntonationTestItem>();
	private final List<IntonationTestItem> soundList = new ArrayList<IntonationTestItem>();
	/**
	 * The score threshold used to pick the score colour in ViewHolder.updateView.
	 */
	private int mStandard;
	private String testId;
	private PracticeData mPracticeData;

	public PracticeResultIntonationAdapter(Context context){
		this.context = context;
	}

	/**
	 * Call this after construction and before rows are expected. Items are appended to the section
	 * lists, which are never cleared, so a second call adds its items after those already shown.
	 */
	public void setData(ArrayList<IntonationTestItem> list, int standardgrade, String testId){
		this.mStandard = standardgrade;
		this.testId = testId;
		// A null or empty list still updates the standard and testId, but it adds nothing and does
		// not call notifyDataSetChanged.
		if(CollectionUtils.isEmpty(list)){
			return;
		}else {
			if (!CollectionUtils.isEmpty(list)){
				int size = list.size();
				for (int index = 0; index < size; index ++){
					IntonationTestItem info = list.get(index);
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
			notifyDataSetChanged();
		}
	}

	@Override
	public int getViewTypeCount() {
		return ViewTypeCount;
	}

	@Override
	public int getItemViewType(int position) {
		// Uses the same layout as getCount: 0 is a subtitle, then the type-1 results, then one
		// more subtitle at useList.size()+1 if type-1 items exist, then the type-0 results.
		int type = 0;
		if (CollectionUtils.isEmpty(useList)){
			if (position == 0){
				type = 0;
			}else if (position > 0 && position < 1 + soundList.size()){
				type = 1;
			}
		}else {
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
		// One subtitle row is added per non-empty section. For example, 0 type-1 and 4 type-0
		// items give 4+0+0+1 = 5 rows.
		return useList.size() + soundList.size() + (CollectionUtils.isEmpty(useList)?0:1) + (CollectionUtils.isEmpty(soundList)?0:1);
	}

	@Override
	public IntonationTestItem getItem(int position) {
		// Returns null for subtitle positions.
		IntonationTestItem useInfo = null;
		if(getItemViewType(position) == 1){
			if (CollectionUtils.isEmpty(useList)){
				if (position > 0 && position < 1 + soundList.size()){
					useInfo = soundList.get(position - 1);
                }
            }else {
                if(position > 0 && position < useList.size() + 1){
                    useInfo = useList.get(position - 1);
                }else if(position > useList.size() + 1 && position < useList.size() + soundList.size() + 2){
					// Subtracts 2 to skip both subtitle rows. For example, with 1 type-1 item,
					// position 3 maps to soundList index 0.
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
			if(convertView == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.practice_history_subtitle, parent, false);
				viewHolderSubtitle = new ViewHolderSubtitle(convertView);
				convertView.setTag(viewHolderSubtitle);
			}else{
				viewHolderSubtitle = (ViewHolderSubtitle) convertView.getTag();
			}
			viewHolderSubtitle.updateView(position);
		}else if(getItemViewType(position) == 1){
			ViewHolder holder;
			if(convertView == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.item_course_intonation_result, parent, false);
				holder = new ViewHolder(convertView);
                convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// getItem cannot be null here because the row type is 1, so updateView always fills
			// the row.
			holder.updateView(getItem(position), position);
		}
		return convertView;
	}

	private class ViewHolder{
		View ll_detail;
		BaseTextView grade_tv;
		BaseTextView btv_name;

		BaseTextView perfect_grade_count_tv;//完美评分次数
		BaseTextView good_grade_count_tv;//美妙评分次数
		BaseTextView normal_grade_count_tv;//良好评分次数
		BaseTextView bad_grade_count_tv;//不佳评分次数
		BaseTextView miss_grade_count_tv;//失败评分次数

		View grade_layout;
		ImageView play_flag;

		public ViewHolder(View view) {
			if (view != null){
				this.ll_detail = view.findViewById(R.id.ll_detail);
				this.grade_tv = (BaseTextView)view.findViewById(R.id.grade_tv);
				this.btv_name = (BaseTextView)view.findViewById(R.id.btv_name);


				grade_layout = view.findViewById(R.id.grade_layout);

				perfect_grade_count_tv = (BaseTextView) view.findViewById(R.id.perfect_grade_count_tv);
				good_grade_count_tv = (BaseTextView) view.findViewById(R.id.good_grade_count_tv);
				normal_grade_count_tv = (BaseTextView) view.findViewById(R.id.normal_grade_count_tv);
				bad_grade_count_tv = (BaseTextView) view.findViewById(R.id.bad_grade_count_tv);
				miss_grade_count_tv = (BaseTextView) view.findViewById(R.id.miss_grade_count_tv);
				play_flag = (ImageView) view.findViewById(R.id.play_flag);
			}
		}

		void updateView(final IntonationTestItem result, int position){
			if (result != null){
                this.ll_detail.setVisibility(View.VISIBLE);

				grade_tv.setText(DigitalUtils.scoreFormat(result.getScore()));
				// A score below the standard is coloured r2, and a score equal to or above it is
				// coloured subcolor1. For example, with a standard of 60, a score of 59 gets r2
				// and 60 gets subcolor1.
				grade_tv.setTextColor(context.getResources().getColor(result.getScore() < mStandard ? R.color.r2 : R.color.subcolor1));

                btv_name.setText(result.getTestName());

                play_flag.setVisibility(View.VISIBLE);

                // The play flag stays visible only for HASSOUND, and any other status hides it.
                switch (result.getUploadStatus()) {
                    case NOSOUND:
						play_flag.setVisibility(View.GONE);
                        break;
                    case HASSOUND:
                        play_flag.setVisibility(View.VISIBLE);
                        break;
                    default:
                        play_flag.setVisibility(View.GONE);
                        break;
                }
                // The listener captures this bind's result, so it is replaced on each bind to
                // follow view recycling. Its click does nothing unless sound was uploaded.
                grade_layout.setOnClickListener(new OnBaseClickListener() {
                    @Override
                    public void onBaseClick(View v) {
                        if(result.getUploadStatus() == IntonationTestItem.PracticeUploadEnum.HASSOUND){
							PlayVoiceRangeViewActivity.open(context, result.getTestName(),result.getSound(), result.getDataFile(),false, true, "page_history_relisten");
						}
                    }
                });

                perfect_grade_count_tv.setText(String.valueOf(result.getPerfect()));
				good_grade_count_tv.setText(String.valueOf(result.getGood()));
				normal_grade_count_tv.setText(String.valueOf(result.getNormal()));
				bad_grade_count_tv.setText(String.valueOf(result.getBad()));
				miss_grade_count_tv.setText(String.valueOf(result.getMiss()));

			}
		}

	}
	
	/**
	 * Holds the subtitle row's title view. Its updateView reads the adapter's useList to decide
	 * which section the subtitle heads.
	 */
	private class ViewHolderSubtitle{
		private ListTitleView list_title_view;
		public ViewHolderSubtitle(View view) {
			if (view != null){
				this.list_title_view = (ListTitleView)view.findViewById(R.id.list_title_view);
			}
		}

		protected void updateView(int position) {
			// With no type-1 items, the only subtitle heads the type-0 section. Otherwise position
			// 0 heads the type-1 section and the other subtitle heads the type-0 section.
			String title = CollectionUtils.isEmpty(useList)?"发声练习":(position == 0?"应用练习":"发声练习");
			list_title_view.setTitleText(title);
		}

	}
}
