/*
 * Tests the contact forms of dealer 929, e-mailing the dealer, sending service feedback and asking
 * about a listing, as well as the processor's e-mail queue. Each send must start an ACTION_SEND
 * intent to the right address with the attachment file, show the success dialog at once and
 * produce stub requests. OK on that dialog then returns to the mode the form belongs to.
 * openDealer929 stores the user's information before startup, so the forms open prefilled.
 */
package com.velteza.C2GCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velteza.stubs.StubServers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** E-mail the dealer, service feedback, e-mail about a listing. */
public class ContactFormTest extends AppTest {

    private static final String PAGES = "file:///data/data/com.velteza.c2g929/app_html_929/c2g/";

    private MainActivity openDealer929() {
        MyInformation.MyInfo info = new MyInformation.MyInfo();
        info.firstName = "Ann";
        info.lastName = "Lee";
        info.phone = "555-0100";
        info.email = "ann@example.com";
        MyInformation.MyInfo.storeMyInformation(RuntimeEnvironment.getApplication(), info);
        MainActivity main = startMain();
        tap(main, PAGES + "c2gdealer929.html");
        return main;
    }

    private static void fill(View form, String subject, String message) {
        ((EditText) form.findViewById(R.id.form_subject)).setText(subject);
        ((EditText) form.findViewById(R.id.form_message)).setText(message);
    }

    /** Sends, checks the intent, returns the sent dialog. */
    private AlertDialog sendAndCheckIntent(MainActivity main, View form, String to) {
        click(form, R.id.btn_send);
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(to, sent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The attachment is compared by path with the file on external storage, so a different
        // file would fail here.
        assertEquals(adfFile().getAbsolutePath(), ((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.send_success), shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    private static File adfFile() {
        return new File(Environment.getExternalStorageDirectory(), "Android/data/com.velteza.c2g929/email/adfData.xml");
    }

    @Test
    public void emailTheDealerSendsTheAdfIntentAndReportsThenOkGoesBack() {
        MainActivity main = openDealer929();
        tap(main, PAGES + "c2gemail.html");
        assertEquals("contact_form", currentMode(main).getLabel());
        View form = currentMode(main).getView();
        // The prefilled name is the stored first and last names joined by one space.
        assertEquals("Ann Lee", text(form, R.id.form_name));
        assertEquals("555-0100", text(form, R.id.form_phone));
        assertEquals("ann@example.com", text(form, R.id.form_address));
        fill(form, "Hours", "Open on Sunday?");

        AlertDialog dialog = sendAndCheckIntent(main, form, "sales929@dealer.example");
        assertTrue(adfFile().exists());
        // The dealer form reports to email_api with lead_id 10 and the dealer id, and the activity
        // report as event 9 with the recipient and subject.
        StubServers.Record report = awaitRequest("email_api");
        assertEquals("10", report.param("lead_id"));
        assertEquals("929", report.param("dealer_id"));
        assertEquals("Open on Sunday?", report.param("client_message"));
        StubServers.Record activity = awaitRequest("event=9");
        assertEquals("sales929@dealer.example", activity.param("email_to"));
        assertEquals("Hours", activity.param("subject"));

        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // OK returns to the contact mode.
        assertEquals("contact", currentMode(main).getLabel());
    }

    @Test
    public void emptyFieldsTurnTheirLabelsRedAndSendNothingResetClearsAndHeaderDials() {
        // No information is stored in this test, so the fields start empty and only name and
        // subject get typed.
        MainActivity main = startMain();
        tap(main, PAGES + "c2gdealer929.html");
        tap(main, PAGES + "c2gemail.html");
        View form = currentMode(main).getView();
        ((EditText) form.findViewById(R.id.form_name)).setText("Ann Lee");
        ((EditText) form.findViewById(R.id.form_subject)).setText("Hi");
        click(form, R.id.btn_send);
        // A failed check starts no activity and shows no dialog.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(Color.BLACK, ((TextView) form.findViewById(R.id.form_name_label)).getCurrentTextColor());
        assertEquals(Color.BLACK, ((TextView) form.findViewById(R.id.form_subject_label)).getCurrentTextColor());
        // Only the empty fields' labels turn red.
        for (int id : new int[] {R.id.form_phone_label, R.id.form_address_label, R.id.form_message_label})
            assertEquals(Color.RED, ((TextView) form.findViewById(id)).getCurrentTextColor());

        // Reset empties every field and puts the labels back to black.
        click(form, R.id.btn_reset);
        assertEquals("", text(form, R.id.form_name));
        assertEquals("", text(form, R.id.form_subject));
        assertEquals(Color.BLACK, ((TextView) form.findViewById(R.id.form_phone_label)).getCurrentTextColor());

        // Clicking the header dials the dealer's number.
        click(form, R.id.header);
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:555-123-0929", dial.getDataString());
    }

    @Test
    public void serviceFeedbackGoesToTheFeedbackAddressAndBackToService() {
        MainActivity main = openDealer929();
        tap(main, PAGES + "c2gservicefeedback.html");
        View form = currentMode(main).getView();
        assertEquals(main.getString(R.string.service_feedback), text(form, R.id.form_title));
        fill(form, "Visit", "Great service");
        AlertDialog dialog = sendAndCheckIntent(main, form, "feedback929@dealer.example");
        // Feedback reports with lead_id 11 and as event 7.
        assertEquals("11", awaitRequest("email_api").param("lead_id"));
        assertEquals("feedback929@dealer.example", awaitRequest("event=7").param("email_to"));
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // After feedback, OK returns to the service mode, not to contact.
        assertEquals("service", currentMode(main).getLabel());
    }

    @Test
    public void emailAboutAListingPutsTheVehicleTheDealerAndTheVendorInTheAdfFile() throws Exception {
        MainActivity main = openDealer929();
        // To the detail through the saved listings (SalesTest takes the search's spinners).
        main.getProcessor().saveListing(1001);
        tap(main, PAGES + "c2gsavedlistings.html");
        Sales sales = (Sales) currentMode(main);
        // The Sales sub-modes are reached by index: 2 holds the list, 3 the detail and 5 the
        // contact form.
        ListView listings = (ListView) sales.getModes().get(2).getView().findViewById(R.id.list_auto_listings);
        click(listings.getAdapter().getView(0, null, listings));
        click(sales.getModes().get(3).getView(), R.id.btn_email_us);

        // The listing form opens inside the sales mode window with its header hidden.
        ContactForm form = (ContactForm) sales.getModes().get(5);
        assertEquals(sales.getModeWindow(), form.getView().getParent());
        assertEquals(View.GONE, form.getView().findViewById(R.id.header).getVisibility());
        fill(form.getView(), "Camry", "Is it still there?");
        AlertDialog dialog = sendAndCheckIntent(main, form.getView(), "internet929@dealer.example");
        // A listing request also carries the vehicle id in its report.
        assertEquals("1001", awaitRequest("email_api").param("vehicle_id"));

        String adf = new String(Files.readAllBytes(adfFile().toPath()), "UTF-8");
        // The file holds the vehicle, the customer, the dealer as vendor and the app provider,
        // each value wrapped in CDATA.
        for (String part : new String[] {
                "<vehicle interest=\"buy\" status=\"Used\">", "<year><![CDATA[2013]]></year>",
                "<make><![CDATA[Toyota]]></make>", "<model><![CDATA[Camry]]></model>",
                "<vin><![CDATA[4T1BF1FK0DU123456]]></vin>", "<stock><![CDATA[N1001]]></stock>",
                "<name part=\"full\"><![CDATA[Ann Lee]]></name>", "<email><![CDATA[ann@example.com]]></email>",
                "<comments><![CDATA[Is it still there?]]></comments>",
                "<vendorname><![CDATA[Velteza Motors North]]></vendorname>",
                "<phone type=\"voice\" time=\"day\"><![CDATA[555-123-0929]]></phone>",
                "<street line=\"1\"><![CDATA[100 Main Street]]></street>",
                "<provider><name part=\"full\"><![CDATA[Velteza Apps]]></name>",
                "<email><![CDATA[apps@velteza.example]]></email>"})
            assertTrue(part + " in " + adf, adf.contains(part));

        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // OK returns to the listing detail, index 3, not to the contact mode.
        assertEquals(sales.getModes().get(3).getView().getParent(), sales.getModeWindow());
    }

    @Test
    public void twoMessagesToOneAddressQueuedTogetherAreBothSent() {
        // Two messages to the same address are queued back to back, before the queue has drained.
        Processor p = startMain().getProcessor();
        p.sendEmail("ann@example.com", "bob@example.com", "Hi", "first", "Ann", null);
        p.sendEmail("ann@example.com", "bob@example.com", "Hi", "second", "Ann", null);
        final List<String> bodies = new ArrayList<String>();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                bodies.clear();
                // Each poll rebuilds the list from all records and counts only the GetC2GSendEmail
                // requests, so no body is counted twice.
                for (StubServers.Record r : stubs.records()) {
                    if ("GetC2GSendEmail".equals(r.param("cmd"))) bodies.add(r.bodyText());
                }
                return bodies.size() == 2;
            }
        });
        // Both bodies arrive, in the order they were queued.
        assertEquals("[first, second]", bodies.toString());
    }
}
