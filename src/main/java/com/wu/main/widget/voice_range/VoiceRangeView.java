/*
 * Draws a scrolling pitch chart for a singing exercise: target notes appear as rounded bars, the
 * user's sung pitch as a stroked line, with dashed reference lines at the C notes, a vertical
 * current-time line with a dot, and a grade badge after each finished note. Time maps to x as
 * currentTimeX + (t - currentTime) * secondLength, so the moment currentTime always sits on the
 * current-time line, and note maps to y as voiceRangeBottomY - (note - minValue) * rate. initView
 * supplies the note range and targets, and onSizeChanged supplies the geometry; rate is computed
 * by whichever of the two runs second, guarded by isInitView and isCalculate. After that,
 * setCurrentTime scrolls and redraws, setPitchInfoPointList feeds the live pitch, pitchUtilsDone
 * records each finished note, and reset or clean clears state.
 */
package com.wu.main.widget.voice_range;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.dravoza.haochang.tools.others.DipPxConversion;
import com.dravoza.haochang.utils.CollectionUtils;
import com.welrelia.main.TSPitchInfo;
import com.welrelia.main.TSPitchVoicePointInfo;
import com.wu.main.R;

import java.util.ArrayList;

/**
 * 音域 view
 */

public class VoiceRangeView extends View {

    public static final String TAG = "VoiceRangeView";

    /**
     * Height of one target bar, measured in notes; initView overwrites it, and
     * initVoiceRangeHeight turns it into pixels by multiplying by rate.
     */
    private float VOICE_RANGE_NOTE = 1f;

    protected ViewType mViewType = ViewType.VOICE_COURSE;

    protected float viewWidth;

    protected float viewHeight;

    protected Paint axlePaint;

    /**
     * 中轴线宽度
     */
    protected float axlePaintWidth;

    /**
     * 虚线画笔
     */
    protected Paint imaginaryPaint;

    protected Path imaginaryPath;

    protected Paint voiceRangePaint;

    protected Paint voiceRangeNamePaint;

    /**
     * 原点x坐标
     */
    protected float origin_X;

    /**
     * 原点y坐标
     */
    protected float origin_Y;

    protected Paint hintPaint;

    /**
     * 提示值
     */
    protected String hintValue = "音阶";

    /**
     * 虚线y坐标集合
     */
    protected ArrayList<Float> imaginaryList = new ArrayList<>();

    /**
     * 音域集合
     */
    private ArrayList<TSPitchVoicePointInfo> pitchVoicePointList = new ArrayList<>();

    /**
     * pitch集合
     */
    protected ArrayList<TSPitchInfo> pitchInfoList = new ArrayList<>();


    /**
     * 音域最高值 100
     */
    protected float maxValue = 100.0f;

    /**
     * 音域最高值 100
     */
    protected int maxNote = 100;

    /**
     * 音域最低值 0
     */
    protected float minValue = 0.0f;

    /**
     * 音域最低值 0
     */
    protected int minNote = 0;

    /**
     * 音符范围数量
     */
    protected int voiceRangeCount;

    /**
     * 音符范围高度
     */
    protected float voiceRangeHeight;

    /**
     * 当前时间线画笔
     */
    protected Paint currentLinePaint;

    /**
     * 当前用户的音域圆点
     */
    protected Paint currentValueCirclePaint;

    /**
     * 当前用户的音域圆点半径
     */
    protected int currentValueCircleRadius = 10;

    /**
     * 每音符 Y轴长度
     */
    protected float rate;

    /**
     * 下定义的音域线的圆角大小
     */
    protected int voiceRangeRadius;

    /**
     * 最低点
     */
    protected float voiceRangeBottomY;

    /**
     * 最高点
     */
    protected float voiceRangeTopY;

    /**
     * 每秒 X轴长度
     */
    protected float secondLength;

    /**
     * 当前时间
     */
    protected float currentTime;

    /**
     * 上一次时间
     */
    protected float lastTime;

    protected Paint userVoiceRangePaint;

    protected float userVoiceRangePaintWidth;

    protected Path userVoiceRangePath;

    /**
     * 是否绘制当前值圆点
     */
    protected boolean showCurrentCircle = true;

    /**
     * 为 false 时，绘制实心圆需要取数据集合里面的最后一个数据
     */
    private boolean resetOvr = false;

    /**
     * 当前x坐标位置
     */
    protected float currentTimeX;

    /**
     * 总共显示的时间
     */
    protected int second = 5;

    /**
     * 显示等级
     */
    protected Paint gradePaint;

    private Bitmap perfectBitmap;

    private Bitmap goodBitmap;

    private Bitmap normalBitmap;

    private Bitmap badBitmap;

    private Bitmap missBitmap;

    private float perfectWidth;

    private float perfectHeight;

    private float goodWidth;

    private float goodHeight;

    private float normalWidth;

    private float normalHeight;

    private float badWidth;

    private float badHeight;

    private float missWidth;

    private float missHeight;

    /**
     * 小间距
     */
    private int paddingSmall;

    private ArrayList<TSPitchInfo> completeTSP;

    /**
     * 等级和其他数据
     */
    protected TSPitchInfo donePitchInfo;

    /**
     * 等级和其他数据完成时间
     */
    private long completeTime;

    /**
     * 记录是否初始化UI成功
     */
    private boolean isInitView = false;

    /**
     * 记录是否计算完成
     */
    private boolean isCalculate = false;

    /**
     * 标记已完成的数量
     */
    protected int mCompleteCount = 0;

    public enum ViewType {
        /**
         * 高音域
         */
        HIGH_RANGE,
        /**
         * 低音域
         */
        LOW_RANGE,
        /**
         * 音域课程
         */
        VOICE_COURSE
    }

    /**
     * Every constructor runs init, so the paints, fonts and bitmaps exist before the first layout
     * or draw.
     */
    public VoiceRangeView(Context context) {
        super(context);
        init();
    }

    public VoiceRangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VoiceRangeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    private void init() {
        Context context = getContext();
        // The 30dp left margin, left of the vertical axis, is where the current note's name is
        // printed.
        origin_X = DipPxConversion.dip2px(context, 30);
        currentValueCircleRadius = DipPxConversion.dip2px(context, 5);
        voiceRangeRadius = DipPxConversion.dip2px(context, 3);

        axlePaint = new Paint();
        axlePaint.setAntiAlias(true);
        axlePaintWidth = DipPxConversion.dip2px(context, 1);
        axlePaint.setStrokeWidth(axlePaintWidth);
        axlePaint.setColor(getResources().getColor(R.color.black_min));

        currentValueCirclePaint = new Paint();
        currentValueCirclePaint.setAntiAlias(true);
        currentValueCirclePaint.setStyle(Paint.Style.FILL);
        currentValueCirclePaint.setColor(getResources().getColor(R.color.subcolor1));

        voiceRangeNamePaint = new Paint();
        voiceRangeNamePaint.setAntiAlias(true);
        // The label typeface is loaded from the app's assets once per view instance.
        voiceRangeNamePaint.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/DIN_Medium.ttf"));
        voiceRangeNamePaint.setTextSize(getResources().getDimension(R.dimen.font_minimum));
        voiceRangeNamePaint.setColor(getResources().getColor(R.color.black_large));

        voiceRangePaint = new Paint();
        voiceRangePaint.setAntiAlias(true);
        voiceRangePaint.setStyle(Paint.Style.FILL);
        voiceRangePaint.setColor(getResources().getColor(R.color.maincolor_small));

        userVoiceRangePaintWidth = DipPxConversion.dip2px(getContext(), 4);
        userVoiceRangePaint = new Paint();
        userVoiceRangePaint.setAntiAlias(true);
        userVoiceRangePaint.setStyle(Paint.Style.STROKE);
        userVoiceRangePaint.setStrokeWidth(userVoiceRangePaintWidth);
        userVoiceRangePaint.setColor(getResources().getColor(R.color.maincolor));
        userVoiceRangePath = new Path();

        hintPaint = new Paint();
        hintPaint.setAntiAlias(true);
        hintPaint.setTextSize(getResources().getDimension(R.dimen.font_minimum));
        hintPaint.setColor(getResources().getColor(R.color.black_large));


        imaginaryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        imaginaryPaint.setAntiAlias(true);
        imaginaryPaint.setStyle(Paint.Style.STROKE);
        // Dashes are 5px drawn and 4px skipped, starting at phase 0.
        imaginaryPaint.setPathEffect(new DashPathEffect(new float[]{5, 4}, 0));
        imaginaryPaint.setColor(getResources().getColor(R.color.black_min));
        imaginaryPath = new Path();

        gradePaint = new Paint();
        gradePaint.setAntiAlias(true);
        gradePaint.setTextSize(getResources().getDimension(R.dimen.font_small));

        currentLinePaint = new Paint();
        currentLinePaint.setAntiAlias(true);
        currentLinePaint.setStrokeWidth(DipPxConversion.dip2px(context, 1));
        currentLinePaint.setColor(getResources().getColor(R.color.subcolor1));

        // The grade bitmaps are decoded once here, and their sizes are cached so grade can lay out
        // the badge without querying them on every frame.
        perfectBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.course_perfect);
        goodBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.course_good);
        normalBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.course_normal);
        badBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.course_bad);
        missBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.course_miss);
        perfectWidth = perfectBitmap.getWidth();
        perfectHeight = perfectBitmap.getHeight();
        goodWidth = goodBitmap.getWidth();
        goodHeight = goodBitmap.getHeight();
        normalWidth = normalBitmap.getWidth();
        normalHeight = normalBitmap.getHeight();
        badWidth = badBitmap.getWidth();
        badHeight = badBitmap.getHeight();
        missWidth = missBitmap.getWidth();
        missHeight = missBitmap.getHeight();

        paddingSmall = getResources().getDimensionPixelOffset(R.dimen.padding_small);
    }



    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The arithmetic is int division before the float store: w = 1060 gives (1060 - 60) / 3 =
        // 333, so the current-time line sits about a third of the way across and upcoming notes
        // get the wider part on the right.
        currentTimeX = (w - 60) / 3;
        viewWidth = w;
        viewHeight = h;
        // Pulling the bottom axis up by half its stroke keeps the whole line inside the view.
        origin_Y = (h - axlePaintWidth / 2);
        voiceRangeTopY = 20f;
        // The note band keeps 20px clear below the top edge and 20px above the bottom axis; every
        // y mapping clamps or scales into [voiceRangeTopY, voiceRangeBottomY].
        voiceRangeBottomY = origin_Y - 20;
        // Five seconds span the area right of the vertical axis; if dip2px gives 90 for the margin
        // and w = 1060, each second is (1060 - 90) / 5 = 194px.
        secondLength = (w - origin_X) / second;
        isCalculate = true;
        // rate needs both the note range (from initView) and the band height (from here); if data
        // has not arrived yet, initView does this computation later because isCalculate is now
        // true.
        if (isInitView) {
            // Worked example: a 458.5px band with maxNote 72 and minNote 48 gives about 19.1px per
            // semitone.
            rate = ((voiceRangeBottomY - voiceRangeTopY) / (maxValue - minValue));
            initVoiceRangeData();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draw order sets layering: grid first, then target bars, then the completed and live
        // pitch lines over them, then the time line and dot, and finally the grade badge on top.
        drawAxle(canvas);
        drawImaginary(canvas);
        drawVoiceRange(canvas);
        drawCompletePitchPoint(canvas);
        drawPitchInfoPoint(canvas, pitchVoicePointList);
        drawCurrentTimeLine(canvas);

        long current = System.currentTimeMillis();

        // 完成一个音符后的 500ms 内显示等级
        if (donePitchInfo != null && current - completeTime <= 500) {
            grade(canvas, donePitchInfo);
        }

    }

    /**
     * 画完成后的音域点
     *
     * @param canvas
     */
    private void drawCompletePitchPoint(Canvas canvas) {
        // completeTSP stays null until the first pitchUtilsDone call.
        if (!CollectionUtils.isEmpty(completeTSP)) {
            float startX = currentTimeX - (currentTime) * secondLength;
            // Walks back from the newest completed note and stops at the first one whose end lies
            // left of the axis, on the premise that older entries end even earlier; each visible
            // note's own voicePointInfos is then drawn as a line.
            for (int i = completeTSP.size() - 1; i >= 0; i--) {
                TSPitchInfo info = completeTSP.get(i);
                float indexX = startX + (info.timestamp + info.duration) * secondLength;
                if (indexX > origin_X) {
                    drawPitchInfoPoint(canvas, info.voicePointInfos);
                } else {
                    break;
                }
            }
        }
    }

    /**
     * 画XY中轴线
     *
     * @param canvas
     */
    protected void drawAxle(Canvas canvas) {
        /* 横轴 */
        canvas.drawLine(0, 0, viewWidth, 0, axlePaint);
        // The second horizontal line is the bottom axis; the first one, at y = 0, borders the top
        // edge.
        canvas.drawLine(0, origin_Y, viewWidth, origin_Y, axlePaint);

        /* 竖轴 */
        canvas.drawLine(origin_X, 0, origin_X, origin_Y, axlePaint);

        Paint.FontMetrics fontMetrics = hintPaint.getFontMetrics();
        float fontHeight = fontMetrics.bottom - fontMetrics.top;
        // fontHeight - bottom equals -top, so the text's top lands padding_normal below the view's
        // top edge; x is half the text width, which leaves that much space on the left.
        float textBaseY = fontHeight - fontMetrics.bottom + getResources().getDimension(R.dimen.padding_normal);
        float fontWidth = hintPaint.measureText(hintValue) / 2;
        canvas.drawText(hintValue, fontWidth, textBaseY, hintPaint);
    }

    /**
     * 画虚线
     *
     * @param canvas
     */
    protected void drawImaginary(Canvas canvas) {
        if (!CollectionUtils.isEmpty(imaginaryList)) {
            for (Float lineY : imaginaryList) {
                // The single Path is reused, so it is reset before each line; without the reset,
                // every earlier dashed line would be stroked again.
                imaginaryPath.reset();
                imaginaryPath.moveTo(origin_X, lineY);
                imaginaryPath.lineTo(viewWidth, lineY);
                canvas.drawPath(imaginaryPath, imaginaryPaint);
            }
        }
    }

    protected void drawVoiceRange(Canvas canvas) {
        // startX is the x of time 0; a note at timestamp t starts at startX + t * secondLength.
        float startX = currentTimeX - (currentTime) * secondLength;
        RectF rectF = new RectF();
        for (int i = 0, size = pitchInfoList.size(); i < size; i++) {
            TSPitchInfo model = pitchInfoList.get(i);
            float start_X = startX + model.timestamp * secondLength;
            float end_X = startX + (model.timestamp + model.duration) * secondLength;
            // Notes that ended left of the axis are skipped but not assumed to end the loop, so
            // the list is scanned from the start on every frame.
            if (end_X < origin_X) {// 结束位置已经小于原点 跳过这一次的循环
                continue;
            }

            // 计算出相应Y位置
            float index_Y = voiceRangeBottomY - (model.getNote() - minValue) * rate;
            float top_Y = index_Y - voiceRangeHeight / 2;
            float bottom_Y = index_Y + voiceRangeHeight / 2;

            // mCompleteCount is the index of the first target not yet reported through
            // pitchUtilsDone; that note's name is printed centred in the left margin at its bar's
            // height. This happens before the width check, so the name shows even while the bar is
            // still off-screen to the right.
            if (i == mCompleteCount) {//当前正在绘制那个音符
                String midiKey = TSPitchInfo.key4Note(model.getNote());
                float nameRectWidth = voiceRangeNamePaint.measureText(midiKey);
                Paint.FontMetrics fontMetrics = voiceRangeNamePaint.getFontMetrics();
                float fontHeight = fontMetrics.bottom - fontMetrics.top;
                // bottom_Y - voiceRangeHeight / 2 is the bar centre index_Y, and adding half of
                // -top roughly centres the glyphs on it vertically.
                canvas.drawText(midiKey, origin_X / 2 - nameRectWidth / 2, bottom_Y - voiceRangeHeight / 2 + (fontHeight - fontMetrics.bottom) / 2, voiceRangeNamePaint);
            }

            // Breaking here assumes pitchInfoList is ordered by timestamp, so every later note
            // also starts beyond the right edge.
            if (start_X > viewWidth) {
                // 超过屏幕宽度那么直接跳出循环
                break;
            }

            Path path = new Path();
            // 判断开始X坐标是否超过原点
            if (start_X < origin_X) {
                start_X = origin_X;
                path.moveTo(start_X, top_Y);
            } else {
                rectF.set(start_X, top_Y, start_X + voiceRangeRadius, top_Y + voiceRangeRadius);
                path.arcTo(rectF, 180, 90);
            }

            rectF.set(end_X - voiceRangeRadius, top_Y, end_X, top_Y + voiceRangeRadius);
            // arcTo joins each arc to the current point with a straight line, so the clockwise
            // corners 270, 0 and 90 degrees trace the top edge, right edge and bottom edge between
            // them.
            path.arcTo(rectF, 270, 90);
            rectF.top = bottom_Y - voiceRangeRadius;
            rectF.bottom = bottom_Y;
            path.arcTo(rectF, 0, 90);

            // 判断开始X坐标是否超过原点
            if (start_X == origin_X) {
                path.lineTo(start_X, bottom_Y);
            } else {
                rectF.left = start_X;
                rectF.right = start_X + voiceRangeRadius;
                path.arcTo(rectF, 90, 90);
            }
            canvas.drawPath(path, voiceRangePaint);
        }
    }

    /**
     * 画用户的音域线
     */
    protected void drawPitchInfoPoint(Canvas canvas, ArrayList<TSPitchVoicePointInfo> pitchVoicePointList) {
        // userVoiceRangePath is shared by both callers; each call draws everything before
        // returning, so the reset here cannot lose another call's segments.
        userVoiceRangePath.reset();
        int pathLength = 0;
        float startX = currentTimeX - (currentTime) * secondLength;
        for (TSPitchVoicePointInfo pitchVoice : pitchVoicePointList) {
            float x = startX + pitchVoice.time * secondLength;
            float y = voiceRangeBottomY - (pitchVoice.note - minValue) * rate;
            if (x < origin_X) {
                continue;
            }
            // Pitches outside the band are pinned to its top or bottom edge instead of being drawn
            // over the axes.
            if (y > voiceRangeBottomY) {
                y = voiceRangeBottomY;
            }
            if (y < voiceRangeTopY) {
                y = voiceRangeTopY;
            }
            // A note below minValue marks silence: leading silent points are skipped, and a silent
            // point after a segment draws a line down to the bottom edge, strokes the segment and
            // starts a new one. With minValue 48 and notes 60, 62, 40, 61, the output is one
            // stroke 60→62→bottom, and then a new path that begins at 61.
            if (pathLength == 0) {
                if (pitchVoice.note >= minValue) {
                    userVoiceRangePath.moveTo(x, y);
                    pathLength++;
                }
            } else {
                if (pitchVoice.note >= minValue) {
                    userVoiceRangePath.lineTo(x, y);
                    pathLength++;
                } else {
                    // 低于最低值则先绘制 再设置为初始
                    userVoiceRangePath.lineTo(x, y);
                    canvas.drawPath(userVoiceRangePath, userVoiceRangePaint);
                    userVoiceRangePath.reset();
                    pathLength = 0;
                }
            }
        }
        // pathLength counts the points in the open segment; a leftover segment is stroked only if
        // it has at least one point.
        if (pathLength > 0) {
            canvas.drawPath(userVoiceRangePath, userVoiceRangePaint);
        }
    }

    /**
     * 打分
     *
     * @param canvas
     */
    protected void grade(Canvas canvas, TSPitchInfo model) {
        Bitmap gradeBitmap;
        float bitmapWidth;
        float bitmapHeight;
        int color;
        // noteResult 0 through 4 selects perfect, good, normal, bad and miss artwork and colour;
        // any other value draws nothing.
        switch (model.noteResult) {
            case 0:
                gradeBitmap = perfectBitmap;
                bitmapWidth = perfectWidth;
                bitmapHeight = perfectHeight;
                color = R.color.o2;
                break;
            case 1:
                gradeBitmap = goodBitmap;
                bitmapWidth = goodWidth;
                bitmapHeight = goodHeight;
                color = R.color.y1;
                break;
            case 2:
                gradeBitmap = normalBitmap;
                bitmapWidth = normalWidth;
                bitmapHeight = normalHeight;
                color = R.color.subcolor2;
                break;
            case 3:
                gradeBitmap = badBitmap;
                bitmapWidth = badWidth;
                bitmapHeight = badHeight;
                color = R.color.r2;
                break;
            case 4:
                gradeBitmap = missBitmap;
                bitmapWidth = missWidth;
                bitmapHeight = missHeight;
                color = R.color.spacegray;
                break;
            default:
                return;
        }

        gradePaint.setColor(getResources().getColor(color));
        // The same note-to-y mapping as drawVoiceRange, so the badge's bottom edge sits on the top
        // of the finished note's bar.
        float index_Y = voiceRangeBottomY - (model.getNote() - minValue) * rate;
        float top_Y = index_Y - voiceRangeHeight / 2;
        // The ratio is scaled to a percent and truncated toward zero by the int cast.
        int score = (int) ((model.score / model.maxScore) * 100f);
        String scoreText = score + "%";
        float textWidth = gradePaint.measureText(scoreText);
        float padding = getResources().getDimension(R.dimen.padding_normal);
        // The badge ends at the current-time line: from right to left come paddingSmall, the
        // percent text, padding_normal, then the bitmap.
        float dstLeft = currentTimeX - bitmapWidth - padding - textWidth - paddingSmall;
        float dstTop = top_Y - bitmapHeight;

        canvas.drawBitmap(gradeBitmap, dstLeft, dstTop, gradePaint);
        // The text baseline is placed near the bitmap's vertical middle, nudged down by the font's
        // bottom metric plus 5px.
        canvas.drawText(scoreText, currentTimeX - textWidth - paddingSmall, top_Y - bitmapHeight / 2 + gradePaint.getFontMetrics().bottom + 5f, gradePaint);
    }

    protected void drawCurrentTimeLine(Canvas canvas) {
        canvas.drawLine(currentTimeX, 0, currentTimeX, origin_Y, currentLinePaint);
        if (showCurrentCircle) {// 表示有绘制状态
            // By default the dot rests on the bottom axis: its centre is one radius above
            // origin_Y.
            float y = origin_Y - currentValueCircleRadius;
            // Once pitchUtilsDone sets resetOvr, the dot drops to the axis and stays there until
            // setPitchInfoPointList delivers a non-empty list.
            if (!CollectionUtils.isEmpty(pitchVoicePointList) && !resetOvr) {
                // 获取音域中最后一个音 这是正在更新的音域
                TSPitchVoicePointInfo info = pitchVoicePointList.get(pitchVoicePointList.size() - 1);

                float frequency = info.note;
                // A last note below minValue, treated as silence, also leaves the dot on the axis.
                if (frequency < minValue) {
                    y = (origin_Y - currentValueCircleRadius);
                } else {
                    y = y - ((frequency - minValue) * rate);
                }
            }
            RectF rectF = new RectF(currentTimeX - currentValueCircleRadius, y - currentValueCircleRadius, currentTimeX
                    + currentValueCircleRadius, currentValueCircleRadius + y);
            canvas.drawOval(rectF, currentValueCirclePaint);
        }
    }

    /**
     * 初始化音域数据
     */
    protected void initVoiceRangeData() {
        // Must run after rate is set: both the bar height and the dashed-line positions scale with
        // it.
        imaginaryList.clear();
        voiceRangeCount = maxNote - minNote;
        initVoiceRangeHeight();
        // One dashed line is added per listed C note that falls inside the current range.
        initImaginaryList("C0", "C1", "C2", "C3", "C4", "C5", "C6");
    }

    /**
     * 能装入音域坐标的
     *
     * @param noteName
     */
    private void initImaginaryList(String... noteName) {
        for (String name : noteName) {
            int note = TSPitchInfo.note4Key(name);
            // Names whose note number lies outside [minNote, maxValue] are dropped, so a narrow
            // range may show only one or two reference lines, or none.
            if (note <= maxValue && note >= minNote) {
                float index_Y = voiceRangeBottomY - (note - minValue) * rate;
                imaginaryList.add(index_Y);
            }
        }

    }


    /**
     * 计算音域的高度
     */
    private void initVoiceRangeHeight() {
        voiceRangeHeight = VOICE_RANGE_NOTE * rate;
    }

    /**
     * 设置最大音符最小音符
     *
     * @param maxNote
     * @param minNote
     */
    private void setMaxMinValue(int maxNote, int minNote) {
        // The int and float copies are kept equal; the float copies feed the pixel arithmetic.
        this.maxNote = maxNote;
        this.minNote = minNote;
        this.maxValue = maxNote;
        this.minValue = minNote;
    }

    /**
     * @param viewType
     * @param voiceRangeList
     * @param maxNote        最大音符
     * @param minNote        最小音符
     * @param noteHeight     音符高度
     */
    public void initView(ViewType viewType, ArrayList<TSPitchInfo> voiceRangeList, int maxNote, int minNote,
                         float noteHeight) {
        // The range and bar height are updated even when the list is empty, but then the old
        // targets and isInitView stay as they were.
        this.VOICE_RANGE_NOTE = noteHeight;
        setMaxMinValue(maxNote, minNote);
        this.mViewType = viewType;

        if (!CollectionUtils.isEmpty(voiceRangeList)) {
            pitchInfoList.clear();
            pitchInfoList.addAll(voiceRangeList);
            isInitView = true;// 标记成功完成了data初始化
            // If the view has already been measured, the geometry is derived now; otherwise
            // onSizeChanged does it when the size arrives.
            if (isCalculate){
                rate = ((voiceRangeBottomY - voiceRangeTopY) / (this.maxValue - this.minValue));
                initVoiceRangeData();
            }
        }
    }

    public void setCurrentTime(float time) {
        this.currentTime = time;
        // invalidate only schedules onDraw on the UI thread, which then reads currentTime to place
        // every bar and line.
        invalidate();
        lastTime = time;
    }

    public void setPitchInfoPointList(ArrayList<TSPitchVoicePointInfo> pitchInfoPointList) {
        // An empty or null list is ignored, keeping the previous points and resetOvr; nothing is
        // invalidated here, so the points appear on the next setCurrentTime.
        if (!CollectionUtils.isEmpty(pitchInfoPointList)) {
            resetOvr = false;
            pitchVoicePointList.clear();
            // The entries are added into the view's own list, so later changes to the caller's
            // list do not affect drawing.
            pitchVoicePointList.addAll(pitchInfoPointList);
        }
    }

    /**
     * 每完成一个音符
     *
     * @param pitchInfo
     */
    public void pitchUtilsDone(TSPitchInfo pitchInfo) {
        // completeTSP is created lazily on the first completed note.
        if (completeTSP == null) {
            completeTSP = new ArrayList<>();
        }
        donePitchInfo = pitchInfo;
        completeTSP.add(donePitchInfo);
        // 当前值圆点不再取最后一个数据
        resetOvr = true;
        completeTime = System.currentTimeMillis();
        // Advancing the count moves the name label to the next target in pitchInfoList; this
        // assumes one call per target, in target order.
        mCompleteCount = mCompleteCount + 1;
    }

    /**
     * 先清除数据，然后绘制
     */
    public void reset() {
        // Keeps pitchInfoList and the range, so the same exercise can be replayed from time zero.
        currentTime = 0f;
        mCompleteCount = 0;
        pitchVoicePointList.clear();
        if (completeTSP != null) {
            completeTSP.clear();
        }
        donePitchInfo = null;
        invalidate();
    }

    /**
     * Unlike reset, this also drops the target notes but leaves donePitchInfo in place; isInitView
     * stays true, so the next initView call with data must refill the targets.
     */
    public void clean() {
        currentTime = 0f;
        mCompleteCount = 0;
        pitchVoicePointList.clear();
        pitchInfoList.clear();
        if (completeTSP != null) {
            completeTSP.clear();
        }
        invalidate();
    }
}
