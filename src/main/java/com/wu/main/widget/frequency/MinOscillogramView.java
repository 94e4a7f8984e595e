/*
 * Draws a small bar chart of FrequencyModel samples on a white background, either as bars rising
 * from a bottom baseline using value, or as thin vertically centred bars using db in voiceprint
 * mode. onSizeChanged sets the drawing area and vertical scale, setSoundData keeps the first few
 * samples and spreads them by time across the inner width, and onDraw paints the background and
 * then the bars. getImage renders the same drawing into a bitmap, which CreateImageHandler's tasks
 * write to a PNG file before telling the listener the outcome.
 */
package com.wu.main.widget.frequency;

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
 * description: 袖珍波形图
 */

public class MinOscillogramView extends View {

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

    /**
     * Task keys: CREATE_IMAGE runs createImage, and CREATE_OVER carries the file path and success
     * flag back to the listener.
     */
    public final static int CREATE_IMAGE = 512;
    public final static int CREATE_OVER = 513;
    private RectF bgRectF;
    private Paint bgPaint;

    private float mWidth;
    private float mHeight;
    private float maxValue = 100;
    private float rateY;
    private float startX;

    protected float mSonogramBottomY;
    protected Paint mSonogramPaint;

    protected ArrayList<FrequencyModel> buf = new ArrayList<>();

    private float totalTime;
    private float startTime;
    private float millisecondLength;
    private boolean isVoicePrint = false;

    private CreateImageHandler mHandler;

    private Bitmap mBitmap;


    /**
     * Description：初始化<br/>
     * if isVoicePrint == true  展示声纹<br/>
     * if isVoicePrint == false 展示波形图<br/>
     *
     * @return void<br/>
     */
    private void init() {
        mHandler = new CreateImageHandler();
        mSonogramPaint = new Paint();
        mSonogramPaint.setStyle(Paint.Style.STROKE);
        mSonogramPaint.setAntiAlias(true);
        mSonogramPaint.setColor(getResources().getColor(R.color.maincolor));
        // isVoicePrint is still false when init runs, so the stroke starts at 3dp until
        // isVoicePrint(boolean) resets it for a data set.
        mSonogramPaint.setStrokeWidth(DipPxConversion.dip2px(getContext(), isVoicePrint ? 1f : 3f));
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
        mSonogramBottomY = h - getResources().getDimension(R.dimen.padding_small);
        // Data units per pixel, so that maxValue fills the height minus top and bottom padding;
        // for example maxValue 100 over 120px with 10px padding gives 1 unit per pixel.
        rateY = maxValue / (mHeight - getResources().getDimension(R.dimen.padding_small) * 2);
        bgRectF = new RectF(0, 0, w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawBg(canvas);
        drawOscillogram(canvas);
    }

    /**
     * Description：设置数据<br/>
     * if isVoicePrint == true  展示声纹<br/>
     * if isVoicePrint == false 展示波形图<br/>
     *
     * @param datas        数据
     * @param isVoicePrint 是否是展示声纹
     * @return void<br/>
     */
    public void setSoundData(@NonNull ArrayList<FrequencyModel> datas,boolean isVoicePrint) {
        // An empty list is ignored entirely: the previous buffer, mode and scale stay as they
        // were.
        if (!CollectionUtils.isEmpty(datas)) {
            isVoicePrint(isVoicePrint);
            buf.clear();
            int count = 0;
            // At most 68 samples are kept in voiceprint mode and 9 otherwise; the loop stops at
            // the cap or at the end of datas, keeping the earliest entries in order.
            int number = isVoicePrint ? 68 : 9;
            for (FrequencyModel model : datas) {
                if (count < datas.size() && count < number) {
                    buf.add(model);
                }else {
                    break;
                }
                count++;
            }
            // The first-to-last time span is spread across the width minus both paddings, so the
            // first bar lands at startX and the last at width minus padding. This uses mWidth from
            // the last onSizeChanged, so the view should be sized before data is set.
            totalTime = buf.get(buf.size() - 1).getTime() - buf.get(0).getTime();
            startTime = buf.get(0).getTime();
            millisecondLength = (mWidth - getResources().getDimension(R.dimen.padding_small) * 2) / totalTime;
            invalidate();
        }
    }

    protected void drawBg(Canvas canvas) {
        canvas.drawRect(bgRectF, bgPaint);
    }

    /**
     * Description：绘制波形图<br/>
     *
     * @param canvas
     * @return void<br/>
     */
    protected void drawOscillogram(Canvas canvas) {
        float x, topY, bottomY;
        int size = buf.size();
        for (int i = 0; i < size; i++) {
            x = startX + (buf.get(i).getTime() - startTime) * millisecondLength;
            float value = isVoicePrint ? buf.get(i).getDb() : buf.get(i).getValue();
            // Data units become pixels through rateY; for example value 50 at 1 unit per pixel
            // gives a 50px bar.
            float barLength = value / rateY;
            // A voiceprint bar is centred vertically with total length barLength. A waveform bar grows
            // upward from the bottom baseline.
            if (isVoicePrint) {
                topY = mHeight / 2 - barLength / 2;
                bottomY = mHeight / 2 + barLength / 2;
            } else {
                topY = mSonogramBottomY - barLength;
                bottomY = mSonogramBottomY;
            }
            canvas.drawLine(x, topY, x, bottomY, mSonogramPaint);
        }
    }


    /**
     * Description：设置最大数值<br/>
     *
     * @param maxValue 最大数值<br/>
     * @return MinOscillogramView<br/>
     */
    public MinOscillogramView setMaxValue(float maxValue) {
        // This rateY uses the full height; the next onSizeChanged replaces it with the padded
        // formula, using this maxValue.
        this.maxValue = maxValue;
        this.rateY = maxValue / mHeight;
        return this;
    }

    /**
     * Description：获得图片<br/>
     *
     * @param fileName 图片储存地址<br/>
     * @param listener 监听<br/>
     * @return void<br/>
     */
    public void getImage(String fileName, ICreateImageListener listener) {
        this.localPath = fileName;
        this.mListener = listener;
        // Draws the whole view, background included, at its current size; the view must already be
        // sized, because createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap((int) mWidth, (int) mHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        this.draw(canvas);
        mBitmap = bitmap;
        // The file write happens in createImage through the CREATE_IMAGE task, which reads the
        // path, listener and bitmap stored above.
        new Task(CREATE_IMAGE, mHandler).postToBackground();
    }

    private ICreateImageListener mListener;
    private String localPath;

    /**
     * Description：Bitmap转化成文件<br/>
     *
     * @return void<br/>
     */
    public void createImage() {
        // Writes mBitmap as a PNG to localPath and posts CREATE_OVER with the path and whether the
        // file now exists; either caught exception posts false instead.
        SDCardUtils.createFile(localPath);
        File file = new File(localPath);
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(file);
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

    class CreateImageHandler implements ITaskHandler {

        @Override
        public void handler(Task task, int key, Object[] datas) {
            switch (key) {
                case CREATE_IMAGE:
                    createImage();
                    break;
                case CREATE_OVER:
                    if (mListener != null) {
                        // datas[1] is the success flag posted by createImage and datas[0] is the
                        // path; with a null listener the result is dropped.
                        if (Boolean.valueOf(datas[1].toString())) {
                            mListener.onSuccess((String) datas[0]);
                        } else {
                            mListener.failed();
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }

    private void isVoicePrint(boolean isVoicePrint) {
        this.isVoicePrint = isVoicePrint;
        mSonogramPaint.setStrokeWidth(DipPxConversion.dip2px(getContext(), isVoicePrint ? 1f : 3f));
    }

    public interface ICreateImageListener {
        void onSuccess(String filePath);

        void failed();
    }
}
