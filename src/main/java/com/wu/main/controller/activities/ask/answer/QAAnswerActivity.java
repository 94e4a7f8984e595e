/*
 * Shows the list of questions to answer in a pull-to-refresh list that loads in both directions.
 * initData, which also runs on every onRestart, creates a fresh QAAnswerData and requests the
 * first page. Results come back through onSuccess or onFail. Pulling down reloads from the start,
 * and pulling up pages on from the last item's id and status. Tapping a row opens a detail page
 * chosen by the question's status, and an updated item returned from that page replaces the tapped
 * row.
 */
package com.wu.main.controller.activities.ask.answer;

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
import com.wu.main.app.common.constant.IntentConstant;
import com.wu.main.controller.activities.ask.GuideDetailActivity;
import com.wu.main.controller.activities.ask.GuideTeacherDetailActivity;
import com.wu.main.controller.adapters.ask.answer.QAListAdapter;
import com.wu.main.model.data.ask.answer.QAAnswerData;
import com.wu.main.model.info.ask.QAInfo;
import com.wu.main.widget.title.TitleView;

import java.util.List;
import java.util.Locale;

/**
 * 类说明：答疑－回答 列表页面
 */
public class QAAnswerActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2, QAAnswerData.IQAAnswer {
    /**
     * Adapter index of the last tapped row; onActivityResult uses it to know which row to update.
     */
    private int selectedPosition;
    private QAAnswerData data;//答疑列表的数据
    private PullToRefreshListView mPrlvListView;//答疑列表
    private QAListAdapter adapter;
    private BaseTextView mBtvTitle;//列表标题，显示问题总数
    private BaseTextView mBtvEmpty;//列表为空时的提示

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.layout_qa_list);
        ((TitleView) findViewById(R.id.tv_title)).setTitle(R.string.title_qa_answer)
                .setLeftClickListener(new TitleView.IOnLeftBtnClickListener() {
                    @Override
                    public void onLeftBtnClick() {
                        finish();
                    }
                })
                .setRightVisible(View.GONE);

        mBtvTitle = (BaseTextView) findViewById(R.id.btv_title);
        mBtvEmpty = (BaseTextView) findViewById(R.id.btv_empty);
        mBtvEmpty.setText(R.string.qa_question_empty);
        mPrlvListView = (PullToRefreshListView) findViewById(R.id.prlv_list);
        mPrlvListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPrlvListView.setOnRefreshListener(this);
        mPrlvListView.setOnItemClickListener(new OnBaseItemClickListener() {
            @Override
            public void onBaseItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions are one ahead of adapter indices: the first data row arrives as 1
                // and maps to item 0.
                selectedPosition = position - 1;
                QAInfo curInfo = adapter.getItem(selectedPosition);
                Intent intent = new Intent();
                // Status 3 opens the teacher view without expecting a result. Every other status
                // uses request IntentCode_QA_DETAIL, so its row can be refreshed on return.
                if (curInfo.getQuestionStatus() == 3) {
                    intent.setClass(QAAnswerActivity.this, GuideTeacherDetailActivity.class);
                    intent.putExtra("question_id", curInfo.getQuestionId());
                    startActivity(intent);
                } else {
                    intent.setClass(QAAnswerActivity.this, GuideDetailActivity.class);
                    intent.putExtra("question_id", curInfo.getQuestionId());
                    intent.putExtra("isFromTeacher", true);
                    startActivityForResult(intent, IntentConstant.IntentCode_QA_DETAIL);
                }
            }
        });
        adapter = new QAListAdapter(this);
        mPrlvListView.setAdapter(adapter);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Every return from the stopped state reloads the list from the first page with a new data
        // object.
        initData();
    }

    @Override
    protected void initData() {
        super.initData();

        data = new QAAnswerData(this);
        data.setiQAAnswer(this);
        // Starts at id 0 and status 0, the same as pull-down, but passes true where pull-down
        // passes false.
        data.getAnswerList(0, true, 0);
    }

    @Override
    public void onSuccess(List<QAInfo> qaInfoList, int totalCount, boolean isLoadMore)
    {
        mPrlvListView.onRefreshComplete();//刷新完成

        // The title count and the empty view change only on a full reload; a load-more with no
        // items leaves them as they are.
        if (!isLoadMore){
            if (CollectionUtils.isEmpty(qaInfoList)){
                mBtvTitle.setVisibility(View.GONE);
                mPrlvListView.setVisibility(View.GONE);
                mBtvEmpty.setVisibility(View.VISIBLE);
            } else {
                mBtvTitle.setVisibility(View.VISIBLE);
                mPrlvListView.setVisibility(View.VISIBLE);
                mBtvEmpty.setVisibility(View.GONE);
            }

            mBtvTitle.setText(String.format(Locale.getDefault(), getResources().getString(R.string.qa_answer_title), totalCount));
        }

        // isLoadMore tells the adapter whether to append to the current rows or replace them.
        adapter.setList(qaInfoList, isLoadMore);//加载列表数据
    }

    @Override
    public void onFail() {
        // On failure only the refresh indicator stops, and the rows already shown stay.
        mPrlvListView.onRefreshComplete();//刷新完成
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        data.getAnswerList(0, false, 0);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // The next page is requested using the last loaded item's id and status as the cursor.
        data.getAnswerList(adapter.getLastItemId(), false, adapter.getLastItemStatus());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // IntentCode_QA_DETAIL must match the request code used when opening the detail page.
        if (resultCode == RESULT_OK && requestCode == IntentConstant.IntentCode_QA_DETAIL && null != data && data.hasExtra(IntentConstant.IntentKey_QA_DETAIL)) {
            QAInfo qaInfoNew = data.getParcelableExtra(IntentConstant.IntentKey_QA_DETAIL);
            if (null != qaInfoNew) {
                // Replaces the row at selectedPosition, which was set when the detail page was
                // opened.
                adapter.notifyFromInfoDetail(selectedPosition, qaInfoNew);
            }
        }
    }
}
