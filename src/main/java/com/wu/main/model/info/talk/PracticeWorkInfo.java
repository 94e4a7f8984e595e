package com.wu.main.model.info.talk;

/**
 * 布置作业中的练习作业
 */
public class PracticeWorkInfo extends WorkInfo {
    private int resId; // 练习头像的图片资源

    /**
     * The picture as an ImageLoader uri of the drawable resource.
     */
    public String getResId() {
        return "drawable://" + resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }
}
