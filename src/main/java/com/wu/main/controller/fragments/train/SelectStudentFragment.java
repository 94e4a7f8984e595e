/*
 * Loads the students of the workshop whose id arrives in the "workshopId" argument and lets the
 * host activity pick one through IOnSelectStudentListener. initData builds the adapter and
 * TrainData, then receiveParam reads the id and requestData fetches a WorkshopStudentInfo. On
 * success that result is kept in a field and its per-student course lists fill the list. When a
 * student is tapped, that student's course entries get names and introductions copied from the
 * workshop's class list before the student goes to the listener; preBtn reports a step back.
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

import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.widget.listview.BaseListView;
import com.wu.main.R;
import com.wu.main.app.base.BaseFragment;
import com.wu.main.controller.adapters.train.SelectStudentAdapter;
import com.wu.main.model.data.train.TrainData;
import com.wu.main.model.info.train.StudentClassInfo;
import com.wu.main.model.info.train.TrainClassIntroductionInfo;
import com.wu.main.model.info.train.TrainClassStudentCourseInfo;
import com.wu.main.model.info.train.WorkshopStudentInfo;

import java.util.ArrayList;

public class SelectStudentFragment extends BaseFragment {

    public static final String TAG = SelectStudentFragment.class.getName();

    private View view;
    private TrainData data;
    /**
     * Read with Bundle.getInt, so a missing key gives 0.
     */
    private Integer workshopId;
    private BaseListView listView;
    private SelectStudentAdapter adapter;
    /**
     * Null until the request succeeds; the click handler reads its class list.
     */
    private WorkshopStudentInfo workshopStudentInfo;
    private IOnSelectStudentListener listener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return view = inflater.inflate(R.layout.fragment_select_student_layout, container, false);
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
        if (context instanceof IOnSelectStudentListener) {
            listener = (IOnSelectStudentListener) context;
        }
        adapter = new SelectStudentAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // The list only has rows after requestData succeeds, and that same callback
                    // sets workshopStudentInfo.
                    TrainClassStudentCourseInfo trainClassStudentCourseInfo = adapter.getItem(position);
                    ArrayList<StudentClassInfo> studentClassInfoList = trainClassStudentCourseInfo.getList();
                    ArrayList<TrainClassIntroductionInfo> trainClassIntroductionInfoList = (ArrayList<TrainClassIntroductionInfo>) workshopStudentInfo.getClassList();
                    if (!CollectionUtils.isEmpty(studentClassInfoList) && !CollectionUtils.isEmpty(trainClassIntroductionInfoList)) {
                        // Only the shorter of the two lists is walked; e.g. 5 student courses
                        // against 3 classes gives 3 pairs.
                        int size;
                        if (studentClassInfoList.size() < trainClassIntroductionInfoList.size()) {
                            size = studentClassInfoList.size();
                        } else {
                            size = trainClassIntroductionInfoList.size();
                        }
                        for (int index = 0; index < size; index++) {
                            StudentClassInfo studentClassInfo = studentClassInfoList.get(index);
                            TrainClassIntroductionInfo trainClassIntroductionInfo = trainClassIntroductionInfoList.get(index);
                            // Entries are paired by index, and details are copied only when both
                            // are non-null and share an ordinal, so lists that are out of step
                            // copy nothing.
                            if (null != studentClassInfo && null != trainClassIntroductionInfo &&
                                    studentClassInfo.getOrdinal() == trainClassIntroductionInfo.getOrdinal()) {
                                // The student's course objects are changed in place, so the
                                // adapter's item keeps these names for later taps.
                                studentClassInfo.setName(trainClassIntroductionInfo.getName());
                                studentClassInfo.setIntroduction(trainClassIntroductionInfo.getIntroduction());
                            }
                        }
                    }
                    // Called even when either list is empty or no ordinals matched.
                    listener.onStudentSelected(trainClassStudentCourseInfo);
                }
            }
        });
        data = new TrainData();
        receiveParam();
    }

    private void receiveParam() {
        Bundle bundle = getArguments();
        workshopId = bundle.getInt("workshopId");
        requestData();
    }

    private void requestData() {
        data.getWorkshopStudent(getActivity(), workshopId, new TrainData.IOnWorkshopStudentListener() {
            @Override
            public void onSuccess(WorkshopStudentInfo workshopStudentInfo) {
                SelectStudentFragment.this.workshopStudentInfo = workshopStudentInfo;
                // Replaces the adapter's data with each student's course list.
                adapter.setData(workshopStudentInfo.getStudentCourseList());
            }

            @Override
            public void onError(int errno, String errMsg, boolean isHandledInFramework) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.preBtn:
                if (listener != null) listener.onStudentPreClick();
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // Taking the listener here too gives the fragment its host before initData runs.
        super.onAttach(activity);
        if (activity instanceof IOnSelectStudentListener) {
            listener = (IOnSelectStudentListener) activity;
        }
    }

    /**
     * Implemented by the host activity to receive the chosen student and the back step.
     */
    public interface IOnSelectStudentListener {

        void onStudentSelected(TrainClassStudentCourseInfo info);

        void onStudentPreClick();

    }

}
