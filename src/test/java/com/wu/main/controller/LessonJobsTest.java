/*
 * Drives the lesson screens and LessonData calls under Robolectric against the test backend: each
 * test logs in or creates a user, then waits on Backend.waitFor for every asynchronous answer
 * before asserting. The static helpers carry the shared flow. openLesson builds
 * LessonDetailActivity and returns only once one of its two layouts is chosen. rate turns the
 * rating callback into a return code. planLesson reads one day's course item, either from the
 * answer to adding a plan or from the user's current plan. Lessons are bought through the
 * backend's /dev/pay request, so the next openLesson sees the lesson as obtained.
 */
package com.wu.main.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.wu.main.JiaoChangActivity;
import com.wu.main.R;
import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.controller.activities.PayActivity;
import com.wu.main.controller.activities.ask.answer.LessonSearchActivity;
import com.wu.main.controller.activities.lesson.LessonDetailActivity;
import com.wu.main.controller.activities.lesson.TipPanelActivity;
import com.wu.main.controller.activities.train.BuyTrainClassActivity;
import com.wu.main.controller.activities.train.UserLessonActivity;
import com.wu.main.controller.adapters.lesson.LessonEditAdapter;
import com.wu.main.model.data.course.CourseData;
import com.wu.main.model.data.course.PlanAddWay;
import com.wu.main.model.data.lesson.LessonData;
import com.wu.main.model.data.talk.group.GroupTalkData;
import com.wu.main.model.info.lesson.LessonInfo;
import com.wu.main.model.info.lesson.LessonRatingInfo;
import com.wu.main.model.info.plan.PlanDetail;
import com.wu.main.testing.Backend;
import com.wu.main.widget.button.RatingView;
import com.wu.main.widget.title.SeekTitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Lessons through the app's LessonData and lesson screen: the list, a paid lesson locked until
 * paid, and ratings only from those who have the lesson.
 */
@RunWith(RobolectricTestRunner.class)
public class LessonJobsTest {

    static Activity openLesson(int lessonId) throws Exception {
        // Puts the id under the "lessonId" extra, the same key the withdrawn-lesson test sets by
        // hand, as an int.
        return openLesson(new Intent().putExtra("lessonId", lessonId));
    }

    static Activity openLesson(Intent intent) throws Exception {
        // setup() takes the activity through create, start and resume, so the screen has already
        // laid out its views and sent its request when the lookups below run.
        final Activity a = Robolectric.buildActivity(LessonDetailActivity.class, intent).setup().get();
        // bindData shows one of the two layouts, locked or obtained
        Backend.waitFor(() -> a.findViewById(R.id.not_obtain_layout).getVisibility() != a.findViewById(R.id.obtained_layout).getVisibility());
        // The wait ends as soon as the two visibilities differ, so callers can read either layout
        // at once; a screen that never separates them, such as one that only shows a dialog, keeps
        // this waiting.
        return a;
    }

    /** Posts a rating; returns 0 on success, else the errno. */
    static int rate(int lessonId, int star) throws Exception {
        // -1 marks that no answer has come yet; success writes 0 and an error writes its code, so
        // an errno of -1 could not be told apart from no answer.
        final int[] result = {-1};
        // Every call sends the same comment text, so tests vary only the lesson and the star
        // count; for example rate(201, 0) answers 4000 and rate(201, 4) answers 0 in the
        // free-lesson test.
        new LessonData(QuestionsJobsTest.host).postLessonRating(lessonId, star, "讲得清楚", new LessonData.IOnSubmitRatingListener() {
            @Override
            public void onSuccess(LessonRatingInfo ratingInfo) {
                result[0] = 0;
            }

            @Override
            public void onError(int errorCode, String errorMessage, boolean isTriggerFramework) {
                result[0] = errorCode;
            }
        });
        // A one-element array is used because the anonymous listener can only capture effectively
        // final locals, yet must hand back a value.
        Backend.waitFor(() -> result[0] != -1);
        return result[0];
    }

    /** The user's plan as the app reads it (added first when planId is given); the lesson item of a day. */
    static PlanDetail.DetailsBean.JoinedBean planLesson(String planId, int day) throws Exception {
        // The callbacks ignore the ok flag, so any answer that carries a JSON object ends the
        // wait, whether or not the call succeeded.
        final JSONObject[] json = new JSONObject[1];
        // With a planId, the answer to addPlan is parsed as the plan itself; with null, the
        // current plan of the logged-in user is fetched, which is how tests reread watch state
        // later.
        if (planId != null) {
            new CourseData(QuestionsJobsTest.host).addPlan(planId, PlanAddWay.other, "", 0, (ok, jo) -> json[0] = jo);
        } else {
            new GroupTalkData(QuestionsJobsTest.host).getPlanDetail((ok, jo) -> json[0] = jo, BaseUserInfo.getUserId());
        }
        Backend.waitFor(() -> json[0] != null);
        // get(day) counts days from 0, so day 1 is the plan's second day; a day index past the
        // plan throws rather than returning null.
        for (PlanDetail.DetailsBean.JoinedBean item : new PlanDetail(json[0]).getDetails().get(day).getJoined()) {
            // Only course items count, and the first one on the day wins; a day with no course
            // item yields null.
            if (item.getType() == PlanDetail.DetailsBean.JoinedBean.constant_type_course) {
                return item;
            }
        }
        return null;
    }

    @Test
    public void lessonOpenedFromThePlanIsWatchedUnlessLocked() throws Exception {
        QuestionsJobsTest.login(QuestionsJobsTest.STUDENT);
        PlanDetail.DetailsBean.JoinedBean free = planLesson("301", 0), locked = planLesson("302", 1);
        // The free lesson starts with the not-watched score, so the later 1 can only come from the
        // visit below.
        assertEquals(PlanDetail.DetailsBean.JoinedBean.constant_course_not_watch, free.getScore());
        for (PlanDetail.DetailsBean.JoinedBean item : new PlanDetail.DetailsBean.JoinedBean[]{free, locked}) {
            // open starts its intent from host; the recorded intent is then built into the screen,
            // so the screen runs with exactly the extras open put there.
            LessonDetailActivity.open(QuestionsJobsTest.host, item.getId(), item.getInstanceId(), 0L);
            openLesson(shadowOf(QuestionsJobsTest.host).getNextStartedActivity());
        }
        // planLesson(null, ...) adds nothing and only reads, so these two reads show the state
        // both visits left behind.
        assertEquals(1, planLesson(null, 0).getScore());
        assertEquals(0, planLesson(null, 1).getScore());
    }

    @Test
    public void teacherSearchesLessonsByKeyword() throws Exception {
        QuestionsJobsTest.login(QuestionsJobsTest.TEACHER);
        Activity a = Robolectric.buildActivity(LessonSearchActivity.class).setup().get();
        final ListView list = a.findViewById(R.id.listView);
        // The key with no match comes last, so the assertions after the loop see its empty result.
        for (String key : new String[]{"高音", "没有这课"}) {
            ((SeekTitleBar) a.findViewById(R.id.seek_bar)).getEditText().setText(key);
            a.findViewById(R.id.right_tv).performClick();
            // Waiting on the adapter's type rather than on a count lets an empty result end the
            // wait too.
            Backend.waitFor(() -> list.getAdapter() instanceof LessonEditAdapter);
            if (key.equals("高音")) {
                // The keyword matches exactly one lesson, checked by both its name and the count
                // of 1.
                assertEquals("高音不破音", ((LessonInfo) list.getAdapter().getItem(0)).getName());
                assertEquals(1, list.getAdapter().getCount());
            }
        }
        assertEquals(0, list.getAdapter().getCount());
        // With no rows the blank hint must be visible.
        assertEquals(View.VISIBLE, a.findViewById(R.id.blankHintView).getVisibility());
    }

    @Test
    public void withdrawnLessonSaysSoAndItsButtonLeaves() throws Exception {
        QuestionsJobsTest.login(QuestionsJobsTest.STUDENT);
        // Built without openLesson, whose wait is on the two layouts; here the wait is on the
        // dialog whose content text names the lesson as withdrawn.
        Activity a = Robolectric.buildActivity(LessonDetailActivity.class, new Intent().putExtra("lessonId", 299)).setup().get();
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btv_content) != null
                && "课程已下架".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.btv_content)).getText().toString()));
        // android.R.id.button1 is the positive button of the platform's alert dialogs; pressing it
        // is expected to finish the lesson screen.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void listedLessonStaysLockedUntilPaid() throws Exception {
        // Uses STUDENT2, a different login from the STUDENT account of the other tests.
        QuestionsJobsTest.login(QuestionsJobsTest.STUDENT2);
        final List<String> names = new ArrayList<>();
        new LessonData(QuestionsJobsTest.host).getLessonList(0, new LessonData.IOnLessonListListener() {
            @Override
            public void onSuccess(List<LessonInfo> result) {
                for (LessonInfo l : result) {
                    names.add(l.getName());
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage, boolean isTriggerFramework) {
            }
        });
        // onError does nothing, so an error or an empty list keeps this waiting instead of
        // failing.
        Backend.waitFor(() -> !names.isEmpty());
        assertTrue(names.contains("高音不破音"));

        Activity locked = openLesson(203);
        assertEquals(View.VISIBLE, locked.findViewById(R.id.not_obtain_layout).getVisibility());
        assertEquals(View.GONE, locked.findViewById(R.id.obtained_layout).getVisibility());
        assertEquals("购买 18元", ((TextView) locked.findViewById(R.id.btv_buy)).getText().toString());
        // Rating an unbought paid lesson answers errno 4000, the same code as the zero-star rating
        // in the free-lesson test.
        assertEquals(4000, rate(203, 5));

        // payType 4 with itemId 203 marks lesson 203 as paid for the current user; the itemId is
        // the lesson id.
        Backend.get("/dev/pay?userId=" + BaseUserInfo.getUserId() + "&payType=4&itemId=203");
        // A fresh screen is built because the earlier one keeps the locked layout it already
        // chose.
        Activity paid = openLesson(203);
        assertEquals(View.VISIBLE, paid.findViewById(R.id.obtained_layout).getVisibility());
        assertEquals(View.GONE, paid.findViewById(R.id.not_obtain_layout).getVisibility());
    }

    @Test
    public void ratingOfAFreeLessonIsListedAndNeedsStars() throws Exception {
        QuestionsJobsTest.login(QuestionsJobsTest.STUDENT);
        // A zero-star rating is refused with 4000 before the 4-star rating is accepted with 0.
        assertEquals(4000, rate(201, 0));
        assertEquals(0, rate(201, 4));
        final List<LessonRatingInfo> ratings = new ArrayList<>();
        // The wait ends on onFinish rather than onSuccess, so an error or an empty page also stops
        // it.
        final boolean[] done = new boolean[1];
        new LessonData(QuestionsJobsTest.host).getLessonRating(201, 0, new LessonData.IOnLessonRatingListener() {
            @Override
            public void onSuccess(List<LessonRatingInfo> result) {
                ratings.addAll(result);
            }

            @Override
            public void onError(int errorCode, String errorMessage, boolean isTriggerFramework) {
            }

            @Override
            public void onFinish() {
                done[0] = true;
            }
        });
        Backend.waitFor(() -> done[0]);
        // The last entry of page 0 is expected to be the rating just posted, carrying its 4 stars
        // and the student's nickname.
        assertEquals(4, ratings.get(ratings.size() - 1).getStar());
        assertEquals("小明", ratings.get(ratings.size() - 1).getNickname());
    }

    @Test
    public void ownedLessonTakesTheUsersRatingOnceAndShowsIt() throws Exception {
        // A newly created user has no rating on lesson 201 yet, so the bar must first accept
        // input.
        AccountJobsTest.newUser("13900003101", "评价者");
        Activity first = openLesson(201);
        // The rating area shows after the layouts are chosen, so it needs a wait of its own.
        Backend.waitFor(() -> first.findViewById(R.id.rate_layout).isShown());
        // Not an indicator means the bar still takes the user's stars.
        assertFalse(((RatingView) first.findViewById(R.id.ratingBar)).isIndicator());
        assertEquals(0, rate(201, 3));
        Activity again = openLesson(201);
        Backend.waitFor(() -> again.findViewById(R.id.rate_layout).isShown());
        RatingView rated = again.findViewById(R.id.ratingBar);
        // After one rating, a new screen shows the bar as a read-only indicator holding the 3
        // stars just sent.
        assertTrue(rated.isIndicator());
        assertEquals(3, rated.getCheckedStarsNum());
    }

    @Test
    public void boughtLessonIsListedInMyLessonsAndOpensUnlocked() throws Exception {
        AccountJobsTest.newUser("13900002001", "买课者");
        // Opens the home screen; clicking its lesson entry records an intent that is built into
        // UserLessonActivity.
        JiaoChangActivity home = Robolectric.buildActivity(JiaoChangActivity.class).setup().get();
        home.findViewById(R.id.lesson_layout).performClick();
        Activity none = Robolectric.buildActivity(UserLessonActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Before any purchase, the list shows the empty message instead of rows.
        Backend.waitFor(() -> none.findViewById(R.id.btv_empty).isShown());
        assertEquals("还没有购买课程", ((TextView) none.findViewById(R.id.btv_empty)).getText().toString());

        Backend.get("/dev/pay?userId=" + BaseUserInfo.getUserId() + "&payType=4&itemId=203");
        // The entry is clicked again after paying so a new screen loads the updated list.
        home.findViewById(R.id.lesson_layout).performClick();
        Activity mine = Robolectric.buildActivity(UserLessonActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        GridView grid = ((PullToRefreshGridView) mine.findViewById(R.id.prgv_grid_user)).getRefreshableView();
        // Exactly one row is expected: lesson 203, the only one this new user bought.
        Backend.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        assertFalse(mine.findViewById(R.id.btv_empty).isShown());
        // A click at position 0 with a null view is enough for the grid's item listener to start
        // the lesson screen.
        grid.performItemClick(null, 0, 0);
        Activity lesson = openLesson(shadowOf(mine).getNextStartedActivity());
        assertEquals(View.VISIBLE, lesson.findViewById(R.id.obtained_layout).getVisibility());
    }

    @Test
    public void tipOnABoughtLessonChecksItsAmountAndStaysUnpaid() throws Exception {
        AccountJobsTest.newUser("13900002002", "打赏者");
        Backend.get("/dev/pay?userId=" + BaseUserInfo.getUserId() + "&payType=4&itemId=203");
        Activity lesson = openLesson(203);
        lesson.findViewById(R.id.tip_view).performClick();
        Activity tip = Robolectric.buildActivity(TipPanelActivity.class, shadowOf(lesson).getNextStartedActivity()).setup().get();
        ((EditText) tip.findViewById(R.id.tip_money_edit)).setText("300");
        assertTrue(tip.findViewById(R.id.hint_tv).isShown());
        assertFalse(tip.findViewById(R.id.tip_btn).isEnabled());
        tip.findViewById(R.id.radio1).performClick();
        assertFalse(tip.findViewById(R.id.hint_tv).isShown());
        // The click goes to the inner button_ls view of tip_btn, which is what takes the press.
        tip.findViewById(R.id.tip_btn).findViewById(R.id.button_ls).performClick();
        Activity pay = Robolectric.buildActivity(PayActivity.class, shadowOf(tip).getNextStartedActivity()).setup().get();
        // Choosing this pay option is expected to finish the pay screen while the tip panel stays
        // open.
        pay.findViewById(R.id.ali_play_tv).performClick();
        Backend.waitFor(pay::isFinishing);
        assertFalse(tip.isFinishing());
    }

    @Test
    public void trainClassRowOpensItsClass() throws Exception {
        QuestionsJobsTest.login(QuestionsJobsTest.STUDENT);
        JiaoChangActivity home = Robolectric.buildActivity(JiaoChangActivity.class).setup().get();
        // Clicking this entry switches the home screen to the page holding the training-class
        // rows.
        home.findViewById(R.id.ll_index_centre).performClick();
        Backend.waitFor(() -> home.findViewById(R.id.rtv_video) != null && home.findViewById(R.id.rtv_video).isShown());
        // Three getParent() calls climb from the row's video label to the ListView; the count
        // depends on how the row layout is nested.
        ListView rows = (ListView) home.findViewById(R.id.rtv_video).getParent().getParent().getParent();
        // The first position after the header views is the first data row; its id is taken from
        // the adapter so the listener receives the value it expects.
        rows.performItemClick(null, rows.getHeaderViewsCount(), rows.getAdapter().getItemId(rows.getHeaderViewsCount()));
        Intent buy = shadowOf(home).getNextStartedActivity();
        assertEquals(BuyTrainClassActivity.class.getName(), buy.getComponent().getClassName());
        // workshopId travels as a Serializable, so the comparison is against the boxed Integer
        // 501.
        assertEquals(501, buy.getSerializableExtra("workshopId"));
    }
}
