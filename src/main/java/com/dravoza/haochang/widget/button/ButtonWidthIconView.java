/*
 * Builds a compound button from an inflated layout that holds a text view between a left and a
 * right icon, all filled with one solid color read from XML. Every constructor funnels into init,
 * which reads the style attribute, inflates the layout and wires the icons. The fluent setters
 * then change the text and icons and return the view for chaining. Taps on either icon reach one
 * shared Click handler, which maps the tapped view's id to the matching callback of the
 * ClickListener set on this view.
 */
package com.dravoza.haochang.widget.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.dravoza.R;
import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.widget.imageview.ImageViewWithEffects;
import com.dravoza.haochang.widget.textview.BaseTextView;

public class ButtonWidthIconView extends RelativeLayout {

    private ImageViewWithEffects mLeftIcon;
    private ImageViewWithEffects mRightIcon;
    private BaseTextView mText;
    /**
     * Optional; while it is null, icon taps reach Click but nothing is reported.
     */
    private ClickListener mClickListener;


    public ButtonWidthIconView(Context context) {
        this(context, null);
    }

    public ButtonWidthIconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ButtonWidthIconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ButtonWithIcon);
        // Falls back to a fixed default fill when the attribute is absent; the TypedArray is
        // recycled straight after, so no attribute can be read past this point.
        int solidColor = ta.getColor(R.styleable.ButtonWithIcon_button_solid_color, Color.parseColor("#526caf"));
        ta.recycle();


        // Inflating with this view as root attaches the layout's children to it, which is what
        // lets the findViewById calls below find them.
        inflate(context, R.layout.button_view_with_icon, this);
        mLeftIcon = (ImageViewWithEffects) findViewById(R.id.left_icon);
        mRightIcon = (ImageViewWithEffects) findViewById(R.id.right_icon);
        mText = (BaseTextView) findViewById(R.id.text_view);

        // One listener instance serves both icons; Click tells them apart by view id.
        Click click = new Click();
        mLeftIcon.setOnClickListener(click);
        mRightIcon.setOnClickListener(click);

        // The same drawable object becomes the background of both icons, so a change made to it
        // through one icon shows on the other too.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(solidColor);
        mLeftIcon.setBackgroundDrawable(gradientDrawable);
        mRightIcon.setBackgroundDrawable(gradientDrawable);
        // The text gets a plain color background rather than the drawable.
        mText.setBackgroundColor(solidColor);
    }



    public ButtonWidthIconView setText(String str){
        mText.setText(str);
        return this;
    }

    public ButtonWidthIconView setText(@StringRes int strID){
        // Resolves the string resource and delegates, so both overloads behave the same way.
        return setText(getResources().getString(strID));
    }

    public ButtonWidthIconView setLeftIcon(int iconId){
        mLeftIcon.setImageResource(iconId);
        return this;
    }

    public ButtonWidthIconView setRightIcon(int iconId){
        mRightIcon.setImageResource(iconId);
        return this;
    }

    public void setClickListener(ClickListener clickListener) {
        this.mClickListener = clickListener;
    }

    public interface ClickListener {

        void onLeftIconClick();

        void onRightIconClick();
    }

    /**
     * Routes a tap by the view id; an id other than the two icons is ignored.
     */
    class Click extends OnBaseClickListener{
        @Override
        public void onBaseClick(View v) {
            if (mClickListener != null){
                if (v.getId() == R.id.left_icon){
                    mClickListener.onLeftIconClick();
                } else if (v.getId() == R.id.right_icon){
                    mClickListener.onRightIconClick();
                }
            }
        }
    }
}
