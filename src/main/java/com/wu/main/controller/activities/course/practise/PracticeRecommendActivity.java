/*
 * Presents one recommended practice from a TrainInfo passed under "train_info". initViews picks an
 * icon by train type and level and shows the name, and one shared click listener either starts the
 * practice or closes the screen. Every exit goes through the overridden finish, so the caller
 * receives RESULT_OK whichever way the screen closes.
 */
package com.wu.main.controller.activities.course.practise;

import android.view.View;
import android.widget.ImageView;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.utils.CourseUtils;
import com.wu.main.entity.course.TrainInfo;
import com.wu.main.entity.course.TrainType;

/**
 * 推荐课程
 */
public class PracticeRecommendActivity extends BaseActivity {

    private TrainInfo mTrainInfo;

    @Override
    protected void receiveParam() {
        super.receiveParam();

        mTrainInfo = getIntent().getParcelableExtra("train_info");
        // Without the extra the activity calls finish, which through the override below also
        // reports RESULT_OK.
        if(mTrainInfo == null){
            finish();
        }
    }

    @Override
    protected void initViews() {
        super.initViews();

        setContentView(R.layout.practice_recommend_layout);

        findViewById(R.id.back_iv).setOnClickListener(clickListener);
        ImageView practiceIcon = (ImageView) findViewById(R.id.practice_icon_iv);
        int drawable;
        // Breath trainings use the sound icons and any other type uses the intonation icons;
        // within each set the level picks easy, normal or hard, and any unlisted level falls back
        // to easy.
        if (mTrainInfo.getTrainType() == TrainType.BREATH) {
            switch (mTrainInfo.getLevel()) {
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
        } else {
            switch (mTrainInfo.getLevel()) {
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
        }
        practiceIcon.setImageResource(drawable);
        BaseTextView nameTv = (BaseTextView) findViewById(R.id.practice_name_tv);
        // Appending "" turns a null name into the text "null" instead of passing null to setText.
        nameTv.setText(mTrainInfo.getName() + "");
        findViewById(R.id.join_btn).setOnClickListener(clickListener);
    }

    @Override
    protected void initData() {
        super.initData();
    }

    private OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            switch (v.getId()) {
                case R.id.join_btn:
                    // No break follows, so after opening the practice the back case also runs and
                    // this screen finishes.
                    CourseUtils.openPractise(PracticeRecommendActivity.this, mTrainInfo.getTrainId(), mTrainInfo.getTrainType());
                case R.id.back_iv:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void finish() {
        // Setting RESULT_OK here covers the back button, the join button and a missing extra
        // alike.
        setResult(RESULT_OK);
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Routed through finish so the result code is set on a back press too.
        finish();
    }
}
