/*
 * Builds a two-section list of recorded practice steps, with a header row before each non-empty
 * section and a selectable recording row for each step. The constructor sorts the incoming results
 * once into useList and soundList. getCount, getItemViewType and getItem all work out row
 * positions from the sizes of those two lists, so they must follow the same layout rule. getView
 * binds either a header title or a recording row, and a row's check box reads and writes the
 * selection kept in SelectAudioManager under the key testId + "_" + stepIndex.
 */
package com.wu.main.controller.adapters.ask;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.widget.titleview.ListTitleView;
import com.wu.main.R;
import com.wu.main.app.config.AppConfig;
import com.wu.main.controller.activities.ask.SelectAudioManager;
import com.wu.main.controller.activities.course.back_listen.PlayVoicePrintViewActivity;
import com.wu.main.model.info.ask.CoursesTest;
import com.wu.main.model.info.user.history.PracticeResultBreathInfo;
import com.wu.main.model.info.user.history.PracticeResultSkillInfo;
import com.wu.main.widget.image.JiaoChangImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用练习、发声练习录音列表
 */
public class PracticeAudioSkillAdapter extends BaseAdapter {
    /**
     * Holds the rows of test type 1, which appear first under their own header; only the
     * constructor fills it.
     */
    private final List<PracticeResultSkillInfo> useList = new ArrayList<PracticeResultSkillInfo>();    //应用练习
    /**
     * Holds the rows of test type 0, which appear after the type 1 section.
     */
    private final List<PracticeResultSkillInfo> soundList = new ArrayList<PracticeResultSkillInfo>();  //发声练习
    private Context context;
    private LayoutInflater layoutInflater;
    private List<PracticeResultSkillInfo> list;
    /**
     * There are two view types, 0 for a section header and 1 for a recording row, and this count
     * must match what getItemViewType returns.
     */
    private final int ViewTypeCount = 2;
    private String testId;
    private String courseName;

    public PracticeAudioSkillAdapter(Context context, List<PracticeResultSkillInfo> list, String testId, String courseName) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        if (!CollectionUtils.isEmpty(list)) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                PracticeResultSkillInfo info = list.get(i);
                // Null entries and NOSOUND uploads are skipped, as is any test type other than 0
                // or 1, so none of these ever gets a row.
                if (info != null && info.getUploadEnum() != PracticeResultBreathInfo.PracticeUploadEnum.NOSOUND) {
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
        this.courseName = courseName;
    }

    @Override
    public int getViewTypeCount() {
        return ViewTypeCount;
    }

    // 0: 分组标题, 1: 录音条目
    @Override
    public int getItemViewType(final int position) {
        int itemViewType = 0;
        // With only type 0 rows, position 0 is the header and 1..soundList.size() are rows.
        // Otherwise the order is header, type 1 rows, header, type 0 rows: with 2 type 1 and 3
        // type 0 entries, positions 0 and 3 are headers and 1–2 and 4–6 are rows. Unmatched
        // positions fall back to 0.
        if (CollectionUtils.isEmpty(useList)) {
            if (position == 0) {
                itemViewType = 0;
            } else if (position > 0 && position < soundList.size() + 1) {
                itemViewType = 1;
            }
        } else {
            if (position == 0) {
                itemViewType = 0;
            } else if (position > 0 && position < useList.size() + 1) {
                itemViewType = 1;
            } else if (position == (useList.size() + 1)) {
                itemViewType = 0;
            } else if (position > (useList.size() + 1) && position < (useList.size() + soundList.size() + 2)) {
                itemViewType = 1;
            }
        }
        return itemViewType;
    }

    @Override
    public int getCount() {
        // One header is counted for each non-empty list: 2 and 3 entries give 2 + 3 + 1 + 1 = 7
        // rows, and two empty lists give 0.
        return useList.size() + soundList.size() + (CollectionUtils.isEmpty(useList) ? 0 : 1) + (CollectionUtils.isEmpty(soundList) ? 0 : 1);
    }

    @Override
    public PracticeResultSkillInfo getItem(int position) {
        PracticeResultSkillInfo info = null;
        // Header positions return null, so callers must check the result before using it.
        if (getItemViewType(position) == 1) {
            if (CollectionUtils.isEmpty(useList)) {
                if (position > 0 && position < soundList.size() + 1) {
                    info = soundList.get(position - 1);
                }
            } else {
                if (position > 0 && position < useList.size() + 1) {
                    info = useList.get(position - 1);
                } else if (position > (useList.size() + 1) && position < (useList.size() + soundList.size() + 2)) {
                    // Subtracting the type 1 rows and both headers gives the soundList index; for
                    // example, position 5 with 2 type 1 rows maps to index 1.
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
    public View getView(final int position, View view, ViewGroup viewGroup) {
        if (getItemViewType(position) == 0) {
            ViewHolderSubtitle holderSubtitle;
            if (view == null) {
                view = layoutInflater.inflate(R.layout.practice_history_subtitle, viewGroup, false);
                holderSubtitle = new ViewHolderSubtitle();
                holderSubtitle.list_title_view = (ListTitleView) view.findViewById(R.id.list_title_view);
                view.setTag(holderSubtitle);
            } else {
                holderSubtitle = (ViewHolderSubtitle) view.getTag();
            }
            //设置值
            String content = "";
            // Without type 1 rows the only header belongs to the sound section. Otherwise position
            // 0 heads the type 1 section and the second header heads the type 0 section.
            if (CollectionUtils.isEmpty(useList)) {
                content = "发声练习";
            } else {
                if (position == 0) {
                    content = "应用练习";
                } else {
                    content = "发声练习";
                }
            }
            holderSubtitle.list_title_view.setTitleText(content);
        } else if (getItemViewType(position) == 1) {
            final ViewHolder holder;
            if (view == null) {
                view = layoutInflater.inflate(R.layout.practice_result_skill_item, viewGroup, false);
                holder = new ViewHolder();
                holder.squarelayout = view.findViewById(R.id.squarelayout);
                holder.waveform_view = (JiaoChangImageView) view.findViewById(R.id.waveform_view);
                holder.play_btn = view.findViewById(R.id.play_btn);
                holder.skill_name_tv = (TextView) view.findViewById(R.id.skill_name_tv);
                holder.container = view.findViewById(R.id.container);
                holder.check_box = (CheckBox) view.findViewById(R.id.check_box);
                // The check box is made visible once, when the row is inflated, and recycled rows
                // keep that visibility.
                holder.check_box.setVisibility(View.VISIBLE);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            //设置值
            final PracticeResultSkillInfo info = getItem(position);

            // Only entries with a positive step index get text, listeners and selection state;
            // other entries leave the recycled view as it last was.
            if (info != null && info.getStepIndex() > 0) {
                holder.skill_name_tv.setText(info.getTestName());
                holder.squarelayout.setOnClickListener(new ClickListener(info));

                //波形图
                holder.waveform_view.setImage(AppConfig.getImageUrl(info.getPicture()));

                //播放按钮是否显示
                holder.play_btn.setVisibility(View.VISIBLE);

                // The selection key has to be built the same way here, in removeAudio and in the
                // CoursesTest id, so that a row's state survives scrolling and rebinding.
                holder.check_box.setChecked(SelectAudioManager.isSelected(testId + "_" + info.getStepIndex()));
                // The info flag mirrors the check box, and the click handler below reads it to
                // decide whether to remove or add the recording.
                info.setChecked(holder.check_box.isChecked());

                //点击选中
                holder.container.setOnClickListener(new OnBaseClickListener() {
                    @Override
                    public void onBaseClick(View view) {
                        if (info.isChecked()) {
                            holder.check_box.setChecked(false);
                            info.setChecked(false);
                            SelectAudioManager.removeAudio(testId + "_" + info.getStepIndex());
                        } else {
                            holder.check_box.setChecked(true);
                            info.setChecked(true);
                            CoursesTest test = new CoursesTest(
                                    testId + "_" + info.getStepIndex(),
                                    courseName,
                                    2,
                                    info.getDataFile(),
                                    info.getSound(),
                                    info.getTestType(),
                                    "");
                            // When SelectAudioManager's list already holds three or more entries,
                            // the row and info are set back to unchecked. addAudio is still called
                            // with the test, so whether the entry is kept is up to
                            // SelectAudioManager.
                            if (SelectAudioManager.getList().size() >= 3) {
                                holder.check_box.setChecked(false);
                                info.setChecked(false);
                            }
                            SelectAudioManager.addAudio(test);
                        }
                    }
                });
            }
        }
        return view;
    }

    private class ViewHolder {
        private View squarelayout;
        private JiaoChangImageView waveform_view;
        private View play_btn;
        private TextView skill_name_tv;
        private View container;
        private CheckBox check_box;
    }

    private class ViewHolderSubtitle {
        private ListTitleView list_title_view;
    }

    private class ClickListener extends OnBaseClickListener {
        private PracticeResultSkillInfo info;

        public ClickListener(PracticeResultSkillInfo info) {
            this.info = info;
        }

        @Override
        public void onBaseClick(View view) {
            // Only the squarelayout id is handled, so this listener reacts only when it is
            // attached to that view.
            switch (view.getId()) {
                case R.id.squarelayout:
                    // Playback opens only for entries whose upload state is HASSOUND; taps on
                    // entries in any other state do nothing.
                    if (info != null && info.getUploadEnum() != null && info.getUploadEnum() == PracticeResultBreathInfo.PracticeUploadEnum.HASSOUND) {
                        PlayVoicePrintViewActivity.open(context, info.getTestName(), info.getAudioPath(), info.getResult(), "page_history_relisten");
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
