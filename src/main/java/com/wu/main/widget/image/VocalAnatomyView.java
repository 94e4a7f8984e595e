/*
 * Displays up to four body-part panels, each with an animated wave, a line, an optional diagonal
 * and name and description texts. init binds the views into arrays indexed 0 head, 1 neck, 2
 * belly, 3 chest, gives each part its default colors and hides every panel. setData stores a
 * DiagnoseInfo list and may call refreshView, which shows the panel at index getId()-1 for each
 * entry, turns it green, fills its texts and records the three layers of its wave background. A
 * Timer then posts a phase message every 300 ms, and the Handler sets those layers' alpha on its
 * own thread so the waves light up cumulatively. The timer is cancelled when refreshView starts a
 * new one and when the view is detached.
 */
package com.wu.main.widget.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.model.info.ask.BodyPartsEnum;
import com.wu.main.model.info.ask.DiagnoseInfo;
import com.wu.main.widget.view.DiagonalView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class VocalAnatomyView extends FrameLayout {
    /**
     * Last list passed to setData; it is kept even when isShow is false.
     */
    private List<DiagnoseInfo> list;
    /**
     * Holds at most one running timer; refreshView cancels the old one before creating a new one.
     */
    private Timer timer;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the view, so the timer
     * thread posts messages here instead of changing drawables itself.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Phase 0 makes only layer 1 opaque, phase 1 layers 1 and 2, phase 2 all three; null
            // entries are panels whose layers refreshView has not recorded.
            switch (msg.what) {
                case 0:
                    for (Drawable d : waveDrawables1) {
                        if (d != null) {
                            d.setAlpha(255);
                        }
                    }
                    for (Drawable d : waveDrawables2) {
                        if (d != null) {
                            d.setAlpha(0);
                        }
                    }
                    for (Drawable d : waveDrawables3) {
                        if (d != null) {
                            d.setAlpha(0);
                        }
                    }
                    break;
                case 1:
                    for (Drawable d : waveDrawables1) {
                        if (d != null) {
                            d.setAlpha(255);
                        }
                    }
                    for (Drawable d : waveDrawables2) {
                        if (d != null) {
                            d.setAlpha(255);
                        }
                    }
                    for (Drawable d : waveDrawables3) {
                        if (d != null) {
                            d.setAlpha(0);
                        }
                    }
                    break;
                case 2:
                    for (Drawable d : waveDrawables1) {
                        if (d != null) {
                            d.setAlpha(255);
                        }
                    }
                    for (Drawable d : waveDrawables2) {
                        if (d != null) {
                            d.setAlpha(255);
                        }
                    }
                    for (Drawable d : waveDrawables3) {
                        if (d != null) {
                            d.setAlpha(255);
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Tick counter incremented on the timer thread; it is never reset, so the phase continues
     * across refreshes.
     */
    int sort = 0;
    /**
     * Each array below is indexed by body part as bound in init; the neck has no diagonal, so
     * diagonalViews[1] stays null and every access to it is guarded.
     */
    private View[] bodyViews = new View[4];
    private View[] waveViews = new View[4];
    private View[] lineViews = new View[4];
    private DiagonalView[] diagonalViews = new DiagonalView[4];
    private BaseTextView[] nameViews = new BaseTextView[4];
    private BaseTextView[] disViews = new BaseTextView[4];
    /**
     * Wave layers wave1, wave2 and wave3 for each part, filled only in refreshView.
     */
    private Drawable[] waveDrawables1 = new Drawable[4];
    private Drawable[] waveDrawables2 = new Drawable[4];
    private Drawable[] waveDrawables3 = new Drawable[4];

    /**
     * The other constructors chain here, so init runs exactly once.
     */
    public VocalAnatomyView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * 构造函数
     *
     * @param context
     */
    public VocalAnatomyView(@NonNull Context context) {
        this(context, null);
    }

    public VocalAnatomyView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 初始化
     *
     * @param context
     */
    private void init(Context context) {
        // Default colors: head r1 with a red wave, neck g2 with a green wave, belly and chest y1
        // with yellow waves; chest is bound before belly, but the index, not the order, decides
        // each part's slot.
        LayoutInflater.from(context).inflate(R.layout.layout_vocal_anatomy, this, true);
        bodyViews[0] = findViewById(R.id.header_layout);
        waveViews[0] = findViewById(R.id.header_wave);
        lineViews[0] = findViewById(R.id.header_line);
        diagonalViews[0] = (DiagonalView) findViewById(R.id.header_diagonal);
        waveViews[0].setBackgroundResource(R.drawable.shape_wave_r);
        lineViews[0].setBackgroundResource(R.color.r1);
        diagonalViews[0].setColor(R.color.r1);
        nameViews[0] = (BaseTextView) findViewById(R.id.header_name_tv);
        disViews[0] = (BaseTextView) findViewById(R.id.header_dis_tv);

        bodyViews[1] = findViewById(R.id.neck_layout);
        waveViews[1] = findViewById(R.id.neck_wave);
        lineViews[1] = findViewById(R.id.neck_line);
        diagonalViews[1] = null;
        waveViews[1].setBackgroundResource(R.drawable.shape_wave_g);
        lineViews[1].setBackgroundResource(R.color.g2);
        nameViews[1] = (BaseTextView) findViewById(R.id.neck_name_tv);
        disViews[1] = (BaseTextView) findViewById(R.id.neck_dis_tv);

        bodyViews[3] = findViewById(R.id.chest_layout);
        waveViews[3] = findViewById(R.id.chest_wave);
        lineViews[3] = findViewById(R.id.chest_line);
        diagonalViews[3] = (DiagonalView) findViewById(R.id.chest_diagonal);
        waveViews[3].setBackgroundResource(R.drawable.shape_wave_y);
        lineViews[3].setBackgroundResource(R.color.y1);
        diagonalViews[3].setColor(R.color.y1);
        nameViews[3] = (BaseTextView) findViewById(R.id.chest_name_tv);
        disViews[3] = (BaseTextView) findViewById(R.id.chest_dis_tv);

        bodyViews[2] = findViewById(R.id.belly_layout);
        waveViews[2] = findViewById(R.id.belly_wave);
        lineViews[2] = findViewById(R.id.belly_line);
        diagonalViews[2] = (DiagonalView) findViewById(R.id.belly_diagonal);
        waveViews[2].setBackgroundResource(R.drawable.shape_wave_y);
        lineViews[2].setBackgroundResource(R.color.y1);
        diagonalViews[2].setColor(R.color.y1);
        nameViews[2] = (BaseTextView) findViewById(R.id.belly_name_tv);
        disViews[2] = (BaseTextView) findViewById(R.id.belly_dis_tv);

        // Every panel stays hidden until refreshView shows the parts present in the data.
        for (int i = 0; i < bodyViews.length; i++) {
            bodyViews[i].setVisibility(View.GONE);
        }
    }

    /**
     * 设置数据
     *
     * @param list 需要显示的数据
     * @param isShow true 显示  false 仅缓存数据
     */
    public void setData(List<DiagnoseInfo> list,boolean isShow) {
        // With isShow false only the list is cached; the visible panels and any running timer stay
        // as they are.
        this.list = list;
        if(isShow)
            refreshView();
    }

    public void setData(List<DiagnoseInfo> list) {
        setData(list,true);
    }

    /**
     * 刷新显示
     */
    private void refreshView(){
        // Hiding every panel first makes parts missing from the new list disappear.
        for (int i = 0; i < bodyViews.length; i++) {
            bodyViews[i].setVisibility(View.GONE);
        }

        // A null list leaves all panels hidden and does not cancel or start the timer.
        if (list != null) {
            for (DiagnoseInfo info : list) {
                if (info != null) {
                    BodyPartsEnum diagnoseId = info.getDiagnoseId();
                    // getId() must be 1 to 4: for example, an id of 2 maps to index 1, the neck
                    // panel.
                    bodyViews[diagnoseId.getId() - 1].setVisibility(View.VISIBLE);
                    // Every shown part turns green, whatever its default color from init.
                    waveViews[diagnoseId.getId() - 1].setBackgroundResource(R.drawable.shape_wave_g);
                    lineViews[diagnoseId.getId() - 1].setBackgroundResource(R.color.g1);
                    if (diagonalViews[diagnoseId.getId() - 1] != null) {
                        diagonalViews[diagnoseId.getId() - 1].setColor(R.color.g1);
                    }
                    nameViews[diagnoseId.getId() - 1].setText(diagnoseId.getName());
                    disViews[diagnoseId.getId() - 1].setText(info.getText());
                    // This must follow setBackgroundResource so it reads the new green wave; the
                    // cast assumes that resource is a layer list holding the wave1 to wave3
                    // layers.
                    LayerDrawable ld = (LayerDrawable) waveViews[diagnoseId.getId() - 1].getBackground();
                    waveDrawables1[diagnoseId.getId() - 1] = ld.findDrawableByLayerId(R.id.wave1);
                    waveDrawables2[diagnoseId.getId() - 1] = ld.findDrawableByLayerId(R.id.wave2);
                    waveDrawables3[diagnoseId.getId() - 1] = ld.findDrawableByLayerId(R.id.wave3);
                }
            }
            // Cancelling the old timer keeps only one thread posting phases.
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer("ss");
            // Runs immediately and then every 300 ms, so a full cycle takes 900 ms: sort values 0,
            // 1, 2, 3 give phases 0, 1, 2, 0.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    int phase = sort % 3;
                    Message msg = handler.obtainMessage();
                    msg.what = phase;
                    handler.sendMessage(msg);
                    sort++;
                }
            }, 0, 300);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the timer thread once the view leaves the window, so no more phase messages are
        // posted.
        if (timer != null) {
            timer.cancel();
        }
    }

}
