/*
 * Builds and displays a system-type chat notice that carries a text body plus a titled link. The
 * three-argument constructor packs content, a subType of 2 and a subParam holding url and title
 * into one custom element's JSON. showMessage reads those same keys back from data and renders
 * them in the other panel, with an optional timestamp line above.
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

public class CalendarMessage extends CustomMessage {

    public CalendarMessage(TIMMessage message){
        super(message);
    }

    /**
     * The resulting JSON has type TYPE_SYSTEM and a param holding content, subType 2, and a
     * subParam with url and title. SystemMessage uses the same type with subType 1, so subType is
     * what tells the two apart.
     */
    public CalendarMessage(String content, String url, String title){
        this.message = new TIMMessage();
        JSONObject mData = JsonUtils.buildJsonObject("type", TYPE_SYSTEM);
        JSONObject mParam = JsonUtils.buildJsonObject("content", content);
        JsonUtils.buildJsonObject(mParam, "subType", 2);
        JSONObject mSubParam = JsonUtils.buildJsonObject("url", url);
        JsonUtils.buildJsonObject(mSubParam, "title", title);
        JsonUtils.buildJsonObject(mParam, "subParam", mSubParam);
        JsonUtils.buildJsonObject(mData, "param", mParam);
        TIMCustomElem elem = new TIMCustomElem();
        // getBytes() with no argument encodes the JSON text using the platform default charset.
        elem.setData(mData.toString().getBytes());
        this.message.addElement(elem);
    }

    @Override
    public void showMessage(IMChatAdapter.ViewHolder viewHolder, Activity context) {
        clearView(viewHolder);
        // When checkRevoke returns true, the method returns before any panel is changed or any
        // view is inflated.
        if (checkRevoke(viewHolder)){
            return;
        }

        // The timestamp line is only made visible when hasTime is set. Otherwise it is explicitly
        // set to GONE rather than left as it was.
        if (hasTime) {
            viewHolder.systemMessage.setVisibility(View.VISIBLE);
            viewHolder.systemMessage.setText(TimeUtils.formatTime(message.timestamp()));
        } else {
            viewHolder.systemMessage.setVisibility(View.GONE);
        }
        viewHolder.leftPanel.setVisibility(View.GONE);
        viewHolder.rightPanel.setVisibility(View.GONE);
        viewHolder.otherPanel.setVisibility(View.VISIBLE);

        View systemView = LayoutInflater.from(context).inflate(R.layout.item_im_message_ugc_system, null);
        LinkTextView mBtvContent = (LinkTextView) systemView.findViewById(R.id.btv_content);

        // Content followed by a "[title](url)" link line
        JSONObject mParam = JsonUtils.getJSONObject(data, "subParam");
        // For example, content Meeting, title Agenda and url page give Meeting, a line break, then
        // [Agenda](page), and that whole string is passed to setLinkText.
        mBtvContent.setLinkText(JsonUtils.getString(data, "content") + "\n[" + JsonUtils.getString(mParam, "title") + "](" + JsonUtils.getString(mParam, "url") + ")");
        System.out.println("SystemMessage.showMessage       " + data.toString() + "   isSelf " + isSelf());
        getBubbleView(viewHolder).addView(systemView);
        showStatus(viewHolder);
    }
}
