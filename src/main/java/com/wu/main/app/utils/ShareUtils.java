/*
 * Opens the share screen with a ResultShareInfo extra, first finishing any share activity
 * registered earlier and still open. One process-wide instance keeps the context from the first
 * getInstance call.
 */
package com.wu.main.app.utils;

import android.content.Context;
import android.content.Intent;

import com.wu.main.app.base.BaseActivity;
import com.wu.main.controller.activities.share.ShareActivity;
import com.wu.main.model.info.share.ResultShareInfo;

public class ShareUtils {
    private static ShareUtils instance;

    private Context mContext;
    private ShareUtils(Context context) {
        mContext = context;
    }

    /**
     * Only the first context is kept; contexts passed on later calls are ignored.
     */
    public static ShareUtils getInstance(Context context) {
        if (instance == null) {
            instance = new ShareUtils(context);
        }

        return instance;
    }

    public void shareInfo (ResultShareInfo shareInfo) {
        if (shareActivity != null && !shareActivity.isFinishing()) {
            shareActivity.finish();
        }

        Intent intent = new Intent(mContext, ShareActivity.class);
        intent.putExtra("shareInfo", shareInfo);
        mContext.startActivity(intent);
    }

    private BaseActivity shareActivity;
    /**
     * The activity stored here is finished by the next shareInfo call if it has not finished
     * already.
     */
    public void setShareActivityInstance (BaseActivity activity) {
        shareActivity = activity;
    }
}
