/*
 * FrameLayout that inflates a pager, a dot indicator and a close button, reads dot styling from
 * XML attributes, and exposes auto scroll controls. init runs only outside the layout editor, so
 * in edit mode viewPager, indicator and close stay null. Its own page listener forwards events to
 * an optional user listener and redraws the indicator on each page selection. The paint, radius,
 * gap, margin and gravity fields are package-private state that Indicator reads during onDraw.
 * BannerAdapter calls stopAutoScroll and invalidate after each data change.
 */
package com.dravoza.haochang.widget.banner;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dravoza.R;
import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.widget.Indicator.ColorStyle;

public class BannerView extends FrameLayout
{
    /**
     * Milliseconds between auto scrolls, and the length of each animated page change. The public
     * startAutoScroll passes both to the pager, which then advances at 3000 ms and every 3600 ms
     * after that.
     */
    private static final int SCROLL_IDLE_TIME = 3000;
    private static final int SCROLL_TIME      = 600;
    boolean mDotEnable;
    float   mRadius;
    ImageView close;
    float       mDotMargin;
    float       mDotMarginBottom;
    float       mDotGap;
    BannerViewPager.DotGravity mDotGravity;
    /**
     * Paints for unselected dots, the dot outline and the selected dot, in that order; Indicator
     * draws with all three.
     */
    final Paint mPaintPageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Paint mPaintStroke   = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Paint mPaintFill     = new Paint(Paint.ANTI_ALIAS_FLAG);
    BannerViewPager viewPager;
    Indicator       indicator;
    /**
     * Receives positions that are already mapped back to data indexes, because this view's
     * listener is the pager's user listener.
     */
    ViewPager.OnPageChangeListener mUserPageChangeListener;
    //颜色样式
    private ColorStyle mIndicatorColorStyle;
    /**
     * Passed to BannerViewPager.setOnPageChangeListener, so the pager stores it as its forwarded
     * listener and calls it with getOriginPos positions.
     */
    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener()
    {
        @Override
        public void onPageSelected(int position)
        {
            if (mUserPageChangeListener != null)
                mUserPageChangeListener.onPageSelected(position);

            // Indicator reads the current item itself, so a redraw is enough to move the selected
            // dot.
            indicator.invalidate();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
            if (mUserPageChangeListener != null)
                mUserPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);

        }

        @Override
        public void onPageScrollStateChanged(int state)
        {
            if (mUserPageChangeListener != null)
                mUserPageChangeListener.onPageScrollStateChanged(state);
        }
    };

    public BannerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        if(!isInEditMode()){
            init(context, attrs);
        }
    }

    public BannerView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        if(!isInEditMode()){
            init(context, attrs);
        }
    }

    private void init(Context context, AttributeSet attrs)
    {
        // Attaching with true makes the layout's views children of this FrameLayout, so the
        // findViewById calls below resolve them.
        LayoutInflater.from(context).inflate(R.layout.banner_view_layout, this, true);
        viewPager = (BannerViewPager) findViewById(R.id.viewPager);
        viewPager.setId(R.id.viewPager);
        indicator = (Indicator)findViewById(R.id.indicator);
        // The pager does not register this listener directly; it keeps it and forwards mapped
        // positions to it.
        viewPager.setOnPageChangeListener(mOnPageChangeListener);
        close = (ImageView)findViewById(R.id.close);

        Resources res = getResources();

        // 默认属性
        int defaultPageColor = res.getColor(R.color.default_banner_dot_page_color);
        int defaultFillColor = res.getColor(R.color.default_banner_dot_fill_color);
        int defaultStrokeColor = res.getColor(R.color.default_banner_dot_stroke_color);
        float defaultStrokeWidth = res.getDimension(R.dimen.default_banner_dot_stroke_width);
        float defaultRadius = res.getDimension(R.dimen.default_banner_dot_radius);
        float defaultMarginBottom = res.getDimension(R.dimen.default_banner_dot_margin_bottom);
        float defaultMarginLeftRight = res.getDimension(R.dimen.default_banner_dot_margin_left_right);
        boolean defaultDotEnable = res.getBoolean(R.bool.default_banner_dot_enable);

        // 加载属性
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BannerView);

        // 圆点的颜色
        mPaintPageFill.setStyle(Paint.Style.FILL);
        // Every attribute read below falls back to the matching resource default when XML omits
        // it.
        mPaintPageFill.setColor(typedArray.getColor(R.styleable.BannerView_dotPageColor, defaultPageColor));
        // 描边颜色
        mPaintStroke.setStyle(Paint.Style.STROKE);
        mPaintStroke.setColor(typedArray.getColor(R.styleable.BannerView_dotStrokeColor, defaultStrokeColor));
        mPaintStroke.setStrokeWidth(typedArray.getDimension(R.styleable.BannerView_dotStrokeWidth, defaultStrokeWidth));
        // 填充颜色
        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(typedArray.getColor(R.styleable.BannerView_dotFillColor, defaultFillColor));

        mRadius = typedArray.getDimension(R.styleable.BannerView_dotRadius, defaultRadius);
        mDotEnable = typedArray.getBoolean(R.styleable.BannerView_dotEnable, defaultDotEnable);

        mDotMargin = typedArray.getDimension(R.styleable.BannerView_dotMarginLeftRight, defaultMarginLeftRight);
        mDotMarginBottom = typedArray.getDimension(R.styleable.BannerView_dotMarginBottom, defaultMarginBottom);
        // 间距默认使用圆点半径
        mDotGap = typedArray.getDimension(R.styleable.BannerView_dotGap, defaultRadius);

        // 控制圆点左右对齐
        int gravity = typedArray.getInteger(R.styleable.BannerView_dotGravity, BannerViewPager.DotGravity.centry.value);
        if (gravity == BannerViewPager.DotGravity.left.value)
            mDotGravity = BannerViewPager.DotGravity.left;
        else if (gravity == BannerViewPager.DotGravity.right.value)
            mDotGravity = BannerViewPager.DotGravity.right;
        else
            mDotGravity = BannerViewPager.DotGravity.centry;

        // Recycled after the last read, so the TypedArray must not be used after this point.
        typedArray.recycle();
        indicator.setBannerView(this);

        // Style1 overwrites the fill and page colours read from attributes above, so dotFillColor
        // and dotPageColor never show; the stroke colour is kept.
        setIndicatorColorStyle(ColorStyle.Style1);
    }

    public void setOnCloseClickListener(final OnClickListener listener)
    {
        // A null listener hides the close button. A non-null listener shows it and, on click,
        // hides the whole banner before forwarding the click.
        close.setVisibility(listener == null ? GONE : VISIBLE);
        if (listener != null)
            close.setOnClickListener(new OnBaseClickListener()
            {
                @Override
                public void onBaseClick(View v)
                {
                    BannerView.this.setVisibility(GONE);
                    listener.onClick(v);
                }
            });
    }

    public void setAdapter(BannerAdapter<?> adapter)
    {
        viewPager.setAdapter(adapter);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener)
    {
        // Passing this view's own internal listener is ignored; any other value, null included,
        // replaces the forwarded listener.
        if (mOnPageChangeListener != listener)
            mUserPageChangeListener = listener;
    }

    protected void startAutoScroll(int idleTime, int scrollTime)
    {
        // Starts only while this view is VISIBLE; the pager also refuses when the adapter has
        // fewer than two pages.
        if (getVisibility() == VISIBLE)
            viewPager.startAutoScroll(idleTime, scrollTime);
    }

    public void startAutoScroll()
    {
        startAutoScroll(SCROLL_IDLE_TIME, SCROLL_TIME);
    }

    public void stopAutoScroll()
    {
        viewPager.stopAutoScroll();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // Shuts down the pager's scheduler so no timed page change is started for a detached view.
        stopAutoScroll();
        super.onDetachedFromWindow();
    }

    public void setDisableTouch(boolean isDisableTouch){
        viewPager.setDisableTouch(isDisableTouch);
    }

    public void setCurrentItem(int item){
        // The item is a padded pager index, so with several items 1 is the first real one.
        viewPager.setCurrentItem(item);
    }

    public ColorStyle getIndicatorColorStyle()
    {
        return mIndicatorColorStyle;
    }

    public void setIndicatorColorStyle(ColorStyle indicatorColorStyle)
    {
        // Null is ignored and the current style stays.
        if(indicatorColorStyle != null)
        {
            mIndicatorColorStyle = indicatorColorStyle;
            switch (mIndicatorColorStyle)
            {
                // Style1 uses white for the selected dot and a parsed ARGB colour for the other
                // dots.
                case Style1:
                    mPaintFill.setColor(Color.WHITE);
                    mPaintPageFill.setColor(Color.parseColor("#80FFFFFF"));
                    break;
                case Style2:
                    mPaintFill.setColor(getResources().getColor(R.color.subcolor));
                    mPaintPageFill.setColor(getResources().getColor(R.color.white_normal));
                    break;
            }
        }
    }
}
