/*
 * Drives the parking meter screen end to end under Robolectric. Each test opens the meter from the
 * tools page, sets the time and the reminder lead with the dialogs' hour and minute pickers, and
 * starts the meter. It then checks the two alarms, the expiry stored in preferences and the
 * countdown text. The helpers tell the alarms apart by the action on their saved intents, and move
 * the main looper's clock forward so countdown and expiry run without real waiting. Tests that
 * relaunch after closeApp check that a running meter comes back from the preferences and the
 * alarms, not from the old view.
 */
package com.velteza.C2GCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/** The parking meter, its dialogs, countdown, alarms and their notifications. */
public class ParkingMeterTest extends AppTest {
    /**
     * One minute in milliseconds, the unit for the expected alarm times; for example, an 80-minute
     * meter expires at start + 80 * MIN = start + 4,800,000.
     */
    private static final long MIN = 60000L;

    /**
     * Reaches the meter through its link on the tools screen and asserts the mode label before
     * returning the view, so later lookups by id hit the meter's own layout.
     */
    private View openMeter(MainActivity main) {
        click(main.findViewById(R.id.btn_tools));
        tap(main, "file:///data/data/com.velteza.c2g929/app_html_929/c2gMR/c2gparkingmeter.html");
        assertEquals("parking_meter", currentMode(main).getLabel());
        return currentMode(main).getView();
    }

    private static String title(AlertDialog d) {
        return shadowOf(d).getTitle().toString();
    }

    /** Presses + or - (id) on the dialog's hour (0) or minute (1) picker, times times. */
    private static void press(AlertDialog d, int picker, int id, int times) {
        // The pickers sit two levels above the shared input field, so that grandparent holds both:
        // hour at child 0, minute at child 1. If the layout nesting changes, every press lands on
        // the wrong view.
        ViewGroup pickers = (ViewGroup) d.findViewById(R.id.timepicker_input).getParent().getParent();
        for (int i = 0; i < times; i++) click(pickers.getChildAt(picker), id);
    }

    private static ShadowAlarmManager alarms(Context c) {
        return shadowOf((AlarmManager) c.getSystemService(Context.ALARM_SERVICE));
    }

    private static ShadowAlarmManager.ScheduledAlarm alarm(Context c, boolean expired) {
        // Both alarms target MeterAlarmReceiver and only the intent action tells them apart. The
        // loop asserts the receiver and returns the first alarm whose action matches "expired", or
        // does not match it for the reminder. It gives null when none fits.
        for (ShadowAlarmManager.ScheduledAlarm a : alarms(c).getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            assertEquals(MeterAlarmReceiver.class.getName(), i.getComponent().getClassName());
            if (expired == "expired".equals(i.getAction())) return a;
        }
        return null;
    }

    private static long savedExpiry(Context c) {
        // -1 is the default when no expiry is stored, which is what the tests expect after an
        // expiry or a reset.
        return c.getSharedPreferences("parking_meter", Context.MODE_PRIVATE).getLong("expires_rt_millis", -1);
    }

    private static void idleFor(long millis) {
        // Moves the main looper's clock on and runs everything that falls due, so the countdown
        // ticks and timed callbacks fire without sleeping.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void meterTakesTheDialogsTimesCountsDownSurvivesARebuildAndExpires() {
        MainActivity main = startMain();
        View v = openMeter(main);
        AlertDialog time = dialog(v, R.id.btn_meter_time);
        // The time dialog opens at 20 minutes. One hour increment makes 1 hour 20, shown as
        // 01:20:00 once accepted.
        assertEquals("Time on meter: 20 minutes", title(time));
        press(time, 0, R.id.increment, 1);
        assertEquals("Time on meter: 1 hour, 20 minutes", title(time));
        click(time.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("01:20:00", text(v, R.id.time));
        AlertDialog remind = dialog(v, R.id.btn_meter_reminder);
        assertEquals("Remind me 5 minutes before", title(remind));
        // The lead starts at 5 minutes. Five minute increments make 10, so the reminder alarm must
        // sit 10 * MIN before expiry.
        press(remind, 1, R.id.increment, 5);
        assertEquals("Remind me 10 minutes before", title(remind));
        click(remind.getButton(DialogInterface.BUTTON_POSITIVE));

        // The start time is read just before the click. The 2000 ms delta on the check below
        // absorbs the gap between this reading and the meter's own clock read.
        long start = System.currentTimeMillis();
        click(v, R.id.btn_meter_start);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You will be reminded"));
        assertEquals(2, alarms(main).getScheduledAlarms().size());
        long expires = alarm(main, true).triggerAtTime;
        assertEquals(start + 80 * MIN, expires, 2000);
        assertEquals(expires - 10 * MIN, alarm(main, false).triggerAtTime);
        // The reminder intent carries the expiry time as an extra, so the receiver can word its
        // text without reading the preferences.
        assertEquals(expires, shadowOf(alarm(main, false).operation).getSavedIntent().getLongExtra("expires_millis", 0));
        assertEquals(expires, savedExpiry(main));
        assertEquals(View.GONE, v.findViewById(R.id.btn_meter_time).getVisibility());
        // Three seconds into a 1:20:00 meter the display reads about 1:19:57. Only the prefix is
        // checked because the exact seconds depend on timing.
        idleFor(3000);
        assertTrue(text(v, R.id.time).startsWith("1:19:5"));

        // While the meter runs, the start button asks to reset. Declining must leave the stored
        // expiry untouched.
        AlertDialog confirm = dialog(v, R.id.btn_meter_start);
        assertEquals("Reset the parking meter?", shadowOf(confirm).getMessage().toString());
        click(confirm.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(expires, savedExpiry(main));

        // Closing and relaunching rebuilds the screen. The meter must resume the countdown from
        // the stored expiry, with the setup buttons still hidden.
        closeApp();
        MainActivity again = startMain();
        View v2 = openMeter(again);
        assertEquals(View.GONE, v2.findViewById(R.id.btn_meter_reminder).getVisibility());
        idleFor(1000);
        assertTrue(text(v2, R.id.time).startsWith("1:19:"));

        ShadowToast.reset();
        // Idles until the expiry time plus 2 seconds of slack, so expiry has surely passed. It
        // then expects the toast, a zeroed display, the time button back and the stored expiry
        // cleared.
        idleFor(expires - System.currentTimeMillis() + 2000);
        assertEquals("Your parking meter has expired.", ShadowToast.getTextOfLatestToast());
        assertEquals("00:00:00", text(v2, R.id.time));
        assertEquals(View.VISIBLE, v2.findViewById(R.id.btn_meter_time).getVisibility());
        assertEquals(-1, savedExpiry(again));
    }

    @Test
    public void reminderComesTheLeadBeforeExpiryOrAtOnceWhenTheLeadIsLonger() {
        MainActivity main = startMain();
        View v = openMeter(main);
        // Accepting the time dialog unchanged keeps 20 minutes. With the default 5-minute lead the
        // reminder falls 20 - 5 = 15 minutes from now, which the toast states.
        click(dialog(v, R.id.btn_meter_time).getButton(DialogInterface.BUTTON_POSITIVE));
        click(v, R.id.btn_meter_start);
        assertEquals("You will be reminded In 15 minutes", ShadowToast.getTextOfLatestToast());
        long expires = alarm(main, true).triggerAtTime;
        assertEquals("no lead chosen: 5 minutes", expires - 5 * MIN, alarm(main, false).triggerAtTime);

        closeApp();
        MainActivity again = startMain();
        v = openMeter(again);
        // On the rebuilt screen the reset is accepted: the display zeroes, the stored expiry is
        // removed, and both alarms are cancelled even though the earlier activity scheduled them.
        click(dialog(v, R.id.btn_meter_start).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("00:00:00", text(v, R.id.time));
        assertEquals(-1, savedExpiry(again));
        assertTrue("the reset on the rebuilt screen cancels both alarms", alarms(again).getScheduledAlarms().isEmpty());

        click(dialog(v, R.id.btn_meter_time).getButton(DialogInterface.BUTTON_POSITIVE));
        AlertDialog remind = dialog(v, R.id.btn_meter_reminder);
        // One hour increment on a 5-minute lead gives 65 minutes, longer than the 20 on the meter.
        // The reminder time is then 45 minutes in the past, so no toast is shown, yet the alarm is
        // still set at expires - 65 * MIN and so is already due.
        press(remind, 0, R.id.increment, 1);
        click(remind.getButton(DialogInterface.BUTTON_POSITIVE));
        ShadowToast.reset();
        long start = System.currentTimeMillis();
        click(v, R.id.btn_meter_start);
        assertNull("a reminder in the past gets no toast", ShadowToast.getTextOfLatestToast());
        expires = alarm(again, true).triggerAtTime;
        assertEquals(start + 20 * MIN, expires, 2000);
        assertEquals(expires - 65 * MIN, alarm(again, false).triggerAtTime);
    }

    /**
     * Builds the expiry text for the current clock time. It is called before and after the send,
     * because the minute can roll over in between.
     */
    private static String expiredAt(Context c) {
        return "Your parking meter expired at "
                + DateUtils.formatDateTime(c, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME);
    }

    @Test
    public void eachAlarmPostsItsNotificationWhichOpensTheMeter() throws Exception {
        MainActivity main = startMain();
        View v = openMeter(main);
        click(dialog(v, R.id.btn_meter_time).getButton(DialogInterface.BUTTON_POSITIVE));
        click(v, R.id.btn_meter_start);
        ShadowAlarmManager.ScheduledAlarm reminder = alarm(main, false), expired = alarm(main, true);
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);

        // Sending the PendingIntents by hand stands in for the alarm manager firing. Idling the
        // looper then lets the receiver post its notification.
        reminder.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        // The text says 20 minutes because the meter holds the default 20 and the alarm is sent at
        // once. After the second send the manager holds a single notification, read again at id 0.
        Notification n = shadowOf(nm).getNotification(0);
        assertEquals("Your parking meter expires In 20 minutes", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(main.getString(R.string.app_name), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        String before = expiredAt(main);
        expired.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(nm).size());
        n = shadowOf(nm).getNotification(0);
        String text = n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        assertTrue(text, text.equals(before) || text.equals(expiredAt(main)));
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);

        // Leaves the meter first, so the notification's intent has to switch the mode back to the
        // parking meter instead of finding it already shown.
        click(main.findViewById(R.id.btn_home));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        main.onNewIntent(open);
        assertEquals("parking_meter", currentMode(main).getLabel());
    }
}
