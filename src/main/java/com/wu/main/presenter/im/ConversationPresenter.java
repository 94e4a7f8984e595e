/*
 * Presenter that listens to the message, refresh and group event singletons and forwards each
 * event to an IConversationView. It also builds the list of group conversation entries on a
 * background thread. For each group it requests the latest message from the IM SDK and blocks the
 * worker on this object's monitor until that request's callback signals completion, so groups are
 * processed strictly one after another. The finished list is posted to the UI thread through Task.
 * The isComplete flag and the monitor are shared between the worker and the SDK callbacks. Callers
 * construct the presenter, request conversations, and must call destroy to unregister from the
 * singletons.
 */
package com.wu.main.presenter.im;

import com.dravoza.haochang.utils.CollectionUtils;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMGroupReceiveMessageOpt;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupCacheInfo;
import com.tencent.imsdk.ext.group.TIMGroupSelfInfo;
import com.tencent.imsdk.ext.message.TIMConversationExt;
import com.tencent.imsdk.ext.message.TIMManagerExt;
import com.wu.main.model.info.talk.group.GroupConversationInfo;
import com.wu.main.model.info.talk.group.IMGroupInfo;
import com.wu.main.presenter.im.event.GroupEvent;
import com.wu.main.presenter.im.event.MessageEvent;
import com.wu.main.presenter.im.event.RefreshEvent;
import com.wu.main.presenter.im.listener.IConversationView;
import com.wu.main.presenter.im.message.MessageFactory;
import com.wu.main.tools.haochang.log.Logger;
import com.wu.main.tools.haochang.task.ITaskHandler;
import com.wu.main.tools.haochang.task.Task;
import com.wu.main.tools.thirdparty.im.TalkManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class ConversationPresenter implements Observer {
    /**
     * Set to null by destroy. The posted UI task and the receive-option callbacks check it before
     * use.
     */
    private IConversationView view;
    /**
     * Handshake flag between the worker and the SDK callback. It is reset to false before each
     * group's request and set to true under the lock by setCompleteUploadResult, so the worker can
     * skip waiting when the callback has already finished.
     */
    private boolean isComplete;

    /**
     * Registers on three process-wide event singletons, which keep a reference to this presenter
     * until destroy removes it.
     */
    public ConversationPresenter(IConversationView view) {
        MessageEvent.getInstance().addObserver(this);
        RefreshEvent.getInstance().addObserver(this);
        GroupEvent.getInstance().addObserver(this);
        this.view = view;
    }

    public void destroy() {
        MessageEvent.getInstance().deleteObserver(this);
        RefreshEvent.getInstance().deleteObserver(this);
        GroupEvent.getInstance().deleteObserver(this);
        view = null;
    }

    @Override
    public void update(Observable o, Object arg) {
        if (o instanceof MessageEvent) {//发来新消息的通知
            if (arg instanceof TIMMessage) {
                TIMMessage msg = (TIMMessage) arg;
                view.updateMessage(msg);
            }
        } else if (o instanceof GroupEvent) {//群信息发生改变
            // The argument is cast unchecked: ADD and UPDATE carry a TIMGroupCacheInfo, while DEL
            // carries the group id as a String.
            GroupEvent.NotifyCmd cmd = (GroupEvent.NotifyCmd) arg;
            switch (cmd.type) {
                case ADD:
                case UPDATE:
                    view.updateGroupInfo((TIMGroupCacheInfo) cmd.data);
                    break;
                case DEL:
                    view.removeConversation((String) cmd.data);
                    break;
            }
        } else if (o instanceof RefreshEvent) {//刷新事件
            view.refresh();
        }
    }

    /**
     * Combines the given group list with the SDK's recent conversations. Example: the groups are
     * A, B (status 2) and C, and the SDK holds a group conversation for A and a one-to-one
     * conversation X. The result is A (existing conversation) and C (conversation created via
     * TIMManager). X is dropped because it is not a group, and B is dropped because it has no
     * conversation and its status is 2.
     */
    public void getConversation(final List<IMGroupInfo> groupIds) {
        // A null or empty list reports null to the view right away, on the calling thread.
        if (CollectionUtils.isEmpty(groupIds)) {
            Logger.d("ConversationPresenter.getGroupConversation    为空 ");
            view.initView(null);
            return;
        }
        List<TIMConversation> list = TIMManagerExt.getInstance().getConversationList();
        Logger.d("ConversationPresenter.getConversation     腾讯最近聊天列表 " + (list == null ? 0 : list.size()));

        List<TIMConversation> result = new ArrayList<>();
        for (TIMConversation conversation : list) {
            if (conversation.getType() == TIMConversationType.Group) {
                result.add(conversation);
            }
        }
        final List<GroupConversationInfo> resultList = new ArrayList<>();
        for (IMGroupInfo groupInfo : groupIds) {
            boolean hasConversation = false;
            for (TIMConversation conversation : result) {
                // Matches on the conversation peer, and the first matching conversation is used.
                if (conversation.getPeer().equals(groupInfo.getGroupId())) {
                    resultList.add(new GroupConversationInfo(conversation, groupInfo));
                    hasConversation = true;
                    break;
                }
            }
            // A group with status 2 is listed only when the SDK already holds a conversation for
            // it.
            if (!hasConversation && groupInfo.getStatus() != 2) {
                resultList.add(new GroupConversationInfo(TIMManager.getInstance().getConversation(TIMConversationType.Group, groupInfo.getGroupId()), groupInfo));
            }
        }
        // Runs on its own thread because the loop blocks on wait for each group.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Logger.d("ConversationPresenter.getGroupConversation    数量  " + resultList.size());
                for (int i = 0, size = resultList.size(); i < size; i++) {
                    isComplete = false;
                    final GroupConversationInfo groupConversationInfo = resultList.get(i);
                    getGroupConversationInfo(groupConversationInfo, new IGroupConversationInfo() {
                        @Override
                        public void onResult(GroupConversationInfo info) {
                            Logger.d("ConversationPresenter.onResult  获取一个群消息结束  继续下一个");
                            setCompleteUploadResult();
                            isComplete = true;
                        }
                    });
                    synchronized (ConversationPresenter.this) { // the callback's notify can't come between the check and the wait
                        // Checking the flag under the same lock that setCompleteUploadResult takes
                        // ensures a callback that finished before this point is seen, and the wait
                        // is skipped.
                        if (!isComplete) {
                            Logger.d("ConversationPresenter.getGroupConversation  等待开始 " + i);
                            checkApplyResult();
                        }
                    }
                }
                Logger.d("ConversationPresenter.getGroupConversation  ===============  获取群聊信息结束");
                // postToUI runs the handler on the UI thread. The null check covers destroy having
                // run while the worker was busy.
                new Task(100, new ITaskHandler() {
                    @Override
                    public void handler(Task task, int event, Object[] objects) {
                        if (view != null) {
                            view.initView(resultList);
                        }
                    }
                }).postToUI();
                // After the list has been posted, queries each group's receive option. These
                // requests are not serialized, so results reach updateMsgOpt in any order, keyed
                // by group id. On error the view is told ReceiveAndNotify.
                for (int i = 0, size = resultList.size(); i < size; i++) {
                    final String groupId = resultList.get(i).getGroupId();
                    System.out.println("ConversationPresenter.getGroupMsgNotify  start " + i);
                    TalkManager.getGroupMsgNotify(groupId, new TIMGroupReceiveMessageOptCallBack() {
                        @Override
                        public void onError(int code, String desc) {
                            System.out.println("ConversationPresenter.getGroupMsgNotify.onError  " + desc);
                            if (view != null) {
                                view.updateMsgOpt(groupId, TIMGroupReceiveMessageOpt.ReceiveAndNotify);
                            }
                        }

                        @Override
                        public void onSuccess(TIMGroupSelfInfo data) {
                            System.out.println("ConversationPresenter.getGroupMsgNotify.onSuccess");
                            if (view != null) {
                                view.updateMsgOpt(groupId, data.getRecvOpt());
                            }
                        }
                    });
                }
            }
        }, "GroupConversationTask").

                start();
    }

    /**
     * Unlike getConversation, this ignores the SDK's recent list: it creates a conversation for
     * every given group, including status 2, keeps the input order and does not query receive
     * options.
     */
    public void getGroupConversation(final List<IMGroupInfo> groupIds) {
        if (CollectionUtils.isEmpty(groupIds)) {
            Logger.d("ConversationPresenter.getGroupConversation    为空 ");
            view.initView(null);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Logger.d("ConversationPresenter.getGroupConversation    数量  " + groupIds.size());
                final List<GroupConversationInfo> result = new ArrayList<>(groupIds.size());
                for (int i = 0, size = groupIds.size(); i < size; i++) {
                    isComplete = false;
                    final GroupConversationInfo groupConversationInfo = new GroupConversationInfo(TIMManager.getInstance().getConversation(TIMConversationType.Group, groupIds.get(i).getGroupId()), groupIds.get(i));
                    result.add(groupConversationInfo);
                    getGroupConversationInfo(groupConversationInfo, new IGroupConversationInfo() {
                        @Override
                        public void onResult(GroupConversationInfo info) {
                            Logger.d("ConversationPresenter.onResult  获取一个群消息结束  继续下一个  " + System.currentTimeMillis());
                            // Here only setCompleteUploadResult raises the flag, inside its lock.
                            setCompleteUploadResult();
                        }
                    });
                    // Waits after every group unless its callback has already run.
                    synchronized (ConversationPresenter.this) {
                        if (!isComplete) {
                            Logger.d("ConversationPresenter.getGroupConversation  等待开始 " + i);
                            checkApplyResult();
                        }
                    }
                }
                Logger.d("ConversationPresenter.getGroupConversation  ===============  获取群聊信息结束");
                new Task(100, new ITaskHandler() {
                    @Override
                    public void handler(Task task, int event, Object[] objects) {
                        if (view != null) {
                            view.initView(result);
                        }
                    }
                }).postToUI();
            }
        }, "GroupConversationTask").

                start();
    }

    // Blocks the worker thread until setCompleteUploadResult() is called
    private synchronized void checkApplyResult() {
        try {
            // The worker already holds this monitor, and the reentrant synchronized call keeps it.
            // wait releases the monitor so the callback thread can enter setCompleteUploadResult.
            // On interrupt the stack trace is printed and the loop moves on to the next group.
            this.wait();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private synchronized void setCompleteUploadResult() {
        isComplete = true;
        // Wakes the single worker blocked in checkApplyResult, and only after the flag is set, so
        // the worker's check sees the new value.
        this.notify();
    }

    /**
     * Requests the single newest message of the conversation (count 1, no anchor message). Both
     * the error and the success path call onResult, which is what releases the waiting worker.
     */
    private void getGroupConversationInfo(final GroupConversationInfo groupConversationInfo, final IGroupConversationInfo conversationInfo) {
        Logger.d("ConversationPresenter.getGroupConversationInfo    " + System.currentTimeMillis());
        new TIMConversationExt(groupConversationInfo.getConversation()).getMessage(1, null, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int code, String desc) {
                Logger.d("ConversationPresenter.getMessage.onError    code = [" + code + "], desc = [" + desc + "]  " + System.currentTimeMillis());
                conversationInfo.onResult(groupConversationInfo);
            }

            @Override
            public void onSuccess(List<TIMMessage> timMessages) {
                Logger.d("ConversationPresenter.getMessage.onSuccess    " + System.currentTimeMillis());
                // An empty result leaves the last message unset. On success the receive option
                // defaults to ReceiveAndNotify, while the error path sets neither field.
                if (timMessages.size() > 0) {
                    groupConversationInfo.setLastMessage(MessageFactory.getMessage(timMessages.get(0)));
                }
                groupConversationInfo.setReceiveMessageOpt(TIMGroupReceiveMessageOpt.ReceiveAndNotify);
                conversationInfo.onResult(groupConversationInfo);
            }
        });
    }

    /**
     * Per-group completion callback used to signal the waiting worker.
     */
    private interface IGroupConversationInfo {
        void onResult(GroupConversationInfo info);
    }

    /**
     * Gives empty implementations of both SDK callback methods; the anonymous instance in
     * getConversation overrides both of them.
     */
    private class TIMGroupReceiveMessageOptCallBack implements TIMValueCallBack<TIMGroupSelfInfo> {
        int index;

        public void setIndex(int index) {
            this.index = index;
        }

        @Override
        public void onError(int code, String desc) {
        }

        @Override
        public void onSuccess(TIMGroupSelfInfo timGroupSelfInfo) {
        }
    }

    /**
     * Removes the conversation and its locally stored messages through the SDK and returns the
     * SDK's boolean result.
     */
    public boolean delConversation(TIMConversationType type, String id) {
        return TIMManagerExt.getInstance().deleteConversationAndLocalMsgs(type, id);
    }
}
