/*
 * Base activity that turns touches on one TextureView into either a horizontal drag or a tap,
 * reported through empty hook methods that subclasses override. It also scales the view's content
 * so a video keeps its aspect ratio. setTvTexture must be called first, because it stores the view
 * that onTouch reads and registers this activity as the view's touch listener.
 */
package com.wu.main.controller.activities.course;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;

import com.wu.main.app.base.BaseActivity;

/**
 * 使用TextureView显示视频的Activity基类
 */
public class TextureViewActivity extends BaseActivity implements View.OnTouchListener {

	private TextureView mTvTexture;//用于显示视频的TextureView
	/**
	 * Set on ACTION_DOWN but overwritten on every move, so during a drag it holds the previous
	 * event's X.
	 */
	private float downPositionX;//按下时的X位置
	private float movePositionX;//X移动的位置
	private boolean isStart;//拖动是否已经开始(若已经开始，则不继续检测)

	/**
	 * 初始化tvTexture，并设置回调
	 */
	public void setTvTexture(TextureView tvTexture){
		this.mTvTexture = tvTexture;
		mTvTexture.setOnTouchListener(this);
	}

	/**
	 * 伸展TextureView显示画面作用
	 * @param mViewWidth 控件宽
	 * @param mViewHeight 控件高
	 * @param mVideoWidth 视频宽
	 * @param mVideoHeight 视频高
	 */
	protected void transform(int mViewWidth,int mViewHeight,int mVideoWidth,int mVideoHeight){
		if(mTvTexture != null){
			float viewRate = (float)mViewWidth / mViewHeight;
			float videoRate = (float)mVideoWidth / mVideoHeight;
			float scaleX = 0;
			float scaleY = 0;
			float translateX = 0;
			float translateY = 0;
			//相等的时候不需要从新计算比例
			if (viewRate == videoRate) {
				scaleX = 1.f;
				scaleY = 1.f;
				translateX = 0;
				translateY = 0;
			} else {
				// Example: a 1080x607 view and a 640x480 video give scaleX_new 1.6875 and
				// scaleY_new about 1.2646, so the wider branch yields scaleX about 0.749 and
				// translateX about 135.3.
				float scaleX_new = 1.f * mViewWidth / mVideoWidth;
				float scaleY_new = 1.f * mViewHeight / mVideoHeight;
				if (scaleX_new > scaleY_new) {
					//视口比视频偏宽，则X轴按高度的比例缩小，并水平居中
					scaleX = 1.f * mVideoWidth * scaleY_new / mViewWidth;
					scaleY = 1.f;
					// Translating first and then scaling about (translateX, translateY) keeps that
					// point fixed. With the numbers above, x 0 maps to 135.3 and x 1080 to about
					// 944.3, so the picture is roughly 809 pixels wide and centred in the view.
					translateX = (mViewWidth - mVideoWidth * scaleY_new) / 2.f;
					translateY = 0;
				} else {
					scaleX = 1.f;
					scaleY = 1.f * mVideoHeight * scaleX_new / mViewHeight;
					translateX = 0;
					translateY = (mViewHeight - mVideoHeight * scaleX_new) / 2.f;
				}
			}
			Matrix matrix = null;
			mTvTexture.getTransform(matrix);
			if(matrix == null){
				matrix = new Matrix();
			} else {
				matrix.reset();
			}
			//先做平移
			matrix.postTranslate(translateX,translateY);
			//根据水平和垂直的伸展比例中间点再做伸展
			matrix.postScale(scaleX,scaleY,translateX,translateY);
			//设置显示的矩阵
			mTvTexture.setTransform(matrix);
			mTvTexture.postInvalidate();
		}
	}

	/**
	 * 开始在X轴上滑动
	 */
	protected void onMoveStart() {}

	/**
	 * X轴上滑动
	 * @param xMove X轴本次移动的距离，右移为正数，左移为负数
	 * @param xMoveTotal X轴一共移动的距离，右移为正数，左移为负数
	 */
	protected void onMoveHorizontal(float xMove,float xMoveTotal) { }

	/**
	 * x轴拖动完毕
	 * @param xMoveTotal X轴一共移动的距离，右移为正数，左移为负数
	 */
	protected void onMoveComplete(float xMoveTotal) {}

	/**
	 * 点击屏幕
	 */
	protected void onVirtualClick() {}

	/**
	 * 触摸事件
	 * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		boolean result = false;
		// Every event on the registered view is consumed by returning true, which keeps the MOVE
		// and UP events of the gesture coming to this listener.
		if(view.getId() == mTvTexture.getId()){
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downPositionX = event.getX();
					movePositionX = 0;
					break;
				case MotionEvent.ACTION_MOVE:
					//计算本次移动的距离
					float xMove = event.getX() - downPositionX;
					//累加X上一共移动的距离
					movePositionX += xMove;
					//重置上一个点的位置记录
					downPositionX = event.getX();
					//监测移动距离是否到达极小门槛值，不到则不进行快进快退
					if(!isStart && Math.abs(movePositionX) >= 30) {
						// The drag starts once the running total reaches 30 pixels in either
						// direction. For example, moves of +12, +10 and +9 total 31 and trigger
						// onMoveStart on the third, and that move is not itself reported to
						// onMoveHorizontal.
						onMoveStart();
						isStart = true;
					}else if(isStart) {
						// After the start, steps smaller than 1 pixel are not reported but still
						// count toward movePositionX.
						if(Math.abs(xMove) >= 1){
							onMoveHorizontal(xMove, movePositionX);
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					// An UP after a started drag ends the drag; otherwise the whole gesture counts
					// as a tap.
					if (isStart) {
						isStart = false;
						onMoveComplete(movePositionX);
					} else {
						onVirtualClick();
					}
					break;
			}
			result = true;
		}
		return result;
	}
}
