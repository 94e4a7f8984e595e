// Tencent IM replacement (in process): session, per-user conversation store, shared group conversations, settings and listeners.
package com.tencent.imsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TIMManager {
    public static final int ERR_NOT_LOGGED_IN = -1;
    public static final int ERR_FAILED = -2;

    private static final TIMManager INSTANCE = new TIMManager();

    private final Map<String, Map<String, TIMConversation>> stores = new HashMap<>();
    /** Group conversations, shared by every member: what one sends the others find unread. */
    private final Map<String, TIMConversation> groups = new HashMap<>();
    private final Map<String, TIMGroupReceiveMessageOpt> recvOpts = new HashMap<>();
    private final List<TIMMessageListener> listeners = new ArrayList<>();
    private String loginUser = "";
    private String storageUser = "";
    private boolean offlinePushEnabled = true;
    private TIMOfflinePushToken offlinePushToken;
    private TIMUserConfig userConfig;
    private TIMOfflinePushListener offlinePushListener;

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    /** Callbacks reach the app on the main thread, after the call that asked for them returns. */
    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public boolean init(Context context, TIMSdkConfig config) {
        // The context and config are ignored and true is always returned, whereas the SDK's init
        // sets the SDK up for the config's app id.
        return true;
    }

    public void setUserConfig(TIMUserConfig config) {
        userConfig = config;
    }

    public void setOfflinePushListener(TIMOfflinePushListener listener) {
        offlinePushListener = listener;
    }

    public synchronized void addMessageListener(TIMMessageListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public synchronized void removeMessageListener(TIMMessageListener listener) {
        listeners.remove(listener);
    }

    /** Any non-empty identifier and signature log in. */
    public void login(final String identifier, String userSig, final TIMCallBack cb) {
        // No server is asked: the SDK has the IM service verify the userSig for the identifier and
        // reports an error when it is wrong or expired, while here only an empty value fails.
        final boolean ok = !TextUtils.isEmpty(identifier) && !TextUtils.isEmpty(userSig);
        if (ok) {
            synchronized (this) {
                loginUser = identifier;
                storageUser = identifier;
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (ok && userConfig != null && userConfig.connListener != null) userConfig.connListener.onConnected();
                if (cb == null) return;
                if (ok) cb.onSuccess();
                else cb.onError(ERR_FAILED, "empty identifier or userSig");
            }
        });
    }

    public void logout(TIMCallBack cb) {
        synchronized (this) {
            loginUser = "";
        }
        answer(cb, true);
    }

    public synchronized String getLoginUser() {
        return loginUser;
    }

    public synchronized String getIdentifier() {
        return loginUser;
    }

    public void setOfflinePushSettings(TIMOfflinePushSettings settings) {
        offlinePushEnabled = settings.isEnabled();
    }

    public void getOfflinePushSettings(final TIMValueCallBack<TIMOfflinePushSettings> cb) {
        final TIMOfflinePushSettings settings = new TIMOfflinePushSettings();
        settings.setEnabled(offlinePushEnabled);
        post(new Runnable() {
            @Override
            public void run() {
                if (cb != null) cb.onSuccess(settings);
            }
        });
    }

    public void setOfflinePushToken(TIMOfflinePushToken token, TIMCallBack cb) {
        // The token is only kept before success is reported; the SDK sends it to the IM service so
        // that the vendor's offline pushes can reach this device.
        offlinePushToken = token;
        answer(cb, true);
    }

    /** The conversation with peer, made on first use. */
    public synchronized TIMConversation getConversation(TIMConversationType type, String peer) {
        if (type == TIMConversationType.Group) {
            TIMConversation g = groups.get(peer);
            if (g == null) groups.put(peer, g = new TIMConversation(type, peer));
            return g;
        }
        TIMConversation c = store(false).get(type + "/" + peer);
        return c != null ? c : new TIMConversation(type, peer);
    }

    // ---- used by the ext classes and the conversations ----

    /** The store of the logged-in user (or the one initStorage opened); recent keeps it listed. */
    public synchronized Map<String, TIMConversation> store(boolean create) {
        String user = currentUser();
        Map<String, TIMConversation> s = stores.get(user);
        if (s == null) {
            s = new LinkedHashMap<>();
            if (create) stores.put(user, s);
        }
        return s;
    }

    public synchronized String currentUser() {
        return loginUser.isEmpty() ? storageUser : loginUser;
    }

    public synchronized void openStorage(String identifier) {
        storageUser = identifier;
    }

    public synchronized TIMGroupReceiveMessageOpt getRecvOpt(String groupId) {
        TIMGroupReceiveMessageOpt opt = recvOpts.get(loginUser + "/" + groupId);
        return opt == null ? TIMGroupReceiveMessageOpt.ReceiveAndNotify : opt;
    }

    public synchronized void setRecvOpt(String groupId, TIMGroupReceiveMessageOpt opt) {
        recvOpts.put(loginUser + "/" + groupId, opt);
    }

    void report(TIMMessage msg) {
        List<TIMMessageListener> copy;
        synchronized (this) {
            copy = new ArrayList<>(listeners);
        }
        for (TIMMessageListener l : copy) {
            l.onNewMessages(Collections.singletonList(msg));
        }
    }

    /** One's own messages always count as read. */
    public static boolean isRead(TIMMessage m) {
        return m.isSelf() || m.readBy.contains(INSTANCE.currentUser());
    }

    public static void markRead(TIMMessage m) {
        m.readBy.add(INSTANCE.currentUser());
    }

    public static void markDeleted(TIMMessage m) {
        m.status = TIMMessageStatus.HasDeleted;
    }

    public static void answer(final TIMCallBack cb, final boolean ok) {
        post(new Runnable() {
            @Override
            public void run() {
                if (cb == null) return;
                if (ok) cb.onSuccess();
                else cb.onError(ERR_FAILED, "failed");
            }
        });
    }

    static void copy(String from, String to, TIMCallBack cb) {
        boolean ok = false;
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            ok = true;
        } catch (Exception ignored) {
        }
        answer(cb, ok);
    }
}
