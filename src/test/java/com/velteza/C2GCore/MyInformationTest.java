/*
 * Exercises the my-information form. Typed fields are saved to the my_info preferences and
 * uploaded as a SetPushUserData request. Clear asks first, then empties the fields, the
 * preferences and the server copy. Saving requires both names, and the user is told when the
 * upload fails. Saving is asynchronous, so the tests wait for the toast and for the recorded
 * request before checking them. The open helper selects dealer 929 before opening the form.
 */
package com.velteza.C2GCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.velteza.stubs.StubServers;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My information: save (preferences and upload), validation, clear with confirmation. */
public class MyInformationTest extends AppTest {

    /**
     * Page directory c2g under app_html_929; the dealer link and the form page are both tapped
     * from here.
     */
    private static final String PAGES = "file:///data/data/com.velteza.c2g929/app_html_929/c2g/";

    private View open(MainActivity main) {
        tap(main, PAGES + "c2gdealer929.html");
        tap(main, PAGES + "c2gmyInformation.html");
        assertEquals("my_info", currentMode(main).getLabel());
        return currentMode(main).getView();
    }

    private static SharedPreferences prefs(MainActivity main) {
        return main.getSharedPreferences("my_info", Context.MODE_PRIVATE);
    }

    /**
     * Polls until any toast has been shown. It does not look at the text, so it relies on no
     * earlier toast in the same test.
     */
    private static void awaitToast() {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
    }

    @Test
    public void saveStoresAndUploadsThenClearAsksAndWipesEverything() {
        MainActivity main = startMain();
        View form = open(main);
        type(form, R.id.my_info_first, "Ann");
        type(form, R.id.my_info_last, "Lee");
        type(form, R.id.my_info_phone, "555-0100");
        type(form, R.id.my_info_email, "ann@example.com");
        type(form, R.id.my_info_make, "Honda");
        type(form, R.id.my_info_year, "2010");
        type(form, R.id.my_info_vin, "1HGCM82633A004352");
        click(form, R.id.my_info_btn_save);
        awaitToast();
        assertEquals(main.getString(R.string.my_info_toast_success), ShadowToast.getTextOfLatestToast());
        assertEquals("Ann", prefs(main).getString("first", null));
        assertEquals("2010", prefs(main).getString("car_year", null));
        // The upload carries the form fields under their own parameter names, such as lastName,
        // email and vin, along with a udid.
        StubServers.Record upload = awaitRequest("SetPushUserData");
        assertEquals("Lee", upload.param("lastName"));
        assertEquals("ann@example.com", upload.param("email"));
        assertEquals("1HGCM82633A004352", upload.param("vin"));

        click(form, R.id.my_info_btn_clear);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.my_info_dialog_clear_msg), shadowOf(ask).getMessage().toString());
        click(ask.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("", ((TextView) form.findViewById(R.id.my_info_first)).getText().toString());
        assertNull(prefs(main).getString("first", null));
        assertNull(prefs(main).getString("vin", null));
        // The clear request must name the same udid as the save, which ties both requests to the
        // same device.
        assertEquals(upload.param("udid"), awaitRequest("ClearPushUserData").param("udid"));
    }

    @Test
    public void saveNeedsBothFirstAndLastName() {
        MainActivity main = startMain();
        View form = open(main);
        TextView label = (TextView) form.findViewById(R.id.my_info_name_label);
        type(form, R.id.my_info_last, "Lee");
        click(form, R.id.my_info_btn_save);
        // The name label turns red when either name is empty. Neither attempt saves anything or
        // shows a toast.
        assertEquals(Color.RED, label.getCurrentTextColor());
        type(form, R.id.my_info_first, "Ann");
        type(form, R.id.my_info_last, "");
        click(form, R.id.my_info_btn_save);
        assertEquals(Color.RED, label.getCurrentTextColor());
        assertNull(prefs(main).getString("first", null));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedUploadKeepsTheLocalCopyAndSaysSo() {
        MainActivity main = startMain();
        View form = open(main);
        type(form, R.id.my_info_first, "Ann");
        type(form, R.id.my_info_last, "Lee");
        // Stopping the servers makes the upload fail. The finally block restarts them so that
        // later tests find a running server even if an assertion fails.
        stubs.stop();
        try {
            click(form, R.id.my_info_btn_save);
            awaitToast();
            assertEquals(main.getString(R.string.my_info_toast_failure), ShadowToast.getTextOfLatestToast());
            // The local preferences keep the typed values even though the upload failed.
            assertEquals("Lee", prefs(main).getString("last", null));
        } finally {
            stubs = StubServers.start();
        }
    }
}
