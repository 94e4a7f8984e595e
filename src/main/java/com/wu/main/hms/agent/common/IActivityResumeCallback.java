package com.wu.main.hms.agent.common;

import android.app.Activity;

/**
 * <p>Activity恢复回调实现<p>
 */
public interface IActivityResumeCallback {

    /**
     * Activity Resume时回调
     * @param activity 恢复的Activity对象
     */
    void onActivityResume(Activity activity);
}
