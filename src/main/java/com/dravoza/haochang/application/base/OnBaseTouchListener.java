/*
 * Sorts a finished touch gesture into up, down, left or right for subclasses, and always passes
 * every event on to onBaseTouch. Prediction is off until setPredictDirection(true) is called.
 * While it is on, ACTION_DOWN keeps a copy of the event and ACTION_UP measures the raw-screen
 * distance from that copy. Each axis counts as a swipe once it reaches a quarter of the view's
 * size on that axis. processEvent turns the two distances into four flags and hands them to
 * onFlippingResult, which subclasses override.
 */
package com.dravoza.haochang.application.base;

import android.view.MotionEvent;
import android.view.View;

import com.dravoza.haochang.tools.log.Logger;

import java.util.Locale;

/**
 * View.OnTouchListener 的基类
 */
public abstract class OnBaseTouchListener implements View.OnTouchListener {

    private boolean isPredictDirection;//是否预测滑动方向

    /**
     * Copy of the last ACTION_DOWN, kept until ACTION_UP or ACTION_CANCEL. A later DOWN replaces
     * it.
     */
    private MotionEvent downEvent;

    public void setPredictDirection(boolean predictDirection) {
        this.isPredictDirection = predictDirection;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (isPredictDirection) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_CANCEL:
                    downEvent = null;
                    break;
                case MotionEvent.ACTION_DOWN:
                    // obtain copies the event, so the start coordinates stay readable after the
                    // framework reuses the original.
                    downEvent = MotionEvent.obtain(event);
                    break;
                case MotionEvent.ACTION_UP:
                    if (downEvent != null) {
                        int viewWidth = v.getWidth();
                        int viewHeight = v.getHeight();
                        // Views 4 px or smaller on either side are skipped. Then downEvent is not
                        // cleared here, and the next DOWN overwrites it.
                        if ((viewWidth > 4) && (viewHeight > 4)) {
                            int differX = (int) (event.getRawX() - downEvent.getRawX());
                            int differY = (int) (event.getRawY() - downEvent.getRawY());
                            Logger.d(String.format(Locale.getDefault(), "OnBaseTouchListener.onTouch   x  %f  %f ,  y  %f  %f ", event.getRawX(), downEvent.getRawX(),
                                    event.getRawY(), downEvent.getRawY()));
                            downEvent = null;
                            // Thresholds use integer division: a 400x200 view needs 100 px across
                            // or 50 px down.
                            processEvent(differX, viewWidth / 4, differY, viewHeight / 4);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        // Runs whether or not a direction was found, and its value becomes the onTouch result.
        return onBaseTouch(v, event);
    }

    public boolean onBaseTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * 对结果进行处理
     *
     * @param differX       x轴的移动距离
     * @param countXDistance x轴的判定距离
     * @param differY       y轴的移动距离
     * @param countYDistance y轴的判定距离
     */
    private void processEvent(int differX, int countXDistance, int differY, int countYDistance) {
        boolean isUp = false;
        boolean isDown = false;
        boolean isLeft = false;
        boolean isRight = false;
        int differXAbs = Math.abs(differX);
        int differYAbs = Math.abs(differY);
        // Example with thresholds 100 and 50: differX -150 and differY 60 pass both, and |x| > |y|
        // gives isLeft only. If neither axis passes, all four flags stay false and are still
        // reported.
        if (differXAbs >= countXDistance) {
            if (differYAbs >= countYDistance) {
                if (differXAbs > differYAbs) {
                    //判断左右
                    isLeft = differX < 0;
                    isRight = differX > 0;
                } else if (differYAbs > differXAbs) {
                    //判断上下
                    isUp = differY < 0;
                    isDown = differY > 0;
                } else {
                    isLeft = differX < 0;
                    isRight = differX > 0;
                    isUp = differY < 0;
                    isDown = differY > 0;
                }
            } else {
                //判断左右
                isLeft = differX < 0;
                isRight = differX > 0;
            }
        } else if (differYAbs >= countYDistance) {
            //判断上下
            isUp = differY < 0;
            isDown = differY > 0;
        }

        onFlippingResult(isUp, isDown, isLeft, isRight);
    }

    /**
     * 手勢滑动的结果
     *
     * @param isUp    是否向上滑动
     * @param isDown  是否向下滑动
     * @param isLeft  是否向左滑动
     * @param isRight 是否向右滑动
     */
    public void onFlippingResult(boolean isUp, boolean isDown, boolean isLeft, boolean isRight) {
        Logger.d("OnBaseTouchListener.onFlippingResult" +
                "    isUp = [" + isUp + "], isDown = [" + isDown + "], isLeft = [" + isLeft + "], isRight = [" + isRight + "]");
    }

}
