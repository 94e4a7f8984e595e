/*
 * Robolectric tests that drive the circle (feed) screens and data classes against one backend
 * shared by all tests. They cover posting feeds with and without photos, comments and praise,
 * notifications, sharing results, picking, compressing and trimming photos, paging, following and
 * blocking. Each test logs in first, acts through real screens or data-class calls, and then waits
 * with Backend.waitFor, because every request answers asynchronously. Because the backend keeps
 * data between tests, each test finds its own feeds by a message text no other test uses. A test
 * that changes a relation between two users undoes it before it ends. The helpers open activities
 * from intents, send real touch events to windows, and look up views that are laid out and
 * visible.
 */
package com.wu.main.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore.Images.Media;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravoza.haochang.widget.listview.PullToRefresh.PullToRefreshListView;
import com.wu.main.R;
import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.controller.activities.NotifyActivity;
import com.wu.main.controller.activities.album.AlbumListActivity;
import com.wu.main.controller.activities.album.AlbumSelectActivity;
import com.wu.main.controller.activities.NotifyDetailActivity;
import com.wu.main.controller.activities.circle.CircleCreateFeedActivity;
import com.wu.main.controller.activities.circle.MessageListActivity;
import com.wu.main.controller.activities.circle.TrendsDetailActivity;
import com.wu.main.controller.activities.share.ShareActivity;
import com.wu.main.controller.activities.user.FansListActivity;
import com.wu.main.controller.activities.user.UserProfileActivity;
import com.wu.main.controller.activities.user.UserSeekActivity;
import com.wu.main.controller.fragments.CircleFragment;
import com.wu.main.entity.NotifyInfo;
import com.wu.main.model.data.NotifyData;
import com.wu.main.model.data.RemindData;
import com.wu.main.model.data.ask.QAData;
import com.wu.main.model.info.ask.QAInfo;
import com.wu.main.model.data.circle.CircleData;
import com.wu.main.model.data.circle.CreateFeedData;
import com.wu.main.model.data.user.UserData;
import com.wu.main.controller.fragments.circle.FollowTrendsFragment;
import com.wu.main.controller.fragments.circle.PlazaTrendsFragment;
import com.wu.main.model.info.circle.DetailCommentInfo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.wu.main.model.info.circle.FeedInfo;
import com.wu.main.model.info.circle.NewsInfo;
import com.wu.main.model.info.share.ResultShareInfo;
import com.wu.main.model.info.share.ShareType;
import com.wu.main.model.info.share.detection.GamutCheckResultShareInfo;
import com.wu.main.testing.Backend;
import com.wu.main.tools.haochang.http.request.HttpRequestUtils;
import com.wu.main.tools.haochang.photo.PhotoCompressManager;
import com.wu.main.tools.haochang.photo.PhotoInfo;
import com.wu.main.tools.thirdparty.qq_sina_wechat.PlatformInfo;
import com.wu.main.tools.thirdparty.qq_sina_wechat.PlatformType;
import com.wu.main.tools.thirdparty.qq_sina_wechat.sina.ShareUiShell;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Activities, dialogs, toasts and the main looper are simulated by Robolectric in the JVM, so
 * results between activities and frames of time must be driven by hand, as the helpers below do.
 */
@RunWith(RobolectricTestRunner.class)
public class CircleJobsTest {

    /**
     * Logs in with a phone number and the captcha the stand-in issued, as the login screen does.
     */
    static void login(String phone) throws Exception {
        Backend.login(phone);
    }

    /**
     * A plain activity that setup() takes through create, start and resume; it serves as the
     * Context for data classes and as a launcher whose started intents the tests read back.
     */
    private static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static <T extends Activity> T open(Class<T> c, Intent intent) {
        // setClass replaces any component already in the intent, so the given class is the one
        // built; setup() runs the lifecycle up to a resumed, visible screen before it is returned.
        return Robolectric.buildActivity(c, intent.setClass(RuntimeEnvironment.getApplication(), c)).setup().get();
    }

    private static String toast() {
        // Reads the text of the latest toast's custom view through R.id.btv_content; with no toast
        // shown yet getLatestToast() is null and this throws, which is why most callers first wait
        // for a toast to exist.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.btv_content)).getText().toString();
    }

    /** The feeds CircleData lists, plaza (0) or follow (1). */
    private static List<FeedInfo> feeds(int isFollow) throws Exception {
        // out and done are final locals the anonymous listener writes to; done is a one-element
        // array because a captured local cannot be reassigned.
        final List<FeedInfo> out = new ArrayList<>();
        final boolean[] done = new boolean[1];
        // done is set on both success and failure, so a failed load returns an empty list instead
        // of waiting forever.
        new CircleData(host()).loadCircleData(0, isFollow, false, new CircleData.ILoadCircleListener() {
            @Override
            public void onSuccess(ArrayList<FeedInfo> list) {
                out.addAll(list);
                done[0] = true;
            }

            @Override
            public void onFailed(String errMsg) {
                done[0] = true;
            }
        });
        Backend.waitFor(() -> done[0]);
        return out;
    }

    /**
     * Compares messages exactly against the single list one feeds call returns, and gives null
     * when no feed matches, which the deletion tests assert on.
     */
    private static FeedInfo feed(int isFollow, String message) throws Exception {
        for (FeedInfo f : feeds(isFollow)) {
            if (message.equals(f.getFeed().getMessage())) {
                return f;
            }
        }
        return null;
    }

    /** Posts a feed from the create screen as the user does: type, then the title's send button. */
    private static CircleCreateFeedActivity post(String text, PhotoInfo photo) {
        // photo may be null for a text-only post; the screen is returned still open, so a test can
        // tap send a second time.
        CircleCreateFeedActivity a = open(CircleCreateFeedActivity.class, new Intent().putExtra("photoInfo", photo));
        ((EditText) a.findViewById(R.id.text)).setText(text);
        // right_tv is the title bar's send button; the post itself runs asynchronously, so callers
        // wait for the result toast.
        a.findViewById(R.id.right_tv).performClick();
        return a;
    }

    @Test
    public void aFeedWithTextAndPhotoIsUploadedPostedAndListedInPlazaAndFollow() throws Exception {
        login("13900000004");
        File jpg = jpeg();
        // The compressed path is set to the original file, so the post uploads these JPEG bytes
        // without compressing them first.
        PhotoInfo photo = new PhotoInfo("", jpg.getPath());
        photo.setCompressPhotoPath(jpg.getPath());
        post("第一条带图动态", photo);
        // Any toast ends the wait; its text is then checked separately, so a failure toast makes
        // the assertion fail rather than the wait hang.
        Backend.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("发布成功", toast());

        FeedInfo plaza = feed(0, "第一条带图动态");
        assertEquals("10004", plaza.getUser().getUserId());
        assertEquals(1, plaza.getFeed().getPictureList().size());
        // The picture list holds keys the backend serves under /file/; the fetched body must start
        // with the expected prefix, which shows that image bytes were stored.
        assertTrue(Backend.get("/file/" + plaza.getFeed().getPictureList().get(0)).startsWith("\ufffd\ufffd"));
        // The same feed must also appear in the follow list (1), which includes the poster's own
        // feeds.
        assertTrue(feed(1, "第一条带图动态") != null);
    }

    private static File jpeg() throws Exception {
        // Writes a real 40x30 JPEG at quality 90 to a temp file; try-with-resources closes the
        // stream before the path is handed on.
        File jpg = File.createTempFile("feed", ".jpg");
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return jpg;
    }

    /**
     * Opens a new feed's detail once it has loaded: its text, its first comment page and its praise
     * list (both empty, so their rows hide; an answer of theirs arriving later would undo a comment
     * or praise made before it).
     */
    private static TrendsDetailActivity detail(String feedId, String message) throws Exception {
        TrendsDetailActivity d = open(TrendsDetailActivity.class, new Intent().putExtra("feedId", feedId));
        TextView content = d.findViewById(R.id.trends_content_tv);
        Backend.waitFor(() -> message.equals(content.getText().toString()) && d.findViewById(R.id.subtitle_layout).getVisibility() == View.GONE
                && d.findViewById(R.id.praise_list_layout).getVisibility() == View.GONE);
        return d;
    }

    /** Waits for the list's adapter to hold n rows (header and footer rows not counted). */
    private static void rows(ListView list, int n) throws Exception {
        // getAdapter() is checked first because the list has no adapter until its screen sets one.
        Backend.waitFor(() -> list.getAdapter() != null && rows(list) == n);
    }

    private static int rows(ListView list) {
        // HeaderViewListAdapter counts headers and footers too; for example, an adapter count of
        // 21 with one header and no footer gives 20 rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void commentAndPraiseOnAFeedShowInItsAuthorsNews() throws Exception {
        login("13900000004");
        post("求大家指点高音", null);
        Backend.waitFor(() -> ShadowToast.getLatestToast() != null);
        // Only the new feed's id is kept; the detail screen takes it as its feedId extra.
        String feedId = feed(0, "求大家指点高音").getFeed().getFeedId();

        // Switching user here means the comment and praise below come from a second account, so
        // they show up as news for the author.
        login("13900000005");
        TrendsDetailActivity detail = detail(feedId, "求大家指点高音");
        ((EditText) detail.findViewById(R.id.comment_edit)).setText("先练气息");
        detail.findViewById(R.id.complete_btn).performClick();
        Backend.waitFor(() -> ShadowToast.getLatestToast() != null && "评论成功".equals(toast()));
        // The praise is sent after the comment toast, so the two requests do not overlap.
        detail.findViewById(R.id.praise_layout).performClick();
        Backend.waitFor(() -> detail.findViewById(R.id.praise_list_layout).getVisibility() == android.view.View.VISIBLE);

        login("13900000004");
        // Waits for the author's stored remind count under RemindData.COMMENTS to read 2; 0 is the
        // default returned while the value is unset.
        Backend.waitFor(() -> com.wu.main.app.utils.xmlHelper.HelperUtils.getHelperUserInstance().getIValue(RemindData.COMMENTS, 0) == 2);
        MessageListActivity news = open(MessageListActivity.class, new Intent());
        ListView list = news.findViewById(R.id.list_view);
        rows(list, 2);
        // The praise, made last, is expected at row 0 and the comment at row 1; newType reads 3
        // for the praise and 1 for the comment.
        NewsInfo praised = (NewsInfo) list.getAdapter().getItem(0), commented = (NewsInfo) list.getAdapter().getItem(1);
        // by id: a nickname is the shared backend's state that other tests may change
        assertEquals("10005 3 求大家指点高音", praised.getUser().getUserId() + " " + praised.getNewType() + " " + praised.getFeed().getMessage());
        assertEquals("10005 1 先练气息", commented.getUser().getUserId() + " " + commented.getNewType() + " " + commented.getComment().getMessage());
        // Opening the news screen should reset the count; the default of -1 keeps an unset value
        // apart from the 0 being waited for.
        Backend.waitFor(() -> com.wu.main.app.utils.xmlHelper.HelperUtils.getHelperUserInstance().getIValue(RemindData.COMMENTS, -1) == 0);
    }

    @Test
    public void aNotificationIsListedOpenedAndDeleted() throws Exception {
        login("13900000005");
        final String[] id = new String[1];
        // The wait below ends only after onSuccess has stored the new question's id.
        new QAData(host()).submitQuestion(null, 1, 1, "高音上不去怎么办", null, 0, null, new QAData.IResult() {
            @Override
            public void onSuccess(QAInfo info) {
                id[0] = info.getQuestionId();
            }

            @Override
            public void onFailed(int errno, String errorMsg, boolean isHandle) {
            }
        });
        Backend.waitFor(() -> id[0] != null);
        // Runs the backend's payment path for this question for user 10005; the notification
        // asserted below comes from it.
        Backend.get("/dev/pay?userId=10005&payType=1&itemId=" + id[0]);

        NotifyActivity notify = open(NotifyActivity.class, new Intent());
        // PullToRefreshListView wraps a ListView; getRefreshableView returns that inner list,
        // whose headers and adapter the checks use.
        ListView list = ((PullToRefreshListView) notify.findViewById(R.id.ptrList)).getRefreshableView();
        rows(list, 1);
        // Adapter positions include headers, so the first notification row sits at
        // getHeaderViewsCount().
        NotifyInfo info = (NotifyInfo) list.getAdapter().getItem(list.getHeaderViewsCount());
        assertEquals("你的提问已支付成功，等待老师回答", info.getMessage());
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        // The tap only records a started intent; it is read back here, and its message extra must
        // equal the row's.
        Intent opened = Shadows.shadowOf(notify).getNextStartedActivity();
        assertEquals(info.getMessage(), opened.getStringExtra("message"));

        // The detail is built from the very intent the list started, so it receives the same
        // extras.
        ActivityController<NotifyDetailActivity> detail = Robolectric.buildActivity(NotifyDetailActivity.class, opened).setup();
        detail.get().findViewById(R.id.right_tv).performClick();
        // button3 is the AlertDialog's neutral button, which this delete dialog uses to confirm.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button3).performClick();
        // Robolectric does not pass results between activities by itself; receiveResult gives the
        // list the detail's result as onActivityResult would, keyed by the original intent.
        Shadows.shadowOf(notify).receiveResult(opened, Activity.RESULT_OK, Shadows.shadowOf(detail.get()).getResultIntent());
        rows(list, 0);
        final List<NotifyInfo> left = new ArrayList<>();
        final boolean[] done = new boolean[1];
        // A fresh request checks the backend itself, not just the list; rows are collected only in
        // onSuccess, while done is set in onFinish.
        NotifyData.requestNotify(host(), false, new NotifyData.IOnRequestNotifyListener() {
            @Override
            public void onSuccess(List<NotifyInfo> l) {
                left.addAll(l);
            }

            @Override
            public void onFinish() {
                done[0] = true;
            }
        });
        Backend.waitFor(() -> done[0]);
        assertEquals(0, left.size());
    }

    @Test
    public void aResultSharedToQqBuildsItsPageAndIsReportedSent() throws Exception {
        login("13900000004");
        GamutCheckResultShareInfo gamut = new GamutCheckResultShareInfo("c1", true, "C3-C5", false, "", 60, 48);
        ShareActivity share = open(ShareActivity.class, new Intent().putExtra(ShareActivity.PARAM_SHARE_INFO, new ResultShareInfo(gamut, ShareType.Gamut)));
        GridView grid = share.findViewById(R.id.ngv_gridview);
        // The link share puts the page's URL on the clipboard; the wait ends once the clipboard
        // has text.
        click(grid, PlatformType.LINK);
        ClipboardManager clip = (ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE);
        Backend.waitFor(() -> clip.getText() != null);
        String url = clip.getText().toString();
        // Only the part of the URL from /static/ onward is fetched, dropping scheme and host,
        // because Backend.get takes a path; the page must contain the expected title text.
        assertTrue(Backend.get(url.substring(url.indexOf("/static/"))).contains("音域检测"));

        share = open(ShareActivity.class, new Intent().putExtra(ShareActivity.PARAM_SHARE_INFO, new ResultShareInfo(gamut, ShareType.Gamut)));
        click((GridView) share.findViewById(R.id.ngv_gridview), PlatformType.QQ);
        final ShadowActivity shadow = Shadows.shadowOf(share);
        final Intent[] shell = new Intent[1];
        // The assignment inside the condition stores the started intent the first time one
        // appears; getNextStartedActivity consumes it, so it could not be read a second time.
        Backend.waitFor(() -> (shell[0] = shadow.getNextStartedActivity()) != null);
        ShareUiShell ui = Robolectric.buildActivity(ShareUiShell.class, shell[0]).setup().get();
        ShadowActivity.IntentForResult qq = Shadows.shadowOf(ui).getNextStartedActivityForResult(); // the QQ client, which answers sent
        // The client activity is built from the intent the shell asked a result for; its result
        // code and intent are then handed back to the shell.
        Activity client = Robolectric.buildActivity(com.tencent.connect.common.AssistActivity.class, qq.intent).setup().get();
        Shadows.shadowOf(ui).receiveResult(qq.intent, Shadows.shadowOf(client).getResultCode(), Shadows.shadowOf(client).getResultIntent());
        Backend.waitFor(() -> ShadowToast.getLatestToast() != null && "分享成功".equals(toast()));
        assertTrue(ui.isFinishing()); // the shell closes with the client's answer
    }

    @Test
    public void aResultSharedToTheCircleIsPostedAsAnImageWithItsCheck() throws Exception {
        login("13900000003");
        GamutCheckResultShareInfo gamut = new GamutCheckResultShareInfo("c2", true, "C3-C5", false, "", 60, 48);
        ShareActivity share = open(ShareActivity.class, new Intent().putExtra(ShareActivity.PARAM_SHARE_INFO, new ResultShareInfo(gamut, ShareType.Gamut)));
        // The circle target does not post directly: the share screen first starts another screen,
        // and that one draws the image.
        click((GridView) share.findViewById(R.id.ngv_gridview), PlatformType.CIRCLE);
        next(share); // draws the share image from the result
        Intent[] toPost = new Intent[1];
        Backend.waitFor(() -> { // frames pass: the image is drawn once its page is laid out
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            return (toPost[0] = Shadows.shadowOf(share).getNextStartedActivity()) != null;
        });
        // The drawn image reaches the post screen as the photoInfo extra; a non-empty file shows
        // the drawing finished.
        PhotoInfo image = toPost[0].getParcelableExtra("photoInfo");
        assertTrue(new File(image.getPhotoPath()).length() > 0);
        // The post screen is opened from the exact intent the share flow started, so it carries
        // the drawn image.
        CircleCreateFeedActivity post = (CircleCreateFeedActivity) CoursesScreensTest.open(toPost[0]);
        ((EditText) post.findViewById(R.id.text)).setText("我的音域");
        post.findViewById(R.id.right_tv).performClick();
        Backend.waitFor(() -> ShadowToast.getLatestToast() != null && "发布成功".equals(toast()));
        FeedInfo posted = feed(0, "我的音域");
        assertEquals("1 1", posted.getFeed().getPictureList().size() + " " + posted.getFeed().getSharePointType()); // a check's share point
    }

    /**
     * Matches the platform by type rather than by position, because the grid's order comes from
     * its adapter; the index is passed as both position and id.
     */
    private static void click(GridView grid, PlatformType type) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((PlatformInfo) grid.getAdapter().getItem(i)).getType() == type) {
                grid.performItemClick(null, i, i);
                return;
            }
        }
        // A missing platform fails the test with the type's name instead of clicking nothing.
        throw new AssertionError("no " + type);
    }

    @Test
    public void anEmptyFeedIsRefusedAndAPhotoOverOneMegabyteFailsThePost() throws Exception {
        login("13900000005");
        // The feed count is taken first, so the failed post below can be shown to add nothing.
        int before = feeds(0).size();
        // Whitespace-only text with no photo is refused at once with a toast, so its text is read
        // without waiting.
        post("  ", null);
        assertEquals("请输入内容或添加图片", toast());
        File big = File.createTempFile("big", ".jpg");
        try (FileOutputStream out = new FileOutputStream(big)) {
            // Writes 1024 * 1024 + 1 bytes of zeros, one byte over a megabyte; they are not a real
            // JPEG, and the compressed path points at them, so they are sent as they are.
            out.write(new byte[1024 * 1024 + 1]);
        }
        PhotoInfo photo = new PhotoInfo("", big.getPath());
        photo.setCompressPhotoPath(big.getPath());
        post("太大的图", photo);
        // Waits on the toast text itself, because an earlier toast from this test may still be the
        // latest one.
        Backend.waitFor(() -> "发布失败".equals(toast()));
        assertEquals(before, feeds(0).size());
    }

    @Test
    public void aSecondTapOnSendAfterThePostPostsTheFeedOnce() throws Exception {
        login("13900000004");
        CircleCreateFeedActivity a = post("只发一次", null);
        Backend.waitFor(() -> ShadowToast.getLatestToast() != null);
        a.findViewById(R.id.right_tv).performClick(); // in the two seconds before the screen closes
        int n = 0;
        // Counts every feed on the page with this message; a second post from the repeated tap
        // would make the count 2.
        for (FeedInfo f : feeds(0)) {
            n += "只发一次".equals(f.getFeed().getMessage()) ? 1 : 0;
        }
        assertEquals(1, n);
    }

    @Test
    public void aDeletedFeedClosesItsDetailAndAnEmptyCommentIsNotSent() throws Exception {
        login("13900000004");
        post("马上删除", null);
        Backend.waitFor(() -> ShadowToast.getLatestToast() != null);
        String feedId = feed(0, "马上删除").getFeed().getFeedId();
        TrendsDetailActivity detail = detail(feedId, "马上删除");
        // With the comment box empty, a dialog (not a toast) shows the refusal, and it shows
        // without any request.
        detail.findViewById(R.id.complete_btn).performClick();
        assertEquals("请输入评论内容", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.btv_content)).getText().toString());

        final boolean[] deleted = new boolean[1];
        // deleteTrends reports through a callback with a boolean; done turns true only when the
        // deletion succeeds.
        new CircleData(host()).deleteTrends(ok -> deleted[0] = ok, feedId);
        Backend.waitFor(() -> deleted[0]);
        assertEquals(null, feed(0, "马上删除"));
        TrendsDetailActivity gone = open(TrendsDetailActivity.class, new Intent().putExtra("feedId", feedId));
        Backend.waitFor(() -> shown("该动态已被删除") != null); // a loading dialog of the other two requests may open after it
        // button1 is the dialog's positive button; pressing it must finish the detail screen.
        shown("该动态已被删除").findViewById(android.R.id.button1).performClick();
        assertTrue(gone.isFinishing());
    }

    /** The detail screen's comment list, its first comment row (after the header and the adapter's empty row). */
    private static int firstComment(ListView list) {
        // For example, with one header the first comment is at position 2, because the adapter
        // keeps its empty row at position 1.
        return list.getHeaderViewsCount() + 1;
    }

    @Test
    public void aCommentIsPraisedFromItsRowAndStaysPraised() throws Exception {
        login("13900000004");
        post("点赞评论", null);
        Backend.waitFor(() -> ShadowToast.getLatestToast() != null);
        String feedId = feed(0, "点赞评论").getFeed().getFeedId();
        TrendsDetailActivity detail = detail(feedId, "点赞评论");
        ((EditText) detail.findViewById(R.id.comment_edit)).setText("自己顶一下");
        detail.findViewById(R.id.complete_btn).performClick();
        ListView list = ((PullToRefreshListView) detail.findViewById(R.id.list_view)).getRefreshableView();
        // Two rows are expected after the comment, the adapter's empty row and the new comment, so
        // the comment has arrived before it is praised.
        rows(list, 2);
        // Asks the adapter for a fresh row bound to the first comment, with no convertView; the
        // tap and the count check both work on that row.
        View row = list.getAdapter().getView(firstComment(list), null, list);
        row.findViewById(R.id.praise_layout).performClick();
        TextView count = row.findViewById(R.id.praise_count_tv);
        Backend.waitFor(() -> "1".equals(count.getText().toString()) && count.getVisibility() == View.VISIBLE);

        // Reopening the detail loads the comment from the backend again, so praise count 1 and the
        // praised flag prove the praise was saved.
        ListView again = ((PullToRefreshListView) open(TrendsDetailActivity.class, new Intent().putExtra("feedId", feedId)).findViewById(R.id.list_view)).getRefreshableView();
        rows(again, 2);
        DetailCommentInfo comment = (DetailCommentInfo) again.getAdapter().getItem(firstComment(again));
        assertEquals("自己顶一下 1 true", comment.getComment().getMessage() + " " + comment.getComment().getPraise() + " " + comment.getComment().IsPraise());
    }

    /** The dialog showing this text, or null (the latest dialog may be another request's loading one). */
    private static android.app.Dialog shown(String text) {
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            // Only showing dialogs are checked; findViewById gives null for those without
            // btv_content, so they are skipped.
            TextView t = d.isShowing() ? d.findViewById(R.id.btv_content) : null;
            if (t != null && text.equals(t.getText().toString())) {
                return d;
            }
        }
        return null;
    }

    @Test
    public void aUserBlockedByTheAuthorCanNeitherCommentNorPraise() throws Exception {
        login("13900000003");
        post("体验课名额已满", null);
        Backend.waitFor(() -> ShadowToast.getLatestToast() != null);
        String feedId = feed(0, "体验课名额已满").getFeed().getFeedId();
        login("13900000005");
        // The detail is opened before the block, so the refusals below come from the backend's
        // answers, not from the data loaded when the screen opened.
        TrendsDetailActivity detail = detail(feedId, "体验课名额已满");
        login("13900000003");
        final boolean[] done = new boolean[1];
        new UserData(host()).addBlackList(ok -> done[0] = ok, "10005");
        Backend.waitFor(() -> done[0]);

        login("13900000005");
        ((EditText) detail.findViewById(R.id.comment_edit)).setText("老师好");
        detail.findViewById(R.id.complete_btn).performClick();
        Backend.waitFor(() -> shown("由于对方的设置，你不能评论") != null);
        detail.findViewById(R.id.praise_layout).performClick();
        Backend.waitFor(() -> shown("由于对方的设置，你不能点赞") != null);

        login("13900000003");
        // done is reset because the same flag is reused to wait for the unblock.
        done[0] = false;
        new UserData(host()).deleteBlackList(ok -> done[0] = ok, 10005); // leaves the pair as other tests find it
        Backend.waitFor(() -> done[0]);
    }

    @Test
    public void aPhotoPickedFromTheAlbumShowsOnThePostScreen() throws Exception {
        login("13900000004");
        // Marks external storage as mounted, which the media store insert and the compression
        // below rely on.
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        ContentValues media = new ContentValues();
        media.put(Media.DISPLAY_NAME, "album.jpg");
        media.put(Media.RELATIVE_PATH, "DCIM/Camera");
        android.net.Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, media);
        File file;
        // Reads the DATA column to learn the file path the media store gave the new entry; the
        // JPEG is then moved there so the album screens find a real file.
        try (android.database.Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[]{Media.DATA}, null, null, null)) {
            c.moveToFirst();
            file = new File(c.getString(0));
        }
        file.getParentFile().mkdirs();
        assertTrue(jpeg().renameTo(file)); // the photo itself, where the media store says it is

        CircleCreateFeedActivity create = open(CircleCreateFeedActivity.class, new Intent());
        GridView grid = create.findViewById(R.id.gv_at_view);
        // The first cell of the create screen's photo grid opens a dialog of sources; item 1 in
        // its state_list is the one that starts the album list.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.rootView).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.state_list)).performItemClick(null, 1, 1);
        Intent toAlbums = Shadows.shadowOf(create).getNextStartedActivity();
        AlbumListActivity albums = Robolectric.buildActivity(AlbumListActivity.class, toAlbums).setup().get();
        ListView buckets = albums.findViewById(R.id.listView);
        // Exactly one bucket is expected, the folder holding the single inserted photo.
        rows(buckets, 1);
        buckets.performItemClick(null, 0, 0);
        Intent toPhotos = Shadows.shadowOf(albums).getNextStartedActivity();
        AlbumSelectActivity select = Robolectric.buildActivity(AlbumSelectActivity.class, toPhotos).setup().get();
        GridView photos = select.findViewById(R.id.gridView);
        photos.getAdapter().getView(0, null, photos).findViewById(R.id.selectView).performClick();
        select.findViewById(R.id.tv_sure).performClick(); // 完成 at once: a compression under way keeps the screen until it ends
        Backend.waitFor(select::isFinishing);
        // Results go back up the chain in order, from the photo grid to the album list and from
        // there to the create screen, because each screen forwards the result it received.
        Shadows.shadowOf(albums).receiveResult(toPhotos, Activity.RESULT_OK, Shadows.shadowOf(select).getResultIntent());
        Shadows.shadowOf(create).receiveResult(toAlbums, Activity.RESULT_OK, Shadows.shadowOf(albums).getResultIntent());
        PhotoInfo shown = (PhotoInfo) grid.getAdapter().getItem(0);
        assertEquals(file.getPath(), shown.getPhotoPath());
        // The grid cell keeps the original path and also gets a compressed file that is not empty.
        assertTrue(new File(shown.getCompressPhotoPath()).length() > 0);
    }

    @Test
    public void aCompressionReportsOnTheMainThreadOnceThePhotoIsCompressed() throws Exception {
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        PhotoInfo photo = new PhotoInfo("", jpeg().getPath());
        String[] seen = new String[2]; // what each listener sees when it is called
        PhotoCompressManager manager = PhotoCompressManager.getInstance();
        // Each listener records what it sees only when it runs on the main looper; otherwise it
        // stores a marker string, so a call from another thread makes the assertion fail with a
        // readable value.
        manager.setPhotoCompressRemainingNumberListener(n -> seen[0] = Looper.myLooper() == Looper.getMainLooper() ? n + " " + photo.getState() + " " + photo.getCompressPhotoPath() : "off the main thread");
        manager.compressPhoto(photo, p -> seen[1] = Looper.myLooper() == Looper.getMainLooper() ? p.getState() + " " + p.getCompressPhotoPath() : "off the main thread");
        Backend.waitFor(() -> seen[0] != null && seen[1] != null);
        // PhotoCompressManager is a singleton shared across tests, so the remaining-count listener
        // is cleared to keep this test's lambda from running later.
        manager.setPhotoCompressRemainingNumberListener(null);
        assertTrue(new File(photo.getCompressPhotoPath()).length() > 0);
        // The remaining count must be 0, and the photo must already be marked compressed with its
        // path set when the count is reported.
        assertEquals("0 compressed " + photo.getCompressPhotoPath(), seen[0]);
        assertEquals("compressed " + photo.getCompressPhotoPath(), seen[1]);
    }

    @Test
    public void aPickedPhotoIsTrimmedToTheSquareOnTheScreen() throws Exception {
        login("13900000004");
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Activity trim = CoursesScreensTest.open(new Intent(RuntimeEnvironment.getApplication(),
                com.wu.main.controller.activities.album.PhotoTrimActivity.class).putExtra("photo_info", new PhotoInfo("", jpeg().getPath())));
        // Tapping the confirm text finishes the trim screen with RESULT_OK and the trimmed photo
        // as the result.
        touch(onScreen(trim.getWindow().getDecorView(), "选择"));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(trim).getResultCode());
        PhotoInfo trimmed = Shadows.shadowOf(trim).getResultIntent().getParcelableExtra("photo_info");
        android.graphics.BitmapFactory.Options size = new android.graphics.BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(trimmed.getCompressPhotoPath(), size);
        assertEquals("800x800", size.outWidth + "x" + size.outHeight); // the square's part of the screen, as the code scales it
    }

    /** Posts 21 feeds (a page and one), each the text and its number. */
    private static void postPageAndOne(String text) throws Exception {
        for (int i = 0; i < 21; i++) {
            final boolean[] done = new boolean[1];
            // setCreateFeed returns the data object, so postFeed chains onto it; each post must
            // answer before the next starts, and the messages run from text0 to text20.
            new CreateFeedData(host()).setCreateFeed((ok, trend, handled) -> done[0] = true).postFeed(text + i, null, 0, 0, "");
            Backend.waitFor(() -> done[0]);
        }
    }

    /** What a pull gesture on the list calls. */
    private static PullToRefreshBase.OnRefreshListener2 pulled(PullToRefreshListView ptr) throws Exception {
        // The widget keeps its pull listener in the private field mOnRefreshListener2; it is read
        // by reflection so a test can run a pull without a drag gesture, and renaming the field
        // would break this.
        java.lang.reflect.Field pulled = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        pulled.setAccessible(true);
        return (PullToRefreshBase.OnRefreshListener2) pulled.get(ptr);
    }

    @Test
    public void thePlazaLoadsItsNextPageFromTheLastFeedsTime() throws Exception {
        login("13900000005");
        postPageAndOne("翻页");
        Activity host = host();
        PlazaTrendsFragment plaza = new PlazaTrendsFragment();
        // commitNow attaches the fragment at once, so getView() is not null on the next line.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, plaza).commitNow();
        PullToRefreshListView ptr = plaza.getView().findViewById(R.id.list_view);
        ListView list = ptr.getRefreshableView();
        rows(list, 20);
        // A pull up asks for the next page; the wait ends once more than the first 20 rows are
        // listed.
        pulled(ptr).onPullUpToRefresh(ptr);
        Backend.waitFor(() -> rows(list) > 20);
        java.util.Set<String> ids = new java.util.HashSet<>(), messages = new java.util.HashSet<>();
        for (int i = list.getHeaderViewsCount(); i < list.getHeaderViewsCount() + rows(list); i++) {
            ids.add(((FeedInfo) list.getAdapter().getItem(i)).getFeed().getFeedId());
            messages.add(((FeedInfo) list.getAdapter().getItem(i)).getFeed().getMessage());
        }
        // As many distinct ids as rows means no feed repeats across the page boundary; of the 21
        // posts, 翻页0 is the oldest, so with 20 per page it can only appear on the second page.
        assertEquals(rows(list), ids.size()); // the next page starts after the last one shown
        assertTrue(messages.contains("翻页0"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi") // a phone's screen: a hint in two footer slots lay in the second, off the list
    public void theFollowedTabsEmptyHintStaysAfterPullsDown() throws Exception {
        // A fresh user follows nobody and has posted nothing, so the followed tab can only show
        // its empty hint.
        AccountJobsTest.newUser("13900000251", "新人甲"); // follows nobody, has posted nothing
        Activity host = host();
        CircleFragment circle = new CircleFragment();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, circle).commitNow();
        touch(onScreen(circle.getView(), "已关注"));
        // The followed tab is reached through its fragment tag, because the pull listener belongs
        // to that tab's list.
        View tab = circle.getChildFragmentManager().findFragmentByTag(FollowTrendsFragment.TAG).getView();
        PullToRefreshListView ptr = tab.findViewById(R.id.list_view);
        Backend.waitFor(() -> onScreen(tab, "关注的人还没有发布动态") != null);
        for (int i = 0; i < 2; i++) {
            pulled(ptr).onPullDownToRefresh(ptr);
            // Waits until HttpRequestUtils.apiBlockingQueue is empty, so the pull's requests have
            // been taken before the hint is checked again.
            Backend.waitFor(HttpRequestUtils.apiBlockingQueue::isEmpty);
            assertTrue(onScreen(tab, "关注的人还没有发布动态") != null);
        }
    }

    @Test
    public void aFeedPostedTodayReadsTodayOnItsAuthorsPageWhichLoadsItsNextPage() throws Exception {
        AccountJobsTest.newUser("13900000252", "新人乙");
        postPageAndOne("今天的动态");
        // The page belongs to the user just created, whose 21 posts were all made during this
        // test.
        UserProfileActivity page = page(String.valueOf(BaseUserInfo.getUserId()));
        PullToRefreshListView ptr = page.findViewById(R.id.list_view);
        rows(ptr.getRefreshableView(), 20);
        // The first row's day label must read the text used for today.
        assertEquals("今天", ((TextView) onScreen(page.getWindow().getDecorView(), R.id.day_time_tv)).getText().toString());
        pulled(ptr).onPullUpToRefresh(ptr);
        // The second page adds the 21st post, the one the first page of 20 leaves out.
        rows(ptr.getRefreshableView(), 21);
    }

    @Test
    public void aUserWhoFollowsNobodySearchesTheFollowed() throws Exception {
        AccountJobsTest.newUser("13900000253", "新人丙"); // follows nobody
        Activity menu = host();
        FansListActivity.open(menu, "我的关注", String.valueOf(BaseUserInfo.getUserId()), false); // as the side menu's 关注 does
        // The follow list is opened from the intent FansListActivity.open started, as a real tap
        // would open it.
        Activity followed = next(menu);
        Backend.waitFor(() -> onScreen(followed.getWindow().getDecorView(), "你还没有关注任何人") != null);
        Activity seek = search(followed, "王老师");
        Backend.waitFor(() -> onScreen(seek.getWindow().getDecorView(), "没有找到相关用户") != null);
    }

    /** Taps the follow list's search and searches the text, as a user types it; answers the search screen. */
    private static Activity search(Activity followed, String text) throws Exception {
        // The search button is tapped through the window, so it reaches whatever view lies at that
        // point on the screen.
        touch(onScreen(followed.getWindow().getDecorView(), R.id.btv_search));
        UserSeekActivity seek = (UserSeekActivity) next(followed);
        ((EditText) seek.findViewById(R.id.seek_bar).findViewById(R.id.edit_tv)).setText(text);
        touch(onScreen(seek.getWindow().getDecorView(), "搜索"));
        return seek;
    }

    /** A finger's tap on the middle of the view, given to its window: it reaches what lies there. */
    private static void touch(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Aims at the view's center in window coordinates; for example, a view at (100, 200) of
        // size 80x40 is tapped at (140, 220).
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // DOWN and UP go to the root view at the same point, 50 ms apart, so hit-testing picks the
        // receiver as it would for a real finger.
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // a list takes a tap on a row once its tap timeout has passed
    }

    /** The view of that id or text that is laid out on the screen under root, after a frame's time; or null. */
    private static View onScreen(View root, Object idOrText) {
        // Idles the main looper for one 16 ms frame, so pending layout passes run before the
        // search.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        return find(root, idOrText);
    }

    static View find(View v, Object idOrText) {
        // A view that is not shown or has no visible rectangle is skipped along with all its
        // children, so hidden subtrees and views outside the list's bounds never match.
        if (!v.isShown() || !v.getGlobalVisibleRect(new android.graphics.Rect())) {
            return null;
        }
        // One parameter serves for both lookups: an Integer matches the auto-boxed id, a String
        // matches a TextView's text, and a String never equals an Integer.
        if (idOrText.equals(v.getId()) || v instanceof TextView && idOrText.equals(((TextView) v).getText().toString())) {
            return v;
        }
        // Searches depth-first in child order and returns the first match, so when several views
        // match, the earliest in the tree wins.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), idOrText);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Opens the screen that the activity started last, as its intent asks. */
    private static Activity next(Activity from) throws Exception {
        return CoursesScreensTest.open(Shadows.shadowOf(from).getNextStartedActivity());
    }

    /**
     * A user's page, opened as a feed's avatar opens it, once its header has come, scrolled to its
     * top (the trends that came before it keep their place, the header above them).
     */
    private static UserProfileActivity page(String userId) throws Exception {
        Activity from = host();
        UserProfileActivity.open(from, userId);
        UserProfileActivity page = (UserProfileActivity) next(from);
        ListView list = ((PullToRefreshListView) page.findViewById(R.id.list_view)).getRefreshableView();
        // Waits until the request queue is empty, so the header and the first trends have arrived
        // before the list is scrolled.
        Backend.waitFor(HttpRequestUtils.apiBlockingQueue::isEmpty);
        list.setSelection(0);
        return page;
    }

    @Test
    public void theCircleTabListsFeedsAndATapOnARowOpensItsDetailAndTheTitlePosts() throws Exception {
        login("13900000004");
        post("轻点这一条", null);
        Backend.waitFor(() -> ShadowToast.getLatestToast() != null);
        Activity host = host();
        CircleFragment circle = new CircleFragment();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, circle).commitNow();
        View[] row = new View[1];
        // The row is looked for by its feed's text; only a row that is laid out on screen can take
        // the tap below.
        Backend.waitFor(() -> (row[0] = onScreen(circle.getView(), "轻点这一条")) != null);
        touch(row[0]);
        // The fragment starts the detail through its host activity, so the intent is read from
        // host.
        TrendsDetailActivity detail = (TrendsDetailActivity) next(host);
        Backend.waitFor(() -> onScreen(detail.getWindow().getDecorView(), "轻点这一条") != null);

        // The circle's title button opens the create screen; it is checked by the type of the
        // activity its intent builds.
        touch(onScreen(circle.getView(), "发布"));
        assertTrue(next(host) instanceof CircleCreateFeedActivity);
    }

    @Test
    public void anAuthorDeletesAFeedFromItsRowInThePlaza() throws Exception {
        login("13900000005");
        post("不想要了", null);
        Backend.waitFor(() -> ShadowToast.getLatestToast() != null);
        Activity host = host();
        PlazaTrendsFragment plaza = new PlazaTrendsFragment();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, plaza).commitNow();
        View[] text = new View[1];
        Backend.waitFor(() -> (text[0] = onScreen(plaza.getView(), "不想要了")) != null);
        View row = text[0];
        // Climbs parents from the matched text until it reaches the row's root view, whose
        // control_image opens the row's menu.
        while (row.getId() != R.id.rootView) {
            row = (View) row.getParent();
        }
        touch(row.findViewById(R.id.control_image));
        touch(onScreen(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除"));
        Backend.waitFor(() -> shown("删除此条动态？") != null);
        // The confirm dialog is found by its text, because a loading dialog may be the latest one;
        // button3 is its neutral button, which confirms here.
        touch(shown("删除此条动态？").findViewById(android.R.id.button3));
        Backend.waitFor(() -> onScreen(plaza.getView(), "不想要了") == null);
        assertEquals(null, feed(0, "不想要了"));
    }

    @Test
    public void aUserFollowsAnotherFromTheirPageFindsThemAmongTheFollowedAndUnfollows() throws Exception {
        login("13900000004");
        UserProfileActivity page = page("10002");
        View[] follow = new View[1];
        // The id check makes sure the first visible view with this text is the follow button and
        // not another view with the same text.
        Backend.waitFor(() -> (follow[0] = onScreen(page.getWindow().getDecorView(), "关注")) != null && follow[0].getId() == R.id.follow_btn);
        touch(follow[0]);
        // The button's text must end with the followed text, whatever comes before it.
        Backend.waitFor(() -> ((TextView) follow[0]).getText().toString().endsWith("已关注"));

        Activity menu = host();
        FansListActivity.open(menu, "我的关注", "10004", false); // as the side menu's 关注 does
        Activity followed = next(menu);
        Backend.waitFor(() -> onScreen(followed.getWindow().getDecorView(), "王老师") != null);
        Activity seek = search(followed, "王");
        View[] found = new View[1];
        // The search result row shows its followed state; tapping that button unfollows, which
        // turns its text back.
        Backend.waitFor(() -> (found[0] = onScreen(seek.getWindow().getDecorView(), "已关注")) != null);
        touch(found[0]);
        Backend.waitFor(() -> "关注".equals(((TextView) found[0]).getText().toString()));
        ((EditText) seek.findViewById(R.id.seek_bar).findViewById(R.id.edit_tv)).setText("王");
        touch(onScreen(seek.getWindow().getDecorView(), "搜索"));
        Backend.waitFor(() -> onScreen(seek.getWindow().getDecorView(), "没有找到相关用户") != null);
    }

    @Test
    public void aUserBlocksAndUnblocksAnotherFromTheirPage() throws Exception {
        login("13900000005");
        UserProfileActivity page = page("10002");
        View decor = page.getWindow().getDecorView();
        Backend.waitFor(() -> onScreen(decor, R.id.follow_btn) != null);
        // The title's right icon opens a menu dialog; its entries are found by text in that
        // dialog's window.
        touch(onScreen(decor, R.id.right_icon));
        touch(onScreen(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "加入黑名单"));
        Backend.waitFor(() -> onScreen(decor, "已拉黑") != null);
        touch(onScreen(decor, R.id.right_icon));
        touch(onScreen(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "移出黑名单"));
        // After unblocking, the follow button comes back and the blocked text disappears.
        Backend.waitFor(() -> onScreen(decor, "关注") != null && onScreen(decor, "已拉黑") == null);
    }

    @Test
    public void aPhotoFromAPagesWallIsPraisedOnItsDetails() throws Exception {
        login("13900000005");
        File jpg = jpeg();
        PhotoInfo photo = new PhotoInfo("", jpg.getPath());
        photo.setCompressPhotoPath(jpg.getPath());
        post("墙上的照片", photo);
        Backend.waitFor(() -> ShadowToast.getLatestToast() != null);
        UserProfileActivity page = page("10005");
        View[] wall = new View[1];
        // The wall entry is found by its text on the user's page and opens the photo grid.
        Backend.waitFor(() -> (wall[0] = onScreen(page.getWindow().getDecorView(), "照片")) != null);
        touch(wall[0]);
        Activity grid = next(page);
        GridView cells = ((com.handmark.pulltorefresh.library.PullToRefreshGridView) grid.findViewById(R.id.grid_view)).getRefreshableView();
        // Waits until the grid is laid out and has child cells, because the tap below needs a
        // positioned cell.
        Backend.waitFor(() -> onScreen(cells, R.id.gridview) != null && cells.getChildCount() > 0);
        touch(cells.getChildAt(0)); // the newest photo
        Activity details = next(grid);
        View[] praise = new View[1];
        Backend.waitFor(() -> (praise[0] = onScreen(details.getWindow().getDecorView(), R.id.praise_count_tv)) != null
                && "0".equals(((TextView) praise[0]).getText().toString()));
        touch(praise[0]);
        Backend.waitFor(() -> "1".equals(((TextView) praise[0]).getText().toString()));
        // The backend's praise count for the feed behind the photo must be 1, so the praise
        // reached the feed itself.
        assertEquals(1, feed(0, "墙上的照片").getFeed().getPraise());
    }
}
