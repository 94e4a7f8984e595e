/*
 * Loads workshops once and lists them so the host activity can pick one through
 * IOnSelectTrainClassListener. The listener is taken from the activity in onAttach and again in
 * initData; without it taps are ignored. The single request in initData starts at offset 0 and
 * appends its results to the adapter, and errors leave the list empty.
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
import com.wu.main.controller.adapters.train.SelectTrainClassAdapter;
import com.wu.main.model.data.train.TrainData;
import com.wu.main.model.info.train.TeacherTrainClassInfo;

import java.util.List;

public class SelectTrainClassFragment extends BaseFragment {

    public static final String TAG = SelectTrainClassFragment.class.getName();

    private View view;
    private BaseListView listView;
    private SelectTrainClassAdapter adapter;
    private IOnSelectTrainClassListener listener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return view = inflater.inflate(R.layout.fragment_select_train_class_layout, container, false);
    }

    @Override
    protected void initView() {
        super.initView();
        listView = (BaseListView) view.findViewById(R.id.listView);
    }

    @Override
    protected void initData() {
        super.initData();
        Context context = getActivity();
        if (context instanceof IOnSelectTrainClassListener) {
            listener = (IOnSelectTrainClassListener) context;
        }
        adapter = new SelectTrainClassAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // Passes the tapped workshop straight to the host.
                    listener.onTrainClassSelected(adapter.getItem(position));
                }
            }
        });
        TrainData data = new TrainData();
        // Offset 0, status -2 and order 1; -2 lies outside the -1 to 2 range MyTrainClassFragment
        // sends, and 1 is the order MyTrainClassFragment shows with the ascending icon.
        data.getWorkshopList(getActivity(), 0, -2, 1, new TrainData.IWorkshopListListener() {
            @Override
            public void onSuccess(List<TeacherTrainClassInfo> list) {
                // Appended once; there is no paging or refresh here.
                adapter.addData(list);
            }

            @Override
            public void onError(int errno, String errMsg, boolean isHandledInFramework) {

            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Taking the listener here too gives the fragment its host before initData runs.
        if (activity instanceof IOnSelectTrainClassListener) {
            listener = (IOnSelectTrainClassListener) activity;
        }
    }

    public interface IOnSelectTrainClassListener {

        void onTrainClassSelected(TeacherTrainClassInfo info);

    }

}
