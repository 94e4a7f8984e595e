/*
 * Lays out practice results as a list of up to two sections, each led by a subtitle row: records
 * with test type 1 come first, then records with test type 0. The constructor splits the input
 * into useList and soundList once. getCount, getItemViewType and getItem then all derive row
 * positions from those two lists' sizes, so the three must agree on the layout. Type 0 rows are
 * subtitles and type 1 rows are skill items. Tapping a skill item opens a voice playback screen,
 * but only when the record's upload state is HASSOUND.
 */
package com.wu.main.controller.adapters.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.widget.titleview.ListTitleView;
import com.wu.main.R;
import com.wu.main.app.config.AppConfig;
import com.wu.main.controller.activities.course.back_listen.PlayVoicePrintViewActivity;
import com.wu.main.model.data.user.PracticeData;
import com.wu.main.model.info.user.history.PracticeResultBreathInfo;
import com.wu.main.model.info.user.history.PracticeResultSkillInfo;
import com.wu.main.widget.image.JiaoChangImageView;

import java.util.ArrayList;
import java.util.List;

public class PracticeResultSkillAdapter extends BaseAdapter {

    /**
     * 应用训练数组
     */
    private final List<PracticeResultSkillInfo> useList = new ArrayList<>();
    /**
     * 声音训练数组
     */
    private final List<PracticeResultSkillInfo> soundList = new ArrayList<>();


    private Context context;
    private LayoutInflater layoutInflater;
    private String testId;
    private final int ViewTypeCount = 2;
    private List<PracticeResultSkillInfo> list;
    private PracticeData data;


    /**
     * The testId and data arguments are only stored. Rows are built entirely from the split
     * performed below.
     */
    public PracticeResultSkillAdapter(Context context, List<PracticeResultSkillInfo> list, String testId, PracticeData data) {

        this.context = context;
        layoutInflater = LayoutInflater.from(context);

        // A null or empty list leaves both sections empty, so getCount returns 0. Null entries and
        // test types other than 0 and 1 are dropped and never shown.
        if (!CollectionUtils.isEmpty(list)) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                PracticeResultSkillInfo info = list.get(i);
                if (info != null) {
                    // 1: 应用练习, 0: 发声练习
                    if (info.getTestType() == 1) {
                        useList.add(info);
                    } else if (info.getTestType() == 0) {
                        soundList.add(info);
                    }
                }
            }
        }

        this.list = list;
        this.testId = testId;
        this.data = data;
    }


    /**
     * Two view types let the list recycle subtitle and item rows separately, so a recycled
     * convertView's tag always holds the matching holder class.
     */
    @Override
    public int getViewTypeCount() {
        return ViewTypeCount;
    }

    @Override
    public int getItemViewType(int position) {
        // With 2 type-1 records and 3 type-0 records, position 0 is a subtitle, 1–2 are items, 3
        // is a subtitle and 4–6 are items. When useList is empty, only one subtitle exists at
        // position 0, followed by soundList.size() items.
        int type = 0;
        if (CollectionUtils.isEmpty(useList)) {
            if (position == 0) {
                type = 0;
            } else if (position > 0 && position < soundList.size() + 1) {
                type = 1;
            }
        } else {
            if (position == 0) {
                type = 0;
            } else if (position > 0 && position < useList.size() + 1) {
                type = 1;
            } else if (position == useList.size() + 1) {
                type = 0;
            } else if (position > useList.size() + 1 && position < useList.size() + soundList.size() + 2) {
                type = 1;
            }
        }
        return type;
    }

    @Override
    public int getCount() {
        // Counts the items plus one subtitle for each non-empty section. With 2 and 3 records this
        // gives 7; with 0 and 3 it gives 4.
        return useList.size() + soundList.size() + (CollectionUtils.isEmpty(useList) ? 0 : 1) + (CollectionUtils.isEmpty(soundList) ? 0 : 1);
    }

    @Override
    public PracticeResultSkillInfo getItem(int position) {
        PracticeResultSkillInfo info = null;
        // Returns null for subtitle rows. The soundList index subtracts useList.size() plus 2 to
        // skip both subtitles: with 2 type-1 records, position 4 maps to soundList index 0.
        if (getItemViewType(position) == 1) {
            if (CollectionUtils.isEmpty(useList)) {
                if (position > 0 && position < soundList.size() + 1) {
                    info = soundList.get(position - 1);
                }
            } else {
                if (position > 0 && position < useList.size() + 1) {
                    info = useList.get(position - 1);
                } else if (position > useList.size() + 1 && position < useList.size() + soundList.size() + 2) {
                    info = soundList.get(position - useList.size() - 2);
                }
            }
        }
        return info;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 0) {
            ViewHolderSubtitle viewHolderSubtitle = null;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.practice_history_subtitle, parent, false);
                viewHolderSubtitle = new ViewHolderSubtitle();
                viewHolderSubtitle.list_title_view = (ListTitleView) convertView.findViewById(R.id.list_title_view);
                convertView.setTag(viewHolderSubtitle);
            } else {
                viewHolderSubtitle = (ViewHolderSubtitle) convertView.getTag();
            }
            // When useList is empty, the only subtitle belongs to the type-0 section. Otherwise
            // position 0 is the type-1 subtitle and any other subtitle belongs to type 0.
            String title = CollectionUtils.isEmpty(useList) ? "发声练习" : position == 0 ? "应用练习" : "发声练习";
            viewHolderSubtitle.list_title_view.setTitleText(title);

        } else if (getItemViewType(position) == 1) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.practice_result_skill_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.squarelayout = convertView.findViewById(R.id.squarelayout);
                viewHolder.waveform_view = (JiaoChangImageView) convertView.findViewById(R.id.waveform_view);
                viewHolder.play_btn = convertView.findViewById(R.id.play_btn);
                viewHolder.skill_name_tv = (TextView) convertView.findViewById(R.id.skill_name_tv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final PracticeResultSkillInfo info = getItem(position);
            // Rows whose record is null or has a step index of 0 or less are blanked explicitly.
            // This matters because a recycled row would otherwise keep the previous record's text,
            // listener and images.
            if (info != null && info.getStepIndex() > 0) {

                viewHolder.waveform_view.setVisibility(View.VISIBLE);
                viewHolder.skill_name_tv.setText(info.getTestName());

                // A new listener is bound on every bind, so a recycled row opens the record it
                // currently shows.
                viewHolder.squarelayout.setOnClickListener(new ClickListener(info));


                viewHolder.waveform_view.setImage(AppConfig.getImageUrl(info.getPicture()));

                if (info.getUploadEnum() != null) {
                    switch (info.getUploadEnum()) {
                        case NOSOUND:
                            viewHolder.play_btn.setVisibility(View.GONE);
                            break;
                        case HASSOUND:
                            viewHolder.play_btn.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            } else {
                viewHolder.skill_name_tv.setText("");
                viewHolder.squarelayout.setOnClickListener(null);
                viewHolder.waveform_view.setVisibility(View.INVISIBLE);
                viewHolder.play_btn.setVisibility(View.GONE);
            }
        }
        return convertView;
    }


    private class ViewHolder {
        private View squarelayout;
        private JiaoChangImageView waveform_view;
        private View play_btn;
        private TextView skill_name_tv;
    }

    private class ViewHolderSubtitle {
        private ListTitleView list_title_view;
    }

    /**
     * Holds the record of the row it was bound to and reacts only to taps on the squarelayout id.
     */
    private class ClickListener extends OnBaseClickListener {

        private PracticeResultSkillInfo info;

        public ClickListener(PracticeResultSkillInfo info) {
            this.info = info;
        }

        @Override
        public void onBaseClick(View view) {
            switch (view.getId()) {

                case R.id.squarelayout:
                    // Playback opens only when the record's upload state is HASSOUND. It passes
                    // the record's name, audio path and result along with a page tag string.
                    if (info != null && info.getUploadEnum() != null && info.getUploadEnum() == PracticeResultBreathInfo.PracticeUploadEnum.HASSOUND) {
                        PlayVoicePrintViewActivity.open(context, info.getTestName(), info.getAudioPath(), info.getResult(), "page_history_relisten");
                    }
                    break;

            }
        }
    }


}
