/*
 * Drives the sell-your-car flow end to end under Robolectric: from the dealer and tools pages to
 * the welcome screen, through the CellURCar wizard's numbered steps, whose progress bar runs from
 * 1 for make to 18 for contact, and on to CUCFinished, which submits. Helpers treat the current
 * step as the single child of the mode window, pick list rows by their text, type into that step's
 * fields and fake the camera by writing a JPEG where the capture intent asks. Tests then inspect
 * what the stub servers recorded: photo uploads, the listing request and a report event.
 */
package com.velteza.C2GCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velteza.stubs.StubServers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

/** Sell your car, from the tools page link through the wizard to the finished screen. */
public class SellYourCarTest extends AppTest {

    /**
     * The device's media provider: for a target SDK below 30, starting ACTION_IMAGE_CAPTURE with a
     * file:// output asks it to scan the file; it answers the file's own URI (EXTRA_STREAM).
     */
    private static class MediaScanner extends ContentProvider {
        @Override public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }
        @Override public boolean onCreate() { return true; }
        /**
         * The other operations are inert: no rows, no type, no inserted URI and zero rows changed.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Runs before each test, so the provider is registered under the media store authority before
     * any capture intent is started.
     */
    @Before
    public void installMediaScanner() {
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
    }

    /**
     * Controller of the wizard last opened by openWizard; it is kept so a test can recreate the
     * activity and rebind to the new instance.
     */
    private ActivityController<CellURCar> wizard;

    /** Dealer 929's tools page link, the welcome screen once makes are loaded, then continue. */
    private CellURCar openWizard() {
        MainActivity main = startMain();
        tapLink(main, "c2gdealer929.html");
        // The tools button must switch the main screen into the mode labelled tools, where the
        // sell link is tapped.
        click(main.findViewById(R.id.btn_tools));
        assertEquals("tools", currentMode(main).getLabel());
        tapLink(main, "c2gsell_your_car.html");
        // Robolectric records started activities instead of running them, so the test launches
        // CUCWelcome itself from the recorded intent.
        Intent welcomeIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(CUCWelcome.class.getName(), welcomeIntent.getComponent().getClassName());
        final CUCWelcome welcome = launch(Robolectric.buildActivity(CUCWelcome.class, welcomeIntent)).get();
        // Continue only becomes visible once loading ends; waiting for it, then checking that the
        // progress view is gone, means the wizard starts with its data in place.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return welcome.findViewById(R.id.continue_btn).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, welcome.findViewById(R.id.progress).getVisibility());
        click(welcome.findViewById(R.id.continue_btn));
        Intent cucIntent = shadowOf(welcome).getNextStartedActivity();
        // The dealer id must be carried to the wizard; 0 is the fallback when the extra is absent,
        // so a lost extra fails here.
        assertEquals(929, cucIntent.getIntExtra("dealer_id", 0));
        wizard = launch(Robolectric.buildActivity(CellURCar.class, cucIntent));
        return wizard.get();
    }

    /**
     * Each wizard step is the mode window's first child; assertStep checks that it is the only
     * one.
     */
    private static View step(CellURCar cuc) {
        return cuc.getModeWindow().getChildAt(0);
    }

    /**
     * Checks the title text, the progress value (the step's 1-based position) and that one step
     * view replaced the last rather than stacking on it.
     */
    private static void assertStep(CellURCar cuc, int titleId, int position) {
        assertEquals(cuc.getString(titleId), ((TextView) cuc.findViewById(R.id.title)).getText().toString());
        assertEquals(position, ((ProgressBar) cuc.findViewById(R.id.progress)).getProgress());
        assertEquals(1, cuc.getModeWindow().getChildCount());
    }

    /** The choices the current list step shows, as its row buttons. */
    private static List<Button> rows(CellURCar cuc) {
        // Rows are built through the adapter's getView with no recycled view, so every choice is
        // inflated even if the ListView has not been laid out.
        ListView list = (ListView) step(cuc).findViewById(R.id.list);
        ListAdapter a = list.getAdapter();
        List<Button> rows = new ArrayList<Button>();
        for (int i = 0; i < a.getCount(); i++) rows.add((Button) a.getView(i, null, list).findViewById(R.id.row_btn));
        return rows;
    }

    /**
     * Each row's text is followed by a comma, so rows Camry and Corolla give "Camry,Corolla," with
     * a trailing comma.
     */
    private static String choices(CellURCar cuc) {
        StringBuilder s = new StringBuilder();
        for (Button b : rows(cuc)) s.append(b.getText()).append(',');
        return s.toString();
    }

    /**
     * Clicks the first row whose text matches exactly; when none matches, the error lists what was
     * on offer.
     */
    private static void pick(CellURCar cuc, String choice) {
        for (Button b : rows(cuc)) {
            if (b.getText().toString().equals(choice)) {
                click(b);
                return;
            }
        }
        throw new AssertionError(choice + " not in " + choices(cuc));
    }

    /**
     * The id is looked up inside the current step only, so a field from another step gives null
     * and setText throws.
     */
    private static void type(CellURCar cuc, int id, String text) {
        ((EditText) step(cuc).findViewById(id)).setText(text);
    }

    /** Make, model, trim, engine and transmission: the list steps. */
    private static void pickCar(CellURCar cuc) {
        // Answers steps 1 to 5 in order, leaving the wizard on year and mileage at step 6.
        pick(cuc, "Toyota");
        pick(cuc, "Camry");
        pick(cuc, "SE");
        pick(cuc, "6 Cylinder");
        pick(cuc, "Manual");
    }

    /** The camera: the capture button starts it; it writes a JPEG at EXTRA_OUTPUT and answers. */
    private static void takePhoto(CellURCar cuc, int resultCode) throws Exception {
        // The capture button must start an image-capture activity for result; the shadow records
        // it instead of opening a camera.
        click(step(cuc), R.id.capture);
        ShadowActivity.IntentForResult started = shadowOf(cuc).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        // Only a successful capture writes a file: a 16 by 12 blue bitmap compressed as JPEG at
        // quality 90 to the path of the EXTRA_OUTPUT URI, which must therefore be a file path.
        if (resultCode == Activity.RESULT_OK) {
            Uri out = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            Bitmap b = Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888);
            b.eraseColor(Color.BLUE);
            FileOutputStream os = new FileOutputStream(out.getPath());
            b.compress(Bitmap.CompressFormat.JPEG, 90, os);
            os.close();
        }
        // The result carries no data intent, so the wizard must rely on the output it chose;
        // idling the main looper runs whatever the result posts before this returns.
        shadowOf(cuc).receiveResult(started.intent, resultCode, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void back(CellURCar cuc) {
        // A full press, down then up, is sent; the looper is then drained so the step change has
        // happened when back returns.
        cuc.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        cuc.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Contact details, then finish: CUCFinished opens for the dealer and submits. */
    private CUCFinished submit(CellURCar cuc) {
        type(cuc, R.id.name, "Pat Seller");
        type(cuc, R.id.email, "pat@example.com");
        // The phone is typed in three parts; the listing expects them joined with no separators.
        type(cuc, R.id.phone1, "555");
        type(cuc, R.id.phone2, "123");
        type(cuc, R.id.phone3, "4567");
        // Continuing from contact ends the wizard: it finishes and starts CUCFinished with the
        // same dealer id, which the test launches from the recorded intent.
        click(step(cuc), R.id.continue_btn);
        assertTrue(cuc.isFinishing());
        Intent done = shadowOf(cuc).getNextStartedActivity();
        assertEquals(929, done.getIntExtra("dealer_id", 0));
        return launch(Robolectric.buildActivity(CUCFinished.class, done)).get();
    }

    /** submit, then the finished screen once the listing is sent. */
    private CUCFinished finish(CellURCar cuc) {
        // Sending is asynchronous; the finished layout turning visible with the progress layout
        // gone marks its end.
        final CUCFinished finished = submit(cuc);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return finished.findViewById(R.id.finished_layout).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, finished.findViewById(R.id.progress_layout).getVisibility());
        return finished;
    }

    private List<StubServers.Record> uploads() {
        List<StubServers.Record> ups = new ArrayList<StubServers.Record>();
        // Keeps, in recorded order, only requests whose path ends with /ImageServlet, which are
        // the photo uploads.
        for (StubServers.Record r : stubs.records()) if (r.path.endsWith("/ImageServlet")) ups.add(r);
        return ups;
    }

    @Test
    public void wholeWizardUploadsEveryPhotoThenSendsTheListingAndTheReport() throws Exception {
        CellURCar cuc = openWizard();
        assertStep(cuc, R.string.make_title, 1);
        assertEquals("Ford,Honda,Toyota,", choices(cuc));
        pick(cuc, "Toyota");
        assertStep(cuc, R.string.model_title, 2);
        assertEquals("Camry,Corolla,", choices(cuc));
        pick(cuc, "Camry");
        assertEquals("LE,SE,", choices(cuc));
        pick(cuc, "SE");
        // Engine is step 4 because trim, just picked, was step 3.
        assertStep(cuc, R.string.engine_title, 4);
        pick(cuc, "6 Cylinder");
        assertEquals("Automatic,Manual,", choices(cuc));
        pick(cuc, "Manual");
        assertStep(cuc, R.string.year_mileage_title, 6);
        type(cuc, R.id.year, "2011");
        type(cuc, R.id.mileage, "64000");
        click(step(cuc), R.id.continue_btn);
        assertStep(cuc, R.string.insurance_title, 7);
        click(step(cuc), R.id.yes);
        // The typed 1250.50 must arrive as claims=1250.5, so the amount is parsed as a number and
        // reprinted rather than sent as typed.
        type(cuc, R.id.claim, "1250.50");
        click(step(cuc), R.id.continue_btn);
        assertStep(cuc, R.string.mechanical_title, 8);
        click(step(cuc), R.id.yes);
        type(cuc, R.id.desc, "Brakes squeal");
        click(step(cuc), R.id.continue_btn);
        // The three yes/no questions at steps 9 to 11 each ask for a photo after yes; a good
        // capture advances the step.
        int[] questions = {R.string.ext_damage_title, R.string.int_damage_title, R.string.vin_title};
        for (int i = 0; i < questions.length; i++) {
            assertStep(cuc, questions[i], 9 + i);
            click(step(cuc), R.id.yes);
            takePhoto(cuc, Activity.RESULT_OK);
        }
        // Five required photos follow at steps 12 to 16, each taken without any yes.
        int[] photos = {R.string.front_title, R.string.driver_side_title, R.string.back_title,
                R.string.pass_side_title, R.string.front_int_title};
        for (int i = 0; i < photos.length; i++) {
            assertStep(cuc, photos[i], 12 + i);
            takePhoto(cuc, Activity.RESULT_OK);
        }
        assertStep(cuc, R.string.future_title, 17);
        click(step(cuc), R.id.yes);
        pick(cuc, "In 1 to 3 months");
        assertStep(cuc, R.string.contact_title, 18);
        CUCFinished finished = finish(cuc);

        List<StubServers.Record> ups = uploads();
        // Three question photos plus five required ones give 8 uploads.
        assertEquals(8, ups.size());
        StubServers.Record listing = awaitRequest("SendCUCEmail");
        assertEquals("929", listing.param("dealerId"));
        String body = listing.bodyText();
        // The body is pipe-separated key=value pairs; each answer must sit between pipes or be the
        // first pair. The three phone parts appear joined, and timing carries the chosen row's
        // text.
        for (String answer : new String[] {"email=pat@example.com", "phone=5551234567", "name=Pat Seller",
                "make=Toyota", "model=Camry", "trim=SE", "engine=6 Cylinder", "trans=Manual", "year=2011",
                "mileage=64000", "insur=yes", "claims=1250.5", "mech=yes", "mechDesc=Brakes squeal",
                "extDam=yes", "intDam=yes", "vin=yes", "sales=yes", "timing=In 1 to 3 months"}) {
            assertTrue(answer + " in " + body, body.contains("|" + answer + "|") || body.startsWith(answer + "|"));
        }
        // photo_files maps each upload's index to its listing field, whose value must be the URL
        // of a name built from dealer, udid, ts and index, e.g. d929_<udid>_<ts>_3.jpg.
        String[] fields = cuc.getResources().getStringArray(R.array.photo_files);
        for (StubServers.Record up : ups) {
            assertEquals("929", up.param("dealerId"));
            int index = Integer.parseInt(up.param("index"));
            // FF D8 is the JPEG start-of-image marker, so each upload carries the captured image
            // bytes.
            assertTrue(up.body.length > 0 && (up.body[0] & 0xff) == 0xff && (up.body[1] & 0xff) == 0xd8);
            String name = "d929_" + up.param("udid") + "_" + up.param("ts") + "_" + index + ".jpg";
            assertTrue(body.contains(fields[index] + "=http://appserver.example/uploads/" + name + "|"));
        }
        // After the listing, a request containing event=5 must carry the seller's name and email.
        StubServers.Record report = awaitRequest("event=5");
        assertEquals("Pat Seller", report.param("name"));
        assertEquals("pat@example.com", report.param("email_to"));

        // The find button leads to the main activity in sales mode and closes the finished screen.
        click(finished.findViewById(R.id.find_btn));
        Intent sales = shadowOf(finished).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), sales.getComponent().getClassName());
        assertEquals("sales", sales.getStringExtra("mode"));
        assertTrue(finished.isFinishing());
    }

    @Test
    public void badYearMileageOrClaimToastsAndStays() {
        CellURCar cuc = openWizard();
        pickCar(cuc);
        // An empty year toasts bad_year and keeps step 6.
        type(cuc, R.id.year, "");
        type(cuc, R.id.mileage, "64000");
        click(step(cuc), R.id.continue_btn);
        assertEquals(cuc.getString(R.string.bad_year), ShadowToast.getTextOfLatestToast());
        assertStep(cuc, R.string.year_mileage_title, 6);
        type(cuc, R.id.year, "2011");
        // Mileage with a comma is rejected with bad_mileage, and the mileage field is cleared so
        // it must be retyped.
        type(cuc, R.id.mileage, "64,000");
        click(step(cuc), R.id.continue_btn);
        assertEquals(cuc.getString(R.string.bad_mileage), ShadowToast.getTextOfLatestToast());
        assertStep(cuc, R.string.year_mileage_title, 6);
        assertEquals("", ((EditText) step(cuc).findViewById(R.id.mileage)).getText().toString());
        type(cuc, R.id.mileage, "64000");
        click(step(cuc), R.id.continue_btn);
        assertStep(cuc, R.string.insurance_title, 7);

        View claimLayout = step(cuc).findViewById(R.id.claim_layout);
        // The claim field stays hidden until yes is chosen.
        assertEquals(View.GONE, claimLayout.getVisibility());
        click(step(cuc), R.id.yes);
        assertEquals(View.VISIBLE, claimLayout.getVisibility());
        // A currency sign and a comma make the claim invalid.
        type(cuc, R.id.claim, "$1,200");
        click(step(cuc), R.id.continue_btn);
        assertEquals(cuc.getString(R.string.bad_claim), ShadowToast.getTextOfLatestToast());
        assertStep(cuc, R.string.insurance_title, 7);
        // The dunno answer advances without any claim, and the listing holds year and mileage as
        // parsed integers.
        click(step(cuc), R.id.dunno);
        assertStep(cuc, R.string.mechanical_title, 8);
        assertEquals(2011, cuc.getCellListing().year);
        assertEquals(64000, cuc.getCellListing().mileage);
    }

    @Test
    public void backReturnsThroughTheStepsAndACancelledPhotoKeepsItsStep() throws Exception {
        CellURCar cuc = openWizard();
        pickCar(cuc);
        assertStep(cuc, R.string.year_mileage_title, 6);
        back(cuc);
        // Going back rebuilds the transmission step's rows, and two more backs reach trim at 3.
        assertStep(cuc, R.string.trans_title, 5);
        assertEquals("Automatic,Manual,", choices(cuc));
        back(cuc);
        back(cuc);
        assertStep(cuc, R.string.trim_title, 3);
        assertEquals("LE,SE,", choices(cuc));
        // A new path of LE, 4 Cylinder and Automatic replaces the earlier picks; the listing's
        // trim reads LE afterwards.
        pick(cuc, "LE");
        pick(cuc, "4 Cylinder");
        pick(cuc, "Automatic");
        type(cuc, R.id.year, "2012");
        type(cuc, R.id.mileage, "30000");
        click(step(cuc), R.id.continue_btn);
        // No to insurance and to mechanical moves straight on, reaching exterior damage at 9.
        click(step(cuc), R.id.no);
        click(step(cuc), R.id.no);
        assertStep(cuc, R.string.ext_damage_title, 9);
        click(step(cuc), R.id.yes);
        // A cancelled capture keeps the step and leaves the photos slot empty; slots are indexed
        // by the photo constant minus one.
        takePhoto(cuc, Activity.RESULT_CANCELED);
        assertStep(cuc, R.string.ext_damage_title, 9);
        assertNull(cuc.getCellListing().photos[CellURCar.EXT_DAMAGE_PHOTO - 1]);
        back(cuc);
        assertStep(cuc, R.string.mechanical_title, 8);
        back(cuc);
        back(cuc);
        assertStep(cuc, R.string.year_mileage_title, 6);
        assertEquals("LE", cuc.getCellListing().trim);
        // Five backs from step 6 reach make at 1, where back finishes the wizard instead of
        // stepping.
        for (int i = 0; i < 5; i++) back(cuc);
        assertStep(cuc, R.string.make_title, 1);
        assertFalse(cuc.isFinishing());
        back(cuc);
        assertTrue(cuc.isFinishing());
    }

    @Test
    public void questionsAnsweredNoSkipTheirPhotosAndTheListingSaysNone() throws Exception {
        CellURCar cuc = openWizard();
        pickCar(cuc);
        type(cuc, R.id.year, "2011");
        type(cuc, R.id.mileage, "64000");
        click(step(cuc), R.id.continue_btn);
        click(step(cuc), R.id.no);
        assertStep(cuc, R.string.mechanical_title, 8);
        // Yes then no on mechanical: the later no advances, and the listing reports mech=none.
        click(step(cuc), R.id.yes);
        click(step(cuc), R.id.no);
        assertStep(cuc, R.string.ext_damage_title, 9);
        click(step(cuc), R.id.no);
        assertStep(cuc, R.string.int_damage_title, 10);
        click(step(cuc), R.id.no);
        assertStep(cuc, R.string.vin_title, 11);
        click(step(cuc), R.id.no);
        // With every question answered no, only the five required photos are taken, and no on the
        // future step goes straight to contact at 18 without the timing list.
        assertStep(cuc, R.string.front_title, 12);
        for (int i = 0; i < 5; i++) takePhoto(cuc, Activity.RESULT_OK);
        click(step(cuc), R.id.no);
        assertStep(cuc, R.string.contact_title, 18);
        type(cuc, R.id.phone1, "555");
        // A phone part with a letter toasts the phone hint and keeps the wizard open; submit then
        // retypes every part.
        type(cuc, R.id.phone2, "12a");
        click(step(cuc), R.id.continue_btn);
        assertEquals(cuc.getString(R.string.phone_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(cuc.isFinishing());
        CUCFinished finished = finish(cuc);

        List<StubServers.Record> ups = uploads();
        assertEquals(5, ups.size());
        // Only the five required photos upload, with indexes 0 to 4 in order.
        for (int i = 0; i < 5; i++) assertEquals(Integer.toString(i), ups.get(i).param("index"));
        String body = awaitRequest("SendCUCEmail").bodyText();
        for (String answer : new String[] {"insur=none", "mech=none", "extDam=none", "intDam=none", "vin=none",
                "sales=none"}) {
            assertTrue(answer + " in " + body, body.contains("|" + answer + "|"));
        }
        // Neither an exterior_damage field nor a VIN photo URL may appear.
        assertFalse(body, body.contains("exterior_damage=") || body.contains("vin=http"));
        assertNotNull(awaitRequest("event=5"));
        click(finished.findViewById(R.id.home_btn));
        assertTrue(finished.isFinishing());
    }

    @Test
    public void aPhotoThatCannotBeReadFailsTheSubmissionAndSaysSo() throws Exception {
        // Makes Robolectric's bitmap decoding reject bytes that are not a real image, so the file
        // overwritten below fails at submit.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        CellURCar cuc = openWizard();
        pickCar(cuc);
        type(cuc, R.id.year, "2011");
        type(cuc, R.id.mileage, "64000");
        click(step(cuc), R.id.continue_btn);
        // Five noes run from insurance to VIN, landing on the first required photo.
        for (int i = 0; i < 5; i++) click(step(cuc), R.id.no);
        for (int i = 0; i < 5; i++) takePhoto(cuc, Activity.RESULT_OK);
        // The back photo is overwritten with text after capture, so only its read during
        // submission fails.
        FileOutputStream os = new FileOutputStream(cuc.getCellListing().photos[CellURCar.BACK_PHOTO - 1].toString());
        os.write("not a photo".getBytes("UTF-8"));
        os.close();
        click(step(cuc), R.id.no);
        final CUCFinished finished = submit(cuc);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return finished.isFinishing();
            }
        });
        // Failure closes the finished screen with the send_failure toast, without showing the
        // finished layout.
        assertEquals(cuc.getString(R.string.send_failure), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, finished.findViewById(R.id.finished_layout).getVisibility());
        // Uploads stop at the bad photo: the two photos ahead of it were sent, and no listing
        // request follows.
        assertEquals(2, uploads().size());
        for (StubServers.Record r : stubs.records()) assertFalse(r.toString(), r.toString().contains("SendCUCEmail"));
    }

    @Test
    public void aRecreatedWizardShowsTheSameStepWithItsChoicesAndTypedText() {
        CellURCar cuc = openWizard();
        pick(cuc, "Toyota");
        // Recreation destroys and rebuilds the activity, so cuc is rebound to the new instance,
        // which must restore the step, its choices, the typed year and the earlier picks.
        cuc = wizard.recreate().get();
        assertStep(cuc, R.string.model_title, 2);
        assertEquals("Camry,Corolla,", choices(cuc));
        pick(cuc, "Camry");
        pick(cuc, "SE");
        pick(cuc, "6 Cylinder");
        pick(cuc, "Manual");
        type(cuc, R.id.year, "2011");
        cuc = wizard.recreate().get();
        assertStep(cuc, R.string.year_mileage_title, 6);
        assertEquals("2011", ((EditText) step(cuc).findViewById(R.id.year)).getText().toString());
        assertEquals("SE", cuc.getCellListing().trim);
    }
}
