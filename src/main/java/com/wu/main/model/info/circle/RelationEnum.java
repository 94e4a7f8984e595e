/*
 * Enumerates the relations between two users, each with a numeric type code and a button label.
 * Stranger, Follower and BLACK_ME share the same label. followAction maps a given relation to an
 * int code.
 */
package com.wu.main.model.info.circle;

/**
 * 描述用户与用户的余关系的枚举
 */
public enum  RelationEnum {
    //好友
    Friend(3,"互相关注"),
    //粉丝
    Follower(2,"关注"),
    //已关注
    Following(1,"已关注"),
    //未关注
    Stranger(0,"关注"),
    //已拉黑
    BLACK(4,"已拉黑"),
    BLACK_ME(5,"关注");

    public int type;
    public String description;

    RelationEnum(int type, String description) {
        this.type = type;
        this.description = description;
    }

    /**
     * The result depends only on the argument, not on the constant it is called on, and null gives
     * -1. For example, Stranger gives 1, Follower 3, Following 0 and Friend 2, while BLACK and
     * BLACK_ME give 4 and 5.
     */
    public int followAction(RelationEnum follower){
        int  type = 0;
        if (follower ==null)
            return -1;
        switch (follower){
            case Stranger:
                type = 1;
                break;
            case Follower:
                type = 3;
                break;
            case Following:
                type = 0;
                break;
            case Friend:
                type = 2;
                break;
            case BLACK:
                type = 4;
                break;
            case BLACK_ME:
                type = 5;
                break;
        }
        return type;
    }
}
