/*
 * Shows a paged list of practice courses and lets the user open, leave, search and filter them.
 * The first page loads in initData, pulling from the end appends pages through the shared
 * listener, and tapping a course opens its breath or intonation practice screen and marks the list
 * for reload on return. The filter screen returns its choices through onActivityResult, which
 * switches to filter mode: paging is disabled and each reload uses the stored difficulty, type and
 * label arrays. Long-pressing a joined course asks for confirmation, then leaves it and deletes
 * its stored details, download records and files.
 */
package com.wu.main.controller.activities.course.practise;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.dravoza.haochang.application.base.OnBaseItemClickListener;
import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.utils.SDCardUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.dravoza.haochang.widget.listview.PullToRefresh.PullToRefreshListView;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.app.config.SDCardConfig;
import com.wu.main.app.utils.xmlHelper.HelperUtils;
import com.wu.main.controller.activities.course.practise.breath.CourseBreathPractiseActivity;
import com.wu.main.controller.activities.course.practise.intonation.CourseIntonationPractiseActivity;
import com.wu.main.controller.adapters.course.CourseListAdapter;
import com.wu.main.entity.course.TrainDetailInfo;
import com.wu.main.entity.course.TrainInfo;
import com.wu.main.entity.course.TrainType;
import com.wu.main.model.data.course.CourseData;
import com.wu.main.model.database.curriculum.CurriculumDao;
import com.wu.main.model.database.curriculum.CurriculumDownInfoDao;
import com.wu.main.tools.haochang.task.ITaskHandler;
import com.wu.main.tools.haochang.task.Task;
import com.wu.main.widget.title.TitleView;

import java.util.List;

import org.json.JSONArray;

/** 发现课程列表界面 */
public class PractiseListActivity extends BaseActivity implements TitleView.IOnLeftBtnClickListener,
        TitleView.IOnRightBtnClickListener, PullToRefreshBase.OnPullEventListener,
        AdapterView.OnItemLongClickListener {
    private PullToRefreshListView mBlvListView;

    private CourseListAdapter adapter;
    /**
     * Created in initData; used for pages, filtered lists and course exits.
     */
    private CourseData data;
    /** 是否是筛选后的结果 */
    private boolean isFilter = false;
    /** 难度 */
    private int[] difficult;
    /** 更多 */
    private String[] more;
    /** 类型 */
    private int[] type;

    /** 从课程详情页面切换回来 */
    private boolean resumeFromTrainDetail = false;

    /**
     * Search entry that opens the search screen.
     */
    private View mVSearch;
    /**
     * Tip banner, looked up only when the stored flag says to show it; null otherwise.
     */
    private View mVTip;

    private CurriculumDao dao;

    /**
     * Shared by first-page loads and paging. An offset of 0 or less replaces the list, and a
     * larger offset appends; e.g. offset 20 adds the page after the first 20 rows.
     */
    private CourseData.IPractiseList listener = new CourseData.IPractiseList() {
        @Override
        public void onSuccess(int offset, List<TrainInfo> practiceInfo) {
            // Ends the pull indicator on both success and failure.
            mBlvListView.onRefreshComplete();
            if (offset <= 0) {
                refreshAdapter(practiceInfo);
            } else  {
                adapter.addData(practiceInfo);
            }
        }

        @Override
        public void onError() {
            mBlvListView.onRefreshComplete();
        }
    };

    private OnBaseItemClickListener itemClickListener = new OnBaseItemClickListener() {
        @Override
        public void onBaseItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is the list's leading row and is ignored; the adapter index is position -
            // 1.
            if (position >= 1) {
                // Set before opening so onResume reloads the list on return; courses of other
                // types open nothing but still set it.
                resumeFromTrainDetail = true;
                TrainInfo info = adapter.getItem(position - 1);
                if (info.getTrainType() == TrainType.BREATH) {
                    CourseBreathPractiseActivity.open(PractiseListActivity.this, info.getTrainId(),
                            0,
                            0,
                            null, null, 0);
                } else if (info.getTrainType() == TrainType.INTONATION) {
                    CourseIntonationPractiseActivity.open(PractiseListActivity.this, info.getTrainId(),
                            0,
                            0,
                            null, null, 0);
                }
            }
        }
    };

    @Override
    protected void initViews() {
        super.initViews();

        setContentView(R.layout.layout_practise_list);
        ((TitleView) findViewById(R.id.tv_title)).setLeftClickListener(this).setRightClickListener(this);

        mVSearch = findViewById(R.id.v_search);
        mVSearch.setOnClickListener(this);

        mBlvListView = ((PullToRefreshListView) findViewById(R.id.prlv_list));
        // Pulling works only from the end, so a pull loads more rows rather than refreshing the
        // top.
        mBlvListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mBlvListView.setOnPullEventListener(this);
        adapter = new CourseListAdapter(this);
        mBlvListView.setAdapter(adapter);
        mBlvListView.setOnItemClickListener(itemClickListener);
        mBlvListView.getRefreshableView().setOnItemLongClickListener(this);

        // The tip shows while the stored flag is true, its default; closing it stores false so it
        // stays hidden afterwards.
        if (HelperUtils.getHelperAppInstance().getBValue("practise_list_tip", true)) {
            mVTip = findViewById(R.id.rl_tip);
            mVTip.setVisibility(View.VISIBLE);
            findViewById(R.id.iv_close).setOnClickListener(this);
        }
    }

    @Override
    protected void initData() {
        super.initData();
        data = new CourseData(this);
        dao = new CurriculumDao();
        // First page at offset 0, so the listener replaces the adapter data.
        data.getCourseList(0, false, listener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only after a course screen was opened; the flag is cleared first so a later
        // resume does not reload again.
        if (resumeFromTrainDetail) {
            resumeFromTrainDetail = false;
            // In filter mode the stored arrays are reused; a failed filtered reload hides the
            // list.
            if (isFilter) {
                data.getCourseFilterList(difficult, type, more, new CourseData.IPractiseFilterList() {
                    @Override
                    public void onSuccess(List<TrainInfo> practiceInfo) {
                        refreshAdapter(practiceInfo);
                    }

                    @Override
                    public void onError() {
                        mBlvListView.setVisibility(View.GONE);
                    }
                });
            } else {
                data.getCourseList(0, false, listener);
            }
        }
    }

    @Override
    public void onLeftBtnClick() {
        finish();
    }

    @Override
    public void onRightBtnClick() {
        // Current choices go out as JSON strings; null arrays become "[]", so the first open
        // starts with nothing selected.
        PractiseFilterActivity.open(PractiseListActivity.this,
                parseIntArrayToJson(type).toString(),
                parseIntArrayToJson(difficult).toString(),
                parseStringArrayToJson(more).toString());
        // Disables the window transition so the filter screen's own slide-in is the only motion.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.iv_close) {
            // 关闭提示标签
            mVTip.setVisibility(View.GONE);
            HelperUtils.getHelperAppInstance().setValue("practise_list_tip", false);
        } else if (v.getId() == R.id.v_search) {
            startActivity(new Intent(this, PracticeSearchActivity.class));
        }
    }

    @Override
    public void onPullEvent(PullToRefreshBase refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
        // Paging asks for the rows after those already shown (offset adapter.getCount()); filtered
        // lists never page.
        if (state == PullToRefreshBase.State.RELEASE_TO_REFRESH && !isFilter)  {
            data.getCourseList(adapter.getCount(), true, listener);
        } // else 筛选列表不支持上拉加载
    }

    /** 刷新列表数据 */
    private void refreshAdapter(List<TrainInfo> practiceInfo) {
        // An empty or null result hides the list but is still passed to the adapter.
        if (CollectionUtils.isEmpty(practiceInfo)) {
            mBlvListView.setVisibility(View.GONE);
        } else {
            mBlvListView.setVisibility(View.VISIBLE);
        }
        adapter.setData(practiceInfo);
    }

    /** 退出课程 */
    private void exitCourse(final int position) {
        // position is an adapter index here, already shifted by the caller.
        final int courseId = adapter.getItem(position).getTrainId();
        new CourseData(this).exitCourse(new CourseData.IExitCourseListener() {
            @Override
            public void onSuccess() {
                // On success the row is removed, then this user's stored details for the course,
                // its download records and, on a background task, its resource folder; on failure
                // nothing changes.
                adapter.removeItem(position);
                dao.deleteBuilder(TrainDetailInfo.class, "trainId", courseId, "userId", BaseUserInfo.getUserId());
                new CurriculumDownInfoDao().deleteByTrainId(courseId);
                new Task(1, new ITaskHandler() {
                    @Override
                    public void handler(Task task, int msg, Object[] args) {
                        SDCardUtils.deletePath(SDCardConfig.RESOURCE_COURSE_PATH(courseId));
                    }
                }).postToBackground();
            }

            @Override
            public void onFailed() {

            }
        }, courseId);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // Only joined courses offer leaving; returning true consumes the long press in every case.
        if (adapter.getItem(position - 1).isJoin()) {
            new WarningDialog.Builder(this).setContent(R.string.exit_course).setIconEnum(WarningDialog.warningIconEnum.warning)
                    .setButtonEnum(WarningDialog.warningButtonEnum.both).setPositiveText(R.string.yes).setNegativeText(R.string.no)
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
                    }).build().show();
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result with data is taken as a filter result, whatever the request code.
        if (resultCode == RESULT_OK && data != null) {
            // 筛选课程
            isFilter = true;
            mBlvListView.setMode(PullToRefreshBase.Mode.DISABLED);

            more = data.getStringArrayExtra("more");
            // difficult and type come back as empty arrays, not null, when nothing in that group
            // was checked.
            difficult = data.getIntArrayExtra("difficult");
            type = data.getIntArrayExtra("type");

            this.data.getCourseFilterList(difficult, type, more, new CourseData.IPractiseFilterList() {
                @Override
                public void onSuccess(List<TrainInfo> practiceInfo) {
                    refreshAdapter(practiceInfo);
                }

                @Override
                public void onError() {

                }
            });
        }
    }

     /** 将字符串数组转化为json */
    private JSONArray parseStringArrayToJson(Object[] objects) {
        // Null gives an empty array; elements are put as they are, e.g. {"a","b"} becomes
        // ["a","b"].
        JSONArray result = new JSONArray();
        if (objects != null) {
            for (Object item : objects) {
                result.put(item);
            }
        }
        return result;
    }

     /** 将int型数组转化为json */
    private JSONArray parseIntArrayToJson(int[] objects) {
        // e.g. {0,2} becomes [0,2], which the filter screen reads back as its first and third
        // difficulty flags; null gives [].
        JSONArray result = new JSONArray();
        if (objects != null) {
            for (int item : objects) {
                result.put(item);
            }
        }
        return result;
    }
}
