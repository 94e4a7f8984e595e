// Stand-in for the Getui push SDK: pushes arrive only as the start's push command hands them over.
package com.igexin.sdk.message;

import com.igexin.sdk.PushManager;

public class FeedbackCmdMessage extends GTCmdMessage {
    public FeedbackCmdMessage() {
        super(10006);
    }

    public String getAppid() {
        return "";
    }

    public String getTaskId() {
        return "";
    }

    public String getActionId() {
        return "";
    }

    public String getResult() {
        return "";
    }

    public long getTimeStamp() {
        return 0;
    }

    public String getClientId() {
        return PushManager.getInstance().getClientid(null);
    }
}
