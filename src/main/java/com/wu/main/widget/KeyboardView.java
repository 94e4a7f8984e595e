/*
 * Lays a coloured cover over a keyboard picture to mark the range between two pitches. setRange
 * stores the pitches and requests layout. Each onLayout converts both pitches into positions among
 * 52 white-key slots and lays the cover out between the matching offsets. A bound on a black key
 * shifts the cover by 0.7 of a key. A reversed range, or one below CENTRE_C - 3, leaves the cover
 * where it was.
 */
package com.wu.main.widget;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.welrelia.main.TSPitchInfo;
import com.wu.main.R;

/**
 * 钢琴键盘视图
 */

public class KeyboardView extends FrameLayout {

    private View picture_iv, cover_layout;

    /**
     * Cover offsets in pixels from the left and right edges, recomputed on every layout.
     */
    float leftMargin, rightMargin;
    private int lowPitch, highPitch; //最高音与最低音
    private final int DELTA = 36;
    private final int GROUP_COUNT = 12;
    /**
     * Number of equal-width white-key slots the picture's width is divided into.
     */
    private final int COUNT = 52;
    private final int CENTRE_C = TSPitchInfo.note4Key("C0");

    public KeyboardView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public KeyboardView(@NonNull Context context) {
        this(context, null);
    }

    public KeyboardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.keyboard_view_layout, this, true);

        picture_iv = findViewById(R.id.picture_iv);
        cover_layout = findViewById(R.id.cover_layout);
    }

    /**
     * Stores the range and asks for a new layout, so onLayout moves the cover to it.
     */
    public void setRange(int lowPitch, int highPitch) {
        this.lowPitch = lowPitch;
        this.highPitch = highPitch;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The cover is placed after the children are laid out, so picture_iv.getWidth() is current
        // and the manual layout of cover_layout overrides the one just made.
        super.onLayout(changed, left, top, right, bottom);
        MeasureRange();
    }

    private void MeasureRange() {
        // Positions count semitones up from CENTRE_C - 3; a lowPitch equal to CENTRE_C - 3 gives
        // 0, and 12 semitones higher gives 12, one group of 7 white keys further.
        int startPosition = lowPitch - (CENTRE_C - 3);    //相对中央C的低音
        int endPosition = highPitch - (CENTRE_C - 3);     //相对中央C的高音
        int startKey, endKey;
        boolean startHeader = false, endHeader = false;

        if (startPosition < 0 || endPosition < 0 || startPosition > endPosition) {  //基本错误判断
            return;
        }

        //start转换为白键序号，每组7个白键；header表示按键为黑键
        startKey = startPosition / GROUP_COUNT * 7;
        // Within a 12-semitone group, offsets 1, 4, 6, 9 and 11 are black keys; a black low bound
        // sits on the white key before it, so offset 4 gives white key 2 with startHeader.
        switch (startPosition % GROUP_COUNT) {
            case 0:
                break;
            case 1:
                startHeader = true;
                break;
            case 2:
                startKey += 1;
                break;
            case 3:
                startKey += 2;
                break;
            case 4:
                startKey += 2;
                startHeader = true;
                break;
            case 5:
                startKey += 3;
                break;
            case 6:
                startKey += 3;
                startHeader = true;
                break;
            case 7:
                startKey += 4;
                break;
            case 8:
                startKey += 5;
                break;
            case 9:
                startKey += 5;
                startHeader = true;
                break;
            case 10:
                startKey += 6;
                break;
            case 11:
                startKey += 6;
                startHeader = true;
                break;
            default:
                break;
        }
        //end同start
        endKey = endPosition / GROUP_COUNT * 7;
        // For the high bound a black key rounds up instead: offset 4 gives white key 3 with
        // endHeader, and offset 11 gives key 7, the first key of the next group.
        switch (endPosition % GROUP_COUNT) {
            case 0:
                break;
            case 1:
                endKey += 1;
                endHeader = true;
                break;
            case 2:
                endKey += 1;
                break;
            case 3:
                endKey += 2;
                break;
            case 4:
                endKey += 3;
                endHeader = true;
                break;
            case 5:
                endKey += 3;
                break;
            case 6:
                endKey += 4;
                endHeader = true;
                break;
            case 7:
                endKey += 4;
                break;
            case 8:
                endKey += 5;
                break;
            case 9:
                endKey += 6;
                endHeader = true;
                break;
            case 10:
                endKey += 6;
                break;
            case 11:
                endKey += 7;
                endHeader = true;
                break;
            default:
                break;
        }

        if (startKey < 0) {    //防止越界
            startKey = 0;
        }
        if (endKey > COUNT - 1) {
            endKey = COUNT - 1;
        }

        if (startHeader) {
            // A black low bound starts the cover 0.7 of a key further right; with a 520 px picture
            // and startKey 2, leftMargin is 520*2.7/52 = 27.
            leftMargin = picture_iv.getWidth() * (startKey + 0.7F) / COUNT;
        } else {
            leftMargin = picture_iv.getWidth() * startKey / COUNT;
        }

        if (endHeader) {
            // The right offset counts the keys after endKey; with 520 px and endKey 51 it is 0, or
            // 7 with endHeader.
            rightMargin = picture_iv.getWidth() * (COUNT - 1 - endKey + 0.7F) / COUNT;
        } else {
            rightMargin = picture_iv.getWidth() * (COUNT - 1 - endKey) / COUNT;
        }

        cover_layout.setBackgroundColor(getContext().getResources().getColor(R.color.subcolor_normal));
        // The right edge is measured back from this view's width, while both offsets are scaled by
        // the picture's width.
        cover_layout.layout((int) leftMargin, 0, getWidth() - (int) rightMargin, getHeight());
    }
}
