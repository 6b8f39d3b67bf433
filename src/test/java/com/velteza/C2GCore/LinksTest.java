/*
 * Drives MainActivity's link handling by tapping links through the AppTest helpers and then
 * checking the mode shown, the page it loads, any activity intent started and the report records
 * the stub servers captured. Reports arrive asynchronously, so every record check goes through
 * waitUntil polling stubs.records() instead of asserting once. Intents are taken from the shadow's
 * started-activity queue, so tests that start several activities read them back in a fixed order
 * and end with a null to prove nothing more was started. Which dealer's pages are loaded is told
 * by the page's directory, such as c2g930 versus c2gMR.
 */
package com.velteza.C2GCore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract;
import android.widget.TextView;

import com.velteza.stubs.StubServers;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Every branch of MainActivity.attemptUrlIntercept, as the WebView hands it a tapped link. */
public class LinksTest extends AppTest {

    /**
     * Linear scan of the current mode list by label. It returns null when the list has no such
     * label, which the tests use to prove a mode is absent, for example no service mode before a
     * dealer is chosen.
     */
    private static Mode mode(MainActivity main, String label) {
        for (Mode m : main.getModes()) if (m.getLabel().equals(label)) return m;
        return null;
    }

    /** Waits for the report of an event (with the given field and value). */
    private void awaitReport(final String event, final String field, final String value) {
        // Polls until some recorded request has the given event and the given field equal to
        // value. Calling equals on the constants, not on r.param, keeps a record that lacks either
        // parameter from throwing, because String.equals(null) is simply false.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                for (StubServers.Record r : stubs.records())
                    if (event.equals(r.param("event")) && value.equals(r.param(field))) return true;
                return false;
            }
        });
    }

    private void awaitPage(int page) {
        // A page view is a record whose event is "4" and whose page parameter is the mode number
        // in decimal, so MODE_HOME is matched through String.valueOf.
        awaitReport("4", "page", String.valueOf(page));
    }

    private static Intent started(MainActivity main) {
        // Removes and returns the most recently started activity intent, or null once none are
        // left. The order check at the end of the screens test depends on this most-recent-first
        // order.
        return shadowOf(main).getNextStartedActivity();
    }

    private static String resultCount(MainActivity main) {
        // Reads the count exactly as displayed, so tests compare strings such as "6" and "3"
        // rather than numbers.
        return ((TextView) main.findViewById(R.id.result_count)).getText().toString();
    }

    @Test
    public void specialsLinkOpensTheSpecialsPageAndReportsIt() {
        MainActivity main = startMain();
        tapLink(main, "c2gspecials.html");
        assertEquals("specials", currentMode(main).getLabel());
        // Only the path suffix is compared because the page is a full file URL. The specials page
        // comes from the c2gMR directory of app_html_929.
        assertTrue(page(currentMode(main)).endsWith("/app_html_929/c2gMR/specials.html"));
        awaitPage(MainActivity.MODE_SPECIALS);
    }

    @Test
    public void dealerSwitchRebuildsTheModesForTheOtherDealer() {
        MainActivity main = startMain();
        List<Mode> before = main.getModes();
        assertNull(mode(main, "service"));
        click(main.findViewById(R.id.btn_sales));
        // Before a dealer is chosen, sales counts the listings of all dealers, six here. The same
        // screen shows three once only dealer 930 is selected.
        assertEquals("all dealers' listings", "6", resultCount(main));
        // Returns to home so that the dealer link is tapped from the home page.
        click(main.findViewById(R.id.btn_home));

        // Choosing dealer 930 must build a new mode list rather than patch the old one, so
        // assertNotSame checks identity against the list captured earlier.
        tapLink(main, "c2gdealer930.html");
        assertNotSame(before, main.getModes());
        assertEquals("home", currentMode(main).getLabel());
        assertTrue(page(currentMode(main)).endsWith("/c2g930/home.html"));
        assertTrue(page(mode(main, "service")).endsWith("/c2g930/service.html"));
        awaitPage(MainActivity.MODE_HOME);
        tapLink(main, "c2gsales.html");
        assertEquals("3", resultCount(main));
        // The sales mode's first sub-mode is an InventorySearch whose query holds the dealer id
        // 930. This id is what narrows the count to three.
        assertEquals(930, ((InventorySearch) ((Sales) currentMode(main)).getModes().get(0)).getQuery().dealerId);

        click(main.findViewById(R.id.btn_home));
        // Add-to-contacts builds an insert intent from the selected dealer's name, phone and
        // email, so these extras change whenever the dealer changes.
        tapLink(main, "c2gaddtocontacts.html");
        Intent contact = started(main);
        assertEquals(Intent.ACTION_INSERT, contact.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_TYPE, contact.getType());
        assertEquals("Velteza Motors South", contact.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("555-123-0930", contact.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("sales930@dealer.example", contact.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
        awaitPage(MainActivity.MODE_ADD_TO_CONTACTS);

        tapLink(main, "c2gmaps.html");
        Intent map = started(main);
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The map query is the dealer's address with each space replaced by a plus sign.
        assertEquals("http://maps.google.com/maps?q=2500+Lake+Road+Springfield+IL+62704", map.getDataString());
        awaitPage(MainActivity.MODE_MAP);

        // c2gmrhome leaves the single-dealer view: the home page is served from c2gMR again and
        // the service mode disappears.
        tapLink(main, "c2gmrhome.html");
        assertTrue(page(currentMode(main)).endsWith("/c2gMR/home.html"));
        assertNull(mode(main, "service"));
        awaitPage(MainActivity.MODE_HOME);
    }

    /**
     * Builds the set-default link in the current page's directory by keeping everything up to and
     * including the last slash. It taps the link, checks the dialog's message and returns the
     * dialog. The expected message tells whether the current dealer is already the startup one or
     * would become it.
     */
    private static AlertDialog tapSetDefault(MainActivity main, int messageId) {
        String at = page(currentMode(main));
        tap(main, at.substring(0, at.lastIndexOf('/') + 1) + "c2gSetDefault.html");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(messageId), shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void startupDealerStoredByYesIsOpenedByTheNextStart() {
        MainActivity main = startMain();
        // On the startup dealer the dialog only reports that it is already the default. Pressing
        // its positive button leaves the startup key at its -1 default, as the check after the
        // following No shows.
        click(tapSetDefault(main, R.string.current_startup_msg).getButton(DialogInterface.BUTTON_POSITIVE));

        tapLink(main, "c2gdealer930.html");
        // Answering No on the change dialog leaves the preference unwritten.
        click(tapSetDefault(main, R.string.change_startup_msg).getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(-1, main.getSharedPreferences("c2g", Context.MODE_PRIVATE).getInt("startup", -1));
        // Answering Yes stores the current dealer id, 930, under startup in the c2g preferences.
        click(tapSetDefault(main, R.string.change_startup_msg).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(930, main.getSharedPreferences("c2g", Context.MODE_PRIVATE).getInt("startup", -1));

        // A fresh start after closing must open dealer 930's pages, and set-default must now
        // report 930 as the current startup dealer.
        closeApp();
        MainActivity again = startMain();
        assertEquals("home", currentMode(again).getLabel());
        assertTrue(page(currentMode(again)).endsWith("/c2g930/home.html"));
        assertTrue(page(mode(again, "service")).endsWith("/c2g930/service.html"));
        tapSetDefault(again, R.string.current_startup_msg);
    }

    @Test
    public void callMailAndVideoLinksStartTheirIntents() {
        MainActivity main = startMain();
        tapLink(main, "c2gdealer929.html");

        tapLink(main, "c2gclicktocall?num=5551230929");
        Intent dial = started(main);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel://5551230929", dial.getDataString());
        awaitReport(String.valueOf(MainActivity.REPORT_CLICK2CALL), "phone", "5551230929");

        // A plain tel: link is dialled with its URI unchanged. Unlike the c2g link, it is not
        // checked for a report.
        tap(main, "tel:5551230929");
        dial = started(main);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5551230929", dial.getDataString());

        // The mailto link is split into a send intent. The address before ? goes to EXTRA_EMAIL,
        // cc to EXTRA_CC, subject to EXTRA_SUBJECT, and the percent-decoded body to EXTRA_TEXT, so
        // "Hi%20there" becomes "Hi there".
        tap(main, "mailto:sales929@dealer.example?cc=internet929@dealer.example&subject=Hello&body=Hi%20there");
        Intent mail = started(main);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[] { "sales929@dealer.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertArrayEquals(new String[] { "internet929@dealer.example" }, mail.getStringArrayExtra(Intent.EXTRA_CC));
        assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Hi there", mail.getStringExtra(Intent.EXTRA_TEXT));

        // A video link is handed to an outside viewer with its URI unchanged, and the current mode
        // stays home.
        tap(main, "http://www.youtube.com/watch?v=dealer929");
        Intent video = started(main);
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("http://www.youtube.com/watch?v=dealer929", video.getDataString());
        assertEquals("home", currentMode(main).getLabel());
    }

    @Test
    public void genericLinkOpensInTheGenericModeFromHomeOnly() {
        MainActivity main = startMain();
        // From home, an outside link switches to the generic mode, which loads the URL as given.
        tap(main, "http://www.example.com/dealer929");
        assertEquals("generic", currentMode(main).getLabel());
        assertEquals("http://www.example.com/dealer929", page(currentMode(main)));

        // From any other tab, the same kind of link is left to the current mode's WebView: the
        // mode does not change and no intent is started.
        click(main.findViewById(R.id.btn_tools));
        tap(main, "http://www.example.com/other");
        assertEquals("tools", currentMode(main).getLabel());
        assertEquals("the WebView loads it itself", "http://www.example.com/other", page(currentMode(main)));
        assertNull(started(main));
    }

    @Test
    public void linksToTheScreensOpenTheirModeOrActivityAndReportThePage() {
        MainActivity main = startMain();
        tapLink(main, "c2gdealer929.html");
        // tab holding the link, link, mode label (null: an activity), page reported
        Object[][] links = {
            { R.id.btn_home, "c2gsales.html", "sales", MainActivity.MODE_SALES },
            { R.id.btn_home, "c2gservice.html", "service", MainActivity.MODE_SERVICE },
            { R.id.btn_home, "c2gnotifications.html", "notifications", MainActivity.MODE_NOTIFICATIONS },
            { R.id.btn_home, "c2gcontact.html", "contact", MainActivity.MODE_CONTACT },
            { R.id.btn_home, "c2gemail.html", "contact_form", MainActivity.MODE_SEND_EMAIL },
            { R.id.btn_home, "c2gscheduleappt.html", "schedule_service", MainActivity.MODE_SCHEDULE_APPT },
            { R.id.btn_home, "c2gschedulebody.html", "schedule_body", MainActivity.MODE_SCHEDULE_BODY },
            { R.id.btn_service, "c2gservicefeedback.html", "service_feedback", MainActivity.MODE_SERVICE_FEEDBACK },
            { R.id.btn_service, "c2gservicehistory.html", "service_history", MainActivity.MODE_SERVICE_HISTORY },
            { R.id.btn_tools, "c2gloancalculator.html", "loan_calc", MainActivity.MODE_LOAN_CALC },
            { R.id.btn_tools, "c2gparkingmeter.html", "parking_meter", MainActivity.MODE_PARKING_METER },
            { R.id.btn_tools, "c2gmyInformation.html", "my_info", MainActivity.MODE_MY_INFORMATION },
            { R.id.btn_tools, "c2gsavedlistings.html", "sales", MainActivity.MODE_SAVED_LISTINGS },
            { R.id.btn_tools, "c2gsell_your_car.html", null, MainActivity.MODE_SELL_YOUR_CAR },
            { R.id.btn_tools, "c2gflashlight.html", null, MainActivity.MODE_FLASHLIGHT },
            { R.id.btn_tools, "c2gparkinglocator.html", "parking_locator", MainActivity.MODE_PARKING_LOCATOR },
        };
        // Each row first clicks the tab whose page holds the link, then taps the link and waits
        // for its page report. Rows with a null label start an activity instead of a mode, so the
        // label check is skipped for them and their intents are read after the loop.
        for (Object[] link : links) {
            click(main.findViewById((Integer) link[0]));
            tapLink(main, (String) link[1]);
            // The link name is the assertion message, so a failure names the row that broke.
            if (link[2] != null) assertEquals((String) link[1], link[2], currentMode(main).getLabel());
            awaitPage((Integer) link[3]);
        }
        // Intents come back most recent first: the flashlight row comes after sell-your-car, so
        // its intent is read first. The final null proves no other row started an activity.
        Intent flashlight = started(main);
        assertEquals(Flashlight.class.getName(), flashlight.getComponent().getClassName());
        Intent sell = started(main);
        assertEquals(CUCWelcome.class.getName(), sell.getComponent().getClassName());
        // The sell-your-car activity receives the selected dealer's id, which is 929 after the
        // dealer link tapped above.
        assertEquals(929, sell.getIntExtra("dealer_id", 0));
        assertNull(started(main));
    }
}
