/*
 * Builds a list header row from an inflated layout: a title, a right text, a right icon frame and
 * optional top and bottom dividers. XML attributes can set the texts, the icon and the divider
 * mode. Setters change them later and show the right-hand parts. Taps on the icon frame go to
 * onRightClick. Taps on the row, the title or the right text go to onItemClick. With no listener
 * set, taps do nothing.
 */
package com.dravoza.haochang.widget.titleview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravoza.R;

public class ListTitleView extends RelativeLayout implements View.OnClickListener{

    private TextView titleView;
    private TextView rightTV;
    private View fl_icon;
    private ImageView iconView;

    private View mTopDivider;       //上分割线
    private View mBottomDivider;    //下方割线

    private IOnListTitleClickListener listener;

    /**
     * Divider modes. The XML integer maps to a mode through getType.
     */
    public enum DividerType {

        top, bottom, both, none;

        /**
         * Maps 1 to 4 to top, bottom, both and none; any other number also gives none, so 3 gives
         * both and 0 gives none.
         */
        public static DividerType getType(int type){
            switch (type){
                case 1:
                    return top;
                case 2:
                    return bottom;
                case 3:
                    return both;
                case 4:
                    return none;
                default:
                    return none;

            }
        }
    }

    public interface IOnListTitleClickListener {
        void onRightClick(ListTitleView titleView);
        void onItemClick(ListTitleView titleView);
    }

    public void setOnListTitleClickListener(IOnListTitleClickListener listener){
        this.listener = listener;
    }


    public ListTitleView(Context context) {
        this(context, null);
    }

    public ListTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Attaches the layout to this row so that the findViewById calls below can find the child
        // views.
        LayoutInflater.from(context).inflate(R.layout.list_title_layout, this, true);
        setBackgroundResource(R.color.tabbarbackground);
        titleView = (TextView) findViewById(R.id.titleView);
        rightTV = (TextView) findViewById(R.id.rightTV);
        fl_icon = findViewById(R.id.fl_icon);
        iconView = (ImageView) findViewById(R.id.iconView);
        mTopDivider = findViewById(R.id.v_list_title_top_divider);
        mBottomDivider = findViewById(R.id.v_list_title_bottom_divider);
        // The child views get the same listener, because clickable children take the tap and it
        // would not reach the row.
        setOnClickListener(this);
        rightTV.setOnClickListener(this);
        fl_icon.setOnClickListener(this);
        titleView.setOnClickListener(this);

        // When the row is built in code, attrs is null and the layout's own texts and dividers
        // stay.
        if (attrs != null){
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ListTitleView);
            String leftText = typedArray.getString(R.styleable.ListTitleView_ListTitleText);
            String rightText = typedArray.getString(R.styleable.ListTitleView_ListRightText);
            Drawable rightDrawable = typedArray.getDrawable(R.styleable.ListTitleView_ListRightDrawable);
            // With the attribute absent, the fallback 4 maps to none, so both dividers are hidden.
            DividerType dividerType = DividerType.getType(typedArray.getInt(R.styleable.ListTitleView_DividerType, 4));
            typedArray.recycle();
            titleView.setText(leftText);
            rightTV.setText(rightText);
            iconView.setImageDrawable(rightDrawable);
            setDividerType(dividerType);
        }
    }

    public void setTitleText(int strId){
        titleView.setText(strId);
    }

    public void setTitleText(CharSequence text){
        rightTV.setVisibility(VISIBLE);
        titleView.setText(text);
    }

    public void setRightText(CharSequence text){
        rightTV.setVisibility(VISIBLE);
        rightTV.setText(text);
    }

    public void setRightDrawable(Drawable drawable){
        fl_icon.setVisibility(VISIBLE);
        iconView.setImageDrawable(drawable);
    }

    public void setRightDrawable(int resId){
        fl_icon.setVisibility(VISIBLE);
        iconView.setImageResource(resId);
    }

    public void setRightTextVisibility(int visibility){
        rightTV.setVisibility(visibility);
    }

    public void setRightDrawableVisibility(int visibility){
        fl_icon.setVisibility(visibility);
    }

    /**
     * 根据类型设置分割线
     * @param type 分割线类型
     */
    public void setDividerType(DividerType type){
        // A null type falls through to the last branch and hides both dividers.
        if (DividerType.top == type){
            mTopDivider.setVisibility(VISIBLE);
            mBottomDivider.setVisibility(GONE);
        }else if (DividerType.bottom == type){
            mTopDivider.setVisibility(GONE);
            mBottomDivider.setVisibility(VISIBLE);
        }else if (DividerType.both == type){
            mTopDivider.setVisibility(VISIBLE);
            mBottomDivider.setVisibility(VISIBLE);
        }else {
            mTopDivider.setVisibility(GONE);
            mBottomDivider.setVisibility(GONE);
        }
    }


    @Override
    public void onClick(View v) {
        // Without a listener every tap is ignored.
        if (listener == null)
            return;
        int id = v.getId();
        // Only the icon frame counts as a right click; a tap on rightTV has its own id and goes to
        // onItemClick.
        if (id == fl_icon.getId()){
            listener.onRightClick(this);
        }else{
            listener.onItemClick(this);
        }
    }
}
