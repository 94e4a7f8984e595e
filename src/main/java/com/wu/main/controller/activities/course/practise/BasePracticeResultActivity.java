/*
 * Abstract base screen that shows the result of one practice attempt and submits it. It reads
 * either a fresh result or a history testId from the intent, then derives a star count and an
 * encouragement line from the pass rate. On the fresh path it puts up to two earlier records
 * beside the current one, with up/down arrows, and plays a chained star-then-text animation.
 * Submission runs onCompleteResult, which checks the network and either calls submitResult or
 * saves offline to the local database. Homework (practiceType 2) first uploads the recordings and
 * offers retry instead of offline saving. Subclasses supply addThisResult, and may override
 * isBreathPractice and call setAdapter or starAnimation.
 */
package com.wu.main.controller.activities.course.practise;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.utils.JsonUtils;
import com.dravoza.haochang.utils.SDCardUtils;
import com.dravoza.haochang.widget.imageview.ImageViewWithEffects;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.dravoza.haochang.widget.textview.ShapeButton;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.base.BaseApplication;
import com.wu.main.app.utils.JiaoChangDialog;
import com.wu.main.app.utils.NetworkUtils;
import com.wu.main.app.utils.TimeUtils;
import com.wu.main.entity.course.CourseBreathPractiseResult;
import com.wu.main.entity.course.CourseIntonationPractiseResult;
import com.wu.main.entity.course.CourseResult;
import com.wu.main.entity.course.TrainDetailInfo;
import com.wu.main.model.data.course.TrainData;
import com.wu.main.model.database.curriculum.CourseResultDao;
import com.wu.main.model.info.course.TrainHistoryResultModel;
import com.wu.main.model.info.lesson.LessonDetailInfo;
import com.wu.main.tools.haochang.event.EventProxy;
import com.wu.main.tools.haochang.event.IEventConstant;
import com.wu.main.tools.haochang.file.upload.FileUploadManger;
import com.wu.main.tools.haochang.file.upload.OnUploadListener;
import com.wu.main.tools.haochang.file.upload.fileinfo.FileAudio;
import com.wu.main.tools.haochang.task.ITaskHandler;
import com.wu.main.tools.haochang.task.Task;
import com.dravoza.haochang.widget.textview.NumberTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 练习结果页
 */
public abstract class BasePracticeResultActivity extends BaseActivity {
    /**
     * The current attempt, filled from the intent only on the fresh path; initAwardMsg,
     * uploadAudio and submitResult all dereference it, so it must be non-null before they run.
     */
    protected CourseResult mResult;
    protected TrainDetailInfo mTrainInfo;
    /**
     * Value 2 switches the button text to submit, routes the button through uploadAudio, replaces
     * offline saving with a retry dialog and skips the local database insert after success.
     */
    protected int practiceType; // 评测类型 2班级作业
    /**
     * A value above zero, together with a non-empty instanceId, makes a successful submit fire the
     * plan-practice-complete event.
     */
    protected long planDate; // 使用新练习模块
    protected String instanceId;
    protected int ordinal;
    protected String groupId;
    /**
     * A non-empty value marks history entry; isFromHistory tests only this field, so back and the
     * button then close the screen without any server call.
     */
    private String testId;// 来自历史记录,区分从历史进入（没有保存，该结果页不用调用保存接口）
    protected String trainName;
    protected int trainId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // receiveParam is expected to run within super.onCreate, so by the next lines mResult is
        // already filled on the fresh path.
        super.onCreate(savedInstanceState);

        // The application-wide timer is stopped on every entry, but its value is kept only when a
        // fresh result exists; on history entry mResult is null and the elapsed time is dropped.
        int trainingTime = BaseApplication.stopTimeing();

        if (mResult != null) {
            mResult.setTrainingTime(trainingTime);
        }
    }

    @Override
    protected void receiveParam() {
        super.receiveParam();
        // The branch is chosen by whether the extra is present at all, while isFromHistory later
        // requires the value to be non-empty.
        if (getIntent().hasExtra("testId")) {//只传了testID，表示是历史记录跳转过来的
            testId = getIntent().getStringExtra("testId");
            trainName = getIntent().getStringExtra("trainName");
        } else {
            mResult = (CourseResult) getIntent().getParcelableExtra("result");//测试结果
            mTrainInfo = (TrainDetailInfo) getIntent().getParcelableExtra("course");//课程详情实体类
            practiceType = getIntent().getIntExtra("practiceType", 0);
            planDate = getIntent().getLongExtra("data", 0);
            instanceId = getIntent().getStringExtra("instanceId");
            ordinal = getIntent().getIntExtra("ordinal", 0);
            groupId = getIntent().getStringExtra("groupId");

            // The fresh path requires a "course" extra; mTrainInfo is dereferenced here without a
            // null check.
            trainId = mTrainInfo.getTrainId();
            trainName = mTrainInfo.getName();
            // lessonListCount mirrors the length of the correlation array; recommendLessonList is
            // replaced only when that array is non-empty, otherwise it keeps its empty default
            // list.
            JSONArray jsonArray = mTrainInfo.getCorrelation_lesson();
            if (jsonArray != null && jsonArray.length() > 0) {
                lessonListCount = jsonArray.length();
                recommendLessonList = mTrainInfo.getLessonList();
            } else {
                lessonListCount = 0;
            }


        }
    }

    protected View close_btn;//关闭按钮
    protected ImageView stars_left_iv;//左星星
    protected ImageView stars_middle_iv;//中星星
    protected ImageView stars_right_iv;//右星星
    protected BaseTextView encourage_string_tv;//鼓励词的文本
    protected ImageView pass_all_flag;//全过了即三颗星点亮的标志

    protected RecyclerView mRecyclerView;//练习趋势的list

    protected BaseTextView rate_tv;//新的通过率的文本
    protected View breath_result_trend_layout; //历史记录的视图
    protected View intonation_result_trend_layout; //历史记录的视图


    protected ImageViewWithEffects share_btn;//分享按钮
    protected ShapeButton mCompleteBtn;//知道了、提交作业
    protected View record_3_layout;//本次的记录布局
    protected BaseTextView record_3_time_tv;//保存时间的文本
    protected NumberTextView record_3_tv;//保存通过率的文本
    protected ImageView record_3_flag_tv;//箭头标志
    protected View record_2_layout;//次新近的次记录布局
    protected BaseTextView record_2_time_tv;//保存时间的文本
    protected NumberTextView record_2_tv;//保存通过率的文本
    protected ImageView record_2_flag_tv;//箭头标志
    protected View record_1_layout;//最新的记录布局
    protected BaseTextView record_1_time_tv;//保存时间的文本
    protected NumberTextView record_1_tv;//保存通过率的文本
    protected ImageView record_1_flag_tv;//箭头标志
    protected View record_layout;//记录布局
    protected ScrollView scroll_view;//滑动的

    protected String awardMsg;//鼓励词的文本
    /**
     * Set only in receiveParam from the correlation array length; zero on history entry.
     */
    protected int lessonListCount;//相关课程的数量
    /**
     * Range 0 to 3, decided by initAwardMsg and reused by the animation chain, the submit request
     * and the completion events.
     */
    protected int starCount = 0;// 星星数
    /**
     * Holds at most two earlier records after getTrainHistory, sorted oldest first; on the short
     * path it is replaced by the server list itself, which may be null.
     */
    protected ArrayList<TrainHistoryResultModel> historyResultList = new ArrayList<>();//历史记录集合
    /**
     * Kept in receiveParam only when the train has related lessons; otherwise it stays the empty
     * list created here.
     */
    protected ArrayList<LessonDetailInfo> recommendLessonList = new ArrayList<>();//相关课程

    /**
     * Cleared by starAnimation after its first run, so repeated calls from a subclass do not
     * replay the stars.
     */
    protected boolean isFirstStartAnimation = true; // 控制子类多次进入的动画

    @Override
    protected void initViews() {
        super.initViews();
        // The layout must be set before any findViewById below; subclasses calling super.initViews
        // get these views bound.
        setContentView(R.layout.practice_result_header_layout);// 设置布局
        scroll_view = (ScrollView) findViewById(R.id.scroll_view);

        breath_result_trend_layout = findViewById(R.id.breath_result_trend_layout);//历史记录的视图
        intonation_result_trend_layout = findViewById(R.id.intonation_result_trend_layout);//历史记录的视图

        share_btn = (ImageViewWithEffects) findViewById(R.id.share_btn);
        share_btn.setOnClickListener(this);

        close_btn = findViewById(R.id.close_btn);
        close_btn.setOnClickListener(this);

        mCompleteBtn = (ShapeButton) findViewById(R.id.i_know_btn);
        // Reads practiceType, so receiveParam has to have run before initViews, or the button
        // always shows the default text.
        mCompleteBtn.setText(practiceType == 2 ? R.string.submit_work: R.string.i_know);
        mCompleteBtn.setOnClickListener(this);

        stars_left_iv = (ImageView) findViewById(R.id.stars_left_iv);
        stars_middle_iv = (ImageView) findViewById(R.id.stars_middle_iv);
        stars_right_iv = (ImageView) findViewById(R.id.stars_right_iv);
        encourage_string_tv = (BaseTextView) findViewById(R.id.encourage_string_tv);
        pass_all_flag = (ImageView) findViewById(R.id.pass_all_flag);

        mRecyclerView = (RecyclerView) findViewById(R.id.trend_list_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // The trend list scrolls sideways; its height is fixed later through setAdapter.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        //设置历史记录的布局的显示
        record_3_layout = findViewById(R.id.record_3_layout);
        record_3_time_tv = (BaseTextView) findViewById(R.id.record_3_time_tv);
        record_3_tv = (NumberTextView) findViewById(R.id.record_3_tv);
        record_3_flag_tv = (ImageView) findViewById(R.id.record_3_flag_tv);

        record_2_layout = findViewById(R.id.record_2_layout);
        record_2_time_tv = (BaseTextView) findViewById(R.id.record_2_time_tv);
        record_2_tv = (NumberTextView) findViewById(R.id.record_2_tv);
        record_2_flag_tv = (ImageView) findViewById(R.id.record_2_flag_tv);

        record_1_layout = findViewById(R.id.record_1_layout);
        record_1_time_tv = (BaseTextView) findViewById(R.id.record_1_time_tv);
        record_1_tv = (NumberTextView) findViewById(R.id.record_1_tv);
        record_1_flag_tv = (ImageView) findViewById(R.id.record_1_flag_tv);

        record_layout = findViewById(R.id.record_layout);
        rate_tv = (BaseTextView) findViewById(R.id.rate_tv);

    }

    @Override
    protected void initData() {
        super.initData();

        // initAwardMsg reads mResult, so this call needs a non-null result even on the history
        // path; setAwardMsg then only copies the chosen line into the text view.
        initAwardMsg();
        setAwardMsg();

        // Only fresh results show the three-row comparison and fetch history; history entries keep
        // rate_tv and never call getTrainHistory.
        if (!isFromHistory()) {
            record_layout.setVisibility(View.VISIBLE);
            rate_tv.setVisibility(View.GONE);
            getTrainHistory();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The reset runs 50 ms later on the UI thread rather than at once, so it applies after
        // views filled during resume have been laid out; scrolling immediately could be undone by
        // that layout.
        scroll_view.postDelayed(new Runnable() {
            @Override
            public void run() {
                scroll_view.scrollTo(0,0);
            }
        }, 50);

    }

    /**
     * 初始化awardMsg
     */
    protected void initAwardMsg() {
        // One random index from 0 to 3 picks one of the four lines in whichever band the rate
        // falls into, so the same rate can show different messages across visits.
        int index = new Random().nextInt(4);//随机一个值为0-3的随机数
        // Bands by pass rate: up to 20 gives 0 stars, up to 49 gives 1, up to 99 gives 2, anything
        // above 99 gives 3. For example, a rate of 50 skips the first two tests and lands on 2
        // stars.
        if (mResult.getRate() <= 20)
        {
            starCount = 0;
            String[] awardMsgList = {"保持放松，再战一局","别灰心，学好动作再来一次", "打开声音，放松去唱","加油，坚持练习一定会有进步"};
            awardMsg = awardMsgList[index];
        } else if (mResult.getRate() <= 49) {
            starCount = 1;
            String[] awardMsgList = {"持续的练习就会有稳定的成果", "再厉害的歌唱家也是靠练习成长", "加油，去练就你的新高度","记得每天练习，才会有进步哦"};
            awardMsg = awardMsgList[index];
        } else if (mResult.getRate() <= 99) {
            starCount = 2;
            String[] awardMsgList = {"好声音只属于不懈努力的人", "为自信的歌唱而奋斗", "有质量的练习，将垫起声音的奇迹","要变强，就脚踏实地去练"};
            awardMsg = awardMsgList[index];
        } else {
            String[] awardMsgList = {"伟大，是练出来的", "你的进步远不止这三颗星", "很完美，请继续保持","成功的第一步，就是不放弃"};
            awardMsg = awardMsgList[index];
            starCount = 3;
        }
    }

    protected void setAwardMsg() {
        encourage_string_tv.setText(awardMsg);
    }

    /**
     * 获得历史记录
     */
    protected void getTrainHistory() {
        // The request uses the train id from mTrainInfo, so this is only valid on the fresh path,
        // which is the only caller in initData.
        new TrainData(this).trainHistory(String.valueOf(mTrainInfo.getTrainId()), new TrainData.ITrainHistory() {
            @Override
            public void onSuccess(ArrayList<TrainHistoryResultModel> models) {
                // With more than two records only the first two in server order are appended; with
                // two or fewer the field is replaced by the server list itself, so later code sees
                // size 0, 1 or 2.
                if (models != null && models.size() > 2) {
                    //最多显示2个
                    for (int i = 0; i < 2; i++) {
                        historyResultList.add(models.get(i));
                    }
                } else {
                    historyResultList = models;
                }
                //创建时间从低到高排序
                Collections.sort(historyResultList, new Comparator<TrainHistoryResultModel>() {
                    @Override
                    public int compare(TrainHistoryResultModel model1, TrainHistoryResultModel model2) {
                        return model2.getCreateTime() > model1.getCreateTime() ? -1 : 1;
                    }
                });
                passRateViewBindData();//绑定通过率数据
            }

            @Override
            public void onFailed() {
                // Binding runs on failure too, so the current attempt's row still shows when
                // history cannot be loaded.
                passRateViewBindData();//绑定通过率数据
            }
        });
    }

    /**
     * 绑定通过率数据
     */
    protected void passRateViewBindData() {
        // Stays 0 when the subclass returns null from addThisResult, and row 3 then stays in its
        // layout default state.
        int thisPercent = 0;
        TrainHistoryResultModel thisResultModel = addThisResult();//将本次结果插入集合--子类重写
        if (thisResultModel != null) {
            record_3_layout.setVisibility(View.VISIBLE);
            record_3_time_tv.setText("本次");
            record_3_tv.setText(thisResultModel.getPercent() + "%");
            thisPercent = thisResultModel.getPercent();
        }
        // A null or empty history leaves rows 1 and 2 untouched, so only the current row can be
        // shown.
        if (!CollectionUtils.isEmpty(historyResultList)) {
            switch (historyResultList.size()) {//有几条数据
                case 1://只有1条
                    break;
                // With two records, row 2 shows the newer one and compares it with this attempt.
                // For example, previous 80 and this 60 give row 2 an up arrow and row 3 a down
                // arrow; previous 60 and this 60 show no arrows.
                case 2://有两条
                    //绑定最新一条数据
                    TrainHistoryResultModel resultModel2 = historyResultList.get(1);
                    record_2_layout.setVisibility(View.VISIBLE);
                    record_2_time_tv.setText(TimeUtils.getCommonFormatTime(this, resultModel2.getCreateTime()));
                    int percent2 = resultModel2.getPercent();
                    record_2_tv.setText(percent2 + "%");
                    if (percent2 != thisPercent) {//相等时不显示箭头
                        record_2_flag_tv.setVisibility(View.VISIBLE);
                        record_3_flag_tv.setVisibility(View.VISIBLE);
                        //上次比本次大时上次箭头往上、本次箭头往下，否则相反
                        record_2_flag_tv.setImageResource(percent2 > thisPercent ? R.mipmap.course_result_up : R.mipmap.course_result_down);
                        record_3_flag_tv.setImageResource(percent2 > thisPercent ? R.mipmap.course_result_down : R.mipmap.course_result_up);
                    }
                    break;
                // More than two records hides both history rows and returns before row 1 is bound.
                default:
                    record_2_layout.setVisibility(View.GONE);
                    record_1_layout.setVisibility(View.GONE);
                    return;
            }
            //绑定次新一条数据
            TrainHistoryResultModel resultModel1 = historyResultList.get(0);
            record_1_layout.setVisibility(View.VISIBLE);
            record_1_time_tv.setText(TimeUtils.getCommonFormatTime(this, resultModel1.getCreateTime()));
            int percent1 = resultModel1.getPercent();
            record_1_tv.setText(percent1 + "%");
            // Example: one record at 30 and this attempt at 45 give row 1 a down arrow and row 3
            // an up arrow.
            if (historyResultList.size() == 1&&percent1!=thisPercent) {//仅有一条且不相等时显示箭头
                record_1_flag_tv.setVisibility(View.VISIBLE);
                record_3_flag_tv.setVisibility(View.VISIBLE);
                //上次比本次大时上次箭头往上、本次箭头往下，否则相反
                record_1_flag_tv.setImageResource(percent1 > thisPercent ? R.mipmap.course_result_up : R.mipmap.course_result_down);
                record_3_flag_tv.setImageResource(percent1 > thisPercent ? R.mipmap.course_result_down : R.mipmap.course_result_up);
            }
        }
    }

    /**
     * 设置adapter
     *
     * @param adapter  结果adapter
     * @param listViewHeight 列表的高度
     */
    protected void setAdapter(RecyclerView.Adapter adapter, int listViewHeight) {
        // The height is written straight into the existing layout params, so the list must already
        // have params from the layout; scrolling to the top keeps the header visible after the
        // list grows.
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.getLayoutParams().height = listViewHeight;
        scroll_view.scrollTo(0, 0);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.share_btn://分享
                share();
                break;
            case R.id.i_know_btn://知道了、提交作业
                iKnowClick();
                break;
            // btv_complete is not bound in initViews, so this case fires only if a subclass wires
            // a view with that id to this listener.
            case R.id.btv_complete://完成
                submitPractiseResult();
                break;
            case R.id.close_btn://关闭
                // Confirming closes without any upload or local save, so the attempt is lost;
                // declining leaves the screen as it was.
                new WarningDialog.Builder(this)
                        .setContent("关闭后将不保存练习数据，是否关闭？")
                        .setButtonEnum(WarningDialog.warningButtonEnum.both)
                        .setNegativeText(R.string.no)
                        .setPositiveText(R.string.yes)
                        .setListener(new WarningDialog.IOnWarningDialogListener() {
                            @Override
                            public void onPositiveClick() {
                                //关闭时直接finish，不上传
                                finish();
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
        }
    }

    @Override
    public void onBackPressed() {
        // On the fresh path, back goes through the same submit flow as the button; the screen then
        // closes from a dialog's dismiss listener rather than from the default back handling.
        if (!isFromHistory()) {//不是从历史进来的则提交
            onCompleteResult();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 从历史进入不用再上传
     * @return 从历史进入返回true，否则返回false
     */
    private boolean isFromHistory() {
        // Only a non-empty testId counts, so a present but empty extra is treated as a fresh
        // entry.
        if (!TextUtils.isEmpty(testId)) {//testID有值表示是从历史进来的，可以直接finish了，不用调服务器
            return true;
        } else {
            return false;
        }
    }

    /**
     * 分享
     */
    protected void share() {
        // Only records a click event tagged with the train id; subclasses override it to add the
        // actual sharing.
        clickEvent("countresult_btn_share_click",String.valueOf(trainId));
    }

    /**
     * 知道了/提交作业按钮
     */
    protected void iKnowClick() {
        // Homework (type 2) uploads the recordings first and submits the result only when the
        // upload completes, or at once when none is on disk. Other types submit at once, unless
        // the screen was opened from history.
        if (practiceType == 2) {
            //上传表演录音
            uploadAudio();
        }else{
            // Non-homework types skip the upload step and go straight to the network check and
            // submit.
            if (!isFromHistory()) {//不是从历史进来的则提交
                onCompleteResult();
            } else {
                finish();
            }
        }
    }

    /**
     * 是否是呼吸练习
     * @return 区分是吐纳还是呼吸，吐纳返回false，呼吸返回true
     */
    protected boolean isBreathPractice() {
        // The default false selects the intonation result list in uploadAudio; breath subclasses
        // override it to return true.
        return false;
    }
    /**
     * 上传表演录音
     */
    protected void uploadAudio() {
        // Only recordings whose files still exist on disk are queued; missing files and null
        // entries are skipped silently, and each FileAudio gets the path, its size on disk and 0.
        List<FileAudio> list = new ArrayList<>();
        if (isBreathPractice()) {
            List<CourseBreathPractiseResult> models = mResult.getBreathResultList();
            if (!CollectionUtils.isEmpty(models)) {
                for (CourseBreathPractiseResult model : models) {
                    if (model != null) {
                        File file = new File(model.getAudioPath());
                        if (file != null && file.exists()) {
                            list.add(new FileAudio(model.getAudioPath(), SDCardUtils.getFileSize(model.getAudioPath()), 0));
                        }
                    }
                }
            }
        }else{
            List<CourseIntonationPractiseResult> models = mResult.getIntonationResultList();
            if (!CollectionUtils.isEmpty(models)) {
                for (CourseIntonationPractiseResult model : models) {
                    if (model != null) {
                        File file = new File(model.getAudioPath());
                        if (file != null && file.exists()) {
                            list.add(new FileAudio(model.getAudioPath(), SDCardUtils.getFileSize(model.getAudioPath()), 0));
                        }
                    }
                }
            }
        }
        // An empty queue, for example when no recordings exist, submits immediately without
        // showing the upload dialog.
        if (!CollectionUtils.isEmpty(list)) {
            FileUploadManger.getIns().uploadSongs(this, true, list, new OnUploadListener<List<FileAudio>, JSONObject>() {
                @Override
                public void onWaiting(List<FileAudio> fileAudios) {

                }

                @Override
                public void onStart(List<FileAudio> fileAudio) {
                    // The progress dialog is created only once the upload starts; percentChange
                    // ignores updates that arrive before that.
                    showUploadDialog(getString(R.string.uploading));
                }

                @Override
                public void onPercentChange(List<FileAudio> fileAudios, int percent) {
                    percentChange(percent);
                }

                @Override
                public void onError(List<FileAudio> fileAudios, UploadCodeEnum code) {
                    dismissDialog();
                    // true makes the retry button rerun the whole upload rather than just the
                    // submit.
                    onTrainWorkSubmitFail(true);//上传失败
                }

                @Override
                public void onComplete(List<FileAudio> backList, JSONObject jsonObject) {
                    // The upload dialog is not closed here; it stays up during the submit and is
                    // closed by dismissDialog on its success or offline path.
                    onCompleteResult();
                }
            });
        } else {
            onCompleteResult();
        }
    }

    /**
     * 关闭dialog
     */
    private void dismissDialog() {
        // Closes the dialog through the static JiaoChangDialog call rather than through
        // mUpLoadDialog, so it does not depend on that field being set.
        JiaoChangDialog.closeDialog();
    }

    /**
     * 上传训练结果——失败
     *
     * @param isUploadFail 是否是上传失败
     */
    private void onTrainWorkSubmitFail(final boolean isUploadFail) {
        // The close button is made visible so the user can still leave the screen after a failure,
        // through the discard confirmation.
        close_btn.setVisibility(View.VISIBLE);
        new WarningDialog.Builder(this)
                .setContent("上传失败")
                .setButtonEnum(WarningDialog.warningButtonEnum.both)
                .setNegativeText(R.string.cancel)
                .setPositiveText(R.string.retry)
                .setListener(new WarningDialog.IOnWarningDialogListener() {
                    @Override
                    public void onPositiveClick() {
                        // The flag picks the retry step: true reruns uploadAudio with its file
                        // scan, false reruns only onCompleteResult, including its network check.
                        // Cancel does nothing and leaves the screen open.
                        if (isUploadFail) {
                            uploadAudio();
                        } else {
                            onCompleteResult();
                        }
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

    private void showUploadDialog(String hint) {
        // The dialog cannot be dismissed by touch or back, so it stays until dismissDialog runs,
        // on either error or submit result.
        mUpLoadDialog = new JiaoChangDialog.Builder(this)
                .cancelableOnTouchOutside(false)
                .cancelable(false)
                .dialogEnum(JiaoChangDialog.DialogEnum.UP_LOAD)
                .upLoadHint(hint)
                .build();
        mUpLoadDialog.show();
    }

    /**
     * Null until the first upload start; each new start replaces it with a fresh dialog.
     */
    JiaoChangDialog mUpLoadDialog;

    private void percentChange(int percent) {
        if (mUpLoadDialog != null) {
            mUpLoadDialog.setProgress(percent);
        }
    }


    /**
     * 开始星星动画
     */
    protected void starAnimation() {
        // Guarded so that only the first call animates; later calls do nothing, even if starCount
        // has changed.
        if (isFirstStartAnimation) {
            if (starCount > 0) {//有星星，开始星星动画
                startAnimation(1);
            } else {
                startAnimation(0);//没有星星，直接鼓励词动画
            }
            isFirstStartAnimation = false;
        }
    }

    /**
     * 星星依次缩放出现，之后鼓励词淡入（三颗星时显示全过标志）
     *
     * @param index 指星星或鼓励词文本
     */
    protected void startAnimation(final int index) {
        // Index 0 is the encouragement text, and 1 to 3 are the left, middle and right stars; any
        // other index returns without touching a view.
        final View animatedView;
        switch (index)//创建一个属性动画，第一步判断是第几颗星
        {
            case 0:
                animatedView = encourage_string_tv;
                break;
            case 1:
                animatedView = stars_left_iv;
                break;
            case 2:
                animatedView = stars_middle_iv;
                break;
            case 3:
                animatedView = stars_right_iv;
                break;
            default:
                return;
        }
        animatedView.setVisibility(View.VISIBLE);
        //属性值的渐变动画
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1).setDuration(500);
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The end handler forces the final value of 1, in case the last update frame
                // stopped short of it. The text step ends the chain.
                if (index == 0)//鼓励词的动画
                {
                    animatedView.setAlpha(1f);
                } else {
                    animatedView.setScaleX(1);
                    animatedView.setScaleY(1);
                    // Stars chain upward until index reaches starCount. For example, with
                    // starCount 2 the left star plays, then the middle star, and then the text
                    // fades in; the pass-all flag appears only after the third star.
                    if (index < starCount) {//当前的index小于star数，使用递归动画
                        startAnimation(index + 1);
                    } else {
                        if (starCount == 3) {
                            pass_all_flag.setVisibility(View.VISIBLE);
                        }
                        //如果超过当前星星的个数了递归鼓励词的动画
                        startAnimation(0);
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float alpha = (Float) animation.getAnimatedValue();
                if (index == 0)//鼓励词的淡入动画
                {
                    animatedView.setAlpha(alpha);
                } else {
                    animatedView.setScaleX(alpha);
                    animatedView.setScaleY(alpha);
                }
            }
        });
        valueAnimator.start();


    }



    /**
     * Called by passRateViewBindData after history loads; returning null hides no rows but leaves
     * the current row unfilled and makes thisPercent 0 for the arrow comparisons.
     */
    protected abstract TrainHistoryResultModel addThisResult();


    /**
     * 点击返回练习按钮
     */
    protected void backListen() {
        // Only records the listen click event; any navigation back to the practice is left to
        // subclasses.
        backListenPractiseResult();
    }
    /**
     * 返回听听这次练习事件
     */
    private void backListenPractiseResult() {
        clickEvent("countresult_btn_listen_click",String.valueOf(trainId));
    }

    /**
     * 完成按钮点击事件
     */
    protected void submitPractiseResult() {
        // Logs the click, then takes the same network check and submit path as back.
        clickEvent("countresult_btn_done_click",String.valueOf(trainId));
        onCompleteResult();
    }


    @Override
    protected String buildTalkingDataName() {
        // For example, trainId 12 yields "page_course12_result"; on history entry trainId stays 0,
        // since receiveParam sets it only on the fresh path.
        return "page_course" + trainId + "_result";
    }


    /**
     * 当天练习完成
     */
    private void onCompleteResult() {
        // With no network, homework shows the retry dialog and saves nothing locally, while other
        // types go to updateFailed, which stores the result offline.
        if (NetworkUtils.getNetWorkState() == NetworkUtils.NetWorkEnum.NETWORK_UNAVAILABLE) {
            if (practiceType == 2) {
                onTrainWorkSubmitFail(false);//作业提交失败
                return;
            }
            updateFailed();
        } else {
            submitResult();
        }
    }

    /**
     * 提交训练结果
     */
    private void submitResult() {
        // The values are copied into mResult before the request, so the row later written to the
        // local database carries the same star count, message and plan fields that were sent.
        mResult.setStarCount(starCount);
        mResult.setAwardMsg(awardMsg);
        mResult.setPlanDate(planDate);
        mResult.setInstanceId(instanceId);
        mResult.setGroupId(groupId);
        mResult.setOrdinal(ordinal);

        // 提交训练结果
        TrainData data = new TrainData(this);
        // Course type 0 sends the breath log; any other value sends the intonation log. The same
        // test picks the table used for the local insert.
        data.saveTrainResult(mTrainInfo.getTrainId(),
                mResult.getTrainingTime(),
                mResult.getCourseType() == 0 ? mResult.getBreathResultTrainLog() : mResult.getIntonationResultTrainLog(),
                starCount,
                awardMsg,
                practiceType,
                planDate,
                instanceId,
                groupId,
                ordinal,
                new TrainData.ISaveResultListener() {
                    @Override
                    public void onResult(boolean isSuccess, final JSONObject jsonObject, int errorCode, boolean isFilterError) {
                        if (isSuccess) {
                            dismissDialog();//关闭dialog
                            // The local insert runs on a background task, after the server's
                            // "testId" has been copied into mResult as its server id; homework
                            // results are never stored locally here.
                            if (practiceType != 2) {//不是作业时在后台保存到本地数据库
                                new Task(2,
                                        new ITaskHandler() {
                                            @Override
                                            public void handler(Task task, int state, Object[] objects) {
                                                mResult.setServerId(JsonUtils.getString(jsonObject, "testId"));
                                                if (mResult.getCourseType() == 0) {
                                                    new CourseResultDao().insertBreathCourse(mResult);
                                                } else {
                                                    new CourseResultDao().insertIntonationCourse(mResult);
                                                }
                                            }
                                        }).postToBackground();
                            }
                            // The plan event is sent only when both the instance id is non-empty
                            // and planDate is positive; the homework event instead carries the
                            // server testId with the star count.
                            if (!TextUtils.isEmpty(instanceId) && planDate > 0) {//新练习模块，通知练习完成
                                EventProxy.notifyEvent(IEventConstant.EVENT_HOME_PLAN_PRACTISE_COMPLETE, instanceId, starCount);
                            }
                            if (practiceType == 2) {
                                EventProxy.notifyEvent(IEventConstant.EVENT_WORK_PRACTICE_COMPLETED, JsonUtils.getString(jsonObject, "testId"), starCount);
                            }
                            // The screen finishes only when this success dialog is dismissed, and
                            // touching outside cannot dismiss it.
                            new WarningDialog.Builder(BasePracticeResultActivity.this)
                                    .setIconEnum(WarningDialog.warningIconEnum.success)
                                    .setContent(R.string.course_breath_result_submit_success)
                                    .setButtonEnum(WarningDialog.warningButtonEnum.single)
                                    .isDismissOnTouchOutside(false)
                                    .setPositiveText(R.string.course_breath_result_submit_success_positive)
                                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            finish();
                                        }
                                    })
                                    .build().show();

                        } else {
                            // When the framework has already handled the error, nothing happens
                            // here: no dialog, no offline save, and the screen stays open.
                            if (!isFilterError) {//错误未被框架处理
                                if (practiceType == 2) {
                                    onTrainWorkSubmitFail(false);//作业提交失败
                                    return;
                                }
                                updateFailed();
                            }
                        }
                    }
                });
    }

    /**
     * 离线成功Dialog
     */
    private void updateFailed() {
        // The offline result is written in the dismiss listener, on the UI thread, only after the
        // user closes the dialog; upload status 3 is set on mResult before the insert, and the
        // screen finishes right after.
        dismissDialog();//关闭dialog
        new WarningDialog.Builder(BasePracticeResultActivity.this)
                .setIconEnum(WarningDialog.warningIconEnum.warning)
                .setContent(R.string.course_breath_result_offline_success)
                .setButtonEnum(WarningDialog.warningButtonEnum.single)
                .isDismissOnTouchOutside(false)
                .setPositiveText(R.string.course_breath_result_submit_success_positive)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mResult.setUploadStatus(3);
                        if (mResult.getCourseType() == 0) {
                            new CourseResultDao().insertBreathCourse(mResult);
                        } else {
                            new CourseResultDao().insertIntonationCourse(mResult);
                        }
                        finish();
                    }
                })
                .build().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When an activity launched with request code 512 returns RESULT_OK, this screen closes as
        // well; other codes and results are left to the superclass.
        if (resultCode == RESULT_OK && requestCode == 512) {
            finish();
        }
    }

}
