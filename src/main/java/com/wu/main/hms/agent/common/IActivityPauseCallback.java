package com.wu.main.hms.agent.common;

import android.app.Activity;

/**
 * <p>Activity暂停回调实现<p>
 */
public interface IActivityPauseCallback {

    /**
     * Activity onPause时回调
     * @param activity 停止的Activity对象
     */
    void onActivityPause(Activity activity);
}
