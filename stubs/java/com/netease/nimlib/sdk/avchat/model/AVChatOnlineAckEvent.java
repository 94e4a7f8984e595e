// Stand-in for the NetEase AV chat SDK: lets the app's code run; no calls are made.
package com.netease.nimlib.sdk.avchat.model;

import com.netease.nimlib.sdk.avchat.constant.AVChatType;

public class AVChatOnlineAckEvent {
    private final AVChatType chatType;
    private final int clientType;

    public AVChatOnlineAckEvent(AVChatType chatType, int clientType) {
        this.chatType = chatType;
        this.clientType = clientType;
    }

    public AVChatType getChatType() {
        return chatType;
    }

    public int getClientType() {
        return clientType;
    }
}
