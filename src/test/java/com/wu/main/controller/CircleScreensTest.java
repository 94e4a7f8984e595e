/*
 * Robolectric tests that open the circle, album, share and notice screens, then check one text
 * limit and two layout rules. The first test builds one Intent per screen with the extras that
 * screen reads, launches each in turn and gathers every failure into a single message. It then
 * mounts the circle and message fragments in a bare host Activity. Each test first calls
 * CircleJobsTest.login with the same number. The helper on() runs the main looper for one frame
 * before it reads a view's on-screen rectangle, so positions are taken after layout.
 */
package com.wu.main.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.wu.main.R;
import com.wu.main.controller.activities.NotifyActivity;
import com.wu.main.controller.activities.NotifyDetailActivity;
import com.wu.main.controller.activities.album.AlbumListActivity;
import com.wu.main.controller.activities.album.AlbumSelectActivity;
import com.wu.main.controller.activities.album.PhotoCompressActivity;
import com.wu.main.controller.activities.album.PhotoOriginalActivity;
import com.wu.main.controller.activities.album.PhotoTrimActivity;
import com.wu.main.controller.activities.circle.CircleCreateFeedActivity;
import com.wu.main.controller.activities.circle.MessageListActivity;
import com.wu.main.controller.activities.circle.PraiseListActivity;
import com.wu.main.controller.activities.circle.TrendsDetailActivity;
import com.wu.main.controller.activities.circle.UserActivity;
import com.wu.main.controller.activities.circle.photo.PhotoDetailsActivity;
import com.wu.main.controller.activities.circle.photo.PhotoDetailsWithTextActivity;
import com.wu.main.controller.activities.notice.NoticeActivity;
import com.wu.main.controller.activities.share.DetectionHomeShareCreateImageAc;
import com.wu.main.controller.activities.share.DetectionShareCreateImageActivity;
import com.wu.main.controller.activities.share.PracticeShareCircleCreateImageAc;
import com.wu.main.controller.activities.share.PracticeSharePlatformCreateImageAc;
import com.wu.main.controller.activities.share.ShareActivity;
import com.wu.main.controller.activities.share.SinaShareEditActivity;
import com.wu.main.controller.fragments.CircleFragment;
import com.wu.main.controller.fragments.MessageFragment;
import com.wu.main.entity.course.CourseBreathPractiseResult;
import com.wu.main.model.info.ShareInfo;
import com.wu.main.model.info.course.TrainHistoryResultModel;
import com.wu.main.model.info.user.history.BreathTest;
import com.wu.main.model.info.circle.TrendInfo;
import com.wu.main.model.info.share.DetectionResultShareInfo;
import com.wu.main.model.info.share.ResultShareInfo;
import com.wu.main.model.info.share.ShareType;
import com.wu.main.model.info.share.detection.GamutCheckResultShareInfo;
import com.wu.main.model.info.share.practice.BasePracticeResultShareInfo;
import com.wu.main.tools.haochang.photo.PhotoInfo;
import com.wu.main.tools.haochang.photo.PhotoUpImageItem;

import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class CircleScreensTest {

    /**
     * Every screen is launched even if an earlier one throws, so one run reports all broken
     * screens rather than the first.
     */
    @Test
    public void everyCircleAlbumShareAndNotifyScreenOpens() throws Exception {
        CircleJobsTest.login("13900000004");
        Context c = RuntimeEnvironment.getApplication();
        ArrayList<TrendInfo> trends = new ArrayList<>();
        // One trend with feedId f1 and a one-entry pictureList; the photo screens below get
        // position 0 of this list.
        trends.add(new TrendInfo(new JSONObject("{\"feedId\":\"f1\",\"message\":\"hi\",\"pictureList\":[\"a.png\"]}")));
        ArrayList<PhotoInfo> photos = new ArrayList<>();
        // The path points to no file, so the compress and trim screens open with a missing image.
        photos.add(new PhotoInfo("", "/nonexistent/a.jpg"));
        GamutCheckResultShareInfo gamut = new GamutCheckResultShareInfo("1", false, "C3-C5", false, "", 60, 48);
        BasePracticeResultShareInfo practice = new BasePracticeResultShareInfo(1, 3, 80, "", 0, "气息练习",
                new BreathTest(10, 60, 80, new ArrayList<CourseBreathPractiseResult>()), new ArrayList<TrainHistoryResultModel>(), "");
        DetectionResultShareInfo home = new DetectionResultShareInfo(3, 3, 3, "", "", "小明");
        // Each Intent names its Activity through its component, and the loop below reads the class
        // back from it, so a screen is added by adding one entry here with the extras it needs.
        Intent[] intents = {
                new Intent(c, NotifyActivity.class),
                new Intent(c, NotifyDetailActivity.class).putExtra("message", "你好").putExtra("createTime", 1L).putExtra("id", 1L),
                new Intent(c, AlbumListActivity.class),
                new Intent(c, AlbumSelectActivity.class),
                new Intent(c, PhotoCompressActivity.class).putExtra("photo_info", photos.get(0)),
                new Intent(c, PhotoOriginalActivity.class).putExtra("position", 0).putParcelableArrayListExtra("image_list", PhotoUpImageItem.getPhotoList(photos)),
                new Intent(c, PhotoTrimActivity.class).putExtra("photo_info", photos.get(0)),
                new Intent(c, CircleCreateFeedActivity.class),
                new Intent(c, MessageListActivity.class),
                new Intent(c, PraiseListActivity.class).putExtra("feedId", "f1"),
                new Intent(c, TrendsDetailActivity.class).putExtra("feedId", "f1"),
                new Intent(c, UserActivity.class),
                new Intent(c, PhotoDetailsActivity.class).putExtra("position", 0).putParcelableArrayListExtra("list", trends),
                new Intent(c, PhotoDetailsWithTextActivity.class).putExtra("position", 0).putParcelableArrayListExtra("list", trends),
                new Intent(c, NoticeActivity.class),
                new Intent(c, ShareActivity.class).putExtra(ShareActivity.PARAM_SHARE_INFO, new ResultShareInfo(gamut, ShareType.Gamut)),
                new Intent(c, SinaShareEditActivity.class).putExtra(SinaShareEditActivity.SHARE_INFO, new ShareInfo(new JSONObject("{\"title\":\"t\",\"content\":\"c\",\"shareUrl\":\"u\"}"))),
                new Intent(c, DetectionShareCreateImageActivity.class).putExtra("checkResultShareInfo", gamut).putExtra("shareImagePath", "/tmp/s1.jpg"),
                new Intent(c, DetectionHomeShareCreateImageAc.class).putExtra("checkResultShareInfo", home).putExtra("shareImagePath", "/tmp/s2.jpg"),
                new Intent(c, PracticeShareCircleCreateImageAc.class).putExtra("checkResultShareInfo", practice).putExtra("shareImagePath", "/tmp/s3.jpg"),
                new Intent(c, PracticeSharePlatformCreateImageAc.class).putExtra("checkResultShareInfo", practice).putExtra("shareImagePath", "/tmp/s4.jpg"),
        };
        // Failures are appended as "class: exception" lines; an empty builder means every screen
        // set up.
        StringBuilder failed = new StringBuilder();
        for (Intent intent : intents) {
            String name = intent.getComponent().getClassName();
            try {
                // setup() drives the Activity through create, start, resume and visible, so errors
                // in any of these lifecycle steps are caught here.
                Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup();
            } catch (Throwable e) {
                failed.append(name).append(": ").append(e).append('\n');
                e.printStackTrace(System.out);
            }
        }
        // Comparing with "" makes the failure message the full list of broken screens.
        assertEquals("", failed.toString());

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CircleFragment circle = new CircleFragment();
        // The platform FragmentManager is used and commitNow() attaches both fragments at once,
        // before onTabClick is called.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, circle).add(android.R.id.content, new MessageFragment()).commitNow();
        circle.onTabClick(1);
        // Runs any transactions queued by the tab click, so errors they raise surface inside this
        // test.
        host.getFragmentManager().executePendingTransactions();
    }

    @Test
    public void weiboShareTextOverItsLimitIsCut() throws Exception {
        CircleJobsTest.login("13900000004");
        // A char array starts as 150 NUL characters; replacing them gives a 150-character string.
        String content = new String(new char[150]).replace('\0', '长');
        Activity edit = Robolectric.buildActivity(SinaShareEditActivity.class, new Intent().putExtra(SinaShareEditActivity.SHARE_INFO,
                new ShareInfo(new JSONObject().put("title", "t").put("content", content).put("shareUrl", "u")))).setup().get();
        // The edit field holds exactly COMMENT_MAX_COUNT characters, so the longer content was
        // cut; the test shows cutting only while that limit is below 150.
        assertEquals(SinaShareEditActivity.COMMENT_MAX_COUNT, ((TextView) edit.findViewById(R.id.content_edit_tv)).length());
    }

    /** Where the view lies on the screen once laid out. */
    private static Rect on(View v) {
        // Advances the main looper by 16 ms, about one frame, so pending layout and posted work
        // run before the view is measured.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        Rect r = new Rect();
        // getGlobalVisibleRect returns false when no part of the view is visible, so a hidden view
        // fails here instead of yielding an empty rectangle.
        assertTrue(v.getGlobalVisibleRect(r));
        return r;
    }

    @Test
    public void theCirclesPostButtonLiesAtItsTitlesRightEndAndTheCommentBoxAtTheDetailsFoot() throws Exception {
        CircleJobsTest.login("13900000004");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CircleFragment circle = new CircleFragment();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, circle).commitNow();
        View title = circle.getView().findViewById(R.id.title_view);
        // The right-hand text area ends exactly at the title bar's right edge.
        assertEquals(on(title).right, on(title.findViewById(R.id.right_text_layout)).right);
        assertTrue(on(title.findViewById(R.id.right_text_layout)).left > on(title).centerX()); // not stretched over the title
        assertEquals(View.GONE, title.findViewById(R.id.left_icon_layout).getVisibility()); // no back out of the main screen

        Activity detail = Robolectric.buildActivity(TrendsDetailActivity.class, new Intent().putExtra("feedId", "f1")).setup().get();
        View screen = detail.getWindow().getDecorView();
        // Ints are compared through the double overload with a tolerance of 8 px: with the window
        // bottom at 800, a bottom of 795 passes and 790 fails.
        assertEquals(on(screen).bottom, on(detail.findViewById(R.id.comment_edit)).bottom, 8);
        assertEquals(on(screen).bottom, on(detail.findViewById(R.id.complete_btn)).bottom, 8);
    }
}
