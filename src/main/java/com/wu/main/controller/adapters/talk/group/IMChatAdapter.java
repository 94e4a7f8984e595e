/*
 * Binds a group chat's message list to list rows, keeping one holder per row view and handing each
 * Message that holder so the message draws itself through showMessage. The left avatar shows the
 * other party: the group's student when the current user is a teacher, and the group's teacher
 * otherwise. The right avatar always shows the current user. The holder also gives messages a way
 * back into the adapter: it exposes the group id, refuses detail views during a video call, adds
 * plans through CourseData and confirms resends through the ChatPresenter. The presenter, avatar
 * listeners and group id are supplied through setters after construction.
 */
package com.wu.main.controller.adapters.talk.group;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.application.base.OnBaseLongClickListener;
import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.tencent.imsdk.TIMMessage;
import com.wu.main.R;
import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.app.config.AppConfig;
import com.wu.main.app.utils.JiaoChangDialog;
import com.wu.main.model.data.course.CourseData;
import com.wu.main.model.data.talk.single.NetEaseManager;
import com.wu.main.model.info.talk.group.GroupDetail;
import com.wu.main.presenter.im.ChatPresenter;
import com.wu.main.presenter.im.message.Message;
import com.wu.main.presenter.im.message.VoiceMessage;
import com.wu.main.presenter.im.message.custom.train.LessonMessage;
import com.wu.main.presenter.im.message.custom.train.PlanMessage;
import com.wu.main.widget.image.HeaderImageView;

import java.util.List;

import org.json.JSONObject;

/**
 * 群组聊天适配器
 */
public class IMChatAdapter extends BaseAdapter {
    private Activity context;
    private List<Message> objects;
    private GroupDetail groupInfo;
    private String groupId;
    /**
     * Scratch fields that every getView call overwrites; they hold only the row being bound at
     * that moment, not state for any position.
     */
    private View view;
    private ViewHolder viewHolder;
    private ChatPresenter presenter;
    /**
     * The avatar listeners are attached only when a row view is first inflated, so they must be
     * set before the list first draws. A recycled row keeps whatever listener was current when it
     * was inflated.
     */
    private OnBaseClickListener userHeadClickListener;
    private OnBaseLongClickListener userHeadLongClickListener;
    /**
     * Created in the constructor and used only by ViewHolder.addPlan to register a plan for the
     * group's workshop.
     */
    private CourseData courseData;

    public void setPresenter(ChatPresenter presenter) {
        this.presenter = presenter;
    }

    public void setUserHeadClickListener(OnBaseClickListener userHeadClickListener) {
        this.userHeadClickListener = userHeadClickListener;
    }


    public void setUserHeadLongClickListener(OnBaseLongClickListener userHeadLongClickListener) {
        this.userHeadLongClickListener = userHeadLongClickListener;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    @Override
    public int getCount() {
        return CollectionUtils.isEmpty(objects) ? 0 : objects.size();
    }

    @Override
    public Message getItem(int position) {
        // No bounds check here; getView guards its call with position < getCount().
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    /**
     * Stores the caller's list reference itself, so changes made to that list show once the
     * adapter is notified. groupDetail must carry the student and the teacher, because the avatars
     * are read from them.
     */
    public IMChatAdapter(Activity context, GroupDetail groupDetail, List<Message> objects) {
        this.context = context;
        this.groupInfo = groupDetail;
        this.objects = objects;
        courseData = new CourseData(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuse path: the holder was stored as the tag when this view was first inflated.
        if (convertView != null) {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.item_im_chat_message, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.mHivHeadLeft = (HeaderImageView) view.findViewById(R.id.leftAvatar);
            viewHolder.mHivHeadRight = (HeaderImageView) view.findViewById(R.id.rightAvatar);
            viewHolder.leftMessage = (RelativeLayout) view.findViewById(R.id.leftMessage);
            viewHolder.rightMessage = (RelativeLayout) view.findViewById(R.id.rightMessage);
            viewHolder.otherPanel = (RelativeLayout) view.findViewById(R.id.otherPanel);
            viewHolder.leftPanel = (RelativeLayout) view.findViewById(R.id.leftPanel);
            viewHolder.rightPanel = (LinearLayout) view.findViewById(R.id.rightPanel);
            viewHolder.sendStatus = view.findViewById(R.id.sendStatus);
            viewHolder.sending = (ProgressBar) view.findViewById(R.id.sending);
            viewHolder.error = (ImageView) view.findViewById(R.id.sendError);
            viewHolder.sender = (TextView) view.findViewById(R.id.sender);
            viewHolder.rightDesc = (TextView) view.findViewById(R.id.rightDesc);
            viewHolder.systemMessage = (TextView) view.findViewById(R.id.systemMessage);
            viewHolder.read = view.findViewById(R.id.read);
            // The long-click listener on the other party's avatar is attached only for teachers;
            // the click listener is attached for everyone.
            if(BaseUserInfo.getUserInfo().isTeacher()){
                viewHolder.mHivHeadLeft.setOnLongClickListener(userHeadLongClickListener);
            }
            viewHolder.mHivHeadLeft.setOnClickListener(userHeadClickListener);
            view.setTag(viewHolder);
        }
        // Skips binding for a position past the current list size, so the view is returned as it
        // was.
        if (position < getCount()) {
            Message data = getItem(position);
            // Teachers see the student's avatar on the left and everyone else sees the teacher's;
            // the right side is the current user in both branches.
            if(BaseUserInfo.getUserInfo().isTeacher()){
                viewHolder.mHivHeadLeft.setImage(AppConfig.getImageUrl(groupInfo.getStudent().getAvatarId()));
                viewHolder.mHivHeadRight.setImage(BaseUserInfo.getUserInfo().getAvatarUrl());
            }else{
                viewHolder.mHivHeadLeft.setImage(AppConfig.getImageUrl(groupInfo.getTeacher().getAvatarId()));
                viewHolder.mHivHeadRight.setImage(BaseUserInfo.getUserInfo().getAvatarUrl());
            }
            // Each message receives the adapter's group id before it draws itself into the holder.
            data.setConversationId(groupId);
            data.showMessage(viewHolder, context);
        }
        return view;
    }

    /**
     * Passed to Message.showMessage. Besides the row's view references, it gives messages access
     * to the adapter's group id, context, CourseData and presenter.
     */
    public class ViewHolder {
        public HeaderImageView mHivHeadLeft;
        public HeaderImageView mHivHeadRight;

        public RelativeLayout leftMessage;
        public RelativeLayout rightMessage;
        public RelativeLayout otherPanel;
        public RelativeLayout leftPanel;
        public LinearLayout rightPanel;
        public View sendStatus;
        public ProgressBar sending;
        public ImageView error;
        public TextView sender;
        public TextView rightDesc;
        public TextView systemMessage;
        public View read;

        public String getGroupId() {
            return groupId;
        }

        /**
         * Returns false whenever NetEaseManager reports an active video call. In that case it
         * shows a no-button notice ("in a video call, cannot view for now") only for lesson, voice
         * and plan messages; other types are refused without a notice. Outside a call it returns
         * true.
         */
        public boolean isMsgDetailAvailable(Message message) {

            boolean available = false;
            if (NetEaseManager.isAVChatting()) {
                if ((message instanceof LessonMessage) || (message instanceof VoiceMessage) || (message instanceof PlanMessage)) {
                    new JiaoChangDialog.Builder(context).dialogEnum(JiaoChangDialog.DialogEnum.NO_BUTTON).contentName("视频通话中，暂不能查看").cancelableOnTouchOutside(false).build().show();
                }
            } else {
                available = true;
            }
            return available;
        }


        /**
         * On success the message is marked as added and redrawn into this holder; on failure
         * nothing changes.
         */
        public void addPlan(final PlanMessage planMessage){
            courseData.addTalkPlan(planMessage.getPlanId(), groupInfo.getWorkshopId(), planMessage.getInstanceId(), new CourseData.ICourse() {
                @Override
                public void onResult(boolean isSucceed, JSONObject root) {
                    if (isSucceed) {
                        planMessage.setAdd(true);
                        planMessage.showMessage(ViewHolder.this,context);
                    }
                }
            });
        }

        /**
         * Does nothing when no presenter is set. Otherwise it asks for confirmation and, on the
         * positive button, sends the same TIMMessage again.
         */
        public void resendMessage(final TIMMessage message) {
            if (presenter != null) {
                new WarningDialog.Builder(context)
                        .setContent("是否重新发送？")
                        .setButtonEnum(WarningDialog.warningButtonEnum.both)
                        .setNegativeText("否")
                        .setPositiveText("是")
                        .setListener(new WarningDialog.IOnWarningDialogListener() {
                            @Override
                            public void onPositiveClick() {
                                // Checked again at click time because setPresenter can replace the
                                // field while the dialog is open.
                                if (presenter != null) {
                                    presenter.sendMessage(message);
                                }
                            }

                            @Override
                            public void onNegativeClick() {
                            }

                            @Override
                            public void onOnlyCancelClick() {
                            }
                        })
                        .build()
                        .show();
            }

        }
    }
}
