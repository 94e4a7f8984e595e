/*
 * Callbacks for a group conversation list: one initial list, then per-event updates for a new
 * message, a changed receive option, a removed group, changed cached group info, or a full
 * refresh.
 */
package com.wu.main.presenter.im.listener;

import com.tencent.imsdk.TIMGroupReceiveMessageOpt;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.ext.group.TIMGroupCacheInfo;
import com.wu.main.model.info.talk.group.GroupConversationInfo;

import java.util.List;

public interface IConversationView {
    void initView(List<GroupConversationInfo> mGroupConversationInfos);
    void updateMessage(TIMMessage message);
    void updateMsgOpt(String groupId, TIMGroupReceiveMessageOpt groupReceiveMessageOpt);
    void removeConversation(String groupId);
    void updateGroupInfo(TIMGroupCacheInfo timGroupCacheInfo);
    void refresh();
}
