/*
 * ViewPager that can have paging turned off with setScanScroll and that swallows drags in which
 * the finger moves left. Both touch callbacks record the down point, then on each move compare x
 * with the last move position. A leftward step is consumed before ViewPager sees it; otherwise the
 * event reaches the superclass only while scrolling is enabled.
 */
package com.wu.main.widget.pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class GuideViewPager extends ViewPager {

	private float touchDownX;

	private float touchDownY;

	private float lastMoveX;

	private float lastMoveY;

	private boolean isCanScroll = true;

	public GuideViewPager(Context context) {
		super(context);
	}

	public GuideViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * With false, both touch callbacks return false instead of delegating, so the pager neither
	 * intercepts nor scrolls.
	 */
	public void setScanScroll(boolean isCanScroll) {
		this.isCanScroll = isCanScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastMoveX = touchDownX = event.getX();
			lastMoveY = touchDownY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			touchDownX = 0;
			touchDownY = 0;

			break;
		case MotionEvent.ACTION_MOVE:
			float mx = event.getX();
			float my = event.getY();
			// A leftward step of more than 10 px makes this view take the gesture from its
			// children; lastMoveX is not updated on that path.
			if(mx-lastMoveX<-10){
				return true;
			}
			lastMoveX = mx;
			lastMoveY = my;
			break;
		}
		return isCanScroll && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastMoveX = touchDownX = event.getX();
				lastMoveY = touchDownY = event.getY();
				break;
			case MotionEvent.ACTION_UP:
				touchDownX = 0;
				touchDownY = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				float mx = event.getX();
				float my = event.getY();
				// Any leftward step is consumed here without reaching ViewPager, so leftward drags
				// do not move the pages; rightward steps update lastMoveX and fall through.
				if(mx-lastMoveX<0){
					return true;
				}
				lastMoveX = mx;
				lastMoveY = my;
				break;
		}
		return isCanScroll && super.onTouchEvent(event);
	}
}
