/*
 * Checks that opening the app, changing page, click-to-call and closing each send a report to the
 * reporting server. Each report is keyed by installation id, app id and an event number.
 */
package com.velteza.C2GCore;

import static org.junit.Assert.assertEquals;

import com.velteza.stubs.StubServers;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Activity reports reach the reporting server with the installation id, the app id and the event. */
public class ReportsTest extends AppTest {

    private StubServers.Record report(String event) {
        // Waits for a request containing this exact query prefix. Parameters after the event, such
        // as page or phone, are read from the returned record.
        StubServers.Record r = awaitRequest("app_reports.php?udid=" + Installation.id(RuntimeEnvironment.getApplication()) + "&app_id=929&event=" + event);
        assertEquals("reporting.example", r.host);
        return r;
    }

    @Test
    public void openPageChangeClickToCallAndCloseAreReported() {
        MainActivity main = startMain();
        report("2");
        assertEquals(String.valueOf(MainActivity.MODE_HOME), report("4").param("page"));

        // Clears the records so the next event 4 found belongs to the specials page, not to the
        // home page reported at startup.
        stubs.clearRecords();
        tap(main, "file:///android_asset/c2gMR/c2gspecials.html");
        assertEquals(String.valueOf(MainActivity.MODE_SPECIALS), report("4").param("page"));

        tap(main, "file:///android_asset/c2gMR/c2gclicktocall?num=5551230900");
        assertEquals("5551230900", report("6").param("phone"));

        closeApp();
        report("3");
    }
}
