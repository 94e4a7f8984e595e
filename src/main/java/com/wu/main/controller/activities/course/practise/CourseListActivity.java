/*
 * Lists courses from the local curriculum database, filtered by a tab for all, breath, intonation
 * or skill, and reloads whenever event 12 arrives. A tap re-reads the course's download flag from
 * the database and then opens its introduction. A long press on a joined course offers to leave
 * it; once the server confirms, the local enrolment, download records and files are removed. A
 * spacer header sits at list position 0, so every adapter lookup subtracts one.
 */
package com.wu.main.controller.activities.course.practise;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.dravoza.haochang.application.base.OnBaseItemClickListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.dravoza.haochang.utils.SDCardUtils;
import com.dravoza.haochang.widget.listview.BaseListView;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.dravoza.haochang.widget.tab.TabView;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.config.SDCardConfig;
import com.wu.main.controller.adapters.course.CourseHomeListAdapter;
import com.wu.main.entity.course.CourseInfo;
import com.wu.main.model.data.course.CourseData;
import com.wu.main.model.database.curriculum.CurriculumDao;
import com.wu.main.model.database.curriculum.CurriculumDownInfoDao;
import com.wu.main.model.database.curriculum.MyCourseDao;
import com.wu.main.tools.haochang.event.EventObserver;
import com.wu.main.tools.haochang.event.EventProxy;
import com.wu.main.tools.haochang.task.ITaskHandler;
import com.wu.main.tools.haochang.task.Task;
import com.wu.main.widget.title.TitleView;

import java.util.ArrayList;

public class CourseListActivity extends BaseActivity implements AdapterView.OnItemLongClickListener,EventObserver, TabView.OnTabItemClickListener {

    private CourseHomeListAdapter mAdapter;
    /**
     * Starts as null, so the first load passes null before any tab is clicked. Tab clicks set it
     * to "" or a type code.
     */
    private String currentCourseType = null;

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.course_list_layout);
        TitleView titleView = (TitleView) findViewById(R.id.title_view);
        titleView.setTitle(R.string.all_course);
        TabView mTabView = (TabView) findViewById(R.id.tab_view);
        mTabView.setItemTitle(getString(R.string.all_course),
                getString(R.string.breath),
                getString(R.string.intonation),
                getString(R.string.skill));
        mTabView.boldCanChange(true);
        mTabView.setOnTabItemClickListener(this);
        BaseListView mListView = (BaseListView) findViewById(R.id.list_view);
        // A blank header of small padding height; it shifts every list position by one.
        View headView = new View(this);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.padding_small));
        headView.setLayoutParams(lp);
        // Image loading pauses while the list scrolls or flings.
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        mListView.addHeaderView(headView);
        mListView.setAdapter(mAdapter = new CourseHomeListAdapter(this, false));
        mListView.setOnItemClickListener(new ItemClickListener());
        mListView.setOnItemLongClickListener(this);
        // Registers for event 12; finish removes the listener again.
        EventProxy.addEventListener(this, 12);
    }

    @Override
    protected void initData() {
        super.initData();
        getCourseList(currentCourseType);
    }

    private void getCourseList(String courseType) {
        ArrayList<CourseInfo> list = (ArrayList<CourseInfo>) new CurriculumDao(this)
                .queryCourseInfoByCourseType(courseType);
        mAdapter.setData(list);
    }

    private void exitCourse(int position) {
        // Captured as a final local so the callbacks below can use it.
        final int courseId = mAdapter.getItem(position).getCoursesId();
        new CourseData(this).exitCourse("" + courseId, new CourseData.IExitCourseListener() {
            @Override
            public void onSuccess() {
                // Local cleanup runs only after the server confirms the exit; onFailed leaves
                // everything unchanged.
                new MyCourseDao().exitCourse("" + courseId);
                new CurriculumDownInfoDao().deleteByCourseId(courseId);
                // The course's resource directory is deleted off the main thread.
                new Task(1, new ITaskHandler() {
                    @Override
                    public void handler(Task task, int msg, Object[] args) {
                        // 删文件
                        SDCardUtils.deletePath(SDCardConfig.RESOURCE_COURSE_PATH(courseId));
                    }
                }).postToBackground();
            }

            @Override
            public void onFailed() {

            }
        });
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // position 0 is the header view
        if (position > 0 && mAdapter.getItem(position - 1).isJoin()) {
            new WarningDialog.Builder(this)
                    .setContent("是否退出课程？")
                    .setIconEnum(WarningDialog.warningIconEnum.warning)
                    .setButtonEnum(WarningDialog.warningButtonEnum.both)
                    .setPositiveText(R.string.yes)
                    .setNegativeText(R.string.no)
                    .setListener(new WarningDialog.IOnWarningDialogListener() {
                        @Override
                        public void onPositiveClick() {
                            exitCourse(position - 1);
                        }

                        @Override
                        public void onNegativeClick() {

                        }

                        @Override
                        public void onOnlyCancelClick() {

                        }
                    })
                    .build().show();
        }
        // Always consumes the long press, including on the header and on courses the user has not
        // joined.
        return true;
    }

    @Override
    public void onNotify(Object sender, int eventId, Object... args) {
        switch (eventId) {
            // Reloads with the current tab filter kept.
            case 12:
                // 更新数据
                getCourseList(currentCourseType);
                break;
            default:
                break;
        }

    }

    @Override
    public void finish() {
        EventProxy.removeEventListener(this);
        super.finish();
    }

    @Override
    public void onTabClick(int position) {
        switch (position) {
            // Tab order matches the titles set in initViews: tab 0 uses an empty type, and tabs 1
            // to 3 use the codes "0" to "2".
            case 0:
                currentCourseType = "";
                break;
            case 1:
                currentCourseType = "0";
                break;
            case 2:
                currentCourseType = "1";
                break;
            case 3:
                currentCourseType = "2";
                break;
        }
        getCourseList(currentCourseType);
    }

    class ItemClickListener extends OnBaseItemClickListener {


        @Override
        public void onBaseItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // position 0 is the header view.
            if (position != 0) {
                CourseInfo coursesInfo = mAdapter.getItem(position - 1);
                if (coursesInfo != null) {
                    // The download flag is re-read from the database on each tap instead of
                    // trusting the list data.
                    boolean isDownload = new CurriculumDao().courseIsDown(""+coursesInfo.getCoursesId());
                    coursesInfo.setDownLoad(isDownload);
                    CourseIntroduceActivity.open(CourseListActivity.this, coursesInfo, false);
                    // The tap is reported with the course id after the introduction has been
                    // opened.
                    clickEvent("countlist_btn_count_click", String.valueOf(coursesInfo.getCoursesId()));
                }
            }
        }
    }
}
