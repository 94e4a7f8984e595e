/*
 * Draws a pitch-range chart on a surface view: 85 note rows (C0 to C7 are labelled), register bars
 * on the right, and a pointer bar for the note being sung now. Callers pass the note to
 * setActionGamutNote and how long it has been held to setActionGamutNoteTime. Once a note has been
 * held for COUNT_TIME seconds, GamutRangeInfo widens its min/max range, updates the pass flag of
 * each RangeLineInfo and notifies IRangeChangeListener. onSurfaceChanged computes every layout
 * value and creates gamutRangeInfo, so it must run before drawContent. beforeStop clears the range
 * and re-arms the start() call made on the next duration update.
 */
package com.wu.main.widget.view.gamut;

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
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.dravoza.haochang.tools.others.DipPxConversion;
import com.welrelia.main.TSPitchInfo;
import com.wu.main.R;
import com.wu.main.widget.BaseSurfaceView;

import java.util.ArrayList;

public class GamutView extends BaseSurfaceView {

    /**
     * Seconds a note must be held to count. secondLength is derived from it, so the progress bar
     * runs from centerScaleX to rightScaleX in exactly this time.
     */
    public static final float COUNT_TIME = 0.5f;


    private Paint centerVerticalPaint;

    private Paint linePaint;
    private Paint imaginaryPaint;
    private Paint scaleNamePaint;

    private Paint rangeLinePaint;
    private TextPaint rangeTextPaint;


    private float paddingSmall;
    /**
     * 左侧刻度位置
     */
    private float leftScaleX;
    /**
     * 右侧刻度位置
     */
    private float rightScaleX;
    /**
     * 中心线位置
     */
    private float centerScaleX;
    /**
     * 音阶最大位置
     */
    private float topScaleY;
    /**
     * 底行音阶位置
     */
    private float bottomScaleY;
    /**
     * 音阶名称宽度
     */
    private float scaleNameWidth;
    /**
     * 音阶高度
     */
    private float noteHeight;
    /**
     * 每秒对应的长度
     */
    private float secondLength;
    private GamutRangeInfo gamutRangeInfo;

    /**
     * getYByNote subtracts offset and clamps the result to minValue..maxValue, which gives 85 rows
     * and matches the divisor of 85 in noteHeight; for example, note 24 maps to row 0 and anything
     * at 108 or above maps to row 84.
     */
    public final int maxValue = 84;
    public final int minValue = 0;
    public final int offset = 24;

    private ArrayList<ShowNoteInfo> noteNames;
    private ArrayList<RangeLineInfo> rangeLineInfoList;

    /**
     * Zero means no current note, and drawGamutPointer draws nothing in that case.
     */
    private int actionGamutNote;
    private float gamutPointerLeftX;
    private Paint gamutPointerPaint;
    /**
     * 持续多长时间
     */
    private float actionGamutNoteTime;

    private Paint actionGamutNoteProgressPaint;
    private float actionGamutNoteProgressHeight;

    private Bitmap passBitmap;
    private Paint passBitmapPaint;
    private float passBitmapSize;
    private IRangeChangeListener mRangeChangeListener;
    private float showNoteNameHeight;

    /**
     * 最后发声时间
     */
    public long lastPhonationTime = 0;

    /**
     * True until the first duration update calls start(); beforeStop sets it back to true.
     */
    private boolean first = true;

    private float paddingLarge;

    private float verticalLineWidth;

    public GamutView(Context context) {
        this(context, null);
    }

    public GamutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GamutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.noteNames = new ArrayList<>();
        rangeLineInfoList = new ArrayList<>();
        init();
    }

    /**
     * 初始化成员变量，以及初始化画笔
     */
    private void init() {

        // init scale name paint
        scaleNamePaint = new Paint();
        scaleNamePaint.setAntiAlias(true);
        scaleNamePaint.setTypeface(Typeface.createFromAsset(getContext().getAssets(),
                "fonts/DIN_Medium.ttf"));
        scaleNamePaint.setTextSize(getResources().getDimension(R.dimen.font_minimum));
        scaleNamePaint.setColor(getResources().getColor(R.color.black_normal));
        // The width of the sample label "C6" reserves the label column that leftScaleX and
        // gamutPointerLeftX are placed after.
        scaleNameWidth = scaleNamePaint.measureText("C6");


        // init imaginary paint
        imaginaryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        imaginaryPaint.setAntiAlias(true);
        imaginaryPaint.setStyle(Paint.Style.STROKE);
        // Dashes of 5 px drawn and 4 px skipped, used for the inner note lines.
        PathEffect effects = new DashPathEffect(new float[]{5, 4}, 0);
        imaginaryPaint.setPathEffect(effects);
        imaginaryPaint.setColor(getResources().getColor(R.color.black_min));

        // init line path
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(getResources().getColor(R.color.black_small));
        linePaint.setStrokeWidth(1);


        paddingLarge = getResources().getDimension(R.dimen.padding_large);
        paddingSmall = getResources().getDimension(R.dimen.padding_small);
        verticalLineWidth = DipPxConversion.dip2px(getContext(), 3);

        centerVerticalPaint = new Paint();
        centerVerticalPaint.setAntiAlias(true);
        centerVerticalPaint.setColor(getResources().getColor(R.color.subcolor));
        centerVerticalPaint.setStrokeWidth(DipPxConversion.dip2px(getContext(), 1));


        rangeLinePaint = new Paint();
        rangeLinePaint.setAntiAlias(true);
        rangeLinePaint.setStrokeWidth(DipPxConversion.dip2px(getContext(), 3));
        rangeLinePaint.setStrokeCap(Paint.Cap.ROUND);

        rangeTextPaint = new TextPaint();
        rangeTextPaint.setTextSize(getResources().getDimension(R.dimen.font_minimum));
        rangeTextPaint.setAntiAlias(true);
        rangeTextPaint.setColor(getResources().getColor(R.color.black_min));
        rangeTextPaint.setTypeface(Typeface.DEFAULT_BOLD);

        gamutPointerPaint = new Paint();
        gamutPointerPaint.setAntiAlias(true);
        gamutPointerPaint.setColor(getResources().getColor(R.color.maincolor));


        // The pointer stub runs from here to leftScaleX, which uses the larger padding, so a short
        // marker shows beside the labels.
        gamutPointerLeftX = scaleNameWidth + getResources().getDimension(R.dimen.padding_small);

        actionGamutNoteProgressHeight = DipPxConversion.dip2px(getContext(), 10);
        actionGamutNoteProgressPaint = new Paint();
        actionGamutNoteProgressPaint.setAntiAlias(true);
        actionGamutNoteProgressPaint.setStyle(Paint.Style.FILL);
        actionGamutNoteProgressPaint.setColor(getResources().getColor(R.color.maincolor_small));

        passBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.teat_range_pass);
        // Only the width is read; drawGamutPointer also uses it as the height when centering the
        // icon.
        passBitmapSize = passBitmap.getWidth();

        passBitmapPaint = new Paint();
        passBitmapPaint.setAntiAlias(true);

    }


    @Override
    protected void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Example: viewWidth 1000, paddingLarge 30 and scaleNameWidth 20 give leftScaleX 50,
        // rightScaleX 950*0.47+50 = 496.5, centerScaleX 273.25 and secondLength (496.5-273.25)/0.5
        // = 446.5 px per second.
        leftScaleX = paddingLarge + scaleNameWidth;
        rightScaleX = (viewWidth - leftScaleX) * 0.47f + leftScaleX;
        centerScaleX = leftScaleX + (rightScaleX - leftScaleX) / 2;
        // 85 equal rows, with 10 px of the height held back.
        noteHeight = (viewHeight - 10) / 85f;
        topScaleY = 0;
        bottomScaleY = viewHeight;
        secondLength = (rightScaleX - centerScaleX) / COUNT_TIME;
        // 计算绘制文字时的偏移
        Paint.FontMetrics fm = scaleNamePaint.getFontMetrics();
        float ttop = fm.top;//基线到字体上边框的距离
        float tbottom = fm.bottom;//基线到字体下边框的距离
        // Half the font's line height; ShowNoteInfo adds half of this to a line's y so the label
        // sits roughly centred on the line.
        showNoteNameHeight = (tbottom - ttop) / 2;
        // 首尾两行用实线，其余用虚线
        noteNames.clear();
        // The outer rows C0 and C7 are solid and run the full view width; the inner rows are
        // dashed and stop at rightScaleX.
        noteNames.add(new ShowNoteInfo("C0", viewWidth, linePaint));
        noteNames.add(new ShowNoteInfo("C1", rightScaleX, imaginaryPaint));
        noteNames.add(new ShowNoteInfo("C2", rightScaleX, imaginaryPaint));
        noteNames.add(new ShowNoteInfo("C3", rightScaleX, imaginaryPaint));
        noteNames.add(new ShowNoteInfo("C4", rightScaleX, imaginaryPaint));
        noteNames.add(new ShowNoteInfo("C5", rightScaleX, imaginaryPaint));
        noteNames.add(new ShowNoteInfo("C6", rightScaleX, imaginaryPaint));
        noteNames.add(new ShowNoteInfo("C7", viewWidth, linePaint));

        rangeLineInfoList.clear();
        // The area right of rightScaleX is split into thirds, with one bar near the right end of
        // each third; with rightScaleX 496.5 and width 1000 each third is 167.8, so the bars sit
        // at about 634.3, 802.2 and 970.0 once paddingLarge 30 is subtracted.
        float baseLineLength = viewWidth - rightScaleX;
        float oneThirdRange = baseLineLength / 3;
        float baseOffset = oneThirdRange + rightScaleX;
        baseOffset -= paddingLarge;
        // The last argument is how many notes of the sung range must overlap this register before
        // its bar lights up.
        rangeLineInfoList.add(new RangeLineInfo(1, TSPitchInfo.note4Key("C0"), TSPitchInfo.note4Key("B2"), "低音区", baseOffset, 22));
        baseOffset += oneThirdRange;
        rangeLineInfoList.add(new RangeLineInfo(2, TSPitchInfo.note4Key("C3"), TSPitchInfo.note4Key("F#5"), "中音区", baseOffset, 25));
        baseOffset += oneThirdRange;
        rangeLineInfoList.add(new RangeLineInfo(3, TSPitchInfo.note4Key("G5"), TSPitchInfo.note4Key("C7"), "高音区", baseOffset, 14));

        // The pointer stub's stroke is exactly one row tall.
        gamutPointerPaint.setStrokeWidth(noteHeight);
        // RangeLineInfo objects were just rebuilt with isPass false, so a range that already spans
        // 20 or more notes is re-applied to them here.
        if (gamutRangeInfo == null) {
            gamutRangeInfo = new GamutRangeInfo();
        } else if (gamutRangeInfo.maxNote - gamutRangeInfo.minNote >= 20) {
            gamutRangeInfo.passRange();
        }
    }

    @Override
    protected void drawContent(Canvas canvas) {
        // Paint order matters: the background first, then the grid and the register bars, then the
        // range box, with the pointer on top.
        drawBg(canvas);
        drawLinAndNoteName(canvas);
        rangeLine(canvas);
        gamutRangeInfo.drawRange(canvas);

        drawGamutPointer(canvas);

    }

    @Override
    protected void beforeStop() {
        first = true;
        if (gamutRangeInfo != null) {
            gamutRangeInfo.reset();
        }
    }

    private void drawBg(Canvas canvas) {
        canvas.drawColor(getResources().getColor(R.color.white));
    }

    private void drawLinAndNoteName(Canvas canvas) {
        for (ShowNoteInfo noteInfo : noteNames) {
            canvas.drawText(noteInfo.name, 0, noteInfo.baseLineY, scaleNamePaint);
            canvas.drawPath(noteInfo.imaginaryPath, noteInfo.mLinePaint);
        }
        // The vertical line at rightScaleX runs from the C7 row down to the centre of the bottom
        // row; getCenterLineX reports this x.
        canvas.drawLine(rightScaleX, getYByNote(TSPitchInfo.note4Key("C7")), rightScaleX, (bottomScaleY - noteHeight / 2), centerVerticalPaint);

    }

    /**
     * 范围标识线
     */
    private void rangeLine(Canvas canvas) {
        for (RangeLineInfo rangeLineInfo : rangeLineInfoList) {
            rangeLineInfo.drawInfo(canvas);
        }
    }

    /**
     * 最新音阶线
     */
    private void drawGamutPointer(Canvas canvas) {
        // Skipped when there is no note, or when no duration update has arrived in the last 200
        // ms, so the pointer vanishes soon after singing stops.
        if (actionGamutNote == 0 || System.currentTimeMillis() - lastPhonationTime > 200) {
            return;
        }
        float y = getYByNote(actionGamutNote);
        canvas.drawLine(gamutPointerLeftX, y, leftScaleX, y, gamutPointerPaint);

        float rightX;
        // At time 0 the bar already reaches centerScaleX, then it grows by secondLength per
        // second; for example, 0.25 s gives 273.25+0.25*446.5 = 384.9, capped at rightScaleX.
        if (actionGamutNoteTime > COUNT_TIME) {
            rightX = rightScaleX;
        } else {
            rightX = centerScaleX + (actionGamutNoteTime * secondLength);
        }
        RectF rect = new RectF(leftScaleX, y - actionGamutNoteProgressHeight / 2, rightX, y + actionGamutNoteProgressHeight / 2);
        canvas.drawRoundRect(rect, actionGamutNoteProgressHeight / 2, actionGamutNoteProgressHeight / 2, actionGamutNoteProgressPaint);

        // The pass icon is centred on the vertical line once the hold time reaches COUNT_TIME.
        if (actionGamutNoteTime >= COUNT_TIME) {
            canvas.drawBitmap(passBitmap, rightScaleX - passBitmapSize / 2, y - passBitmapSize / 2, passBitmapPaint);
        }

    }


    /**
     * 通过音高获取Y轴位置
     *
     * @param note 音高
     */
    private float getYByNote(int note) {
        // The row is clamped and then flipped, because canvas y grows downward; for example, row 6
        // gives y = bottomScaleY - 6.5*noteHeight, the middle of that row.
        int valueForY = note - offset;
        valueForY = valueForY > maxValue ? maxValue : valueForY;
        valueForY = valueForY < minValue ? minValue : valueForY;
        return bottomScaleY - (valueForY) * noteHeight - noteHeight / 2;
    }


    /**
     * 音高与持续时间是分开的
     * 设置音高
     */
    public void setActionGamutNote(int actionGamutNote) {
        // A change of note restarts the bar, so a new note does not inherit the previous note's
        // hold time.
        if (this.actionGamutNote != actionGamutNote) {
            this.actionGamutNoteTime = 0;
        }
        this.actionGamutNote = actionGamutNote;
        startThreadIfDrawThreadNotWorking();
    }

    /**
     * 设置持续多长时间
     */
    public void setActionGamutNoteTime(float actionGamutNoteTime) {
        // The first duration update after creation or after beforeStop starts the surface drawing.
        if (first) {
            start();
            first = false;
        }
        this.lastPhonationTime = System.currentTimeMillis();
        this.actionGamutNoteTime = actionGamutNoteTime;
        // This runs on every update at or past the threshold, so the same note may be completed
        // several times and the listener fires each time.
        if (actionGamutNoteTime >= COUNT_TIME && actionGamutNote > 0) {
            gamutRangeInfo.completeNote(actionGamutNote);
        }
        startThreadIfDrawThreadNotWorking();
    }

    public void setRangeChangeListener(IRangeChangeListener rangeChangeListener) {
        mRangeChangeListener = rangeChangeListener;
    }

    private class RangeLineInfo {
        private int id = 1;
        private float x;
        int minNote;
        int maxNote;
        private float topY;
        private float bottomY;
        private float textX;
        private StaticLayout layout;
        private boolean isPass = false;
        private int charWidth;
        private int normalColor;
        private int passColor;
        private int coincideCount;

        /**
         * The wrap width is one character "男", so the name breaks into about one character per
         * line and reads as vertical text beside the bar.
         */
        RangeLineInfo(int id, int minNote, int maxNote, String name, float x, int coincideCount) {
            charWidth = (int) rangeTextPaint.measureText("男");
            this.id = id;
            this.maxNote = maxNote;
            this.minNote = minNote;
            this.x = x;
            this.coincideCount = coincideCount;
            // The bar's ends are fixed when it is built, so these objects must be created after
            // noteHeight and bottomScaleY are set, as onSurfaceChanged does.
            topY = getYByNote(maxNote);
            bottomY = getYByNote(minNote);
            textX = x - verticalLineWidth - paddingSmall;
            normalColor = getResources().getColor(R.color.black_5);
            layout = new StaticLayout(name, rangeTextPaint, charWidth
                    , Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
            initColor();
        }

        private void initColor() {
            // The id picks the colour used once the bar passes; an unknown id falls back to the
            // colour of id 1.
            switch (id) {
                case 1:
                    passColor = getResources().getColor(R.color.b2);
                    break;
                case 2:
                    passColor = getResources().getColor(R.color.y2);
                    break;
                case 3:
                    passColor = getResources().getColor(R.color.r2);
                    break;
                default:
                    passColor = getResources().getColor(R.color.b2);
                    break;
            }
        }

        void drawInfo(Canvas canvas) {
            rangeLinePaint.setColor(isPass ? passColor : normalColor);
            canvas.drawLine(x, topY, x, bottomY, rangeLinePaint);
            // 文字居中
            canvas.save();
            // Shifts the label so it is centred horizontally on textX and vertically on the middle
            // of the bar.
            canvas.translate(textX - charWidth / 2, topY + (bottomY - topY) / 2 - (layout.getHeight() / 2));
            layout.draw(canvas);
            canvas.restore();
        }

        /**
         * The overlap of the sung range with this register is min(maxNotes) - max(minNotes); for
         * example, a register 10..40 against a sung range 20..50 gives 40-20 = 20, which fails a
         * coincideCount of 22, and ranges that do not overlap give a negative value.
         */
        void isPass(int maxNote, int minNote) {
            int tempMaxNote = maxNote > this.maxNote ? this.maxNote : maxNote;
            int tempMinNote = minNote > this.minNote ? minNote : this.minNote;
            isPass = tempMaxNote - tempMinNote >= coincideCount;
        }


    }

    private class ShowNoteInfo {
        String name;
        int note;

        Path imaginaryPath;
        float baseLineY;
        Paint mLinePaint;

        /**
         * This parameter shadows the outer field, so each row ends at the x passed in (viewWidth
         * or rightScaleX).
         */
        ShowNoteInfo(String name, float rightScaleX, Paint linePaint) {
            this.name = name;
            this.note = TSPitchInfo.note4Key(this.name);
            this.mLinePaint = linePaint;


            imaginaryPath = new Path();
            float y = getYByNote(note);
            imaginaryPath.moveTo(leftScaleX, y);
            imaginaryPath.lineTo(rightScaleX, y);
            this.baseLineY = y + showNoteNameHeight / 2;
        }
    }

    private class GamutRangeInfo {
        /**
         * 当前的最大只和最小值
         */
        private int maxNote = -1;
        private int minNote = -1;
        private Paint rangePaint;
        private Path rangePath;
        private float paddingNormal = getResources().getDimension(R.dimen.padding_normal);
        private float paddingSmall = getResources().getDimension(R.dimen.padding_small);

        /**
         * 范围区内音名的画笔
         */
        private Paint noteNamePaint;


        GamutRangeInfo() {
            rangePaint = new Paint();
            rangePaint.setStyle(Paint.Style.FILL);
            rangePaint.setAntiAlias(true);
            rangePaint.setColor(getResources().getColor(R.color.subcolor_large));
            rangePath = new Path();

            noteNamePaint = new Paint();
            noteNamePaint.setTextSize(getResources().getDimension(R.dimen.font_minimum));
            Typeface font = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
            noteNamePaint.setTypeface(font);
            noteNamePaint.setColor(getResources().getColor(R.color.white));
            noteNamePaint.setTypeface(Typeface.DEFAULT_BOLD);

        }

        /**
         * Called with -1/-1, each isPass computes a negative overlap, so every bar is cleared.
         */
        void reset() {
            maxNote = -1;
            minNote = -1;
            passRange();
        }

        /**
         * The first completed note sets both ends; later notes only widen the range, and pass
         * flags are re-checked only once it spans 20 notes or more.
         */
        void completeNote(int note) {
            if (maxNote == -1) {
                minNote = note;
                maxNote = note;
            } else {
                if (note > maxNote) {
                    maxNote = note;
                } else if (note < minNote) {
                    minNote = note;
                }

                if (maxNote - minNote >= 20) {
                    passRange();
                }
            }
            // The listener receives the range after every completed note, even when the range did
            // not change.
            if (mRangeChangeListener != null) {
                mRangeChangeListener.onRangeChange(maxNote, minNote);
            }

        }

        private void passRange() {
            for (RangeLineInfo rangeLineInfo : rangeLineInfoList) {
                rangeLineInfo.isPass(maxNote, minNote);
            }
        }

        /**
         * 绘制 范围区间 以及 文字
         */
        void drawRange(Canvas canvas) {
            if (maxNote != -1) {
                rangePath.reset();
                float maxNoteY = getYByNote(maxNote);
                float minNoteY = getYByNote(minNote);
                // The box reaches from half a row above the highest note to half a row below the
                // lowest; the radii round only the two left corners, leaving the right edge square
                // against the vertical line.
                RectF rect = new RectF(leftScaleX, maxNoteY - noteHeight / 2, rightScaleX, minNoteY + noteHeight / 2);
                float[] radius = new float[]{20, 20, 0, 0, 0, 0, 20, 20};
                rangePath.addRoundRect(rect, radius, Path.Direction.CCW);
                canvas.drawPath(rangePath, rangePaint);

                // Both note names are drawn only when the range spans at least 4 notes; they are
                // right-aligned, with the highest name just below the top edge and the lowest just
                // above the bottom edge.
                if (maxNote - minNote >= 4) {
                    //画两个音名
                    String maxNoteName = TSPitchInfo.key4Note(maxNote);
                    float maxNameWidth = noteNamePaint.measureText(maxNoteName);
                    float nameX = rightScaleX - paddingNormal - maxNameWidth;
                    Paint.FontMetrics fm = noteNamePaint.getFontMetrics();
                    float ttop = fm.top;//基线到字体上边框的距离
                    float tbottom = fm.bottom;//基线到字体下边框的距离
                    float baseLineMax = maxNoteY + paddingSmall + (tbottom - ttop) / 2;
                    canvas.drawText(maxNoteName, nameX, baseLineMax, noteNamePaint);

                    String minNoteName = TSPitchInfo.key4Note(minNote);
                    float minNameWidth = noteNamePaint.measureText(minNoteName);
                    nameX = rightScaleX - paddingNormal - minNameWidth;
                    float baseLineMin = minNoteY - paddingSmall;
                    canvas.drawText(minNoteName, nameX, baseLineMin, noteNamePaint);
                }

            }
        }
    }


    public interface IRangeChangeListener {
        void onRangeChange(int maxNote, int minNote);
    }

    /**
     * Returns the x of the vertical line at rightScaleX, not centerScaleX.
     */
    public float getCenterLineX() {
        return rightScaleX;
    }
}
