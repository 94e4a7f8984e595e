/*
 * Callbacks a chat screen implements so a presenter can push it single, batch, draft and revoked
 * messages, clear it, and report send results, with a code and description on failure. The
 * remaining methods are user actions: sending text, images, photos, files or video, and starting,
 * ending or cancelling voice recording.
 */
package com.wu.main.presenter.im.listener;

import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.ext.message.TIMMessageDraft;
import com.tencent.imsdk.ext.message.TIMMessageLocator;

import java.util.List;

public interface IChatView {
    void showMessage(TIMMessage message);

    void showMessage(List<TIMMessage> message);

    void showDraft(TIMMessageDraft message);

    void showRevokeMessage(TIMMessageLocator locator);

    void clearAllMessage();

    void onSendMessageSuccess(TIMMessage message);

    void onSendMessageFail(int code, String desc, TIMMessage message);

    void sendVideo(String path);

    void sendImage();

    void sendText();

    void sendPhoto();

    void sendFile();

    void videoAction();

    void startSendVoice();

    void endSendVoice();

    void cancelSendVoice();

    void sending();

    void showToast(String text);
}
