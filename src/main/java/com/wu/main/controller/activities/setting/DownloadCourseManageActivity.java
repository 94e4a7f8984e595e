/*
 * Lists the downloaded course records stored in the local database, newest first, and lets the
 * user enter an edit mode to select and delete them. The title-bar right button toggles the shared
 * mode field, and the header click and the selection callback read that field. initData queries
 * the records and binds them to a single adapter that getAdapter creates on first use. Selection
 * changes come back through the adapter listener to update the header and the delete button.
 * Confirmed deletions come back through onDelete, which removes each record's database row and its
 * local file.
 */
package com.wu.main.controller.activities.setting;

import android.view.View;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.utils.SDCardUtils;
import com.dravoza.haochang.widget.listview.BaseListView;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.dravoza.haochang.widget.titleview.ListTitleView;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.controller.adapters.setting.DownloadCourseManageAdapter;
import com.wu.main.entity.course.TrainDownInfo;
import com.wu.main.model.database.curriculum.CurriculumDownInfoDao;
import com.wu.main.widget.title.TitleView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 描述：    下载课程管理页面
 */
public class DownloadCourseManageActivity extends BaseActivity {

    private TitleView title_view;
    private View container;
    private ListTitleView list_title_view;
    private BaseListView list_view;
    private View delete_tv;
    private View blankHintView;

    /**
     * Plain instance constants; mode always holds one of them and the click and selection
     * listeners check it to decide what a click means.
     */
    private final int MODE_NORMAL = 0;//列表正常模式
    private final int MODE_EDITER = 1;//列表编辑模式
    private int mode = MODE_NORMAL;


    /**
     * Created in initData, then used by the adapter's delete callback to remove rows.
     */
    private CurriculumDownInfoDao dao;
    private DownloadCourseManageAdapter adapter;


    @Override
    protected void initViews() {
        setContentView(R.layout.download_course_manage_layout);
        title_view = findViewById(R.id.title_view);
        container = findViewById(R.id.container);
        list_title_view = findViewById(R.id.list_title_view);
        // A header click toggles select-all only in edit mode and is ignored in normal mode; the
        // adapter's check callback then refreshes the header's right text.
        list_title_view.setOnListTitleClickListener(new ListTitleView.IOnListTitleClickListener() {
            @Override
            public void onItemClick(ListTitleView listTitleView) {
                if (mode == MODE_EDITER) {
                    DownloadCourseManageAdapter adapter = getAdapter();
                    if (adapter.isSelectedAll()) {
                        adapter.cancelSelected();
                    } else {
                        adapter.selectedAll();
                    }
                }
            }

            @Override
            public void onRightClick(ListTitleView listTitleView) {

            }


        });

        // This listener uses delete_tv, which is looked up further down; that works because clicks
        // can only arrive after initViews has returned.
        title_view.setRightClickListener(new TitleView.IOnRightBtnClickListener() {
            @Override
            public void onRightBtnClick() {
                if (mode == MODE_EDITER) {
                    mode = MODE_NORMAL;
                    title_view.setRightText(R.string.editor);

                    // Leaving edit mode restores the total count title, hides the select-all text
                    // and the delete button, and clears any selection.
                    list_title_view.setTitleText(getString(R.string.howmuch_course, getAdapter().getData().size()));
                    list_title_view.setRightTextVisibility(View.GONE);
                    delete_tv.setVisibility(View.GONE);
                    adapter.cancelSelected();
                } else if (mode == MODE_NORMAL) {
                    mode = MODE_EDITER;
                    title_view.setRightText(R.string.complete);

                    // Edit mode starts with nothing selected, so the title shows 0 and delete
                    // stays disabled until onCheckChanged reports a selection.
                    list_title_view.setTitleText(getString(R.string.course_selected, 0));
                    list_title_view.setRightTextVisibility(View.VISIBLE);
                    list_title_view.setRightText(getString(R.string.allSelect));
                    delete_tv.setVisibility(View.VISIBLE);
                    delete_tv.setEnabled(false);
                }
                // Called after both branches so the adapter redraws with the new mode.
                getAdapter().setMode(mode);
            }
        });

        list_view = findViewById(R.id.list_view);

        delete_tv = findViewById(R.id.delete_tv);
        delete_tv.setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                // Deletion runs only on the positive button; the adapter then reports the removed
                // items through onDelete, which cleans up storage.
                new WarningDialog.Builder(DownloadCourseManageActivity.this)
                        .setButtonEnum(WarningDialog.warningButtonEnum.both)
                        .setTitle("是否删除选中的练习？")
                        .setIconEnum(WarningDialog.warningIconEnum.warning)
                        .setPositiveText(R.string.sure)
                        .setListener(new WarningDialog.IOnWarningDialogListener() {
                            @Override
                            public void onPositiveClick() {
                                //删除选中的任务
                                getAdapter().deleteSelected();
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
        });


        blankHintView = findViewById(R.id.blankHintView);

    }

    @Override
    protected void initData() {

        dao = new CurriculumDownInfoDao();
        List<TrainDownInfo> list = dao.queryAll(TrainDownInfo.class);
        // With an empty or null result the container is hidden, the blank hint is shown and no
        // adapter is bound.
        if (CollectionUtils.isEmpty(list)) {
            container.setVisibility(View.GONE);
            blankHintView.setVisibility(View.VISIBLE);
        } else {

            // Sorts newest first by createTime: for times 200 and 100, compare returns -1, so the
            // 200 record comes first. A null on either side returns 0 and leaves that pair
            // unordered.
            Collections.sort(list, new Comparator<TrainDownInfo>() {
                @Override
                public int compare(TrainDownInfo o1, TrainDownInfo o2) {
                    int result = 0;
                    if (o1 != null && o2 != null) {
                        long d1 = o1.getCreateTime();
                        long d2 = o2.getCreateTime();
                        if (d1 > d2) {
                            result = -1;
                        } else if (d1 < d2) {
                            result = 1;
                        }
                    }
                    return result;
                }
            });

            container.setVisibility(View.VISIBLE);
            blankHintView.setVisibility(View.GONE);
            // The edit label is set only when there is data, so an empty page gets no edit text
            // from here.
            title_view.setRightText(R.string.editor);
            list_title_view.setTitleText(getString(R.string.howmuch_course, list.size()));
            DownloadCourseManageAdapter adapter = getAdapter();
            adapter.setData(list);
            list_view.setAdapter(adapter);

        }
    }


    /**
     * Builds the adapter and its listener on the first call; every later call, including calls
     * from inside the callbacks, returns the same instance.
     */
    private DownloadCourseManageAdapter getAdapter() {
        if (adapter == null) {
            adapter = new DownloadCourseManageAdapter(this);
            adapter.setListener(new DownloadCourseManageAdapter.IOnDownloadCheckChangedListener() {
                @Override
                public void onCheckChanged(List<TrainDownInfo> selectedlist, boolean isSelectedAll) {
                    // Selection updates change the header only in edit mode: it shows the selected
                    // count, delete is enabled when the selection is not empty, and the right text
                    // switches between select-all and cancel-all.
                    if (mode == MODE_EDITER) {
                        if (CollectionUtils.isEmpty(selectedlist)) {
                            delete_tv.setEnabled(false);
                            list_title_view.setTitleText(getString(R.string.course_selected, 0));
                        } else {
                            delete_tv.setEnabled(true);
                            list_title_view.setTitleText(getString(R.string.course_selected, selectedlist.size()));
                        }

                        if (isSelectedAll) {
                            list_title_view.setRightText(getString(R.string.cancelAllSelect));
                        } else {
                            list_title_view.setRightText(getString(R.string.allSelect));
                        }
                    }

                }

                @Override
                public void onDelete(List<TrainDownInfo> list, boolean isDeleteAll) {
                    // When everything has been removed, the edit label is cleared and the blank
                    // hint replaces the list; otherwise the title shows the count the adapter
                    // still holds.
                    if (isDeleteAll) {
                        title_view.setRightText("");
                        container.setVisibility(View.GONE);
                        blankHintView.setVisibility(View.VISIBLE);
                    } else {
                        list_title_view.setTitleText(getString(R.string.howmuch_course, getAdapter().getData().size()));

                    }

                    // Each removed record loses its database row by train id and its downloaded
                    // files by local path; null entries are skipped.
                    if (!CollectionUtils.isEmpty(list)) {

                        for (int i = 0; i < list.size(); i++) {
                            TrainDownInfo downInfo = list.get(i);
                            if (downInfo != null) {
                                dao.deleteByTrainId(downInfo.getTrainId());
                                SDCardUtils.deletePath(downInfo.getCourseLocalPath());
                            }
                        }
                    }
                }
            });
        }

        return adapter;
    }


    @Override
    public void finish() {
        // Every exit reports RESULT_OK to the caller, whether or not anything was deleted.
        setResult(RESULT_OK);
        super.finish();
    }
}
