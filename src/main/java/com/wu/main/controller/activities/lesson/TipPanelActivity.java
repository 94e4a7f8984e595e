/*
 * A bottom panel for paying a tip on an item given by id and pay type. The user either picks one
 * of three presets or types a custom amount, and tip passes the amount, as the typed value times
 * 100, to PayManager. On payment success it returns RESULT_OK and finishes. The text watcher and
 * the radio listener share checkId and disposeCheckedChanged: typing deselects the preset,
 * clearing the text restores it, and picking a preset empties the text. verifyTipMoney enables the
 * tip button only when a preset is checked with empty text, or when the typed amount is from 1 to
 * 200.
 */
package com.wu.main.controller.activities.lesson;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.IdRes;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.widget.edittext.BaseEditText;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.dravoza.haochang.widget.textview.ShapeButton;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.pay.PayManager;
import com.wu.main.app.pay.PayType;
import com.wu.main.model.info.ask.QAInfo;

public class TipPanelActivity extends BaseActivity {
    private BaseEditText tip_money_edit;
    private RadioGroup radioGroup;
    private RelativeLayout panelLayout;
    private ShapeButton tipBtn;
    private String id;
    private PayType payType;
    private BaseTextView hintTv;

    private OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            switch (v.getId()) {
                case R.id.close_btn:
                    closeActivity();
                    break;
                case R.id.tip_btn:
                    tip();
                    break;

            }
        }
    };

    /**
     * Nothing opens for an empty id; the caller's onActivityResult gets RESULT_OK with this
     * requestCode after a paid tip.
     */
    public static void open(Activity context, String id, PayType payType, int requestCode) {
        if (!TextUtils.isEmpty(id)) {
            context.startActivityForResult(new Intent(context, TipPanelActivity.class).putExtra("id", id).putExtra("payType", payType), requestCode);
            context.overridePendingTransition(R.anim.dialog_window_enter, 0);
        }
    }

    @Override
    protected void receiveParam() {
        super.receiveParam();
        id = getIntent().getStringExtra("id");
        payType = (PayType) getIntent().getSerializableExtra("payType");

        // Finishes only when both the id and the pay type are missing; either one alone keeps the
        // panel open.
        if (TextUtils.isEmpty(id) && payType == null) {
            finish();
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The layout is set inside initViews after super, and every findViewById below depends on
        // it.
        setContentView(R.layout.tip_panel_layout);
        panelLayout = (RelativeLayout) findViewById(R.id.panel_layout);
        tip_money_edit = (BaseEditText) findViewById(R.id.tip_money_edit);
        radioGroup = (RadioGroup) findViewById(R.id.radio_group);
        tip_money_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Re-validating on focus shows the hint at once if the field still holds an
                // out-of-range value.
                if (hasFocus) {
                    verifyTipMoney(tip_money_edit.getText().toString());
                }
            }
        });
        tip_money_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String changeText = editable.toString();
                int editTextLength = editable.length();
                // Any typed text deselects the preset and remembers it in checkId; the flag is
                // lowered around clearCheck so the radio listener ignores that change. Empty text
                // re-checks the remembered preset.
                if (editTextLength > 0) {
                    if (radioGroup.getCheckedRadioButtonId() != -1) {
                        checkId = radioGroup.getCheckedRadioButtonId();
                        disposeCheckedChanged = false;
                        radioGroup.clearCheck();
                        disposeCheckedChanged = true;
                    }
                } else if (checkId != 0) {
                    radioGroup.check(checkId);
                }
                // With no dot, text is cut to 5 characters ("123456" becomes "12345"); a leading
                // dot empties the field; more than two decimals drops the last character ("1.234":
                // 5 - 1 - 1 = 3 > 2, giving "1.23"). Each setText re-enters this watcher with the
                // shorter text.
                int index = changeText.indexOf(".");
                if (index == -1) {
                    if (editTextLength > 5) {
                        tip_money_edit.setText(changeText.substring(0, 5));
                    }
                } else if (index == 0) {
                    tip_money_edit.setText("");
                } else if (editTextLength - index - 1 > 2 && index != -1) {
                    tip_money_edit.setText(changeText.substring(0, editTextLength - 1));
                }
                verifyTipMoney(changeText);
                // setText moves the cursor, so it is put back at the end.
                tip_money_edit.setSelection(tip_money_edit.getText().length());
            }
        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Ignores the -1 from clearCheck and any change made while disposeCheckedChanged
                // is false; a real preset pick is remembered, enables the button and clears the
                // custom amount.
                if (checkedId != -1 && disposeCheckedChanged) {
                    TipPanelActivity.this.checkId = checkedId;
                    tipBtn.setEnabled(true);
                    tip_money_edit.clearFocus();
                    tip_money_edit.setText("");
                }
            }

        });
        startEnterAnimation();
        tipBtn = (ShapeButton) findViewById(R.id.tip_btn);
        tipBtn.setOnClickListener(clickListener);
        hintTv = (BaseTextView) findViewById(R.id.hint_tv);
        findViewById(R.id.close_btn).setOnClickListener(clickListener);
    }

    /**
     * 验证打赏金额
     */
    private void verifyTipMoney(String money) {
        if (TextUtils.isEmpty(money)) {
            if (radioGroup.getCheckedRadioButtonId() != -1) {
                tipBtn.setEnabled(true);
            } else {
                tipBtn.setEnabled(false);
            }
            hintTv.setVisibility(View.GONE);
        } else {
            // A parse failure leaves count at 0, so finally treats it as out of range; 1 to 200
            // inclusive is valid, e.g. "0.5" disables and shows the hint, "200" enables.
            float count = 0f;
            try {
                count = Float.valueOf(money);
            } catch (Exception e) {
                // unparsable input keeps count at 0 and is shown as invalid
            } finally {
                if (count > 200f || count < 1f) {
                    tipBtn.setEnabled(false);
                    hintTv.setVisibility(View.VISIBLE);
                } else {
                    tipBtn.setEnabled(true);
                    hintTv.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * False only while the text watcher clears the radio group, so the radio listener skips that
     * change.
     */
    private boolean disposeCheckedChanged = true;
    /**
     * Stays 0 until a preset has been checked; 0 means there is nothing to restore.
     */
    private int checkId;//用来记住上一次radioButton的的选中位置

    /**
     * 打赏
     */
    private void tip() {
        // Presets map to 100, 500 and 1000; without a preset the typed amount is multiplied by 100
        // and truncated, e.g. "12.5" gives 1250, and it stays 0 when the text is empty.
        int tipMoney = 0;
        switch (radioGroup.getCheckedRadioButtonId()) {
            case R.id.radio1:
                tipMoney = 100;
                break;
            case R.id.radio2:
                tipMoney = 500;
                break;
            case R.id.radio3:
                tipMoney = 1000;
                break;
        }
        if (tipMoney == 0) {
            String moneyStr = tip_money_edit.getText().toString();
            if (!TextUtils.isEmpty(moneyStr)) {
                tipMoney = (int) (Float.valueOf(moneyStr) * 100);
            }
        }
        PayManager payManager = PayManager.getInstance(this);
        // Only success reacts, returning RESULT_OK and finishing; price change, cancel and failure
        // leave the panel open.
        payManager.setPayListener(new PayManager.PayListener() {
            @Override
            public void priceChange() {

            }

            @Override
            public void success(String itemId, QAInfo mainQAInfo) {
                setResult(RESULT_OK, new Intent());
                finish();
            }

            @Override
            public void cancel() {

            }

            @Override
            public void failed(int errno, String errMsg, boolean isHandledInFramework) {

            }
        });
        payManager.payTip(tipMoney, id, payType);
    }

    /**
     * 开始进入动画
     */
    private void startEnterAnimation() {
        panelLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.dialog_list_bottom_in));
    }

    /**
     * close Activity
     */
    private void closeActivity() {
        Animation closeAnim = AnimationUtils.loadAnimation(this, R.anim.dialog_layout_exit);
        // fillAfter keeps the panel at the exit animation's end state until finish, then
        // dialog_window_exit runs as the window's exit transition.
        closeAnim.setFillAfter(true);
        closeAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                finish();
                overridePendingTransition(0, R.anim.dialog_window_exit);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        panelLayout.startAnimation(closeAnim);
    }
}
