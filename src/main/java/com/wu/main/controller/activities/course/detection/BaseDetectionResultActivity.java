/*
 * Base for detection result screens. It reads two optional boolean extras and, each time a layout
 * is set, asks the subclass through setEmptyTouchView to assign empty1 and empty2. It then gives
 * those containers and their direct children one shared click listener, which closes the screen
 * only when it was opened from home and a container itself is tapped. The action helpers each send
 * a click event labelled with checkId.
 */
package com.wu.main.controller.activities.course.detection;

import android.support.annotation.LayoutRes;
import android.view.View;
import android.view.ViewGroup;

import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.common.constant.IntentConstant;

public abstract class BaseDetectionResultActivity extends BaseActivity {

    /**
     * Assigned by the subclass in setEmptyTouchView. Either group may stay null and is then
     * skipped when listeners are wired.
     */
    protected ViewGroup empty1;

    protected ViewGroup empty2;

    /**
     * Set by subclasses; used both as the click-event label and inside the page name.
     */
    protected int checkId;

    protected boolean isFromHome;

    protected boolean homeGuide;

    protected boolean hasPlan;

    @Override
    protected void receiveParam() {
        super.receiveParam();
        // The hasExtra guards keep a field's current value when the extra is absent, instead of
        // resetting it to false.
        if(getIntent().hasExtra("isFromHome")){
            isFromHome=getIntent().getBooleanExtra("isFromHome",false);
        }
        if(getIntent().hasExtra(IntentConstant.IntentKey_home_guide)){
            homeGuide = getIntent().getBooleanExtra(IntentConstant.IntentKey_home_guide,false);
        }
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        // Wiring runs right after inflation, so views that setEmptyTouchView looks up already
        // exist. Each later setContentView call rewires the groups.
        setEmptyClick();
    }

    protected void setEmptyClick() {
        setEmptyTouchView();
        if (empty1 != null) {
            int count = empty1.getChildCount();
            // Only direct children get the listener, which makes each of them clickable. A tap on
            // a child is handled there and does not reach the container.
            for (int i = 0; i < count; i++) {
                View view = empty1.getChildAt(i);
                view.setOnClickListener(clickListener);
            }
            empty1.setOnClickListener(clickListener);
        }
        if (empty2 != null) {
            int count = empty2.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = empty2.getChildAt(i);
                view.setOnClickListener(clickListener);
            }
            empty2.setOnClickListener(clickListener);
        }
    }

    protected abstract void setEmptyTouchView();

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A finish needs both conditions. With isFromHome true, a tap whose id equals empty1's
            // or empty2's id closes the screen; with isFromHome false every tap is ignored.
            if (isFromHome && ((empty2 != null && v.getId() == empty2.getId())
                    || (empty1 != null && v.getId() == empty1.getId()))) {
                finish();
            }
        }
    };

    protected void submitDetectionResult(){
        clickEvent("testresult_btn_done_click",String.valueOf(checkId));
    }

    protected void backToListenDetectedAudio(){
        clickEvent("testresult_btn_listen_click",String.valueOf(checkId));
    }

    public void toHaoChangRecordSong(){
        clickEvent("testresult_btn_sing_click",String.valueOf(checkId));
    }

    protected void detectionAgain(){
        clickEvent("testresult_btn_restart_click",String.valueOf(checkId));
    }

    protected void shareDetection(){
        clickEvent("testresult_btn_share_click",String.valueOf(checkId));
    }

    @Override
    protected String buildTalkingDataName(){
        // For example, checkId 3 gives "page_test3_result".
        return "page_test"+checkId+"_result";
    }
}
