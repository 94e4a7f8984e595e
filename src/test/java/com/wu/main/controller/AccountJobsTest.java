package com.wu.main.controller;

import static com.wu.main.controller.AccountScreensTest.captcha;
import static com.wu.main.controller.AccountScreensTest.click;
import static com.wu.main.controller.AccountScreensTest.login;
import static com.wu.main.controller.AccountScreensTest.next;
import static com.wu.main.controller.AccountScreensTest.texts;
import static com.wu.main.controller.AccountScreensTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.dravoza.haochang.widget.switchbutton.SwitchButton;
import com.wu.main.JiaoChangActivity;
import com.wu.main.R;
import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.app.utils.UserInfoUtils;
import com.wu.main.controller.activities.login.EmailLoginActivity;
import com.wu.main.controller.activities.login.EmailRegisterActivity;
import com.wu.main.controller.activities.login.EmailRegisterHintActivity;
import com.wu.main.controller.activities.login.InitializedActivity;
import com.wu.main.controller.activities.login.LoginActivity;
import com.wu.main.controller.activities.setting.MessagePushActivity;
import com.wu.main.controller.activities.setting.SettingActivity;
import com.wu.main.controller.activities.user.FansListActivity;
import com.wu.main.controller.activities.user.ModifyNicknameActivity;
import com.wu.main.controller.activities.user.UserProfileActivity;
import com.wu.main.testing.Backend;
import com.wu.main.tools.haochang.http.request.HttpRequestUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The account jobs against the backend stand-in: logins and registration, profile completion and
 * edit, logout, push settings, follows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountJobsTest {

    @After
    public void closeDialogs() {
        WarningDialog.dismiss();
    }

    static void answered() throws Exception {
        Backend.waitFor(HttpRequestUtils.apiBlockingQueue::isEmpty);
    }

    /** A new account names itself on InitializedActivity and reaches the home screen. */
    static void completeProfile(Activity from, String nickname) throws Exception {
        Activity init = next(from, InitializedActivity.class);
        type(init, R.id.nick_edit, nickname);
        click(init, R.id.commit_btn);
        Backend.waitFor(init::isFinishing);
        next(init, JiaoChangActivity.class);
        assertTrue(UserInfoUtils.isLogin());
        assertEquals(nickname, BaseUserInfo.getUserInfo().getNickname());
    }

    /** A new phone number logs in with the stand-in's captcha and names its account. */
    static void newUser(String phone, String nickname) throws Exception {
        Backend.start();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_tel, phone);
        login.findViewById(R.id.et_certificate).findViewById(R.id.right_text).performClick();
        type(login, R.id.et_certificate, captcha(phone));
        click(login, R.id.btn_login);
        Backend.waitFor(login::isFinishing);
        completeProfile(login, nickname);
    }

    @Test
    public void newPhoneNumberLogsInAndCompletesItsProfile() throws Exception {
        newUser("13800000011", "新学员");
    }

    @Test
    public void wrongCaptchaIsRefused() throws Exception {
        Backend.start();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_tel, "13800000012");
        login.findViewById(R.id.et_certificate).findViewById(R.id.right_text).performClick();
        String right = captcha("13800000012");
        type(login, R.id.et_certificate, right.equals("0000") ? "1111" : "0000");
        click(login, R.id.btn_login);
        answered();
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
        Backend.waitFor(register::isFinishing);
        next(register, EmailRegisterHintActivity.class);

        Activity login = Robolectric.buildActivity(EmailLoginActivity.class).setup().get();
        type(login, R.id.email_edit, email);
        type(login, R.id.pwd_edit, "sing_123");
        click(login, R.id.login_btn);
        answered();
        assertFalse("unverified mail is refused", login.isFinishing());
        assertTrue(texts(ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).contains("账号未验证"));

        Backend.get("/dev/mail/verify?email=" + email + "&code=" + captcha(email));
        click(login, R.id.login_btn);
        Backend.waitFor(login::isFinishing);
        completeProfile(login, "邮箱学员");
    }

    @Test
    public void logoutEndsTheSessionAndOpensLogin() throws Exception {
        login("13900000004");
        Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.logout_btn).performClick();
        Backend.waitFor(setting::isFinishing);
        assertFalse(UserInfoUtils.isLogin());
        next(setting, LoginActivity.class);
    }

    @Test
    public void pushSettingIsSavedOnTheServer() throws Exception {
        login("13900000004");
        Activity push = Robolectric.buildActivity(MessagePushActivity.class).setup().get();
        answered();
        SwitchButton fans = (SwitchButton) push.findViewById(R.id.fans_switch_btn);
        boolean was = fans.isSwitched();
        fans.draw(new Canvas(Bitmap.createBitmap(720, 200, Bitmap.Config.ARGB_8888))); // places the track, as on screen
        float x = fans.getWidth() / 2f, y = fans.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        fans.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        fans.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        answered();
        Activity again = Robolectric.buildActivity(MessagePushActivity.class).setup().get();
        answered();
        assertEquals(!was, ((SwitchButton) again.findViewById(R.id.fans_switch_btn)).isSwitched());
    }

    @Test
    public void nicknameEditIsSavedAndFollowShowsInTheList() throws Exception {
        newUser("13800000013", "改名前");
        Activity nick = Robolectric.buildActivity(ModifyNicknameActivity.class).setup().get();
        ((android.widget.EditText) nick.findViewById(R.id.nick_edit)).setText("改名后");
        nick.findViewById(R.id.titleView).findViewById(R.id.right_tv).performClick();
        Backend.waitFor(nick::isFinishing);
        assertEquals("改名后", BaseUserInfo.getUserInfo().getNickname());

        Activity teacher = Robolectric.buildActivity(UserProfileActivity.class,
                new Intent().putExtra(UserProfileActivity.KEY_USER_ID, "10003")).setup().get();
        answered();
        teacher.findViewById(R.id.follow_btn).performClick();
        answered();
        Activity follows = Robolectric.buildActivity(FansListActivity.class, new Intent()
                .putExtra("title", "我的关注").putExtra("userId", String.valueOf(UserInfoUtils.getUserId())).putExtra("isFans", false)).setup().get();
        answered();
        assertTrue(texts(follows.getWindow().getDecorView()).contains("李老师"));
    }
}
