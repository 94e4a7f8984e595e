// Stand-in for the Baidu location SDK: reports one fixed network fix (central Beijing) per request.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean started;

    /**
     * Ignores the option: a scan span brings no periodic fixes as in the Baidu SDK, since only
     * start and requestLocation post one.
     */
    public LocationClient(Context context, LocationClientOption option) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
        report();
    }

    public void stop() {
        started = false;
    }

    /** 0: requested. */
    public int requestLocation() {
        report();
        return 0;
    }

    private void report() {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!started) return;
                BDLocation location = new BDLocation();
                for (BDLocationListener l : new ArrayList<>(listeners)) l.onReceiveLocation(location);
            }
        });
    }
}
