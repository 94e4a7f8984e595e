/*
 * Two-tab container that switches the child area R.id.fragment between TrainClassFragment and
 * TrainMallFragment. onTabSelected styles the two tab headers and calls showFragment, which reuses
 * a child found by its tag or adds a new one, hides the previous child and commits.
 * currentFragmentTag holds the shown child and mLastFragmentFlag the one to hide on the next
 * switch. When this fragment is shown or hidden, onHiddenChanged passes the change on to the
 * current child.
 */
package com.wu.main.controller.fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.base.BaseFragment;
import com.wu.main.controller.fragments.train.TrainClassFragment;
import com.wu.main.controller.fragments.train.TrainMallFragment;

/**
 * Describe:课程fragment
 */

public class TrainFragment extends BaseFragment{
    public static final String TAG = TrainFragment.class.getName();
    private View view;
    private BaseTextView mBtvTrainClass;
    private BaseTextView mBtvTrainMall;
    private View mVTrainClassSelect;
    private View mVTrainMallSelect;

    /**
     * Tab ids used by onTabSelected, showFragment and onClick.
     */
    private final int TRAIN_CLASS = 1;
    private final int TRAIN_MALL = 2;
    private int currentIndex = TRAIN_CLASS;
    private String mLastFragmentFlag;
    /**
     * Tag of the child on screen; it stays empty until the first showFragment, which forces the
     * first onTabSelected to run.
     */
    private String currentFragmentTag;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_train_layout, container, false);
        return view;
    }

    @Override
    protected void initView() {
        super.initView();
        view.findViewById(R.id.rl_train_class).setOnClickListener(this);
        view.findViewById(R.id.rl_train_mall).setOnClickListener(this);
        mBtvTrainClass = (BaseTextView) view.findViewById(R.id.btv_train_class);
        mBtvTrainMall = (BaseTextView) view.findViewById(R.id.btv_train_mall);
        mVTrainClassSelect = view.findViewById(R.id.v_train_class_select);
        mVTrainMallSelect = view.findViewById(R.id.v_train_mall_select);
        // Because currentFragmentTag is still empty, this first call passes the guard even though
        // index equals currentIndex.
        onTabSelected(currentIndex);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.rl_train_class:
                onTabSelected(TRAIN_CLASS);
                break;
            case R.id.rl_train_mall:
                onTabSelected(TRAIN_MALL);
                break;
        }
    }

    private void onTabSelected(int index){
        // Tapping the tab already shown does nothing; for example, tapping the class tab while it
        // is open changes nothing.
        if (currentIndex != index || TextUtils.isEmpty(currentFragmentTag)){
            currentIndex = index;
            switch (index){
                case TRAIN_CLASS:
                    mBtvTrainClass.setTextColor(getResources().getColor(R.color.black_huge));
                    mBtvTrainClass.setBold(true);
                    mVTrainClassSelect.setVisibility(View.VISIBLE);

                    mBtvTrainMall.setTextColor(getResources().getColor(R.color.black_large));
                    mBtvTrainMall.setBold(false);
                    mVTrainMallSelect.setVisibility(View.GONE);
                    break;
                case TRAIN_MALL:
                    mBtvTrainMall.setTextColor(getResources().getColor(R.color.black_huge));
                    mBtvTrainMall.setBold(true);
                    mVTrainMallSelect.setVisibility(View.VISIBLE);

                    mBtvTrainClass.setTextColor(getResources().getColor(R.color.black_large));
                    mBtvTrainClass.setBold(false);
                    mVTrainClassSelect.setVisibility(View.GONE);
                    break;
            }
            showFragment(index);
        }
    }

    private void showFragment(int index){
        FragmentManager manager;
        // From API 17 the nested child manager is used; older versions use the host's manager.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            manager = getChildFragmentManager();
        }else{
            manager = getFragmentManager();
        }
        FragmentTransaction ft = manager.beginTransaction();
        Fragment fragment = null;
        boolean isContain =true;
        switch (index){
            case TRAIN_CLASS:
                fragment = manager.findFragmentByTag(TrainClassFragment.TAG);
                if(fragment == null){
                    fragment = new TrainClassFragment();
                    isContain = false;
                }
                currentFragmentTag = TrainClassFragment.TAG;
                break;
            case TRAIN_MALL:
                fragment = manager.findFragmentByTag(TrainMallFragment.TAG);
                if(fragment == null){
                    fragment = new TrainMallFragment();
                    isContain = false;
                }
                currentFragmentTag = TrainMallFragment.TAG;
                break;
        }

        // An existing child is shown again, keeping its state; a new one is added with its tag so
        // later lookups find it.
        if(isContain){
            ft.show(fragment);
        }else{
            ft.add(R.id.fragment,fragment, currentFragmentTag);
        }

        // The previous child is hidden; the guard in onTabSelected means its tag is either empty
        // or differs from the current one.
        if(!TextUtils.isEmpty(mLastFragmentFlag)){
            Fragment lastFragment = manager.findFragmentByTag(mLastFragmentFlag);
            if(lastFragment != null){
                ft.hide(lastFragment);
            }
        }

        // The current tag is saved so the next switch knows which child to hide.
        if(!currentFragmentTag.equals(mLastFragmentFlag)){
            mLastFragmentFlag = currentFragmentTag;
        }
        ft.commit();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        FragmentManager manager;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            manager = getChildFragmentManager();
        }else{
            manager = getFragmentManager();
        }
        // Passes the hidden state to the current child, which must already have been added by the
        // first onTabSelected.
        manager.findFragmentByTag(currentFragmentTag).onHiddenChanged(hidden);
    }
}
