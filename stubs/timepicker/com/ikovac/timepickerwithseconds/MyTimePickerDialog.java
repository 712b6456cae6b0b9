/*
 * Stand-in for the time picker library com.ikovac.timepickerwithseconds, which no registry
 * serves. Written from this app's callers only: a dialog with hour, minute and second pickers
 * (always 24 hours) that hands the picked time to its listener on OK.
 */
package com.ikovac.timepickerwithseconds;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class MyTimePickerDialog extends AlertDialog {

    public interface OnTimeSetListener {
        void onTimeSet(TimePicker view, int hourOfDay, int minute, int seconds);
    }

    public MyTimePickerDialog(Context context, final OnTimeSetListener listener,
                              int hourOfDay, int minute, int seconds, boolean is24HourView) {
        super(context);
        final TimePicker picker = new TimePicker(context, hourOfDay, minute, seconds);
        setView(picker);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onTimeSet(picker, picker.getHour(), picker.getMinute(), picker.getSecond());
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (DialogInterface.OnClickListener) null);
    }
}
