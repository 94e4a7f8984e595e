/*
 * Activity that lets a PlatformUtilsBase helper run a Sina or QQ flow, using this activity as its
 * shell. The helper is registered with putFake under a launch-time key and claimed once in
 * onCreate. It receives this activity through setShell and is started through onCreate with a
 * platform and action chosen from intent extras. Results from activities it launches are forwarded
 * to it, after which this activity finishes.
 */
package com.wu.main.tools.thirdparty.qq_sina_wechat.sina;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.wu.main.tools.thirdparty.qq_sina_wechat.PlatformActionType;
import com.wu.main.tools.thirdparty.qq_sina_wechat.PlatformType;
import com.wu.main.tools.thirdparty.qq_sina_wechat.PlatformUtilsBase;

import java.util.HashMap;

public class ShareUiShell extends Activity {
	
	private static HashMap<String, PlatformUtilsBase> fakeMap = new HashMap<String, PlatformUtilsBase>();
	private PlatformUtilsBase fake;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String launchTime = intent.getStringExtra("launch_time");
		fake = fakeMap.remove(launchTime);
		if(fake != null){
    		// The isSina extra defaults to true, so an intent without it takes the Sina path.
    		boolean isSina = intent.getBooleanExtra(PlatformUtilsBase.isSina, true);
    		boolean isAuto = intent.getBooleanExtra("auto", false);
		    if(isSina){
		    	fake.setShell(this);
		    	fake.onCreate(PlatformType.SINA, isAuto ? PlatformActionType.AutoLogin : PlatformActionType.Authorization);
		    	// With no launch_time extra, the activity closes right after starting the helper.
		    	if(launchTime == null) {
    				finish();
		    	}
		    }else{
		    	fake.setShell(this);
		    	int isQzone = intent.getIntExtra(PlatformUtilsBase.isQzone, 0);
		    	PlatformType platformType = PlatformType.QQ;
		        // A nonzero isQzone value selects QZONE and is stored as its type, e.g. 2 makes
		        // QZONE.getType() return 2 for every later caller.
		        if (isQzone != 0){
		        	platformType = PlatformType.QZONE;
		        	platformType.setType(isQzone);
		        }
		    	fake.onCreate(platformType, isAuto ? PlatformActionType.Share : PlatformActionType.Authorization);
		    }
		}else{
			finish();
		}
	}
	
	public static String putFake(String launchTime, PlatformUtilsBase fake) {
		fakeMap.put(launchTime, fake);
		return launchTime;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Log.e("ShareUiShell", "-----onStart");
	}
	
    @Override
	protected void onRestart() {
		super.onRestart();
		Log.e("ShareUiShell", "-----onRestart");
	}

    @Override
	protected void onResume() {
		super.onResume();
		Log.e("ShareUiShell", "-----onRestart");
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode,
    		Intent data) {
		Log.e("ShareUiShell", "-----onActivityResult");
        if (fake != null) {
            // The helper gets the result first, and the activity finishes whether or not a helper
            // was claimed.
            fake.onActivityResult(requestCode, resultCode, data);
        }
        finish();
    }
    
	@Override
	public void finish() {
		Log.e("ShareUiShell", "-----finish");
		super.finish();
	}
}
