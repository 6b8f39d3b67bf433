/*
 * Builds an alert dialog with two number pickers, hours 0 to 12 and minutes 0 to 59, each shown as
 * two digits. It reports the chosen pair through OnTimeChosenListener when the first button is
 * pressed. The pickers and their text fields write into mHours and mMins, and every change calls
 * updateTitleWithTime, which rewrites the title from a format string stored by setTitle. Until
 * setTitle gets a non-empty title, the time is tracked but the title is left alone. The second
 * button only dismisses the dialog and does not call the listener.
 */
package com.velteza.C2GCore;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.text.DecimalFormat;

/**
 * A simple dialog for selecting hours and minutes.
 */
public class TimerPickerDialog extends AlertDialog implements DialogInterface.OnClickListener
{
    /**
     * on time chosen listener.
     */
    public interface OnTimeChosenListener {
        /**
         * Receives the values last taken from the pickers or their typed text.
         */
        void onTimeChosen(int hours, int minutes);
    }
    
    /**
     * The hours default value.
     */
    private static final int DEFAULT_HOURS = 0;
    
    /**
     * The minutes default value.
     */
    private static final int DEFAULT_MINUTES = 20;
    
    /**
     * The min value for hours.
     */
    private static final int MIN_HOURS = 0;
    
    /**
     * The min value for minutes.
     */
    private static final int MIN_MINUTES = 0;
    
    /**
     * The max value for hours.
     */
    private static final int MAX_HOURS = 12;
    
    /**
     * The max value for minutes.
     */
    private static final int MAX_MINUTES = 59;
    
    /**
     * The number format.
     */
    private static final DecimalFormat sFormat = new DecimalFormat("00");
    
    /**
     * Hours.
     */
    private int mHours;
    
    /**
     * Minutes.
     */
    private int mMins;
    
    /**
     * The interface for callback after timer has been selected.
     */
    private OnTimeChosenListener mListener;
    
    /**
     * The dialog title.
     */
    private String mTitle;
    
    /**
     * The hours' default value.
     */
    private int mDefaultHours;
    
    /**
     * The minutes' default value.
     */
    private int mDefaultMins;
    
    /**
     * The context.
     */
    private Context mContext;
    
    /**
     * Creates a new timer picker dialog.
     * @param context the context.
     * @param cancelable the flag indicating whether dialog is cancelable.
     * @param cancelListener the on-cancel listener.
     */
    protected TimerPickerDialog(Context context, boolean cancelable,
            OnCancelListener cancelListener)
    {
        super(context, cancelable, cancelListener);
        // The cancelable constructor always starts at 0 hours and 20 minutes.
        initDialog(context, DEFAULT_HOURS, DEFAULT_MINUTES);
    }

    /**
     * Creates a new timer picker dialog.
     * @param context the context.
     * @param defaultHours the default hours value.
     * @param defaultMins the default minutes value.
     */
    protected TimerPickerDialog(
            Context context,
            int defaultHours,
            int defaultMins)
    {
        super(context);
        initDialog(context, defaultHours, defaultMins);
    }
    
    /**
     * Initializes the dialog.
     * @param context the context.
     * @param defaultHours the default hour value.
     * @param defaultMins the default minute value.
     */
    private void initDialog(Context context, int defaultHours, int defaultMins)
    {
        // Both constructors call this after super, so the dialog already exists when setView and
        // setButton run.
        mContext = context;
        mDefaultHours = defaultHours;
        mDefaultMins = defaultMins;
        LinearLayout timerLayout = new LinearLayout(context);
        timerLayout.setOrientation(LinearLayout.HORIZONTAL);
        timerLayout.setGravity(Gravity.CENTER);
        
        NumberPicker hourPicker = new NumberPicker(context);
        // Hours range from 0 to 12 and are shown with a leading zero; for example, 7 shows as 07.
        hourPicker.setRange(MIN_HOURS, MAX_HOURS);
        hourPicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String toString(int value)
            {
                return sFormat.format(value);
            }
        });
        // Typing into the picker's own input field updates mHours directly, not only through the
        // picker's change callback.
        EditText hourText = (EditText) hourPicker.findViewById(R.id.timepicker_input);
        hourText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                // do nothing.
            }
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // do nothing.
            }
            
            @Override
            public void afterTextChanged(Editable s)
            {
                try
                {
                    mHours = Integer.parseInt(s.toString());
                }
                catch (NumberFormatException e)
                {
                    // Text that is not a number, including an empty field in mid-edit, counts as 0
                    // hours, and finally still refreshes the title.
                    mHours = 0;
                }
                finally
                {
                    updateTitleWithTime();
                }
            }
        });
        hourPicker.setOnChangeListener(new NumberPicker.OnChangedListener() {
            @Override
            public void onChanged(NumberPicker picker, int oldVal, int newVal)
            {
                mHours = newVal;
                updateTitleWithTime();
            }
        });
        hourPicker.setCurrent(mDefaultHours);
        // mHours is assigned directly as well, so it holds the default whatever setCurrent does
        // with the listener.
        mHours = mDefaultHours;
        
        NumberPicker minPicker = new NumberPicker(context);
        minPicker.setRange(MIN_MINUTES, MAX_MINUTES);
        minPicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String toString(int value)
            {
                return sFormat.format(value);
            }
        });
        EditText minText = (EditText) minPicker.findViewById(R.id.timepicker_input);
        minText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                // do nothing.
            }
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // do nothing.
            }
            
            @Override
            public void afterTextChanged(Editable s)
            {
                try
                {
                    mMins = Integer.parseInt(s.toString());
                }
                catch (NumberFormatException e)
                {
                    // Same rule as for hours: text that cannot be parsed becomes 0 minutes.
                    mMins = 0;
                }
                finally
                {
                    updateTitleWithTime();
                }
            }
        });
        minPicker.setOnChangeListener(new NumberPicker.OnChangedListener() {
            @Override
            public void onChanged(NumberPicker picker, int oldVal, int newVal)
            {
                mMins = newVal;
                updateTitleWithTime();
            }
        });
        minPicker.setCurrent(mDefaultMins);
        mMins = mDefaultMins;
        // Minutes get the initial focus.
        minPicker.requestFocus();
        
        timerLayout.addView(hourPicker);
        timerLayout.addView(minPicker);
        setView(timerLayout);
        
        // Both buttons route to this dialog's onClick, which tells them apart by the which value.
        setButton(BUTTON1,
                context.getString(R.string.parking_meter_btn_set),
                this);
        setButton(BUTTON2,
                context.getString(R.string.parking_meter_btn_cancel),
                this);
        setIcon(R.drawable.ic_dialog_time);
    }
    
    /**
     * Stores the title as a format string and redraws it with the current time, which replaces its
     * %s. For example, Remind in %s with 1 hour and 20 minutes becomes Remind in 1, the hour
     * plural, a comma, then 20 and the minute plural.
     */
    @Override
    public void setTitle(CharSequence title)
    {
        mTitle = title.toString();
        updateTitleWithTime();
    }
    
    /**
     * Updates the dialog title with actual time.
     */
    private void updateTitleWithTime()
    {
        // An empty or unset title skips the update, so changes made before setTitle leave the
        // title untouched.
        if (!TextUtils.isEmpty(mTitle))
        {
            Resources res = mContext.getResources();
            StringBuilder timeString = new StringBuilder();
            // A zero part is left out, and the comma is added only when both parts are set. For
            // example, 0 h 20 m gives only the minutes part, and 0 h 0 m gives empty time text.
            if (mHours > 0)
            {
                timeString.append(Integer.toString(mHours) + " ");
                timeString.append(res.getQuantityString(
                        R.plurals.parking_meter_hour, mHours));
            }
            if (mMins > 0)
            {
                if (mHours > 0) timeString.append(", ");
                timeString.append(Integer.toString(mMins) + " ");
                timeString.append(res.getQuantityString(
                        R.plurals.parking_meter_minute, mMins));
            }
            
            // mTitle is used as the format, so a literal percent sign in it must be written as %%.
            super.setTitle(String.format(mTitle, timeString.toString()));
        }
    }
    
    /**
     * Sets the time chosen listener.
     * @param listener the time-chosen listener.
     */
    public void setOnTimeChosenListener(OnTimeChosenListener listener)
    {
        mListener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // The first button hands the current pair to the listener if one is set, the second
        // dismisses, and any other value is ignored.
        switch (which)
        {
            case BUTTON1:
                if (mListener != null) mListener.onTimeChosen(mHours, mMins);
                break;
            case BUTTON2:
                dismiss();
                break;
            default:
                // do nothing.
                break;
        }
    }

}
