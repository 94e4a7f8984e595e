/*
 * Lists question rows from QAAnswerData.getQuestionList page by page and keeps a row in step with
 * its detail screen. Pulling down reloads from the start with 0 as last id and status, and pulling
 * up appends the page after the adapter's last row. onSuccess replaces or appends according to
 * isAdd. A row tap stores its index in selectedPosition and opens GuideDetailActivity for a
 * result, and onActivityResult patches that row. Users who are not teachers get a right title
 * button that opens QAOutlookActivity.
 */
package com.wu.main.controller.activities.ask.question;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.dravoza.haochang.application.base.OnBaseItemClickListener;
import com.dravoza.haochang.utils.CollectionUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.dravoza.haochang.widget.listview.PullToRefresh.PullToRefreshListView;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.app.common.constant.IntentConstant;
import com.wu.main.controller.activities.ask.GuideDetailActivity;
import com.wu.main.controller.adapters.ask.answer.QAListAdapter;
import com.wu.main.model.data.ask.answer.QAAnswerData;
import com.wu.main.model.info.ask.QAInfo;
import com.wu.main.widget.title.TitleView;

import java.util.List;
import java.util.Locale;

public class QAQuestionActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2, QAAnswerData.IQAAnswer {

    private BaseTextView mBtvTitle, mBtvEmpty;
    private PullToRefreshListView mPrlvListView;
    private QAAnswerData data;
    private QAListAdapter adapter;
    /**
     * Adapter index of the row last opened, read back in onActivityResult.
     */
    private int selectedPosition;

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.layout_qa_list);
        TitleView tv_titleView = ((TitleView) findViewById(R.id.tv_title))
                .setLeftClickListener(new TitleView.IOnLeftBtnClickListener() {
                    @Override
                    public void onLeftBtnClick() {
                        finish();
                    }
                });
        // Teachers get neither the right button nor a listener for it.
        if (BaseUserInfo.getUserInfo().isTeacher()) {
            tv_titleView.setRightVisible(View.GONE);
        } else {
            tv_titleView.setRightVisible(View.VISIBLE);
            tv_titleView.setRightClickListener(new TitleView.IOnRightBtnClickListener() {
                @Override
                public void onRightBtnClick() {
                    startActivity(new Intent(QAQuestionActivity.this, QAOutlookActivity.class));
                }
            });
        }
        mBtvTitle = (BaseTextView) findViewById(R.id.btv_title);
        mBtvEmpty = (BaseTextView) findViewById(R.id.btv_empty);
        mBtvEmpty.setText(R.string.qa_question_empty);
        mPrlvListView = (PullToRefreshListView) findViewById(R.id.prlv_list);
        // Both directions are enabled: pull down to reload, pull up for more.
        mPrlvListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPrlvListView.setOnRefreshListener(this);
        mPrlvListView.setOnItemClickListener(new OnBaseItemClickListener() {
            @Override
            public void onBaseItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position counts one leading row of the pull-to-refresh list, so the first
                // question comes in as position 1 and is stored as index 0.
                selectedPosition = position - 1;
                // Request code IntentCode_QA_DETAIL is matched in onActivityResult.
                startActivityForResult(new Intent(QAQuestionActivity.this, GuideDetailActivity.class).putExtra("question_id", adapter.getItem(position - 1).getQuestionId()), IntentConstant.IntentCode_QA_DETAIL);
            }
        });

        adapter = new QAListAdapter(this);
        mPrlvListView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        super.initData();
        data = new QAAnswerData(this);
        data.setiQAAnswer(this);
        data.getQuestionList(0, true, 0);
    }

    @Override
    protected String buildTalkingDataName() {
        return "page_ask_list";
    }

    @Override
    public void onSuccess(List<QAInfo> list, int totalCount, boolean isAdd) {

        // Stopped on success and failure alike, so the indicator never stays up after a request.
        mPrlvListView.onRefreshComplete();
        // Only a first page (isAdd false), as asked for by initData or a pull down, resets the
        // empty view and the count title; appended pages leave both alone.
        if (!isAdd) {
            if ( CollectionUtils.isEmpty(list) ) {
                mBtvTitle.setVisibility(View.GONE);
                mPrlvListView.setVisibility(View.GONE);
                mBtvEmpty.setVisibility(View.VISIBLE);
            } else {
                mBtvTitle.setVisibility(View.VISIBLE);
                mPrlvListView.setVisibility(View.VISIBLE);
                mBtvEmpty.setVisibility(View.GONE);
            }
            // The title count is totalCount from the callback, not the number of rows received, so
            // a first page of 10 rows with totalCount 25 reads 25.
            mBtvTitle.setText(String.format(Locale.getDefault(), getResources().getString(R.string.qa_question_title), totalCount));
        }
        adapter.setList(list, isAdd);
    }

    @Override
    public void onFail() {
        // A failed request leaves the rows as they were.
        mPrlvListView.onRefreshComplete();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Id 0 and status 0 ask for the list from the start again, as initData does.
        data.getQuestionList(0, false, 0);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // The next page is keyed by the id and status of the adapter's last row.
        data.getQuestionList(adapter.getLastItemId(), false, adapter.getLastItemStatus());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The row is updated only for an OK result from request IntentCode_QA_DETAIL that carries a
        // non-null QAInfo. selectedPosition is the adapter index as it stood at the tap.
        if ( resultCode == Activity.RESULT_OK && requestCode == IntentConstant.IntentCode_QA_DETAIL ) {
            if ( data != null && data.hasExtra(IntentConstant.IntentKey_QA_DETAIL) ) {
                QAInfo info = data.getParcelableExtra(IntentConstant.IntentKey_QA_DETAIL);
                if ( info != null ) {
                    adapter.notifyFromInfoDetail(selectedPosition, info);
                }
            }
        }
    }
}
