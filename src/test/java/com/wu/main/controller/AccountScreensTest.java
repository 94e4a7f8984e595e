package com.wu.main.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.view.ViewGroup;

import com.dravoza.haochang.widget.edittext.EditTextWithCleanIcon;
import com.dravoza.haochang.widget.textview.ShapeButton;
import com.wu.main.JiaoChangActivity;
import com.wu.main.R;
import com.wu.main.app.utils.UserInfoUtils;
import com.wu.main.controller.activities.LogoActivity;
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
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The account area's screens (login, guide, setting, user, the home screen and its side menu) and
 * the jobs they do against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountScreensTest {

    /** Builds the activity the given one started last, as Android would. */
    static Activity next(Activity from, Class<?> expected) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return (Activity) Robolectric.buildActivity((Class<? extends Activity>) expected, intent).setup().get();
    }

    /** Clicks a view; a ShapeButton takes its clicks on the text view inside it. */
    static void click(Activity a, int id) {
        View v = a.findViewById(id);
        for (int i = 0; v instanceof ShapeButton && i < ((ViewGroup) v).getChildCount(); i++) {
            if (((ViewGroup) v).getChildAt(i).getVisibility() == View.VISIBLE) {
                v = ((ViewGroup) v).getChildAt(i);
            }
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the text views in a view tree, one a line. */
    static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "\n";
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            all.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return all.toString();
    }

    static void type(Activity a, int id, String text) {
        ((EditTextWithCleanIcon) a.findViewById(id)).getEditText().setText(text);
    }

    /** The code the stand-in last sent to a phone or an email address, once it has sent one. */
    static String captcha(String to) throws Exception {
        Backend.waitFor(() -> new JSONObject(Backend.get("/dev/captcha?to=" + to)).optInt("errno") == 0);
        return new JSONObject(Backend.get("/dev/captcha?to=" + to)).getJSONObject("data").getString("captcha");
    }

    @Test
    public void newUserStartsThroughGuideAndPhoneLoginToHome() throws Exception {
        Backend.start();
        Activity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        assertTrue(logo.isFinishing());
        Activity guide = next(logo, GuideActivity.class);
        guide.findViewById(R.id.join_app).performClick();
        final Activity login = next(guide, LoginActivity.class);

        String phone = "13900000004";
        type(login, R.id.et_tel, phone);
        login.findViewById(R.id.et_certificate).findViewById(R.id.right_text).performClick();
        String captcha = captcha(phone);
        type(login, R.id.et_certificate, captcha);
        click(login, R.id.btn_login);
        Backend.waitFor(login::isFinishing);
        assertTrue(UserInfoUtils.isLogin());

        JiaoChangActivity home = (JiaoChangActivity) next(login, JiaoChangActivity.class);
        int[] tabs = {R.id.ll_index2, R.id.ll_index4, R.id.ll_index3, R.id.ll_index_centre, R.id.ll_index1};
        String[] tags = {QAFragment.TAG, CircleFragment.TAG, MessageFragment.TAG, TrainFragment.TAG, CourseFragment.TAG};
        for (int i = 0; i < tabs.length; i++) {
            home.findViewById(tabs[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            android.app.Fragment shown = home.getFragmentManager().findFragmentByTag(tags[i]);
            assertTrue(tags[i], shown != null && shown.isVisible());
        }
        home.openDrawer();
        DrawerLayout menu = (DrawerLayout) home.findViewById(R.id.dl_drawer);
        Canvas canvas = new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 50 && !menu.isDrawerOpen(Gravity.LEFT); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            home.getWindow().getDecorView().draw(canvas); // the drawer slides in as it is drawn
        }
        Backend.waitFor(() -> texts(home.findViewById(R.id.user_name_tv)).contains("小明"));
    }
}
