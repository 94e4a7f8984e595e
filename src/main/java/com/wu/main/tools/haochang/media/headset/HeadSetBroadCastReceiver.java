package com.wu.main.tools.haochang.media.headset;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.wu.main.app.common.constant.IntentConstant;
import com.wu.main.tools.haochang.event.EventProxy;
import com.wu.main.tools.haochang.event.IEventConstant;
import com.wu.main.tools.haochang.media.MediaInfoUtils;

/** 耳机插拔与线控按键：插入发 108，拔出发 109（事件 10），按键交给 HeadSetKeyEvent */
public class HeadSetBroadCastReceiver extends BroadcastReceiver {

    private static HeadSetKeyEvent keyEvent;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            MediaInfoUtils.isHeadSetIn = intent.getIntExtra("state", 0) == 1;
            EventProxy.notifyEvent(IEventConstant.EVENT_HEADSET_ACTION, MediaInfoUtils.isHeadSetIn ? IntentConstant.IntentCode_HEADSET_IN : IntentConstant.IntentCode_HEADSET_OUT);
        } else if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            if (keyEvent == null) {
                keyEvent = new HeadSetKeyEvent();
            }
            keyEvent.analyzeKeyEvent((KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT));
        }
    }
}
