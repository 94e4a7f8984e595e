package com.wu.main.app.base;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import com.wu.main.tools.thirdparty.talkingdata.TalkingDataManager;

/**
 * Base of the app's screens. onCreate runs the hooks in order: receiveParam (the intent's
 * extras), initViews (setContentView and the views), initData (data and requests).
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

    private static int startedCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        receiveParam();
        initViews();
        initData();
    }

    protected void receiveParam() {
    }

    protected void initViews() {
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
        TalkingDataManager.onEvent(this, eventId, label);
    }

    @Override
    protected void onStart() {
        super.onStart();
        startedCount++;
    }

    @Override
    public void onResume() {
        super.onResume();
        BaseApplication.currentActivity = this;
        BaseApplication.isActive = true;
        TalkingDataManager.onResume(this, buildTalkingDataName());
    }

    @Override
    public void onPause() {
        super.onPause();
        TalkingDataManager.onPause(this, buildTalkingDataName());
    }

    @Override
    protected void onStop() {
        super.onStop();
        startedCount--;
        if (startedCount <= 0) {
            startedCount = 0;
            BaseApplication.isActive = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (BaseApplication.currentActivity == this) {
            BaseApplication.currentActivity = null;
        }
    }

    /**
     * Turns the screen between portrait and landscape. The configuration still holds the old
     * orientation when this returns.
     */
    protected void onChangeScreenOrientation() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * @return whether the touch falls on the view's area on screen
     */
    protected boolean isTouchOnView(MotionEvent event, View view) {
        if (view == null) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        Rect rect = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
        return rect.contains((int) event.getRawX(), (int) event.getRawY());
    }

    /**
     * Marks the coming onResume as the screen's first; nothing in this version reads the mark.
     */
    protected void setFirstResume() {
    }

    @Override
    public void onClick(View v) {
    }
}
