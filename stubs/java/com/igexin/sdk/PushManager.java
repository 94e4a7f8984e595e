// Stand-in for the Getui push SDK: pushes arrive only as the start's push command hands them over.
package com.igexin.sdk;

import android.content.Context;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private final String clientId = UUID.randomUUID().toString().replace("-", "");

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** A client id made once per process. */
    public String getClientid(Context context) {
        return clientId;
    }
}
