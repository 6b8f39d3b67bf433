/*
 * Checks startup's failure path: with the stub servers stopped, launching the main activity must
 * show a network-error dialog whose only visible button is a negative Quit button, and pressing
 * that button finishes the activity. The stubs field is shared with the base test, so it is
 * restarted in a finally block.
 */
package com.velteza.C2GCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Startup's error path: with the server down, the dialog whose only button quits. */
public class ScreensTest extends AppTest {

    @Test
    public void withNoServerStartupShowsTheNetworkErrorWhoseOnlyButtonQuits() {
        // Stopping the servers first is what makes startup fail; the try/finally brings them back
        // even when an assertion throws.
        stubs.stop();
        try {
            final MainActivity main = launch(Robolectric.buildActivity(MainActivity.class)).get();
            // The dialog appears asynchronously, so wait until the latest dialog both exists and
            // is showing before casting and reading it.
            waitUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
                }
            });
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(main.getString(R.string.network_error), shadowOf(dialog).getTitle().toString());
            assertEquals(main.getString(R.string.quit), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
            // The hidden positive button leaves quitting as the only way out.
            assertEquals(android.view.View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
            click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
            assertTrue(main.isFinishing());
        } finally {
            stubs = com.velteza.stubs.StubServers.start();
        }
    }
}
