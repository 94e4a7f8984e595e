/*
 * Describes one styled span of course text read from JSON: a style kind, a value string, and a
 * start index plus a length (step). getSizeValue and getTextSize read the value string as a size
 * name, and getTextColor reads it as a colour name. Any other value falls back to normal size or
 * black.
 */
package com.wu.main.widget.view.courses_content;

import android.content.Context;

import com.wu.main.R;

import org.json.JSONObject;

public class CoursesContentTextStyleInfo {

    private TextStyleType style;
    private int step;
    private String value;
    private int start;

    /**
     * style must exactly match a TextStyleType constant name or valueOf throws; a missing start or
     * step reads as 0, and a missing value as "".
     */
    public CoursesContentTextStyleInfo(JSONObject jsonObject){
        style = TextStyleType.valueOf(jsonObject.optString("style"));
        value = jsonObject.optString("value");
        start = jsonObject.optInt("start");
        step = jsonObject.optInt("step");
    }

    public TextStyleType getStyle() {
        return style;
    }

    public void setStyle(TextStyleType style) {
        this.style = style;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public String getValue() {
        return value;
    }

    /**
     * Picks the same dimension as getTextSize, but getDimensionPixelOffset truncates the scaled
     * value instead of rounding it.
     */
    public int getSizeValue(Context context) {

        int size = R.dimen.font_normal;

        if ("min".equals(value)){
            size = R.dimen.font_min;
        } else if ("small".equals(value)){
            size = R.dimen.font_small;
        } else if ("normal".equals(value)){
            size = R.dimen.font_normal;
        } else if ("large".equals(value)){
            size = R.dimen.font_large;
        }

        return context.getResources().getDimensionPixelOffset(size);

    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    /**
     * Start plus step, e.g. start 3 and step 4 give 7; nothing keeps the result inside the text.
     */
    public int getEndIndex(){
        return start + step;
    }

    /**
     * Unrecognised values, including "" and other casings such as "Large", keep font_normal;
     * getDimensionPixelSize rounds and does not return 0 for a nonzero size.
     */
    public int getTextSize(Context context) {

        int size = context.getResources().getDimensionPixelSize(R.dimen.font_normal);

        if ("min".equals(value)){
            size = context.getResources().getDimensionPixelSize(R.dimen.font_min);
        } else if ("small".equals(value)) {
            size = context.getResources().getDimensionPixelSize(R.dimen.font_small);
        } else if ("normal".equals(value)) {
            size = context.getResources().getDimensionPixelSize(R.dimen.font_normal);
        } else if ("large".equals(value)){
            size = context.getResources().getDimensionPixelSize(R.dimen.font_large);
        }

        return size;

    }

    /**
     * "gray" maps to black_normal, "blue" to b1 and "red" to r1; any unknown value stays black.
     */
    public int getTextColor(Context context){

        int color = context.getResources().getColor(R.color.black);

        if ("black".equals(value)) {
            color = context.getResources().getColor(R.color.black);
        } else if ("gray".equals(value)) {
            color = context.getResources().getColor(R.color.black_normal);
        } else if ("blue".equals(value)) {
            color = context.getResources().getColor(R.color.b1);
        } else if ("red".equals(value)) {
            color = context.getResources().getColor(R.color.r1);
        }

        return color;

    }

}
