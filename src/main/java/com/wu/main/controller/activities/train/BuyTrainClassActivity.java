/*
 * Runs a training-class booking flow in three stages. initData loads the class detail, whose
 * isJoin and isPay flags set the enroll button's label and state through showEnroll. While the
 * class is unpaid, the enroll button starts payment through PayManager, and a successful payment
 * flips isPay locally and redraws the button. Once it is paid, the user requests a captcha for a
 * phone number, with resends locked by a CountDownTimer. The user then submits the number, the
 * captcha and a location flag.
 */
package com.wu.main.controller.activities.train;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;

import com.dravoza.haochang.widget.edittext.BaseEditText;
import com.dravoza.haochang.widget.prompt.PromptToast;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.base.BaseLocationInfo;
import com.wu.main.app.config.AppConfig;
import com.wu.main.app.pay.PayManager;
import com.wu.main.app.utils.DigitalUtils;
import com.wu.main.app.utils.FormatRulesUtils;
import com.wu.main.model.data.train.TrainData;
import com.wu.main.model.info.ask.QAInfo;
import com.wu.main.model.info.train.TrainClassDetailInfo;
import com.wu.main.widget.image.JiaoChangImageView;
import com.wu.main.widget.title.TitleView;

/**
 * 马厂--我要约课：shows the training class of the "workshopId" extra. An unpaid class is bought
 * first (PayManager); then the user signs up with a phone number and the captcha sent to it. A
 * sign-up returns RESULT_OK.
 */
public class BuyTrainClassActivity extends BaseActivity {

    /**
     * Length of the captcha resend lock: 60000 ms, that is 60 seconds.
     */
    private static final long CAPTCHA_LIMIT = 60000L;

    private Integer workshopId;
    private TrainData data;

    private JiaoChangImageView posterView;
    private BaseTextView nameTv, introTv, captchaTv;
    private BaseEditText telEdit, captchaEdit;
    private CountDownTimer timer;
    private BaseTextView enrollTv;
    private TrainClassDetailInfo detailInfo;

    @Override
    protected void receiveParam() {
        super.receiveParam();
        // Read as Serializable so both an int and an Integer extra arrive.
        workshopId = (Integer) getIntent().getSerializableExtra("workshopId");
    }

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.layout_buy_class);
        ((TitleView) findViewById(R.id.title_view)).setTitle("我要约课");
        posterView = (JiaoChangImageView) findViewById(R.id.iv_poster);
        nameTv = (BaseTextView) findViewById(R.id.btv_name);
        introTv = (BaseTextView) findViewById(R.id.btv_intro);
        telEdit = (BaseEditText) findViewById(R.id.bet_tel);
        captchaEdit = (BaseEditText) findViewById(R.id.bet_captcha);
        captchaTv = (BaseTextView) findViewById(R.id.btv_captcha);
        captchaTv.setOnClickListener(this);
        enrollTv = (BaseTextView) findViewById(R.id.btv_enroll);
        enrollTv.setOnClickListener(this);
        // Disabled until the detail arrives, because showEnroll and the enroll branch of onClick
        // both dereference detailInfo.
        enrollTv.setEnabled(false);

        // Created once here and restarted on each successful captcha request; onDestroy cancels it
        // so ticks stop touching views after the screen is gone.
        timer = new CountDownTimer(CAPTCHA_LIMIT, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division of the remaining milliseconds; e.g. 42700 ms left shows
                // 重新获取(42s).
                captchaTv.setText(String.format("重新获取(%ds)", millisUntilFinished / 1000L));
            }

            @Override
            public void onFinish() {
                captchaTv.setText("获取验证码");
                captchaTv.setEnabled(true);
            }
        };
    }

    @Override
    protected void initData() {
        super.initData();
        data = new TrainData();
        // On error nothing is updated, so the enroll button stays disabled and the screen keeps
        // the layout's defaults.
        data.getWorkshopDetail(this, workshopId, new TrainData.IOnWorkshopDetailListener() {
            @Override
            public void onSuccess(TrainClassDetailInfo info) {
                detailInfo = info;
                posterView.setImage(AppConfig.getImageUrl(info.getPoster()));
                nameTv.setText(info.getWorkshopName());
                introTv.setText(info.getIntroduction());
                showEnroll();
            }

            @Override
            public void onError(int errno, String errmsg, boolean isHandled) {
            }
        });
    }

    /**
     * An already-joined class shows 已报名 and locks the button. Otherwise the label is 报名 once paid,
     * or the price while unpaid, built from three parts. For example, if priceFormat returns 99.00
     * the label reads 购买 99.00元.
     */
    private void showEnroll() {
        if (detailInfo.isJoin()) {
            enrollTv.setText("已报名");
            enrollTv.setEnabled(false);
        } else {
            enrollTv.setText(detailInfo.isPay() ? "报名" : String.format("%s%s%s", "购买 ", DigitalUtils.priceFormat(detailInfo.getCost()), "元"));
            enrollTv.setEnabled(true);
        }
    }

    private void buy() {
        // The listener is registered right after payWorkshop is called. Only success changes
        // state: it marks the class paid locally, so the next enroll press goes to sign-up instead
        // of payment. Failure, a price change and cancel all leave the button as it was.
        PayManager.getInstance(this).payWorkshop(workshopId, detailInfo.getCost());
        PayManager.getInstance(this).setPayListener(new PayManager.PayListener() {
            @Override
            public void success(String orderId, QAInfo qaInfo) {
                detailInfo.setPay(true);
                showEnroll();
            }

            @Override
            public void failed(int errno, String errMsg, boolean isHandledInFramework) {
            }

            @Override
            public void priceChange() {
            }

            @Override
            public void cancel() {
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The number is trimmed and read once, before the switch, for both branches.
        String tel = telEdit.getText().toString().trim();
        switch (v.getId()) {
            case R.id.btv_captcha:
                if (FormatRulesUtils.verifyPhoneNumber(this, tel)) {
                    // Locked until the countdown ends, or unlocked again when the request fails.
                    captchaTv.setEnabled(false);
                    data.getTelCaptcha(this, tel, new TrainData.ITelCaptchaListener() {
                        @Override
                        public void onSuccess() {
                            timer.start();
                        }

                        @Override
                        public void onError(int errno, String errmsg, boolean isHandled) {
                            captchaTv.setEnabled(true);
                        }
                    });
                }
                break;
            case R.id.btv_enroll:
                // Payment comes first: while the class is unpaid, a tap only starts buy(), and no
                // number or captcha is checked.
                if (!detailInfo.isPay()) {
                    buy();
                    return;
                }
                String captcha = captchaEdit.getText().toString().trim();
                if (FormatRulesUtils.verifyPhoneNumber(this, tel)) {
                    if (TextUtils.isEmpty(captcha)) {
                        new PromptToast(this).show(PromptToast.ToastType.WARNING, "请输入验证码");
                        return;
                    }
                    // located tells the server whether the app knows where the user is.
                    int located = TextUtils.isEmpty(BaseLocationInfo.getLatitude()) ? 0 : 1;
                    // Only success closes the screen with RESULT_OK; on error the user stays here
                    // with the entered number and captcha kept.
                    data.postWorkshopTelphone(this, workshopId, tel, captcha, located, new TrainData.IOnWorkshopTelphoneListener() {
                        @Override
                        public void onSuccess() {
                            new PromptToast(BuyTrainClassActivity.this).show(PromptToast.ToastType.HINT, "约课成功");
                            setResult(RESULT_OK);
                            finish();
                        }

                        @Override
                        public void onError(int errno, String errmsg, boolean isHandled) {
                        }
                    });
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling before super.onDestroy stops pending ticks, which would otherwise keep
        // updating captchaTv after the Activity is destroyed.
        timer.cancel();
        super.onDestroy();
    }
}
