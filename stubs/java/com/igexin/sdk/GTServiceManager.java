// Stand-in for the Getui push SDK: no pushes arrive.
package com.igexin.sdk;

import android.content.Context;

/** The SDK's context; the stand-in is never started, so it stays null. */
public class GTServiceManager {
    public static Context context;
}
