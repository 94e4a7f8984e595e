/*
 * Turns headset and media-button key events into headset actions published through EventProxy. A
 * media key sends its action on ACTION_UP. The single hook button is timed instead: a press is
 * held back for DOUBLE_TIME after release, and normalRun then sends play/pause for a single press,
 * or next for a double press. A press held at least LONG_TIME only prints a line. The three static
 * fields carry this timing state between calls and are shared by every instance.
 */
package com.wu.main.tools.haochang.media.headset;

import android.os.Handler;
import android.view.KeyEvent;

import com.wu.main.app.common.constant.IntentConstant;
import com.wu.main.tools.haochang.event.EventProxy;
import com.wu.main.tools.haochang.event.IEventConstant;

/** 主要负责耳机按键事件分析 */
public class HeadSetKeyEvent {
    /**
     * Set by a second ACTION_DOWN that lands while normalRun is still pending. Read and cleared by
     * normalRun.
     */
    private static Boolean isDoubleClick = false; // 是否是双击
    /**
     * The most recent hook ACTION_DOWN. Both the double-press gap and the hold duration are
     * measured from it.
     */
    private static KeyEvent lastDownEvent = null;// 上一次收到的按下事件
    /**
     * False from the time normalRun is posted until it has run. The down branch uses it to tell
     * whether a single press is still waiting.
     */
    private static boolean runFinished = true;// 延迟启动的线程是否结束

    /**
     * Milliseconds. Compared against differences of KeyEvent.getEventTime values.
     */
    private final int LONG_TIME = 1500;// 按下与抬起判断为长按的间隔 1.5秒
    private final int DOUBLE_TIME = 500;// 两次按下判断为连续操作的间隔 0.5秒

    private Handler mHandler; // 方便发送延迟的runnable

    public HeadSetKeyEvent() {
        // The no-argument Handler binds to the Looper of the constructing thread, so normalRun
        // runs on that thread.
        mHandler = new Handler();
    }

    /**
     * 分析按键事件
     *
     * @param event
     */
    public void analyzeKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
                // 线控耳机上的线控按键(线控按钮只有一个)
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // 判断是不是双击 业务逻辑为 Action_down ... action_down
                    // 如果第二次按下时 与上次时间差不超过0.5秒判定为双击操作
                    if (lastDownEvent != null && event.getEventTime() - lastDownEvent.getEventTime() <= DOUBLE_TIME) {
                        if (!runFinished) {// 单击的延迟操作还未执行 说明是连续操作
                            isDoubleClick = true;
                        }
                    }
                    // Stored on every down, so the up that follows measures the hold against this
                    // press and not an earlier one.
                    lastDownEvent = event;
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    // 判断是不是长按 业务逻辑为action_down...action_up 根据时间差来判定短按 还是长按
                    // 如果按下和抬起的时间差不小于LONG_TIME毫秒算长按
                    if (!isDoubleClick && lastDownEvent != null) {
                        // For example, down at 0 ms and up at 1600 ms gives 1600 ≥ 1500, a long
                        // press; an up at 900 ms schedules a single press.
                        if (event.getEventTime() - lastDownEvent.getEventTime() >= LONG_TIME) {
                            // 长按操作~
                            System.out.println("--------isLongClick------>");
                        } else {
                            // 双击状态下不再触发单击
                            notifyNormalClick();
                        }
                    }
                } else if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {

                }
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:// 播放暂停
                // Every media key reacts only to ACTION_UP, so one press produces one notification
                // rather than one for down and one for up.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    EventProxy.notifyEvent(IEventConstant.EVENT_HEADSET_ACTION, IntentConstant.IntentCode_HEADSET_PLAY_OR_PAUSE);
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:// 停止按钮
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    EventProxy.notifyEvent(IEventConstant.EVENT_HEADSET_ACTION, IntentConstant.IntentCode_HEADSET_STOP);
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:// 下一首
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    EventProxy.notifyEvent(IEventConstant.EVENT_HEADSET_ACTION, IntentConstant.IntentCode_HEADSET_NEXT);
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:// 上一首
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    EventProxy.notifyEvent(IEventConstant.EVENT_HEADSET_ACTION, IntentConstant.IntentCode_HEADSET_PREVIOUS);
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:// 播放
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    EventProxy.notifyEvent(IEventConstant.EVENT_HEADSET_ACTION, IntentConstant.IntentCode_HEADSET_PLAY);
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:// 暂停
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    EventProxy.notifyEvent(IEventConstant.EVENT_HEADSET_ACTION, IntentConstant.IntentCode_HEADSET_PAUSE);
                }
                break;
        }
    }

    private void notifyNormalClick() {
        // Opens the window in which a following down counts as a double press.
        runFinished = false;
        // 延迟启动线程 为连续双击做准备 避免此处和连续双击事件重复
        mHandler.postDelayed(normalRun, DOUBLE_TIME);
    }

    /** 普通点击 单击事件执行线程 */
    private Runnable normalRun = new Runnable() {
        @Override
        public void run() {
            synchronized (isDoubleClick) {
                // The state is decided when the delay ends, not at release time. Any second press
                // within the window turns this run into the double-press action.
                if (isDoubleClick) {
                    // 双击操作~
                    isDoubleClick = false;
                    EventProxy.notifyEvent(IEventConstant.EVENT_HEADSET_ACTION, IntentConstant.IntentCode_HEADSET_NEXT);
                } else {
                    // 普通操作~
                    EventProxy.notifyEvent(IEventConstant.EVENT_HEADSET_ACTION, IntentConstant.IntentCode_HEADSET_PLAY_OR_PAUSE);
                }
                // Closes the window; a later down starts a fresh sequence.
                runFinished = true; // 该次延迟线程结束~
            }
        }
    };

}
