/*
 * Stand-in for the time picker library com.ikovac.timepickerwithseconds, which no registry
 * serves. Written from this app's callers only: three number pickers for hour, minute and second.
 */
package com.ikovac.timepickerwithseconds;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

public class TimePicker extends LinearLayout {
    private final NumberPicker mHour;
    private final NumberPicker mMinute;
    private final NumberPicker mSecond;

    public TimePicker(Context context, int hour, int minute, int second) {
        super(context);
        mHour = addPicker(context, 23, hour);
        mMinute = addPicker(context, 59, minute);
        mSecond = addPicker(context, 59, second);
    }

    private NumberPicker addPicker(Context context, int max, int value) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setValue(value);
        addView(picker);
        return picker;
    }

    public int getHour() {
        return mHour.getValue();
    }

    public int getMinute() {
        return mMinute.getValue();
    }

    public int getSecond() {
        return mSecond.getValue();
    }
}
