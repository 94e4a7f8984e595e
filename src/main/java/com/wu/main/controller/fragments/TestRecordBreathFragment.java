/*
 * Shows a user's breath test records in a list, or a blank hint when there are none. setData
 * stores the list, and onActivityCreated calls refreshView, which chooses which of the two views
 * is visible and builds a new adapter around the list. refreshView runs only from
 * onActivityCreated, so setData has to be called before then for the records to appear.
 */
package com.wu.main.controller.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.widget.listview.BaseListView;
import com.wu.main.R;
import com.wu.main.app.base.BaseFragment;
import com.wu.main.controller.adapters.user.TestRecordAdapter;
import com.wu.main.model.info.user.TestRecordBreathInfo;

import java.util.List;

public class TestRecordBreathFragment extends BaseFragment {
    public final static String TAG = TestRecordBreathFragment.class.getName();

    private View mContentView;

    private BaseListView listView;
    private View blankHintView;
    private TestRecordAdapter adapter;

    /**
     * Set only through setData; it may stay null, and refreshView then treats it the same as an
     * empty list.
     */
    private List<TestRecordBreathInfo> list;

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }

    @Override
    protected String buildTalkingDataName() {
        // Page name handed to the base class for its page tracking.
        return "page_testnote_breach";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.test_record_breath_layout, container, false);
        return mContentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        refreshView();
    }

    @Override
    protected void initView() {
        listView = (BaseListView) mContentView.findViewById(R.id.listView);
        blankHintView = mContentView.findViewById(R.id.blankHintView);
    }

    /**
     * Uses listView and blankHintView, so initView must have assigned them before this runs.
     */
    private void refreshView() {
        if (CollectionUtils.isEmpty(list)) {
            listView.setVisibility(View.GONE);
            blankHintView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            blankHintView.setVisibility(View.GONE);

            // A new adapter is made on each call, wrapping the same list object that setData
            // stored.
            adapter = new TestRecordAdapter(getActivity(),list);
            listView.setAdapter(adapter);
        }
    }

    public void setData(List<TestRecordBreathInfo> list)
    {
        this.list = list;
    }

}
