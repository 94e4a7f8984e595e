/*
 * Displays a loaded bitmap with rounded corners through Universal Image Loader, where each of the
 * four corners can be switched back to square. The chainable setters flip per-corner flags on the
 * displayer. The inner drawable reads those flags every time it draws, so a change also affects
 * images drawn or redrawn afterwards.
 */
package com.dravoza.haochang.tools.image.core.display;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * 圆角图片, 四个角可以分别设为圆角或直角(默认都是圆角)
 */
public class CustomRoundedBitmapDisplayer extends RoundedBitmapDisplayer {

    /**
     * All corners start rounded; a false flag makes draw() paint that corner square.
     */
    private boolean leftTop = true;
    private boolean rightTop = true;
    private boolean leftBottom = true;
    private boolean rightBottom = true;

    /**
     * cornerRadiusPixels is the rounding radius in pixels, and also the side of each box drawn
     * over a corner kept square.
     */
    public CustomRoundedBitmapDisplayer(int cornerRadiusPixels) {
        super(cornerRadiusPixels);
    }

    /**
     * Passing false makes the top-left corner square; each setter returns this so calls can be
     * chained.
     */
    public CustomRoundedBitmapDisplayer setLeftTopRect(boolean rounded) {
        leftTop = rounded;
        return this;
    }

    public CustomRoundedBitmapDisplayer setRightTopRect(boolean rounded) {
        rightTop = rounded;
        return this;
    }

    public CustomRoundedBitmapDisplayer setLeftBottomRect(boolean rounded) {
        leftBottom = rounded;
        return this;
    }

    public CustomRoundedBitmapDisplayer setRightBottomRect(boolean rounded) {
        rightBottom = rounded;
        return this;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        // Only ImageView targets are accepted; any other ImageAware throws before a drawable is
        // built.
        if (!(imageAware instanceof ImageViewAware)) {
            throw new IllegalArgumentException("ImageAware should wrap ImageView. ImageViewAware is expected.");
        }
        // The corner flags are not passed in: the inner drawable reads this displayer's current
        // fields at each draw.
        imageAware.setImageDrawable(new CornerDrawable(bitmap, cornerRadius, margin));
    }

    /**
     * Draws the rounded picture, then fills each corner that should stay square.
     */
    class CornerDrawable extends RoundedDrawable {

        CornerDrawable(Bitmap bitmap, int cornerRadius, int margin) {
            super(bitmap, cornerRadius, margin);
        }

        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);
            // Each square corner is an r-by-r box filled with the same paint the rounded shape
            // used, covering the curve; e.g. radius 10 and mRect (0,0)-(100,80) give a square
            // bottom-right box (90,70)-(100,80).
            int r = (int) cornerRadius;
            int left = (int) mRect.left, top = (int) mRect.top, right = (int) mRect.right, bottom = (int) mRect.bottom;
            if (!leftTop) canvas.drawRect(new Rect(left, top, left + r, top + r), paint);
            if (!rightTop) canvas.drawRect(new Rect(right - r, top, right, top + r), paint);
            if (!leftBottom) canvas.drawRect(new Rect(left, bottom - r, left + r, bottom), paint);
            if (!rightBottom) canvas.drawRect(new Rect(right - r, bottom - r, right, bottom), paint);
        }
    }
}
