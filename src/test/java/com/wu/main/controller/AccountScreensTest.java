/*
 * Drives the account screens under Robolectric against the Backend test server: the launch screen
 * through the guide and phone login to the home tabs and side menu, a typed phone field's look,
 * and a long run of screens opened from the intents their callers build. Requests run off the main
 * thread and answer through it, so each step either idles the main looper or polls with
 * Backend.waitFor until the awaited state appears. The package-visible static helpers (next,
 * click, texts, type, captcha, openStarted) carry these steps. The stored user and the server's
 * data outlive a test, so the first test clears the user and every test ends by dismissing the
 * static WarningDialog.
 */
package com.wu.main.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.view.ViewGroup;

import com.dravoza.haochang.widget.edittext.EditTextWithCleanIcon;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.dravoza.haochang.widget.textview.ShapeButton;
import com.wu.main.JiaoChangActivity;
import com.wu.main.R;
import com.wu.main.app.utils.UserInfoUtils;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.controller.activities.BrowserActivity;
import com.wu.main.controller.activities.LogoActivity;
import com.wu.main.controller.activities.NotifyActivity;
import com.wu.main.controller.activities.NotifyDetailActivity;
import com.wu.main.controller.activities.TestActivity;
import com.wu.main.controller.activities.WebViewActivity;
import com.wu.main.controller.activities.login.EmailLoginActivity;
import com.wu.main.controller.activities.login.EmailRegisterActivity;
import com.wu.main.controller.activities.login.EmailRegisterHintActivity;
import com.wu.main.controller.activities.login.ForgetPwdActivity;
import com.wu.main.controller.activities.login.InitializedActivity;
import com.wu.main.controller.activities.setting.*;
import com.wu.main.controller.activities.user.ChooseCityActivity;
import com.wu.main.controller.activities.user.ChooseProvinceActivity;
import com.wu.main.controller.activities.user.DetectionRecordActivity;
import com.wu.main.controller.activities.user.FansListActivity;
import com.wu.main.controller.activities.user.ModifyNicknameActivity;
import com.wu.main.controller.activities.user.PhotoGridActivity;
import com.wu.main.controller.activities.user.PracticeHistoryActivity;
import com.wu.main.controller.activities.user.UserHeaderActivity;
import com.wu.main.controller.activities.user.UserInfoActivity;
import com.wu.main.controller.activities.user.UserProfileActivity;
import com.wu.main.controller.activities.user.UserSeekActivity;
import com.wu.main.model.data.login.LoginData;
import com.wu.main.tools.haochang.http.request.HttpRequestUtils;
import com.wu.main.wxapi.WXEntryActivity;
import com.wu.main.controller.activities.login.GuideActivity;
import com.wu.main.controller.activities.login.LoginActivity;
import com.wu.main.controller.fragments.CircleFragment;
import com.wu.main.controller.fragments.CourseFragment;
import com.wu.main.controller.fragments.MessageFragment;
import com.wu.main.controller.fragments.QAFragment;
import com.wu.main.controller.fragments.TrainFragment;
import com.wu.main.testing.Backend;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The account area's screens (login, guide, setting, user, the home screen and its side menu) and
 * the jobs they do against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountScreensTest {

    /** The app's dialogs are static: one left showing would block the next test's. */
    @After
    public void closeDialogs() {
        // Runs after every test, passing or failing, so a failed assertion cannot leave its dialog
        // for the next test.
        WarningDialog.dismiss();
    }

    /** Builds the activity the given one started last, as Android would. */
    static Activity next(Activity from, Class<?> expected) {
        // Idling first lets any start that the last action posted to the main thread happen before
        // the record is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Consumes one recorded start, so each intent is opened at most once; null means the
        // activity started nothing.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        // The intent must name its component explicitly; a wrong screen fails here with both class
        // names rather than later in a cast.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // The same intent is passed on so the new activity reads its caller's extras; setup runs
        // the lifecycle up to a resumed, visible screen.
        return (Activity) Robolectric.buildActivity((Class<? extends Activity>) expected, intent).setup().get();
    }

    /** Clicks a view; a ShapeButton takes its clicks on the text view inside it. */
    static void click(Activity a, int id) {
        // The loop only runs while v is still a ShapeButton, so it stops at the first visible
        // child: children [gone, visible text] skip index 0 and take index 1. Any other view is
        // clicked as it is.
        View v = a.findViewById(id);
        for (int i = 0; v instanceof ShapeButton && i < ((ViewGroup) v).getChildCount(); i++) {
            if (((ViewGroup) v).getChildAt(i).getVisibility() == View.VISIBLE) {
                v = ((ViewGroup) v).getChildAt(i);
            }
        }
        v.performClick();
        // Idling after the click runs what its handler posted before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the text views in a view tree, one a line. */
    static String texts(View v) {
        // A TextView (an EditText too) ends the recursion with its text; a view that is neither a
        // TextView nor a ViewGroup gives "". Two text views "A" and "B" under one layout give
        // "A\nB\n".
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "\n";
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            all.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return all.toString();
    }

    /**
     * Sets the text on the widget's inner EditText directly, with no key events; the cast fails if
     * the id is not an EditTextWithCleanIcon.
     */
    static void type(Activity a, int id, String text) {
        ((EditTextWithCleanIcon) a.findViewById(id)).getEditText().setText(text);
    }

    /** The code the stand-in sent to a phone or an email address, once the app's request is answered. */
    static String captcha(String to) throws Exception {
        // Waits until HttpRequestUtils.apiBlockingQueue holds no request, so the app's code
        // request has left the queue before the server is asked for the code.
        Backend.waitFor(HttpRequestUtils.apiBlockingQueue::isEmpty);
        // The dev endpoint answers with JSON whose data object carries the code under captcha.
        return new JSONObject(Backend.get("/dev/captcha?to=" + to)).getJSONObject("data").getString("captcha");
    }

    @Test
    public void newUserStartsThroughGuideAndPhoneLoginToHome() throws Exception {
        // Starts the test server before any request; its return value is the server's base
        // address, as the last test uses it.
        Backend.start();
        UserInfoUtils.clearUser(); // a new user: no account stored by an earlier test
        Activity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        // With no stored user the launch screen already finishes during setup and hands over to
        // the guide.
        assertTrue(logo.isFinishing());
        Activity guide = next(logo, GuideActivity.class);
        // No idle here: next idles before it reads the guide's start.
        guide.findViewById(R.id.join_app).performClick();
        final Activity login = next(guide, LoginActivity.class);

        String phone = "13900000004";
        type(login, R.id.et_tel, phone);
        // The code is requested through right_text inside the certificate field; the typed phone
        // must be in place first, since captcha reads by that number.
        login.findViewById(R.id.et_certificate).findViewById(R.id.right_text).performClick();
        String captcha = captcha(phone);
        type(login, R.id.et_certificate, captcha);
        // The login button is a ShapeButton, so it goes through click to reach its inner text
        // view.
        click(login, R.id.btn_login);
        // The login screen finishes only once the server has answered, so this polls rather than
        // idles.
        Backend.waitFor(login::isFinishing);
        assertTrue(UserInfoUtils.isLogin());

        JiaoChangActivity home = (JiaoChangActivity) next(login, JiaoChangActivity.class);
        // tabs and tags pair by index: clicking tabs[i] must leave the fragment tagged tags[i]
        // visible, e.g. R.id.ll_index4 shows CircleFragment.TAG.
        int[] tabs = {R.id.ll_index2, R.id.ll_index4, R.id.ll_index3, R.id.ll_index_centre, R.id.ll_index1};
        String[] tags = {QAFragment.TAG, CircleFragment.TAG, MessageFragment.TAG, TrainFragment.TAG, CourseFragment.TAG};
        for (int i = 0; i < tabs.length; i++) {
            home.findViewById(tabs[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The home screen holds platform android.app.Fragment instances, so the platform
            // fragment manager is searched, not the support one.
            android.app.Fragment shown = home.getFragmentManager().findFragmentByTag(tags[i]);
            assertTrue(tags[i], shown != null && shown.isVisible());
        }
        home.openDrawer();
        DrawerLayout menu = (DrawerLayout) home.findViewById(R.id.dl_drawer);
        // 360dp by 640dp at xhdpi (2x) is 720 by 1280 pixels, the size of the bitmap the screen is
        // drawn into.
        Canvas canvas = new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888));
        // At most 50 steps of 20 ms, one second of looper time; the loop ends early once the
        // drawer reports open.
        for (int i = 0; i < 50 && !menu.isDrawerOpen(Gravity.LEFT); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            home.getWindow().getDecorView().draw(canvas); // the drawer slides in as it is drawn
        }
        // The menu's name view is read through texts, and the wait ends once it holds the seeded
        // account's nickname from the server.
        Backend.waitFor(() -> texts(home.findViewById(R.id.user_name_tv)).contains("小明"));
    }

    /** A typed phone number reads on the login screen: beside the clean button it keeps its field, in a dark colour. */
    @Test
    public void typedPhoneNumberReads() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
        EditTextWithCleanIcon tel = (EditTextWithCleanIcon) login.findViewById(R.id.et_tel);
        // Focuses the field before typing, as a user would, so the checks see the field in its
        // focused state.
        tel.getEditText().requestFocus();
        type(login, R.id.et_tel, "13900000004");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tel.findViewById(R.id.clean_btn).isShown());
        // The inner field must keep more than half the widget's width; for a widget 600 px wide it
        // needs over 300 px.
        assertTrue(tel.getEditText().getWidth() > tel.getWidth() / 2);
        // Luminance below 0.5 means the text colour is dark.
        assertTrue(Color.luminance(tel.getEditText().getCurrentTextColor()) < 0.5f);
    }

    /** Opens each activity the given one started, as its caller's intent asks, and lets it load. */
    static void openStarted(Activity from) throws Exception {
        Intent intent;
        // Drains every recorded start in the order the shadow returns them, so screens opened
        // while loading are drained in the same loop.
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            // The class is loaded by name from the intent, so every intent needs an explicit
            // component.
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            try {
                Robolectric.buildActivity(c, intent).setup();
                // Each screen's requests are awaited before the next screen is built, so none
                // overlap.
                Backend.waitFor(HttpRequestUtils.apiBlockingQueue::isEmpty);
            } catch (Throwable e) {
                // Any Throwable, errors included, is rethrown as an AssertionError named by the
                // screen's simple class name, so the failing screen shows in the report.
                throw new AssertionError(c.getSimpleName(), e);
            }
        }
    }

    /** Logs in a seeded account through the app's LoginData, with the captcha the stand-in sends. */
    static void login(String phone) throws Exception {
        // Delegates wholly to Backend.login.
        Backend.login(phone);
    }

    @Test
    public void everyScreenOpensFromItsCallersIntent() throws Exception {
        login("13900000004");
        BaseActivity home = Robolectric.buildActivity(JiaoChangActivity.class).setup().get();
        // The user id as text, for the open methods that take a string id.
        String me = String.valueOf(UserInfoUtils.getUserId());
        // The scheme is followed by the Base64 of a JSON asking for user 10002's page; NO_WRAP
        // keeps line breaks out of the URI.
        String deepLink = "jiaochang-wu://" + Base64.encodeToString("{\"uri\":\"userpage\",\"args\":{\"userId\":10002}}".getBytes(), Base64.NO_WRAP);
        // setClass points the view intent at BrowserActivity explicitly, so openStarted can load
        // its class by name.
        home.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink)).setClass(home, BrowserActivity.class));
        home.startActivity(new Intent(home, WebViewActivity.class).putExtra("url", Backend.start() + "/static/terms.html"));
        home.startActivity(new Intent(home, NotifyActivity.class));
        // The extras NotifyDetailActivity is given: a message, a creation time in milliseconds and
        // an id.
        home.startActivity(new Intent(home, NotifyDetailActivity.class).putExtra("message", "通知").putExtra("createTime", 1500000000000L).putExtra("id", 1L));
        home.startActivity(new Intent(home, TestActivity.class));
        home.startActivity(new Intent(home, WXEntryActivity.class));
        // From here on the screens' own static open methods build the intents, so the extras
        // checked are the ones real callers send.
        EmailLoginActivity.open(home, null);
        EmailRegisterActivity.open(home, null);
        home.startActivity(new Intent(home, EmailRegisterHintActivity.class));
        ForgetPwdActivity.open(home);
        GuideActivity.open(home);
        LoginActivity.open(home);
        // These screens are opened with plain intents carrying no extras.
        for (Class<?> c : new Class<?>[]{AboutActivity.class, AccountManagerActivity.class, BlackListActivity.class,
                ChangePasswordActivity.class, DownloadCourseManageActivity.class, FeedbackActivity.class,
                MessagePushActivity.class, SettingActivity.class, SilenceTestListActivity.class, UserInfoActivity.class,
                ModifyNicknameActivity.class}) {
            home.startActivity(new Intent(home, c));
        }
        BindEmailActivity.openForResult(home, 1);
        BindPhoneActivity.openForResult(home, "13900000004", false, 2);
        MuteTestActivity.open(home, true, true, null);
        // Opens the province and city pickers with empty current selections, the city picker for
        // one named province.
        home.startActivity(new Intent(home, ChooseProvinceActivity.class).putExtra("SelectProvince", "").putExtra("SelectCity", ""));
        home.startActivity(new Intent(home, ChooseCityActivity.class).putExtra(ChooseCityActivity.PROVINCE, "浙江").putExtra(ChooseCityActivity.LocaCity, ""));
        DetectionRecordActivity.open(home, UserInfoUtils.getUserId());
        PracticeHistoryActivity.open(home, UserInfoUtils.getUserId());
        FansListActivity.open(home, "我的粉丝", me, true);
        home.startActivity(new Intent(home, UserSeekActivity.class).putExtra("isFans", true));
        PhotoGridActivity.open(home, me);
        home.startActivity(new Intent(home, UserHeaderActivity.class).putExtra("user_header_url", Backend.start() + "/file/imageOriginal/avatar_student_ming.png"));
        UserProfileActivity.open(home, me);
        // Opens both the logged-in user's own page and another user's.
        UserProfileActivity.open(home, "10002");

        // Loads every screen started above, in turn, while the login token is still stored.
        openStarted(home);
        // last: it drops the stored token, as a new account's first screen
        InitializedActivity.open(home, "{\"authorizeToken\":\"t\",\"user\":{\"userId\":1}}", LoginData.PHONE_LOGIN, null);
        // A second drain loads only InitializedActivity, so dropping the token cannot affect the
        // screens already loaded.
        openStarted(home);
    }
}
