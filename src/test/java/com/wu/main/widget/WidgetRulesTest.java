/*
 * Checks range, score, touch and timing rules of the app's widgets through what they draw, show or
 * report to listeners. Surface views get a size from surfaceChanged and are drawn through
 * drawContent onto a RecordingCanvas. Animated views run on Robolectric's main looper, and
 * runFrames draws them only when they have invalidated, as a window would. The last tests use
 * reflection to build every widget class and to inflate every app layout. attrs, imported from
 * LibraryViewsTest, supplies attribute sets from name and value pairs.
 */
package com.wu.main.widget;

import static com.dravoza.haochang.LibraryViewsTest.attrs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravoza.haochang.tools.others.DipPxConversion;
import com.welrelia.main.TSPitchInfo;
import com.wu.main.R;
import com.wu.main.widget.button.RatingView;
import com.wu.main.widget.pager.PageDot;
import com.wu.main.widget.progressview.PracticeProgressView;
import com.wu.main.widget.textview.Button_ls3;
import com.wu.main.widget.view.gamut.GamutView;
import com.wu.main.widget.view.voice_range.VoiceRangeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Range, score and progress rules of the app's widgets, seen in what they draw and show. */
@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {

    private Activity activity;

    @Before
    public void setUp() {
        // setup() takes the activity through its start-up calls, so views get a themed, live
        // context.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Calls drawContent directly with a recording canvas, so no real surface has to be locked.
     */
    private static RecordingCanvas draw(BaseSurfaceView view) {
        RecordingCanvas canvas = new RecordingCanvas();
        view.drawContent(canvas);
        return canvas;
    }

    @Test
    public void gamutPlacesTheSungNoteAndWidensTheRangeWithHeldNotes() {
        GamutView gamut = new GamutView(activity);
        // 85 rows of 10 px: note 24 + n is centred 860 - 10n - 5 px down.
        gamut.surfaceChanged(null, 0, 1000, 860);
        final List<int[]> ranges = new ArrayList<>();
        gamut.setRangeChangeListener((max, min) -> ranges.add(new int[]{max, min}));
        gamut.setActionGamutNote(60);
        gamut.setActionGamutNoteTime(0.25f);
        RecordingCanvas.Call bar = draw(gamut).of("roundRect").get(0);
        // Note 60 is 24 + 36, so its centre is 860 - 10 × 36 - 5 = 495 px down.
        assertEquals(495f, (bar.v[1] + bar.v[3]) / 2, 0.01f);
        // Half the time needed: the bar grows from the staff's middle, a quarter of it still to go.
        assertEquals(bar.v[0] + 0.75f * (gamut.getCenterLineX() - bar.v[0]), bar.v[2], 0.01f);
        // A quarter of a time unit is not enough to change the range, so no callback has come yet.
        assertTrue(ranges.isEmpty());

        gamut.setActionGamutNoteTime(0.6f);
        // At 0.6 the bar reaches the centre line, and the range callback reports [60, 60].
        assertEquals(gamut.getCenterLineX(), draw(gamut).of("roundRect").get(0).v[2], 0.01f);
        gamut.setActionGamutNote(30);
        // Holding note 30 lowers the minimum, giving the second callback [60, 30].
        gamut.setActionGamutNoteTime(0.6f);
        gamut.setActionGamutNote(500);
        RecordingCanvas.Call top = draw(gamut).of("roundRect").get(0);
        // Note 500 is past the top row, n = 84 (note 108): 860 - 840 - 5 = 15 px, so the bar is
        // clamped to that row.
        assertEquals(15f, (top.v[1] + top.v[3]) / 2, 0.01f);
        assertEquals("[60, 60][60, 30]", Arrays.toString(ranges.get(0)) + Arrays.toString(ranges.get(1)));
    }

    @Test
    public void gamutDrawsItsRowsAndBandsOnceWhenTheSurfaceIsGivenAgain() {
        GamutView gamut = new GamutView(activity);
        gamut.surfaceChanged(null, 0, 1000, 860);
        // Round 0 holds the notes, stops, and gives the surface again; round 1 holds the same
        // notes. The final draw must show every row and band once.
        for (int round = 0; round < 2; round++) {
            // D3 to E5 held: 26 notes of the middle band (C3..F#5), which lights up
            gamut.setActionGamutNote(62);
            gamut.setActionGamutNoteTime(0.6f);
            gamut.setActionGamutNote(88);
            gamut.setActionGamutNoteTime(0.6f);
            if (round == 0) {
                // the screen pauses (the check stops) and, back, its window gives the surface again
                gamut.stop();
                gamut.surfaceChanged(null, 0, 1000, 860);
            }
        }
        RecordingCanvas canvas = draw(gamut);
        // the eight row names C0..C7, then the range's two ends
        assertEquals(10, canvas.of("text").size());
        List<Integer> bands = new ArrayList<>();
        for (RecordingCanvas.Call line : canvas.of("line")) {
            // Lines that start right of the centre line are the three bands; only the middle one
            // takes the highlight colour.
            if (line.v[0] > gamut.getCenterLineX()) {
                bands.add(line.color);
            }
        }
        int grey = activity.getResources().getColor(R.color.black_5);
        assertEquals(Arrays.asList(grey, activity.getResources().getColor(R.color.y2), grey), bands);
    }

    @Test
    public void voiceRangeSpansItsKeysFromBottomToTop() {
        VoiceRangeView range = new VoiceRangeView(activity);
        // A 1080 × 300 surface; 300 px is the height the guide positions below are checked
        // against.
        range.surfaceChanged(null, 0, 1080, 300);
        TSPitchInfo note = new TSPitchInfo();
        note.setNote(TSPitchInfo.note4Key("C3"));
        note.duration = 1;
        range.initView(VoiceRangeView.ViewType.VOICE_COURSE, new ArrayList<>(Arrays.asList(note)),
                TSPitchInfo.note4Key("C4"), TSPitchInfo.note4Key("C2"), 1f);
        RecordingCanvas canvas = draw(range);
        List<Float> guides = new ArrayList<>();
        for (RecordingCanvas.Call line : canvas.of("line")) {
            // Horizontal lines (equal y at both ends) that start right of x = 0 are taken as the
            // key guides.
            if (line.v[1] == line.v[3] && line.v[0] > 0) {
                guides.add(line.v[1]);
            }
        }
        // C2, C3, C4 guides: the lowest key on the band's bottom, the highest 20 px from the top.
        assertEquals(3, guides.size());
        assertEquals(20f, guides.get(2), 0.01f);
        // Octaves are evenly spaced, so C3's guide lies halfway between C2's and C4's.
        assertEquals((guides.get(0) + guides.get(2)) / 2, guides.get(1), 0.01f);
        assertTrue(guides.get(0) > 270);
        // Guide names, then the name of the first note not yet sung, beside its bar.
        List<String> texts = new ArrayList<>();
        for (RecordingCanvas.Call text : canvas.of("text")) {
            texts.add(text.text);
        }
        // The last text names the one unsung note, spelled by the same key4Note the view draws
        // with.
        assertEquals(Arrays.asList("C2", "C3", "C4", TSPitchInfo.key4Note(note.getNote())), texts);
    }

    @Test
    public void scoreRingAndProgressBarFollowPassAndMax() {
        GradientButton button = new GradientButton(activity);
        button.setMax(10);
        button.setPass(6);
        button.setProgress(3);
        // Progress 11 is above max 10 and is not kept; setMax(0) below leaves max at 10, as the
        // texts show.
        button.setProgress(11);
        button.setMax(0);
        assertEquals("3", ((TextView) button.findViewById(R.id.progress_tv)).getText().toString());
        assertEquals("10", ((TextView) button.findViewById(R.id.max_tv)).getText().toString());
        View ring = button.findViewById(R.id.gcView);
        // Measured at 100 × 100 so its arcs have a size when drawn.
        ring.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        RecordingCanvas canvas = new RecordingCanvas();
        ring.draw(canvas);
        List<RecordingCanvas.Call> arcs = canvas.of("arc");
        // Sweeps are fractions of 360°: pass 6 / 10 gives 216, progress 3 / 10 gives 108.
        assertEquals(216f, arcs.get(0).v[1], 0f);
        assertEquals(108f, arcs.get(1).v[1], 0f);

        com.wu.main.widget.view.ScoreProgressView score = new com.wu.main.widget.view.ScoreProgressView(activity);
        score.setMax(100);
        score.setPassed(60);
        score.setScore(79.05f);
        canvas = new RecordingCanvas();
        score.draw(canvas);
        arcs = canvas.of("arc");
        assertEquals(216f, arcs.get(0).v[1], 0.01f);
        // 79.05 / 100 × 360 = 284.58°. The score is at least the pass mark of 60, so the colour is
        // subcolor, and the text shows the score cut to "79".
        assertEquals(284.58f, arcs.get(1).v[1], 0.01f);
        assertEquals(activity.getResources().getColor(R.color.subcolor), arcs.get(1).color);
        assertEquals("79 /100分", canvas.of("text").get(0).text + " " + canvas.of("text").get(1).text);
        score.setScore(30);
        canvas = new RecordingCanvas();
        score.draw(canvas);
        // A score of 30 is below the pass mark, so the arc turns r2.
        assertEquals(activity.getResources().getColor(R.color.r2), canvas.of("arc").get(1).color);

        PracticeProgressView bar = new PracticeProgressView(activity);
        bar.setMaxProgress(100);
        bar.setStandardValue(60);
        // Progress 150 is past max 100 and at least the standard 60, so the last path drawn takes
        // the pass colour.
        bar.setProgress(150);
        int passColour = activity.getResources().getColor(R.color.subcolor);
        // layout gives the bar its 402 × 40 size without a measure pass.
        bar.layout(0, 0, 402, 40);
        canvas = new RecordingCanvas();
        bar.draw(canvas);
        List<RecordingCanvas.Call> paths = canvas.of("path");
        assertEquals(passColour, paths.get(paths.size() - 1).color);
        bar.setProgress(30);
        canvas = new RecordingCanvas();
        bar.draw(canvas);
        paths = canvas.of("path");
        // Progress 30 is below the standard, so the last path has another colour.
        assertTrue(passColour != paths.get(paths.size() - 1).color);
    }

    @Test
    public void ratingFollowsTouchWithinItsStars() {
        RatingView rating = new RatingView(activity, attrs(R.attr.rv_isIndicator, "false", R.attr.rv_numStars, "5",
                R.attr.rv_checkedStarsNum, "2", R.attr.rv_touchWidth, "40px", R.attr.rv_starWidth, "24px", R.attr.rv_starHeight, "20px"));
        LinearLayout row = (LinearLayout) rating.getChildAt(0);
        assertEquals(5, row.getChildCount());
        // The star is centred in its 40 px cell: (40 - 24) / 2 each side.
        assertEquals(8, row.getChildAt(0).getPaddingLeft());
        rating.setCheckedStarsNum(6);
        // 6 is more than the five stars, so the count stays at 2.
        assertEquals(2, rating.getCheckedStarsNum());
        final List<Integer> changes = new ArrayList<>();
        rating.setOnRatingChangeListener(changes::add);
        rating.measure(0, 0);
        // Five 40 px cells fill 0..200.
        rating.layout(0, 0, 200, 40);
        long t = android.os.SystemClock.uptimeMillis();
        rating.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 95, 10, 0));
        rating.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, 99, 10, 0));
        rating.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, 175, 10, 0));
        // x = 95 is in the third cell (80..120), giving 3. x = 99 stays in that cell and causes no
        // callback. x = 175 is in the fifth cell (160..200), giving 5. The listener fires only
        // when the count changes.
        assertEquals(Arrays.asList(3, 5), changes);
        assertSame(rating.getCheckedDrawable(), ((android.widget.ImageView) row.getChildAt(4)).getDrawable());
        rating.setIndicator(true);
        // In indicator mode touches are ignored: a touch on the first star leaves 5 checked.
        rating.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 10, 0));
        assertEquals(5, rating.getCheckedStarsNum());
    }

    @Test
    public void ratingTouchedRightOfItsStarsChecksThemAll() {
        RatingView rating = new RatingView(activity, attrs(R.attr.rv_isIndicator, "false", R.attr.rv_touchWidth, "40px"));
        // The row fills the 300 px frame, wider than its five 40 px stars.
        rating.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        rating.layout(0, 0, 300, 40);
        long t = android.os.SystemClock.uptimeMillis();
        // x = 260 is past the last star, which ends at 200, so all five are checked.
        rating.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 260, 10, 0));
        assertEquals(5, rating.getCheckedStarsNum());
    }

    @Test
    public void lessonBlocksWithoutAlignShowAndALongVideoSeeks() throws Exception {
        com.wu.main.widget.view.courses_content.LessonContentView content = new com.wu.main.widget.view.courses_content.LessonContentView(activity);
        // The image block's attrs is itself a JSON string holding its width and height.
        content.setData(new org.json.JSONArray("[{\"type\":\"text\",\"content\":\"气息\"},"
                + "{\"type\":\"image\",\"content\":\"a.png\",\"attrs\":\"[{\\\"wide\\\":40,\\\"high\\\":20}]\"}]"), true, 1);
        assertEquals(2, content.getChildCount());
        assertEquals("气息", ((TextView) content.getChildAt(0)).getText().toString());

        // Two hours outlast the screen's width in pixels; a drag still moves a second per pixel.
        com.wu.main.widget.textureview.FastControllerView fast = new com.wu.main.widget.textureview.FastControllerView(activity);
        fast.setTotalTime(7200);
        // 160 = 100 + 60: one second for each of the 60 px, even though two hours cover more
        // seconds than the screen has pixels.
        assertEquals(160, fast.setFastTime(100, 60));
        assertEquals(160, fast.setFastEnd(100, 60));
    }

    @Test
    public void carouselCyclesItsUsersEveryFiveSeconds() {
        com.wu.main.widget.listview.VerticalCarouselView carousel = new com.wu.main.widget.listview.VerticalCarouselView(activity);
        List<com.wu.main.model.info.plan.PlanDetail.DisplayedUsersBean> users = new ArrayList<>();
        for (int i = 1; i <= 4; i++) {
            com.wu.main.model.info.plan.PlanDetail.DisplayedUsersBean user = new com.wu.main.model.info.plan.PlanDetail.DisplayedUsersBean();
            user.setUserId(i);
            user.setPracticeCount(i * 10);
            users.add(user);
        }
        carousel.setData(users);
        carousel.setCount(4);
        android.widget.ListView list = carousel.findViewById(R.id.listView);
        // Endless: row 9 of four users is the second user again.
        assertEquals(Integer.MAX_VALUE, list.getAdapter().getCount());
        // The row count is Integer.MAX_VALUE, and rows wrap over the users: 9 % 4 = 1, the second
        // user.
        assertSame(users.get(1), list.getAdapter().getItem(9));
        assertEquals("4", ((TextView) carousel.findViewById(R.id.count_tv)).getText().toString());
        // Reads the view's private "handler" field; pending message 1 stands for the next tick.
        android.os.Handler ticks = org.robolectric.util.ReflectionHelpers.getField(carousel, "handler");
        assertTrue(ticks.hasMessages(1));
        // Five seconds of looper time run one tick.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        // The tick scrolled one row on and set up the next one; hiding the view ends the loop.
        assertTrue(ticks.hasMessages(1));
        carousel.setVisibility(View.GONE);
        // Hiding the view removes the pending tick.
        assertTrue(!ticks.hasMessages(1));
    }

    /**
     * Runs the main looper in 10 ms steps for the given time and draws the view whenever it asked
     * for a frame, as the window would. Returns the ms spent inside the draws.
     */
    private static long runFrames(View view, int ms) {
        // Draw time is summed in whole milliseconds per draw, so each draw under 1 ms adds 0.
        long drawing = 0;
        for (int t = 0; t < ms; t += 10) {
            // Each step moves the paused looper's clock by 10 ms; ms = 10 is a single step.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            if (shadowOf(view).wasInvalidated()) {
                shadowOf(view).clearWasInvalidated();
                long start = System.nanoTime();
                view.draw(new RecordingCanvas());
                drawing += (System.nanoTime() - start) / 1000000;
            }
        }
        return drawing;
    }

    @Test
    public void abilityTriangleAnimatesOnTheLoopersClockWithoutHoldingItsDraws() {
        // Frames of the rings and scores run on the looper's clock too, not ahead of it.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        com.wu.main.widget.view.VoiceAbilityView1 ability = new com.wu.main.widget.view.VoiceAbilityView1(activity);
        activity.setContentView(ability);
        // One 16 ms step lets the content view lay out before values are set.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
        View triangle = ability.findViewById(R.id.ab_ability);
        ability.setValue(70, 30, 80);
        // Each score fades in once its side is drawn: the top one first, the left one last.
        long drawing = 0;
        // Steps one frame at a time until the top score's fade animation has been set.
        while (ability.findViewById(R.id.ll_top).getAnimation() == null) {
            drawing += runFrames(triangle, 10);
        }
        // The picture holds for the score's 200 ms before the right side starts.
        long t = android.os.SystemClock.uptimeMillis();
        // Advances the clock until the triangle asks for its next frame, then checks that at least
        // 200 ms passed.
        while (!shadowOf(triangle).wasInvalidated()) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
        }
        assertTrue(android.os.SystemClock.uptimeMillis() - t >= 200);
        drawing += runFrames(triangle, 400);
        // 400 ms later the top score shows while the left one is still hidden; after 2000 ms more
        // it shows too.
        assertEquals(View.VISIBLE, ability.findViewById(R.id.ll_top).getVisibility());
        assertEquals(View.INVISIBLE, ability.findViewById(R.id.ll_left).getVisibility());
        drawing += runFrames(triangle, 2000);
        assertEquals(View.VISIBLE, ability.findViewById(R.id.ll_left).getVisibility());
        // The frames come from the looper: drawing them takes far less than the animation's 1.8 s.
        assertTrue(drawing + " ms", drawing < 900);
    }

    @Test
    public void lessonTriangleGivenItsSpokesBeforeItsSizeDrawsItsDotsFrameByFrame() {
        final int[] frames = new int[1];
        // The subclass counts every draw call into frames.
        com.wu.main.widget.view.VoiceAbilityLessonTriangleView lesson = new com.wu.main.widget.view.VoiceAbilityLessonTriangleView(activity) {
            @Override
            public void draw(android.graphics.Canvas canvas) {
                frames[0]++;
                super.draw(canvas);
            }
        };
        // Spokes are given before the view is sized, so they must still be drawn once the size is
        // known.
        lesson.setData(true, true, true);
        activity.setContentView(lesson, new android.view.ViewGroup.LayoutParams(300, 300));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
        // Clears the invalidated flag and draws once by hand; that draw is frame 1.
        shadowOf(lesson).clearWasInvalidated();
        lesson.draw(new RecordingCanvas());
        // A frame each 150 ms, each bringing in a dot; no draw waits out the interval.
        long drawing = runFrames(lesson, 600);
        // In 600 ms, at a frame each 150 ms, four more frames arrive: 1 + 4 = 5.
        assertEquals(5, frames[0]);
        assertTrue(drawing + " ms", drawing < 300);
    }

    @Test
    public void aListSetAgainReplacesTheOneShownBefore() {
        PraiseListView praises = new PraiseListView(activity);
        // Adding the list to a parent gives it layout params, so its width can be read.
        new android.widget.FrameLayout(activity).addView(praises);
        praises.setTipList(Arrays.asList("a.png", "b.png", "c.png"));
        praises.setTipList(Arrays.asList("d.png"));
        // The second list of one replaces the first list of three rather than adding to it.
        assertEquals(1, praises.getChildCount());
        assertEquals(DipPxConversion.dip2px(activity, 30), praises.getLayoutParams().width);

        com.wu.main.widget.frequency.MinSonogramView sonogram = new com.wu.main.widget.frequency.MinSonogramView(activity);
        sonogram.setSoundData(new ArrayList<>(Arrays.asList(new com.wu.main.widget.frequency.FrequencyModel(0, 40, 0))));
        shadowOf(sonogram).clearWasInvalidated();
        // An empty list clears the bars, and the view draws again without them.
        sonogram.setSoundData(new ArrayList<com.wu.main.widget.frequency.FrequencyModel>());
        // Emptying the data must invalidate the view so it draws without bars.
        assertTrue(shadowOf(sonogram).wasInvalidated());
        // So does the breath practice's result chart.
        com.wu.main.widget.view.frequency.MinSonogramView result = new com.wu.main.widget.view.frequency.MinSonogramView(activity);
        result.setSoundData(new ArrayList<>(Arrays.asList(new com.wu.main.widget.view.frequency.FrequencyModel(0, 40, 0))));
        shadowOf(result).clearWasInvalidated();
        result.setSoundData(new ArrayList<com.wu.main.widget.view.frequency.FrequencyModel>());
        assertTrue(shadowOf(result).wasInvalidated());
    }

    @Test
    public void viewsReadTheirAttributes() {
        Button_ls3 buttons = new Button_ls3(activity, attrs(R.attr.ls3_leftText, "取消", R.attr.ls3_rightText, "确定"));
        assertEquals("确定", ((TextView) buttons.findViewById(R.id.right_button)).getText().toString());

        PageDot dots = new PageDot(activity, attrs(R.attr.pdDotSize, "8px", R.attr.pdDotGap, "5px"));
        dots.setList(Arrays.asList(1, 2, 3));
        View second = ((LinearLayout) dots.getChildAt(0)).getChildAt(1);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) second.getLayoutParams();
        // "8px" and "5px" become the dot's width and left margin exactly.
        assertEquals(8, params.width);
        assertEquals(5, params.leftMargin);

        GradientCircleView ring = new GradientCircleView(activity, attrs(R.attr.gcv_width, "12px"));
        ring.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        RecordingCanvas canvas = new RecordingCanvas();
        ring.draw(canvas);
        // v[2] of an arc holds the paint's stroke width, here the 12px attribute.
        assertEquals(12f, canvas.of("arc").get(0).v[2], 0f);

        CommentRatingBar rating = new CommentRatingBar(activity);
        rating.setNumber(7);
        // Asking for 7 still leaves five children.
        assertEquals(5, rating.getChildCount());
    }

    /** Every built view of com.wu.main.widget inflates its layout and looks up its views. */
    @Test
    public void everyWidgetViewIsBuiltFromXml() throws Exception {
        // Finds the compiled widget classes from GradientButton.class's folder and walks every
        // subfolder.
        java.io.File root = new java.io.File(GradientButton.class.getResource("GradientButton.class").toURI()).getParentFile();
        List<String> built = new ArrayList<>();
        java.nio.file.Files.walk(root.toPath()).forEach(p -> {
            String name = root.toPath().relativize(p).toString();
            // Only top-level classes are kept; names with "$" are nested or anonymous classes.
            if (name.endsWith(".class") && !name.contains("$")) {
                built.add("com.wu.main.widget." + name.replace('/', '.').replace(".class", ""));
            }
        });
        int views = 0;
        for (String name : built) {
            Class<?> type = Class.forName(name);
            // Only concrete View classes are built.
            if (View.class.isAssignableFrom(type) && !java.lang.reflect.Modifier.isAbstract(type.getModifiers())) {
                try {
                    // attrs() with no pairs gives an empty attribute set; only the (Context,
                    // AttributeSet) constructor is tried.
                    type.getConstructor(android.content.Context.class, AttributeSet.class).newInstance(activity, attrs());
                    views++;
                } catch (NoSuchMethodException codeOnly) {
                    // Made only from code (CircleView).
                }
            }
        }
        // At least 50 widget views must have been built.
        assertTrue(views >= 50);
    }

    /** The app's layouts inflate every widget of this folder in them, with their attributes. */
    @Test
    public void widgetsInflateFromTheAppsLayouts() throws Exception {
        java.util.Set<String> inflated = new java.util.TreeSet<>();
        List<String> failed = new ArrayList<>();
        // Inflates every layout in R.layout into a fresh FrameLayout.
        for (java.lang.reflect.Field field : R.layout.class.getFields()) {
            android.widget.FrameLayout parent = new android.widget.FrameLayout(activity);
            try {
                collect(android.view.LayoutInflater.from(activity).inflate(field.getInt(null), parent, true), inflated);
            } catch (RuntimeException e) {
                // Records only failures whose message names a class of com.wu.main.widget.
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("inflating class (com\\.wu\\.main\\.widget\\.\\S+)").matcher(String.valueOf(e.getMessage()));
                Throwable cause = e;
                // Follows the causes down to the root exception.
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                // A root cause of ClassNotFoundException is not counted.
                if (m.find() && !(cause instanceof ClassNotFoundException)) {
                    failed.add(field.getName() + ": " + m.group(1) + ": " + cause);
                }
            }
        }
        // Compared with an empty list so that any failure shows up in the assertion message.
        assertEquals(new ArrayList<String>(), failed);
        // The names found are the failure message, and at least 55 different widget classes must
        // appear.
        assertTrue(inflated.toString(), inflated.size() >= 55);
    }

    /**
     * Walks the view tree depth first and adds each view whose class is in com.wu.main.widget; the
     * set removes repeats.
     */
    private static void collect(View view, java.util.Set<String> names) {
        if (view.getClass().getName().startsWith("com.wu.main.widget.")) {
            names.add(view.getClass().getName());
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), names);
            }
        }
    }
}
