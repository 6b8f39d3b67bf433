/*
 * Checks the tab bar, the Back key and the mode extra of new intents against MainActivity. go and
 * assertShown tie each step to three results: the mode label, the selected state of every tab in
 * TABS, and a page report with event "4" for the mode number. The report is awaited because
 * reports are sent asynchronously. Records are cleared before a step so that an earlier report of
 * the same page cannot satisfy the wait.
 */
package com.velteza.C2GCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.velteza.stubs.StubServers;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The tab bar, Back through the modes, the "mode" extra of a new intent. */
public class NavigationTest extends AppTest {

    /**
     * Every tab button. assertShown checks each one's selected state, so a tab missing from this
     * list goes unchecked.
     */
    private static final int[] TABS = { R.id.btn_home, R.id.btn_sales, R.id.btn_tools, R.id.btn_more, R.id.btn_service };

    /** Clicks a tab, then asserts the mode shown, its selected tab and the page report. */
    private void go(MainActivity main, int tab, String label, int selectedTab, int page) {
        stubs.clearRecords();
        click(main.findViewById(tab));
        assertShown(main, label, selectedTab, page);
    }

    private void assertShown(MainActivity main, String label, int selectedTab, final int page) {
        assertEquals(label, currentMode(main).getLabel());
        // Exactly the expected tab must be selected. Passing 0 matches no resource id, so it
        // asserts that no tab is selected, as on the hours screen.
        for (int tab : TABS) assertEquals(tab == selectedTab, main.findViewById(tab).isSelected());
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                for (StubServers.Record r : stubs.records())
                    if ("4".equals(r.param("event")) && String.valueOf(page).equals(r.param("page"))) return true;
                return false;
            }
        });
    }

    /** The Back key as the window hands it on: down, then up. */
    private static void back(MainActivity main) {
        // Sends the down and then the up event, as the window would. The main looper is then
        // drained so that any posted mode switch or finish has run before the test checks the
        // result.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tabsSwitchModesSelectTheirTabAndReportThePage() {
        MainActivity main = startMain();
        assertTrue(main.findViewById(R.id.btn_home).isSelected());
        go(main, R.id.btn_sales, "sales", R.id.btn_sales, MainActivity.MODE_SALES);
        go(main, R.id.btn_tools, "tools", R.id.btn_tools, MainActivity.MODE_TOOLS);
        go(main, R.id.btn_home, "home", R.id.btn_home, MainActivity.MODE_HOME);
    }

    @Test
    public void serviceAndMoreTabsOnlyForOneDealer() {
        MainActivity main = startMain();
        // Before a dealer is chosen, the service and more tabs are hidden.
        assertEquals(View.GONE, main.findViewById(R.id.btn_service).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.btn_more).getVisibility());

        tap(main, "file:///data/data/com.velteza.c2g929/app_html_929/c2gMR/c2gdealer929.html");
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_service).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_more).getVisibility());
        go(main, R.id.btn_service, "service", R.id.btn_service, MainActivity.MODE_SERVICE);
        go(main, R.id.btn_more, "more", R.id.btn_more, MainActivity.MODE_MORE);

        stubs.clearRecords();
        // c2gmrhome returns to the all-dealers home and hides both tabs again. Records were
        // cleared first so the home report is a new one.
        tap(main, "file:///data/data/com.velteza.c2g929/app_html_929/c2g/c2gmrhome.html");
        assertShown(main, "home", R.id.btn_home, MainActivity.MODE_HOME);
        assertEquals(View.GONE, main.findViewById(R.id.btn_service).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.btn_more).getVisibility());
    }

    @Test
    public void backAsksTheModeFirstThenHoursGoesToSalesOtherModesHomeAndHomeLeaves() {
        MainActivity main = startMain();
        click(main.findViewById(R.id.btn_tools));
        tap(main, "file:///data/data/com.velteza.c2g929/app_html_929/c2gMR/c2gcontact.html");
        assertEquals("contact", currentMode(main).getLabel());
        // Back is first offered to the current mode: the contact page returns to tools, where it
        // was opened. Only the next Back goes home.
        back(main);
        assertEquals("the contact page returns to where it was opened", "tools", currentMode(main).getLabel());
        back(main);
        assertEquals("home", currentMode(main).getLabel());

        click(main.findViewById(R.id.btn_sales));
        stubs.clearRecords();
        // Hours opens from a button in the sales view and leaves no tab selected. Back from hours
        // returns to sales rather than home.
        click(currentMode(main).getView(), R.id.btn_hours);
        assertShown(main, "hours", 0, MainActivity.MODE_SALES_HOURS);
        back(main);
        assertShown(main, "sales", R.id.btn_sales, MainActivity.MODE_SALES);
        back(main);
        assertEquals("home", currentMode(main).getLabel());
        // On home, Back finishes the activity; one level earlier it must not.
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void newIntentWithAModeExtraSwitchesToThatMode() {
        MainActivity main = startMain();
        // onNewIntent is called directly. Idling the looper runs any switch the activity posted.
        main.onNewIntent(new Intent(main, MainActivity.class).putExtra("mode", "tools"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("tools", currentMode(main).getLabel());
        assertTrue(main.findViewById(R.id.btn_tools).isSelected());
        // An intent without the extra leaves the current mode alone.
        main.onNewIntent(new Intent(main, MainActivity.class));
        assertEquals("without the extra the mode stays", "tools", currentMode(main).getLabel());
        // After dealer 929 is selected, the extra can also name the contact_form mode.
        tap(main, "file:///android_asset/c2gdealer929.html");
        main.onNewIntent(new Intent(main, MainActivity.class).putExtra("mode", "contact_form"));
        assertEquals("contact_form", currentMode(main).getLabel());
    }

    @Test
    public void aModeExtraArrivingDuringStartupOpensThatModeWhenStartupEnds() {
        // The activity is launched without waiting for inventory, so the splash is still visible
        // and the extra arrives during startup. The requested mode must be applied once
        // awaitInventory sees startup end.
        final MainActivity main = launch(Robolectric.buildActivity(MainActivity.class)).get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.splash).getVisibility());
        main.onNewIntent(new Intent(main, MainActivity.class).putExtra("mode", "tools"));
        awaitInventory(main);
        assertEquals("tools", currentMode(main).getLabel());
    }
}
