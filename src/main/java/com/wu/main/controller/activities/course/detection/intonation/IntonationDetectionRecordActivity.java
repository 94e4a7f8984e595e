/*
 * Shows one user's history of intonation tests. A horizontal strip lists the records, and a detail
 * panel shows the chosen record's time, score, best mark and result chart. The base class hooks
 * run in order: receiveParam reads the user id, initViews binds the views and listeners, and
 * initData loads the records, whose success callback fills recordInfoList and calls bindData.
 * bindData builds the adapter, and its selection callback sets recordInfo, which the play, share
 * and animation-end handlers read. Two stacked panels, the main one and a "flash" copy, slide
 * against each other so each new selection animates in.
 */
package com.wu.main.controller.activities.course.detection.intonation;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.igexin.sdk.GTServiceManager;
import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.tools.others.DipPxConversion;
import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.config.AppConfig;
import com.wu.main.app.utils.ShareUtils;
import com.wu.main.app.utils.TimeUtils;
import com.wu.main.controller.activities.ask.QAPlayAudioActivity;
import com.wu.main.controller.activities.course.detection.BaseDetectionActivity;
import com.wu.main.controller.adapters.detection.VoiceStabilityDetectionRecordAdapter;
import com.wu.main.model.data.detection.CheckData;
import com.wu.main.model.info.detection.BaseDetectionRecordInfo;
import com.wu.main.model.info.detection.intonation.IntonationRecordInfo;
import com.wu.main.model.info.share.ResultShareInfo;
import com.wu.main.model.info.share.ShareType;
import com.wu.main.model.info.share.detection.IntonationDetectionRecordShareInfo;
import com.dravoza.haochang.widget.textview.NumberTextView;
import com.wu.main.widget.view.intonation.IntonationTestResultView;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class IntonationDetectionRecordActivity extends BaseActivity {
    private View item_layout, item_flash_layout, line_layout, content_layout, bottom_layout;
    private BaseTextView best_btn, earliest_btn,mBtvRecordNum;
    private View best_iv, flash_best_iv, play_iv, share_iv, empty_layout;
    private NumberTextView time_tv, flash_time_tv,score_100_tv;
    private BaseTextView score_tv, flash_score_tv;
    private RecyclerView recyclerView;
    /**
     * resultItemView belongs to the main panel and flash_resultItemView to the flash panel;
     * onChecked and the animation listener keep them showing the same record once an animation
     * ends.
     */
    private IntonationTestResultView resultItemView, flash_resultItemView;
    private VoiceStabilityDetectionRecordAdapter mRecordAdapter;
    /**
     * Both are built by initAnim from panel heights. Foreground moves the main panel from one
     * panel height above down to its place, and background moves the flash panel up by its own
     * height.
     */
    private TranslateAnimation animationForeground, animationBackground;
    /**
     * Length of each slide animation in milliseconds.
     */
    private final int DURATION = 500;
    private ArrayList<IntonationRecordInfo> recordInfoList = new ArrayList<>();
    /**
     * The selected record, set only in onChecked. The play, share and animation-end code reads it,
     * so those paths need a selection to have happened first.
     */
    private IntonationRecordInfo recordInfo;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Taken from the "userId" intent extra, and 0 when the extra is absent.
     */
    private int userId;
    private OnBaseClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            switch (v.getId()) {
                case R.id.play_iv:
                    // The play button can only be pressed for a record with a sound path, because
                    // onChecked hides it when the path is empty.
                    QAPlayAudioActivity.open(IntonationDetectionRecordActivity.this, AppConfig.getDownloadUrl(recordInfo.getSound()));
                    break;
                case R.id.share_iv:
                    // The best flag comes from best_iv's visibility, which onChecked sets from
                    // isBest. The score is passed both as text and as a number.
                    IntonationDetectionRecordShareInfo mShareResultInfo = new IntonationDetectionRecordShareInfo(recordInfo.getCheckLogId(), best_iv.getVisibility() == View.VISIBLE, recordInfo.getScore()+"", recordInfo.getScore(), false, recordInfo.getScoreScale(), recordInfo.getDataResultInfoList());
                    ResultShareInfo shareInfo = new ResultShareInfo(mShareResultInfo, ShareType.Intonation);
                    ShareUtils.getInstance(IntonationDetectionRecordActivity.this).shareInfo(shareInfo);
                    break;
                case R.id.best_layout:
                    if (mRecordAdapter != null) {
                        // The adapter returns the position it picked. Only a non-negative position
                        // is scrolled to, and the same rule holds for the earliest button.
                        int position = mRecordAdapter.onBestButtonClick();
                        if (position >= 0) {
                            moveToPosition(position);
                        }
                    }
                    break;
                case R.id.earliest_layout:
                    if (mRecordAdapter != null) {
                        int position = mRecordAdapter.onEarliestButtonClick();
                        if (position >= 0) {
                            moveToPosition(position);
                        }
                    }
                    break;
                default:break;
            }
        }
    };

    @Override
    protected void receiveParam() {
        super.receiveParam();
        userId = getIntent().getIntExtra("userId", 0);
    }

    @Override
    protected void initViews() {
        super.initViews();
        this.setContentView(R.layout.layout_detection_intonation_record_layout);
        item_layout = findViewById(R.id.item_layout);
        item_flash_layout = findViewById(R.id.item_flash_layout);
        score_100_tv = (NumberTextView) findViewById(R.id.score_100_tv);
        empty_layout = findViewById(R.id.empty_layout);
        line_layout = findViewById(R.id.line_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        bottom_layout = findViewById(R.id.bottom_layout);
        content_layout = findViewById(R.id.content_layout);
        mBtvRecordNum = (BaseTextView) findViewById(R.id.btv_record_num);
        best_btn = (BaseTextView) findViewById(R.id.best_btn);
        earliest_btn = (BaseTextView) findViewById(R.id.earliest_btn);
        best_iv = findViewById(R.id.best_iv);
        flash_best_iv = findViewById(R.id.best_flash_iv);
        findViewById(R.id.best_layout).setOnClickListener(mClickListener);
        findViewById(R.id.earliest_layout).setOnClickListener(mClickListener);
        play_iv = findViewById(R.id.play_iv);
        play_iv.setOnClickListener(mClickListener);
        share_iv = findViewById(R.id.share_iv);
        share_iv.setOnClickListener(mClickListener);
        resultItemView = (IntonationTestResultView) findViewById(R.id.intonation_result_view);
        flash_resultItemView = (IntonationTestResultView) findViewById(R.id.intonation_flash_result_view);
        // The layout manager is kept in a field because moveToPosition asks it for the first
        // visible item.
        linearLayoutManager = new LinearLayoutManager(GTServiceManager.context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        time_tv = (NumberTextView) findViewById(R.id.time_tv);
        flash_time_tv = (NumberTextView) findViewById(R.id.time_flash_tv);
        score_tv = (BaseTextView) findViewById(R.id.score_tv);
        flash_score_tv = (BaseTextView) findViewById(R.id.score_flash_tv);
    }

    @Override
    protected void initData() {
        super.initData();
        CheckData checkData = new CheckData(this);
        // Records are requested for the intonation check id. onError does nothing, so a failed
        // request leaves the layout as it was inflated.
        checkData.getCheckRecord(userId, BaseDetectionActivity.DetectionTypeEnum.INTONATION.getCheckId(), new CheckData.ICheckResultListener() {
            @Override
            public void onSuccess(JSONObject json) {
                JSONArray jsonArray = json.optJSONArray("intonationCheck");
                // When the "intonationCheck" array is missing, the list is left as it is and
                // bindData is not called. Clearing first means a repeated load replaces the
                // records and does not append to them.
                if (jsonArray != null) {
                    recordInfoList.clear();
                    for (int i = 0, length = jsonArray.length(); i < length; i++) {
                        recordInfoList.add(new IntonationRecordInfo(jsonArray.optJSONObject(i)));
                    }
                    bindData();
                }
            }

            @Override
            public void onError(int errno, String errMsg, boolean isHandledInFramework) {

            }
        });
    }

    private void bindData() {
        // With no records, only the empty layout is shown and no adapter is created.
        if (CollectionUtils.isEmpty(recordInfoList)) {
            content_layout.setVisibility(View.GONE);
            bottom_layout.setVisibility(View.GONE);
            empty_layout.setVisibility(View.VISIBLE);
        } else {
            content_layout.setVisibility(View.VISIBLE);
            bottom_layout.setVisibility(View.VISIBLE);
            empty_layout.setVisibility(View.GONE);
            mBtvRecordNum.setVisibility(View.VISIBLE);
            // The count shown is the list size minus two. For example, 7 records display as 5,
            // formatted with the device locale.
            mBtvRecordNum.setText(String.format(Locale.getDefault(),getString(R.string.detection_intonation_record_num),recordInfoList.size()-2));
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) line_layout.getLayoutParams();
            // Each margin is half the height of score_100_tv less 0.5dp, which centres the line on
            // that label. With a 40px label and 0.5dp equal to 1px, both margins are 19px. This
            // relies on the views having been measured, because getHeight() is 0 before layout.
            layoutParams.bottomMargin = score_100_tv.getHeight() / 2 - DipPxConversion.dip2px(this, 0.5f);
            layoutParams.topMargin = score_100_tv.getHeight() / 2 - DipPxConversion.dip2px(this, 0.5f);
            // The size given to the adapter is the recycler height minus 42dp, 55dp, and the label
            // height plus 1dp. At density 2 with a 400px recycler and a 40px label, that is 400 -
            // 84 - 110 - 42 = 164px.
            final int mWidth = recyclerView.getHeight() - DipPxConversion.dip2px(this, 42.0f) - DipPxConversion.dip2px(this, 55.0f) - (score_100_tv.getHeight()+DipPxConversion.dip2px(this,1.0f));
            // The animations are created here, not in initViews, because they capture panel
            // heights that only exist after layout.
            initAnim();
            mRecordAdapter = new VoiceStabilityDetectionRecordAdapter(this, recordInfoList, mWidth , new VoiceStabilityDetectionRecordAdapter.IOnRecordCheckListener() {
                @Override
                public void onChecked(BaseDetectionRecordInfo info, int position, boolean isBest, boolean isEarliest) {
                    // A null record is ignored, leaving the panels and recordInfo unchanged.
                    if(info != null){
                        recordInfo = (IntonationRecordInfo) info;
                        time_tv.setText(TimeUtils.getTime(info.getCreateTime(), TimeUtils.TIMETYPE.slashes_MM_dd_HH_mm));
                        // The score is shown followed by the "分" suffix.
                        score_tv.setText(info.getScore() + "分");
                        best_iv.setVisibility(isBest ? View.VISIBLE : View.GONE);
                        resultItemView.setResultInfo(recordInfo.getDataResultInfoList());

                        if (TextUtils.isEmpty(recordInfo.getSound())) {
                            play_iv.setVisibility(View.GONE);
                        } else {
                            play_iv.setVisibility(View.VISIBLE);
                        }
                        // Each button gets the main colour frame when the selected record is the
                        // best or the earliest, and the plain black frame otherwise.
                        if (isBest) {
                            best_btn.setTextColor(getResources().getColor(R.color.maincolor));
                            best_btn.setBackgroundResource(R.drawable.shape_maincolor_corner_frame);
                        } else {
                            best_btn.setTextColor(getResources().getColor(R.color.black_small));
                            best_btn.setBackgroundResource(R.drawable.shape_black_normal_corner_frame);
                        }
                        if (isEarliest) {
                            earliest_btn.setTextColor(getResources().getColor(R.color.maincolor));
                            earliest_btn.setBackgroundResource(R.drawable.shape_maincolor_corner_frame);
                        } else {
                            earliest_btn.setTextColor(getResources().getColor(R.color.black_small));
                            earliest_btn.setBackgroundResource(R.drawable.shape_black_normal_corner_frame);
                        }
                        // On the first selection the flash panel is still empty, so it is filled
                        // directly with no animation. Later selections start both slides, and the
                        // flash panel keeps the previous record until the background slide ends.
                        if (TextUtils.isEmpty(flash_time_tv.getText())) {
                            flash_time_tv.setText(TimeUtils.getTime(info.getCreateTime(), TimeUtils.TIMETYPE.slashes_MM_dd_HH_mm));
                            flash_score_tv.setText(info.getScore() + "分");
                            flash_best_iv.setVisibility(isBest ? View.VISIBLE : View.GONE);
                            flash_resultItemView.setResultInfo(recordInfo.getDataResultInfoList());
                        } else {
                            item_flash_layout.startAnimation(animationBackground);
                            item_layout.startAnimation(animationForeground);
                        }
                    }
                }
            });
            recyclerView.setAdapter(mRecordAdapter);
            // The list starts scrolled to its last item, and this adapter is the one the best and
            // earliest buttons query.
            recyclerView.scrollToPosition(mRecordAdapter.getItemCount() - 1);
        }
    }

    private void initAnim() {
        // Heights are read once, so a panel that later changes height keeps the old slide
        // distance.
        animationForeground = new TranslateAnimation(0, 0, -item_layout.getHeight(), 0);
        animationForeground.setDuration(DURATION);
        animationBackground = new TranslateAnimation(0, 0, 0, -item_flash_layout.getHeight());
        animationBackground.setDuration(DURATION);
        animationBackground.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // When the flash panel finishes sliding out, it is refilled with the now-current
                // record. Its best mark copies best_iv, so the two panels match.
                flash_time_tv.setText(TimeUtils.getTime(recordInfo.getCreateTime(), TimeUtils.TIMETYPE.slashes_MM_dd_HH_mm));
                flash_score_tv.setText(recordInfo.getScore() + "");
                flash_best_iv.setVisibility(best_iv.getVisibility());
                flash_resultItemView.setResultInfo(recordInfo.getDataResultInfoList());
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void moveToPosition(int position) {
        int firstItem = linearLayoutManager.findFirstVisibleItemPosition();
        // This reads the first child's left edge, so the list must have at least one child on
        // screen.
        int left = recyclerView.getChildAt(0).getLeft();
        // The sum treats each item as 50dp wide and centres the target item's midpoint, 25dp in,
        // on the list. At density 2 with left -20, first item 3, target 6 and width 720: -20 + 300
        // + 50 - 360 = -30, so the list scrolls 30px left.
        float spaceX = left + (position - firstItem) * DipPxConversion.dip2px(this, 50) + DipPxConversion.dip2px(this, 25) - recyclerView.getWidth() / 2f;
        recyclerView.smoothScrollBy((int) spaceX, 0);
    }

    @Override
    protected String buildTalkingDataName() {
        // The page name is built from the intonation check id between "page_test" and "_history".
        return "page_test" + BaseDetectionActivity.DetectionTypeEnum.INTONATION.getCheckId() + "_history";
    }
}
