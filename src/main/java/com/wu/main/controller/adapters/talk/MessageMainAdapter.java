package com.wu.main.controller.adapters.talk;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.widget.remind.RemindLampView;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.tencent.imsdk.TIMMessageStatus;
import com.wu.main.R;
import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.app.utils.TimeUtils;
import com.wu.main.model.info.talk.group.ConversationInfo;
import com.wu.main.model.info.talk.group.GroupConversationInfo;
import com.wu.main.model.info.talk.group.IMGroupInfo;
import com.wu.main.widget.image.HeaderImageView;

import java.util.List;
import java.util.Locale;

/**
 * 功能:消息主页面adapter
 */
public class MessageMainAdapter extends BaseAdapter {

    private Context context;
    private List<ConversationInfo> list;
    public MessageMainAdapter(Context context, List<ConversationInfo> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Replaces the backing list. Any previous list is cleared first, so a caller still holding the
     * old reference finds it empty afterwards.
     */
    public void refreshAdapter(List<ConversationInfo> list) {
        if (this.list == null) {
            this.list = list;
        } else {
            this.list.clear();
            this.list = list;
        }
        notifyDataSetChanged();
    }

    public List<ConversationInfo> getData() {
        return list;
    }

    /**
     * A null or empty list counts as zero rows.
     */
    @Override
    public int getCount() {
        return CollectionUtils.isEmpty(list) ? 0 : list.size();
    }

    @Override
    public ConversationInfo getItem(int position) {
        return list.get(position);
    }

    /**
     * Every row reports id -1, so row ids cannot tell rows apart.
     */
    @Override
    public long getItemId(int position) {
        return -1L;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }


    /**
     * Every item must be a GroupConversationInfo, or this cast throws. Status 0 uses the
     * not-started layout and any other status uses the started layout. The result must stay below
     * getViewTypeCount().
     */
    @Override
    public int getItemViewType(int position) {
        return ((GroupConversationInfo)getItem(position)).getStatus() == IMGroupInfo.STATUS_NOT_START ? 0 : 1;
    }

    /**
     * The list only hands back a convertView inflated for the same view type, so the tag cast in
     * each case matches its holder class.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case 0:
                ViewHolderCourseNoStart courseNoStart;
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_message_main_course_no_start, parent, false);
                    courseNoStart = new ViewHolderCourseNoStart(convertView);
                    convertView.setTag(courseNoStart);
                } else
                    courseNoStart = (ViewHolderCourseNoStart)convertView.getTag();
                courseNoStart.setData(getItem(position));
                break;
            case 1:
                ViewHolderCourseStarted courseStarted;
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_message_main_course_started, parent, false);
                    courseStarted = new ViewHolderCourseStarted(convertView);
                    convertView.setTag(courseStarted);
                } else
                    courseStarted = (ViewHolderCourseStarted) convertView.getTag();
                courseStarted.setData(getItem(position));
                break;
        }
        return convertView;
    }

    private class ViewHolderCourseNoStart {
        private HeaderImageView mHivHead;
        private BaseTextView mBtvCourseStartTime;
        private BaseTextView mBtvNickname;

        private ViewHolderCourseNoStart(View view) {
            if (view != null) {
                mHivHead = (HeaderImageView) view.findViewById(R.id.hiv_im_head);
                mBtvCourseStartTime = (BaseTextView) view.findViewById(R.id.btv_im_course_start_time);
                mBtvNickname = (BaseTextView) view.findViewById(R.id.btv_im_nickname);
            }
        }

        /**
         * Fills in the avatar, the formatted start date and the title built from the name and
         * annotated nickname. The cast assumes a group conversation.
         */
        private void setData(ConversationInfo info) {
            mHivHead.setImage(info.getAvatar());
            mBtvCourseStartTime.setText(String.format(Locale.getDefault(), context.getString(R.string.im_main_list_class_start_tip),
                    TimeUtils.getTime(((GroupConversationInfo)info).getGroupInfo().getStartDate(), TimeUtils.TIMETYPE.slashes_MM_dd)));
            mBtvNickname.setText(context.getString(R.string.im_main_list_item_title,info.getName(), BaseUserInfo.getUserInfo().getAnnotationName(info.getUserId(), info.getNickname())));
        }
    }

    private class ViewHolderCourseStarted {
        private HeaderImageView mHivHead;
        private RemindLampView mRlvRemindNoNotice;
        private RemindLampView mRlvRemindNotice;
        private BaseTextView mBtvNickname;
        private BaseTextView mBtvImMsgTime;
        private View mVNoNotice;
        private View mVCourseNoSubmit;
        private View mVMsgSendFail;
        private BaseTextView mBtvMsgType;
        private BaseTextView mBtvMsgContent;

        private ViewHolderCourseStarted(View view) {
            if (view != null) {
                mHivHead = (HeaderImageView) view.findViewById(R.id.hiv_im_head);
                mRlvRemindNoNotice = (RemindLampView) view.findViewById(R.id.rlv_im_remind_no_notice);
                mRlvRemindNotice = (RemindLampView) view.findViewById(R.id.rlv_im_remind);
                mBtvNickname = (BaseTextView) view.findViewById(R.id.btv_im_nickname);
                mBtvImMsgTime = (BaseTextView) view.findViewById(R.id.btv_im_time);
                mVNoNotice = view.findViewById(R.id.iv_im_no_notice);
                mVCourseNoSubmit = view.findViewById(R.id.btv_im_homework_no_submit);
                mVMsgSendFail = view.findViewById(R.id.iv_im_send_error);
                mBtvMsgType = (BaseTextView) view.findViewById(R.id.btv_im_msg_type);
                mBtvMsgContent = (BaseTextView) view.findViewById(R.id.btv_im_msg_content);
            }
        }

        /**
         * Every branch sets the visibility of each view it touches. Rows are recycled, so any view
         * left unset would keep the previous conversation's state.
         */
        private void setData(ConversationInfo info) {
            mHivHead.setImage(info.getAvatar());
            mBtvNickname.setText(context.getString(R.string.im_main_list_item_title,info.getName(), BaseUserInfo.getUserInfo().getAnnotationName(info.getUserId(), info.getNickname())));

            // A muted conversation shows the no-notice lamp and the mute icon. An unmuted one
            // shows the lamp with the unread count. An empty count hides either lamp.
            if (info.isIMSilence()) {
                mRlvRemindNoNotice.setVisibility(TextUtils.isEmpty(info.getUnreadNum()) ? View.GONE : View.VISIBLE);
                mRlvRemindNotice.setVisibility(View.GONE);
                mVNoNotice.setVisibility(View.VISIBLE);
            } else {
                mRlvRemindNoNotice.setVisibility(View.GONE);
                mRlvRemindNotice.setVisibility(TextUtils.isEmpty(info.getUnreadNum()) ? View.GONE : View.VISIBLE);
                mRlvRemindNotice.setText(info.getUnreadNum());
                mVNoNotice.setVisibility(View.GONE);
            }
            mBtvImMsgTime.setText(TimeUtils.getCommonFormatTime(context, info.getLastMessageTime()));
            mVCourseNoSubmit.setVisibility(((GroupConversationInfo)info).getHaveNotFinishHomework() ? View.VISIBLE : View.GONE);

            // Without a message, the type and content text are cleared so a recycled row shows no
            // stale text.
            if (!((GroupConversationInfo)info).hasMessage()) {
                mVMsgSendFail.setVisibility(View.GONE);
                mBtvMsgType.setText(null);
                mBtvMsgContent.setText(null);
            } else {
                // The failure icon shows only when the wrapper exists and its message status is
                // SendFail.
                mVMsgSendFail.setVisibility(info.getMessage() != null && info.getMessage().getMessage().status() == TIMMessageStatus.SendFail ? View.VISIBLE : View.GONE);
                mBtvMsgType.setText(info.getMessageType());
                mBtvMsgContent.setText(info.getLastMessageSummary());
            }

        }

    }

}
