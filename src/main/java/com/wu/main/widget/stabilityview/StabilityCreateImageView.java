/*
 * Renders a line chart of stability points into an off-screen bitmap and saves it as a PNG at a
 * given path, then reports the result through a listener. setData stores the path, the listener
 * and a copy of the points, invalidates, and posts a CREATE_IMAGE task through postToBackground.
 * CreateImageHandler then runs createImage, which draws the view into an ARGB_8888 bitmap, writes
 * the file, and posts CREATE_OVER through postToUI with the path and whether the file exists. The
 * handler turns that flag into onSuccess or onFailed. The view must already have a size, because
 * the bitmap takes viewWidth and viewHeight from onSizeChanged.
 */
package com.wu.main.widget.stabilityview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.dravoza.haochang.tools.others.DipPxConversion;
import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.utils.SDCardUtils;
import com.welrelia.main.TSStabilityPoint;
import com.wu.main.R;
import com.wu.main.app.config.DeviceConfig;
import com.wu.main.tools.haochang.task.ITaskHandler;
import com.wu.main.tools.haochang.task.Task;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 代码用于 创建稳定度 的图片，并保存到本地
 */
public class StabilityCreateImageView extends View{

    /**
     * Message types that CreateImageHandler switches on: CREATE_IMAGE starts rendering, and
     * CREATE_OVER carries the result back as data, with the path first and the success flag
     * second.
     */
    public static final int CREATE_IMAGE = 0x200;
    public static final int CREATE_OVER = 0x201;

    private Paint mPaint;

    private CreateImageHandler mHandler;
    private String mLocalPath;
    private ICreateImageListener mListener;

    private ArrayList<TSStabilityPoint> stabilityPoints;

    private int viewWidth;
    private int viewHeight;

    /**
     * Value range of the y axis and the shift added to each fluctuation; with the defaults 30, 0
     * and 15, a fluctuation of 0 lands at the vertical middle.
     */
    private int yMax = 30;
    private int yMin = 0;
    private int offset = 15;
    private float ratio;
    /**
     * Pixels per second on the time axis, a fifth of the width, so the view spans five seconds.
     */
    private float secondLength;


    public StabilityCreateImageView(Context context) {
        super(context);
        init();
    }

    public StabilityCreateImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StabilityCreateImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored: width is the display width less a large margin on each
        // side, and height is a fixed 70 dp.
        int width = DeviceConfig.displayWidthPixels() - (getResources().getDimensionPixelOffset(R.dimen.margin_large) * 2);
        setMeasuredDimension(width, DipPxConversion.dip2px(getContext(), 70));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        secondLength = viewWidth / 5;
        initParam();
    }

    /**
     * Sets yMax, then picks a branch by testing the field yMin, not the argument; that field
     * starts at 0, so with that start the given yMin is stored and offset stays 15. ratio is
     * recomputed afterwards.
     */
    public void initView(int yMax, int yMin){
        this.yMax = yMax;
        if (this.yMin < 0){
            offset = 0 - this.yMin;
            this.yMin = 0;
        }else{
            this.yMin = yMin;
        }
        initParam();
    }

    private void init(){
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(getResources().getColor(R.color.subcolor));
        mPaint.setStrokeWidth(DipPxConversion.dip2px(getContext(), 1));

        mHandler = new CreateImageHandler();
    }

    private void initParam(){
        // Example: height 60 with yMax 30 and yMin 0 gives ratio 2, so fluctuation 0 plus offset
        // 15 maps to y 30, the middle.
        ratio = viewHeight / (yMax - yMin);  // 坐标 转换比例
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(getResources().getColor(android.R.color.transparent));
        drawStability(canvas);
    }

    private void drawStability(Canvas canvas){
        if (!CollectionUtils.isEmpty(stabilityPoints)){
            Path path = new Path();
            float endTime;
            int size = stabilityPoints.size();
            endTime = stabilityPoints.get(size - 1).time;  // 最后一个点的时间
            if (endTime > 5){ // 如果结束时间超过了 5秒钟，说明 view 需要滑动 x轴
                float currentTimeX = viewWidth - (secondLength * endTime);  // 时间零点的 x 坐标
                // Walks from the newest point backwards so the path starts at the right edge,
                // where the point at endTime maps to viewWidth. Example: width 500 (secondLength
                // 100) and endTime 7 put time zero at -200 and time 2 at x 0; any earlier point
                // stops the loop.
                for (int i = size - 1;i >= 0;i --){
                    TSStabilityPoint stabilityPoint = stabilityPoints.get(i);
                    float timeX = currentTimeX + (stabilityPoint.time * secondLength);
                    if (timeX < 0)break;
                    float pointY = viewHeight - (stabilityPoint.fluctuation + offset) * ratio;  //坐标点 换算
                    if(i == size -1){
                        path.moveTo(timeX, pointY);
                    }else{
                        path.lineTo(timeX, pointY);
                    }
                }
            }else{
                // Example: width 500 and endTime 3 give firstPointX of 1 second, so the points
                // span x 100 to 400 between a flat centre-line lead-in and tail; points with
                // volume 0 stay on the centre line.
                float centerY = viewHeight / 2;
                // 如果总时间未到5秒，那么所有的点都在 view 中间
                // 第一个点的时间偏移 = (5 - time)/2
                float firstPointX = (5 - endTime) / 2;
                path.moveTo(0, centerY);
                path.lineTo(firstPointX * secondLength, centerY);
                float timeX = 0;
                for (TSStabilityPoint stabilityPoint : stabilityPoints){
                    timeX = (stabilityPoint.time + firstPointX) * secondLength;
                    float pointY = stabilityPoint.volume == 0 ? centerY :
                            viewHeight - (stabilityPoint.fluctuation + offset) * ratio;
                    path.lineTo(timeX, pointY);
                    timeX += 20;  // 最后一个点之后再向右延伸 20 个像素
                }
                // timeX now holds the last point's x plus 20, so the tail starts there.
                path.lineTo(timeX, centerY);
                path.lineTo(viewWidth, centerY);
            }
            canvas.drawPath(path, mPaint);
        }
    }

    /**
     * 调用之后，直接开始 生成图片
     * @param localPath 保存地址
     * @param stabilityPoints 图片数据
     * @param listener 创建成功或失败的监听
     */
    public void setData(String localPath, ArrayList<TSStabilityPoint> stabilityPoints, ICreateImageListener listener){
        mLocalPath = localPath;
        mListener = listener;
        // Copies the list, so later adds or removals on the caller's list do not change the image.
        this.stabilityPoints = new ArrayList<>(stabilityPoints);
        if (CollectionUtils.isEmpty(this.stabilityPoints)){
            if (listener != null) listener.onFailed();
        }else{
            // Redraws on screen; the background task renders its own bitmap separately.
            invalidate();
            new Task(CREATE_IMAGE, mHandler).postToBackground();
        }
    }

    private void createImage(){
        // Uses the size recorded in onSizeChanged; before layout both values are 0, and
        // createBitmap throws IllegalArgumentException for a zero size.
        Bitmap bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // draw runs onDraw into the bitmap canvas, so the file holds the chart path on a
        // transparent background.
        this.draw(canvas);
        SDCardUtils.createFile(mLocalPath);
        File file = new File(mLocalPath);
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
            // Success is judged by whether the file exists after writing; the path and this flag
            // become datas[0] and datas[1].
            new Task(CREATE_OVER, mHandler, mLocalPath, new File(mLocalPath).exists()).postToUI();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // A failure to open or write reports false, so the listener gets onFailed.
            new Task(CREATE_OVER, mHandler, mLocalPath, false).postToUI();
        } catch (IOException e) {
            e.printStackTrace();
            new Task(CREATE_OVER, mHandler, mLocalPath, false).postToUI();
        }
    }


    private class CreateImageHandler implements ITaskHandler{

        @Override
        public void handler(Task task, int msgType, Object[] datas) {
            switch ( msgType ){
                case CREATE_IMAGE:
                    createImage();
                    break;

                case CREATE_OVER:
                    if (mListener != null){
                        // datas[1] is a Boolean, read back through its string form.
                        if (Boolean.valueOf(datas[1].toString())){
                            mListener.onSuccess((String)datas[0]);
                        }else{
                            mListener.onFailed();
                        }
                    }
                    break;
            }
        }
    }

    public interface ICreateImageListener{
        void onSuccess(String url);
        void onFailed();
    }
}
