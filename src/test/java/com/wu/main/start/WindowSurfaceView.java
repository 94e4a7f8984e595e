package com.wu.main.start;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The start's SurfaceView (robolectric.properties beside it names it; Robolectric's holder gives no
 * canvas): its surface is a bitmap the size of the view. lockCanvas draws into it (on any thread,
 * what was posted last still in it, as Android copies it back), unlockCanvasAndPost posts it, and the
 * screen shows the last frame posted where the view lies, as the phone's compositor shows the surface
 * under the window through the view's place: over what the window drew below the view, under what
 * it drew above.
 */
@Implements(SurfaceView.class)
public class WindowSurfaceView extends ShadowSurfaceView {

    private final Surface surface = new Surface();

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return surface;
    }

    @Override
    public FakeSurfaceHolder getFakeSurfaceHolder() {
        return surface;
    }

    @Implementation
    @Override
    protected void onAttachedToWindow() {
    }

    @Implementation
    protected void dispatchDraw(Canvas canvas) {
        surface.show(canvas);
    }

    private class Surface extends FakeSurfaceHolder {
        private Bitmap drawn, posted;
        private final Object frames = new Object(); // the posted frame, between the drawing thread and the screen

        @Override
        public Canvas lockCanvas() {
            return lockCanvas(null);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            int width = realView.getWidth(), height = realView.getHeight();
            if (width <= 0 || height <= 0) return null; // no surface before the view is laid out
            if (drawn == null || drawn.getWidth() != width || drawn.getHeight() != height) {
                drawn = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(drawn);
            if (dirty != null) canvas.clipRect(dirty);
            return canvas;
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            synchronized (frames) {
                if (posted == null || posted.getWidth() != drawn.getWidth() || posted.getHeight() != drawn.getHeight()) {
                    posted = Bitmap.createBitmap(drawn.getWidth(), drawn.getHeight(), Bitmap.Config.ARGB_8888);
                }
                posted.eraseColor(0);
                new Canvas(posted).drawBitmap(drawn, 0, 0, null);
            }
        }

        @Override
        public Rect getSurfaceFrame() {
            return new Rect(0, 0, realView.getWidth(), realView.getHeight());
        }

        /** The last frame posted, over the view's place (scaled to it if the view changed size since). */
        void show(Canvas canvas) {
            synchronized (frames) {
                if (posted != null) canvas.drawBitmap(posted, null, new Rect(0, 0, realView.getWidth(), realView.getHeight()), null);
            }
        }
    }
}
