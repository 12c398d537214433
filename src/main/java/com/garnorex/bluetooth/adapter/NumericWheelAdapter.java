package com.garnorex.bluetooth.adapter;

import com.garnorex.ble.library.view.WheelAdapter;

/**
 * Wheel items for the whole numbers minValue..maxValue, each formatted with the given format;
 * index 0 is minValue.
 */
public class NumericWheelAdapter implements WheelAdapter {
    private int minValue;
    private int maxValue;
    private String format;

    public NumericWheelAdapter(int minValue, int maxValue, String format) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    @Override
    public int getItemsCount() {
        // Example: 0..59 gives 60 items. maxValue must not be below minValue.
        return maxValue - minValue + 1;
    }

    @Override
    public String getItem(int index) {
        // The interface allows null for an index outside the wheel.
        if (index < 0 || index >= getItemsCount())
            return null;
        // format must take one integer, e.g. "%02d" turns 7 into "07".
        return String.format(format, minValue + index);
    }

    @Override
    public int getMaximumLength() {
        // Only the two ends are formatted; this covers formats whose width grows with digits and
        // sign, e.g. -10..5 with "%d" gives 3.
        return Math.max(String.format(format, minValue).length(), String.format(format, maxValue).length());
    }
}
