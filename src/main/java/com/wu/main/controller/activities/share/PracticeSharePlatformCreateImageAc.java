/*
 * Builds a practice result card that includes a QR code image, then hands it to the inherited
 * startCreateImage(View) to produce a shareable image. receiveParam reads the share info from the
 * intent. initViews builds a hidden list whose header is the card, starts loading the QR code
 * through Universal Image Loader, and fills in the other fields. The capture waits for two events,
 * the QR load finishing (success or failure) and onResume, and is scheduled by whichever arrives
 * to find both done.
 */
package com.wu.main.controller.activities.share;

import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dravoza.haochang.tools.others.DipPxConversion;
import com.dravoza.haochang.widget.listview.NoScrollListView;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.config.DeviceConfig;
import com.wu.main.controller.adapters.course.PracticeBreathResultAdapter;
import com.wu.main.controller.adapters.course.PracticeIntonationResultAdapter;
import com.wu.main.model.info.share.practice.BasePracticeResultShareInfo;
import com.wu.main.model.info.user.history.BreathTest;
import com.dravoza.haochang.widget.textview.NumberTextView;

/**
 * 生成图片分享页面
 */
public class PracticeSharePlatformCreateImageAc extends BaseCreateImageActivity{

    /**
     * Read from the "checkResultShareInfo" extra in receiveParam; initViews dereferences it
     * without a null check, so it must be set first.
     */
    private BasePracticeResultShareInfo resultShareInfo;

    /**
     * The whole list, header included, is the view captured once the QR code and resume conditions
     * hold.
     */
    private View create_image_layout;

    private BaseTextView mPractice_name_tv;
    private ImageView mStars_left_iv;
    private ImageView mStars_middle_iv;
    private ImageView mStars_right_iv;
    private BaseTextView mAward_msg_tv;
    private NumberTextView mRate_tv;

    private View breath_result_trend_layout;
    private View intonation_result_trend_layout;

    private View trend_view_layout;

    private RecyclerView list_view;

    @Override
    protected void receiveParam() {
        super.receiveParam();
        resultShareInfo = getIntent().getParcelableExtra("checkResultShareInfo");
        // shareImagePath is an inherited field filled from the intent.
        shareImagePath = getIntent().getStringExtra("shareImagePath");
    }

    @Override
    protected void initViews() {
        super.initViews();
        NoScrollListView list = new NoScrollListView(this);
        list.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        create_image_layout = list;
        setContentView(list);

        // Inflated with a null parent and added as a header before setAdapter, the order older
        // ListView versions require.
        View headerView = LayoutInflater.from(this).inflate(R.layout.practice_result_share_platform_layout,null);
        list.addHeaderView(headerView);
        // Placeholder adapter with a single full-width row 1 px high, so the list has a body
        // besides the header.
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
                View view = new View(PracticeSharePlatformCreateImageAc.this);
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,1));
                return view;
            }
        });

        list_view = (RecyclerView)findViewById(R.id.list_view);
        list_view.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));

        breath_result_trend_layout = findViewById(R.id.breath_result_trend_layout);
        trend_view_layout = findViewById(R.id.trend_view_layout);
        intonation_result_trend_layout = findViewById(R.id.intonation_result_trend_layout);

        mPractice_name_tv = (BaseTextView)findViewById(R.id.practice_name_tv);
        mStars_left_iv = (ImageView)findViewById(R.id.stars_left_iv);
        mStars_middle_iv = (ImageView)findViewById(R.id.stars_middle_iv);
        mStars_right_iv = (ImageView)findViewById(R.id.stars_right_iv);
        mRate_tv = (NumberTextView)findViewById(R.id.rate_tv);
        mAward_msg_tv = (BaseTextView)findViewById(R.id.award_msg_tv);

        ImageView mQr_code_iv = (ImageView) findViewById(R.id.qr_code_iv);

        // The listener is the only place QR_codeShowComplete is set. Load failure counts as
        // complete too, so a missing QR image never blocks the capture.
        ImageLoader.getInstance().displayImage(resultShareInfo.getQr_code(), mQr_code_iv, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // The loader passes back the view it was given, so this check matches the QR image
                // view.
                if (view.getId() == R.id.qr_code_iv) {
                    QR_codeShowComplete = true;
                }
                startCreateImage();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                if (view.getId() == R.id.qr_code_iv) {
                    QR_codeShowComplete = true;
                }
                startCreateImage();
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });

        bindData();

        // INVISIBLE keeps the list laid out but off screen; GONE would skip layout.
        list.setVisibility(View.INVISIBLE);
    }

    /**
     * Set once the QR image has finished loading or failed; it is never reset.
     */
    private boolean QR_codeShowComplete = false;

    /**
     * Gate for the capture: it needs both the QR load result and isInResume. Each call that finds
     * both true posts its own capture 3000 ms later, so the loader callback and onResume can each
     * schedule one if both see the conditions met.
     */
    private void startCreateImage() {
        if (QR_codeShowComplete && isInResume) {
            create_image_layout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startCreateImage(create_image_layout);
                }
            }, 3000);
        }
    }

    /**
     * 绑定数据
     */
    private void bindData(){
        // Cases fall through: 3 shows right, middle and left stars; 2 shows middle and left; 1
        // only left. Any other value shows none.
        switch (resultShareInfo.getStar()){
            case 3:
                mStars_right_iv.setVisibility(View.VISIBLE);
            case 2:
                mStars_middle_iv.setVisibility(View.VISIBLE);
            case 1:
                mStars_left_iv.setVisibility(View.VISIBLE);
                break;
        }

        // One tenth of the screen width minus padding_large on both sides. For example, (1080 − 2
        // × 48) / 10 = 98 px after integer division.
        int itemWidth = (DeviceConfig.displayWidthPixels() - getResources().getDimensionPixelOffset(R.dimen.padding_large)*2) / 10;
        // Type 0 is breath and any other value is intonation. The container and the RecyclerView
        // get matching heights of 405 dp or 150 dp.
        if(resultShareInfo.getPracticeType() == 0){  // 气息
            breath_result_trend_layout.setVisibility(View.VISIBLE);
            trend_view_layout.getLayoutParams().height = DipPxConversion.dip2px(this, 405);

            list_view.getLayoutParams().height = DipPxConversion.dip2px(this,405);

            intonation_result_trend_layout.setVisibility(View.GONE);
            BreathTest breathTest = resultShareInfo.getBreathTest();
            PracticeBreathResultAdapter breathAdapter = new PracticeBreathResultAdapter(this, breathTest.getList(), breathTest.getStdTime(), breathTest.getStdStability(), breathTest.getStdPower());
            breathAdapter.setShowIndexTv(false);
            breathAdapter.setItemWidth(itemWidth);
            list_view.setAdapter(breathAdapter);

        }else{ // 音准
            intonation_result_trend_layout.setVisibility(View.VISIBLE);
            breath_result_trend_layout.setVisibility(View.GONE);
            trend_view_layout.getLayoutParams().height = DipPxConversion.dip2px(this, 150);

            list_view.getLayoutParams().height = DipPxConversion.dip2px(this, 150);

            PracticeIntonationResultAdapter intonationAdapter = new PracticeIntonationResultAdapter(this,resultShareInfo.getIntonationTest().getList(),resultShareInfo.getIntonationTest().getStandard());
            intonationAdapter.setShowIndexTv(false);
            intonationAdapter.setItemWidth(itemWidth);
            list_view.setAdapter(intonationAdapter);
        }

        // Logs the pixel height chosen for the chart list in the branch above.
        Log.e("list_view", "" + list_view.getLayoutParams().height);


        //设置标题//小节名称
        mPractice_name_tv.setText(resultShareInfo.getPracticeName());
        //百分比
        mRate_tv.setText(String.valueOf(resultShareInfo.getRate()+"%"));
        //奖励消息
        mAward_msg_tv.setText(String.valueOf(resultShareInfo.getAwardMsg()));
    }

    @Override
    public void onResume(){
        super.onResume();
        // isInResume is set before calling the gate, so a QR load that finished earlier, while not
        // yet resumed, is picked up here.
        isInResume = true;
        startCreateImage();
    }
}
