/*
 * Builds 50 equal partitions in cover_layout, highlights a pitch range on them and scrolls hsView
 * so that the range is centred. init makes each partition a vertical pair: a 51dp top row split
 * into a left sliver, a centre and a right sliver, with a bottom area below it. range() colours
 * those pieces per semitone, seven partitions per 12-semitone group, after removeShadow has
 * cleared the earlier colours. setRange turns pitches into indices offset from CENTRE_C, then
 * after a 50 ms delay repaints and derives scrollX from getRangeWidth and getLeftLowPitch, whose
 * arithmetic assumes 168dp per group.
 */
package com.wu.main.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.dravoza.haochang.tools.others.DipPxConversion;
import com.welrelia.main.TSPitchInfo;
import com.wu.main.R;
import com.wu.main.app.config.DeviceConfig;

/**
 * 钢琴
 */
public class PianoView extends FrameLayout {

    private HorizontalScrollView hsView;
    private LinearLayout coverLayout;
    /**
     * Semitone offset added to every pitch. Since it is a multiple of 12, CENTRE_C lands on index
     * 36, position 0 of group 3, whose partitions are 21 to 27.
     */
    private final int DELTA = 3 * 12;
    private final int GROUP_COUNT = 12;
    /**
     * Number of partitions. Each gets weight 1 against this weightSum, so each takes 1/50 of the
     * cover width.
     */
    private final int COUNT = 50 ;
    /**
     * Last offset passed to hsView.setScrollX by setRange.
     */
    private int scrollX = 0;
    private final int CENTRE_C = TSPitchInfo.note4Key("C3");

    public PianoView(Context context) {
        this(context, null);
    }

    public PianoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PianoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * 初始化视图
     * @param context
     */
    private void init(Context context) {
        // attachToRoot is true, so the inflated views become children of this FrameLayout, and the
        // findViewById calls below can find hsView and cover_layout.
        LayoutInflater.from(context).inflate(R.layout.piano_view_layout, this, true);
        hsView = (HorizontalScrollView) findViewById(R.id.hsView);
        coverLayout = (LinearLayout) findViewById(R.id.cover_layout);
        coverLayout.setWeightSum(COUNT);
        //按权重均分的COUNT个分区
        for (int index = 0; index < COUNT; index++) {
            LinearLayout partLayout = new LinearLayout(context);
            coverLayout.addView(partLayout);
            // After addView, the child holds LinearLayout.LayoutParams generated by coverLayout,
            // which is why this cast succeeds. Width 0 with weight 1 gives every partition an
            // equal share.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) partLayout.getLayoutParams();
            params.height = LinearLayout.LayoutParams.MATCH_PARENT;
            params.width = 0;
            params.weight = 1;
            partLayout.setOrientation(LinearLayout.VERTICAL);
            partLayout.setLayoutParams(params);
            /* 上半部分(黑键) */
            LinearLayout partTopLayout = new LinearLayout(context);
            partTopLayout.setOrientation(LinearLayout.HORIZONTAL);
            // Child 0 of the partition is this 51dp top row, and the bottom view added last is
            // child 1; range() relies on that order.
            partLayout.addView(partTopLayout, LinearLayout.LayoutParams.MATCH_PARENT, DipPxConversion.dip2px(context, 51));
            //左
            View leftView = new View(context);
            // Top-row children are left sliver (index 0), centre (1) and right sliver (2), in the
            // order range() reads them; each sliver is 5.5dp wide.
            partTopLayout.addView(leftView, DipPxConversion.dip2px(context, 5.5f), ViewGroup.LayoutParams.MATCH_PARENT);
            //中
            View centreView = new View(context);
            // With width 0, the weight of 1 set below lets the centre take whatever width the two
            // slivers leave. The change takes effect at the next layout because it edits the
            // params object the view already holds.
            partTopLayout.addView(centreView, 0, ViewGroup.LayoutParams.MATCH_PARENT);
            LinearLayout.LayoutParams centreParams = (LinearLayout.LayoutParams) centreView.getLayoutParams();
            centreParams.weight = 1;
            //右
            View rightView = new View(context);
            partTopLayout.addView(rightView, DipPxConversion.dip2px(context, 5.5f), ViewGroup.LayoutParams.MATCH_PARENT);
            /*下半部分(白键) */
            View partBottom = new View(context);
            // Inside the vertical partition, MATCH_PARENT height fills the space left under the
            // 51dp top row.
            partLayout.addView(partBottom, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Highlights the pitches lowPitch to highPitch inclusive and centres them. For example, with
     * low = CENTRE_C and high = CENTRE_C + 4, the indices are 36 and 40. The work runs 50 ms later
     * on the view's handler, and getScrollViewWidth falls back to the display width if hsView has
     * no width yet.
     */
    public void setRange(final int lowPitch, final int highPitch) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                int realLowPitch = lowPitch - CENTRE_C + DELTA;
                int realhighPitch = highPitch - CENTRE_C + DELTA;
                /* 渲染选中部分KEY */
                range(realLowPitch, realhighPitch);
                //移动到选中部分--居中
                //全部选中区域(半键和全键)像素数
                int rangeWidth = getRangeWidth(realLowPitch, realhighPitch + 1, true);
                // Offset of the first highlighted index from the keyboard start: 3 × 168 = 504dp
                // for index 36.
                int leftLowPitch = getLeftLowPitch(realLowPitch);
                int scrollViewWidth = getScrollViewWidth();
                // Margin that centres the range. With a 360dp viewport, (360 − 78) / 2 = 141dp, so
                // scrollX = 504 − 141 = 363dp, in px.
                int left = (scrollViewWidth - rangeWidth) / 2;
                scrollX = leftLowPitch - left;
                hsView.setScrollX(scrollX);
            }
        }, 50);
    }

    /**
     * 支点左边完整组像素值
     * @param lowPitch
     * @return
     */
    private int getLeftLowPitch(int lowPitch) {
        int key = lowPitch;
        int groups = key / 12;
        int lastSlapCount = key % 12;
        //剩下的不足一组的左边宽度
        int leftWidth = getRangeWidth(0, lastSlapCount, false);
        return DipPxConversion.dip2px(getContext(), 12 * 14) * groups + leftWidth;
    }

    /**
     * 一段区间像素值
     * @param lowPitch
     * @param highPitch
     * @param isRange 铺半边
     */
    private int getRangeWidth(int lowPitch, int highPitch, boolean isRange) {
        int width = 0;
        if (lowPitch != highPitch){
            for(int index = lowPitch; index < highPitch; index++){
                //按八度内的位置累加宽度
                int key = index % 12;
                {
                    switch (key) {
                        case 0:
                            width += DipPxConversion.dip2px(getContext(), 12 * 1.5f);
                            break;
                        case 1:
                            width += DipPxConversion.dip2px(getContext(), 12);
                            break;
                        case 2:
                            width += DipPxConversion.dip2px(getContext(), 12);
                            break;
                        case 3:
                            width += DipPxConversion.dip2px(getContext(), 12);
                            break;
                        case 4:
                            width += DipPxConversion.dip2px(getContext(), 12 * 1.5f);
                            break;
                        case 5:
                            width += DipPxConversion.dip2px(getContext(), 12 * 1.5f);
                            break;
                        case 6:
                            width += DipPxConversion.dip2px(getContext(), 12);
                            break;
                        case 7:
                        case 8:
                        case 9:
                            width += DipPxConversion.dip2px(getContext(), 12);
                            break;
                        case 10:
                            width += DipPxConversion.dip2px(getContext(), 12);
                            break;
                        case 11:
                            width += DipPxConversion.dip2px(getContext(), 12 * 1.5f);
                            break;
                        default:
                            break;
                    }
                    if (index == (highPitch - 1) && isRange) {
                        switch (key) {
                            case 0:
                                width += DipPxConversion.dip2px(getContext(), 6);
                                break;
                            case 1:
                                break;
                            case 2:
                                width += DipPxConversion.dip2px(getContext(), 6);
                                break;
                            case 3:
                                break;
                            case 4:
                                break;
                            case 5:
                                width += DipPxConversion.dip2px(getContext(), 6);
                                break;
                            case 6:
                                break;
                            case 7:
                                width += DipPxConversion.dip2px(getContext(), 6);
                                break;
                            case 8:
                                break;
                            case 9:
                                width += DipPxConversion.dip2px(getContext(), 6);
                                break;
                            case 10:
                                break;
                            case 11:
                                break;
                            default:
                                break;
                        }
                    }
                    if (index == lowPitch && isRange) {
                        switch (key) {
                            case 0:
                                width += DipPxConversion.dip2px(getContext(), 6);
                                break;
                            case 1:
                                break;
                            case 2:
                                break;
                            case 3:
                                break;
                            case 4:
                                width += DipPxConversion.dip2px(getContext(), 6);
                                break;
                            case 5:
                                break;
                            case 6:
                                break;
                            case 7:
                                width += DipPxConversion.dip2px(getContext(), 6);
                                break;
                            case 8:
                                break;
                            case 9:
                                width += DipPxConversion.dip2px(getContext(), 6);
                                break;
                            case 10:
                                break;
                            case 11:
                                width += DipPxConversion.dip2px(getContext(), 6);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
        return width;
    }

    /**
     * Before layout the scroll view reports width 0, so the display width from DeviceConfig stands
     * in for the viewport.
     */
    public int getScrollViewWidth(){
        return hsView.getWidth() > 0 ? hsView.getWidth() : DeviceConfig.displayWidthPixels();
    }

    /**
     * Walks the tree depth first and sets every non-ViewGroup descendant transparent. The top rows
     * are ViewGroups, so the recursion reaches their slivers and centres, while containers keep
     * their own background.
     */
    private void removeShadow(View v) {
        if (null != v && v instanceof ViewGroup) {
            int childCount = ((ViewGroup)v).getChildCount();
            for (int index = 0; index < childCount; index ++) {
                View view = ((ViewGroup)v).getChildAt(index);
                if (view instanceof ViewGroup) {
                    removeShadow(view);
                } else {
                    view.setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
                }
            }
        }
    }

    /**
     * Paints the indices lowPitch to highPitch inclusive. Index i uses partitions group*7 to
     * group*7+6, and only 50 partitions exist, so the indices are expected to stay within 0..83,
     * seven full groups.
     */
    private void range(int lowPitch, int highPitch){
        //移除之前所有选中部分
        removeShadow(coverLayout);

        // Both ends equal to DELTA means both original pitches equalled CENTRE_C; this case is
        // left cleared with nothing highlighted.
        if (lowPitch == DELTA && highPitch == DELTA) {
            return;
        }
        for(int index = lowPitch; index <= highPitch; index++){
            int group = index / 12;
            int key = index % 12;
            //当前八度对应的7个分区及其子视图
            ViewGroup partLayout[]         = new ViewGroup[7];
            ViewGroup partTopLayout[]      = new ViewGroup[7];
            View partTopLeftView[]         = new View[7];
            View partTopCentreView[]       = new View[7];
            View partTopRightView[]        = new View[7];
            View partBottomView[]          = new View[7];
            for(int i=0; i<7; i++) {
                // Partition children follow the order built in init: the top row is child 0 and
                // the bottom is child 1, and the top row holds left, centre and right.
                partLayout[i]                     = (ViewGroup)coverLayout.getChildAt(group * 7 + i);
                partTopLayout[i]                  = (ViewGroup)partLayout[i].getChildAt(0);
                partTopLeftView[i]                = partTopLayout[i].getChildAt(0);
                partTopCentreView[i]              = partTopLayout[i].getChildAt(1);
                partTopRightView[i]               = partTopLayout[i].getChildAt(2);
                partBottomView[i]                 = partLayout[i].getChildAt(1);
            }
            // Positions 0, 2, 4, 5, 7, 9 and 11 colour the bottom and centre of one partition, and
            // positions 0 and 5 also colour its left sliver while 4 and 11 colour its right
            // sliver. Positions 1, 3, 6, 8 and 10 colour the right sliver of one partition and the
            // left sliver of the next; for example, position 1 colours partTopRightView[0] and
            // partTopLeftView[1].
            switch (key) {
                case 0:
                    partBottomView[0].setBackgroundColor(getContext().getResources().getColor(R.color.subcolor1_normal));
                    partTopLeftView[0].setBackgroundColor(getContext().getResources().getColor(R.color.subcolor1_normal));
                    partTopCentreView[0].setBackgroundColor(getContext().getResources().getColor(R.color.subcolor1_normal));
                    break;
                case 1:
                    partTopRightView[0].setBackgroundColor(getContext().getResources().getColor(R.color.subcolor1_normal));
                    partTopLeftView[1].setBackgroundColor(getContext().getResources().getColor(R.color.subcolor1_normal));
                    break;
                case 2:
                    partBottomView[1].setBackgroundColor(getContext().getResources().getColor(R.color.subcolor1_normal));
                    partTopCentreView[1].setBackgroundColor(getContext().getResources().getColor(R.color.subcolor1_normal));
                    break;
                case 3:
                    partTopRightView[1].setBackgroundColor(getContext().getResources().getColor(R.color.subcolor1_normal));
                    partTopLeftView[2].setBackgroundColor(getContext().getResources().getColor(R.color.subcolor1_normal));
                    break;
                case 4:
                    partBottomView[2].setBackgroundColor(getContext().getResources().getColor(R.color.subcolor1_normal));
                    partTopCentreView[2].setBackgroundColor(getContext().getResources().getColor(R.color.subcolor1_normal));
                    partTopRightView[2].setBackgroundColor(getContext().getResources().getColor(R.color.subcolor1_normal));
                    break;
                case 5:
                    partBottomView[3].setBackgroundColor(getContext().getResources().getColor(R.color.subcolor1_normal));
                    partTopLeftView[3].setBackgroundColor(getContext().getResources().getColor(R.color.subcolor1_normal));
                    partTopCentreView[3].setBackgroundColor(getContext().getResources().getColor(R.color.subcolor1_normal));
                    break;
                case 6:
                    partTopRightView[3].setBackgroundColor(getContext().getResources().getColor(R.color.subcolor1_normal));
                    partTopLeftView[4].setBackgroundColor(getContext().getResources().getColor(R.color.subcolor1_normal));
                    break;
                case 7:
                    partBottomView[4].setBackgroundColor(getContext().getResources().getColor(R.color.subcolor1_normal));
                    partTopCentreView[4].setBackgroundColor(getContext().getResources().getColor(R.color.subcolor1_normal));
                    break;
                case 8:
                    partTopRightView[4].setBackgroundColor(getContext().getResources().getColor(R.color.subcolor1_normal));
                    partTopLeftView[5].setBackgroundColor(getContext().getResources().getColor(R.color.subcolor1_normal));
                    break;
                case 9:
                    partBottomView[5].setBackgroundColor(getContext().getResources().getColor(R.color.subcolor1_normal));
                    partTopCentreView[5].setBackgroundColor(getContext().getResources().getColor(R.color.subcolor1_normal));
                    break;
                case 10:
                    partTopRightView[5].setBackgroundColor(getContext().getResources().getColor(R.color.subcolor1_normal));
                    partTopLeftView[6].setBackgroundColor(getContext().getResources().getColor(R.color.subcolor1_normal));
                    break;
                case 11:
                    partBottomView[6].setBackgroundColor(getContext().getResources().getColor(R.color.subcolor1_normal));
                    partTopCentreView[6].setBackgroundColor(getContext().getResources().getColor(R.color.subcolor1_normal));
                    partTopRightView[6].setBackgroundColor(getContext().getResources().getColor(R.color.subcolor1_normal));
                    break;
                default:
                    break;
            }
        }
    }
}
