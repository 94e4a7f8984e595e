/*
 * Turns an instant message whose first element is a custom element into a typed chat item. The
 * constructor decodes the element's UTF-8 JSON payload into a Type and keeps its "param" object.
 * getCustomMessage then swaps this generic wrapper for a specialised subclass built from the same
 * TIMMessage. This class supplies the fallback rendering and the list summary text.
 */
package com.wu.main.presenter.im.message;

import android.app.Activity;
import android.util.Log;

import com.dravoza.haochang.utils.JsonUtils;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMMessage;
import com.wu.main.R;
import com.wu.main.app.utils.TimeUtils;
import com.wu.main.controller.adapters.talk.group.IMChatAdapter;
import com.wu.main.presenter.im.message.custom.CalendarMessage;
import com.wu.main.presenter.im.message.custom.CallMessage;
import com.wu.main.presenter.im.message.custom.SystemMessage;
import com.wu.main.presenter.im.message.custom.train.HomeworkMessage;
import com.wu.main.presenter.im.message.custom.train.LessonMessage;
import com.wu.main.presenter.im.message.custom.train.PlanMessage;
import com.wu.main.widget.textview.LinkTextView;

import org.json.JSONObject;

public class CustomMessage extends Message {

    private String TAG = getClass().getSimpleName();

    /**
     * Local classification of a payload. INVALID covers unparseable JSON and unknown codes; the
     * two SYSTEM_ values come from one wire code split by subType.
     */
    public enum Type {
        TYPING,
        PLAN,
        LESSON,
        HOMEWORK,
        SYSTEM_NORMAL,
        SYSTEM_CALENDER,
        CALL,
        INVALID
    }

    /**
     * Wire values of the payload's "type" field, used as case labels in parse. Code 7 maps to
     * Type.CALL, and 6 maps to either system type.
     */
    protected final int TYPE_TYPING = 14;
    protected final int TYPE_LESSON = 2;
    protected final int TYPE_PLAN = 4;
    protected final int TYPE_HOMEWORK=5;
    protected final int TYPE_SYSTEM=6;
    protected final int TYPE_VIDEO=7;

    protected Type type;
    /**
     * The payload's "param" object; getSummary reads "content" and "chatTime" from it.
     */
    protected JSONObject data;

    protected CustomMessage() {
    }

    /**
     * Precondition: element 0 must be a TIMCustomElem, or the cast throws before parsing.
     */
    public CustomMessage(TIMMessage message) {
        this.message = message;
        TIMCustomElem elem = (TIMCustomElem) message.getElement(0);
        parse(elem.getData());
    }

    /**
     * Only the six types that have a subclass are swapped; TYPING and INVALID return this object
     * unchanged. type must be non-null, which the public constructor ensures through parse.
     */
    CustomMessage getCustomMessage() {
        CustomMessage customMessage = this;
        switch (type) {
            case PLAN:
                customMessage = new PlanMessage(message);
                break;
            case LESSON:
                customMessage = new LessonMessage(message);
                break;
            case HOMEWORK:
                customMessage = new HomeworkMessage(message);
                break;
            case SYSTEM_NORMAL:
                customMessage = new SystemMessage(message);
                break;
            case SYSTEM_CALENDER:
                customMessage = new CalendarMessage(message);
                break;
            case CALL:
                customMessage = new CallMessage(message);
                break;
            default:
                break;
        }
        return customMessage;
    }

    public Type getType() {
        return type;
    }

    /**
     * type starts as INVALID and is only set inside the switch, so any exception while decoding,
     * reading "type" or reading subType leaves it INVALID. A code with no case, for example 3,
     * also stays INVALID.
     */
    private void parse(byte[] data) {
        type = Type.INVALID;
        try {
            String date = new String(data, "UTF-8");
            System.out.println("CustomMessage.parse=====================自定义消息 " + date);
            JSONObject jsonObj = JsonUtils.getJSONObject(date);
            int customType = jsonObj.getInt("type");
            // Read before the switch because the TYPE_SYSTEM case needs subType from this object.
            this.data = JsonUtils.getJSONObject(jsonObj, "param");
            switch (customType) {
                case TYPE_LESSON:
                    type = Type.LESSON;
                    break;
                case TYPE_PLAN:
                    type = Type.PLAN;
                    break;
                case TYPE_HOMEWORK:
                    type = Type.HOMEWORK;
                    break;
                case TYPE_VIDEO:
                    type = Type.CALL;
                    break;
                case TYPE_SYSTEM:
                    int subType = JsonUtils.getInt(this.data, "subType");
                    // For example, code 6 with subType 2 gives SYSTEM_CALENDER; code 6 with any
                    // other subType gives SYSTEM_NORMAL.
                    if (2 == subType) {
                        type = Type.SYSTEM_CALENDER;
                    } else {
                        type = Type.SYSTEM_NORMAL;
                    }
                    break;
                case TYPE_TYPING:
                    type = Type.TYPING;
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, "parse json error");
        }
        System.out.println("CustomMessage.parse      自定义消息类型       "+this.type.name());
    }

    @Override
    public void showMessage(IMChatAdapter.ViewHolder viewHolder,Activity context) {
        System.out.println("CustomMessage.showMessage       自定义消息 不应使用");
        clearView(viewHolder);
        if (checkRevoke(viewHolder))
            return;
        LinkTextView mLtvText = new LinkTextView(context);
        mLtvText.setTextColor(context.getResources().getColor(R.color.alert));
        mLtvText.setLinkText("客户端版本过低，无法识别信息");
        getBubbleView(viewHolder).addView(mLtvText);
        showStatus(viewHolder);
    }

    @Override
    public String getSummary() {
        // The default text is kept for TYPING and INVALID.
        String summary = "用户自定义消息";
        switch (type) {
            case PLAN:
            case LESSON:
            case SYSTEM_NORMAL:
            case SYSTEM_CALENDER:
                summary = JsonUtils.getString(data, "content");
                break;
            case HOMEWORK:
                summary = "查看作业";
                break;
            case CALL:
                // Defaults to 0 when absent. For example, chatTime 0 gives the cancelled-call
                // text, and a positive value gives a duration formatted by TimeUtils.time2Second.
                int chatTime = JsonUtils.getInt(data, "chatTime", 0);
                if (chatTime > 0) {
                    summary = "通话时长 " + TimeUtils.time2Second(chatTime);
                } else {
                    summary = "通话已取消";
                }
                break;
            default:
                break;
        }
        return summary;
    }

    @Override
    public void save() {

    }

    @Override
    public boolean isSystem() {
        // Both the normal and calendar subtypes count as system messages.
        return type == Type.SYSTEM_NORMAL || type == Type.SYSTEM_CALENDER;
    }

    @Override
    public String getTitleType() {
        return "";
    }
}
