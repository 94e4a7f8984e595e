/*
 * Shows the user's group chat conversations in a pull-to-refresh list: a tap opens the chat, and a
 * long press can delete a conversation whose status is 2. getTalkList asks GroupTalkData for the
 * joined groups, falling back to JSON cached per user when the request fails, and passes them to
 * ConversationPresenter. The presenter reports back through iConversationView, whose initView
 * replaces groupConversationList; refreshList then sorts that list and binds it to the adapter.
 * EventProxy events close the loading dialog, reload after IM login or update a group's receive
 * option. The unread total of groupConversationList is pushed to a host JiaoChangActivity after
 * each refresh, and getTalkList needs the data and presenter that initData creates.
 */
package com.wu.main.controller.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dravoza.haochang.application.base.OnBaseItemClickListener;
import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.utils.JsonUtils;
import com.dravoza.haochang.utils.SDCardUtils;
import com.dravoza.haochang.widget.listview.BaseListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.dravoza.haochang.widget.listview.PullToRefresh.PullToRefreshListView;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMGroupReceiveMessageOpt;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.ext.group.TIMGroupCacheInfo;
import com.tencent.imsdk.ext.message.TIMManagerExt;
import com.wu.main.JiaoChangActivity;
import com.wu.main.R;
import com.wu.main.app.base.BaseFragment;
import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.app.config.SDCardConfig;
import com.wu.main.app.utils.JiaoChangDialog;
import com.wu.main.app.utils.xmlHelper.HelperUtils;
import com.wu.main.controller.activities.talk.group.student.GroupTalkChatActivity;
import com.wu.main.controller.activities.train.TrainManagerActivity;
import com.wu.main.controller.adapters.talk.MessageMainAdapter;
import com.wu.main.model.data.talk.group.GroupTalkData;
import com.wu.main.model.info.talk.group.ConversationInfo;
import com.wu.main.model.info.talk.group.GroupConversationInfo;
import com.wu.main.model.info.talk.group.IMGroupInfo;
import com.wu.main.presenter.im.ConversationPresenter;
import com.wu.main.presenter.im.listener.IConversationView;
import com.wu.main.presenter.im.message.MessageFactory;
import com.wu.main.presenter.im.message.PushUtil;
import com.wu.main.tools.haochang.event.EventObserver;
import com.wu.main.tools.haochang.event.EventProxy;
import com.wu.main.tools.haochang.event.IEventConstant;
import com.wu.main.tools.haochang.log.Logger;
import com.wu.main.tools.thirdparty.im.TalkManager;
import com.wu.main.widget.title.TitleView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Describe:消息 Fragment
 */

public class MessageFragment extends BaseFragment implements EventObserver {

    /**
     * Request code for opening GroupTalkChatActivity; onActivityResult only acts when this code
     * comes back with RESULT_OK.
     */
    private final int requestCode = 100;
    public static final String TAG = MessageFragment.class.getName();
    private View                        view;
    private PullToRefreshListView       mBlList;
    private View                        mVEmpty;
    /**
     * Shared conversation list: initView replaces it, refreshList sorts it in place, and the
     * delete handler, the unread count and the event handlers read it; it is null until the first
     * initView.
     */
    private List<ConversationInfo>      groupConversationList;
    /**
     * Reused holder for the last fetched groups; each fetch result clears and refills it rather
     * than replacing it.
     */
    private List<IMGroupInfo>           groupInfoList;
    private GroupTalkData               data;
    private MessageMainAdapter          adapter;
    private Context                     mContext;
    private ConversationPresenter       presenter;

    /**
     * Preference key prefix; the user id is appended so each user's last successful group list
     * JSON is cached under its own key.
     */
    private String                      KEY = "workshopList_";

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        view = LayoutInflater.from(mContext).inflate(R.layout.layout_fragment_message, container, false);

        TitleView tv_title = (TitleView) view.findViewById(R.id.tv_title);
        // Only teachers get the right title button, which opens TrainManagerActivity; for everyone
        // else it is hidden.
        if(BaseUserInfo.getUserInfo().isTeacher()){
            tv_title.setRightVisible(View.VISIBLE);
            tv_title.setRightClickListener(new TitleView.IOnRightBtnClickListener() {
                @Override
                public void onRightBtnClick() {
                    startActivity(new Intent(getActivity(), TrainManagerActivity.class));
                }
            });
        }else{
            tv_title.setRightVisible(View.GONE);
        }

        mBlList = (PullToRefreshListView) view.findViewById(R.id.blv_list);
        mBlList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mBlList.setOnItemClickListener(new OnBaseItemClickListener() {
            @Override
            public void onBaseItemClick(AdapterView<?> parent, View view, final int position, long id) {
                final GroupConversationInfo groupConversationInfo = (GroupConversationInfo) parent.getItemAtPosition(position);
                // A conversation whose class has not started gets a single-button warning instead
                // of opening the chat.
                if(groupConversationInfo.getStatus() == IMGroupInfo.STATUS_NOT_START){
                    new WarningDialog.Builder(mContext)
                            .setContent("开班时间未到")
                            .setButtonEnum(WarningDialog.warningButtonEnum.single)
                            .setPositiveText("确定")
                            .build()
                            .show();
                }else {
                    // The group id goes out as the "groupId" extra, and requestCode lets
                    // onActivityResult read the homework flag the chat sends back.
                    startActivityForResult(new Intent(mContext, GroupTalkChatActivity.class)
                            .putExtra("groupId", groupConversationInfo.getGroupInfo().getGroupId()), requestCode);
                }
            }
        });
        mBlList.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                final GroupConversationInfo groupConversationInfo = (GroupConversationInfo) parent.getItemAtPosition(position);
                // Only status 2 conversations offer deletion; the method returns true in every
                // case, so the long press is consumed even when no dialog appears.
                if(groupConversationInfo.getStatus() == 2) {
                    new WarningDialog.Builder(mContext)
                            .setContent("删除后聊天记录不可恢复，是否删除？")
                            .setButtonEnum(WarningDialog.warningButtonEnum.both)
                            .setPositiveText("是")
                            .setNegativeText("否")
                            .setListener(new WarningDialog.IOnWarningDialogListener() {
                                @Override
                                public void onPositiveClick() {
                                    // 删除会话及本地消息，并从列表中移除
                                    TIMManagerExt.getInstance().deleteConversationAndLocalMsgs(TIMConversationType.Group, groupConversationInfo.getGroupId());
                                    synchronized (MessageFragment.class){
                                        // The list row position runs one ahead of the list index,
                                        // so row 1 removes index 0.
                                        groupConversationList.remove(position - 1);
                                        // Clearing the adapter makes refreshList build and set a
                                        // new MessageMainAdapter instead of calling refreshAdapter
                                        // on the old one.
                                        adapter = null;
                                        refreshList(groupConversationList);
                                        // The badge is recomputed from the shortened list, so
                                        // deleting the only conversation with unread messages
                                        // clears it.
                                        if (getActivity() instanceof JiaoChangActivity)
                                            ((JiaoChangActivity) getActivity()).setMsgUnread(getTotalUnreadNum() > 0);
                                    }
                                    // The group's local IM resource folder is removed after the
                                    // list has been updated.
                                    SDCardUtils.deletePath(SDCardConfig.RESOURCE_IM_PATH(groupConversationInfo.getGroupId()));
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
                return true;
            }
        });

        // Pull-to-refresh reloads without the blocking loading dialog.
        mBlList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<BaseListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<BaseListView> refreshView) {
                getTalkList(false);
            }
        });

        mVEmpty = view.findViewById(R.id.rl_im_main_empty);
        // 注册事件监听
        EventProxy.addEventListener(this, IEventConstant.EVENT_IM_LOGIN_SUCCESS, IEventConstant.EVENT_IM_LOGIN_FAIL, IEventConstant.EVENT_IM_GROUP_RECEIVE_MSG_OPT);
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.d( "MessageFragment.onHiddenChanged  " + hidden);
        // Each time the fragment becomes visible, the push counter is reset and the list reloads
        // with the loading dialog.
        if(!hidden){
            //清除所有通知信息
            PushUtil.resetPushNum();
            getTalkList(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d( "MessageFragment.onResume");
    }

    @Override
    protected void initData() {
        super.initData();

        // When IM is not logged in, a loading dialog is shown; onNotify closes it on the login
        // success or failure event.
        if(!TalkManager.isLogin()){
            new JiaoChangDialog.Builder(mContext)
                    .dialogEnum(JiaoChangDialog.DialogEnum.LOADING)
                    .cancelableOnTouchOutside(false)
                    .build()
                    .show();
            TalkManager.login();
        }

        // data and presenter must exist before getTalkList, which uses both.
        data = new GroupTalkData(mContext);
        presenter = new ConversationPresenter(iConversationView);

        // 获取群聊列表
        getTalkList(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventProxy.removeEventListener(this);
    }

    @Override
    public void onNotify(Object sender, int id, Object... args) {
        switch (id){
            // Event 48 carries a group id in args[0] and a TIMGroupReceiveMessageOpt in args[1].
            // Only the first matching conversation is updated.
            case IEventConstant.EVENT_IM_GROUP_RECEIVE_MSG_OPT:
                // This loop reads groupConversationList, which the first initView callback
                // assigns.
                for (ConversationInfo conversationInfo : groupConversationList){
                    GroupConversationInfo groupConversationInfo = (GroupConversationInfo)conversationInfo;
                    if(groupConversationInfo.getGroupId().equals(args[0])){
                        groupConversationInfo.setReceiveMessageOpt((TIMGroupReceiveMessageOpt)args[1]);
                        if(adapter != null){
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    }
                }
                 break;
            case IEventConstant.EVENT_IM_LOGIN_FAIL:
                JiaoChangDialog.closeDialog(JiaoChangDialog.DialogEnum.LOADING);
                break;

            case IEventConstant.EVENT_IM_LOGIN_SUCCESS:
                JiaoChangDialog.closeDialog(JiaoChangDialog.DialogEnum.LOADING);
                // A successful login reloads the list with the loading dialog, which the fetch
                // result or initView closes.
                getTalkList(true);
                break;
        }
    }

    /**
     * Callback that ConversationPresenter uses to push conversations, message updates and option
     * changes into this fragment.
     */
    private IConversationView iConversationView = new IConversationView() {
        @Override
        public void initView(List<GroupConversationInfo> conversationList) {
            mBlList.onRefreshComplete();
            // The presenter's list is copied into a new ArrayList, so later in-place sorting and
            // removal do not touch it.
            groupConversationList = new ArrayList<>(conversationList.size());
            if (!CollectionUtils.isEmpty(conversationList))
                groupConversationList.addAll(conversationList);
            refreshList(groupConversationList);
            JiaoChangDialog.closeDialog(JiaoChangDialog.DialogEnum.LOADING);
            // refresh redraws the rows and updates the host's unread badge.
            refresh();
        }

        @Override
        public void updateGroupInfo(TIMGroupCacheInfo info) {

        }

        @Override
        public void updateMessage(TIMMessage message) {
            Logger.d( "MessageFragment.updateMessage ");
            // Every update is re-broadcast as EVENT_IM_MSG_RESULT_SUCCESS before any filtering,
            // including a null message.
            EventProxy.notifyEvent(IEventConstant.EVENT_IM_MSG_RESULT_SUCCESS, message);
            // A null message only redraws the list; it needs the adapter to be set already.
            if (message == null) {
                adapter.notifyDataSetChanged();
                return;
            }
            // System conversations are ignored entirely; other non-group types skip the matching
            // but still trigger refresh.
            if(message.getConversation().getType() != TIMConversationType.System) {
                if(message.getConversation().getType() == TIMConversationType.Group){
                    // This instance is built only so equals can find the existing entry; a message
                    // for a group that is not in the list is not added.
                    GroupConversationInfo conversation = new GroupConversationInfo(message.getConversation(),null);
                    //判断该会话是否存在
                    int size = CollectionUtils.listSize(groupConversationList);
                    for (int i = 0; i < size; i++){
                        ConversationInfo conversationInfo = groupConversationList.get(i);
                        if(conversation.equals(conversationInfo)){
                            ((GroupConversationInfo)conversationInfo).setLastMessage(MessageFactory.getMessage(message));
                            break;
                        }
                    }
                }
                refresh();
            }
        }

        @Override
        public void updateMsgOpt(String groupId, TIMGroupReceiveMessageOpt opt) {

            // Updates the same field as the EVENT_IM_GROUP_RECEIVE_MSG_OPT handler, but skips a
            // null or empty list.
            if(!CollectionUtils.isEmpty(groupConversationList)) {
                for (ConversationInfo conversationInfo : groupConversationList){
                    GroupConversationInfo groupConversationInfo = (GroupConversationInfo)conversationInfo;
                    if(groupConversationInfo.getGroupId().equals(groupId)){
                        groupConversationInfo.setReceiveMessageOpt(opt);
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }

        @Override
        public void removeConversation(String identify) {

        }

        @Override
        public void refresh() {
            Logger.d( "MessageFragment.refresh");
            if (adapter != null)
                adapter.notifyDataSetChanged();
            if (getActivity() instanceof JiaoChangActivity)
                ((JiaoChangActivity) getActivity()).setMsgUnread(getTotalUnreadNum() > 0);
        }
    };

    /**
     * Sums the unread counts of conversations that are not silenced; for example, counts 2, 5
     * (silenced) and 1 give 3, and a null list gives 0.
     */
    private long getTotalUnreadNum(){
        long unreadNum = 0;
        if(groupConversationList != null){
            for (ConversationInfo  conversationInfo : groupConversationList){
                unreadNum += conversationInfo.isIMSilence()?0:conversationInfo.getUnreadIntNum();
            }
        }
        Logger.d( "MessageFragment.getTotalUnreadNum     " + unreadNum);
        return unreadNum;
    }

    /**
     * 获取讨论组列表
     */
    private void getTalkList(boolean isRefreshView){
        // Login is started when needed, but the fetch below goes ahead without waiting for it.
        if(!TalkManager.isLogin())
            TalkManager.login();
        Logger.d( "MessageFragment.getTalkList   上下文 " + mContext);
        if(isRefreshView) {
            new JiaoChangDialog.Builder(mContext)
                    .dialogEnum(JiaoChangDialog.DialogEnum.LOADING)
                    .cancelableOnTouchOutside(false)
                    .build()
                    .show();
        }
        // 获取群聊列表，失败时使用本地缓存
        data.getJoinedGroupList(new GroupTalkData.IGroupList() {
            @Override
            public void onResult(boolean isSuccess, List<IMGroupInfo> list, JSONObject jsonObject) {

                // A failed request falls back to the JSON cached by the last successful fetch for
                // this user.
                if(!isSuccess){
                    String jsonStr = HelperUtils.getHelperUserInstance().getSValue(KEY + BaseUserInfo.getUserId(),"");
                    list = data.parseWorkshopList(JsonUtils.getJSONObject(jsonStr));
                }

                if (groupInfoList == null)
                    groupInfoList = new ArrayList<>();
                else {
                    groupInfoList.clear();
                }
                // A non-empty list goes to the presenter, whose initView later closes the dialog;
                // an empty result ends the refresh here and redraws the current conversations.
                if(!CollectionUtils.isEmpty(list)) {
                    groupInfoList.addAll(list);
                    presenter.getConversation(list);
                } else {
                    mBlList.onRefreshComplete();
                    JiaoChangDialog.closeDialog(JiaoChangDialog.DialogEnum.LOADING);
                    refreshList(groupConversationList);
                }

                // Only a successful response overwrites the cache, so a failure never replaces
                // good cached data.
                if(isSuccess) {
                    HelperUtils.getHelperUserInstance().setValue(KEY + BaseUserInfo.getUserId(), jsonObject.toString());
                }

            }
        });
    }

    /**
     * Shows the empty view for a null or empty list, sorts the list in place by the natural order
     * of ConversationInfo, then creates the adapter on the first call or passes the list to the
     * existing one.
     */
    private void refreshList(List<ConversationInfo> list) {
        if (CollectionUtils.isEmpty(list))
            mVEmpty.setVisibility(View.VISIBLE);
        else if (mVEmpty.getVisibility() != View.GONE)
            mVEmpty.setVisibility(View.GONE);
        //重新排序
        if (!CollectionUtils.isEmpty(list)) {
            Collections.sort(list);
        }
        if (adapter == null) {
            adapter = new MessageMainAdapter(mContext,list);
            mBlList.setAdapter(adapter);
        } else {
            adapter.refreshAdapter(list);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the chat opened with requestCode is handled here.
        if(requestCode == this.requestCode &&  resultCode == Activity.RESULT_OK){
            if(adapter != null){
                // The homework flag is written straight into the adapter's own items, then the
                // rows are redrawn.
                List<ConversationInfo> list  = adapter.getData();
                if(data != null){
                    boolean isHomeworkNotFinish = data.getBooleanExtra("isHomeworkNotFinish", false);

                    String groupId = data.getStringExtra("groupId");
                    for(int i = 0 ; i < list.size(); i++){
                        ConversationInfo conversationInfo = list.get(i);
                        // The group id is matched case-insensitively, and only the first match is
                        // changed.
                        if(conversationInfo != null && conversationInfo instanceof GroupConversationInfo && ((GroupConversationInfo)conversationInfo).getGroupId().equalsIgnoreCase(groupId)){
                            ((GroupConversationInfo)conversationInfo).setHaveNotFinishHomework(isHomeworkNotFinish);
                            break;
                        }
                    }
                }


                adapter.notifyDataSetChanged();
            }
            // The unread badge is refreshed even when no adapter exists yet.
            iConversationView.refresh();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 解注册
        EventProxy.removeEventListener(this);
        // The presenter is destroyed together with the view.
        if(presenter != null){
            presenter.destroy();
        }

    }
}
