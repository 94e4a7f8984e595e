/*
 * Drives a RecyclerView of homework items taken from one worksheet. It picks one of three row
 * layouts from each item's type and binds different states for teachers and for other users. Rows
 * start activities for practice, lessons, and audio recording or playback, and they remember which
 * row was tapped. When those activities report back through the event bus, onNotify writes the new
 * score, sound or test id into the remembered item and refreshes the list. Every bind also checks
 * whether all items count as done and, if so, broadcasts a finish event carrying the adapter's
 * ordinal.
 */
package com.wu.main.controller.adapters.talk.group;

import android.app.Activity;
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
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.app.config.AppConfig;
import com.wu.main.app.utils.JiaoChangDialog;
import com.wu.main.app.utils.LoadImageUtils;
import com.wu.main.controller.activities.ask.QAPlayAudioActivity;
import com.wu.main.controller.activities.ask.QARecordAudioActivity;
import com.wu.main.controller.activities.course.practise.PracticeResultActivity;
import com.wu.main.controller.activities.course.practise.breath.CourseBreathPractiseActivity;
import com.wu.main.controller.activities.course.practise.intonation.CourseIntonationPractiseActivity;
import com.wu.main.controller.activities.lesson.LessonDetailActivity;
import com.wu.main.entity.course.TrainLevel;
import com.wu.main.model.data.course.TrainData;
import com.wu.main.model.data.talk.single.NetEaseManager;
import com.wu.main.model.info.talk.WorkListInfo;
import com.wu.main.model.info.talk.WorksheetInfo;
import com.wu.main.model.info.user.history.SimpleUserInfo;
import com.wu.main.tools.haochang.event.EventObserver;
import com.wu.main.tools.haochang.event.EventProxy;
import com.wu.main.tools.haochang.event.IEventConstant;
import com.wu.main.widget.listview.CourseStarView;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter registers itself as an EventObserver in its constructor, so completion events from
 * the activities it launches flow back into its rows.
 */
public class CorrectWorkAdapter extends RecyclerView.Adapter<CorrectWorkAdapter.WorkViewHolder> implements EventObserver {
    /**
     * These values are compared with WorkListInfo.getType(). Breath and intonation share the
     * practice layout and differ only in which practice activity a tap opens.
     */
    public static final int TYPE_PRACTICE_BREATH = 0; // 练气息
    public static final int TYPE_PRACTICE_INTONATION = 1; // 练声音
    public static final int TYPE_LESSON = 2; // 课程
    public static final int TYPE_AUDIO = 3; // 音频
    /**
     * Adapter's own copy of the worksheet's homework items. Its indexes are the adapter positions,
     * and the two click-position fields point into it.
     */
    private final List<WorkListInfo> dataSource = new ArrayList<>();

    private Context context;
    private LayoutInflater layoutInflater;
    private DisplayImageOptions options;

    /**
     * Worksheet-level data: its homework status, homework remark and ordinal decide row states and
     * are passed to launched activities. The local variable of the same name in onBindViewHolder
     * shadows it, which is why the worksheet is reached through this.info or
     * CorrectWorkAdapter.this.info there.
     */
    private WorksheetInfo info;
    private String groupId;
    /**
     * Ordinal supplied by the caller, sent only with the finish event. Launched activities receive
     * info.getOrdinal() instead.
     */
    private int ordinal;
    /**
     * Positions of the last record tap and the last practice tap. onNotify applies returned
     * results to the items at these positions. Both start at 0 until a tap sets them.
     */
    private int audioClickPosition;
    private int practiceClickPosition;

    public CorrectWorkAdapter(Context context, WorksheetInfo info, String groupId, int ordinal) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        // Circular displayer, used for the practice row's level icon.
        this.options = LoadImageUtils.getBuilder()
                .displayer(new CircleBitmapDisplayer())
                .build();
        this.info = info;
        this.groupId = groupId;
        this.ordinal = ordinal;
        // The homework list is copied only when both the worksheet and its list are present, so a
        // null worksheet gives an adapter with no rows.
        if (info != null && !CollectionUtils.isEmpty(info.getHomework()))
            dataSource.addAll(info.getHomework());
        // Subscribes to the record-completed and practice-completed events that onNotify handles.
        EventProxy.addEventListener(this, IEventConstant.EVENT_RECORD_COMPLETED, IEventConstant.EVENT_WORK_PRACTICE_COMPLETED);
    }

    @Override
    public int getItemViewType(int position) {
        // The item's own type value is used as the view type, so it has to be one of the four
        // constants above to get a layout.
        return dataSource.get(position).getType();
    }

    @Override
    public WorkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        WorkViewHolder viewHolder = null;
        switch (viewType) {
            case TYPE_PRACTICE_BREATH:
            case TYPE_PRACTICE_INTONATION:
                viewHolder = new PracticeWorkViewHolder(layoutInflater.inflate(R.layout.item_plan_detail_practise, parent, false));
                break;
            case TYPE_LESSON:
                viewHolder = new LessonWorkViewHolder(layoutInflater.inflate(R.layout.item_plan_detail_course, parent, false));
                break;
            case TYPE_AUDIO:
                viewHolder = new AudioWorkViewHolder(layoutInflater.inflate(R.layout.item_correct_work_audio, parent, false));
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(WorkViewHolder holder, final int position) {
        final WorkListInfo info = dataSource.get(position);
        // Scans every item, not just the one being bound, to decide whether the whole worksheet is
        // finished. Practice items count as undone while their score is below 0; lesson and audio
        // items count as undone while their score equals 0. Example: a breath item scored 0 plus
        // an audio item scored 1 leaves isFinish true, while an intonation item at -1 makes it
        // false.
        boolean isFinish = true;
        for (int i = 0; i < getItemCount(); i++) {
            WorkListInfo workListInfo = dataSource.get(i);
            int itemViewType = getItemViewType(i);
            switch (itemViewType) {
                case TYPE_PRACTICE_BREATH:
                case TYPE_PRACTICE_INTONATION:
                    if (workListInfo.getScore() < 0) {
                        isFinish = false;
                    }
                    break;
                case TYPE_LESSON:
                case TYPE_AUDIO:
                    if (workListInfo.getScore() == 0) {
                        isFinish = false;
                    }
                    break;
            }
        }

        // Sent from every bind while all items are done, so listeners can receive it more than
        // once for the same ordinal.
        if (isFinish)
            EventProxy.notifyEvent(IEventConstant.EVENT_FINISH_WORK, ordinal);

        final int itemViewType = getItemViewType(position);
        switch (itemViewType) {
            case TYPE_PRACTICE_BREATH:
            case TYPE_PRACTICE_INTONATION:
                // Teachers get state driven by the worksheet's homework status. Status 1 hides the
                // complete mark, the stars always show the item score, and status 2 labels the
                // button as look. Other users get state driven by the item's own score and the
                // worksheet remark.
                if (BaseUserInfo.getUserInfo().getIdentity() == SimpleUserInfo.IDENTITY_TEACHER) {
                    ((PracticeWorkViewHolder) holder).iv_complete.setVisibility(this.info.getHomeworkStatus() == 1 ? View.GONE : View.VISIBLE);
                    ((PracticeWorkViewHolder) holder).csv_star.setVisibility(View.VISIBLE);

                    ((PracticeWorkViewHolder) holder).csv_star.setStar(info.getScore());

                    ((PracticeWorkViewHolder) holder).btv_practise.setText(this.info.getHomeworkStatus() == 2 ? R.string.look : R.string.practise_plan_practise);

                } else {
                    ((PracticeWorkViewHolder) holder).iv_complete.setVisibility(info.getScore() > -1 ? View.VISIBLE : View.GONE);
                    ((PracticeWorkViewHolder) holder).csv_star.setVisibility(info.getScore() > -1 ? View.VISIBLE : View.INVISIBLE);
                    // Stars are set only for scores above -1. At -1 the star view stays invisible
                    // and the complete mark is hidden.
                    if (info.getScore() > -1)
                        ((PracticeWorkViewHolder) holder).csv_star.setStar(info.getScore());

                    ((PracticeWorkViewHolder) holder).btv_practise.setText(this.info.getHomeworkRemark() == 0 ? R.string.practise_plan_practise : R.string.look);
                }

                ((PracticeWorkViewHolder) holder).btv_practise_level.setText(String.format("%s%s", TrainLevel.getType(info.getLevel()).getName(), context.getString(R.string.practise_plan_practise)));
                ((PracticeWorkViewHolder) holder).btv_practise_name.setText(info.getName());

                // The level text is the TrainLevel name followed by the practise string. The icon
                // starts as the easy image and switches to the normal or hard one for ADVANCED or
                // HIGH_ORDER; THRESHOLD and any other level keep the easy image.
                int drawable = R.mipmap.course_intonation_easy;
                switch (TrainLevel.getType(info.getLevel())) {
                    case THRESHOLD:
                        drawable = R.mipmap.course_intonation_easy;
                        break;
                    case ADVANCED:
                        drawable = R.mipmap.course_intonation_normal;
                        break;
                    case HIGH_ORDER:
                        drawable = R.mipmap.course_intonation_hard;
                        break;
                }
                ImageLoader.getInstance().displayImage("drawable://" + drawable, ((PracticeWorkViewHolder) holder).iv_practise_head, options);
                ((PracticeWorkViewHolder) holder).btv_practise.setOnClickListener(new OnBaseClickListener() {
                    @Override
                    public void onBaseClick(View v) {
                        // During an active audio/video chat, a tap only shows a dialog with no
                        // buttons and starts nothing. The same guard repeats for every row action
                        // below.
                        if (NetEaseManager.isAVChatting()) {
                            new JiaoChangDialog.Builder(context)
                                    .dialogEnum(JiaoChangDialog.DialogEnum.NO_BUTTON)
                                    .contentName("视频通话中，暂不能操作")
                                    .cancelableOnTouchOutside(false)
                                    .build().show();
                        } else if ((BaseUserInfo.getUserInfo().getIdentity() != SimpleUserInfo.IDENTITY_TEACHER && CorrectWorkAdapter.this.info.getHomeworkRemark() != 0) || (BaseUserInfo.getUserInfo().getIdentity() == SimpleUserInfo.IDENTITY_TEACHER && CorrectWorkAdapter.this.info.getHomeworkStatus() == 2)) {
                            // Reached for a non-teacher when the worksheet remark is non-zero, or
                            // for a teacher when the status is 2. It opens the result screen for
                            // the item's test id instead of starting a practice.
                            context.startActivity(new Intent(context, PracticeResultActivity.class)
                                    .putExtra("testId", info.getTestId())
                                    .putExtra("trainName", info.getName()));
                        } else {
                            // Remembers the row so the practice-completed result lands on this
                            // item. The practice activity is then chosen by the row's view type.
                            practiceClickPosition = position;
                            if (itemViewType == TYPE_PRACTICE_BREATH) {
                                CourseBreathPractiseActivity.open(context, info.getId().intValue(), TrainData.PRACTICE_TRAINCLASS, 0L, info.getInstanceId(), groupId, CorrectWorkAdapter.this.info.getOrdinal());
                            } else if (itemViewType == TYPE_PRACTICE_INTONATION) {
                                CourseIntonationPractiseActivity.open(context, info.getId().intValue(), TrainData.PRACTICE_TRAINCLASS, 0L, info.getInstanceId(), groupId, CorrectWorkAdapter.this.info.getOrdinal());
                            }
                        }
                    }
                });
                break;
            case TYPE_LESSON:
                ((LessonWorkViewHolder) holder).btv_course_name.setText(info.getName());
                // For teachers, status 1 hides the complete mark and shows the course button; any
                // other status shows the mark and makes the button invisible. For other users,
                // score 0 shows only the button; a non-zero score shows the mark and keeps the
                // button only while the remark is 0.
                if (BaseUserInfo.getUserInfo().getIdentity() == SimpleUserInfo.IDENTITY_TEACHER) {
                    ((LessonWorkViewHolder) holder).iv_course_complete.setVisibility(this.info.getHomeworkStatus() == 1 ? View.GONE : View.VISIBLE);
                    ((LessonWorkViewHolder) holder).btv_course.setVisibility(this.info.getHomeworkStatus() == 1 ? View.VISIBLE : View.INVISIBLE);
                } else {
                    if (info.getScore() == 0) {
                        ((LessonWorkViewHolder) holder).iv_course_complete.setVisibility(View.GONE);
                        ((LessonWorkViewHolder) holder).btv_course.setVisibility(View.VISIBLE);
                    } else {
                        ((LessonWorkViewHolder) holder).iv_course_complete.setVisibility(View.VISIBLE);
                        if (this.info.getHomeworkRemark() == 0) {
                            ((LessonWorkViewHolder) holder).btv_course.setVisibility(View.VISIBLE);
                        } else {
                            ((LessonWorkViewHolder) holder).btv_course.setVisibility(View.INVISIBLE);
                        }
                    }
                }

                // The row is clickable for a teacher unless the status is 2, and for other users
                // only while the remark is 0. Because && binds tighter than ||, the two identity
                // checks are evaluated as separate groups.
                if (BaseUserInfo.getUserInfo().getIdentity() == SimpleUserInfo.IDENTITY_TEACHER && this.info.getHomeworkStatus() != 2 || BaseUserInfo.getUserInfo().getIdentity() != SimpleUserInfo.IDENTITY_TEACHER && this.info.getHomeworkRemark() == 0) {
                    ((LessonWorkViewHolder) holder).itemView.setOnClickListener(new OnBaseClickListener() {
                        @Override
                        public void onBaseClick(View v) {
                            // LessonDetailActivity.open takes an Activity, so nothing happens when
                            // the context is not one.
                            if (context != null && context instanceof Activity) {
                                if (NetEaseManager.isAVChatting()) {
                                    new JiaoChangDialog.Builder(context)
                                            .dialogEnum(JiaoChangDialog.DialogEnum.NO_BUTTON)
                                            .contentName("视频通话中，暂不能操作")
                                            .cancelableOnTouchOutside(false)
                                            .build().show();
                                } else {
                                    // Marks the lesson done locally and refreshes before opening
                                    // it. The row then shows the complete state, and the finish
                                    // scan in onBindViewHolder counts this item.
                                    info.setScore(1);
                                    notifyDataSetChanged();
                                    // Teachers open the lesson by id alone. Other users also pass
                                    // the instance id, the group id and the worksheet ordinal.
                                    if (BaseUserInfo.getUserInfo().getIdentity() == SimpleUserInfo.IDENTITY_TEACHER) {
                                        LessonDetailActivity.open((Activity) context, info.getId().intValue());
                                    } else {
                                        LessonDetailActivity.open((Activity) context, info.getId().intValue(), info.getInstanceId(), groupId, CorrectWorkAdapter.this.info.getOrdinal());
                                    }
                                }
                            }
                        }
                    });
                }
                break;
            case TYPE_AUDIO:

                ((AudioWorkViewHolder) holder).play_btn.setOnClickListener(new OnBaseClickListener() {
                    @Override
                    public void onBaseClick(View v) {
                        if (NetEaseManager.isAVChatting()) {
                            new JiaoChangDialog.Builder(context)
                                    .dialogEnum(JiaoChangDialog.DialogEnum.NO_BUTTON)
                                    .contentName("视频通话中，暂不能操作")
                                    .cancelableOnTouchOutside(false)
                                    .build().show();
                        } else {
                            // Plays the item's stored sound from a download URL built from its
                            // sound file, together with its stored duration. The context is cast
                            // to BaseActivity for this call.
                            QAPlayAudioActivity.open((BaseActivity) context, AppConfig.getDownloadUrl(info.getSoundFile()), info.getSoundTime());
                        }
                    }
                });
                ((AudioWorkViewHolder) holder).record_btn.setOnClickListener(new OnBaseClickListener() {
                    @Override
                    public void onBaseClick(View v) {
                        if (NetEaseManager.isAVChatting()) {
                            new JiaoChangDialog.Builder(context)
                                    .dialogEnum(JiaoChangDialog.DialogEnum.NO_BUTTON)
                                    .contentName("视频通话中，暂不能操作")
                                    .cancelableOnTouchOutside(false)
                                    .build().show();
                        } else {
                            // Remembers the row so the record-completed result updates this item's
                            // sound and score.
                            audioClickPosition = position;
                            QARecordAudioActivity.open(context, groupId, CorrectWorkAdapter.this.info.getOrdinal(), info.getInstanceId());
                        }
                    }
                });
                // This branch uses isTeacher() rather than the identity comparison used above.
                // Teachers never see the record button, and status 1 also hides the mark and the
                // play button. Other users with score 0 can only record; after recording they can
                // play, and they can record again while the remark is 0.
                if (BaseUserInfo.getUserInfo().isTeacher()) {
                    ((AudioWorkViewHolder) holder).iv_course_complete.setVisibility(this.info.getHomeworkStatus() == 1 ? View.GONE : View.VISIBLE);
                    ((AudioWorkViewHolder) holder).play_btn.setVisibility(this.info.getHomeworkStatus() == 1 ? View.GONE : View.VISIBLE);
                    ((AudioWorkViewHolder) holder).record_btn.setVisibility(View.GONE);
                } else {
                    if (info.getScore() == 0) {
                        ((AudioWorkViewHolder) holder).iv_course_complete.setVisibility(View.GONE);
                        ((AudioWorkViewHolder) holder).play_btn.setVisibility(View.GONE);
                        ((AudioWorkViewHolder) holder).record_btn.setVisibility(View.VISIBLE);
                    } else {
                        ((AudioWorkViewHolder) holder).iv_course_complete.setVisibility(View.VISIBLE);
                        ((AudioWorkViewHolder) holder).play_btn.setVisibility(View.VISIBLE);
                        ((AudioWorkViewHolder) holder).record_btn.setVisibility(this.info.getHomeworkRemark() == 0 ? View.VISIBLE : View.GONE);
                    }
                }
                ((AudioWorkViewHolder) holder).btv_audio_title.setText(info.getName());
                // Without a subname, the subtitle is hidden and the title may use five lines. With
                // a subname, the title is limited to two lines.
                if (TextUtils.isEmpty(info.getSubname())) {
                    ((AudioWorkViewHolder) holder).btv_audio_name.setVisibility(View.GONE);
                    ((AudioWorkViewHolder) holder).btv_audio_title.setMaxLines(5);
                } else {
                    ((AudioWorkViewHolder) holder).btv_audio_name.setVisibility(View.VISIBLE);
                    ((AudioWorkViewHolder) holder).btv_audio_name.setText(info.getSubname());
                    ((AudioWorkViewHolder) holder).btv_audio_title.setMaxLines(2);
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        return dataSource.size();
    }

    @Override
    public void onNotify(Object sender, int eventId, Object... args) {
        // Both cases expect args to be a String followed by an Integer. Each updates the item at
        // the position saved by the last matching tap, then refreshes every row. Example: after
        // recording from row 2, a file path and 30 set that item's score to 1, its sound file to
        // the path and its sound time to 30.
        switch (eventId) {
            case IEventConstant.EVENT_RECORD_COMPLETED:
                String file = (String) args[0];
                int time = (int) args[1];
                WorkListInfo workListInfo = dataSource.get(audioClickPosition);
                if (workListInfo != null) {
                    workListInfo.setScore(1);
                    workListInfo.setSoundFile(file);
                    workListInfo.setSoundTime(time);
                    notifyDataSetChanged();
                }
                break;
            case IEventConstant.EVENT_WORK_PRACTICE_COMPLETED:
                String testId = (String) args[0];
                // The returned star count becomes the score, so from then on the finish scan
                // counts the practice item as done for any value of 0 or more.
                int star = (int) args[1];
                WorkListInfo listInfo = dataSource.get(practiceClickPosition);
                if (listInfo != null) {
                    listInfo.setScore(star);
                    listInfo.setTestId(testId);
                    notifyDataSetChanged();
                }
                break;
        }
    }


    /**
     * Common base type, so onCreateViewHolder can return any of the three concrete holders.
     */
    abstract class WorkViewHolder extends RecyclerView.ViewHolder {

        WorkViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Shared by both practice types. Its views are looked up once, when the holder is created.
     */
    class PracticeWorkViewHolder extends WorkViewHolder {
        ImageView iv_complete;
        BaseTextView btv_practise;
        CourseStarView csv_star;
        BaseTextView btv_practise_level;
        ImageView iv_practise_head;
        BaseTextView btv_practise_name;

        PracticeWorkViewHolder(View itemView) {
            super(itemView);
            iv_complete = (ImageView) itemView.findViewById(R.id.iv_complete);
            btv_practise = (BaseTextView) itemView.findViewById(R.id.btv_practise);
            csv_star = (CourseStarView) itemView.findViewById(R.id.csv_star);

            btv_practise_level = (BaseTextView) itemView.findViewById(R.id.btv_practise_level);
            iv_practise_head = (ImageView) itemView.findViewById(R.id.iv_practise_head);
            btv_practise_name = (BaseTextView) itemView.findViewById(R.id.btv_practise_name);
        }
    }

    class LessonWorkViewHolder extends WorkViewHolder {

        BaseTextView btv_course_name;
        BaseTextView btv_course;
        ImageView iv_course_complete;

        LessonWorkViewHolder(View itemView) {
            super(itemView);
            btv_course_name = (BaseTextView) itemView.findViewById(R.id.btv_course_name);
            btv_course = (BaseTextView) itemView.findViewById(R.id.btv_course);
            iv_course_complete = (ImageView) itemView.findViewById(R.id.iv_course_complete);
        }
    }

    class AudioWorkViewHolder extends WorkViewHolder {
        ImageView iv_course_complete;
        BaseTextView btv_audio_title;
        BaseTextView btv_audio_name;
        View play_btn;
        View record_btn;

        AudioWorkViewHolder(View itemView) {
            super(itemView);
            iv_course_complete = (ImageView) itemView.findViewById(R.id.iv_course_complete);
            btv_audio_title = (BaseTextView) itemView.findViewById(R.id.btv_audio_title);
            btv_audio_name = (BaseTextView) itemView.findViewById(R.id.btv_audio_name);
            play_btn = itemView.findViewById(R.id.play_btn);
            record_btn = itemView.findViewById(R.id.record_btn);
        }
    }
}
