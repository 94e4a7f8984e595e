/*
 * Relays browser VIEW links into the app. It turns the link into an in-app target intent through
 * WebIntent and parks that intent in BaseApplication.pendingIntent. It then brings up the app's
 * own launcher activity and closes itself. A first launch and a re-delivered intent both go
 * through solveIntent.
 */
package com.wu.main.controller.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dravoza.haochang.tools.log.Logger;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.base.BaseApplication;

/**
 * 浏览器跳转的中转页面，用于唤起APP，并把链接对应的目标页面交给APP处理
 */
public class BrowserActivity extends BaseActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        solveIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        solveIntent(intent);
    }

    private void solveIntent(Intent intent)
    {
        String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action))
        {
            Uri uri = intent.getData();
            if (uri == null)
            {
                wake();
            }
            else
            {
                Intent targetIntent = new WebIntent(this).loadData(uri.toString());
                //加载数据存在
                if (targetIntent != null)
                {
                    Logger.i("Browser", "应用已存在->TargetActivity不为空");
                    // The target is not started here; it is stored for the launched app to pick
                    // up. When loadData returns null, wake just brings the app forward.
                    BaseApplication.pendingIntent = targetIntent;
                }
                wake();
            }
        }
        // Finishes for every intent, VIEW or not, so this relay page never stays on screen.
        finish();
    }

    //唤起APP
    private void wake()
    {
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // With no current activity recorded, the start has no existing app task to join, so
        // NEW_TASK is added.
        if (BaseApplication.currentActivity == null)
        {
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivity(launchIntent);
    }

}
