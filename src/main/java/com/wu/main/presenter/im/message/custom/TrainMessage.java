/*
 * Serves as the shared base for training chat cards (plan, lesson and homework), which are built
 * and rendered the same way apart from their type. Subclasses call buildMessage to pack type,
 * instanceId, planId (stored as id) and content into one custom element. showMessage inflates a
 * single card layout and switches on type to set its icon, label, text colour and tap behaviour.
 * The PLAN branch casts this to PlanMessage, so any PLAN-typed instance must be that subclass.
 */
package com.wu.main.presenter.im.message.custom;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.utils.JsonUtils;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMMessage;
import com.wu.main.R;
import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.controller.activities.lesson.LessonDetailActivity;
import com.wu.main.controller.adapters.talk.group.IMChatAdapter;
import com.wu.main.presenter.im.message.CustomMessage;
import com.wu.main.presenter.im.message.custom.train.PlanMessage;
import com.wu.main.widget.card.CorrectWorkDialog;

import org.json.JSONObject;

public class TrainMessage extends CustomMessage {
    protected TrainMessage(TIMMessage message) {
        super(message);
    }

    /**
     * Assigns nothing itself; a subclass using it must call buildMessage, which is the only place
     * in this class that sets message.
     */
    protected TrainMessage() {
    }

    /**
     * The JSON has type at top level and a param holding instanceId, id (taken from planId) and
     * content. For example, planId 7 is stored as id 7, which the lesson and homework tap handlers
     * later read from data under id.
     */
    protected void buildMessage(int type, String instanceId, int planId, String content){
        this.message = new TIMMessage();
        JSONObject mData = JsonUtils.buildJsonObject("type", type);
        JSONObject mParam = JsonUtils.buildJsonObject("instanceId", instanceId);
        JsonUtils.buildJsonObject(mParam, "id", planId);
        JsonUtils.buildJsonObject(mParam, "content", content);
        JsonUtils.buildJsonObject(mData, "param", mParam);
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(mData.toString().getBytes());
        this.message.addElement(elem);
    }

    @Override
    public void showMessage(final IMChatAdapter.ViewHolder viewHolder, final Activity context) {
        clearView(viewHolder);
        if (checkRevoke(viewHolder)){
            return;
        }

        View systemView = LayoutInflater.from(context).inflate(R.layout.item_im_message_ugc, null);
        ImageView mIvTitle = (ImageView) systemView.findViewById(R.id.iv_chat_msg_ugc_img);
        BaseTextView mBtvTitle = (BaseTextView) systemView.findViewById(R.id.btv_chat_msg_ugc_name);
        ImageView mIvAdd = (ImageView) systemView.findViewById(R.id.iv_chat_msg_ugc_button_img);
        BaseTextView mBtvAdd = (BaseTextView) systemView.findViewById(R.id.btv_chat_msg_ugc_button_name);
        BaseTextView mBtvContent = (BaseTextView) systemView.findViewById(R.id.btv_chat_msg_ugc_content);
        View mVAdd = systemView.findViewById(R.id.ll_chat_msg_ugc_button);

        // These defaults hide the add icon and label and drop the icon's listener. Only the
        // non-teacher plan branch turns them back on.
        mIvAdd.setVisibility(View.GONE);
        mIvAdd.setOnClickListener(null);
        mBtvAdd.setVisibility(View.GONE);
        switch (type) {
            case PLAN:
                // Teachers never see the add control. For everyone else the label always shows:
                // 已添加 with no tap handler when isAdd is true, otherwise 添加 with the icon and a
                // handler that adds the plan.
                if (BaseUserInfo.getUserInfo().isTeacher()) {
                    mIvAdd.setVisibility(View.GONE);
                    mBtvAdd.setVisibility(View.GONE);
                } else {
                    mBtvAdd.setVisibility(View.VISIBLE);
                    if (((PlanMessage) this).isAdd()) {
                        mIvAdd.setVisibility(View.GONE);
                        mBtvAdd.setText("已添加");
                        mVAdd.setOnClickListener(null);
                    } else {
                        mIvAdd.setVisibility(View.VISIBLE);
                        mVAdd.setOnClickListener(new OnBaseClickListener() {
                            @Override
                            public void onBaseClick(View v) {
                                // The plan is only added when the view holder reports the message
                                // detail as available; otherwise the tap does nothing.
                                if (viewHolder.isMsgDetailAvailable(TrainMessage.this)){
                                    viewHolder.addPlan((PlanMessage) TrainMessage.this);
                                }
                            }
                        });
                        mBtvAdd.setText("添加");
                    }
                }
                mIvTitle.setImageResource(R.mipmap.news_private_student_plan);
                mBtvTitle.setText("计划");
                mBtvContent.setTextColor(context.getResources().getColor(R.color.black_huge));
                mBtvContent.setText(JsonUtils.getString(data, "content"));
                // The plan card has no bubble-level tap, so any listener already on the bubble is
                // removed.
                getBubbleView(viewHolder).setOnClickListener(null);
                break;
            case LESSON:
                mIvAdd.setVisibility(View.GONE);
                mBtvAdd.setVisibility(View.GONE);
                mIvTitle.setImageResource(R.mipmap.news_private_student_textbook);
                mBtvTitle.setText("教材");
                mBtvContent.setTextColor(context.getResources().getColor(R.color.black_huge));
                mBtvContent.setText(JsonUtils.getString(data, "content"));
                getBubbleView(viewHolder).setOnClickListener(new OnBaseClickListener() {
                    @Override
                    public void onBaseClick(View v) {
                        if (viewHolder.isMsgDetailAvailable(TrainMessage.this)){
                            // The group id is read from the view holder at tap time here, and only
                            // after the isMsgDetailAvailable check passes.
                            LessonDetailActivity.open(context, JsonUtils.getInt(data, "id"), JsonUtils.getString(data, "instanceId"), viewHolder.getGroupId());
                        }
                    }
                });
                break;
            case HOMEWORK:
                mIvAdd.setVisibility(View.GONE);
                mBtvAdd.setVisibility(View.GONE);
                mIvTitle.setImageResource(R.mipmap.news_private_student_homework);
                mBtvTitle.setText("作业");
                mBtvContent.setTextColor(context.getResources().getColor(R.color.alert));
                mBtvContent.setText("查看作业");
                // The group id is captured once at bind, so the dialog gets the value seen when
                // the card was shown. Homework taps also skip the isMsgDetailAvailable check used
                // by the other branches.
                final String groupId = viewHolder.getGroupId();
                getBubbleView(viewHolder).setOnClickListener(new OnBaseClickListener() {
                    @Override
                    public void onBaseClick(View v) {
                        new CorrectWorkDialog(context, groupId, JsonUtils.getInt(data, "id")).show();
                    }
                });
                break;
            // An unrecognised type still has its card inflated and added, with no icon, title,
            // content or tap handler set here.
            default:
                break;
        }
        getBubbleView(viewHolder).addView(systemView);
        showStatus(viewHolder);
    }
}
