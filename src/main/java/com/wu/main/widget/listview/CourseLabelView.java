/*
 * Shows a row of small rounded text labels and drops trailing labels that would not fit the
 * measured width. It estimates each label's width from character sizes measured once in init,
 * without measuring real views. Labels set before the first onMeasure are only stored. onMeasure
 * then records the width, marks the view ready and replays them. After that, each setLabels call
 * trims against the last measured width and reuses existing child views where the count allows.
 */
package com.wu.main.widget.listview;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.dravoza.haochang.tools.others.DipPxConversion;
import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.utils.FormatRulesUtils;
import com.wu.main.entity.course.TrainLevel;
import com.wu.main.entity.course.TrainType;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：课标签
 */
public class CourseLabelView extends LinearLayout {
    /**
     * Labels currently shown, in child order. Before the first measure it only holds the pending
     * list.
     */
    private List<String> labelList = new ArrayList<>();
    private float char_ch_width, char_en_width, label_padding;
    /**
     * Width from the latest onMeasure spec. It is zero until then, and trimming is skipped while
     * it is not positive.
     */
    private float view_width;
    /**
     * False until the first onMeasure. While false, setLabels stores labels without creating any
     * views.
     */
    private boolean label_available = false;

    public CourseLabelView(Context context) {
        super(context);
        init();
    }

    public CourseLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CourseLabelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setClipChildren(false);
        setClipToPadding(false);
        Paint paint = new Paint();
        paint.setTextSize(getResources().getDimension(R.dimen.font_tiny));
        // Width of one Latin glyph and one CJK glyph at the label font size, used to price each
        // character in getLabelCount.
        char_en_width = paint.measureText("A");
        char_ch_width = paint.measureText("阿");
        // Extra width per label: 6dp of left and right padding plus the padding_small right
        // margin, matching what addLabel applies.
        label_padding = DipPxConversion.dip2px(getContext(), 6) * 2 + getResources().getDimension(R.dimen.padding_small);
    }

    /**
     * Default type and level labels come first, followed by the caller's labels. A null or empty
     * list adds nothing.
     */
    public void setLabels(TrainType type, TrainLevel level, List<String> labels) {
        List<String> tempList = getTrainDefaultLabel(type, level);
        if (!CollectionUtils.isEmpty(labels)) {
            tempList.addAll(labels);
        }
        setLabels(tempList);
    }

    /**
     * Greedy fit that adds estimated label widths from the start and returns how many leading
     * labels fit. Characters counted by getCHNum cost char_ch_width, the rest cost char_en_width,
     * and each label adds label_padding. With a CJK width of 12, a Latin width of 7 and padding of
     * 20, a two-character CJK label costs 44 and "VIP" costs 41, so both fit in 90 (85 used). The
     * count stops at the first label that does not fit, even if later ones are shorter.
     */
    public int getLabelCount(List<String> tempList, float viewWidth) {
        int used_width = 0;
        int i = 0, size = tempList.size();
        for (; i < size; i++) {
            String label = tempList.get(i);
            int ch_num = FormatRulesUtils.getCHNum(label);
            float current_width = ch_num * char_ch_width + (label.length() - ch_num) * char_en_width + label_padding;
            if (used_width + current_width <= viewWidth) {
                used_width += current_width;
            } else {
                break;
            }
        }
        // Equals the index of the first label that did not fit, or the list size when all fit.
        return i;
    }

    private void setLabels(List<String> tempList) {
        if (!label_available) {
            labelList.clear();
            labelList.addAll(tempList);
            return;
        }
        // Lists of two or fewer are never trimmed, so the default labels alone are kept whole.
        if (view_width > 0 && tempList.size() > 2) {
            tempList = tempList.subList(0, getLabelCount(tempList, view_width));
        }
        int newSize = tempList.size();
        int oldSize = labelList.size();
        // Views are reused by index. An equal size rewrites the texts, a shorter list rebuilds all
        // children, and a longer list rewrites the existing ones and appends the rest.
        if (!labelList.equals(tempList)) {
            if (oldSize == newSize) {
                for (int i = 0; i < newSize; i++) {
                    setText(i, tempList.get(i));
                }
            } else if (oldSize > newSize) {
                removeAllViews();
                for (int i = 0; i < newSize; i++) {
                    addLabel(tempList.get(i));
                }
            } else {
                int i = 0;
                for (; i < oldSize; i++) {
                    setText(i, tempList.get(i));
                }
                for (; i < newSize; i++) {
                    addLabel(tempList.get(i));
                }
            }
            // Copied because tempList may be a subList view of the caller's list or of labelList
            // itself.
            labelList = new ArrayList<>(tempList);
        } else {
            // Also reached on the first replay from onMeasure, where labelList is compared with
            // itself and no children exist yet, so setText creates each view.
            for (int i = 0; i < newSize; i++) {
                setText(i, tempList.get(i));
            }
        }
    }

    /**
     * When no child exists at the index, a new label is inserted there instead.
     */
    private void setText(int index, String label) {
        BaseTextView child = (BaseTextView) getChildAt(index);
        if (child != null) {
            child.setText(label);
        } else {
            System.out.println("CourseLabelView.setText  null!!!!!!!!!!!!!" + index + "====" + getChildCount());
            addLabel(label, index);
        }
    }

    /**
     * Returns at most two labels: one for BREATH or INTONATION, then one for the three named
     * levels. Other values add nothing. Both arguments must be non-null, because a switch on null
     * throws.
     */
    public static List<String> getTrainDefaultLabel(TrainType trainType, TrainLevel level) {
        List<String> defaultLabel = new ArrayList<>(2);
        switch (trainType) {
            case BREATH:
                defaultLabel.add("发声");
                break;
            case INTONATION:
                defaultLabel.add("音准");
                break;
        }
        switch (level) {
            case THRESHOLD:
                defaultLabel.add("入门");
                break;
            case ADVANCED:
                defaultLabel.add("进阶");
                break;
            case HIGH_ORDER:
                defaultLabel.add("高阶");
                break;
        }
        return defaultLabel;
    }

    private void addLabel(String label) {
        addLabel(label, -1);
    }

    /**
     * Builds one single-line, end-ellipsized label 16dp tall on a rounded background. An index of
     * -1 appends it; any other index inserts it at that position.
     */
    private void addLabel(String label, int index) {
        BaseTextView labelTv = new BaseTextView(getContext());
        labelTv.setTextColor(getResources().getColor(R.color.black_large));
        labelTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_tiny));
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                DipPxConversion.dipToPx(getContext(), 16));
        params.rightMargin = (int) getResources().getDimension(R.dimen.padding_small);
        labelTv.setLayoutParams(params);
        labelTv.setPadding(DipPxConversion.dip2px(getContext(), 6), 0, DipPxConversion.dip2px(getContext(), 6), 0);
        labelTv.setBackgroundResource(R.drawable.shape_radius_18_solid_black_small);
        labelTv.setGravity(Gravity.CENTER);
        labelTv.setLines(1);
        labelTv.setEllipsize(TextUtils.TruncateAt.END);
        labelTv.setText(label);
        if (index >= 0) {
            addView(labelTv, index);
        } else {
            addView(labelTv);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Stored on every measure, but labels are only trimmed again on the next setLabels call.
        view_width = MeasureSpec.getSize(widthMeasureSpec);
        // Only the first measure replays the pending labels.
        if (!label_available) {
            label_available = true;
            setLabels(labelList);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
