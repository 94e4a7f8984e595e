/*
 * Shows a teacher's view of one workshop class, with its poster, details, students and course
 * content. The class is loaded once by workshop id in initData, and refreshView fills every view
 * and wires both lists from the result. Tapping a student builds a calendar summary, copies class
 * names into that student's records and opens the progress screen for a result. onActivityResult
 * then writes the returned records back into the same student entry. The "look more" button opens
 * the full course content list from the list stored in its tag.
 */
package com.wu.main.controller.activities.train;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.dravoza.haochang.application.base.OnBaseItemClickListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.dravoza.haochang.widget.textview.ShapeButton;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.config.AppConfig;
import com.wu.main.app.utils.LoadImageUtils;
import com.wu.main.app.utils.TimeUtils;
import com.wu.main.controller.adapters.train.TrainClassContentAdapter;
import com.wu.main.controller.adapters.train.TrainClassStudentAdapter;
import com.wu.main.model.data.train.TrainData;
import com.wu.main.model.info.train.StudentClassInfo;
import com.wu.main.model.info.train.TrainClassCalendarInfo;
import com.wu.main.model.info.train.TrainClassIntroductionInfo;
import com.wu.main.model.info.train.TrainClassStudentCourseInfo;
import com.wu.main.model.info.train.WorkshopStudentInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 老师课程班级详情页
 */
public class TrainClassDetailTeacherActivity extends BaseActivity{

    //进行微课课程的请求码
    private final int REQUEST_PROGRESS_CODE = 0x5007;
    /**
     * Read from the "workshopId" extra, or 0 when the extra is absent, and sent as-is with the
     * class request.
     */
    private Integer workshopId;
    private DisplayImageOptions options;
    private View container;
    private ImageView posterView;
    //班级名称
    private BaseTextView classNameTv;
    //班级类别
    private BaseTextView classTypeTv;
    //课程安排
    private BaseTextView classArrangementTv;
    //开课时间
    private BaseTextView classStartTimeTv;
    //学员人数
    private BaseTextView studentCountTv;
    private BaseTextView scheduleTv;
    private RecyclerView studentRecyclerView;
    private RecyclerView courseContentRecyclerView;
    private ShapeButton lookMoreSb;

    /**
     * Last class loaded by refreshView; the student click handler reads its class list and student
     * list.
     */
    private WorkshopStudentInfo info;
    /**
     * Student whose progress screen was opened last, kept so onActivityResult can update that same
     * entry; it stays null until a student row is tapped.
     */
    private TrainClassStudentCourseInfo studentCourseInfo;
    private TrainClassStudentAdapter studentAdapter;
    private TrainClassContentAdapter classContentAdapter;
    @Override
    protected void receiveParam() {
        super.receiveParam();
        // A missing extra gives 0, which is still used for the request.
        workshopId = getIntent().getIntExtra("workshopId", 0);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.layout_train_class_detail_teacher);
        container = findViewById(R.id.container);
        posterView = (ImageView) findViewById(R.id.posterView);
        classNameTv = (BaseTextView) findViewById(R.id.classNameTv);
        classTypeTv = (BaseTextView) findViewById(R.id.classTypeTv);
        classArrangementTv = (BaseTextView) findViewById(R.id.classArrangementTv);
        classStartTimeTv = (BaseTextView) findViewById(R.id.classStartTimeTv);
        studentCountTv = (BaseTextView) findViewById(R.id.studentCountTv);
        scheduleTv = (BaseTextView) findViewById(R.id.scheduleTv);
        studentRecyclerView = (RecyclerView) findViewById(R.id.studentRecyclerView);
        courseContentRecyclerView = (RecyclerView) findViewById(R.id.courseContentRecyclerView);
        lookMoreSb = (ShapeButton) findViewById(R.id.lookMoreSb);
    }

    @Override
    protected void initData() {
        super.initData();
        // Display options are built before the request starts, so refreshView always has them when
        // it loads the poster.
        options = LoadImageUtils.getBuilder().build();

        new TrainData().getWorkshopStudent(this, workshopId, new TrainData.IOnWorkshopStudentListener() {
            @Override
            public void onSuccess(WorkshopStudentInfo info) {
                // Every view is filled only after this callback; onError leaves the container as
                // the layout defines it.
                refreshView(info);
            }

            @Override
            public void onError(int errno, String errMsg, boolean isHandledInFramework) {

            }
        });
    }

    private void refreshView(WorkshopStudentInfo info){
        // A null result changes nothing, so no adapters or click listeners are set.
        if(info != null){
            this.info = info;
            container.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(AppConfig.getImageUrl(info.getPoster()), posterView, options);
            classNameTv.setText(info.getWorkshopName());
            // Only type 1 gets a label; any other type passes an empty string into the format.
            classTypeTv.setText(getString(R.string.train_class_type, info.getType() == 1 ? getString(R.string.train_class_type_1):""));
            classArrangementTv.setText(getString(R.string.train_class_arrangement, info.getClassHourEveryweek(), info.getClassHourTime()));
            classStartTimeTv.setText(getString(R.string.train_class_start_date, TimeUtils.getTime(info.getStartDate(), TimeUtils.TIMETYPE.pyyyy_MM_dd)));
            //学员人数
            studentCountTv.setText(getString(R.string.student_count_format, info.getStudentCourseList().size()));
            //计算总的进度
            int classFinishedCount = 0;
            int classTotalCount = 0;
            // Overall progress sums finished counts and record list sizes across all students. For
            // example, students with 3 of 5 and 1 of 5 records give 4 finished out of 10.
            if(!CollectionUtils.isEmpty(info.getStudentCourseList())){
                for(TrainClassStudentCourseInfo studentCourseInfo:info.getStudentCourseList()){
                    // Null student entries are skipped, so they add nothing to either total.
                    if(studentCourseInfo != null){
                        classFinishedCount += studentCourseInfo.getFinishedCnt();
                        classTotalCount += studentCourseInfo.getList().size();
                    }
                }
            }
            scheduleTv.setText(getString(R.string.schedule_format, classFinishedCount, classTotalCount));
            studentRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            studentRecyclerView.setNestedScrollingEnabled(false);
            studentRecyclerView.setHasFixedSize(true);
            studentAdapter = new TrainClassStudentAdapter(this, info.getStudentCourseList());
            studentAdapter.setOnItemListener(new OnBaseItemClickListener<Object>() {
                @Override
                public void onBaseItemClick(AdapterView<?> parent, View view, int position, long id) {
                    List<TrainClassIntroductionInfo> classList = info.getClassList();
                    // The tapped position indexes the same student list the adapter was built
                    // from, and the chosen entry is kept in the field for the result callback.
                    studentCourseInfo = info.getStudentCourseList().get(position);
                    ArrayList<StudentClassInfo> recordList = studentCourseInfo.getList();
                    TrainClassCalendarInfo calendarInfo = new TrainClassCalendarInfo();
                    calendarInfo.setWorkshopId(info.getWorkshopId());
                    calendarInfo.setWorkshopName(info.getWorkshopName());
                    calendarInfo.setNickname(studentCourseInfo.getNickname());
                    calendarInfo.setUserId(studentCourseInfo.getUserId());
                    // The class count comes from the workshop's class list, not from this
                    // student's records.
                    calendarInfo.setClassCount(classList.size());
                    calendarInfo.setAvatarId(studentCourseInfo.getAvatarId());
                    calendarInfo.setClassHourTime(info.getClassHourTime());
                    calendarInfo.setFinishedCnt(studentCourseInfo.getFinishedCnt());
                    //设置课程名和课程简介进详情
                    if(!CollectionUtils.isEmpty(recordList)){
                        // Records and classes are paired by index. Name and introduction are
                        // copied only when both entries exist and their ordinals match, so a pair
                        // with different ordinals keeps the record's own fields.
                        int size = recordList.size();
                        for(int i = 0; i < size; i++){
                            StudentClassInfo recordInfo = recordList.get(i);
                            TrainClassIntroductionInfo classInfo = classList.get(i);
                            if(recordInfo == null || classInfo == null){
                                continue;
                            }
                            if(recordInfo.getOrdinal() == classInfo.getOrdinal()){
                                recordInfo.setName(classInfo.getName());
                                recordInfo.setIntroduction(classInfo.getIntroduction());
                            }
                        }
                    }
                    // The records and summary go out under the "list" and "info" keys, and the
                    // request code lets onActivityResult pick out this screen's reply.
                    startActivityForResult(new Intent(TrainClassDetailTeacherActivity.this, CourseProgressActivity.class).putParcelableArrayListExtra
                            ("list", recordList).putExtra("info", calendarInfo), REQUEST_PROGRESS_CODE);
                }
            });
            studentRecyclerView.setAdapter(studentAdapter);

            //课程内容
            courseContentRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            courseContentRecyclerView.setNestedScrollingEnabled(false);
            courseContentRecyclerView.setHasFixedSize(true);
            classContentAdapter = new TrainClassContentAdapter(this, info.getClassList());
            // No top gap above the first row; every later row gets a padding_max gap above it.
            courseContentRecyclerView.addItemDecoration(new SpaceItemDecoration((int) getResources().getDimension(R.dimen.padding_max)));
            courseContentRecyclerView.setAdapter(classContentAdapter);
            // The class list travels in the button's tag. The listener is only registered here, so
            // the tag is set before any click can reach onClick.
            lookMoreSb.setTag(info.getClassList());
            lookMoreSb.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.lookMoreSb:
                // Reads back the list stored in the tag by refreshView and passes it on under
                // "classList".
                ArrayList<TrainClassIntroductionInfo> classList = (ArrayList<TrainClassIntroductionInfo>) v.getTag();
                startActivity(new Intent(this, CourseContentActivity.class).putParcelableArrayListExtra("classList", classList));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful reply from the progress screen that carries data is applied.
        if(requestCode == REQUEST_PROGRESS_CODE && resultCode == Activity.RESULT_OK && data != null){
            ArrayList<StudentClassInfo> list = data.getParcelableArrayListExtra("list");
            int scheduleCount = data.getIntExtra("scheduleCount", 0);
            // Nothing is applied if no student was opened or the returned list is empty. Otherwise
            // the schedule count and records replace the kept student's fields and the student
            // list is redrawn.
            if(studentCourseInfo != null && !CollectionUtils.isEmpty(list)){
                studentCourseInfo.setScheduledCnt(scheduleCount);
                studentCourseInfo.setList(list);
                studentAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Puts a fixed vertical gap between list rows, in pixels as passed to the constructor.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            // Adapter position 0 gets no offset, so spacing appears only between rows, never above
            // the first.
            if(parent.getChildAdapterPosition(view) != 0)
                outRect.top = space;
        }
    }
}
