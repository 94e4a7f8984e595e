/*
 * Shows the stored result of one practice run identified by the "testId" extra. initData fetches
 * the log detail through PracticeData and, on success, fills inherited fields, stars, award text
 * and a per-attempt list for breath or intonation training, then shows the pass rate.
 * getResultRate derives that rate from the same detail, and share builds a share payload from it,
 * so share depends on a completed load. A failed fetch leaves the screen as it was.
 */
package com.wu.main.controller.activities.course.practise;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dravoza.haochang.tools.others.DipPxConversion;
import com.wu.main.R;
import com.wu.main.app.config.DeviceConfig;
import com.wu.main.app.utils.ShareUtils;
import com.wu.main.controller.activities.course.back_listen.PlayOscillogramActivity;
import com.wu.main.controller.activities.course.back_listen.PlayVoiceRangeViewActivity;
import com.wu.main.controller.adapters.course.PracticeBreathResultAdapter;
import com.wu.main.controller.adapters.course.PracticeIntonationResultAdapter;
import com.wu.main.entity.course.CourseBreathPractiseResult;
import com.wu.main.entity.course.CourseIntonationPractiseResult;
import com.wu.main.model.data.user.PracticeData;
import com.wu.main.model.info.course.TrainHistoryResultModel;
import com.wu.main.model.info.share.ResultShareInfo;
import com.wu.main.model.info.share.ShareType;
import com.wu.main.model.info.share.practice.BasePracticeResultShareInfo;
import com.wu.main.model.info.user.history.BreathTest;
import com.wu.main.model.info.user.history.IntonationTest;
import com.wu.main.model.info.user.history.TrainLogDetailInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 练习成绩
 */
public class PracticeResultActivity extends BasePracticeResultActivity {

    private PracticeBreathResultAdapter breathAdapter;
    private PracticeIntonationResultAdapter intonationAdapter;

    private TrainLogDetailInfo mTrainLogDetailInfo;

    /**
     * Percentage of attempts that met the standard, 0 to 100, written by getResultRate and used by
     * rate_tv and the share payloads.
     */
    private int resultRate;

    private String testId;


    @Override
    protected void receiveParam() {
        super.receiveParam();

        Intent intent = getIntent();
        testId = intent.getStringExtra("testId");
        // trainName is an inherited field; it is taken from the intent here and later placed in
        // the share payload.
        trainName = intent.getStringExtra("trainName");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        super.initViews();
    }

    @Override
    protected void initData() {
        PracticeData data = new PracticeData();
        data.getTrainLogDetail(this, testId, new PracticeData.IOnPracticeResultListener() {
            @Override
            public void onSuccess(TrainLogDetailInfo detailInfo) {

                if (detailInfo != null) {
                    // Splits the screen width, less large padding on both sides, into six columns;
                    // for example 1080 px wide with 30 px padding gives (1080 - 60) / 6 = 170 px
                    // per item.
                    int itemWidth = (DeviceConfig.displayWidthPixels() - getResources().getDimensionPixelOffset(R.dimen.padding_large) * 2) / 6;
                    mTrainLogDetailInfo = detailInfo;
                    trainId = mTrainLogDetailInfo.getTrainId();
                    // These assignments fill inherited fields that showStars, setAwardMsg and the
                    // share methods read, so they must come before those calls.
                    recommendLessonList = mTrainLogDetailInfo.getCorrelationLesson();
                    starCount = detailInfo.getStar();
                    awardMsg = detailInfo.getAwardMsg();
                    lessonListCount = mTrainLogDetailInfo.getCorrelationLesson().size();

                    showStars();
                    setAwardMsg();

                    switch (mTrainLogDetailInfo.getTrainType()){
                        case BREATH://气息
                            breath_result_trend_layout.setVisibility(View.VISIBLE);
                            intonation_result_trend_layout.setVisibility(View.GONE);
                            // The adapter receives the attempts plus the time, stability and power
                            // standards; tapping an attempt opens the oscillogram player only when
                            // it has an audio path.
                            breathAdapter = new PracticeBreathResultAdapter(PracticeResultActivity.this, detailInfo.getBreathTest().getList(), detailInfo.getBreathTest().getStdTime(), detailInfo.getBreathTest().getStdStability(), detailInfo.getBreathTest().getStdPower());
                            breathAdapter.setItemWidth(itemWidth);
                            breathAdapter.setOnItemIndexClickListener(new PracticeBreathResultAdapter.IOnItemIndexClickListener() {
                                @Override
                                public void onItemIndexClick(CourseBreathPractiseResult result) {
                                    if (!TextUtils.isEmpty(result.getAudioPath())) {
                                        PlayOscillogramActivity.open(PracticeResultActivity.this,result.getStepName(),result.getAudioPath(),result.getResult(),0);
                                    }
                                }
                            });
                            // setAdapter receives 440 dp here, against 170 dp in the intonation
                            // case below.
                            setAdapter(breathAdapter, DipPxConversion.dip2px(PracticeResultActivity.this, 440));
                            getResultRate(false);
                            break;
                        case INTONATION://语调
                            breath_result_trend_layout.setVisibility(View.GONE);
                            intonation_result_trend_layout.setVisibility(View.VISIBLE);
                            // Intonation attempts are compared against a single standard score; a
                            // tap opens the voice range player only for attempts that have audio.
                            intonationAdapter = new PracticeIntonationResultAdapter(PracticeResultActivity.this, detailInfo.getIntonationTest().getList(), detailInfo.getIntonationTest().getStandard());
                            intonationAdapter.setItemWidth(itemWidth);
                            intonationAdapter.setOnItemIndexClickListener(new PracticeIntonationResultAdapter.IOnItemIndexClickListener() {
                                @Override
                                public void onItemIndexClick(CourseIntonationPractiseResult result) {
                                    if (!TextUtils.isEmpty(result.getAudioPath())) {
                                        PlayVoiceRangeViewActivity.open(PracticeResultActivity.this, result.getStepName(), result.getAudioPath(), result.getResult(), false, false);
                                    }
                                }
                            });
                            setAdapter(intonationAdapter, DipPxConversion.dip2px(PracticeResultActivity.this, 170));
                            getResultRate(true);
                            break;
                    }
                    // Shows the rate that getResultRate has just set in either branch; for any
                    // other train type resultRate keeps its previous value.
                    record_layout.setVisibility(View.GONE);
                    rate_tv.setVisibility(View.VISIBLE);
                    rate_tv.setText(resultRate + "%");
                }
            }

            @Override
            public void onError(int errno, String errMsg) {

            }
        });
    }

    @Override
    protected TrainHistoryResultModel addThisResult() {
        return null;
    }

    @Override
    protected void backListen() {
    }


    @Override
    protected void initAwardMsg() {
    }


    /**
     * Deliberate fall-through makes the stars cumulative: 3 shows the right, middle and left stars
     * plus the pass-all flag, 2 shows middle and left, and 1 only left. Every count from 0 to 3
     * also shows the encouragement text, and other values show nothing.
     */
    private void showStars() {
        switch (starCount) {
            case 3:
                stars_right_iv.setVisibility(View.VISIBLE);
                pass_all_flag.setVisibility(View.VISIBLE);
            case 2:
                stars_middle_iv.setVisibility(View.VISIBLE);
            case 1:
                stars_left_iv.setVisibility(View.VISIBLE);
            case 0:
                encourage_string_tv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void share() {
        super.share();

        // Dispatches on train type after the base share step; types other than breath and
        // intonation share nothing further.
        switch (mTrainLogDetailInfo.getTrainType()) {
            case BREATH:
                shareBreathResult();
                break;
            case INTONATION:
                shareIntonationResult();
                break;
        }
    }

    private void shareBreathResult() {
        int drawable;
        // The level picks easy, normal or hard sound art, defaulting to easy, the same mapping the
        // practice recommend screen uses.
        switch (mTrainLogDetailInfo.getLevel()) {
            case THRESHOLD:
                drawable = R.mipmap.course_sound_easy;
                break;
            case ADVANCED:
                drawable = R.mipmap.course_sound_normal;
                break;
            case HIGH_ORDER:
                drawable = R.mipmap.course_sound_hard;
                break;
            default:
                drawable = R.mipmap.course_sound_easy;
                break;
        }
        BreathTest test = mTrainLogDetailInfo.getBreathTest();
        // Copies the list so subList below is a view of the copy. The rate is still computed over
        // every attempt while at most the first 10 are shared; with 15 attempts, indices 0 to 9
        // are shared.
        List<CourseBreathPractiseResult> tempList = new ArrayList<>(test.getList());
        getResultRate(false);
        List<CourseBreathPractiseResult> list;
        if (tempList.size() > 10) {
            list = tempList.subList(0, 10);
        } else {
            list = tempList;
        }
        // Packs the trimmed list and the standards into a new BreathTest for the payload,
        // alongside stars, rate, award text, icon, name and history.
        BreathTest shareTest = new BreathTest(test.getStdTime(),test.getStdPower(),test.getStdStability(),list);
        BasePracticeResultShareInfo practiceResultShareInfo = new BasePracticeResultShareInfo(trainId, starCount, resultRate, awardMsg, drawable, trainName, shareTest, historyResultList,"");
        ResultShareInfo shareInfo = new ResultShareInfo(practiceResultShareInfo,ShareType.PracticeBreath);
        ShareUtils.getInstance(this).shareInfo(shareInfo);
    }

    private void shareIntonationResult() {
        int drawable;
        switch (mTrainLogDetailInfo.getLevel()) {
            case THRESHOLD:
                drawable = R.mipmap.course_intonation_easy;
                break;
            case ADVANCED:
                drawable = R.mipmap.course_intonation_normal;
                break;
            case HIGH_ORDER:
                drawable = R.mipmap.course_intonation_hard;
                break;
            default:
                drawable = R.mipmap.course_intonation_easy;
                break;
        }
        IntonationTest test = mTrainLogDetailInfo.getIntonationTest();
        // Same copy-and-cap-at-10 step as the breath share, paired with the single intonation
        // standard.
        List<CourseIntonationPractiseResult> tempList = new ArrayList<>(test.getList());
        getResultRate(true);
        List<CourseIntonationPractiseResult> list;
        if (tempList.size() > 10) {
            list = tempList.subList(0, 10);
        } else {
            list = tempList;
        }
        IntonationTest shareTest = new IntonationTest(list, test.getStandard(),"");
        BasePracticeResultShareInfo practiceResultShareInfo = new BasePracticeResultShareInfo(trainId, starCount, resultRate, awardMsg, drawable, trainName,shareTest, historyResultList,"");
        ResultShareInfo shareInfo = new ResultShareInfo(practiceResultShareInfo,ShareType.PracticeIntonation);
        ShareUtils.getInstance(this).shareInfo(shareInfo);
    }

    /**
     * Counts an intonation attempt as passed when its score reaches the standard, and a breath
     * attempt only when power, stability and time each reach their own standard.
     */
    private void getResultRate(boolean isIntonation) {
        // Float counts keep the fraction in the percentage division below until it is rounded.
        float passCount = 0, noPassCount = 0;
        if (isIntonation) {
            IntonationTest test = mTrainLogDetailInfo.getIntonationTest();
            List<CourseIntonationPractiseResult> tempList = new ArrayList<>(test.getList());
            for (CourseIntonationPractiseResult resultItem : tempList) {
                if (resultItem.getScore() >= test.getStandard()) {
                    passCount++;
                } else {
                    noPassCount++;
                }
            }
        } else {
            BreathTest test = mTrainLogDetailInfo.getBreathTest();
            List<CourseBreathPractiseResult> tempList = new ArrayList<>(test.getList());
            for (CourseBreathPractiseResult resultItem : tempList) {
                if (resultItem.getPower() >= test.getStdPower()
                        && resultItem.getStability() >= test.getStdStability()
                        && resultItem.getTime() >= test.getStdTime()) {
                    passCount++;
                } else {
                    noPassCount++;
                }
            }
        }
        // 无结果时通过率为 0，避免 NaN 无法解析
        if (passCount + noPassCount == 0) {
            resultRate = 0;
            return;
        }
        DecimalFormat df = new DecimalFormat("0");
        // DecimalFormat "0" rounds to a whole number that is parsed back to an int. For example, 3
        // passes of 4 give 75.0 and "75", and 2 of 3 give 66.67 and "67".
        resultRate = Integer.valueOf(df.format(passCount * 100 / (passCount + noPassCount)));
    }
}
