/*
 * Draws a live stability chart on a square surface: a scrolling time grid with the newest sample
 * pinned at the right border, a line of fluctuation values, and a bottom panel with three volume
 * bars, the recording time in whole seconds and a blinking red dot. Callers feed samples through
 * setStabilityPointInfo, which appends the point, moves currentTime to its time, stores its volume
 * and starts drawing. stopRecord pauses drawing and clears the time and the points. Every layout
 * figure is a fraction of viewWidth computed in initParam when the surface changes, and
 * drawContent paints the background, the clipped grid region and then the bottom panel, in that
 * order.
 */
package com.wu.main.widget.stabilityview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.dravoza.haochang.tools.others.DipPxConversion;
import com.welrelia.main.TSStabilityPoint;
import com.wu.main.R;
import com.wu.main.app.config.DeviceConfig;
import com.wu.main.app.utils.TimeUtils;
import com.wu.main.widget.BaseSurfaceView;

import java.util.ArrayList;

public class StabilityView extends BaseSurfaceView{

    private Paint topTimePaint;
    private Paint gridLine1Paint;
    private Paint gridLine2Paint;
    private Paint volumeViewPaint;
    private Paint redPointPaint;
    private Paint recordTimePaint;
    private Paint stabilityPaint;
    private Path stabilityPath;

    private float bottomPanelHeight;    //下面控制区域高度

    private float currentTimeX;         // 记录 时间的坐标
    private float topTimeY;

    /**
     * Centre x and text baseline of the recording time label.
     */
    private float recordTimeHeight_X;
    private float recordTimeHeight_Y;

    /**
     * Top y of the whole-second tick lines and of the quarter-second tick lines.
     */
    private float timeScale1TopY;
    private float timeScale2TopY;
    private float timeScale1Height;
    private float minGridLength;
    private float msLength;
    private float secondLength;

    private float topGridY;
    private float leftBorder;           // 左边边框
    private float topBorder;            // 上面边框
    private float rightBorder;          // 右边边框
    private float bottomBorder;         // 底部边框

    private float paddingSmall;
    private float ratio;

    /**
     * Y range and the shift added to each fluctuation; initStabilityViewParam folds the shift into
     * yMax.
     */
    private int yMax = 30;
    private int yMin = 0;
    private int mOffset = 15;

    private boolean showVolumeView = true;   // 显示声控
    private boolean isShowRedPoint = true; // 红点显示标志

    /**
     * The three bar rectangles built by initVolumeRect, filled in order up to volumeCount.
     */
    private ArrayList<RectF> volumeRectFList = new ArrayList<>(3);
    private float currentTime = 0f;
    private ArrayList<TSStabilityPoint> stabilityPoints = new ArrayList<>();
    private int volumeCount = 0;

    private void init(){
        initPaint();
    }

    public StabilityView(Context context) {
        super(context);
        init();
    }

    public StabilityView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StabilityView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = DeviceConfig.displayWidthPixels() - (getResources().getDimensionPixelOffset(R.dimen.padding_large) * 2);
        // Square: height equals width, which is the display width less a large padding on each
        // side; the specs are ignored.
        setMeasuredDimension(width, width);
    }

    private void initPaint(){
        topTimePaint = new Paint();
        topTimePaint.setAntiAlias(true);
        topTimePaint.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/DIN_Medium.ttf"));
        topTimePaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.font_minimum));
        topTimePaint.setColor(getResources().getColor(R.color.black_large));

        gridLine1Paint = new Paint();
        gridLine1Paint.setStrokeWidth(1);
        gridLine1Paint.setColor(getResources().getColor(R.color.black_small));

        gridLine2Paint = new Paint();
        gridLine2Paint.setStrokeWidth(1);
        gridLine2Paint.setColor(getResources().getColor(R.color.black_min));

        volumeViewPaint = new Paint();
        volumeViewPaint.setStyle(Paint.Style.FILL);

        redPointPaint = new Paint();
        redPointPaint.setAntiAlias(true);
        redPointPaint.setStyle(Paint.Style.FILL);
        redPointPaint.setColor(getResources().getColor(R.color.alert));

        recordTimePaint = new Paint();
        recordTimePaint.setAntiAlias(true);
        recordTimePaint.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/DIN_Medium.ttf"));
        recordTimePaint.setColor(getResources().getColor(R.color.black));
        recordTimePaint.setTextSize(getResources().getDimension(R.dimen.font_normal));

        stabilityPaint = new Paint();
        stabilityPaint.setAntiAlias(true);
        stabilityPaint.setStyle(Paint.Style.STROKE);
        stabilityPaint.setStrokeWidth(DipPxConversion.dip2px(getContext(), 2));
        stabilityPaint.setColor(getResources().getColor(R.color.subcolor));

        stabilityPath = new Path();

    }

    // 初始化一些参数
    private void initParam(){
        paddingSmall = getResources().getDimension(R.dimen.padding_small);
        // Example for viewWidth 1000: borders left 86.95, top 57.92, right 913.05 and bottom
        // 855.1, with timeScale1Height 43.48, so secondLength is (855.1 - 57.92 - 43.48) / 5 =
        // 150.74 px and minGridLength is 37.69 px.
        leftBorder = viewWidth * 0.08695f;
        topBorder = viewWidth * 0.05792f;
        rightBorder = viewWidth - leftBorder;
        bottomPanelHeight = viewWidth * 0.1449f;
        bottomBorder = viewWidth - bottomPanelHeight;
        timeScale1Height = viewWidth * 0.04348f;
        secondLength = (bottomBorder - topBorder - timeScale1Height) / 5;
        msLength = secondLength / 1000;
        minGridLength = secondLength / 4;
        // Twenty quarter-second cells equal five seconds, so topGridY is topBorder plus
        // timeScale1Height, 101.4 in the example; it is also the highest y the line may reach.
        topGridY = bottomBorder - (minGridLength * 20);
        // Whole-second ticks start above topBorder and are cut at the clip edge; quarter ticks
        // start 0.01159 of the width above topGridY.
        timeScale1TopY = timeScale1Height;
        timeScale2TopY = bottomBorder - (minGridLength * 20 + viewWidth * 0.01159f);
        // The current time is pinned at the right border, and the grid and the line are placed
        // relative to it.
        currentTimeX = rightBorder;
        Paint.FontMetrics fontMetrics = topTimePaint.getFontMetrics();
        float fontTotalHeight = fontMetrics.bottom - fontMetrics.top;
        float yPos = fontTotalHeight / 2;
        topTimeY = topBorder + yPos;
        // Label baseline: half the font height plus 10 px below topBorder.
        topTimeY += 10;
        // Bars are built only if showVolumeView is true at this point; turning it on later leaves
        // the list empty, and drawVolume then draws nothing.
        if (showVolumeView){
            initVolumeRect();
        }
        recordTimeHeight_X = viewWidth / 2;  //记录时间坐标
        fontMetrics = recordTimePaint.getFontMetrics();
        float baseLineY = fontMetrics.top;
        yPos = (fontMetrics.bottom - baseLineY) / 2;
        recordTimeHeight_Y = bottomBorder + (bottomPanelHeight / 2) + (yPos / 2);  // 面板 中心位置 再往下一点
        // Recomputes ratio now that the grid height is known, whether or not
        // initStabilityViewParam ran earlier.
        ratioCalculate();
    }

    private void initVolumeRect(){
        volumeRectFList.clear();
        int space = DipPxConversion.dip2px(getContext(), 3);
        int baseHeight = DipPxConversion.dip2px(getContext(), 6);
        int volumeWidth = DipPxConversion.dip2px(getContext(), 4);
        int increaseHeight = DipPxConversion.dip2px(getContext(), 3);
        float left;
        float top;
        float right;
        float bottom;
        int i = 0;
        int size = 3;
        // Bars sit side by side from leftBorder with their bottoms aligned; heights grow 6, 9 and
        // 12 dp, each 4 dp wide with 3 dp gaps.
        float volumeView_X = leftBorder;
        float volumeView_Y = bottomBorder + (bottomPanelHeight / 2) + baseHeight;
        while(i < size){
            left = volumeView_X + (i * space) + (i * volumeWidth);
            top = volumeView_Y - ((i * increaseHeight) + baseHeight);
            right = left + volumeWidth;
            bottom = volumeView_Y;

            RectF rect = new RectF(left, top, right, bottom);
            volumeRectFList.add(rect);
            i++;
        }
    }

    @Override
    protected void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // All geometry depends on viewWidth, so it is rebuilt on every surface change.
        initParam();
    }

    @Override
    protected void drawContent(Canvas canvas) {
        if (canvas != null){
            drawBg(canvas);                     // 画背景
            drawGridRegion(canvas);             // 画表格区域
            drawBottomPanel(canvas);            // 画音量 录音红点和计时
        }
    }

    private void drawBg(Canvas canvas){
        canvas.drawColor(getResources().getColor(R.color.white));
    }

    //region 以下代码 是用于画边框、表格、黄线
    private void drawGridRegion(Canvas canvas){
        // save and restore bracket the clip, so the bottom panel drawn next is not clipped.
        canvas.save();
        RectF region = new RectF(leftBorder, topBorder, rightBorder, bottomBorder); // 表格外框区域
        Rect rect = new Rect((int)Math.floor(region.left),(int)Math.floor(region.top),
                (int)Math.ceil(region.right),(int)Math.ceil(region.bottom));
        canvas.clipRect(rect);  //剪枝后，后面的内容 都无法 绘制在该区域以外

        drawGridVertical(canvas);
        drawGridHorizontalLine(canvas);
        drawStability(canvas);

        canvas.restore();
    }

    // 画竖着的线
    private void drawGridVertical(Canvas canvas) {
        // Example: currentTime 3.6 gives num 14 and flooredTime 3500 ms, so the nearest tick to the
        // left is at 3.5 s.
        int num = (int) (currentTime * 1000 / 250);   // 当前时长里 包含 多少个 250ms
        int flooredTime = num * 250;     // 当前时长 按 250ms 向下取整
        float timeStartX = currentTimeX -currentTime * secondLength;  // 箭头末端位置 - 总时长=该处位置刻度的坐标。

        int timeOffset = 0;
        for (int i = 0; i < 100; i++) {     // 为了充满选定区域，该数据取大一点没关系。
            // Tick i stands for time flooredTime - i*250 ms; ticks for negative times are still
            // drawn when the recording is shorter than the visible span.
            float xIndex = timeStartX + (num - i) * 250 * msLength;  // 值越来越小 向左滑动
            if(xIndex < leftBorder - secondLength)	break;// 超出选定区域，无需再画
            timeOffset = flooredTime - i * 250;                // 时间偏移
            // Java's % keeps the sign, so -1000 % 1000 is 0 and negative whole seconds also get
            // long dark lines.
            float startY = ((timeOffset  % 1000 == 0) ? timeScale1TopY : timeScale2TopY);  // 末端位置的Y坐标
            canvas.drawLine(xIndex , startY, xIndex, bottomBorder, (timeOffset % 1000 == 0 ? gridLine1Paint : gridLine2Paint));

            // 画时间
            if(timeOffset >= -750){
                // Combined with the -750 test, only zero and positive whole seconds get a label,
                // written paddingSmall to the right of the line.
                if(timeOffset % 1000 == 0){   //  时间刻度 1秒钟
                    canvas.drawText(TimeUtils.time2Second(timeOffset/1000), xIndex + paddingSmall, topTimeY, topTimePaint);
                }
            }
        }
    }

    // 画水平的线
    private void drawGridHorizontalLine(Canvas canvas) {
        // Draws 21 lines from bottomBorder up to topGridY, one per quarter second of height; every
        // fourth line uses the darker paint.
        int num = 21;
        float yIndex = bottomBorder;
        int i = 0;
        while(i < num){
            yIndex = bottomBorder - (i * minGridLength);
            canvas.drawLine(leftBorder, yIndex, rightBorder , yIndex , (i % 4 == 0 ? gridLine1Paint : gridLine2Paint));
            i++;
        }
    }

    // 计算比重
    private void ratioCalculate(){
        // Example: a grid height of 753.7 px and a range of 30 give 25.12 px per unit.
        ratio = (bottomBorder - (topBorder + timeScale1Height)) / (yMax - yMin);  // 坐标 转换比例
    }

    /**
     * 画黄线
     */
    private void drawStability(Canvas canvas){
        stabilityPath.reset();
        // Iterates a copy, so the loop works on a fixed snapshot of the points.
        ArrayList<TSStabilityPoint> tempStabilityList = new ArrayList<>(stabilityPoints);
        // endY is the y of fluctuation 0, used as the baseline for silent points and for the
        // tails.
        float endY = bottomBorder - (mOffset - yMin) * ratio;
        if (tempStabilityList.size() != 0){
            // x of time zero; a point's x is this plus its time in seconds times secondLength, so
            // the point whose time equals currentTime lands on rightBorder.
            float currentPointX = currentTimeX  - (currentTime * secondLength);
            float lastPointX = 0;
            boolean isFirstPoint = true;
            // 倒序绘制
            for (int i = tempStabilityList.size() - 1;i >= 0;i--){
                TSStabilityPoint stabilityPoint = tempStabilityList.get(i);
                float pointX = currentPointX + stabilityPoint.time * secondLength;
                // The first point left of the border ends the walk; this relies on the points
                // being in time order.
                if (pointX < leftBorder)break;
                lastPointX = pointX;
                float pointY = (stabilityPoint.volume == 0) ? endY : bottomBorder - (stabilityPoint.fluctuation + mOffset - yMin) * ratio;  //坐标点 换算
                // Clamps to the grid top, so large fluctuations draw flat along it; values below
                // the baseline are left to the clip.
                if (pointY < topGridY)pointY = topGridY;
                if (isFirstPoint){
                    stabilityPath.moveTo(pointX, pointY);
                    isFirstPoint = false;
                }else{
                    stabilityPath.lineTo(pointX, pointY);
                }
            }
            // lastPointX holds the x of the oldest point drawn, or 0 if none was; the path then
            // drops to the baseline at time zero and runs left to the border.
            if(lastPointX > leftBorder){
                stabilityPath.lineTo(currentPointX, endY); // 回到时间零点的中线
                stabilityPath.lineTo(leftBorder, endY);    // 延伸到边框对齐点
            }
        }else{
            // With no samples, a flat baseline runs across the grid.
            stabilityPath.moveTo(rightBorder, endY);
            stabilityPath.lineTo(leftBorder, endY);
        }
        canvas.drawPath(stabilityPath, stabilityPaint);
    }

    /**
     * 绘制录音时声控动画及红点闪烁
     */
    protected void drawBottomPanel(Canvas canvas) {
        if(showVolumeView){
            drawVolume(canvas);
        }
        // The text is drawn first because the red dot is placed relative to its left edge.
        float timeX = drawRecordTimeTxt(canvas);
        if (isShowRedPoint){
            drawRedPaint(timeX, canvas);
        }
    }

    private void drawVolume(Canvas canvas){
        int size = volumeRectFList.size();
        for (int index = 0;index < size;index ++){
            // A volume of 2 lights the first two bars; 3 or more lights all three.
            volumeViewPaint.setColor(getResources().getColor((index < volumeCount) ? R.color.maincolor : R.color.spacegray));
            canvas.drawRect(volumeRectFList.get(index), volumeViewPaint);
        }
    }

    private void drawRedPaint(float timeX, Canvas canvas){
        // Example: currentTime 3.4 casts to 3, which is odd, so the dot shows; at 4.2 it is
        // hidden, so the dot blinks once per second.
        if ((int)currentTime % 2 == 1){
            // currentTime 为 当前录音时长 /s，奇数秒显示红点
            float redPointRadii = DipPxConversion.dip2px(getContext(), 5);  //半径
            // A circle 10 dp across, placed paddingSmall to the left of the text and centred on
            // the panel's middle.
            float redPointRadii_X = timeX - (redPointRadii * 2) - paddingSmall;
            float redPointRadii_Y = bottomBorder + (bottomPanelHeight / 2) - redPointRadii;
            RectF redPointRectF = new RectF(redPointRadii_X, redPointRadii_Y,
                    redPointRadii_X + (redPointRadii * 2),redPointRadii_Y + (redPointRadii * 2));
            // 要画的扇形区域
            canvas.drawArc(redPointRectF, 0f, 360f, false, redPointPaint);
        }
    }

    /**
     * X轴居中
     * @return 时间文字的起始 x 坐标
     */
    private float drawRecordTimeTxt(Canvas canvas){
        // Example: a measured width of 40 puts the text's left edge at viewWidth/2 - 20.
        float timeWith = recordTimePaint.measureText((int)currentTime + "s");
        float timeX = recordTimeHeight_X - timeWith / 2;
        canvas.drawText((int)currentTime + "s", timeX, recordTimeHeight_Y, recordTimePaint);
        return timeX;
    }

    @Override
    protected void beforeStop() {}

    /**
     * 设置是否显示 红点标记，默认显示
     */
    public void setShowReadPoint(boolean showRedPoint){
        isShowRedPoint = showRedPoint;
    }

    /**
     * 开始录音
     */
    public void startRecord(){
        startThreadIfDrawThreadNotWorking();
    }

    /**
     * 停止录音
     */
    public void stopRecord(){
        setWait();
        clean();
    }

    /**
     * Resets the time axis to zero and drops all points; volumeCount is left as it is.
     */
    private void clean(){
        currentTime = 0;
        stabilityPoints.clear();
    }


    /**
     * A negative yMin becomes a shift: (30, -15) gives mOffset 15, yMin 0 and yMax 45, so
     * fluctuation 0 sits a third of the way up. For a yMin of 0 or more, mOffset keeps its current
     * value, 15 by default, and is still added to yMax.
     */
    public void initStabilityViewParam(int yMax, int yMin){
        if (yMin < 0){
            mOffset = 0 - yMin;
            this.yMin = 0;
        }else{
            this.yMin = yMin;
        }
        this.yMax = mOffset + yMax;
        ratioCalculate();
    }

    public void setShowVolumeView(boolean show){
        showVolumeView = show;
    }

    public void setStabilityPointInfo(TSStabilityPoint stabilityInfo){
        // currentTime follows the latest point, so points must arrive in increasing time order for
        // the newest to sit at rightBorder.
        stabilityPoints.add(stabilityInfo);
        currentTime = stabilityInfo.time;
        volumeCount = stabilityInfo.volume;
        startThreadIfDrawThreadNotWorking();
    }

    //endregion



}
