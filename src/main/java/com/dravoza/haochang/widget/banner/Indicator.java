/*
 * Draws one dot per real banner item over the pager and highlights the current one. BannerView
 * must call setBannerView before the first draw, because onDraw reads its pager, paints, radius,
 * gap, margins and gravity directly. The selected dot comes from getOriginPos on the pager's
 * current item. Counts above 2 have the two padding pages subtracted.
 */
package com.dravoza.haochang.widget.banner;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class Indicator extends View
{
    BannerView bannerView;

    public Indicator(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public Indicator(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setBannerView(BannerView bannerView)
    {
        this.bannerView = bannerView;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if(bannerView.viewPager.getAdapter() != null)
        {
            int count = bannerView.viewPager.getAdapter().getCount();
            if (bannerView.mDotEnable &&
                    ((BannerAdapter<?>) bannerView.viewPager.getAdapter()).showIndicator() && count > 0)
            {
                // 去掉首尾补充的两个元素
                if (count > 2)
                    count = count - 2;

                int longSize = getMeasuredWidth();
                float pageFillRadius = bannerView.mRadius;

                if (bannerView.mPaintStroke.getStrokeWidth() > 0)
                    pageFillRadius -= bannerView.mPaintStroke.getStrokeWidth() / 2.0f;

                int currentPage = bannerView.viewPager.getCurrentItem();
                // Distance between dot centres; radius 4 with gap 4 gives 12.
                float centreGap = bannerView.mRadius * 2.0f + bannerView.mDotGap;
                float dY = getMeasuredHeight() - bannerView.mDotMarginBottom - bannerView.mRadius;

                //利用viewPager内部方法还原真实位置
                int page = bannerView.viewPager.getOriginPos(currentPage);

                // The first dot's centre, one radius in from the left edge, shifted by the scroll
                // offset.
                float longOffset = getScrollX() + bannerView.mRadius;
                switch (bannerView.mDotGravity)
                {
                    case centry:
                        // Centres the row: with width 300, 3 dots and a 12 gap, the offset gains
                        // 150 - 18 = 132.
                        longOffset += (longSize >> 1) - ((count * centreGap) / 2.0f);
                        break;
                    case left:
                        longOffset += bannerView.mDotMargin;
                        break;
                    case right:
                        longOffset += longSize - (count * centreGap) - bannerView.mDotMargin;
                        break;
                }

                for (int iLoop = 0; iLoop < count; iLoop++)
                {
                    float dX = (longOffset + (iLoop * (centreGap)));

                    // A fully transparent page paint skips the fill for every dot, the selected
                    // one included.
                    if (bannerView.mPaintPageFill.getAlpha() > 0)
                    {
                        canvas.drawCircle(dX, dY, pageFillRadius, page == iLoop ? bannerView.mPaintFill :
                                bannerView.mPaintPageFill);
                    }

                    // The outline is drawn only when a stroke width reduced the fill radius.
                    if (pageFillRadius != bannerView.mRadius)
                        canvas.drawCircle(dX, dY, bannerView.mRadius, bannerView.mPaintStroke);
                }
            }
        }
    }
}
