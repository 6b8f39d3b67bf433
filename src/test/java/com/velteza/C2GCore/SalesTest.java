/*
 * Drives the sales screens through the activity, with stub servers supplying the inventory. It
 * covers the search and its spinners, the model list, listing list, detail, compare, saved
 * listings and the disclaimer page. The Sales mode holds sub-modes and attaches one at a time to
 * its mode window. sub finds that one, and the tests check its label after each click or back
 * press. Saved listings are added through the processor and opened from the tools link, so each
 * list holds exactly the ids passed. The tall screen qualifier lets list views lay out every row,
 * which rows asserts.
 */
package com.velteza.C2GCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Inventory search, model list, listing list, detail, compare, saved listings, disclaimer. */
@Config(qualifiers = "h1200dp")
public class SalesTest extends AppTest {

    private static Mode sub(MainActivity main) {
        Sales sales = (Sales) currentMode(main);
        // The shown sub-mode is the one whose view is attached to the Sales mode window. The
        // method gives null if none is attached, and the cast fails if the current mode is not
        // Sales.
        for (Mode m : sales.getModes()) if (m.getView().getParent() == sales.getModeWindow()) return m;
        return null;
    }

    private static void back(MainActivity main) {
        // Back is sent as a key-down call carrying an ACTION_UP event. onKeyDown must report it as
        // handled, and the looper is idled so the mode switch completes.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void choose(View search, int spinnerId, String item) {
        Spinner s = (Spinner) search.findViewById(spinnerId);
        // Selects an item by its text, so the item must be offered; otherwise indexOf gives -1.
        // Idling lets the selection listener refresh the other spinners and the count.
        s.setSelection(items(s).indexOf(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> items(Adapter a) {
        List<String> l = new ArrayList<String>();
        for (int i = 0; i < a.getCount(); i++) l.add(a.getItem(i).toString());
        return l;
    }

    private static List<String> items(Spinner s) {
        return items(s.getAdapter());
    }

    /** The shown rows' texts of the list with the given child id. */
    private static List<String> rows(ListView list, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        // Requires every adapter row to be laid out as a child, which holds on the tall screen.
        // Without it, child indices would not match adapter positions.
        assertEquals(list.getAdapter().getCount(), list.getChildCount());
        List<String> l = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) l.add(text(list.getChildAt(i), id));
        return l;
    }

    private static ListView list(MainActivity main) {
        return (ListView) sub(main).getView().findViewById(R.id.list_auto_listings);
    }

    /** Opens the search from the tab bar, picks the model and opens its listing list. */
    private static View openModel(MainActivity main, String make, String model) {
        // Opens the search from the tab bar. Choosing both make and model sends the result button
        // straight to the listing list, skipping the model list.
        click(main.findViewById(R.id.btn_sales));
        View search = sub(main).getView();
        choose(search, R.id.make_spinner, make);
        choose(search, R.id.model_spinner, model);
        click(search, R.id.btn_result);
        assertEquals("listing_list", sub(main).getLabel());
        return sub(main).getView();
    }

    private static View openDetail(MainActivity main, int row) {
        click(list(main).getChildAt(row));
        final View detail = sub(main).getView();
        assertEquals("listing_detail", sub(main).getLabel());
        // The detail loads its data in the background, and the progress bar going away marks it as
        // ready.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return detail.findViewById(R.id.progress_bar).getVisibility() == View.GONE;
            }
        });
        return detail;
    }

    /** Saves listings through the app, then opens them from the saved-listings link. */
    private static void openSaved(MainActivity main, int... ids) {
        // The ids are saved before the link is tapped, so the list built from it holds exactly
        // these listings in that order.
        for (int id : ids) main.getProcessor().saveListing(id);
        click(main.findViewById(R.id.btn_tools));
        tap(main, "file:///android_asset/c2gsavedlistings.html");
        assertEquals("listing_list", sub(main).getLabel());
    }

    private static void tick(ListView list, int row) {
        list.getChildAt(row).findViewById(R.id.auto_check_compare).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog latestDialog() {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    private static String dialogMessage() {
        return shadowOf(latestDialog()).getMessage().toString();
    }

    private static void dismissDialog() {
        click(latestDialog().getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void salesOpenedDuringStartupWaitsBehindTheLoadingDialogUntilInventoryIsReady() {
        // Launching straight into sales before inventory is loaded shows the loading dialog. Once
        // inventory is ready the dialog closes and the search shows all 6 listings.
        final MainActivity main = launch(Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("mode", "sales"))).get();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof ProgressDialog;
            }
        });
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.loading_inventory), shadowOf(dialog).getMessage().toString());
        awaitInventory(main);
        assertFalse(dialog.isShowing());
        assertEquals("inventory_search", sub(main).getLabel());
        assertEquals("6", text(sub(main).getView(), R.id.result_count));
    }

    @Test
    public void aSalesPageInPlaceOfTheSalesScreenStaysWhenInventoryIsReady() throws Exception {
        String version = new String(Files.readAllBytes(Paths.get("stubs/data/version.xml")), "UTF-8");
        // Rewrites the stub version file so salesOverrideUrl names a page. With it set, sales
        // shows that page even after the inventory loads.
        stubs.setVersionXml(version.replaceFirst("salesOverrideUrl=\"\"", "salesOverrideUrl=\"http://appserver.example/sales.html\""));
        final MainActivity main = launch(Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("mode", "sales"))).get();
        awaitInventory(main);
        assertEquals("http://appserver.example/sales.html", page(currentMode(main)));
    }

    @Test
    public void searchSpinnersNarrowOneAnotherAndKeepChoicesStillOffered() {
        MainActivity main = startMain();
        tap(main, "file:///android_asset/c2gsales.html");
        View search = sub(main).getView();
        Spinner make = (Spinner) search.findViewById(R.id.make_spinner);
        Spinner model = (Spinner) search.findViewById(R.id.model_spinner);
        Spinner year = (Spinner) search.findViewById(R.id.year_spinner);
        assertEquals("6", text(search, R.id.result_count));
        // Years come newest first, after the Any entry.
        assertEquals("[Any Year, 2013, 2011, 2010, 2009]", items(year).toString());

        // Choosing a make narrows models and the count, but the make spinner keeps every make so
        // the choice can still be changed. Choosing Used then narrows models and years further.
        choose(search, R.id.make_spinner, "Ford");
        assertEquals("[Any Make, Ford, Honda, Toyota]", items(make).toString());
        assertEquals("[Any Model, Escape, F-150]", items(model).toString());
        assertEquals("2", text(search, R.id.result_count));
        choose(search, R.id.status_spinner, "Used");
        assertEquals("Ford", make.getSelectedItem());
        assertEquals("[Any Model, F-150]", items(model).toString());
        assertEquals("[Any Year, 2011]", items(year).toString());
        assertEquals("1", text(search, R.id.result_count));

        // no new F-150: both choices fall back to any
        choose(search, R.id.model_spinner, "F-150");
        choose(search, R.id.status_spinner, "New");
        // Position 0 is the Any entry. With make and model both reset, only status New limits the
        // count, to 3.
        assertEquals(0, make.getSelectedItemPosition());
        assertEquals(0, model.getSelectedItemPosition());
        assertEquals("[Any Model, CR-V, Camry, Escape]", items(model).toString());
        assertEquals("3", text(search, R.id.result_count));

        // With no make chosen, a price limit narrows the make list itself.
        choose(search, R.id.price_spinner, "Under $25,000");
        assertEquals("[Any Make, Honda, Toyota]", items(make).toString());
        assertEquals("2", text(search, R.id.result_count));
    }

    @Test
    public void searchResultOpensTheChosenModelsListingsAndTheHoursButtonTheHoursPage() {
        MainActivity main = startMain();
        View list = openModel(main, "Honda", "Accord");
        // The row text is status, year, make and model. Back returns to the search with the chosen
        // model still selected.
        assertEquals("[Used 2010 Honda Accord]", rows(list(main), R.id.auto_info).toString());
        back(main);
        assertEquals("inventory_search", sub(main).getLabel());
        assertEquals("Accord", ((Spinner) sub(main).getView().findViewById(R.id.model_spinner)).getSelectedItem());

        // The hours button leaves Sales for a separate hours mode. Back must return to Sales with
        // its search and its count of 1 intact.
        click(sub(main).getView(), R.id.btn_hours);
        Mode hours = currentMode(main);
        assertEquals("hours", hours.getLabel());
        assertTrue(page(hours)
                .endsWith("/c2gMR/sales_hours.html"));
        back(main);
        assertEquals("sales", currentMode(main).getLabel());
        assertEquals("inventory_search", sub(main).getLabel());
        assertEquals("1", text(sub(main).getView(), R.id.result_count));
    }

    @Test
    public void modelListCountsEachModelAndItsRowListsThatModelWithThumbnails() {
        MainActivity main = startMain();
        click(main.findViewById(R.id.btn_sales));
        View search = sub(main).getView();
        choose(search, R.id.status_spinner, "Used");
        // With only a status chosen, the result button shows the model list: one row per model,
        // with its listing count in brackets.
        click(search, R.id.btn_result);
        assertEquals("model_list", sub(main).getLabel());
        ListView models = (ListView) sub(main).getView();
        assertEquals("[Ford F-150 (1), Honda Accord (1), Toyota Corolla (1)]", rows(models, R.id.model_text).toString());

        click(models.getChildAt(0));
        assertEquals("listing_list", sub(main).getLabel());
        final View row = list(main).getChildAt(0);
        assertEquals(1, list(main).getAdapter().getCount());
        assertEquals("Used 2011 Ford F-150", text(row, R.id.auto_info));
        // A listing without a price reads Call for Price, and mileage gets a thousands separator.
        assertEquals("Call for Price", text(row, R.id.auto_price));
        assertEquals("Mileage: 38,900", text(row, R.id.auto_mileage));
        assertEquals("Ext. Color: Red", text(row, R.id.auto_ext_color));
        // The list's thumbnail thread fetches the image from the stub server. The wait ends once
        // the image view has a drawable.
        awaitRequest("/images/red.jpg");
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((ImageView) row.findViewById(R.id.auto_thumbnail)).getDrawable() != null;
            }
        });

        back(main);
        assertEquals("model_list", sub(main).getLabel());
        back(main);
        assertEquals("inventory_search", sub(main).getLabel());
    }

    @Test
    public void sortTogglesOrderByPriceAndYearBothWaysWithTheirArrows() {
        MainActivity main = startMain();
        openSaved(main, 1002, 2003, 1001, 1003);
        View v = sub(main).getView();
        ImageView priceArrow = (ImageView) v.findViewById(R.id.sort_price_tri);
        ImageView yearArrow = (ImageView) v.findViewById(R.id.sort_year_tri);
        // The saved list starts in ascending price order, with the unpriced listing first.
        assertEquals("[Call for Price, $9,800, $14,500, $23,995]", rows(list(main), R.id.auto_price).toString());

        // A newly chosen column sorts descending first and ascending on the next click. The
        // unpriced listing counts as the lowest price. Only the active column's arrow is visible,
        // pointing down or up.
        click(v, R.id.sort_year);
        assertEquals("[$23,995, Call for Price, $14,500, $9,800]", rows(list(main), R.id.auto_price).toString());
        assertArrow(yearArrow, R.drawable.sort_down, priceArrow);
        click(v, R.id.sort_year);
        assertEquals("[$9,800, $14,500, Call for Price, $23,995]", rows(list(main), R.id.auto_price).toString());
        assertArrow(yearArrow, R.drawable.sort_up, priceArrow);
        click(v, R.id.sort_price);
        assertEquals("[$23,995, $14,500, $9,800, Call for Price]", rows(list(main), R.id.auto_price).toString());
        assertArrow(priceArrow, R.drawable.sort_down, yearArrow);
        click(v, R.id.sort_price);
        assertEquals("[Call for Price, $9,800, $14,500, $23,995]", rows(list(main), R.id.auto_price).toString());
        assertArrow(priceArrow, R.drawable.sort_up, yearArrow);
    }

    private static void assertShown(View detail, String value, int id, int labelId) {
        // A field and its label go together: both visible with the value, or both gone.
        assertEquals(View.VISIBLE, detail.findViewById(id).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(labelId).getVisibility());
        assertEquals(value, text(detail, id));
    }

    private static void assertHidden(View detail, int id, int labelId) {
        assertEquals(View.GONE, detail.findViewById(id).getVisibility());
        assertEquals(View.GONE, detail.findViewById(labelId).getVisibility());
    }

    @Test
    public void detailShowsThePhotosAndOnlyTheFieldsEachListingsFeaturesCarry() {
        MainActivity main = startMain();
        openSaved(main, 1001, 1003);
        View detail = openDetail(main, 1);
        assertEquals("New 2013 Toyota Camry", text(detail, R.id.auto_info));
        assertEquals("$23,995", text(detail, R.id.auto_price));
        // The gallery has one entry per photo. The details panel starts collapsed and the
        // show-details button toggles it.
        assertEquals(2, ((Gallery) detail.findViewById(R.id.auto_gallery)).getAdapter().getCount());
        awaitRequest("/images/blue.png");
        View panel = detail.findViewById(R.id.auto_details);
        assertEquals(View.GONE, panel.getVisibility());
        click(detail, R.id.btn_show_details);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Only the features this listing carries are shown. The other saved listing has the
        // opposite set shown and hidden.
        assertShown(detail, "Sedan", R.id.detail_body, R.id.detail_body_label);
        assertShown(detail, "2.5L I4", R.id.detail_engine, R.id.detail_engine_label);
        assertShown(detail, "N1001", R.id.detail_stock, R.id.detail_stock_label);
        assertShown(detail, "Air Conditioning, Power Windows", R.id.detail_standard, R.id.detail_standard_label);
        assertShown(detail, "ABS, Side Airbags", R.id.detail_safety, R.id.detail_safety_label);
        assertHidden(detail, R.id.detail_ext_features, R.id.detail_ext_features_label);
        assertHidden(detail, R.id.detail_other, R.id.detail_other_label);
        click(detail, R.id.btn_show_details);
        assertEquals(View.GONE, panel.getVisibility());

        back(main);
        // After back, the list keeps its order, so row 0 is the other listing.
        detail = openDetail(main, 0);
        assertEquals("Used 2011 Ford F-150", text(detail, R.id.auto_info));
        assertEquals("Call for Price", text(detail, R.id.detail_price));
        assertShown(detail, "Crew Cab Pickup", R.id.detail_body, R.id.detail_body_label);
        assertShown(detail, "Tow Package", R.id.detail_ext_features, R.id.detail_ext_features_label);
        assertShown(detail, "Bed Liner", R.id.detail_other, R.id.detail_other_label);
        assertHidden(detail, R.id.detail_standard, R.id.detail_standard_label);
        assertHidden(detail, R.id.detail_safety, R.id.detail_safety_label);
    }

    @Test
    public void detailCallsSharesOpensItsEmailFormAndSavesTheListingOnce() {
        MainActivity main = startMain();
        openModel(main, "Toyota", "Camry");
        View detail = openDetail(main, 0);

        click(detail, R.id.btn_call_dealer);
        // The call button starts a dial intent and reports event 6 with the number, as
        // click-to-call from a page does.
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel://555-123-0929", dial.getDataString());
        assertEquals("555-123-0929", awaitRequest("event=6").param("phone"));

        click(detail, R.id.btn_share_listing);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share this listing", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // Share wraps an ACTION_SEND in a chooser. Its text names the listing and its photo URL.
        Intent send = (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Check out this New 2013 Toyota Camry I found with the " + main.getString(R.string.app_name)
                + " app: http://appserver.example/images/blue.jpg", send.getStringExtra(Intent.EXTRA_TEXT));

        click(detail, R.id.btn_email_us);
        assertEquals("share_listing", sub(main).getLabel());
        assertEquals(main.getString(R.string.send_email), text(sub(main).getView(), R.id.form_title));
        back(main);
        assertEquals("listing_detail", sub(main).getLabel());

        // Saving twice shows the confirmation both times, but the saved list afterwards holds the
        // listing only once.
        for (int i = 0; i < 2; i++) {
            click(detail, R.id.btn_save_listing);
            assertEquals(main.getString(R.string.saved_confirmation), dialogMessage());
            dismissDialog();
        }
        // openSaved with no ids saves nothing new. Back from the saved list returns to tools,
        // where it was opened.
        openSaved(main);
        assertEquals("[New 2013 Toyota Camry]", rows(list(main), R.id.auto_info).toString());
        back(main);
        assertEquals("tools", currentMode(main).getLabel());
    }

    private static Set<Thread> thumbnailThreads() {
        Set<Thread> threads = new HashSet<Thread>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Finds live thumbnail threads by class name, so a list's thread can be told apart
            // from threads started earlier.
            if (t.getClass().getName().endsWith("ListingAdapter$ThumbThread")) threads.add(t);
        }
        return threads;
    }

    /** Opens the saved listings and gives the thumbnail thread that their list started. */
    private static Thread listThread(MainActivity main, int id) {
        // Compares the live thumbnail threads before and after opening the list. Exactly one new
        // thread must appear.
        Set<Thread> before = thumbnailThreads();
        openSaved(main, id);
        Set<Thread> started = thumbnailThreads();
        started.removeAll(before);
        assertEquals(1, started.size());
        return started.iterator().next();
    }

    private static void awaitEnd(final Thread thread) {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !thread.isAlive();
            }
        });
    }

    @Test
    public void aListsThumbnailThreadEndsWhenTheListIsShownAgainTheDealerChangesOrTheAppCloses() {
        MainActivity main = startMain();
        // Opening the saved list again must end the first list's thread. Tapping a dealer page
        // ends the second, and closing the app ends the third. The handler records an exception if
        // the third thread ends by throwing instead.
        Thread first = listThread(main, 1001);
        Thread second = listThread(main, 1002);
        awaitEnd(first);
        click(main.findViewById(R.id.btn_home));
        tap(main, "file:///android_asset/c2gdealer929.html");
        awaitEnd(second);
        Thread third = listThread(main, 1001);
        final Throwable[] crash = new Throwable[1];
        third.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, Throwable e) {
                crash[0] = e;
            }
        });
        closeApp();
        awaitEnd(third);
        assertNull("ended, not crashed", crash[0]);
    }

    @Test
    public void compareNeedsExactlyTwoTickedThenShowsBothCarsAndTheirDetails() {
        MainActivity main = startMain();
        openSaved(main, 1001, 1002, 2002);
        View v = sub(main).getView();
        ListView list = list(main);
        // Compare shows the max-compare dialog with one box ticked and again with three. Unticking
        // the third leaves exactly two, and compare then opens.
        tick(list, 0);
        click(v, R.id.btn_compare);
        assertEquals(main.getString(R.string.max_compare), dialogMessage());
        dismissDialog();
        tick(list, 1);
        tick(list, 2);
        click(v, R.id.btn_compare);
        assertEquals(main.getString(R.string.max_compare), dialogMessage());
        dismissDialog();
        tick(list, 2);
        assertFalse(((CheckBox) list.getChildAt(2).findViewById(R.id.auto_check_compare)).isChecked());
        click(v, R.id.btn_compare);

        assertEquals("compare", sub(main).getLabel());
        final View c = sub(main).getView();
        // Rows 0 and 1 fill car1 and car2 from their listings. Trim, interior and the other extra
        // fields arrive later from background loading, hence the wait.
        assertEquals("Honda Accord 2010 $14,500 45210 Sedan Silver", car(c, R.id.car1_make, R.id.car1_model,
                R.id.car1_year, R.id.car1_price, R.id.car1_mileage, R.id.car1_type, R.id.car1_exterior));
        assertEquals("Toyota Camry 2013 $23,995 12 Sedan Blue", car(c, R.id.car2_make, R.id.car2_model,
                R.id.car2_year, R.id.car2_price, R.id.car2_mileage, R.id.car2_type, R.id.car2_exterior));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text(c, R.id.car1_trim).length() > 0 && text(c, R.id.car2_trim).length() > 0;
            }
        });
        assertEquals("Sedan 4 EX Gray 2.4L I4 4 5-Speed Automatic 5", car(c, R.id.car1_body, R.id.car1_doors,
                R.id.car1_trim, R.id.car1_interior, R.id.car1_engine, R.id.car1_cylinders, R.id.car1_trans, R.id.car1_seats));
        assertEquals("Sedan 4 SE Black 2.5L I4 4 6-Speed Automatic 5", car(c, R.id.car2_body, R.id.car2_doors,
                R.id.car2_trim, R.id.car2_interior, R.id.car2_engine, R.id.car2_cylinders, R.id.car2_trans, R.id.car2_seats));

        // The car2 button opens that car's detail. Back then lands on the listing list, not on
        // compare.
        click(c, R.id.btn_car2);
        assertEquals("listing_detail", sub(main).getLabel());
        assertEquals("New 2013 Toyota Camry", text(sub(main).getView(), R.id.auto_info));
        back(main);
        assertEquals("listing_list", sub(main).getLabel());
    }

    private static String car(View c, int... ids) {
        StringBuilder sb = new StringBuilder();
        // Joins the texts with single spaces, so an empty field shows up as a double space in the
        // expected string.
        for (int id : ids) sb.append(sb.length() > 0 ? " " : "").append(text(c, id));
        return sb.toString();
    }

    @Test
    public void disclaimerOpensFromRowsAndDetailAndBackReturnsToTheSameScreen() {
        MainActivity main = startMain();
        openSaved(main, 1001, 1003);
        // The disclaimer link shows only on rows that carry one, and row 1 does.
        View disclaimer = list(main).getChildAt(1).findViewById(R.id.auto_disclaimer);
        assertEquals(View.VISIBLE, disclaimer.getVisibility());
        click(disclaimer);
        Mode page = currentMode(main);
        assertEquals("disclaimer", page.getLabel());
        assertTrue(page(page)
                .endsWith("/c2gShared/disclaimer.html"));
        back(main);
        assertEquals("listing_list", sub(main).getLabel());
        assertEquals("[Used 2011 Ford F-150, New 2013 Toyota Camry]", rows(list(main), R.id.auto_info).toString());

        View detail = openDetail(main, 1);
        click(detail, R.id.btn_show_details);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.detail_disclaimer).getVisibility());
        // The disclaimer also opens from the detail, and back returns to that same detail. Two
        // more back presses leave the detail and the saved list for tools.
        click(detail, R.id.detail_disclaimer);
        assertEquals("disclaimer", currentMode(main).getLabel());
        back(main);
        assertEquals("listing_detail", sub(main).getLabel());
        assertEquals("New 2013 Toyota Camry", text(sub(main).getView(), R.id.auto_info));
        back(main);
        back(main);
        assertEquals("tools", currentMode(main).getLabel());
    }

    private static void assertArrow(ImageView shown, int drawable, ImageView hidden) {
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals(View.INVISIBLE, hidden.getVisibility());
        // The arrow's direction is checked by the resource id its drawable was created from.
        assertEquals(drawable, shadowOf(shown.getDrawable()).getCreatedFromResId());
    }
}
