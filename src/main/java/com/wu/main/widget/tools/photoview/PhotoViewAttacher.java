package com.wu.main.widget.tools.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.ImageView;

import com.wu.main.widget.tools.photoview.gestures.GestureDetector;
import com.wu.main.widget.tools.photoview.gestures.OnGestureListener;

/**
 * Zoom and pan for an ImageView: the picture is fitted into the view (base matrix), the user's
 * zoom and moves are kept in a second matrix, bounded by the minimum and maximum scale, and the
 * picture is kept on screen (centred where it is smaller than the view). Taps go to the tap
 * listeners; a double tap zooms in to the maximum scale or back to the minimum.
 */
public class PhotoViewAttacher implements View.OnTouchListener, OnGestureListener {

    public interface OnPhotoTapListener {
        /** x and y are the tap's place on the picture, 0 to 1 from its left and top. */
        void onPhotoTap(View view, float x, float y);
    }

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    public interface OnScaleChangeListener {
        void onScaleChange(float scaleFactor, float focusX, float focusY);
    }

    private final ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    private final float[] values = new float[9];
    private float minScale = 1f;
    private float maxScale = 3f;
    private boolean isPhotoTrimStyle;
    private OnPhotoTapListener onPhotoTapListener;
    private OnViewTapListener onViewTapListener;
    private OnScaleChangeListener onScaleChangeListener;
    private final GestureDetector dragScaleDetector;
    private final android.view.GestureDetector tapDetector;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        dragScaleDetector = new DragScaleDetector(imageView);
        dragScaleDetector.setOnGestureListener(this);
        tapDetector = new android.view.GestureDetector(imageView.getContext(), new android.view.GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                RectF rect = getDisplayRect();
                if (onPhotoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
                    onPhotoTapListener.onPhotoTap(PhotoViewAttacher.this.imageView,
                            (e.getX() - rect.left) / rect.width(), (e.getY() - rect.top) / rect.height());
                    return true;
                }
                if (onViewTapListener != null) {
                    onViewTapListener.onViewTap(PhotoViewAttacher.this.imageView, e.getX(), e.getY());
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float target = getScale() < maxScale ? maxScale : minScale;
                suppMatrix.postScale(target / getScale(), target / getScale(), e.getX(), e.getY());
                checkAndDisplay();
                return true;
            }
        });
    }

    public void setMinimumScale(float minimumScale) {
        minScale = minimumScale;
    }

    public void setMaximumScale(float maximumScale) {
        maxScale = maximumScale;
    }

    public void setIsPhotoTrimStyle(boolean isPhotoTrimStyle) {
        this.isPhotoTrimStyle = isPhotoTrimStyle;
        update();
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        onPhotoTapListener = listener;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        onViewTapListener = listener;
    }

    public void setOnScaleChangeListener(OnScaleChangeListener listener) {
        onScaleChangeListener = listener;
    }

    /** The user's zoom: 1 is the fitted picture. */
    public float getScale() {
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Zooms to scale about the view's centre. */
    public void setScale(float scale) {
        suppMatrix.setScale(scale, scale, imageView.getWidth() / 2f, imageView.getHeight() / 2f);
        checkAndDisplay();
    }

    /** Fits the picture into the view again (new picture or size) and drops the user's zoom. */
    public void update() {
        Drawable d = imageView.getDrawable();
        float viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        float viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        baseMatrix.reset();
        suppMatrix.reset();
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && viewWidth > 0 && viewHeight > 0) {
            float scale = viewWidth / d.getIntrinsicWidth();
            if (!isPhotoTrimStyle) {
                scale = Math.min(scale, viewHeight / d.getIntrinsicHeight());
            }
            baseMatrix.postScale(scale, scale);
            baseMatrix.postTranslate((viewWidth - d.getIntrinsicWidth() * scale) / 2,
                    (viewHeight - d.getIntrinsicHeight() * scale) / 2);
        }
        checkAndDisplay();
    }

    /** Where the picture is drawn in the view, or null without a picture. */
    public RectF getDisplayRect() {
        Drawable d = imageView.getDrawable();
        if (d == null) {
            return null;
        }
        displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        drawMatrix.mapRect(displayRect);
        return displayRect;
    }

    /** Moves the picture back on screen, then shows it. */
    private void checkAndDisplay() {
        RectF rect = getDisplayRect();
        if (rect != null) {
            float dx = bound(rect.left, rect.right, imageView.getWidth());
            float dy = bound(rect.top, rect.bottom, imageView.getHeight());
            suppMatrix.postTranslate(dx, dy);
            getDisplayRect();
        } else {
            drawMatrix.reset();
        }
        imageView.setImageMatrix(drawMatrix);
    }

    /** The move that centres [start, end] in [0, size] when it is shorter, else closes any gap. */
    private static float bound(float start, float end, float size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (imageView.getDrawable() == null) {
            return false;
        }
        ViewParent parent = v.getParent();
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        } else if ((ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL)
                && getScale() < minScale) {
            setScale(minScale);
        }
        dragScaleDetector.onTouchEvent(ev);
        tapDetector.onTouchEvent(ev);
        return true;
    }

    @Override
    public void onDrag(float dx, float dy) {
        if (dragScaleDetector.isScaling()) {
            return;
        }
        suppMatrix.postTranslate(dx, dy);
        checkAndDisplay();
        // At a left or right edge the pager may take the gesture and turn the page.
        RectF rect = getDisplayRect();
        ViewParent parent = imageView.getParent();
        if (parent != null && rect != null && Math.abs(dx) > Math.abs(dy)
                && ((dx > 0 && rect.left >= 0) || (dx < 0 && rect.right <= imageView.getWidth()))) {
            parent.requestDisallowInterceptTouchEvent(false);
        }
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        // A fling ends where the finger left the picture.
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        if ((getScale() < maxScale || scaleFactor < 1f) && (getScale() > minScale / 2 || scaleFactor > 1f)) {
            suppMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
            checkAndDisplay();
            if (onScaleChangeListener != null) {
                onScaleChangeListener.onScaleChange(scaleFactor, focusX, focusY);
            }
        }
    }

    /**
     * Turns touches into drags (one finger, or the middle of several) and scales (two fingers).
     */
    private static class DragScaleDetector implements GestureDetector {

        private final ScaleGestureDetector scaleDetector;
        private final float touchSlop;
        private OnGestureListener listener;
        private float lastX;
        private float lastY;
        private boolean dragging;

        DragScaleDetector(View view) {
            touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
            scaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    float factor = detector.getScaleFactor();
                    if (!Float.isNaN(factor) && !Float.isInfinite(factor) && listener != null) {
                        listener.onScale(factor, detector.getFocusX(), detector.getFocusY());
                    }
                    return true;
                }
            });
        }

        @Override
        public boolean isScaling() {
            return scaleDetector.isInProgress();
        }

        @Override
        public boolean isDragging() {
            return dragging;
        }

        @Override
        public void setOnGestureListener(OnGestureListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            scaleDetector.onTouchEvent(ev);
            float x = 0, y = 0;
            int skip = ev.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? ev.getActionIndex() : -1;
            int count = 0;
            for (int i = 0; i < ev.getPointerCount(); i++) {
                if (i != skip) {
                    x += ev.getX(i);
                    y += ev.getY(i);
                    count++;
                }
            }
            x /= Math.max(count, 1);
            y /= Math.max(count, 1);
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    dragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = x - lastX, dy = y - lastY;
                    if (!dragging) {
                        dragging = Math.hypot(dx, dy) >= touchSlop;
                    }
                    if (dragging && listener != null) {
                        listener.onDrag(dx, dy);
                    } else {
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragging = false;
                    break;
            }
            lastX = x;
            lastY = y;
            return true;
        }
    }
}
