package com.wu.main.presenter.im;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.message.TIMConversationExt;
import com.tencent.imsdk.ext.message.TIMMessageDraft;
import com.tencent.imsdk.ext.message.TIMMessageExt;
import com.wu.main.presenter.im.event.MessageEvent;
import com.wu.main.presenter.im.event.RefreshEvent;
import com.wu.main.presenter.im.listener.IChatView;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 聊天界面逻辑：one conversation, shown by one or more chat views (the chat screen and, during a
 * call, the call screen). Between start() and stop() new messages and refreshes reach the views.
 */
public class ChatPresenter implements Observer {

    private static final int LAST_MESSAGE_NUM = 20;

    private final List<IChatView> views = new ArrayList<>();
    private final TIMConversation conversation;

    public ChatPresenter(IChatView view, String identify, TIMConversationType type) {
        views.add(view);
        conversation = TIMManager.getInstance().getConversation(type, identify);
    }

    /**
     * Listens for messages, loads the newest ones and shows a saved draft.
     */
    public void start() {
        MessageEvent.getInstance().addObserver(this);
        RefreshEvent.getInstance().addObserver(this);
        getMessage(null, LAST_MESSAGE_NUM);
        TIMConversationExt ext = new TIMConversationExt(conversation);
        if (ext.hasDraft()) {
            for (IChatView view : new ArrayList<>(views)) {
                view.showDraft(ext.getDraft());
            }
        }
    }

    public void stop() {
        MessageEvent.getInstance().deleteObserver(this);
        RefreshEvent.getInstance().deleteObserver(this);
    }

    public TIMConversation getConversation() {
        return conversation;
    }

    public void addChatView(IChatView view) {
        if (!views.contains(view)) {
            views.add(view);
        }
    }

    public void removeChatView(IChatView view) {
        views.remove(view);
    }

    /**
     * The views learn the result through onSendMessageSuccess or onSendMessageFail.
     */
    public void sendMessage(final TIMMessage message) {
        conversation.sendMessage(message, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                for (IChatView view : new ArrayList<>(views)) {
                    view.onSendMessageFail(code, desc, message);
                }
            }

            @Override
            public void onSuccess(TIMMessage msg) {
                for (IChatView view : new ArrayList<>(views)) {
                    view.onSendMessageSuccess(msg);
                }
            }
        });
    }

    public void removeMessage(TIMMessage message) {
        new TIMMessageExt(message).remove();
    }

    /**
     * Loads up to count messages older than lastMessage (the newest when null), newest first; a
     * failure shows null.
     */
    public void getMessage(TIMMessage lastMessage, int count) {
        new TIMConversationExt(conversation).getMessage(count, lastMessage, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int code, String desc) {
                for (IChatView view : new ArrayList<>(views)) {
                    view.showMessage((List<TIMMessage>) null);
                }
            }

            @Override
            public void onSuccess(List<TIMMessage> messages) {
                for (IChatView view : new ArrayList<>(views)) {
                    view.showMessage(messages);
                }
            }
        });
    }

    /**
     * 设置会话为已读
     */
    public void readMessages() {
        new TIMConversationExt(conversation).setReadMessage(null, null);
    }

    /**
     * Keeps the message's elements as the conversation's draft; null or an empty message clears it.
     */
    public void saveDraft(TIMMessage message) {
        TIMConversationExt ext = new TIMConversationExt(conversation);
        ext.setDraft(null);
        if (message != null && message.getElementCount() > 0) {
            TIMMessageDraft draft = new TIMMessageDraft();
            for (int i = 0; i < message.getElementCount(); i++) {
                draft.addElem(message.getElement(i));
            }
            ext.setDraft(draft);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof MessageEvent) {
            TIMMessage msg = (TIMMessage) data;
            // One's own sends already reached the views through onSendMessageSuccess; the chat
            // view would take a second delivery for a status change and send it again.
            if (msg != null && !msg.isSelf() && msg.getConversation() != null
                    && msg.getConversation().getType() == conversation.getType()
                    && msg.getConversation().getPeer().equals(conversation.getPeer())) {
                for (IChatView view : new ArrayList<>(views)) {
                    view.showMessage(msg);
                }
            }
        } else if (observable instanceof RefreshEvent) {
            for (IChatView view : new ArrayList<>(views)) {
                view.showMessage((TIMMessage) null);
            }
        }
    }
}
