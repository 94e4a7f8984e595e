/*
 * Shows the outcome of an intonation practice run on top of the shared practice-result screen.
 * open packs the course, result and run identifiers into extras and starts the activity.
 * receiveParam takes the train id from the course info, and initData feeds the per-step intonation
 * results into a grid adapter whose item clicks lead to backListen, which opens one of two
 * playback screens. addThisResult turns the current run into a history entry, and share builds a
 * payload from the star count, rate, award text, a level image and at most ten step results.
 */
package com.wu.main.controller.activities.course.practise.intonation;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dravoza.haochang.tools.others.DipPxConversion;
import com.wu.main.R;
import com.wu.main.app.config.DeviceConfig;
import com.wu.main.app.utils.CourseUtils;
import com.wu.main.app.utils.ShareUtils;
import com.wu.main.controller.activities.course.back_listen.PlayVoicePrintViewActivity;
import com.wu.main.controller.activities.course.back_listen.PlayVoiceRangeViewActivity;
import com.wu.main.controller.activities.course.practise.BasePracticeResultActivity;
import com.wu.main.controller.adapters.course.PracticeIntonationResultAdapter;
import com.wu.main.entity.course.CourseIntonationPractiseResult;
import com.wu.main.entity.course.CourseResult;
import com.wu.main.entity.course.TrainDetailInfo;
import com.wu.main.model.info.course.TrainHistoryResultModel;
import com.wu.main.model.info.share.ResultShareInfo;
import com.wu.main.model.info.share.ShareType;
import com.wu.main.model.info.share.practice.BasePracticeResultShareInfo;
import com.wu.main.model.info.user.history.IntonationTest;

import java.util.ArrayList;
import java.util.List;

public class PracticeIntonationResultActivity extends BasePracticeResultActivity {

    private PracticeIntonationResultAdapter mAdapter;

    /**
     * The extra keys written here are the only link to whatever reads them back, so renaming one
     * silently drops that value; CourseUtils is told about the start after startActivity returns.
     */
    public static void open(Context context,
                            TrainDetailInfo courseInfo,
                            CourseResult result,
                            int practiceType,
                            long data,
                            String instanceId,
                            String groupId,
                            int ordinal) {
        Intent intent = new Intent(context, PracticeIntonationResultActivity.class);
        intent.putExtra("course", courseInfo);
        intent.putExtra("result", result);
        intent.putExtra("practiceType", practiceType);
        intent.putExtra("instanceId", instanceId);
        intent.putExtra("data", data);
        intent.putExtra("groupId", groupId);
        intent.putExtra("ordinal", ordinal);
        context.startActivity(intent);
        CourseUtils.onResultActivityStart(PracticeIntonationResultActivity.class);
    }


    @Override
    protected void receiveParam() {
        super.receiveParam();
        // super.receiveParam must run first because mTrainInfo is read here; trainId is later put
        // into the share payload.
        trainId = mTrainInfo.getTrainId();
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The inherited layout holds both trend sections, so the intonation one is shown and the
        // breath one hidden.
        intonation_result_trend_layout.setVisibility(View.VISIBLE);
        breath_result_trend_layout.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        super.initData();

        mAdapter = new PracticeIntonationResultAdapter(this, mResult.getIntonationResultList(),mTrainInfo.getIntonationDetailInfo().getStandard());
        mAdapter.setOnItemIndexClickListener(new PracticeIntonationResultAdapter.IOnItemIndexClickListener() {
            @Override
            public void onItemIndexClick(CourseIntonationPractiseResult result) {
                backListen(result);
            }
        });
        // Fits six items per row: screen width minus the large padding on both sides, divided by 6
        // with integer division, e.g. (1080 - 2 * 32) / 6 = 169 px.
        int itemWidth = (DeviceConfig.displayWidthPixels() - getResources().getDimensionPixelOffset(R.dimen.padding_large) * 2) / 6;
        mAdapter.setItemWidth(itemWidth);
        setAdapter(mAdapter,DipPxConversion.dip2px(this,200f));
    }

    @Override
    protected TrainHistoryResultModel addThisResult() {
        // Practise time goes through integer division by 1000 before it joins the pass and fail
        // counts, e.g. 61500 becomes 61.
        return new TrainHistoryResultModel(mResult.getPassCount(), mResult.getNotPassCount(), mResult.getPractiseTime()/1000L);
    }


    protected void backListen(CourseIntonationPractiseResult result) {
        super.backListen();

        // Step type 1 plays back in the voice print view; every other type uses the range view
        // with both flags false.
        if (result.getStepType() == 1) {
            PlayVoicePrintViewActivity.open(this, result.getStepName(), result.getAudioPath(), result.getResult());
        } else {
            PlayVoiceRangeViewActivity.open(this, result.getStepName(), result.getAudioPath(), result.getResult(), false, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        starAnimation();
    }

    @Override
    protected void share() {
        super.share();

        int drawable;
        // Level 0, 1 and 2 pick the easy, normal and hard share images; any other level falls back
        // to the easy image.
        switch (mTrainInfo.getLevel()) {
            case 0:
                drawable = R.mipmap.course_intonation_easy;
                break;
            case 1:
                drawable = R.mipmap.course_intonation_normal;
                break;
            case 2:
                drawable = R.mipmap.course_intonation_hard;
                break;
            default:
                drawable = R.mipmap.course_intonation_easy;
                break;
        }

        // Copying first means the subList view is backed by the copy rather than the result's own
        // list; more than ten results keep only the first ten.
        List<CourseIntonationPractiseResult> list = new ArrayList<>(mResult.getIntonationResultList());
        if (list.size() > 10) {
            list = list.subList(0, 10);
        }
        IntonationTest test = new IntonationTest(list,mTrainInfo.getIntonationDetailInfo().getStandard(),"");
        BasePracticeResultShareInfo practiceResultShareInfo = new BasePracticeResultShareInfo(trainId, starCount, mResult.getRate(), awardMsg, drawable, mTrainInfo.getName(), test, historyResultList,"");
        ResultShareInfo shareInfo = new ResultShareInfo(practiceResultShareInfo, ShareType.PracticeIntonation);
        ShareUtils.getInstance(this).shareInfo(shareInfo);
    }

}
