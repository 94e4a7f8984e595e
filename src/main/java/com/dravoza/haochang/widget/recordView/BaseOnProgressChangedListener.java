package com.dravoza.haochang.widget.recordView;

/**
 * 进度条(BaseProgressBar)的触摸监听
 */
public interface BaseOnProgressChangedListener {

    /** 开始拖动 */
    void onStartTrackingTouch(BaseProgressBar progressBar);

    /** 结束拖动 */
    void onStopTrackingTouch(BaseProgressBar progressBar);

    /**
     * 进度改变
     *
     * @param isUserSlide 是否用户拖动(false 为代码设置)
     * @param current     当前进度
     */
    void onSlideChanged(boolean isUserSlide, int current);
}
