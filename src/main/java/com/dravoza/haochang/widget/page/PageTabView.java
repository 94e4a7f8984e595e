/*
 * Draws a row of equal-width text tabs in a single view, with an underline under the selected tab,
 * a thin separator along the bottom and optional reminder dots beside titles. Colors and sizes
 * start from resources and are overridden by any PageTabView attributes given in XML. Titles set
 * through setTabView are laid out with the width recorded in onSizeChanged, and each onDraw paints
 * from the current index and the reminder array. A touch selects a tab only when the finger goes
 * down and up inside the same tab without leaving the view vertically; the selection is then
 * reported to the OnCheckedChangeListener.
 */
package com.dravoza.haochang.widget.page;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dravoza.R;
import com.dravoza.haochang.tools.others.DipPxConversion;

public class  PageTabView extends View {
    private String[] mTitles;		//标题
    /**
     * Per-tab reminder visibility, recreated with every entry GONE whenever titles are set.
     */
    private int[] mReminds;         //红点
    private Paint mPaint;
    private Paint mRemindPaint;
    private int mCurrentIndex = 0;
    private int mTabHeight = 0;
    private float mDividerHeight = 0.0F;
    private float mSpaceLineHeight = 0.0F;
    private int mFontNormalColor = 0;
    private int mFontSelectedColor = 0;
    private int mDividerSelectedColor = 0;
    private int mSpaceLineColor = 0;
    private int mWidth = 0;
    private int mHeight = 0;
    private float mFontSize = 0.0F;
    private int mBackgroundColor = 0;
    private int mRemindPointColor = 0;
    private int mRemindPointRadius = 0;
    /**
     * Tab under the last ACTION_DOWN, or -1 when it hit no tab.
     */
    private int mTouchStartIndex = -1;
    /**
     * Cleared during a gesture once the finger leaves the starting tab; stays false until the next
     * ACTION_DOWN.
     */
    private boolean mTouchSameTab = true;
    private OnCheckedChangeListener mOnItemSelect;
    /**
     * Integer share of the width per tab, e.g. 1080 px over 4 tabs gives 270; leftover pixels at
     * the right end belong to no tab.
     */
    private int mItemWidth = 0;		//页码部分宽度
    private float mRemindsOffset = 0.0F;//红点的偏移量

    public PageTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStyleAttr(context, attrs);
    }

    public PageTabView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initStyleAttr(context, attrs);
    }

    private void initStyleAttr(Context context, AttributeSet attrs)
    {
        // Defaults are set first so the attribute loop below only overrides those present in XML.
        mTabHeight = DipPxConversion.dip2px(getContext(), 44.0F);
        mDividerHeight = DipPxConversion.dip2px(getContext(), 3.0F);
        mSpaceLineHeight = DipPxConversion.dip2px(getContext(), 0.5F);
        mBackgroundColor = context.getResources().getColor(R.color.white);
        mFontNormalColor = context.getResources().getColor(R.color.deepgray);
        mFontSelectedColor = context.getResources().getColor(R.color.orange);
        mDividerSelectedColor = context.getResources().getColor(R.color.orange);
        mSpaceLineColor = context.getResources().getColor(R.color.spaceline);
        mFontSize = context.getResources().getDimension(R.dimen.font_small);
        mRemindPointColor = context.getResources().getColor(R.color.alert);
        mRemindPointRadius = DipPxConversion.dip2px(getContext(), 5.0F);
        mRemindsOffset = context.getResources().getDimension(R.dimen.padding_small);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PageTabView);
        if (ta != null)
        {
            int count = ta.getIndexCount();
            // getIndexCount covers only attributes actually set, so each branch replaces a default
            // with its XML value.
            for (int i = 0; i < count; i++)
            {
                int attr = ta.getIndex(i);
                // TabHeight is truncated to whole pixels with getDimensionPixelOffset and the
                // reminder radius is rounded with getDimensionPixelSize; the other sizes stay
                // fractional.
                if (attr == R.styleable.PageTabView_DividerHeight)
                    mDividerHeight = ta.getDimension(attr, mDividerHeight);
                else if (attr == R.styleable.PageTabView_SpaceLineHeight)
                    mSpaceLineHeight = ta.getDimension(attr, mSpaceLineHeight);
                else if (attr == R.styleable.PageTabView_BackgroundColor)
                    mBackgroundColor = ta.getColor(attr, mBackgroundColor);
                else if (attr == R.styleable.PageTabView_TabHeight)
                    mTabHeight = ta.getDimensionPixelOffset(attr, mTabHeight);
                else if (attr == R.styleable.PageTabView_FontNormalColor)
                    mFontNormalColor = ta.getColor(attr, mFontNormalColor);
                else if (attr == R.styleable.PageTabView_FontSelectedColor)
                    mFontSelectedColor = ta.getColor(attr, mFontSelectedColor);
                else if (attr == R.styleable.PageTabView_DividerSelectedColor)
                    mDividerSelectedColor = ta.getColor(attr, mDividerSelectedColor);
                else if (attr == R.styleable.PageTabView_SpaceLineColor)
                    mSpaceLineColor = ta.getColor(attr, mSpaceLineColor);
                else if (attr == R.styleable.PageTabView_FontSize)
                    mFontSize = ta.getDimension(attr, mFontSize);
                else if (attr == R.styleable.PageTabView_RemindPointColor)
                    mRemindPointColor = ta.getColor(attr, mRemindPointColor);
                else if (attr == R.styleable.PageTabView_RemindPointRadius)
                    mRemindPointRadius = ta.getDimensionPixelSize(attr, mRemindPointRadius);
            }
            ta.recycle();
        }
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setAntiAlias(true);
        mRemindPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mRemindPaint.setAntiAlias(true);
        // The reminder paint's color is fixed here; the main paint gets its size and color per tab
        // in onDraw.
        mRemindPaint.setColor(mRemindPointColor);
    }

    /**
     * 设置岗位页显示
     * @param titles		title
     */
    public void setTabView(final String[] titles)
    {
        setTabView(titles, 0);
    }

    /**
     * 设置岗位页显示
     * @param titles 	title
     * @param index		初始页位置,越界时为第一页
     */
    public void setTabView(final String[] titles, int index)
    {
        // Null or empty titles are ignored entirely, leaving the previous titles, reminders and
        // selection in place.
        int length = titles == null ? 0 : titles.length;
        if (length > 0)
        {
            mTitles = titles;
            mReminds = null;
            mReminds = new int[length];
            for (int i = 0; i < length; i++)
                mReminds[i] = View.GONE;
            // Before the first layout mWidth is 0, so this gives 0 until onSizeChanged recomputes
            // it.
            mItemWidth = mWidth / length;
            // Out-of-range indexes fall back to the first tab; setting titles never calls the
            // listener.
            if ((index < 0) || (index > length - 1))
                index = 0;
            if (mCurrentIndex != index)
            {
                mCurrentIndex = index;
            }
            invalidate();
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener onItemSelect)
    {
        this.mOnItemSelect = onItemSelect;
    }

    public int getCurrentIndex()
    {
        return this.mCurrentIndex;
    }

    public void setCurrentIndex(int index)
    {
        // Ignores an out-of-range index or the already selected one; like setTabView it does not
        // notify the listener.
        if ((this.mTitles != null) && (this.mTitles.length > 0) && (index >= 0) && (index < mTitles.length) && (this.mCurrentIndex != index))
        {
            this.mCurrentIndex = index;
            invalidate();
        }
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Width takes whatever size the parent's spec offers, while height is always mTabHeight
        // regardless of the spec.
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    private int measureWidth(int measureSpec)
    {
        return MeasureSpec.getSize(measureSpec);
    }

    private int measureHeight(int measureSpec)
    {
        return this.mTabHeight;
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        this.mWidth = w;
        this.mHeight = h;
        // Recomputes the per-tab width for titles that were set before layout.
        if ((this.mTitles != null) && (this.mTitles.length > 0))
            this.mItemWidth = (this.mWidth / this.mTitles.length);
    }

    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if ((this.mTitles != null) && (this.mTitles.length > 0))
        {
            canvas.drawColor(this.mBackgroundColor);
            Rect rect = new Rect();
            // Text is centered in the area above the underline and separator, e.g. a height of 132
            // minus 1.5 and 9 gives 121.
            int textBottom = (int)(this.mHeight - this.mSpaceLineHeight - this.mDividerHeight);
            for (int i = 0; i < this.mTitles.length; i++)
            {
                rect.set(this.mItemWidth * i, 0, this.mItemWidth * (i + 1), textBottom);
                this.mPaint.setTextSize(this.mFontSize);
                this.mPaint.setColor(this.mCurrentIndex == i ? this.mFontSelectedColor : this.mFontNormalColor);
                Paint.FontMetricsInt fontMetrics = this.mPaint.getFontMetricsInt();
                // Centers the text box vertically: with top 0, bottom 121, font top -30 and font
                // bottom 8, the baseline is (121 + 0 - 8 + 30) / 2 = 71.
                int baseline = (rect.bottom + rect.top - fontMetrics.bottom - fontMetrics.top) / 2;
                this.mPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(this.mTitles[i], rect.centerX(), baseline, this.mPaint);
                if (isShowRemind(i) && this.mRemindPointRadius > 0)
                {
                    // Places the dot just right of the centered title: tab 1 with width 270 has
                    // center 405, so a 100 px title, 5 px radius and 8 px offset give 405 + 50 + 5
                    // + 8 = 468.
                    float cx = (i + 0.5F) * this.mItemWidth + this.mPaint.measureText(this.mTitles[i]) / 2.0F + this.mRemindPointRadius + this.mRemindsOffset;
                    canvas.drawCircle(cx, textBottom / 2.0F, this.mRemindPointRadius, this.mRemindPaint);
                }
                this.mPaint.setStyle(Paint.Style.FILL);
                // Unselected tabs paint their underline strip in the background color, so only the
                // current tab shows a visible underline.
                this.mPaint.setColor(this.mCurrentIndex == i ? this.mDividerSelectedColor : this.mBackgroundColor);
                canvas.drawRect(this.mItemWidth * i, this.mHeight - this.mDividerHeight, this.mItemWidth * (i + 1), this.mHeight, this.mPaint);
            }
            this.mPaint.setStyle(Paint.Style.FILL);
            this.mPaint.setColor(this.mSpaceLineColor);
            // The separator is drawn last across the full width, over the bottom of the underline
            // strips.
            canvas.drawRect(0.0F, this.mHeight - this.mSpaceLineHeight, this.mWidth, this.mHeight, this.mPaint);
        }
    }

    private boolean isShowRemind(int tabIndex)
    {
        // Entries hold only VISIBLE or GONE.
        return (this.mReminds != null) && (tabIndex >= 0) && (tabIndex < this.mReminds.length) && (this.mReminds[tabIndex] == View.VISIBLE);
    }

    private int getOnTouchIndex(float onTouchX)
    {
        // Strict bounds mean a touch exactly on a tab border, or in the leftover pixels right of
        // the last tab, maps to -1.
        if ((this.mTitles != null) && (this.mTitles.length > 0))
        {
            for (int i = this.mTitles.length - 1; i >= 0; i--)
                if ((onTouchX > this.mItemWidth * i) && (onTouchX < this.mItemWidth * (i + 1)))
                    return i;
        }
        return -1;
    }

    private boolean isSameTab(float onTouchX, float onTouchY)
    {
        // False once the finger leaves the view's height or reaches a different tab index.
        return (!(onTouchY < 0.0F) && !(onTouchY > this.mHeight)) && (getOnTouchIndex(onTouchX) == this.mTouchStartIndex);
    }

    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                this.mTouchSameTab = true;
                this.mTouchStartIndex = getOnTouchIndex(event.getX());
                break;
            case MotionEvent.ACTION_UP:
                // The listener is called for a tap on the already selected tab as well.
                if (this.mTouchSameTab && this.mTouchStartIndex >= 0)
                {
                    this.mCurrentIndex = this.mTouchStartIndex;
                    if (this.mOnItemSelect != null)
                        this.mOnItemSelect.onSelectIndex(this.mCurrentIndex);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.mTouchSameTab)
                    this.mTouchSameTab = isSameTab(event.getX(), event.getY());
                break;
        }
        // Consumes every event so the later MOVE and UP events of the gesture keep arriving here.
        return true;
    }

    /**
     * 设置指定位置圆点的显示状态
     */
    public void setRemindImageAtPos(int pos, int visibility)
    {
        if ((this.mReminds != null) && (pos >= 0) && (pos < this.mReminds.length))
        {
            // Any value other than VISIBLE, including INVISIBLE, is stored as GONE.
            if (visibility != View.VISIBLE)
                visibility = View.GONE;
            if (this.mReminds[pos] != visibility)
            {
                this.mReminds[pos] = visibility;
                // Redraws only on an actual change, delayed by 50 ms; postInvalidateDelayed may
                // also be called off the UI thread.
                postInvalidateDelayed(50L);
            }
        }
    }

    public static abstract interface OnCheckedChangeListener
    {
        public abstract void onSelectIndex(int pos);
    }
}
