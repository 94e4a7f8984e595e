/*
 * Shows a user's history of vocal range checks. It fetches the saved gamut records for the user
 * passed in the intent, takes the first returned record as the best one and the second as the
 * latest, and lists any others below. The latest record drives the range text, the keyboard
 * highlight, the song recommendations and three voice bands, whose position and colour layoutLine
 * computes from the screen width. The low and high fields saved from the latest record are reused
 * by the recommend button, and both share buttons build a share payload from the stored best or
 * latest record.
 */
package com.wu.main.controller.activities.course.detection.gamut;

import android.view.View;
import android.widget.LinearLayout;

import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.utils.JsonUtils;
import com.dravoza.haochang.widget.listview.BaseListView;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.welrelia.main.TSPitchInfo;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.config.DeviceConfig;
import com.wu.main.app.utils.ShareUtils;
import com.wu.main.app.utils.TimeUtils;
import com.wu.main.controller.activities.course.detection.BaseDetectionActivity;
import com.wu.main.controller.adapters.detection.GamutRecordAdapter;
import com.wu.main.controller.adapters.detection.GamutResultAdapter;
import com.wu.main.model.data.detection.CheckData;
import com.wu.main.model.data.detection.GamutDetectionResultData;
import com.wu.main.model.info.detection.Gamut.GamutRecordInfo;
import com.wu.main.model.info.detection.Gamut.SongInfo;
import com.wu.main.model.info.share.ResultShareInfo;
import com.wu.main.model.info.share.ShareType;
import com.wu.main.model.info.share.detection.GamutCheckResultShareInfo;
import com.wu.main.widget.KeyboardView;
import com.dravoza.haochang.widget.textview.NumberTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GamutDetectionRecordActivity extends BaseActivity {

    /**
     * Read from the intent in receiveParam; it is 0 when the extra is absent, and it is sent as it
     * is to the record request.
     */
    private int   userId;
    private View  blankHintView;
    private View  content_layout;
    private BaseTextView time_tv;

    private NumberTextView key_range_tv;
    private BaseTextView key_num_tv;
    private KeyboardView keyboard_view;

    private View check_tv;
    private View songList_title;

    private BaseTextView record_num_tv;
    private View         best_layout;
    private BaseTextView best_time_tv;
    private NumberTextView best_key_range_tv;
    private BaseTextView   best_key_num_tv;
    private View           other_layout;

    /**
     * Note names bounding each band. Indexes 0, 1 and 2 line up with the bass, baritone and tenor
     * views in viewLayout, viewLine and viewTv, and with passCount, whiteCount, colorResId and
     * drawableResId.
     */
    private String[] rangeLow;
    private String[] rangeHigh;
    /**
     * Pitch bounds of the latest record, kept after loading so layoutLine and the recommend button
     * can use them; both stay 0 while there is no latest record.
     */
    private int low, high;
    /**
     * Minimum overlap, in note4Key pitch units, between a band and the latest range for that band
     * to be drawn in its own colour.
     */
    private int[] passCount = new int[]{22, 25, 14};
    /**
     * Width of each band, counted in keyWidth slots.
     */
    private int[] whiteCount = new int[]{21, 18, 11};
    private int[] colorResId;
    private int[] drawableResId;

    private View[] viewLayout;
    private View[] viewLine;
    private BaseTextView[] viewTv;

    private View baritone_view;
    private View bass_view;
    private View tenor_view;
    private BaseTextView bass_tv;
    private BaseTextView tenor_tv;
    private BaseTextView baritone_tv;

    private BaseListView              recordListView;
    private GamutRecordAdapter        adapter;
    private GamutDetectionResultData  resultData;
    private GamutResultAdapter        songAdapter;
    private GamutRecordInfo           currentGamutRecordInfo;
    private GamutRecordInfo           bestGamutRecordInfo;

    @Override
    protected void receiveParam() {
        super.receiveParam();
        userId = getIntent().getIntExtra("userId", 0);
    }

    @Override
    protected void initViews() {
        super.initViews();

        setContentView(R.layout.layout_gamut_detection_record);
        blankHintView = findViewById(R.id.blankHintView);
        content_layout = findViewById(R.id.content_layout);
        time_tv = (BaseTextView) findViewById(R.id.time_tv);
        findViewById(R.id.share_iv).setOnClickListener(this);

        key_range_tv = (NumberTextView) findViewById(R.id.key_range_tv);
        key_num_tv = (BaseTextView) findViewById(R.id.key_num_tv);
        keyboard_view = (KeyboardView) findViewById(R.id.keyboard_view);

        bass_tv = (BaseTextView) findViewById(R.id.bass_tv);
        bass_view = findViewById(R.id.bass_view);
        View bass_layout = findViewById(R.id.bass_layout);
        baritone_tv = (BaseTextView) findViewById(R.id.baritone_tv);
        baritone_view = findViewById(R.id.baritone_view);
        View baritone_layout = findViewById(R.id.baritone_layout);
        tenor_tv = (BaseTextView) findViewById(R.id.tenor_tv);
        tenor_view = findViewById(R.id.tenor_view);
        View tenor_layout = findViewById(R.id.tenor_layout);
        viewLayout = new View[]{bass_layout, baritone_layout, tenor_layout};

        songList_title = findViewById(R.id.songlist_title);
        check_tv = findViewById(R.id.check_tv);
        check_tv.setOnClickListener(this);

        BaseListView songListView = (BaseListView) findViewById(R.id.songListView);
        recordListView = (BaseListView) findViewById(R.id.recordListView);

        record_num_tv = (BaseTextView) findViewById(R.id.record_num_tv);
        best_layout = findViewById(R.id.best_layout);

        best_time_tv = (BaseTextView) findViewById(R.id.best_time_tv);
        best_key_range_tv = (NumberTextView) findViewById(R.id.best_key_range_tv);
        best_key_num_tv = (BaseTextView) findViewById(R.id.best_key_num_tv);
        View best_share_iv = findViewById(R.id.best_share_iv);
        best_share_iv.setOnClickListener(this);
        other_layout = findViewById(R.id.other_layout);
        // The record sections start hidden so nothing shows before the request answers; onSuccess
        // reveals the right one.
        other_layout.setVisibility(View.GONE);
        blankHintView.setVisibility(View.GONE);
        content_layout.setVisibility(View.GONE);

        // The song adapter is attached before data arrives so the load callback and the recommend
        // button can fill it.
        songAdapter = new GamutResultAdapter(this);
        songListView.setAdapter(songAdapter);
    }

    @Override
    protected void initData() {
        super.initData();

        rangeLow = new String[]{"C0", "C3", "G5"};
        rangeHigh = new String[]{"B2", "F#5", "C7"};

        // Built here from views found in initViews, so initViews must run first; these arrays must
        // keep the same index order as rangeLow.
        viewLine = new View[]{bass_view, baritone_view, tenor_view};
        viewTv = new BaseTextView[]{bass_tv, baritone_tv, tenor_tv};
        colorResId = new int[]{R.color.b2, R.color.y2, R.color.r2};
        drawableResId = new int[]{R.drawable.shape_b2_corner1dot5, R.drawable.shape_y2_corner1dot5, R.drawable.shape_r2_corner1dot5};

        resultData = new GamutDetectionResultData();
        CheckData data = new CheckData(this);
        // Loads the records asynchronously and makes every view update in the callback; a failed
        // request leaves all sections hidden.
        data.getCheckRecord(userId, BaseDetectionActivity.DetectionTypeEnum.GAMUT.getCheckId(), new CheckData.ICheckResultListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                if(jsonObject != null) {
                    JSONArray jsonArray = JsonUtils.getJSONArray(jsonObject, "gamutCheck");
                    // An absent or empty "gamutCheck" array shows the blank hint instead of the
                    // content.
                    if(jsonArray != null && jsonArray.length() > 0) {
                        blankHintView.setVisibility(View.GONE);
                        content_layout.setVisibility(View.VISIBLE);

                        int len = jsonArray.length();
                        List<GamutRecordInfo> resultList = new ArrayList<>();

                        for (int i = 0; i < len; i++) {
                            // Reuses the jsonObject parameter for each element; the outer object
                            // is not read again after this loop.
                            jsonObject = (JSONObject) jsonArray.opt(i);
                            resultList.add(new GamutRecordInfo(jsonObject));
                        }

                        currentGamutRecordInfo = null;
                        bestGamutRecordInfo = null;
                        if (!CollectionUtils.isEmpty(resultList)) {
                            // The first record is taken as the best one, so the server list must
                            // arrive best-first; after this removal resultList no longer holds it.
                            bestGamutRecordInfo = resultList.remove(0);
                        }
                        // 最好记录信息
                        if(bestGamutRecordInfo == null) {
                            best_layout.setVisibility(View.GONE);
                        } else {
                            best_layout.setVisibility(View.VISIBLE);
                            best_time_tv.setText(TimeUtils.getTime(bestGamutRecordInfo.getCreateTime(), TimeUtils.TIMETYPE.slashes_MM_dd_HH_mm));
                            // A range with both ends 0, or with high below low, shows a dash and
                            // zero keys. Otherwise the key count is inclusive: for example, low 40
                            // and high 60 give 21.
                            if((bestGamutRecordInfo.getHigh() == 0 && bestGamutRecordInfo.getLow() == 0) || bestGamutRecordInfo.getHigh() < bestGamutRecordInfo.getLow()) {
                                best_key_range_tv.setText("——");
                                best_key_num_tv.setText(getString(R.string.detection_gamut_num, 0));
                            } else {
                                best_key_range_tv.setText(getString(R.string.detection_gamut_range, TSPitchInfo.key4Note(bestGamutRecordInfo.getLow()), TSPitchInfo.key4Note(bestGamutRecordInfo.getHigh())));
                                best_key_num_tv.setText(getString(R.string.detection_gamut_num, bestGamutRecordInfo.getHigh() - bestGamutRecordInfo.getLow() + 1));
                            }
                        }

                        // 最新记录信息
                        if(!CollectionUtils.isEmpty(resultList)) {
                            // The second record is taken as the latest one. With a single record
                            // this stays null and the latest section keeps its layout defaults.
                            currentGamutRecordInfo = resultList.remove(0);
                        }
                        if(currentGamutRecordInfo != null) {
                            low = currentGamutRecordInfo.getLow();
                            high = currentGamutRecordInfo.getHigh();
                            if((high == 0 && low == 0) || high < low) {
                                key_range_tv.setText("——");
                                key_num_tv.setText(getString(R.string.detection_gamut_num, 0));
                            } else {
                                key_range_tv.setText(getString(R.string.detection_gamut_range, TSPitchInfo.key4Note(low), TSPitchInfo.key4Note(high)));
                                key_num_tv.setText(getString(R.string.detection_gamut_num, high - low + 1));
                            }
                            // The keyboard receives the raw bounds even when the text above shows
                            // a dash.
                            keyboard_view.setRange(low, high);

                            time_tv.setText(TimeUtils.getCommonFormatTime(GamutDetectionRecordActivity.this, currentGamutRecordInfo.getCreateTime()));
                            songAdapter.setDownloadUrl(currentGamutRecordInfo.getDownloadUrl());
                            // layoutLine reads the low and high fields set just above, so it must
                            // run after them.
                            layoutLine();
                            List<SongInfo> songList = currentGamutRecordInfo.getSongInfoList();
                            if(CollectionUtils.isEmpty(songList)) {
                                songList_title.setVisibility(View.GONE);
                            } else {
                                songList_title.setVisibility(View.VISIBLE);
                                songAdapter.setData(songList);
                            }
                            // Fewer than three songs hides the recommend button, which matches the
                            // count of three requested in onClick.
                            if(songList == null || songList.size() < 3) {
                                check_tv.setVisibility(View.GONE);
                            }
                        }


                        // Whatever remains after removing the best and latest records goes to the
                        // history list, and the count shown covers only these. For example, five
                        // returned records show 3.
                        adapter = new GamutRecordAdapter(GamutDetectionRecordActivity.this, resultList);
                        recordListView.setAdapter(adapter);

                        if(CollectionUtils.isEmpty(resultList)) {
                            other_layout.setVisibility(View.GONE);
                        } else {
                            other_layout.setVisibility(View.VISIBLE);
                            record_num_tv.setText(getString(R.string.detection_gamut_record_num, resultList.size()));
                        }

                    } else {
                        blankHintView.setVisibility(View.VISIBLE);
                        content_layout.setVisibility(View.GONE);
                    }
                }


            }

            @Override
            public void onError(int errno, String strMsg, boolean isHandleErrorByFrame) {

            }
        });

    }

    /**
     * Positions the three voice bands under the keyboard and colours each band that the latest
     * range covers enough of.
     */
    private void layoutLine() {
        int displayWidth = DeviceConfig.displayWidthPixels();
        float sidePadding = getResources().getDimension(R.dimen.padding_large) + getResources().getDimension(R.dimen.padding_huge) + getResources().getDimension(R.dimen.padding_normal);
        // The usable width is the screen minus the same padding on both sides, split into 52 equal
        // slots; every band width and offset is a multiple of this slot.
        float keyWidth = (displayWidth - sidePadding * 2) / 52;

        int count = rangeLow.length;
        for (int i = 0; i < count; i++) {
            int low, high;
            low = TSPitchInfo.note4Key(rangeLow[i]);
            high = TSPitchInfo.note4Key(rangeHigh[i]);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewLayout[i].getLayoutParams();
            if (i == 0) {
                layoutParams.leftMargin = getResources().getDimensionPixelOffset(R.dimen.padding_normal);
            } else {
                // Bands after the first start at the padding, plus the white-key count from C0 to
                // the band's low note, plus two slots.
                layoutParams.leftMargin = (int) (getResources().getDimension(R.dimen.padding_normal) + (keyRange2num(TSPitchInfo.note4Key(rangeLow[i]) - TSPitchInfo.note4Key("C0")) + 2) * keyWidth);
            }
            layoutParams.width = (int) (whiteCount[i] * keyWidth);
            viewLayout[i].setLayoutParams(layoutParams);

            // Clips the band to the latest range: high becomes the smaller of the two highs and
            // low the larger of the two lows, so high - low is the overlapping span. With no
            // overlap the span is negative and the band stays grey. For example, an overlap of 25
            // reaches passCount[1] and colours the baritone band, while 24 does not.
            if (high > this.high) high = this.high;
            if (low <= this.low) low = this.low;
            if (high - low >= passCount[i]) {
                viewLine[i].setBackgroundResource(drawableResId[i]);
                viewTv[i].setTextColor(getResources().getColor(colorResId[i]));
            } else {
                // On failure only the grey shape is applied; the text colour is left as the layout
                // sets it.
                viewLine[i].setBackgroundResource(R.drawable.shape_b5_corner1dot5);
            }
        }

    }

    /**
     * Converts a semitone distance into a count of white-key widths.
     */
    private float keyRange2num(int key) {
        float whiteKeys = 0;
        // Each full octave of 12 semitones adds 7. The remainder then maps through the switch,
        // where the step from 4 to 5 adds a whole key and the other steps add a half. For example,
        // key 17 gives 7 + 3 = 10 and key 14 gives 7 + 1 = 8. A negative key leaves a negative
        // remainder, which matches no case, so only group * 7 counts.
        int group = key / 12;
        whiteKeys += group * 7;
        int left = key % 12;

        switch (left) {
            case 0:
                whiteKeys += 0;
                break;
            case 1:
                whiteKeys += 0.5;
                break;
            case 2:
                whiteKeys += 1;
                break;
            case 3:
                whiteKeys += 1.5;
                break;
            case 4:
                whiteKeys += 2;
                break;
            case 5:
                whiteKeys += 3;
                break;
            case 6:
                whiteKeys += 3.5;
                break;
            case 7:
                whiteKeys += 4;
                break;
            case 8:
                whiteKeys += 4.5;
                break;
            case 9:
                whiteKeys += 5;
                break;
            case 10:
                whiteKeys += 5.5;
                break;
            case 11:
                whiteKeys += 6;
                break;
        }
        return whiteKeys;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId() == R.id.check_tv) {
            // Asks for three songs fitting the latest low and high. An empty reply hides the song
            // title, and fewer than three songs hides the button so no further request can follow.
            resultData.changeRecommendSong(this, low, high, 3, new GamutDetectionResultData.IOnRecommendListener() {
                @Override
                public void onSuccess(List<SongInfo> songInfoList) {
                    songAdapter.setData(songInfoList);
                    if(CollectionUtils.isEmpty(songInfoList)) {
                        songList_title.setVisibility(View.GONE);
                    } else {
                        if(songInfoList.size() < 3) {
                            check_tv.setVisibility(View.GONE);
                        }
                    }
                }
            });
        } else if(v.getId() == R.id.share_iv) {
            if(currentGamutRecordInfo != null) {
                // The latest record is shared as a best result when its check log id equals the
                // best record's id.
                share(currentGamutRecordInfo, currentGamutRecordInfo.getCheckLogId().equals(bestGamutRecordInfo.getCheckLogId()));
            }
        } else if(v.getId() == R.id.best_share_iv) {
            share(bestGamutRecordInfo, true);
        }
    }

    private void share(GamutRecordInfo info, boolean bestResult) {
        if(info != null) {
            // The range text here is formatted directly from the record's low and high, and the
            // share payload carries the score scale and both raw bounds.
            GamutCheckResultShareInfo gamutCheckResultShareInfo = new GamutCheckResultShareInfo(info.getCheckLogId(), bestResult, getString(R.string.detection_gamut_range, TSPitchInfo.key4Note(info.getLow()), TSPitchInfo.key4Note(info.getHigh())), false, info.getScoreScale(), info.getHigh(), info.getLow());
            ResultShareInfo resultShareInfo = new ResultShareInfo(gamutCheckResultShareInfo, ShareType.Gamut);
            ShareUtils.getInstance(this).shareInfo(resultShareInfo);
        }
    }

    @Override
    protected String buildTalkingDataName() {
        // The page name embeds the gamut check id; for example, an id of N yields
        // "page_testN_history".
        return "page_test" + BaseDetectionActivity.DetectionTypeEnum.GAMUT.getCheckId() + "_history";

    }
}
