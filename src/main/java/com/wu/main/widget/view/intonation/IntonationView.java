/*
 * Draws a pitch-test ladder of NOTE_SUM rows on a surface, starting at the note passed to
 * setMinNote, with the lowest note at the bottom. onMeasure fixes the geometry (name column, bar
 * span, row height, bottom Y). setMinNote then creates one GamutInfo per row, and each row caches
 * its Y positions from that geometry, while onSurfaceChanged turns mTotalTime into pixels per
 * second. The caller runs a test through setActionNote, setTime, setUserPoint and completeNote,
 * and drawContent reads the fields they set on the surface's draw thread. The row list is guarded
 * by synchronizing on it, and a pointer bitmap with a dashed line follows the latest user pitch.
 */
package com.wu.main.widget.view.intonation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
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
import com.wu.main.app.config.DeviceConfig;
import com.wu.main.widget.BaseSurfaceView;

import java.util.ArrayList;

public class IntonationView extends BaseSurfaceView{
    /**
     * Number of rows in the ladder; setMinNote sets maxNote to minNote + NOTE_SUM - 1, and the
     * row-building loops use it as their count.
     */
    public static final int NOTE_SUM = 13;
    /**
     * Seconds that a full bar stands for; with a 540 px bar span and the default 2 s, secondLength
     * is 270 px per second.
     */
    public float mTotalTime = 2f;
    private  float currentTime ;
    //完成时间
    private long mCompleteTime;
    //动画显示展示时间
    public static final long RESULT_DURATION_TIME = 500;
    /**
     * Corner radius in pixels, shared by the row outlines and the rounded ends of the progress
     * fill.
     */
    private float intonationScopeRadius = 10;
    private float intonationScopeBorderWidth;
    /**
     * 空格
     */
    private float noteSpace;
    private float paddingSmall;
    /**
     * 每个音阶的高度
     */
    private float noteHeight;
    /*
    最低u点y值 最高点y为0
     */
    private float mBottomY;
    /*
    每秒音频对应的宽度
     */
    private float secondLength;
    /*
    最大频率 最小频率
     */
    private  float maxFrequency;
    private  float minFrequency;
    /**
     * 1hz 对应像素
     */
    private float frequencyRatio;
    /**
     * Note range set by setMinNote; getNoteCentreY clamps notes into it, and offsetY equals
     * minNote so that the lowest note maps to row index 0.
     */
    private int maxNote,minNote;
    /**
     * Horizontal span of every bar: the left edge sits after the name column and the right edge
     * before the pointer.
     */
    private float leftRangeX,rightRangeX;
    private float pointerCenterX;
    private int offsetY;
    /**
     * Latest pitch points from setUserPoint; the draw code copies this list before reading it, and
     * drawPointer empties it once the view is idle.
     */
    private ArrayList<TSPitchVoicePointInfo> userPointDataList =  new ArrayList<>();
    private Paint namePaint, activeNamePaint , intonationScopePaint , progressPaint , userPointPaint , pointerPaint,pointerLinePaint;
    private Bitmap passBitmap,missBitmap,badBitmap;
    private float iconSize;
    private Bitmap pointerBitmap;
    private float pointerBitmapWith;
    private float pointerBitmapHeight;
    private ArrayList<GamutInfo> gamutInfoList = new ArrayList<>();

    public IntonationView(Context context) {
        this(context,null);
    }

    public IntonationView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public IntonationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    @Override
    protected void beforeStop() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
//        衡量最大值
        int width = measureHandler((int) (DeviceConfig.displayWidthPixels() * 0.8f), widthMeasureSpec);
        viewWidth = width;
        float noteNameMaxWidth = namePaint.measureText("F#3");
        float padding = getResources().getDimension(R.dimen.padding_large);
        paddingSmall = getResources().getDimension(R.dimen.padding_small);
        noteSpace = paddingSmall;
        // Reserves room for the label "F#3" plus large padding, so note names drawn at x 0 stay
        // clear of the bars.
        leftRangeX = noteNameMaxWidth + padding;
        pointerCenterX = viewWidth - pointerBitmapWith / 2 - paddingSmall;
        rightRangeX = pointerCenterX -pointerBitmapWith / 2 - getResources().getDimension(R.dimen.padding_normal);
        // Row height is a ninth of the bar span: a 540 px span gives 60 px rows, and with 10 px
        // small padding mBottomY = 13*60 + 12*10 + 10 = 910.
        noteHeight = (rightRangeX - leftRangeX) / 9;
        mBottomY = noteHeight * NOTE_SUM + paddingSmall * (NOTE_SUM - 1) + 10;
        //label总高度+底部label高度+上下padding small
        viewHeight = (int) (mBottomY + 35 + pointerBitmapHeight / 2);
        setMeasuredDimension(width, viewHeight);

    }

    /**
     * EXACTLY takes the spec size, AT_MOST caps the default by it (a default of 864 with a limit
     * of 700 gives 700), and UNSPECIFIED keeps the default.
     */
    private int measureHandler(int defaultSize , int measureSpec){
        int result = defaultSize;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if(specMode == MeasureSpec.EXACTLY){
            result = specSize;
        }else if(specMode == MeasureSpec.AT_MOST){
            result = Math.min(defaultSize,specSize);
        }

        return result;
    }
    @Override
    protected void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // secondLength is first computed here, after onMeasure has set the bar span.
        initCoordinate();
    }

    @Override
    protected void drawContent(Canvas canvas) {
        // Fills the whole frame with white each pass, so every row and the pointer are redrawn
        // from the current state.
        canvas.drawColor(getResources().getColor(R.color.white));
        // Holding the list's lock keeps reset and setMinNote from changing the list while it is
        // being iterated.
        synchronized (gamutInfoList) {
            for(GamutInfo gamutInfo : gamutInfoList){
                gamutInfo.drawGamutInfo(canvas);
            }
        }
        drawPointer(canvas);
    }

    /**
     * Puts the pointer at the centre of the last user point's row, or at a fixed spot near the
     * bottom when idle. Idle means currentTime is 0 and at least RESULT_DURATION_TIME ms have
     * passed since mCompleteTime; because mCompleteTime starts at 0, this already holds before any
     * note completes, and the point list is then emptied.
     */
    private void drawPointer(Canvas c){
        float pointerLeft = pointerCenterX -pointerBitmapWith / 2;
        float pointerTop = viewHeight - pointerBitmapWith / 2 - 5;
        if (currentTime == 0 && System.currentTimeMillis() - mCompleteTime >= RESULT_DURATION_TIME) {
            userPointDataList.clear();
        } else {
            // Draws from a copy, so replacing or clearing the list during this frame has no effect
            // on it; with no points this method returns before drawing even the pointer.
            ArrayList<TSPitchVoicePointInfo> tempList = new ArrayList<>(userPointDataList);
            if (tempList.size() < 1) {
                return;
            }
            // A last note below minNote leaves the pointer at the bottom; a note above maxNote is
            // clamped to the top row by getNoteCentreY.
            if(tempList.get(tempList.size() -1).note >= minNote) {
                pointerTop = getNoteCentreY(tempList.get(tempList.size() -1).note);
            }

        }
        c.drawBitmap(pointerBitmap,pointerLeft ,pointerTop -pointerBitmapHeight / 2,pointerPaint);
        Path path = new Path();
        // The dashed line runs across the full bar span at the pointer's height.
        path.moveTo(leftRangeX,pointerTop);
        path.lineTo(rightRangeX,pointerTop);
        c.drawPath(path,pointerLinePaint);
    }
        /**
        * 绘制用户行走点
    */
    private void drawUserPoint(Canvas c){

        // Uses the same idle test as drawPointer, emptying the points once the result delay has
        // passed.
        if (currentTime == 0 && System.currentTimeMillis() - mCompleteTime >= RESULT_DURATION_TIME) {
            if (System.currentTimeMillis() - mCompleteTime > RESULT_DURATION_TIME) {
                userPointDataList.clear();
            }
        } else {
            Path pointPath = new Path();
            ArrayList<TSPitchVoicePointInfo> tempList = new ArrayList<>(userPointDataList);
            if (tempList.size() < 1) {
                return ;
            }
            float startX, y;
            float startTime = tempList.get(0).time;
            for (int i = 0, size = tempList.size(); i < size; i++) {
                // X is the point's time since the first point multiplied by secondLength, so at
                // 270 px/s a point 0.5 s after the first sits 135 px right of leftRangeX.
                startX = leftRangeX + (tempList.get(i).time - startTime) * secondLength;
                y = getNoteCentreY(tempList.get(i).note);

                if (i == 0) {
                    pointPath.moveTo(startX, y);
                } else {
                    pointPath.lineTo(startX, y);
                }
            }
            c.drawPath(pointPath, userPointPaint);
        }
    }
    /**
     * Runs in the constructor, before measurement, because onMeasure reads namePaint and the
     * pointer bitmap's size.
     */
    private void initPaint(){
        namePaint = new Paint();
        namePaint.setAntiAlias(true);
        namePaint.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/DIN_Medium.ttf"));
        namePaint.setTextSize(getResources().getDimension(R.dimen.font_min));

        activeNamePaint = new Paint();
        activeNamePaint.setAntiAlias(true);
        activeNamePaint.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/DINPro_Bold.ttf"));
        activeNamePaint.setTextSize(getResources().getDimension(R.dimen.font_normal));
        activeNamePaint.setColor(getResources().getColor(R.color.maincolor));

        intonationScopePaint = new Paint();
        intonationScopePaint.setAntiAlias(true);
        // The assignment also stores the border width, and getNoteCentreY and the row rectangles
        // subtract half of it.
        intonationScopePaint.setStrokeWidth(intonationScopeBorderWidth = DipPxConversion.dip2px(getContext(), 2));
        intonationScopePaint.setStyle(Paint.Style.STROKE);
        intonationScopePaint.setColor(getResources().getColor(R.color.tabbarbackground));

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.FILL);

        userPointPaint = new Paint();
        userPointPaint.setAntiAlias(true);
        userPointPaint.setStyle(Paint.Style.STROKE);
        userPointPaint.setStrokeWidth(DipPxConversion.dip2px(getContext(), 2));
        userPointPaint.setColor(getResources().getColor(R.color.maincolor));
        passBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.test_pass);
        missBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.test_miss);
        badBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.test_fail);
        // The fail icon's width is used to centre all three icons vertically on their row.
        iconSize = badBitmap.getWidth();

        pointerPaint = new Paint();
        pointerPaint.setAntiAlias(true);
        pointerPaint.setStrokeWidth(DipPxConversion.dip2px(getContext(), 1));
        pointerPaint.setColor(getResources().getColor(R.color.subcolor));

        pointerLinePaint =  new Paint();
        pointerLinePaint.setAntiAlias(true);
        pointerLinePaint.setStyle(Paint.Style.STROKE);
        pointerLinePaint.setStrokeWidth(DipPxConversion.dip2px(getContext(), 2));
        pointerLinePaint.setColor(getResources().getColor(R.color.subcolor));
        // Dashes are 8 dp long with 4 dp gaps.
        PathEffect effects = new DashPathEffect(new float[]{DipPxConversion.dip2px(getContext(), 8), DipPxConversion.dip2px(getContext(), 4)}, 0);
        pointerLinePaint.setPathEffect(effects);
        pointerBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.course_sing_point);
        pointerBitmapWith = pointerBitmap.getWidth();
        pointerBitmapHeight = pointerBitmap.getHeight();
    }
    private void initCoordinate(){
        // 每秒对应的像素宽度
        secondLength = (rightRangeX - leftRangeX) / mTotalTime;
    }
    /*
       * 获取频率对应屏幕Y值
       */
    public float getYByFrequency(float frequency) {
//        超出最大频率、最小频率时按最大、最小频率计算
        frequency = frequency > maxFrequency ? maxFrequency : frequency;
        // The frequency is clamped into [minFrequency, maxFrequency] first, so pitches out of
        // range stick to the bottom or top edge.
        frequency = frequency < minFrequency ? minFrequency : frequency;

        frequency = frequency - minFrequency;

        // A linear map where minFrequency gives mBottomY and maxFrequency gives 0, because
        // frequencyRatio is mBottomY divided by the range; a frequency halfway through the range
        // lands at mBottomY / 2.
        return mBottomY - frequencyRatio * frequency;
    }
    /**
     * 获取音符中心Y值
     */
    private float getNoteCentreY(float note){
        note = note > maxNote ? maxNote : note;
        note = note < minNote ? minNote : note;
        // Subtracting offsetY turns the note into a row index k from 0 to 12, with k = 0 for the
        // lowest note.
        note = note - offsetY;
        // Each row steps up by noteHeight plus noteSpace: with noteHeight 60, noteSpace 10,
        // mBottomY 910 and a 4 px border, k = 0 gives 910 - 30 - 2 = 878 and k = 12 gives 910 -
        // 840 - 30 - 2 = 38.
        return mBottomY  - noteHeight * note - noteSpace * note - noteHeight / 2 -intonationScopeBorderWidth /2 ;
    }
    /**
     * Must run after onMeasure, because mBottomY sets frequencyRatio and each new GamutInfo caches
     * its Y positions when created; a call with 48 covers notes 48 to 60.
     */
    public void setMinNote(int note){
        minNote = note;
        maxNote = note + NOTE_SUM - 1;
        offsetY = minNote ;
        maxFrequency = TSPitchInfo.frequency4Note(maxNote);
        minFrequency = TSPitchInfo.frequency4Note(minNote);
        frequencyRatio = mBottomY / (maxFrequency - minFrequency);
        synchronized (gamutInfoList) {
            for(int i = 0 ; i < NOTE_SUM ; i ++){
                gamutInfoList.add(new GamutInfo(note + i));
            }
        }
        refreshView();
    }

    /**
     * Starts a new note: drops the old points, restarts progress at 0 and marks the first matching
     * row active (state 1), leaving the states of other rows as they are; a note with no row
     * changes nothing.
     */
    public void setActionNote( int curNote){
        userPointDataList.clear();
        currentTime = 0;
        for(GamutInfo gamutInfo : gamutInfoList){
            if(gamutInfo.note == curNote){
                gamutInfo.state = 1;
                break;
            }
        }
        startThreadIfDrawThreadNotWorking();
    }

    /**
     * Seconds into the current note; the active row's fill width is this value times secondLength.
     */
    public void setTime(float time){
        currentTime = time;
        startThreadIfDrawThreadNotWorking();

    }
    /**
     * Stores the status code (2, 3 or 4) in the matching row and stamps the time, which opens that
     * row's icon window and, through mCompleteTime, starts the pointer's idle delay.
     */
    public void completeNote(int note , NoteStatus status){
        for(GamutInfo gamutInfo : gamutInfoList){
            if(gamutInfo.note == note){
                gamutInfo.state = status.value;
                gamutInfo.completeTime = System.currentTimeMillis();
                mCompleteTime = gamutInfo.completeTime;
                break;
            }
        }
    }
    /**
     * Uses the same formula as initCoordinate, so a new total takes effect without a surface
     * change.
     */
    public void setTotalTime(float totalTime){
        mTotalTime = totalTime;
        secondLength = (rightRangeX - leftRangeX) / mTotalTime;
    }

    /**
     * Null or empty input is ignored and the old points stay; otherwise a new list is made, so
     * later adds or removes on the caller's list do not reach the drawing.
     */
    public void setUserPoint(ArrayList<TSPitchVoicePointInfo> points){
        if(CollectionUtils.isEmpty(points)){
            return;
        }
        userPointDataList = new ArrayList<>(points);
    }
    /**
     * Replaces every row with a fresh one at state 0 with no completion time, which clears the
     * fills and icons, then zeroes the timing so the pointer goes idle.
     */
    public void reset(){
        userPointDataList.clear();
        synchronized (gamutInfoList) {
            gamutInfoList.clear();
            for(int i= 0 ;i  < NOTE_SUM ; i++){
                gamutInfoList.add(new GamutInfo(minNote + i));
            }
        }
        mCompleteTime = 0;
        currentTime = 0;
        refreshView();
    }


    /**
     * One ladder row: its note, label, cached Y positions and outline rectangle, plus a state (0
     * idle, 1 active, 2 miss, 3 bad, 4 pass, matching the NoteStatus values) and a completion
     * time.
     */
    private class GamutInfo{
        private  int colorNormal;
        private  int textColorMiss;

        private  int colorMiss;
        private  int colorBad;
        private  int textColorBad;
        private  int colorPass;
        private  int textColorPass;
        private int progressColor;
        int state = 0;
        private int note;
        private float topY,centerY,bottomY;
        private String name;
        private RectF borderRectF;
        private float baseY;
        private long completeTime;
        GamutInfo(int note){
            this.note = note;
            name = TSPitchInfo.key4Note(note);
            centerY = getNoteCentreY(note);
            topY  = centerY - noteHeight / 2;
            bottomY = centerY + noteHeight / 2;
            // The baseline is centerY plus a quarter of the font's top-to-bottom height; with top
            // -20 and bottom 5 the height is 25, so baseY = centerY + 6.25.
            Paint.FontMetrics metrics = namePaint.getFontMetrics();
            float fontHeight = metrics.top ;
            fontHeight = metrics.bottom -fontHeight;
            fontHeight = fontHeight / 2;
            this.baseY = centerY + fontHeight / 2  ;
            // The right edge is pulled in by half the stroke width so that the outline stays
            // inside rightRangeX.
            borderRectF = new RectF(leftRangeX,topY, rightRangeX - intonationScopeBorderWidth / 2,bottomY);
            initColor();
        }

        private void initColor(){
            colorNormal = getResources().getColor(R.color.black_small);
            textColorMiss = getResources().getColor(R.color.black_min);

            colorMiss = Color.parseColor("#dedfde");
            colorBad = Color.parseColor("#facada");
            textColorBad =  getResources().getColor(R.color.r2);
            colorPass =   Color.parseColor("#b7ece9");
            textColorPass = getResources().getColor(R.color.subcolor);
            progressColor = getResources().getColor(R.color.tabbarbackground);
        }

        void drawGamutInfo(Canvas c){
            // namePaint is shared by every row, so its colour is set on every draw. The active
            // row uses activeNamePaint and keeps that paint's own colour.
            Paint paint = namePaint;
            switch (state){
                case 0:
                    namePaint.setColor(colorNormal);
                    break;
                case 1:
                    paint  = activeNamePaint;
                    progressPaint.setColor(progressColor);
                    break;

                case 2:
                    namePaint.setColor(textColorMiss);
                    progressPaint.setColor(colorMiss);
                    break;

                case 3:
                    namePaint.setColor(textColorBad);
                    progressPaint.setColor(colorBad);
                    break;

                case 4:
                    namePaint.setColor(textColorPass);
                    progressPaint.setColor(colorPass);
                    break;
                default:
                    namePaint.setColor(colorNormal);
                    break;
            }
            drawProgress(c);
            // Only idle and active rows keep the outline; finished rows show just their fill.
            if(state <= 1){
                c.drawRoundRect(borderRectF,intonationScopeRadius,intonationScopeRadius,intonationScopePaint);
            }
            // For RESULT_DURATION_TIME ms after completion the row shows a result icon instead of
            // its name; completeTime starts at 0, so rows that were never completed show the name.
            if(System.currentTimeMillis() - completeTime > RESULT_DURATION_TIME){
                c.drawText(name,0,baseY,paint);
            }else{
                Bitmap bitmap;
                // State 2 picks the miss icon, state 3 the fail icon, and any other state the pass
                // icon.
                if(state == 2){
                    bitmap = missBitmap;
                }else if(state == 3){
                    bitmap = badBitmap;
                }else {
                    bitmap = passBitmap;
                }
                c.drawBitmap(bitmap,10, centerY - iconSize / 2,progressPaint);
            }
        }

        /**
         * Builds a filled bar from leftRangeX that is rounded on the left. Finished rows use
         * mTotalTime, so their bar is full; the active row uses currentTime, so 1 s at 270 px/s
         * puts the right edge 270 px in. Idle rows draw nothing.
         */
        private void drawProgress(Canvas canvas){
            if(state != 0){
                Path progressPath;
                float progressTime = mTotalTime;
                if(state == 1){
                    progressTime = currentTime;
                }
                progressPath  =new Path();
                RectF progressRectF = new RectF(leftRangeX,topY,leftRangeX + intonationScopeRadius * 2, topY+ intonationScopeRadius * 2);
                // Top-left corner: a quarter arc sweeping 90 degrees from 180.
                progressPath.arcTo(progressRectF,180,90);

                float progressRightX = leftRangeX + secondLength * progressTime;
                // Once the bar reaches rightRangeX it is clamped and given rounded top-right and
                // bottom-right corners that match the outline; before that its right edge is
                // square.
                if(progressRightX >= rightRangeX){
                    progressRightX = rightRangeX;
                    progressRectF.left = progressRightX - intonationScopeBorderWidth / 2 - intonationScopeRadius * 2;
                    progressRectF.right = progressRightX - intonationScopeBorderWidth / 2 ;
                    progressPath.arcTo(progressRectF,270,90);
                    progressRectF.top = bottomY -intonationScopeRadius * 2;
                    progressRectF.bottom = bottomY;
                    progressPath.arcTo(progressRectF,0,90);

                }else{
                    progressPath.lineTo(progressRightX - intonationScopeBorderWidth / 2, topY);
                    progressPath.lineTo(progressRightX - intonationScopeBorderWidth / 2, bottomY);
                }

                // The rectangle moves back to the bottom-left corner for the closing arc from 90
                // to 180 degrees.
                progressRectF.left = leftRangeX;
                progressRectF.right = leftRangeX + intonationScopeRadius * 2;
                progressRectF.top = bottomY -intonationScopeRadius * 2;
                progressRectF.bottom = bottomY;
                progressPath.arcTo(progressRectF,90,90);
                progressPath.close();


                canvas.drawPath(progressPath,progressPaint);
            }
        }
    }
}
