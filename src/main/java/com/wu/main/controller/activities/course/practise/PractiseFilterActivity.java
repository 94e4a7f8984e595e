/*
 * Lets the user pick course filters (two type buttons, three difficulty buttons and a grid of
 * labels fetched from the server) and returns them to the caller as an activity result. The
 * caller's current choices arrive as JSON strings. receiveParam turns them into flags and labels,
 * and initViews presses the matching buttons. The label grid is requested only after the slide-in
 * animation ends. Each button's Boolean tag, toggled in onClick, drives its checked state.
 * Confirming packs the checked buttons into int arrays plus the grid's labels; every other exit,
 * and confirming before labels load, closes without setting a result.
 */
package com.wu.main.controller.activities.course.practise;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RadioButton;

import com.dravoza.haochang.utils.JsonUtils;
import com.dravoza.haochang.widget.button.DoubleButtonView;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.controller.adapters.course.PractiseFilterAdapter;
import com.wu.main.model.data.course.CourseData;
import com.wu.main.widget.gridview.NoScrollGridView;
import com.wu.main.widget.title.TitleView;

import java.util.Arrays;

import org.json.JSONArray;

/** 发现课程筛选界面 */
public class PractiseFilterActivity extends BaseActivity implements TitleView.IOnLeftBtnClickListener, TitleView.IOnRightBtnClickListener {
    /**
     * Panel that slides in from above on resume and back up on close; its visibility follows those
     * two animations.
     */
    private View mVContent;
    private TitleView mTvTitle;
    private RadioButton mBtvDifficultStart;
    private RadioButton mBtvDifficultLow;
    private RadioButton mBtvDifficultHigh;
    private RadioButton mBtvTypeBreath;
    private RadioButton mBtvTypeIntonation;
    private DoubleButtonView mDbvButton;
    private NoScrollGridView mGvMore;
    /** 类型 */
    private boolean[] type = new boolean[2];
    /** 难度 */
    private boolean[] difficult = new boolean[3];
    /**
     * Labels chosen before opening, handed to the grid adapter once it exists; stays null when the
     * caller passed no labels.
     */
    private String[] more;

    /**
     * Area outside the panel; tapping it closes the screen the same way as back.
     */
    private View mVCover;
    /** 标记是否请求成功 */
    private boolean netSuccess = false;
    /**
     * Created only when the label request succeeds, so it stays null before that and after a
     * failed request.
     */
    private PractiseFilterAdapter adapter;

    /** 打开课程筛选界面 */
    public static void open(Activity context, String type, String difficult, String more) {
        // Request code 100 sends the result to the caller's onActivityResult; each extra is a JSON
        // array string, e.g. type "[0,1]" and difficult "[2]".
        context.startActivityForResult(new Intent(context, PractiseFilterActivity.class)
        .putExtra("type", type)
        .putExtra("difficult", difficult)
        .putExtra("more", more),
        100);
    }

    @Override
    protected void receiveParam() {
        super.receiveParam();
        Intent intent = getIntent();
        if (intent != null) {
            /** 类型 */
            JSONArray type = JsonUtils.getJSONArray(intent.getStringExtra("type"));
            /** 难度 */
            JSONArray  difficult = JsonUtils.getJSONArray(intent.getStringExtra("difficult"));
            /** 更多 */
            JSONArray more = JsonUtils.getJSONArray(intent.getStringExtra("more"));

            // Type codes 0 and 1 set the breath and intonation flags; other values and repeats are
            // ignored, so "[1,1,5]" only sets type[1].
            if (type != null && type.length() > 0) {
                int count = type.length();
                for (int i = 0; i < count; i ++) {
                    if (type.optInt(i) == 0) {
                        this.type[0] = true;
                    } else if (type.optInt(i) == 1) {
                        this.type[1] = true;
                    }
                }
            }

            // Difficulty codes 0, 1 and 2 map to the start, low and high buttons; e.g. "[0,2]"
            // sets difficult[0] and difficult[2].
            if (difficult != null && difficult.length() > 0) {
                int count = difficult.length();
                for (int i = 0; i < count; i ++) {
                    if (difficult.optInt(i) == 0) {
                        this.difficult[0] = true;
                    } else if (difficult.optInt(i) == 1) {
                        this.difficult[1] = true;
                    } else if (difficult.optInt(i) == 2) {
                        this.difficult[2] = true;
                    }
                }
            }

            // An absent or empty label array leaves more null.
            if (more != null && more.length() > 0) {
                int count = more.length();
                this.more = new String[count];
                for (int i = 0; i < count; i ++) {
                    this.more[i] = more.optString(i);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The slide-in is posted 20 ms later on the panel's queue and runs on every resume, not
        // only the first.
        mVContent.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Moves the panel from one full height above its place (-1 of its own height) down
                // into place over 500 ms.
                TranslateAnimation animation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, -1f,
                        Animation.RELATIVE_TO_SELF, 0f);
                animation.setDuration(500);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        mVContent.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Labels are requested only once the panel has slid in, and again after
                        // each later resume.
                        requestData();

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                mVContent.clearAnimation();
                mVContent.setAnimation(animation);
                animation.start();
            }
        }, 20);
    }

    @Override
    protected void initViews() {
        super.initViews();

        setContentView(R.layout.layout_practise_filter);
        mTvTitle = ((TitleView) findViewById(R.id.tv_title));
        mTvTitle.setLeftClickListener(this).setRightClickListener(this);
        mTvTitle.setOnClickListener(this);

        mVContent = findViewById(R.id.rl_content);
        mVContent.setOnClickListener(this);

        mGvMore = (NoScrollGridView) findViewById(R.id.nsgv_more);

        mBtvDifficultStart = (RadioButton) findViewById(R.id.btv_start);
        mBtvDifficultLow = (RadioButton) findViewById(R.id.btv_low);
        mBtvDifficultHigh = (RadioButton) findViewById(R.id.btv_high);
        mBtvTypeBreath = (RadioButton) findViewById(R.id.btv_breath);
        mBtvTypeIntonation = (RadioButton) findViewById(R.id.btv_intonation);
        mBtvDifficultStart.setOnClickListener(this);
        mBtvDifficultLow.setOnClickListener(this);
        mBtvDifficultHigh.setOnClickListener(this);
        mBtvTypeBreath.setOnClickListener(this);
        mBtvTypeIntonation.setOnClickListener(this);

        // clearFilter unchecks every button and leaves its tag false; each flag from receiveParam
        // then gets a false tag and a click, which onClick turns into a checked button with a true
        // tag. This needs receiveParam to have run first; the label adapter is still null here, so
        // only the buttons are reset.
        clearFilter();
        if (type[0]) {
            mBtvTypeBreath.setTag(false);
            mBtvTypeBreath.performClick();
        }
        if (type[1]) {
            mBtvTypeIntonation.setTag(false);
            mBtvTypeIntonation.performClick();
        }

        if (difficult[0]) {
            mBtvDifficultStart.setTag(false);
            mBtvDifficultStart.performClick();
        }
        if (difficult[1]) {
            mBtvDifficultLow.setTag(false);
            mBtvDifficultLow.performClick();
        }
        if (difficult[2]) {
            mBtvDifficultHigh.setTag(false);
            mBtvDifficultHigh.performClick();
        }

        mDbvButton = (DoubleButtonView) findViewById(R.id.dbv_action);
        mDbvButton.setClickListener(new DoubleButtonView.ClickListener() {
            @Override
            public void onLeftBtnClick() {
                // Reset clears the buttons and, once labels have loaded, the grid, but keeps the
                // screen open.
                clearFilter();
            }

            @Override
            public void onRightBtnClick() {
                // Before the label request succeeds, confirming only closes, with no result, so
                // the caller keeps its previous filter.
                if (!netSuccess) {
                    finishActivity();
                    return;
                }
                // Checked difficulties are packed in button order: with start and high checked,
                // temp is {0,2,0}, count is 2 and difficult becomes {0,2}.
                int[] temp = new int[3];
                int count = 0;
                if (mBtvDifficultStart.isChecked()) {
                    temp[count] = 0;
                    count ++;
                }
                if (mBtvDifficultLow.isChecked()) {
                    temp[count] = 1;
                    count ++;
                }
                if (mBtvDifficultHigh.isChecked()) {
                    temp[count] = 2;
                    count ++;
                }
                int[] difficult = Arrays.copyOf(temp, count);

                // Same packing for type, with at most two entries; no checked type gives an empty
                // array, not null.
                temp = new int[2];
                count = 0;
                if (mBtvTypeBreath.isChecked()) {
                    temp[count] = 0;
                    count ++;
                }
                if (mBtvTypeIntonation.isChecked()) {
                    temp[count] = 1;
                    count ++;
                }
                int[] type = Arrays.copyOf(temp, count);

                // The adapter is non-null here, because netSuccess is set only alongside creating
                // it.
                String[] more = getAllFilter();

                Intent intent = new Intent();
                intent.putExtra("more", more);
                intent.putExtra("difficult", difficult);
                intent.putExtra("type", type);
                // The result is set before the close animation starts; finish() runs only when
                // that animation ends.
                setResult(RESULT_OK, intent);
                finishActivity();
            }
        });
        mVCover = findViewById(R.id.v_cover);
        mVCover.setOnClickListener(this);
    }

    /** 请求数据 */
    private void requestData() {
        // On failure nothing changes: netSuccess stays false and the grid stays empty.
        CourseData data = new CourseData(this);
        data.getCourseFilterLabel(new CourseData.IPractiseFilterLabel() {
            @Override
            public void onSuccess(String[] labels) {
                netSuccess = true;
                adapter = new PractiseFilterAdapter(PractiseFilterActivity.this, labels);
                mGvMore.setAdapter(adapter);
                // Reapplies the caller's earlier labels after the adapter is attached to the grid.
                adapter.setLastChecked(more);
            }

            @Override
            public void onError() {

            }
        });
    }

    @Override
    public void onLeftBtnClick() {
        // The title buttons, back and the cover all close without setting a result, which the
        // caller receives as RESULT_CANCELED.
        finishActivity();
    }

    @Override
    public void onRightBtnClick() {
        finishActivity();
    }

    @Override
    public void onBackPressed() {
        finishActivity();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.v_cover) {
            finishActivity();
        } else if (v instanceof RadioButton) {
            RadioButton button = (RadioButton) v;
            if ((boolean)v.getTag()) {
                button.setChecked(false);
                v.setTag(false);
            } else {
                button.setChecked(true);
                v.setTag(true);
            }
        }
    }

    /** 结束界面 */
    private void finishActivity() {
        // Reverse of the slide-in, from its place to one height above over 500 ms; the panel is
        // hidden and the activity finished only at the animation's end.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1f);
        animation.setDuration(500);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mVContent.setVisibility(View.GONE);
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mVContent.clearAnimation();
        mVContent.setAnimation(animation);
        animation.start();
    }

    @Override
    public void finish() {
        super.finish();
        // Removes the window transition so only the panel's slide is seen.
        overridePendingTransition(0, 0);
    }

    /** 清空所选 */
    private void clearFilter() {
        // Setting every tag true and then clicking makes onClick uncheck each button and leave its
        // tag false.
        mBtvDifficultStart.setTag(true);
        mBtvDifficultLow.setTag(true);
        mBtvDifficultHigh.setTag(true);
        mBtvTypeBreath.setTag(true);
        mBtvTypeIntonation.setTag(true);

        mBtvDifficultStart.performClick();
        mBtvDifficultLow.performClick();
        mBtvDifficultHigh.performClick();
        mBtvTypeBreath.performClick();
        mBtvTypeIntonation.performClick();

        // The adapter is null until labels load, so earlier calls reset only the buttons.
        if (adapter != null) {
            adapter.clear();
        }
    }

    /** 获取所有选择的筛选条件 */
    private String[] getAllFilter() {
        // Returns null while no labels have loaded.
        String[] result = null;
        if (adapter != null) {
            result = adapter.getLabel();
        }

        return result;
    }
}
