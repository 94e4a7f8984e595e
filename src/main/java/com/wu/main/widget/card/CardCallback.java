/*
 * Swipe handler for a looping stack of cards: dragging is off, and swiping left or right moves a
 * shared index forward or backward with wraparound. After a swipe it resets every child's
 * transforms, updates the page dots and the layout manager's first position, then refreshes the
 * whole adapter. While a swipe is in progress it slides and scales the card being revealed and
 * moves the outgoing card against the finger. The RecyclerView must use OverLayCardLayoutManager,
 * because onSwiped casts to it.
 */
package com.wu.main.widget.card;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.dravoza.haochang.tools.others.DipPxConversion;
import com.wu.main.app.base.BaseApplication;
import com.wu.main.tools.haochang.log.Logger;
import com.wu.main.widget.pager.PageDot;

import java.util.List;

public class CardCallback extends ItemTouchHelper.SimpleCallback {

    private int position;
    protected RecyclerView mRv;
    protected RecyclerView.Adapter mAdapter;
    protected List mDatas;
    protected PageDot mPageDot;

    public CardCallback(RecyclerView rv, RecyclerView.Adapter adapter,
                        List datas, PageDot pageDot) {
        this(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, rv, adapter, datas, pageDot);
    }

    public CardCallback(int dragDirs, int swipeDirs, RecyclerView rv, RecyclerView.Adapter adapter, List datas, PageDot pageDot) {
        super(dragDirs, swipeDirs);
        this.mRv = rv;
        this.mAdapter = adapter;
        this.mDatas = datas;
        this.mPageDot = pageDot;
    }

    public float getThreshold(RecyclerView.ViewHolder viewHolder) {
        // Half the RecyclerView's width; a dX of this size counts as full progress in onChildDraw.
        return mRv.getWidth() * 0.5f;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Reordering by drag is never allowed.
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int count = mRv.getChildCount();

        // Undoes the visibility, scale, translation and alpha set in onChildDraw, so views enter
        // the new layout in a neutral state.
        for (int i = 0; i < count; i++) {
            View childView = mRv.getChildAt(i);
            childView.setVisibility(View.VISIBLE);
            childView.setScaleX(1.0f);
            childView.setScaleY(1.0f);
            childView.setTranslationX(0);
            childView.setAlpha(1.0f);
        }

        // Wraps around: with 5 items, a left swipe from 4 gives 0 and a right swipe from 0 gives
        // (0+5-1)%5 = 4. mDatas must not be empty here, or the modulo throws ArithmeticException.
        if (direction == ItemTouchHelper.LEFT)
            position = (position + 1) % mDatas.size();
        else if (direction == ItemTouchHelper.RIGHT)
            position = (position + mDatas.size() - 1) % mDatas.size();

        mPageDot.setSelect(position);

        ((OverLayCardLayoutManager) mRv.getLayoutManager()).setFirstItemPosition(position);
        Logger.d("Fucker", "remove:" + viewHolder.getLayoutPosition() + "childCount:" + count + ",direction:" + direction);
        // The full refresh makes the layout manager lay out the three cards again around the new
        // position.
        mAdapter.notifyDataSetChanged();
    }


    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        Logger.d("Fucker", "dx:" + dX + ",actionState:" + actionState);
        float swipValue = dX;
        // Progress from 0 to 1: on a 1000 px wide list, a dX of -250 gives 0.5, and any distance
        // past 500 px is capped at 1.
        float fraction = Math.abs(swipValue / getThreshold(viewHolder));

        if (fraction > 1) fraction = 1;

        View comingView;
        View bygoneView;

        int count = recyclerView.getChildCount();
        for (int i = 0; i < count; i++) {
            // Child order follows the layout manager's addView order (0 left neighbour, 1 right
            // neighbour, 2 centre), so a left swipe reveals the right card and a right swipe
            // reveals the left card.
            if (dX < 0) {
                comingView = recyclerView.getChildAt(1);
                bygoneView = recyclerView.getChildAt(0);
            } else {
                comingView = recyclerView.getChildAt(0);
                bygoneView = recyclerView.getChildAt(1);
            }

            // Example: at 1080 px width, if dip2px gives 105 for 35dp and 57 for 19dp, the gap is
            // (1080-210)*0.05+57 = 100.5 px.
            float gapPxBack = (mRv.getWidth() - DipPxConversion.dip2px(BaseApplication.appContext, 35) * 2)
                    * 0.05f + DipPxConversion.dip2px(BaseApplication.appContext, 19);

            comingView.setTranslationX(swipValue > 0 ? fraction * gapPxBack : -fraction * gapPxBack);
            // Scale grows from 1 toward 1/SCALE_RATIO; with 0.9 that is about 1.11 at full
            // progress.
            comingView.setScaleX(1 + (1 / CardConfig.SCALE_RATIO - 1) * fraction);
            comingView.setScaleY(1 + (1 / CardConfig.SCALE_RATIO - 1) * fraction);
            // Moves the outgoing card by the same distance opposite to the finger.
            bygoneView.setTranslationX(-swipValue);
            // The outgoing card is hidden once the swipe passes half of 19dp.
            if (Math.abs(dX) > DipPxConversion.dip2px(BaseApplication.appContext, 19) / 2) {
                bygoneView.setVisibility(View.GONE);
            } else {
                bygoneView.setVisibility(View.VISIBLE);
            }
        }
    }

}
