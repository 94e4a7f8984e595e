package com.wu.main.widget.recycleview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView that does not scroll itself: it measures to the full length of its items along
 * its layout direction, for use inside a scrolling parent (the plan strip in a
 * HorizontalScrollView).
 */
public class NoScrollRecycleView extends RecyclerView {

    public NoScrollRecycleView(Context context) {
        super(context);
    }

    public NoScrollRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int all = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        if (getLayoutManager() != null && getLayoutManager().canScrollHorizontally()) {
            super.onMeasure(all, heightSpec);
        } else {
            super.onMeasure(widthSpec, all);
        }
    }

    public void setRecyclerListener(NoScrollRecyclerListener listener) {
        addOnScrollListener(listener);
    }

    /**
     * After scrollToPosition(index) with setMove(true, index), brings item index to the start
     * once the list has moved.
     */
    public class NoScrollRecyclerListener extends OnScrollListener {

        private final RecyclerView recyclerView;
        private boolean move;
        private int index;

        public NoScrollRecyclerListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        public void setMove(boolean move, int index) {
            this.move = move;
            this.index = index;
        }

        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            if (move && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                move = false;
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int childIndex = index - manager.findFirstVisibleItemPosition();
                if (childIndex >= 0 && childIndex < recyclerView.getChildCount()) {
                    if (manager.canScrollHorizontally()) {
                        recyclerView.scrollBy(recyclerView.getChildAt(childIndex).getLeft(), 0);
                    } else {
                        recyclerView.scrollBy(0, recyclerView.getChildAt(childIndex).getTop());
                    }
                }
            }
        }
    }
}
