package com.wu.main.app.base;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

import com.wu.main.tools.thirdparty.talkingdata.TalkingDataManager;

/**
 * Base of the app's fragments. Once the view is made (onCreateView) and the activity is there,
 * initView and then initData run.
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initData();
    }

    protected void initView() {
    }

    protected void initData() {
    }

    /**
     * @return the page name counted for analytics; null counts the class name
     */
    protected String buildTalkingDataName() {
        return null;
    }

    protected void clickEvent(String eventId, String label) {
        TalkingDataManager.onEvent(getActivity(), eventId, label);
    }

    /**
     * Opens the page count of a panel shown inside this fragment.
     */
    protected void onChildResume(String pageName) {
        TalkingDataManager.onResume(getActivity(), pageName);
    }

    /**
     * Closes the page count opened by onChildResume.
     */
    protected void onChildPause(String pageName) {
        TalkingDataManager.onPause(getActivity(), pageName);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            TalkingDataManager.onResume(getActivity(), buildTalkingDataName());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isHidden()) {
            TalkingDataManager.onPause(getActivity(), buildTalkingDataName());
        }
    }

    @Override
    public void onClick(View v) {
    }
}
