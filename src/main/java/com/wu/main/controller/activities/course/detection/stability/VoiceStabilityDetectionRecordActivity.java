/*
 * Shows a user's history of breath-stability check records and lets them browse, replay and share
 * a single record. initViews binds the views and keeps the content hidden; initData then requests
 * the records for userId, fills list and builds the horizontal adapter. Each selection the adapter
 * reports lands in onChecked, which stores the record in info, refreshes the detail card and
 * highlights the best and earliest buttons. The click handlers and the slide animation's end
 * callback all read that shared info field. The best and earliest buttons ask the adapter for a
 * position, and moveToPosition scrolls it to the middle of the list.
 */
package com.wu.main.controller.activities.course.detection.stability;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.igexin.sdk.GTServiceManager;
import com.dravoza.haochang.tools.others.DipPxConversion;
import com.dravoza.haochang.utils.JsonUtils;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.config.AppConfig;
import com.wu.main.app.utils.ShareUtils;
import com.wu.main.app.utils.TimeUtils;
import com.wu.main.controller.activities.course.back_listen.PlayStabilityViewActivity;
import com.wu.main.controller.activities.course.detection.BaseDetectionActivity;
import com.wu.main.controller.adapters.detection.VoiceStabilityDetectionRecordAdapter;
import com.wu.main.model.data.detection.CheckData;
import com.wu.main.model.info.detection.BaseDetectionRecordInfo;
import com.wu.main.model.info.detection.stability.StabilityCheckRecordInfo;
import com.wu.main.model.info.share.ResultShareInfo;
import com.wu.main.model.info.share.ShareType;
import com.wu.main.model.info.share.detection.StabilityCheckResultShareInfo;
import com.dravoza.haochang.widget.textview.NumberTextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功  能：稳定性检测历史记录
 */
public class VoiceStabilityDetectionRecordActivity extends BaseActivity{
    /**
     * Taken from the "userId" intent extra; it is 0 when the extra is absent.
     */
    private int userId;

    private View backgroundView;
    private NumberTextView score_100_tv, time_tv;
    private BaseTextView score_tv, record_num_tv, earliest_btn, best_btn;
    private View line_layout, blankHintView, bottom_layout, best_iv, flash_best_iv, content_layout;
    private View item_layout, item_flash_layout;
    private NumberTextView flash_time_tv;
    private BaseTextView flash_score_tv;
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private VoiceStabilityDetectionRecordAdapter adapter;
    private View play_iv, share_iv;
    /**
     * Pixel height handed to the adapter, derived from the list height once the records arrive.
     */
    private int height;
    private TranslateAnimation animationForeground, animationBackground;
    /**
     * Length in milliseconds of both slide animations on the detail card.
     */
    private final int DURATION = 500;

    /**
     * Cleared and refilled on each successful load, then handed as the same instance to the
     * adapter.
     */
    private final ArrayList<BaseDetectionRecordInfo> list = new ArrayList<>();
    /**
     * The record most recently reported by the adapter; null until the first selection, so play
     * and share check it first.
     */
    private StabilityCheckRecordInfo info;

    @Override
    protected void receiveParam() {
        super.receiveParam();
        // A missing extra falls back to 0, and that 0 is still sent in the record request.
        userId = getIntent().getIntExtra("userId",0);
    }

    @Override
    protected void initViews() {
        super.initViews();

        setContentView(R.layout.layout_voice_stability_detection_record);

        backgroundView = findViewById(R.id.backgroundView);
        score_100_tv = (NumberTextView) findViewById(R.id.score_100_tv);
        line_layout = findViewById(R.id.line_layout);
        record_num_tv = (BaseTextView) findViewById(R.id.record_num_tv);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        blankHintView = findViewById(R.id.blankHintView);
        bottom_layout = findViewById(R.id.bottom_layout);
        content_layout = findViewById(R.id.content_layout);
        best_btn = (BaseTextView) findViewById(R.id.best_btn);
        earliest_btn = (BaseTextView) findViewById(R.id.earliest_btn);
        findViewById(R.id.best_layout).setOnClickListener(this);
        findViewById(R.id.earliest_layout).setOnClickListener(this);

        linearLayoutManager = new LinearLayoutManager(GTServiceManager.context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        time_tv = (NumberTextView) findViewById(R.id.time_tv);
        score_tv = (BaseTextView) findViewById(R.id.score_tv);
        best_iv = findViewById(R.id.best_iv);
        flash_time_tv = (NumberTextView) findViewById(R.id.flash_time_tv);
        flash_score_tv = (BaseTextView) findViewById(R.id.flash_score_tv);
        flash_best_iv = findViewById(R.id.flash_best_iv);

        item_layout = findViewById(R.id.item_layout);
        item_flash_layout = findViewById(R.id.item_flash_layout);

        play_iv = findViewById(R.id.play_iv);
        play_iv.setOnClickListener(this);
        share_iv = findViewById(R.id.share_iv);
        share_iv.setOnClickListener(this);

        // INVISIBLE rather than GONE keeps these views in layout, so their heights can be read in
        // the load callback before they are shown.
        bottom_layout.setVisibility(View.INVISIBLE);
        content_layout.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initData() {
        super.initData();
        CheckData checkData = new CheckData(this);
        checkData.getCheckRecord(userId, BaseDetectionActivity.DetectionTypeEnum.BREATH_STABILITY.getCheckId(), new CheckData.ICheckResultListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                content_layout.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) line_layout.getLayoutParams();
                // Both margins are half the score label's height minus 0.5 dp converted to pixels;
                // a 40 px label at density 2 gives 20 - 1 = 19 px.
                params.bottomMargin = (score_100_tv.getHeight() / 2) - DipPxConversion.dip2px(VoiceStabilityDetectionRecordActivity.this, 0.5F);
                params.topMargin = (score_100_tv.getHeight() / 2) - DipPxConversion.dip2px(VoiceStabilityDetectionRecordActivity.this, 0.5F);

                JSONArray jsonArray = JsonUtils.getJSONArray(jsonObject, "stabilityCheck");
                // A null or empty "stabilityCheck" array takes the else branch, which shows only
                // the blank hint.
                if (jsonArray != null && jsonArray.length() != 0) {
                    blankHintView.setVisibility(View.GONE);
                    backgroundView.setVisibility(View.VISIBLE);
                    content_layout.setVisibility(View.VISIBLE);
                    bottom_layout.setVisibility(View.VISIBLE);

                    // Clearing first stops a repeated load from appending duplicate records.
                    list.clear();
                    JSONObject json;
                    int size = jsonArray.length();
                    for (int i = 0; i < size; i++) {
                        json = (JSONObject) jsonArray.opt(i);
                        list.add(new StabilityCheckRecordInfo(json));
                    }
                    //组装展示历史记录数据
                    record_num_tv.setText(VoiceStabilityDetectionRecordActivity.this.getString(R.string.detection_gamut_record_num, (list.size() - 2 > 0 ? list.size() - 2 : 0)));
                    // Height is the list height minus 42 dp, minus 55 dp, minus the score label
                    // plus 1 dp. At density 2 with a 600 px list and a 40 px label that is 600 -
                    // 84 - 110 - 42 = 364 px.
                    height = recyclerView.getHeight() - DipPxConversion.dip2px(VoiceStabilityDetectionRecordActivity.this, 42.0F) - DipPxConversion.dip2px(VoiceStabilityDetectionRecordActivity.this, 55.0F) - (score_100_tv.getHeight() + DipPxConversion.dip2px(VoiceStabilityDetectionRecordActivity.this, 1.0F));
                    // Built here rather than in initViews because the animations read the item
                    // layouts' measured heights.
                    initAnim();
                    adapter = new VoiceStabilityDetectionRecordAdapter(VoiceStabilityDetectionRecordActivity.this, list, height, new VoiceStabilityDetectionRecordAdapter.IOnRecordCheckListener() {
                        @Override
                        public void onChecked(BaseDetectionRecordInfo info, int position, boolean isBest, boolean isEarliest) {
                            if (info != null) {
                                // Stored before any animation starts, because the background
                                // animation's end callback reads this field.
                                VoiceStabilityDetectionRecordActivity.this.info = (StabilityCheckRecordInfo) info;
                                time_tv.setText(TimeUtils.getTime(info.getCreateTime(), TimeUtils.TIMETYPE.slashes_MM_dd_HH_mm));
                                score_tv.setText(info.getScore() + "分");
                                best_iv.setVisibility(isBest ? View.VISIBLE : View.INVISIBLE);

                                // The flash card is empty only on the first selection, so it is
                                // filled directly with no animation. Later selections slide the
                                // old card out and the new one in, and the flash card is refreshed
                                // when that slide ends.
                                if (TextUtils.isEmpty(flash_time_tv.getText())) {
                                    flash_time_tv.setText(TimeUtils.getTime(info.getCreateTime(), TimeUtils.TIMETYPE.slashes_MM_dd_HH_mm));
                                    flash_score_tv.setText(info.getScore() + "分");
                                    flash_best_iv.setVisibility(isBest ? View.VISIBLE : View.INVISIBLE);
                                } else {
                                    item_flash_layout.startAnimation(animationBackground);
                                    item_layout.startAnimation(animationForeground);
                                }

                                // Play is shown only when the record has a sound path.
                                if (TextUtils.isEmpty(((StabilityCheckRecordInfo) info).getSound())) {
                                    play_iv.setVisibility(View.GONE);
                                } else {
                                    play_iv.setVisibility(View.VISIBLE);
                                }

                                // Share stays INVISIBLE without a data file, and onClick also
                                // checks that visibility before sharing.
                                if (TextUtils.isEmpty(VoiceStabilityDetectionRecordActivity.this.info.getDataFile())) {
                                    share_iv.setVisibility(View.INVISIBLE);
                                } else {
                                    share_iv.setVisibility(View.VISIBLE);
                                }
                            }
                            // Button styling runs even when info is null: the main colour marks
                            // the flag that is true and the rest revert to the plain style.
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
                        }
                    });
                    recyclerView.setAdapter(adapter);
                    // Opens on the last item of the adapter.
                    recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                } else {
                    blankHintView.setVisibility(View.VISIBLE);
                    backgroundView.setVisibility(View.GONE);
                    content_layout.setVisibility(View.GONE);
                    bottom_layout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(int errno, String errMsg, boolean isHandledInFramework) {

            }
        });
    }

    /**
     * Foreground moves item_layout from one layout-height above down to its place. Background
     * moves item_flash_layout from its place up by its own height. Both run for DURATION.
     */
    private void initAnim() {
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
                // When the slide-out ends, the flash card copies the current record, so it already
                // holds the right values for the next slide.
                flash_time_tv.setText(TimeUtils.getTime(info.getCreateTime(), TimeUtils.TIMETYPE.slashes_MM_dd_HH_mm));
                flash_score_tv.setText(info.getScore() + "分");
                // Copies the best badge's visibility, which onChecked has just set for the current
                // record.
                flash_best_iv.setVisibility(best_iv.getVisibility());
            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.play_iv:
                if (info != null) {
                    // Sound and data-file paths go through AppConfig.getDownloadUrl, and an empty
                    // string is passed as the last argument.
                    PlayStabilityViewActivity.open(VoiceStabilityDetectionRecordActivity.this, AppConfig.getDownloadUrl(info.getSound()), AppConfig.getDownloadUrl(info.getDataFile()), "");
                }
                break;
            case R.id.share_iv:
                // The visibility check matches onChecked, which hides share when the record has no
                // data file.
                if(v.getVisibility() == View.VISIBLE && info != null){
                    // The best flag comes from whether the best badge is currently visible rather
                    // than from the adapter.
                    StabilityCheckResultShareInfo detectionShareInfo = new StabilityCheckResultShareInfo(info.getCheckLogId(), best_iv.getVisibility() == View.VISIBLE, "" + info.getScore(), info.getScore(), false, info.getScoreScale(), true, info.getDataFile());
                    ResultShareInfo shareInfo = new ResultShareInfo(detectionShareInfo, ShareType.Stability);
                    ShareUtils.getInstance(VoiceStabilityDetectionRecordActivity.this).shareInfo(shareInfo);
                }
                break;
            case R.id.best_layout:
                if(adapter != null) {
                    // A negative position from the adapter means there is nothing to scroll to.
                    int position = adapter.onBestButtonClick();
                    if (position >= 0){
                        moveToPosition(position);
                    }
                }
                break;
            case R.id.earliest_layout:
                if(adapter != null){
                    int position = adapter.onEarliestButtonClick();
                    if(position >= 0){
                        moveToPosition(position);
                    }
                }
                break;
        }

    }

    /**
     * Treats every item as 50 dp wide and scrolls so the target item's centre (start plus 25 dp)
     * lines up with the list's centre.
     */
    private void moveToPosition(int position) {
        int firstPosition = linearLayoutManager.findFirstVisibleItemPosition();
        // The left edge of the first attached child is the offset of firstPosition from the list's
        // edge.
        int left = recyclerView.getChildAt(0).getLeft();
        // Example at density 2: target 10, first visible 4, left -30, width 720 gives 6*100 - 30 +
        // 50 - 360 = 260 px to the right.
        float spaceX = (position - firstPosition) * DipPxConversion.dip2px(this, 50.0F) + left + DipPxConversion.dip2px(this, 25F) - recyclerView.getWidth() / 2.0F;
        recyclerView.smoothScrollBy((int) spaceX, 0);
    }

    /**
     * 重写此方法，自定义统计活动名称
     */
    @Override
    protected String buildTalkingDataName() {
        // With a check id of 3, for example, this yields "page_test3_history".
        return "page_test" + BaseDetectionActivity.DetectionTypeEnum.BREATH_STABILITY.getCheckId() + "_history";
    }
}
