/*
 * Represents a video-call record in chat. The int constructor stores chatTime under param in a
 * TYPE_VIDEO custom element. isCancel and showMessage both read chatTime back from data and treat
 * a missing or non-positive value as a call that did not connect.
 */
package com.wu.main.presenter.im.message.custom;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.dravoza.haochang.utils.JsonUtils;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMMessage;
import com.wu.main.R;
import com.wu.main.app.utils.TimeUtils;
import com.wu.main.controller.adapters.talk.group.IMChatAdapter;
import com.wu.main.presenter.im.message.CustomMessage;

import java.util.Locale;

import org.json.JSONObject;

public class CallMessage extends CustomMessage {

    public CallMessage(TIMMessage message) {
        super(message);
    }

    public CallMessage(int chatTime) {
        this.message = new TIMMessage();
        JSONObject mData = JsonUtils.buildJsonObject("type", TYPE_VIDEO);
        JSONObject mParam = JsonUtils.buildJsonObject("chatTime", chatTime);
        JsonUtils.buildJsonObject(mData, "param", mParam);
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(mData.toString().getBytes());
        this.message.addElement(elem);
    }

    public boolean isCancel() {
        // chatTime falls back to the given 0 when absent, so a missing value, zero and any
        // negative value all count as cancelled.
        return JsonUtils.getInt(data, "chatTime", 0) <= 0;
    }

    @Override
    public void showMessage(IMChatAdapter.ViewHolder viewHolder, Activity context) {
        clearView(viewHolder);
        if (checkRevoke(viewHolder)){
            return;
        }

        // Unlike the system-type messages, this method sets no panel visibility or timestamp line;
        // it only fills the bubble and shows status.
        View systemView = LayoutInflater.from(context).inflate(R.layout.item_im_message_ugc_video, null);
        BaseTextView mBtvContent = (BaseTextView) systemView.findViewById(R.id.btv_content);
        int chatTime = JsonUtils.getInt(data, "chatTime", 0);
        System.out.println("CallMessage.showMessage   通话消息时间为  " + chatTime);
        // For example, chatTime 0 shows the failure string, while chatTime 75 passes
        // TimeUtils.time2Second(75) into the success format string using the default locale.
        if (chatTime <= 0) {
            mBtvContent.setText(R.string.im_group_chat_msg_video_content_fail);
        } else {
            mBtvContent.setText(String.format(Locale.getDefault(), context.getString(R.string.im_group_chat_msg_video_content_suc), TimeUtils.time2Second(chatTime)));
        }

        getBubbleView(viewHolder).addView(systemView);
        showStatus(viewHolder);
    }

}
