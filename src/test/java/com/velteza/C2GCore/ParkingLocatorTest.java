/*
 * Tests the parking locator on the map fragment. It covers marking the car from the last GPS fix,
 * framing car and device with Find, adding a note, the help screen and Back, and keeping the car
 * and note across visits and restarts. It also covers the flashlight link. deviceAt pushes a fix
 * through the shadow LocationManager, so the fix must be set before the action that reads it. Map
 * state is read back through the fragment's GoogleMap markers and camera bounds.
 */
package com.velteza.C2GCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The parking locator on the Maps stand-in; the flashlight link. */
public class ParkingLocatorTest extends AppTest {
    /**
     * Root of the dealer-929 pages. Callers append c2gMR or c2g plus the page name.
     */
    private static final String PAGES = "file:///data/data/com.velteza.c2g929/app_html_929/";

    private View openLocator(MainActivity main) {
        click(main.findViewById(R.id.btn_tools));
        tap(main, PAGES + "c2gMR/c2gparkinglocator.html");
        assertEquals("parking_locator", currentMode(main).getLabel());
        return currentMode(main).getView();
    }

    /**
     * The map belongs to the fragment in map_frame, so every call reads the current map rather
     * than a stored one.
     */
    private static GoogleMap map(MainActivity main) {
        return ((SupportMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.map_frame)).getMap();
    }

    /** The device reports a GPS fix there. */
    private static void deviceAt(Context c, double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) c.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
    }

    private static void assertAt(double lat, double lon, LatLng p) {
        // Coordinates are compared within 1e-6 degrees, the resolution of the integer store
        // checked below.
        assertEquals(lat, p.latitude, 1e-6);
        assertEquals(lon, p.longitude, 1e-6);
    }

    private static void assertCar(MainActivity main, double lat, double lon) {
        GoogleMap map = map(main);
        assertEquals(1, map.getMarkers().size());
        assertAt(lat, lon, map.getMarkers().get(0).getPosition());
        assertEquals("Your car", map.getMarkers().get(0).getTitle());
    }

    @Test
    public void markFindNoteAndHelpAndTheCarReturnsOnTheNextVisitAndStart() {
        MainActivity main = startMain();
        deviceAt(main, 37.422, -122.084);
        View v = openLocator(main);
        assertEquals(View.GONE, v.findViewById(R.id.info_layout).getVisibility());

        AlertDialog ask = dialog(v, R.id.btn_parking_mark);
        assertEquals(main.getString(R.string.parking_loc_confirm_new_loc), shadowOf(ask).getMessage().toString());
        click(ask.getButton(DialogInterface.BUTTON_POSITIVE));
        assertCar(main, 37.422, -122.084);
        // The latitude is stored as an int in millionths of a degree: 37.422 × 1,000,000 =
        // 37422000.
        assertEquals(37422000, main.getSharedPreferences("parking_location", Context.MODE_PRIVATE).getInt("latitude", 0));
        assertEquals(View.VISIBLE, v.findViewById(R.id.info_layout).getVisibility());

        // The device moves after marking. Find must frame both points, so the southwest corner is
        // the car and the northeast corner is the new device position.
        deviceAt(main, 37.430, -122.070);
        click(v, R.id.btn_parking_find);
        LatLngBounds around = map(main).getCameraBounds();
        assertAt(37.422, -122.084, around.southwest);
        assertAt(37.430, -122.070, around.northeast);

        assertEquals("Add Note", text(v, R.id.btn_info_action));
        AlertDialog note = dialog(v, R.id.btn_info_action);
        // The note dialog's custom view holds the EditText as its second child.
        EditText edit = (EditText) ((ViewGroup) shadowOf(note).getView()).getChildAt(1);
        edit.setText("Level 3, row B");
        click(note.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("Level 3, row B", text(v, R.id.info));
        // Once a note exists, the action button is relabelled to edit it.
        assertEquals("Edit Note", text(v, R.id.btn_info_action));

        click(v, R.id.btn_parking_help);
        assertEquals("parking_locator_help", currentMode(main).getLabel());
        // Back from help returns to the locator, and a second Back leaves to tools, where the
        // locator was opened.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("parking_locator", currentMode(main).getLabel());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("tools", currentMode(main).getLabel());
        // Reopening the locator redraws the saved car from storage.
        tap(main, PAGES + "c2gMR/c2gparkinglocator.html");
        assertCar(main, 37.422, -122.084);

        // After a restart, both the marker and the note are restored.
        closeApp();
        MainActivity again = startMain();
        v = openLocator(again);
        assertCar(again, 37.422, -122.084);
        assertEquals("Level 3, row B", text(v, R.id.info));
        assertEquals("Edit Note", text(v, R.id.btn_info_action));
    }

    @Test
    public void markWithNoLocationFixSavesNothing() {
        MainActivity main = startMain();
        View v = openLocator(main);
        // With no fix set, confirming Mark adds no marker, writes no latitude and keeps the info
        // panel hidden. Find then sets no camera bounds.
        click(dialog(v, R.id.btn_parking_mark).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(0, map(main).getMarkers().size());
        assertFalse(main.getSharedPreferences("parking_location", Context.MODE_PRIVATE).contains("latitude"));
        assertEquals(View.GONE, v.findViewById(R.id.info_layout).getVisibility());
        click(v, R.id.btn_parking_find);
        assertNull(map(main).getCameraBounds());
    }

    @Test
    public void flashlightLinkOpensTheFlashlightAtFullBrightness() {
        MainActivity main = startMain();
        tap(main, PAGES + "c2gMR/c2gdealer929.html");
        click(main.findViewById(R.id.btn_tools));
        tap(main, PAGES + "c2g/c2gflashlight.html");
        // The flashlight intent is launched by hand to check that the window brightness is forced
        // to full. The 0f delta demands an exact match.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(Flashlight.class.getName(), started.getComponent().getClassName());
        Flashlight light = launch(Robolectric.buildActivity(Flashlight.class, started)).get();
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL,
                light.getWindow().getAttributes().screenBrightness, 0f);
    }
}
