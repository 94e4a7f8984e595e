package com.wu.main.start;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.TextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTextureView;

/**
 * The start's TextureView (robolectric.properties beside it names it; a software canvas draws none):
 * the start renders no video, so a view that has its SurfaceTexture (the start gives it, as a
 * phone's window does) shows one dark rectangle, the video's frame, in its place.
 */
@Implements(TextureView.class)
public class WindowTextureView extends ShadowTextureView {

    @RealObject private TextureView realView;
    private final Paint frame = new Paint();

    @Implementation
    protected void draw(Canvas canvas) {
        frame.setColor(Color.rgb(0x30, 0x30, 0x30));
        if (realView.getSurfaceTexture() != null) canvas.drawRect(0, 0, realView.getWidth(), realView.getHeight(), frame);
    }
}
