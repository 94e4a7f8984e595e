/*
 * ViewPager that loops over a BannerAdapter's padded list, auto scrolls on a timer and can ignore
 * touches. Its constructor registers an internal page listener. Through reflection it also
 * replaces ViewPager's private mScroller with FixedSpeedScroller, so page changes that are not
 * drags take a set duration. The internal listener maps padded positions to data indexes for the
 * user listener, pauses the timer while dragging, and on idle jumps from a padding page to its
 * real twin. The timer runs on a single-thread scheduled executor whose task posts each page
 * advance back to the view's thread.
 */
package com.dravoza.haochang.widget.banner;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class BannerViewPager extends ViewPager
{
    //动态变量
    private int mIdleTime;
    private int mScrollTime;
    /**
     * True from startAutoScroll (with at least two pages) until stopAutoScroll; lets a drag pause
     * the timer and idle restart it.
     */
    private boolean mUserAutoScroll;
    /**
     * Set while the user drags; FixedSpeedScroller then keeps the framework's duration instead of
     * mDuration.
     */
    private boolean mDragging;
    private boolean mDisableTouch;

    private ScheduledExecutorService scheduledExecutorService;

    private OnPageChangeListener mUserPageChangeListener;
    private BannerAdapter<?>     mAdapter;

    /**
     * Runs on the executor thread, so it posts the page change to the view's thread. The context
     * is cast to FragmentActivity, and a finishing activity skips the step.
     */
    Runnable mAutoScrollRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            post(new Runnable()
            {
                @Override
                public void run()
                {
                    FragmentActivity activity = (FragmentActivity)getContext();
                    if(activity==null||activity.isFinishing()){
                        return;
                    }
                    // Steps one page forward; landing on a padding page is corrected by
                    // adjustPostion once scrolling goes idle.
                    setCurrentItem(getCurrentItem() + 1, true);

                }
            });
        }
    };
    FixedSpeedScroller      mFixedSpeedScroller;
    private OnPageChangeListener mOnPageChangeListener = new OnPageChangeListener()
    {
        @Override
        public void onPageSelected(int position)
        {
            if (mUserPageChangeListener != null)
                mUserPageChangeListener.onPageSelected(getOriginPos(position));
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
            if (mUserPageChangeListener != null)
                mUserPageChangeListener.onPageScrolled(getOriginPos(position), positionOffset, positionOffsetPixels);

        }

        @Override
        public void onPageScrollStateChanged(int state)
        {
            if (mUserPageChangeListener != null)
                mUserPageChangeListener.onPageScrollStateChanged(state);

            if (state == SCROLL_STATE_DRAGGING)
            {
                mDragging = true;
                if (mUserAutoScroll)
                    stopScroll();
            }
            if (state == SCROLL_STATE_IDLE)
            {
                mDragging = false;
                // Runs before the timer restarts, so the next advance starts from a real page.
                adjustPostion();
                if (mUserAutoScroll)
                    startScroll();

            }
        }
    };

    public BannerViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Goes through the override below, where the internal listener is the only value handed to
        // super.
        setOnPageChangeListener(mOnPageChangeListener);
        try
        {
            // If the lookup or set fails, mFixedSpeedScroller stays null and startAutoScroll skips
            // setting its duration.
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(getContext(), new AccelerateInterpolator());
            scrollerField.set(this, scroller);
            mFixedSpeedScroller = scroller;

        }
        catch (Exception e)
        {
            // 反射失败时保留默认Scroller
        }
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener)
    {
        // Any listener other than the internal one is stored for forwarding instead of being
        // registered, so super only ever holds the internal listener.
        if (mOnPageChangeListener != listener)
            mUserPageChangeListener = listener;
        else
            super.setOnPageChangeListener(listener);
    }

    @Override
    public void setAdapter(PagerAdapter adapter)
    {

        // getOriginPos and adjustPostion rely on the padded count, so only a BannerAdapter is
        // accepted; null fails instanceof and also throws.
        if (adapter instanceof BannerAdapter)
            this.mAdapter = (BannerAdapter<?>) adapter;
        else
            throw new IllegalArgumentException("Please use BannerAdapter<?>");

        super.setAdapter(adapter);
    }

    public void startAutoScroll(int idleTime, int scrollTime)
    {
        this.mIdleTime = idleTime;
        this.mScrollTime = scrollTime;

        // Every non-drag page change, including manual setCurrentItem calls with animation, then
        // takes scrollTime.
        if (mFixedSpeedScroller != null)
            mFixedSpeedScroller.setmDuration(mScrollTime);

        // With one page or none there is no padding, so auto scroll stays off and mUserAutoScroll
        // keeps its old value.
        if (mAdapter != null && mAdapter.getCount() > 1)
        {
            mUserAutoScroll = true;
            startScroll();
        }
    }

    /**
     * 停止AutoScroll
     */
    public void stopAutoScroll()
    {
        mUserAutoScroll = false;
        stopScroll();
    }

    /**
     * 开始滚动
     */
    private void startScroll()
    {
        //如果当前仍然在滚动...
        if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown())
            scheduledExecutorService.shutdown();

        // A previous executor is shut down before a new one is made, so at most one timer advances
        // pages.
        if (mAdapter != null && mAdapter.getCount() > 1)
        {
            scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
            // The first advance comes after mIdleTime, then every mIdleTime + mScrollTime. With
            // 3000 and 600 that is at 3000 ms and then every 3600 ms, leaving room for the 600 ms
            // animation.
            scheduledExecutorService.scheduleAtFixedRate(mAutoScrollRunnable, mIdleTime, mIdleTime + mScrollTime,
                    TimeUnit.MILLISECONDS);
        }
    }

    //停止滚动
    private void stopScroll()
    {
        // Shutdown prevents later runs, but a page change already posted to the view's thread
        // still happens.
        if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown())
            scheduledExecutorService.shutdown();
    }

    /**
     * 为了实现无缝循环，指示器要平移位置..
     */
    protected int getOriginPos(int pos)
    {
        // With data [A,B,C] the count is 5: pos 0 (padded C) gives 2, pos 4 (padded A) gives 0,
        // and pos 1 to 3 give 0 to 2. In edit mode, or with one page or none, pos is returned
        // unchanged.
        int result = pos;
        if(!isInEditMode())
        {
            int count = mAdapter.getCount();
            if (count > 1)
            {
                if (pos == 0)
                    result = count - 3;
                else if (pos == count - 1)
                    result = 0;
                else
                    result = pos - 1;
            }
        }

        return result;
    }

    /**
     * 由于增加了首尾元素，因此当页面读取到首尾需要调成正常的顺序
     */
    private void adjustPostion()
    {
        // Jumps without animation: pos 0 goes to count - 2, the real last item, and count - 1 goes
        // to 1, the real first item. With count 5 that is 0 to 3 and 4 to 1.
        if (mAdapter.getCount() > 1)
        {
            int pos = getCurrentItem();
            if (pos == 0)
            {
                setCurrentItem(mAdapter.getCount() - 2, false);
            }
            else if (pos == mAdapter.getCount() - 1)
            {
                setCurrentItem(1, false);
            }
        }
    }

    /**
     * The values match the dotGravity attribute read in BannerView; centry is the default there.
     */
    enum DotGravity
    {
        centry(0), left(1), right(2);

        int value;

        DotGravity(int value)
        {
            this.value = value;
        }
    }

    /**
     * 控制切换时间
     */
    class FixedSpeedScroller extends Scroller
    {
        /**
         * Replaced by scrollTime each time startAutoScroll runs.
         */
        private int mDuration = 500; //默认切换时长500毫秒

        public FixedSpeedScroller(Context context)
        {
            super(context);
        }

        public FixedSpeedScroller(Context context, Interpolator interpolator)
        {
            super(context, interpolator);
        }

        /**
         * 设置切屏时间
         *
         * @param duration
         */
        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration)
        {
            // During a drag the caller's duration is kept; otherwise every scroll takes mDuration.
            super.startScroll(startX, startY, dx, dy, mDragging ? duration : mDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy)
        {
            // While dragging, the four-argument form keeps Scroller's own default duration.
            if (mDragging)
            {
                super.startScroll(startX, startY, dx, dy);
            }
            else
            {
                super.startScroll(startX, startY, dx, dy, mDuration);
            }
        }

        public int getmDuration()
        {
            return mDuration;
        }

        public void setmDuration(int time)
        {
            mDuration = time;
        }

    }

    protected void setDisableTouch(boolean isDisableTouch){
        mDisableTouch = isDisableTouch;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // While touch is disabled, events are not dispatched at all, so the pager neither scrolls
        // nor passes touches to its child views.
        return  mDisableTouch ? false: super.dispatchTouchEvent(ev);
    }
}
