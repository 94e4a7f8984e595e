/*
 * Robolectric tests that build each library view from code or from attributes made by the attrs
 * helper, then check what callers rely on. They check which child views are shown or hidden, text
 * limits, which clicks and taps are reported, and how the views measure in wrapping and unbounded
 * layouts. Dialogs and toasts are inspected through Robolectric's shadows. Posted work is run by
 * idling the main looper before each assertion that depends on it. Every test gets a fresh
 * Activity from setUp, and the last test drives GuideActivity through a recreate.
 */
package com.dravoza.haochang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dravoza.R;
import com.dravoza.haochang.tools.others.DipPxConversion;
import com.dravoza.haochang.widget.edittext.EditTextWithCleanIcon;
import com.dravoza.haochang.widget.listview.BaseListView;
import com.dravoza.haochang.widget.listview.PullToRefresh.PullToRefreshListView;
import com.dravoza.haochang.widget.prompt.PromptToast;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.dravoza.haochang.widget.remind.RemindLampView;
import com.dravoza.haochang.widget.selectorbutton.SelectorButton;
import com.dravoza.haochang.widget.tab.TabView;
import com.dravoza.haochang.widget.textview.ClickTextView;
import com.dravoza.haochang.widget.textview.ShapeButton;
import com.dravoza.haochang.widget.titleview.ListTitleView;
import com.wu.main.controller.activities.login.GuideActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The library's views, inflated from their layouts and attributes, and what callers rely on. */
@RunWith(RobolectricTestRunner.class)
public class LibraryViewsTest {

    /**
     * A fresh, fully set-up Activity for each test, used as the context of every view.
     */
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Attributes as a layout gives them: attribute id, then value, in pairs. */
    public static AttributeSet attrs(Object... pairs) {
        org.robolectric.android.AttributeSetBuilder builder = Robolectric.buildAttributeSet();
        for (int i = 0; i < pairs.length; i += 2) {
            builder.addAttribute((Integer) pairs[i], (String) pairs[i + 1]);
        }
        return builder.build();
    }

    private static String text(View root, int id) {
        // The view found under id must be a TextView, otherwise the cast fails.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void promptToastShowsItsTextInTheLibraryLayout() {
        // Robolectric records each shown toast, so the latest one's custom view can be searched
        // for its content text.
        new PromptToast(activity).show(PromptToast.ToastType.WARNING, "提交失败");
        assertEquals("提交失败", text(ShadowToast.getLatestToast().getView(), R.id.btv_content));
        // The resource overload resolves the string id itself; lib_sure is expected to read 确定.
        new PromptToast(activity).show(PromptToast.ToastType.HINT, R.string.lib_sure);
        assertEquals("确定", text(ShadowToast.getLatestToast().getView(), R.id.btv_content));
    }

    @Test
    public void shapeButtonShowsTheChildOfItsStyleAndReportsClicks() {
        // The style value button_sh should show only the button_ss_sh child and hide the others,
        // and sbText goes onto the shown child.
        ShapeButton button = new ShapeButton(activity, attrs(R.attr.sbStyleType, "button_sh", R.attr.sbText, "关注"));
        View shown = button.findViewById(R.id.button_ss_sh);
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals(View.GONE, button.findViewById(R.id.button_ls).getVisibility());
        assertEquals("关注", text(button, R.id.button_ss_sh));
        final List<View> clicked = new ArrayList<>();
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked.add(v);
            }
        });
        // A click on the inner child must reach the listener with the ShapeButton itself as the
        // view, so callers can compare against their own reference.
        shown.performClick();
        assertEquals(1, clicked.size());
        assertSame(button, clicked.get(0));
    }

    @Test
    public void shapeButtonRestyledShowsAndTakesTapsOnlyInItsNewStyle() {
        ShapeButton button = new ShapeButton(activity, attrs(R.attr.sbText, "修改密码"));
        // The style is changed after construction, so the child that was visible at first must be
        // hidden and the new one must take the touches.
        button.setStyleType(ShapeButton.STYLE_SH);
        final int[] clicks = {0};
        button.setOnClickListener(v -> clicks[0]++);
        // The button is measured and laid out at a known size so the tap at (200, 50) lands inside
        // it.
        button.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        button.layout(0, 0, 400, 100);
        assertEquals(View.GONE, button.findViewById(R.id.button_ls).getVisibility());
        // a finger's tap in the middle
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 50, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 200, 50, 0));
        // Idling runs the click that Android posts after ACTION_UP; without it the count would
        // still be 0.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, clicks[0]);
        // a press that a scrolling parent takes over is cancelled, not a tap
        button.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_DOWN, 200, 50, 0));
        // ACTION_CANCEL ends the press without a click, so the count must stay at 1.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_CANCEL, 200, 50, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, clicks[0]);
    }

    @Test
    public void editTextWithCleanFollowsButtonTypeAndMaxLength() {
        // clean_and_hint_tv should show the right-hand hint text and hide the clear button, and
        // edit_max_length 4 limits input.
        EditTextWithCleanIcon edit = new EditTextWithCleanIcon(activity,
                attrs(R.attr.btn_type, "clean_and_hint_tv", R.attr.edit_max_length, "4", R.attr.edit_text_hint, "手机号"));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.right_text).getVisibility());
        assertEquals(View.GONE, edit.findViewById(R.id.right_btn).getVisibility());
        TextView field = (TextView) edit.findViewById(R.id.edit_tv);
        field.setText("123456");
        // Setting six characters keeps only the first four, showing that the limit also applies to
        // text set in code.
        assertEquals("1234", field.getText().toString());
        assertEquals("手机号", field.getHint().toString());
    }

    @Test
    public void listTitleViewTakesTextAndDividersFromAttributes() {
        // DividerType both should make the top and the bottom divider visible.
        ListTitleView title = new ListTitleView(activity, attrs(R.attr.ListTitleText, "标题", R.attr.DividerType, "both"));
        assertEquals("标题", text(title, R.id.titleView));
        assertEquals(View.VISIBLE, title.findViewById(R.id.v_list_title_top_divider).getVisibility());
        assertEquals(View.VISIBLE, title.findViewById(R.id.v_list_title_bottom_divider).getVisibility());
    }

    @Test
    public void tabViewBuildsItsTabsAndReportsTheClickedOne() {
        // tab_count 3 should build exactly three child tabs.
        TabView tabs = new TabView(activity, attrs(R.attr.tab_count, "3"));
        tabs.setClickable(true);
        assertEquals(3, tabs.getChildCount());
        final int[] index = {-1};
        tabs.setOnTabItemClickListener(new TabView.OnTabItemClickListener() {
            @Override
            public void onTabClick(int i) {
                index[0] = i;
            }
        });
        // The listener gets the tab's index, and only the clicked tab shows its item_index marker.
        tabs.getChildAt(2).performClick();
        assertEquals(2, index[0]);
        assertEquals(View.VISIBLE, tabs.getChildAt(2).findViewById(R.id.item_index).getVisibility());
        assertEquals(View.GONE, tabs.getChildAt(0).findViewById(R.id.item_index).getVisibility());
    }

    @Test
    public void warningDialogWiresBothButtons() {
        final List<String> calls = new ArrayList<>();
        // The dialog is built with both buttons, so the positive text goes on
        // android.R.id.button3.
        new WarningDialog.Builder(activity).setContent("是否删除该标签？").setPositiveText("是").setNegativeText("否")
                .setButtonEnum(WarningDialog.warningButtonEnum.both)
                .setListener(new WarningDialog.IOnWarningDialogListener() {
                    public void onPositiveClick() { calls.add("positive"); }
                    public void onNegativeClick() { calls.add("negative"); }
                    public void onOnlyCancelClick() { calls.add("single"); }
                }).build().show();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        View content = dialog.findViewById(R.id.btv_content);
        assertEquals("是否删除该标签？", ((TextView) content).getText().toString());
        TextView sure = (TextView) dialog.findViewById(android.R.id.button3);
        assertEquals("是", sure.getText().toString());
        // Clicking the positive button calls only onPositiveClick and dismisses the dialog.
        sure.performClick();
        assertEquals("[positive]", calls.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void warningDialogClosingByItselfLeavesTheNextDialogOpen() {
        // A dialog with only content and no buttons closes itself on a timer.
        new WarningDialog.Builder(activity).setContent("已保存").build().show();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // The second dialog opens after the first has been open for one second; two seconds later
        // it must still be showing, so the first dialog's timer must not close a later dialog.
        new WarningDialog.Builder(activity).setContent("是否删除该标签？").setButtonEnum(WarningDialog.warningButtonEnum.both).build().show();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void clickTextViewMakesTheRangeClickable() {
        final ClickTextView view = new ClickTextView(activity);
        view.setText("登录即同意《用户协议》");
        final List<View> clicked = new ArrayList<>();
        // The text has 11 characters, so clickRange(5) should cover indexes 5..11, 《用户协议》, which
        // the span start and end checks confirm.
        view.underline(false).clickRange(5, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked.add(v);
            }
        }).clickTextColor(R.color.maincolor).builder();
        Spanned text = (Spanned) view.getText();
        ClickableSpan span = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        assertEquals(5, text.getSpanStart(span));
        assertEquals(text.length(), text.getSpanEnd(span));
        // Calling the span's onClick directly stands in for a tap on the text; the listener must
        // get the ClickTextView itself.
        span.onClick(view);
        assertSame(view, clicked.get(0));
    }

    @Test
    public void remindLampWithoutTextIsADotInAWrappingLayout() {
        RemindLampView lamp = new RemindLampView(activity);
        // AT_MOST 1280 acts like wrap_content, so with no text the lamp should shrink to an 8 dp
        // square dot.
        int wrap = View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST);
        lamp.measure(wrap, wrap);
        assertEquals(DipPxConversion.dip2px(activity, 8), lamp.getMeasuredHeight());
        assertEquals(lamp.getMeasuredHeight(), lamp.getMeasuredWidth());
    }

    @Test
    public void remindLampGrowsWithItsText() {
        // textBackgroundSize fixes the height at 4 px whatever the text, while the width grows
        // with the text.
        RemindLampView lamp = new RemindLampView(activity, attrs(R.attr.textBackgroundSize, "4px"));
        lamp.setText("5");
        // measure(0, 0) is an UNSPECIFIED spec of size 0, so the lamp chooses its own size.
        lamp.measure(0, 0);
        assertEquals(4, lamp.getMeasuredHeight());
        int oneDigit = lamp.getMeasuredWidth();
        lamp.setText("1234567");
        lamp.measure(0, 0);
        assertEquals(4, lamp.getMeasuredHeight());
        assertTrue(lamp.getMeasuredWidth() > oneDigit);
    }

    @Test
    public void pullToRefreshListHoldsABaseListViewThatReportsResizes() {
        // getRefreshableView is expected to hand back the library's BaseListView.
        BaseListView list = new PullToRefreshListView(activity).getRefreshableView();
        final int[] calls = {0};
        list.setOnSizeChangedListener(new BaseListView.IOnSizeChangesListener() {
            @Override
            public void onSizeChanged() {
                calls[0]++;
            }
        });
        // The first layout changes the size from 0×0 to 100×200, and that single change must reach
        // the listener exactly once.
        list.layout(0, 0, 100, 200);
        assertEquals(1, calls[0]);
    }

    @Test
    public void pullToRefreshListHoldsItsLoadingViewAsTheFirstRow() {
        PullToRefreshListView ptr = new PullToRefreshListView(activity);
        ptr.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"一", "二"}));
        ListView list = ptr.getRefreshableView();
        // callers read an item's position - 1 as its index
        assertEquals(1, list.getHeaderViewsCount());
        assertEquals("二", list.getItemAtPosition(2));
        // The same row view is checked before and after setRefreshing, so its visibility change is
        // seen on one object.
        ViewGroup firstRow = (ViewGroup) list.getAdapter().getView(0, null, list);
        assertEquals(View.GONE, firstRow.getChildAt(0).getVisibility());
        // setRefreshing(false) is expected to make the first child of the loading row visible.
        ptr.setRefreshing(false);
        assertEquals(View.VISIBLE, firstRow.getChildAt(0).getVisibility());
    }

    @Test
    public void selectorButtonInAWrappingLayoutGrowsWithItsTextSizeAndPadding() {
        SelectorButton button = new SelectorButton(activity, attrs(R.attr.button_text, "男"));
        FrameLayout root = new FrameLayout(activity);
        // wrap_content in both directions lets the button's own measurement decide its size.
        root.addView(button, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        activity.setContentView(root);
        // Each change requests a layout, and idling the looper runs it before the size is read.
        shadowOf(Looper.getMainLooper()).idle();
        int width = button.getWidth();
        button.setText("男生女生");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(button.getWidth() > width);
        int height = button.getHeight();
        button.setTextSize(button.getTextSize() * 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(button.getHeight() > height);
        width = button.getWidth();
        // The drawable padding must add exactly its 20 px to the width and nothing else.
        button.setDrawablePadding(20);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(width + 20, button.getWidth());
    }

    @Test
    public void selectorButtonMeasuredUnboundedAsInAListRowFitsItsCircleAndText() {
        SelectorButton button = new SelectorButton(activity, attrs(R.attr.button_text, "男"));
        // UNSPECIFIED in both directions is how a list row measures its children.
        int unbounded = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        button.measure(unbounded, unbounded);
        // The height should be the 18 dp circle, and the width should exceed it because the text
        // sits beside the circle.
        assertEquals(DipPxConversion.dip2px(activity, 18), button.getMeasuredHeight());
        assertTrue(button.getMeasuredWidth() > button.getMeasuredHeight());
    }

    @Test
    public void bannerTakesItsRestoredPagesBackWhenTheGuideIsRecreated() {
        ActivityController<GuideActivity> controller = Robolectric.buildActivity(GuideActivity.class).setup();
        // Recreating destroys the activity and builds a new one, and the fragment manager restores
        // its pages from the saved state.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        GuideActivity guide = controller.get();
        ViewGroup banner = (ViewGroup) guide.findViewById(com.wu.main.R.id.banner_view);
        View pager = banner.getChildAt(0);
        // Each restored page's view must hang directly under the banner's first child, the pager
        // of the new activity.
        for (android.support.v4.app.Fragment page : guide.getSupportFragmentManager().getFragments()) {
            assertSame(pager, page.getView().getParent());
        }
    }
}
