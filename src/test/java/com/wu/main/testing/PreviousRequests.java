package com.wu.main.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.wu.main.tools.haochang.http.request.HttpRequestUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Before each test's application is made (META-INF/services names this plugin): the requests that
 * the previous test left out are answered first, while its application still stands. Robolectric
 * runs the main looper while it makes the next application, with none set; an answer run then (one
 * that opens a dialog) would fail the next test. The answers also bring back the token they were
 * sent with, and the keys of any that never end would refuse the same requests.
 */
public class PreviousRequests implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        if (RuntimeEnvironment.getApplication() == null) {
            return; // the first test: no request was sent yet
        }
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            try {
                shadowOf(Looper.getMainLooper()).idle();
            } catch (RuntimeException e) {
                // an answer for a screen of the previous test, which is gone
            }
            if (HttpRequestUtils.apiBlockingQueue.isEmpty()) {
                break;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        HttpRequestUtils.apiBlockingQueue.clear();
    }
}
