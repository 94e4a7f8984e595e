/*
 * Manages the courses menu with two tabs, my classes and a calendar, each backed by a fragment in
 * R.id.fragment. Fragments are created on first selection and then only shown or hidden, tracked
 * by their tags. initViews shows the starting tab before initData requests today's courses, so the
 * data reaches fragments two ways. onSuccess pushes it to the current fragment, and each new
 * fragment gets a delayed push of whatever list is held. Intent extras choose the starting tab and
 * the calendar's start time and type. The month-picker callbacks are forwarded to the calendar
 * fragment.
 */
package com.wu.main.controller.activities.train;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.controller.fragments.train.BaseTrainManagerFragment;
import com.wu.main.controller.fragments.train.CalendarFragment;
import com.wu.main.controller.fragments.train.CalendarMonthFragment;
import com.wu.main.controller.fragments.train.MyTrainClassFragment;
import com.wu.main.model.data.train.TrainData;
import com.wu.main.model.info.train.TrainClassCalendarInfo;

import java.util.Calendar;
import java.util.List;

/**
 * 菜单——课程管理
 */
public class TrainManagerActivity extends BaseActivity implements CalendarMonthFragment.IOnSelectDateListener{
    /**我的课程**/
    private final int MY_TRAIN_CLASS = 1;
    /**日历**/
    private final int CALENDAR = 2;

    private View rl_my;
    private BaseTextView btv_my;
    private View v_my_select;
    private View rl_calendar;
    private BaseTextView btv_calendar;
    private View v_calendar_select;
    /**
     * Set again from isToCalendar in initViews before the first tab is shown.
     */
    private int currentIndex = MY_TRAIN_CLASS;
    /**
     * Null until showFragment runs; onTabSelected treats an empty tag as "nothing shown yet".
     */
    private String currentFragmentTag;
    /**最后一个fragment**/
    private String mLastFragmentFlag;
    private TrainData data;

    /**
     * Today's courses from the latest successful request, or null before it returns.
     */
    private List<TrainClassCalendarInfo> list;
    private boolean isToCalendar = false;
    /**日历要打开的日期类型**/
    private int type = 1;
    /**要打开的开始日期**/
    private long startTime;
    @Override
    protected void receiveParam() {
        super.receiveParam();
        isToCalendar = getIntent().getBooleanExtra("isToCalendar", false);
        type = getIntent().getIntExtra("type", 1);
        // Missing extra gives 0.
        startTime = getIntent().getLongExtra("startTime", 0);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.layout_train_manager);
        findViewById(R.id.left_icon_layout).setOnClickListener(this);
        findViewById(R.id.left_icon).setOnClickListener(this);
        rl_my = findViewById(R.id.rl_my);
        rl_my.setOnClickListener(this);
        btv_my = (BaseTextView) findViewById(R.id.btv_my);
        v_my_select = findViewById(R.id.v_my_select);
        rl_calendar = findViewById(R.id.rl_calendar);
        rl_calendar.setOnClickListener(this);
        btv_calendar = (BaseTextView) findViewById(R.id.btv_calendar);
        v_calendar_select = findViewById(R.id.v_calendar_select);
        // The current index is set before the call, but the tag is still empty, so onTabSelected
        // still builds the first fragment.
        currentIndex = isToCalendar ? CALENDAR : MY_TRAIN_CLASS;
        onTabSelected(currentIndex);
    }

    @Override
    protected void initData() {
        super.initData();
        data = new TrainData();
        // Called after initViews has already shown a tab, so the result may arrive after the first
        // fragment exists.
        requestTodayCourseData();
    }

    private void requestTodayCourseData(){
        //开始和结束时间
        Calendar calendar = Calendar.getInstance();
        //获取开始时间
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        long startTime = calendar.getTimeInMillis() / 1000;
        //获取时间
        calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMaximum(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, calendar.getActualMaximum(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, calendar.getActualMaximum(Calendar.SECOND));
        long endTime = calendar.getTimeInMillis() / 1000;
        data.getWorkshopCalendar(this, startTime, endTime, new TrainData.IOnWorkshopCalendarListener() {
            @Override
            public void onSuccess(List<TrainClassCalendarInfo> list) {
                // Stored so that fragments created later get this list through the delayed push in
                // showFragment.
                TrainManagerActivity.this.list = list;
                FragmentManager fragmentManager = getFragmentManager();
                // Only the fragment shown right now is updated; a hidden one keeps whatever it
                // last received.
                BaseTrainManagerFragment fragment = (BaseTrainManagerFragment) fragmentManager.findFragmentByTag(currentFragmentTag);
                if(fragment != null){
                    fragment.setTodayCourseData(list);
                }
            }

            @Override
            public void onError(int errno, String errMsg, boolean isHandledInFramework) {

            }
        });
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            // Both the back icon and its surrounding layout close the screen.
            case R.id.left_icon_layout:
            case R.id.left_icon:
                finish();
                break;
            case R.id.rl_my:
                onTabSelected(MY_TRAIN_CLASS);
                break;
            case R.id.rl_calendar:
                onTabSelected(CALENDAR);
                break;
            default:
                break;
        }
    }

    private void onTabSelected(int index){
        // Skips redraw when the tab is already selected, except on the first call when no fragment
        // tag exists yet.
        if(currentIndex != index || TextUtils.isEmpty(currentFragmentTag)){
            currentIndex = index;
            switch (currentIndex){
                case MY_TRAIN_CLASS:
                    btv_my.setTextColor(getResources().getColor(R.color.black_huge));
                    btv_my.setBold(true);
                    v_my_select.setVisibility(View.VISIBLE);
                    btv_calendar.setTextColor(getResources().getColor(R.color.black_large));
                    btv_calendar.setBold(false);
                    v_calendar_select.setVisibility(View.GONE);
                    break;
                case CALENDAR:
                    btv_calendar.setTextColor(getResources().getColor(R.color.black_huge));
                    btv_calendar.setBold(true);
                    v_calendar_select.setVisibility(View.VISIBLE);
                    btv_my.setTextColor(getResources().getColor(R.color.black_large));
                    btv_my.setBold(false);
                    v_my_select.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
            showFragment(currentIndex);
        }
    }

    /**
     * Shows the fragment for the index, creating and adding it under its tag if the manager has
     * none. It hides the previously shown fragment, records the new tag as last, and commits in
     * one transaction.
     */
    private void showFragment(int index){
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        BaseTrainManagerFragment fragment = null;
        boolean isAdded = true;
        switch (index){
            case MY_TRAIN_CLASS:
                fragment = (BaseTrainManagerFragment) fragmentManager.findFragmentByTag(MyTrainClassFragment.TAG);
                if(fragment == null){
                    fragment = new MyTrainClassFragment();
                    isAdded = false;
                }
                currentFragmentTag = MyTrainClassFragment.TAG;
                break;
            case CALENDAR:
                fragment = (BaseTrainManagerFragment) fragmentManager.findFragmentByTag(CalendarFragment.TAG);
                if(fragment == null){
                    fragment = new CalendarFragment();
                    isAdded = false;
                }
                currentFragmentTag = CalendarFragment.TAG;
                break;
            default:
                break;
        }
        if(isAdded){
            fragmentTransaction.show(fragment);
        }else{
            fragmentTransaction.add(R.id.fragment, fragment, currentFragmentTag);
            final BaseTrainManagerFragment finalFragment = fragment;
            // The data is pushed 200 ms later rather than at once. If the request has not returned
            // yet, list is still null here, and onSuccess then delivers it to whichever fragment
            // is current.
            rl_my.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finalFragment.setTodayCourseData(list);
                }
            }, 200);
            //设置属性
            if(currentFragmentTag == CalendarFragment.TAG){
                ((CalendarFragment) fragment).setStartTime(startTime);
                ((CalendarFragment) fragment).setType(type);
            }
        }
        // Nothing is hidden on the very first call, since no fragment has been shown before.
        if(!TextUtils.isEmpty(mLastFragmentFlag)){
            Fragment lastFragment = fragmentManager.findFragmentByTag(mLastFragmentFlag);
            if(lastFragment != null)
                fragmentTransaction.hide(lastFragment);
        }
        // The tag is remembered so the next tab switch hides this fragment.
        if(!currentFragmentTag.equals(mLastFragmentFlag)){
            mLastFragmentFlag = currentFragmentTag;
        }
        fragmentTransaction.commit();
    }

    @Override
    public void onDateTypeSelected() {
        FragmentManager fragmentManager = getFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(CalendarFragment.TAG);
        // The date type layout is made visible only if the calendar fragment has been created.
        if(null != fragment && fragment instanceof CalendarFragment){
            ((CalendarFragment)fragment).setDateTypeLayoutVisible(View.VISIBLE);
        }
    }

    @Override
    public void onDateChanged(int type, Calendar calendar) {
        FragmentManager fragmentManager = getFragmentManager();
        BaseTrainManagerFragment fragment = (BaseTrainManagerFragment) fragmentManager.findFragmentByTag(currentFragmentTag);
        // Date changes are forwarded only while the calendar is the current fragment; on the other
        // tab they are dropped.
        if(null != fragment && fragment instanceof CalendarFragment){
            //切换
            ((CalendarFragment)fragment).onTabSelected(type, calendar);
        }
    }
}
