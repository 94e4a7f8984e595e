/*
 * Shows the summary after a breath course is finished. Per-step breath results appear in a list
 * whose items replay their recordings, and a share card is built from the course targets and
 * results. The train info and result are read by the base class, and receiveParam closes the
 * screen if either is missing. initData, backListen and share all read the breath detail of that
 * train info.
 */
package com.wu.main.controller.activities.course.practise.breath;

import android.content.Intent;
import android.view.View;

import com.dravoza.haochang.tools.others.DipPxConversion;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.common.constant.IntentConstant;
import com.wu.main.app.config.DeviceConfig;
import com.wu.main.app.utils.ShareUtils;
import com.wu.main.app.utils.TimeUtils;
import com.wu.main.controller.activities.course.back_listen.PlayOscillogramActivity;
import com.wu.main.controller.activities.course.back_listen.PlayVoicePrintViewActivity;
import com.wu.main.controller.activities.course.practise.BasePracticeResultActivity;
import com.wu.main.controller.adapters.course.PracticeBreathResultAdapter;
import com.wu.main.entity.course.CourseBreathPractiseResult;
import com.wu.main.entity.course.CourseResult;
import com.wu.main.entity.course.TrainDetailInfo;
import com.wu.main.model.info.course.CourseBreathDetailInfo;
import com.wu.main.model.info.course.TrainHistoryResultModel;
import com.wu.main.model.info.share.ResultShareInfo;
import com.wu.main.model.info.share.ShareType;
import com.wu.main.model.info.share.practice.BasePracticeResultShareInfo;
import com.wu.main.model.info.user.history.BreathTest;

import java.util.ArrayList;
import java.util.List;

public class PracticeBreathResultActivity extends BasePracticeResultActivity {
    private PracticeBreathResultAdapter mAdapter;

    /**
     * Packs the course, result, practice type and session identifiers as extras under fixed string
     * keys.
     */
    public static void open(BaseActivity context, TrainDetailInfo course, CourseResult result, int practiceType,
                            long data, String instanceId, String groupId, int ordinal) {
        Intent intent = new Intent(context, PracticeBreathResultActivity.class);
        intent.putExtra("course", course);
        intent.putExtra("result", result);
        intent.putExtra("practiceType", practiceType);
        intent.putExtra("instanceId", instanceId);
        intent.putExtra("data", data);
        intent.putExtra("groupId", groupId);
        intent.putExtra("ordinal", ordinal);
        // Started for a result with request code IntentCode_PRACTISE_TO_RESULT_REQUEST, which the
        // caller matches in its result handling.
        context.startActivityForResult(intent, IntentConstant.IntentCode_PRACTISE_TO_RESULT_REQUEST);
    }

    @Override
    protected void receiveParam() {
        super.receiveParam();
        // Finishes the screen when either the train info or the result was not received.
        if (mTrainInfo == null || mResult == null) {
            finish();
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Shows the breath trend section and hides the intonation one.
        breath_result_trend_layout.setVisibility(View.VISIBLE);
        intonation_result_trend_layout.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        super.initData();
        CourseBreathDetailInfo detailInfo = mTrainInfo.getBreathDetailInfo();
        // Each item is judged against the course's target time, stability and power.
        mAdapter = new PracticeBreathResultAdapter(this, mResult.getBreathResultList(), detailInfo.getTestTime(),
                detailInfo.getTestStability(), detailInfo.getTestPower());
        int width;
        // Item width is a sixth of the screen width left after large padding on both sides. For
        // example, a 1080 px screen with 48 px padding gives (1080 - 96) / 6 = 164 px.
        width = (DeviceConfig.displayWidthPixels() - getResources().getDimensionPixelOffset(R.dimen.padding_large) * 2) / 6;
        // 设置详细选项监听
        mAdapter.setOnItemIndexClickListener(new PracticeBreathResultAdapter.IOnItemIndexClickListener() {
            @Override
            public void onItemIndexClick(CourseBreathPractiseResult info) {
                backListen(info);
            }
        });
        mAdapter.setItemWidth(width);
        // The list height is 440 dp converted to pixels for the screen density.
        setAdapter(mAdapter, DipPxConversion.dip2px(this, 440.0F));
    }

    @Override
    protected TrainHistoryResultModel addThisResult() {
        // Records this attempt as its pass and not-pass counts, stamped with the current time in
        // milliseconds.
        return new TrainHistoryResultModel(mResult.getPassCount(), mResult.getNotPassCount(), TimeUtils
                .getCurrentTimeMilli());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the star animation each time the screen resumes, including on return from a
        // replay screen.
        starAnimation();
    }


    /**
     * Step type 1 replays in the voice print viewer. Every other type uses the oscillogram viewer,
     * which also gets the course's target power.
     */
    protected void backListen(CourseBreathPractiseResult info) {
        super.backListen();
        if (info.getStepType() == 1) {
            PlayVoicePrintViewActivity.open(this, info.getStepName(), info.getAudioPath(), info.getResult());
        } else {
            PlayOscillogramActivity.open(this, info.getStepName(), info.getAudioPath(), info.getResult(), mTrainInfo.getBreathDetailInfo().getTestPower());
        }

    }

    @Override
    protected void share() {
        super.share();
        int drawable;
        // Difficulty level 0, 1 or 2 picks the easy, normal or hard icon, and any other level
        // falls back to easy.
        switch (mTrainInfo.getLevel()) {
            case 0:
                drawable = R.mipmap.course_sound_easy;
                break;
            case 1:
                drawable = R.mipmap.course_sound_normal;
                break;
            case 2:
                drawable = R.mipmap.course_sound_hard;
                break;
            default:
                drawable = R.mipmap.course_sound_easy;
                break;
        }
        CourseBreathDetailInfo detailInfo = mTrainInfo.getBreathDetailInfo();
        // Copies the results so trimming leaves mResult's own list untouched, then keeps at most
        // the first 10. For example, 14 results share items 0 to 9.
        List<CourseBreathPractiseResult> list = new ArrayList<>(mResult.getBreathResultList());
        if (list.size() > 10) {
            list = list.subList(0, 10);
        }
        BreathTest breathTest = new BreathTest(detailInfo.getTestTime(), detailInfo.getTestPower(), detailInfo
                .getTestStability(), list);
        // Bundles train id, stars, rate, award text, icon, course name, breath test and history,
        // with an empty string as the last argument.
        BasePracticeResultShareInfo shareInfo = new BasePracticeResultShareInfo(trainId, starCount, mResult.getRate
                (), awardMsg, drawable, mTrainInfo.getName(), breathTest, historyResultList, "");
        ResultShareInfo resultShareInfo = new ResultShareInfo(shareInfo, ShareType.PracticeBreath);
        ShareUtils.getInstance(this).shareInfo(resultShareInfo);
    }

    @Override
    protected boolean isBreathPractice() {
        // Returns true to mark this screen as the breath variant of the practice result screen.
        return true;
    }
}
