package com.wu.main.model.data.talk.single;

/**
 * 通话状态：the kind of the current call, which decides what closeRtc stops.
 */
public enum CallStateEnum {
    AUDIO,
    VIDEO,
    OUTGOING_VIDEO_CALLING
}
