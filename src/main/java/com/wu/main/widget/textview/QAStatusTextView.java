/*
 * A centred label that turns a numeric question status into a status text and colour, or hides
 * itself for statuses that have no label. setStatus records the value that getStatus returns, then
 * either sets the text and colour or makes the view GONE.
 */
package com.wu.main.widget.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;

/**
 * 类简述：实现指定颜色，指定文字的文字控件
 * <p>
 * 类详述：实现指定颜色，指定文字的文字控件
 */
public class QAStatusTextView extends BaseTextView {


    /**
     * Codes 2, 7, 8 and 9 are handled in setStatus as bare numbers, with no constants.
     */
    public static final int QA_STATUS_EMPTY = 0;// 无
    public static final int QA_STATUS_WAIT_FOR_PAY = 1;//  待付款
    public static final int QA_STATUS_WAIT_FOR_REPLY = 3;//  待回复
    public static final int QA_STATUS_NEW_REPLY = 4;//  新的回复
    public static final int QA_STATUS_WAIT_FOR_APPRAISE = 5;//  待评价
    public static final int QA_STATUS_NEW_APPRAISE = 6;//  新的评价

    private int status;

    public QAStatusTextView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public QAStatusTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public QAStatusTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setGravity(Gravity.CENTER);


    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
        // Starts as white, so a status with no matching case keeps the previous text, gets white
        // text and is made visible.
        int textColor = R.color.white;


        switch (status) {
            case QA_STATUS_EMPTY:
                // Statuses 0, 5 and 6 return right after hiding, so the text and colour stay as
                // they were.
                setVisibility(GONE);
                return;
            case QA_STATUS_WAIT_FOR_PAY: {
                setText("待付款");
                textColor = R.color.alert;
                break;
            }
            // Code 2 uses black_large, the same colour as 7 and 8; codes 1, 3 and 9 use alert.
            case 2: {
                setText("暂无回复");
                textColor = R.color.black_large;
                break;
            }
            case QA_STATUS_WAIT_FOR_REPLY: {
                setText("待回复");
                textColor = R.color.alert;
                break;
            }
            case QA_STATUS_NEW_REPLY: {
                setText("已回复");
                textColor = R.color.b1;
                break;
            }
            case QA_STATUS_WAIT_FOR_APPRAISE: {
                setVisibility(GONE);
                return;
            }
            case QA_STATUS_NEW_APPRAISE: {
                setVisibility(GONE);
                return;
            }
            case 7: {
                setText("待退款");
                textColor = R.color.black_large;
                break;
            }
            case 8: {
                setText("已关闭");
                textColor = R.color.black_large;
                break;
            }
            case 9: {
                setText("待确认");
                textColor = R.color.alert;
                break;
            }


        }
        // Needed because an earlier hiding status may have left the view GONE; any labelled status
        // shows it again.
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
        }

        setTextColor(getResources().getColor(textColor));


    }

}
