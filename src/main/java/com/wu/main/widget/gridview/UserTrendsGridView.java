/*
 * Rebuilds a fixed 72dp square thumbnail of up to four photos each time a list is set, picking a
 * layout from the list size. setPhotoList clears every child, adds a fresh RelativeLayout
 * container and places one to four JiaoChangImageView tiles in it with size and alignment rules.
 * Each tile gets its URL from AppConfig.getImageUrl applied to the photo string at the matching
 * index. Tiles are 35dp, so two of them side by side or stacked leave a 2dp gap inside the 72dp
 * square.
 */
package com.wu.main.widget.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.dravoza.haochang.tools.others.DipPxConversion;
import com.dravoza.haochang.utils.CollectionUtils;
import com.wu.main.app.config.AppConfig;
import com.wu.main.widget.image.JiaoChangImageView;

import java.util.ArrayList;

/**
 * 用户动态图片控件，根据图片数量自动布局
 */

public class UserTrendsGridView extends FrameLayout{


    /**
     * Chains through the two-argument constructor to the three-argument one with null attributes
     * and default style 0, so init runs once whichever constructor is used.
     */
    public UserTrendsGridView(Context context) {
        this(context, null);
    }

    public UserTrendsGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserTrendsGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){

    }

    public void setPhotoList(ArrayList<String> photos){
        // Dropping the old container first makes repeated calls replace the previous photos
        // instead of stacking new tiles over them.
        removeAllViews();
        RelativeLayout rel = new RelativeLayout(getContext());
        // The container is added before its params are read because a newly created view has no
        // LayoutParams until a parent attaches default ones; reading them first would give null.
        addView(rel);
        ViewGroup.LayoutParams params = rel.getLayoutParams();
        params.height = DipPxConversion.dip2px(getContext(), 72);
        params.width = DipPxConversion.dip2px(getContext(), 72);

        // An empty list still leaves the empty 72dp container in place, so the widget keeps its
        // size with no tiles.
        if(CollectionUtils.isEmpty(photos)) return;
        switch (photos.size()){
            case 1:
                JiaoChangImageView image = new JiaoChangImageView(getContext());
                // Adding without explicit params makes RelativeLayout attach its own LayoutParams,
                // which is what lets the cast on the next line succeed; the same add-then-cast
                // order is repeated for every tile below.
                rel.addView(image);
                RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) image.getLayoutParams();
                params1.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                params1.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                image.setImage(AppConfig.getImageUrl(photos.get(0)));
                break;
            // Two photos become two full-height 35dp columns: the first keeps the default top-left
            // position and the second is pushed to the right edge, leaving a 2dp gap between them
            // (72 - 35 - 35).
            case 2:
                JiaoChangImageView image1 = new JiaoChangImageView(getContext());
                JiaoChangImageView image2 = new JiaoChangImageView(getContext());
                rel.addView(image1);
                rel.addView(image2);
                RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) image1.getLayoutParams();
                params2.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                params2.width = DipPxConversion.dip2px(getContext(), 35);
                image1.setImage(AppConfig.getImageUrl(photos.get(0)));
                RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) image2.getLayoutParams();
                params3.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                params3.width = DipPxConversion.dip2px(getContext(), 35);
                params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                image2.setImage(AppConfig.getImageUrl(photos.get(1)));
                break;
            // Three photos use a full-height 35dp column on the left for the first photo and two
            // 35dp squares on the right, the second photo pinned to the top and the third to the
            // bottom.
            case 3:
                JiaoChangImageView image3 = new JiaoChangImageView(getContext());
                JiaoChangImageView image4 = new JiaoChangImageView(getContext());
                JiaoChangImageView image5 = new JiaoChangImageView(getContext());
                rel.addView(image3);
                rel.addView(image4);
                rel.addView(image5);
                RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) image3.getLayoutParams();
                params4.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                params4.width = DipPxConversion.dip2px(getContext(), 35);
                image3.setImage(AppConfig.getImageUrl(photos.get(0)));
                RelativeLayout.LayoutParams params5 = (RelativeLayout.LayoutParams) image4.getLayoutParams();
                params5.height = DipPxConversion.dip2px(getContext(), 35);
                params5.width = DipPxConversion.dip2px(getContext(), 35);
                params5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                params5.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                image4.setImage(AppConfig.getImageUrl(photos.get(1)));
                RelativeLayout.LayoutParams params6 = (RelativeLayout.LayoutParams) image5.getLayoutParams();
                params6.height = DipPxConversion.dip2px(getContext(), 35);
                params6.width = DipPxConversion.dip2px(getContext(), 35);
                params6.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                params6.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                image5.setImage(AppConfig.getImageUrl(photos.get(2)));
                break;
            // Four or more photos give a 2x2 grid of 35dp tiles filled column by column: index 0
            // top-left, 1 bottom-left, 2 top-right, 3 bottom-right. Only the first four entries
            // are read, so a list of seven still shows four tiles.
            default:
                JiaoChangImageView image6 = new JiaoChangImageView(getContext());
                JiaoChangImageView image7 = new JiaoChangImageView(getContext());
                JiaoChangImageView image8 = new JiaoChangImageView(getContext());
                JiaoChangImageView image9 = new JiaoChangImageView(getContext());
                rel.addView(image6);
                rel.addView(image7);
                rel.addView(image8);
                rel.addView(image9);
                RelativeLayout.LayoutParams params7 = (RelativeLayout.LayoutParams) image6.getLayoutParams();
                params7.height = DipPxConversion.dip2px(getContext(), 35);
                params7.width = DipPxConversion.dip2px(getContext(), 35);
                params7.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                params7.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                image6.setImage(AppConfig.getImageUrl(photos.get(0)));
                RelativeLayout.LayoutParams params8 = (RelativeLayout.LayoutParams) image7.getLayoutParams();
                params8.height = DipPxConversion.dip2px(getContext(), 35);
                params8.width = DipPxConversion.dip2px(getContext(), 35);
                params8.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                params8.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                image7.setImage(AppConfig.getImageUrl(photos.get(1)));
                RelativeLayout.LayoutParams params9 = (RelativeLayout.LayoutParams) image8.getLayoutParams();
                params9.height = DipPxConversion.dip2px(getContext(), 35);
                params9.width = DipPxConversion.dip2px(getContext(), 35);
                params9.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                params9.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                image8.setImage(AppConfig.getImageUrl(photos.get(2)));
                RelativeLayout.LayoutParams params10 = (RelativeLayout.LayoutParams) image9.getLayoutParams();
                params10.height = DipPxConversion.dip2px(getContext(), 35);
                params10.width = DipPxConversion.dip2px(getContext(), 35);
                params10.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                params10.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                image9.setImage(AppConfig.getImageUrl(photos.get(3)));
                break;
        }
    }

}
