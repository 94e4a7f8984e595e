/*
 * Horizontal row that shows one PracticePassRateItemView per training result. setData rebuilds the
 * children at once. After the given delay, it hands each child its result, duration and checked
 * flag and starts its animation, so the bars grow together.
 */
package com.wu.main.widget.practicepassrateView;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.wu.main.app.config.DeviceConfig;
import com.wu.main.model.info.course.TrainHistoryResultModel;

import java.util.ArrayList;

public class PracticePassRateView extends LinearLayout{

	public static final int ANIMATION_TIME = 300;

	public PracticePassRateView(Context context) {
		this(context,null);
	}

	public PracticePassRateView(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PracticePassRateView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
	}

	/**
	 * Uses the default 300 ms bar animation.
	 */
	public void setData(final ArrayList<TrainHistoryResultModel> practiceList,int delayed){
		setData(practiceList,delayed,ANIMATION_TIME);
	}

	public void setData(final ArrayList<TrainHistoryResultModel> practiceList,int delayed,final int animationTime){
		// A null list leaves the current columns in place; an empty one clears them.
		if(practiceList != null){
			removeAllViews();
			int size = practiceList.size();
			for(int i=0;i<size;i++){
				addView(initItemView());
			}

			// Item setData reads geometry computed in each child's onSizeChanged, so the data is
			// applied in a posted runnable rather than right after addView.
			postDelayed(new Runnable() {
				@Override
				public void run() {
					for(int i=0;i<getChildCount();i++){
						PracticePassRateItemView child = (PracticePassRateItemView) getChildAt(i);
						child.setAnimationTime(animationTime);
						// Only the last column is drawn as checked, with darker text.
						child.setData(practiceList.get(i),i == getChildCount() - 1);
						child.startAnimation();
					}
				}
			},delayed);
		}
	}

	private PracticePassRateItemView initItemView() {
		PracticePassRateItemView practicePassRateItemView = new PracticePassRateItemView(getContext());
		// Each column takes a fifth of the display width, so five columns span the screen.
		LayoutParams params = new LayoutParams(DeviceConfig.displayWidthPixels()/5,LayoutParams.MATCH_PARENT);
		practicePassRateItemView.setLayoutParams(params);
		return practicePassRateItemView;
	}
}
