/*
 * Shows a swipeable gallery of the pictures in a TrendInfo list passed through the starting
 * intent, opening at a given index, and lets the user save the current picture to the device image
 * store. Each page selection resets zoom on the nearby PhotoViews and rewrites the title counter.
 * The adapter's load callbacks show or hide the title's right button, and that button saves the
 * page the page listener last recorded.
 */
package com.wu.main.controller.activities.circle.photo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dravoza.haochang.utils.SDCardUtils;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.controller.adapters.tool.album.PhotoDetailAdapter;
import com.wu.main.model.info.circle.TrendInfo;
import com.wu.main.widget.pager.HackyViewPager;
import com.wu.main.widget.title.TitleView;
import com.wu.main.widget.tools.photoview.PhotoView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 *<p>
 * 图片详情
 * </p>
 */
public class PhotoDetailsActivity extends BaseActivity implements
		TitleView.IOnRightBtnClickListener {

	private int position;

	private TitleView title_view;
	private HackyViewPager viewPager;
	private MyOnPageChangeListener pageChangeListener;
	private PhotoDetailAdapter adapter;
	private List<TrendInfo> dataSource;

	/**
	 * The keys "list" and "position" must match what receiveParam reads, and a missing position
	 * falls back to 0.
	 */
	public static void open(Context context, ArrayList<TrendInfo> list,
			int position) {
		context.startActivity(new Intent(context, PhotoDetailsActivity.class)
				.putExtra("position", position).putParcelableArrayListExtra(
						"list", list));
	}

	@Override
	protected void receiveParam() {
		position = getIntent().getIntExtra("position", 0);
		dataSource = getIntent().getParcelableArrayListExtra("list");
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.photo_detail_layout);
		title_view = (TitleView) findViewById(R.id.title_view);
		title_view.setRightClickListener(this);
	}

	@Override
	protected void initData() {
		pageChangeListener = new MyOnPageChangeListener();
		viewPager = (HackyViewPager) findViewById(R.id.viewPager);
		viewPager.setOnPageChangeListener(pageChangeListener);

		adapter = new PhotoDetailAdapter(dataSource, PhotoDetailsActivity.this,
				null);
		adapter.setLoadListener(loadListener);
		viewPager.setAdapter(adapter);

		viewPager.setCurrentItem(position);
		// onPageSelected fires only when the selected page changes, so a start at page 0 gets no
		// callback and the title is set here directly.
		if (position == 0) {
			setShowDescription(position);
		}
	}

	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Last selected page, read by onRightBtnClick to pick the picture to save; it stays 0
		 * until a page is selected.
		 */
		private int position;

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			this.position = position;

			// Pages carry their position as tag; resetting the current page and both neighbours to
			// scale 1 means a picture zoomed earlier is not still zoomed when swiped back to.
			View view = viewPager.findViewWithTag(position);
			View view_pre = viewPager.findViewWithTag(position - 1);
			View view_next = viewPager.findViewWithTag(position + 1);

			if (view != null && view instanceof PhotoView) {
				((PhotoView) view).setScale(1f);
			}

			if (view_pre != null && view_pre instanceof PhotoView) {
				((PhotoView) view_pre).setScale(1f);
			}

			if (view_next != null && view_next instanceof PhotoView) {
				((PhotoView) view_next).setScale(1f);
			}

			setShowDescription(position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

	};

	/**
	 * 设置标题
	 * 
	 * @param position
	 */
	private void setShowDescription(int position) {
		int[] itemPosition = adapter.getItemPosition(position);
		title_view.setTitle(getString(R.string.photo_selected_total,
				(itemPosition[1] + 1), itemPosition[0]));
	}

	@Override
	public void onRightBtnClick() {
		String uriPath = adapter.getItemPicturePath(pageChangeListener.position);

		boolean fileInsert = false;
		String albumPath = "";

		// A file found in the image loader's disk cache is inserted into MediaStore by path, and
		// success sets fileInsert so the memory-cache fallback below is skipped.
		File localFile = ImageLoader.getInstance().getDiskCache().get(uriPath);

		if (localFile != null && localFile.exists()) { // 文件已存在直接复制
			try {
				albumPath = localFile.getAbsolutePath();
				MediaStore.Images.Media.insertImage(getContentResolver(),
						albumPath, localFile.getName(), uriPath);
				fileInsert = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}

		if (!fileInsert) {
			Bitmap bitmap = ImageLoader.getInstance().getMemoryCache()
					.get(uriPath);

			if (bitmap != null) {
				// insertImage returns the new content URI string or null, and that value replaces
				// albumPath.
				albumPath = MediaStore.Images.Media.insertImage(
						getContentResolver(), bitmap,
						SDCardUtils.getFilenameWithPath(uriPath, true),
						uriPath);
			}
		}

		// 通知相册更新
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		// albumPath is the cached file path, a content URI, null, or still empty when neither
		// cache held the picture; null becomes an empty string before parsing.
		intent.setData(Uri.parse(albumPath == null ? "" : albumPath));
		sendBroadcast(intent);
		new WarningDialog.Builder(PhotoDetailsActivity.this)
				.setContent("保存成功").isDismissOnTouchOutside(true)
				.isDismissOnKeyBack(true).build().show();
	}

	/**
	 * Hides the save button while a picture loads and shows it again only on success, so after a
	 * failed load it stays hidden.
	 */
	private PhotoDetailAdapter.IPhotoDetailLoadListener loadListener = new PhotoDetailAdapter.IPhotoDetailLoadListener() {
		@Override
		public void onStartLoad() {
			title_view.setRightVisible(View.GONE);
		}

		@Override
		public void onLoadComplete(boolean success) {
			if (success) {
				title_view.setRightVisible(View.VISIBLE);
			}
		}
	};
}
