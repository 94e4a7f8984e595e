package com.wu.main.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.welrelia.main.TSPitchInfo;
import com.wu.main.R;
import com.wu.main.widget.tools.photoview.PhotoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PitchAndZoomViewsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    @Test
    public void keyboardCoversTheKeysOfTheRange() {
        KeyboardView keyboard = new KeyboardView(context);
        // 52 white keys on 520 px: 10 px a key; pitch 0 of the picture is A, three below C0.
        int a = TSPitchInfo.note4Key("C0") - 3;
        View cover = keyboard.findViewById(R.id.cover_layout);
        // From A# (a black key, starting 0.7 into the first A) of the second group to its next A.
        keyboard.setRange(a + 13, a + 24);
        layout(keyboard, 520, 100);
        assertEquals(77, cover.getLeft());
        assertEquals(150, cover.getRight());
        // Ending on the black key G# reaches 0.3 into the A after it. The laid-out keyboard asks
        // for the pass that moves its cover.
        keyboard.setRange(a, a + 11);
        layout(keyboard, 520, 100);
        assertEquals(0, cover.getLeft());
        assertEquals(73, cover.getRight());
    }

    @Test
    public void photoZoomsWithinBoundsAndReportsTaps() {
        PhotoView photo = new PhotoView(context);
        photo.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        layout(photo, 400, 400);
        // Fitted: 400 x 200, centred.
        assertEquals(new RectF(0, 100, 400, 300), drawn(photo));
        photo.setMaximumScale(3f);
        photo.setScale(2f);
        assertEquals(2f, photo.getScale(), 0.001f);
        assertEquals(new RectF(-200, 0, 600, 400), drawn(photo));

        // A drag to the right stops where the picture's left edge meets the view's.
        long t = SystemClock.uptimeMillis();
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 200, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 500, 200, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 500, 200, 0));
        assertEquals(new RectF(0, 0, 800, 400), drawn(photo));

        final float[] tap = new float[2];
        photo.setOnPhotoTapListener((view, x, y) -> { tap[0] = x; tap[1] = y; });
        photo.setScale(1f);
        t = SystemClock.uptimeMillis();
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 150, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 150, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0.25f, tap[0], 0.001f);
        assertEquals(0.25f, tap[1], 0.001f);

        // Trim style: a tall picture fills the width and stands out above and below.
        photo.setImageBitmap(Bitmap.createBitmap(100, 400, Bitmap.Config.ARGB_8888));
        photo.setIsPhotoTrimStyle(true);
        assertEquals(new RectF(0, -600, 400, 1000), drawn(photo));
    }

    private static RectF drawn(PhotoView photo) {
        RectF rect = new RectF(0, 0, photo.getDrawable().getIntrinsicWidth(), photo.getDrawable().getIntrinsicHeight());
        Matrix matrix = photo.getImageMatrix();
        matrix.mapRect(rect);
        return rect;
    }
}
