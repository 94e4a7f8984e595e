/*
 * Shows skill points as rows, each with a cover image and a title of up to two lines, and
 * highlights one selected row. setData replaces the adapter's own list and redraws.
 * setSelectedItem stores a row position that getView compares with each row's position to choose
 * the text color. Cover images load through the shared image loader from a URL that AppConfig
 * builds from the item's picture field.
 */
package com.wu.main.controller.adapters.course;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.config.AppConfig;
import com.wu.main.app.utils.LoadImageUtils;
import com.wu.main.model.info.course.PointVideoModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 技巧视频主要技巧点列表适配器
 * 
 */
public class CourseSkillMainPointsAdapter extends BaseAdapter {

	private Context context;

	private LayoutInflater layoutInflater;

	/**
	 * The adapter owns this list. setData copies the caller's entries into it, so later changes to
	 * the caller's list do not reach the adapter.
	 */
	private final List<PointVideoModel> list = new ArrayList<PointVideoModel>();

	/**
	 * Holds a row position despite the id wording. -1 matches no position, so no row is
	 * highlighted until setSelectedItem is called.
	 */
	private long selectedPosition = -1;

	// 默认视频图片
	private DisplayImageOptions displayImageOptions;

	public CourseSkillMainPointsAdapter(Context ctx) {
		context = ctx;
		layoutInflater = LayoutInflater.from(ctx);
		displayImageOptions = LoadImageUtils.getBuilder(R.drawable.public_default_small).build();
	}

	/**
	 * A null or empty input leaves the list empty, and the list redraws with no rows.
	 */
	public void setData(List<PointVideoModel> infos) {
		list.clear();
		if (!CollectionUtils.isEmpty(infos)) {
			list.addAll(infos);
		}
		notifyDataSetChanged();
	}

	public void setSelectedItem(long id) {
		selectedPosition = id;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public PointVideoModel getItem(int position) {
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
			view = layoutInflater.inflate(R.layout.course_skill_main_points_item, root, false);
			holder = new ViewHolder();
			holder.main_point_tv = (BaseTextView) view.findViewById(R.id.main_point_tv);
			// The two-line limit is set once when the row is inflated, because recycled rows keep
			// it.
			holder.main_point_tv.setMaxLines(2);
			holder.cover_iv = (ImageView) view.findViewById(R.id.cover_iv);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		PointVideoModel pointInfo = getItem(position);
		if (pointInfo != null) {
			// 主要技巧点
			holder.main_point_tv.setText(pointInfo.getText());
			// The long selection is compared with the int position after widening. Both color
			// branches are set so that a recycled row loses an old highlight.
			if (position == selectedPosition) {
				holder.main_point_tv.setTextColor(context.getResources().getColor(R.color.subcolor1));
			} else {
				holder.main_point_tv.setTextColor(context.getResources().getColor(R.color.black_huge));
			}

			// When the picture field is empty, the URL stays empty instead of going through
			// AppConfig.getImageUrl. The loader is still called, so every row's ImageView gets a
			// display request for its own item.
			String url = "";
			if (!TextUtils.isEmpty(pointInfo.getPicture())) {
				url = AppConfig.getImageUrl(pointInfo.getPicture());
			}
			ImageLoader.getInstance().displayImage(url, holder.cover_iv, displayImageOptions);
		}

		return view;
	}

	private class ViewHolder {
		ImageView cover_iv;
		BaseTextView main_point_tv;
	}
}
