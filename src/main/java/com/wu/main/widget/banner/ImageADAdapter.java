/*
 * Supplies the pages of an image banner, one fragment per AdInfo, and sizes the banner to the
 * screen width. The adapter's constructor computes a banner width and height from the screen width
 * and the ratio of two dimension resources, then applies them to the view returned by getView().
 * getItem packs the ad, the computed size and a placeholder image resource into a Bundle for an
 * ImageADFragment. That fragment reads the Bundle in setArguments and later, once its activity is
 * created, loads the ad image into its ImageView at that size.
 */
package com.wu.main.widget.banner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.widget.banner.BannerAdapter;
import com.dravoza.haochang.widget.banner.BannerFragment;
import com.dravoza.haochang.widget.banner.BannerView;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.config.DeviceConfig;
import com.wu.main.app.utils.LoadImageUtils;
import com.wu.main.entity.ad.AdInfo;

/**
 * 静态Banner图
 */
@SuppressLint("ValidFragment")
public class ImageADAdapter extends BannerAdapter<AdInfo> {
	private final Activity acitivity;
	private final int defaultImageDrawableResId;

	public ImageADAdapter(BaseActivity activeAcitivity, FragmentManager fm, BannerView pager) {
		this(activeAcitivity, fm, pager, 0);
	}

	public ImageADAdapter(BaseActivity activeAcitivity, FragmentManager fm, BannerView pager,
	                      int defaultImageDrawableResId) {
		super(fm, pager);
		this.acitivity = activeAcitivity;
		this.defaultImageDrawableResId = defaultImageDrawableResId;

		// The two dimensions only give the aspect ratio. For example, a width of 750 and a height
		// of 300 on a 1080 px screen give 1080 × 300 / 750 = 432 px of height.
		int bannerDefWidth = acitivity.getResources().getDimensionPixelSize(R.dimen.ad_banner_width);
		int bannerDefHight = acitivity.getResources().getDimensionPixelSize(R.dimen.ad_banner_height);

		int screenW = DeviceConfig.displayWidthPixels();
		bannerW = screenW;
		bannerH = (int) ((1.0 * screenW * bannerDefHight) / bannerDefWidth);

		// The layout params are changed in place without a requestLayout call, so this relies on
		// the view not having been laid out yet.
		getView().getLayoutParams().width = bannerW;
		getView().getLayoutParams().height = bannerH;
	}

	int bannerW, bannerH;

	/**
	 * 获取Item Fragment
	 *
	 * @return
	 */
	@Override
	public BannerFragment getItem(AdInfo adInfo) {
		BannerFragment fragment = null;
		fragment = new ImageADFragment();

		// Each page gets its own Bundle with the same size and placeholder, so every page matches
		// the size computed in the constructor.
		Bundle bundle = new Bundle();
		bundle.putParcelable(ImageADFragment.KeyOfAdInfo, adInfo);
		bundle.putInt(ImageADFragment.KeyOfBannerWidth, bannerW);
		bundle.putInt(ImageADFragment.KeyOfBannerHeight, bannerH);

		bundle.putInt(ImageADFragment.KeyOfDefaultImageDrawableResId, defaultImageDrawableResId);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * 获取版本号
	 *
	 * @return
	 */
	public int getVersion() {
		// Takes the version from the first ad only; an empty list or a null first entry gives 0.
		int returnValue = 0;
		if (!CollectionUtils.isEmpty(mDatas)) {
			AdInfo info = mDatas.get(0);
			if (info != null) {
				returnValue = info.getVersion();
			}
		}
		return returnValue;
	}

	/**
	 * 是否显示索框
	 *
	 * @return
	 */
	@Override
	public boolean showIndicator() {
		// The indicator appears only with two or more pages; a single ad or none shows no
		// indicator.
		return getCount() > 1;
	}

	public static class ImageADFragment extends BannerFragment {
		public static final String KeyOfAdInfo = "AdInfo";
		public static final String KeyOfBannerWidth = "BannerWidth";
		public static final String KeyOfBannerHeight = "BannerHeight";
		public static String KeyOfDefaultImageDrawableResId = "DefaultImageResId";

		ImageView image;
		AdInfo activeAdInfo;
		DisplayImageOptions bannerDisplayImageOptions;

		int bannerW;
		int bannerH;

		/**
		 * Parsing happens as soon as the arguments are set rather than in onCreate, so the fields
		 * are filled before the view is created.
		 */
		@Override
		public void setArguments(Bundle args) {
			super.setArguments(args);
			if (args != null) {
				activeAdInfo = args.getParcelable(KeyOfAdInfo);
				bannerW = args.getInt(KeyOfBannerWidth);
				bannerH = args.getInt(KeyOfBannerHeight);
				// The three-argument adapter constructor passes 0 here, and getInt also returns 0
				// when the key is missing.
				int defaultImageDrawableResId = args.getInt(KeyOfDefaultImageDrawableResId);
				bannerDisplayImageOptions = LoadImageUtils.getBuilder(//
						defaultImageDrawableResId).displayer(//
						new SimpleBitmapDisplayer()).build();
			}
		}

		/**
		 * 创建View对象
		 *
		 * @param inflater
		 * @param container
		 * @param savedInstanceState
		 * @return
		 */
		@Override
		public View onCreateViewCustom(LayoutInflater inflater, @Nullable ViewGroup container,
		                               @Nullable Bundle savedInstanceState) {
			// The inflated root is cast to ImageView, so image_banner_item must have an ImageView
			// as its root.
			image = (ImageView) inflater.inflate(R.layout.image_banner_item, container, false);
			return image;
		}

		/**
		 * 当Activity 创建完成时。
		 *
		 * @param savedInstanceState
		 */
		@Override
		public void onActivityCreated(@Nullable Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// If any of these is missing, for example when no arguments were set, the page stays
			// blank and gets no click handler.
			if (image != null && activeAdInfo != null && bannerDisplayImageOptions != null) {
				// 显示图片
				ImageLoader.getInstance().displayImage(activeAdInfo.getImage(), //
						image, bannerDisplayImageOptions);

				// 修改布局参数
				ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
				// Inflating with attachToRoot false normally gives the view params from the
				// container; this fallback covers a null container.
				if (layoutParams == null) {
					layoutParams = new ViewGroup.LayoutParams(bannerW, bannerH);
					image.setLayoutParams(layoutParams);
				} else {
					layoutParams.width = bannerW;
					layoutParams.height = bannerH;
				}

				// 设置点击事件
				image.setOnClickListener(new OnBaseClickListener() {
					@Override
					public void onBaseClick(View v) {
						getActivity();
					}
				});
			}
		}
	}
}
