// Tencent IM replacement (in process): a user known to the core; it consumes no pushes itself.
package com.tencent.imcore;

public class IMCoreUser {
    private final boolean loggedIn;

    IMCoreUser(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    /** A user that is not the logged-in one. */
    public boolean fake() {
        return !loggedIn;
    }

    /** 0 when the core handled the push; it never does in process. */
    public int manualPush(byte[] data) {
        return 1;
    }
}
