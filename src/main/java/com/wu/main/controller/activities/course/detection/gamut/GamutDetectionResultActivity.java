/*
 * Shows the result of a vocal-range test: the lowest and highest notes sung, how many notes that
 * spans, a keyboard view marking the range, three voice-type bands, a rank, a text evaluation and
 * recommended songs. When the screen follows a test, receiveParam reads low and high from the
 * intent, initData sends them unsaved to CheckData, and the reply is passed to bindData. When it
 * is opened from home, a stored JSON record is read in receiveParam and bound directly, with
 * nothing submitted. Later saving, sharing and song refreshes all reuse the low, high and
 * checkLogId fields that bindData last set. The voice-type bands are sized in layoutLine, which
 * runs once after the first layout pass and reads the parallel arrays built in initData.
 */
package com.wu.main.controller.activities.course.detection.gamut;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.utils.JsonUtils;
import com.dravoza.haochang.widget.listview.BaseListView;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.dravoza.haochang.widget.textview.ShapeButton;
import com.welrelia.main.TSPitchInfo;
import com.wu.main.R;
import com.wu.main.app.common.constant.IntentConstant;
import com.wu.main.app.config.DeviceConfig;
import com.wu.main.app.utils.ShareUtils;
import com.wu.main.controller.activities.course.detection.BaseDetectionActivity;
import com.wu.main.controller.activities.course.detection.BaseDetectionResultActivity;
import com.wu.main.controller.adapters.detection.GamutResultAdapter;
import com.wu.main.model.data.detection.CheckData;
import com.wu.main.model.data.detection.GamutDetectionResultData;
import com.wu.main.model.info.detection.Gamut.SongInfo;
import com.wu.main.model.info.share.ResultShareInfo;
import com.wu.main.model.info.share.ShareType;
import com.wu.main.model.info.share.detection.GamutCheckResultShareInfo;
import com.wu.main.tools.haochang.event.EventProxy;
import com.wu.main.tools.haochang.event.IEventConstant;
import com.wu.main.widget.KeyboardView;
import com.wu.main.widget.textview.NumberBoldTextView;
import com.dravoza.haochang.widget.textview.NumberTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 音域检测结果界面
 */
public class GamutDetectionResultActivity extends BaseDetectionResultActivity{
    /**
     * 布局资源
     */
    private View bottom_layout;
    /**
     * Opens more recommended songs; it stays visible only while the current list has more than
     * nine entries.
     */
    private View check_tv;
    private KeyboardView keyboard_view;
    private View best_iv;
    private View bass_view;
    private View baritone_view;
    private View tenor_view;
    private BaseTextView bass_tv;
    private BaseTextView baritone_tv;
    private BaseTextView tenor_tv;
    private View bass_layout;
    private View baritone_layout;
    private View tenor_layout;
    private BaseTextView intro1_tv;
    private ShapeButton mIKnowBtn;
    private BaseTextView beat_tv;
    private View beat_layout;
    private ScrollView scrollView;

    private GamutResultAdapter adapter;

    /**
     * Created only for a result that follows a test, so every submitCheckResult call assumes
     * isFromHome is false.
     */
    private CheckData data;
    private GamutDetectionResultData resultData;

    /**
     * 参数
     */
    private int low;
    /**
     * Key numbers accepted by TSPitchInfo.key4Note; bindData overwrites both with the server's
     * values, and those are the ones saved and shared.
     */
    private int high;
    private String scoreScale;
    private String downloadUrl;
    private boolean isNewRecord;
    /**
     * Filled by bindData; it stays null until a reply has been bound, and is then sent back with
     * the save and share requests.
     */
    private String checkLogId;

    /**
     * 临时变量数组
     */
    private String[] rangeLow;
    /**
     * rangeLow, rangeHigh, viewLine, viewLayout, viewTv, colorResId and drawableResId are parallel
     * arrays indexed 0 to 2 for bass, baritone and tenor, in the same order as passCount and
     * whiteCount.
     */
    private String[] rangeHigh;
    private View[] viewLine;
    private View[] viewLayout;
    private BaseTextView[] viewTv;
    private int[] colorResId;
    private int[] drawableResId;
    /**
     * Least number of key steps the user's range must cover inside each band for that band to be
     * drawn in its colour.
     */
    private int[] passCount={22,25,14};
    /**
     * Width of each band, counted in white-key widths.
     */
    private int[] whiteCount={21,18,11};


    /**
     * Stays null when the record from home cannot be parsed, in which case initViews keeps the
     * intent values and nothing is bound.
     */
    private JSONObject dataJson;//检测详情页面用


    @Override
    protected void receiveParam() {
        super.receiveParam();
        Intent intent=getIntent();
        // A result that follows a test takes its notes from the intent and 0 when an extra is
        // absent; a record opened from home carries them inside the JSON instead.
        if (!isFromHome) {
            low = intent.getIntExtra("low", 0);
            high = intent.getIntExtra("high", 0);
            checkId = BaseDetectionActivity.DetectionTypeEnum.GAMUT.getCheckId();
        }else{
            String jsonStr = intent.getStringExtra("detection_json");
            try {
                dataJson = new JSONObject(jsonStr);
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
    }


    @Override
    protected void setEmptyTouchView() {
        empty1= (ViewGroup) findViewById(R.id.content_layout);
        empty2= (ViewGroup) findViewById(R.id.top_layout);
    }


    @Override
    protected void initViews(){
        super.initViews();
        setContentView(R.layout.gamut_result_layout);
        findViewById(R.id.test_again_btn).setOnClickListener(clickListener);
        findViewById(R.id.share_btn).setOnClickListener(clickListener);
        mIKnowBtn=(ShapeButton) findViewById(R.id.i_know_btn);
        mIKnowBtn.setOnClickListener(clickListener);

        scrollView = (ScrollView) findViewById(R.id.scrollView);
        BaseListView songListView= (BaseListView) findViewById(R.id.songListView);
        adapter=new GamutResultAdapter(this);
        songListView.setAdapter(adapter);

        bottom_layout= findViewById(R.id.bottom_layout);
        bottom_layout.setVisibility(View.GONE);

        NumberBoldTextView key_range_tv = (NumberBoldTextView) findViewById(R.id.key_range_tv);
        // For a record from home, the stored notes replace the intent defaults before the range is
        // shown.
        if(isFromHome && dataJson !=null){
            JSONObject gamutCheckObject=dataJson.optJSONObject("gamutCheck");
            high = gamutCheckObject.optInt("high");
            low = gamutCheckObject.optInt("low");
        }
        // Both zero means nothing was detected, and high below low is not a valid range, so only a
        // dash is shown.
        if((high == 0 && low == 0) || (high < low)){
            key_range_tv.setText("——");
        }else {
            // The count includes both end notes: low 48 and high 72 give 25, which is above 24 and
            // takes the subcolor colour; 12 or fewer takes alert_large and 13 to 24 takes y1.
            int diff = high - low + 1;
            if(diff <= 12) {
                key_range_tv.setTextColor(getResources().getColor(R.color.alert_large));
            }else if(diff <= 24){
                key_range_tv.setTextColor(getResources().getColor(R.color.y1));
            }else {
                key_range_tv.setTextColor(getResources().getColor(R.color.subcolor));
            }
            key_range_tv.setText(String.valueOf(high - low + 1));

            NumberTextView gamutRangeTv = (NumberTextView)findViewById(R.id.gamut_range_tv);
            gamutRangeTv.setText(getString(R.string.detection_gamut_range, TSPitchInfo.key4Note(low),
                    TSPitchInfo.key4Note(high)));
        }

        best_iv=findViewById(R.id.best_iv);
        // Stays hidden until bindData learns whether this is a new record.
        best_iv.setVisibility(View.INVISIBLE);

        beat_layout=findViewById(R.id.beat_layout);
        beat_layout.setVisibility(View.INVISIBLE);
        beat_tv=(BaseTextView) findViewById(R.id.beat_tv);

        keyboard_view=(KeyboardView) findViewById(R.id.keyboard_view);
        // Set before any server reply arrives, so the keyboard shows the range that was passed in.
        keyboard_view.setRange(low,high);

        bass_tv= (BaseTextView) findViewById(R.id.bass_tv);
        bass_view=findViewById(R.id.bass_view);
        bass_layout=findViewById(R.id.bass_layout);

        baritone_tv= (BaseTextView) findViewById(R.id.baritone_tv);
        baritone_view=findViewById(R.id.baritone_view);
        baritone_layout=findViewById(R.id.baritone_layout);

        tenor_tv= (BaseTextView) findViewById(R.id.tenor_tv);
        tenor_view=findViewById(R.id.tenor_view);
        tenor_layout=findViewById(R.id.tenor_layout);

        check_tv=findViewById(R.id.check_tv);
        check_tv.setOnClickListener(clickListener);

        intro1_tv= (BaseTextView) findViewById(R.id.intro1_tv);

        // Band sizes depend on the measured screen layout, so layoutLine waits for the first
        // global layout pass.
        ViewTreeObserver viewTreeObserver = keyboard_view.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void onGlobalLayout() {
                // Removing the listener first makes layoutLine run only once, because global
                // layout callbacks fire on every later pass too; this removal method needs Jelly
                // Bean, hence the annotation.
                keyboard_view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                layoutLine();
            }
        });
    }

    @Override
    protected void initData(){

        super.initData();

        // Note names bounding the bass, baritone and tenor bands; layoutLine turns them into key
        // numbers.
        rangeLow=new String[]{"C0","C3","G5"};
        rangeHigh=new String[]{"B2","F#5","C7"};
        viewLine=new View[]{bass_view,baritone_view,tenor_view};
        viewLayout=new View[]{bass_layout,baritone_layout,tenor_layout};
        viewTv=new BaseTextView[]{bass_tv,baritone_tv,tenor_tv};
        colorResId=new int[]{R.color.b2,R.color.y2,R.color.r2};
        drawableResId=new int[]{R.drawable.shape_b2_corner1dot5,R.drawable.shape_y2_corner1dot5,R.drawable.shape_r2_corner1dot5};

        resultData=new GamutDetectionResultData();
        // A result that follows a test is sent with isSave false, so the server returns the
        // evaluation without storing it; a record from home is shown as it is.
        if(!isFromHome){
            data=new CheckData(this);
            submitCheckResult(false,low,high, null);
        }else {
            bindData(dataJson);
        }
    }

    /**
     * isSave false asks for an evaluation that bindData displays; isSave true stores the result
     * and closes the screen. The notes travel as a JSON string holding high and low.
     */
    private void submitCheckResult(final boolean isSave, final int low, final int high, final String checkLogId){
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("high",high);
            jsonObject.put("low",low);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        data.submitCheckResult(CheckData.GAMUT, isSave, checkLogId, jsonObject.toString(), new CheckData.ICheckResultListener() {
            @Override
            public void onSuccess(JSONObject json) {
                // A successful save ends the screen, and in the home guide it first reports guide
                // step 3 as complete.
                if(isSave){
                    if(homeGuide){
                        EventProxy.notifyEvent(IEventConstant.EVENT_HOME_GUIDE_COMPLETE,3);
                    }
                    finish();
                }else {
                    bindData(json);
                }
            }
            @Override
            public void onError(int errno, String errMsg, boolean isHandledInFramework) {

                // Failures of the unsaved request are not shown, so the screen keeps what
                // initViews displayed.
                if(isSave) {
                    // In the home guide a failed save still completes the guide and closes the
                    // screen, so the guide is not blocked.
                    if(homeGuide){
                        EventProxy.notifyEvent(IEventConstant.EVENT_HOME_GUIDE_COMPLETE,3);
                        finish();
                    } else {
                        new WarningDialog.Builder(GamutDetectionResultActivity.this)
                                .setButtonEnum(WarningDialog.warningButtonEnum.both).setContent(R.string.detection_intonation_save_failed)
                                .setPositiveText(R.string.retry)
                                .setNegativeText(R.string.cancel)
                                .setListener(new WarningDialog.IOnWarningDialogListener() {
                                    @Override
                                    public void onPositiveClick() {
                                        // Retry repeats the save with the same notes and log id
                                        // that were captured when this request was made.
                                        submitCheckResult(true, low, high, checkLogId);
                                    }

                                    @Override
                                    public void onNegativeClick() {

                                    }

                                    @Override
                                    public void onOnlyCancelClick() {

                                    }
                                })
                                .build()
                                .show();
                    }
                }
            }
        });
    }

    /**
     * 绑定数据
     */
    private void bindData(JSONObject json){

        // A null reply leaves the screen as initViews drew it.
        if (json != null){
            JSONObject object=JsonUtils.getJSONObject(json,"gamutCheck");
            checkLogId = JsonUtils.getString(object,"checkLogId");
            high=JsonUtils.getInt(object,"high");
            low=JsonUtils.getInt(object,"low");
            // Only the value 1 counts as a new record; any other value hides the badge.
            isNewRecord=JsonUtils.getInt(object, "newRecord") == 1;
            downloadUrl=JsonUtils.getString(object,"downloadUrl");

            best_iv.setVisibility(isNewRecord ? View.VISIBLE : View.INVISIBLE);

            scoreScale=JsonUtils.getString(object, "scoreScale");
            beat_layout.setVisibility(View.VISIBLE);
            beat_tv.setText(getString(R.string.gamut_test_rank, scoreScale));

            JSONArray descriptions=object.optJSONArray("descriptions");
            if(descriptions!=null){
                StringBuilder builder=new StringBuilder();
                for(int i=0,len=descriptions.length();i<len;i++){
                    // Entries are joined with a blank line between them and none at the end: three
                    // descriptions produce two separators.
                    if(i!=0){
                        builder.append("\n\n");
                    }
                    builder.append(descriptions.optString(i));
                }
                intro1_tv.setText(builder.toString());
            }

            mIKnowBtn.setText("知道了");
            JSONArray jsonArray = JsonUtils.getJSONArray(object, "recommendation");
            // With no recommendations, bottom_layout keeps the GONE state set in initViews.
            if (jsonArray != null && jsonArray.length()>0) {
                List<SongInfo> list = new ArrayList<SongInfo>();
                for (int i = 0, len = jsonArray.length(); i < len; i++) {
                    JSONObject songObject = (JSONObject) jsonArray.opt(i);
                    list.add(new SongInfo(songObject));
                }
                bottom_layout.setVisibility(View.VISIBLE);
                adapter.setDownloadUrl(downloadUrl);
                adapter.setData(list);
                // Nine songs or fewer means there is no further batch to show, so the link to more
                // songs is hidden.
                if(list==null || list.size()<=9) {
                check_tv.setVisibility(View.GONE);
               }
                // Posting the scroll puts it on the message queue, so it runs after the list
                // change has been laid out and the page opens at the top.
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.scrollTo(0, 0);
                    }
                }, 0);
            }
        }
    }

    /**
     * 颤色滑条计算和绘制
     */
    private void layoutLine(){
        // The usable width is the screen minus the large, huge and normal paddings on both sides,
        // split into 52 white-key slots.
        float whiteWidth=(DeviceConfig.displayWidthPixels()-(getResources().getDimension(R.dimen.padding_large)
                +getResources().getDimension(R.dimen.padding_huge)+getResources().getDimension(R.dimen.padding_normal))*2)/52;
        for(int i=0,len=rangeLow.length;i<len;i++){
            int menLow = TSPitchInfo.note4Key(rangeLow[i]);
            int menHigh = TSPitchInfo.note4Key(rangeHigh[i]);
            LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams)viewLayout[i].getLayoutParams();
            // The first band starts at the left padding; each later band is shifted by the
            // white-key distance from C0 to its lowest note, plus two white keys.
            if(i==0){
                layoutParams.leftMargin= getResources().getDimensionPixelOffset(R.dimen.padding_normal);
            }else {
                layoutParams.leftMargin=(int)(getResources().getDimension(R.dimen.padding_normal)+(keyRange2num(TSPitchInfo.note4Key(rangeLow[i])
                      -TSPitchInfo.note4Key("C0"))+2)*whiteWidth);
            }
            layoutParams.width=(int)(whiteCount[i]*whiteWidth);
            viewLayout[i].setLayoutParams(layoutParams);
            // The band's bounds are clipped to the user's range, so what remains is the part of
            // the band that was actually sung.
            if(menHigh>high){
                menHigh=high;
            }
            if(menLow<=low){
                menLow=low;
            }
            // For example, with band keys 40 to 70 and a sung range of 45 to 60, the clipped span
            // is 60 − 45 = 15. That is below baritone's 25, so the band is grey. A range entirely
            // outside a band gives a negative span and is always grey.
            if(menHigh-menLow>=passCount[i]){
                viewLine[i].setBackgroundResource(drawableResId[i]);
                viewTv[i].setTextColor(getResources().getColor(colorResId[i]));
            }else {
                viewLine[i].setBackgroundResource(R.drawable.shape_b5_corner1dot5);
            }
        }
    }

    /**
     * Turns a key-step offset into a position in white-key widths: each full group of 12 steps
     * adds 7, and the remainder adds half a width for some steps and a full width for others. For
     * example, 14 gives 1 × 7 + 1 = 8, and 19 gives 7 + 4 = 11.
     */
    private float keyRange2num(int keyRange){
        int group = keyRange/12;
        float number = group*7;
        switch (keyRange%12){
            case 0: break;
            case 1: number += 0.5; break;
            case 2: number += 1; break;
            case 3: number += 1.5; break;
            case 4: number += 2; break;
            case 5: number += 3; break;
            case 6: number += 3.5; break;
            case 7: number += 4; break;
            case 8: number += 4.5; break;
            case 9: number += 5; break;
            case 10: number += 5.5; break;
            case 11: number += 6; break;
        }

        return number;
    }

    @Override
    public void onBackPressed() {
        // Leaving a result that follows a test asks whether to save it; a record from home already
        // exists and simply closes.
        if (!isFromHome) {
            new WarningDialog.Builder(this)
                    .setContent("是否保存成绩？")
                    .setIconEnum(WarningDialog.warningIconEnum.warning)
                    .setButtonEnum(WarningDialog.warningButtonEnum.both)
                    .setPositiveText("保存")
                    .setNegativeText("不保存")
                    .setListener(new WarningDialog.IOnWarningDialogListener() {
                        @Override
                        public void onPositiveClick() {
                            // Uses the fields, which bindData may have replaced with the server's
                            // notes, rather than the values read from the intent.
                            submitCheckResult(true,GamutDetectionResultActivity.this.low,GamutDetectionResultActivity.this.high,checkLogId);

                        }

                        @Override
                        public void onNegativeClick() {
                            finish();
                        }

                        // Dismissing the dialog without choosing does nothing, so the user stays
                        // on the screen.
                        @Override
                        public void onOnlyCancelClick() {

                        }
                    })
                    .build().show();
        } else {
            finish();
        }
    }

    /**
     * As a field initializer this listener exists before initViews attaches it to the buttons.
     */
    private OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            switch (v.getId()){
                case R.id.i_know_btn:
                    // After a test, this button saves the result through submitDetectionResult;
                    // for a record from home there is nothing to save, so the screen just closes.
                    if (!isFromHome) {
                        submitDetectionResult();
                    } else {
                        finish();
                    }
                    break;
                case R.id.test_again_btn:
                    if (!isFromHome) {
                        detectionAgain();
                    } else {
                        // From home, testing again starts at the demo screen instead of going
                        // straight into a new test.
                        startActivity(new Intent(GamutDetectionResultActivity.this, GamutDetectionDemoActivity.class));
                        finish();
                    }
                    break;
                case R.id.share_btn:
                    shareDetection();
                    break;
                case R.id.check_tv:
                    // Asks for a batch of 10 songs for the current range; the adapter's contents
                    // are replaced, not added to.
                    resultData.changeRecommendSong(GamutDetectionResultActivity.this,low,high, 10, new GamutDetectionResultData.IOnRecommendListener() {
                        @Override
                        public void onSuccess(List<SongInfo> songs) {
                            adapter.setData(songs);
                            // An empty batch hides the whole recommendation area, and a batch of
                            // nine or fewer hides only the link to more songs.
                            if(CollectionUtils.isEmpty(songs)){
                                bottom_layout.setVisibility(View.GONE);
                            }else {
                                if(songs.size()<=9){
                                    check_tv.setVisibility(View.GONE);
                                }
                            }
                        }
                    });
                    break;
            }
        }
    };


    @Override
    protected void submitDetectionResult() {
        super.submitDetectionResult();
        // The save carries the checkLogId from the bound reply, and that id is null if no reply
        // was bound.
        submitCheckResult(true, low, high, checkLogId);
    }

    @Override
    protected void detectionAgain() {
        super.detectionAgain();
        // The home-guide flag is passed on so the new test can still complete the guide, and this
        // screen closes so results do not stack up.
        startActivity(new Intent(this,GamutDetectionActivity.class).putExtra(IntentConstant.IntentKey_home_guide,homeGuide));
        finish();
    }

    @Override
    protected void shareDetection() {
        super.shareDetection();
        // The share payload uses the same range text format as initViews, together with the rank
        // and the bound log id and record flag.
        GamutCheckResultShareInfo detectionShareInfo = new GamutCheckResultShareInfo(checkLogId, isNewRecord,
                getString(R.string.detection_gamut_range, TSPitchInfo.key4Note(low),TSPitchInfo.key4Note(high)),
                true,scoreScale, high, low);
        ResultShareInfo shareInfo = new ResultShareInfo(detectionShareInfo, ShareType.Gamut);
        ShareUtils.getInstance(this).shareInfo(shareInfo);
    }
}
