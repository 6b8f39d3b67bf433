/*
 * Tests the service and body-shop appointment forms of dealer 929 through the UI. open taps the
 * dealer page and then the form page, and pickDate drives the date and time dialog. The first test
 * follows a service request all the way: prefill from the stored user information, the mail
 * intent, the attachment file, the saved history entry, the two stub reports, the success dialog
 * and the history list toggle. The other tests check which fields each appointment type requires
 * and how the date dialog enforces each department's hours, which differ by dealer.
 */
package com.velteza.C2GCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.velteza.stubs.StubServers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Service and body-shop appointments, the date and time dialog, the history list. */
public class AppointmentTest extends AppTest {

    /**
     * The form pages are loaded by file URL from this directory, and tap hands each URL to the
     * current mode's WebViewClient.
     */
    private static final String PAGES = "file:///data/data/com.velteza.c2g929/app_html_929/c2g/";

    private MainActivity open(String page) {
        MainActivity main = startMain();
        // The dealer page comes first because it chooses the dealer that the form then uses; the
        // last test gets different hours after tapping dealer 930's page.
        tap(main, PAGES + "c2gdealer929.html");
        tap(main, PAGES + page);
        return main;
    }

    private static int color(View v, int id) {
        return ((TextView) v.findViewById(id)).getCurrentTextColor();
    }

    /** Picks the next given weekday (at least a day away) at hour:minute in the date dialog; returns the dialog. */
    private static Dialog pickDate(View form, int weekday, int hour, int minute) {
        click(form, R.id.date_btn);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        // The search starts a day ahead and steps forward, so the chosen date is always 1 to 7
        // days away and never today; run on a Tuesday and asked for Tuesday, it picks the Tuesday
        // of next week.
        c.add(Calendar.DAY_OF_MONTH, 1);
        while (c.get(Calendar.DAY_OF_WEEK) != weekday) c.add(Calendar.DAY_OF_MONTH, 1);
        ((DatePicker) dialog.findViewById(R.id.DatePicker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) dialog.findViewById(R.id.TimePicker)).setHour(hour);
        ((TimePicker) dialog.findViewById(R.id.TimePicker)).setMinute(minute);
        // setHour takes 0 to 23 whatever the display mode, so 7 means 7 AM. The dialog closes only
        // when the time passes the hours check, so callers read isShowing on the returned dialog
        // to learn which way it went.
        click(dialog.findViewById(R.id.SetDateTime));
        return dialog;
    }

    @Test
    public void serviceAppointmentIsMailedSavedReportedAndListedInHistory() throws Exception {
        MyInformation.MyInfo info = new MyInformation.MyInfo();
        info.firstName = "Ann";
        info.lastName = "Lee";
        info.phone = "555-0100";
        info.make = "Honda";
        info.model = "Accord";
        info.year = "2010";
        // The information is stored before startMain, so the form opens prefilled; the last name
        // is checked below.
        MyInformation.MyInfo.storeMyInformation(RuntimeEnvironment.getApplication(), info);
        MainActivity main = open("c2gscheduleappt.html");
        assertEquals("schedule_service", currentMode(main).getLabel());
        View form = currentMode(main).getView();
        assertEquals(main.getString(R.string.schedule_service), text(form, R.id.appt_title));
        assertEquals("Lee", text(form, R.id.appt_last));
        // The VIN field is hidden for a service appointment and visible for the body shop.
        assertEquals(View.GONE, form.findViewById(R.id.appt_vin).getVisibility());

        Dialog dateDialog = pickDate(form, Calendar.TUESDAY, 10, 30);
        // Tuesday 10:30 is inside service hours, so the dialog has closed.
        assertFalse(dateDialog.isShowing());
        String date = text(form, R.id.date_btn);
        // The button now shows the pick as a two-digit, two-digit, four-digit date followed by a
        // 12-hour time.
        assertTrue(date, date.matches("\\d\\d/\\d\\d/\\d{4} 10:30 AM"));
        type(form, R.id.appt_addl, "Squeaky brakes");
        click(form, R.id.btn_send);

        // Sending starts an e-mail activity; Robolectric records it instead of running it, and the
        // test reads it back here.
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals("service929@dealer.example", sent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Velteza Apps: Service Appointment Request", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        File adf = new File(Environment.getExternalStorageDirectory(), "Android/data/com.velteza.c2g929/email/adfData.xml");
        String xml = new String(Files.readAllBytes(adf.toPath()), "UTF-8");
        // The spinner was never touched, yet the text names Oil Change as the service, and the
        // empty VIN still gets its own line.
        assertTrue(xml, xml.contains("Vehicle: 2010 Honda Accord\nVIN: \nService: Oil Change\nRequested time: " + date
                + "\nAdditional information: Squeaky brakes]]></comments>"));
        ArrayList<ScheduleAppt.Appointment> saved = main.getProcessor().getAppointmentHistory();
        assertEquals(1, saved.size());
        assertEquals(date, saved.get(0).serviceDate);
        // The service request is reported as event 8 and to email_api with lead_id 11, the same
        // lead as service feedback; the dealer contact form uses 10.
        StubServers.Record report = awaitRequest("event=8");
        assertEquals("Oil Change", report.param("service"));
        assertEquals("Ann Lee", report.param("name"));
        assertEquals("11", awaitRequest("email_api").param("lead_id"));

        AlertDialog sentDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.send_success), shadowOf(sentDialog).getMessage().toString());
        // OK on the success dialog leaves the form and returns to the service mode.
        click(sentDialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("service", currentMode(main).getLabel());

        tap(main, PAGES + "c2gscheduleappt.html");
        // The history button puts the list in the holder in place of the form and retitles the
        // page; the second tap below swaps them back and detaches the list.
        click(form, R.id.history);
        ListView list = (ListView) form.findViewById(R.id.list_history);
        assertEquals(form.findViewById(R.id.holder), list.getParent());
        assertEquals(main.getString(R.string.history), text(form, R.id.appt_title));
        View row = list.getAdapter().getView(0, null, list);
        // A row shows the date followed by year, make and model, with the service type on its own
        // line.
        assertEquals(date + " 2010 Honda Accord", text(row, R.id.appt_desc));
        assertEquals("Oil Change", text(row, R.id.appt_service));
        click(form, R.id.history);
        assertEquals(form.findViewById(R.id.holder), form.findViewById(R.id.appt_form).getParent());
        assertNull(list.getParent());
        click(form, R.id.history);
        // With the list open, BACK is handled, so onKeyDown returns true and the service mode
        // comes back; reopening the page then shows the form, not the list.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertEquals("service", currentMode(main).getLabel());
        tap(main, PAGES + "c2gscheduleappt.html");
        assertEquals("the form again", form.findViewById(R.id.holder), form.findViewById(R.id.appt_form).getParent());
    }

    @Test
    public void eachTypeRequiresItsOwnFields() {
        MainActivity main = open("c2gscheduleappt.html");
        View service = currentMode(main).getView();
        // (The service type can't be emptied: a spinner always has an item selected.)
        click(service, R.id.btn_reset);
        click(service, R.id.btn_send);
        // Name, phone and date are required for service, so their labels turn red; e-mail and
        // vehicle fields aren't required, so theirs stay black.
        for (int id : new int[] {R.id.appt_name_label, R.id.appt_phone_label, R.id.appt_date_label})
            assertEquals(Color.RED, color(service, id));
        for (int id : new int[] {R.id.appt_email_label, R.id.appt_make_label, R.id.appt_model_label, R.id.appt_year_label})
            assertEquals(Color.BLACK, color(service, id));
        assertNull(shadowOf(main).getNextStartedActivity());

        // The service button returns to the service mode, from where the body-shop page is tapped.
        click(main.findViewById(R.id.btn_service));
        tap(main, PAGES + "c2gschedulebody.html");
        View body = currentMode(main).getView();
        assertEquals(main.getString(R.string.schedule_body_shop), text(body, R.id.appt_title));
        assertEquals(View.VISIBLE, body.findViewById(R.id.appt_vin).getVisibility());
        assertEquals(View.GONE, body.findViewById(R.id.service_spinner).getVisibility());
        // INVISIBLE hides the history button but keeps its space in the layout, unlike GONE.
        assertEquals(View.INVISIBLE, body.findViewById(R.id.history).getVisibility());
        type(body, R.id.appt_first, "Ann");
        type(body, R.id.appt_last, "Lee");
        type(body, R.id.appt_phone, "555-0100");
        pickDate(body, Calendar.MONDAY, 9, 0);
        click(body, R.id.btn_send);
        // Body shop also requires e-mail, make, model and year; name, phone and date are filled
        // in, so their labels are black.
        for (int id : new int[] {R.id.appt_email_label, R.id.appt_make_label, R.id.appt_model_label, R.id.appt_year_label})
            assertEquals(Color.RED, color(body, id));
        for (int id : new int[] {R.id.appt_name_label, R.id.appt_phone_label, R.id.appt_date_label})
            assertEquals(Color.BLACK, color(body, id));
        assertNull(shadowOf(main).getNextStartedActivity());

        type(body, R.id.appt_email, "ann@example.com");
        type(body, R.id.appt_make, "Ford");
        type(body, R.id.appt_model, "Escape");
        type(body, R.id.appt_year, "2013");
        click(body, R.id.btn_send);
        // The body-shop request goes to a different address from the service one, and its history
        // entry is the only one, since the service send was blocked.
        assertEquals("body929@dealer.example", shadowOf(main).getNextStartedActivity().getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Body Shop", main.getProcessor().getAppointmentHistory().get(0).serviceType);
    }

    @Test
    public void theDateDialogChecksTheDepartmentsHoursAndShowsTheClosedDialog() {
        MainActivity main = open("c2gscheduleappt.html");
        View service = currentMode(main).getView();
        // 7:45 on a Wednesday is before service opens at 8:00, so the closed dialog lists the
        // hours and the date dialog stays open.
        Dialog dateDialog = pickDate(service, Calendar.WEDNESDAY, 7, 45);
        AlertDialog closed = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.hours_closed) + "Mon-Fri 8:00-6:00\nSat 8:00-12:00\n",
                shadowOf(closed).getMessage().toString());
        assertTrue(dateDialog.isShowing());
        // A refused pick leaves the button with its set-date text.
        assertEquals(main.getString(R.string.set_date), text(service, R.id.date_btn));
        click(closed.getButton(DialogInterface.BUTTON_POSITIVE));
        // Saturday 11:00 is within Saturday's 8:00 to 12:00 service hours, so the dialog closes.
        assertFalse(pickDate(service, Calendar.SATURDAY, 11, 0).isShowing());

        click(main.findViewById(R.id.btn_service));
        tap(main, PAGES + "c2gschedulebody.html");
        View body = currentMode(main).getView();
        // Dealer 929's body shop opens at 7:30, so the same Wednesday 7:45 that service refused is
        // accepted here.
        assertFalse("body shop opens at 7:30", pickDate(body, Calendar.WEDNESDAY, 7, 45).isShowing());
        assertTrue("no body shop on Saturday", pickDate(body, Calendar.SATURDAY, 11, 0).isShowing());
        // The same closed dialog object is shown again, not a new one.
        assertTrue(ShadowDialog.getLatestDialog() == closed && closed.isShowing());
        click(closed.getButton(DialogInterface.BUTTON_POSITIVE));

        // Home leads back to the dealer list, so dealer 930's page can be opened.
        click(main.findViewById(R.id.btn_home));
        tap(main, PAGES + "c2gdealer930.html");
        tap(main, PAGES + "c2gschedulebody.html");
        // Dealer 930's body shop opens at 8:00, so 7:45 is refused and the closed dialog is
        // showing.
        assertTrue("dealer 930's body shop opens at 8:00", pickDate(currentMode(main).getView(), Calendar.WEDNESDAY, 7, 45).isShowing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
