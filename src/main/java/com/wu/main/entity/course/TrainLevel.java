/*
 * Lists course levels with the integer codes used in JSON, the database and parcels, and turns
 * each level into a localized label from the app's string resources.
 */
package com.wu.main.entity.course;

import com.wu.main.JiaoChangApplication;
import com.wu.main.R;

/**
 *
 * 课程级别 新手-低级-高级
 *
 */
public enum TrainLevel
{
    THRESHOLD(0),//门槛(起步)
    ADVANCED(1),//进阶
    HIGH_ORDER(2),//高阶
    NULL(-1);//空

    int value = 0;


    TrainLevel(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }

    /**
     * Codes other than 0, 1 and 2 fall back to THRESHOLD, so -1 gives THRESHOLD and this method
     * never returns NULL.
     */
    public static TrainLevel getType(int value)
    {
        TrainLevel type;
        switch (value)
        {
            case 0:
                type = THRESHOLD;
                break;
            case 1:
                type = ADVANCED;
                break;
            case 2:
                type = HIGH_ORDER;
                break;
            default:
                type = THRESHOLD;
                break;
        }

        return type;
    }

    /**
     * Reads the label through the application context, which must be set before this is called.
     * NULL has no label and yields an empty string.
     */
    public String getName()
    {
        String theName = "";
        switch (this)
        {
            case THRESHOLD:
                theName = JiaoChangApplication.appContext.getString(R.string.courses_filter_difficult_start);
                break;
            case ADVANCED:
                theName = JiaoChangApplication.appContext.getString(R.string.courses_filter_difficult_low);
                break;
            case HIGH_ORDER:
                theName = JiaoChangApplication.appContext.getString(R.string.courses_filter_difficult_high);
                break;
            default:
                break;

        }

        return theName;
    }


}
