/*
 * Draws an audio waveform strip for playback: vertical amplitude bars on a rounded, clipped band,
 * a progress fill with a drag handle, evaluation labels pinned to time points, and an
 * elapsed/total time readout. The size comes from the display width and viewType in onMeasure.
 * setViewSize derives every band coordinate from it, and initCoordinate turns totalTime into a
 * pixels-per-millisecond ratio that places bars, labels and the progress line. initData waits
 * until the first measure before applying labels and points, because LabelModel fixes its x from
 * ratio when built. setTime moves the progress line while playing. onTouchEvent handles dragging
 * the handle and tapping labels, and reports both through IOnClickListener.
 */
package com.wu.main.widget.view.ask;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dravoza.haochang.tools.others.DipPxConversion;
import com.dravoza.haochang.utils.CollectionUtils;
import com.wu.main.R;
import com.wu.main.app.config.DeviceConfig;
import com.wu.main.app.utils.TimeUtils;
import com.wu.main.model.info.ask.RemarkTagInfo;
import com.wu.main.widget.view.frequency.FrequencyModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 声谱图以时间为横坐标，分贝为纵坐标
 */
public class SpectrogramView extends View
{
    /**
     * White 1dp stroke for the horizontal zero line drawn at centerY across the band.
     */
    private Paint xPaint;
    /**
     * Label title paint; its text size is reset on every label draw, larger for status 1 or 3.
     */
    private Paint labelTextPain;
    private Paint dbPain;
    private Bitmap wellBgBitmap;
    private Bitmap badBgBitmap;
    private Bitmap severityBgBitmap;
    private Bitmap draftBgBitmap;
    private Bitmap wellIconBitmap;
    private Bitmap badIconBitmap;
    private Bitmap severityIconBitmap;
    private Bitmap progressBitmap;
    private Bitmap wellLineBitmap;
    private Bitmap badLineBitmap;
    private Bitmap severityLineBitmap;
    private Bitmap draftLineBitmap;
    private Bitmap wellBgBitmapLarge;
    private Bitmap badBgBitmapLarge;
    private Bitmap severityBgBitmapLarge;
    private Bitmap editBitmap;
    /**
     * Created in setViewSize, so it stays null until the first onMeasure.
     */
    private Progress progress;

    /**
     * 控件宽度 & 高度
     */
    private int width, height;
    /**
     * 进度条到上边、左边、右边、下边的距离
     */
    private float progressTopY, progressLeftX, progressRightX, progressBottomY;
    /**
     * Rounded outline of the band, rebuilt by initSpectrogramRegion; onDraw clips the background,
     * bars and progress fill to it.
     */
    private Path spectrogramBgPath;

    private float radius; // 波形图背景四个角的半径
    /**
     * Amplitude scale: mDbRatio divides the usable band height by this, so a point db of 1.0 fills
     * it.
     */
    private float MAX_DB = 1.0f; // 分贝最大值
    private Paint bottomTextPaint;
    private int progressBitmapWidth;
    private int progressBitmapHeight;
    private float textStartX;
    private float bottomTimeTextY;
    /**
     * Drawn labels, kept in ascending time order by setLabel and addLabel, which also alternate
     * them above and below the band by index.
     */
    private ArrayList<LabelModel> labelList = new ArrayList<>();
    /**
     * Label data handed to initData before the first measure, replayed in onMeasure.
     */
    private ArrayList<RemarkTagInfo> tempLabelList = new ArrayList<>();
    /**
     * Set once a move starting on the drag handle passes 10 px; ACTION_UP then reports
     * onProgressDrag.
     */
    private boolean isDrag;//是否拖动
    private float downX;
    private float downY;
    private float bgBitmapWidth;
    private float bgBitmapHeight;
    private Rect bgRect;
    private Rect bgRectLarge;
    private float largeBgBitmapWidth;
    private float largeBgBitmapHeight;
    /**
     * Pixels per millisecond of audio across the band, set by initCoordinate; zero while totalTime
     * is zero.
     */
    private float ratio;
    private Rect iconRect;
    private float iconBitmapSize;
    /**
     * Vertical centre of the band; the zero line, bars, label dots and the edit icon are all
     * centred on it.
     */
    private float centerY;
    private float lineBitmapWidth;
    private Rect lineRect;
    private float editBitmapSize;
    private IOnClickListener mClickListener;
    private RemarkTagInfo mRemarkTagInfo;
    /**
     * 音频总时长
     */
    private int totalTime;
    /**
     * 音频当前播放时间
     */
    private int currentTime;

    private float paddingNormal;
    private float paddingLarge;
    /**
     * 是否处于拖动进度条的圆点在的矩形内
     */
    private boolean isOnDragBtn;
    /**
     * 音频总时间String
     */
    private String totalTimeStr;
    /**
     * 播放的时候 音频大小是按照分贝最大值计算的 这里算出分贝的比例率
     */
    private float mDbRatio;
    /**
     * 震动点集合
     */
    private ArrayList<FrequencyModel> mPoints;
    /**
     * Points handed to initData before the first measure; after the replay it is swapped for a new
     * list because mPoints then refers to the same list.
     */
    private ArrayList<FrequencyModel> tempPoints;
    private int dp5;
    private int dp10;
    /**
     * 是否点击在标签的矩形内
     */
    private boolean isOnLabel;
    /**
     * Label hit on ACTION_DOWN, reported on ACTION_UP as a click or long click.
     */
    private LabelModel clickLabel;
    /**
     * Wall-clock time of ACTION_DOWN; ACTION_UP uses it to tell a click (under 1000 ms) from a
     * long click.
     */
    private long touchDownTime;
    /**
     * Layout variant from the view_type attribute: 0 puts the band at the bottom with square lower
     * corners and keeps all labels above; 1 hides labels and the time text; 2 centres the band.
     */
    private int viewType = 2;

    /**
     * While false, setTime ignores player updates so a drag in progress is not overwritten; reset
     * on ACTION_UP and ACTION_CANCEL.
     */
    private boolean handlePlayTime = true;

    /**
     * Becomes true after the first onMeasure; until then initData only stores its arguments.
     */
    private boolean onMeasure = false;
    /**
     * True while stored initData arguments wait for onMeasure to apply them.
     */
    private boolean hasTempData = false;

    public SpectrogramView (Context context)
    {
        this(context, null);
    }

    public SpectrogramView (Context context, @Nullable AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public SpectrogramView (Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        mPoints = new ArrayList<>();
        tempPoints = new ArrayList<>();
        spectrogramBgPath = new Path();
        init(context, attrs);
    }

    private void init (Context context, @Nullable AttributeSet attrs)
    {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SpectrogramView);
        // It defaults to type 2 when unset.
        viewType = ta.getInt(R.styleable.SpectrogramView_view_type, 2);
        ta.recycle();

        // Software layer rendering, so the clipPath used in onDraw is applied when drawing.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        paddingNormal = getResources().getDimension(R.dimen.padding_normal);
        paddingLarge = getResources().getDimension(R.dimen.padding_large);
        // Used as the size of the oval for each band corner arc, and also as the label dot radius
        // inside LabelModel's own field.
        radius = DipPxConversion.dip2px(getContext(), 5);
        dp5 = DipPxConversion.dip2px(getContext(), 5);
        dp10 = DipPxConversion.dip2px(getContext(), 10);

        xPaint = new Paint();
        xPaint.setAntiAlias(true);
        xPaint.setColor(getResources().getColor(R.color.white));
        xPaint.setStrokeWidth(DipPxConversion.dip2px(getContext(), 1));

        bottomTextPaint = new Paint();
        bottomTextPaint.setAntiAlias(true);
        bottomTextPaint.setColor(getResources().getColor(R.color.black_min));
        bottomTextPaint.setTextSize(getResources().getDimension(viewType == 0 ? R.dimen.font_tiny : R.dimen.font_small));
        // Width of a fixed template string; the time readout is right-aligned with this width
        // rather than with the actual text width.
        bottomTextWidth = bottomTextPaint.measureText("00:00/00:00");

        labelTextPain = new Paint();
        labelTextPain.setAntiAlias(true);
        labelTextPain.setColor(getResources().getColor(R.color.white));
        labelTextPain.setTypeface(Typeface.DEFAULT_BOLD);
        labelTextPain.setTextSize(getResources().getDimension(R.dimen.font_min));

        dbPain = new Paint();
        dbPain.setAntiAlias(true);
        dbPain.setStrokeWidth(DipPxConversion.dip2px(getContext(), 1));
        dbPain.setColor(getResources().getColor(R.color.white));

        wellBgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.coach_good_bubble);
        badBgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.coach_soso_bubble);
        severityBgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.coach_bad_bubble);
        draftBgBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.coach_editing_bubble);
        wellBgBitmapLarge = BitmapFactory.decodeResource(getResources(), R.drawable.coach_good_bubble_large);
        badBgBitmapLarge = BitmapFactory.decodeResource(getResources(), R.drawable.coach_soso_bubble_large);
        severityBgBitmapLarge = BitmapFactory.decodeResource(getResources(), R.drawable.coach_bad_bubble_large);
        // The good-evaluation large bubble sets the size used for large bubbles of every
        // evaluation.
        largeBgBitmapWidth = wellBgBitmapLarge.getWidth();
        largeBgBitmapHeight = wellBgBitmapLarge.getHeight();
        wellIconBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.coach_good_point);
        badIconBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.coach_soso_point);
        severityIconBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.coach_bad_point);

        wellLineBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.coach_good_line);
        badLineBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.coach_soso_line);
        severityLineBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.coach_bad_line);
        draftLineBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.coach_edit_line);
        editBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.coach_view);

        progressBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.coach_audio_progress);
        progressBitmapWidth = progressBitmap.getWidth();
        progressBitmapHeight = progressBitmap.getHeight();

        iconBitmapSize = DipPxConversion.dip2px(getContext(), 23);
        // Uses the icon width for both sides, so a square source region of the icon is drawn.
        iconRect = new Rect(0, 0, wellIconBitmap.getWidth(), wellIconBitmap.getWidth());
        bgBitmapWidth = wellBgBitmap.getWidth();
        // Drawn height for read labels is a fixed 25dp, not the bitmap's own height; bubbles are
        // stretched to it.
        bgBitmapHeight = DipPxConversion.dip2px(getContext(), 25);
        bgRect = new Rect(0, 0, wellBgBitmap.getWidth(), wellBgBitmap.getHeight());
        bgRectLarge = new Rect(0, 0, wellBgBitmapLarge.getWidth(), wellBgBitmapLarge.getHeight());
        editBitmapSize = editBitmap.getWidth();
        lineBitmapWidth = wellLineBitmap.getWidth();
        lineRect = new Rect(0, 0, wellLineBitmap.getWidth(), wellLineBitmap.getHeight());
    }

    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Width always comes from the display width and ignores the measure spec; height is then a
        // fixed fraction of it.
        width = DeviceConfig.displayWidthPixels();
        // Example at 1080 px width: type 0 gives 442 px, type 1 gives 280 px, type 2 gives 604 px.
        // Any other viewType keeps the previous height, which starts at zero.
        switch (viewType)
        {
            case 0:
                height = (int) (width * 0.41f);
                break;
            case 1:
                height = (int) (width * 0.26f);
                break;
            case 2:
                height = (int) (width * 0.56f);
                break;
        }
        // Must run before the replay below, because initData computes ratio from progressLeftX and
        // progressRightX, which setViewSize sets.
        setViewSize();
        onMeasure = true;
        // Applies data stored by an initData call made before measurement; onMeasure is now true,
        // so this call takes the immediate path.
        if (hasTempData)
        {
            initData(tempLabelList, tempPoints, totalTime);
            hasTempData = false;
            if (!CollectionUtils.isEmpty(tempLabelList))
            {
                tempLabelList.clear();
            }
            if (!CollectionUtils.isEmpty(tempPoints))
            {
                // mPoints 与 tempPoints 是同一个集合，不能清空
                tempPoints = new ArrayList<>();
            }
        }
    }

    /**
     * 设置控件大小
     */
    private void setViewSize ()
    {
        // 控件大小
        setMeasuredDimension(width, height);
        // Band height is 26% of width whatever the view height. Example at width 1080: 280.8 px.
        float bitmapHeight = width * 0.26f;

        // Type 0 puts the band flush with the view bottom. Example: height 442, so centerY = 442 -
        // 140.4 = 301.6 and progressBottomY = 442. Other types centre it, e.g. 604 / 2 = 302.
        if (viewType == 0)
        {
            centerY = height - bitmapHeight / 2;
        } else
        {
            centerY = height / 2f;
        }
        progressLeftX = paddingLarge;
        progressTopY = centerY - bitmapHeight / 2;
        progressRightX = width - paddingLarge;
        progressBottomY = centerY + bitmapHeight / 2;
        // Progress spans the whole view width; the fill to the left of progressLeftX is hidden by
        // the clip path.
        progress = new Progress(0, progressTopY, width, progressBottomY);
        // Pixels per unit of db, leaving 10 px of the band unused. Example: band 280.8 px gives
        // 270.8, so db 0.5 draws a 135.4 px bar centred on centerY.
        mDbRatio = (progressBottomY - progressTopY - 10) / MAX_DB;

        // 底部时间
        Paint.FontMetrics fontMetrics = bottomTextPaint.getFontMetrics();
        // Bottom minus top, minus bottom, equals -top: the distance from the baseline up to the
        // font's top.
        float bottomTextHeight = (fontMetrics.bottom - fontMetrics.top) - fontMetrics.bottom;
        // Baseline of the time text: inside the band above its bottom edge for type 0, otherwise
        // below the band by paddingNormal plus the text height.
        bottomTimeTextY = viewType == 0 ? progressBottomY - paddingNormal : progressBottomY + paddingNormal + bottomTextHeight;
        // Left edge of the time text so that the template width ends at progressRightX (less
        // paddingNormal inside the band for type 0).
        textStartX = viewType == 0 ? progressRightX - bottomTextWidth - paddingNormal : progressRightX - bottomTextWidth;
        initSpectrogramRegion();
    }

    @Override
    public void onDraw (Canvas canvas)
    {
        // ===== 波形图背景和波形 ======
        canvas.save();
        // Clipping keeps the background fill, the bars and the full-width progress bitmap inside
        // the rounded band.
        canvas.clipPath(spectrogramBgPath);
        canvas.drawColor(getResources().getColor(R.color.black_min));

        // 画横线y=0
        canvas.drawLine(progressLeftX, centerY, progressRightX, centerY, xPaint);
        // 画每个点
        if (!CollectionUtils.isEmpty(mPoints))
        {
            // Each point's getTime is in seconds and is multiplied by 1000 to match the
            // millisecond ratio.
            for (FrequencyModel point : mPoints)
            {
                // 计算出点的真实位置
                float pointHeight = point.getDb() * mDbRatio;
                float startY = centerY - pointHeight / 2;
                float stopY = centerY + (pointHeight / 2);
                // Example: band 1000 px, totalTime 200000 ms gives ratio 0.005; a point at 30 s
                // lands 30 * 1000 * 0.005 = 150 px right of progressLeftX.
                float pointX = progressLeftX + (point.getTime() * 1000.0f * ratio);
                canvas.drawLine(pointX, startY, pointX, stopY, dbPain);
            }
        }
        // 进度条
        if (progress != null)
        {
            progress.draw(canvas);
        }
        canvas.restore();

        // Type 1 draws only the band: no labels and no time text.
        if (viewType != 1)
        {
            // ===== 标签 ===
            if (!CollectionUtils.isEmpty(labelList))
            {
                LabelModel drawOnTop = null;
                // The last status-1 (clicked) label found is held back and drawn after the loop,
                // so it sits over its neighbours.
                for (LabelModel label : labelList)
                {
                    if (label.getLabelInfo().getStatus() == 1)
                    {
                        drawOnTop = label;
                    } else
                    {
                        label.draw(canvas);
                    }
                }
                if (drawOnTop != null)
                {
                    drawOnTop.draw(canvas);
                }
            }

            // ===== 底部时间 =====
            String elapsedTime = TimeUtils.time2Second(currentTime / 1000);
            // Shows "00:00" for the total until setTotalTime has produced a string.
            if (TextUtils.isEmpty(totalTimeStr))
            {
                totalTimeStr = "00:00";
            }
            canvas.drawText(elapsedTime + "/" + totalTimeStr, textStartX, bottomTimeTextY, bottomTextPaint);
        }
    }

    /**
     * 设置音频总时长
     *
     * @param time
     */
    public void setTotalTime (int time)
    {
        // Takes milliseconds; the display string gets whole seconds, time / 1000.
        totalTime = time;
        totalTimeStr = TimeUtils.time2Second(time / 1000);
        // Recomputes ratio. Labels already built keep the x they computed earlier, so this must
        // come before building labels.
        initCoordinate();
    }

    /**
     * 获取音频总时长
     *
     * @return
     */
    public int getTotalTime ()
    {
        return totalTime;
    }

    /**
     * 设置波形图的数据
     *
     * @param points 点的集合
     */
    private void setData (ArrayList<FrequencyModel> points)
    {
        // Clears the current list, then adopts the caller's list by reference; a null or empty
        // argument leaves the cleared old list in place.
        mPoints.clear();
        if (!CollectionUtils.isEmpty(points))
        {
            mPoints = points;
        }
    }

    /**
     * 生成波形图背景的裁剪区域
     */
    private void initSpectrogramRegion ()
    {
        // Each corner arc uses a radius-by-radius oval, so the drawn corner curve has half that
        // radius. Arcs go clockwise from the top-left.
        RectF rectF = new RectF(progressLeftX, progressTopY, progressLeftX + radius, progressTopY + radius);
        spectrogramBgPath.reset();
        spectrogramBgPath.addArc(rectF, 180, 90);
        rectF.left = progressRightX - radius;
        rectF.right = progressRightX;
        spectrogramBgPath.arcTo(rectF, 270, 90);
        // Type 0 closes with straight edges, giving square bottom corners on the band that touches
        // the view bottom.
        if (viewType != 0)
        {
            rectF.top = progressBottomY - radius;
            rectF.bottom = progressBottomY;
            spectrogramBgPath.arcTo(rectF, 0, 90);
            rectF.left = progressLeftX;
            rectF.right = progressLeftX + radius;
            spectrogramBgPath.arcTo(rectF, 90, 90);
        } else
        {
            spectrogramBgPath.lineTo(progressRightX, progressBottomY);
            spectrogramBgPath.lineTo(progressLeftX, progressBottomY);
        }
        spectrogramBgPath.close();
    }

    /**
     * 设置时间并重新绘制 单位毫秒
     *
     * @param time
     */
    public void setTime (int time)
    {
        // Milliseconds from the player; ignored while the user drags the handle.
        if (handlePlayTime)
        {
            currentTime = time;
            // Clamps to the end. Example: totalTime 180000 and time 180200 shows 180000.
            if (currentTime > totalTime)
            {
                currentTime = totalTime;
            }
            invalidate();
        }
    }

    public void playComplete ()
    {
        // Jumps to the end even during a drag, since handlePlayTime is not checked.
        currentTime = totalTime;
        invalidate();
    }

    /**
     * 设置进度条和标签的点击事件
     *
     * @param clickListener
     */
    public SpectrogramView setClickListener (IOnClickListener clickListener)
    {

        this.mClickListener = clickListener;
        return this;
    }

    /**
     * Before the first measure, band coordinates and ratio are unknown, so the arguments are
     * stored and onMeasure calls back here.
     */
    public void initData (ArrayList<RemarkTagInfo> labelList, ArrayList<FrequencyModel> dbPoint, int totalTime)
    {
        if (!onMeasure)
        {
            hasTempData = true;
            tempLabelList = labelList;
            tempPoints = dbPoint;
            this.totalTime = totalTime;
        } else
        {
            // Order matters: setTotalTime sets ratio, which each new LabelModel reads to fix its x
            // position.
            setTotalTime(totalTime);
            setLabel(labelList);
            setData(dbPoint);
            // Restarts playback position at zero for the new data.
            currentTime = 0;
            // Redraw is deferred by 100 ms rather than drawn immediately.
            postDelayed(new Runnable()
            {
                @Override
                public void run ()
                {
                    invalidate();
                }
            }, 100);
        }
    }

    /**
     * 设置标签
     */
    private void setLabel (ArrayList<RemarkTagInfo> list)
    {
        labelList.clear();
        if (!CollectionUtils.isEmpty(list))
        {
            // Sorts the caller's list in place by time, ascending.
            Collections.sort(list, new Comparator<RemarkTagInfo>()
            {
                @Override
                public int compare (RemarkTagInfo o1, RemarkTagInfo o2)
                {
                    return o2.getTime() > o1.getTime() ? -1 : 1; // 升序
                }
            });
            int size = list.size();
            for (int i = 0; i < size; ++i)
            {
                RemarkTagInfo remark = list.get(i);
                LabelModel label = new LabelModel(getContext(), remark);
                // Even indexes go above the band, odd ones below. Example: times 3, 8, 12 s go up,
                // down, up.
                label.setUp(i % 2 == 0);
                labelList.add(label);
            }
        }
    }

    /**
     * Replaces any label at the same time, then re-sorts and reassigns up and down positions for
     * every label, so neighbours may switch sides.
     */
    public void addLabel (RemarkTagInfo info)
    {
        LabelModel label = new LabelModel(getContext(), info);
        // 删除同一时间点的标签
        for (LabelModel temp : labelList)
        {
            // Times are compared with exact equality; only the first match is removed, and the
            // loop stops before the list changes further.
            if (temp.getLabelInfo().getTime() == label.getLabelInfo().getTime())
            {
                labelList.remove(temp);
                break;
            }
        }
        labelList.add(label);
        // 先升序
        Collections.sort(labelList, new Comparator<LabelModel>()
        {
            @Override
            public int compare (LabelModel o1, LabelModel o2)
            {
                return o2.getLabelInfo().getTime() > o1.getLabelInfo().getTime() ? -1 : 1;
            }
        });
        // Reassigns alternation after sorting so the new label fits into the up/down pattern.
        for (int i = 0; i < labelList.size(); i++)
        {
            LabelModel labelObj = labelList.get(i);
            if (labelObj != null)
            {
                labelObj.setUp(i % 2 == 0);
            }
        }
        invalidate();

    }

    /**
     * 阅读标签后设置为已读并选中
     *
     * @param info
     */
    public void readRemarkTagInfo (RemarkTagInfo info)
    {
        // Marks the label whose time equals info's time as read and clicked (status 1); every
        // other label is set to status 0, which also clears drafts and edits.
        mRemarkTagInfo = info;
        for (LabelModel labelModel : labelList)
        {
            if (labelModel.getLabelInfo().getTime() == info.getTime())
            {
                labelModel.getLabelInfo().setRead(true);
                labelModel.getLabelInfo().setStatus(1);
            } else
            {
                labelModel.getLabelInfo().setStatus(0);
            }
        }
        invalidate();
    }

    /**
     * 获取当前音频播放时间
     *
     * @return 单位秒
     */
    public float getCurrentTime ()
    {
        return currentTime * 0.001f;
    }

    /**
     * 编辑标签
     *
     * @param time
     */
    public void editLabel (float time)
    {
        // The label at this exact time enters edit status 3; others drop to 0, except drafts
        // (status 2), which are kept.
        for (LabelModel label : labelList)
        {
            if (label.getLabelInfo().getTime() == time)
            {
                label.remarkTagInfo.setStatus(3);
            } else if (label.remarkTagInfo.getStatus() != 2)
            {
                label.remarkTagInfo.setStatus(0);
            }
        }
        invalidate();
    }

    /**
     * 根据总时长计算时间到x坐标的比例
     */
    private void initCoordinate ()
    {
        // A zero total gives ratio 0, so every point, label and the progress line collapse onto
        // progressLeftX.
        if (totalTime != 0)
        {
            // Example: progressLeftX 48, progressRightX 1032, totalTime 246000 ms gives 984 /
            // 246000 = 0.004 px per ms.
            ratio = ((progressRightX - progressLeftX) * 1.0f / (totalTime * 1.0f));
        } else
        {
            ratio = 0.0f;
        }
    }

    @Override
    public boolean onTouchEvent (MotionEvent event)
    {
        // Every gesture is consumed (true is returned), so later events of the gesture keep
        // arriving here.
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                isDrag = false;
                downX = event.getX();
                downY = event.getY();
                touchDownTime = System.currentTimeMillis();

                // 是否按在进度条的拖动区域内
                isOnDragBtn = progress.isOnTouch(downX, downY);
                if (isOnDragBtn)
                {
                    // Stops player updates from moving the line as soon as the handle is pressed.
                    handlePlayTime = false;
                }

                if (!CollectionUtils.isEmpty(labelList))
                {
                    // Counts labels tested without a hit; reaching the list size means none was
                    // hit, and the previous selection is cleared.
                    int index = 0;
                    // Hit-tests a reversed copy, so the label drawn later in list order is tested
                    // first.
                    ArrayList<LabelModel> onTouch = new ArrayList<>();
                    onTouch.addAll(labelList);
                    // 后绘制的标签在上层，优先响应
                    Collections.reverse(onTouch);
                    for (LabelModel label : onTouch)
                    {
                        if (label.isOnTouch(downX, downY))
                        {
                            isOnLabel = true;
                            clickLabel = label;
                            break;
                        } else
                        {
                            index++;
                        }
                    }
                    if (index >= labelList.size())
                    {
                        isOnLabel = false;
                        clickLabel = null;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                float upX = event.getX();
                float upY = event.getY();

                float movedX = Math.abs(upX - downX);
                float movedY = Math.abs(upY - downY);

                // A tap is a release within 10 px of the press in both directions on a label.
                if (movedX <= 10 && movedY <= 10 && (isOnLabel && mClickListener != null))
                {
                    // 标签点击事件
                    long currentTime = System.currentTimeMillis();
                    // Under one second since ACTION_DOWN is a click; anything longer is a long
                    // click.
                    if (currentTime - touchDownTime < 1000) //单击
                    {
                        mClickListener.onLabelClick(clickLabel.getLabelInfo());
                    } else
                    { //长按
                        mClickListener.onLabelLongClick(clickLabel.getLabelInfo());
                    }
                }


                // Reports the millisecond position that the drag left in the currentTime field.
                if (mClickListener != null && isDrag)
                {
                    mClickListener.onProgressDrag(currentTime);
                }

                // 重置拖动状态
                isDrag = false;
                // Playback updates may move the line again after the finger lifts.
                handlePlayTime = true;
                break;
            case MotionEvent.ACTION_CANCEL:
                isDrag = false;
                handlePlayTime = true;
                break;
            case MotionEvent.ACTION_MOVE:

                float moveX = event.getX();
                float moveY = event.getY();

                // Clamps x to the band, so a drag past either end maps to time 0 or totalTime.
                if (moveX < progressLeftX)
                {
                    moveX = progressLeftX;
                }
                if (moveX > progressRightX)
                {
                    moveX = progressRightX;
                }

                float movedx = Math.abs(moveX - downX);
                float movedy = Math.abs(moveY - downY);

                // A mostly horizontal move beyond 10 px stops parent views, such as scrolling
                // containers, from taking the gesture.
                if (movedx > 10 && movedy < 10)
                {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }

                // Only a gesture that started on the handle seeks; moves from elsewhere do not
                // change time.
                if ((movedx > 10 || movedy > 10) && isOnDragBtn)
                { // 从按钮开始滑动，大于最小滑动距离
                    // Inverse of the x mapping. Example: moveX 150 px right of progressLeftX with
                    // ratio 0.005 gives 30000 ms.
                    int time = (int) ((moveX - progressLeftX) / ratio);
                    if (time < 0)
                    {
                        time = 0;
                    }
                    currentTime = time;
                    invalidate();
                    isDrag = true;
                    handlePlayTime = false;
                }

                break;
        }
        return true;
    }

    /**
     * 删除标签
     *
     * @param info
     */
    public void deleteLabel (RemarkTagInfo info)
    {
        // Removes only the first label at info's exact time; the break ends the loop right after
        // the removal.
        for (LabelModel labelModel : labelList)
        {
            if (labelModel.getLabelInfo().getTime() == info.getTime())
            {
                labelList.remove(labelModel);
                break;
            }
        }
        invalidate();
    }

    public void deleteTempLabel ()
    {
        // Removes the first draft label (status 2) only.
        for (LabelModel labelModel : labelList)
        {
            if (labelModel.getLabelInfo().getStatus() == 2)
            {
                labelList.remove(labelModel);
                break;
            }
        }
        invalidate();
    }

    /**
     * 获取标签
     */
    public ArrayList<RemarkTagInfo> getLabel ()
    {
        // Returns a new list holding the same RemarkTagInfo objects, so changes made through them
        // show on the next draw.
        ArrayList<RemarkTagInfo> list = new ArrayList<>();
        if (!CollectionUtils.isEmpty(labelList))
        {
            for (LabelModel labelModel : labelList)
            {
                list.add(labelModel.getLabelInfo());
            }
        }
        return list;
    }

    /**
     * 清除修改过得数据状态为默认
     */
    public void cleanEditStatus ()
    {
        // Returns edit-status labels to normal; drafts and clicked labels keep their status.
        for (LabelModel labelModel : labelList)
        {
            if (labelModel.getLabelInfo().getStatus() == 3)
            {
                labelModel.getLabelInfo().setStatus(0);
            }
        }
        invalidate();
    }

    /**
     * Width of the "00:00/00:00" template in bottomTextPaint, measured in init.
     */
    private float bottomTextWidth;

    /**
     * Progress fill and drag handle. Built in setViewSize to span the full view width; it reads
     * currentTime and ratio from the view on every draw.
     */
    private class Progress
    {
        /**
         * 进度条到上边、左边、右边、下边的距离
         */
        private float topY, leftX, rightX, bottomY;

        float progressX;
        private Paint paint;
        private Paint dragPaint;
        /**
         * 拖拽区域的大小
         */
        private float dragRectFWith;
        /**
         * 拖住区域
         */
        private RectF dragRectF;

        /**
         * The leftX and rightX bounds (0 and width) clamp the fill and the handle; the fill
         * position itself is measured from the view's progressLeftX.
         */
        Progress (float leftX, float topY, float rightX, float bottomY)
        {

            this.topY = topY;
            this.bottomY = bottomY;
            this.leftX = leftX;
            this.rightX = rightX;
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(getResources().getColor(android.R.color.white));
            progressX = 0;
            dragPaint = new Paint();
            dragPaint.setAntiAlias(true);
            dragPaint.setColor(getResources().getColor(R.color.black_normal));
            dragPaint.setStrokeWidth(DipPxConversion.dip2px(getContext(), 0.5f));
            dragRectFWith = DipPxConversion.dip2px(getContext(), 20);
            dragRectF = new RectF(0, topY, dragRectFWith, bottomY);
        }

        private void setTime ()
        {
            // Example: progressLeftX 48, currentTime 30000, ratio 0.004 gives progressX 168.
            progressX = progressLeftX + currentTime * ratio;
            // The cap is the view width, not progressRightX, since rightX is the width passed by
            // setViewSize.
            if (progressX >= rightX)
            {
                progressX = rightX;
            }
            // The handle is dragRectFWith wide, centred on the line and clamped to the bounds.
            // Example: a 60 px handle at progressX 168 spans 138 to 198.
            float left = progressX - dragRectFWith / 2;
            float right = progressX + dragRectFWith / 2;
            if (left < leftX)
            {
                left = leftX;
            }
            if (right > rightX)
            {
                right = rightX;
            }
            dragRectF.left = left;
            dragRectF.right = right;
        }

        void draw (Canvas canvas)
        {
            setTime();
            // The progress bitmap is stretched from the view's left edge to progressX; the band
            // clip hides the part left of progressLeftX.
            RectF rectF = new RectF(leftX, topY, progressX, bottomY);
            Rect rect = new Rect(0, 0, progressBitmapWidth, progressBitmapHeight);
            canvas.drawBitmap(progressBitmap, rect, rectF, paint);
            canvas.drawLine(progressX, topY, progressX, bottomY, dragPaint);
        }

        boolean isOnTouch (float x, float y)
        {
            // Before the first draw the handle rectangle still sits at the left edge, 0 to
            // dragRectFWith.
            return (null == dragRectF) ? false : dragRectF.contains(x, y);
        }

    }

    /**
     * 标签
     */
    private class LabelModel
    {
        /**
         * Shared with the caller; draw reads its status and read flag on every frame, so changes
         * show on the next draw.
         */
        RemarkTagInfo remarkTagInfo;
        /**
         * 图标
         */
        private Bitmap iconBitmap;
        /**
         * 矩形背景
         */
        private Bitmap bgBitmap;
        /**
         * 竖线
         */
        private Bitmap lineBitmap;

        /**
         * 作用：打点 小圆圈
         */
        private Paint paint;
        /**
         * 绘制标签的图片和背景
         */
        private Paint labelPaint;
        private float labelWidth;
        private float labelHeight;
        /**
         * 竖直触摸区域的半宽
         */
        private float rectF2Width;
        /**
         * 打点小圆圈的半径
         */
        private float radius;

        private float x;
        private Context context;

        boolean isUp = true;

        /**
         * 标签状态 0=正常 1=点击 2=草稿 3=编辑
         */
        int labelStatus = 0;
        private RectF touchRectF1;
        private RectF touchRectF2;

        LabelModel (Context context, RemarkTagInfo info)
        {
            this.remarkTagInfo = info;
            this.context = context;
            labelWidth = DipPxConversion.dip2px(context, 27);
            // Read labels use the 25dp bubble height; unread labels use the 23dp icon size.
            labelHeight = info.isRead() ? bgBitmapHeight : iconBitmapSize;
            rectF2Width = DipPxConversion.dip2px(context, 3);
            radius = DipPxConversion.dip2px(context, 2);
            // Fixed once from the ratio at construction; a later change to ratio does not move
            // existing labels.
            x = progressLeftX + (info.getTime() * 1000.0f * ratio);
            initPaint();
        }

        void setUp (boolean up)
        {
            this.isUp = up;
        }

        private void initPaint ()
        {
            paint = new Paint();
            paint.setStrokeWidth(DipPxConversion.dip2px(context, 1));
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            labelPaint = new Paint();
            labelPaint.setAntiAlias(true);
            labelPaint.setStrokeWidth(DipPxConversion.dip2px(context, 1));
            labelPaint.setStyle(Paint.Style.FILL);
        }

        /**
         * Draft status 2 swaps in the draft bubble and line and does not change the icon. Statuses
         * 1 and 3 use the large bubble for the evaluation; colours come from the evaluation.
         */
        void initBitmap ()
        {
            if (labelStatus == 2)
            {
                bgBitmap = draftBgBitmap;
                lineBitmap = draftLineBitmap;
            } else if (null != remarkTagInfo.getEvaluation())
            {
                switch (remarkTagInfo.getEvaluation())
                {
                    case good:
                        bgBitmap = (labelStatus == 1 || labelStatus == 3) ? wellBgBitmapLarge : wellBgBitmap;
                        iconBitmap = wellIconBitmap;
                        lineBitmap = wellLineBitmap;
                        break;
                    case bad:
                        bgBitmap = (labelStatus == 1 || labelStatus == 3) ? badBgBitmapLarge : badBgBitmap;
                        iconBitmap = badIconBitmap;
                        lineBitmap = badLineBitmap;
                        break;
                    case worse:
                        bgBitmap = (labelStatus == 1 || labelStatus == 3) ? severityBgBitmapLarge : severityBgBitmap;
                        iconBitmap = severityIconBitmap;
                        lineBitmap = severityLineBitmap;
                        break;
                }
                paint.setColor(context.getResources().getColor(remarkTagInfo.getEvaluation().getLabelColorResId()));
                labelPaint.setColor(context.getResources().getColor(remarkTagInfo.getEvaluation().getLabelColorResId()));
            }
        }

        void draw (Canvas canvas)
        {
            // Status is re-read from the info each frame, so the status setters only need
            // invalidate to take effect.
            labelStatus = remarkTagInfo.getStatus();
            initBitmap();
            // Type 0 keeps every label above the band, whatever its alternation.
            boolean labelIsUp = isUp || viewType == 0;

            float labelTopY;  //标签矩形顶部y坐标
            float labelBottomY;//标签矩形底部y坐标
            // Clicked or edited labels use the large bubble height.
            float realBottomHeight = (labelStatus == 1 || labelStatus == 3) ? largeBgBitmapHeight : labelHeight;
            // An up label hangs from the view top; a down label sits on the view bottom.
            labelTopY = labelIsUp ? 0 : height - realBottomHeight;
            labelBottomY = labelIsUp ? realBottomHeight : height;

            float lineTopY;
            float lineBottomY;
            // The line runs from the middle of the label to the dot and overlaps it by 8 px.
            // Example: bubble 75 px, centerY 302, radius 6 gives 37.5 to 304.
            lineTopY = labelIsUp ? realBottomHeight / 2 : centerY + radius - 8;
            lineBottomY = labelIsUp ? centerY - radius + 8 : height - realBottomHeight / 2;

            // Dot outline on the zero line at the label's time.
            RectF rectF0 = new RectF(x - radius, centerY - radius, x + radius, centerY + radius);
            canvas.drawArc(rectF0, 0, 360, false, paint);

            // Line bitmap stretched between lineTopY and lineBottomY, shifted 2 px left of x.
            RectF rectF2 = new RectF(x - (lineBitmapWidth / 2) - 2, lineTopY, x + (lineBitmapWidth / 2) - 2, lineBottomY);
            canvas.drawBitmap(lineBitmap, lineRect, rectF2, labelPaint);

            if (remarkTagInfo.isRead())
            {
                Rect bitmapRect;
                float scaleWidth;
                if (labelStatus == 1 || labelStatus == 3)
                {
                    bitmapRect = bgRectLarge;
                    scaleWidth = largeBgBitmapWidth;
                } else
                {
                    scaleWidth = bgBitmapWidth;
                    bitmapRect = bgRect;
                }


                // Read drafts show the draft bubble scaled to the bubble width.
                if (labelStatus == 2)
                {
                    RectF rectF1 = new RectF(x - scaleWidth / 2, labelTopY, x + scaleWidth / 2, labelBottomY);
                    canvas.drawBitmap(bgBitmap, bitmapRect, rectF1, labelPaint);
                }


                // Read labels with status 0, 1 or 3 draw a nine-patch bubble sized to the title.
                if (labelStatus == 0 || labelStatus == 1 || labelStatus == 3)
                {
                    labelTextPain.setTextSize(getResources().getDimension((labelStatus == 1 || labelStatus == 3) ? R.dimen.font_small : R.dimen.font_min));
                    String title = remarkTagInfo.getType();
                    float textWidth = labelTextPain.measureText(title);
                    Paint.FontMetrics metrics = labelTextPain.getFontMetrics();
                    // With descent subtracted, this equals -ascent, the height above the baseline.
                    float textHeight = (metrics.descent - metrics.ascent) - metrics.descent;
                    // Baseline that centres the text's ascent height vertically in the label box,
                    // raised by 1 px.
                    float y = labelBottomY - (labelBottomY - labelTopY) / 2 + textHeight / 2 - 1;
                    // Bubble spans the title width plus 10dp on each side, centred on x.
                    Rect r = new Rect((int) (x - textWidth / 2 - DipPxConversion.dip2px(getContext(), 10)), (int) labelTopY, (int) (x + textWidth / 2 + DipPxConversion.dip2px(getContext(), 10)), (int) labelBottomY);
                    NinePatch patch = new NinePatch(bgBitmap, bgBitmap.getNinePatchChunk(), null);
                    patch.draw(canvas, r, labelPaint);
                    // The touch area uses this width, so it follows the last drawn title.
                    labelWidth = textWidth + DipPxConversion.dip2px(getContext(), 20);
                    canvas.drawText(title, x - textWidth / 2, y, labelTextPain);
                }
            } else
            {
                // 未读标签只显示图标
                RectF rectF1 = new RectF(x - iconBitmapSize / 2, labelTopY, x + iconBitmapSize / 2, labelBottomY);
                // The evaluation icon is scaled to iconBitmapSize wide by the label height.
                canvas.drawBitmap(iconBitmap, iconRect, rectF1, labelPaint);
            }

            // Edit mode adds the edit icon centred on the dot.
            if (labelStatus == 3)
            {
                canvas.drawBitmap(editBitmap, x - editBitmapSize / 2, centerY - editBitmapSize / 2, paint);
            }
            // Tap area: labelWidth plus 20dp margin on each side, 55dp tall from the label top. It
            // only exists after the label has been drawn once.
            float left1 = x - labelWidth / 2 - DipPxConversion.dip2px(context, 20);
            touchRectF1 = new RectF(left1, labelTopY, left1 + labelWidth + DipPxConversion.dip2px(context, 40), labelTopY + DipPxConversion.dip2px(context, 55));
            touchRectF2 = new RectF(x - rectF2Width, labelTopY, x + rectF2Width, lineBottomY);
        }

        RemarkTagInfo getLabelInfo ()
        {
            return remarkTagInfo;
        }

        /**
         * False until draw has created the touch rectangle.
         */
        private boolean isOnTouch (float x, float y)
        {
            return null == touchRectF1 ? false : touchRectF1.contains(x, y);
        }

    }

    /**
     * interface:标签或者进度条点击事件
     */

    public interface IOnClickListener
    {
        /**
         * Tap on a label released within one second and within 10 px of the press.
         */
        void onLabelClick (RemarkTagInfo label);

        /**
         * Press on a label held for one second or more without moving beyond 10 px.
         */
        void onLabelLongClick (RemarkTagInfo label);

        /**
         * Sent on release after a handle drag, with the new position in milliseconds.
         */
        void onProgressDrag (long currentTime);
    }
}
