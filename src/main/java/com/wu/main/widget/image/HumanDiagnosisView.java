/*
 * Draws a body figure with four tagged parts. Each one is a DiagnoseInfo whose BodyPartsEnum id (1
 * to 4) picks slot id-1 in the parallel view arrays. setData stores the list and, by default,
 * redraws it through refreshView. startAnimation instead spins two ring views and fades the listed
 * parts in one after another. After the last part it starts a Timer whose ticks go through a
 * main-thread Handler to cycle three wave layers. Click and long-click handlers are attached by
 * setOnBodyPartsClickListener and read the DiagnoseInfo stored as each part view's tag. A
 * confirmed long click removes that entry from the shared list. Detaching cancels the value
 * animators and the timer.
 */
package com.wu.main.widget.image;

import android.animation.Animator;
import android.animation.ValueAnimator;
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
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.application.base.OnBaseLongClickListener;
import com.dravoza.haochang.tools.others.DipPxConversion;
import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.wu.main.R;
import com.wu.main.model.info.ask.BodyPartsEnum;
import com.wu.main.model.info.ask.DiagnoseInfo;
import com.wu.main.tools.haochang.log.Logger;
import com.wu.main.widget.view.DiagonalView;
import com.wu.main.widget.view.ask.EvaluationType;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 人体部位诊断控件[动画效果]
 */

public class HumanDiagnosisView extends FrameLayout {
    /**
     * Ring views looked up in init; startAnimation rotates the first two in opposite directions.
     */
    private View diagnosis_circular_iv1, diagnosis_circular_iv2, diagnosis_circular_iv3;
    /**[1]头部,[2]肩颈,[3]腹部,[4]胸部*/
    private View[] bodyViews = new View[4];
    /**
     * Per-slot wave view, whose background depends on the level. During startAnimation its tag
     * holds the entry's list index, so onAnimationEnd can tell when the last entry has finished.
     */
    private View[] waveViews = new View[4];
    /**
     * Per-slot selection marker: shown for the part passed to setSelected and hidden again for
     * every part drawn from data.
     */
    private View[] waveTempViews = new View[4];
    private View[] lineViews = new View[4];
    private ImageView[] iconViews = new ImageView[4];
    /**
     * Slot 1 (neck) has no diagonal and stays null, so every use of this array checks for null
     * first.
     */
    private DiagonalView[] diagonalViews = new DiagonalView[4];
    /**
     * Per-slot eye markers, toggled by clicks when type is 0.
     */
    private View[] eyeViews = new View[4];

    /**
     * This is the caller's own list object; a confirmed long click removes entries from it
     * directly.
     */
    private List<DiagnoseInfo> list;
    private IOnBodyPartsClickListener listener;
    /**
     * Rebuilt on every startAnimation call; the previous batch is cancelled first, and again on
     * detach.
     */
    private List<ValueAnimator> animatorList;
    private Animation animation1;
    private Animation animation2;

    /**
     * Click mode: 0 toggles eye markers, 1 enlarges the clicked icon. With any other value, a
     * click only clears the open flag of the other entries and then calls the listener.
     */
    private int type=0;

    /**
     * @param type    0:点击切换眼睛显示;1:点击放大选中的标签图标;
     * @param listener 人体点击事件的监听
     */
    public void setOnBodyPartsClickListener(int type, IOnBodyPartsClickListener listener) {
        this.type = type;
        this.listener = listener;
        // Handlers are attached only for a non-null listener. Passing null later leaves earlier
        // handlers in place; they still update views but skip the callback, because listener is
        // then null.
        if (listener != null && bodyViews != null && bodyViews.length > 0) {
            for (int i=0; i<bodyViews.length; i++) {
                bodyViews[i].setOnClickListener(clickListener);
                bodyViews[i].setOnLongClickListener(longClickListener);
            }
        }
    }

    public HumanDiagnosisView(@NonNull final Context context) {
        this(context, null);
    }

    public HumanDiagnosisView(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, so the layout and view arrays are ready as soon as the view
     * exists.
     */
    public HumanDiagnosisView(@NonNull final Context context, @Nullable final AttributeSet attrs, @AttrRes final int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(final Context context) {
        // attachToRoot is true, so the inflated children belong to this FrameLayout and the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.layout_human_diagnosis, this, true);
        diagnosis_circular_iv1 = findViewById(R.id.diagnosis_circular_iv1);
        diagnosis_circular_iv2 = findViewById(R.id.diagnosis_circular_iv2);
        diagnosis_circular_iv3 = findViewById(R.id.diagnosis_circular_iv3);
        bodyViews[0] = findViewById(R.id.header_layout);
        waveViews[0] = findViewById(R.id.header_wave);
        waveTempViews[0] = findViewById(R.id.header_wave_temp);
        lineViews[0] = findViewById(R.id.header_line);
        iconViews[0] = (ImageView) findViewById(R.id.header_icon);
        diagonalViews[0] = (DiagonalView) findViewById(R.id.header_diagonal);
        eyeViews[0] = findViewById(R.id.header_eye);
        // Defaults for each slot before any data arrives; refreshView and startAnimation overwrite
        // them from each entry's EvaluationType.
        waveViews[0].setBackgroundResource(R.drawable.shape_wave_r);
        iconViews[0].setImageResource(R.mipmap.coach_bad_point);
        lineViews[0].setBackgroundResource(R.color.r1);
        diagonalViews[0].setColor(R.color.r1);

        bodyViews[1] = findViewById(R.id.neck_layout);
        waveViews[1] = findViewById(R.id.neck_wave);
        waveTempViews[1] = findViewById(R.id.neck_wave_temp);
        lineViews[1] = findViewById(R.id.neck_line);
        iconViews[1] = (ImageView) findViewById(R.id.neck_icon);
        eyeViews[1] = findViewById(R.id.neck_eye);
        diagonalViews[1] = null;
        waveViews[1].setBackgroundResource(R.drawable.shape_wave_g);
        iconViews[1].setImageResource(R.mipmap.coach_good_point);
        lineViews[1].setBackgroundResource(R.color.g2);

        // The chest fills index 3 before the belly fills index 2. The explicit indexes keep the
        // slot order head, neck, belly, chest whatever the fill order.
        bodyViews[3] = findViewById(R.id.chest_layout);
        waveViews[3] = findViewById(R.id.chest_wave);
        waveTempViews[3] = findViewById(R.id.chest_wave_temp);
        lineViews[3] = findViewById(R.id.chest_line);
        iconViews[3] = (ImageView) findViewById(R.id.chest_icon);
        diagonalViews[3] = (DiagonalView) findViewById(R.id.chest_diagonal);
        eyeViews[3] = findViewById(R.id.chest_eye);
        waveViews[3].setBackgroundResource(R.drawable.shape_wave_y);
        iconViews[3].setImageResource(R.mipmap.coach_soso_point);
        lineViews[3].setBackgroundResource(R.color.y1);
        diagonalViews[3].setColor(R.color.y1);

        bodyViews[2] = findViewById(R.id.belly_layout);
        waveViews[2] = findViewById(R.id.belly_wave);
        waveTempViews[2] = findViewById(R.id.belly_wave_temp);
        lineViews[2] = findViewById(R.id.belly_line);
        iconViews[2] = (ImageView) findViewById(R.id.belly_icon);
        diagonalViews[2] = (DiagonalView) findViewById(R.id.belly_diagonal);
        eyeViews[2] = findViewById(R.id.belly_eye);
        waveViews[2].setBackgroundResource(R.drawable.shape_wave_y);
        iconViews[2].setImageResource(R.mipmap.coach_soso_point);
        lineViews[2].setBackgroundResource(R.color.y1);
        diagonalViews[2].setColor(R.color.y1);

        // Every part, eye and selection marker starts hidden until data or a selection shows it.
        for (int i=0; i<bodyViews.length; i++) {
            bodyViews[i].setVisibility(View.GONE);
        }

        for (int i=0; i<eyeViews.length; i++) {
            eyeViews[i].setVisibility(View.GONE);
        }

        for (int i=0; i<waveTempViews.length; i++) {
            waveTempViews[i].setVisibility(View.GONE);
        }
    }

    /**
     * Shows only the chosen part's marker. The id maps as id-1, e.g. an id of 3 shows
     * waveTempViews[2] (belly). A null part leaves the current markers as they are.
     */
    public void setSelected(BodyPartsEnum part){
        if (part!=null){
            for (int i=0; i<waveTempViews.length; i++) {
                waveTempViews[i].setVisibility(View.GONE);
            }
            waveTempViews[part.getId()-1].setVisibility(View.VISIBLE);
        }
    }

    /**
     * With isShow false the list is only stored, so a later startAnimation can reveal the parts
     * with its fade-in instead of all at once.
     */
    public void setData(List<DiagnoseInfo> list, boolean isShow) {
        this.list = list;
        if (isShow) {
            refreshView();
        }
    }

    public void setData(List<DiagnoseInfo> list) {
        setData(list, true);
    }

    /**
     * Hides every part, then shows and styles only the parts present in the list. If two entries
     * share an id, the later one's tag and styling win. Alphas set by startAnimation and the eye
     * markers are not reset here.
     */
    private void refreshView() {
        for (int i=0; i<bodyViews.length; i++) {
            bodyViews[i].setVisibility(View.GONE);
        }

        if (list != null) {
            for (DiagnoseInfo info : list) {
                if (info != null) {
                    final BodyPartsEnum diagnoseId = info.getDiagnoseId();
                    final EvaluationType level = info.getLevel();
                    waveTempViews[diagnoseId.getId() - 1].setVisibility(View.GONE);
                    bodyViews[diagnoseId.getId() - 1].setVisibility(View.VISIBLE);
                    // This tag is what the click and long-click handlers read to find the entry.
                    bodyViews[diagnoseId.getId() - 1].setTag(info);
                    waveViews[diagnoseId.getId() - 1].setBackgroundResource(level.getWaveResId());
                    lineViews[diagnoseId.getId() - 1].setBackgroundResource(level.getLabelColorResId());
                    iconViews[diagnoseId.getId() - 1].setImageResource(level.getRemarkTagIconResId());
                    if (diagonalViews[diagnoseId.getId() - 1] != null) {
                        diagonalViews[diagnoseId.getId() - 1].setColor(level.getLabelColorResId());
                    }
                }
            }
        }
    }

    /**
     * Layers of each slot's wave background. They are fetched only when the last fade-in ends and
     * are then toggled by the handler.
     */
    Drawable header_wave1, header_wave2, header_wave3;
    Drawable neck_wave1, neck_wave2, neck_wave3;
    Drawable chest_wave1, chest_wave2, chest_wave3;
    Drawable belly_wave1, belly_wave2, belly_wave3;
    /**
     * Tick counter for the wave cycle. It is never reset, so a restarted timer continues the phase
     * where the previous one stopped.
     */
    int sort = 0;

    private Timer timer;
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the view; timer ticks from the background thread are delivered there. Phase 0 shows
     * only layer 1, phase 1 shows layers 1 and 2, and phase 2 shows all three. At 300 ms per tick,
     * one full ripple takes 900 ms.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    chest_wave1.setAlpha(255);
                    header_wave1.setAlpha(255);
                    neck_wave1.setAlpha(255);
                    belly_wave1.setAlpha(255);
                    chest_wave2.setAlpha(0);
                    header_wave2.setAlpha(0);
                    neck_wave2.setAlpha(0);
                    belly_wave2.setAlpha(0);
                    chest_wave3.setAlpha(0);
                    header_wave3.setAlpha(0);
                    neck_wave3.setAlpha(0);
                    belly_wave3.setAlpha(0);
                    break;
                case 1:
                    chest_wave1.setAlpha(255);
                    header_wave1.setAlpha(255);
                    neck_wave1.setAlpha(255);
                    belly_wave1.setAlpha(255);
                    chest_wave2.setAlpha(255);
                    header_wave2.setAlpha(255);
                    neck_wave2.setAlpha(255);
                    belly_wave2.setAlpha(255);
                    chest_wave3.setAlpha(0);
                    header_wave3.setAlpha(0);
                    neck_wave3.setAlpha(0);
                    belly_wave3.setAlpha(0);
                    break;
                case 2:
                    chest_wave1.setAlpha(255);
                    header_wave1.setAlpha(255);
                    neck_wave1.setAlpha(255);
                    belly_wave1.setAlpha(255);
                    chest_wave2.setAlpha(255);
                    header_wave2.setAlpha(255);
                    neck_wave2.setAlpha(255);
                    belly_wave2.setAlpha(255);
                    chest_wave3.setAlpha(255);
                    header_wave3.setAlpha(255);
                    neck_wave3.setAlpha(255);
                    belly_wave3.setAlpha(255);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Restarts the whole intro. Earlier rotations, value animators and the timer are cancelled
     * before the new ones are built, so calling it twice does not stack two runs.
     */
    public void startAnimation() {
        Logger.d("Fucker","startAnimation");
        if (animation1 != null) {
            animation1.cancel();
        }
        if (animation2 != null) {
            animation2.cancel();
        }

        if (!CollectionUtils.isEmpty(animatorList)) {
            for (ValueAnimator animator:animatorList) {
                if (animator != null) {
                    animator.cancel();
                }
            }
        }
        if (timer != null) {
            timer.cancel();
        }

        // Spins 0 to 180 degrees about the view's centre over 5000 ms, slowing down at the end;
        // the second ring turns the same amount the other way.
        animation1 = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation1.setDuration(5 * 1000);
        animation1.setInterpolator(getContext(), android.R.anim.decelerate_interpolator);
        diagnosis_circular_iv1.startAnimation(animation1);

        animation2 = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation2.setDuration(5 * 1000);
        animation2.setInterpolator(getContext(), android.R.anim.decelerate_interpolator);
        diagnosis_circular_iv2.startAnimation(animation2);

        for (int i=0; i<bodyViews.length; i++) {
            bodyViews[i].setVisibility(View.GONE);
        }

        // With a null list only the rings spin; no part appears and no wave timer starts.
        if (list != null) {
            animatorList = new ArrayList<>();
            for (int i=0; i<list.size(); i++) {
                final DiagnoseInfo info = list.get(i);
                if (info != null) {
                    final BodyPartsEnum diagnoseId = info.getDiagnoseId();
                    final EvaluationType level = info.getLevel();
                    bodyViews[diagnoseId.getId() - 1].setVisibility(View.VISIBLE);
                    bodyViews[diagnoseId.getId() - 1].setTag(info);
                    waveViews[diagnoseId.getId() - 1].setBackgroundResource(level.getWaveResId());
                    // Records the loop index i, including any null entries skipped before it. The
                    // end listener compares this index with list.size()-1.
                    waveViews[diagnoseId.getId() - 1].setTag(i);
                    lineViews[diagnoseId.getId() - 1].setBackgroundResource(level.getLabelColorResId());
                    iconViews[diagnoseId.getId() - 1].setImageResource(level.getRemarkTagIconResId());
                    if (diagonalViews[diagnoseId.getId() - 1] != null) {
                        diagonalViews[diagnoseId.getId() - 1].setColor(level.getLabelColorResId());
                    }


                    // Each listed part starts invisible so the animator below can fade its pieces
                    // in one after another.
                    waveViews[diagnoseId.getId() - 1].setAlpha(0);
                    lineViews[diagnoseId.getId() - 1].setAlpha(0);
                    iconViews[diagnoseId.getId() - 1].setAlpha(0.001f);
                    if (diagonalViews[diagnoseId.getId() - 1] != null) {
                        diagonalViews[diagnoseId.getId() - 1].setAlpha(0);
                    }

                    // Runs from 0 to 1400 in three phases. At 0 to 1000 the wave fades in as
                    // value/1000. At 1000 to 1200 the line and diagonal fade in as
                    // (value-1000)/200, e.g. a value of 1100 gives 0.5. From 1200 to 1400 the icon
                    // fades in as (value-1200)/200.
                    ValueAnimator animator = ValueAnimator.ofInt(0, 200 * 7);
                    animatorList.add(animator);
                    animator.setTarget(i);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            Integer value = (Integer) animation.getAnimatedValue();
                            if (value <= 200 * 5) {
                                waveViews[diagnoseId.getId() - 1].setAlpha(value / (200f * 5f));
                            } else if (value <= 200 * 6) {
                                lineViews[diagnoseId.getId() - 1].setAlpha((value - 200 * 5) / 200f);
                                if (diagonalViews[diagnoseId.getId() - 1] != null) {
                                    diagonalViews[diagnoseId.getId() - 1].setAlpha((value - 200 * 5) / 200f);
                                }
                            } else {
                                iconViews[diagnoseId.getId() - 1].setAlpha((value - 200 * 6) / 200f);
                            }

                        }
                    });
                    animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The index read back from the wave view's tag decides whether this
                            // was the final entry; only then are the layer drawables fetched and
                            // the ripple timer started.
                            Integer tag = (Integer) waveViews[diagnoseId.getId() - 1].getTag();
                            if (tag == list.size() - 1) {

                                // The wave backgrounds must be layer lists that hold layers with
                                // the ids wave1, wave2 and wave3. All four slots are read,
                                // including parts not in the list, whose backgrounds come from
                                // init or an earlier level.
                                LayerDrawable headerDrawable = (LayerDrawable) waveViews[0].getBackground();
                                header_wave1 = headerDrawable.findDrawableByLayerId(R.id.wave1);
                                header_wave2 = headerDrawable.findDrawableByLayerId(R.id.wave2);
                                header_wave3 = headerDrawable.findDrawableByLayerId(R.id.wave3);

                                LayerDrawable neckDrawable = (LayerDrawable) waveViews[1].getBackground();
                                neck_wave1 = neckDrawable.findDrawableByLayerId(R.id.wave1);
                                neck_wave2 = neckDrawable.findDrawableByLayerId(R.id.wave2);
                                neck_wave3 = neckDrawable.findDrawableByLayerId(R.id.wave3);

                                LayerDrawable chestDrawable = (LayerDrawable) waveViews[3].getBackground();
                                chest_wave1 = chestDrawable.findDrawableByLayerId(R.id.wave1);
                                chest_wave2 = chestDrawable.findDrawableByLayerId(R.id.wave2);
                                chest_wave3 = chestDrawable.findDrawableByLayerId(R.id.wave3);

                                LayerDrawable bellyDrawable = (LayerDrawable) waveViews[2].getBackground();
                                belly_wave1 = bellyDrawable.findDrawableByLayerId(R.id.wave1);
                                belly_wave2 = bellyDrawable.findDrawableByLayerId(R.id.wave2);
                                belly_wave3 = bellyDrawable.findDrawableByLayerId(R.id.wave3);

                                // The first tick fires at once, then one every 300 ms. Each tick
                                // posts phase sort%3 to the handler, e.g. the fifth tick (sort 4)
                                // posts phase 1.
                                timer = new Timer("ss");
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
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });

                    // Entry i waits i times 1400 ms, so each part starts fading in as the previous
                    // one finishes; entry 2 starts at 2800 ms.
                    animator.setStartDelay(i * 200 * 7);
                    animator.setDuration(200 * 7).start();
                }
            }
        }
    }


    /**
     * Returns true, so a long press is consumed and does not also fire the click handler.
     */
    private OnBaseLongClickListener longClickListener = new OnBaseLongClickListener() {
        @Override
        public boolean onLongClick(final View v) {
            new WarningDialog.Builder(getContext())
                    .setButtonEnum(WarningDialog.warningButtonEnum.both)
                    .setPositiveText("是")
                    .setNegativeText("否")
                    .setContent("是否删除该标签？")
                    .setListener(new WarningDialog.IOnWarningDialogListener() {
                        @Override
                        public void onPositiveClick() {
                            // The pressed view's tag is the entry refreshView or startAnimation
                            // last stored. It is removed from the shared list with equals-based
                            // List.remove, the figure is redrawn without that part, and only then
                            // is the listener told.
                            Object tag = v.getTag();
                            if (tag != null && tag instanceof DiagnoseInfo) {
                                DiagnoseInfo info = (DiagnoseInfo) tag;
                                list.remove(info);
                                refreshView();
                                if (listener != null) {
                                    listener.onLongClick(info);
                                }
                            }
                        }

                        @Override
                        public void onNegativeClick() {

                        }

                        @Override
                        public void onOnlyCancelClick() {

                        }
                    })
                    .build()
                    .show();
            return true;
        }
    };

    /**
     * Finds the pressed entry by reference (==) in the current list, updates it, and resets every
     * other entry, so at most one entry stays open.
     */
    private OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            Object tag = v.getTag();
            if (tag != null && tag instanceof DiagnoseInfo) {
                DiagnoseInfo info = (DiagnoseInfo) tag;
                for (DiagnoseInfo diagnoseInfo : list) {
                    if (diagnoseInfo != null) {
                        final BodyPartsEnum diagnoseId = diagnoseInfo.getDiagnoseId();
                        if (diagnoseInfo == info){
                            // Type 0 toggles the pressed entry's open flag and its eye marker,
                            // e.g. two taps on the head show the eye and then hide it again.
                            if(type ==0){
                                diagnoseInfo.setOpen(!diagnoseInfo.isOpen());
                                eyeViews[diagnoseId.getId() - 1].setVisibility(diagnoseInfo.isOpen() ? VISIBLE : GONE);
                            }else if (type ==1){
                                diagnoseInfo.setOpen(true);
                                final ViewGroup.LayoutParams params = iconViews[diagnoseId.getId() - 1].getLayoutParams();
                                params.height = DipPxConversion.dip2px(getContext(), diagnoseInfo.isOpen() ? 32f : 23f);
                                params.width =  DipPxConversion.dip2px(getContext(), diagnoseInfo.isOpen() ? 32f : 23f);
                                iconViews[diagnoseId.getId() - 1].setLayoutParams(params);
                            }
                        } else {
                            diagnoseInfo.setOpen(false);
                            if (type ==0){
                                eyeViews[diagnoseId.getId() - 1].setVisibility(GONE);
                            }else if (type ==1){
                                final ViewGroup.LayoutParams params = iconViews[diagnoseId.getId() - 1].getLayoutParams();
                                params.height = DipPxConversion.dip2px(getContext(),23f);
                                params.width =  DipPxConversion.dip2px(getContext(), 23f);
                                iconViews[diagnoseId.getId() - 1].setLayoutParams(params);
                            }
                        }
                    }
                }

                // The listener is called after all open flags and views are updated, so it sees
                // the new state.
                if (listener != null) {
                    listener.onClick(info);
                }
            }
        }
    };


    /**
     * Stops the value animators and the wave timer when the view leaves the window; messages the
     * timer has already posted are still handled.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (!CollectionUtils.isEmpty(animatorList)) {
            for (ValueAnimator animator:animatorList) {
                if (animator != null) {
                    animator.cancel();
                }
            }
        }
        if (timer != null) {
            timer.cancel();
        }
    }

    /** 点击回调 */
    public interface IOnBodyPartsClickListener {
        void onClick(DiagnoseInfo info);
        void onLongClick(DiagnoseInfo info);
    }
}
