package com.wu.main.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.wu.main.app.utils.NetworkUtils;
import com.wu.main.app.utils.UserInfoUtils;
import com.wu.main.model.data.login.LoginData;
import com.wu.main.tools.thirdparty.im.TalkManager;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.concurrent.Callable;

/**
 * The backend stand-in for tests: started once per test JVM (stubs/backend/run.sh) on a free
 * loopback port; the app's API base (the jiaochang.api setting) points at it.
 */
public final class Backend {

    private Backend() {
    }

    /**
     * @return the stand-in's base URL, after starting it if no test has yet; the device is put on
     * wifi (Robolectric's default network is a mobile one with no APN name)
     */
    public static synchronized String start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkUtils.init(); // reads the network again (its receiver may be another test's application's)
        WarningDialog.dismiss(); // a previous test's dialog, still showing, would keep a new one from showing
        // and one whose window went with its test can't be dismissed: the app's two dialogs start empty, as in a new process
        for (String[] kept : new String[][]{{WarningDialog.class.getName(), "dialog"}, {"com.wu.main.app.utils.JiaoChangDialog", "customDialog"}}) {
            Class<?> type = Class.forName(kept[0]);
            Field dialog = type.getDeclaredField(kept[1]), exclusive = type.getDeclaredField("isExclusiveMode");
            dialog.setAccessible(true);
            dialog.set(null, null);
            exclusive.setAccessible(true);
            exclusive.set(null, false);
        }
        // an IM login that a previous test left half done would keep this one's from starting
        Field loginProcess = TalkManager.class.getDeclaredField("loginProcess");
        loginProcess.setAccessible(true);
        loginProcess.set(null, false);
        String base = System.getProperty("jiaochang.api");
        if (base != null) {
            return base;
        }
        String buildDir = System.getProperty("build.dir", "target");
        File portFile = new File(buildDir, "backend-test.port");
        portFile.delete();
        ProcessBuilder builder = new ProcessBuilder("sh", "stubs/backend/run.sh", "0", portFile.getPath());
        builder.environment().put("BUILD_DIR", buildDir);
        builder.redirectErrorStream(true).redirectOutput(new File(buildDir, "backend-test.log"));
        final Process process = builder.start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        for (int i = 0; i < 400 && portFile.length() == 0; i++) {
            Thread.sleep(50);
        }
        base = "http://127.0.0.1:" + new String(Files.readAllBytes(portFile.toPath()), StandardCharsets.UTF_8).trim();
        System.setProperty("jiaochang.api", base);
        System.setProperty("jiaochang.signin", base); // the QQ and WeChat sign-in hosts
        return base;
    }

    /**
     * Signs in by phone and the captcha the stand-in sent, as the login screen does, after signing
     * out whoever was signed in; fails unless the sign-in succeeds. An initialized account is also
     * signed in to chat, as the app does then; this waits for that too.
     */
    public static void login(String phone) throws Exception {
        start();
        if (UserInfoUtils.isLogin()) {
            UserInfoUtils.clearUser();
        }
        final int[] done = new int[3];
        LoginData data = new LoginData(RuntimeEnvironment.getApplication()).setLoginListener(new LoginData.ILoginData() {
            public void loginResultSuccess(int isInitialized, int emailVerified, JSONObject d, int loginType) {
                done[0] = 1;
                done[2] = isInitialized;
            }

            public void loginResultFail(int errno) {
                done[0] = -1;
            }

            public void telCapture(boolean successFlag) {
                done[1] = 1;
            }
        });
        data.getTelCaptcha(phone);
        waitFor(() -> done[1] != 0);
        data.telLogin(phone, new JSONObject(get("/dev/captcha?to=" + phone)).getJSONObject("data").getString("captcha"));
        waitFor(() -> done[0] != 0);
        if (done[0] < 0 || !UserInfoUtils.isLogin()) {
            throw new AssertionError("sign-in failed: " + phone);
        }
        if (done[2] == 1) {
            // the chat login that an initialized account's sign-in starts ends first: one still
            // under way when the next sign-in signs out would land after it, as the wrong user
            waitFor(TalkManager::isLogin);
        }
    }

    /**
     * GET on one of the stand-in's paths (such as /dev/captcha?to=...).
     */
    public static String get(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("jiaochang.api", "") + path).openConnection();
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
        }
    }

    /**
     * Runs the main looper until the condition holds: the app's HTTP answers come from
     * background threads through it. Fails after thirty seconds.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
