package com.wu.main.controller.activities.talk.group.student;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.application.base.OnBaseItemClickListener;
import com.dravoza.haochang.application.base.OnBaseLongClickListener;
import com.dravoza.haochang.application.base.OnBaseTouchListener;
import com.dravoza.haochang.tools.others.DipPxConversion;
import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.utils.JsonUtils;
import com.dravoza.haochang.utils.SoftKeyboardUtils;
import com.dravoza.haochang.widget.edittext.BaseEditText;
import com.dravoza.haochang.widget.imageview.ImageViewWithEffects;
import com.dravoza.haochang.widget.listview.BaseListView;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageStatus;
import com.tencent.imsdk.ext.message.TIMConversationExt;
import com.tencent.imsdk.ext.message.TIMMessageDraft;
import com.tencent.imsdk.ext.message.TIMMessageLocator;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.app.config.AppConfig;
import com.wu.main.app.pay.PayType;
import com.wu.main.app.utils.JiaoChangDialog;
import com.wu.main.app.utils.TimeUtils;
import com.wu.main.app.utils.xmlHelper.HelperUtils;
import com.wu.main.controller.activities.ask.QARecordAudioActivity;
import com.wu.main.controller.activities.ask.answer.QALessonEditActivity;
import com.wu.main.controller.activities.ask.answer.QAPlanEditActivity;
import com.wu.main.controller.activities.lesson.TipPanelActivity;
import com.wu.main.controller.activities.talk.single.SingleTalkAVStudentActivity;
import com.wu.main.controller.activities.talk.single.SingleTalkAVTeacherActivity;
import com.wu.main.controller.activities.talk.single.SingleTalkStudentBeforeActivity;
import com.wu.main.controller.activities.talk.single.SingleTalkTeacherBeforeActivity;
import com.wu.main.controller.activities.train.CourseArrangementActivity;
import com.wu.main.controller.activities.train.TrainClassDetailTeacherActivity;
import com.wu.main.controller.activities.train.TrainManagerActivity;
import com.wu.main.controller.activities.user.DetectionRecordActivity;
import com.wu.main.controller.activities.user.PracticeHistoryActivity;
import com.wu.main.controller.activities.user.UserProfileActivity;
import com.wu.main.controller.adapters.talk.group.GroupIMInputOptionAdapter;
import com.wu.main.controller.adapters.talk.group.GroupIMTitleOptionAdapter;
import com.wu.main.controller.adapters.talk.group.IMChatAdapter;
import com.wu.main.model.data.talk.group.GroupTalkData;
import com.wu.main.model.data.talk.single.NetEaseManager;
import com.wu.main.model.info.talk.group.GroupDetail;
import com.wu.main.presenter.im.ChatPresenter;
import com.wu.main.presenter.im.listener.IChatView;
import com.wu.main.presenter.im.message.CustomMessage;
import com.wu.main.presenter.im.message.ImageMessage;
import com.wu.main.presenter.im.message.Message;
import com.wu.main.presenter.im.message.MessageFactory;
import com.wu.main.presenter.im.message.TextMessage;
import com.wu.main.presenter.im.message.VoiceMessage;
import com.wu.main.presenter.im.message.custom.train.PlanMessage;
import com.wu.main.tools.haochang.event.EventObserver;
import com.wu.main.tools.haochang.event.EventProxy;
import com.wu.main.tools.haochang.event.IEventConstant;
import com.wu.main.tools.haochang.log.Logger;
import com.wu.main.tools.haochang.photo.IPhotoPickListener;
import com.wu.main.tools.haochang.photo.PhotoInfo;
import com.wu.main.tools.haochang.photo.PhotoPickManager;
import com.wu.main.tools.thirdparty.im.TalkManager;
import com.wu.main.widget.card.TrainClassRatingDialog;
import com.wu.main.widget.card.WorksheetDialog;
import com.wu.main.widget.image.HeaderImageView;
import com.wu.main.widget.listview.BaseGridView;
import com.wu.main.widget.listview.RefreshableListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 聊天会话
 */
public class GroupTalkChatActivity extends BaseActivity implements EventObserver {


    private ImageViewWithEffects mVBack;
    private View mVOption;
    private BaseTextView mBtvTitleCourseName;
    private BaseTextView mBtvTitleNickname;
    private RefreshableListView mPtrlvList;
    private View mVTitle;
    private ImageView mIvMore;
    private View mVTitleOptionBg;
    private HeaderImageView mHivHead;
    private View mVCallTitle;
    private BaseTextView mBtvCallTitleNickname;
    private BaseTextView mBtvCallTitleClassname;
    private View mVTalkTitle;
    private View mVUnCompleteHomework;

    private String groupId;

    private GroupTalkData data;

    private GroupDetail groupDetail;

    private boolean isHomeworkNotFinish = false;

    private IMChatAdapter adapter;

    private ChatPresenter presenter;

    private List<Message> messageList;

    private final int NORMAL_REQUEST_SIZE = 20;
    private final int SHOW_UNREAD_PANEL_SIZE = 10;
    private View mVUnreadMsg;
    private BaseTextView mBtvUnreadMsg;
    private View mVStartCourse; //开始上课
    private BaseTextView mBtvCourseStartTime;

    private View mVInput;//输入框父亲
    private View mVRlEvaluate;//课程评价
    private CountDownTimer countDownTimer = null;
    /**==========未读消息===================================================================================*/
    private long  unReadNum = -1;//未读消息数量
    private long  readNum;//已读消息数量
    /**===========键盘布局===================================================================================*/
    private final int REQUEST_CODE_AUDIO = 100,REQUEST_CODE_IMAGE = 200,REQUEST_CODE_REWARD = 300,
            REQUEST_CODE_STUDENT_BEFORE = 400,REQUEST_CODE_ANNOTATION = 500
            ;//Intent请求码
    private BaseEditText mBetEdit;
    private View mVRlInput;
    private BaseGridView mBgvGrid;

    private int classOrdinal = -1;

    private boolean hasDraft = false;
    private boolean isSendMsgAvailable = false;

    /**
     * The cache key is per user and group. For example, uid 42 and group "g1" give
     * "workshop_detail_42_g1".
     */
    public static String CacheKey(int uid,String group){
        return "workshop_detail_" + uid + "_" + group;
    }


    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.layout_group_talk_chat);
        mVBack = findViewById(R.id.iv_chatting_back);
        mVOption = findViewById(R.id.iv_chatting_option);
        mBtvTitleCourseName = findViewById(R.id.btv_title);
        mBtvTitleNickname = findViewById(R.id.btv_subtitle);
        mVTitle = findViewById(R.id.rl_title_content);
        mVTitle.setOnClickListener(this);
        mVTitle.setVisibility(View.GONE);
        mIvMore = findViewById(R.id.iv_more);

        mVBack.setOnClickListener(this);
        mVOption.setOnClickListener(this);

        mVTitleOptionBg = findViewById(R.id.rl_option_bg);
        mVTitleOptionBg.setOnClickListener(this);

        BaseListView mBlvOptionList = findViewById(R.id.blv_option_list);
        mBlvOptionList.setOnItemClickListener(itemClickListener);

        initOptionList(mBlvOptionList);

        mPtrlvList = findViewById(R.id.ptrlv_list);
        mPtrlvList.setPadding(0,DipPxConversion.dip2px(this,100),0,DipPxConversion.dip2px(this,100));
        mPtrlvList.setEnables(true);
        mPtrlvList.setOnRefreshListener(new RefreshableListView.OnRefreshListener() {
            @Override
            public void onRefreshing() {
                Logger.d("GroupTalkChatActivity.onRefresh   列表下拉刷新  " + (messageList == null ? "  = null, " : messageList.size()));
                // Before the group detail is loaded, the refresh ends at once so the spinner does
                // not stay up.
                if(groupDetail == null){
                    mPtrlvList.onRefreshComplete();
                    return;
                }
                // Index 0 holds the oldest loaded message, so pull-to-refresh asks for
                // NORMAL_REQUEST_SIZE older messages before it. With nothing loaded yet, it starts
                // from the newest (null).
                if(!CollectionUtils.isEmpty(messageList)) {
                    presenter.getMessage(messageList.get(0).getMessage(), NORMAL_REQUEST_SIZE);
                }else{
                    presenter.getMessage(null, NORMAL_REQUEST_SIZE);
                }
            }
        });
        mPtrlvList.addOnLayoutChangeListener(layoutChangeListener);
        mPtrlvList.setOnScrollListener(scrollListener);
        mPtrlvList.setOnTouchListener(touchListener);

        initIMInputLayout();

        mVUnCompleteHomework = findViewById(R.id.ll_chat_uncomplete_homework);
        mVUnCompleteHomework.setVisibility(View.GONE);

        mVUnreadMsg = findViewById(R.id.rl_chat_unread_msg);
        mBtvUnreadMsg = findViewById(R.id.btv_unread_msg);
        mVUnreadMsg.setVisibility(View.GONE);

        mVStartCourse = findViewById(R.id.iv_chat_start_course);

        mVUnCompleteHomework.setOnClickListener(this);
        mVUnreadMsg.setOnClickListener(this);
        mVStartCourse.setOnClickListener(this);

        mVInput = findViewById(R.id.ll_input);

        findViewById(R.id.sb_evaluate).setOnClickListener(this);
        mVRlEvaluate = findViewById(R.id.rl_evaluate);

        mVTalkTitle = findViewById(R.id.rl_talk_title);
        mVCallTitle = findViewById(R.id.rl_call_title);
        mBtvCallTitleNickname = findViewById(R.id.btv_call_nickname);
        mBtvCallTitleClassname = findViewById(R.id.btv_call_classname);
        mHivHead = findViewById(R.id.hiv_call_head);
    }

    private void initSendMsgAvailable(){
        // Sending needs an IM login, a loaded group detail and a course that is in progress. This
        // is recomputed on every detail load and on login success or failure.
        isSendMsgAvailable = TalkManager.isLogin() && groupDetail != null && groupDetail.getStatusStarting();
        Logger.d("GroupTalkChatActivity.initSendMsgAvailable  " + isSendMsgAvailable);
    }

    private void setViewData() {
        initSendMsgAvailable();
        mVTitle.setVisibility(View.VISIBLE);
        mBtvTitleCourseName.setText(groupDetail.getWorkshopName());
        mBtvTitleNickname.setText(BaseUserInfo.getUserInfo().isTeacher()?BaseUserInfo.getUserInfo().getAnnotationName(Integer.valueOf(groupDetail.getStudent().getUserId()),groupDetail.getStudent().getNickname())
                :groupDetail.getTeacher().getNickname());
        showClassTip();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()){
            case R.id.iv_chatting_back:
                onBackPressed();
                break;
            case R.id.iv_chatting_option:
                if (groupDetail == null){
                    return;
                }
                mIvMore.setImageResource(R.mipmap.circle_dynamic_open);
                mVTitleOptionBg.setVisibility(View.GONE);
                /**跳转两个页面区分（学生、老师）*/
                if (BaseUserInfo.getUserInfo().isTeacher()){
                    com.wu.main.controller.activities.talk.group.teacher.GroupSettingActivity.open(this,groupDetail.getStudent().getUserId(),groupDetail.getStudent().getNickname(),REQUEST_CODE_ANNOTATION);
                }else{
                    GroupSettingActivity.open(this,groupDetail.getWorkshopName(),groupId,groupDetail.getWorkshopId());
                }
                break;
            case R.id.rl_title_content:
                if (groupDetail == null){
                    return;
                }
                if (mVTitleOptionBg.getVisibility() != View.VISIBLE) {
                    mIvMore.setImageResource(R.mipmap.circle_dynamic_close);
                    mVTitleOptionBg.setVisibility(View.VISIBLE);
                }else{
                    mIvMore.setImageResource(R.mipmap.circle_dynamic_open);
                    mVTitleOptionBg.setVisibility(View.GONE);
                }
                break;
            case R.id.sb_evaluate:
                new TrainClassRatingDialog(this, groupId, new TrainClassRatingDialog.IOnTrainClassRatingListener() {
                    @Override
                    public void onRatingResult(boolean isSuccess) {
                        if (isSuccess){
                            mVRlEvaluate.setVisibility(View.GONE);
                        }
                    }
                }).show();
                break;
            case R.id.ll_chat_uncomplete_homework:
                new WorksheetDialog(this,groupId).show();
                break;
            case R.id.rl_chat_unread_msg:
                /**
                 * 点击后定位到未读消息（不足则继续拉取），标记为已读，之后不再显示未读提示
                 * */

                Logger.d("GroupTalkChatActivity.onClick    [未读消息] 点击 " + (messageList == null ? "  = null, " : messageList.size()));

                mVUnreadMsg.setVisibility(View.GONE);
                if(!CollectionUtils.isEmpty(messageList)){
                    // The newest message is last in messageList. With 30 loaded and 12 unread,
                    // selection 18 lands on the first unread one.
                    if(unReadNum <= messageList.size()){
                        mPtrlvList.setSelection(messageList.size() - (int)unReadNum);
                    }else{
                        // Not enough loaded, so only the missing older part is fetched. With 25
                        // unread and 20 loaded, 5 messages before the oldest shown one are
                        // requested.
                        presenter.getMessage(messageList.get(0).getMessage(),(int)unReadNum - messageList.size());
                    }
                }else{
                    presenter.getMessage(null,(int)unReadNum);
                }

                presenter.readMessages();
                // -2 marks the unread panel as used. It stops a second unread query and makes the
                // next history batch scroll to the top.
                unReadNum = -2;
                break;
            case R.id.iv_chat_start_course:
                /**通话中则回到通话页面*/
                if (NetEaseManager.isAVChatting()) {
                    Class callActivityClass;
                    if (BaseUserInfo.getUserInfo().isTeacher()) {
                        callActivityClass = SingleTalkAVTeacherActivity.class;
                    } else {
                        callActivityClass = SingleTalkAVStudentActivity.class;
                    }
                    startActivity(new Intent(this, callActivityClass)
                            .putExtra("groupId", groupId)
                            .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                }else {
                    if (BaseUserInfo.getUserInfo().isTeacher()) {
                        startActivity(new Intent(this, SingleTalkTeacherBeforeActivity.class)
                                .putExtra("groupDetail", groupDetail)
                                .putExtra("groupId", groupId));
                    } else {
                        // classOrdinal is -1 until showClassTip has chosen a class, so index 0 is
                        // passed in that case.
                        SingleTalkStudentBeforeActivity.open(this,
                                groupDetail, classOrdinal >= 0 ? classOrdinal : 0, groupId,
                                REQUEST_CODE_STUDENT_BEFORE
                        );
                    }
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                }
                break;
            case R.id.rl_option_bg:
                mIvMore.setImageResource(R.mipmap.circle_dynamic_open);
                mVTitleOptionBg.setVisibility(View.GONE);
                break;
        }
    }

    private OnBaseItemClickListener itemClickListener = new OnBaseItemClickListener() {
        @Override
        public void onBaseItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Item ids are the icon resource ids given in initOptionList, so a new option needs
            // the same id in both places.
            long itemId = parent.getItemIdAtPosition(position);
            switch ((int)itemId){
                case R.mipmap.news_private_list_homework :
                    new WorksheetDialog(GroupTalkChatActivity.this,groupId).show();
                    break;
                case R.mipmap.news_private_list_detailsl :
                    startActivity(new Intent(GroupTalkChatActivity.this,TrainClassDetailTeacherActivity.class).putExtra("workshopId",groupDetail.getWorkshopId()));
                    break;
                case R.mipmap.news_private_list_course :
                    startActivity(new Intent(GroupTalkChatActivity.this,CourseArrangementActivity.class).putExtra("workshopId",groupDetail.getWorkshopId()));
                    break;
            }
            mVTitleOptionBg.setVisibility(View.GONE);
            mIvMore.setImageResource(R.mipmap.circle_dynamic_open);
        }
    };

    @Override
    protected void receiveParam() {
        super.receiveParam();

        groupId = getIntent().getStringExtra("groupId");
        // The listener ids here must match the cases in onNotify. They are removed again in
        // onBackPressed.
        EventProxy.addEventListener(this, IEventConstant.EVENT_IM_LOGIN_SUCCESS, IEventConstant.EVENT_IM_LOGIN_FAIL, IEventConstant.EVENT_IM_GROUP_TALK_REFRESH, IEventConstant.EVENT_FINISH_WORK);
    }

    @Override
    public void onNotify(Object sender, int eventId, Object... args) {
        switch (eventId) {
            //IM登录成功
            case IEventConstant.EVENT_IM_LOGIN_SUCCESS:
                initSendMsgAvailable();
                Logger.d("GroupTalkChatActivity.onNotify   EVENT_IM_LOGIN_SUCCESS ，登录成功 开始请求接口数据");
                JiaoChangDialog.closeDialog(JiaoChangDialog.DialogEnum.LOADING);
                break;
            //IM登录失败
            case IEventConstant.EVENT_IM_LOGIN_FAIL:
                initSendMsgAvailable();
                JiaoChangDialog.closeDialog(JiaoChangDialog.DialogEnum.LOADING);
                new JiaoChangDialog.Builder(this)
                        .dialogEnum(JiaoChangDialog.DialogEnum.MULTI)
                        .contentName("连接失败，请重试")
                        .cancelableOnTouchOutside(false)
                        .btnNegativeText("取消")
                        .btnPositiveText("重试")
                        .onCustomDialogListener(new JiaoChangDialog.Builder.OnCustomDialogListener() {
                            @Override
                            public void onOkClick() {
                                TalkManager.login();
                            }

                            @Override
                            public void onCancelClick() {

                            }

                            @Override
                            public void onOnlyCancelClick() {

                            }
                        })
                .build()
                .show();
                break;
            case IEventConstant.EVENT_IM_GROUP_TALK_REFRESH:
                // Reloads the detail without clearing or restarting the message list.
                getGroupDetail(false);
                break;
            case IEventConstant.EVENT_FINISH_WORK:
                //获取点击到刷新数据的ordinal索引
                int ordinal = (int) args[0];
                if (groupDetail.getStatusStarting()) {
                    int size = groupDetail.getClassList().size();
                    isHomeworkNotFinish = false;
                    for (int i = 0; i < size; i++) {
                        //获取该课程信息
                        GroupDetail.ClassListBean classListBean = groupDetail.getClassList().get(i);
                        //若课次序号为某课次，更新作业完成状态
                        if (classListBean.getOrdinal() == ordinal) {
                            // Marks the finished class's homework as status 2. Status 1 is what
                            // counts as unfinished when the flag is rebuilt over all classes.
                            classListBean.setHomeworkStatus(2);
                        }
                        //查询目前所有课次的作业是否完成
                        isHomeworkNotFinish = isHomeworkNotFinish || (classListBean.getHomeworkStatus() == 1);
                    }
                    //老师看不到作业未完成
                    if (isHomeworkNotFinish && !BaseUserInfo.getUserInfo().isTeacher()) {
                        mVUnCompleteHomework.setVisibility(View.VISIBLE);
                        // break leaves the switch with the banner still visible. Otherwise the
                        // banner is hidden below.
                        break;
                    }
                    mVUnCompleteHomework.setVisibility(View.GONE);
                }
                break;
        }
    }
    /**显示顶部标题*/
    private void showTitle(){
        if (NetEaseManager.isAVChatting()) {
            mVBack.setImageResource(R.mipmap.coach_prestep);
            mVTitle.setClickable(false);
            mVCallTitle.setVisibility(View.VISIBLE);
            mVTalkTitle.setVisibility(View.GONE);
            if (groupDetail != null) {
                if (BaseUserInfo.getUserInfo().isTeacher()) {
                    mHivHead.setImage(AppConfig.getImageUrl(groupDetail.getStudent().getAvatarId()));
                    mBtvCallTitleNickname.setText(groupDetail.getStudent().getNickname());
                } else {
                    mHivHead.setImage(AppConfig.getImageUrl(groupDetail.getTeacher().getAvatarId()));
                    mBtvCallTitleNickname.setText(groupDetail.getTeacher().getNickname());
                }
                // Uses the class index chosen in showClassTip.
                mBtvCallTitleClassname.setText(groupDetail.getClassList().get(classOrdinal).getName());
                mVUnCompleteHomework.setVisibility(View.GONE);
            }
        } else {
            mVBack.setImageResource(R.mipmap.public_backarrow_black);
            mVTitle.setClickable(true);
            mVCallTitle.setVisibility(View.GONE);
            mVTalkTitle.setVisibility(View.VISIBLE);
            if (isHomeworkNotFinish && !BaseUserInfo.getUserInfo().isTeacher()) {
                mVUnCompleteHomework.setVisibility(View.VISIBLE);
            } else {
                mVUnCompleteHomework.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The call may have started or ended while this screen was in the background, so the
        // header is chosen again on every resume.
        showTitle();
    }

    @Override
    protected void initData() {
        super.initData();
        // The login result comes back through events 40 and 41, which recompute
        // isSendMsgAvailable.
        if(!TalkManager.isLogin()){
            TalkManager.login();
        }
        // The presenter must exist before getGroupDetail, because its callback calls
        // presenter.start().
        presenter = new ChatPresenter(presenterListener, groupId, TIMConversationType.Group);
        Logger.d("GroupTalkChatActivity.initData   TalkManager.setChatPresenter ");
        TalkManager.setChatPresenter(presenter);
        data = new GroupTalkData(this);
        getGroupDetail(true);
    }

    /**
     * queryMsgList is true only on the first load, which clears the list and starts the presenter.
     * A reload through event 47 refreshes only the header and class tip.
     */
    private void getGroupDetail(final boolean queryMsgList) {
        data.getGroupDetail(groupId, new GroupTalkData.IGroupChatDetail() {
            @Override
            public void onResult(boolean result, GroupDetail groupDetail, JSONObject jsonObject) {
                if(result){
                    Logger.d("GroupTalkChatActivity.getGroupDetail.onResult      获取聊天详情成功 ， 读取本地消息");
                    GroupTalkChatActivity.this.groupDetail = groupDetail;
                    if(queryMsgList){
                        if(messageList != null)messageList.clear();
                        presenter.start();
                    }
                    setViewData();
                    // A successful result is cached per user and group, so a later failed request
                    // can still show the last known detail.
                    HelperUtils.getHelperUserInstance().setValue(CacheKey(BaseUserInfo.getUserId(),groupId),jsonObject.toString());
                }else{
                    // If the request fails and there is no cached JSON, nothing is set and the
                    // screen keeps its current state.
                    jsonObject = JsonUtils.getJSONObject(HelperUtils.getHelperUserInstance().getSValue(CacheKey(BaseUserInfo.getUserId(),groupId),""));
                    if(jsonObject != null){
                        GroupTalkChatActivity.this.groupDetail = new GroupDetail(jsonObject);
                        if (queryMsgList) {
                            if (messageList != null) messageList.clear();
                            presenter.start();
                        }
                        setViewData();
                    }
                }
            }
        });
    }

    private void sendText(String input_str){
        if(input_str != null){
            // Text is trimmed, so whitespace-only input is not sent.
            input_str = input_str.trim();
            if(!TextUtils.isEmpty(input_str)) {
                sendMessage(new TextMessage(input_str).setPushExt(groupId).getMessage());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled. Unknown request codes go to the photo picker, whose
        // requests use codes other than these.
        if(RESULT_OK == resultCode){
            switch (requestCode){
                case REQUEST_CODE_AUDIO:
                    if(data != null) {
                        String recordPath = data.getStringExtra("recordPath");
                        int duration = data.getIntExtra("duration", 0);
                        sendMessage(new VoiceMessage(duration, recordPath).setPushExt(groupId).getMessage());
                    }
                    break;
                case REQUEST_CODE_REWARD:
                    Logger.d("GroupTalkChatActivity.onActivityResult  打赏老师成功");
                    break;
                case REQUEST_CODE_STUDENT_BEFORE:
                    //在数组中更新 开课提醒 信息
                    groupDetail.getClassList().get(classOrdinal).setRemindMsg(1);
                    break;
                case REQUEST_CODE_ANNOTATION:
                    mBtvTitleNickname.setText(BaseUserInfo.getUserInfo().getAnnotationName(Integer.valueOf(groupDetail.getStudent().getUserId()),groupDetail.getStudent().getNickname()));
                    break;
                default:{
                    photoPickManager.onActivityResult(requestCode, resultCode, data);
                    break;
                }
            }
        }else{
            switch (requestCode){
                default:
                    break;
            }
        }
        // Any returning screen closes the options grid.
        if(mBgvGrid.getVisibility() == View.VISIBLE){
            mBgvGrid.setVisibility(View.GONE);
        }
    }

    private void initIMInputLayout(){
        View mVIMVoice = findViewById(R.id.im_input_iv_chat_voice);
        View mVIMMore = findViewById(R.id.im_input_iv_chat_more);

        mVRlInput = findViewById(R.id.rl_input);
        // The container takes focus on open, so the edit box does not start focused.
        mVRlInput.setFocusableInTouchMode(true);
        mVRlInput.requestFocus();

        mBetEdit = findViewById(R.id.im_input_bet_input);
        mBetEdit.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        mBetEdit.setSingleLine(false);
        mBetEdit.setHorizontallyScrolling(false);
        mBetEdit.setMaxLines(4);
        mBetEdit.setVerticalScrollBarEnabled(true);
        mBetEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                // Both the IME send action and IME_NULL (the Enter key) send the text.
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_NULL) {
                    handled = true;
                }

                if (handled) {
                    //发送消息
                    sendText(mBetEdit.getText().toString());
                    //只清空文本
                    mBetEdit.setText(null);
                }
                return handled;
            }
        });

        mBgvGrid = findViewById(R.id.im_input_bgv_input_option);
        mBgvGrid.setVisibility(View.GONE);
        mBgvGrid.setOnItemClickListener(new OnBaseItemClickListener() {
            @Override
            public void onBaseItemClick(AdapterView<?> parent, View view, int position, long id) {
                long itemId = parent.getItemIdAtPosition(position);
                // Item ids are the icon resource ids from the option list built at the end of
                // initIMInputLayout.
                switch ((int)itemId){
                    case R.mipmap.news_private_student_more_appreciate://打赏
                        TipPanelActivity.open(GroupTalkChatActivity.this,groupId, PayType.rewardTrainClass,REQUEST_CODE_REWARD);
                        break;
                    case R.mipmap.news_private_teacher_more_textbook://教材
                        if (NetEaseManager.isAVChatting()) {
                            new JiaoChangDialog.Builder(GroupTalkChatActivity.this)
                                    .dialogEnum(JiaoChangDialog.DialogEnum.NO_BUTTON)
                                    .contentName("视频通话中，暂不能查看")
                                    .cancelableOnTouchOutside(false)
                                    .build()
                                    .show();
                            return;
                        }
                        startActivity(new Intent(GroupTalkChatActivity.this, QALessonEditActivity.class).putExtra("groupId", groupId));
                        break;
                    case R.mipmap.news_private_teacher_more_picture://图片
                        presenterListener.sendImage();
                        break;
                    case R.mipmap.news_private_teacher_more_plan://计划
                        startActivity(new Intent(GroupTalkChatActivity.this, QAPlanEditActivity.class).putExtra("groupId", groupId));
                        break;
                    case R.mipmap.news_private_teacher_more_homework://作业
                        new WorksheetDialog(GroupTalkChatActivity.this,groupId).show();
                        break;
                    case R.mipmap.news_private_teacher_more_date://课程日历
                        startActivity(new Intent(GroupTalkChatActivity.this, TrainManagerActivity.class).putExtra("isToCalendar", true));
                        break;
                    default:
                        break;
                }
            }
        });
        mBetEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false lets the edit box still handle the touch and take focus.
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN && mBgvGrid.getVisibility() == View.VISIBLE){
                    mBgvGrid.setVisibility(View.GONE);
                }
                return false;
            }
        });

        OnBaseClickListener clickListener = new OnBaseClickListener() {
            @Override
            public void onBaseClick(View view) {
                switch (view.getId()){
                    case R.id.im_input_iv_chat_voice://语音
                        if (NetEaseManager.isAVChatting()) {
                            new JiaoChangDialog.Builder(GroupTalkChatActivity.this)
                                    .dialogEnum(JiaoChangDialog.DialogEnum.NO_BUTTON)
                                    .contentName("视频通话中，暂不能录音")
                                    .cancelableOnTouchOutside(false)
                                    .build()
                                    .show();
                            return;
                        }
                        QARecordAudioActivity.openForResult(GroupTalkChatActivity.this,REQUEST_CODE_AUDIO);
                        break;
                    case R.id.im_input_iv_chat_more://更多
                        if(mBgvGrid.getVisibility() != View.VISIBLE) {
                            // The keyboard is closed before the grid opens, so the two do not show
                            // at once.
                            SoftKeyboardUtils.closeSoftKeyBoard(GroupTalkChatActivity.this);
                            mBgvGrid.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }
        };
        mVIMVoice.setOnClickListener(clickListener);
        mVIMMore.setOnClickListener(clickListener);

        // Every user gets the image option. Teachers also get plan, textbook, homework and
        // calendar, while students get only the reward option.
        List<GroupIMInputOptionAdapter.GroupIMInputOptionInfo> list = new ArrayList<>();
        list.add(new GroupIMInputOptionAdapter.GroupIMInputOptionInfo(R.mipmap.news_private_teacher_more_picture, "图片"));
        if(BaseUserInfo.getUserInfo().isTeacher()) {
            list.add(new GroupIMInputOptionAdapter.GroupIMInputOptionInfo(R.mipmap.news_private_teacher_more_plan, "练习计划"));
            list.add(new GroupIMInputOptionAdapter.GroupIMInputOptionInfo(R.mipmap.news_private_teacher_more_textbook, "教材"));
            list.add(new GroupIMInputOptionAdapter.GroupIMInputOptionInfo(R.mipmap.news_private_teacher_more_homework, "发布作业"));
            list.add(new GroupIMInputOptionAdapter.GroupIMInputOptionInfo(R.mipmap.news_private_teacher_more_date, "课程日历"));
        }else {
            list.add(new GroupIMInputOptionAdapter.GroupIMInputOptionInfo(R.mipmap.news_private_student_more_appreciate, "赞赏"));
        }
        mBgvGrid.setAdapter(new GroupIMInputOptionAdapter(this, list));
    }

    // ==========================课程时间===============

    /**
     * 显示距当前时间最近的一次课程,识别时间判断
     * 1、没有课程时，老师仍显示 开始上课 按钮，学生不显示并返回
     * 2、其他情况则有课程时间与当前时间满足的则显示课程即可
     */
    private void showClassTip(){
        mBtvCourseStartTime = findViewById(R.id.btv_chat_tip);
        /**获取当前时间*/
        long currentTime = TimeUtils.getCurrentTimeMilli() / 1000;
        if(groupDetail.getStatusStarting()) {
            /**给最近时间赋初值*/
            GroupDetail.ClassListBean bean = null;
            //获取班课列表课时数
            int size = groupDetail.getClassList().size();
            isHomeworkNotFinish = false;
            long last = 0;
            int last_ordinal = -1;
            //遍历找寻最近的课程
            for (int i = 0; i < size; i++) {
                GroupDetail.ClassListBean tempBean = groupDetail.getClassList().get(i);
                //所有课都判断是否作业作完
                isHomeworkNotFinish = isHomeworkNotFinish || tempBean.getHomeworkStatus() == 1;
                //获取距离开课时间的差值
                long differ = Math.abs(tempBean.getClassStartTime() - currentTime);
                if (i == 0) {
                    bean = tempBean;
                    last = differ;
                    last_ordinal = i;
                    continue;
                }
                //当课程差值小于上一个课程差值时，赋值该课程对象（该课即为最近课程）
                if (differ <= last) {
                    bean = tempBean;
                    last = differ;
                    last_ordinal = i;
                }
            }

            if(last_ordinal >= 0){
                bean = groupDetail.getClassList().get(last_ordinal);
                // classOrdinal is an index into getClassList(), not the class's getOrdinal()
                // value. It stays -1 until this point is reached.
                classOrdinal = last_ordinal;
            }

            /**如果有作业则显示“有作业未完成”，且不为老师登陆*/
            if (isHomeworkNotFinish && !BaseUserInfo.getUserInfo().isTeacher()) {
                mVUnCompleteHomework.setVisibility(View.VISIBLE);
            }else{
                mVUnCompleteHomework.setVisibility(View.GONE);
            }

            touchListener.setPredictDirection(true);
            // bean is null only when the class list is empty.
            if(bean == null){
                Logger.d("GroupTalkChatActivity.showClassTip   当前没有要上的课程");
                mVUnCompleteHomework.setVisibility(View.GONE);
                mBtvCourseStartTime.setVisibility(View.GONE);
                if(BaseUserInfo.getUserInfo().isTeacher()){
                    mVStartCourse.setVisibility(View.VISIBLE);
                }else{
                    mVStartCourse.setVisibility(View.GONE);
                }
                return;
            }
            /**获取距最近一次课程的时间*/
            long tempTime = bean.getClassStartTime() - currentTime;

            if (tempTime >= 0) {
                //当前时间 小于 该课程的开课时间，说明该课未开始
                if (tempTime <= 86400) {
                    Logger.d("=====开课前 一天内=====" + tempTime);
                    //距离开课时间小于一天，显示倒计时
                    mBtvCourseStartTime.setVisibility(View.VISIBLE);

                    countDownTimer = new CountDownTimer(tempTime * 1000, 1000) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                            mBtvCourseStartTime.setText(String.format(Locale.getDefault(), getString(R.string.im_group_chat_class_not_start),
                                    TimeUtils.formatWorkShopTime(millisUntilFinished)));
                        }

                        @Override
                        public void onFinish() {

                            //倒计时结束，显示下一次课程
                            mBtvCourseStartTime.setVisibility(View.GONE);

                            showNextClass();
                        }
                    };
                    countDownTimer.start();
                } else {
                    /**显示上课时间*/
                    mBtvCourseStartTime.setVisibility(View.VISIBLE);
                    mBtvCourseStartTime.setText(String.format(Locale.getDefault(), getString(R.string.im_group_chat_next_course_time_tip), TimeUtils.getTime(bean.getClassStartTime(), TimeUtils.TIMETYPE.tMM_dd_hh_mm)));
                }
            } else {
                mBtvCourseStartTime.setVisibility(View.GONE);
                showNextClass();
            }

            if (BaseUserInfo.getUserInfo().isTeacher()) {
                mVStartCourse.setVisibility(View.VISIBLE);
            } else {
                /**距上课时间大于15分钟则隐藏，小于则显示*/
                if (currentTime < bean.getClassStartTime() && currentTime >= (bean.getClassStartTime() - 900)) {
                    mVStartCourse.setVisibility(View.VISIBLE);
                    SingleTalkStudentBeforeActivity.open(this,
                            groupDetail, classOrdinal >= 0 ? classOrdinal : 0, groupId,
                            REQUEST_CODE_STUDENT_BEFORE
                    );
                } else {
                    mVStartCourse.setVisibility(View.GONE);
                }
            }
        }else if(groupDetail.getStatusEnd()){
            // For an ended course, students who have not rated it see the rating entry, while
            // teachers never do. The input bar is hidden in both cases.
            mVRlEvaluate.setVisibility(groupDetail.getHasRemarked() || BaseUserInfo.getUserInfo().isTeacher()?View.GONE:View.VISIBLE);
            mVInput.setVisibility(View.GONE);
            mVStartCourse.setVisibility(View.GONE);
        }

        //判断是否显示语音通话view
        showTitle();
    }

    /**显示下一个要上的课的开课提醒*/
    private void showNextClass(){
        long nextClassStartTime = 0;
        int i = -1;
        long currentTime = TimeUtils.getCurrentTimeMilli() / 1000;
        // The copy lets the current class be removed without changing groupDetail. remove(int)
        // removes by index, so the nearest class itself is excluded.
        List<GroupDetail.ClassListBean> nextList = new ArrayList<>(groupDetail.getClassList());
        nextList.remove(classOrdinal);
        int size = nextList.size();
        for (int j = 0;j < size;j++) {
            /**找出距当前最近的未开始课程*/
            long nextTime = nextList.get(j).getClassStartTime() - currentTime;
            // Keeps the closest class that has not started yet, and "<=" again prefers the later
            // entry on ties. If no class is left, the tip stays as the caller set it.
            if (nextTime >= 0) {
                if (i == -1) {
                    i = j;
                    nextClassStartTime = nextTime;
                } else {
                    if (nextTime <= nextClassStartTime) {
                        i = j;
                        nextClassStartTime = nextTime;
                    }
                }
            }
        }

        if (i >= 0) {
            GroupDetail.ClassListBean bean = nextList.get(i);
            /**显示“距下次上课时间”*/
            mBtvCourseStartTime.setVisibility(View.VISIBLE);
            // The remaining seconds are converted to milliseconds for the same countdown format.
            // Beyond one day, the start date and time are shown instead.
            if ((bean.getClassStartTime() - currentTime) <= 86400){
                mBtvCourseStartTime.setText(String.format(Locale.getDefault(), getString(R.string.im_group_chat_class_not_start),
                        TimeUtils.formatWorkShopTime((bean.getClassStartTime() - currentTime) * 1000)));
            }else{
                mBtvCourseStartTime.setText(String.format(Locale.getDefault(), getString(R.string.im_group_chat_next_course_time_tip), TimeUtils.getTime(bean.getClassStartTime(), TimeUtils.TIMETYPE.tMM_dd_hh_mm)));
            }
        }
    }
    //------------------------------------------------------------------

    private int lastVisible = 0;
    private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        }
    };

    /*listview滑动监听*/
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (SCROLL_STATE_IDLE == scrollState) {
                // The last visible position is stored only when scrolling stops.
                lastVisible = mPtrlvList.getLastVisiblePosition();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Messages are marked read only once a group detail is loaded.
        if(presenter != null && groupDetail != null) {
            presenter.readMessages();
        }
    }

    @Override
    public void onBackPressed() {
        // During a call, Back returns to the call screen and this screen stays open.
        if(NetEaseManager.isAVChatting()){
            Class callActivityClass;
            if (BaseUserInfo.getUserInfo().isTeacher()) {
                callActivityClass = SingleTalkAVTeacherActivity.class;
            } else {
                callActivityClass = SingleTalkAVStudentActivity.class;
            }
            startActivity(new Intent(this, callActivityClass)
                    .putExtra("groupId", groupId)
                    .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        }else {
            // hasDraft makes an emptied input still be saved, which replaces an earlier draft with
            // empty text.
            if (!TextUtils.isEmpty(mBetEdit.getText()) || hasDraft) {
                if(presenter != null) {
                    presenter.saveDraft(new TextMessage(mBetEdit.getText()).getMessage());
                }
            }

            // The countdown holds a reference to this activity and updates its views, so it is
            // stopped before leaving.
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }

            Intent intent = new Intent();
            // The caller receives the homework flag and group id, so it can update its own state.
            intent.putExtra("isHomeworkNotFinish", isHomeworkNotFinish);
            intent.putExtra("groupId", groupId);
            setResult(RESULT_OK, intent);

            // The draft is saved before the presenter is stopped and the chat view is
            // unregistered.
            if (presenter != null) {
                presenter.stop();
            }
            TalkManager.removeChatView(presenterListener);
            TalkManager.setChatPresenter(null);
            EventProxy.removeEventListener(this);
            super.onBackPressed();
        }
    }

    //==========================================列表触摸及右滑===============================================
    private OnBaseTouchListener touchListener = new OnBaseTouchListener(){
        @Override
        public void onFlippingResult(boolean isUp, boolean isDown, boolean isLeft, boolean isRight){
            super.onFlippingResult(isUp, isDown, isLeft, isRight);

            if(isRight){
                if (NetEaseManager.isAVChatting()) {
                    Class callActivityClass;
                    if (BaseUserInfo.getUserInfo().isTeacher()) {
                        callActivityClass = SingleTalkAVTeacherActivity.class;
                    } else {
                        callActivityClass = SingleTalkAVStudentActivity.class;
                    }
                    startActivity(new Intent(GroupTalkChatActivity.this, callActivityClass)
                            .putExtra("groupId", groupId)
                            .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                } else {
                    if (BaseUserInfo.getUserInfo().isTeacher()) {
                        startActivity(new Intent(GroupTalkChatActivity.this, SingleTalkTeacherBeforeActivity.class)
                                .putExtra("groupDetail", groupDetail)
                                .putExtra("groupId", groupId));
                    } else {
                        GroupDetail.ClassListBean bean = groupDetail.getClassList().get(classOrdinal);
                        long currentTime = TimeUtils.getCurrentTimeMilli() / 1000;
                        /*课程未开始且距开课不超过15分钟时，弹起提醒页*/
                        if (bean.getClassStartTime() >= currentTime &&
                                (bean.getClassStartTime() - currentTime) <= 900) {
                            SingleTalkStudentBeforeActivity.open(GroupTalkChatActivity.this, groupDetail,
                                    classOrdinal >= 0 ? classOrdinal : 0, groupId, REQUEST_CODE_STUDENT_BEFORE);
                        }
                    }
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                }
            }
        }

        @Override
        public boolean onBaseTouch(View v, MotionEvent event) {
            // Touching the list closes the options grid before the base listener handles the
            // gesture.
            if(event.getAction() == MotionEvent.ACTION_DOWN && mBgvGrid.getVisibility() == View.VISIBLE){
                mBgvGrid.setVisibility(View.GONE);
            }
            return super.onBaseTouch(v, event);
        }
    };

    //==========================================标题选项===============================================
    private void initOptionList(BaseListView mBlvOptionList){
        List<GroupIMTitleOptionAdapter.GroupTitleOption> list = new ArrayList<>();
        if(BaseUserInfo.getUserInfo().isTeacher()) {
            list.add(new GroupIMTitleOptionAdapter.GroupTitleOption(R.mipmap.news_private_list_detailsl, "培训班详情"));
        }else {
            list.add(new GroupIMTitleOptionAdapter.GroupTitleOption(R.mipmap.news_private_list_course, "课程安排"));
        }
        list.add(new GroupIMTitleOptionAdapter.GroupTitleOption(R.mipmap.news_private_list_homework, "作业"));

        mBlvOptionList.setAdapter(new GroupIMTitleOptionAdapter(this,list));
    }

    //==========================添加或更新一条消息===================================
    private IChatView presenterListener = new IChatView() {
        @Override
        public void showMessage(TIMMessage message) {
            Logger.d("GroupTalkChatActivity.showMessage   " + (message == null));
            if (messageList != null) {
                if (message == null) {
                    adapter.notifyDataSetChanged();
                } else {
                    // The first message that reaches the list after a draft was shown clears the
                    // stored draft, and only once.
                    if (hasDraft) {
                        hasDraft = false;
                        presenter.saveDraft(null);
                    }
                    Message mMessage = MessageFactory.getMessage(message);
                    if (mMessage != null) {
                        // A message already in the list is treated as a status change: it is
                        // removed from the presenter and the list, then sent again through the
                        // presenter.
                        if (messageList != null && messageList.contains(mMessage)) {
                            /**若包含则将该条删除后重新发送(消息状态发生改变)*/
                            presenter.removeMessage(message);
                            messageList.remove(MessageFactory.getMessage(message));
                            adapter.notifyDataSetChanged();
                            presenter.sendMessage(message);
                        } else {
                            /**如果该条消息不在列表中，添加到列表，并滚动到底部*/
                            Logger.d("GroupTalkChatActivity.showMessage  not contains");
                            /**判断该条消息是否有时间戳*/
                            if (messageList.size() == 0) {
                                /**添加第一条消息时，没有上一条消息*/
                                mMessage.setHasTime(null);
                            } else {
                                /**之后新增的消息，根据上一条消息判断*/
                                mMessage.setHasTime(messageList.get(messageList.size() - 1).getMessage());
                            }
                            messageList.add(mMessage);
                            adapter.notifyDataSetChanged();
                            // New single messages always scroll the list to the bottom.
                            mPtrlvList.setSelection(adapter.getCount() - 1);
                        }
                    }
                }
            }
        }

        @Override
        public void showMessage(List<TIMMessage> messages) {
            Logger.d("GroupTalkChatActivity.showMessage     " + (messages == null?" = null ":messages.size()));

            if(groupDetail == null)return;

            mPtrlvList.onRefreshComplete();
            if(messages == null){
                Logger.d("GroupTalkChatActivity.showMessage     获取消息-历史消息 失败");
                return;
            }

            int cursor = 0;
            if(messageList == null){
                messageList = new ArrayList<>();
            }
            int size = messages.size();
            // Batches arrive newest first and each kept message is inserted at index 0, so the
            // list ends up oldest first. For batch [m3, m2, m1], m3 goes in first, then m2 above
            // it, then m1 on top.
            for (int i = 0; i < size; i++) {
                /**取出所有数据*/
                Message mMessage = MessageFactory.getMessage(messages.get(i));
                // Messages that are deleted, or are custom messages of type TYPING or INVALID, are
                // skipped and not counted in cursor.
                if (mMessage != null && messages.get(i).status() != TIMMessageStatus.HasDeleted && (
                        !(mMessage instanceof CustomMessage) ||
                                (((CustomMessage) mMessage).getType() != CustomMessage.Type.TYPING &&
                                        ((CustomMessage) mMessage).getType() != CustomMessage.Type.INVALID)
                )
                        ) {
                    cursor++;

                    if(mMessage instanceof PlanMessage){
                        // A plan message is marked as added when its instance id appears in the
                        // group's added-instance list.
                        if(!CollectionUtils.isEmpty(groupDetail.getAddedInstance())){
                            String planId = ((PlanMessage) mMessage).getInstanceId();
                            for(String instanceId:groupDetail.getAddedInstance()){
                                if(instanceId.equals(planId)){
                                    ((PlanMessage) mMessage).setAdd(true);
                                    break;
                                }
                            }
                        }
                    }
                    /**判断聊天记录中具有关联性的数据，用于判断是判断时间戳的显示*/
                    if (i == 0 && !CollectionUtils.isEmpty(messageList)) {
                        mMessage.setHasTime(messageList.get(0).getMessage());
                        messageList.add(0, mMessage);
                    } else {
                        // messages.get(i + 1) is the next older message, which will sit just above
                        // this one, so the timestamp is decided against its neighbour above.
                        if (i != size - 1) {
                            mMessage.setHasTime(messages.get(i + 1));
                            messageList.add(0, mMessage);
                        } else {
                            //最后一条数据保底展示
                            mMessage.setHasTime(null);
                            messageList.add(0, mMessage);
                        }
                    }
                }
            }


            readNum += cursor;
            /**获取未读消息数量，并显示*/
            if (-1 == unReadNum) {
                unReadNum = new TIMConversationExt(presenter.getConversation()).getUnreadMessageNum();
                Logger.d("GroupTalkChatActivity.showMessage       当前会话未读消息条数 " + unReadNum);
                // The panel appears only for more than SHOW_UNREAD_PANEL_SIZE (10) unread
                // messages. Exactly 10 does not show it.
                if (unReadNum > SHOW_UNREAD_PANEL_SIZE) {
                    mVUnreadMsg.setVisibility(View.VISIBLE);
                    mBtvUnreadMsg.setText(String.format(Locale.getDefault(),getString(R.string.im_group_chat_unread_msg), unReadNum));
                } else {
                    mVUnreadMsg.setVisibility(View.GONE);
                }
            }

            /**首次加载列表时*/
            if(adapter == null){
                // The adapter is created on the first history batch. Later batches only refresh
                // it, because the adapter is bound to this same messageList.
                adapter = new IMChatAdapter(GroupTalkChatActivity.this,groupDetail,messageList);
                adapter.setUserHeadClickListener(userHeadClickListener);
                adapter.setUserHeadLongClickListener(userHeadLongClickListener);
                adapter.setGroupId(groupId);
                adapter.setPresenter(presenter);
                mPtrlvList.setAdapter(adapter);
            }else{
                adapter.notifyDataSetChanged();
            }

            if (-2 == unReadNum) {
                // 已点击过未读消息，定位到顶部
                cursor = 0;
            } else {
                /**定位到新加载的消息之后*/
                lastVisible = cursor;
            }

            // With cursor = 20 new messages, the message that was on top before now sits at index
            // 20, so selecting it keeps the reading position steady. After the unread panel was
            // clicked, cursor is 0 and the oldest loaded message is shown.
            mPtrlvList.setSelection(cursor);
        }

        @Override
        public void showRevokeMessage(TIMMessageLocator timMessageLocator) {
            Logger.d("GroupTalkChatActivity.showRevokeMessage");
        }

        @Override
        public void clearAllMessage() {
            Logger.d("GroupTalkChatActivity.clearAllMessage");
        }

        @Override
        public void onSendMessageSuccess(TIMMessage message) {
            Logger.d("GroupTalkChatActivity.onSendMessageSuccess " + message.getMsg().getSender());
            showMessage(message);
        }

        @Override
        public void onSendMessageFail(int code, String desc, TIMMessage message) {
            Logger.d("GroupTalkChatActivity.onSendMessageFail " + code + "==" + desc + "==" + message.getMsg().getSender());
            switch (code){
                // 80001 is handled as a message containing banned words: it is dropped locally and
                // a warning is shown. Every code still refreshes the list.
                case 80001:
                    //消息含违规词
                    presenter.removeMessage(message);
                    messageList.remove(MessageFactory.getMessage(message));
                    new WarningDialog.Builder(GroupTalkChatActivity.this)
                            .setContent("消息中含有违规词，请修改后发送")
                            .setButtonEnum(WarningDialog.warningButtonEnum.single)
                            .setPositiveText("确定")
                            .build()
                            .show();
                    break;
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void sendImage() {
            /*
             * 发送图片消息
             */
            Logger.d("GroupTalkChatActivity.sendImage");
            photoPickManager.onAlbumClick(1);
        }

        @Override
        public void sendPhoto() {
            /*
             * 发送拍照消息
             */
            Logger.d("GroupTalkChatActivity.sendPhoto");
        }

        @Override
        public void sendText() {
            /*
             * 发送文本消息
             */
            Logger.d("GroupTalkChatActivity.sendText");
        }

        @Override
        public void sendFile() {
            /*
             * 发送文件消息
             */
            Logger.d("GroupTalkChatActivity.sendFile");
        }

        @Override
        public void startSendVoice() {
            /*
             * 语音消息发送状态回调
             */
            Logger.d("GroupTalkChatActivity.startSendVoice");
        }

        @Override
        public void endSendVoice() {
            /*
             * 语音消息发送状态回调
             */
            Logger.d("GroupTalkChatActivity.endSendVoice");
        }

        @Override
        public void sendVideo(String videoPath) {
            /*
             * 发送视频消息
             */
            Logger.d("GroupTalkChatActivity.sendVideo " + videoPath);
        }

        @Override
        public void cancelSendVoice() {
            /*
             * 取消发送语音消息
             */
            Logger.d("GroupTalkChatActivity.cancelSendVoice");
        }

        @Override
        public void sending() {
            /*
             * 正在发送中
             */
            Logger.d("GroupTalkChatActivity.sending");
        }

        @Override
        public void showDraft(TIMMessageDraft timMessageDraft) {
            hasDraft = true;
            mBetEdit.setText(TextMessage.getString(timMessageDraft.getElems(),GroupTalkChatActivity.this));
            mBetEdit.setSelection(mBetEdit.length());
            Logger.d("GroupTalkChatActivity.showDraft " + new String(timMessageDraft.getUserDefinedData()));
        }

        @Override
        public void videoAction() {
            Logger.d("GroupTalkChatActivity.videoAction");
        }

        @Override
        public void showToast(String msg) {
            Logger.d("GroupTalkChatActivity.showToast " + msg);
        }
    };

    private PhotoPickManager photoPickManager = new PhotoPickManager(this, PhotoPickManager.PickType.TYPE_CHAT, new IPhotoPickListener() {
        @Override
        public void onPickResult(PhotoInfo photoInfo) {
            Logger.d("GroupTalkChatActivity.onPickResult      info");
            if (photoInfo != null) {
                boolean isOri = photoInfo.getPhotoType() == PhotoInfo.PhotoType.original;
                String path = photoInfo.getPhotoPath();
                File file = new File(path);
                if (file.exists()) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Only the image bounds are read, without decoding the pixels. An empty file
                    // that also has no width is reported as missing.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, options);
                    if (file.length() == 0 && options.outWidth == 0) {
                        Toast.makeText(GroupTalkChatActivity.this, "文件不存在", Toast.LENGTH_SHORT).show();
                    } else if (file.length() > 10 * 1024 * 1024) {//最大图片限制
                        new WarningDialog.Builder(GroupTalkChatActivity.this)
                                .setContent("发送的图片不能超过10M哦")
                                .setButtonEnum(WarningDialog.warningButtonEnum.single)
                                .setPositiveText("确定")
                                .build()
                                .show();
                    } else {
                        Logger.d("GroupTalkChatActivity.onPickResult    发送图片信息 path = " + path + ", 是否发送原图 = " + isOri);
                        sendMessage(new ImageMessage(path, isOri).setPushExt(groupId).getMessage());
                    }
                } else {
                    Toast.makeText(GroupTalkChatActivity.this, "文件不存在", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onPickResult(ArrayList<PhotoInfo> photoInfoList) {
            Logger.d("GroupTalkChatActivity.onPickResult  list");
        }
    });

    //长按、点击事件
    private OnBaseClickListener userHeadClickListener = new OnBaseClickListener(){

        @Override
        public void onBaseClick(View view) {
            // Opens the other party's profile: the student for a teacher, the teacher for a
            // student.
            UserProfileActivity.open(GroupTalkChatActivity.this,String.valueOf(BaseUserInfo.getUserInfo().isTeacher()?groupDetail.getStudent().getUserId() :groupDetail.getTeacher().getUserId()));
        }
    };

    private OnBaseLongClickListener userHeadLongClickListener = new OnBaseLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            List<String> optionList = new ArrayList<>(4);
            optionList.add("查看检测记录");
            optionList.add("查看练习历史");
            optionList.add("查看练习计划");
            optionList.add("取消");
            new JiaoChangDialog.Builder(GroupTalkChatActivity.this)
                    .dialogEnum(JiaoChangDialog.DialogEnum.LIST)
                    .dialogList(optionList)
                    .cancelableOnTouchOutside(true)
                    .onDialogListListener(new JiaoChangDialog.Builder.OnDialogListListener() {
                        @Override
                        public void onSelectItem(int position) {
                            // Position 3 is "取消" and does nothing beyond closing the dialog.
                            switch (position){
                                case 0:
                                    DetectionRecordActivity.open(GroupTalkChatActivity.this,groupDetail.getStudent().getUserId());
                                    break;
                                case 1:
                                    PracticeHistoryActivity.open(GroupTalkChatActivity.this,groupDetail.getStudent().getUserId());
                                    break;
                                case 2:
                                    new GroupTalkData(GroupTalkChatActivity.this).getPlanDetail(new GroupTalkData.ICoursePlan() {
                                        @Override
                                        public void onResult(boolean result, JSONObject json) {
                                            if(result){
                                                // A non-zero status means the student has no
                                                // practice plan.
                                                if(JsonUtils.getInt(json,"status") != 0){
                                                    new WarningDialog.Builder(GroupTalkChatActivity.this)
                                                            .setButtonEnum(WarningDialog.warningButtonEnum.single)
                                                            .setContent("暂无练习计划")
                                                            .setPositiveText("确定")
                                                            .setListener(new WarningDialog.IOnWarningDialogListener() {
                                                                @Override
                                                                public void onPositiveClick() {

                                                                }

                                                                @Override
                                                                public void onNegativeClick() {

                                                                }

                                                                @Override
                                                                public void onOnlyCancelClick() {

                                                                }
                                                            }).build().show();
                                                }else{
                                                    GroupPlanActivity.open(GroupTalkChatActivity.this,json.toString());
                                                }
                                            }
                                        }
                                    },groupDetail.getStudent().getUserId());
                                    break;
                            }
                        }
                    })
                    .build()
                    .show();
            return true;
        }
    };

    private void sendMessage(TIMMessage timMessage) {
        // If sending is not available and the course has not ended, the message is dropped without
        // any notice.
        if (isSendMsgAvailable) {
            presenter.sendMessage(timMessage);
        } else if (groupDetail != null && groupDetail.getStatusEnd()) {
            //培训已结束时提示
            new WarningDialog.Builder(this)
                    .setContent("培训已结束")
                    .setButtonEnum(WarningDialog.warningButtonEnum.single)
                    .setPositiveText("确定")
                    .build()
                    .show();
        }
    }
}
