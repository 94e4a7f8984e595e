package com.wu.main.controller.activities.circle;

import android.view.View;
import android.widget.AdapterView;

import com.dravoza.haochang.application.base.OnBaseItemClickListener;
import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.widget.listview.BaseListView;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.controller.adapters.circle.MessageListAdapter;
import com.wu.main.model.data.circle.MessageData;
import com.wu.main.model.info.circle.NewsInfo;
import com.wu.main.widget.title.TitleView;

import java.util.ArrayList;

public class MessageListActivity extends BaseActivity {

    private BaseListView list_view;

    private MessageData data;

    private MessageListAdapter adapter;

    private TitleView title_view;

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.message_list_layout);
        title_view = (TitleView) findViewById(R.id.title_view);
        title_view.setRightClickListener(new TitleView.IOnRightBtnClickListener() {
            @Override
            public void onRightBtnClick() {
                adapter.clear();
                title_view.setRightText("");
            }
        });
        list_view = (BaseListView) findViewById(R.id.list_view);
        list_view.setOnItemClickListener(new OnBaseItemClickListener() {
            @Override
            public void onBaseItemClick(AdapterView<?> parent, View view, int position, long id) {
                NewsInfo info = adapter.getItem((int) id);
                TrendsDetailActivity.open(MessageListActivity.this, info.getFeed().getFeedId());
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        adapter = new MessageListAdapter(this);
        data = new MessageData(this);
        data.getUnreadMessageList(new MessageData.IUnreadMessageListListener() {
            @Override
            public void onSuccess(ArrayList<NewsInfo> newsInfoList) {
                if (!CollectionUtils.isEmpty(newsInfoList)) {
                    title_view.setRightText(R.string.empty);
                    data.resetUnreadMessage();
                    adapter.setData(newsInfoList);
                    list_view.setAdapter(adapter);
                }
            }

            @Override
            public void onFailed(String errMsg) {

            }
        });
    }
}
