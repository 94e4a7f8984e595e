/*
 * Lists course types with their integer codes; getType maps any code except 0 and 1 to BREATH, so
 * NONE, code 2, is never returned from a code.
 */
package com.wu.main.entity.course;

public enum TrainType
{
    BREATH(0),//气息
    INTONATION(1),//音准
    NONE(2)//无类别
    ;

    int value = 0;


    TrainType(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }

    public static TrainType getType(int value)
    {
        TrainType type;
        switch (value)
        {
            case 0:
                type = BREATH;
                break;
            case 1:
                type = INTONATION;
                break;
            default:
                type = BREATH;
                break;
        }

        return type;
    }


}
