/*
 * Lists question rows fetched by QAAnswerData.getOnlookList page by page, with this screen as the
 * result listener. initData fetches the first page with 0 as both last id and status. Pulling up
 * at the list end asks for the next page, keyed by the id and status of the adapter's last row.
 * onSuccess either replaces the list, then also setting the title count and the empty view, or
 * appends to it. Tapping a row opens GuideDetailActivity for that question.
 */
package com.wu.main.controller.activities.ask.question;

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
import com.wu.main.controller.activities.ask.GuideDetailActivity;
import com.wu.main.controller.adapters.ask.answer.QAListAdapter;
import com.wu.main.model.data.ask.answer.QAAnswerData;
import com.wu.main.model.info.ask.QAInfo;
import com.wu.main.widget.title.TitleView;

import java.util.List;
import java.util.Locale;

public class QAOutlookActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2, QAAnswerData.IQAAnswer {

    private BaseTextView mBtvTitle, mBtvEmpty;
    private PullToRefreshListView mPrlvListView;
    private QAAnswerData data;
    private QAListAdapter adapter;

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.layout_qa_list);
        ((TitleView) findViewById(R.id.tv_title))
                .setTitle(R.string.title_qa_outlook)
                .setLeftClickListener(new TitleView.IOnLeftBtnClickListener() {
                    @Override
                    public void onLeftBtnClick() {
                        finish();
                    }
                })
                .setRightVisible(View.GONE);
        mBtvTitle = (BaseTextView) findViewById(R.id.btv_title);
        mBtvEmpty = (BaseTextView) findViewById(R.id.btv_empty);
        mBtvEmpty.setText(R.string.qa_outlook_empty);
        mPrlvListView = (PullToRefreshListView) findViewById(R.id.prlv_list);
        // Only pulling up from the end is enabled, so this screen only ever loads further pages.
        mPrlvListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mPrlvListView.setOnRefreshListener(this);
        mPrlvListView.setOnItemClickListener(new OnBaseItemClickListener() {
            @Override
            public void onBaseItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position counts one leading row of the pull-to-refresh list, so the first
                // question arrives as position 1 and is read as adapter item 0.
                startActivity(new Intent(QAOutlookActivity.this, GuideDetailActivity.class).putExtra("question_id", adapter.getItem(position - 1).getQuestionId()));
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
        data.getOnlookList(0, true, 0);
    }

    @Override
    protected String buildTalkingDataName() {
        return "page_ask_list";
    }

    @Override
    public void onSuccess(List<QAInfo> list, int totalCount, boolean isAdd) {

        // The refresh indicator is stopped on success and failure alike, so a pull never leaves it
        // spinning.
        mPrlvListView.onRefreshComplete();
        // Only a fresh first page (isAdd false) recomputes the empty view and the count title;
        // appended pages leave them as they are.
        if (!isAdd) {
            if (CollectionUtils.isEmpty(list)) {
                mBtvTitle.setVisibility(View.GONE);
                mPrlvListView.setVisibility(View.GONE);
                mBtvEmpty.setVisibility(View.VISIBLE);
            } else {
                mBtvTitle.setVisibility(View.VISIBLE);
                mPrlvListView.setVisibility(View.VISIBLE);
                mBtvEmpty.setVisibility(View.GONE);
            }
            // The count is totalCount from the callback, not the rows received: a first page of 10
            // rows with totalCount 25 shows 25.
            mBtvTitle.setText(String.format(Locale.getDefault(), getResources().getString(R.string.qa_question_title), totalCount));
        }
        adapter.setList(list, isAdd);
    }

    @Override
    public void onFail() {
        // A failed request leaves the rows already shown in place.
        mPrlvListView.onRefreshComplete();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        data.getQuestionList(0, false, 0);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        data.getOnlookList(adapter.getLastItemId(), false, adapter.getLastItemStatus());
    }
}
