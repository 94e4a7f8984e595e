// Pickerview replacement: a wheel of numbers on Android's NumberPicker; items are indexes into its adapter.
package com.bigkoo.pickerview.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.adapter.NumericWheelAdapter;

public class WheelView extends NumberPicker {
    private NumericWheelAdapter adapter;
    private String label = "";

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(NumericWheelAdapter adapter) {
        int current = getValue();
        this.adapter = adapter;
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(adapter.getItemsCount() - 1);
        showItems();
        setValue(Math.min(current, getMaxValue()));
    }

    public NumericWheelAdapter getAdapter() {
        return adapter;
    }

    /** The label follows every item. */
    public void setLabel(String label) {
        this.label = label == null ? "" : label;
        showItems();
    }

    /**
     * Ignored here, so the label follows every item; in Pickerview this chooses whether the label
     * shows only beside the centre item.
     */
    public void isCenterLabel(boolean centerLabel) {
    }

    public void setCyclic(boolean cyclic) {
        setWrapSelectorWheel(cyclic);
    }

    public void setCurrentItem(int index) {
        setValue(index);
    }

    public int getCurrentItem() {
        return getValue();
    }

    private void showItems() {
        if (adapter == null) return;
        String[] items = new String[adapter.getItemsCount()];
        for (int i = 0; i < items.length; i++) {
            items[i] = String.format("%02d", adapter.getItem(i)) + label;
        }
        setDisplayedValues(items);
    }
}
