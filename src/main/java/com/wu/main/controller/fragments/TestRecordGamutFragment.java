/*
 * Shows a user's vocal range test record. A header holds the highest and lowest note results, the
 * range name and value, and a piano drawing. An optional second header and a list of recommended
 * songs follow. setData stores the record, and refreshView, called from onActivityCreated, fills
 * every view from it, showing a blank hint instead when neither a high nor a low note is recorded.
 * The shared click listener opens a playback screen for the highest or lowest recording, or asks
 * GamutDetectionResultData for another group of songs and places them in the adapter. The views
 * from initView and the objects from initData must exist before refreshView or the listener use
 * them.
 */
package com.wu.main.controller.fragments;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.widget.listview.BaseListView;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.welrelia.main.TSPitchInfo;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.base.BaseFragment;
import com.wu.main.app.config.AppConfig;
import com.wu.main.app.utils.TimeUtils;
import com.wu.main.controller.activities.course.back_listen.PlayVoiceRangeViewActivity;
import com.wu.main.controller.adapters.detection.GamutResultAdapter;
import com.wu.main.model.data.detection.GamutDetectionResultData;
import com.wu.main.model.info.detection.Gamut.SongInfo;
import com.wu.main.model.info.user.TestRecordGamutInfo;
import com.wu.main.widget.PianoView;

import java.util.List;

public class TestRecordGamutFragment extends BaseFragment {
    public final static String TAG = TestRecordGamutFragment.class.getName();

    private View mContentView;

    private BaseListView list_view;
    private View blankHintView;
    private GamutResultAdapter adapter;

    /**
     * Set only through setData; while it is null, refreshView leaves every view unfilled.
     */
    private TestRecordGamutInfo gamutInfo;
    private BaseTextView change_group;

    private View header_view;
    private View highest_voice_content_view;
    private View highest_voice_blank_view;
    private View highest_voice_test_view;
    private BaseTextView highest_voice_count_view;
    private BaseTextView highest_voice_time_view;
    private View lowest_voice_content_view;
    private View lowest_voice_blank_view;
    private View lowest_voice_test_view;
    private BaseTextView lowest_voice_count_view;
    private BaseTextView lowest_voice_time_view;
    private PianoView pianoView;
    private BaseTextView voice_range_name_view;
    private BaseTextView voice_range_value_view;

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }

    @Override
    protected String buildTalkingDataName() {
        return "page_testnote_range";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.test_record_gamut_layout, container, false);
        return mContentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Order matters: initView (run by super) adds the first header, and refreshView later adds
        // the second header and sets the adapter.
        refreshView();
    }

    /**
     * Used only by the change_group click to fetch a new group of recommended songs.
     */
    private GamutDetectionResultData data;
    @Override
    protected void initData() {
        data = new GamutDetectionResultData();
        adapter = new GamutResultAdapter((BaseActivity) getActivity());
    }

    @Override
    protected void initView() {
        /** ListView */
        list_view = (BaseListView) mContentView.findViewById(R.id.list_view);
        blankHintView = mContentView.findViewById(R.id.blankHintView);
        /** Header */
        header_view = LayoutInflater.from(getActivity()).inflate(R.layout.test_record_gamut_header, null, false);
        // The first header is added here, before refreshView calls setAdapter, so the header sits
        // above the song rows.
        list_view.addHeaderView(header_view);
        // Highest
        highest_voice_content_view = header_view.findViewById(R.id.highest_voice_content_view);
        highest_voice_blank_view = header_view.findViewById(R.id.highest_voice_blank_view);
        highest_voice_test_view = header_view.findViewById(R.id.highest_voice_test_view);
        highest_voice_test_view.setOnClickListener(clickListener);
        highest_voice_count_view = (BaseTextView) header_view.findViewById(R.id.highest_voice_count_view);
        highest_voice_time_view = (BaseTextView) header_view.findViewById(R.id.highest_voice_time_view);
        // lowest
        lowest_voice_content_view = header_view.findViewById(R.id.lowest_voice_content_view);
        lowest_voice_blank_view = header_view.findViewById(R.id.lowest_voice_blank_view);
        lowest_voice_test_view = header_view.findViewById(R.id.lowest_voice_test_view);
        lowest_voice_test_view.setOnClickListener(clickListener);
        lowest_voice_count_view = (BaseTextView) header_view.findViewById(R.id.lowest_voice_count_view);
        lowest_voice_time_view = (BaseTextView) header_view.findViewById(R.id.lowest_voice_time_view);
        // PianoView
        pianoView = (PianoView) header_view.findViewById(R.id.pianoView);
        // Result
        voice_range_name_view = (BaseTextView) header_view.findViewById(R.id.voice_range_name_view);
        voice_range_value_view = (BaseTextView) header_view.findViewById(R.id.voice_range_value_view);
    }

    private void refreshView() {
        // With no record, the method returns before setAdapter, so neither headers nor rows are
        // filled.
        if(gamutInfo == null)
        {
            return;
        }
        // A high and low of 0 both mean that side was not recorded; when neither was, only the
        // blank hint is shown.
        if(gamutInfo.getHigh() == 0 && gamutInfo.getLow() == 0)
        {
            blankHintView.setVisibility(View.VISIBLE);
            list_view.setVisibility(View.GONE);
        }
        else
        {
            blankHintView.setVisibility(View.GONE);
            list_view.setVisibility(View.VISIBLE);

            List<SongInfo> songList = gamutInfo.getSongList();
            // The second header, with its change button, is added only when there are songs to
            // recommend, so change_group stays null otherwise.
            if(!CollectionUtils.isEmpty(songList)){
                // Header2
                View songHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.gamut_result_header2, null, false);
                change_group = (BaseTextView) songHeaderView.findViewById(R.id.change_group);
                change_group.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                change_group.setOnClickListener(clickListener);
                list_view.addHeaderView(songHeaderView);
                // Nine or fewer songs hides the change button; for example, 9 songs hides it and
                // 10 keeps it visible.
                if(songList.size() <= 9){
                    change_group.setVisibility(View.GONE);
                }
            }
            adapter.setData(songList);
            adapter.setDownloadUrl(gamutInfo.getDownloadUrl());
            list_view.setAdapter(adapter);

            /** Highest */
            String highestTime = "";
            if(gamutInfo.getHigh() == 0){
                highest_voice_content_view.setVisibility(View.GONE);
                highest_voice_blank_view.setVisibility(View.VISIBLE);
            }else{
                highest_voice_content_view.setVisibility(View.VISIBLE);
                highest_voice_blank_view.setVisibility(View.GONE);
                // Shows how many notes above the starting point were reached: with high 72 and
                // highInit 60, the text is 12.
                highest_voice_count_view.setText(String.valueOf(gamutInfo.getHigh() - gamutInfo.getHighInit()));
                highestTime = TimeUtils.getTime(gamutInfo.getHighCreateTime(), TimeUtils.TIMETYPE.slashes_yyyy_MM_dd_HH_mm);
                highest_voice_time_view.setText(highestTime);
                // The replay button needs both the sound and the data file names, since the click
                // passes both to the playback screen.
                if(TextUtils.isEmpty(gamutInfo.getHighDataFile()) || TextUtils.isEmpty(gamutInfo.getHighSound())){
                    highest_voice_test_view.setVisibility(View.GONE);
                }else{
                    highest_voice_test_view.setVisibility(View.VISIBLE);
                }
            }

            /** Lowest */
            String lowestTime = "";
            if(gamutInfo.getLow() == 0){
                lowest_voice_content_view.setVisibility(View.GONE);
                lowest_voice_blank_view.setVisibility(View.VISIBLE);
            }else{
                lowest_voice_content_view.setVisibility(View.VISIBLE);
                lowest_voice_blank_view.setVisibility(View.GONE);
                // Counted downward from the starting point: with lowInit 60 and low 48, the text
                // is 12.
                lowest_voice_count_view.setText(String.valueOf(gamutInfo.getLowInit()-gamutInfo.getLow()));
                lowestTime = TimeUtils.getTime(gamutInfo.getLowCreateTime(), TimeUtils.TIMETYPE.slashes_yyyy_MM_dd_HH_mm);
                lowest_voice_time_view.setText(lowestTime);
                if(TextUtils.isEmpty(gamutInfo.getLowDataFile()) || TextUtils.isEmpty(gamutInfo.getLowSound())){
                    lowest_voice_test_view.setVisibility(View.GONE);
                }else{
                    lowest_voice_test_view.setVisibility(View.VISIBLE);
                }
            }

            /** Result */
            // 音域类型
            String type = "";
            // At least one side is non-zero here, because the blank-hint branch caught the case
            // where both are 0; a missing low gives high_gamut, a missing high gives low_gamut,
            // and having both gives total_gamut.
            if(gamutInfo.getLow() == 0){
                type = getString(R.string.high_gamut);
            }else if(gamutInfo.getHigh() == 0){
                type = getString(R.string.low_gamut);
            }else{
                type = getString(R.string.total_gamut);
            }
            voice_range_name_view.setText(type);
            // 音域范围
            if(gamutInfo.getLow() == gamutInfo.getHigh() ||
                    ((gamutInfo.getHigh() == gamutInfo.getHighInit()) && gamutInfo.getLow() == 0)
                    || ((gamutInfo.getLow() == gamutInfo.getLowInit()) && (gamutInfo.getHigh() == 0))){
                voice_range_value_view.setText("--");
            }else{
                int lowNote = 0,highNote = 0;
                String lowName = "",highName = "";
                // With only a high recorded, the range runs from highInit to one below high; for
                // example, highInit 60 and high 72 give notes 60 to 71.
                if(gamutInfo.getLow() == 0){
                    lowNote = gamutInfo.getHighInit();
                    highNote = gamutInfo.getHigh()-1;
                    lowName = TSPitchInfo.key4Note(lowNote);
                    highName = TSPitchInfo.key4Note(highNote);
                }else if(gamutInfo.getHigh() == 0){
                    lowNote = gamutInfo.getLow()+1;
                    highNote = gamutInfo.getLowInit();
                    lowName = TSPitchInfo.key4Note(lowNote);
                    highName = TSPitchInfo.key4Note(highNote);
                }else{
                    // With both recorded, each end moves one step inward unless it equals its
                    // starting value; for example, low 48, lowInit 60, high 72 and highInit 60
                    // give notes 49 to 71.
                    if(gamutInfo.getLow() == gamutInfo.getLowInit()){
                        lowNote = gamutInfo.getLow();
                    }else{
                        lowNote = gamutInfo.getLow() + 1;
                    }
                    lowName = TSPitchInfo.key4Note(lowNote);
                    if(gamutInfo.getHigh()==gamutInfo.getHighInit()){
                        highNote = gamutInfo.getHigh();
                    }else{
                        highNote = gamutInfo.getHigh() - 1;
                    }
                    highName = TSPitchInfo.key4Note(highNote);
                }
                
                voice_range_value_view.setText(String.format("%s-%s",lowName,highName));

                // 钢琴渲染
                pianoView.setRange(lowNote,highNote);
            }
        }
    }

    public void setData(TestRecordGamutInfo gamutInfo)
    {
        this.gamutInfo = gamutInfo;
    }

    private OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            switch(v.getId()){
                case R.id.highest_voice_test_view:// 最高音回听
                    // The two trailing booleans are true, true here and true, false for the lowest
                    // button; that second flag is the only difference between the two calls.
                    PlayVoiceRangeViewActivity.open(getActivity(),
                            getString(R.string.detection_breath_detect_result_back_preview),
                            AppConfig.getDownloadUrl(gamutInfo.getHighSound()),
                            AppConfig.getDownloadUrl(gamutInfo.getHighDataFile()),
                            true,true,"page_testnote_range_relisten");
                    break;
                case R.id.lowest_voice_test_view:// 最低音回听
                    PlayVoiceRangeViewActivity.open(getActivity(),
                            getString(R.string.detection_breath_detect_result_back_preview),
                            AppConfig.getDownloadUrl(gamutInfo.getLowSound()),
                            AppConfig.getDownloadUrl(gamutInfo.getLowDataFile()),
                            true,false,"page_testnote_range_relisten");
                    break;
                case R.id.change_group:
                    // Requests a new group of 10 songs for the current low and high; the callback
                    // swaps them into the adapter that is already attached, without adding another
                    // header.
                    data.changeRecommendSong(getActivity(), gamutInfo.getLow(), gamutInfo.getHigh(), 10, new GamutDetectionResultData.IOnRecommendListener() {
                        @Override
                        public void onSuccess(List<SongInfo> songList) {
                            if(adapter != null){
                                adapter.setData(songList);
                                // Hides the change button once a returned group is null or has
                                // nine or fewer songs, using the same threshold as refreshView.
                                if(songList == null || songList.size() <= 9){
                                    change_group.setVisibility(View.GONE);
                                }
                            }
                        }
                    });
                    break;
                default:break;
            }
        }
    };

}
