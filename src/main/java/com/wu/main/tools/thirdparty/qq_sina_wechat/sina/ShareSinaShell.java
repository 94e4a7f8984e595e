/*
 * Activity that performs one Weibo share for a PlatformUtilsBase helper. The caller registers the
 * helper with putFake under a launch-time key and starts this activity with that key and a
 * ShareInfo extra. onCreate claims the helper, builds a Weibo message and passes it to
 * WbShareHandler. The SDK result comes back through onNewIntent, which relays success, cancel or
 * failure to the helper's share listener and finishes.
 */
package com.wu.main.tools.thirdparty.qq_sina_wechat.sina;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.utils.JiaoChangDialog;
import com.wu.main.model.info.ShareInfo;
import com.wu.main.tools.thirdparty.qq_sina_wechat.PlatformShareListener;
import com.wu.main.tools.thirdparty.qq_sina_wechat.PlatformType;
import com.wu.main.tools.thirdparty.qq_sina_wechat.PlatformUtilsBase;

import java.io.File;
import java.util.HashMap;

public class ShareSinaShell extends BaseActivity
{
    /**
     * Static map, shared by all instances, that hands a helper from the launching code to the
     * activity; entries are removed when claimed, so each registration serves one launch.
     */
    private static HashMap<String, PlatformUtilsBase> fakeMap = new HashMap<String, PlatformUtilsBase>();
    private PlatformUtilsBase fake;
    private WbShareHandler shareHandler;

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String launchTime = getIntent().getStringExtra("launch_time");
        // Removing the entry stops the map from holding the helper after the share starts; an
        // unknown key leaves fake null, and the listener calls are then skipped.
        fake = fakeMap.remove(launchTime);
        ShareInfo shareInfo = intent.getParcelableExtra("share_info");
        // Without share data, the helper's listener gets an error and the activity closes at once.
        if (null == shareInfo) {
            if (fake != null && fake.getShareListener() != null) {
                fake.getShareListener().onShareError(PlatformType.SINA, "shareInfo is null");
            }
            finish();
        } else {
            // The user cannot dismiss the loading dialog; only finish closes it.
            new JiaoChangDialog.Builder(this).cancelable(false).cancelableOnTouchOutside(false).build().show();
            shareHandler = new WbShareHandler(ShareSinaShell.this);
            shareHandler.registerApp();
            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
            TextObject textObject = new TextObject();
            textObject.text = shareInfo.getContent();
            textObject.title = shareInfo.getTitle();
            textObject.actionUrl = shareInfo.getShareUrl();
            weiboMessage.textObject = textObject;
            // An image is attached only when a local path is set and the file exists, so otherwise
            // the share is text only.
            if (!TextUtils.isEmpty(shareInfo.getLocalImagePath()) && new File(shareInfo.getLocalImagePath()).exists()) {
                ImageObject imageObject = new ImageObject();
                Bitmap bitmap = BitmapFactory.decodeFile(shareInfo.getLocalImagePath());
                imageObject.setImageObject(bitmap);
                weiboMessage.imageObject = imageObject;
            }
            shareHandler.shareMessage(weiboMessage, false);
        }
    }


    /**
     * Returns the key unchanged, ready to be passed as the launch_time extra that onCreate reads.
     */
    public static String putFake(String launchTime, PlatformUtilsBase platformUtilsBase)
    {
        fakeMap.put(launchTime, platformUtilsBase);
        return launchTime;
    }

    @Override protected void onRestart()
    {
        super.onRestart();
    }

    @Override protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        // doResultIntent reads the Weibo result carried by the intent and calls one of these
        // callbacks, each of which notifies the listener if one is present and then finishes.
        shareHandler.doResultIntent(intent, new WbShareCallback()
        {
            @Override public void onWbShareSuccess()
            {
                if (null != fake) {
                    PlatformShareListener listener = fake.getShareListener();
                    if (null != listener) {
                        listener.onShareCompelete(PlatformType.SINA);
                    }
                }
                ShareSinaShell.this.finish();
            }

            @Override public void onWbShareCancel()
            {
                if (null != fake) {
                    PlatformShareListener listener = fake.getShareListener();
                    if (null != listener) {
                        listener.onShareCancel(PlatformType.SINA);
                    }
                }
                ShareSinaShell.this.finish();
            }

            @Override public void onWbShareFail()
            {
                if (null != fake) {
                    PlatformShareListener listener = fake.getShareListener();
                    if (null != listener) {
                        // The failure callback supplies no reason, so the error message is empty.
                        listener.onShareError(PlatformType.SINA, "");
                    }
                }
                ShareSinaShell.this.finish();
            }
        });
    }

    @Override public void onBackPressed()
    {
        finish();
    }

    @Override public void finish()
    {
        // Closing the dialog here covers every exit path, including back presses and the
        // missing-share case.
        JiaoChangDialog.closeDialog(JiaoChangDialog.DialogEnum.LOADING);
        super.finish();
    }
}
