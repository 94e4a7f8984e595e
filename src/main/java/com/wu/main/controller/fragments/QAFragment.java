/*
 * Runs the main question-and-answer screen. The user's identity picks one of two layouts. Teachers
 * get a pull-to-refresh list of unselected questions, loaded page by page. Students browse
 * purchased guides, play each guide's audio over a spectrogram with tappable labels, record a sung
 * question and upload it. For students, the status field moves the screen between the guide card,
 * a recording panel (with or without lyrics) and a listen-back panel; the shared player listener
 * and the headset observer read it to decide what to update. Recording runs through a TSRecorder
 * and a Handler timer, and the recorder's completion callback posts the switch to listen mode.
 */
package com.wu.main.controller.fragments;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.tools.others.DipPxConversion;
import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.utils.SDCardUtils;
import com.dravoza.haochang.widget.imageview.ImageViewWithEffects;
import com.dravoza.haochang.widget.listview.BaseListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.dravoza.haochang.widget.listview.PullToRefresh.PullToRefreshListView;
import com.dravoza.haochang.widget.listview.PullToRefresh.PullToRefreshScrollView;
import com.dravoza.haochang.widget.prompt.PromptToast;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.dravoza.haochang.widget.scrollView.BaseScrollView;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.welrelia.main.TSRecorder;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.base.BaseApplication;
import com.wu.main.app.base.BaseFragment;
import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.app.common.constant.IntentConstant;
import com.wu.main.app.config.AppConfig;
import com.wu.main.app.config.DeviceConfig;
import com.wu.main.app.config.SDCardConfig;
import com.wu.main.app.pay.PayManager;
import com.wu.main.app.utils.CourseUtils;
import com.wu.main.app.utils.DigitalUtils;
import com.wu.main.app.utils.JiaoChangDialog;
import com.wu.main.app.utils.PointDataFileUtils;
import com.wu.main.app.utils.TimeUtils;
import com.wu.main.app.utils.xmlHelper.HelperUtils;
import com.wu.main.controller.activities.WebViewActivity;
import com.wu.main.controller.activities.ask.GuideDetailActivity;
import com.wu.main.controller.activities.ask.GuidePayHintPanelActivity;
import com.wu.main.controller.activities.ask.answer.QAAnswerActivity;
import com.wu.main.controller.activities.ask.lrc.LrcSearchActivity;
import com.wu.main.controller.activities.ask.question.QAQuestionActivity;
import com.wu.main.controller.adapters.ask.QATeacherMainAdapter;
import com.wu.main.model.data.RemindData;
import com.wu.main.model.data.ask.QAData;
import com.wu.main.model.info.ask.GuideDetailInfo;
import com.wu.main.model.info.ask.GuideInfo;
import com.wu.main.model.info.ask.QAInfo;
import com.wu.main.model.info.ask.QAUnSelectedInfo;
import com.wu.main.model.info.ask.RemarkTagInfo;
import com.wu.main.model.info.user.history.SimpleUserInfo;
import com.wu.main.tools.haochang.event.EventObserver;
import com.wu.main.tools.haochang.event.EventProxy;
import com.wu.main.tools.haochang.event.IEventConstant;
import com.wu.main.tools.haochang.file.upload.FileUploadManger;
import com.wu.main.tools.haochang.file.upload.OnUploadListener;
import com.wu.main.tools.haochang.file.upload.fileinfo.FileAudio;
import com.wu.main.tools.haochang.log.Logger;
import com.wu.main.tools.haochang.http.HttpConfig;
import com.wu.main.tools.haochang.media.MediaActionEnum;
import com.wu.main.tools.haochang.media.MediaConstant;
import com.wu.main.tools.haochang.media.MediaEnum;
import com.wu.main.tools.haochang.media.MediaManager;
import com.wu.main.widget.image.HeaderImageView;
import com.wu.main.widget.textview.NicknameTextView;
import com.wu.main.widget.textview.NumberBoldTextView;
import com.wu.main.widget.textview.QAStatusTextView;
import com.wu.main.widget.title.TitleView;
import com.wu.main.widget.view.ask.SpectrogramView;
import com.wu.main.widget.view.frequency.FrequencyModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * onCreateView fixes which layout is used. Teacher-only fields such as ptrList, adapter and
 * empty_view stay null for students, and the student views stay null for teachers. Code that
 * touches either set must first check isTeacher, or be reached only from views of that layout.
 */
public class QAFragment extends BaseFragment {
    public static final String TAG = QAFragment.class.getName();
    /**
     * startActivityForResult is called on the activity, not on this fragment, so the lyric search
     * result arrives at the hosting activity's result handler.
     */
    public static final int LRC_REQUEST_CODE = 100;
    /**
     * Values held in status. COMMON shows the guide card. RECORD and RECORD_LYRIC both show the
     * recording panel, and the lyric variant also shows the text and moves the timer. LISTEN shows
     * playback of the new take.
     */
    public static final int COMMON_STATUS = 0, RECORD_STATUS = 1, LISTEN_STATUS = 2, RECORD_LYRIC_STATUS = 3;
    /**
     * Created in initData, so it is null until then; every server call in this class goes through
     * it.
     */
    private QAData data;
    private boolean isTeacher;
    private View view;
    private View empty_view;
    private QATeacherMainAdapter adapter;
    private PullToRefreshListView ptrList;
    private BaseListView listView;
    private QAStatusTextView qa_status_ask_tv;
    private PullToRefreshScrollView common_layout;
    private View play_layout;
    private HeaderImageView avatar_iv;
    private ImageViewWithEffects play_iv;
    private BaseTextView nick_name_tv, time_tv;
    private LinearLayout users_layout;
    private SpectrogramView spectrogram_view;
    private View record_layout;
    private View history_view, history_remind_view;
    private ImageView card_shadow_iv;
    private NumberBoldTextView cost_tv, price_tv;
    private BaseTextView lyric_tv;
    private View recording_layout;
    private TextView recording_time_tv;//录音计时
    private View recording_done_layout, recording_delete_layout, recording_round;
    private View listen_layout;
    private View listen_sure_circle, listen_sure, listen_rerecording;
    private ImageView listen_play;
    private BaseTextView listen_time_tv;
    private SpectrogramView listen_spectrogram_view;
    /**
     * Non-null only while the submit-success popup is up; the history button's click uses it to
     * choose between dismissing the popup and opening the question list.
     */
    private PopupWindow mPopupWindow;
    /**
     * Set the first time the first-use overlay is added and kept so hideNoviceBoot can remove that
     * overlay again.
     */
    private WindowManager windowManager;
    private ScrollView scroll_view;
    /**
     * Written only by refreshStatus; read by the player listener, pause and the headset observer
     * to pick views or to tell whether a take is running.
     */
    private int status = COMMON_STATUS;
    private String lyric;
    /**
     * Rebuilt from the current millisecond time on each startRecord; upload sends both files and
     * the rerecord dialog deletes the audio one.
     */
    private String recordPath, pointPath;
    private TSRecorder recorder;
    /**
     * Replaced by an empty list on each startRecord, filled by the volume callback during the
     * take, saved to pointPath on completion and drawn by the listen spectrogram.
     */
    private ArrayList<FrequencyModel> pointList;
    /**
     * Obtained from MediaManager._ins() in initMediaManager; null before the first play action and
     * again after releaseMediaManager, so each play path checks it first.
     */
    private MediaManager mediaManager;
    /**
     * Set to the first guide after every successful guide-list load, changed by tapping an avatar,
     * and null when the list came back empty.
     */
    private GuideDetailInfo currentGuideInfo;
    /**
     * One listener serves every clickable view in both layouts and dispatches on view id. The
     * avatars built in questionOpen all share android.R.id.button1 and carry their guide in the
     * view tag.
     */
    private OnBaseClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            String eventId = null;
            switch (v.getId()) {
                case android.R.id.button1:
                    GuideDetailInfo info = (GuideDetailInfo) v.getTag();
                    // Tapping the already selected avatar does nothing. Otherwise the highlight
                    // moves to the tapped avatar and the card is refilled for that guide.
                    if (info != currentGuideInfo) {
                        currentGuideInfo = info;
                        int childCount = users_layout.getChildCount();
                        if (childCount > 1) {
                            // The loop stops one short of childCount because the last child is the
                            // count label added after the avatars; with a single child only that
                            // label exists, so the loop is skipped.
                            for (int i = 0; i < childCount - 1; i++) {
                                users_layout.getChildAt(i).setBackgroundResource(android.R.color.transparent);
                            }
                        }
                        v.setBackgroundResource(R.drawable.shape_circle_radius_5_maincolor);
                        if (currentGuideInfo != null) {
                            if (mediaManager == null) {
                                initMediaManager();
                            }
                            // If guide audio is playing, the new guide's sound starts at once.
                            // Otherwise isPrepared is cleared so the next play press loads the new
                            // file instead of resuming the old one.
                            if (mediaManager.isPlaying()) {
                                mediaManager.play(AppConfig.getDownloadUrl(currentGuideInfo.getSoundFile()),
                                        SDCardUtils.getFilenameWithPath(AppConfig.getDownloadUrl(currentGuideInfo.getSoundFile()), true));
                            } else {
                                isPrepared = false;
                            }
                        }
                        refreshCurrentGuideView();
                    }
                    break;
                // Toggle for guide audio: pause while playing, resume when the current source is
                // prepared, else start the selected guide's sound from its download URL with the
                // path SDCardUtils builds from that URL.
                case R.id.play_layout:
                case R.id.play_iv:
                    if (mediaManager == null) {
                        initMediaManager();
                    }
                    if (mediaManager.isPlaying()) {
                        mediaManager.pause();
                    } else {
                        if (isPrepared) {
                            mediaManager.resumePlay();
                        } else {
                            if (currentGuideInfo != null) {
                                mediaManager.play(AppConfig.getDownloadUrl(currentGuideInfo.getSoundFile()),
                                        SDCardUtils.getFilenameWithPath(AppConfig.getDownloadUrl(currentGuideInfo.getSoundFile()), true));
                            }
                        }
                    }
                    break;
                // Opens a three-item menu: lyric search, direct singing, cancel. Direct singing
                // drops the player before recording starts, and switches the panel first so the
                // timer and dot views are visible when the handler starts updating them.
                case R.id.record_layout:
                    List<String> list = new ArrayList<>();
                    list.add("搜歌词演唱");
                    list.add("直接演唱");
                    list.add("取消");
                    new JiaoChangDialog.Builder(getActivity())
                            .dialogEnum(JiaoChangDialog.DialogEnum.LIST)
                            .dialogList(list)
                            .onDialogListListener(new JiaoChangDialog.Builder.OnDialogListListener() {
                                @Override
                                public void onSelectItem(int position) {
                                    // The menu closes for every choice; position 2, cancel, does
                                    // nothing else.
                                    JiaoChangDialog.closeDialog();
                                    if (position == 0) {
                                        getActivity().startActivityForResult(new Intent(getActivity(), LrcSearchActivity.class), LRC_REQUEST_CODE);
                                        clickEvent("ask_btn_lyric_search_click", "");
                                    } else if (position == 1) {
                                        // Lyric search only opens LrcSearchActivity here;
                                        // recording with lyrics starts later through
                                        // recordToLyric.
                                        releaseMediaManager();
                                        refreshStatus(RECORD_STATUS);
                                        startRecord();
                                    }
                                }
                            })
                            .build().show();
                    // Logged when the menu opens, before and regardless of the user's choice.
                    clickEvent("ask_btn_sing_click", "");
                    break;
                case R.id.history_view:
                    // The popup's dismiss listener also nulls the field, so after this branch the
                    // next tap opens the question list.
                    if (mPopupWindow != null) {
                        mPopupWindow.dismiss();
                        mPopupWindow = null;
                    } else {
                        startActivity(new Intent(getActivity(), QAQuestionActivity.class));
                    }
                    Logger.d("history_view");
                    break;
                case R.id.recording_done_layout:
                    // second runs one ahead of the shown time because the first tick shows 0 and
                    // raises it to 1. So after about one second it is 2 and the take is refused.
                    // After about two seconds the third tick has raised it to 3, and the check
                    // passes.
                    if (second <= 2) {
                        new WarningDialog.Builder(getActivity()).setContent("录制时长需大于2s").build().show();
                        return;
                    }
                    // Passing true keeps the length and asks the recorder to finish; the switch to
                    // listen mode comes later, when onRecordComplete posts message 2 to the
                    // handler.
                    onCompleteRecorder(true);
                    clickEvent("ask_btn_complete_click", "");
                    break;
                case R.id.recording_delete_layout:
                    // Confirming discards the take: recordTime becomes 0, the recorder is stopped
                    // and the guide card comes back.
                    new WarningDialog.Builder(getActivity())
                            .setContent("是否放弃本次录音")
                            .setButtonEnum(WarningDialog.warningButtonEnum.both)
                            .setPositiveText(R.string.yes)
                            .setNegativeText(R.string.no)
                            .setListener(new WarningDialog.IOnWarningDialogListener() {
                                @Override
                                public void onPositiveClick() {
                                    onCompleteRecorder(false);
                                    refreshStatus(COMMON_STATUS);
                                }

                                @Override
                                public void onNegativeClick() {
                                }

                                @Override
                                public void onOnlyCancelClick() {
                                }
                            })
                            .build().show();
                    break;
                case R.id.listen_rerecording:
                    // Confirming deletes the recorded audio file if it exists, drops the player
                    // and returns to the guide card.
                    new WarningDialog.Builder(getActivity())
                            .setContent("不保存本次录音？")
                            .setButtonEnum(WarningDialog.warningButtonEnum.both)
                            .setListener(new WarningDialog.IOnWarningDialogListener() {
                                @Override
                                public void onPositiveClick() {
                                    if (recordPath != null) {
                                        File file = new File(recordPath);
                                        if (file != null && file.exists()) {
                                            SDCardUtils.deletePath(recordPath);
                                        }
                                    }
                                    releaseMediaManager();
                                    refreshStatus(COMMON_STATUS);
                                }

                                @Override
                                public void onNegativeClick() {
                                }

                                @Override
                                public void onOnlyCancelClick() {
                                }
                            })
                            .build().show();
                    break;
                case R.id.listen_sure:
                case R.id.listen_sure_circle:
                    // upload reads recordPath, pointPath and recordTime, all left by the last
                    // completed take.
                    upload();
                    clickEvent("ask_btn_ok_click", "");
                    break;
                case R.id.listen_play:
                    // Acts only when the recorded file exists on disk; same pause, resume or start
                    // toggle as the guide player.
                    if (recordPath != null && new File(recordPath).exists()) {
                        if (mediaManager == null) {
                            initMediaManager();
                        }
                        if (mediaManager.isPlaying()) {
                            mediaManager.pause();
                        } else {
                            if (isPrepared) {
                                mediaManager.resumePlay();
                            } else {
                                // The take is played from its local path, with the file type
                                // SDCardUtils derives from the name instead of a download URL.
                                mediaManager.play(recordPath, SDCardUtils.getFileTypeByName(recordPath));
                            }
                        }
                    }
                    break;
                case R.id.my_ask_layout:
                    startActivity(new Intent(getActivity(), QAAnswerActivity.class));
                    break;
            }
            if (!TextUtils.isEmpty(eventId)) {
                clickEvent(eventId, "");
            }
        }
    };
    /**
     * Set when the player reports PREPARED. Cleared by initMediaManager, releaseMediaManager and
     * avatar switches while paused. It decides between resumePlay and a fresh play.
     */
    private boolean isPrepared = false;
    /**
     * The status field routes icon and progress updates to the guide card or the listen panel, so
     * one listener serves both players. In either recording status those updates change no view,
     * though the loading dialog and isPrepared still react.
     */
    private MediaManager.MediaListener playListener = new MediaManager.MediaListener() {
        @Override
        protected void onAction(MediaActionEnum mediaEnum) {
            switch (mediaEnum.id) {
                case MediaConstant.MEDIA_CODE_ACTION_PLAY_PLAY:
                    if (status == COMMON_STATUS) {
                        play_iv.setImageResource(R.mipmap.coach_user_pause);
                    }
                    if (status == LISTEN_STATUS) {
                        listen_play.setImageResource(R.mipmap.coach_pause_small);
                    }
                    break;
                case MediaConstant.MEDIA_CODE_ACTION_PLAY_PAUSE:
                    if (status == COMMON_STATUS) {
                        play_iv.setImageResource(R.mipmap.coach_user_play);
                    }
                    if (status == LISTEN_STATUS) {
                        listen_play.setImageResource(R.mipmap.coach_play_small);
                    }
                    break;
                case MediaConstant.MEDIA_CODE_ACTION_PLAY_PLAYING:
                    if (status == COMMON_STATUS) {
                        // obj[0] is the play position, in the same unit as the spectrogram totals,
                        // which are set as seconds times 1000. The listen label divides it by 1000
                        // to compare seconds with recordTime, so 12500 in a 30 second take shows
                        // time2Second(12) over time2Second(30).
                        spectrogram_view.setTime((int) mediaEnum.obj[0]);
                    }
                    if (status == LISTEN_STATUS) {
                        listen_spectrogram_view.setTime((int) mediaEnum.obj[0]);
                        listen_time_tv.setText(String.format("%s/%s", TimeUtils.time2Second((int) mediaEnum.obj[0] / 1000), TimeUtils.time2Second(recordTime)));
                    }
                    break;
                case MediaConstant.MEDIA_CODE_ACTION_PLAY_PREPARED:
                    // Closes the non-cancelable loading dialog opened at DATA_SOURCE; from here on
                    // a play press resumes instead of reloading.
                    JiaoChangDialog.closeDialog(JiaoChangDialog.DialogEnum.LOADING);
                    isPrepared = true;
                    if (status == COMMON_STATUS) {
                        play_iv.setImageResource(R.mipmap.coach_user_pause);
                    }
                    if (status == LISTEN_STATUS) {
                        listen_play.setImageResource(R.mipmap.coach_pause_small);
                    }
                    break;
                case MediaConstant.MEDIA_CODE_ACTION_PLAY_DATA_SOURCE:
                    // A new source was set. The loading dialog can't be cancelled by the user and
                    // closes on PREPARED or in onError.
                    new JiaoChangDialog.Builder(getActivity())
                            .dialogEnum(JiaoChangDialog.DialogEnum.LOADING)
                            .cancelable(false)
                            .build().show();
                    break;
                case MediaConstant.MEDIA_CODE_ACTION_PLAY_COMPLETE:
                    // Moves progress to the end and shows the full length in the listen label,
                    // e.g. 30 over 30 for a 30 second take; isPrepared is not cleared here.
                    if (status == COMMON_STATUS) {
                        play_iv.setImageResource(R.mipmap.coach_user_play);
                        spectrogram_view.setTime(spectrogram_view.getTotalTime());
                    }
                    if (status == LISTEN_STATUS) {
                        listen_spectrogram_view.setTime(listen_spectrogram_view.getTotalTime());
                        listen_play.setImageResource(R.mipmap.coach_play_small);
                        listen_time_tv.setText(String.format("%s/%s", TimeUtils.time2Second(recordTime), TimeUtils.time2Second(recordTime)));
                    }
                    break;
            }
        }

        @Override
        protected void onPlayBuffer(int percent) {
            super.onPlayBuffer(percent);
        }

        // Closes any loading dialog left from DATA_SOURCE and shows a failure notice; its button
        // callbacks take no further action.
        @Override
        protected void onError(MediaEnum mediaEnum) {
            super.onError(mediaEnum);
            JiaoChangDialog.closeDialog(JiaoChangDialog.DialogEnum.LOADING);
            new WarningDialog.Builder(getActivity())
                    .setIconEnum(WarningDialog.warningIconEnum.fail)
                    .setButtonEnum(WarningDialog.warningButtonEnum.single)
                    .setContent(R.string.qa_play_error)
                    .setPositiveText(R.string.qa_play_error_button)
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
                    })
                    .build().show();
        }
    };

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The identity is read once here. initView, initData, setUnReadFlag, pause and resume all
        // branch on isTeacher, so a change of identity takes effect only when the view is created
        // again.
        isTeacher = BaseUserInfo.getUserInfo().getIdentity() == SimpleUserInfo.IDENTITY_TEACHER;
        if (isTeacher) {
            view = inflater.inflate(R.layout.fragment_ask_teacher_layout, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_ask_student_layout, container, false);
        }
        return view;
    }

    @Override
    protected void initView() {
        super.initView();
        if (isTeacher) {
            empty_view = view.findViewById(R.id.empty_view);
            ptrList = (PullToRefreshListView) view.findViewById(R.id.ptrList);
            ptrList.setMode(PullToRefreshBase.Mode.BOTH);
            listView = ptrList.getRefreshableView();
            listView.setDividerHeight(0);
            listView.setDivider(null);
            adapter = new QATeacherMainAdapter(getActivity());
            listView.setAdapter(adapter);

            view.findViewById(R.id.my_ask_layout).setOnClickListener(mClickListener);
            qa_status_ask_tv = (QAStatusTextView) view.findViewById(R.id.qa_status_ask_tv);

            ptrList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<BaseListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<BaseListView> refreshView) {
                    // Offset 0 asks for the first page, which replaces the adapter contents.
                    requestQuestion(0);
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<BaseListView> refreshView) {
                    // Pulling up passes the adapter's last item time as the offset, so the next
                    // page is appended after what is already loaded.
                    requestQuestion(adapter.getLastItemOffsetTime());
                }
            });
        } else {
            TitleView title_view = (TitleView) view.findViewById(R.id.title_view);
            title_view.setRightClickListener(new TitleView.IOnRightBtnClickListener() {
                @Override
                public void onRightBtnClick() {
                    // While this flag is set, pause leaves guide audio playing; onResume clears
                    // it.
                    isIntroduction = true;
                    startActivity(new Intent(getActivity(), WebViewActivity.class)
                            .putExtra("url", HttpConfig.apiBase() + "/static/introduction/introduction.html"));
                    clickEvent("ask_btn_introduction_click", "");
                }
            });

            common_layout = (PullToRefreshScrollView) view.findViewById(R.id.common_layout);
            // Students refresh only by pulling down, which reloads guides and the price labels.
            common_layout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            common_layout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<BaseScrollView>() {
                @Override
                public void onRefresh(PullToRefreshBase<BaseScrollView> refreshView) {
                    questionOpen();
                }
            });

            spectrogram_view = (SpectrogramView) view.findViewById(R.id.spectrogram_view);
            spectrogram_view.setClickListener(new SpectrogramView.IOnClickListener() {
                @Override
                public void onLabelClick(RemarkTagInfo labelInfo) {
                    // An unread label is reported to the server as a one-element JSON array
                    // holding its time, only when a guide is selected, before being marked read
                    // locally.
                    if (labelInfo != null) {
                        if (currentGuideInfo != null && !labelInfo.isRead()) {
                            JSONArray jsonArray = new JSONArray();
                            jsonArray.put(Float.valueOf(labelInfo.getTime()));
                            data.saveReadLabel(currentGuideInfo.getQuestionId(), jsonArray, null);
                        }
                        spectrogram_view.readRemarkTagInfo(labelInfo);
                        if (currentGuideInfo != null) {
                            // Next step depends on the viewer's right to this guide. No right
                            // requests a price with argument 3 and opens the paid panel with the
                            // returned cost. A held right opens the guide detail. A pending
                            // payment shows a wait notice.
                            switch (currentGuideInfo.getLookRightType()) {
                                case not_have:
                                    data.questionPrice(3, new QAData.QuestionPriceListener() {
                                        @Override
                                        public void onSuccess(int price, int cost) {
                                            showOnlookPanel(labelInfo, cost);
                                        }

                                        @Override
                                        public void onFailed(int error) {

                                        }
                                    });
                                    break;
                                case have:
                                    getActivity().startActivity(new Intent(getActivity(), GuideDetailActivity.class)
                                            .putExtra("question_id", currentGuideInfo.getQuestionId()));
                                    break;
                                case to_be_confirmed:
                                    new WarningDialog.Builder(getActivity())
                                            .setContent("待系统确认支付，确认成功后可查看该指导")
                                            .setButtonEnum(WarningDialog.warningButtonEnum.single)
                                            .build().show();
                                    break;
                            }
                        }
                    }
                }

                @Override
                public void onLabelLongClick(RemarkTagInfo labelInfo) {

                }

                @Override
                public void onProgressDrag(long time) {
                    // The player is created if needed so the seek has a target; the drag time is
                    // cast to int.
                    if (mediaManager == null) {
                        initMediaManager();
                    }
                    mediaManager.playSeek((int) time);
                }
            });
            play_layout = view.findViewById(R.id.play_layout);
            play_layout.setOnClickListener(mClickListener);
            avatar_iv = (HeaderImageView) view.findViewById(R.id.avatar_iv);
            play_iv = (ImageViewWithEffects) view.findViewById(R.id.play_iv);
            play_iv.setOnClickListener(mClickListener);
            nick_name_tv = (BaseTextView) view.findViewById(R.id.nick_name_tv);
            time_tv = (BaseTextView) view.findViewById(R.id.time_tv);
            users_layout = (LinearLayout) view.findViewById(R.id.users_layout);
            record_layout = view.findViewById(R.id.record_layout);
            record_layout.setOnClickListener(mClickListener);
            history_view = view.findViewById(R.id.history_view);
            history_view.setOnClickListener(mClickListener);
            history_remind_view = view.findViewById(R.id.history_remind_view);

            card_shadow_iv = (ImageView) view.findViewById(R.id.card_shadow_iv);
            // Sizes the card shadow from the screen width: height is 26% of the width plus 45dp
            // plus 15px, top margin is 15% of the width. On a 1080px wide 3x screen that gives
            // 280.8 + 135 + 15 = 430px high, a 162px top margin and 18px side margins.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) card_shadow_iv.getLayoutParams();
            float height = DeviceConfig.displayWidthPixels() * 0.26f + DipPxConversion.dip2px(BaseApplication.appContext, 45f) + 15f;
            float topMargin = DeviceConfig.displayWidthPixels() * 0.15f;
            float margin = DipPxConversion.dip2px(BaseApplication.appContext, 6f);
            layoutParams.height = (int) height;
            layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutParams.topMargin = (int) topMargin;
            layoutParams.leftMargin = (int) margin;
            layoutParams.rightMargin = (int) margin;
            card_shadow_iv.setLayoutParams(layoutParams);

            cost_tv = (NumberBoldTextView) view.findViewById(R.id.cost_tv);
            price_tv = (NumberBoldTextView) view.findViewById(R.id.price_tv);
            scroll_view = (ScrollView) view.findViewById(R.id.scroll_view);
            lyric_tv = (BaseTextView) view.findViewById(R.id.lyric_tv);
            recording_layout = view.findViewById(R.id.recording_layout);
            recording_time_tv = (TextView) view.findViewById(R.id.recording_time_tv);
            recording_round = view.findViewById(R.id.recording_round);
            recording_done_layout = view.findViewById(R.id.recording_done_layout);
            recording_done_layout.setOnClickListener(mClickListener);
            recording_delete_layout = view.findViewById(R.id.recording_delete_layout);
            recording_delete_layout.setOnClickListener(mClickListener);

            listen_layout = view.findViewById(R.id.listen_layout);
            listen_time_tv = (BaseTextView) view.findViewById(R.id.listen_time_tv);
            listen_spectrogram_view = (SpectrogramView) view.findViewById(R.id.listen_spectrogram_view);

            listen_rerecording = view.findViewById(R.id.listen_rerecording);
            listen_rerecording.setOnClickListener(mClickListener);
            listen_sure = view.findViewById(R.id.listen_sure);
            listen_sure.setOnClickListener(mClickListener);
            listen_sure_circle = view.findViewById(R.id.listen_sure_circle);
            listen_sure_circle.setOnClickListener(mClickListener);
            listen_play = (ImageView) view.findViewById(R.id.listen_play);
            listen_play.setOnClickListener(mClickListener);

            showNoviceBoot();
        }
        // The stored reminder value is passed on as is. A default of 0 hides the student dot.
        setUnReadFlag(HelperUtils.getHelperUserInstance().getIValue(RemindData.QUESTION, 0));
    }

    /**
     * Added straight to the activity's window manager, not to this fragment's views; set when
     * shown and cleared when removed.
     */
    private FrameLayout noviceBootLayout;

    /**
     * Needed because a view in the window manager isn't part of the fragment's view tree, so
     * hiding the fragment alone wouldn't remove it. It is called on hide and from the hint's own
     * tap.
     */
    public void hideNoviceBoot() {
        // Removes the overlay and nulls noviceBootLayout, so a second call, or a call when it was
        // never shown, does nothing.
        if (windowManager != null && noviceBootLayout != null) {
            windowManager.removeView(noviceBootLayout);
            noviceBootLayout = null;
        }
    }

    /**
     * Shows the "tap me" hint to students while the app-level flag isFirstGuide is still true. It
     * runs from initView and on every unhide; onHiddenChanged removes the previous overlay when
     * the fragment is hidden.
     */
    public void showNoviceBoot() {
        boolean isFirstGuide = HelperUtils.getHelperAppInstance().getBValue("isFirstGuide", true);
        if (isFirstGuide && !isTeacher) {
            noviceBootLayout = new FrameLayout(getActivity());
            BaseTextView textView = new BaseTextView(getActivity());
            noviceBootLayout.addView(textView);
            textView.setBackgroundResource(R.drawable.coach_hint_purchase);
            textView.setText("戳我戳我~");
            textView.setTextColor(getActivity().getResources().getColor(R.color.white));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimensionPixelSize(R.dimen.font_min));
            int left = (int) getActivity().getResources().getDimension(R.dimen.padding_large);
            int top = (int) getActivity().getResources().getDimension(R.dimen.padding_normal);
            textView.setPadding(left, top, left, top);
            // This call only returns FrameLayout params because the text view was added to
            // noviceBootLayout above. Moving the addView below would leave the params null.
            FrameLayout.LayoutParams textLayoutParams = (FrameLayout.LayoutParams) textView.getLayoutParams();
            textLayoutParams.rightMargin = DipPxConversion.dip2px(getActivity(), 40);
            textLayoutParams.topMargin = DipPxConversion.dip2px(getActivity(), 7);

            // A window sized to the text, translucent, of attached-dialog type and anchored to the
            // top right corner.
            WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
            //设定宽度
            mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;

            //设定透明
            mParams.format = PixelFormat.TRANSLUCENT;
            mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            // These flags keep key focus in the activity and pass touches outside the hint to the
            // windows beneath, so the rest of the screen stays usable while it floats.
            mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
            mParams.gravity = Gravity.RIGHT | Gravity.TOP;

            // Kept in the field for hideNoviceBoot.
            windowManager = getActivity().getWindowManager();
            windowManager.addView(noviceBootLayout, mParams);

            // Tapping stores the flag as false first, so the hint won't return on later shows. It
            // then removes the overlay and opens the introduction page, keeping audio alive like
            // the title button does.
            noviceBootLayout.setOnClickListener(new OnBaseClickListener() {
                @Override
                public void onBaseClick(View v) {
                    HelperUtils.getHelperAppInstance().setValue("isFirstGuide", false);
                    hideNoviceBoot();

                    isIntroduction = true;
                    startActivity(new Intent(getActivity(), WebViewActivity.class)
                            .putExtra("url", HttpConfig.apiBase() + "/static/introduction/introduction.html"));
                }

            });


        }
    }

    /**
     * Builds the paid "onlook" panel for the current guide at the given cost. Page timing for
     * page_ask_otherscoach starts when it opens and stops in its dismiss listener.
     */
    private void showOnlookPanel(RemarkTagInfo labelInfo, int cost) {
        AlertDialog mAlertDialog = new AlertDialog.Builder(getActivity()).create();
        // show() runs before setContentView so AlertDialog has installed its own layout, which the
        // custom view then replaces.
        mAlertDialog.show();
        onChildResume("page_ask_otherscoach");
        Window dialogWindow = mAlertDialog.getWindow();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_onlook_panel, null);
        dialogWindow.setContentView(dialogView, layoutParams);
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams windowAttributes = dialogWindow.getAttributes();
        windowAttributes.width = LinearLayout.LayoutParams.MATCH_PARENT;
        windowAttributes.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(windowAttributes);
        mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onChildPause("page_ask_otherscoach");
            }
        });

        HeaderImageView header_iv = (HeaderImageView) dialogView.findViewById(R.id.header_iv);
        NicknameTextView nick_name_tv = (NicknameTextView) dialogView.findViewById(R.id.nick_name_tv);
        BaseTextView intro1_tv = (BaseTextView) dialogView.findViewById(R.id.intro1_tv);
        ImageView question_iv = (ImageView) dialogView.findViewById(R.id.question_iv);
        BaseTextView question_tv = (BaseTextView) dialogView.findViewById(R.id.question_tv);
        View audio_layout = dialogView.findViewById(R.id.audio_layout);
        BaseTextView audio_time_tv = (BaseTextView) dialogView.findViewById(R.id.audio_time_tv);
        View common_layout = dialogView.findViewById(R.id.common_layout);
        ImageView vague_iv = (ImageView) dialogView.findViewById(R.id.vague_iv);
        View close_btn = dialogView.findViewById(R.id.close_btn);
        close_btn.setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                mAlertDialog.dismiss();
            }
        });
        BaseTextView look_btn = (BaseTextView) dialogView.findViewById(R.id.look_btn);
        // The button text is the cost formatted by DigitalUtils followed by the fixed suffix.
        look_btn.setText(String.format("%s%s", DigitalUtils.priceFormat(cost), "元指导围观"));
        look_btn.setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                mAlertDialog.dismiss();
                // Payment starts for this guide's question at the shown cost. On success the local
                // right becomes have, so the next label tap opens the detail directly. The detail
                // page also opens at once when an item id comes back.
                if (currentGuideInfo != null) {
                    PayManager.getInstance((BaseActivity) getActivity()).payOpenGuide(currentGuideInfo.getQuestionId(), cost);
                    PayManager.getInstance((BaseActivity) getActivity()).setPayListener(new PayManager.PayListener() {
                        @Override
                        public void cancel() {

                        }

                        @Override
                        public void success(String itemId, QAInfo qaInfo) {
                            currentGuideInfo.setLookRightType(GuideDetailInfo.LookRightType.have);
                            if (!TextUtils.isEmpty(itemId)) {
                                getActivity().startActivity(new Intent(getActivity(), GuideDetailActivity.class)
                                        .putExtra("question_id", itemId));
                            }
                        }

                        @Override
                        public void priceChange() {
                            new WarningDialog.Builder(getActivity())
                                    .setContent(R.string.qa_question_price_changed)
                                    .setIconEnum(WarningDialog.warningIconEnum.warning)
                                    .setButtonEnum(WarningDialog.warningButtonEnum.single)
                                    .build().show();
                        }

                        @Override
                        public void failed(int errno, String errMsg, boolean isHandledInFramework) {

                        }
                    });
                }
                clickEvent("ask_btn_otherscoach_click", "");
            }
        });

        // The panel is filled only when both a guide and a label are present. Voice guides show
        // the guide's sound length in seconds; other types hide the audio row and show the guide's
        // getVagueImageId image instead.
        if (currentGuideInfo != null && labelInfo != null) {
            header_iv.setImage(currentGuideInfo.getAnswerer_avatarId());
            nick_name_tv.setIdentity(SimpleUserInfo.IDENTITY_TEACHER);
            nick_name_tv.setText(currentGuideInfo.getAnswerer_nickname());
            intro1_tv.setText(currentGuideInfo.getAnswerer_identityInfo());
            question_iv.setImageResource(labelInfo.getEvaluation().getRemarkTagIconResId());
            question_tv.setText(labelInfo.getTypeIntro());
            question_tv.setTextColor(getActivity().getResources().getColor(labelInfo.getEvaluation().getLabelColorResId()));
            if (labelInfo.getGuide().getType() == GuideInfo.VOICE) {
                audio_layout.setVisibility(View.VISIBLE);
                common_layout.setVisibility(View.GONE);
                audio_time_tv.setText(TimeUtils.time2Second(currentGuideInfo.getSoundTime()));
            } else {
                audio_layout.setVisibility(View.GONE);
                common_layout.setVisibility(View.VISIBLE);
                vague_iv.setImageResource(labelInfo.getGuide().getVagueImageId());
            }
        }

    }

    @Override
    protected String buildTalkingDataName() {
        return "page_ask_main";
    }

    /**
     * 设置未读消息标识
     */
    public void setUnReadFlag(int status) {
        // Teachers: the status label takes the value and shows only for waiting, new reply or new
        // appraise. Students: any value other than QA_STATUS_EMPTY shows the dot on the history
        // button. The null checks make a call before initView change nothing.
        if (isTeacher) {
            if (qa_status_ask_tv != null) {
                qa_status_ask_tv.setStatus(status);
                switch (status) {
                    case QAStatusTextView.QA_STATUS_WAIT_FOR_REPLY:
                    case QAStatusTextView.QA_STATUS_NEW_REPLY:
                    case QAStatusTextView.QA_STATUS_NEW_APPRAISE:
                        qa_status_ask_tv.setVisibility(View.VISIBLE);
                        break;
                    default:
                        qa_status_ask_tv.setVisibility(View.GONE);
                        break;
                }
            }
        } else {
            switch (status) {
                case QAStatusTextView.QA_STATUS_EMPTY:
                    if (history_remind_view != null) {
                        history_remind_view.setVisibility(View.GONE);
                    }
                    break;
                default:
                    if (history_remind_view != null) {
                        history_remind_view.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }

    @Override
    protected void initData() {
        // A new QAData is made on each call, including every refresh(). Teachers then load the
        // first question page; students load the guide list.
        super.initData();
        data = new QAData(getActivity());
        if (isTeacher) {
            requestQuestion(0);
        } else {
            questionOpen();
        }
    }

    /**
     * On success the card is reset before rebuilding: no selection, no avatars, an empty
     * spectrogram. So an empty list leaves a blank card. onFinish runs for success and failure: it
     * ends the pull refresh, then requests a price with argument 4 for the cost labels.
     */
    private void questionOpen() {
        data.getGuideList(new QAData.IOnGuideListListener() {
            @Override
            public void onSuccess(List<GuideDetailInfo> list, int guideCount) {
                currentGuideInfo = null;
                users_layout.removeAllViews();
                spectrogram_view.initData(null, null, 0);
                if (!CollectionUtils.isEmpty(list)) {
                    currentGuideInfo = list.get(0);
                    int size = list.size();
                    // Each non-null guide becomes a 34dp avatar with 2dp padding. The first one
                    // gets the highlight, matching currentGuideInfo.
                    for (int i = 0; i < size; i++) {
                        GuideDetailInfo info = list.get(i);
                        if (info != null) {
                            HeaderImageView iv = new HeaderImageView(getActivity());
                            users_layout.addView(iv);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DipPxConversion.dip2px(getActivity(), 34), DipPxConversion.dip2px(getActivity(), 34));//width, height
                            layoutParams.leftMargin = (int) getActivity().getResources().getDimension(R.dimen.padding_small);
                            iv.setLayoutParams(layoutParams);
                            iv.setPadding(DipPxConversion.dip2px(getActivity(), 2), DipPxConversion.dip2px(getActivity(), 2), DipPxConversion.dip2px(getActivity(), 2), DipPxConversion.dip2px(getActivity(), 2));
                            if (i == 0) {
                                iv.setBackgroundResource(R.drawable.shape_circle_radius_5_maincolor);
                            } else {
                                iv.setBackgroundResource(android.R.color.transparent);
                            }
                            iv.setImage(AppConfig.getImageUrl(info.getQuestioner_avatarId()));
                            iv.setTag(info);
                            // All avatars share this id so the click listener's button1 case
                            // handles them; the tag tells them apart.
                            iv.setId(android.R.id.button1);
                            iv.setOnClickListener(mClickListener);
                        }
                    }
                    // The count label goes last in users_layout; the avatar click loop relies on
                    // that position to skip it when clearing highlights.
                    BaseTextView count_tv = new BaseTextView(getActivity());
                    count_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimensionPixelSize(R.dimen.font_min));
                    count_tv.setTextColor(getActivity().getResources().getColor(R.color.black_normal));
                    count_tv.setSingleLine(true);
                    count_tv.setPadding(getActivity().getResources().getDimensionPixelSize(R.dimen.font_min), 0, 0, 0);
                    users_layout.addView(count_tv);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);//width, height
                    layoutParams.rightMargin = (int) getActivity().getResources().getDimension(R.dimen.padding_large);
                    count_tv.setLayoutParams(layoutParams);
                    if (currentGuideInfo != null) {
                        // guideCount is a separate value from the list length, e.g. 5 becomes
                        // "等5人".
                        count_tv.setText(String.format("%s%d%s", "等", guideCount, "人"));
                    }

                    refreshCurrentGuideView();
                }
            }

            @Override
            public void onError(int errno, String errMsg, boolean isHandledInFramework) {

            }

            @Override
            public void onFinish(boolean isSuccess) {
                // Pull refresh ends before the price request, so the spinner stops even if that
                // request fails.
                common_layout.onRefreshComplete();

                data.questionPrice(4, new QAData.QuestionPriceListener() {
                    @Override
                    public void onSuccess(int price, int cost) {
                        cost_tv.setText(String.format("%s%s", "¥", DigitalUtils.priceFormat(cost)));
                        // When cost is at least price, only the cost label shows. When price is
                        // higher, the original price is also shown with a strike-through.
                        if (cost >= price) {
                            price_tv.setVisibility(View.GONE);
                        } else {
                            price_tv.setVisibility(View.VISIBLE);
                            price_tv.setText(String.format("%s%s", "原价¥", DigitalUtils.priceFormat(price)));
                            price_tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                        }
                    }

                    @Override
                    public void onFailed(int error) {

                    }
                });
            }
        });
    }

    /**
     * Header fields fill at once. The spectrogram fills later, when PointDataFileUtils fetches the
     * wave file's points. A failed fetch still draws labels and length without wave points, and an
     * empty array changes nothing.
     */
    private void refreshCurrentGuideView() {
        if (currentGuideInfo != null) {
            PointDataFileUtils utils = new PointDataFileUtils();
            utils.preparePoint(AppConfig.getDownloadUrl(currentGuideInfo.getWaveFile()), new PointDataFileUtils.IPointDataPrepareListener() {
                @Override
                public void readySuccess(JSONArray jsonArray) {
                    if (jsonArray != null && jsonArray.length() > 0) {
                        ArrayList<FrequencyModel> list = new ArrayList<>();
                        int length = jsonArray.length();
                        for (int i = 0; i < length; i++) {
                            // Entries that opt returns as null are skipped, so the model list can
                            // be shorter than the array.
                            JSONObject json = (JSONObject) jsonArray.opt(i);
                            if (json != null) {
                                list.add(new FrequencyModel(json));
                            }
                        }
                        initSpectrogramData(list);
                    }
                }

                @Override
                public void readyFiled() {
                    initSpectrogramData(null);
                }
            });

            avatar_iv.setImage(AppConfig.getImageUrl(currentGuideInfo.getQuestioner_avatarId()));
            nick_name_tv.setText(currentGuideInfo.getQuestioner_nickname());
            time_tv.setText(String.format("%s%s", TimeUtils.getCommonFormatTime(getActivity(), currentGuideInfo.getBuyTime()), "购买指导"));
        }
    }

    /**
     * Needs currentGuideInfo to be non-null. The guide's sound time is in seconds and the view
     * takes milliseconds, so 45 becomes 45000.
     */
    private void initSpectrogramData(ArrayList<FrequencyModel> list) {
        spectrogram_view.initData(currentGuideInfo.getRemarkTagList(), list, currentGuideInfo.getSoundTime() * 1000);
    }

    /**
     * Offset 0 replaces the adapter contents and scrolls to the top; any other offset appends. The
     * empty view is chosen before the adapter changes: it shows only when the adapter held nothing
     * and the response is empty too.
     */
    private void requestQuestion(final long offsetTime) {
        data.requestQuestionUnselected(offsetTime, new QAData.IOnQuestionUnselectedListener() {
            @Override
            public void onSuccess(List<QAUnSelectedInfo> list) {
                if (!adapter.hasData() && CollectionUtils.isEmpty(list)) {
                    empty_view.setVisibility(View.VISIBLE);
                } else {
                    empty_view.setVisibility(View.GONE);
                }
                if (offsetTime == 0) {
                    adapter.setData(list);
                    listView.setSelection(0);
                } else {
                    adapter.addData(list);
                }
            }

            @Override
            public void onError(int errno, String errMsg) {

            }

            @Override
            public void onFinish() {
                ptrList.onRefreshComplete();
            }
        });
    }

    /**
     * Entry for singing with lyrics. The text is stored before refreshStatus reads it, playback is
     * dropped, and the lyric panel is shown before the recorder and timers start.
     */
    public void recordToLyric(String lyric) {
        this.lyric = lyric;
        releaseMediaManager();
        refreshStatus(RECORD_LYRIC_STATUS);
        startRecord();
    }

    /**
     * 文件上传
     */
    private void upload() {
        // The audio always goes in the batch and the point file only if it exists. hasDataFile is
        // kept so the completion handler knows whether a second result entry is there.
        ArrayList<FileAudio> list = new ArrayList<>();
        list.add(new FileAudio(recordPath, SDCardUtils.getFileSize(recordPath), 0));
        boolean hasDataFile = new File(pointPath).exists();
        if (hasDataFile) {
            list.add(new FileAudio(pointPath, SDCardUtils.getFileSize(pointPath), 0));
        }
        FileUploadManger.getIns().uploadSongs(getActivity(), true, list, new OnUploadListener<List<FileAudio>, JSONObject>() {
            @Override
            public void onWaiting(List<FileAudio> t) {

            }

            @Override
            public void onStart(List<FileAudio> t) {
                showUploadDialog("上传中");
            }

            @Override
            public void onPercentChange(List<FileAudio> t, int currentPercent) {
                percentChange(currentPercent);
            }

            @Override
            public void onError(List<FileAudio> t, OnUploadListener.UploadCodeEnum uploadEnum) {
                Logger.d("Fucker", "upload onError");
                dismissDialog();
                // Errors the upload framework says it has already handled get no extra toast.
                if (uploadEnum != OnUploadListener.UploadCodeEnum.applyFailWithInnerHandle && uploadEnum != OnUploadListener.UploadCodeEnum.completeFailWithInnerHandle) {
                    new PromptToast(getActivity()).show(PromptToast.ToastType.WARNING, R.string.circle_create_feed_post_feed_fail);
                }
            }

            @Override
            public void onComplete(List<FileAudio> t, JSONObject jsonObject) {
                Logger.d("Fucker", "upload success");
                // Names are read by position, audio at 0 and points at 1, matching the order the
                // files were added.
                String soundFile = t.get(0).getFileName();
                String soundData = "";
                if (hasDataFile) {
                    soundData = t.get(1).getFileName();
                }
                dismissDialog();
                // recordTime goes along as the take length in seconds. On success the payment hint
                // opens on the activity with request code 512 and the new question id.
                data.submitQuestion(null, 2, 1, null, soundFile, recordTime, soundData, new QAData.IResult() {
                    @Override
                    public void onSuccess(QAInfo qaInfo) {
                        getActivity().startActivityForResult(new Intent(getActivity(), GuidePayHintPanelActivity.class)
                                .putExtra("questionId", qaInfo.getQuestionId()), 512);
                    }

                    @Override
                    public void onFailed(int errorCode, String errorMsg, boolean isHandledInFramework) {

                    }
                });
            }
        });
    }

    /**
     * Kept only so percentChange can update progress; closing goes through the static
     * JiaoChangDialog.closeDialog instead.
     */
    private JiaoChangDialog mUpLoadDialog;

    /**
     * Closes the dialog through the static call, not through mUpLoadDialog; the error and
     * completion paths both use it.
     */
    private void dismissDialog() {
        JiaoChangDialog.closeDialog();
    }

    /**
     * A new non-cancelable upload dialog is built for each upload and replaces the previous
     * reference.
     */
    private void showUploadDialog(String hint) {
        mUpLoadDialog = new JiaoChangDialog.Builder(getActivity())
                .cancelableOnTouchOutside(false)
                .cancelable(false)
                .dialogEnum(JiaoChangDialog.DialogEnum.UP_LOAD)
                .upLoadHint(hint)
                .build();
        mUpLoadDialog.show();
    }

    /**
     * Before the first upload dialog exists, progress updates are ignored.
     */
    private void percentChange(int progress) {
        if (mUpLoadDialog != null) {
            mUpLoadDialog.setProgress(progress);
        }
    }

    /**
     * Shows a popup to the left of the history button, centred on it vertically. Nothing happens
     * while one is already up, and dismissal nulls the field so a later call can build another.
     * With the button at (900, 200), 60px high, and content 300 by 100, the popup sits at x 600
     * and y 200 - (100 - 60) / 2 = 180.
     */
    public void showSubmitSuccessWindow() {
        if (mPopupWindow == null) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.qa_submit_success_window, null);
            mPopupWindow = new PopupWindow(getActivity());
            mPopupWindow.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
            mPopupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(getActivity().getResources().getColor(android.R.color.transparent)));
            mPopupWindow.setContentView(view);
            mPopupWindow.setFocusable(true);
            mPopupWindow.setOutsideTouchable(false);
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mPopupWindow = null;
                }
            });
            // Screen coordinates are needed because showAtLocation with NO_GRAVITY places the
            // popup in absolute window position.
            int[] location = new int[2];
            history_view.getLocationOnScreen(location);

            // Measuring with unspecified specs gives the content's natural size before it is
            // shown, which the position math needs.
            mPopupWindow.getContentView().measure(0, 0);
            int measuredWidth = mPopupWindow.getContentView().getMeasuredWidth();
            int measuredHeight = mPopupWindow.getContentView().getMeasuredHeight();
            mPopupWindow.showAtLocation(history_view, Gravity.NO_GRAVITY,
                    location[0] - measuredWidth, location[1] - (measuredHeight - history_view.getHeight()) / 2);
        }
    }

    /**
     * 刷新状态
     */
    public void refreshStatus(int status) {
        // Assumes the student views are bound; it stores the mode and shows one of the three
        // panels.
        this.status = status;
        switch (status) {
            case COMMON_STATUS:
                common_layout.setVisibility(View.VISIBLE);
                recording_layout.setVisibility(View.GONE);
                listen_layout.setVisibility(View.GONE);
                break;
            case RECORD_STATUS:
                common_layout.setVisibility(View.GONE);
                recording_layout.setVisibility(View.VISIBLE);
                listen_layout.setVisibility(View.GONE);

                // Plain recording puts the timer 160dp down and hides the lyric text.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) recording_time_tv.getLayoutParams();
                layoutParams.topMargin = DipPxConversion.dip2px(getActivity(), 160);
                lyric_tv.setVisibility(View.GONE);
                break;
            case LISTEN_STATUS:
                common_layout.setVisibility(View.GONE);
                recording_layout.setVisibility(View.GONE);
                listen_layout.setVisibility(View.VISIBLE);
                // Listen mode starts the label at 0 over the take length and draws pointList
                // across recordTime in milliseconds.
                listen_time_tv.setText(String.format("%s/%s", TimeUtils.time2Second(0), TimeUtils.time2Second(recordTime)));
                listen_spectrogram_view.initData(null, pointList, recordTime * 1000);
                break;
            case RECORD_LYRIC_STATUS:
                common_layout.setVisibility(View.GONE);
                recording_layout.setVisibility(View.VISIBLE);
                listen_layout.setVisibility(View.GONE);

                // Lyric recording raises the timer to 50dp, scrolls the lyric to its top and shows
                // the stored text.
                RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) recording_time_tv.getLayoutParams();
                layoutParams1.topMargin = DipPxConversion.dip2px(getActivity(), 50);
                scroll_view.scrollTo(0, 0);
                lyric_tv.setVisibility(View.VISIBLE);
                lyric_tv.setText(lyric);
                break;
        }
    }

    /**
     * Length in seconds of the last completed take, copied from second; 0 after a discarded one.
     * The listen label, listen spectrogram and submitQuestion all use it.
     */
    int recordTime;

    /**
     * 开始录音
     */
    private void startRecord() {
        // The recorder and its three callbacks are built once and reused for each take;
        // onRecordInterrupt nulls it so the next take builds a new one.
        if (recorder == null) {
            recorder = new TSRecorder();
            recorder.setOnRecordTime(onRecordTime);
            recorder.setOnRecordComplete(onRecordComplete);
            recorder.setOnVolPoint(onVolPoint);
        }
        // Each take gets a new file named by the current millisecond time.
        recordPath = SDCardConfig.GUIDE_AUDIO_PATH + TimeUtils.getCurrentTimeMilli() + ".m4a";

        // The folder is created before recoderWithPath starts writing into it.
        SDCardUtils.createFolderIfNotExist(SDCardConfig.GUIDE_AUDIO_PATH);

        pointList = new ArrayList<>();
        pointPath = SDCardConfig.GUIDE_AUDIO_PATH + TimeUtils.getCurrentTimeMilli() + "_point.txt";

        // 300 seconds, the same limit the timer message enforces.
        recorder.recoderWithPath(recordPath, 300f);
        // Both handler loops start at once: message 0 blinks the dot, message 1 counts seconds.
        handler.sendEmptyMessage(0);
        handler.sendEmptyMessage(1);

        // The done button pulses. Padding is the distance of the animated value from 12.5dp, so
        // over each 1.5 s cycle it shrinks to 0 and grows back. At 2x density the value runs 0 to
        // 50, so 10 gives padding 15, 25 gives 0 and 50 gives 25.
        valueAnimator = ValueAnimator.ofInt(0, DipPxConversion.dip2px(getActivity(), 25));
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                int padding = Math.abs(value - DipPxConversion.dip2px(BaseApplication.appContext, 12.5f));
                recording_done_layout.setPadding(padding, padding, padding, padding);
            }
        });
        valueAnimator.setDuration(1500);
        // An INFINITE repeat count repeats without end. The animator only stops when
        // onCompleteRecorder ends it.
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.start();
    }

    /**
     * 录音时长
     */
    int i = 0;
    /**
     * Counts timer ticks and runs one ahead of the shown seconds. Both counters are reset in
     * onCompleteRecorder.
     */
    int second = 0;

    /**
     * Messages run on the thread that created the handler. 0 blinks the dot, 1 ticks the timer,
     * and 2 switches to listen mode. The recorder's completion callback posts message 2 so that
     * view change is made here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Logger.d("Fucker", "i=" + i);
            switch (msg.what) {
                case 0:
                    // Even values of i show the dot and odd values hide it, so it blinks with an
                    // 800 ms half-period.
                    if (i++ % 2 == 0) {
                        recording_round.setVisibility(View.VISIBLE);
                    } else {
                        recording_round.setVisibility(View.INVISIBLE);
                    }
                    sendEmptyMessageDelayed(0, 800);
                    break;
                case 1:
                    // Shows the count, then increments it. The tick that shows 299 raises second
                    // to 300, schedules nothing more, and completes the take as if done were
                    // pressed, so recordTime becomes 300.
                    recording_time_tv.setText(String.format("%s/%s", TimeUtils.time2Second(second++), TimeUtils.time2Second(300)));
                    Logger.d("Fucker", TimeUtils.time2Second(second));
                    if (second < 300) {
                        sendEmptyMessageDelayed(1, 1000);
                    } else {
                        new WarningDialog.Builder(getActivity())
                                .setContent("已达到最大录制时长")
                                .build().show();
                        onCompleteRecorder(true);
                    }
                    break;
                case 2:
                    // Posted by onRecordComplete after the point file is saved, so listen mode
                    // sees the full pointList.
                    refreshStatus(LISTEN_STATUS);
                    break;
            }
        }
    };
    ValueAnimator valueAnimator;

    private void onCompleteRecorder(boolean isComplete) {
        // Both loops and the pulse stop first, so no tick runs after the counters are reset below.
        handler.removeMessages(0);
        handler.removeMessages(1);
        if (valueAnimator != null && valueAnimator.isRunning()) {
            valueAnimator.end();
        }
        if (isComplete) {
            // A completed take keeps the counter as its length and tells the recorder to finish,
            // which later fires onRecordComplete; a discarded take gets length 0.
            recordTime = second;
            if (recorder != null) {
                recorder.jni4RecordComplete();
            }
        } else {
            recordTime = 0;
        }
        // The counters reset for both outcomes, so the next take starts from 0 and the first blink
        // shows the dot.
        i = 0;
        second = 0;
        if (recorder != null) {
            recorder.stopJni();
        }
    }

    /**
     * Registered with the recorder but takes no action; the on-screen time comes from the handler.
     */
    private TSRecorder.OnRecordTime onRecordTime = new TSRecorder.OnRecordTime() {
        @Override
        public void recordTimeCallback(float aCurTime, float aMaxTime) {

        }
    };

    private TSRecorder.OnRecordComplete onRecordComplete = new TSRecorder.OnRecordComplete() {
        @Override
        public void recordCompleteCallback() {
            Logger.d("Fucker", "recordCompleteCallback");
            // The points are written to pointPath before listen mode is shown, so upload can find
            // the data file.
            CourseUtils.saveAudioPoint(pointList, pointPath, CourseUtils.TSAE_POINT);
            handler.sendEmptyMessage(2);
        }
    };

    private TSRecorder.OnVolPoint onVolPoint = new TSRecorder.OnVolPoint() {
        @Override
        public void recordVolPointCallback(float aPointTime, float aPointDb) {
            Logger.d("Fucker", "aPointTime:" + aPointTime + ",aPointDb:" + aPointDb);
            // Each point becomes a FrequencyModel that has the dB value in both of its last two
            // fields.
            pointList.add(new FrequencyModel(aPointTime, aPointDb, aPointDb));
        }
    };

    /**
     * Takes the shared player, sets its auto-play options and installs this fragment's listener.
     * It clears isPrepared so a fresh player never gets resumePlay.
     */
    protected void initMediaManager() {
        mediaManager = MediaManager._ins();
        mediaManager.setAutoPlay(true, true);
        mediaManager.setListener(playListener);
        isPrepared = false;
    }

    /**
     * Stops, releases and forgets the player, so the next play path goes through initMediaManager
     * again. It is used before recording starts and when leaving listen mode.
     */
    protected void releaseMediaManager() {
        isPrepared = false;
        if (mediaManager != null) {
            mediaManager.stopPlay();
            mediaManager.release();
            mediaManager = null;
        }
    }

    /**
     * Leaving the screen and hiding the fragment both go through pause(), so they behave the same.
     */
    @Override
    public void onPause() {
        super.onPause();
        pause();
    }

    /**
     * Set just before the introduction page opens, from the title button or the hint.
     */
    private boolean isIntroduction = false;

    @Override
    public void onResume() {
        super.onResume();
        // Cleared here, so later pauses stop guide audio again.
        isIntroduction = false;
        resume();
    }

    /**
     * Public reload that reruns initData, and with it the first request for the current role.
     */
    public void refresh() {
        initData();
    }

    /**
     * Students only; teachers have nothing playing or recording here. A running take is aborted,
     * listen mode resets its label and pauses, and browsing pauses guide audio unless the
     * introduction page is opening. The headset observer is removed until resume adds it back.
     */
    private void pause() {
        if (!isTeacher) {
            if (status == RECORD_STATUS || status == RECORD_LYRIC_STATUS) {
                onRecordInterrupt();
            }
            if (status == LISTEN_STATUS) {
                listen_time_tv.setText(String.format("%s/%s", TimeUtils.time2Second(0), TimeUtils.time2Second(recordTime)));
                if (mediaManager != null && mediaManager.isPlaying()) {
                    mediaManager.pause();
                }
            }
            if (status == COMMON_STATUS) {
                if (mediaManager != null && mediaManager.isPlaying() && !isIntroduction) {
                    mediaManager.pause();
                }
            }
            EventProxy.removeEventListener(IEventConstant.EVENT_HEADSET_ACTION, eventObserverListener);
        }
    }

    /**
     * Pairs with the removal in pause(): students get headset and audio-focus events only while
     * visible.
     */
    private void resume() {
        if (!isTeacher) {
            EventProxy.addEventListener(eventObserverListener, IEventConstant.EVENT_HEADSET_ACTION);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Show and hide switching mirrors pause and resume. It also removes or re-adds the
        // first-use overlay, which lives outside this fragment's view.
        if (hidden) {
            hideNoviceBoot();
            pause();
        } else {
            showNoviceBoot();
            resume();
        }
    }

    /**
     * Reached only in a recording status, where a recorder exists. The take is discarded, the
     * native engine destroyed and the recorder dropped. The user is then told and the guide card
     * returns.
     */
    private void onRecordInterrupt() {
        onCompleteRecorder(false);
        recorder.destoryEngineJni();
        recorder = null;
        new WarningDialog.Builder(getActivity())
                .setContent("录音中断，请重试")
                .setButtonEnum(WarningDialog.warningButtonEnum.single)
                .build().show();
        refreshStatus(QAFragment.COMMON_STATUS);
    }

    /**
     * 应用进程事件监听
     */
    EventObserver eventObserverListener = new EventObserver() {

        // Acts only during a take. The take is discarded and the user is told whether the headset
        // went in or out. The status stays on recording, so the panel remains for the restart.
        private void plug(boolean isStickIn) {
            if (status == RECORD_STATUS || status == RECORD_LYRIC_STATUS) {
                onCompleteRecorder(false);
                new WarningDialog.Builder(getActivity())
                        .setContent(String.format("%s%s%s", "检测到耳机", isStickIn ? "插入" : "取出", "，请重录"))
                        .setButtonEnum(WarningDialog.warningButtonEnum.single)
                        .setListener(new WarningDialog.IOnWarningDialogListener() {
                            @Override
                            public void onPositiveClick() {

                            }

                            @Override
                            public void onNegativeClick() {

                            }

                            @Override
                            public void onOnlyCancelClick() {
                                // Closing the notice through its cancel path starts a new take;
                                // the positive button does nothing more.
                                startRecord();
                            }
                        })
                        .build().show();
            }
        }

        // eventId isn't checked because the observer is registered only for EVENT_HEADSET_ACTION.
        @Override
        public void onNotify(Object sender, int eventId, Object... args) {
            // The event type comes from args[0]. Losing audio focus aborts a running recording.
            // Headset in and headset out both go to plug, with true and false.
            switch ((int) args[0]) {
                case IntentConstant.IntentCode_AUDIO_FOCUS_PAUSE:
                    if (status == RECORD_STATUS || status == RECORD_LYRIC_STATUS) {
                        onRecordInterrupt();
                    }
                    break;
                case IntentConstant.IntentCode_HEADSET_IN:
                    plug(true);
                    break;
                case IntentConstant.IntentCode_HEADSET_OUT:
                    plug(false);
                    break;
            }
        }
    };
}
