/*
 * Lets the user build diagnosis tags on a human figure and hand them on for overall evaluation.
 * Each tag has a body part, an evaluation level and a text. The field info holds the tag being
 * built or shown, and list holds finished tags. bodyClick creates info and expressionClick sets
 * its level. A QATextEditActivity round trip (request 512) then fills its text, moves it into list
 * and makes human_view redraw. An outer pager switches between the selector and one tag's detail,
 * and an inner pager switches between choosing where and choosing how. The title's right button
 * sends list as JSON to OverallEvaluationActivity (request 513), and a successful return or the
 * answer-success event closes the screen.
 */
package com.wu.main.controller.activities.ask.answer;

import android.content.Intent;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.dravoza.haochang.widget.tab.TabView;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.controller.adapters.ask.GuideViewPagerAdapter;
import com.wu.main.model.info.ask.BodyPartsEnum;
import com.wu.main.model.info.ask.DiagnoseInfo;
import com.wu.main.tools.haochang.event.EventObserver;
import com.wu.main.tools.haochang.event.EventProxy;
import com.wu.main.tools.haochang.event.IEventConstant;
import com.wu.main.widget.image.HumanDiagnosisView;
import com.wu.main.widget.pager.GuideViewPager;
import com.wu.main.widget.title.TitleView;
import com.wu.main.widget.view.ask.EvaluationType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 身体诊断
 */
public class BodyDiagnosisDetailActivity extends BaseActivity implements EventObserver {

	/**
	 * Read from the launching intent and forwarded unchanged to OverallEvaluationActivity.
	 */
	private String mQuestionId;
	private String remarkTagLit;

	/**
	 * Finished tags, at most one per body part because bodyClick refuses a part already present;
	 * sent on as a JSON array and drawn by human_view.
	 */
	private final List<DiagnoseInfo> list = new ArrayList<DiagnoseInfo>();
	/**
	 * Tag currently being built or shown in the detail page, or null when none; bodySelect and
	 * expressionSelect highlight from it.
	 */
	private DiagnoseInfo info;

	private TitleView titleView;
	private HumanDiagnosisView human_view;
	/**
	 * Outer pager: page 0 is the selector holding the inner pager and tabs, page 1 is one tag's
	 * detail.
	 */
	private GuideViewPager view_pager;
	/**
	 * Inner pager inside the selector page: page 0 picks the body part, page 1 picks the level;
	 * mTab_view mirrors it.
	 */
	private GuideViewPager mView_pager;
	private TabView mTab_view;
	/**
	 * Indexed by body part id minus one, in the order header, neck, belly, chest set up in
	 * initViews.
	 */
	private View[] bodyView;
	private BaseTextView[] bodyTextView;
	/**
	 * Indexed by level id minus one but filled in reverse: index 0 worse, 1 bad, 2 good.
	 */
	private View[] expressionView;
	private BaseTextView[] expressionTextView;
	private BaseTextView tag_title_tv;
	private BaseTextView tag_content_tv;

	/**
	 * Fed every touch on the detail page; a double tap there reopens the text editor for the
	 * current tag.
	 */
	private GestureDetectorCompat detector;

	@Override
	protected void initData() {
		super.initData();
		detector = new GestureDetectorCompat(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				//双击跳转到填写标签内容页面
				slideViewPager(2);
				return true;
			}
		});
	}

	@Override
	protected void receiveParam() {
		super.receiveParam();
		mQuestionId = getIntent().getStringExtra("question_id");
		remarkTagLit = getIntent().getStringExtra("remarkTagLit");
	}

	@Override
	protected void initViews() {
		super.initViews();

		setContentView(R.layout.layout_body_diagnosis);

		titleView = (TitleView) findViewById(R.id.titleView);

		titleView.setRightClickListener(new TitleView.IOnRightBtnClickListener() {
			@Override
			public void onRightBtnClick() {

				// With no finished tags a warning is shown; otherwise each tag's toJson output
				// becomes one array element, sent with the question id and remarkTagLit.
				if (CollectionUtils.isEmpty(list)) {
					new WarningDialog.Builder(BodyDiagnosisDetailActivity.this).
							setContent("至少标记1个标签").setButtonEnum(WarningDialog.warningButtonEnum.single).build().show();
					return;
				}

				JSONArray jsonArray = new JSONArray();

				for (DiagnoseInfo info : list) {
					jsonArray.put(info.toJson());
				}

				Intent intent = new Intent(BodyDiagnosisDetailActivity.this, OverallEvaluationActivity.class);

				intent.putExtra("question_id", mQuestionId);
				intent.putExtra("remarkTagLit", remarkTagLit);
				intent.putExtra("diagnoseInfo", jsonArray.toString());

				// A RESULT_OK reply to request 513 makes onActivityResult finish this screen.
				startActivityForResult(intent, 513);
			}
		});

		human_view = (HumanDiagnosisView) this.findViewById(R.id.human_view);
		human_view.setOnBodyPartsClickListener(0, new HumanDiagnosisView.IOnBodyPartsClickListener() {
			@Override
			public void onClick(DiagnoseInfo info) {
				if (info == null) {
					return;
				}

				// An open tag is shown read-only: both pagers move to page 1, the detail page gets
				// its title and text, and the title takes the level's color and icon when a level
				// is set. A closed tag sends both pagers back to page 0 and clears info.
				if (info.isOpen()) {
					view_pager.setCurrentItem(1);
					mView_pager.setCurrentItem(1);
					mTab_view.setCurrent(1);
					tag_content_tv.setText(info.getText());
					tag_title_tv.setText(info.getTitle());
					EvaluationType level = info.getLevel();
					if(level != null) {
						tag_title_tv.setTextColor(getResources().getColor(level.getLabelColorResId()));
						tag_title_tv.setCompoundDrawablesWithIntrinsicBounds(level.getRemarkTagIconResId(), 0, 0, 0);
					}
					BodyDiagnosisDetailActivity.this.info = info;
				}
				else {
					view_pager.setCurrentItem(0);
					mView_pager.setCurrentItem(0);
					mTab_view.setCurrent(0);
					BodyDiagnosisDetailActivity.this.info = null;
				}

				// Refresh both highlight groups from info; with info null all of them end up
				// cleared.
				bodySelect();
				expressionSelect();
			}

			@Override
			public void onLongClick(DiagnoseInfo info) {
				// Long press acts only on an open tag: it returns to the selector and clears info
				// without touching list.
				if (info == null || !info.isOpen()) {
					return;
				}

				view_pager.setCurrentItem(0);
				mView_pager.setCurrentItem(0);
				mTab_view.setCurrent(0);
				BodyDiagnosisDetailActivity.this.info = null;
				bodySelect();
				expressionSelect();
			}
		});

		view_pager = (GuideViewPager) findViewById(R.id.view_pager);

		// Pages are added in order, so the index here is the position later passed to
		// setCurrentItem.
		ArrayList<View> viewPagerList_main = new ArrayList<View>(2);
		LayoutInflater inflater = LayoutInflater.from(this);
		View body_diagnosis_selector = inflater.inflate(R.layout.body_diagnosis_selector, null);
		viewPagerList_main.add(body_diagnosis_selector);
		View body_diagnosis_detail = inflater.inflate(R.layout.body_diagnosis_detail, null);
		// Returning true claims the touch from ACTION_DOWN onward, so the detector sees whole
		// gestures, which double-tap detection needs.
		body_diagnosis_detail.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				detector.onTouchEvent(event);
				return true;
			}
		});
		viewPagerList_main.add(body_diagnosis_detail);
		view_pager.setAdapter(new GuideViewPagerAdapter(viewPagerList_main));

		mView_pager = (GuideViewPager) body_diagnosis_selector.findViewById(R.id.guide_view_pager);
		mTab_view = (TabView) body_diagnosis_selector.findViewById(R.id.tab_view);
		mTab_view.setItemTitle("1节点定位", "2表现如何");
		mTab_view.setOnTabItemClickListener(new TabView.OnTabItemClickListener() {
			@Override
			public void onTabClick(int position) {
				mView_pager.setCurrentItem(position);
			}
		});
		ArrayList<View> viewPagerList_sub = new ArrayList<View>(2);
		View body_diagnosis_where = inflater.inflate(R.layout.body_diagnosis_where, null);
		viewPagerList_sub.add(body_diagnosis_where);
		View body_diagnosis_how = inflater.inflate(R.layout.body_diagnosis_how, null);
		viewPagerList_sub.add(body_diagnosis_how);
		mView_pager.setAdapter(new GuideViewPagerAdapter(viewPagerList_sub));
		mView_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// onPageScrolled reports the leftmost visible page during and after a scroll, so
				// the tab follows the pager even while dragging.
				mTab_view.setCurrent(position);
			}

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		bodyView = new View[4];
		bodyTextView = new BaseTextView[4];
		bodyView[0] = body_diagnosis_where.findViewById(R.id.header_layout);
		bodyView[1] = body_diagnosis_where.findViewById(R.id.neck_layout);
		bodyView[2] = body_diagnosis_where.findViewById(R.id.belly_layout);
		bodyView[3] = body_diagnosis_where.findViewById(R.id.chest_layout);
		bodyTextView[0] = (BaseTextView) body_diagnosis_where.findViewById(R.id.header_tv);
		bodyTextView[1] = (BaseTextView) body_diagnosis_where.findViewById(R.id.neck_tv);
		bodyTextView[2] = (BaseTextView) body_diagnosis_where.findViewById(R.id.belly_tv);
		bodyTextView[3] = (BaseTextView) body_diagnosis_where.findViewById(R.id.chest_tv);
		for (int i = 0; i < bodyView.length; i++) {
			bodyView[i].setOnClickListener(clickListener);
		}

		expressionView = new View[3];
		expressionTextView = new BaseTextView[3];
		expressionView[2] = body_diagnosis_how.findViewById(R.id.good_layout);
		expressionView[1] = body_diagnosis_how.findViewById(R.id.bad_layout);
		expressionView[0] = body_diagnosis_how.findViewById(R.id.worse_layout);
		expressionTextView[2] = (BaseTextView) body_diagnosis_how.findViewById(R.id.good_tv);
		expressionTextView[1] = (BaseTextView) body_diagnosis_how.findViewById(R.id.bad_tv);
		expressionTextView[0] = (BaseTextView) body_diagnosis_how.findViewById(R.id.worse_tv);
		for (int i = 0; i < expressionView.length; i++) {
			expressionView[i].setOnClickListener(clickListener);
		}
		// back_iv returns the inner pager to the body part page; tag_back_iv below returns the
		// outer pager to the selector.
		body_diagnosis_how.findViewById(R.id.back_iv).setOnClickListener(clickListener);

		tag_title_tv = (BaseTextView) body_diagnosis_detail.findViewById(R.id.tag_title_tv);
		tag_content_tv = (BaseTextView) body_diagnosis_detail.findViewById(R.id.tag_content_tv);
		body_diagnosis_detail.findViewById(R.id.tag_back_iv).setOnClickListener(clickListener);

		// This is paired with the removal in onStop. While registered,
		// EVENT_ANSWERS_QUESTION_SUCCESS closes this screen.
		EventProxy.addEventListener(this, IEventConstant.EVENT_ANSWERS_QUESTION_SUCCESS);
	}

	/**
	 * Index 0 or 1 scrolls the inner pager to that page; 2 opens QATextEditActivity (request 512)
	 * with the current tag's title, level id and text, or does nothing if info is null. The task
	 * runs 50 ms later on mView_pager's queue, so it reads info as it is then.
	 */
	private void slideViewPager(final int currentItemIndex) {
		mView_pager.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (currentItemIndex < 2) {
					mView_pager.setCurrentItem(currentItemIndex, true);
				} else // 跳转到填写标签内容页面
				{
					if (info != null) {
						startActivityForResult(new Intent(BodyDiagnosisDetailActivity.this, QATextEditActivity.class)
								.putExtra("questionStr", info.getTitle())
								.putExtra("coachEnum", info.getLevel().getId())
								.putExtra("question_intro", info.getText()), 512);
					}
				}
			}
		}, 50);

	}
	
	/**
	 * Shared by the body part views, level views and both back buttons, told apart by view id.
	 */
	private OnBaseClickListener clickListener = new OnBaseClickListener() {
		@Override
		public void onBaseClick(View v) {

			switch (v.getId()) {
				case R.id.header_layout:
					bodyClick(BodyPartsEnum.header);
					break;
				case R.id.neck_layout:
					bodyClick(BodyPartsEnum.neck);
					break;
				case R.id.belly_layout:
					bodyClick(BodyPartsEnum.belly);
					break;
				case R.id.chest_layout:
					bodyClick(BodyPartsEnum.chest);
					break;
				case R.id.good_layout:
					expressionClick(EvaluationType.good);
					break;
				case R.id.bad_layout:
					expressionClick(EvaluationType.bad);
					break;
				case R.id.worse_layout:
					expressionClick(EvaluationType.worse);
					break;
				case R.id.tag_back_iv:
					view_pager.setCurrentItem(0,true);
					break;
				case R.id.back_iv:
					mView_pager.setCurrentItem(0,true);
					break;
			}
		}
	};

	private void bodyClick(BodyPartsEnum bodyPartsEnum)
	{
		// A part already used by a tag in list (null entries skipped) gets a warning; otherwise a
		// fresh tag starts for it, is marked on human_view and highlighted, and the level page is
		// shown.
		boolean isExist = false;
		for(final  DiagnoseInfo diagnoseInfo : list)
		{
			if(null == diagnoseInfo)
			{
				continue;
			}

			BodyPartsEnum diagnoseId = diagnoseInfo.getDiagnoseId();
			if(diagnoseId != null && diagnoseId == bodyPartsEnum)
			{
				isExist = true;
				break;
			}
		}

		if(isExist)
		{
			new WarningDialog.Builder(this).setContent("该部位已有标签").setIconEnum(WarningDialog.warningIconEnum.warning)
					.setButtonEnum(WarningDialog.warningButtonEnum.single).build().show();
		}else {
			info = new DiagnoseInfo();
			info.setDiagnoseId(bodyPartsEnum);
			human_view.setSelected(bodyPartsEnum);

			bodySelect();
			slideViewPager(1);
		}
	}
	
	// 选中身体部位
	private void bodySelect() {
		// Clears all four highlights, then marks info's part; e.g. a part with id 3 selects
		// bodyView[2], the belly layout, so ids must lie in 1..4.
		for (int i = 0; i < bodyView.length; i++) {
			bodyView[i].setSelected(false);
			bodyTextView[i].setTextColor(getResources().getColor(R.color.black_normal));
		}

		if(null == info || null == info.getDiagnoseId())
		{
			return;
		}

		bodyView[info.getDiagnoseId().getId() - 1].setSelected(true);
		bodyTextView[info.getDiagnoseId().getId() - 1].setTextColor(getResources().getColor(R.color.maincolor));
	}

	//选择该部位表现
	private void expressionClick(EvaluationType evaluationType) {
		// Without a current tag the level is dropped, and the editor step that follows does
		// nothing because info is null.
		if(null != info)
		{
			info.setLevel(evaluationType);
		}

		expressionSelect();
		slideViewPager(2);
	}

	// 选中标签表现
	private void expressionSelect() {
		// Same clear-then-mark pattern as bodySelect; a level id of 3 selects index 2, the good
		// layout, so ids must lie in 1..3.
		for (int i = 0; i < expressionView.length; i++) {
			expressionView[i].setSelected(false);
			expressionTextView[i].setTextColor(getResources().getColor(R.color.black_normal));
		}

		if(null == info || null == info.getLevel())
		{
			return;
		}

		expressionView[info.getLevel().getId() - 1].setSelected(true);
		expressionTextView[info.getLevel().getId() - 1].setTextColor(getResources().getColor(R.color.alert));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Editor result: the text is stored and the tag closed. "complete" defaults to true
			// when absent, and only then is the tag added to list (unless already contained),
			// human_view redrawn and the screen reset to the body part page with no current tag.
			if (requestCode == 512 && null != data)//标签内容
			{
				String labelIntro = data.getStringExtra("label_intro");
				boolean complete = data.getBooleanExtra("complete", true);
				if(null != info) {
					info.setText(labelIntro);
					info.setOpen(false);
				}

				if(complete) {
					if (!list.contains(info)) {
						list.add(info);
					}

					human_view.setData(list);
					info = null;

					mView_pager.setCurrentItem(0);
					view_pager.setCurrentItem(0);

					bodySelect();
					expressionSelect();
				}
			}
			// A successful overall evaluation closes this screen as well.
			if (requestCode == 513) {
				finish();
			}
		}
	}

	@Override
	public void onNotify(Object sender, int eventId, Object... args) {
		switch (eventId) {
			case IEventConstant.EVENT_ANSWERS_QUESTION_SUCCESS:
				finish();
				break;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		EventProxy.removeEventListener(IEventConstant.EVENT_ANSWERS_QUESTION_SUCCESS, this);
	}

}
