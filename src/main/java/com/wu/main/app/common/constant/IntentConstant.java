/*
 * Holds the string keys for Intent extras and the integer request and result codes that screens
 * exchange; both sides of a hand-off must use the same constant.
 */
package com.wu.main.app.common.constant;

/**
 * <p>
 * 描述：页面间跳转解析
 * </p>
 */
public class IntentConstant {

    // intent 传递键值对
    static public final String IntentKey_image_list = "image_list";
    static public final String IntentKey_position = "position";
    static public final String IntentKey_photo_info = "photo_info";
    /**
     * Unlike the keys above, this and the two keys below are non-final, so any code can reassign
     * them at runtime and every reader then sees the new value.
     */
    static public String IntentKey_QA_DETAIL ="question_detail";


    public static String IntentKey_login_action = "login_complete_action";
    /**
     * 首页进入引导登陆页面时候的区分符号
     */
    public static String IntentKey_home_guide = "home_guide";
    // intent 请求、返回代码
    static public final int IntentCode_start = 100;
    static public final int IntentCode_QA_DETAIL = 125;
    static public final int IntentCode_single_trim = 101;
    static public final int IntentCode_multi_photo = 102;
    static public final int IntentCode_single_photo = 103;
    static public final int IntentCode_photo_original = 104;
    static public final int IntentCode_album = 105;
    static public final int IntentCode_camera = 106;
    static public final int IntentCode_multi_trim = 107;

    // 播放相关Intent
    static public final int IntentCode_HEADSET_IN = 108;
    static public final int IntentCode_HEADSET_OUT = 109;
    static public final int IntentCode_HEADSET_PLAY_OR_PAUSE = 110;
    static public final int IntentCode_HEADSET_NEXT = 111;
    static public final int IntentCode_HEADSET_PREVIOUS = 112;
    static public final int IntentCode_HEADSET_PLAY = 113;
    static public final int IntentCode_HEADSET_PAUSE = 114;
    static public final int IntentCode_HEADSET_STOP = 115;

    // 播放，暂停音频
    static public final int IntentCode_AUDIO_FOCUS_PLAY = 116;
    static public final int IntentCode_AUDIO_FOCUS_PAUSE = 117;

    // 练习页面跳转
    static public final int IntentCode_PRACTISE_TO_DETAIL_REQUEST = 118;
    static public final int IntentCode_PRACTISE_TO_DEMON_REQUEST = 119;
    static public final int IntentCode_PRACTISE_TO_DEMON_RESPONSE_OKAY = 120;
    static public final int IntentCode_PRACTISE_TO_DEMON_RESPONSE_EXIT = 121;
    static public final int IntentCode_PRACTISE_TO_RESULT_REQUEST = 122;
    static public final int IntentCode_PRACTISE_TO_RESULT_RESPONSE_EXIT = 123;
    static public final int IntentCode_PRACTISE_TO_RESULT_RESPONSE_FINISH = 124;
}
