/*
 * Builds the result card for a practice session and hands it to the inherited
 * startCreateImage(View) to turn into a shareable image. receiveParam reads the share info and
 * image path from the intent. initViews builds a hidden list whose header is the card, fills in
 * the name, stars, trend chart and award message, and hides the list. onResume then schedules the
 * capture on the card's scroll_view.
 */
package com.wu.main.controller.activities.share;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.dravoza.haochang.tools.others.DipPxConversion;
import com.dravoza.haochang.widget.listview.NoScrollListView;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.config.DeviceConfig;
import com.wu.main.controller.adapters.course.PracticeBreathResultAdapter;
import com.wu.main.controller.adapters.course.PracticeIntonationResultAdapter;
import com.wu.main.model.info.share.practice.BasePracticeResultShareInfo;
import com.wu.main.model.info.user.history.BreathTest;

/**
 * 分享到朋友圈页面
 */
public class PracticeShareCircleCreateImageAc extends BaseCreateImageActivity{

    /**
     * Parcelable read from the "checkResultShareInfo" extra; initViews and bindData dereference it
     * without a null check, so receiveParam must set it before initViews runs.
     */
    private BasePracticeResultShareInfo resultShareInfo;

    /**
     * Starts as the outer list, then is replaced by the header's R.id.scroll_view view, which is
     * the view captured in onResume.
     */
    private View scroll_view;

    private BaseTextView award_msg_tv;
    private RecyclerView list_view;

    private View trend_layout;
    private View breath_result_trend_layout;
    private View intonation_result_trend_layout;

    @Override
    protected void receiveParam(){
        super.receiveParam();
        resultShareInfo = getIntent().getParcelableExtra("checkResultShareInfo");
        // shareImagePath is an inherited field; only its value is supplied here.
        shareImagePath = getIntent().getStringExtra("shareImagePath");
    }

    @Override
    protected void initViews(){
        super.initViews();
        // A NoScrollListView hosts the inflated card as a header instead of a plain content view.
        NoScrollListView list = new NoScrollListView(this);
        list.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        scroll_view = list;
        setContentView(list);

        // Inflated with a null parent, so the header's root layout params come from the list when
        // it is added.
        View headerView = LayoutInflater.from(this).inflate(R.layout.practice_result_share_circle_header_layout,null);
        // The header is added before setAdapter, the order older ListView versions require for
        // headers to show.
        list.addHeaderView(headerView);
        // Placeholder adapter with one full-width row 1 px high, so the list has a body besides
        // the header.
        list.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return 1;
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = new View(PracticeShareCircleCreateImageAc.this);
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,1));
                return view;
            }
        });

        // These lookups go through the activity, so they find views inside the header once it is
        // attached by setContentView.
        award_msg_tv = (BaseTextView)findViewById(R.id.award_msg_tv);

        list_view = (RecyclerView)findViewById(R.id.list_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);

        // This overwrites the list assigned a few lines above, so the capture targets the header's
        // scroll view rather than the whole list.
        scroll_view = findViewById(R.id.scroll_view);
        list_view.setLayoutManager(linearLayoutManager);

        trend_layout = findViewById(R.id.trend_layout);
        breath_result_trend_layout = findViewById(R.id.breath_result_trend_layout);
        intonation_result_trend_layout = findViewById(R.id.intonation_result_trend_layout);

        BaseTextView nameTv = (BaseTextView)findViewById(R.id.share_practice_name_view);
        nameTv.setText(resultShareInfo.getPracticeName());


        // Cases fall through on purpose: 3 shows the right star, the pass-all flag, the middle and
        // the left star; 2 shows middle and left; 1 only left. Any other value shows none.
        switch (resultShareInfo.getStar()){
            case 3:
                findViewById(R.id.stars_right_iv).setVisibility(View.VISIBLE);
                findViewById(R.id.pass_all_flag).setVisibility(View.VISIBLE);
            case 2:
                findViewById(R.id.stars_middle_iv).setVisibility(View.VISIBLE);
            case 1:
                findViewById(R.id.stars_left_iv).setVisibility(View.VISIBLE);
                break;
        }

        bindData();

        // INVISIBLE keeps the list measured and laid out, unlike GONE, while keeping it off
        // screen.
        list.setVisibility(View.INVISIBLE);
    }

    /**
     * 绑定数据
     */
    private void bindData(){
        // One tenth of the usable width, so ten chart columns fill the screen. For example, a 1080
        // px display with 48 px padding_large gives (1080 − 96) / 10 = 98 px, since integer
        // division drops the fraction.
        int itemWidth = (DeviceConfig.displayWidthPixels() - getResources().getDimensionPixelOffset(R.dimen.padding_large)*2) / 10;
        // Type 0 selects the breath chart; any other value falls to the intonation branch.
        if(resultShareInfo.getPracticeType() == 0){  // 气息
            // The trend container, the breath chart and the RecyclerView all get the same 405 dp
            // height so they line up. The intonation branch uses 135 dp instead.
            trend_layout.getLayoutParams().height = DipPxConversion.dip2px(this,405);
            breath_result_trend_layout.setVisibility(View.VISIBLE);
            breath_result_trend_layout.getLayoutParams().height = DipPxConversion.dip2px(this,405);

            list_view.getLayoutParams().height = DipPxConversion.dip2px(this,405);

            intonation_result_trend_layout.setVisibility(View.GONE);
            BreathTest breathTest = resultShareInfo.getBreathTest();
            PracticeBreathResultAdapter breathAdapter = new PracticeBreathResultAdapter(this, breathTest.getList(), breathTest.getStdTime(), breathTest.getStdStability(), breathTest.getStdPower());
            breathAdapter.setShowIndexTv(false);
            breathAdapter.setItemWidth(itemWidth);
            list_view.setAdapter(breathAdapter);

        }else{ // 音准
            trend_layout.getLayoutParams().height = DipPxConversion.dip2px(this,135);
            breath_result_trend_layout.setVisibility(View.GONE);
            intonation_result_trend_layout.setVisibility(View.VISIBLE);
            intonation_result_trend_layout.getLayoutParams().height = DipPxConversion.dip2px(this,135);

            list_view.getLayoutParams().height = DipPxConversion.dip2px(this,135);

            PracticeIntonationResultAdapter intonationAdapter = new PracticeIntonationResultAdapter(this,resultShareInfo.getIntonationTest().getList(),resultShareInfo.getIntonationTest().getStandard());
            intonationAdapter.setShowIndexTv(false);
            intonationAdapter.setItemWidth(itemWidth);
            list_view.setAdapter(intonationAdapter);
        }

        award_msg_tv.setText(resultShareInfo.getAwardMsg());
    }

    @Override
    public void onResume(){
        super.onResume();
        // Runs 300 ms later, after the header has had a layout pass. Because onResume fires on
        // every resume, each return to this screen posts another capture.
        scroll_view.postDelayed(new Runnable() {
            @Override
            public void run() {
                startCreateImage(scroll_view);
            }
        },300);
    }
}
