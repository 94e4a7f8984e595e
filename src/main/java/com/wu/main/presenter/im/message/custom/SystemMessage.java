/*
 * Builds and displays a plain system notice in chat. The String constructor writes a TYPE_SYSTEM
 * custom element whose param holds content, subType 1 and an empty subParam. showMessage hides
 * both side panels and shows the other panel, with a timestamp line only when hasTime is set. It
 * then renders just the content read from data.
 */
package com.wu.main.presenter.im.message.custom;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.dravoza.haochang.utils.JsonUtils;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMMessage;
import com.wu.main.R;
import com.wu.main.app.utils.TimeUtils;
import com.wu.main.controller.adapters.talk.group.IMChatAdapter;
import com.wu.main.presenter.im.message.CustomMessage;
import com.wu.main.widget.textview.LinkTextView;

import org.json.JSONObject;

public class SystemMessage extends CustomMessage {

    public SystemMessage(TIMMessage message){
        super(message);
    }

    public SystemMessage(String content){
        this.message = new TIMMessage();
        JSONObject mData = JsonUtils.buildJsonObject("type", TYPE_SYSTEM);
        JSONObject mParam = JsonUtils.buildJsonObject("content", content);
        JsonUtils.buildJsonObject(mParam, "subType", 1);
        // The empty subParam keeps the same param shape as CalendarMessage, which fills subParam
        // with url and title and uses subType 2.
        JsonUtils.buildJsonObject(mParam, "subParam", new JSONObject());
        JsonUtils.buildJsonObject(mData, "param", mParam);
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(mData.toString().getBytes());
        this.message.addElement(elem);
    }

    @Override
    public void showMessage(IMChatAdapter.ViewHolder viewHolder, Activity context) {
        clearView(viewHolder);
        // If checkRevoke returns true, nothing below runs, so no panel is switched and no view is
        // inflated.
        if (checkRevoke(viewHolder)){
            return;
        }

        if (hasTime) {
            viewHolder.systemMessage.setVisibility(View.VISIBLE);
            viewHolder.systemMessage.setText(TimeUtils.formatTime(message.timestamp()));
        } else {
            viewHolder.systemMessage.setVisibility(View.GONE);
        }
        // Both side panels are hidden and the other panel is shown, so the notice never appears as
        // a left or right chat bubble.
        viewHolder.leftPanel.setVisibility(View.GONE);
        viewHolder.rightPanel.setVisibility(View.GONE);
        viewHolder.otherPanel.setVisibility(View.VISIBLE);
        View systemView = LayoutInflater.from(context).inflate(R.layout.item_im_message_ugc_system, null);
        LinkTextView mBtvContent = (LinkTextView) systemView.findViewById(R.id.btv_content);
        // Only content is shown; subType and subParam are not read at render time.
        mBtvContent.setLinkText(JsonUtils.getString(data, "content"));
        System.out.println("SystemMessage.showMessage       " + data.toString() + "     " + isSelf());
        getBubbleView(viewHolder).addView(systemView);
        showStatus(viewHolder);
    }
}
