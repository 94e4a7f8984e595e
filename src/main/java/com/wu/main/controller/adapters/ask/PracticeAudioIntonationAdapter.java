/*
 * Shows intonation test results in the same two-section list as the breath adapter, with a type-1
 * section first, a type-0 section second, and a subtitle row before each non-empty section. Data
 * arrives through setData, not through the constructor, so the list stays empty until that call.
 * Binding is done by the two holder classes' updateView methods. A result row shows its score,
 * colored against the standard, plus five grade counts. Its checkbox is kept in step with
 * SelectAudioManager under a testId_stepIndex key.
 */
package com.wu.main.controller.adapters.ask;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.dravoza.haochang.widget.titleview.ListTitleView;
import com.wu.main.R;
import com.wu.main.app.utils.DigitalUtils;
import com.wu.main.controller.activities.ask.SelectAudioManager;
import com.wu.main.controller.activities.course.back_listen.PlayVoiceRangeViewActivity;
import com.wu.main.model.info.ask.CoursesTest;
import com.wu.main.model.info.user.history.IntonationTestItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PracticeAudioIntonationAdapter extends BaseAdapter {

    private Context context;

    /**
     * Score threshold passed to setData. A score below it is shown in r2, and any other score in
     * subcolor1.
     */
    private int mStandard;

    private final List<IntonationTestItem> useList = new ArrayList<>();
    private final List<IntonationTestItem> soundList = new ArrayList<>();
    private final int ViewTypeCount = 2;
    /**
     * Set only by setData. It is part of every selection key, so rows bound before setData would
     * build keys from null.
     */
    private String testId;
    private String courseName;

    /**
     * Both lists start empty, so getCount returns 0 until setData adds results.
     */
    public PracticeAudioIntonationAdapter(Context context, String courseName) {
        this.context = context;
        this.courseName = courseName;
    }

    /**
     * 初始化数据
     */
    public void setData(ArrayList<IntonationTestItem> data, int standard, String testId) {
        // Results are appended to the existing lists and never replace them, so a second call adds
        // rows to those already shown.
        mStandard = standard;
        this.testId = testId;

        if (!CollectionUtils.isEmpty(data)) {
            if (!CollectionUtils.isEmpty(data)) {
                for (int i = 0, size = data.size(); i < size; i++) {
                    IntonationTestItem info = data.get(i);
                    if (info != null) {

                        // NOSOUND results and test types other than 0 or 1 get no row.
                        if (info.getUploadStatus() != IntonationTestItem.PracticeUploadEnum.NOSOUND) {

                            if (info.getTestType() == 1) {
                                useList.add(info);
                            } else if (info.getTestType() == 0) {
                                soundList.add(info);
                            }
                        }

                    }
                }
            }

            // The refresh runs only when data is non-empty. An empty call still updates mStandard
            // and testId, but the list is not redrawn.
            notifyDataSetChanged();
        }
    }

    @Override
    public int getViewTypeCount() {
        return ViewTypeCount;
    }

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
        // With 1 and 2 entries this is 1+2+1+1 = 5. A list that is empty adds no header.
        return useList.size() + soundList.size() + (CollectionUtils.isEmpty(useList) ? 0 : 1) + (CollectionUtils.isEmpty(soundList) ? 0 : 1);
    }

    @Override
    public IntonationTestItem getItem(int position) {
        IntonationTestItem info = null;
        int type = getItemViewType(position);
        if (type == 1) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        if (type == 0) {
            ViewHolderSubtitle viewHolderSubtitle;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.practice_history_subtitle, parent, false);

                viewHolderSubtitle = new ViewHolderSubtitle(convertView);

                convertView.setTag(viewHolderSubtitle);
            } else {
                viewHolderSubtitle = (ViewHolderSubtitle) convertView.getTag();
            }
            viewHolderSubtitle.updateView(position);

        } else if (type == 1) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_course_intonation_result, parent, false);

                holder = new ViewHolder(convertView);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // getItem can return null, and updateView then leaves the recycled view's content as
            // it was.
            holder.updateView(getItem(position), position);
        }

        return convertView;
    }

    private class ViewHolderSubtitle {

        private ListTitleView list_title_view;

        public ViewHolderSubtitle(View itemView) {
            if (itemView != null) {
                list_title_view = (ListTitleView) itemView.findViewById(R.id.list_title_view);
            }
        }

        /**
         * Position 0 is the type-1 header only while useList has entries. Any other header gets
         * the sound subtitle.
         */
        protected void updateView(int position) {

            String subtitle;
            if (CollectionUtils.isEmpty(useList)) {
                subtitle = "发声练习";
            } else {
                if (position == 0) {
                    subtitle = "应用练习";
                } else {
                    subtitle = "发声练习";
                }
            }
            list_title_view.setTitleText(subtitle);
        }
    }

    private class ViewHolder {

        View container;
        View ll_detail;
        BaseTextView grade_tv;
        BaseTextView btv_name;
        View grade_layout;
        BaseTextView perfect_grade_count_tv;
        BaseTextView good_grade_count_tv;
        BaseTextView normal_grade_count_tv;
        BaseTextView bad_grade_count_tv;
        BaseTextView miss_grade_count_tv;
        ImageView play_flag;
        private CheckBox check_box;

        public ViewHolder(View view) {
            if (view != null) {

                container = view.findViewById(R.id.container);
                ll_detail = view.findViewById(R.id.ll_detail);
                grade_tv = (BaseTextView) view.findViewById(R.id.grade_tv);
                btv_name = (BaseTextView) view.findViewById(R.id.btv_name);
                grade_layout = view.findViewById(R.id.grade_layout);
                perfect_grade_count_tv = (BaseTextView) view.findViewById(R.id.perfect_grade_count_tv);
                good_grade_count_tv = (BaseTextView) view.findViewById(R.id.good_grade_count_tv);
                normal_grade_count_tv = (BaseTextView) view.findViewById(R.id.normal_grade_count_tv);
                bad_grade_count_tv = (BaseTextView) view.findViewById(R.id.bad_grade_count_tv);
                miss_grade_count_tv = (BaseTextView) view.findViewById(R.id.miss_grade_count_tv);
                play_flag = (ImageView) view.findViewById(R.id.play_flag);
                check_box = (CheckBox) view.findViewById(R.id.check_box);
                // The checkbox is made visible once, at inflation.
                check_box.setVisibility(View.VISIBLE);

            }
        }

        /**
         * Every click listener captures this row's result, so the handlers act on the item now
         * bound and not on an earlier one.
         */
        void updateView(final IntonationTestItem result, int position) {
            if (result != null) {
                ll_detail.setVisibility(View.VISIBLE);
                grade_tv.setText(DigitalUtils.scoreFormat(result.getScore()));
                // Example: with a standard of 60, a score of 59 shows in r2 and a score of 60
                // shows in subcolor1.
                grade_tv.setTextColor(context.getResources().getColor(result.getScore() < mStandard ? R.color.r2 : R.color.subcolor1));
                btv_name.setText(result.getTestName());
                play_flag.setVisibility(View.VISIBLE);
                grade_layout.setOnClickListener(new OnBaseClickListener() {

                    @Override
                    public void onBaseClick(View v) {
                        // Playback of the voice-range screen opens only for results whose upload
                        // status is HASSOUND.
                        if (result.getUploadStatus() == IntonationTestItem.PracticeUploadEnum.HASSOUND) {
                            PlayVoiceRangeViewActivity.open(context, result.getTestName(), result.getSound(), result.getDataFile(), false, true, "page_history_relisten");
                        }
                    }
                });

                perfect_grade_count_tv.setText(String.valueOf(result.getPerfect()));
                good_grade_count_tv.setText(String.valueOf(result.getGood()));
                normal_grade_count_tv.setText(String.valueOf(result.getNormal()));
                bad_grade_count_tv.setText(String.valueOf(result.getBad()));
                miss_grade_count_tv.setText(String.valueOf(result.getMiss()));

                // The state is read again from SelectAudioManager on every bind, because the
                // recycled checkbox keeps the previous row's state.
                check_box.setChecked(SelectAudioManager.isSelected(testId + "_" + result.getStepIndex()));
                result.setChecked(check_box.isChecked());
                container.setOnClickListener(new OnBaseClickListener() {
                    @Override
                    public void onBaseClick(View v) {
                        if (result.isChecked()) {
                            check_box.setChecked(false);
                            result.setChecked(false);

                            SelectAudioManager.removeAudio(testId + "_" + result.getStepIndex());

                        } else {

                            check_box.setChecked(true);
                            result.setChecked(true);

                            try {
                                JSONObject jsonObject = new JSONObject();
                                // Only the score goes into the extra-data JSON. The third
                                // CoursesTest argument is 1, where the breath adapter passes 0.
                                jsonObject.put("score", result.getScore());
                                CoursesTest coursesTest = new CoursesTest(testId + "_" + result.getStepIndex(), courseName, 1, result.getDataFile(), result.getSound(), result.getTestType(), jsonObject.toString());
                                // If three or more entries are already held, the row goes back to
                                // unchecked before addAudio is called.
                                if (SelectAudioManager.getList().size() >= 3) {
                                    check_box.setChecked(false);
                                    result.setChecked(false);
                                }
                                SelectAudioManager.addAudio(coursesTest);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                });

            }
        }
    }
}
