/*
 * Adapter for a question-detail thread shown in a ListView, holding DialogueInfo entries whose
 * DialogueType picks a question layout or a reply layout. Row position carries meaning: positions
 * 0 and 1 form the opening exchange, and position 2 onward is the follow-up block whose first row
 * carries the "追问" header with a sort toggle. Each row is bound through a BasAskDetailViewHolder
 * subclass, which fills the shared fields and then adds its own course or point links. The header
 * toggle calls back into order(), which re-sorts the follow-ups, flips isDesc and pushes the list
 * back through setData.
 */
package com.wu.main.controller.adapters.ask;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.config.AppConfig;
import com.wu.main.app.utils.DigitalUtils;
import com.wu.main.controller.activities.ask.answer.QAPointDetailActivity;
import com.wu.main.controller.activities.course.back_listen.PlayOscillogramActivity;
import com.wu.main.controller.activities.course.back_listen.PlayVoicePrintViewActivity;
import com.wu.main.controller.activities.course.back_listen.PlayVoiceRangeViewActivity;
import com.wu.main.controller.activities.course.practise.CourseIntroduceActivity;
import com.wu.main.entity.course.TrainDetailInfo;
import com.wu.main.model.data.course.CourseData;
import com.wu.main.model.database.curriculum.CurriculumDao;
import com.wu.main.model.info.ask.CoursesTest;
import com.wu.main.model.info.ask.DialogueInfo;
import com.wu.main.model.info.ask.DialogueType;
import com.wu.main.model.info.ask.PointInfo;
import com.wu.main.model.info.ask.SimpleCourseInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;


/**
 * @Description: 提问详情adapter
 */
public class AskDetailAdapter extends BaseAdapter {

    /**
     * Backing list; setData replaces it with a copy, addData appends to it, and order() rebuilds
     * it.
     */
    private ArrayList<DialogueInfo> mData = new ArrayList<>();
    private BaseActivity mContext;
    private boolean showTopMargin = false;
    /**
     * Sort-direction flag shown by the header icon at position 2; it starts true and flips on
     * every order() call.
     */
    private boolean isDesc = true;

    public AskDetailAdapter(BaseActivity context) {
        mContext = context;
    }

    /**
     * Copies the given list so later changes to the caller's list do not reach the adapter. A null
     * or empty list is ignored entirely: the old rows stay and no refresh is sent.
     */
    public void setData(ArrayList<DialogueInfo> list) {
        if (!CollectionUtils.isEmpty(list)) {
            mData = new ArrayList<>(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Appends one entry at the end, after the follow-ups, whatever the current sort direction.
     */
    public void addData(DialogueInfo dialogueInfo) {
        mData.add(dialogueInfo);
        notifyDataSetChanged();
    }

    public void setShowTopMargin(boolean showTopMargin) {
        this.showTopMargin = showTopMargin;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public DialogueInfo getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The DialogueType's numeric value doubles as the recycling type, so ListView only hands back
     * a convertView built for the same kind of row; Android expects it to lie between 0 and
     * getViewTypeCount() - 1.
     */
    @Override
    public int getItemViewType(int position) {
        return mData.get(position).getDialogueType().getValue();
    }

    @Override
    public int getViewTypeCount() {
        // Two layouts, question rows and reply rows, matching the two cases handled in getView.
        return 2;
    }

    /**
     * Inflating with a null parent drops the root's layout_ attributes; the annotation silences
     * the lint warning for that.
     */
    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DialogueInfo dialogueInfo = mData.get(position);

        // Recycled views only come back for the same view type, so each getTag() cast below finds
        // the holder class created in the matching branch.
        switch (DialogueType.getType(getItemViewType(position))) {
            case QUESTION:
                //提问或意见
                QuestionViewHolder questionViewHolder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_question_detail_question, null);
                    questionViewHolder = new QuestionViewHolder(convertView);
                    convertView.setTag(questionViewHolder);
                } else {
                    questionViewHolder = (QuestionViewHolder) convertView.getTag();
                }
                questionViewHolder.bindData(mContext, dialogueInfo, isDesc, position);
                // A question row shows its header when it opens the thread at position 0 or opens
                // the follow-up block at position 2.
                questionViewHolder.showTitle(position == 0 || position == 2);
                // The bottom gap appears under a question row only when it is the last row and
                // follow-ups exist; with two or fewer entries no question row gets it.
                questionViewHolder.showBottomMarginView(position == getCount() - 1 && getCount() > 2);

                break;
            case ANSWER:
                //回复或追问
                ReplyViewHolder replyViewHolder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_question_detail_reply, null);
                    replyViewHolder = new ReplyViewHolder(convertView);
                    convertView.setTag(replyViewHolder);
                } else {
                    replyViewHolder = (ReplyViewHolder) convertView.getTag();
                }
                replyViewHolder.bindData(mContext, dialogueInfo, isDesc, position);
                // A reply row shows a header only as the first follow-up at position 2, which is
                // where bindData puts the sort icon and click listener.
                replyViewHolder.showTitle(position == 2);
                // Position 1, closing the opening exchange, gets the gap that separates it from
                // the follow-ups, as does the last row.
                replyViewHolder.showBottomMarginView(position == 1 || position == getCount() - 1);
                break;
        }
        return convertView;
    }

    public boolean isDesc() {
        return isDesc;
    }

    /**
     * Re-sorts the follow-ups by create time while keeping positions 0 and 1 pinned. With more
     * than three entries the first two are removed from a copy, the rest sorted, and the two put
     * back at the front; with three or fewer there is at most one follow-up, so only the flag
     * flips. Example with isDesc true and entries [Q, A, F1 at time 5, F2 at time 9]:
     * ascComparator gives [Q, A, F2, F1] and isDesc becomes false. Ending with setData refreshes
     * the list, so the header icon redraws even when nothing moved, unless the list is empty.
     */
    public void order() {
        ArrayList<DialogueInfo> tempList = new ArrayList<>(mData);
        if (mData.size() > 3) {
            tempList.remove(0);
            tempList.remove(0);
            Collections.sort(tempList, isDesc ? ascComparator : descComparator);
            tempList.add(0, mData.get(0));
            tempList.add(1, mData.get(1));
        }
        isDesc = !isDesc;
        setData(tempList);
    }

    /**
     * Holder for reply rows: besides the shared fields, it lists the recommended courses and
     * points attached to the reply.
     */
    private class ReplyViewHolder extends BasAskDetailViewHolder {

        View bottomMarginView;

        ReplyViewHolder(View view) {
            super(view);
            bottomMarginView = view.findViewById(R.id.bottom_margin);
        }

        @Override
        void bindCourseLayout(final DialogueInfo dialogueInfo) {
            mCourse_layout.removeAllViews();
            addCourserLayout(dialogueInfo);
            addPointView(dialogueInfo);
        }

        /**
         * Adds one row per recommended course, tagged with the recommendation icon. A click on a
         * course still marked alive opens its intro from the local CurriculumDao table, looked up
         * by the id as a string; a course no longer alive gets the sold-out dialog.
         */
        private void addCourserLayout(final DialogueInfo dialogueInfo) {
            if (!CollectionUtils.isEmpty(dialogueInfo.getCourseIds())) {
                for (int i = 0, size = dialogueInfo.getCourseIds().size(); i < size; i++) {
                    View courseView = LayoutInflater.from(mContext).inflate(R.layout.layout_detail_recommended_course_item, null);
                    mCourse_layout.addView(courseView);
                    ((ImageView) courseView.findViewById(R.id.flag_iv)).setImageResource(R.mipmap.ask_detail_recommand);
                    BaseTextView nameTv = courseView.findViewById(R.id.course_name_tv);
                    final SimpleCourseInfo simpleCourseInfo = dialogueInfo.getCourseIds().get(i);
                    nameTv.setText(simpleCourseInfo.getName());
                    courseView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (simpleCourseInfo.isAlive()) {
                                CurriculumDao curriculumDao = new CurriculumDao(mContext);
                                TrainDetailInfo courseInfo = curriculumDao.queryTrainById("" + simpleCourseInfo.getCoursesId());
                                if (courseInfo == null) {
                                    CourseData courseData = new CourseData(mContext);
                                    // The course is not in the local table. Fetch its detail, cache
                                    // it in the table, then open it.
                                    courseData.getTrainInfo(simpleCourseInfo.getCoursesId(), new CourseData.ITrainDetailListener() {
                                        @Override
                                        public void onSuccess(TrainDetailInfo trainInfo) {
                                            new CurriculumDao(mContext).update(trainInfo);
                                            CourseIntroduceActivity.open(mContext, trainInfo, false);
                                        }

                                        @Override
                                        public void onError(int errorCode, String msg, boolean isHandledInFramework) {
                                            // Any fetch failure, whatever its code, is shown as
                                            // the sold-out dialog.
                                            courseSoldOut();
                                        }
                                    });
                                } else {
                                    CourseIntroduceActivity.open(mContext, courseInfo, false);
                                }
                            } else {
                                courseSoldOut();
                            }
                        }
                    });
                }
            }
        }

        /**
         * Single-button warning that can be dismissed with back or a tap outside.
         */
        private void courseSoldOut() {
            new WarningDialog.Builder(mContext).setIconEnum(WarningDialog.warningIconEnum.warning)
                    .setContent(R.string.qa_course_sold_out)
                    .setButtonEnum(WarningDialog.warningButtonEnum.single)
                    .isDismissOnKeyBack(true)
                    .isDismissOnTouchOutside(true).build().show();
        }

        /**
         * Point links reuse the recommended-course item layout with the point icon; an alive point
         * opens its detail page, otherwise a dialog shows the point_sold_out text.
         */
        private void addPointView(final DialogueInfo dialogueInfo) {
            if (!CollectionUtils.isEmpty(dialogueInfo.getPointIds())) {
                for (final PointInfo pointInfo : dialogueInfo.getPointIds()) {
                    View pointView = LayoutInflater.from(mContext).inflate(R.layout.layout_detail_recommended_course_item, null);
                    mCourse_layout.addView(pointView);
                    BaseTextView nameTv = pointView.findViewById(R.id.course_name_tv);
                    ImageView imageView = pointView.findViewById(R.id.flag_iv);
                    imageView.setImageResource(R.mipmap.ask_detail_point);
                    nameTv.setText(pointInfo.getName());

                    pointView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (pointInfo.isAlive()) {
                                QAPointDetailActivity.open(mContext, pointInfo);
                            } else {
                                new WarningDialog.Builder(mContext).setButtonEnum(WarningDialog.warningButtonEnum.single)
                                        .isDismissOnKeyBack(true)
                                        .isDismissOnTouchOutside(true)
                                        .setContent(R.string.point_sold_out).build().show();

                            }
                        }
                    });

                }
            }
        }

        /**
         * Invoked from the header's right-side click, which bindData wires only at position 2.
         */
        @Override
        void orderBtn() {
            order();
        }
    }

    /**
     * Orders entries by create time, earlier first: for times 5 and 9, compare(5, 9) returns -1.
     */
    private Comparator descComparator = new Comparator<DialogueInfo>() {
        @Override
        public int compare(DialogueInfo lhs, DialogueInfo rhs) {
            return rhs.getCreateTime() - lhs.getCreateTime() > 0 ? -1 : 1;
        }
    };
    /**
     * Orders entries by create time, later first: compare(5, 9) returns 1, placing 9 before 5.
     * order() picks this one while isDesc is true.
     */
    private Comparator ascComparator = new Comparator<DialogueInfo>() {
        @Override
        public int compare(DialogueInfo lhs, DialogueInfo rhs) {
            return rhs.getCreateTime() - lhs.getCreateTime() > 0 ? 1 : -1;
        }
    };

    /**
     * Holder for question rows; it lists the practice recordings attached to the question.
     */
    private class QuestionViewHolder extends BasAskDetailViewHolder {
        QuestionViewHolder(View view) {
            super(view);
        }

        @Override
        void bindCourseLayout(final DialogueInfo dialogueInfo) {
            // Cleared first because the row may be recycled; each attached test then gets a
            // freshly inflated item, so listeners and visibility set below never carry over.
            mCourse_layout.removeAllViews();
            if (!CollectionUtils.isEmpty(dialogueInfo.getCoursesTest())) {
                for (final CoursesTest coursesTest : dialogueInfo.getCoursesTest()) {
                    View courseView = LayoutInflater.from(mContext).inflate(R.layout.layout_question_course_item, null);
                    mCourse_layout.addView(courseView);
                    BaseTextView courseNameTv = courseView.findViewById(R.id.course_name_tv);
                    BaseTextView introTv = courseView.findViewById(R.id.intro_tv);
                    courseNameTv.setText(coursesTest.getCourseName());
                    courseNameTv.setText(coursesTest.getCourseName());
                    String intro;
                    // The course type picks the summary line and the player opened on click; types
                    // other than 0, 1 and 2 hide the summary and get no click action.
                    switch (coursesTest.getCoursesType()) {
                        case 1://声域
                            // Shows the "score" value from the test JSON, cast to float and
                            // formatted by DigitalUtils.scoreFormat.
                            intro = "得分 " + DigitalUtils.scoreFormat((float) coursesTest.getTestInfoJson().optDouble("score"));
                            introTv.setText(intro);
                            introTv.setVisibility(View.VISIBLE);
                            courseView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Test type 0 opens the range view with both boolean options
                                    // false; any other test type opens the voice-print player.
                                    if(coursesTest.getTestType() == 0){
                                        PlayVoiceRangeViewActivity.open(
                                                mContext,
                                                coursesTest.getCourseName(),
                                                AppConfig.getDownloadUrl(coursesTest.getSound()),
                                                AppConfig.getDownloadUrl(coursesTest.getDataFile()),
                                                false,
                                                false);
                                    }else{
                                        PlayVoicePrintViewActivity.open(mContext, coursesTest.getCourseName(), AppConfig.getDownloadUrl(coursesTest.getSound()), AppConfig.getDownloadUrl(coursesTest.getDataFile()));
                                    }
                                }
                            });
                            break;
                        case 2://基础练习
                            // No summary for this type, and a click always opens the voice-print
                            // player.
                            introTv.setVisibility(View.GONE);
                            courseView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PlayVoicePrintViewActivity.open(mContext, coursesTest.getCourseName(), AppConfig.getDownloadUrl(coursesTest.getSound()), AppConfig.getDownloadUrl(coursesTest.getDataFile()));

                                }
                            });
                            break;
                        case 0://呼吸
                            // Summary filled from the question_breath_practice_intro format with
                            // testTime and testStability read from the test JSON.
                            intro = String.format(mContext.getString(R.string.question_breath_practice_intro), coursesTest.getTestInfoJson().optString("testTime"), coursesTest.getTestInfoJson().optString("testStability"), coursesTest.getTestInfoJson().optString("testStability"));
                            introTv.setText(intro);
                            introTv.setVisibility(View.VISIBLE);
                            courseView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Test type 0 opens the oscillogram player with 0f as its last
                                    // argument; other types use the voice-print player.
                                    if(coursesTest.getTestType() == 0){
                                        PlayOscillogramActivity.open(mContext, coursesTest.getCourseName(), AppConfig.getDownloadUrl(coursesTest.getSound()), AppConfig.getDownloadUrl(coursesTest.getDataFile()), 0f);
                                    }else{
                                        PlayVoicePrintViewActivity.open(mContext, coursesTest.getCourseName(), AppConfig.getDownloadUrl(coursesTest.getSound()), AppConfig.getDownloadUrl(coursesTest.getDataFile()));
                                    }

                                }
                            });
                            break;
                        default:
                            introTv.setVisibility(View.GONE);
                            break;

                    }
                }
            }
        }

        /**
         * Question rows at position 2 also carry the sort header, so they forward the toggle to
         * order() as well.
         */
        @Override
        void orderBtn() {
            order();
        }
    }
}
