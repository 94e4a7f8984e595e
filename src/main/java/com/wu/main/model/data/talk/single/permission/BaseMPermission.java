/*
 * Resolves the Activity behind a permission request source, which may be a support Fragment or an
 * Activity.
 */
package com.wu.main.model.data.talk.single.permission;

import android.app.Activity;
import android.support.v4.app.Fragment;

public class BaseMPermission {

    /**
     * Returns a Fragment's own getActivity() result, which is null while that Fragment is not
     * attached.
     */
    static Activity getActivity(Object source) {
        if (source instanceof Fragment) {
            return ((Fragment) source).getActivity();
        } else if (source instanceof Activity) {
            return (Activity) source;
        }
        // Any other type, or a null source, fails both instanceof checks and yields null.
        return null;
    }
}
