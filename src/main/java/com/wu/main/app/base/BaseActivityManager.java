/*
 * A single, eagerly created holder whose onEvent sends an analytics event through
 * TalkingDataManager with any context, as BaseActivity.clickEvent does for an activity.
 */
package com.wu.main.app.base;

import android.content.Context;

import com.wu.main.tools.thirdparty.talkingdata.TalkingDataManager;

/**
 * Keeps the app's activity-wide services: the events counted for analytics.
 */
public class BaseActivityManager {

    private static final BaseActivityManager instance = new BaseActivityManager();

    public static BaseActivityManager getInstance() {
        return instance;
    }

    public void onEvent(Context context, String eventId, String label) {
        TalkingDataManager.onEvent(context, eventId, label);
    }
}
