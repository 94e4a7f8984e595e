/*
 * Shows three integer scores around a triangle chart, with a number, a face icon and a colour for
 * each corner. The colour comes from fixed score bands, and the host can react to taps on each
 * corner. setValue stores the scores, styles each corner and passes the scores and colour resource
 * ids to the triangle view. It then either shows the labels at once or starts the reveal sequence.
 * In the reveal, the two circle images spin while the triangle view animates and calls back
 * through IVoiceAbilityTriangleView, and each callback fades its corner label group in.
 */
package com.wu.main.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.widget.textview.NumberTextView;
import com.wu.main.R;

public class VoiceAbilityView1 extends RelativeLayout implements VoiceAbilityTriangleView.IVoiceAbilityTriangleView {

    private NumberTextView mBtvLeft, mBtvTop, mBtvRight;
    private ImageView mIvLeft, mIvTop, mIvRight;
    private View mVAlphaLeft, mVAlphaTop, mVAlphaRight;
    private ImageView mIvCircleOut, mIvCircleIn;

    private View mVLeft, mVTop, mVRight;
    private VoiceAbilityTriangleView mAbAbility;

    private int mVoice, mGamut, mIntonation;

    /**
     * Band bounds for each corner as {upper bound of the low band, upper bound of the middle
     * band}, both inclusive; top belongs to mGamut, left to mVoice and right to mIntonation.
     */
    private int[] mScoRanTop = new int[]{12, 24};
    private int[] mScoRanLeft = new int[]{40, 60};
    private int[] mScoRanRight = new int[]{38, 75};

    /**
     * One fade is shared by all three label groups, with one listener whose target view is rebound
     * before each start.
     */
    private AlphaAnimation alphaAnimation;
    private AlphaAnimationListener alphaAnimationListener;

    public VoiceAbilityView1(Context context) {
        super(context);
        init(context);
    }

    public VoiceAbilityView1(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VoiceAbilityView1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {

        // Inflating with attachToRoot true makes the layout's views children of this view, so each
        // findViewById below searches that layout; a missing id gives null and the calls that
        // follow throw.
        LayoutInflater.from(context).inflate(R.layout.view_voice_ability, this, true);

        mAbAbility = (VoiceAbilityTriangleView) findViewById(R.id.ab_ability);
        // Registers this view for the triangle's per-corner text callbacks, which drive the fades
        // in onAnimationTextTop, onAnimationTextLeft and onAnimationTextRight.
        mAbAbility.setTextAnimationListener(this);

        mBtvLeft = (NumberTextView) findViewById(R.id.btv_left_value);
        mBtvTop = (NumberTextView) findViewById(R.id.btv_top_value);
        mBtvRight = (NumberTextView) findViewById(R.id.btv_right_value);

        mIvLeft = (ImageView) findViewById(R.id.iv_left_face);
        mIvTop = (ImageView) findViewById(R.id.iv_top_face);
        mIvRight = (ImageView) findViewById(R.id.iv_right_face);

        mVLeft = findViewById(R.id.rl_left);
        mVTop = findViewById(R.id.rl_top);
        mVRight = findViewById(R.id.rl_right);

        mVLeft.setOnClickListener(listener);
        mVRight.setOnClickListener(listener);
        mVTop.setOnClickListener(listener);

        mVAlphaLeft = findViewById(R.id.ll_left);
        mVAlphaTop = findViewById(R.id.ll_top);
        mVAlphaRight = findViewById(R.id.ll_right);

        mIvCircleOut = (ImageView) findViewById(R.id.iv_circle_out);
        mIvCircleIn = (ImageView) findViewById(R.id.iv_circle_in);

        // Fades from half to full opacity in 200 ms; the listener makes the bound view VISIBLE
        // when the fade ends.
        alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
        alphaAnimation.setDuration(200);
        alphaAnimationListener = new AlphaAnimationListener();
        alphaAnimation.setAnimationListener(alphaAnimationListener);

    }

    /**
     * Only asks the triangle view to redraw; the stored scores and corner styles are left as they
     * are.
     */
    public void resetInitStatus(){
        mAbAbility.invalidate();
    }

    public int getVoice() {
        return mVoice;
    }

    public int getGamut() {
        return mGamut;
    }

    public int getIntonation() {
        return mIntonation;
    }

    /**
     * Same as the four-argument form with the reveal animation on.
     */
    public void setValue(int mVoice, int mGamut, int mIntonation) {

        setValue(mVoice, mGamut, mIntonation, true);

    }

    /**
     * Each score picks a band by comparing with its pair of bounds. At or below the first bound
     * gives the alert colour and bad face, at or below the second gives y1 and the middle face,
     * and above both gives subcolor and the good face. Example: mVoice 50 is above 40 and at most
     * 60, so the left corner turns y1; mGamut 12 equals its first bound and so counts as low.
     */
    public void setValue(int mVoice, int mGamut, int mIntonation, boolean rotate) {

        this.mVoice = mVoice;
        this.mGamut = mGamut;
        this.mIntonation = mIntonation;

        if (mVoice <= mScoRanLeft[0]) {
            // The text colour is resolved here, but the triangle receives the colour resource id
            // itself.
            mBtvLeft.setTextColor(getResources().getColor(R.color.alert));
            mIvLeft.setImageResource(R.mipmap.coach_bad_point);
            mAbAbility.setColorLeft(R.color.alert);
        } else if (mVoice <= mScoRanLeft[1]) {
            mBtvLeft.setTextColor(getResources().getColor(R.color.y1));
            mIvLeft.setImageResource(R.mipmap.coach_soso_point);
            mAbAbility.setColorLeft(R.color.y1);
        } else {
            mBtvLeft.setTextColor(getResources().getColor(R.color.subcolor));
            mIvLeft.setImageResource(R.mipmap.coach_good_point);
            mAbAbility.setColorLeft(R.color.subcolor);
        }
        mBtvLeft.setText(String.valueOf(mVoice));

        if (mGamut <= mScoRanTop[0]) {
            mBtvTop.setTextColor(getResources().getColor(R.color.alert));
            mIvTop.setImageResource(R.mipmap.coach_bad_point);
            mAbAbility.setColorTop(R.color.alert);
        } else if (mGamut <= mScoRanTop[1]) {
            mBtvTop.setTextColor(getResources().getColor(R.color.y1));
            mIvTop.setImageResource(R.mipmap.coach_soso_point);
            mAbAbility.setColorTop(R.color.y1);
        } else {
            mBtvTop.setTextColor(getResources().getColor(R.color.subcolor));
            mIvTop.setImageResource(R.mipmap.coach_good_point);
            mAbAbility.setColorTop(R.color.subcolor);
        }
        mBtvTop.setText(String.valueOf(mGamut));

        if (mIntonation <= mScoRanRight[0]) {
            mBtvRight.setTextColor(getResources().getColor(R.color.alert));
            mIvRight.setImageResource(R.mipmap.coach_bad_point);
            mAbAbility.setColorRight(R.color.alert);
        } else if (mIntonation <= mScoRanRight[1]) {
            mBtvRight.setTextColor(getResources().getColor(R.color.y1));
            mIvRight.setImageResource(R.mipmap.coach_soso_point);
            mAbAbility.setColorRight(R.color.y1);
        } else {
            mBtvRight.setTextColor(getResources().getColor(R.color.subcolor));
            mIvRight.setImageResource(R.mipmap.coach_good_point);
            mAbAbility.setColorRight(R.color.subcolor);
        }
        mBtvRight.setText(String.valueOf(mIntonation));

        if (mAbAbility != null) {
            mAbAbility.setScoLeft(mVoice);
            mAbAbility.setScoTop(mGamut);
            mAbAbility.setScoRight(mIntonation);

            // The groups are made INVISIBLE first so they stay hidden until the matching callback
            // starts their fade; with rotate false they are shown at once and the triangle shows
            // its values without animating.
            if (rotate) {
                mVAlphaLeft.setVisibility(INVISIBLE);
                mVAlphaTop.setVisibility(INVISIBLE);
                mVAlphaRight.setVisibility(INVISIBLE);
                startAnimation();
            } else {
                mVAlphaLeft.setVisibility(VISIBLE);
                mVAlphaTop.setVisibility(VISIBLE);
                mVAlphaRight.setVisibility(VISIBLE);
                mAbAbility.showValue();
            }
        }

    }

    /**
     * Starts the circle spins and hands off to the triangle's own animation, whose text callbacks
     * later reveal the labels.
     */
    private void startAnimation() {

        mIvCircleOut.clearAnimation();
        mIvCircleIn.clearAnimation();

        // Both make a full turn about their own centres over 10 s with ease-in-out; the outer
        // image goes from 360 to 0 and the inner from 0 to 360, so they spin in opposite
        // directions.
        Animation rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(10000);
        rotateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        Animation rotateAnimation1 = new RotateAnimation(360f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation1.setDuration(10000);
        rotateAnimation1.setInterpolator(new AccelerateDecelerateInterpolator());
        mIvCircleOut.startAnimation(rotateAnimation1);
        mIvCircleIn.startAnimation(rotateAnimation);

        mAbAbility.startAnimation();

    }

    /**
     * Called by the triangle view; binds the shared listener to the top group and fades it in, and
     * the left and right callbacks below work the same way.
     */
    @Override
    public void onAnimationTextTop() {
        alphaAnimationListener.bindView(mVAlphaTop);
        mVAlphaTop.startAnimation(alphaAnimation);
    }

    @Override
    public void onAnimationTextLeft() {
        alphaAnimationListener.bindView(mVAlphaLeft);
        mVAlphaLeft.startAnimation(alphaAnimation);
    }

    @Override
    public void onAnimationTextRight() {
        alphaAnimationListener.bindView(mVAlphaRight);
        mVAlphaRight.startAnimation(alphaAnimation);
    }

    /**
     * Holds one target at a time, so when the shared fade ends, the view made VISIBLE is the one
     * bound most recently.
     */
    private class AlphaAnimationListener implements Animation.AnimationListener {

        private View view;

        private void bindView(View view) {
            this.view = view;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (view != null) {
                view.setVisibility(VISIBLE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

    }

    public interface IVoiceAbilityClick {

        void clickRight();

        void clickTop();

        void clickLeft();

    }

    /**
     * Null until setIVoiceAbilityClick is called; taps are ignored while it is null.
     */
    private IVoiceAbilityClick click;

    public void setIVoiceAbilityClick(IVoiceAbilityClick click){
        this.click = click;
    }

    /**
     * Dispatches on the tapped view's id to the matching callback; ids other than the three corner
     * containers fall through the switch unhandled.
     */
    private OnBaseClickListener listener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View view) {
            switch (view.getId()) {
                case R.id.rl_right:
                    if (click != null) {
                        click.clickRight();
                    }
                    break;
                case R.id.rl_left:
                    if (click != null) {
                        click.clickLeft();
                    }
                    break;
                case R.id.rl_top:
                    if (click != null) {
                        click.clickTop();
                    }
                    break;
            }
        }
    };

}
