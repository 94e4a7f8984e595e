/*
 * Runs a background thread that paints this SurfaceView through subclass hooks while the surface
 * exists. The SurfaceHolder callbacks drive the thread. Creation marks the surface valid, each
 * size change calls onSurfaceChanged and then refreshView, and destruction clears the flag and
 * interrupts the thread so it ends. refreshView makes the thread draw one frame and then wait.
 * start() clears the wait flag so the thread draws about every 10 ms until stop() sets the flag
 * again. surfaceIsValid and the DrawThread flags are shared by the UI thread and the drawing
 * thread.
 */
package com.wu.main.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public abstract class BaseSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * The draw loop runs only while this is true, so it must be set before the thread starts or
     * run() returns at once.
     */
    protected boolean surfaceIsValid = false;
    protected int viewWidth;
    protected int viewHeight;
    /**
     * Replaced by a new instance once the old one has terminated, because a finished Thread cannot
     * be started again.
     */
    protected DrawThread mDrawThread;
    private SurfaceHolder mSurfaceHolder;
    protected ISurfaceStatusListener mListener;

    public BaseSurfaceView(Context context) {
        this(context, null);
    }

    public BaseSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public BaseSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    private void init(){
        mSurfaceHolder = getHolder();
        mSurfaceHolder.addCallback(this);
        mDrawThread = new DrawThread();
    }

    protected abstract void onSurfaceChanged(SurfaceHolder holder, int format, int w, int h);
    protected abstract void drawContent(Canvas canvas);
    protected abstract void beforeStop();

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        System.out.println("BaseSurfaceView.surfaceCreated");
        surfaceIsValid = true;
        // On the first creation the thread is still NEW and neither branch applies; the
        // surfaceChanged call that follows starts it through refreshView.
        if (mDrawThread.getState() == Thread.State.WAITING) {
            refreshView();
        }else if (mDrawThread.getState() == Thread.State.TERMINATED) {
            startThreadIfDrawThreadNotWorking();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        System.out.println("BaseSurfaceView.surfaceChanged");
        this.viewWidth = w;
        this.viewHeight = h;
        this.onSurfaceChanged(holder, format, w ,h);
        refreshView();
        if (mListener != null){
            // The listener hears of readiness only after the size is stored and a frame has been
            // requested.
            mListener.isRead();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceIsValid = false;
        if (mDrawThread != null) {
            // Wakes the thread from wait() or sleep(); with surfaceIsValid now false the loop
            // exits and the thread reaches TERMINATED, so the next surfaceCreated builds a fresh
            // one.
            mDrawThread.interrupt();
        }
        if (mListener != null){
            mListener.isDestroyed();
        }
    }

    protected final void setWait(){
        // The flag changes on the UI thread about 10 ms later, so the draw loop may paint further
        // frames before it next checks needWait.
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                mDrawThread.needWait = true;
            }
        }, 10);
    }

    public final void stop(){
        beforeStop();
        this.setWait();
    }

    public final void start(){
        // notify() needs the thread object's monitor, the same one run() waits on.
        synchronized (mDrawThread){
            mDrawThread.needWait = false;
            mDrawThread.notify();
        }
    }

    public final void startThreadIfDrawThreadNotWorking() {
        switch (mDrawThread.getState()){
            case NEW:
                mDrawThread.start();
                break;
            case WAITING:
                // Wakes a paused thread into continuous drawing rather than a single frame.
                this.start();
                break;
            case TERMINATED:
                mDrawThread = new DrawThread();
                mDrawThread.start();
                break;
            default:
                break;
        }
    }

    public void refreshView() {
        // The flags are set before waking the thread. isInitBg makes it draw one frame and then
        // set needWait. In RUNNABLE or TIMED_WAITING, where the switch does nothing, the running
        // loop still picks the flags up on its next pass.
        mDrawThread.isInitBg = true;
        mDrawThread.needWait = false;
        synchronized (mDrawThread){
            switch (mDrawThread.getState()){
                case NEW:
                    mDrawThread.start();
                    break;
                case WAITING:
                    mDrawThread.notify();
                    break;
                case TERMINATED:
                    mDrawThread = null;
                    mDrawThread = new DrawThread();
                    mDrawThread.start();
                    break;
                default:
                    break;
            }
        }
    }

    public void setISurfaceStatusListener(ISurfaceStatusListener listener){
        mListener = listener;
    }

    private class DrawThread extends Thread {
        boolean needWait = false;
        boolean isInitBg = true;

        @Override
        public void run() {
            // Each pass waits if paused, draws one frame under the holder lock, posts it in
            // finally, then sleeps 10 ms; a null canvas returns and ends the thread.
            while (surfaceIsValid) {
                Canvas canvas = null;
                try {
                    synchronized (this){
                        if (needWait){
                            wait();
                        }
                    }
                    if (surfaceIsValid) {
                        synchronized (mSurfaceHolder) {
                            canvas = mSurfaceHolder.lockCanvas();
                            if (canvas == null) {
                                return;
                            }
                            drawContent(canvas);
                        }
                        // After a refresh-triggered frame the thread pauses itself; only start()
                        // leaves needWait false for continuous drawing.
                        if (isInitBg){
                            isInitBg = false;
                            needWait = true;
                        }
                    }
                    //unlockCanvasAndPost应该在finally块中进行 切勿直接调用,因为前面可能执行到return或者中间抛出异常
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        // Posts only a canvas that was locked, so the holder's lock is always
                        // released.
                        if (canvas != null) {
                            if (mSurfaceHolder != null) {
                                mSurfaceHolder.unlockCanvasAndPost(canvas);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    if (surfaceIsValid) {
                        Thread.sleep(10);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * isRead is fired from surfaceChanged and isDestroyed from surfaceDestroyed.
     */
    public interface ISurfaceStatusListener{
        void isDestroyed();
        void isRead();
    }
}
