/*
 * Holds one remark tag: a time point, a remark text, an evaluation grade, an improvement guide, a
 * read flag and a display/edit status. Instances are built either from a JSON object or through
 * chained setters that each return this. toJson writes time, type, evaluation id and guide back
 * out, but not status or the read flag. Time is rounded to at most three decimals with a US-locale
 * DecimalFormat in both setTime and toJson, so the decimal separator is a dot that Float.valueOf
 * can parse.
 */
package com.wu.main.model.info.ask;

import com.wu.main.widget.view.ask.EvaluationType;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点评标签的所有数据
 */
public class RemarkTagInfo {

    /**
     * 标签类型 0：展示 1：正在编辑
     */
    private int status;
    /**
     * 标签时间
     */
    private float time;
    /**
     * 标签内容
     */
    private String type;
    /**
     * 评价
     */
    private EvaluationType evaluation;
    /**
     * 改进
     */
    private GuideInfo guide;
    /**
     * 点评点是否已看过
     */
    private boolean isRead;


    /**
     * The int time is widened to float, and status stays 0, the display state.
     */
    public RemarkTagInfo(int time, String remarkText, EvaluationType evaluationType, boolean haveRead) {
        this.time = time;
        this.type = remarkText;
        evaluation = evaluationType;
        this.isRead = haveRead;
    }

    public RemarkTagInfo setStatus(int status) {
        this.status = status;
        return this;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Only status 1 counts as editing; 0 and any other value count as display.
     */
    public boolean isEdit(){
        return status == 1;
    }

    /**
     * 设置编辑状态
     * @return self
     */
    public RemarkTagInfo setEdit(){
        this.status = 1;
        return this;
    }

    public RemarkTagInfo() {
    }

    public RemarkTagInfo setTime(float time) {
        // The "#.###" pattern keeps up to three fraction digits and drops trailing zeros, using
        // DecimalFormat's default half-even rounding. For example, 12.34567 becomes "12.346" and
        // then 12.346f.
        DecimalFormat df = new DecimalFormat("#.###", new DecimalFormatSymbols(Locale.US));
        this.time = Float.valueOf(df.format(time));
        return this;
    }

    public RemarkTagInfo setType(String type) {
        this.type = type;
        return this;
    }

    public RemarkTagInfo setEvaluation(EvaluationType evaluation) {
        this.evaluation = evaluation;
        return this;
    }

    public RemarkTagInfo setGuide(GuideInfo guide) {
        this.guide = guide;
        return this;
    }

    public RemarkTagInfo setRead(boolean read) {
        isRead = read;
        return this;
    }

    /**
     * Missing keys fall back to optDouble's NaN for time, an empty string for type and id 0 for
     * evaluation. guide is always constructed and receives null when "guide" is absent. isRead
     * defaults to false.
     */
    public RemarkTagInfo(JSONObject jo) {
        this.time = (float) jo.optDouble("time");
        this.type = jo.optString("type");
        this.evaluation = EvaluationType.getType(jo.optInt("evaluation"));
        this.guide = new GuideInfo(jo.optJSONObject("guide"));
        this.isRead = jo.optBoolean("isRead", false
        );
    }

    public float getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    /**
     * Appends a grade phrase to the remark text chosen by evaluation. Grades other than good, bad
     * and worse leave the result as an empty string.
     */
    public String getTypeIntro(){
        String result = "";
        switch (evaluation){
            case good:
                result = type + "良好";
                break;
            case bad:
                result = type + "有问题";
                break;
            case worse:
                result = type + "有严重问题";
                break;
        }
        return result;
    }

    public EvaluationType getEvaluation() {
        return evaluation;
    }

    public GuideInfo getGuide() {
        return guide;
    }

    public boolean isRead() {
        return isRead;
    }

    /**
     * If a JSONException occurs, its trace is printed and the partly filled object is still
     * returned.
     */
    public JSONObject toJson(){
        JSONObject jo = new JSONObject();
        DecimalFormat df = new DecimalFormat("#.###", new DecimalFormatSymbols(Locale.US));
        try {
            jo.put("time", Float.valueOf(df.format(time)));
            jo.put("type", type);
            jo.put("evaluation", evaluation.getId());
            jo.put("guide", guide.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }
}
