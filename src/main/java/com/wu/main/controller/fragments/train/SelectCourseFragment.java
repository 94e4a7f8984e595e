/*
 * Lists the courses passed in the "list" argument and reports a choice to the host activity
 * through IOnSelectCourseListener. The listener is taken from the activity both in onAttach and in
 * initData; if the activity does not implement it, taps and the preBtn button do nothing. A tapped
 * course is reported only when its status is 0, and preBtn reports a step back through
 * onCoursePreClick.
 */
package com.wu.main.controller.fragments.train;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dravoza.haochang.widget.listview.BaseListView;
import com.wu.main.R;
import com.wu.main.app.base.BaseFragment;
import com.wu.main.controller.adapters.train.SelectCourseAdapter;
import com.wu.main.model.info.train.StudentClassInfo;

import java.util.ArrayList;

public class SelectCourseFragment extends BaseFragment {

    public static final String TAG = SelectCourseFragment.class.getName();

    private View view;
    private BaseListView listView;
    private SelectCourseAdapter adapter;
    private IOnSelectCourseListener listener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return view = inflater.inflate(R.layout.fragment_select_course_layout, container, false);
    }

    @Override
    protected void initView() {
        super.initView();
        view.findViewById(R.id.preBtn).setOnClickListener(this);
        listView = (BaseListView) view.findViewById(R.id.listView);
    }

    @Override
    protected void initData() {
        super.initData();
        Context context = getActivity();
        if (context instanceof IOnSelectCourseListener) {
            listener = (IOnSelectCourseListener) context;
        }
        // The fragment needs arguments holding a parcelable ArrayList under "list".
        ArrayList<StudentClassInfo> list = getArguments().getParcelableArrayList("list");
        adapter = new SelectCourseAdapter(getActivity());
        listView.setAdapter(adapter);
        adapter.setData(list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    StudentClassInfo studentClassInfo = adapter.getItem(position);
                    // Courses whose status is not 0 are ignored without any feedback.
                    if (studentClassInfo.getStatus() == 0) listener.onCourseSelected(studentClassInfo);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.preBtn:
                if (listener != null) listener.onCoursePreClick();
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Taking the listener here too gives the fragment its host before initData runs.
        if (activity instanceof IOnSelectCourseListener) {
            listener = (IOnSelectCourseListener) activity;
        }
    }

    /**
     * Implemented by the host activity to receive the chosen course and the back step.
     */
    public interface IOnSelectCourseListener {

        void onCourseSelected(StudentClassInfo info);

        void onCoursePreClick();

    }

}
