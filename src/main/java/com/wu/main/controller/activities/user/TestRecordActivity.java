/*
 * Two-tab screen that shows a user's breath and range test records as fragments in one container.
 * receiveParam reads userId, initViews wires the tab view, and initData makes one request whose
 * result holds both the breath list and the range info. onUiContentChanged switches tabs by tag,
 * adding or showing the wanted fragment and hiding the last one. Fragments take their data only
 * when created, so the success callback rebuilds whichever tab is current.
 */
package com.wu.main.controller.activities.user;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.text.TextUtils;

import com.dravoza.haochang.widget.tab.TabView;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.controller.fragments.TestRecordBreathFragment;
import com.wu.main.controller.fragments.TestRecordGamutFragment;
import com.wu.main.model.data.user.TestRecordData;
import com.wu.main.model.info.user.TestRecordBreathInfo;
import com.wu.main.model.info.user.TestRecordGamutInfo;
import com.wu.main.tools.haochang.log.Logger;

import java.util.List;

/**
 * 测试记录
 */
public class TestRecordActivity extends BaseActivity {

    private TabView tab_view;

    /**
     * 气息和音域记录页
     */
    private Fragment mTestRecordBreathFragment;
    /**
     * Both fragment fields are looked up again by tag from the fragment manager every time their
     * tab is shown.
     */
    private Fragment mTestRecordGamutFragment;
    /**
     * 当前fragment的标签
     */
    private String mCurrentFragmentFlag;

    /**
     * 当前页面的索引
     */
    private int mCurrentIndex = -1;

    /**
     * 上一次显示的fragment的标签
     */
    private String mLastFragmentFlag;

    /**
     * Breath records from the last successful request, null until it arrives. A breath fragment
     * created earlier holds that null.
     */
    List<TestRecordBreathInfo> list;

    /**
     * Range info from the same request, and like the list it is null until the request succeeds.
     */
    TestRecordGamutInfo gamutInfo;

    /**
     * Defaults to 0 when the intent has no userId extra, and is sent as-is in the request.
     */
    private Integer userId = 0;

    @Override
    protected void receiveParam() {
        super.receiveParam();

        Intent intent = getIntent();
        if (intent != null) {
            // The extra is read only when present, so the default of 0 is kept otherwise.
            if (intent.hasExtra("userId")) {
                userId = intent.getIntExtra("userId", 0);
            }
        }
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.test_record_layout);
        tab_view = (TabView) findViewById(R.id.tab_view);
        tab_view.setItemTitle(getString(R.string.breath), getString(R.string.range));
        tab_view.setOnTabItemClickListener(new TabView.OnTabItemClickListener() {
            @Override
            public void onTabClick(int index) {
                // Tab 0 is breath and tab 1 is range, and any other index is ignored.
                switch (index) {
                    case 0:
                        onUiContentChanged(0);
                        break;
                    case 1:
                        onUiContentChanged(1);
                        break;
                }
            }
        });
    }

    @Override
    protected void initData() {
        // One request returns both the breath list and the range info.
        new TestRecordData().requestBreath(this, userId, new TestRecordData.IOnTestRecordBreathListener() {
            @Override
            public void onSuccess(List<TestRecordBreathInfo> list, TestRecordGamutInfo gamutInfo) {
                TestRecordActivity.this.list=list;
                TestRecordActivity.this.gamutInfo=gamutInfo;
                // Fragments get their data only when first created, so any tab opened before this
                // callback is removed here and recreated with the loaded data on the current tab.
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                for (String tag : new String[]{TestRecordBreathFragment.TAG, TestRecordGamutFragment.TAG}) {
                    Fragment fragment = fragmentManager.findFragmentByTag(tag);
                    if (fragment != null) {
                        transaction.remove(fragment);
                    }
                }
                transaction.commit();
                // Runs the removals at once, so the tag lookups in the show methods return null
                // and new fragments are created with the loaded data.
                fragmentManager.executePendingTransactions();
                // For example, if the user is on tab 1 when data arrives, index is 1. Resetting
                // mCurrentIndex to -1 stops the equality check from skipping the call, and the
                // last tag is cleared because that fragment was removed.
                int index = mCurrentIndex < 0 ? 0 : mCurrentIndex;
                mCurrentIndex = -1;
                mLastFragmentFlag = null;
                onUiContentChanged(index);
            }

            @Override
            public void onError(int errorNo, String msg) {
                // Failures are only logged, and no fragment is shown unless a tab is clicked.
                Logger.d(msg+","+errorNo);
            }
        });
    }
    private void onUiContentChanged(int newIndex) {
        // Clicking the tab that is already current does nothing. The initial -1 lets the first
        // call through.
        if (mCurrentIndex != newIndex) {
            mCurrentIndex = newIndex;

            FragmentManager fragmentManager = this.getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            // Callers in this file pass only 0 or 1, and each branch sets mCurrentFragmentFlag,
            // which the tag comparison below reads.
            switch (mCurrentIndex) {

                case 0:
                    showTestRecordBreathFragment(fragmentManager, transaction);
                    break;
                case 1:
                    showTestRecordGamutFragment(fragmentManager, transaction);
                    break;
            }

            // On the first call no fragment has been shown yet, so the tag is empty and nothing
            // is hidden.
            if (!TextUtils.isEmpty(mLastFragmentFlag)) {
                // For example, going from breath to range shows or adds the range fragment and
                // hides the breath fragment found under the last tag, all in one transaction.
                Fragment lastFragment = fragmentManager.findFragmentByTag(mLastFragmentFlag);
                if (lastFragment != null) {
                    transaction.hide(lastFragment);
                }
            }

            // The tag of the fragment just shown becomes the one to hide on the next switch.
            if (!mCurrentFragmentFlag.equals(mLastFragmentFlag)) {
                mLastFragmentFlag = mCurrentFragmentFlag;
            }
            transaction.commit();
        }
    }


    private void showTestRecordBreathFragment (FragmentManager fragmentManager, FragmentTransaction transaction) {
        TestRecordActivity.this.mCurrentFragmentFlag = TestRecordBreathFragment.TAG;
        // A fragment already held by the manager under this tag is reused, and only a new one is
        // given the current list.
        this.mTestRecordBreathFragment = fragmentManager.findFragmentByTag(TestRecordBreathFragment.TAG);
        if (this.mTestRecordBreathFragment == null) {
            this.mTestRecordBreathFragment = new TestRecordBreathFragment();
            ((TestRecordBreathFragment)this.mTestRecordBreathFragment).setData(list);
        }

        // An added fragment is shown; otherwise it is added to the container under its tag so that
        // later lookups find it.
        if (this.mTestRecordBreathFragment.isAdded()) {
            transaction.show(this.mTestRecordBreathFragment);
        }else {
            transaction.add(R.id.container, this.mTestRecordBreathFragment, TestRecordBreathFragment.TAG);
        }
    }

    private void showTestRecordGamutFragment(FragmentManager fragmentManager, FragmentTransaction transaction) {
       TestRecordActivity.this.mCurrentFragmentFlag = TestRecordGamutFragment.TAG;
        // Same as the breath case: reuse by tag, and pass the range info only to a newly created
        // fragment.
        this.mTestRecordGamutFragment = fragmentManager.findFragmentByTag(TestRecordGamutFragment.TAG);
        if (this.mTestRecordGamutFragment == null) {
            this.mTestRecordGamutFragment = new TestRecordGamutFragment();
            ((TestRecordGamutFragment)this.mTestRecordGamutFragment).setData(gamutInfo);
        }

        if (this.mTestRecordGamutFragment.isAdded()) {
            transaction.show(this.mTestRecordGamutFragment);
        }else {
            transaction.add(R.id.container, this.mTestRecordGamutFragment, TestRecordGamutFragment.TAG);
        }
    }

}
