// Stand-in for the TalkingData analytics SDK: records nothing.
package com.tendcloud.tenddata;

import android.content.Context;

/** The SDK's holder of the application context, set by TCAgent.init. */
public class ab {
    public static Context mContext;
}
