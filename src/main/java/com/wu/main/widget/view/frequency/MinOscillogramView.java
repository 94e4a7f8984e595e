/*
 * Draws a small chart of vertical bars from FrequencyModel samples and can save it as a PNG file.
 * onSizeChanged fixes the margins and vertical scale, setSoundData copies a capped number of
 * samples and derives the horizontal scale, and onDraw paints a white background and then one bar
 * per sample. getImage renders the view into a bitmap; CreateImageHandler then runs createImage
 * through a Task and reports the result to ICreateImageListener through a second Task.
 */
package com.wu.main.widget.view.frequency;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;

import com.dravoza.haochang.tools.others.DipPxConversion;
import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.utils.SDCardUtils;
import com.wu.main.R;
import com.wu.main.tools.haochang.task.ITaskHandler;
import com.wu.main.tools.haochang.task.Task;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 简易频谱图视图
 */

public class MinOscillogramView extends View {

    /**
     * Message codes for CreateImageHandler: CREATE_IMAGE writes the file, CREATE_OVER reports the
     * outcome.
     */
    public static final int CREATE_IMAGE = 512;
    public static final int CREATE_OVER = 513;

    private Paint bgPaint;
    protected Paint mSonogramPaint;
    protected ArrayList<FrequencyModel> buf = new ArrayList<FrequencyModel>();
    private RectF bgRectF;
    private float mWidth;
    private float mHeight;
    private float startX;
    protected float mSonogramBottomY;
    private float totalTime;
    private float startTime;
    private float millisecondLength;
    private float maxValue = 100;
    private float rateY;

    private boolean isVoicePrint = false;
    private Bitmap mBitmap;
    private CreateImageHandler mHandler;
    private ICreateImageListener mListener;
    private String localPath;

    public MinOscillogramView(Context context) {
        super(context);
        init();
    }

    public MinOscillogramView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MinOscillogramView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    private void init() {
        mHandler = new CreateImageHandler();
        mSonogramPaint = new Paint();
        mSonogramPaint.setStyle(Paint.Style.STROKE);
        mSonogramPaint.setAntiAlias(true);
        mSonogramPaint.setColor(getResources().getColor(R.color.maincolor));
        mSonogramPaint.setStrokeWidth(DipPxConversion.dip2px(getContext(), isVoicePrint ? 1 : 3));
        mSonogramPaint.setStrokeCap(Paint.Cap.ROUND);
        bgPaint = new Paint();

        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(getResources().getColor(R.color.white));

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;

        startX = getResources().getDimension(R.dimen.padding_small);
        mSonogramBottomY = (h - getResources().getDimension(R.dimen.padding_small));
        // Value units per pixel over the height left after top and bottom padding; e.g. maxValue
        // 100 and h 220 with padding 10 give 100 / 200 = 0.5, so a value of 40 draws an 80 px bar.
        rateY = maxValue / (mHeight - getResources().getDimension(R.dimen.padding_small) *2);// 每px代表的频率值
        bgRectF = new RectF(0, 0, w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawBg(canvas);
        drawOscillogram(canvas);
    }

    public void setSoundData(@NonNull ArrayList<FrequencyModel> list, boolean isVoicePrint) {
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        isVoicePrint(isVoicePrint);
        buf.clear();
        int index = 0;
        // Keeps only the first 68 samples in voice-print mode or the first 9 otherwise, in list
        // order.
        int count = isVoicePrint ? 68 : 9;
        for (FrequencyModel model : list) {
            if (index >= list.size() || index >= count) {
                break;
            }
            buf.add(model);
            index++;
        }
        // The span runs from the first to the last kept sample, so x positions are measured from
        // the first sample's time.
        totalTime = buf.get(buf.size() - 1).getTime() - buf.get(0).getTime();
        startTime = buf.get(0).getTime();
        // Pixels per time unit across the padded width, using mWidth from the last onSizeChanged;
        // e.g. width 420, padding 10 and a 4 s span give 400 / 4 = 100 px per second.
        millisecondLength = (mWidth - getResources().getDimension(R.dimen.padding_small)* 2) / totalTime;
        invalidate();
    }

    protected void drawBg(Canvas canvas) {
        canvas.drawRect(bgRectF, bgPaint);
    }

    protected void drawOscillogram(Canvas canvas) {
        int i = 0;
        int size = buf.size();

        for (i = 0; i < size; i++) {
            // Continuing the example, a sample 1.5 s after the first lands at x = 10 + 150 = 160.
            // Voice-print bars use db and are centred on mHeight / 2; other bars use value and
            // stand on mSonogramBottomY.
            float x = startX  + (buf.get(i).getTime() - startTime) * millisecondLength;
            float height = isVoicePrint ? buf.get(i).getDb() / rateY : buf.get(i).getValue() / rateY;
            float startY = isVoicePrint ? mHeight / 2 - height / 2 : mSonogramBottomY - height;
            float stopY = isVoicePrint ? mHeight / 2 + height / 2 : mSonogramBottomY;
            canvas.drawLine(x, startY, x, stopY, mSonogramPaint);
        }
    }

    public MinOscillogramView setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        // Divides by the full height without padding; a later onSizeChanged recomputes rateY from
        // the new maxValue with padding.
        rateY = maxValue / mHeight;
        return this;
    }

    public void getImage(String localPath, ICreateImageListener listener) {
        this.localPath = localPath;
        mListener = listener;

        // Draws the view synchronously into an ARGB_8888 bitmap of the current size; the
        // CREATE_IMAGE task later reads mBitmap and localPath from these fields.
        Bitmap bitmap = Bitmap.createBitmap((int)mWidth, (int)mHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        draw(canvas);
        mBitmap = bitmap;
        new Task(CREATE_IMAGE, mHandler).postToBackground();
    }

    /**
     * Writes mBitmap as PNG to localPath (PNG ignores the quality argument 90), then posts
     * CREATE_OVER with the path and whether the file exists; either caught exception posts false
     * instead.
     */
    public void createImage() {
        SDCardUtils.createFile(localPath);
        File file = new File(localPath);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            mBitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
            fos.close();
            file = new File(localPath);
            new Task(CREATE_OVER, mHandler, localPath, file.exists()).postToUI();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            new Task(CREATE_OVER, mHandler, localPath, false).postToUI();
        } catch (IOException e) {
            e.printStackTrace();
            new Task(CREATE_OVER, mHandler, localPath, false).postToUI();
        }
    }

    public interface ICreateImageListener {
        void onSuccess(String localPath);
        void failed();
    }

    class CreateImageHandler implements ITaskHandler {

        @Override
        public void handler(Task task, int msg, Object[] args) {
            switch (msg) {
                case CREATE_IMAGE:
                    createImage();
                    break;
                case CREATE_OVER:
                    if (mListener != null) {
                        // args[1] is the Boolean posted by createImage, parsed back from its
                        // string form; with no listener the result is dropped.
                        if (Boolean.valueOf(args[1].toString())) {
                            mListener.onSuccess((String)args[0]);
                        } else {
                            mListener.failed();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Also resets the bar stroke to 1 dp for voice print or 3 dp otherwise.
     */
    private void isVoicePrint(boolean isVoicePrint) {
        this.isVoicePrint = isVoicePrint;
        mSonogramPaint.setStrokeWidth(DipPxConversion.dip2px(getContext(), isVoicePrint ? 1 : 3));
    }
}
