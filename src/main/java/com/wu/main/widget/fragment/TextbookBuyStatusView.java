/*
 * A FrameLayout that inflates a textbook status panel and, through setData, shows either a
 * free-period panel with a countdown or a priced panel. timeEnd is compared in seconds against the
 * current time and passed to the countdown in milliseconds. Prices are integers divided by 100
 * before formatting. All three constructors call init, which caches the child views that setData
 * toggles.
 */
package com.wu.main.widget.fragment;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.wu.main.R;
import com.wu.main.app.utils.TimeUtils;
import com.wu.main.widget.textview.CountDownTextView;
import com.dravoza.haochang.widget.textview.NumberTextView;

import java.util.Locale;

public class TextbookBuyStatusView extends FrameLayout {

    private NumberTextView mBtvPriceOriginal;
    private NumberTextView mNtvPrice;
    private CountDownTextView mCdtvTime;

    private View mVBuy;
    private View mVNoFree;
    private View mVFree;

    public TextbookBuyStatusView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public TextbookBuyStatusView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TextbookBuyStatusView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_textbook_status, this, true);

        mVNoFree = findViewById(R.id.ll_no_free);
        mNtvPrice = (NumberTextView) findViewById(R.id.ntv_price);
        mVBuy = findViewById(R.id.btv_buy);

        mVFree = findViewById(R.id.ll_free);
        mCdtvTime = (CountDownTextView) findViewById(R.id.cdtv_time);
        mBtvPriceOriginal = (NumberTextView) findViewById(R.id.btv_original_price);
        // Strikes through the original price, which only appears beside a lower current price.
        mBtvPriceOriginal.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
    }

    public void setData(int price, int cost, long timeEnd) {
        // Free panel only when timeEnd is positive and still ahead. For example, timeEnd set 60
        // seconds from now shows the countdown to timeEnd*1000 ms; 0, -1 or a past time shows the
        // priced panel.
        if ((timeEnd > 0) &&
                ((TimeUtils.getCurrentTimeMilli() / 1000) < timeEnd)) {
            mVNoFree.setVisibility(GONE);
            mVFree.setVisibility(VISIBLE);
            mCdtvTime.setTime(this,price,cost, timeEnd *1000);
        } else {
            mVFree.setVisibility(GONE);
            mVNoFree.setVisibility(VISIBLE);
            // -1 shows the buy button and the full price, with no struck-through original.
            if (timeEnd == -1) {
                mVBuy.setVisibility(VISIBLE);
                mBtvPriceOriginal.setVisibility(GONE);
                mNtvPrice.setText(String.format(Locale.getDefault(),getContext().getString(R.string.textbook_price),(float) price/100));
            } else {
                mVBuy.setVisibility(GONE);
                // Discounted case: price 1990 and cost 990 put 19.9 in the struck-through original
                // and 9.9 as the current price.
                if (cost < price) {
                    mBtvPriceOriginal.setVisibility(VISIBLE);
                    mBtvPriceOriginal.setText(getContext().getString(R.string.textbook_price_original, (float) price/100));
                    mNtvPrice.setText(String.format(Locale.getDefault(),getContext().getString(R.string.textbook_price),(float) cost/100));
                } else {
                    // Cost at or above price shows only price, without a crossed-out original.
                    mBtvPriceOriginal.setVisibility(GONE);
                    mNtvPrice.setText(String.format(Locale.getDefault(),getContext().getString(R.string.textbook_price),(float) price/100));
                }
            }
        }
    }
}
