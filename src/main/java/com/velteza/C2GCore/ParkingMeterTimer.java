/*
 * Runs a parking-meter countdown. The user sets a duration and a reminder lead time through
 * dialogs, then starts the meter. Starting runs an on-screen CountDownTimer that ticks every
 * second. It also sets two wake-up wall-clock alarms for MeterAlarmReceiver, one for the reminder
 * and one marked "expired", and saves the expiry time in private preferences. When the screen is
 * rebuilt, load reads that saved expiry and either resumes the countdown for the time left or
 * resets everything. Resetting clears the fields, the saved time, the timer and both alarms, and
 * MeterCountDownTimer calls it when the countdown ends.
 */
package com.velteza.C2GCore;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;

public class ParkingMeterTimer extends Mode implements OnClickListener {

    /**
     * Pads to two digits, e.g. 5 becomes "05".
     */
    private static final DecimalFormat sTimeFormat = new DecimalFormat("00");
    private static final String PREFS_METER = "parking_meter";
    /**
     * Holds the expiry as wall-clock milliseconds (the System.currentTimeMillis scale). It is
     * present only while a meter is running.
     */
    private static final String KEY_EXPIRES_RT_MILLIS = "expires_rt_millis";
    private TextView mTimeDisplay;
    private Button mStartBtn;
    private Button mSetTimeBtn;
    private Button mReminderBtn;
    /**
     * The meter duration chosen in the dialog; zero until it is set, and zeroed again by
     * resetMeter.
     */
    private int mHours;
    private int mMins;
    /**
     * How long before expiry the reminder fires. If both are zero, startMeter uses 5 minutes.
     */
    private int mRemindHours;
    private int mRemindMins;
    private MeterCountDownTimer mTimer;
    /**
     * Decides whether the start button starts the meter or asks to reset it.
     */
    private boolean mMeterIsRunning;
    private AlarmManager mAlarmer;
    private PendingIntent mPendingExpires;
    private PendingIntent mPendingReminder;
    private SharedPreferences mPrefs;

    public ParkingMeterTimer(Host host, Drawable background, String label) {
        super(host, label, R.layout.parking_meter_timer);
        getView().setBackgroundDrawable(background);
    }

    @Override
    public void load() {
        View v = getView();
        mPrefs = getContext().getSharedPreferences(PREFS_METER, Context.MODE_PRIVATE);
        mTimeDisplay = (TextView) v.findViewById(R.id.time);
        v.findViewById(R.id.header).setOnClickListener(this);
        mSetTimeBtn = (Button) v.findViewById(R.id.btn_meter_time);
        mSetTimeBtn.setOnClickListener(this);
        mReminderBtn = (Button) v.findViewById(R.id.btn_meter_reminder);
        mReminderBtn.setOnClickListener(this);
        mStartBtn = (Button) v.findViewById(R.id.btn_meter_start);
        mStartBtn.setOnClickListener(this);

        mAlarmer = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        // The alarms' PendingIntents as set by an earlier screen (flags 0 keeps their extras), so
        // a reset after the screen is rebuilt still cancels them.
        mPendingReminder = PendingIntent.getBroadcast(
            getContext(), 0, new Intent(getContext(), MeterAlarmReceiver.class), 0);
        // Both PendingIntents use request code 0 and differ only by action (none for the reminder,
        // "expired" for expiry), so they stay distinct. Intent matching ignores extras.
        mPendingExpires = PendingIntent.getBroadcast(getContext(), 0,
            new Intent(getContext(), MeterAlarmReceiver.class).setAction("expired"), 0);

        long savedExpiration = mPrefs.getLong(KEY_EXPIRES_RT_MILLIS, 0);
        // Example: a saved expiry 20 minutes ahead of now resumes a 20-minute countdown. A missing
        // key reads as 0, which gives a negative value and a reset.
        long millisUntilExpired = savedExpiration - System.currentTimeMillis();
        if (millisUntilExpired > 0) {
            // false keeps startMeter from scheduling the alarms again and overwriting the saved
            // expiry.
            startMeter(millisUntilExpired, false);
        } else {
            resetMeter();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.header) {
            getHost().setCurrentMode("contact", null);
        } else if (v.getId() == R.id.btn_meter_time) {
            showDialog(MainActivity.SET_METER_DIALOG_ID);
        } else if (v.getId() == R.id.btn_meter_reminder) {
            showDialog(MainActivity.SET_METER_REMINDER_DIALOG_ID);
        } else if (v.getId() == R.id.btn_meter_start) {
            if (mMeterIsRunning) {
                showDialog(MainActivity.CONFIRM_RESET_METER_DIALOG_ID);
            } else if (mHours > 0 || mMins > 0) {
                // Example: 1 h 30 min gives 3,600,000 + 1,800,000 = 5,400,000 ms. The long
                // literals keep the multiplication out of int range. A duration of 0:00 leaves the
                // button doing nothing.
                long millisUntilExpired = (mHours * 60L * 60000L) + (mMins * 60000L);
                startMeter(millisUntilExpired, true);
            }
        }
    }

    /**
     * Only stores the lead time; it takes effect at the next startMeter with alarms.
     */
    public void setReminderTime(int hours, int mins) {
        mRemindHours = hours;
        mRemindMins = mins;
    }

    public void setMeterTime(int hours, int mins) {
        mHours = hours;
        mMins = mins;
        // Shows the chosen duration, e.g. 1 and 5 give "01:05:00".
        mTimeDisplay.setText(
            sTimeFormat.format(mHours) + ":" + sTimeFormat.format(mMins)+ ":00");
    }

    public void startMeter(long millisUntilExpired, boolean setAlarms) {
        if (mRemindMins < 1 && mRemindHours < 1) {
            mRemindMins = 5;
        }

        // Example: a 30-minute meter with the default 5-minute lead puts the reminder 25 minutes
        // from now. A lead longer than the meter makes this negative, putting the reminder in the
        // past.
        long millisUntilReminder = millisUntilExpired -
            ((mRemindHours * 60L * 60000L) + (mRemindMins * 60000L));
        // Both times are converted to wall-clock time because RTC_WAKEUP alarms take
        // currentTimeMillis-based times.
        long realTimeExpires = System.currentTimeMillis() + millisUntilExpired;
        long realTimeReminder = System.currentTimeMillis() + millisUntilReminder;

        mTimer = new MeterCountDownTimer(this, mTimeDisplay, millisUntilExpired);
        mTimer.start();

        // Switches the screen to its running state: the start button gets the reset image, and the
        // buttons for setting times are hidden.
        mStartBtn.setBackgroundResource(R.drawable.btn_meter_reset);
        mSetTimeBtn.setVisibility(View.GONE);
        mReminderBtn.setVisibility(View.GONE);
        mMeterIsRunning = true;

        if (setAlarms) {
            Intent broadcastReminder = new Intent(getContext(), MeterAlarmReceiver.class);
            // The reminder carries the expiry time as "expires_millis". FLAG_UPDATE_CURRENT puts
            // this extra on the matching PendingIntent that load fetched.
            broadcastReminder.putExtra("expires_millis", realTimeExpires);
            mPendingReminder = PendingIntent.getBroadcast(
                getContext(), 0, broadcastReminder, PendingIntent.FLAG_UPDATE_CURRENT);
            mAlarmer.set(AlarmManager.RTC_WAKEUP, realTimeReminder, mPendingReminder);

            Intent broadcastExpires = new Intent(getContext(), MeterAlarmReceiver.class);
            broadcastExpires.setAction("expired");
            mPendingExpires = PendingIntent.getBroadcast(
                getContext(), 0, broadcastExpires, PendingIntent.FLAG_UPDATE_CURRENT);
            mAlarmer.set(AlarmManager.RTC_WAKEUP, realTimeExpires, mPendingExpires);

            // Saved so that load can resume the countdown after the screen is rebuilt.
            mPrefs.edit().putLong(KEY_EXPIRES_RT_MILLIS, realTimeExpires).commit();

            // The toast appears only when the reminder is still ahead. The span is measured from 5
            // seconds before now, at minute resolution.
            if (realTimeReminder > System.currentTimeMillis()) {
                Toast.makeText(getContext(),
                               getContext().getString(R.string.parking_meter_toast_future_reminder) + " "
                               + DateUtils.getRelativeTimeSpanString(
                                   realTimeReminder, System.currentTimeMillis() - 5000, DateUtils.MINUTE_IN_MILLIS),
                    Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns the screen to idle. It is called from the reset dialog path, from load when no live
     * expiry is found, and from the timer's onFinish.
     */
    public void resetMeter() {
        mMeterIsRunning = false;
        mHours = 0;
        mMins = 0;
        mRemindHours = 0;
        mRemindMins = 0;
        mStartBtn.setBackgroundResource(R.drawable.btn_meter_start);
        mSetTimeBtn.setVisibility(View.VISIBLE);
        mReminderBtn.setVisibility(View.VISIBLE);
        mTimeDisplay.setText("00:00:00");
        mPrefs.edit().remove(KEY_EXPIRES_RT_MILLIS).commit();
        if (null != mTimer) {
            mTimer.cancel();
            mTimer = null;
        }
        // Cancelling matches by intent, so this also removes alarms set before the screen was
        // rebuilt.
        mAlarmer.cancel(mPendingReminder);
        mAlarmer.cancel(mPendingExpires);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back always goes to the "tools" mode and reports the key as handled.
                getHost().setCurrentMode("tools", null);
                handled = true;
                break;
        }
        return handled;
    }

    /**
     * Counts down in 1000 ms ticks, writing the remaining time into the display and resetting the
     * meter when it ends. It is static, so it reaches the screen only through the reference passed
     * in.
     */
    public static class MeterCountDownTimer extends CountDownTimer {

        private TextView mTime;
        private StringBuilder mRecycle;
        private ParkingMeterTimer mMeterTimer;

        public MeterCountDownTimer(ParkingMeterTimer parent, TextView time, long millisInFuture) {
            super(millisInFuture, 1000);
            mTime = time;
            // Reused by formatElapsedTime on each tick, so no new builder is made every second.
            mRecycle = new StringBuilder();
            mMeterTimer = parent;
        }

        @Override
        public void onFinish() {
            mTime.setText("00:00:00");
            Toast.makeText(
                mMeterTimer.getContext(), R.string.parking_meter_toast_expired, Toast.LENGTH_LONG)
                .show();
            // Resetting here also clears the saved expiry and cancels both alarms.
            mMeterTimer.resetMeter();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds are formatted as H:MM:SS when an hour or more remains, e.g. 5,400,000
            // ms gives "1:30:00". Shorter times show MM:SS, e.g. "25:00".
            mTime.setText(DateUtils.formatElapsedTime(mRecycle, millisUntilFinished / 1000));
        }
    }
}
