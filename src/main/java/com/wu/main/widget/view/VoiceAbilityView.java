/*
 * Shows a looping centre animation plus up to three frame animations, one for each ability type
 * found in a list. init inflates the layout and casts each icon's drawable to AnimationDrawable,
 * so the layout must give these ImageViews animation-list drawables. setData then picks which of
 * the three side icons are shown and running.
 */
package com.wu.main.widget.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dravoza.haochang.utils.CollectionUtils;
import com.wu.main.R;
import com.wu.main.model.info.lesson.LessonDetailInfo;

import java.util.List;

public class VoiceAbilityView extends RelativeLayout {

    private ImageView mIvCenter;
    private ImageView mIvGamut;
    private ImageView mIvVoice;
    private ImageView mIvIntonation;

    private AnimationDrawable animationCenter;
    private AnimationDrawable animationGamut;
    private AnimationDrawable animationVoice;
    private AnimationDrawable animationIntonation;

    public VoiceAbilityView(Context context) {
        super(context);

        init(context);
    }

    public VoiceAbilityView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VoiceAbilityView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_voice_ability_lesson, this, true);

        mIvCenter = (ImageView) findViewById(R.id.iv_center);
        mIvGamut = (ImageView) findViewById(R.id.iv_gamut);
        mIvVoice = (ImageView) findViewById(R.id.iv_voice);
        mIvIntonation = (ImageView) findViewById(R.id.iv_intonation);

        //默认隐藏
        mIvGamut.setVisibility(INVISIBLE);
        mIvVoice.setVisibility(INVISIBLE);
        mIvIntonation.setVisibility(INVISIBLE);

        animationCenter = (AnimationDrawable) mIvCenter.getDrawable();
        animationGamut = (AnimationDrawable) mIvGamut.getDrawable();
        animationVoice = (AnimationDrawable) mIvVoice.getDrawable();
        animationIntonation = (AnimationDrawable) mIvIntonation.getDrawable();
    }

    public void setData(List<LessonDetailInfo.PhonationAbilityType> list) {

        boolean gamut = false;
        boolean voice = false;
        boolean intonation = false;

        // A null or empty list leaves all three flags false, so only the centre animates;
        // duplicate entries just set the same flag again.
        if (!CollectionUtils.isEmpty(list)) {
            for (LessonDetailInfo.PhonationAbilityType item : list) {
                switch (item) {
                    case Gamut:
                        gamut = true;
                        break;
                    case Sound:
                        voice = true;
                        break;
                    case Intonation:
                        intonation = true;
                        break;
                }
            }
        }
        // Stopping all three first makes each start below play its animation anew, even one that
        // was already running, and keeps hidden icons from running.
        animationGamut.stop();
        animationVoice.stop();
        animationIntonation.stop();
        if (gamut) {
            mIvGamut.setVisibility(VISIBLE);
            animationGamut.start();
        } else {
            mIvGamut.setVisibility(INVISIBLE);
        }
        if (voice) {
            mIvVoice.setVisibility(VISIBLE);
            animationVoice.start();
        } else {
            mIvVoice.setVisibility(INVISIBLE);
        }
        if (intonation) {
            mIvIntonation.setVisibility(VISIBLE);
            animationIntonation.start();
        } else {
            mIvIntonation.setVisibility(INVISIBLE);
        }

        // The centre animation runs whatever the list holds.
        animationCenter.start();
    }
}
