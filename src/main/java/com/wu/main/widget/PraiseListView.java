/*
 * Lays out a row of avatar images anchored to the right edge, each overlapping its neighbour
 * through a negative right margin. init derives how many 30dp avatars fit in the screen width, and
 * the setters can override size, overlap and count before data is bound. bindData keeps only the
 * newest entries, builds them right to left and sizes the view's width to the row, so the view
 * needs layout params before a list is set.
 */
package com.wu.main.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.dravoza.haochang.tools.others.DipPxConversion;
import com.wu.main.R;
import com.wu.main.app.config.AppConfig;
import com.wu.main.app.config.DeviceConfig;
import com.wu.main.model.info.circle.PraiseListInfo;
import com.wu.main.widget.image.HeaderImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 赞列表
 */
public class PraiseListView extends RelativeLayout {
    /**imageView尺寸*/
    private int imageSize;
    /**最大个数*/
    private int maxCount;
    /**右边距*/
    private int marginsRight;
    /**本次展示个数*/
    private int count;

    public PraiseListView(Context context) {
        super(context);
        init();
    }

    public PraiseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PraiseListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**初始化*/
    private void init(){
        // E.g. a 1080px screen with 48px padding_large, 60dp of 180px and a 90px image gives (1080
        // - 96 - 180) / 90 = 8 avatars.
        int viewWidth = DeviceConfig.displayWidthPixels() -
                //通告列表显示区域 宽度
                this.getResources().getDimensionPixelOffset(R.dimen.padding_large) * 2 -
                //头像 以及 间距尺寸
                DipPxConversion.dip2px(getContext(), 60);
        imageSize = DipPxConversion.dip2px(getContext(), 30);
        maxCount = viewWidth / imageSize;
        // The negative margin makes each avatar overlap its right-hand neighbour by 4dp.
        marginsRight = DipPxConversion.dip2px(getContext(), -4);
    }

    /** 设置图片尺寸*/
    public PraiseListView setImageSize(int imageSize) {
        // maxCount was computed from the old size and is not recomputed here.
        this.imageSize = imageSize;
        return this;
    }

    public PraiseListView setMarginsRight(int marginsRight) {
        // Takes a positive overlap in dp and stores it as a negative pixel margin.
        this.marginsRight = DipPxConversion.dip2px(getContext(), 0 - marginsRight);
        return this;
    }

    public PraiseListView setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    private void bindData(boolean needJoint, List<String> list) {
        // The avatars of an earlier list make way for the new ones.
        removeAllViews();
        int index = 0;
        // Only the last maxCount entries are shown, e.g. 12 entries with a max of 8 start at index
        // 4 and show entries 4 to 11.
        if (list.size() > maxCount) {
            count = maxCount;
            index = list.size() - maxCount;
        } else {
            count = list.size();
        }
        for (int i = index, k = 0, j = index + count; i < j; i++, k++) {
            // Tip lists hold raw values passed through AppConfig.getImageUrl; praise avatars are
            // used as given.
            buildImageView(k, needJoint ? AppConfig.getImageUrl(list.get(i)) : list.get(i));
        }
        // The margins are negative, so overlap shrinks the width, e.g. 3 images of 90px with -12px
        // margins give 270 - 24 = 246px.
        int marginsWidth = count > 1 ? (count - 1) * marginsRight : 0;

        getLayoutParams().width = count * imageSize + marginsWidth;
    }

    public void setPraiseList(List<PraiseListInfo> praiseList) {
        ArrayList<String> list = new ArrayList<String>();
        for (PraiseListInfo praiseInfo : praiseList) {
            list.add(praiseInfo.getUser().getAvatarUrl());
        }
        bindData(false, list);
    }

    public void setTipList(List<String> praiseList) {
        bindData(true, praiseList);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 创建
     */
    private void buildImageView(int index, String imageUrl) {
        HeaderImageView imageView = new HeaderImageView(getContext());
        // Ids of 0x101 plus the position let each later avatar refer to the previous one with
        // LEFT_OF.
        imageView.setId(0x101 + index);
        imageView.setPadding(1, 1, 1, 1);
        this.addView(imageView);
        LayoutParams lp = (LayoutParams) imageView.getLayoutParams();
        lp.width = imageSize;
        lp.height = imageSize;
        //第一张
        if (index == 0)
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            //其他的
        else {
            // Each avatar sits left of the one built before it, so the row grows leftward from the
            // right edge.
            lp.addRule(RelativeLayout.LEFT_OF, this.getChildAt(index - 1).getId());
            lp.setMargins(0, 0, marginsRight, 0);
        }
        // When the row is full, the rightmost slot shows the "more people" icon instead of its
        // avatar.
        if(index == 0 && this.count == this.maxCount){
            imageView.setImageRes(R.mipmap.circle_dynamic_details_morepeople);
        } else {
            imageView.setImage(imageUrl);
        }
    }
}
