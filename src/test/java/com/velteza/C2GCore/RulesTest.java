/*
 * Tests app classes directly, without screens. It covers opening hours by department and weekday,
 * closed-day filling, listing queries and their choice lists, sorting, parcel round trips, zip
 * extraction and the number picker. Each test builds its own data with small factories, so the
 * results depend only on the values given here and on the current clock.
 */
package com.velteza.C2GCore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;
import android.os.Parcel;
import android.widget.EditText;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the app's screens rest on, through the app's own classes. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Builds one hours entry. Times are parsed with the app's own HOURS_FORMAT so they compare as
     * the app's hours do. The cases below treat day 8 as the Monday-to-Friday block and 1 to 7 as
     * Calendar weekdays, with Sunday 1 and Saturday 7.
     */
    private static DealerInfo.Hours hours(int type, int day, String opens, String closes) throws Exception {
        DealerInfo.Hours h = new DealerInfo.Hours();
        h.typeId = type;
        h.dayOfWeek = day;
        h.opensAt = new SimpleDateFormat(Processor.HOURS_FORMAT).parse(opens);
        h.closesAt = new SimpleDateFormat(Processor.HOURS_FORMAT).parse(closes);
        return h;
    }

    /** The next given weekday (Calendar constant), at least a day away, at hour:minute. */
    private static java.util.Date next(int weekday, int hour, int minute) {
        // Starts from tomorrow so the date is always in the future, since isOpen reports a past
        // time as closed.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);
        while (c.get(Calendar.DAY_OF_WEEK) != weekday) c.add(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return c.getTime();
    }

    @Test
    public void isOpenTakesBothEndsOfARangeAndTheWeekdayBlock() throws Exception {
        DealerInfo info = new DealerInfo();
        // With no hours at all, isOpen answers true for any department.
        assertTrue("no hours at all counts as open", info.isOpen(2, next(Calendar.MONDAY, 3, 0)));
        info.hours.add(hours(2, 8, "08:30:00", "17:00:00"));
        info.hours.add(hours(2, 7, "09:00:00", "12:00:00"));
        info.hours.add(hours(4, 8, "07:00:00", "15:00:00"));

        // Both ends of a range count as open: 8:29 is before the 8:30 opening, 8:30 and 17:00 are
        // inside, and 17:01 is after.
        assertFalse(info.isOpen(2, next(Calendar.WEDNESDAY, 8, 29)));
        assertTrue(info.isOpen(2, next(Calendar.WEDNESDAY, 8, 30)));
        assertTrue(info.isOpen(2, next(Calendar.FRIDAY, 17, 0)));
        assertFalse(info.isOpen(2, next(Calendar.FRIDAY, 17, 1)));
        assertTrue(info.isOpen(2, next(Calendar.SATURDAY, 11, 59)));
        assertFalse("Sunday has no entry", info.isOpen(2, next(Calendar.SUNDAY, 10, 0)));
        assertFalse("the block does not cover Saturday", info.isOpen(4, next(Calendar.SATURDAY, 10, 0)));
        assertFalse("a department without entries", info.isOpen(1, next(Calendar.MONDAY, 10, 0)));
        // A time already past reads as closed, whatever the day.
        Calendar past = Calendar.getInstance();
        past.add(Calendar.MINUTE, -1);
        assertFalse(info.isOpen(2, past.getTime()));
    }

    /**
     * Collects one department's closed days and sorts them, so the order in which addClosedDays
     * appends them does not matter.
     */
    private static List<Integer> closedDays(DealerInfo info, int type) {
        List<Integer> days = new ArrayList<Integer>();
        for (DealerInfo.Hours h : info.hours)
            if (h.closed && h.typeId == type) days.add(h.dayOfWeek);
        Collections.sort(days);
        return days;
    }

    @Test
    public void addClosedDaysMarksTheDaysWithoutHours() throws Exception {
        DealerInfo block = new DealerInfo();
        block.hours.add(hours(2, 8, "08:00:00", "18:00:00"));
        block.hours.add(hours(2, 7, "08:00:00", "12:00:00"));
        // Block 8 plus Saturday 7 leave only Sunday, day 1, without hours. The closed entry added
        // for Sunday must not affect isOpen on a weekday.
        block.addClosedDays(2);
        assertEquals(Arrays.asList(1), closedDays(block, 2));
        assertTrue("closed entries are skipped", block.isOpen(2, next(Calendar.TUESDAY, 9, 0)));

        DealerInfo single = new DealerInfo();
        single.hours.add(hours(2, 2, "08:00:00", "18:00:00"));
        single.hours.add(hours(2, 3, "08:00:00", "18:00:00"));
        single.hours.add(hours(1, 4, "08:00:00", "18:00:00"));
        // Department 2 has only days 2 and 3, so 1, 4, 5, 6 and 7 are marked closed. Day 4 belongs
        // to department 1 and does not count for department 2. Block 8 is not marked while some
        // weekday has hours.
        single.addClosedDays(2);
        assertEquals("the block stays open while some weekday has hours",
                Arrays.asList(1, 4, 5, 6, 7), closedDays(single, 2));

        DealerInfo none = new DealerInfo();
        none.hours.add(hours(1, 8, "08:00:00", "18:00:00"));
        none.addClosedDays(2);
        // With no entry for the department, every day from 1 to 8 is closed, and getDeptEmail
        // falls back to the dealer's general address.
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8), closedDays(none, 2));
        none.email = "sales@dealer.example";
        assertEquals("only closed days: the default address", "sales@dealer.example", none.getDeptEmail(2));
    }

    /**
     * Fills only the fields the queries, the sorter and the parcels use. vehicleType holds the New
     * or Used status here.
     */
    private static AutoListing listing(int id, int dealer, String status, String make, String model, String year, float price) {
        AutoListing a = new AutoListing();
        a.id = id;
        a.dealerId = dealer;
        a.vehicleType = status;
        a.vehicleTypeCode = "CAR";
        a.make = make;
        a.model = model;
        a.modelYear = year;
        a.price = price;
        return a;
    }

    @Test
    public void listingQueriesNarrowTheChoicesByTheOtherFields() {
        Application app = RuntimeEnvironment.getApplication();
        // Processor is a shared instance. The finally block destroys it so the dealers added here
        // do not leak into other tests.
        Processor p = Processor.getInstance(app);
        try {
            DealerInfo.Dealer a = new DealerInfo.Dealer(929, "/c2g/");
            DealerInfo.Dealer b = new DealerInfo.Dealer(930, "/c2g/");
            a.listings.add(listing(1, 929, "New", "Ford", "Focus", "2012", 18000f));
            a.listings.add(listing(2, 929, "Used", "Ford", "Fiesta", "2009", 7000f));
            b.listings.add(listing(3, 930, "Used", "Honda", "Civic", "2010", 9000f));
            b.listings.add(listing(4, 930, "Used", "Ford", "Focus", "2010", 11000f));
            p.getDealers().add(a);
            p.getDealers().add(b);

            // Query arguments are dealerId, status, vehicleType, make, model, maxPrice and year.
            // Dealer 0, null and 0f each leave that field open. Dealer 931 has no listings, so
            // nothing matches.
            assertEquals(4, p.getAutoListings(new AutoListing.Query(0, null, null, null, null, 0f, null)).size());
            assertEquals(2, p.getAutoListings(new AutoListing.Query(930, null, null, null, null, 0f, null)).size());
            assertEquals(0, p.getAutoListings(new AutoListing.Query(931, null, null, null, null, 0f, null)).size());
            // Used, the make and a 10000 maximum leave only listing 2 at 7000. Listing 4 fails on
            // price at 11000.
            List<AutoListing> used = p.getAutoListings(new AutoListing.Query(0, "Used", null, "Ford", null, 10000f, null));
            assertEquals(1, used.size());
            assertEquals(2, used.get(0).id);

            AutoListing.Query fordFocus = new AutoListing.Query(0, null, null, "Ford", "Focus", 0f, null);
            // The make list ignores the query's own make, so both makes stay offered. Models are
            // narrowed by the make. Years for make and model come newest first, with 2010 listed
            // once although two listings carry it. Year 2012 leaves one make.
            assertEquals("a make's own choice is not narrowed by the make", Arrays.asList("Ford", "Honda"),
                    p.getAutoMakes(new AutoListing.Query(0, null, null, "Ford", null, 0f, null)));
            assertEquals(Arrays.asList("Fiesta", "Focus"), p.getAutoModels(new AutoListing.Query(0, null, null, "Ford", null, 0f, null)));
            assertEquals("years newest first, once each", Arrays.asList("2012", "2010"), p.getAutoYears(fordFocus));
            assertEquals(Arrays.asList("Ford"), p.getAutoMakes(new AutoListing.Query(0, null, null, null, null, 0f, "2012")));
        } finally {
            p.destroy();
        }
    }

    @Test
    public void sorterOrdersByPriceOrYearBothWays() {
        List<AutoListing> l = new ArrayList<AutoListing>(Arrays.asList(
                listing(1, 1, "New", "Ford", "Focus", "2012", 18000f),
                listing(2, 1, "Used", "Ford", "Fiesta", "2009", 7000f),
                listing(3, 1, "Used", "Honda", "Civic", "2010", 9000f)));
        // Ascending price (7000, 9000, 18000) gives ids 2, 3, 1, and descending reverses it.
        // Descending year (2012, 2010, 2009) gives 1, 3, 2. Ascending model sorts by model name,
        // giving 3, 2, 1.
        Collections.sort(l, new AutoListing.Sorter(false, AutoListing.Sorter.BY_PRICE));
        assertEquals(Arrays.asList(2, 3, 1), ids(l));
        Collections.sort(l, new AutoListing.Sorter(true, AutoListing.Sorter.BY_PRICE));
        assertEquals(Arrays.asList(1, 3, 2), ids(l));
        Collections.sort(l, new AutoListing.Sorter(true, AutoListing.Sorter.BY_YEAR));
        assertEquals(Arrays.asList(1, 3, 2), ids(l));
        Collections.sort(l, new AutoListing.Sorter(false, AutoListing.Sorter.BY_MODEL));
        assertEquals(Arrays.asList(3, 2, 1), ids(l));
    }

    private static List<Integer> ids(List<AutoListing> l) {
        List<Integer> ids = new ArrayList<Integer>();
        for (AutoListing a : l) ids.add(a.id);
        return ids;
    }

    @Test
    public void parcelsGiveBackWhatWasWritten() {
        Parcel p = Parcel.obtain();
        new AutoListing.Query(929, "Used", "CAR", "Ford", "Focus", 15000f, "2010").writeToParcel(p, 0);
        // The parcel is rewound to position 0 before reading, as the receiving side would read it.
        p.setDataPosition(0);
        AutoListing.Query q = AutoListing.Query.CREATOR.createFromParcel(p);
        assertEquals(929, q.dealerId);
        assertEquals("Used", q.status);
        assertEquals("CAR", q.vehicleType);
        assertEquals("Focus", q.model);
        assertEquals(15000f, q.maxPrice, 0f);
        assertEquals("2010", q.year);

        AutoListing a = listing(7, 930, "New", "Honda", "Civic", "2012", 21000f);
        a.mileage = 12345L;
        a.vin = "1HGCM82633A004352";
        a.extColor = "Red";
        p = Parcel.obtain();
        a.writeToParcel(p, 0);
        p.setDataPosition(0);
        AutoListing back = AutoListing.CREATOR.createFromParcel(p);
        // The rebuilt listing must be equal to the written one, and the fields checked below must
        // match as well.
        assertEquals(a, back);
        assertEquals(930, back.dealerId);
        assertEquals(12345L, back.mileage);
        assertEquals("1HGCM82633A004352", back.vin);
        assertEquals("Red", back.extColor);
        assertEquals(21000f, back.price, 0f);

        // CellListing has eight photo slots and only slot 2 is filled. The round trip must keep
        // the length at eight and leave the empty slots null.
        CellURCar.CellListing c = new CellURCar.CellListing();
        c.photos[2] = Uri.parse("/sdcard/photo3.jpg");
        c.photoUrls[2] = "http://appserver.example/uploads/3.jpg";
        c.make = "Ford";
        c.year = 2008;
        c.mileage = 90000L;
        c.claim = 1500f;
        c.mechanical = true;
        c.phone = 5551234567L;
        p = Parcel.obtain();
        c.writeToParcel(p, 0);
        p.setDataPosition(0);
        CellURCar.CellListing cb = CellURCar.CellListing.CREATOR.createFromParcel(p);
        assertEquals(8, cb.photos.length);
        assertEquals(c.photos[2], cb.photos[2]);
        assertNull(cb.photos[0]);
        assertArrayEquals(c.photoUrls, cb.photoUrls);
        assertEquals("Ford", cb.make);
        assertEquals(2008, cb.year);
        assertEquals(90000L, cb.mileage);
        assertEquals(1500f, cb.claim, 0f);
        assertTrue(cb.mechanical);
        assertEquals(5551234567L, cb.phone);
    }

    @Test
    public void unzipMakesNestedFoldersAndSkipsEntriesLeavingTheRoot() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        // The archive holds a folder entry, a file inside it, a file two folders deep with no
        // folder entries, and an entry whose path climbs above the target.
        for (String[] e : new String[][] {{"c2g/", null}, {"c2g/home.html", "home"},
                {"c2gShared/deep/disclaimer.html", "terms"}, {"../escape.html", "out"}}) {
            zip.putNextEntry(new ZipEntry(e[0]));
            if (e[1] != null) zip.write(e[1].getBytes("UTF-8"));
            zip.closeEntry();
        }
        zip.close();
        // root is made inside a temp parent, so an entry that escaped root would land in parent,
        // where the last check looks.
        File parent = Files.createTempDirectory("unzip").toFile();
        File root = new File(parent, "root");
        root.mkdirs();
        Util.unzip(new ZipInputStream(new ByteArrayInputStream(bytes.toByteArray())), root);
        assertEquals("home", new String(Files.readAllBytes(new File(root, "c2g/home.html").toPath()), "UTF-8"));
        assertEquals("terms", new String(Files.readAllBytes(new File(root, "c2gShared/deep/disclaimer.html").toPath()), "UTF-8"));
        assertFalse(new File(parent, "escape.html").exists());
    }

    @Test
    public void numberPickerStepsWithinItsRange() {
        // Sets range 0 to 2, a formatter that prefixes a zero, and a listener that records the
        // last old and new values.
        NumberPicker picker = new NumberPicker(RuntimeEnvironment.getApplication());
        final int[] change = new int[2];
        picker.setRange(0, 2);
        picker.setFormatter(new NumberPicker.Formatter() {
            public String toString(int value) { return "0" + value; }
        });
        picker.setOnChangeListener(new NumberPicker.OnChangedListener() {
            public void onChanged(NumberPicker p, int oldVal, int newVal) { change[0] = oldVal; change[1] = newVal; }
        });
        picker.setCurrent(1);
        EditText text = (EditText) picker.findViewById(R.id.timepicker_input);
        assertEquals("01", text.getText().toString());
        // From 1 an increment goes to 2, and a second increment at the top stays at 2. Three
        // decrements go 2, 1, 0 and then stop at 0, so the last reported change is 1 to 0.
        picker.findViewById(R.id.increment).performClick();
        assertArrayEquals(new int[] {1, 2}, change);
        assertEquals("02", text.getText().toString());
        picker.findViewById(R.id.increment).performClick();
        assertEquals("stays at the top of the range", "02", text.getText().toString());
        picker.findViewById(R.id.decrement).performClick();
        picker.findViewById(R.id.decrement).performClick();
        picker.findViewById(R.id.decrement).performClick();
        assertEquals("00", text.getText().toString());
        assertArrayEquals(new int[] {1, 0}, change);
    }
}
