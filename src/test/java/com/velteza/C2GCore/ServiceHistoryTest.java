package com.velteza.C2GCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velteza.stubs.StubServers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Service history through the DealerVault stub, in dealer 929's view. */
public class ServiceHistoryTest extends AppTest {
    /**
     * The tests expect the stubs to resolve this VIN to a 2003 Volkswagen Jetta with three service
     * records.
     */
    private static final String JETTA = "3VWSK69MX3M151521";

    /**
     * The label assertion fails early if the two taps land on another mode, so callers never look
     * up views in the wrong screen.
     */
    private MainActivity openServiceHistory() {
        MainActivity main = startMain();
        tap(main, "file:///android_asset/c2gMR/c2gdealer929.html");
        tap(main, "file:///android_asset/c2g/c2gservicehistory.html");
        assertEquals("service_history", currentMode(main).getLabel());
        return main;
    }

    /** Types the VIN, presses Add and waits until the progress dialog is gone. */
    private Dialog addCar(MainActivity main, String vin) {
        View v = currentMode(main).getView();
        ((EditText) v.findViewById(R.id.vin_field)).setText(vin);
        // The dialog shown before the click is kept so a new one can be told apart: if the click
        // opens no dialog, the latest is still the same object and null is returned, as for an
        // empty VIN.
        Dialog before = ShadowDialog.getLatestDialog();
        click(v, R.id.btn_add_car);
        final Dialog progress = ShadowDialog.getLatestDialog();
        if (progress == before) return null;
        // Waiting until the progress dialog closes means the add has finished, so the caller's
        // checks on the request log, the saved cars and the list do not race it.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !progress.isShowing();
            }
        });
        return progress;
    }

    private List<String> soapOperations() {
        List<String> ops = new ArrayList<String>();
        for (StubServers.Record r : stubs.records()) {
            if (!r.host.equals("www.authenticom.net")) continue;
            String body = r.bodyText();
            ops.add(body.contains("<DealerLogin") ? "DealerLogin" : body.contains("<ListServiceByVIN") ? "ListServiceByVIN" : body);
        }
        return ops;
    }

    /**
     * Each row is built with a null convertView, so every row is inflated fresh. A plain TextView
     * row gives its text, such as "2003 Volkswagen Jetta". Any other row gives
     * service_desc|date|mileage|customer, such as "Oil and filter change|03/14/2012|61250|39.95".
     */
    private static List<String> rows(ListView list) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row instanceof TextView) texts.add(((TextView) row).getText().toString());
            else texts.add(text(row, R.id.service_desc) + "|" + text(row, R.id.date) + "|" + text(row, R.id.mileage) + "|" + text(row, R.id.customer));
        }
        return texts;
    }

    /**
     * Idling the main looper runs the work the back key posts, so the next assertion sees the new
     * mode or layout.
     */
    private static void back(MainActivity main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addACarSeeItsRecordsGetHelpAndDeleteIt() {
        MainActivity main = openServiceHistory();
        View v = currentMode(main).getView();
        ListView cars = (ListView) v.findViewById(R.id.service_history_list);

        // An empty VIN opens no dialog and sends no request, so the log stays empty.
        assertNull("an empty VIN does nothing", addCar(main, ""));
        assertTrue(soapOperations().isEmpty());

        Dialog progress = addCar(main, JETTA);
        assertTrue(progress instanceof ProgressDialog);
        assertEquals(main.getString(R.string.service_history_loading), shadowOf((ProgressDialog) progress).getMessage().toString());
        // A successful add takes exactly two SOAP calls, the login and then the lookup. The last
        // recorded request is the lookup and must carry the typed VIN in strVIN.
        assertEquals("[DealerLogin, ListServiceByVIN]", soapOperations().toString());
        assertTrue(stubs.records().get(stubs.records().size() - 1).bodyText().contains("<strVIN>" + JETTA + "</strVIN>"));
        // One car is saved for dealer 929 and listed by year, make and model, and the VIN field is
        // cleared for the next entry.
        assertEquals(1, main.getProcessor().getSavedServiceHistoryCars(929).size());
        assertEquals("[2003 Volkswagen Jetta]", rows(cars).toString());
        assertEquals("", ((EditText) v.findViewById(R.id.vin_field)).getText().toString());

        // Tapping the first car swaps in its history layout, showing the VIN, the car name and
        // three record rows. Idling lets the posted click work run first.
        cars.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, v.findViewById(R.id.car_history_layout).getVisibility());
        assertEquals("VIN: " + JETTA, text(v, R.id.vin));
        assertEquals("2003 Volkswagen Jetta", text(v, R.id.car));
        List<String> records = rows((ListView) v.findViewById(R.id.car_history_list));
        assertEquals(3, records.size());
        assertEquals("Oil and filter change|03/14/2012|61250|39.95", records.get(0));

        // Back from a car's records stays in service_history and returns to the car list, with the
        // history layout hidden.
        back(main);
        assertEquals(View.VISIBLE, v.findViewById(R.id.car_list_layout).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.car_history_layout).getVisibility());

        // Help is a separate mode. Back from it restores service_history with the car list intact.
        click(v, R.id.btn_help);
        assertEquals("service_help", currentMode(main).getLabel());
        back(main);
        assertEquals("service_history", currentMode(main).getLabel());
        assertEquals("[2003 Volkswagen Jetta]", rows(cars).toString());

        cars.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Delete first asks for confirmation. The positive button removes the car from both the
        // list and the saved cars, and shows the car list again.
        click(v, R.id.btn_delete_car);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.service_history_dialog_msg_confirm_delete_car), shadowOf(confirm).getMessage().toString());
        click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(View.VISIBLE, v.findViewById(R.id.car_list_layout).getVisibility());
        assertEquals(0, cars.getAdapter().getCount());
        assertTrue(main.getProcessor().getSavedServiceHistoryCars(929).isEmpty());

        // With the car list showing, back leaves service_history for the service mode.
        back(main);
        assertEquals("service", currentMode(main).getLabel());
    }

    @Test
    public void anUnknownVinOrARefusedLoginShowsVehicleNotFoundAndSavesNothing() {
        MainActivity main = openServiceHistory();
        View v = currentMode(main).getView();
        String notFound = main.getString(R.string.service_history_vehicle_not_found);

        // A VIN the stubs know no vehicle for still makes both calls. It shows the not-found toast
        // and leaves the VIN and an enabled Add button, so the user can correct the entry.
        addCar(main, "1FTFW1ET5DFA00000");
        assertEquals("[DealerLogin, ListServiceByVIN]", soapOperations().toString());
        assertEquals(notFound, ShadowToast.getTextOfLatestToast());
        assertEquals("the VIN stays to be mended", "1FTFW1ET5DFA00000", ((EditText) v.findViewById(R.id.vin_field)).getText().toString());
        assertTrue(v.findViewById(R.id.btn_add_car).isEnabled());

        // Clearing the records and toasts first means the following assertions see only the second
        // add.
        stubs.clearRecords();
        ShadowToast.reset();
        // With the login refused, the lookup is never sent, yet the user sees the same not-found
        // toast, and nothing is saved or listed.
        stubs.setDealerVaultLoginRefused(true);
        addCar(main, JETTA);
        assertEquals("no list request without a session", "[DealerLogin]", soapOperations().toString());
        assertEquals(notFound, ShadowToast.getTextOfLatestToast());
        assertTrue(main.getProcessor().getSavedServiceHistoryCars(929).isEmpty());
        assertEquals(0, ((ListView) v.findViewById(R.id.service_history_list)).getAdapter().getCount());
    }

    @Test
    public void theSameCarAddedTwiceIsKeptOnceAlsoAfterARestart() {
        MainActivity main = openServiceHistory();
        addCar(main, JETTA);
        // The lower-case VIN must match the saved upper-case one, so only one car is kept.
        addCar(main, JETTA.toLowerCase());
        // Closing and restarting proves the car was stored, not only held in memory. Clearing the
        // records leaves a log that holds only the re-add.
        closeApp();
        stubs.clearRecords();
        main = openServiceHistory();
        ListView cars = (ListView) currentMode(main).getView().findViewById(R.id.service_history_list);
        assertEquals("[2003 Volkswagen Jetta]", rows(cars).toString());
        // Re-adding a saved VIN still calls the server again, but the save replaces the car rather
        // than duplicating it.
        addCar(main, JETTA);
        assertEquals("fetched and saved again", "[DealerLogin, ListServiceByVIN]", soapOperations().toString());
        assertEquals(1, main.getProcessor().getSavedServiceHistoryCars(929).size());
        assertEquals("[2003 Volkswagen Jetta]", rows(cars).toString());
    }
}
