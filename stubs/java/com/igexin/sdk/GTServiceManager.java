// Stand-in for the Getui push SDK: pushes arrive only as the start's push command hands them over.
package com.igexin.sdk;

import android.content.Context;

/** The SDK's context; the stand-in is never started, so it stays null. */
public class GTServiceManager {
    public static Context context;
}
