/*
 * Shows a swipeable gallery of TrendInfo pictures from the starting intent together with overlays:
 * a title counter on top and a bottom panel with the post's text, comment count and praise count.
 * The adapter receives an IDescriptionAnimationListener whose onViewTap toggles both overlays,
 * sliding them out of or back into view, and every page selection slides them back in. The page
 * listener keeps trendInfo pointed at the current page's post, which the praise and detail clicks
 * act on. A successful praise updates that object and the counter, and sends a praise event.
 */
package com.wu.main.controller.activities.circle.photo;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.widget.textview.BaseEmojiTextView;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.controller.activities.circle.TrendsDetailActivity;
import com.wu.main.controller.adapters.tool.album.PhotoDetailAdapter;
import com.wu.main.model.data.circle.PraiseListData;
import com.wu.main.model.info.circle.TrendInfo;
import com.wu.main.tools.haochang.event.EventProxy;
import com.wu.main.tools.haochang.event.IEventConstant;
import com.wu.main.widget.pager.HackyViewPager;
import com.wu.main.widget.title.TitleView;
import com.wu.main.widget.tools.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;

/**
 *<p>
 * 带描述的photodetail
 * </p>
 */
public class PhotoDetailsWithTextActivity extends BaseActivity {

	private int position;// 帖子在viewpager中的位置

	private TitleView title_view;// 标题栏

	private HackyViewPager viewPager;// 中间放置帖子的viewpager

	private PhotoDetailAdapter adapter;

	private List<TrendInfo> dataSource;

	private BaseEmojiTextView tv_description;// 描述
	private BaseTextView comment_count_tv;// 评论数
	private BaseTextView praise_count_tv;// 点赞数
	private BaseTextView check_tv;// 查看全文
	private View rl_comment;

	private TrendInfo trendInfo;// 当前出于显示状态的动态信息。

	/**
	 * Duration in milliseconds for each slide animation.
	 */
	private final int ANIM_TIME = 500;

	private PraiseListData data;

	public static void open(Context context, ArrayList<TrendInfo> list,
			int position) {
		context.startActivity(new Intent(context,
				PhotoDetailsWithTextActivity.class).putExtra("position",
				position).putParcelableArrayListExtra("list", list));
	}

	@Override
	protected void receiveParam() {
		position = getIntent().getIntExtra("position", 0);
		dataSource = getIntent().getParcelableArrayListExtra("list");
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.photo_detail_with_text_layout);
		title_view = (TitleView) findViewById(R.id.title_view);
		rl_comment = findViewById(R.id.rl_comment);
		rl_comment.setVisibility(View.VISIBLE);

		tv_description = (BaseEmojiTextView) findViewById(R.id.tv_description);
		check_tv = (BaseTextView) findViewById(R.id.check_tv);
		praise_count_tv = (BaseTextView) findViewById(R.id.praise_count_tv);
		comment_count_tv = (BaseTextView) findViewById(R.id.comment_count_tv);

		title_view.setOnClickListener(this);
		rl_comment.setOnClickListener(this);
	}

	// 标题栏和描述是否处于显示状态
	private boolean isShow = true;

	@Override
	protected void initData() {
		data = new PraiseListData(PhotoDetailsWithTextActivity.this);
		viewPager = (HackyViewPager) findViewById(R.id.viewPager);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());

		adapter = new PhotoDetailAdapter(dataSource,
				PhotoDetailsWithTextActivity.this,
				new IDescriptionAnimationListener() {
					@Override
					public void startAnimation(boolean toShow) {
						startAnim(toShow);
					}

					@Override
					public void onViewTap() {
						// Toggles the overlays by calling this listener's own startAnimation with
						// the opposite of isShow, which reaches startAnim.
						startAnimation(!isShow);
					}
				});
		viewPager.setAdapter(adapter);

		viewPager.setCurrentItem(position);

		MyOnBaseClick clickListener = new MyOnBaseClick();
		praise_count_tv.setOnClickListener(clickListener);
		comment_count_tv.setOnClickListener(clickListener);
		check_tv.setOnClickListener(clickListener);

		// onPageSelected fires only when the selected page changes, so a start at page 0 needs
		// this direct call to fill the title and description.
		if (position == 0) {
			setShowDescription(position);
		}
	}

	/**
	 * 开始执行动画
	 * 
	 * @param toShow
	 */
	private void startAnim(boolean toShow) {
		// isShow guards each direction, so a repeated request does nothing instead of restarting
		// the slide from the wrong offset. Showing moves the panel up from its own height below
		// and the title down from its height above, and hiding reverses both: a 120 px panel
		// slides from 0 to 120 px down. setFillAfter keeps the end offset after the animation
		// finishes.
		if (toShow) {
			if (!isShow) {
				Animation anim = new TranslateAnimation(0f, 0f,
						rl_comment.getHeight(), 0f);
				anim.setDuration(ANIM_TIME);
				anim.setFillAfter(true);
				rl_comment.startAnimation(anim);

				Animation animTitle = new TranslateAnimation(0f, 0f,
						-title_view.getHeight(), 0f);
				animTitle.setDuration(ANIM_TIME);
				animTitle.setFillAfter(true);
				title_view.startAnimation(animTitle);
				isShow = true;
			}
		} else {
			if (isShow) {
				Animation anim = new TranslateAnimation(0f, 0f, 0f,
						rl_comment.getHeight());
				anim.setDuration(ANIM_TIME);
				anim.setFillAfter(true);
				rl_comment.startAnimation(anim);

				Animation animTitle = new TranslateAnimation(0f, 0f, 0f,
						-title_view.getHeight());
				animTitle.setDuration(ANIM_TIME);
				animTitle.setFillAfter(true);
				title_view.startAnimation(animTitle);
				isShow = false;
			}
		}
	}

	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Any page change brings the overlays back so the new post's text is visible.
			startAnim(true);
			// Pages carry their position as tag; the current page and both neighbours are reset to
			// scale 1 so a zoomed picture is not still zoomed when swiped back to.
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
	}

	class MyOnBaseClick extends OnBaseClickListener {

		@Override
		public void onBaseClick(View v) {
			switch (v.getId()) {
			case R.id.praise_count_tv:
				// A praise is sent only for a known post not yet praised, so a second tap does
				// nothing; a failure leaves the counter unchanged.
				if (trendInfo != null && !trendInfo.isPraised()) {
					data.praise(trendInfo.getFeedId(), 0,
							new PraiseListData.IPraiseListener() {
								@Override
								public void onSuccess() {// 点赞成功
									// On success the local TrendInfo is marked praised, its count
									// is raised by one and shown, and the praise event carries the
									// feed id.
									trendInfo.setIsPraised(1);
									praise_count_tv
											.setCompoundDrawablesWithIntrinsicBounds(
													R.mipmap.me_like_selected,
													0, 0, 0);
									trendInfo.setPraise(trendInfo.getPraise() + 1);
									EventProxy.notifyEvent(
											IEventConstant.EVENT_PRAISE_SUCCESS,
											trendInfo.getFeedId());
									praise_count_tv.setText(String
											.valueOf(trendInfo.getPraise()));
								}

								@Override
								public void onFailed() {

								}
							});
				}
				break;
			// Both the comment count and the read-more text open the post's detail screen by feed
			// id.
			case R.id.comment_count_tv:
			case R.id.check_tv:
				if (trendInfo != null) {
					TrendsDetailActivity.open(PhotoDetailsWithTextActivity.this,
							trendInfo.getFeedId());
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 设置标题为：xxx a/b ,显示描述文字等
	 * 
	 * @param position
	 */
	private void setShowDescription(int position) {
		// The title format gets itemPosition[1] + 1 and itemPosition[0]; for {5, 2} that is 3 and
		// 5.
		int[] itemPosition = adapter.getItemPosition(position);
		title_view.setTitle(getString(R.string.photo_selected_total,
				(itemPosition[1] + 1), itemPosition[0]));

		TrendInfo info = adapter.getItem(position);
		if (info != null) {
			// Rebinds only when the adapter returns a different TrendInfo object, so consecutive
			// pages that return the same object keep their text. Both icon branches are set
			// because the same praise view is reused across posts.
			if (trendInfo != info) {
				trendInfo = info;
				tv_description.setText(trendInfo.getMessage());
				comment_count_tv.setText(String.valueOf(trendInfo.getComment()));
				praise_count_tv.setText(String.valueOf(trendInfo.getPraise()));
				if (trendInfo.isPraised()) {
					praise_count_tv
							.setCompoundDrawablesWithIntrinsicBounds(
									R.mipmap.me_like_selected,
									0, 0, 0);
				}else{
					praise_count_tv
					.setCompoundDrawablesWithIntrinsicBounds(
							R.mipmap.me_like_unselected,
							0, 0, 0);
				}
			}
		}
	}

	/**
	 * 描述出现和隐藏的动画的接口
	 */
	public interface IDescriptionAnimationListener {

		/**
		 * 开始描述的出现和隐藏动画
		 * 
		 * @param toShow
		 *            true：出现；false：隐藏
		 */
		void startAnimation(boolean toShow);

		/**
		 * 点击图片时执行的事件
		 */
		void onViewTap();
	}
}
