package com.wu.main.app.pay;

/**
 * @Description 支付类型
 */
public enum PayType {

    /** 支付提问 */
    question(1),
    /** 支付打赏 */
    lessonTip(2),
    /** 支付开启辅助提问 */
    openGuide(3),
    /** 支付上课 */
    lesson(4),
    /** 支付旁听Workshop */
    trainingCourse(5),
    /** 打赏培训课 */
    rewardTrainClass(6);

    //成员变量
    private int value;

    //带参构造方法
    PayType(int value){
        this.value = value;
    }

    //get方法
    public int getValue(){
        // Each constant carries a fixed code from 1 to 6, independent of ordinal(), so reordering
        // the constants keeps the codes.
        return this.value;
    }


}
