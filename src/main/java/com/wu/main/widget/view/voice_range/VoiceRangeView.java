/*
 * Draws a scrolling pitch-practice chart on a surface: target note blocks scroll left past a fixed
 * "now" line as setCurrentTime advances, and the user's sung pitch points are drawn as polylines
 * over them. onSurfaceChanged fixes the geometry (borders, pixels per second, pixels per
 * semitone), and initView supplies the note range and the blocks. Whichever of the two runs second
 * calls initVoiceRangeData, using the isCalculate and isInitView flags. drawContent paints the
 * layers in a fixed order each frame. pitchUtilsDone archives a finished note, moves the
 * highlighted note forward and shows its grade badge for 500 ms; reset and clean clear the state.
 */
package com.wu.main.widget.view.voice_range;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.dravoza.haochang.tools.others.DipPxConversion;
import com.dravoza.haochang.utils.CollectionUtils;
import com.welrelia.main.TSPitchInfo;
import com.welrelia.main.TSPitchVoicePointInfo;
import com.wu.main.R;
import com.wu.main.widget.BaseSurfaceView;

import java.util.ArrayList;

/**
 * 自定义音域View
 */
public class VoiceRangeView extends BaseSurfaceView {

    public static final String TAG = "VoiceRangeView";

    // <editor-fold defaultstate="collapsed" desc="全局变量">

    // 空间大小
    protected float origin_X;   // 起始点x
    /**
     * Y of the bottom axis line, inset by half the stroke width so the whole stroke stays on
     * screen.
     */
    protected float origin_Y;   // 起始点Y
    /**
     * Fixed X of the "now" line. A time t in seconds maps to x = currentTimeX + (t - currentTime)
     * * secondLength, so content scrolls past this line.
     */
    protected float currentTimeX;   // 当前时间 X点的位置

    protected float midiKeyX;   // 琴键文字的位置
    /**
     * Fraction of one semitone used as the block height; initView overwrites it, and
     * initVoiceRangeHeight multiplies it by rate.
     */
    private float VOICE_RANGE_NOTE = 1F; // 音域块的真实宽度占一个半音的比例
    protected int voiceRangeRadius;     // 音域条圆角半径
    /**
     * Notes from minValue to maxValue map linearly into the band between voiceRangeTopY and
     * voiceRangeBottomY, which sits 20 px inside the top and bottom axes.
     */
    protected float voiceRangeTopY;     // 音域区的顶部
    protected float voiceRangeBottomY;  // 音域区的底部

    protected Paint axlePaint;          // 坐标线画笔
    protected float axlePaintWidth;     // 坐标线画笔宽度
    protected Paint ignoreVoiceRangePaint; // 忽略部分
    protected Paint voiceRangePaint;    // 音域块（标准音）画笔
    protected Paint voiceRangeNamePaint;// 音域块（标准音）中Midi键名画笔
    protected Paint userVoiceRangePaint;// 用户音域坐标连线画笔
    protected float userVoiceRangePaintWidth;   // 用户音域坐标连线画笔宽度
    protected Paint currentValueCirclePaint;    // 圆圈画笔
    protected Paint imaginaryPaint;     // 基准线画笔
    protected Paint solidLinePaint;     // 基准线画笔
    protected Paint hintPaint;          // 基准线提示文字画笔
    private int paddingSmall;           // 分评论位置小间距
    private int paddingLarge;           // 分评论位置大间距
    private int gradeWidth;             // 分数的宽
    /**
     * Set in onSurfaceChanged to the full surface rectangle, with left and top at 0.
     */
    protected float leftBorder, rightBorder, topBorder, bottomBorder;   // 四个点界限
    protected Paint gradePaint;         // 评分画笔
    protected Paint currentLinePaint;   // 目前时间线画笔

    /**
     * X positions of the vertical grid lines, one per second starting at currentTimeX. They are
     * rebuilt on every surface change and do not scroll.
     */
    protected ArrayList<Float> timeList = new ArrayList<Float>();        // 龙骨线位置列表
    /**
     * drawVoiceRange stops at the first block past the right border, so these entries are expected
     * in ascending timestamp order.
     */
    protected ArrayList<TSPitchInfo> pitchInfoList = new ArrayList<TSPitchInfo>();  // 音域数据
    /**
     * Pitch points of the note being sung, replaced wholesale by setPitchInfoPointList. The last
     * element positions the current-point marker.
     */
    private ArrayList<TSPitchVoicePointInfo> pitchVoicePointList = new ArrayList<TSPitchVoicePointInfo>();  // 用户音域
    /**
     * Each entry stores a pixel Y in its note field, not a note number; initImaginaryList does the
     * conversion.
     */
    protected ArrayList<NotifyTSPitch> imaginaryList = new ArrayList<NotifyTSPitch>(); // 基准线
    protected Path imaginaryPath;
    protected Path userVoiceRangePath = null;   // 用户音域坐标连线路径

    // 音域数据
    protected float lastTime;            // 上一次所照时间
    /**
     * Playback position in seconds, since it is multiplied by secondLength in pixels per second.
     */
    protected float currentTime;        // 当前时间
    protected int voiceRangeCount;      // 音域数量
    /**
     * These defaults give a 0..100 note range until initView calls setMaxMinValue.
     */
    protected float maxValue = 100;
    protected int maxNote = 100;
    protected float minValue = 0;
    protected int minNote = 0;
    protected float voiceRangeHeight;   // 音域块高度
    protected int second =5;      // 展示5秒
    /**
     * Pixels per second: (width - origin_X) / second. For example, a 1080 px wide surface with
     * origin_X 63 gives 1017 / 5 = 203.4 px/s.
     */
    protected float secondLength;       // 1秒距离

    /**
     * Pixels per semitone: band height / (maxValue - minValue). For example, a 600 px band over
     * notes 48..72 gives 25 px per note.
     */
    protected float rate; // 音符比率

    protected ViewType mViewType = ViewType.VOICE_COURSE;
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
    private Bitmap perfectBitmap;
    private Bitmap goodBitmap;
    private Bitmap normalBitmap;
    private Bitmap badBitmap;
    private Bitmap missBitmap;

    private Bitmap currentPointBitmap;
    private float currentPointWidth;
    private float currentPointHeight;

    protected boolean showCurrentCircle = true;

    /**
     * 定义View类型
     */
    public enum ViewType {
        HIGH_RANGE,         // 高音歌曲音域
        LOW_RANGE,          // 低音歌曲音域
        VOICE_COURSE       // 真实音域
    }

    /**
     * Created lazily by pitchUtilsDone; holds every finished note so its sung points stay drawn
     * while it scrolls away.
     */
    private ArrayList<TSPitchInfo> completeTSP;

    /**
     * drawContent shows the grade badge for this note while less than 500 ms have passed since
     * completeTime.
     */
    protected TSPitchInfo donePitchInfo;
    private long completeTime;

    /**
     * Set when a note completes, so the current-point marker drops to the baseline until
     * setPitchInfoPointList delivers new points.
     */
    private boolean resetOvr = false;
    /**
     * isInitView records that initView supplied data and isCalculate that the surface size is
     * known; rate is computed once both are true.
     */
    private boolean isInitView = false;

    private boolean isCalculate = false;

    // </editor-fold>

    protected int mCompleteCount = 0;

    /**
     * 基准线信息
     */
    private class NotifyTSPitch {
        float note;
        String noteName;

        /**
         * note is a pixel Y position and noteName is the label drawn at the right end of the line.
         */
        NotifyTSPitch(float aNote, String aNoteName) {
            note = aNote;
            noteName = aNoteName;
        }
    }

    //<editor-fold defaultstate="collapsed" desc="构造函数">

    public VoiceRangeView(Context context) {
        super(context);
        // All three constructors share init, so paints and bitmaps exist before any surface
        // callback.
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
    //</editor-fold>

    /**
     * 初始化轴画笔
     */
    private void init() {
        Context context = getContext();
        // Corner radius of the ignore-zone rectangles: 2 dp minus one pixel.
        voiceRangeRadius = DipPxConversion.dip2px(context, 2f) - 1;
        // 坐标线
        axlePaint = new Paint();
        axlePaint.setAntiAlias(true);
        axlePaintWidth = DipPxConversion.dip2px(context, 0.5f);
        axlePaint.setStrokeWidth(axlePaintWidth);
        axlePaint.setColor(getResources().getColor(R.color.black_min));
        // 当前音符值
        currentValueCirclePaint = new Paint();
        currentValueCirclePaint.setAntiAlias(true);
        currentValueCirclePaint.setStyle(Paint.Style.FILL);
        currentValueCirclePaint.setColor(getResources().getColor(R.color.subcolor));
        //  音域文字
        voiceRangeNamePaint = new Paint();
        voiceRangeNamePaint.setAntiAlias(true);
        // The DIN font is loaded from the app's assets and used only for the note-name labels.
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/DIN_Medium.ttf");
        voiceRangeNamePaint.setTypeface(typeface);
        voiceRangeNamePaint.setTextSize(getResources().getDimension(R.dimen.font_minimum));
        voiceRangeNamePaint.setColor(getResources().getColor(R.color.black_large));
        // 音域
        voiceRangePaint = new Paint();
        voiceRangePaint.setAntiAlias(true);
        voiceRangePaint.setStyle(Paint.Style.FILL);
        voiceRangePaint.setColor(getResources().getColor(R.color.subcolor_small));
        // 无视部分
        ignoreVoiceRangePaint = new Paint();
        ignoreVoiceRangePaint.setAntiAlias(true);
        ignoreVoiceRangePaint.setStyle(Paint.Style.FILL);
        ignoreVoiceRangePaint.setColor(getResources().getColor(R.color.black_7));

        // 用户音域连线
        userVoiceRangePaintWidth = DipPxConversion.dip2px(
                getContext(), 4f);
        userVoiceRangePaint = new Paint();
        userVoiceRangePaint.setAntiAlias(true);
        userVoiceRangePaint.setStyle(Paint.Style.STROKE);
        userVoiceRangePaint.setStrokeWidth(userVoiceRangePaintWidth);
        userVoiceRangePaint.setColor(getResources().getColor(R.color.maincolor));
        userVoiceRangePath = new Path();

        // 龙骨提示指令
        hintPaint = new Paint();
        hintPaint.setAntiAlias(true);
        hintPaint.setTextSize(getResources().getDimension(R.dimen.font_minimum));
        hintPaint.setColor(getResources().getColor(R.color.black_small));
        // 龙骨虚线
        imaginaryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        imaginaryPaint.setAntiAlias(true);
        imaginaryPaint.setStyle(Paint.Style.STROKE);
        // Dash pattern of 5 px drawn and 4 px gap, used left of the "now" line.
        PathEffect effects = new DashPathEffect(new float[]{5, 4}, 0);
        imaginaryPaint.setPathEffect(effects);
        imaginaryPaint.setColor(getResources().getColor(R.color.black_min));
        // 实线
        solidLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        solidLinePaint.setAntiAlias(true);
        solidLinePaint.setStyle(Paint.Style.STROKE);
        solidLinePaint.setColor(getResources().getColor(R.color.black_min));

        imaginaryPath = new Path();


        // 分数文字
        gradePaint = new Paint();
        gradePaint.setAntiAlias(true);
        gradePaint.setTextSize(getResources().getDimension(R.dimen.font_small));
        // 目前时间线
        currentLinePaint = new Paint();
        currentLinePaint.setAntiAlias(true);
        currentLinePaint.setStrokeWidth(DipPxConversion.dip2px(context, 1f));
        currentLinePaint.setColor(getResources().getColor(R.color.subcolor));

        // 分数
        perfectBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.course_perfect);
        goodBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.course_good);
        normalBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.course_normal);
        badBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.course_bad);
        missBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.course_miss);

        currentPointBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.practice_sing_point);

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

        currentPointWidth = currentPointBitmap.getWidth();
        currentPointHeight = currentPointBitmap.getHeight();

        paddingSmall = getResources().getDimensionPixelOffset(R.dimen.padding_small);
        paddingLarge = getResources().getDimensionPixelOffset(R.dimen.padding_large);

        // Horizontal room, left of currentTimeX, reserved for the percentage text beside the grade
        // badge.
        gradeWidth =  DipPxConversion.dip2px(
                getContext(), 35f);
    }

    /**
     * 底层初始化
     *
     * @param holder SurfaceHolder
     * @param format int
     * @param width  int
     * @param height int
     */
    @Override
    protected void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // 界限
        leftBorder = 0;
        topBorder = 0;
        rightBorder = width;
        bottomBorder = height;
        // 目前时间线X坐标
        currentTimeX = leftBorder + DipPxConversion.dip2px(getContext(), 95f);
        // 起始点X
        origin_X = DipPxConversion.dip2px(getContext(), 21f);
        // 起始点Y
        origin_Y = bottomBorder - axlePaintWidth / 2;
        // midi键名的X位置
        midiKeyX = DipPxConversion.dip2px(getContext(), 5f);
        // 音域边界
        voiceRangeTopY = 20f;
        // The 20 px insets keep the highest and lowest note blocks from touching the axes.
        voiceRangeBottomY = origin_Y - 20f;
        // 1秒宽度
        secondLength = (rightBorder - leftBorder - origin_X) / second;
        // Marks the geometry as ready so a later initView can compute rate at once.
        isCalculate = true;

        // 判断是否初始化数据，防止数据后进
        if (isInitView) {
            rate = (voiceRangeBottomY - voiceRangeTopY) / (maxValue - minValue);
            initVoiceRangeData();
        }
        // Builds up to 100 grid lines and stops at the first one past the right edge. For example,
        // with currentTimeX 285 and 203.4 px/s the lines fall at 285, 488.4, 691.8 and 895.2;
        // 1098.6 exceeds 1080, so four lines are drawn.
        timeList = new ArrayList<Float>();
        for (int i = 0; i < 100; i++) {
            float index = currentTimeX + i * secondLength;
            if (index > rightBorder) {
                break;
            }
            timeList.add(index);
        }
    }

    @Override
    protected void drawContent(Canvas canvas) {
        // 背景
        canvas.drawColor(getResources().getColor(R.color.white));
        // turn draw
        drawAxle(canvas);
        drawImaginary(canvas);
        drawTimeLine(canvas);
        drawVoiceRange(canvas);
        drawCompletePitchPoint(canvas);
        drawPitchInfoPoint(canvas, pitchVoicePointList);
        drawCurrentTimeLine(canvas);

        // This local is wall-clock milliseconds and shadows the playback-time field; the badge
        // shows for 500 ms after pitchUtilsDone.
        long currentTime = System.currentTimeMillis();
        if (donePitchInfo != null && currentTime - completeTime <= 500) {
            grade(canvas, donePitchInfo);
        }
    }

    @Override
    protected void beforeStop() {

    }

    /**
     * 绘制该轮所有音域
     *
     * @param canvas Canvas
     */
    private void drawCompletePitchPoint(Canvas canvas) {
        // Walks from newest to oldest and stops at the first finished note whose end lies left of
        // origin_X, since older notes lie further left.
        if (!CollectionUtils.isEmpty(completeTSP)) {
            // X position of playback time 0 for the current frame.
            float startX = currentTimeX - currentTime * secondLength;
            for (int i = completeTSP.size() - 1; i >= 0; i--) {
                TSPitchInfo info = completeTSP.get(i);
                float indexX = startX + (info.timestamp + info.duration) * secondLength;
                if (indexX > origin_X) {
                    drawPitchInfoPoint(canvas, info.voicePointInfos);
                } else {
                    return;
                }
            }
        }
    }

    // <editor-fold defaultstate="collapsed" desc="绘制部分">

    /**
     * 绘制坐标线
     *
     * @param canvas Canvas
     */
    protected void drawAxle(Canvas canvas) {
        canvas.drawLine(0, 0, rightBorder,
                0, axlePaint);
        canvas.drawLine(0, origin_Y, rightBorder,
                origin_Y, axlePaint);
    }


    /**
     * 绘制基准线
     *
     * @param canvas Canvas
     */
    protected synchronized void drawImaginary(Canvas canvas) {
        // Synchronized, like initVoiceRangeData, so the list is not rebuilt while this loop
        // iterates it.
        if (!CollectionUtils.isEmpty(imaginaryList)) {

            float rightX = rightBorder - paddingLarge;

            for (NotifyTSPitch notifyTSPitch : imaginaryList) {
                imaginaryPath.reset();
                // The line is dashed from origin_X to the "now" line and solid from there to the
                // label.
                imaginaryPath.moveTo(origin_X, notifyTSPitch.note);
                imaginaryPath.lineTo(currentTimeX, notifyTSPitch.note);
                canvas.drawPath(imaginaryPath, imaginaryPaint);
                canvas.drawLine(currentTimeX, notifyTSPitch.note, rightX, notifyTSPitch.note, solidLinePaint);

                // hintY equals the font's ascent (height - bottom = -top), so adding half of it
                // lowers the baseline and the text sits roughly centred on the line.
                Paint.FontMetrics fontMetrics = hintPaint.getFontMetrics();
                float height = fontMetrics.bottom - fontMetrics.top;
                float hintY = height - fontMetrics.bottom;
                canvas.drawText(notifyTSPitch.noteName, rightX + paddingSmall,
                        notifyTSPitch.note + hintY / 2 - 3, hintPaint);
            }
        }
    }

    /**
     * 绘制中间时间线
     *
     * @param canvas Canvas
     */
    protected void drawTimeLine(Canvas canvas) {
        for (Float x : timeList) {
            // Grid lines use fixed X positions and do not scroll with currentTime.
            canvas.drawLine(x, topBorder, x, origin_Y, solidLinePaint);
        }
    }

    /**
     * 根据音域绘制音域条块
     *
     * @param canvas Canvas
     */
    protected void drawVoiceRange(Canvas canvas) {
        float startX = currentTimeX - currentTime * secondLength;
        float ignoreTime, lastIgnoreTime, start_X, end_X, index_Y;
        float topY, bottomY;
        int radii;
        Path voiceRangePath;
        RectF rectF = new RectF();  // 音域块
        String midiKey;     // 音域音符键名
        Paint.FontMetrics fontMetrics;
        int size = pitchInfoList.size();
        for (int i = 0; i < size; i++) {
            // The ignored pre- and post-point counts become seconds by treating each point as 1024
            // samples at 44100 Hz. For example, 10 points give about 0.232 s.
            ignoreTime = TSPitchInfo.__inlineIgnorePrePointCount(pitchInfoList.get(i).duration) * 1024f / 44100f;
            lastIgnoreTime = TSPitchInfo.__inlineIgnoreLastPointCount(pitchInfoList.get(i).duration) * 1024f / 44100f;
            // 开始/结束 位置
            start_X = startX + pitchInfoList.get(i).timestamp * secondLength;
            end_X = startX + (pitchInfoList.get(i).timestamp + pitchInfoList.get(i).duration) * secondLength;
            // Blocks ending left of the key-name column are skipped. The first block starting past
            // the right edge ends the loop, so later blocks are never drawn.
            if (end_X < origin_X) {
                continue;
            }
            if (start_X > rightBorder) {
                return;
            }
            // 音域块边界Y
            index_Y = voiceRangeBottomY - (pitchInfoList.get(i).getNote() - minValue) * rate;
            topY = index_Y - voiceRangeHeight / 2;
            bottomY = index_Y + voiceRangeHeight / 2;
            // Only the note currently being sung gets its key name, drawn in the left column at
            // its own height.
            if (i == mCompleteCount) {
                // 音域音符键名
                midiKey = TSPitchInfo.key4Note(pitchInfoList.get(i).getNote());
                fontMetrics = voiceRangeNamePaint.getFontMetrics();
                float fontHeight = fontMetrics.bottom - fontMetrics.top;
                float voiceRangeFontHeight = fontHeight - fontMetrics.bottom;
                // bottomY - voiceRangeHeight / 2 is index_Y again; adding half the font ascent
                // centres the label on the block.
                canvas.drawText(midiKey, midiKeyX, bottomY - voiceRangeHeight / 2 + voiceRangeFontHeight / 2,
                        voiceRangeNamePaint);
            }
            // 前无视帧结束位置
            float front_ig_end_X = start_X + secondLength * ignoreTime;
            // 后无视帧开始位置
            float rear_ig_start_X = end_X - secondLength * lastIgnoreTime;

            radii = voiceRangeRadius;
            // 如果 前无视区起点在可视界限外
            if (start_X < origin_X && front_ig_end_X > origin_X) {
                rectF.left = origin_X;
                radii = 0;
            }
            // The front zone is drawn only if it reaches origin_X. The radii pairs run top-left,
            // top-right, bottom-right, bottom-left, so only the left corners are rounded.
            if (front_ig_end_X >= origin_X) {
                rectF.left = start_X;
                rectF.top = topY;
                rectF.right = front_ig_end_X;
                rectF.bottom = bottomY;

                // 绘制前无视区
                voiceRangePath = new Path();
                float[] radiiArr = new float[8];
                radiiArr[0] = radii;
                radiiArr[1] = radii;
                radiiArr[2] = 0;
                radiiArr[3] = 0;
                radiiArr[4] = 0;
                radiiArr[5] = 0;
                radiiArr[6] = radii;
                radiiArr[7] = radii;
                voiceRangePath.addRoundRect(rectF, radiiArr, Path.Direction.CCW);
                canvas.drawPath(voiceRangePath, ignoreVoiceRangePaint);
            }

            // 绘制音域条
            if (front_ig_end_X < origin_X) {
                front_ig_end_X = origin_X;
            }
            // The main bar is a plain rectangle path between the two ignore zones, drawn only if
            // its right end is still visible.
            if (rear_ig_start_X > origin_X) {
                voiceRangePath = new Path();
                voiceRangePath.moveTo(front_ig_end_X, topY);
                voiceRangePath.lineTo(rear_ig_start_X, topY);
                voiceRangePath.lineTo(rear_ig_start_X, bottomY);
                voiceRangePath.lineTo(front_ig_end_X, bottomY);
                canvas.drawPath(voiceRangePath, voiceRangePaint);
            }


            // 绘制后无视区
            if (end_X < origin_X) {
                end_X = origin_X;
            }
            {
                // The rear zone is always drawn and rounds only its right corners, closing the
                // block shape.
                rectF.left = rear_ig_start_X;
                rectF.top = topY;
                rectF.right = end_X;
                rectF.bottom = bottomY;

                voiceRangePath = new Path();
                float[] radiiArr = new float[8];
                radiiArr[0] = 0;
                radiiArr[1] = 0;
                radiiArr[2] = radii;
                radiiArr[3] = radii;
                radiiArr[4] = radii;
                radiiArr[5] = radii;
                radiiArr[6] = 0;
                radiiArr[7] = 0;
                voiceRangePath.addRoundRect(rectF, radiiArr, Path.Direction.CCW);
                canvas.drawPath(voiceRangePath, ignoreVoiceRangePaint);
            }
        }
    }


    /**
     * 绘制用户唱音的Path的音符
     *
     * @param canvas Canvas
     * @param voicePointInfos 音符值列表
     */
    protected void drawPitchInfoPoint(Canvas canvas, ArrayList<TSPitchVoicePointInfo> voicePointInfos) {

        // Iterates a copy, so a clear or addAll on the source list during the draw does not change
        // what this loop walks.
        ArrayList<TSPitchVoicePointInfo> tempList = new ArrayList<TSPitchVoicePointInfo>(voicePointInfos);
        // The shared path is reset on every call, since drawCompletePitchPoint calls this once per
        // finished note.
        userVoiceRangePath.reset();
        float startX = currentTimeX - currentTime * secondLength;
        int pathLength = 0;
        for (TSPitchVoicePointInfo pointInfo : tempList) {
            float x = 0;
            // A null point keeps x at 0, which is left of origin_X, so the continue below skips
            // it.
            if (pointInfo != null) {
                x = startX + pointInfo.time * secondLength;
            }

            if (x < origin_X) {
                continue;
            }

            // Y is clamped into the note band, so out-of-range pitches run along the top or bottom
            // edge instead of leaving it.
            float y = voiceRangeBottomY - (pointInfo.note - minValue) * rate;
            if (y > voiceRangeBottomY) {
                y = voiceRangeBottomY;
            }
            if (y < voiceRangeTopY) {
                y = voiceRangeTopY;
            }
            // A point below minValue breaks the line. It is still added, clamped to the bottom, so
            // the segment drops to the baseline before it is drawn and a new segment starts. A
            // below-minimum point with no open segment is ignored.
            if (pathLength == 0) {
                if (pointInfo.note >= minValue) {
                    userVoiceRangePath.moveTo(x, y);
                    pathLength++;
                }
            } else {
                // 音符未低于下限，继续连线
                if (pointInfo.note >= minValue) {
                    userVoiceRangePath.lineTo(x, y);
                    pathLength++;
                } else {
                    // 音符低于下限，结束当前连线并绘制
                    userVoiceRangePath.lineTo(x, y);
                    canvas.drawPath(userVoiceRangePath, userVoiceRangePaint);
                    userVoiceRangePath.reset();
                    pathLength = 0;
                }
            }
        }
        // Flushes the last open segment, which no below-minimum point has closed.
        if (pathLength > 0) {
            canvas.drawPath(userVoiceRangePath, userVoiceRangePaint);
        }
    }

    /**
     * 绘制等级
     *
     * @param canvas Canvas
     * @param model  TSPitchInfo
     */
    protected void grade(Canvas canvas, TSPitchInfo model) {
        Bitmap gradeBitmap;
        float width;
        float height;
        int colorId;
        // noteResult values 0 to 4 select a badge, text colour and size; any other value draws
        // nothing.
        switch (model.noteResult) {
            case 0: // 完美
                gradeBitmap = perfectBitmap;
                width = perfectWidth;
                height = perfectHeight;
                colorId = R.color.o2;
                break;
            case 1: // 很好
                gradeBitmap = goodBitmap;
                width = goodWidth;
                height = goodHeight;
                colorId = R.color.y1;
                break;
            case 2: // 尚可
                gradeBitmap = normalBitmap;
                width = normalWidth;
                height = normalHeight;
                colorId = R.color.b2;
                break;
            case 3: // 稍差
                gradeBitmap = badBitmap;
                width = badWidth;
                height = badHeight;
                colorId = R.color.r2;
                break;
            case 4: // 微弱
                gradeBitmap = missBitmap;
                width = missWidth;
                height = missHeight;
                colorId = R.color.spacegray;
                break;
            default:
                // 默认
                return;
        }
        gradePaint.setColor(getResources().getColor(colorId));
        // 音域块边界Y
        float index_Y = voiceRangeBottomY - (model.getNote() - minValue) * rate;
        float topY = index_Y - voiceRangeHeight / 2;
        // The percentage is cast to int, which truncates toward zero.
        int grade = (int) (model.score / model.maxScore * 100);

        String gradeStr = grade + "%";
        // The badge's bottom edge meets the block's top, left of the gradeWidth gap, and the
        // percentage is drawn in that gap.
        canvas.drawBitmap(gradeBitmap, currentTimeX - width - gradeWidth, topY - height, gradePaint);
        float fontHeigth = gradePaint.getFontMetrics().bottom;
        canvas.drawText(gradeStr, currentTimeX - gradeWidth + paddingSmall,
                topY - height / 2 + fontHeigth + 5, gradePaint);
    }

    /**
     * 当前时间线以及位点
     *
     * @param canvas Canvas
     */
    protected void drawCurrentTimeLine(Canvas canvas) {
        // 目前时间线
        canvas.drawLine(currentTimeX, 0, currentTimeX, origin_Y, currentLinePaint);

        if (showCurrentCircle) {
            //当前位置位点
            float y = origin_Y - currentPointHeight;
            // The marker follows the latest sung point unless a note has just completed
            // (resetOvr). Pitches below minValue keep it on the axis, and Y is not clamped upward.
            if (!CollectionUtils.isEmpty(pitchVoicePointList) && !resetOvr) {
                TSPitchVoicePointInfo pointInfo = pitchVoicePointList.get(pitchVoicePointList.size() - 1);
                float frequency = pointInfo.note;
                if (frequency < minValue) {
                    y = origin_Y - currentPointHeight;
                } else {
                    y = y - (frequency - minValue) * rate;
                }
            }
            canvas.drawBitmap(currentPointBitmap, currentTimeX - currentPointWidth / 2, y, currentValueCirclePaint);
        }
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="逻辑部分">

    /**
     * 初始化KEY数据
     */
    protected synchronized void initVoiceRangeData() {
        // Rebuilds the reference lines from the current rate and range; it must run after rate is
        // set, because every Y here depends on it.
        imaginaryList.clear(); // 初始化数据
        voiceRangeCount = maxNote - minNote;
        initVoiceRangeHeight();
        // Reference lines are offered at each C from C0 to C6; initImaginaryList keeps only those
        // within range.
        initImaginaryList("C0", "C1", "C2", "C3", "C4", "C5", "C6");
    }

    /**
     * 初始化需要绘制的KEY
     *
     * @param noteName String...
     */
    private void initImaginaryList(String... noteName) {
        for (String name : noteName) {
            int note = TSPitchInfo.note4Key(name);
            // A name is kept when its note lies between minNote and maxValue inclusive; its Y uses
            // the same mapping as the note blocks.
            if (note <= maxValue && note >= minNote) {
                // 计算出基准线的Y位置
                float index_Y = voiceRangeBottomY - (note - minValue) * rate;
                imaginaryList.add(new NotifyTSPitch(index_Y, name));
            }
        }
    }

    /**
     * 初始化音域块高度
     */
    private void initVoiceRangeHeight() {
        // For example, a fraction of 1 with rate 25 gives a 25 px tall block.
        voiceRangeHeight = (VOICE_RANGE_NOTE) * rate;
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="暴露接口">

    private void setMaxMinValue(int maxMidiKey, int minMidiKey) {
        // 最大值
        maxNote = maxMidiKey;
        minNote = minMidiKey;

        // The float copies feed the drawing math, while the int copies bound the reference-line
        // check.
        maxValue = maxNote;
        minValue = minNote;
    }

    /**
     * 初始化界面
     *
     * @param aViewType        ViewType
     * @param voiceRangeInfo   ArrayList<TSPitchInfo>
     * @param maxMidiKey       int
     * @param minMidiKey       int
     * @param voiceRangeHeight float
     */
    public void initView(ViewType aViewType, ArrayList<TSPitchInfo> voiceRangeInfo,
                         int maxMidiKey, int minMidiKey, float voiceRangeHeight) {

        // Stored before the range and data checks, so it updates even when voiceRangeInfo is
        // empty.
        this.VOICE_RANGE_NOTE = voiceRangeHeight;
        // 需要绘制的KEY范围
        setMaxMinValue(maxMidiKey, minMidiKey);
        mViewType = aViewType;
        // 音域数据
        if (!CollectionUtils.isEmpty(voiceRangeInfo)) {
            pitchInfoList.clear();
            pitchInfoList.addAll(voiceRangeInfo);

            isInitView = true;
            // The surface is already measured, so the scale and reference lines are computed now
            // instead of in onSurfaceChanged.
            if (isCalculate) {
                // 每个音符值单位占Y距离
                rate = (voiceRangeBottomY - voiceRangeTopY) / (maxValue - minValue);
                initVoiceRangeData();
            }
        }
    }

    /**
     * 设置所照时间
     *
     * @param time float
     */
    public void setCurrentTime(float time) {
        // currentTime drives the scroll position of every layer in the next frame.
        currentTime = time;
        lastTime = time;
        startThreadIfDrawThreadNotWorking();
    }

    /**
     * 设置单次唱歌的音符列表
     *
     * @param voicePointInfoList ArrayList<TSPitchVoicePointInfo>
     */
    public void setPitchInfoPointList(ArrayList<TSPitchVoicePointInfo> voicePointInfoList) {
        // An empty or null list is ignored, so the previous points and the marker position stay.
        if (!CollectionUtils.isEmpty(voicePointInfoList)) {
            resetOvr = false;
            pitchVoicePointList.clear();
            pitchVoicePointList.addAll(voicePointInfoList);
            startThreadIfDrawThreadNotWorking();
        }
    }

    /**
     * 评分
     *
     * @param aInfo TSPitchInfo
     */
    public void pitchUtilsDone(TSPitchInfo aInfo) {
        // Each completion appends to completeTSP, moves the highlighted note to the next index,
        // starts the 500 ms badge window and parks the marker until new points arrive.
        if (completeTSP == null) {
            completeTSP = new ArrayList<TSPitchInfo>();
        }
        donePitchInfo = aInfo;
        completeTSP.add(donePitchInfo);
        resetOvr = true;
        completeTime = System.currentTimeMillis();
        mCompleteCount++;
        startThreadIfDrawThreadNotWorking();
    }

    /**
     * 清除
     */
    public void reset() {
        // Rewinds playback and clears sung and finished data, but keeps the target blocks in
        // pitchInfoList.
        currentTime = 0;
        mCompleteCount = 0;
        pitchVoicePointList.clear();
        if (completeTSP != null) {
            completeTSP.clear();
        }
        donePitchInfo = null;
    }

    /** 清空数据 */
    public void clean(){
        // Like reset, but also removes the target blocks; donePitchInfo is left as it is.
        currentTime = 0;
        mCompleteCount = 0;
        pitchVoicePointList.clear();
        pitchInfoList.clear();
        if (completeTSP != null) {
            completeTSP.clear();
        }
    }

    // </editor-fold>

}
