/*
 * A vertical widget with a text field between increment and decrement buttons, holding an integer
 * meant to stay within mStart to mEnd. Range, value and formatter are set from outside, and each
 * setter redraws the field. A button click moves the value by one, stops at the bounds and then
 * notifies the listener. setCurrent takes its value as given, and the listener hears only button
 * changes, never setter changes.
 */
package com.velteza.C2GCore;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A number field between an increment and a decrement button, used by {@link TimerPickerDialog}.
 * The buttons step the value within its range and tell the listener.
 */
public class NumberPicker extends LinearLayout implements View.OnClickListener {

    /** Turns a value into the text the field shows. */
    public interface Formatter {
        String toString(int value);
    }

    /** Told when the buttons change the value. */
    public interface OnChangedListener {
        void onChanged(NumberPicker picker, int oldVal, int newVal);
    }

    private final EditText mText;
    private Formatter mFormatter;
    private OnChangedListener mListener;
    private int mStart;
    private int mEnd;
    private int mCurrent;

    public NumberPicker(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.number_picker, this, true);
        mText = (EditText) findViewById(R.id.timepicker_input);
        findViewById(R.id.increment).setOnClickListener(this);
        findViewById(R.id.decrement).setOnClickListener(this);
    }

    public void setRange(int start, int end) {
        mStart = start;
        mEnd = end;
        // setRange moves the value to start, so a value set before it is lost; call setCurrent
        // after setRange.
        mCurrent = start;
        updateView();
    }

    public void setCurrent(int current) {
        mCurrent = current;
        updateView();
    }

    public void setFormatter(Formatter formatter) {
        mFormatter = formatter;
        updateView();
    }

    public void setOnChangeListener(OnChangedListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Any view other than the increment button counts as a decrement. With range 0 to 59 and
        // current 59, an increment gives 60, which is past mEnd, so the click is ignored and no
        // listener is called.
        int next = mCurrent + ((v.getId() == R.id.increment) ? 1 : -1);
        if (next < mStart || next > mEnd) return;
        int previous = mCurrent;
        mCurrent = next;
        updateView();
        // The listener is called after the field shows the new value, with old and new values,
        // such as 5 and 6 for an increment from 5.
        if (mListener != null) mListener.onChanged(this, previous, mCurrent);
    }

    private void updateView() {
        // Without a formatter the plain decimal value is shown, so 7 reads "7".
        mText.setText((mFormatter != null) ? mFormatter.toString(mCurrent) : Integer.toString(mCurrent));
    }
}
