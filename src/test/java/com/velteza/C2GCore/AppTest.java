/*
 * Base class for end-to-end tests of the real app. Before each test it starts the stub servers and
 * clears their request records. After each test it destroys every activity the test launched,
 * destroys the Processor singleton and resets two stub settings, so no state carries into the next
 * test. waitUntil polls: it idles the main looper and sleeps 20 ms until a condition holds or 20
 * seconds pass, and awaitInventory and awaitRequest build on it. The UI helpers find the current
 * mode by which mode view is attached to the mode window, and they pass links through that mode's
 * WebViewClient.
 */
package com.velteza.C2GCore;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.velteza.stubs.StubServers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Drives the real app with the stub servers running: start, wait for DataQueue, tap links. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StubServers stubs;
    /**
     * Holds every controller that launch set up, so closeApp can tear each one down.
     */
    private final List<ActivityController<?>> mControllers = new ArrayList<ActivityController<?>>();

    @Before
    public void startStubs() {
        stubs = StubServers.start();
        stubs.clearRecords();
    }

    @After
    public void closeApp() {
        for (ActivityController<?> c : mControllers) {
            // Activities that are already destroyed, such as one the test destroyed itself, are
            // skipped.
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
        // Processor comes from getInstance on the application, so it outlives the activities; it
        // is destroyed so the next test starts from a fresh one.
        Processor.getInstance(RuntimeEnvironment.getApplication()).destroy();
        // Puts back stub settings that a test may have changed.
        stubs.setDealerVaultLoginRefused(false);
        stubs.setVersionXml(null);
    }

    protected <T extends android.app.Activity> ActivityController<T> launch(ActivityController<T> c) {
        mControllers.add(c);
        c.setup();
        return c;
    }

    /** Starts MainActivity and waits until startup and every dealer's inventory are done. */
    protected MainActivity startMain() {
        // launch records the controller before setup, so closeApp sees it even if the wait later
        // times out.
        return awaitInventory(launch(Robolectric.buildActivity(MainActivity.class)).get());
    }

    /** Waits until startup and every dealer's inventory are done. */
    protected static MainActivity awaitInventory(final MainActivity main) {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return main.getProcessor().isInventoryReady();
            }
        });
        return main;
    }

    /** Idles the main looper while the app's threads work, until the condition holds. */
    protected static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) return;
                Thread.sleep(20);
            }
            // After the deadline the condition is tried once more, and the test fails with "timed
            // out" if it is still false.
            assertTrue("timed out", condition.call());
        } catch (Exception e) {
            // AssertionError is an Error, not an Exception, so the timeout failure passes through
            // unwrapped; only exceptions from the condition or from sleep are wrapped here.
            throw new RuntimeException(e);
        }
    }

    /** Waits until the stubs have received a request whose path and query contain the text. */
    protected StubServers.Record awaitRequest(final String text) {
        // A one-element array lets the anonymous Callable hand back the match, since it can
        // capture only final locals.
        final StubServers.Record[] found = new StubServers.Record[1];
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                for (StubServers.Record r : stubs.records()) {
                    // Matching runs on path, "?" and query together, so the text can come from
                    // either part; the first matching record wins.
                    if ((r.path + "?" + r.query).contains(text)) {
                        found[0] = r;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    /** The mode whose view is in the mode window. */
    protected static Mode currentMode(MainActivity main) {
        ViewGroup window = main.getModeWindow();
        for (Mode m : main.getModes()) {
            if (m.getView().getParent() == window) return m;
        }
        // Gives null when no mode view is attached; web, page and tap then throw
        // NullPointerException.
        return null;
    }

    protected static WebView web(Mode mode) {
        return (WebView) mode.getView().findViewById(R.id.content);
    }

    /** The page the mode's WebView last loaded. */
    protected static String page(Mode mode) {
        return shadowOf(web(mode)).getLastLoadedUrl();
    }

    /** Taps a link in the current mode's page: the WebView hands it to the mode's client. */
    protected static void tap(MainActivity main, String url) {
        WebView web = web(currentMode(main));
        // Does what the WebView does: a URL the client doesn't take is loaded into the view, and
        // the idle then runs whatever the handling posted.
        if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url)) web.loadUrl(url);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a relative link of the current page, resolved against the page as the WebView does. */
    protected void tapLink(MainActivity main, String href) {
        // Records are cleared first, so a later awaitRequest sees only requests that follow this
        // tap.
        stubs.clearRecords();
        String at = page(currentMode(main));
        // Keeps the current page's URL up to and including its last slash, so href "b.html" on a
        // page ending "/c2g/a.html" becomes ".../c2g/b.html".
        tap(main, at.substring(0, at.lastIndexOf('/') + 1) + href);
    }

    protected static void click(View root, int id) {
        click(root.findViewById(id));
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Clicks the button and gives the dialog it opened. */
    protected static AlertDialog dialog(View root, int button) {
        click(root, button);
        // Casts the latest dialog, so a click that opens a dialog of another kind fails here with
        // a ClassCastException.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static void click(View view) {
        // performClick returns false when the view has no click listener, so the assertion catches
        // clicks on inert views; the idle runs whatever the click posted.
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
