/*
 * Shows a test result as a horizontal row of small labels, one per ResultInfo, each holding the
 * note name on a background and in a text colour picked by its status. setResultInfo throws away
 * the current labels and builds new ones through initNoteInfo, so the row always matches the last
 * non-empty list given. Each label is a fixed 30 by 20 dp cell, and every label after the first
 * has a 2 dp left gap.
 */
package com.wu.main.widget.view.intonation;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.dravoza.haochang.tools.others.DipPxConversion;
import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.dravoza.haochang.widget.textview.NumberTextView;
import com.wu.main.R;

import java.util.ArrayList;

public class IntonationTestResultView extends LinearLayout {
    private int itemWidth;
    private int itemHeight;
    private int margin;
    public IntonationTestResultView(Context context) {
        this(context,null);
    }
    public IntonationTestResultView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public IntonationTestResultView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Sizes are converted from dp once, at construction, and reused for every label; horizontal
     * orientation lays the labels out left to right in list order.
     */
    private void init(){
        itemWidth = DipPxConversion.dip2px(getContext(),30);
        itemHeight =  DipPxConversion.dip2px(getContext(),20);
        margin = DipPxConversion.dip2px(getContext(),2);
        this.setOrientation(HORIZONTAL);
    }
    /**
     * A null or empty list returns before removeAllViews, so the labels already shown stay on
     * screen.
     */
    public void setResultInfo(ArrayList<ResultInfo> resultInfoList){
        if(CollectionUtils.isEmpty(resultInfoList)){
            return;
        }
        removeAllViews();
        int index = 0;
        for(ResultInfo resultInfo : resultInfoList){
            // Only the first label gets no left margin, so three results get left margins of 0, 2
            // dp and 2 dp.
            BaseTextView textView = initNoteInfo(resultInfo, index != 0);
            this.addView(textView);
            index ++;
        }
    }
    private BaseTextView initNoteInfo(ResultInfo resultInfo,boolean addMargin){
        NumberTextView textView = new NumberTextView(getContext());
        // The defaults match the bad case, and the switch changes them only for pass and miss.
        int bgRes = R.drawable.intonation_result_note_bad_bg;
        int textColor = R.color.r1_normal;
        switch (resultInfo.status){
            case pass:
                bgRes = R.drawable.intonation_result_note_pass_bg;
                textColor = R.color.g1_normal;
                break;

            case miss:
                bgRes = R.drawable.intonation_result_note_miss_bg;
                textColor = R.color.black_small;
                break;

            case bad:
                bgRes = R.drawable.intonation_result_note_bad_bg;
                textColor = R.color.r1_normal;
                break;
        }
        textView.setBackgroundResource(bgRes);
        textView.setTextColor(getResources().getColor(textColor));
        // The size is passed in pixels from a pixel dimension, so it is not scaled again as sp.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_minimum));
        textView.setText(resultInfo.noteName);
        textView.setGravity(Gravity.CENTER);
        LayoutParams params = new LayoutParams(itemWidth, itemHeight);
        params.setMargins(addMargin ? margin : 0,0,0,0);
        textView.setLayoutParams(params);
        return textView;
    }

}
