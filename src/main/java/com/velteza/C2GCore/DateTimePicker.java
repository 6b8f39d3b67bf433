/*
 * Combines a DatePicker and a TimePicker, inflated from one layout, into a single view whose value
 * is read back as epoch milliseconds. The constructor inflates the layout, looks up both children
 * and then calls reset, so a new picker starts at the current local date and time.
 * getDateTimeMillis builds a Calendar from the fields of the two pickers.
 */
package com.velteza.C2GCore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * A date picker and a time picker together, shown in the appointment date and time dialog.
 */
public class DateTimePicker extends LinearLayout {

    private final DatePicker mDatePicker;
    private final TimePicker mTimePicker;

    public DateTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.datetimepicker, this, true);
        // findViewById returns null when the layout lacks the id, so both ids must exist in the
        // layout or the first use of the picker fails.
        mDatePicker = (DatePicker) findViewById(R.id.DatePicker);
        mTimePicker = (TimePicker) findViewById(R.id.TimePicker);
        reset();
    }

    /** The date and time picked, in milliseconds. */
    public long getDateTimeMillis() {
        Calendar c = Calendar.getInstance();
        // Clearing drops the seconds and milliseconds that getInstance took from now, so the
        // result is exact to the minute; picking 10:30 gives a time of 10:30:00.000.
        c.clear();
        c.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth(),
                mTimePicker.getCurrentHour(), mTimePicker.getCurrentMinute());
        return c.getTimeInMillis();
    }

    /** Sets both pickers back to now. */
    public void reset() {
        Calendar c = Calendar.getInstance();
        // Calendar and DatePicker both count months from 0, so the month passes through unchanged.
        mDatePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        mTimePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
        mTimePicker.setCurrentMinute(c.get(Calendar.MINUTE));
    }

    public void setIs24HourView(boolean is24HourView) {
        mTimePicker.setIs24HourView(is24HourView);
    }
}
