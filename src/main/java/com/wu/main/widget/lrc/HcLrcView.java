/*
 * Draws song lyrics on a custom Android View in one of four layouts chosen by the mType attribute:
 * a plain centered line, one centered line with a left-to-right colored fill, two alternating
 * lines with fill, or a scrolling multi-line list whose rows fade by distance from the current
 * line. Callers pass a LyricData to setLyricData and then call doRefresh with the playback time.
 * doRefresh runs the per-type calculate method, which stores strings, positions, colors and clip
 * rectangles in fields, then invalidates so onDraw reads those fields through the matching draw
 * method. onLayout must run first, since it sizes the row arrays and sets mInit, without which
 * nothing is drawn. The fill is made by drawing the text again in a second paint clipped to a
 * rectangle whose width comes from LyricSentence.getDrawWidth.
 */
package com.wu.main.widget.lrc;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.wu.main.R;
import com.wu.main.widget.lrc.model.LyricData;
import com.wu.main.widget.lrc.model.LyricSentence;

import java.util.List;

/**
 * 自定义歌词View
 */
public class HcLrcView extends View {
    private String YH_TAG = "yh_test";
    /**
     * Gates the Log.e calls in onDraw and doCalculate; exceptions there are caught whether or not
     * logging is on.
     */
    private boolean isDebug = true;

    // 歌词View显示类型
    private static final int LRC_TYPE_NORMALSINGLELINE = 0; // 普通类型-单歌词行
    private static final int LRC_TYPE_COLORFULSINGLELINE = 1; // 卡拉OK类型-单歌词行
    private static final int LRC_TYPE_COLORFULTWOLINE = 2; // 卡拉OK类型-双歌词行
    private static final int LRC_TYPE_COLORFULMULTIPLELINE = 3; // 卡拉OK类型-多歌词行
    /**
     * Set from the mType attribute and used to pick the branch in onMeasure, onLayout, doCalculate
     * and onDraw; a value outside 0–3 makes doCalculate and onDraw do nothing.
     */
    private int mViewType = LRC_TYPE_NORMALSINGLELINE; // 默认类型为单行

    // 常数
    private static final int DEFAULT_FONT_SIZE = 20; // 默认字体大小
    private static final int DEFAULT_LINE_SPACE = 20; // 默认行间距
    /**
     * Length of the upward scroll in multi-line mode, in the same time units as LyricSentence
     * begin and end times; calculateMultipleType turns the elapsed part into offsetTimePercentage.
     */
    private static final int DEFAULT_ANI_DURING_TIME = 500; // 默认动画播放时间
    /**
     * Shorter scroll used when the current sentence began before the previous one ended; it is
     * timed from the previous sentence's end time.
     */
    private static final int DEFAULT_FASTANI_DURING_TIME = 300; // 默认快速播放动画播放时间
    private static final int DEFAULT_SHOW_LINE_NUM = 4; // 默认显示行数
    private static final int DEFAULT_COLOR_RED = 0xffff0000; // 默认红色(0xFFFF0000)
    /**
     * While at least this long remains before the first line, five intro dots are shown; below it
     * the count drops to one dot per 1000 time units left.
     */
    private static final int DEFAULT_WAITING_TIME = 5000; // 默认前奏等待时间阈值
    /**
     * These four sizes are written in dp and converted to px once in the constructor, which is why
     * they are instance fields and not constants.
     */
    private float DEFAULT_WAITING_FLAG_RADIUS = 3.5f; // 前奏：圆点半径
    private float DEFAULT_WAITING_FLAG_BETWEEN = 5f; // 前奏：圆点间间隔
    /**
     * Gap between the intro dots and the first line in multi-line mode; the mPaddingBottom
     * attribute can replace it.
     */
    private float DEFAULT_WAITING_FLAG_PADDING_BOTTOM = 40f; // 前奏：圆点距离文本间距
    private float DEFAULT_TWOLINE_WAITING_FLAG_PADDING_BOTTOM = 10f; // 前奏：圆点距离文本间距(卡拉OK双行)
    /**
     * Alpha values (0–255) that getTargetColor gives the outermost and next-to-outermost rows; 38
     * is about 15% opacity and 102 about 40%.
     */
    private static final int mColorOfFirstLine = 38; // 偏移行第一行的透明度
    private static final int mColorOfSecondLine = 102; // 偏移行第二行的透明度
    /**
     * Static, so it is shared by every HcLrcView; the last instance built with the
     * mWaitingFlagColor attribute sets it for all of them.
     */
    private static int mWaitingFlagColor; // 前奏：圆点未填充颜色
    /**
     * Font metrics bottom minus top, e.g. top -46 and bottom 12 give 58 px; together with
     * mLineSpace it forms the row height used for layout and scrolling.
     */
    private float mFontLineHeight = 0; // 字体高度
    /**
     * Set to 5 or to delay/1000 + 1 by the calculate methods; the last dot drawn uses the fading
     * mWaitingFlagColorInFirst.
     */
    private int mWaitingFlagNum = 0; // 渲染下圆点的数目（不足5个）
    private float mLineSpace = 0; // 行间距
    /**
     * mRowNum / 2 minus the current sentence's index in mShowSentenceList; adding a list index
     * gives the screen row passed to getTargetColor, so the current sentence always maps to row
     * mRowNum / 2.
     */
    private int mBeginSpaceLine = 0; // 偏移量，从中间行开始绘制到突出行所需的行数（记得统一正负）
    /**
     * Baseline of a centered single line from onLayout; two-line mode overwrites it with the
     * active line's Y.
     */
    private int mBaseYPosition = 0; // 基准点Y
    private int mBaseXPosition = 0; // 基准点X
    /**
     * Width of one space in the text paint; two-line mode adds it to the right-aligned bottom
     * line's X when that line's text ends with a space.
     */
    private int mShiftSpace = 0; // 空格宽度
    private boolean mShowWaitingFlag = false; // 是否要需要显示waiting点
    /**
     * Set in onLayout once the height is positive and the row arrays exist; onDraw returns early
     * and setLyricData skips its refresh until then.
     */
    private boolean mInit = false; // 控件是否初始化完毕
    /**
     * Makes onDraw run doCalculate(0) once before the first draw, so the draw fields are filled
     * even if doRefresh was never called.
     */
    private boolean mFirstFrame = true; // 第一帧绘制标志
    /**
     * Set when a calculate method throws and cleared after the next one succeeds; while set,
     * onDraw returns at once.
     */
    private boolean mSkipDraw = false; // 跳过单绘制标志
    /**
     * In multi-line mode, false stops drawing rows whose text box reaches above the view top; true
     * draws them.
     */
    private boolean mIsCutTopLine = true; // 是否要裁去暂不显示的顶部字符串
    private boolean mIsCutBottomLine = true; // 是否要裁去暂不显示的底部字符串
    /**
     * Read only by drawTwoLineWithColor and drawMultipleLine; false leaves the base text with no
     * colored fill.
     */
    private boolean mIsShowColorful = true; // 是否卡拉OK模式（双行，多行模式有效）

    private String mDefault_Text = ""; // 默认文本；
    /**
     * Raised by reset(); the next calculation copies its results into the mReset arrays and the
     * next draw copies them back and lowers the flag.
     */
    private boolean mIsDoReset = false; // 重新绘制标志
    private TextPaint mTextPaint; // 抗锯齿画笔实例
    private TextPaint mColorTextPaint; // 抗锯齿画笔实例(用来画已经满足颜色要求的文字)
    private Paint mColoredPaint; // 前奏圆点的画笔
    private Paint.FontMetrics mFontMetrics; // 与字体相关的位置信息
    /**
     * Text for the two single-line modes; setDefaultText also writes it.
     */
    private String mLastSentenceStr; // 上次刷新的数据
    private int mLastSentenceColorId; // 上次需要显示的颜色
    /**
     * Fill clip for the colored single-line mode; calculateColorfulTwoLine also copies the active
     * line's rectangle here.
     */
    private Rect mColoredRect; // 进行渐变裁剪的区域
    /**
     * LyricSentence color IDs for the two filled lines, turned into paint colors by setPaintColor.
     */
    private int[] mColoredId = new int[2]; // 卡拉OK双语需要显示的颜色

    /**
     * Sentences around the current one from LyricData.getAroundSentence for mRowNum rows; null
     * makes drawMultipleLine show the default text.
     */
    private List<LyricSentence> mShowSentenceList; // 显示的句子和左右拓展的句子
    /**
     * Indexed like mShowSentenceList in multi-line mode, or 0 = top line and 1 = bottom line in
     * two-line mode; allocated in onLayout with mRowNum entries.
     */
    private String[] mDrawSentence; // 显示的句子
    private float[] mDrawSentenceYLocation; // 显示的句子Y坐标
    /**
     * Allocated by onLayout only for two-line mode, where the lines are left- and right-aligned at
     * different X values.
     */
    private float[] mDrawSentenceXLocation; // 显示的句子X坐标
    private int[] mDrawSentenceColor; // 显示的句子颜色

    /**
     * Snapshot buffers filled during a reset calculation and consumed by the next draw; reset()
     * allocates them with mRowNum entries.
     */
    private String[] mResetDrawSentence; // 重置时候用的绘制句子
    private float[] mResetDrawSentenceYLocation; // 重置时，句子Y坐标
    private float[] mResetDrawSentenceXLocation; // 重置时，句子X坐标
    private int[] mResetDrawSentenceColor; // 重置时，句子颜色

    /**
     * Number of rows the multi-line layout uses, derived from the view height in onLayout; fixed
     * at 2 in two-line mode.
     */
    private int mRowNum = DEFAULT_SHOW_LINE_NUM; // 控件行数

    /**
     * Slot 0 holds the current sentence and slot 1 a following sentence that has already begun,
     * each with its own clip rectangle and position.
     */
    private String[] mColoredString = new String[2]; // 需要进行渐变的句子
    private int[] mColoredXPosition = new int[2]; // 需要进行渐变的句子X坐标
    private float[] mColoredYPosition = new float[2]; // 需要进行渐变的句子Y坐标
    /**
     * Entries point at the reused mFirstRect and mSecondRect, or are null when that line has no
     * fill this frame.
     */
    private Rect[] mColoredRects = new Rect[2]; // 对第一和第二行进行裁切的区域

    private Rect mFirstRect = new Rect();
    private Rect mSecondRect = new Rect();

    private LyricData mData; // 显示内容

    /**
     * Fill colors picked per sentence by setPaintColor; all start red and can come from attributes
     * or the setters.
     */
    private int mDefaultColor;
    private int mManColor;
    private int mWomanColor;
    private int mTogetherColor;
    /**
     * Base color for multi-line rows: getTargetColor keeps its RGB and replaces its alpha; only
     * the textColor attribute sets it.
     */
    private int mTextColor;
    /**
     * Copy of mWaitingFlagColor whose alpha fades as the first line approaches; used for the last
     * intro dot.
     */
    private int mWaitingFlagColorInFirst;

    /**
     * Sets defaults in code, then lets any HcLrcView styleable attributes override them; the font
     * metrics are read after the attribute loop so the line height matches the final text size.
     */
    public HcLrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 初始化画笔，设置默认的字体大小，颜色以及对齐方式(最终以xml里声明的属性为准)
        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // 20 sp turned into px with the display metrics, so it follows the user's font scale.
        mTextPaint.setTextSize(Sp2Px(DEFAULT_FONT_SIZE));
        mTextPaint.setColor(0xffffffff);
        mTextPaint.setTextAlign(Paint.Align.CENTER);

        // 计算空格宽度
        mShiftSpace = (int)mTextPaint.measureText(" ");

        mColoredPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mColoredPaint.setColor(DEFAULT_COLOR_RED);

        mColoredRect = new Rect();
        mLineSpace = Dp2Px(DEFAULT_LINE_SPACE);

        mColorTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mColorTextPaint.setTextSize(Sp2Px(DEFAULT_FONT_SIZE));
        mColorTextPaint.setColor(DEFAULT_COLOR_RED);
        mColorTextPaint.setTextAlign(Paint.Align.CENTER);

        // 计算出dp对应的px值
        DEFAULT_WAITING_FLAG_RADIUS = Dp2Px(DEFAULT_WAITING_FLAG_RADIUS);
        DEFAULT_WAITING_FLAG_BETWEEN = Dp2Px(DEFAULT_WAITING_FLAG_BETWEEN);
        DEFAULT_WAITING_FLAG_PADDING_BOTTOM = Dp2Px(DEFAULT_WAITING_FLAG_PADDING_BOTTOM);
        DEFAULT_TWOLINE_WAITING_FLAG_PADDING_BOTTOM = Dp2Px(DEFAULT_TWOLINE_WAITING_FLAG_PADDING_BOTTOM);

        mManColor = DEFAULT_COLOR_RED;
        mWomanColor = DEFAULT_COLOR_RED;
        mDefaultColor = DEFAULT_COLOR_RED;
        mTogetherColor = DEFAULT_COLOR_RED;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HcLrcView);
        // Loops only over attributes actually present in the XML, so absent ones keep the defaults
        // set above.
        int count = a.getIndexCount();
        for (int i = 0; i < count; i++) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.HcLrcView_textSize) {
                // getDimensionPixelSize already yields px, so no Sp2Px is applied; the fallback 20
                // is used only if the value cannot be read.
                mTextPaint.setTextSize(a.getDimensionPixelSize(attr, DEFAULT_FONT_SIZE));
                mColorTextPaint.setTextSize(a.getDimensionPixelSize(attr, DEFAULT_FONT_SIZE));

                // 计算空格宽度
                mShiftSpace = (int)mTextPaint.measureText(" ");
            } else if (attr == R.styleable.HcLrcView_gradientColor) {
                mDefaultColor = a.getColor(attr, DEFAULT_COLOR_RED);
                mColorTextPaint.setColor(mDefaultColor);
            } else if (attr == R.styleable.HcLrcView_mType) {
                // The fallback -1 matches no type, so neither calculation nor drawing happens for
                // it.
                mViewType = a.getInt(attr, -1);
            } else if (attr == R.styleable.HcLrcView_mDefaultText) {
                mDefault_Text = a.getString(attr);
            } else if (attr == R.styleable.HcLrcView_mManColor) {
                mManColor = a.getColor(attr, DEFAULT_COLOR_RED);
            } else if (attr == R.styleable.HcLrcView_mWomanColor) {
                mWomanColor = a.getColor(attr, DEFAULT_COLOR_RED);
            } else if (attr == R.styleable.HcLrcView_mTogetherColor) {
                mTogetherColor = a.getColor(attr, DEFAULT_COLOR_RED);
            } else if (attr == R.styleable.HcLrcView_textColor) {
                // Kept apart from the paint because multi-line drawing rebuilds every row's color
                // from this value.
                mTextColor = a.getColor(attr, 0xffffffff);
                mTextPaint.setColor(a.getColor(attr, 0xffffffff));
            } else if (attr == R.styleable.HcLrcView_mWaitingFlagColor) {
                mWaitingFlagColor = a.getColor(attr, DEFAULT_COLOR_RED);
                mWaitingFlagColorInFirst = mWaitingFlagColor;
                mColoredPaint.setColor(mWaitingFlagColor);
            } else if (attr == R.styleable.HcLrcView_mPaddingBottom) {
                DEFAULT_WAITING_FLAG_PADDING_BOTTOM =
                    a.getDimensionPixelSize(attr, (int)DEFAULT_WAITING_FLAG_PADDING_BOTTOM);
            } else if (attr == R.styleable.HcLrcView_lineSpace) {
                // Replaces the dp-converted default spacing with the attribute's px size.
                mLineSpace = a.getDimensionPixelSize(attr, (int)mLineSpace);
            } else if (attr == R.styleable.HcLrcView_mIsShowColorful) {
                mIsShowColorful = a.getBoolean(attr, false);
            }
        }
        a.recycle();

        // Read after every attribute so a textSize override is reflected; setFontSize repeats this
        // step.
        mFontMetrics = mTextPaint.getFontMetrics();
        mFontLineHeight = mFontMetrics.bottom - mFontMetrics.top; // 计算出文本高度
    }

    // 重写onMeasure方法以实现WRAP_CONTENT属性。(不改变宽，只改变高)
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows the parent's spec through getDefaultSize; only the height gets a
        // wrap_content rule per type, and UNSPECIFIED keeps the suggested minimum.
        int heightResult = getSuggestedMinimumHeight();
        int specMode = MeasureSpec.getMode(heightMeasureSpec);
        int specSize = MeasureSpec.getSize(heightMeasureSpec);
        switch (specMode) {
            // UNSPECIFIED:不限制大小；AT_MOST:最大只能为MeasureSpec中的specSize;EXACTLY（match_parent）:MeasureSpec中的specSize就是view的实际大小
            case MeasureSpec.UNSPECIFIED:
                break;
            case MeasureSpec.AT_MOST:
                // The single-line types need exactly one text box of height.
                if (LRC_TYPE_NORMALSINGLELINE == mViewType|| LRC_TYPE_COLORFULSINGLELINE == mViewType) {
                    heightResult = (int)mFontLineHeight;
                }
                if (LRC_TYPE_COLORFULMULTIPLELINE == mViewType) {
                    // The wrap_content height is DEFAULT_SHOW_LINE_NUM - 2 rows, which gives two
                    // rows, for example 140 px with 70 px rows.
                    heightResult = (int)((mLineSpace + mFontLineHeight) * (DEFAULT_SHOW_LINE_NUM - 2)); // 默认四行，中间两个完全展开，上下各半行
                }
                if (LRC_TYPE_COLORFULTWOLINE == mViewType) {
                    // Two rows plus the dot padding and one dot diameter; e.g. 70 px rows, 10 px
                    // padding and 3.5 px radius give 140 + 10 + 7 = 157 px.
                    heightResult = (int)(((mLineSpace + mFontLineHeight) * 2) +
                            DEFAULT_TWOLINE_WAITING_FLAG_PADDING_BOTTOM +
                            (DEFAULT_WAITING_FLAG_RADIUS * 2));
                }
                break;
            case MeasureSpec.EXACTLY:
                // match_parent or a fixed size is used as given.
                heightResult = specSize;
                break;
        }
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(),
            widthMeasureSpec), heightResult);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Also derives the baseline that centers the text box: with height 100, line height 30 and
        // metrics bottom 7, the box top is 35 and the baseline 100 - 35 - 7 = 58.
        mBaseXPosition = getWidth() / 2;
        // 计算实际绘制基准y（字符居中，由其中心点到底部距离组成）
        mBaseYPosition = (int) (getHeight() - (getHeight() - mFontLineHeight) / 2.0f - mFontMetrics.bottom);

        // Arrays are rebuilt only when the bounds changed and the height is positive, so a
        // relayout at the same size keeps the current lyric state.
        if (changed && getHeight() > 0) {
            // Every type but two-line takes this branch; the row count is the ceiling of height
            // over row height, e.g. 300 px with 70 px rows gives ceil(4.29) = 5, so a partial row
            // at the edge still gets a slot.
            if (LRC_TYPE_COLORFULTWOLINE != mViewType) {
                // 根据自己的高度，计算出需要绘制的行数
                mRowNum = (int) Math.ceil(getHeight() / (mFontLineHeight + mLineSpace));
                mDrawSentence = new String[mRowNum]; // 歌词内容
                mDrawSentenceYLocation = new float[mRowNum]; // 歌词内容对应的Y值
                mDrawSentenceColor = new int[mRowNum]; // 歌词内容对应的颜色

                mInit = true;
            } else {
                // 双行模式固定绘制两行
                mRowNum = 2;
                mDrawSentence = new String[mRowNum]; // 歌词内容
                mDrawSentenceYLocation = new float[mRowNum]; // 歌词内容对应的Y值
                mDrawSentenceXLocation = new float[mRowNum]; // 歌词内容对应的X值（该项目右边行并未和左边行重叠，所以需要偏移）
                mDrawSentenceColor = new int[mRowNum]; // 歌词内容对应的颜色

                mInit = true;
            }
            // 初始化控件成功后，通知重绘
            invalidate();
        }
    }

    /**
     * 重绘逻辑
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Any exception while drawing is caught, and logged when isDebug is set, so a bad frame is
        // skipped instead of crashing the view.
        try {
            // 跳过绘制直接返回
            if (mSkipDraw || !mInit) {
                return;
            }

            // Must come after the mInit check, because the calculation writes into arrays that
            // onLayout allocates.
            if (mFirstFrame) {
                doCalculate(0); // 重进时首帧初始化歌词绘制
                mFirstFrame = false;
            }

            // Each draw method reads only the fields filled by the calculate method of the same
            // type.
            switch (mViewType) {
                case LRC_TYPE_NORMALSINGLELINE:
                    drawSingleLine(canvas);
                    break;
                case LRC_TYPE_COLORFULSINGLELINE:
                    drawSingleWithColor(canvas);
                    break;
                case LRC_TYPE_COLORFULTWOLINE:
                    drawTwoLineWithColor(canvas);
                    break;
                case LRC_TYPE_COLORFULMULTIPLELINE:
                    drawMultipleLine(canvas);
                    break;
                default:
            }
        } catch (Exception e) {
            // 绘制出问题时直接打印日志
            if(isDebug){
                Log.e(YH_TAG, "onDraw: " + e);
            }
        }
    }

    /**
     * 绘制单行(普通)
     */
    private void drawSingleLine(Canvas canvas) {
        // The paint's CENTER alignment centers the text on mBaseXPosition.
        canvas.drawText(mLastSentenceStr, mBaseXPosition, mBaseYPosition, mTextPaint);
    }

    /**
     * 绘制单行(卡拉OK)
     */
    private void drawSingleWithColor(Canvas canvas) {
        // Draws the whole line in the base color first; the clipped colored copy on top then
        // covers only the sung part from the left edge.
        canvas.drawText(mLastSentenceStr, mBaseXPosition, mBaseYPosition, mTextPaint);
        // save and restore limit the clip to this one colored draw, so later draws see the full
        // canvas.
        canvas.save(); // 裁剪层绘制以及相关的常用方法
        canvas.clipRect(mColoredRect); // 裁剪画布，参数即为被裁剪后的画布
        setPaintColor(mLastSentenceColorId); // 根据行数类型，赋予需要渲染颜色
        canvas.drawText(mLastSentenceStr, mBaseXPosition, mBaseYPosition, mColorTextPaint); // 在裁剪后的画布上进行渲染
        canvas.restore();
    }

    /**
     * 绘制两行(卡拉OK)
     */
    private void drawTwoLineWithColor(Canvas canvas) {
        // 歌词为空的时候画布显示默认文本
        if (null == mDrawSentence[0] && null == mDrawSentence[1]) {
            // Shown when the last calculation left both lines empty, e.g. when no data is set.
            canvas.drawText(mDefault_Text, getWidth() / 2, getHeight() / 2, mTextPaint);
        } else {
            // 重绘逻辑
            if (mIsDoReset) {
                mDrawSentence[0] = mResetDrawSentence[0];
                mDrawSentence[1] = mResetDrawSentence[1];

                mDrawSentenceColor[0] = mResetDrawSentenceColor[0];
                mDrawSentenceColor[1] = mResetDrawSentenceColor[1];

                mDrawSentenceYLocation[0] = mResetDrawSentenceYLocation[0];
                mDrawSentenceYLocation[1] = mResetDrawSentenceYLocation[1];

                mResetDrawSentence = null;
                mResetDrawSentence = null;
                mResetDrawSentenceYLocation = null;
                mIsDoReset = false;
            }

            // 显示前奏waiting点
            if (mShowWaitingFlag) {// 前奏：(默认VIEW底部显示出来)
                // Dots sit above the top line: fontTop is half a line above that line's Y and the
                // dots go a further padding above it, the first one a radius in from the left
                // edge.
                float fontTop = mDrawSentenceYLocation[0] - (mFontLineHeight / 2);
                float circleLeft = DEFAULT_WAITING_FLAG_RADIUS;
                canvas.save();
                for (int i = 0; i < mWaitingFlagNum; i++) {
                    mColoredPaint.setColor(mWaitingFlagColor);
                    // Only the last dot takes the fading color, so as the count drops by one per
                    // 1000 units the rightmost remaining dot fades.
                    if (i == (mWaitingFlagNum - 1)) {
                        mColoredPaint.setColor(mWaitingFlagColorInFirst);
                    }
                    // Each dot steps by one diameter plus the gap; with radius 3.5 and gap 5 the
                    // centres are 3.5, 15.5, 27.5 and so on.
                    canvas.drawCircle(circleLeft + (i * ((DEFAULT_WAITING_FLAG_RADIUS * 2) +
                            DEFAULT_WAITING_FLAG_BETWEEN)), fontTop - DEFAULT_TWOLINE_WAITING_FLAG_PADDING_BOTTOM,
                        DEFAULT_WAITING_FLAG_RADIUS, mColoredPaint);
                }
                canvas.restore();
            }
            // 绘制歌词
            if (mDrawSentence[0] != null) {
                // The top line is left-aligned at x = 0 and the bottom line right-aligned at the
                // view width, matching the X values set in calculateColorfulTwoLine.
                mTextPaint.setTextAlign(Paint.Align.LEFT); // 默认为居中对齐方式（居中对齐时会根据传入的x值来控制）
                canvas.drawText(mDrawSentence[0], mDrawSentenceXLocation[0], mDrawSentenceYLocation[0],
                    mTextPaint);
            }
            if (mDrawSentence[1] != null) {
                mTextPaint.setTextAlign(Paint.Align.RIGHT); // 默认为居中对齐方式（居中对齐时会根据传入的x值来控制）
                canvas.drawText(mDrawSentence[1], mDrawSentenceXLocation[1], mDrawSentenceYLocation[1],
                    mTextPaint);
            }

            // 截取位置绘制颜色
            if (mIsShowColorful) {
                // 染色逻辑
                if (mColoredRects[0] != null) {
                    // The colored copy uses the same alignment and position as the base text so
                    // its glyphs overlap it exactly and only the clip decides what shows.
                    mColorTextPaint.setTextAlign(Paint.Align.LEFT); // 默认为居中对齐方式（居中对齐时会根据传入的x值来控制）
                    setPaintColor(mColoredId[0]); // 根据行数类型，赋予需要渲染颜色
                    canvas.save(); /** 裁剪层绘制以及相关的常用方法 **/
                    canvas.clipRect(mColoredRects[0]); // 裁剪画布，参数即为被裁剪后的画布
                    canvas.drawText(mDrawSentence[0], mDrawSentenceXLocation[0], mDrawSentenceYLocation[0],
                        mColorTextPaint); // 在裁剪后的画布上进行渲染
                    canvas.restore();
                }
                if (mColoredRects[1] != null) {
                    mColorTextPaint.setTextAlign(Paint.Align.RIGHT); // 默认为居中对齐方式（居中对齐时会根据传入的x值来控制）
                    setPaintColor(mColoredId[1]); // 根据行数类型，赋予需要渲染颜色
                    canvas.save(); /** 裁剪层绘制以及相关的常用方法 **/
                    canvas.clipRect(mColoredRects[1]); // 裁剪画布，参数即为被裁剪后的画布
                    canvas.drawText(mDrawSentence[1], mDrawSentenceXLocation[1], mDrawSentenceYLocation[1],
                        mColorTextPaint); // 在裁剪后的画布上进行渲染
                    canvas.restore();
                }
            }
        }
    }

    /**
     * 绘制多行(卡拉OK)
     */
    private void drawMultipleLine(Canvas canvas) {
        // 歌词为空的时候画布显示默认文本
        if (null == mShowSentenceList) {
            // Shown when no data was set, since calculateMultipleType nulls the list before
            // looking at the data.
            canvas.drawText(mDefault_Text, getWidth() / 2, getHeight() / 2, mTextPaint);
        } else {
            // 重绘逻辑
            if (mIsDoReset) {
                // Only non-null snapshot entries are copied; the loop bound is the current list
                // size, which must not exceed the mRowNum-sized arrays.
                for (int i = 0; i < mShowSentenceList.size(); i++) {
                    if (mResetDrawSentence[i] != null) {
                        mDrawSentence[i] = mResetDrawSentence[i];
                        mDrawSentenceYLocation[i] = mResetDrawSentenceYLocation[i];
                        mDrawSentenceColor[i] = mResetDrawSentenceColor[i];
                    }
                }

                mResetDrawSentence = null;
                mResetDrawSentence = null;
                mResetDrawSentenceYLocation = null;
                mIsDoReset = false;
            }

            // 显示前奏waiting点
            if (mShowWaitingFlag) {// 前奏：(默认VIEW底部显示出来)
                // Five-or-fewer dots centred on the view above the first row: the (i - 2) step
                // puts dot 2 at the centre, e.g. radius 3.5 and gap 5 give a 12 px step and
                // offsets -24, -12, 0, 12, 24.
                float fontTop = mDrawSentenceYLocation[0] - (mFontLineHeight / 2);
                canvas.save();
                for (int i = 0; i < mWaitingFlagNum; i++) {
                    mColoredPaint.setColor(mWaitingFlagColor);
                    if (i == (mWaitingFlagNum - 1)) {
                        mColoredPaint.setColor(mWaitingFlagColorInFirst);
                    }
                    canvas.drawCircle((getWidth() / 2) + ((i - 2) * ((DEFAULT_WAITING_FLAG_RADIUS * 2) + DEFAULT_WAITING_FLAG_BETWEEN)), fontTop - DEFAULT_WAITING_FLAG_PADDING_BOTTOM, DEFAULT_WAITING_FLAG_RADIUS, mColoredPaint);
                }
                canvas.restore();
            }

            // 绘制歌词
            for (int i = 0; i < mShowSentenceList.size(); i++) {
                // Entries beyond what the last calculation filled stay null and are skipped.
                if (null == mDrawSentence[i]) {
                    continue;
                }
                // The base paint's color is overwritten per row with the faded color, so a color
                // given through setDefaultColor does not carry into multi-line rows; the row is
                // drawn only if it passes both edge checks below.
                mTextPaint.setColor(mDrawSentenceColor[i]);

                // 顶部：标志为true或文本未滚出顶部；底部：标志为true或文本未超出底部；两者都满足时才进行绘制
                if ((mIsCutTopLine||!(mDrawSentenceYLocation[i] - (mFontLineHeight / 2) < 0))&&
                        (mIsCutBottomLine||!((getHeight() < (mDrawSentenceYLocation[i] + (mFontLineHeight / 2)))))){
                    // 居中，根据传入的x值来控制
                    canvas.drawText(mDrawSentence[i], getWidth() / 2,mDrawSentenceYLocation[i], mTextPaint);
                }
            }

            // 染色逻辑
            if (mIsShowColorful) {
                // The fill is drawn from mColoredString at its own stored position, which already
                // includes the scroll offset, so it lines up with the scrolled row.
                if (mColoredString[0] != null) {
                    setPaintColor(mColoredId[0]); // 根据行数类型，赋予需要渲染颜色

                    canvas.save(); /** 裁剪层绘制以及相关的常用方法 **/
                    canvas.clipRect(mColoredRects[0]); // 裁剪画布，参数即为被裁剪后的画布
                    canvas.drawText(mColoredString[0], // 当前句中需要渲染的颜色
                        mColoredXPosition[0],
                        mColoredYPosition[0], mColorTextPaint); // 在裁剪后的画布上进行渲染
                    canvas.restore();
                }

                // Second fill, present only when the next sentence has already begun.
                if (mColoredString[1] != null) {
                    setPaintColor(mColoredId[1]); // 根据行数类型，赋予需要渲染颜色

                    canvas.save();
                    canvas.clipRect(mColoredRects[1]);
                    canvas.drawText(mColoredString[1], // 下一句中需要渲染的颜色
                        mColoredXPosition[1],
                        mColoredYPosition[1], mColorTextPaint);
                    canvas.restore();
                }
            }
        }
    }

    /**
     * 外部更新
     */
    public void doRefresh(int currentTime) {
        // Ignored until data is set and for negative times; otherwise recalculates and schedules a
        // redraw.
        if (mData != null && currentTime >= 0) {
            doCalculate(currentTime);
            invalidate();
        }
    }

    /**
     * Dispatches on the view type; if any calculation throws, mSkipDraw blocks drawing until a
     * later call succeeds.
     */
    private void doCalculate(int currentTime) {
        try {
            switch (mViewType) {
                case LRC_TYPE_NORMALSINGLELINE:
                    calculateNormalSingleType(currentTime);
                    break;
                case LRC_TYPE_COLORFULSINGLELINE:
                    calculateColorfulSingleType(currentTime);
                    break;
                case LRC_TYPE_COLORFULTWOLINE:
                    calculateColorfulTwoLine(currentTime);
                    break;
                case LRC_TYPE_COLORFULMULTIPLELINE:
                    calculateMultipleType(currentTime);
                    break;
                default:
            }
            // 如果没发生抛出异常则不进行跳过绘制
            mSkipDraw = false;
        } catch (Exception e) {
            // 计算失败时直接跳过绘制
            mSkipDraw = true;
            if(isDebug){
                Log.e(YH_TAG, "doCalculate: " + e);
            }
        }
    }

    /**
     * 计算1 单行文字
     */
    private void calculateNormalSingleType(int currentTime) {
        // Keeps only the text of the sentence getDisplaySentenceAfterEnd returns for this time;
        // the default text is used when no data is set, which can happen through onDraw's
        // first-frame call.
        mBaseXPosition = getWidth() / 2;
        String currentString = mDefault_Text; // 默认显示文本
        if (null != mData) {
            // 获取当前时刻需要显示的字符串, 不一定句子是整句，含前后空格字符
            currentString = mData.getDisplaySentenceAfterEnd(currentTime).getTotalSentence();
        }
        if (currentString.equals(mLastSentenceStr)) {
            // do noting
        } else {
            mLastSentenceStr = currentString;
        }
    }

    /**
     * 计算2 单行卡拉OK文字
     */
    private void calculateColorfulSingleType(int currentTime) {
        // Resets to the default text and color ID 0 on every call, so with no data the line shows
        // the default text with an empty fill.
        mBaseXPosition = getWidth() / 2; // 绘制中心位置不变
        mLastSentenceStr = mDefault_Text; // 初始化默认需要显示的字符串
        mLastSentenceColorId = 0; // 需要显示的颜色
        if (null != mData) {
            // 计算出当前时刻应该显示的字符串, 不一定句子是整句，含前后空格字符
            LyricSentence targetSentence = mData.getDisplaySentenceAfterEnd(currentTime);
            // 获取字符对象里包含内容,并且之后被认为是需要渐变的文字
            mLastSentenceStr = targetSentence.getTotalSentence();
            // 获取字符对象中颜色
            mLastSentenceColorId = targetSentence.getColorId();
            // 计算出整个文字宽度
            float sentenceWidth = mTextPaint.measureText(mLastSentenceStr);
            // 计算出当前时刻需要渐变区域的宽度
            float coloredWidth = targetSentence.getDrawWidth(currentTime - targetSentence.getBeginTime(),
                (int) sentenceWidth);
            // 定义需要渐变区域的矩形位置
            int left = mBaseXPosition - (int) (sentenceWidth / 2);
            // 当前默认以歌词水平居中对齐，可能需要以其他方式对齐
            int top = mBaseYPosition + (int) mFontMetrics.top; // 这里暂时不需要进一步改变顶部边界
            // Fill rectangle: left is the centered text's left edge and right grows by
            // getDrawWidth, e.g. width 720, text 300 px and 120 px sung give left 210 and right
            // 330; top and bottom follow the font metrics around the baseline.
            int right = left + (int) coloredWidth; // 设置为歌词Left+时间经过占比播放宽度
            int bottom = mBaseYPosition + (int) mFontMetrics.bottom; // 这里暂不需要进一步改变底部边界
            mColoredRect.set(left, top, right, bottom);
        }
    }

    /**
     * 计算3 卡拉OK多行
     */
    private void calculateMultipleType(int currentTime) {
        // Clears the list and the second fill first, so with no data the default text shows and a
        // next-line fill from the previous frame is not drawn again.
        mShowSentenceList = null; // 之前显示的句子和左右拓展的句子
        mColoredString[1] = null; // 需要进行渐变的句子
        if (null != mData) {
            // 获取中间行坐标
            int baseYPosition = getHeight() / 2;
            mShowWaitingFlag = false; // 是否需要显示前奏
            float offsetHeight = 0; // 垂直偏移量
            float totalWidth = 0; // 渐变文字总宽度
            float coloredWidth = 0; // 需要渐变的宽度
            // 1 means no scroll in progress; getTargetColor treats exactly 1f as the resting
            // layout.
            float offsetTimePercentage = 1f; // 滚动动画剩余时间占比

            // 计算出当前时刻所需要的句子
            LyricSentence targetSentence = mData.getDisplaySentenceForMultiple(currentTime);
            // 获取当前句及其前后需要显示的句子
            mShowSentenceList = mData.getAroundSentence(targetSentence, mRowNum);
            // 计算出当前target的id
            int targetSentenceIndex = mShowSentenceList.indexOf(targetSentence);

            // 需要的预留行数，把当前位置居中了
            mBeginSpaceLine = mRowNum / 2 - targetSentenceIndex;

            // 如果当前是第一行，且当前的时间不晚于第一行开始的时间，显示前奏点
            if (targetSentenceIndex == 0 && currentTime <= targetSentence.getBeginTime()) {
                mShowWaitingFlag = true;
                mWaitingFlagNum = 5; // 默认就是显示五个，不需要特别计算
                int delayTime = targetSentence.getBeginTime() - currentTime; // 计算距离第一句唱词的距离时间

                mWaitingFlagColorInFirst = mWaitingFlagColor;
                // Counts one dot per full 1000 units left plus one and fades the last by the
                // fraction left, e.g. a delay of 2300 gives 3 dots and alpha (int)(255 × 0.3) =
                // 76.
                if (delayTime < DEFAULT_WAITING_TIME) {
                    mWaitingFlagNum = (delayTime / 1000) + 1;
                    mWaitingFlagColorInFirst = getTargetColorWithAlphaPercentage(mWaitingFlagColor,
                        (delayTime - (mWaitingFlagNum * 1000)) == 0 ? 1f :
                            ((delayTime - ((mWaitingFlagNum - 1) * 1000)) / 1000f));
                }
            }

            // 当前句已开始且不是第一句时，计算向上滚动的偏移
            if (targetSentence.getBeginTime() <= currentTime && !(targetSentenceIndex == 0)) {
                // Rows start one full row lower and slide up as the percentage falls from 1 to 0,
                // e.g. 70 px rows and 250 units into a 500-unit scroll give percentage 0.5 and a
                // 35 px offset.
                boolean fastAni = false; // 醒目行是否从瞬间打断
                // This branch runs only for a non-zero index; the previous sentence is read at
                // index minus one.
                LyricSentence beforeSentence = mShowSentenceList.get(targetSentenceIndex - 1); // 找到被打断句子，如果有

                // 被打断：当前句子在上一句结束前就已开始
                if (targetSentence.getBeginTime() < beforeSentence.getEndTime()) {
                    // Overlap case: the scroll is timed from the previous sentence's end and lasts
                    // 300 units; outside that window no offset is applied, and the normal scroll
                    // below is skipped as well.
                    fastAni = true;
                    // 如果仍在快速动画时间内
                    if (currentTime- beforeSentence.getEndTime() < DEFAULT_FASTANI_DURING_TIME) {
                        offsetTimePercentage = 1 - (1f * (Math.min(currentTime- beforeSentence.getEndTime(), DEFAULT_FASTANI_DURING_TIME)) / DEFAULT_FASTANI_DURING_TIME); // 计算占全动画时间百分比
                        offsetHeight = offsetTimePercentage * (mLineSpace + mFontLineHeight);// 快速播放时底部向上移动
                    }
                }
                if (!fastAni) {
                    // 如果当前时间仍在当前句子开始后的动画播放时间内
                    if (currentTime <= targetSentence.getBeginTime() + DEFAULT_ANI_DURING_TIME) {// 主动播放
                        offsetTimePercentage = 1 - (1f * (Math.min(currentTime - targetSentence.getBeginTime(), DEFAULT_ANI_DURING_TIME)) / DEFAULT_ANI_DURING_TIME);// 计算占全动画时间百分比
                        offsetHeight = offsetTimePercentage * (mLineSpace + mFontLineHeight);// 播放完成时底部向上移动
                    }
                }
            }

            // 如果当前需要显示的句子，时间已经走到了它
            if (targetSentence.getBeginTime() <= currentTime) {
                // The current sentence gets a fill only once it has begun; before that totalWidth
                // and coloredWidth stay 0, which yields an empty rectangle further down.
                totalWidth = mTextPaint.measureText(targetSentence.getTotalSentence()); // 渐变的文字总宽度
                coloredWidth = targetSentence.getDrawWidth(//
                    currentTime - targetSentence.getBeginTime(), (int) totalWidth); // 计算出需要渐变的宽度
                mColoredString[0] = targetSentence.getTotalSentence(); // 主动行需要显示的内容
                mColoredId[0] = targetSentence.getColorId(); // 主动行需要显示的颜色ID
                // 如果当前播放位置还未到最后一行，且已有另外一行需要绘制
                if (targetSentenceIndex != mShowSentenceList.size() - 1
                    && mShowSentenceList.get(targetSentenceIndex + 1).getBeginTime() < currentTime) {
                    // A following sentence that has already begun gets its own fill one row below
                    // the centre, moved by the same offsetHeight as the rows.
                    LyricSentence nextSentence = mShowSentenceList.get(targetSentenceIndex + 1);
                    // 需要渐变的文字总宽度
                    float nextTotalWidth = mTextPaint.measureText(nextSentence.getTotalSentence());
                    // 需要渐变的宽度
                    float nextColoredWidth = nextSentence
                        .getDrawWidth(currentTime - nextSentence.getBeginTime(), (int) nextTotalWidth);
                    // 歌词左边界
                    int left = getWidth() / 2 - (int) (nextTotalWidth / 2);
                    // 歌词顶部边界
                    int top = (int)(baseYPosition + mFontMetrics.top + (mFontLineHeight + mLineSpace) + offsetHeight);
                    // 歌词右边界
                    int right = left + (int) nextColoredWidth;
                    // 歌词底部边界
                    int bottom = (int)(baseYPosition + mFontMetrics.bottom +
                        (mFontLineHeight + mLineSpace) + offsetHeight);
                    // 对歌词进行渐变区域裁剪
                    mColoredString[1] = nextSentence.getTotalSentence(); // 醒目第二行需要显示的内容
                    mColoredId[1] = nextSentence.getColorId(); // 醒目第二行需要显示的颜色ID

                    // mSecondRect is one object reused every frame; mColoredRects[1] only points
                    // at it.
                    mSecondRect.set(left, top, right, bottom);
                    // 重新指向，对mSecondRect进行修改可能会导致其被绘制
                    mColoredRects[1] = mSecondRect;
                    // 下一句所在X坐标(居中显示)
                    mColoredXPosition[1] = getWidth() / 2;
                    // 下一句所在Y坐标
                    mColoredYPosition[1] = baseYPosition + (mFontLineHeight + mLineSpace) + offsetHeight;
                }
            }

            // Every listed sentence gets text, Y and color; Y is the centre plus its distance from
            // the current index in rows plus the offset, e.g. centre 150, 70 px rows and current
            // index 2 put entry 0 at 10 before the offset.
            for (int i = 0; i < mShowSentenceList.size(); i++) {
                mDrawSentence[i] = mShowSentenceList.get(i).getTotalSentence(); // 需要显示的的句子，可能含有前后空格，不过在计算位置时期作用可以忽略

                // 按与当前句的行差计算Y坐标
                mDrawSentenceYLocation[i] = baseYPosition + ((i - (targetSentenceIndex)) * (mFontLineHeight + mLineSpace)) + offsetHeight;

                // mBeginSpaceLine + i is the screen row, e.g. with 5 rows and current index 0 the
                // list entry 0 lands on row 2, the middle.
                mDrawSentenceColor[i] = getTargetColor(mBeginSpaceLine + i, offsetTimePercentage); // 获取这些行对应的颜色值（统一转绝对值行）

                // During a reset the freshly computed rows are also copied to the snapshot that
                // the next draw restores.
                if (mIsDoReset) {
                    mResetDrawSentence[i] = mDrawSentence[i];
                    mResetDrawSentenceYLocation[i] = mDrawSentenceYLocation[i];
                    mResetDrawSentenceColor[i] = mDrawSentenceColor[i];
                }
            }

            // The current line's fill uses that line's final Y, so the rectangle moves with the
            // scroll.
            float coloredBaseYPosition = mDrawSentenceYLocation[targetSentenceIndex];
            // 当前默认以歌词水平居中对齐，可能需要以其他方式对齐
            int left = getWidth() / 2 - (int) (totalWidth / 2); // 当前假设渐变文字居中水平对齐,根据宽度计算无偏移左侧
            int top = (int) (mFontMetrics.top + coloredBaseYPosition); // 顶部位置（与当前行基线Y值相关）
            int right = left + (int) coloredWidth;
            int bottom = (int) (mFontMetrics.bottom + coloredBaseYPosition);

            // 对歌词进行渐变区域裁剪
            mFirstRect.set(left, top, right, bottom);
            mColoredRects[0] = mFirstRect;

            // 当前句所在X坐标（居中显示）
            mColoredXPosition[0] = getWidth() / 2;
            // 当前句所在Y坐标
            mColoredYPosition[0] = coloredBaseYPosition;
        }
    }

    /**
     * 计算4 卡拉OK双行
     */
    private void calculateColorfulTwoLine(int currentTime) {
        // Clears both lines and fills first, so with no data drawTwoLineWithColor shows the
        // default text.
        mDrawSentence[0] = null; // 需要显示的句子
        mDrawSentence[1] = null; // 需要显示的句子
        mColoredRects[0] = null; // 第一行（上方）的渐变裁剪区域
        mColoredRects[1] = null; // 第二行（下方）的渐变裁剪区域
        if (null != mData) {
            // 计算出当前时刻需要显示的句子
            LyricSentence targetSentence = mData.getDisplaySentenceForTwoLineMode(currentTime);
            // The index is taken from the full sentence list of mData, so its parity decides which
            // screen line the sentence uses.
            int lyricNum = mData.getSentenceNum(); // 歌词总数目
            int targetSentenceIndex = mData.getLyricSentences().indexOf(targetSentence); // 需要显示的row index

            // 如果当前targetSentence唱词的开始时间还未开始且前面存在上一句歌词需要显示，则显示上一句歌词
            if (currentTime <= targetSentence.getBeginTime() && targetSentenceIndex > 1) {
                // Before a sentence starts the previous one stays active, but only when the found
                // index is 2 or more; indexes 0 and 1 stay as found.
                targetSentence = mData.getLyricSentences().get(targetSentenceIndex - 1);
                targetSentenceIndex = targetSentenceIndex - 1;
            }

            mShowWaitingFlag = false; // 是否需要显示前奏
            // Intro dots only for the first lyric before it starts, with the same count and fade
            // rule as multi-line mode.
            if (targetSentenceIndex == 0 && currentTime < targetSentence.getBeginTime()) {
                mShowWaitingFlag = true;
                mWaitingFlagNum = 5; // 默认就是显示五个，不需要特别计算
                int delayTime = targetSentence.getBeginTime() - currentTime; // 计算距离第一句唱词的距离时间

                mWaitingFlagColorInFirst = mWaitingFlagColor;
                if (delayTime < DEFAULT_WAITING_TIME) {
                    mWaitingFlagNum = (delayTime / 1000) + 1;

                    mWaitingFlagColorInFirst = getTargetColorWithAlphaPercentage(mWaitingFlagColor,
                        (delayTime - (mWaitingFlagNum * 1000)) == 0 ? 1f : ((delayTime - ((mWaitingFlagNum - 1) * 1000)) / 1000f));
                }
            }

            LyricSentence nextSentence = null; // 紧随其后的句子，可能为null
            // The last sentence has no follower, so the other line stays empty.
            if (targetSentenceIndex != lyricNum - 1) {
                nextSentence = mData.getLyricSentences().get(targetSentenceIndex + 1);
            }

            mDrawSentenceYLocation[1] = getHeight() - mLineSpace - (mFontLineHeight / 2);// 底部向上面一行有间距，字体中心到底部也有间距
            mDrawSentenceYLocation[0] = mDrawSentenceYLocation[1] - mLineSpace - (mFontLineHeight / 2);// 底部向上面一行有间距，字体中心到底部也有间距

            // X is the anchor for RIGHT alignment on the bottom line and LEFT alignment on the top
            // line, as set in drawTwoLineWithColor.
            mDrawSentenceXLocation[1] = getWidth();// 第二行右对齐
            mDrawSentenceXLocation[0] = 0;// 第一行左对齐

            float targetSentenceWidth = mTextPaint.measureText(targetSentence.getTotalSentence());
            float coloredWidth = targetSentence.getDrawWidth(//
                    currentTime - targetSentence.getBeginTime(), (int) targetSentenceWidth); // 计算出需要渐变的宽度
            int left, right, top, bottom;

            // 偶数时第一行显示
            if (targetSentenceIndex % 2 == 0) {
                // Even index puts the active sentence on the top line and the next one on the
                // bottom; odd indexes swap the roles, so the lines alternate as the song advances.
                mDrawSentence[0] = targetSentence.getTotalSentence();
                mColoredId[0] = targetSentence.getColorId(); // 主动行需要显示的颜色ID
                if (null != nextSentence) {
                    mDrawSentence[1] = nextSentence.getTotalSentence();
                    mColoredId[1] = nextSentence.getColorId(); // 主动行需要显示的颜色ID
                    // 如果第二行的句子是以空格结尾，则绘制起点（右侧）向右偏移
                    if(nextSentence.getTotalSentence().endsWith(" ")){
                        // measureText counts a trailing space, so shifting the right-aligned
                        // anchor by one space width keeps the visible glyphs flush with the right
                        // edge.
                        mDrawSentenceXLocation[1]+=mShiftSpace;
                    }
                    mColoredRects[1] = null;
                    // The waiting line is filled too once it has begun, which happens when
                    // sentences overlap.
                    if (nextSentence.getBeginTime() < currentTime) {// 需要显示渐变了
                        float nextWidth = mTextPaint.measureText(nextSentence.getTotalSentence());
                        float nextColoredWidth = nextSentence.getDrawWidth(
                                currentTime- nextSentence.getBeginTime(), (int) nextWidth);// 计算出第二行需要渐变的宽度

                        // Right-aligned text starts at width minus its width, so its fill grows
                        // from there; the clip is raised 10 px above the line box.
                        left = getWidth() - (int) nextWidth;
                        right = left + (int) nextColoredWidth;
                        top = (int)(mDrawSentenceYLocation[1]-(mFontLineHeight/2));
                        bottom = (int)(mDrawSentenceYLocation[1]+(mFontLineHeight/2));
                        // 对第二行的歌词进行渐变区域裁剪
                        mSecondRect.set(left, top - 10, right, bottom); // 右侧对齐
                        mColoredRects[1] = mSecondRect;
                    }
                }

                // The base position fields now track the active line.
                mBaseYPosition = (int) mDrawSentenceYLocation[0];
                mBaseXPosition = (int) mDrawSentenceXLocation[0];

                // The top line is left-aligned, so its fill starts at 0, e.g. a 400 px line half
                // sung clips from 0 to 200.
                left = 0;
                right = left + (int) coloredWidth;
                top = (int) (mBaseYPosition - (mFontLineHeight / 2));
                bottom = (int) (mBaseYPosition + (mFontLineHeight / 2));

                // 对第一行的歌词进行渐变区域裁剪
                mFirstRect.set(left, top - 10, right, bottom);
                mColoredRects[0] = mFirstRect;
            // 奇数时第二行显示
            } else {
                mDrawSentence[1] = targetSentence.getTotalSentence();
                mColoredId[1] = targetSentence.getColorId(); // 主动行需要显示的颜色ID

                // 如果第二行的句子是以空格结尾，则绘制起点（右侧）向右偏移
                if(mDrawSentence[1].endsWith(" ")){
                    mDrawSentenceXLocation[1]+=mShiftSpace;
                }

                if (null != nextSentence) {
                    mDrawSentence[0] = nextSentence.getTotalSentence();
                    mColoredId[0] = nextSentence.getColorId(); // 主动行需要显示的颜色ID
                    mColoredRects[0] = null;

                    if (nextSentence.getBeginTime() < currentTime) {// 需要显示渐变了
                        float nextWidth = mTextPaint.measureText(nextSentence.getTotalSentence());
                        float nextColoredWidth = nextSentence.getDrawWidth(
                                currentTime - nextSentence.getBeginTime(), (int) nextWidth);// 计算出第一行需要渐变的宽度

                        left = 0;
                        right = left + (int) nextColoredWidth;
                        top = (int) (mDrawSentenceYLocation[0] - (mFontLineHeight / 2));
                        bottom = (int) (mDrawSentenceYLocation[0] + (mFontLineHeight / 2));

                        // 对第一行的歌词进行渐变区域裁剪
                        mFirstRect.set(left, top - 10, right, bottom);
                        mColoredRects[0] = mFirstRect;
                    }
                }

                mBaseYPosition = (int) mDrawSentenceYLocation[1];
                mBaseXPosition = (int) mDrawSentenceXLocation[1];

                // Bottom active line: the fill starts where the right-aligned text begins, e.g.
                // width 1080 and a 400 px line start it at 680; this clip also reaches 10 px below
                // the box.
                left = getWidth() - (int) targetSentenceWidth;
                right = left + (int) coloredWidth;
                top = (int) (mBaseYPosition - (mFontLineHeight / 2));
                bottom = (int) (mBaseYPosition + (mFontLineHeight / 2));
                mSecondRect.set(left, top - 10, right, bottom + 10);
                mColoredRects[1] = mSecondRect;
            }
            // left, top, right and bottom were last set for the active line in either branch, so
            // mColoredRect mirrors that line's fill.
            mColoredRect.set(left, top - 10, right, bottom + 10);
            // During a reset the two lines are also copied to the snapshot that the next draw
            // restores.
            if (mIsDoReset) {
                mResetDrawSentence[0] = mDrawSentence[0];
                mResetDrawSentence[1] = mDrawSentence[1];

                mResetDrawSentenceColor[0] = mDrawSentenceColor[0];
                mResetDrawSentenceColor[1] = mDrawSentenceColor[1];

                mResetDrawSentenceYLocation[0] = mDrawSentenceYLocation[0];
                mResetDrawSentenceYLocation[1] = mDrawSentenceYLocation[1];

                mResetDrawSentenceXLocation[0] = mDrawSentenceXLocation[0];
                mResetDrawSentenceXLocation[1] = mDrawSentenceXLocation[1];
            }
        }
    }

    /**
     * sp转px
     */
    private float Sp2Px(int spSize) {
        // Scales by display density and the user's font scale.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spSize, getResources().getDisplayMetrics());
    }

    private float Dp2Px(float value) {
        // Scales by display density only.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * 获取目标颜色
     *
     * @param row
     *            当前需要换成目标颜色的行数
     * @param changePercentage
     *            变化所占百分比（用于过渡颜色）
     */
    private int getTargetColor(int row, float changePercentage) {
        // This is a signed shift. An opaque mTextColor gives -1 here, and -1 << 24 at the end
        // restores 0xff000000. Rows not matched below therefore keep mTextColor's alpha unchanged.
        // row is the on-screen row, with row 0 at the top.
        int alpha = (mTextColor & 0xff000000) >> 24;

        // Seven or more rows: at rest the two outer rows on each side get 38 and 102, e.g. 7 rows
        // give 38, 102, text alpha for rows 2–4, 102, 38.
        if (mRowNum >= 7) {
            if (changePercentage == 1f) {
                if (row == 0 || row == mRowNum - 1 ||// 无滚动
                    (row == 1 && mRowNum % 2 == 0)) {// 偶数行中间两行其中第一个需要往上滚动一行（像下滚动时change为0，x）
                    alpha = mColorOfFirstLine;
                }

                // 1，2或0，1基本同时触发，alpha中适用情况为(1,2)四行奇数，中间突出1行，上下各1.5行；偶数2，上下各1行
                if (((row == 2 && mRowNum % 2 == 0) || (row == 1 && mRowNum % 2 == 1)) || // 1基本和滚动同时触发，alpha中适用情况为2
                    row == mRowNum - 2) {//
                    alpha = mColorOfSecondLine;
                }
            } else {
                // During a scroll the top rows blend between levels, e.g. 7 rows at p = 0.5 give
                // row 0 (int)(19 + 51) = 70 and row 1 (int)(51 + 127.5) = 178.
                if (mRowNum % 2 == 0) {
                    if (row == 0) {
                        alpha = (int)(mColorOfFirstLine* changePercentage);
                    }
                    if (row == 1) {
                        alpha = (int) (mColorOfFirstLine*(1-changePercentage) +
                                mColorOfSecondLine * changePercentage);
                    }
                    if (row == 2) {
                        alpha = (int) (mColorOfSecondLine*(1-changePercentage) + 0xff * changePercentage);
                    }
                } else {
                    if (row == 0) {
                        alpha = (int) (mColorOfFirstLine*(1-changePercentage) +
                                mColorOfSecondLine * changePercentage);
                    }
                    if (row == 1) {
                        alpha = (int) (mColorOfSecondLine*(1-changePercentage) + 0xff * changePercentage);
                    }
                }

                // The bottom rows are handled after the top ones, so on these rows they take
                // precedence, e.g. 7 rows at p = 0.5 give row 4 178, row 5 70, row 6 38.
                if (row == mRowNum - 1) {// 无需渐变
                    alpha = mColorOfFirstLine;
                }
                if (row == mRowNum - 2) {
                    alpha = (int) (mColorOfSecondLine*(1-changePercentage) +
                            mColorOfFirstLine * changePercentage);// 第二行颜色在不滚动时就是mColorOfFirstLine；滚动时向mColorOfSecondLine过渡
                }
                if (row == mRowNum - 3) {
                    alpha = (int) (0xff*(1-changePercentage) +
                            mColorOfSecondLine * changePercentage);
                }
            }
        } else {// 可显示行不足7行
            // Fewer than seven rows: at rest only the top row (both top rows for an even count)
            // and the bottom row get 38, e.g. 5 rows give 38 for rows 0 and 4.
            if (changePercentage == 1f) {
                if (row == 0 || (mRowNum % 2 == 0 && row == 1) ||// 偶数行中间两行其中第一个需要往上滚动一行（像下滚动时change为0，x）
                        (row == mRowNum - 1)) {// 无滚动
                    alpha = mColorOfFirstLine;
                }
            } else {// * 正常滚动过渡
                // Scrolling with fewer rows, e.g. 5 rows at p = 0.5: row 0 is (int)(19 + 127.5) =
                // 146, row 3 is 146, row 4 stays 38 and rows 1–2 keep the text alpha.
                if (mRowNum % 2 == 0 && row == 0) {
                    alpha = (int) (changePercentage * mColorOfFirstLine);
                } else if (row == 0 || (mRowNum % 2 == 0 && row == 1)) {
                    alpha = (int) (mColorOfFirstLine*(1-changePercentage) +
                            0xff * changePercentage);
                } else if (row == mRowNum - 1) {// 无需渐变
                    alpha = mColorOfFirstLine;
                } else if (row == mRowNum - 2) {
                    alpha = (int) (0xff*(1-changePercentage) +
                            mColorOfFirstLine * changePercentage);// 不滚动时就是mColorOfFirstLine；滚动时向不透明过渡
                }
            }
        }

        // Moves the alpha back into the top byte and keeps mTextColor's RGB, e.g. alpha 102 with
        // white gives 0x66FFFFFF.
        return (alpha << 24) | (mTextColor & 0x00ffffff);
    }

    /**
     * 根据alphaPercentage属性百分比动态返回颜色
     */
    private int getTargetColorWithAlphaPercentage(int baseColor, float alphaPercentage) {
        // The base color's own alpha is dropped and replaced, e.g. 0.5 gives (int)127.5 = 127.
        int alpha = (int) (0xff * alphaPercentage);

        return (alpha << 24) | (0x00ffffff & baseColor);
    }

    /**
     * 用于外部设置歌词
     */
    public void setLyricData(LyricData data) {
        // Null or empty data is ignored and the previous data stays; a refresh at time 0 follows
        // only after layout has run.
        if (data != null && data.getSentenceNum() > 0) {
            // 更新绘制内容
            mData = data;
        }

        if (mInit) {
            doRefresh(0);
        }
    }

    /**
     * 设置字体大小
     */
    public void setFontSize(int size) {
        // Takes sp; recomputes the metrics, line height and space width, then requests layout so
        // onMeasure and onLayout redo the heights and row counts.
        mTextPaint.setTextSize(Sp2Px(size));
        mColorTextPaint.setTextSize(Sp2Px(size));
        mFontMetrics = mTextPaint.getFontMetrics();
        mFontLineHeight = mFontMetrics.bottom - mFontMetrics.top;

        // 计算空格宽度
        mShiftSpace = (int)mTextPaint.measureText(" ");

        requestLayout();
    }

    /**
     * 设置无歌曲时默认显示文字
     */
    public void setDefaultText(String text) {
        // Also sets mLastSentenceStr so the single-line modes show the new text on the next draw.
        if (text != null) {
            mDefault_Text = text;
            mLastSentenceStr = mDefault_Text;
        }
        if (mInit) {
            invalidate();
        }
    }

    /**
     * 重置绘制
     */
    public void reset() {
        // Buffers are sized by the current mRowNum; doRefresh(0) rewinds to time 0 and, when data
        // is set, fills them for the next draw to restore.
        mIsDoReset = true;
        mResetDrawSentence = new String[mRowNum]; // 重置绘制内容
        mResetDrawSentenceYLocation = new float[mRowNum]; // 重置绘制的y值集合
        mResetDrawSentenceXLocation = new float[mRowNum]; // 重置绘制的x值集合
        mResetDrawSentenceColor = new int[mRowNum]; // 重置绘制的颜色值集合
        doRefresh(0);
    }

    /**
     * 设置默认颜色
     */
    public void setDefaultColor(int color) {
        // Changes the base paint only; mTextColor, which multi-line rows are built from, is left
        // as it was.
        mTextPaint.setColor(color);
    }

    /**
     * 设置多行渐变颜色
     */
    public void setGradientColor(int color) {
        // Used by setPaintColor for color IDs that match none of the man, woman or together
        // constants.
        mDefaultColor = color;
    }

    /**
     * 设置男声颜色
     */
    public void setManColor(int color) {
        mManColor = color;
    }

    /**
     * 设置女声颜色
     */
    public void setWomanColor(int color) {
        mWomanColor = color;
    }

    /**
     * 设置合唱颜色
     */
    public void setTogetherColor(int color) {
        mTogetherColor = color;
    }

    /**
     * 设置前奏点颜色
     */
    public void setWaitingFlagColor(int color) {
        // Changes only the dot paint; the intro-dot loops set this paint from mWaitingFlagColor
        // before each dot.
        mColoredPaint.setColor(color);
    }

    /**
     * 设置是否要裁去顶部视野以外的歌词文本
     */
    public void setIsCutTopLine(boolean isCutEdge) {
        // false hides multi-line rows whose text box reaches above the view top; true draws them.
        mIsCutTopLine = isCutEdge;
    }

    /**
     * 设置是否要裁去底部视野以外的歌词文本
     */
    public void setIsCutBottomLine(boolean isCutEdge) {
        mIsCutBottomLine = isCutEdge;
    }

    /**
     * Drops references to the data, paints, rectangles and row buffers; it does not change mInit
     * or request a redraw.
     */
    public void destroyView() {
        mData = null;
        mTextPaint = null;
        mColorTextPaint = null;
        mFontMetrics = null;
        mColoredPaint = null;
        mColoredRect = null;
        mLastSentenceStr = null;
        mShowSentenceList = null;

        mDrawSentence = null;
        mDrawSentenceYLocation = null;
        mDrawSentenceColor = null;
    }

    /**
     * 设置画笔颜色
     */
    private void setPaintColor(int colorId) {
        // 默认使用渐变颜色
        mColorTextPaint.setColor(mDefaultColor);
        // 表示颜色为男
        if (colorId == LyricSentence.PLAYER_COLOR_MAN) {
            // Checks run in order, so an ID matching none of the three keeps mDefaultColor, the
            // gradientColor value.
            mColorTextPaint.setColor(mManColor);
        }
        // 表示颜色为女
        if (colorId == LyricSentence.PLAYER_COLOR_WOMAN) {
            mColorTextPaint.setColor(mWomanColor);
        }
        // 表示颜色为合唱
        if (colorId == LyricSentence.PLAYER_COLOR_TOGETHER) {
            mColorTextPaint.setColor(mTogetherColor);
        }
    }

    /**
     * 设置文字阴影
     */
    public void setShadow(float radius, float dx, float dy, int shadowColor) {
        // Only the normal single-line mode gets the shadow; for other types the paint is left
        // unchanged.
        if (mViewType == LRC_TYPE_NORMALSINGLELINE) {
            mTextPaint.setShadowLayer(radius, dx, dy, shadowColor);
        }
    }
}
