package com.wu.main.model.data.talk.single.param;

import com.netease.nimlib.sdk.avchat.model.AVChatParameters;

/**
 * 音视频通话参数：what the engine is set up with when a call starts.
 */
public class AVChatConfigs {

    /**
     * The AV chat stand-in takes no parameters, so the set stays empty.
     */
    public AVChatParameters getAvChatParameters(boolean isVideo) {
        return new AVChatParameters();
    }
}
