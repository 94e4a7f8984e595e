/*
 * Lays out three cards from a looping list: the previous and next items as smaller side cards, and
 * the item at the current position centred on top. setFirstItemPosition sets that position, and
 * the next layout pass uses it, for example after the swipe callback's notifyDataSetChanged. Each
 * view's original layout size is recorded the first time it is laid out, so a view placed in the
 * centre after being shrunk as a side card gets its own size back.
 */
package com.wu.main.widget.card;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;
import java.util.WeakHashMap;

import com.dravoza.haochang.tools.others.DipPxConversion;
import com.wu.main.app.base.BaseApplication;
import com.wu.main.tools.haochang.log.Logger;

public class OverLayCardLayoutManager extends RecyclerView.LayoutManager {

    private int position = 0;                                   //所有数据中的第一个数据的位置

    /**
     * Width and height from each view's item layout, recorded the first time the view is laid out.
     */
    private final Map<View, int[]> itemSizes = new WeakHashMap<View, int[]>();

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setFirstItemPosition(int position) {
        this.position = position;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        //将所有的child视图先从屏幕上分离，之后再移除废弃的view
        detachAndScrapAttachedViews(recycler);
        int count = getItemCount();

        Logger.d("Fucker", "onLayoutChildren:" + count);
        // With MAX_SHOW_COUNT set to 3 by initConfig, lists of 0 to 2 items show nothing after the
        // scrap above.
        if (count < CardConfig.MAX_SHOW_COUNT) {
            return;
        }

        //连续布局三个视图
        View leftView = recycler.getViewForPosition((position + count - 1) % count);
        // With 5 items at position 0, the left card is (0+5-1)%5 = 4, the right card is 1 and the
        // centre is 0.
        View rightView = recycler.getViewForPosition((position + 1) % count);
        View centreView = recycler.getViewForPosition(position % count);

        // Added in the order left, right, centre, so the centre card is drawn last and on top, and
        // child indices 0, 1 and 2 follow this order for the swipe callback.
        layoutView(leftView, recycler, 0, CardConfig.SCALE_GAP);
        layoutView(rightView, recycler, 1, CardConfig.SCALE_GAP);
        layoutView(centreView, recycler, 2, CardConfig.SCALE_GAP);
    }

    /**
     * @param position 在当前所有显示视图中的位置
     */
    protected void layoutView(View view, RecyclerView.Recycler recycler, int position, float gap) {
        addView(view);
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        // Recorded only once per view, before any case below overwrites width and height, so the
        // saved values come from the item layout itself.
        if (!itemSizes.containsKey(view)) {
            itemSizes.put(view, new int[]{layoutParams.width, layoutParams.height});
        }
        switch (position) {
            // Any other index falls through to the left-card layout.
            default:
            case 0:
                // Example: at 1080 px width with 105 px margins, the side card is (1080-210)*0.9 =
                // 783 px wide.
                layoutParams.width = (int) ((getWidth() - DipPxConversion.dip2px(BaseApplication.appContext, 35) * 2) * CardConfig.SCALE_RATIO);
                layoutParams.height = (int) ((float) layoutParams.width / 0.64888888888);
                measureChildWithMargins(view, 0, 0);
                int widthSpace = getWidth() - getDecoratedMeasuredWidth(view);
                int heightSpace = getHeight() - getDecoratedMeasuredHeight(view);

                // The left card starts 16dp from the left edge and is centred vertically.
                layoutDecorated(view, DipPxConversion.dip2px(BaseApplication.appContext, 16), heightSpace / 2,
                        DipPxConversion.dip2px(BaseApplication.appContext, 16) + getDecoratedMeasuredWidth(view),
                        heightSpace / 2 + getDecoratedMeasuredHeight(view));
                break;
            case 1:
                layoutParams.width = (int) ((getWidth() - DipPxConversion.dip2px(BaseApplication.appContext, 35) * 2) * CardConfig.SCALE_RATIO);
                layoutParams.height = (int) ((float) layoutParams.width / 0.64888888888);
                measureChildWithMargins(view, 0, 0);
                widthSpace = getWidth() - getDecoratedMeasuredWidth(view);
                heightSpace = getHeight() - getDecoratedMeasuredHeight(view);

                // The right card ends 16dp before the right edge; its left edge is the free width
                // minus 16dp.
                layoutDecorated(view, widthSpace - DipPxConversion.dip2px(BaseApplication.appContext, 16),
                        heightSpace / 2,
                        getWidth() - DipPxConversion.dip2px(BaseApplication.appContext, 16),
                        heightSpace / 2 + getDecoratedMeasuredHeight(view));
                break;
            case 2:
                // The centre card gets 35dp margins on both sides and its recorded size, which
                // undoes any earlier side-card shrinking of the same view.
                layoutParams.leftMargin = DipPxConversion.dip2px(BaseApplication.appContext, 35);
                layoutParams.rightMargin = DipPxConversion.dip2px(BaseApplication.appContext, 35);
                int[] itemSize = itemSizes.get(view);
                layoutParams.width = itemSize[0];
                layoutParams.height = itemSize[1];

                measureChildWithMargins(view, 0, 0);
                widthSpace = getWidth() - getDecoratedMeasuredWidth(view);
                heightSpace = getHeight() - getDecoratedMeasuredHeight(view);

                // Centred both ways in the remaining decorated space.
                layoutDecorated(view, widthSpace / 2,
                        heightSpace / 2,
                        widthSpace / 2 + getDecoratedMeasuredWidth(view),
                        heightSpace / 2 + getDecoratedMeasuredHeight(view));
                break;
        }
    }
}
