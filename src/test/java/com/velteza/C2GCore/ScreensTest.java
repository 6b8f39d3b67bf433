package com.velteza.C2GCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Every screen opens: startup's error path, the sell-your-car steps, the flashlight. */
public class ScreensTest extends AppTest {

    @Test
    public void withNoServerStartupShowsTheNetworkErrorWhoseOnlyButtonQuits() {
        stubs.stop();
        try {
            final MainActivity main = launch(Robolectric.buildActivity(MainActivity.class)).get();
            waitUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
                }
            });
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(main.getString(R.string.network_error), shadowOf(dialog).getTitle().toString());
            assertEquals(main.getString(R.string.quit), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
            assertEquals(android.view.View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
            click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
            assertTrue(main.isFinishing());
        } finally {
            stubs = com.velteza.stubs.StubServers.start();
        }
    }

    @Test
    public void sellYourCarOpensOnItsFirstStepWithEveryStepLoaded() {
        CellURCar cuc = launch(Robolectric.buildActivity(CellURCar.class)).get();
        assertEquals(18, cuc.getModes().size());
        assertEquals(cuc.getString(R.string.make_title), ((TextView) cuc.findViewById(R.id.title)).getText().toString());
        ProgressBar progress = (ProgressBar) cuc.findViewById(R.id.progress);
        assertEquals(1, progress.getProgress());
        assertEquals(18, progress.getMax());
        assertEquals(cuc.getModeWindow(), cuc.getModes().get(0).getView().getParent());
    }

    @Test
    public void flashlightOpensAtFullBrightness() {
        Flashlight light = launch(Robolectric.buildActivity(Flashlight.class)).get();
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL,
                light.getWindow().getAttributes().screenBrightness, 0f);
    }
}
