/*
 * Checks app startup against the stub servers. A first start downloads the content zip once,
 * unpacks it into the app's private html_929 directory and shows home from there. It also loads
 * dealer info and listings for both dealers. A version.xml that does not parse stops startup
 * before any zip and shows the network-error dialog. A second start at the same version downloads
 * no zip. zipDownloads counts only recorded requests under /content/ that end in .zip, so
 * version.xml itself is not counted.
 */
package com.velteza.C2GCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.velteza.stubs.StubServers;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Startup: version.xml, the content zip, dealer info, home, then every dealer's inventory. */
public class StartupTest extends AppTest {

    private int zipDownloads() {
        int n = 0;
        for (StubServers.Record r : stubs.records()) if (r.path.endsWith(".zip") && r.path.startsWith("/content/")) n++;
        return n;
    }

    @Test
    public void firstStartFetchesContentDealersAndInventoryThenShowsHome() {
        MainActivity main = startMain();
        // The hidden splash, a single zip request and the unpacked home.html together show startup
        // finished from a fresh download.
        assertEquals(View.GONE, main.findViewById(R.id.splash).getVisibility());
        assertEquals(1, zipDownloads());
        File home = new File(main.getDir("html_929", Context.MODE_PRIVATE), "c2gMR/home.html");
        assertTrue(home.exists());

        Mode mode = currentMode(main);
        assertEquals("home", mode.getLabel());
        // Home is loaded from the unpacked copy, not from the assets: getDir("html_929") maps to
        // app_html_929 in the app's data directory.
        assertEquals("file:///data/data/com.velteza.c2g929/app_html_929/c2gMR/home.html", page(mode));

        Processor p = main.getProcessor();
        // Both dealers are loaded, dealer 929 with its phone, vendor and hours, and each dealer
        // has three listings.
        assertEquals(2, p.getDealers().size());
        DealerInfo north = p.getDealer(929).info;
        assertEquals("555-123-0929", north.phone);
        assertEquals("Velteza Apps", north.vendor.name);
        assertTrue(north.hours.size() > 5);
        assertEquals(3, p.getDealer(929).listings.size());
        assertEquals(3, p.getDealer(930).listings.size());
        // Startup also sends a report with event 2 to app_reports.php.
        assertEquals("2", awaitRequest("app_reports.php").param("event"));
    }

    @Test
    public void aVersionFileThatDoesNotParseShowsTheNetworkError() {
        // A truncated version.xml cannot be parsed. The activity is built and launched directly,
        // and the test waits only until some dialog appears.
        stubs.setVersionXml("<content><version num=");
        final MainActivity main = launch(Robolectric.buildActivity(MainActivity.class)).get();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        assertEquals(main.getString(R.string.network_error),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        // The content zip is never requested when the version file cannot be read.
        assertEquals(0, zipDownloads());
    }

    @Test
    public void secondStartAtTheSameVersionDownloadsNoZip() {
        // The first start fills the app's storage. Clearing the records after closing leaves only
        // the second start in the log, and that start must reach home without any zip.
        startMain();
        closeApp();
        stubs.clearRecords();
        MainActivity again = startMain();
        assertEquals(0, zipDownloads());
        assertEquals("home", currentMode(again).getLabel());
    }
}
