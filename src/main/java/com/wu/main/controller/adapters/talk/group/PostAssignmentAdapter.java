/*
 * Holds a teacher's pending assignment items (practices, lessons and audio) for a RecyclerView and
 * adds one extra row of add buttons after them. Items enter through addPractice, addLesson and
 * addAudio and leave through each row's delete control. Every add or delete updates three
 * per-category counters and reports them to the IOnAddWorkListener. The TYPE_ constants serve both
 * as WorkInfo type values and as view types, so the type stored on an item selects its row layout.
 * The add buttons only launch the editing activities and add nothing here, and getData hands out a
 * copy of the current items.
 */
package com.wu.main.controller.adapters.talk.group;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.utils.LoadImageUtils;
import com.wu.main.controller.activities.ask.answer.QALessonEditActivity;
import com.wu.main.controller.activities.talk.group.teacher.AddAudioWorkActivity;
import com.wu.main.controller.activities.talk.group.teacher.AddPracticeActivity;
import com.wu.main.entity.course.TrainInfo;
import com.wu.main.entity.course.TrainType;
import com.wu.main.model.info.talk.AudioWorkInfo;
import com.wu.main.model.info.talk.LessonWorkInfo;
import com.wu.main.model.info.talk.PracticeWorkInfo;
import com.wu.main.model.info.talk.WorkInfo;
import com.wu.main.widget.card.PostAssignmentDialog;

import java.util.ArrayList;
import java.util.List;

public class PostAssignmentAdapter extends RecyclerView.Adapter<PostAssignmentAdapter.WorkViewHolder> {
    private Context context;
    private PostAssignmentDialog.IOnAddWorkListener listener;
    /**
     * Item types double as view types, and both practice types share one row layout. TYPE_BUTTON
     * is never stored on an item; it marks the trailing add-button row.
     */
    public static final int TYPE_PRACTICE_BREATH = 0;
    public static final int TYPE_PRACTICE_INTONATION = 1;
    public static final int TYPE_LESSON = 2;
    public static final int TYPE_AUDIO = 3;
    public static final int TYPE_BUTTON = 4;
    private final List<WorkInfo> dataSource = new ArrayList<>();
    private DisplayImageOptions options;
    /**
     * Per-category totals reported to the listener. They change only while a listener is set, so a
     * listener set after items were added gets totals that leave those items out.
     */
    int practiceCount = 0;
    int lessonCount = 0;
    int audioCount = 0;

    public PostAssignmentAdapter(Context context) {
        this.context = context;
        // Practice icons are drawn cropped to a circle.
        options = LoadImageUtils.getBuilder().displayer(new CircleBitmapDisplayer()).build();
    }

    public void setListener(PostAssignmentDialog.IOnAddWorkListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Any position past the items is the trailing button row; with 3 items, position 3 returns
        // TYPE_BUTTON.
        if (position < dataSource.size()) {
            return dataSource.get(position).getType();
        }
        return TYPE_BUTTON;
    }

    @Override
    public WorkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for a view type outside the five constants.
        WorkViewHolder holder = null;
        switch (viewType) {
            case TYPE_PRACTICE_BREATH:
            case TYPE_PRACTICE_INTONATION:
                holder = new PracticeWorkViewHolder(LayoutInflater.from(context).inflate(R.layout.item_post_assignment_practice, parent, false));
                break;
            case TYPE_LESSON:
                holder = new LessonWorkViewHolder(LayoutInflater.from(context).inflate(R.layout.item_post_assignment_lesson, parent, false));
                break;
            case TYPE_AUDIO:
                holder = new AudioWorkViewHolder(LayoutInflater.from(context).inflate(R.layout.item_post_assignment_audio, parent, false));
                break;
            case TYPE_BUTTON:
                holder = new ButtonWorkViewHolder(LayoutInflater.from(context).inflate(R.layout.item_post_assignment_button, parent, false));
                break;
            default:
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(WorkViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        // The button row carries no data and needs no binding.
        if (viewType != TYPE_BUTTON) {
            WorkInfo info = dataSource.get(position);
            // The item is stored as the row's tag so that the row's delete control removes
            // whichever item the row currently shows.
            if (info != null) {
                ((NormalWorkViewHolder) holder).itemView.setTag(info);
                switch (viewType) {
                    case TYPE_PRACTICE_BREATH:
                    case TYPE_PRACTICE_INTONATION:
                        ((PracticeWorkViewHolder) holder).btv_practise_level.setText(info.getLabel());
                        ((PracticeWorkViewHolder) holder).btv_practise_name.setText(info.getName());
                        ImageLoader.getInstance().displayImage(((PracticeWorkInfo) info).getResId(), ((PracticeWorkViewHolder) holder).iv_practise_head, options);
                        break;
                    case TYPE_LESSON:
                        ((LessonWorkViewHolder) holder).btv_lesson_tip.setText(info.getLabel());
                        ((LessonWorkViewHolder) holder).btv_lesson_name.setText(info.getName());
                        break;
                    case TYPE_AUDIO:
                        ((AudioWorkViewHolder) holder).btv_audio_tip.setText(info.getLabel());
                        // An audio item with no subtitle hides the name line and lets the title
                        // use up to 5 lines; when a subtitle is present, the title is limited to 2
                        // lines.
                        if (TextUtils.isEmpty(info.getName())) {
                            ((AudioWorkViewHolder) holder).btv_audio_name.setVisibility(View.GONE);
                            ((AudioWorkViewHolder) holder).btv_audio_title.setMaxLines(5);
                        } else {
                            ((AudioWorkViewHolder) holder).btv_audio_name.setVisibility(View.VISIBLE);
                            ((AudioWorkViewHolder) holder).btv_audio_name.setText(info.getName());
                            ((AudioWorkViewHolder) holder).btv_audio_title.setMaxLines(2);
                        }
                        ((AudioWorkViewHolder) holder).btv_audio_title.setText(((AudioWorkInfo) info).getTitle());
                        break;
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // One more than the item count for the button row, so an empty list still shows the
        // buttons.
        return (dataSource.size() + 1);
    }

    /**
     * Returns a new list, so callers cannot change the adapter's items through it.
     */
    public List<WorkInfo> getData() {
        List<WorkInfo> list = new ArrayList<>();
        if (!CollectionUtils.isEmpty(dataSource)) {
            list.addAll(dataSource);
        }
        return list;
    }

    private void calculationCount(int viewType, boolean isAdd) {
        // Single-item step used by every add and delete.
        calculationCount(viewType, 1, isAdd);
    }

    /**
     * Adjusts the counter for viewType's category by count, then reports all three totals.
     * Example: adding a breath practice and then a lesson reports (1, 0, 0) and then (1, 1, 0);
     * deleting that lesson reports (1, 0, 0). Both practice types share practiceCount, and any
     * other type changes nothing but is still reported.
     */
    private void calculationCount(int viewType, int count, boolean isAdd) {
        if (listener != null) {
            switch (viewType) {
                case TYPE_PRACTICE_BREATH:
                case TYPE_PRACTICE_INTONATION:
                    if (isAdd) {
                        practiceCount += count;
                    } else {
                        practiceCount -= count;
                    }
                    break;
                case TYPE_LESSON:
                    if (isAdd) {
                        lessonCount += count;
                    } else {
                        lessonCount -= count;
                    }
                    break;
                case TYPE_AUDIO:
                    if (isAdd) {
                        audioCount += count;
                    } else {
                        audioCount -= count;
                    }
                    break;
            }
            listener.onChanged(practiceCount, lessonCount, audioCount);
        }
    }

    private void deleteWork(WorkInfo info) {
        // Removal goes through contains and remove, so WorkInfo equality decides which entry is
        // removed. An item that is not in the list leaves the counts and the view untouched.
        if (!CollectionUtils.isEmpty(dataSource)
                && info != null
                && dataSource.contains(info)) {
            dataSource.remove(info);
            // The counter is decremented using the removed item's own type.
            calculationCount(info.getType(), false);
            notifyDataSetChanged();
        }
    }

    /**
     * Each call appends a new entry, even when the lesson id is already in the list.
     */
    public void addLesson(String lessonId, String lessonName) {
        WorkInfo info = new LessonWorkInfo();
        info.setLabel(context.getString(R.string.practise_plan_course_name));
        info.setName(lessonName);
        info.setType(TYPE_LESSON);
        info.setId(lessonId);
        dataSource.add(info);
        // The listener receives the new totals before the list is redrawn.
        calculationCount(info.getType(), true);
        notifyDataSetChanged();
    }

    public void addPractice(ArrayList<TrainInfo> infos) {
        if (!CollectionUtils.isEmpty(infos)) {
            for (TrainInfo trainInfo : infos) {
                if (trainInfo != null) {
                    PracticeWorkInfo info = new PracticeWorkInfo();
                    // The label is the level's name directly followed by the practice string, with
                    // no separator.
                    info.setLabel(String.format("%s%s", trainInfo.getLevel().getName(), context.getString(R.string.practise_plan_practise)));
                    info.setName(trainInfo.getName());
                    info.setId(String.valueOf(trainInfo.getTrainId()));
                    // Any train type other than BREATH is treated as intonation, both for the item
                    // type and for the icon choice below.
                    info.setType(trainInfo.getTrainType() == TrainType.BREATH ? TYPE_PRACTICE_BREATH : TYPE_PRACTICE_INTONATION);
                    // Breath and intonation each have three icons, one per level; a level outside
                    // the three cases keeps resId 0.
                    int resId = 0;
                    if (trainInfo.getTrainType() == TrainType.BREATH) {
                        switch (trainInfo.getLevel()) {
                            case THRESHOLD:// 门槛
                                resId = R.mipmap.course_sound_easy;
                                break;
                            case ADVANCED:// 进阶
                                resId = R.mipmap.course_sound_normal;
                                break;
                            case HIGH_ORDER:// 提高
                                resId = R.mipmap.course_sound_hard;
                                break;
                        }
                    } else {
                        switch (trainInfo.getLevel()) {
                            case THRESHOLD:// 门槛
                                resId = R.mipmap.course_intonation_easy;
                                break;
                            case ADVANCED:// 进阶
                                resId = R.mipmap.course_intonation_normal;
                                break;
                            case HIGH_ORDER:// 提高
                                resId = R.mipmap.course_intonation_hard;
                                break;
                        }
                    }
                    info.setResId(resId);
                    dataSource.add(info);
                    // Counters and the listener update once per item, while the view is refreshed
                    // only once after the loop. A null or empty list changes nothing and triggers
                    // no refresh.
                    calculationCount(info.getType(), true);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * title becomes the main text and subtitle fills the name line; the subtitle may be empty,
     * which the binder handles by hiding that line.
     */
    public void addAudio(String title, String subtitle) {
        AudioWorkInfo info = new AudioWorkInfo();
        info.setLabel(context.getString(R.string.audio));
        info.setName(subtitle);
        info.setType(TYPE_AUDIO);
        info.setTitle(title);
        dataSource.add(info);
        calculationCount(info.getType(), true);
        notifyDataSetChanged();
    }

    /**
     * Common base so that onCreateViewHolder can return either an item holder or the button
     * holder.
     */
    abstract class WorkViewHolder extends RecyclerView.ViewHolder {
        WorkViewHolder(View view) {
            super(view);
        }
    }

    abstract class NormalWorkViewHolder extends WorkViewHolder {
        /**
         * Hides the base holder's itemView field with the same view; the delete handler reads the
         * bound item's tag from it.
         */
        protected View itemView;
        protected View delete_layout;

        NormalWorkViewHolder(View view) {
            super(view);
            this.itemView = view;
            delete_layout = view.findViewById(R.id.delete_layout);
            // Reads the tag at click time instead of capturing an item, because the holder is
            // rebound to other items as rows are recycled.
            delete_layout.setOnClickListener(new OnBaseClickListener() {
                @Override
                public void onBaseClick(View v) {
                    deleteWork((WorkInfo) itemView.getTag());
                }
            });
        }
    }

    class PracticeWorkViewHolder extends NormalWorkViewHolder {
        BaseTextView btv_practise_level;
        ImageView iv_practise_head;
        BaseTextView btv_practise_name;

        PracticeWorkViewHolder(View view) {
            super(view);
            btv_practise_level = (BaseTextView) view.findViewById(R.id.btv_practise_level);
            iv_practise_head = (ImageView) view.findViewById(R.id.iv_practise_head);
            btv_practise_name = (BaseTextView) view.findViewById(R.id.btv_practise_name);
        }
    }

    class LessonWorkViewHolder extends NormalWorkViewHolder {
        BaseTextView btv_lesson_tip;
        BaseTextView btv_lesson_name;

        LessonWorkViewHolder(View view) {
            super(view);
            btv_lesson_tip = (BaseTextView) view.findViewById(R.id.btv_lesson_tip);
            btv_lesson_name = (BaseTextView) view.findViewById(R.id.btv_lesson_name);
        }
    }

    class AudioWorkViewHolder extends NormalWorkViewHolder {
        BaseTextView btv_audio_tip;
        BaseTextView btv_audio_title;
        BaseTextView btv_audio_name;

        AudioWorkViewHolder(View view) {
            super(view);
            btv_audio_tip = (BaseTextView) view.findViewById(R.id.btv_audio_tip);
            btv_audio_title = (BaseTextView) view.findViewById(R.id.btv_audio_title);
            btv_audio_name = (BaseTextView) view.findViewById(R.id.btv_audio_name);
        }
    }


    class ButtonWorkViewHolder extends WorkViewHolder {
        View add_practice_layout;
        View add_lesson_layout;
        View add_audio_layout;

        ButtonWorkViewHolder(View view) {
            super(view);
            add_practice_layout = view.findViewById(R.id.add_practice_layout);
            add_lesson_layout = view.findViewById(R.id.add_lesson_layout);
            add_audio_layout = view.findViewById(R.id.add_audio_layout);
            add_practice_layout.setOnClickListener(onBaseClickListener);
            add_lesson_layout.setOnClickListener(onBaseClickListener);
            add_audio_layout.setOnClickListener(onBaseClickListener);
        }

        /**
         * Field initializers run before the constructor body, so this listener already exists when
         * the constructor attaches it to the three buttons.
         */
        private OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                // Dispatches on the clicked view's id. Each button opens its editing activity with
                // a plain intent, and nothing is added to the adapter here.
                switch (v.getId()) {
                    case R.id.add_practice_layout:
                        context.startActivity(new Intent(context, AddPracticeActivity.class));
                        break;
                    case R.id.add_lesson_layout:
                        context.startActivity(new Intent(context, QALessonEditActivity.class));
                        break;
                    case R.id.add_audio_layout:
                        context.startActivity(new Intent(context, AddAudioWorkActivity.class));
                        break;
                }
            }
        };
    }

}
