/*
 * A row of page-indicator dots. setList takes the list's size as the dot count and rebuilds one
 * horizontal row of CircleView dots, with the first dot in the selected color. setSelect then
 * recolors the dots so only the one at the given position shows it. Dot size, gap and both colors
 * are read once in the constructor from styled attributes, with defaults.
 */
package com.wu.main.widget.pager;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dravoza.haochang.tools.others.DipPxConversion;
import com.wu.main.R;
import com.wu.main.widget.view.CircleView;

import java.util.List;

public class PageDot extends LinearLayout {
    /**
     * When setList gets null, this keeps its old value, so refreshView redraws the previous number
     * of dots.
     */
    int count;
    private float size;
    private float gap;
    private int unSelectColor;
    private int selectedColor;

    public PageDot(Context context) {
        this(context, null);
    }

    public PageDot(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageDot(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PageDot);
        // The default is 7 dp converted to pixels.
        size = typedArray.getDimension(R.styleable.PageDot_pdDotSize, DipPxConversion.dip2px(context, 7));
        gap = typedArray.getDimension(R.styleable.PageDot_pdDotGap, context.getResources().getDimension(R.dimen.padding_normal));
        unSelectColor = typedArray.getColor(R.styleable.PageDot_pdUnSelectColor, context.getResources().getColor(R.color.black_normal));
        selectedColor = typedArray.getColor(R.styleable.PageDot_pdSelectedColor, context.getResources().getColor(R.color.maincolor));

        init(context);
    }

    private void init(Context context) {


    }

    public void setList(List list) {
        if (list != null){
            count = list.size();
        }
        refreshView();
    }

    private void refreshView() {
        // The inner row added here is the only child, and setSelect relies on it being child 0.
        removeAllViews();
        if (count > 0) {
            LinearLayout ll = new LinearLayout(getContext());
            ll.setOrientation(LinearLayout.HORIZONTAL);
            addView(ll);
            for (int i = 0; i < count; i++) {
                CircleView view = new CircleView(getContext());
                ll.addView(view);
                // The cast holds because adding to a LinearLayout without params gives the view
                // LinearLayout default params; casting the float size to int truncates it.
                LinearLayout.LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
                layoutParams.width = (int) size;
                layoutParams.height = (int) size;
                if (i == 0){
                    view.setColor(selectedColor);
                }else{
                    view.setColor(unSelectColor);
                    // The gap is a left margin on every dot after the first, so 3 dots of 7 px
                    // with a 10 px gap span 41 px.
                    layoutParams.leftMargin = (int) gap;
                }
            }
        }
    }

    public void setSelect(int position){
        if (getChildCount() > 0){
            LinearLayout ll = (LinearLayout) getChildAt(0);
            int count = ll.getChildCount();
            // A position past the last index changes nothing, while a negative position matches no
            // index and so gives every dot the unselected color.
            if (ll != null && position <= count - 1 && count > 0){
                for (int i= 0; i <count; i++){
                    if (i == position){
                        ((CircleView) ll.getChildAt(i)).setColor(selectedColor);
                    }else{
                        ((CircleView) ll.getChildAt(i)).setColor(unSelectColor);
                    }
                }
            }
        }
    }
}
