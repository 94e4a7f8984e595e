package com.wu.main.start;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.Process;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTTransmitMessage;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.net.URLConnection;
import java.net.URL;
import java.io.InputStream;
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's host (README, "Start"), not a test: boots the app under Robolectric as Android
 * would, follows the activities it starts, runs the main looper and plays a user's input, one command
 * a line (click, tap, type, action, swipe, push, call, link, answer, notification, back, show, wait),
 * from the file that -Dstart.input names or standard input. The device (screen, graphics) is set in
 * robolectric.properties beside this class; its recorder (MicRecorder) in the one of all tests, its
 * media store is MediaStoreProvider and its camera app is camera() here.
 */
@RunWith(RobolectricTestRunner.class)
public class StartLauncher {

    /** One activity of the back stack and where its result goes. */
    private static class Entry {
        ActivityController<? extends Activity> controller;
        Activity activity, resultTo;
        Intent intent;
        boolean resumed, stopped, later; // later: of a startActivities call, created when the user first goes back to it
    }

    private final List<Entry> stack = new ArrayList<>();
    private final List<String> events = new ArrayList<>();
    private final Map<Intent, Context> callers = Collections.synchronizedMap(new IdentityHashMap<>());
    private final Set<Intent> batched = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>()));
    private final long quietMs = Long.getLong("start.quiet", 1000), busyMs = Long.getLong("start.busy", 15000);
    private final File shots = new File(System.getProperty("start.out", "target/start"));
    private int shot, toasts;
    private final Set<View> surfaced = Collections.newSetFromMap(new WeakHashMap<>());
    private final Set<Notification> notified = Collections.newSetFromMap(new IdentityHashMap<>());
    private Bitmap screen;

    @Test
    public void run() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        phone(app);
        shadowOf(Looper.getMainLooper()).idle();
        String name = System.getProperty("start.activity");
        launch(name != null ? new Intent(Intent.ACTION_MAIN).setClassName(app, name)
                : app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1, null, false);
        settle(0);
        say("start", "");
        String input = System.getProperty("start.input");
        BufferedReader in = new BufferedReader(new InputStreamReader(
                input != null ? new FileInputStream(input) : System.in, StandardCharsets.UTF_8));
        for (String line; !stack.isEmpty() && (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String done = command(line);
            settle(0);
            say(line, done);
        }
        System.out.println(stack.isEmpty() ? "app closed" : "end of input");
    }

    /** The phone's parts that the app uses and Robolectric lacks or leaves unset. */
    private void phone(Context app) throws IOException {
        // The phone is on Wi-Fi (Robolectric's default network is a mobile one with no carrier name).
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Its card is mounted, with room on it, and its camera's pictures (those of -Dstart.pictures)
        // in its media store.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        File[] pictures = new File(System.getProperty("start.pictures", "-")).listFiles();
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        for (File picture : pictures != null ? pictures : new File[0]) {
            camera.mkdirs();
            media.scan(Files.copy(picture.toPath(), new File(camera, picture.getName()).toPath(), StandardCopyOption.COPY_ATTRIBUTES).toFile());
        }
        // Its display shows a frame once its clock reaches the frame's time (Robolectric's moves the
        // clock on by a frame whenever a view asks for one, and the app's time ran ahead of real time).
        ShadowChoreographer.setPaused(true);
        // Its player plays whatever it is given (Robolectric's is told each sound's length): a WAV file
        // (the recordings) for as long as it lasts, anything else for a second.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(length(ReflectionHelpers.getField(ds, "dataSource")), 0));
        // The system knows who starts each activity: that caller gets the result.
        ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().addMonitor(new Instrumentation.ActivityMonitor() {
            @Override
            public Instrumentation.ActivityResult onStartActivity(Context who, Intent intent, Bundle options) {
                callers.put(intent, who);
                if (Arrays.stream(new Throwable().getStackTrace()).anyMatch(f -> f.getMethodName().endsWith("execStartActivities"))) {
                    batched.add(intent); // one of a startActivities call's intents
                }
                return null;
            }
        });
    }

    private String command(String line) throws Exception {
        String[] w = line.split("\\s+", 3);
        String arg = line.substring(w[0].length()).trim();
        switch (w[0]) {
            case "click": {
                View v = find(arg);
                return v == null ? "not found: " + arg : click(v);
            }
            case "tap": { // tap <x> <y>: a finger at that point of the screen, in the pixels of show's picture
                String[] xy = arg.split("\\s+");
                return arg.matches("\\d+\\s+\\d+") ? tap(Integer.parseInt(xy[0]), Integer.parseInt(xy[1])) : "tap <x> <y>";
            }
            case "type": {
                EditText edit = w.length < 3 ? null : field(w[1]);
                if (edit == null) return "no edit field " + (w.length < 3 ? "(type <id> <text>)" : w[1]);
                edit.requestFocus();
                edit.setText(w[2]);
                edit.setSelection(edit.length());
                return "typed \"" + w[2] + "\" into " + describe(edit);
            }
            case "action": { // the keyboard's action key (search, send, done ...), through the field's input connection
                EditText edit = field(arg);
                if (edit == null) return "no edit field " + arg;
                edit.requestFocus();
                EditorInfo info = new EditorInfo();
                InputConnection input = edit.onCreateInputConnection(info);
                if (input == null) return "takes no typing: " + describe(edit);
                int action = info.actionId != 0 ? info.actionId : info.imeOptions & EditorInfo.IME_MASK_ACTION;
                if ((info.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0 || action == EditorInfo.IME_ACTION_NONE) {
                    edit.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)); // to the focused field
                    edit.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
                    return "pressed enter on " + describe(edit);
                }
                input.performEditorAction(action);
                String[] names = {"", "", "go", "search", "send", "next", "done", "previous"};
                return "pressed " + (action < names.length ? names[action] : "action " + action) + " on " + describe(edit);
            }
            case "swipe": { // swipe <id or text> <up|down|left|right>
                int cut = arg.lastIndexOf(' ');
                int way = cut < 0 ? -1 : Arrays.asList("up", "down", "left", "right").indexOf(arg.substring(cut + 1));
                if (way < 0) return "swipe <id or text> <up|down|left|right>";
                View v = find(arg.substring(0, cut).trim());
                return v == null ? "not found: " + arg.substring(0, cut).trim() : swipe(v, way);
            }
            case "push": // push <payload>: a push arrives, as Getui's service hands it to the app's GTIntentService
                return arg.isEmpty() ? "push <payload>" : push(arg);
            case "call": { // call <account> <extra>: the far side's video call comes in, as NetEase's SDK hands it over
                if (w.length < 3) return "call <account> <extra>";
                AVChatManager.getInstance().ring(w[1], AVChatType.VIDEO, w[2]);
                return "call from " + w[1];
            }
            case "link": { // link <uri>: a link opened from outside (a browser, another app), as the system delivers it
                if (arg.isEmpty()) return "link <uri>";
                Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(arg)).addCategory(Intent.CATEGORY_BROWSABLE)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                launch(view, -1, null, false); // resolved through the manifest's intent filters, or nothing opens
                return "link " + arg;
            }
            case "answer": // the far side answers the call placed here
                return AVChatManager.getInstance().answerCall() ? "answered" : "no call rings";
            case "notification": // taps the newest notification
                return notification();
            case "back": // the back key, to the focused window (a dialog's, or else the activity's)
                for (View root : windows()) {
                    if ((((WindowManager.LayoutParams) root.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                        return "back key";
                    }
                }
                return "no window takes keys";
            case "show":
                return show();
            case "wait":
                if (!arg.matches("\\d+")) return "wait <ms>";
                settle(Long.parseLong(arg));
                return "waited " + arg + " ms";
            default:
                return "unknown command (click <id or text>, tap <x> <y>, type <id> <text>, action <id>, swipe <id> <up|down|left|right>, push <payload>, call <account> <extra>, link <uri>, answer, notification, back, show, wait <ms>)";
        }
    }

    // ---- the host: activities as Android runs them ----

    private Entry top() {
        return stack.get(stack.size() - 1);
    }

    /**
     * Runs the main looper, its clock going with real time, until for quietMs nothing came from
     * another thread (HTTP answers) and no screen or toast came up. The app's own timers (cursor
     * blink, countdowns, banners) run meanwhile but don't keep the command going.
     */
    private void settle(long atLeastMs) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long start = System.currentTimeMillis(), last = start, quiet = start;
        while (!stack.isEmpty()) {
            long now = System.currentTimeMillis();
            boolean posted = !looper.isIdle();
            ShadowSystemClock.advanceBy(Duration.ofMillis(now - last));
            last = now;
            looper.idle();
            if (posted | follow() | toasts() | notifications()) quiet = now;
            if (!stack.isEmpty() && windows().stream().anyMatch(View::isDirty)) {
                frame();
                looper.idle();
            }
            if (now - start >= atLeastMs && now - quiet >= quietMs) return;
            if (now - start >= atLeastMs + busyMs) {
                events.add("still busy");
                return;
            }
            Thread.sleep(10);
        }
    }

    /**
     * Starts the activities that any of the app's activities (or its fragments, or the app itself)
     * asked for and closes the finished ones, until none is left; true if any. Lifecycle calls run
     * the looper, so starts and finishes can come in while this goes on.
     */
    private boolean follow() {
        boolean changed = false;
        for (boolean again = true; again; changed |= again) {
            again = false;
            List<ShadowActivity.IntentForResult> started = new ArrayList<>();
            ShadowApplication shadow = shadowOf(RuntimeEnvironment.getApplication()); // every start, as the system sees them
            for (ShadowActivity.IntentForResult r; (r = shadow.getNextStartedActivityForResult()) != null; ) {
                started.add(0, r); // the shadow hands out the latest first
            }
            while (shadow.getNextStartedActivity() != null) ;
            boolean killed = ShadowProcess.wasKilled(Process.myPid());
            for (int i = 0; i < started.size(); i++) {
                ShadowActivity.IntentForResult r = started.get(i);
                Context caller = callers.remove(r.intent);
                // of a startActivities call's intents, Android creates the last at once and the others when the user first goes back to them
                boolean later = batched.remove(r.intent) && i + 1 < started.size() && batched.contains(started.get(i + 1).intent);
                if (killed) continue; // the process is gone, and its starts with it
                launch(r.intent, r.requestCode, caller instanceof Activity ? (Activity) caller : null, later);
                again = true;
            }
            for (int i = stack.size() - 1; i >= 0 && !again; i--) {
                Entry e = stack.get(i);
                if (e.activity.isFinishing() || killed) {
                    close(e, !killed);
                    again = true;
                }
            }
        }
        return changed;
    }

    private void launch(Intent intent, int requestCode, Activity caller, boolean later) {
        ComponentName component = intent.getComponent();
        if (component == null && MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) {
            camera(intent, requestCode, caller);
            return;
        }
        if (component == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                events.add("nothing opens " + intent);
                return;
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(component.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            events.add("no class " + component.getClassName());
            return;
        }
        int flags = intent.getFlags();
        Entry same = null;
        for (Entry e : stack) if (e.activity.getClass() == type && !e.activity.isFinishing()) same = e;
        if ((flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) close(top(), false);
        } else if (same != null && (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            while (top() != same) close(top(), false);
            if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                newIntent(same, intent);
                return;
            }
            close(same, false);
        } else if (same != null && ((flags & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0
                || same == top() && (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0)) {
            Entry below = top();
            if (same != below) {
                pause(below);
                stack.remove(same);
                stack.add(same);
            }
            newIntent(same, intent);
            if (same != below) stop(below);
            return;
        }
        Entry below = stack.isEmpty() ? null : top();
        if (below != null) pause(below);
        Entry e = new Entry();
        e.controller = Robolectric.buildActivity(type, parcelled(intent));
        e.activity = e.controller.get();
        e.resultTo = requestCode >= 0 ? caller : null;
        e.intent = intent;
        stack.add(e);
        e.later = e.stopped = later;
        if (!later) create(e);
        if (below != null) stop(below);
    }

    private void create(Entry e) {
        e.later = e.stopped = false;
        events.add("opened " + e.activity.getClass().getSimpleName());
        e.controller.setup();
        e.resumed = true;
    }

    /**
     * The phone's camera app: it covers the screen, takes a picture (a generated one, 1280 x 960)
     * into the output that the intent asks for (else it answers a small one as "data") and answers
     * RESULT_OK, as a camera app does.
     */
    private void camera(Intent intent, int requestCode, Activity caller) {
        Entry below = top();
        pause(below);
        stop(below);
        Bitmap photo = Bitmap.createBitmap(1280, 960, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.rgb(40, 150, 160));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(250, 220, 180));
        canvas.drawCircle(640, 480, 300, paint); // a face, close up
        Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Intent data = new Intent();
        try (OutputStream out = output != null ? RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(output) : null) {
            if (out != null) photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            else data.putExtra("data", Bitmap.createScaledBitmap(photo, 160, 120, true));
            events.add("camera took a picture" + (output != null ? " into " + output : ""));
        } catch (IOException e) {
            events.add("camera could not write " + output + ": " + e);
        }
        below.controller.restart();
        below.stopped = false;
        if (requestCode >= 0 && caller != null) shadowOf(caller).receiveResult(intent, Activity.RESULT_OK, data);
        below.controller.resume();
        below.resumed = true;
    }

    /** @return the intent as the system hands it on: a copy through a parcel, its extras copied too */
    private static Intent parcelled(Intent intent) {
        if (intent == null) return null;
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(parcel);
            copy.setExtrasClassLoader(StartLauncher.class.getClassLoader());
            return copy;
        } finally {
            parcel.recycle();
        }
    }

    private void newIntent(Entry e, Intent intent) {
        if (e.later) create(e); // first created, then handed the new intent
        pause(e);
        if (e.stopped) e.controller.restart();
        e.stopped = false;
        e.controller.newIntent(parcelled(intent));
        e.controller.resume();
        e.resumed = true;
        events.add("new intent to " + e.activity.getClass().getSimpleName());
    }

    /** Takes an activity off the stack; the one below it gets its result and, unless cleared too, comes back. */
    private void close(Entry e, boolean resumeBelow) {
        boolean wasTop = e == top();
        pause(e);
        stack.remove(e);
        if (e.resultTo != null && stack.stream().anyMatch(r -> r.activity == e.resultTo)) {
            // to the activity or, through its who, the fragment that asked
            ShadowActivity result = shadowOf(e.activity);
            shadowOf(e.resultTo).receiveResult(e.intent, result.getResultCode(), parcelled(result.getResultIntent()));
        }
        if (wasTop && resumeBelow && !stack.isEmpty() && !top().activity.isFinishing()) {
            Entry below = top();
            if (below.later) {
                create(below);
            } else {
                if (below.stopped) below.controller.restart();
                below.stopped = false;
                below.controller.resume();
                below.resumed = true;
            }
        }
        stop(e);
        if (!e.later) e.controller.destroy();
        events.add("closed " + e.activity.getClass().getSimpleName());
    }

    private void pause(Entry e) {
        if (e.resumed) e.controller.pause();
        e.resumed = false;
    }

    private void stop(Entry e) {
        if (!e.stopped) e.controller.stop();
        e.stopped = true;
    }

    /**
     * Getui's service handing a payload to the app: the app's service that takes Getui's events (its
     * GTIntentService in the manifest) is made and gets the message on a worker thread, as an
     * IntentService does, then ends.
     */
    private String push(String payload) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        for (ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            Class<?> type = Class.forName(info.name);
            if (!GTIntentService.class.isAssignableFrom(type)) continue;
            ServiceController<? extends GTIntentService> service = Robolectric.buildService(type.asSubclass(GTIntentService.class)).create();
            Thread worker = new Thread(() -> service.get().onReceiveMessageData(service.get(),
                    new GTTransmitMessage(payload.getBytes(StandardCharsets.UTF_8))));
            worker.start();
            worker.join();
            service.destroy();
            return "push to " + type.getSimpleName();
        }
        return "no service takes Getui's pushes";
    }

    /** Taps the newest notification, as a finger in the shade does: its content intent is sent and, if it cancels itself, it goes. */
    private String notification() throws PendingIntent.CanceledException {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        StatusBarNotification newest = null;
        for (StatusBarNotification n : manager.getActiveNotifications()) {
            if (newest == null || n.getPostTime() >= newest.getPostTime()) newest = n;
        }
        if (newest == null) return "no notification";
        Notification n = newest.getNotification();
        if (n.contentIntent != null) n.contentIntent.send();
        if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0) manager.cancel(newest.getTag(), newest.getId());
        return "tapped notification " + describe(n);
    }

    private static String describe(Notification n) {
        return "\"" + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT) + "\"";
    }

    /** Notifications that came up, as the status bar shows them. */
    private boolean notifications() {
        boolean any = false;
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification n : manager.getActiveNotifications()) {
            if (notified.add(n.getNotification())) {
                events.add("notification " + describe(n.getNotification()));
                any = true;
            }
        }
        return any;
    }

    private boolean toasts() {
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        boolean any = toasts < shown.size();
        for (; toasts < shown.size(); toasts++) {
            View view = shown.get(toasts).getView();
            StringBuilder text = new StringBuilder();
            if (view != null) first(view, x -> {
                if (x instanceof TextView) text.append(((TextView) x).getText()).append(' ');
                return false;
            });
            events.add("toast \"" + (view != null ? text.toString().trim() : ReflectionHelpers.getField(shadowOf(shown.get(toasts)), "text")) + "\"");
        }
        return any;
    }

    // ---- the screen: windows of the top activity, top-most first ----

    private List<View> windows() {
        List<View> roots = new ArrayList<>();
        Activity top = top().activity;
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            Context c = root.getContext();
            while (!(c instanceof Activity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
            boolean activityWindow = ((WindowManager.LayoutParams) root.getLayoutParams()).type
                    == WindowManager.LayoutParams.TYPE_BASE_APPLICATION;
            if (root.isShown() && (activityWindow ? root == top.getWindow().peekDecorView() : !(c instanceof Activity) || c == top)) {
                roots.add(root);
            }
        }
        Collections.reverse(roots);
        return roots;
    }

    /** Shown and not scrolled or paged out of sight (an empty view counts as in sight). */
    private static boolean visible(View v) {
        return v.isShown() && (v.getWidth() == 0 || v.getHeight() == 0 || v.getGlobalVisibleRect(new Rect()));
    }

    /** The view with that id name, text (or an empty edit field's hint) in the windows a touch reaches: down to the first modal one (a dialog). */
    private View find(String what) {
        return find(what, false);
    }

    private View find(String what, boolean anyHint) {
        Context app = RuntimeEnvironment.getApplication();
        int id = app.getResources().getIdentifier(what, "id", app.getPackageName());
        if (id == 0) id = app.getResources().getIdentifier(what, "id", "android");
        final int wanted = id;
        for (View root : windows()) {
            View v = first(root, x -> wanted != 0 && x.getId() == wanted && visible(x));
            if (v == null) {
                v = first(root, x -> x instanceof TextView && visible(x) && (what.equals(((TextView) x).getText().toString().trim())
                        || x instanceof EditText && (anyHint || ((EditText) x).length() == 0) && what.equals(String.valueOf(((EditText) x).getHint()))));
            }
            if (v != null) return v;
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
            if (lp.type != WindowManager.LayoutParams.TYPE_BASE_APPLICATION && (lp.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL) == 0) {
                events.add("a dialog is on top");
                return null;
            }
        }
        return null;
    }

    /** The edit field with that id (or inside the view with it), or with that hint (filled or not). */
    private EditText field(String what) {
        View v = find(what, true);
        return v == null ? null : (EditText) first(v, x -> x instanceof EditText);
    }

    private interface Match {
        boolean test(View v);
    }

    private static View first(View v, Match match) {
        if (match.test(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = first(((ViewGroup) v).getChildAt(i), match);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the middle of the view's part on screen, as a finger does: the touch goes to whatever takes it there. */
    private String click(View v) {
        Rect on = new Rect();
        if (!v.getGlobalVisibleRect(on)) return "not on screen: " + describe(v);
        return (touch(v.getRootView(), on.exactCenterX(), on.exactCenterY()) ? "tapped " : "tapped, nothing there takes it: ") + describe(v);
    }

    /**
     * Taps that point of the screen, as a finger does: the top-most window there that takes touches
     * gets it (a modal one, a dialog, gets it wherever it is), in its own coordinates.
     */
    private String tap(int x, int y) {
        List<View> roots = windows();
        for (View root : roots) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
            Rect at = place(root, roots.get(roots.size() - 1));
            if ((lp.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0
                    || !at.contains(x, y) && (lp.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL) != 0) continue;
            View under = root; // what the finger is on, for the answer: the deepest view there, the last drawn first
            for (View v = root; v instanceof ViewGroup; ) {
                View inner = null;
                for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0 && inner == null; i--) {
                    View child = ((ViewGroup) v).getChildAt(i);
                    Rect on = new Rect();
                    if (child.isShown() && child.getGlobalVisibleRect(on) && on.contains(x - at.left, y - at.top)) inner = child;
                }
                if (inner != null) under = inner;
                v = inner;
            }
            boolean taken = touch(root, x - at.left, y - at.top);
            return (taken ? "tapped " : "tapped, nothing there takes it: ") + x + "," + y + " on " + describe(under);
        }
        return "no window there";
    }

    /** A finger down and up at that point of the window, as the screen reports a tap; true if a view took it. */
    private static boolean touch(View root, float x, float y) {
        long now = SystemClock.uptimeMillis();
        boolean taken = false;
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent touch = MotionEvent.obtain(now, now, action, x, y, 0);
            taken |= root.dispatchTouchEvent(touch);
            touch.recycle();
        }
        return taken;
    }

    /**
     * Drags a finger in that direction (0 up, 1 down, 2 left, 3 right) over half the screen, in
     * 300 ms, from a quarter into the view's part on screen: down, moves, up, as the screen reports
     * a finger's drag.
     */
    private String swipe(View v, int way) throws InterruptedException {
        Rect on = new Rect();
        if (!v.getGlobalVisibleRect(on)) return "not on screen: " + describe(v);
        DisplayMetrics screen = v.getResources().getDisplayMetrics();
        int sign = way == 0 || way == 2 ? -1 : 1;
        float dx = way < 2 ? 0 : sign * screen.widthPixels / 2f, dy = way >= 2 ? 0 : sign * screen.heightPixels / 2f;
        float x = way < 2 ? on.exactCenterX() : on.exactCenterX() - sign * on.width() / 4f;
        float y = way >= 2 ? on.exactCenterY() : on.exactCenterY() - sign * on.height() / 4f;
        long down = SystemClock.uptimeMillis();
        boolean taken = false;
        for (int step = 0, steps = 20; step <= steps + 1; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step > steps ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float f = Math.min(step, steps) / (float) steps;
            MotionEvent touch = MotionEvent.obtain(down, down + Math.min(step, steps) * 15L, action, // on the screen, as a finger stays
                    Math.max(0, Math.min(screen.widthPixels - 1, x + f * dx)), Math.max(0, Math.min(screen.heightPixels - 1, y + f * dy)), 0);
            taken |= v.getRootView().dispatchTouchEvent(touch);
            touch.recycle();
            if (step < steps) { // the finger moves on in real time, and the app with it
                Thread.sleep(15);
                ShadowSystemClock.advanceBy(Duration.ofMillis(15));
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        String[] ways = {"up", "down", "left", "right"};
        return (taken ? "swiped " : "swiped, nothing there takes it: ") + ways[way] + " on " + describe(v);
    }

    /** @return the length in ms of a sound the player is given (a file, or the app's proxy URL): a WAV's own, else a second */
    private static int length(String path) {
        try {
            URLConnection source = (path.contains("://") ? new URL(path) : new File(path).toURI().toURL()).openConnection();
            source.setConnectTimeout(2000);
            source.setReadTimeout(2000);
            try (InputStream in = new BufferedInputStream(source.getInputStream())) {
                AudioFileFormat wav = AudioSystem.getAudioFileFormat(in);
                return (int) (wav.getFrameLength() * 1000L / (long) wav.getFormat().getFrameRate());
            }
        } catch (Exception notWav) {
            return 1000;
        }
    }

    private static String describe(View v) {
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        return v.getClass().getSimpleName() + idName(v) + text;
    }

    private static String idName(View v) {
        try {
            return v.getId() == View.NO_ID ? "" : " [" + v.getResources().getResourceEntryName(v.getId()) + "]";
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** The screen's visible texts, edit fields and clickable views with ids, one a line. */
    private static void texts(View v, StringBuilder out, boolean onlyVisible) {
        if (onlyVisible && !visible(v)) return;
        if (v instanceof EditText) {
            EditText edit = (EditText) v;
            ViewParent parent = v.getParent(); // a custom edit view's own id, the one a layout gives
            out.append("  edit").append(parent instanceof View ? idName((View) parent) : "").append(idName(v)).append(" \"").append(edit.getText()).append('"')
                    .append(edit.getHint() != null ? " hint \"" + edit.getHint() + "\"" : "").append('\n');
        } else if (v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0) {
            out.append("  \"").append(((TextView) v).getText().toString().trim()).append('"').append(idName(v)).append('\n');
        } else if (v.isClickable() && v.getId() != View.NO_ID) {
            out.append("  ").append(v.getClass().getSimpleName()).append(idName(v)).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out, onlyVisible);
        }
    }

    private String show() throws Exception {
        List<View> roots = windows();
        if (roots.isEmpty()) return "nothing on screen";
        StringBuilder out = new StringBuilder("screen " + top().activity.getClass().getName() + "\n");
        for (View root : roots) texts(root, out, true);
        System.out.print(out);
        shots.mkdirs();
        File file = new File(shots, String.format("%02d-%s.png", ++shot, top().activity.getClass().getSimpleName()));
        try (OutputStream png = new FileOutputStream(file)) {
            frame().compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        return "picture " + file.getPath();
    }

    /**
     * Gives each laid-out SurfaceView and TextureView on screen its surface, as a phone's window does,
     * and takes a SurfaceView's back from those that left it (their activity stopped or closed, the
     * view hidden or removed).
     */
    private void surfaces(List<View> roots) {
        for (View v : new ArrayList<>(surfaced)) {
            if (!v.isShown() || !roots.contains(v.getRootView())) {
                surfaced.remove(v);
                SurfaceHolder holder = ((SurfaceView) v).getHolder();
                for (SurfaceHolder.Callback c : new ArrayList<>(((ShadowSurfaceView) Shadow.extract(v)).getFakeSurfaceHolder().getCallbacks())) {
                    c.surfaceDestroyed(holder);
                }
            }
        }
        roots.forEach(this::surfaces);
    }

    private void surfaces(View v) {
        if (v instanceof SurfaceView && v.getWidth() > 0 && v.isShown() && surfaced.add(v)) {
            SurfaceHolder holder = ((SurfaceView) v).getHolder();
            for (SurfaceHolder.Callback c : new ArrayList<>(((ShadowSurfaceView) Shadow.extract(v)).getFakeSurfaceHolder().getCallbacks())) {
                c.surfaceCreated(holder);
                c.surfaceChanged(holder, PixelFormat.RGBA_8888, v.getWidth(), v.getHeight());
            }
        }
        // a TextureView gets its SurfaceTexture once, as its first hardware draw makes it; it releases it itself when detached
        if (v instanceof TextureView && v.getWidth() > 0 && v.isShown() && ((TextureView) v).getSurfaceTexture() == null) {
            TextureView texture = (TextureView) v;
            texture.setSurfaceTexture(new SurfaceTexture(false));
            if (texture.getSurfaceTextureListener() != null) texture.getSurfaceTextureListener().onSurfaceTextureAvailable(texture.getSurfaceTexture(), v.getWidth(), v.getHeight());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            surfaces(((ViewGroup) v).getChildAt(i));
        }
    }

    /**
     * Draws the screen, dialogs on top, as the display does when a view changed (Robolectric has no
     * display): views that move on in draw (drawers, pagers, scrollers) need it. A SurfaceView shows
     * the last frame posted to its surface (WindowSurfaceView).
     */
    private Bitmap frame() {
        List<View> roots = windows();
        View main = roots.get(roots.size() - 1);
        if (screen == null || screen.getWidth() != main.getWidth() || screen.getHeight() != main.getHeight()) {
            screen = Bitmap.createBitmap(Math.max(1, main.getWidth()), Math.max(1, main.getHeight()), Bitmap.Config.ARGB_8888);
        }
        surfaces(roots);
        Canvas canvas = new Canvas(screen);
        canvas.drawColor(Color.WHITE);
        for (int i = roots.size() - 1; i >= 0; i--) {
            View root = roots.get(i);
            // a window added since the last traversal has no attach info yet: a phone draws it from its first traversal
            if (ReflectionHelpers.getField(root, "mAttachInfo") == null) continue;
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
            if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
            Rect at = place(root, main);
            // the frame's time, as ViewRootImpl sets it before it draws: the views' animations run on it
            ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            canvas.save();
            canvas.translate(at.left, at.top);
            root.draw(canvas);
            canvas.restore();
        }
        return screen;
    }

    /** Where a window lies on the screen (the size of the activity's window), as its layout params place it. */
    private static Rect place(View root, View main) {
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
        Rect at = new Rect();
        Gravity.apply(lp.gravity, root.getWidth(), root.getHeight(), new Rect(0, 0, main.getWidth(), main.getHeight()), lp.x, lp.y, at);
        return at;
    }

    private void say(String command, String done) {
        StringBuilder line = new StringBuilder("> ").append(command).append(done.isEmpty() ? "" : ": " + done);
        if (!events.isEmpty()) line.append(" | ").append(String.join(", ", events));
        events.clear();
        line.append(stack.isEmpty() ? " | app closed" : " | on " + top().activity.getClass().getSimpleName());
        System.out.println(line);
    }
}
