/*
 * Splits breath-practice results into two sections and shows them as one flat list. Results with
 * test type 1 go in the first section and results with test type 0 go in the second. Null entries,
 * entries whose upload state is NOSOUND, and entries of any other type are dropped. Each non-empty
 * section starts with a subtitle row. getItemViewType, getCount and getItem all use the same index
 * arithmetic over useList and soundList, so a change to one must be made in the others too. A
 * result row shows the type-0 scores, a waveform that opens playback, and a checkbox that mirrors
 * a key of the form testId_stepIndex held in SelectAudioManager.
 */
package com.wu.main.controller.adapters.ask;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.widget.titleview.ListTitleView;
import com.wu.main.R;
import com.wu.main.app.config.AppConfig;
import com.wu.main.controller.activities.ask.SelectAudioManager;
import com.wu.main.controller.activities.course.back_listen.PlayOscillogramActivity;
import com.wu.main.controller.activities.course.back_listen.PlayVoicePrintViewActivity;
import com.wu.main.model.info.ask.CoursesTest;
import com.wu.main.model.info.user.history.PracticeResultBreathInfo;
import com.wu.main.widget.image.JiaoChangImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PracticeAudioBreathAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private Context context;
    private List<PracticeResultBreathInfo> list;
    /**
     * Type-1 results. They are laid out first, under the subtitle chosen for position 0.
     */
    private final List<PracticeResultBreathInfo> useList = new ArrayList<>();
    /**
     * Type-0 results. They are laid out after the type-1 section, or from position 1 when useList
     * is empty.
     */
    private final List<PracticeResultBreathInfo> soundList = new ArrayList<>();

    /**
     * Type 0 is a subtitle row and type 1 is a result row. getItemViewType must stay below this
     * count, because the ListView keeps one recycle pool per type.
     */
    private final int ViewTypeCount = 2;

    private String testId;
    private String courseName;

    public PracticeAudioBreathAdapter(Context context, List<PracticeResultBreathInfo> list, String testId, String courseName) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.list = list;
        // Both lists are filled once, here. Later changes to the passed list do not reach useList
        // or soundList.
        if (!CollectionUtils.isEmpty(list)) {
            for (int i = 0, size = list.size(); i < size; i++) {
                PracticeResultBreathInfo info = list.get(i);
                if (info != null) {
                    // NOSOUND entries get no row at all. The type check that follows also drops
                    // any test type other than 0 or 1.
                    if (info.getUploadEnum() != PracticeResultBreathInfo.PracticeUploadEnum.NOSOUND) {
                        if (info.getTestType() == 1) {
                            useList.add(info);
                        } else if (info.getTestType() == 0) {
                            soundList.add(info);
                        }
                    }
                }
            }
        }

        this.testId = testId;
        this.courseName = courseName;
    }

    @Override
    public int getViewTypeCount() {
        return ViewTypeCount;
    }

    /**
     * Example with 2 type-1 and 3 type-0 results: position 0 is a header, 1–2 are use rows, 3 is a
     * header and 4–6 are sound rows. When useList is empty, position 0 is the header and
     * 1..soundList.size() are sound rows. Any position outside these ranges falls through to 0.
     */
    @Override
    public int getItemViewType(int position) {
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
        // Each list adds one row per entry plus one header row, but only if it is non-empty. With
        // 2 and 3 entries this gives 2+3+1+1 = 7. With both lists empty it gives 0.
        return useList.size() + soundList.size() + (CollectionUtils.isEmpty(useList) ? 0 : 1) + (CollectionUtils.isEmpty(soundList) ? 0 : 1);
    }

    /**
     * Returns null for header positions. For a row, it takes away the headers that come before it:
     * a use row at p maps to useList[p-1], and a sound row maps to soundList[p-useList.size()-2].
     * With 2 use entries, position 4 gives soundList[0].
     */
    @Override
    public PracticeResultBreathInfo getItem(int position) {
        PracticeResultBreathInfo info = null;
        int type = getItemViewType(position);
        if (type == 1) {
            if(CollectionUtils.isEmpty(useList)){
                if(position > 0 && position < soundList.size() + 1){
                    info = soundList.get(position - 1);
                }
            }else {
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

        int type = getItemViewType(position);

        if (type == 0) {
            // A recycled convertView is assumed to carry the holder of the same row type. The
            // ListView keeps this true because it recycles by the type that getItemViewType
            // returns.
            ViewHolderSubtitle viewHolderSubtitle;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.practice_history_subtitle, parent, false);
                viewHolderSubtitle = new ViewHolderSubtitle();
                viewHolderSubtitle.list_title_view = (ListTitleView) convertView.findViewById(R.id.list_title_view);

                convertView.setTag(viewHolderSubtitle);
            } else {
                viewHolderSubtitle = (ViewHolderSubtitle) convertView.getTag();
            }

            String subtitle;
            // Position 0 gets the type-1 subtitle only when useList has entries. Every other
            // header, including the only header when useList is empty, gets the sound subtitle.
            if (CollectionUtils.isEmpty(useList)) {
                subtitle = "发声练习";
            } else {
                if (position == 0) {
                    subtitle = "应用练习";
                } else {
                    subtitle = "发声练习";
                }
            }
            viewHolderSubtitle.list_title_view.setTitleText(subtitle);


        } else if (type == 1) {
            final ViewHolder viewHolder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.practice_result_breath_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.power_iv = (ImageView) convertView.findViewById(R.id.power_iv);
                viewHolder.power_tv = (TextView) convertView.findViewById(R.id.power_tv);
                viewHolder.power_view = convertView.findViewById(R.id.power_view);

                viewHolder.sing_type_view = (TextView) convertView.findViewById(R.id.sing_type_view);

                viewHolder.stability_iv = (ImageView) convertView.findViewById(R.id.stability_iv);
                viewHolder.stability_tv = (TextView) convertView.findViewById(R.id.stability_tv);
                viewHolder.stability_view = convertView.findViewById(R.id.stability_view);

                viewHolder.time_iv = (ImageView) convertView.findViewById(R.id.time_iv);
                viewHolder.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
                viewHolder.time_view = convertView.findViewById(R.id.time_view);

                viewHolder.squarelayout = convertView.findViewById(R.id.squarelayout);
                viewHolder.waveform_view = (JiaoChangImageView) convertView.findViewById(R.id.waveform_view);
                viewHolder.play_btn = convertView.findViewById(R.id.play_btn);

                viewHolder.container = convertView.findViewById(R.id.container);
                viewHolder.check_box = (CheckBox) convertView.findViewById(R.id.check_box);
                viewHolder.check_box.setVisibility(View.VISIBLE);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            //获取对象
            final PracticeResultBreathInfo info = getItem(position);

            if (info != null) {

                // The checked state is read again from SelectAudioManager on every bind, because a
                // recycled row still holds the last row's state. It is then copied into info so
                // the click handler can toggle from it.
                viewHolder.check_box.setChecked(SelectAudioManager.isSelected(testId + "_" + info.getStepIndex()));
                info.setChecked(viewHolder.check_box.isChecked());
                viewHolder.container.setOnClickListener(new OnBaseClickListener() {
                    @Override
                    public void onBaseClick(View v) {
                        if (info.isChecked()) {
                            viewHolder.check_box.setChecked(false);
                            info.setChecked(false);

                            // The key built here must match the one used in isSelected and in the
                            // CoursesTest id, or the row and the manager fall out of step.
                            SelectAudioManager.removeAudio(testId + "_" + info.getStepIndex());
                        } else {

                            try {
                                viewHolder.check_box.setChecked(true);
                                info.setChecked(true);

                                // The three breath scores go into a JSON string, which becomes the
                                // extra data of the selected entry.
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("testPower", info.getTestPower());
                                jsonObject.put("testStability", info.getTestStability());
                                jsonObject.put("testTime", info.getTestTime());
                                // The third argument is 0 here and 1 in the intonation adapter.
                                // The file and sound paths come straight from info.
                                CoursesTest coursesTest = new CoursesTest(testId + "_" + info.getStepIndex(), courseName, 0, info.getDataFile(), info.getSound(), info.getTestType(), jsonObject.toString());
                                // If three or more entries are already selected, the row is reset
                                // to unchecked before the entry is handed to addAudio.
                                if (SelectAudioManager.getList().size() >= 3) {
                                    viewHolder.check_box.setChecked(false);
                                    info.setChecked(false);
                                }
                                SelectAudioManager.addAudio(coursesTest);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                });

                //设置点击事件
                // Tapping the waveform square opens playback. Tapping the container toggles
                // selection.
                viewHolder.squarelayout.setOnClickListener(new ClickListener(info));
                viewHolder.waveform_view.setImage(AppConfig.getImageUrl(info.getPicture()));
                viewHolder.play_btn.setVisibility(View.VISIBLE);

                // Only type-0 rows show the stability, time and power blocks. Each value turns to
                // the alert color with a fail icon when its matching standard check returns false.
                if (info.getTestType() == 0) {
                    viewHolder.stability_view.setVisibility(View.VISIBLE);
                    viewHolder.time_view.setVisibility(View.VISIBLE);
                    viewHolder.power_view.setVisibility(View.VISIBLE);

                    viewHolder.stability_tv.setText(context.getString(R.string.course_breath_result_item_stability, info.getTestStability()));
                    viewHolder.stability_tv.setTextColor(context.getResources().getColor(info.isTestStabilityStandard() ? R.color.black_large : R.color.alert));
                    viewHolder.stability_iv.setImageResource(info.isTestStabilityStandard() ? R.mipmap.course_pass : R.mipmap.course_fail);

                    viewHolder.time_tv.setText(context.getString(R.string.course_breath_result_item_time, info.getTestTime()));
                    viewHolder.time_tv.setTextColor(context.getResources().getColor(info.isTestTimeStandard() ? R.color.black_large : R.color.alert));
                    viewHolder.time_iv.setImageResource(info.isTestTimeStandard() ? R.mipmap.course_pass : R.mipmap.course_fail);

                    viewHolder.power_tv.setText(context.getString(R.string.course_breath_result_item_power, info.getTestPower()));
                    viewHolder.power_tv.setTextColor(context.getResources().getColor(info.isTestPowerStandard() ? R.color.black_large : R.color.alert));
                    viewHolder.power_iv.setImageResource(info.isTestPowerStandard() ? R.mipmap.course_pass : R.mipmap.course_fail);
                } else {
                    // The blocks are hidden again explicitly, because a recycled view may have
                    // been a type-0 row.
                    viewHolder.stability_view.setVisibility(View.GONE);
                    viewHolder.time_view.setVisibility(View.GONE);
                    viewHolder.power_view.setVisibility(View.GONE);
                }
                viewHolder.sing_type_view.setText(info.getTestName());
            }
        }
        return convertView;
    }

    /**
     * Holds the title view of a header row, stored as the view tag so it is looked up once per
     * inflated view.
     */
    private class ViewHolderSubtitle {
        private ListTitleView list_title_view;
    }

    /**
     * Holds the child views of a result row, found once at inflation and reused through the view
     * tag.
     */
    private class ViewHolder {
        private TextView sing_type_view;
        private View squarelayout;
        private JiaoChangImageView waveform_view;
        private View play_btn;
        private View container;
        private CheckBox check_box;
        private View time_view;
        private ImageView time_iv;
        private TextView time_tv;
        private View stability_view;
        private ImageView stability_iv;
        private TextView stability_tv;
        private View power_view;
        private ImageView power_iv;
        private TextView power_tv;
    }

    /**
     * Opens playback only when the upload state is HASSOUND. A type-1 test opens the voice-print
     * screen, and a type-0 test opens the oscillogram screen with the standard power. Only clicks
     * on the squarelayout id are handled.
     */
    private class ClickListener extends OnBaseClickListener {
        private PracticeResultBreathInfo info;

        public ClickListener(PracticeResultBreathInfo info) {
            this.info = info;
        }

        @Override
        public void onBaseClick(View view) {
            switch (view.getId()) {
                case R.id.squarelayout:
                    if (info != null && info.getUploadEnum() != null && info.getUploadEnum() == PracticeResultBreathInfo.PracticeUploadEnum.HASSOUND) {
                        if (info.getTestType() == 1) {
                            PlayVoicePrintViewActivity.open(context, info.getTestName(), info.getAudioPath(), info.getResult(), "page_history_relisten");
                        } else if (info.getTestType() == 0) {
                            PlayOscillogramActivity.open(context, info.getTestName(), info.getAudioPath(), info.getResult(), info.getStdPower(), "page_history_relisten");
                        }
                    }
                    break;
            }
        }
    }
}
