/*
 * Drives the app's account screens end to end under Robolectric. Each test builds real activities,
 * types into and taps their views, and checks what the Backend test server and the locally stored
 * user info end up holding. Helpers chain into flows: newUser logs a fresh phone number in and
 * hands off to completeProfile, and vendorSignIn does the same through a vendor button and
 * granted. tap, pullUp, returned, block, row and pick imitate finger input and Android's result
 * delivery. Requests go through HttpRequestUtils.apiBlockingQueue, so most steps that contact the
 * server are followed by answered or a Backend.waitFor before anything is asserted.
 */
package com.wu.main.controller;

import static com.wu.main.controller.AccountScreensTest.captcha;
import static com.wu.main.controller.AccountScreensTest.click;
import static com.wu.main.controller.AccountScreensTest.login;
import static com.wu.main.controller.AccountScreensTest.next;
import static com.wu.main.controller.AccountScreensTest.texts;
import static com.wu.main.controller.AccountScreensTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravoza.haochang.widget.listview.PullToRefresh.PullToRefreshListView;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.dravoza.haochang.widget.switchbutton.SwitchButton;
import com.welrelia.main.AudioEnginesTest;
import com.welrelia.main.TSAEConfig;
import com.wu.main.JiaoChangActivity;
import com.wu.main.R;
import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.app.config.SDCardConfig;
import com.wu.main.app.utils.NetworkUtils;
import com.wu.main.app.utils.UserInfoUtils;
import com.wu.main.app.utils.xmlHelper.HelperUtils;
import com.wu.main.controller.activities.album.PhotoTrimActivity;
import com.wu.main.controller.activities.login.EmailLoginActivity;
import com.wu.main.controller.activities.login.EmailRegisterActivity;
import com.wu.main.controller.activities.login.EmailRegisterHintActivity;
import com.wu.main.controller.activities.login.ForgetPwdActivity;
import com.wu.main.controller.activities.login.InitializedActivity;
import com.wu.main.controller.activities.login.LoginActivity;
import com.wu.main.controller.activities.setting.AboutActivity;
import com.wu.main.controller.activities.setting.AccountManagerActivity;
import com.wu.main.controller.activities.setting.BindEmailActivity;
import com.wu.main.controller.activities.setting.BindPhoneActivity;
import com.wu.main.controller.activities.setting.BlackListActivity;
import com.wu.main.controller.activities.setting.ChangePasswordActivity;
import com.wu.main.controller.activities.setting.DownloadCourseManageActivity;
import com.wu.main.controller.activities.setting.FeedbackActivity;
import com.wu.main.controller.activities.setting.MessagePushActivity;
import com.wu.main.controller.activities.setting.MuteTestActivity;
import com.wu.main.controller.activities.setting.SettingActivity;
import com.wu.main.controller.activities.setting.SilenceTestListActivity;
import com.wu.main.controller.activities.user.ChooseCityActivity;
import com.wu.main.controller.activities.user.ChooseProvinceActivity;
import com.wu.main.controller.activities.user.FansListActivity;
import com.wu.main.controller.activities.user.ModifyNicknameActivity;
import com.wu.main.controller.activities.user.UserInfoActivity;
import com.wu.main.controller.activities.user.UserProfileActivity;
import com.wu.main.entity.course.TrainDownInfo;
import com.wu.main.model.database.curriculum.CurriculumDownInfoDao;
import com.wu.main.start.MediaStoreProvider;
import com.wu.main.testing.Backend;
import com.wu.main.tools.haochang.event.EventProxy;
import com.wu.main.tools.haochang.file.download.DownloadManager;
import com.wu.main.tools.haochang.http.request.HttpRequestUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The account jobs against the backend stand-in: logins and registration, profile completion and
 * edit, logout, push settings, follows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountJobsTest {

    /** A request left unanswered would be answered in the next test's application. */
    @After
    public void closeDialogs() throws Exception {
        // Drains the request queue before the dialog is closed, so a late reply cannot reopen a
        // prompt after cleanup.
        answered();
        // Closes any WarningDialog a test left showing, so the next test's latest dialog is its
        // own.
        WarningDialog.dismiss();
    }

    /**
     * Polls until the app's API request queue is empty; tests call this after any tap that sends a
     * request and before checking its outcome.
     */
    static void answered() throws Exception {
        Backend.waitFor(HttpRequestUtils.apiBlockingQueue::isEmpty);
    }

    /** A new account names itself on InitializedActivity and reaches the home screen. */
    static void completeProfile(Activity from, String nickname) throws Exception {
        // The screen that just finished must have started InitializedActivity, which next returns
        // so it can be typed into.
        Activity init = next(from, InitializedActivity.class);
        type(init, R.id.nick_edit, nickname);
        click(init, R.id.commit_btn);
        // The profile screen closes itself once the commit is done, and only after that is the
        // home screen expected as the next started activity.
        Backend.waitFor(init::isFinishing);
        next(init, JiaoChangActivity.class);
        // Both the session and the nickname are read from the locally stored user info that the
        // server's reply filled in.
        assertTrue(UserInfoUtils.isLogin());
        assertEquals(nickname, BaseUserInfo.getUserInfo().getNickname());
    }

    /** A new phone number logs in with the stand-in's captcha and names its account. */
    static void newUser(String phone, String nickname) throws Exception {
        // The server is started before the login screen is built, because the screen's requests go
        // to it.
        Backend.start();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_tel, phone);
        // The get-code button sits inside the captcha field's compound view, so it is found under
        // R.id.et_certificate; tapping it has the server issue the code that captcha(phone) then
        // reads.
        login.findViewById(R.id.et_certificate).findViewById(R.id.right_text).performClick();
        type(login, R.id.et_certificate, captcha(phone));
        click(login, R.id.btn_login);
        // The login screen finishes only after the server accepts the code, and a new number then
        // continues to InitializedActivity.
        Backend.waitFor(login::isFinishing);
        completeProfile(login, nickname);
    }

    @Test
    public void newPhoneNumberLogsInAndCompletesItsProfile() throws Exception {
        newUser("13800000011", "新学员");
    }

    /**
     * A new user signs in by a vendor's button on the login screen: the vendor SDK's stand-in
     * grants access in the activity it starts, the app asks the vendor's sign-in host (the
     * backend stand-in) as the SDK needs, then signs in with the app's server.
     */
    static void vendorSignIn(int button, String nickname) throws Exception {
        Backend.start();
        // Clears any stored user, so the vendor path starts logged out even if an earlier step in
        // the same test logged in.
        UserInfoUtils.clearUser();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(button).performClick();
        // The vendor activity must answer before the login screen can finish, so granted runs it
        // first.
        granted(login);
        Backend.waitFor(login::isFinishing);
        completeProfile(login, nickname);
    }

    /** Opens the activity a vendor's SDK started (its shell, or WeChat's answer) and lets it answer. */
    static void granted(Activity from) throws Exception {
        // Runs pending main-thread work so that the SDK's activity start has been recorded before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric hands back the next intent the activity started; if none was started this is
        // null and the next line throws.
        Intent vendor = shadowOf(from).getNextStartedActivity();
        // Builds the started activity from its class name with that same intent, as the system
        // would, and runs it through setup so it can reply to its caller.
        Robolectric.buildActivity((Class<? extends Activity>) Class.forName(vendor.getComponent().getClassName()), vendor).setup();
    }

    @Test
    public void qqSignInCompletesANewAccount() throws Exception {
        vendorSignIn(R.id.iv_qq, "QQ学员");
    }

    @Test
    public void weChatSignInCompletesANewAccount() throws Exception {
        vendorSignIn(R.id.iv_weChat, "微信学员");
    }

    @Test
    public void weiboSignInCompletesANewAccount() throws Exception {
        vendorSignIn(R.id.iv_sina, "微博学员");
    }

    @Test
    public void wrongCaptchaIsRefused() throws Exception {
        Backend.start();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_tel, "13800000012");
        login.findViewById(R.id.et_certificate).findViewById(R.id.right_text).performClick();
        String right = captcha("13800000012");
        // Picks a code that is sure to differ from the issued one: 0000, or 1111 when the issued
        // code happens to be 0000.
        type(login, R.id.et_certificate, right.equals("0000") ? "1111" : "0000");
        click(login, R.id.btn_login);
        answered();
        // A refused code leaves the screen open, stores no user and starts no other screen.
        assertFalse(login.isFinishing());
        assertFalse(UserInfoUtils.isLogin());
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void emailRegistersThenLogsInOnceVerified() throws Exception {
        Backend.start();
        String email = "singer@jiaochang.test";
        Activity register = Robolectric.buildActivity(EmailRegisterActivity.class).setup().get();
        type(register, R.id.email_edit, email);
        type(register, R.id.pwd_edit, "sing_123");
        click(register, R.id.register_btn);
        // Registration closes its screen and opens EmailRegisterHintActivity, whose hint text must
        // not be empty.
        Backend.waitFor(register::isFinishing);
        assertFalse(text(next(register, EmailRegisterHintActivity.class), R.id.hint_tv).isEmpty());

        Activity login = Robolectric.buildActivity(EmailLoginActivity.class).setup().get();
        type(login, R.id.email_edit, email);
        type(login, R.id.pwd_edit, "sing_123");
        click(login, R.id.login_btn);
        answered();
        assertFalse("unverified mail is refused", login.isFinishing());
        // texts gathers all text under the latest dialog's content view, and that text must
        // contain the refusal wording 账号未验证.
        assertTrue(texts(ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).contains("账号未验证"));

        // Marks the address verified through the server's /dev/mail/verify route, using the code
        // it issued for that address.
        Backend.get("/dev/mail/verify?email=" + email + "&code=" + captcha(email));
        // The already filled form is sent again, and this time the login finishes and the new
        // account is named.
        click(login, R.id.login_btn);
        Backend.waitFor(login::isFinishing);
        completeProfile(login, "邮箱学员");
    }

    @Test
    public void logoutEndsTheSessionAndOpensLogin() throws Exception {
        login("13900000004");
        Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Logout needs the server's reply, so the wait is for the screen to finish rather than for
        // the click to return.
        setting.findViewById(R.id.logout_btn).performClick();
        Backend.waitFor(setting::isFinishing);
        assertFalse(UserInfoUtils.isLogin());
        next(setting, LoginActivity.class);
    }

    @Test
    public void pushSettingIsSavedOnTheServer() throws Exception {
        login("13900000004");
        Activity push = Robolectric.buildActivity(MessagePushActivity.class).setup().get();
        // The screen loads its switch states from the server when it opens, so the queue is
        // drained before one is read.
        answered();
        SwitchButton fans = (SwitchButton) push.findViewById(R.id.fans_switch_btn);
        boolean was = fans.isSwitched();
        // Real touch events flip the switch, and the screen then sends the new state to the
        // server.
        tap(fans);
        answered();
        // A fresh screen reads the states back from the server, so the assertion shows that the
        // change was saved and not only toggled locally.
        Activity again = Robolectric.buildActivity(MessagePushActivity.class).setup().get();
        answered();
        assertEquals(!was, ((SwitchButton) again.findViewById(R.id.fans_switch_btn)).isSwitched());
        // Account 13900000004 gets the student's set of switches, the opposite of what the teacher
        // test below expects.
        assertTrue("a student's switches", again.findViewById(R.id.answered_switch_btn).isShown());
        assertFalse(again.findViewById(R.id.questioning_switch_btn).isShown());
    }

    @Test
    public void teacherSeesTheTeachersPushSwitches() throws Exception {
        login("13900000002");
        Activity push = Robolectric.buildActivity(MessagePushActivity.class).setup().get();
        answered();
        // Account 13900000002 gets the teacher's switches: questioning and close are shown, and
        // the student's answered switch is hidden.
        assertTrue(push.findViewById(R.id.questioning_switch_btn).isShown());
        assertTrue(push.findViewById(R.id.close_switch_btn).isShown());
        assertFalse(push.findViewById(R.id.answered_switch_btn).isShown());
    }

    /** Taps the middle of a switch, as a finger does. */
    static void tap(SwitchButton button) {
        button.draw(new Canvas(Bitmap.createBitmap(720, 200, Bitmap.Config.ARGB_8888))); // places the track, as on screen
        // The centre is taken in the view's own coordinates, because the events go straight to the
        // button rather than through the window.
        float x = button.getWidth() / 2f, y = button.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart with no move between them, form a tap.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void nicknameEditIsSavedAndFollowShowsInTheList() throws Exception {
        newUser("13800000013", "改名前");
        Activity nick = Robolectric.buildActivity(ModifyNicknameActivity.class).setup().get();
        ((android.widget.EditText) nick.findViewById(R.id.nick_edit)).setText("改名后");
        // The save action is the title bar's right text view, so it is looked up under
        // R.id.titleView.
        nick.findViewById(R.id.titleView).findViewById(R.id.right_tv).performClick();
        Backend.waitFor(nick::isFinishing);
        assertEquals("改名后", BaseUserInfo.getUserInfo().getNickname());

        // Opens user 10003's profile; later that user must appear in the follow list as 李老师.
        Activity teacher = Robolectric.buildActivity(UserProfileActivity.class,
                new Intent().putExtra(UserProfileActivity.KEY_USER_ID, "10003")).setup().get();
        answered();
        teacher.findViewById(R.id.follow_btn).performClick();
        answered();
        // Opens the logged-in user's own list with isFans false and the user id as a string,
        // matching the title 我的关注.
        Activity follows = Robolectric.buildActivity(FansListActivity.class, new Intent()
                .putExtra("title", "我的关注").putExtra("userId", String.valueOf(UserInfoUtils.getUserId())).putExtra("isFans", false)).setup().get();
        answered();
        assertTrue(texts(follows.getWindow().getDecorView()).contains("李老师"));
        PullToRefreshListView list = (PullToRefreshListView) follows.findViewById(R.id.list_view);
        pullUp(list); // one followed user: the next page is asked for and the spinner ends
        answered();
        assertFalse(list.isRefreshing());
    }

    /** A finger's drag up from the middle of the list, past its loading row, and its spring back. */
    static void pullUp(View list) {
        int[] at = new int[2];
        // Window coordinates are used because the events are sent to the root view, which routes
        // them down to the list.
        list.getLocationInWindow(at);
        float x = at[0] + list.getWidth() / 2f, y = at[1] + list.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Twelve events: a down at i = 0, moves for i = 1 to 10 and an up at i = 11, each 30 ms
        // after the last.
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i > 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Each step lifts the finger another 40 px, capped at ten steps, so the up at i = 11
            // uses min(11, 10) = 10 and lands 400 px above the start, where the last move ended.
            list.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, action, x, y - Math.min(i, 10) * 40, 0));
        }
        // Advances the paused main looper by one second, so the spring-back and any load it posted
        // can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The view's text. */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Hands a finished screen's result back to the one that started it for a result, as Android would. */
    static void returned(Activity to, Activity from) throws Exception {
        // A result is only final once the screen has finished, so the wait comes first.
        Backend.waitFor(from::isFinishing);
        // Delivers the result to the caller's onActivityResult; from.getIntent() is the intent the
        // caller started, which Robolectric matches to the original request code.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        // The caller may send a request on receiving the result, so the queue is drained before
        // returning.
        answered();
    }

    /** Blocks a user from their page's menu. */
    static void block(String userId) throws Exception {
        Activity profile = Robolectric.buildActivity(UserProfileActivity.class,
                new Intent().putExtra(UserProfileActivity.KEY_USER_ID, userId)).setup().get();
        answered();
        // The profile's menu opens from the title bar's right icon.
        profile.findViewById(R.id.title_view).findViewById(R.id.right_icon).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.state_list)).performItemClick(null, 0, 0); // 加入黑名单
        answered();
    }

    @Test
    public void blockedUserIsListedUntilRemoved() throws Exception {
        newUser("13800000014", "拉黑者");
        // User 10005 is expected in the list as 小红.
        block("10005");
        BlackListActivity black = Robolectric.buildActivity(BlackListActivity.class).setup().get();
        answered();
        assertTrue(texts(black.findViewById(R.id.list_view)).contains("小红"));
        // Calls the activity's long-click handler directly for position 1, with no views, in place
        // of a long press.
        black.onItemLongClick(null, null, 1, 1);
        // button3 is the dialog's neutral button, which confirms the removal here.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button3).performClick();
        answered();
        assertTrue(black.findViewById(R.id.empty_view).isShown());
        assertFalse(text(black, R.id.empty_view).isEmpty());
        // A new screen reloads the list from the server, so an empty view that is still visible
        // shows the removal was saved.
        black = Robolectric.buildActivity(BlackListActivity.class).setup().get();
        answered();
        assertEquals(View.VISIBLE, black.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void blacklistIsEmptiedAtOnce() throws Exception {
        newUser("13800000019", "全移除");
        WarningDialog.dismiss(); // the home screen's update prompt
        // Two users are blocked, so the remove-all entry has more than one row to clear.
        block("10005");
        block("10003");
        Activity black = Robolectric.buildActivity(BlackListActivity.class).setup().get();
        answered();
        black.findViewById(R.id.title_view).findViewById(R.id.right_icon).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.state_list)).performItemClick(null, 0, 0); // 全部移除
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button3).performClick(); // 是
        answered();
        assertTrue(black.findViewById(R.id.empty_view).isShown());
        // Reopening reloads from the server, so the empty list has been stored there and not only
        // cleared on screen.
        black = Robolectric.buildActivity(BlackListActivity.class).setup().get();
        answered();
        assertTrue(black.findViewById(R.id.empty_view).isShown());
    }

    @Test
    public void muteTestSavesTheRoomsLevel() throws Exception {
        login("13900000004");
        // the room hums at -43 dB of full scale (0.01 of it); Robolectric's MediaRecorder writes nothing,
        // so the test grows the file the permission check watches, as a device's recorder would
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Writes a temporary WAV for the audio engine to take as microphone input at the level
        // from the comment above; the file is deleted when the JVM exits, and the finally block
        // below clears the welrelia.mic.wav property.
        AudioEnginesTest.mic(File.createTempFile("room", ".wav"), new double[]{100, 0.01, 5}).deleteOnExit();
        // Sixty rounds 50 ms apart append 256 bytes each, so for about three seconds the
        // recorder's temp file keeps growing while the check watches it.
        new Thread(() -> {
            for (int i = 0; i < 60; i++) {
                try {
                    Thread.sleep(50);
                    // Opens in append mode; while the app has not yet made the folder the open
                    // fails and that round is skipped.
                    try (FileOutputStream out = new FileOutputStream(SDCardConfig.RECORD_TEMP_PATH + "temp.aac", true)) {
                        out.write(new byte[256]);
                    }
                } catch (IOException | InterruptedException e) {
                    // the check has not made its folder yet
                }
            }
        }).start();
        Activity list = Robolectric.buildActivity(SilenceTestListActivity.class).setup().get();
        list.findViewById(R.id.surroundings_silence_layout).performClick();
        Activity mute = next(list, MuteTestActivity.class);
        try {
            // The latest dialog at this point is the recording check's, and the test waits until
            // it closes before starting the measurement.
            Dialog checking = ShadowDialog.getLatestDialog();
            Backend.waitFor(() -> !checking.isShowing());
            click(mute, R.id.test_btn);
            // Measurement is over when the button's text includes the complete string.
            Backend.waitFor(() -> texts(mute.findViewById(R.id.test_btn)).contains(mute.getString(R.string.complete)));
            // The measured room level is stored under aMuteDBWithoutHeadset and must be within 0.5
            // dB of -43.
            assertEquals(-43.0f, HelperUtils.getHelperAppInstance().getFValue("aMuteDBWithoutHeadset", 1), 0.5f);
            answered();
            // A second tap on the finished test closes the screen.
            click(mute, R.id.test_btn);
            assertTrue(mute.isFinishing());
        } finally {
            // Resets the device mute level to -50 and clears the mic property whether or not the
            // checks passed, so later tests start from the same audio setup.
            TSAEConfig.setDeviceMuteDB(-50, false);
            System.clearProperty("welrelia.mic.wav");
        }
    }

    @Test
    public void feedbackNeedsARightPhoneAndIsSent() throws Exception {
        login("13900000004");
        Activity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.opinion_edit)).setText("希望多些流行歌曲");
        ((EditText) feedback.findViewById(R.id.email_edit)).setText("ming@jiaochang.test");
        ((EditText) feedback.findViewById(R.id.phone_edit)).setText("2390000000");
        click(feedback, R.id.submit_btn);
        // The prompt's text is read from its btv_content view and trimmed before it is compared.
        assertEquals(feedback.getString(R.string.setting_feedback_write_right_phone), texts(ShadowDialog.getLatestDialog().findViewById(R.id.btv_content)).trim());
        WarningDialog.dismiss();
        ((EditText) feedback.findViewById(R.id.phone_edit)).setText("13900000004");
        click(feedback, R.id.submit_btn);
        // With 13900000004 as the phone, the feedback goes through and the screen closes.
        Backend.waitFor(feedback::isFinishing);
    }

    @Test
    public void phoneAccountBindsAnEmailChangesItsPasswordThenItsPhone() throws Exception {
        newUser("13800000015", "绑定者");
        Activity manager = Robolectric.buildActivity(AccountManagerActivity.class).setup().get();
        answered();
        click(manager, R.id.change_password); // no email yet: binds one
        Activity email = next(manager, BindEmailActivity.class);
        type(email, R.id.email_edit, "binder@jiaochang.test");
        type(email, R.id.password_edit, "bind_123");
        click(email, R.id.complete_btn);
        // returned hands BindEmailActivity's result back, after which the manager shows the bound
        // address.
        returned(manager, email);
        assertEquals("binder@jiaochang.test", text(manager, R.id.email_tv));

        // Marks the new address verified on the server, then builds a fresh manager so that it
        // reads the verified state.
        Backend.get("/dev/mail/verify?email=binder@jiaochang.test&code=" + captcha("binder@jiaochang.test"));
        manager = Robolectric.buildActivity(AccountManagerActivity.class).setup().get();
        answered();
        WarningDialog.dismiss(); // the home screen's update prompt
        click(manager, R.id.change_password); // a verified email: its password changes
        Activity change = next(manager, ChangePasswordActivity.class);
        type(change, R.id.old_password_edit, "bind_123");
        type(change, R.id.password_edit, "sing_456");
        click(change, R.id.complete_btn);
        answered();
        assertTrue(texts(ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).contains("修改密码成功"));
        WarningDialog.dismiss();

        click(manager, R.id.change_phone_btn); // a verified email stays: the phone may go
        Activity unbind = next(manager, BindPhoneActivity.class);
        // Unbinding needs only the code issued for the currently bound number.
        type(unbind, R.id.captcha_edit, captcha("13800000015"));
        click(unbind, R.id.complete_btn);
        answered();
        ShadowDialog.getLatestDialog().dismiss(); // 解绑成功
        returned(manager, unbind);
        // Once the phone is unbound, its row shows empty text.
        assertEquals("", text(manager, R.id.phone_number_tv));

        click(manager, R.id.change_phone_btn);
        Activity bind = next(manager, BindPhoneActivity.class);
        type(bind, R.id.phone_edit, "13800000016");
        View getCode = bind.findViewById(R.id.captcha_edit).findViewById(R.id.right_text);
        // With no phone bound, the screen shows the phone field and its get-code button.
        assertTrue(getCode.isShown());
        getCode.performClick();
        type(bind, R.id.captcha_edit, captcha("13800000016"));
        click(bind, R.id.complete_btn);
        returned(manager, bind);
        assertEquals("13800000016", text(manager, R.id.phone_number_tv));
    }

    @Test
    public void forgottenPasswordIsResetByEmailCaptcha() throws Exception {
        Backend.start();
        String email = "student2@jiaochang.test";
        Activity forget = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        type(forget, R.id.email_edit, email);
        View getCode = forget.findViewById(R.id.et_certificate).findViewById(R.id.right_text);
        assertTrue(getCode.isShown());
        getCode.performClick();
        String code = captcha(email);
        // The same trick as in the phone test: a code that is sure to be wrong.
        type(forget, R.id.et_certificate, code.equals("0000") ? "1111" : "0000");
        type(forget, R.id.pwd_edit, "new_pass1");
        click(forget, R.id.sure_btn);
        answered();
        assertFalse("a wrong captcha is refused", forget.isFinishing());
        WarningDialog.dismiss();
        // The right code is typed into the same form, and the new password is still filled in.
        type(forget, R.id.et_certificate, code);
        click(forget, R.id.sure_btn);
        answered();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick(); // 修改密码成功
        Backend.waitFor(forget::isFinishing);

        Activity login = Robolectric.buildActivity(EmailLoginActivity.class).setup().get();
        type(login, R.id.email_edit, email);
        type(login, R.id.pwd_edit, "new_pass1");
        click(login, R.id.login_btn);
        Backend.waitFor(login::isFinishing);
        // Logging in with the new password reaches user 10005, the account that owns this address.
        assertEquals(10005, UserInfoUtils.getUserId());
    }

    @Test
    public void weiboBoundOnTheAccountScreenShowsItsNickname() throws Exception {
        newUser("13800000017", "绑微博");
        Activity manager = Robolectric.buildActivity(AccountManagerActivity.class).setup().get();
        answered();
        SwitchButton sina = (SwitchButton) manager.findViewById(R.id.sina_switch_btn);
        // Tapping the weibo switch starts the vendor's activity, granted lets it answer, and the
        // switch turns on once binding completes.
        tap(sina);
        granted(manager);
        Backend.waitFor(sina::isSwitched);
        // The bound account's nickname shown on the screen begins with 微博用户.
        assertTrue(text(manager, R.id.sina_nick_tv).startsWith("微博用户"));
    }

    @Test
    public void boundAccountIsUnboundUnlessItIsTheOnlySignIn() throws Exception {
        vendorSignIn(R.id.iv_qq, "只用QQ");
        Activity manager = Robolectric.buildActivity(AccountManagerActivity.class).setup().get();
        answered();
        SwitchButton qq = (SwitchButton) manager.findViewById(R.id.qq_switch_btn);
        SwitchButton sina = (SwitchButton) manager.findViewById(R.id.sina_switch_btn);
        // While QQ is the account's only sign-in, tapping it leaves it on.
        tap(qq);
        answered();
        assertTrue(qq.isSwitched()); // its only sign-in stays
        tap(sina);
        granted(manager);
        Backend.waitFor(sina::isSwitched);
        answered();
        // Now that weibo is also bound, QQ can be switched off while weibo stays on.
        tap(qq);
        Backend.waitFor(() -> !qq.isSwitched());
        assertTrue(sina.isSwitched());
    }

    @Test
    public void phoneStaysOnceItsOnlyOtherSignInIsUnbound() throws Exception {
        newUser("13800000021", "留手机");
        Activity manager = Robolectric.buildActivity(AccountManagerActivity.class).setup().get();
        answered();
        SwitchButton sina = (SwitchButton) manager.findViewById(R.id.sina_switch_btn);
        tap(sina);
        granted(manager);
        Backend.waitFor(sina::isSwitched);
        answered();
        tap(sina);
        Backend.waitFor(() -> !sina.isSwitched());
        // With weibo unbound the phone is the only sign-in left, so tapping change-phone must
        // start no screen.
        click(manager, R.id.change_phone_btn);
        assertNull(shadowOf(manager).getNextStartedActivity()); // no unbinding of the last sign-in
    }

    @Test
    public void otherUsersPageKeepsItsHeaderWhenOnesOwnInfoChanges() throws Exception {
        login("13900000004");
        Activity teacher = Robolectric.buildActivity(UserProfileActivity.class,
                new Intent().putExtra(UserProfileActivity.KEY_USER_ID, "10002")).setup().get();
        answered();
        EventProxy.notifyEvent(9); // as saving one's own profile does
        shadowOf(Looper.getMainLooper()).idle();
        // After the event, the other user's page must still show that user's nickname and not
        // one's own.
        assertTrue(texts(teacher.findViewById(R.id.user_nick_tv)).contains("王老师"));
    }

    @Test
    public void aMobileNetworkThatNamesNoApnIsOnline() throws Exception {
        login("13900000004");
        // Makes the active network a connected, available mobile one with subtype 0 and no extra
        // info.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // NetworkUtils reads the network state here, so the shadow has to be set before this call.
        NetworkUtils.init();
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        click(about, R.id.check_update_tv);
        answered();
        // The update check still reaches the server on this network, and the dialog reports 发现新版本.
        assertTrue(texts(ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).contains("发现新版本"));
    }

    @Test
    public void genderIsChosenAndSaved() throws Exception {
        newUser("13800000018", "选性别");
        Activity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        answered();
        click(info, R.id.sex_layout);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.state_list)).performItemClick(null, 0, 0); // 男
        answered();
        // The first row of the gender list is shown as the man string.
        assertEquals(info.getString(R.string.man), text(info, R.id.sex_tv));
        // Logging in again loads the account from the server, where choosing that row must have
        // stored gender 1.
        login("13800000018");
        assertEquals(1, BaseUserInfo.getUserInfo().getGender());
    }

    @Test
    public void aboutChecksForANewVersion() throws Exception {
        login("13900000004");
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        click(about, R.id.check_update_tv);
        answered();
        assertTrue(texts(ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).contains("发现新版本"));
    }

    /** The settings row with the given id, tapped. */
    static void row(Activity setting, int id) {
        ListView list = (ListView) setting.findViewById(R.id.list_view);
        // Rows are matched by adapter item id rather than position, and the click passes that id
        // along.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItemId(i) == id) {
                list.performItemClick(null, i, id);
                return;
            }
        }
        // If no row has that id, the test fails with the id as its message.
        throw new AssertionError(id);
    }

    @Test
    public void clearingTheCacheEmptiesIt() throws Exception {
        login("13900000004");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File cached = new File(SDCardConfig.CACHE_PATH, "page.cache");
        cached.getParentFile().mkdirs();
        // Writes 300 × 1024 = 307200 bytes, which the settings list is expected to show as 0.3M.
        Files.write(cached.toPath(), new byte[300 * 1024]);
        Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Backend.waitFor(() -> texts(setting.findViewById(R.id.list_view)).contains("0.3M"));
        row(setting, 5); // 清理缓存
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button3).performClick(); // 确定
        // After clearing, the size row drops to 0.0M and the file is gone.
        Backend.waitFor(() -> texts(setting.findViewById(R.id.list_view)).contains("0.0M"));
        assertFalse(cached.exists());
    }

    @Test
    public void downloadedCourseIsListedUntilDeleted() throws Exception {
        login("13900000004");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // as a course's practise screen downloads it
        DownloadManager._ins().downloadCourse(101, new String[]{Backend.start() + "/file/imageOriginal/train101.png"},
                SDCardConfig.RESOURCE_COURSE_PATH_TEMP(101), "腹式呼吸入门");
        // Backend.start returns the server's base URL for the file path; the download is done once
        // the manager has stored exactly one course row.
        Backend.waitFor(() -> new CurriculumDownInfoDao().queryAll(TrainDownInfo.class).size() == 1);
        Activity manage = Robolectric.buildActivity(DownloadCourseManageActivity.class).setup().get();
        assertTrue(texts(manage.findViewById(R.id.list_view)).contains("腹式呼吸入门"));
        assertFalse(manage.findViewById(R.id.blankHintView).isShown());
        View edit = manage.findViewById(R.id.title_view).findViewById(R.id.right_tv);
        assertTrue(edit.isShown());
        edit.performClick(); // 编辑
        manage.findViewById(R.id.list_title_view).performClick(); // 全选
        click(manage, R.id.delete_tv);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button3).performClick(); // 确定
        // Runs the deletion work posted to the main looper before the screen is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(manage.findViewById(R.id.list_view).isShown());
        assertTrue(texts(manage.findViewById(R.id.blankHintView)).trim().length() > 0);
        // Deleting from the screen also removes the course's row from the database.
        assertTrue(new CurriculumDownInfoDao().queryAll(TrainDownInfo.class).isEmpty());
    }

    @Test
    public void avatarTakenWithTheCameraIsSaved() throws Exception {
        newUser("13800000020", "换头像");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY); // the phone's media store
        Activity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        answered();
        click(info, R.id.user_header);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.state_list)).performItemClick(null, 0, 0); // 拍照
        shadowOf(Looper.getMainLooper()).idle();
        // The camera intent carries its output Uri in EXTRA_OUTPUT, and the test writes the photo
        // there itself.
        Intent camera = shadowOf(info).getNextStartedActivity();
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        // A 640 × 480 solid blue bitmap is used as the photo.
        picture.eraseColor(Color.BLUE);
        try (OutputStream out = info.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out); // as the camera app takes it
        }
        // Reports the capture as successful with no data intent, since the photo is already at the
        // output Uri.
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
        Activity trim = next(info, PhotoTrimActivity.class);
        // Confirming the trim sends the picture back to UserInfoActivity.
        click(trim, R.id.tv_choose);
        returned(info, trim);
        // The avatar id becomes one beginning with A_ once the server has saved the new picture.
        Backend.waitFor(() -> BaseUserInfo.getUserInfo().getAvatarId().startsWith("A_"));
    }

    @Test
    public void cityIsChosenFromTheList() throws Exception {
        login("13900000004");
        Activity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        answered();
        click(info, R.id.district_layout);
        Activity province = next(info, ChooseProvinceActivity.class);
        // The province picker is expected to list a row named 浙江, which opens the city picker.
        pick(province, "浙江");
        Activity city = next(province, ChooseCityActivity.class);
        pick(city, "宁波");
        // Results go back innermost first: the city picker to the province picker, then the
        // province picker to the info screen.
        returned(province, city);
        returned(info, province);
        assertEquals("宁波", text(info, R.id.district_tv));
        login("13900000004"); // the account as the server keeps it
        assertEquals("浙江", BaseUserInfo.getUserInfo().getLocation().getProvince());
        assertEquals("宁波", BaseUserInfo.getUserInfo().getLocation().getCity());
    }

    /** Taps the named row of a city picker. */
    static void pick(Activity picker, String name) {
        ListView list = (ListView) picker.findViewById(R.id.city_listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A row matches when its adapter item equals the name, so the items must be the names
            // themselves; the click passes the position as the id.
            if (name.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        // If no row has that name, the test fails with the name as its message.
        throw new AssertionError(name);
    }
}
