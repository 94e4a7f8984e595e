/*
 * Runs the complaint, push, notification, call-popup and remote-entry flows through real
 * activities and services under Robolectric, signing in with login from TalkTrainScreensTest. An
 * empty HttpRequestUtils.apiBlockingQueue is treated as no request pending, and settle waits for
 * it after every test, then dismisses WarningDialog and clears the user, so each test starts
 * signed out. pushAndTap feeds a push payload to JCIntentService and follows its notification's
 * tap. home gives a signed-in home screen whose startup requests have been drained.
 */
package com.wu.main.controller;

import static com.wu.main.controller.TalkTrainScreensTest.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.ListView;

import com.dravoza.haochang.widget.listview.PullToRefresh.PullToRefreshListView;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.igexin.sdk.message.GTTransmitMessage;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.wu.main.JiaoChangActivity;
import com.wu.main.R;
import com.wu.main.app.common.constant.IntentConstant;
import com.wu.main.app.utils.UserInfoUtils;
import com.wu.main.controller.activities.NotifyActivity;
import com.wu.main.controller.activities.talk.group.student.GroupSettingActivity;
import com.wu.main.controller.activities.talk.group.student.GroupTalkChatActivity;
import com.wu.main.controller.activities.train.TrainClassComplainActivity;
import com.wu.main.controller.fragments.MessageFragment;
import com.wu.main.controller.service.JCEntranceService;
import com.wu.main.controller.service.JCIntentService;
import com.wu.main.model.aidl.AIJiaoChang;
import com.wu.main.model.info.app.LoginCompleteAction;
import com.wu.main.model.info.ask.QAInfo;
import com.wu.main.model.data.ask.QAData;
import com.wu.main.testing.Backend;
import com.wu.main.tools.haochang.http.request.HttpRequestUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * The complaint, push and notification jobs, through the app's screens on the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NotifyJobsTest {

    @After
    public void settle() throws Exception {
        // The queue is drained first, so pending answers are not handled after the user is cleared
        // below.
        Backend.waitFor(() -> HttpRequestUtils.apiBlockingQueue.isEmpty());
        WarningDialog.dismiss();
        UserInfoUtils.clearUser();
    }

    @Test
    public void aComplaintIsSentOnceItHasAReasonAndItsText() throws Exception {
        login("13900000004");
        GroupSettingActivity setting = Robolectric.buildActivity(GroupSettingActivity.class, new Intent()
                .putExtra("groupId", "g501_10004").putExtra("groupName", "流行演唱一对一").putExtra("workshopId", 501)).setup().get();
        setting.findViewById(R.id.rl_complain).performClick();
        Intent opened = shadowOf(setting).getNextStartedActivity();
        TrainClassComplainActivity complain = Robolectric.buildActivity(TrainClassComplainActivity.class, opened).setup().get();
        // Opens the reason chooser; the first list row in the dialog is picked as the reason.
        complain.findViewById(R.id.complaintLayout).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.state_list)).performItemClick(null, 0, 0); // 迟到、缺课
        // Pressing send with a reason but no text must leave the screen open, with nothing queued.
        complain.findViewById(R.id.right_tv).performClick();
        // no text: nothing is sent
        Backend.waitFor(() -> HttpRequestUtils.apiBlockingQueue.isEmpty());
        assertFalse(complain.isFinishing());
        ((EditText) complain.findViewById(R.id.complaintReasonEt)).setText("老师迟到了二十分钟");
        complain.findViewById(R.id.right_tv).performClick();
        // Once text is typed, the same press finishes the screen, which marks the complaint as
        // sent.
        Backend.waitFor(complain::isFinishing);
    }

    /** A push as Getui hands it over; answers the intent its notification's tap starts. */
    private static Intent pushAndTap(String payload) throws Exception {
        // The service is created but not started; its message callback is called directly with the
        // payload bytes, as the push library delivers them.
        JCIntentService service = Robolectric.buildService(JCIntentService.class).create().get();
        service.onReceiveMessageData(service, new GTTransmitMessage(payload.getBytes(StandardCharsets.UTF_8)));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification[] shown = new Notification[1];
        // The assignment inside the condition keeps the newest notification once there is one.
        Backend.waitFor(() -> (shown[0] = shadowOf(manager).getAllNotifications().isEmpty() ? null
                : shadowOf(manager).getAllNotifications().get(shadowOf(manager).getAllNotifications().size() - 1)) != null);
        // Cancelling all notifications keeps a later pushAndTap from picking up this one.
        manager.cancelAll();
        // Sending the content intent fires the tap; Robolectric records the activity it starts on
        // the application.
        shown[0].contentIntent.send();
        Intent[] started = new Intent[1];
        Backend.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void aClassReminderPushOpensItsScreen() throws Exception {
        login("13900000004");
        // param is itself a JSON string, hence the doubly escaped quotes around groupId.
        Intent chat = pushAndTap("{\"type\":12,\"title\":\"上课提醒\",\"body\":\"一小时后开课\",\"param\":\"{\\\"groupId\\\":\\\"g501_10004\\\"}\"}");
        assertEquals(GroupTalkChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("g501_10004", chat.getStringExtra("groupId"));
        // a student's day reminder: the home on its message tab
        Intent home = pushAndTap("{\"type\":11,\"title\":\"上课提醒\",\"body\":\"明天有课\",\"param\":\"{}\"}");
        assertEquals(JiaoChangActivity.class.getName(), home.getComponent().getClassName());
        // The tab index defaults to 0 here, so a missing extra fails against the expected 4.
        assertEquals(4, home.getIntExtra(JiaoChangActivity.CURRENT_INDEX_KEY, 0));
    }

    @Test
    public void aNotificationIsListedOnceWhenTheListIsOpenedAgain() throws Exception {
        login("13900000005");
        String[] id = new String[1];
        // A bare Activity is enough as the host of the QAData call.
        new QAData(Robolectric.buildActivity(Activity.class).setup().get()).submitQuestion(null, 1, 1, "换气总是不够", null, 0, null, new QAData.IResult() {
            public void onSuccess(QAInfo info) {
                id[0] = info.getQuestionId();
            }

            public void onFailed(int errno, String errorMsg, boolean isHandle) {
            }
        });
        Backend.waitFor(() -> id[0] != null);
        // payType 1 with the question's id pays for the question, which is what produces the
        // notification.
        Backend.get("/dev/pay?userId=10005&payType=1&itemId=" + id[0]);
        int[] rows = new int[2];
        // The notification screen is opened twice and the row counts of both visits compared.
        for (int i = 0; i < 2; i++) {
            NotifyActivity notify = Robolectric.buildActivity(NotifyActivity.class).setup().get();
            ListView list = ((PullToRefreshListView) notify.findViewById(R.id.ptrList)).getRefreshableView();
            int at = i;
            // Header and footer views are taken off the adapter count; at is an effectively final
            // copy of i for the lambda.
            Backend.waitFor(() -> list.getAdapter() != null && (rows[at] = list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount()) > 0);
        }
        // Equal counts mean reopening the list does not add the same notification again.
        assertEquals(rows[0], rows[1]);
    }

    @Test
    public void aCallsPopupIsDismissedByItsClose() throws Exception {
        login("13900000004");
        Robolectric.buildActivity(JiaoChangActivity.class).setup();
        WarningDialog.dismiss(); // the update prompt the home screen may have shown
        // Rings a video call whose JSON carries the group, the sponsor name and sponsorTime in
        // seconds.
        AVChatManager.getInstance().ring("jc10002", AVChatType.VIDEO, "{\"groupId\":\"g501_10004\",\"ordinal\":1,"
                + "\"sponsorName\":\"王老师\",\"sponsorTime\":" + System.currentTimeMillis() / 1000 + "}");
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.iv_global_close) != null);
        Dialog popup = ShadowDialog.getLatestDialog();
        ImageView close = popup.findViewById(R.id.iv_global_close);
        assertTrue(popup.isShowing() && close.getDrawable() != null);
        // a finger on the close's middle, in the popup's window
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        // getLocationInWindow gives coordinates inside the popup's own window, matching the decor
        // view that receives the events below.
        int[] at = new int[2];
        close.getLocationInWindow(at);
        View window = popup.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        // A DOWN then an UP at the centre of the close image, with the same time, make a tap.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + close.getWidth() / 2f, at[1] + close.getHeight() / 2f, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at[0] + close.getWidth() / 2f, at[1] + close.getHeight() / 2f, 0));
        // Idling the main looper runs the posted click handling before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(popup.isShowing());
    }

    /** The home of a signed-in user, with what its start asked of the server answered. */
    private static ActivityController<JiaoChangActivity> home(String phone) throws Exception {
        // Signs in, starts the home screen, waits for its startup requests and dismisses any
        // prompt it showed.
        login(phone);
        ActivityController<JiaoChangActivity> home = Robolectric.buildActivity(JiaoChangActivity.class).setup();
        Backend.waitFor(() -> HttpRequestUtils.apiBlockingQueue.isEmpty());
        WarningDialog.dismiss();
        return home;
    }

    /**
     * Returns false, rather than throwing, when there is no dialog or no content view.
     */
    private static boolean showsTeachersNotice() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView content = dialog == null ? null : dialog.findViewById(R.id.btv_content);
        return content != null && dialog.isShowing() && "老师角色不能发起歌曲点评".equals(content.getText().toString());
    }

    @Test
    public void aRunningHomeTakesANewIntentsTabAndLoginAction() throws Exception {
        ActivityController<JiaoChangActivity> home = home("13900000002");
        // newIntent on the running screen asks for the message tab and carries a login action with
        // a song link.
        home.newIntent(new Intent(RuntimeEnvironment.getApplication(), JiaoChangActivity.class)
                .putExtra(JiaoChangActivity.CURRENT_INDEX_KEY, JiaoChangActivity.mIndexMessage)
                .putExtra(IntentConstant.IntentKey_login_action, new LoginCompleteAction("http://example.com/song.mp3")));
        // The account is a teacher, so the action is expected to end in the notice that teachers
        // cannot start a song review.
        Backend.waitFor(NotifyJobsTest::showsTeachersNotice);
        // The tab request is applied too: the current fragment flag becomes the message fragment's
        // tag.
        assertEquals(MessageFragment.TAG, home.get().mCurrentFragmentFlag);
    }

    @Test
    public void aTeacherAskedForAReviewByAnotherAppIsToldTeachersCannot() throws Exception {
        home("13900000002");
        // Binds JCEntranceService and wraps its binder as the AIDL interface another app would
        // call.
        AIJiaoChang remote = AIJiaoChang.Stub.asInterface(Robolectric.setupService(JCEntranceService.class).onBind(new Intent()));
        Throwable[] thrown = new Throwable[1];
        // a binder thread: no looper
        Thread binder = new Thread(() -> {
            try {
                remote.toQA("http://example.com/song.mp3");
            } catch (Throwable e) {
                thrown[0] = e;
            }
        });
        binder.start();
        binder.join();
        // The remote call made on a thread without a looper must not throw.
        assertEquals(null, thrown[0]);
        // The notice is still shown on the main thread after the call.
        Backend.waitFor(NotifyJobsTest::showsTeachersNotice);
    }
}
