/*
 * Wraps a group system notification so it can appear as a list summary. The only kept state is the
 * user data text of the message's elements. Nothing is drawn in the chat view.
 */
package com.wu.main.presenter.im.message;

import android.app.Activity;

import com.tencent.imsdk.TIMGroupSystemElem;
import com.tencent.imsdk.TIMMessage;
import com.wu.main.controller.adapters.talk.group.IMChatAdapter;

public class GroupSystemMessage extends Message {

    private String info;

    public GroupSystemMessage(TIMMessage message) {
        // Each element is cast to TIMGroupSystemElem, and info is overwritten on each pass, so the
        // last element's data wins. With zero elements, info stays null and getSummary returns
        // null.
        int size= (int) message.getElementCount();
        for (int i = 0; i < size; i++) {
            TIMGroupSystemElem elem= (TIMGroupSystemElem) message.getElement(i);
            // Decoded with the platform default charset.
            info=new String(elem.getUserData());
            System.out.println("GroupSystemMessage.getSummary   "+info);
        }
    }

    @Override
    public void showMessage(IMChatAdapter.ViewHolder viewHolder, Activity context) {
    }

    @Override
    public String getSummary() {
        return info;
    }

    @Override
    public void save() {

    }

    @Override
    public String getTitleType() {
        return "";
    }
}
