// Pickerview replacement: the numbers min..max shown on a WheelView.
package com.bigkoo.pickerview.adapter;

public class NumericWheelAdapter {
    private final int min;
    private final int max;

    public NumericWheelAdapter(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public int getItemsCount() {
        return max - min + 1;
    }

    public int getItem(int index) {
        return min + index;
    }
}
