/*
 * Lets the user pick a lesson as an answer, either from a paged list or through
 * LessonSearchActivity. receiveParam stores a not-complete result at once, so leaving without a
 * choice returns complete false. The list loads pages through LessonData and marks the lesson
 * whose id matches the incoming one. Choosing a lesson first fetches its detail to check it is
 * still available. With a groupId the lesson is posted to that group; otherwise it is returned
 * through setResult and announced with EVENT_ADD_LESSON.
 */
package com.wu.main.controller.activities.ask.answer;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.utils.SoftKeyboardUtils;
import com.dravoza.haochang.widget.listview.BaseListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.dravoza.haochang.widget.listview.PullToRefresh.PullToRefreshListView;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.controller.activities.lesson.LessonDetailActivity;
import com.wu.main.controller.adapters.lesson.LessonEditAdapter;
import com.wu.main.model.data.lesson.LessonData;
import com.wu.main.model.data.train.TrainData;
import com.wu.main.model.info.lesson.LessonDetailInfo;
import com.wu.main.model.info.lesson.LessonInfo;
import com.wu.main.tools.haochang.event.EventProxy;
import com.wu.main.tools.haochang.event.IEventConstant;

import java.util.List;

/**
 * @Description: 在线回答-课程编辑
 */
public class QALessonEditActivity extends BaseActivity {
    private PullToRefreshListView prlv_list;
    private BaseListView listView;
    /**
     * Id of the lesson already chosen, read from "question_intro". It is used only to mark that
     * lesson as selected in loaded pages.
     */
    private String lessonId = "";
    /**
     * When set, picking a lesson posts it to this group instead of returning it to the caller.
     */
    private String groupId;
    private LessonEditAdapter adapter;
    private LessonData data;

    @Override
    protected void receiveParam() {
        super.receiveParam();
        lessonId = getIntent().getStringExtra("question_intro");
        groupId = getIntent().getStringExtra("groupId");
        // This default result is set before any choice. Here label_intro is the int -1, while a
        // real choice stores the lesson id string.
        setResult(RESULT_OK, new Intent()
                .putExtra("complete", false)
                .putExtra("label_intro", -1)
                .putExtra("result_name", ""));
    }

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.layout_qa_lesson_edit);
        View v_search = findViewById(R.id.v_search);
        v_search.setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                // Request code 0x200 is the one onActivityResult checks for.
                startActivityForResult(new Intent(QALessonEditActivity.this, LessonSearchActivity.class), 0x200);
            }
        });

        prlv_list = (PullToRefreshListView) findViewById(R.id.prlv_list);
        listView = prlv_list.getRefreshableView();
        listView.setDivider(null);
        listView.setDividerHeight(0);
        // Only pulling at the end is enabled, so the list grows page by page through refreshData.
        prlv_list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        prlv_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<BaseListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<BaseListView> refreshView) {
                refreshData();
            }
        });
        prlv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is looked up by id cast to int, not by position. The detail page
                // receives the lesson id converted to an Integer.
                LessonInfo lessonInfo = adapter.getItem((int) id);
                if (lessonInfo != null) {
                    startActivity(new Intent(QALessonEditActivity.this, LessonDetailActivity.class)
                            .putExtra("lessonId", Integer.valueOf(lessonInfo.getLessonId())));
                }
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        data = new LessonData(this);
        adapter = new LessonEditAdapter(this);
        prlv_list.setAdapter(adapter);
        adapter.setSelectedListener(new LessonEditAdapter.IOnLessonSelectedListener() {
            @Override
            public void onSelected(final LessonInfo lessonInfo) {
                if (lessonInfo != null) {
                    // The detail is fetched only to confirm the lesson still exists before it is
                    // used. A null detail, or error 2028 not handled by the framework, shows the
                    // removed-lesson dialog.
                    data.getLessonDetail(Integer.valueOf(lessonInfo.getLessonId()), "", 0, "", new LessonData.ILessonInfoListener() {
                        @Override
                        public void onSuccess(LessonDetailInfo lessonDetailInfo) {
                            if (lessonDetailInfo == null) {
                                lessonLose();
                                return;
                            }
                            if (!TextUtils.isEmpty(groupId)) {
                                // With a group, the page closes only after the post succeeds; on
                                // error it stays open.
                                new TrainData().postWorkshopSend(QALessonEditActivity.this, groupId, 1, Integer.valueOf(lessonInfo.getLessonId()), new TrainData.IOnPostWorkshopSendListener() {
                                    @Override
                                    public void onSuccess() {
                                        finish();
                                    }

                                    @Override
                                    public void onError(int errno, String errMsg, boolean isHandledInFramework) {

                                    }
                                });
                            } else {
                                // The result is set before finish so the caller receives it. The
                                // event then tells other listeners which lesson was added.
                                setResult(RESULT_OK, new Intent()
                                        .putExtra("complete", true)
                                        .putExtra("label_intro", lessonInfo.getLessonId())
                                        .putExtra("result_name", lessonInfo.getName()));
                                finish();
                                EventProxy.notifyEvent(IEventConstant.EVENT_ADD_LESSON, lessonInfo.getLessonId(), lessonInfo.getName());
                            }
                        }

                        @Override
                        public void onError(int errno, String errMsg, boolean isHandledInFramework) {
                            if (!isHandledInFramework && 2028 == errno) {
                                lessonLose();
                            }
                        }
                    });
                }
            }
        });

        refreshData();
    }

    private void refreshData() {
        // adapter.getCount() serves as the offset, so each call asks for the items after those
        // already shown. For example, with 20 items loaded the next request starts at 20.
        data.getLessonList(adapter.getCount(), new LessonData.IOnLessonListListener() {
            @Override
            public void onSuccess(List<LessonInfo> list) {
                if (!CollectionUtils.isEmpty(list)) {
                    for (LessonInfo lessonInfo : list) {
                        if (lessonInfo != null) {
                            // Only the first match is marked; the loop then stops.
                            if (TextUtils.equals(lessonInfo.getLessonId(), lessonId)) {
                                lessonInfo.setSelected(true);
                                break;
                            }
                        }
                    }
                }
                // The page is appended even when it is empty. The pull indicator is reset on
                // success and on error alike.
                adapter.addData(list);
                prlv_list.onRefreshComplete();
            }

            @Override
            public void onError(int errno, String errMsg, boolean isHandledInFramework) {
                prlv_list.onRefreshComplete();
            }
        });
    }

    private void lessonLose() {
        // Single-button dialog that cannot be closed with the back key; its button closes this
        // page.
        new WarningDialog.Builder(this)
                .setButtonEnum(WarningDialog.warningButtonEnum.single)
                .setContent("课程已下架")
                .isDismissOnKeyBack(false)
                .isDismissOnKeyBack(false)
                .setListener(new WarningDialog.IOnWarningDialogListener() {
                    @Override
                    public void onPositiveClick() {
                        finish();
                    }

                    @Override
                    public void onNegativeClick() {

                    }

                    @Override
                    public void onOnlyCancelClick() {

                    }
                }).build().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The search page's result Intent is passed on unchanged, so the caller receives whatever
        // extras the search page set. The event reads label_intro and result_name from that same
        // Intent.
        if (RESULT_OK == resultCode && requestCode == 0x200) {
            if (data != null) {
                setResult(RESULT_OK, data);
                finish();
                EventProxy.notifyEvent(IEventConstant.EVENT_ADD_LESSON, data.getStringExtra("label_intro"), data.getStringExtra("result_name"));
            }
        }
    }

    @Override
    public void finish() {
        // Every exit path here calls finish, so an open soft keyboard is closed however the page
        // is left.
        SoftKeyboardUtils.closeSoftKeyBoard(this);
        super.finish();
    }
}
