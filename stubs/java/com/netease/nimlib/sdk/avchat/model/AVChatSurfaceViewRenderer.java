// Stand-in for the NetEase AV chat SDK: lets the app's code run; no calls are made.
package com.netease.nimlib.sdk.avchat.model;

import android.content.Context;
import android.view.SurfaceView;

/** A surface that nothing renders into. */
public class AVChatSurfaceViewRenderer extends SurfaceView {
    public AVChatSurfaceViewRenderer(Context context) {
        super(context);
    }
}
