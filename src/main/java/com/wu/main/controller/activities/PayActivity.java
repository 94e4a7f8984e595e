/*
 * Shows a bottom payment panel that slides in over a transparent page, displaying the price passed
 * in the launching intent and offering Alipay or WeChat. A tapped method starts a loading
 * animation, clears canPay and hands the order to PayManager. Its callbacks close the page: a
 * finished payment finishes at once, while a price change or a cancel plays an exit animation
 * first. onRestart resets the loading state and re-enables paying, and while loading is shown the
 * back key and blank-area taps do nothing.
 */
package com.wu.main.controller.activities;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.pay.PayManager;
import com.wu.main.app.utils.DigitalUtils;
import com.wu.main.tools.haochang.event.EventProxy;

/**
 * Pay支付页面，是一个透明的页面，用于呼出弹框，到阿里、微信等支付模块，并且支付结果对该页面进行关闭
 * 该类的跳转需要传递支付的金额
 */
public class PayActivity extends BaseActivity {
    //支付的金额
    public static final String QUESTION_COST = "question_cost_price";
    private ImageView mLoadingIv;
    private LinearLayout mPatPanel;
    /**
     * Price read from the intent in receiveParam, with 0 when the extra is absent. initViews
     * formats it, so receiveParam must run first.
     */
    private int mQuestionCostPrice;

    @Override
    protected void receiveParam() {
        super.receiveParam();
        //接收传递信息
        mQuestionCostPrice = getIntent().getIntExtra(QUESTION_COST, 0);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.layout_play);
        //支付菊花
        mLoadingIv = (ImageView) findViewById(R.id.loading_iv);
        mLoadingIv.setOnClickListener(this);
        //支付背景
        mPatPanel = (LinearLayout) findViewById(R.id.pay_panel);
        //支付价钱
        BaseTextView price_tv = (BaseTextView) findViewById(R.id.price_tv);
        // The integer price is passed to DigitalUtils.priceFormat for display.
        price_tv.setText(DigitalUtils.priceFormat(mQuestionCostPrice));
        //设置控件监听
        ClickListener clickListener = new ClickListener();
        findViewById(R.id.empty_view).setOnClickListener(clickListener);
        findViewById(R.id.back_iv).setOnClickListener(clickListener);
        findViewById(R.id.ali_play_tv).setOnClickListener(clickListener);
        findViewById(R.id.wechat_play_tv).setOnClickListener(clickListener);
        //开启动画
        mPatPanel.startAnimation(AnimationUtils.loadAnimation(this, R.anim.dialog_list_bottom_in));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning from the payment app or screen restarts this page. The spinner is stopped and
        // paying is allowed again, so the user can retry when no callback closed the page.
        stopLoadingAnimal();
        canPay = true;
    }

    @Override
    public void onBackPressed() {
        //点击返回，取消支付
        if (!isShowLoading)
            cancel();
    }

    /**
     * 控件监听类
     */
    private class ClickListener extends OnBaseClickListener {
        @Override
        public void onBaseClick(View v) {
            switch (v.getId()) {
                case R.id.empty_view: //空白区域
                    if (!isShowLoading)
                        cancel();
                    break;
                case R.id.back_iv: //取消支付
                    // Unlike the blank area, the back icon cancels even while loading is shown.
                    cancel();
                    break;
                case R.id.ali_play_tv: //阿里支付
                    pay("alipay");
                    break;
                case R.id.wechat_play_tv: //微信支付
                    //检测是否安装了微信
                    if (!PayManager.getInstance(PayActivity.this).checkWeChatInstalled()) {
                        new WarningDialog.Builder(PayActivity.this).setContent(R.string.login_no_wechat_app_warning)
                                .setButtonEnum(WarningDialog.warningButtonEnum.single)
                                .build()
                                .show();
                        return;
                    }
                    pay("weixin");
                    break;
            }
        }
    }

    /**
     * 开始支付
     * 通过一个标识判定是否可以进行支付，支付需要一定的时间，控制不要频繁进行点击确定
     */
    private boolean canPay = true;
    private boolean isShowLoading = false;

    private void pay(String payWay) {
        // canPay is cleared right after the spinner starts, so a second tap before PayManager
        // answers does nothing.
        if (canPay) {
            startLoadingAnimal();
            canPay = false;
            //开始支付
            PayManager.getInstance(PayActivity.this).payOrder(
                    payWay, new PayManager.IPayListener() {
                        @Override
                        public void onFinish() {
                            // A finished payment closes at once, with no exit animation.
                            closeActivity(true);
                        }

                        @Override
                        public void onPriceChange() {
                            // A price change closes the page through the animated path, the same
                            // as a cancel.
                            closeActivity(false);
                        }
                    }
            );
        }
    }

    /**
     * 取消支付并退出界面
     */
    private void cancel() {
        // Event 27 is sent through EventProxy before closing, so listeners learn the payment was
        // cancelled.
        EventProxy.notifyEvent(27);
        closeActivity(false);
    }

    /**
     * 开始支付动画
     */
    protected void startLoadingAnimal() {
        if (!isShowLoading) {
            isShowLoading = true;
            // Assumes the ImageView's drawable is an AnimationDrawable; the cast fails otherwise.
            AnimationDrawable animation = (AnimationDrawable) mLoadingIv.getDrawable();
            mLoadingIv.setVisibility(View.VISIBLE);
            animation.start();
        }
    }

    /**
     * 停止支付动画
     */
    private void stopLoadingAnimal() {
        if (isShowLoading) {
            isShowLoading = false;
            // Hides the spinner and clears the flag; the frame animation itself is not stopped
            // explicitly.
            mLoadingIv.clearAnimation();
            mLoadingIv.setVisibility(View.GONE);
        }
    }

    /**
     * 关闭该界面
     */
    private void closeActivity(boolean isFromPay) {
        // Only a completed payment skips the exit animation; cancels and price changes slide the
        // panel out first.
        if (isFromPay) {
            finish();
        } else {
            //需要做动画则做一个动画
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.dialog_layout_exit);
            // fillAfter keeps the panel at its end position until finish, so it does not jump back
            // before the page closes.
            animation.setFillAfter(true);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    finish();
                    // Replaces the default close transition with the dialog window exit animation
                    // after finishing.
                    overridePendingTransition(0, R.anim.dialog_window_exit);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mPatPanel.startAnimation(animation);
        }
    }


    //打开支付页面
    public static void openPayActivity(BaseActivity context, int questionCostPrice) {
        context.startActivity(new Intent(context, PayActivity.class).putExtra(QUESTION_COST, questionCostPrice));
        //启动时候的动画
        context.overridePendingTransition(R.anim.dialog_window_enter, 0);
    }
}
