package com.velteza.C2GCore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Wraps an Sqlite database under a completely closed and encapsulated class. Used to store local
 * data in an on-device database because the SharedPreference doesn't support anything other than
 * key-value pairs. This database schema is used for both sales and service.
 */
public class C2GDatabase {

    /**
     * The helper is built from the static name set just before it in the constructor.
     */
    private final Context mContext;
    private DatabaseHelper mDBHelper;
    private SQLiteDatabase mDB;

    /**
     * Each dealer gets its own database, named after its dealer id.
     */
    private static String mDatabaseName;

    /**
     * SQL commands and schema for database
     */

    private static final String DATABASE_CREATE_SAVED = "CREATE TABLE saved_listings (listing_id integer primary key);";

    /**
     * Holds at most one row, because updateContentVersion deletes before it inserts.
     */
    private static final String DATABASE_CREATE_CONTENT = "CREATE TABLE content_version (version integer primary key);";

    /**
     * No key, so saving the same appointment twice stores two rows.
     */
    private static final String DATABASE_CREATE_APPT = "CREATE TABLE saved_appt (name text, phone text, service_type text, date text, make text, model text, year text, addl_info text);";

    // one row per vin and dealer; saving the same car again replaces the old row
    private static final String DATABASE_CREATE_HISTORY = "CREATE TABLE service_history (dealer_id integer, vin text, make text, model text, year text, UNIQUE (vin, dealer_id) ON CONFLICT REPLACE);";

    /**
     * database schema version
     */
    private static final int DATABASE_VERSION = 4;

    /**
     * Constructor - takes the context to allow the database to be opened/created
     * 
     * @param ctx the Context within which to work
     * @param dealerId the id to use for determining which database to use
     */
    public C2GDatabase(Context ctx, int dealerId) {

        mContext = ctx;
        // This must be set before the DatabaseHelper is built, because its constructor reads the
        // static name. A later instance for another dealer overwrites it.
        mDatabaseName = "c2g" + dealerId;
        mDBHelper = new DatabaseHelper(mContext);
        // Opening here creates the tables or runs an upgrade when the object is constructed.
        open();

    }

    public C2GDatabase open() throws SQLException {
        mDB = mDBHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        mDBHelper.close();
    }

    /*
     * Service history specific methods
     */

    public long saveServiceHistoryCar(int dealerId, String vin, String make, String model,
            String year) {

        ContentValues data = new ContentValues();
        data.put("dealer_id", Integer.valueOf(dealerId));
        data.put("vin", vin);
        data.put("make", make);
        data.put("model", model);
        data.put("year", year);
        // The UNIQUE (vin, dealer_id) clause makes saving the same car again replace the old row.
        // insert returns -1 on other failures.
        return mDB.insert("service_history", null, data);
    }

    public boolean removeServiceHistoryCar(int dealerId, String vin) {
        String where = "vin=? AND dealer_id=?";
        String[] whereArg = new String[] {
                vin, Integer.toString(dealerId)
        };
        return mDB.delete("service_history", where, whereArg) > 0;
    }

    public ArrayList<ServiceHistory.ServiceHistoryCar> getSavedServiceHistoryCars(int dealerId) {
        ArrayList<ServiceHistory.ServiceHistoryCar> saved = new ArrayList<ServiceHistory.ServiceHistoryCar>();
        String where = "dealer_id=?";
        String[] whereArg = new String[] {
            Integer.toString(dealerId)
        };
        // The rows come back in no particular order. dealer_id is not copied into the result.
        Cursor cursor = mDB.query(true, "service_history", null, where, whereArg, null, null, null,
                null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // for the length of the array
                for (int i = 0; i < cursor.getCount(); i++) {
                    // add the item from the current position
                    ServiceHistory.ServiceHistoryCar item = new ServiceHistory.ServiceHistoryCar();
                    item.vin = cursor.getString(cursor.getColumnIndex("vin"));
                    item.make = cursor.getString(cursor.getColumnIndex("make"));
                    item.model = cursor.getString(cursor.getColumnIndex("model"));
                    item.year = cursor.getString(cursor.getColumnIndex("year"));
                    saved.add(item);
                    // advance to the next item.
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return saved;
    }

    /**
     * When no row matches, this returns a car with all fields null, never null itself.
     */
    public ServiceHistory.ServiceHistoryCar getSavedServiceHistoryCar(int dealerId, String vin) {
        ServiceHistory.ServiceHistoryCar item = new ServiceHistory.ServiceHistoryCar();
        String where = "vin=? AND dealer_id=?";
        String[] whereArg = new String[] {
                vin, Integer.toString(dealerId)
        };
        Cursor cursor = mDB.query(true, "service_history", null, where, whereArg, null, null, null,
                null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // get the item from the current position
                item.vin = cursor.getString(cursor.getColumnIndex("vin"));
                item.make = cursor.getString(cursor.getColumnIndex("make"));
                item.model = cursor.getString(cursor.getColumnIndex("model"));
                item.year = cursor.getString(cursor.getColumnIndex("year"));
                // no need to advance cursor since only 1 item.
            }
            cursor.close();
        }
        return item;
    }

    /*
     * Methods specific to saved cars implemented here
     */

    /**
     * Inserts the given integer into the record keeper.
     * 
     * @param id the autolisting id to store in the saved section
     * @return the row id of the inserted record
     */
    public long saveAutoListing(int id) {

        ContentValues data = new ContentValues();
        data.put("listing_id", id);

        // listing_id is the primary key, so saving an id already saved fails and returns -1
        // instead of adding a row.
        return mDB.insert("saved_listings", null, data);
    }

    /**
     * Deletes all data associated with the given ID
     * 
     * @param id the autolisting to be removed from the saved section
     * @return boolean true if a row was removed
     */

    public boolean removeSavedListing(int id) {
        return mDB.delete("saved_listings", "listing_id=" + id, null) > 0;
    }

    /**
     * Returns a list with all saved autolisting ids from the database.
     * 
     * @return an integer list of any previously saved items
     */

    public ArrayList<Integer> getSavedListings() {

        ArrayList<Integer> saved = new ArrayList<Integer>();
        Cursor cursor = mDB.query(true, "saved_listings", new String[] {
            "listing_id"
        }, null, null, null, null, null, null);

        // An empty table leaves the list empty.
        if (cursor.moveToFirst()) {

            for (int i = 0; i < cursor.getCount(); i++) {
                // add the item from the current position
                saved.add(cursor.getInt(0));
                // advance to the next item.
                cursor.moveToNext();
            }
        }

        cursor.close();
        return saved;
    }

    /**
     * Methods specific to storing content versions
     */

    public long updateContentVersion(int version) {

        // Clearing first keeps a single version row. The delete and the insert are separate steps.
        mDB.delete("content_version", null, null);

        ContentValues data = new ContentValues();
        data.put("version", version);

        return mDB.insert("content_version", null, data);
    }

    public int getContentVersion() {

        // 0 is returned when no version has been stored yet.
        int version = 0;
        Cursor cursor = mDB.query(true, "content_version", new String[] {
            "version"
        }, null, null, null, null, null, null);

        if (cursor.moveToFirst()) {
            version = cursor.getInt(0);
        }

        cursor.close();

        return version;
    }

    public long saveAppointment(ScheduleAppt.Appointment appt) {

        ContentValues row = new ContentValues();
        row.put("name", appt.name);
        row.put("phone", appt.phone);
        row.put("service_type", appt.serviceType);
        row.put("date", appt.serviceDate);
        row.put("make", appt.make);
        row.put("model", appt.model);
        row.put("year", appt.year);
        row.put("addl_info", appt.additionalInfo);

        return mDB.insert("saved_appt", null, row);
    }

    public ArrayList<ScheduleAppt.Appointment> getSavedAppointments() {
        ArrayList<ScheduleAppt.Appointment> apts = new ArrayList<ScheduleAppt.Appointment>();
        // The rows are sorted by the date text, so their order is by characters, not by calendar.
        Cursor cur = mDB.query(true, "saved_appt", new String[] {
                "name", "phone", "service_type", "date", "make", "model", "year", "addl_info"
        }, null, null, null, null, "date", null);

        if (cur.moveToFirst()) {

            for (int i = 0; i < cur.getCount(); i++) {

                ScheduleAppt.Appointment appt = new ScheduleAppt.Appointment();
                appt.name = cur.getString(0);
                appt.phone = cur.getString(1);
                appt.serviceType = cur.getString(2);
                appt.serviceDate = cur.getString(3);
                appt.make = cur.getString(4);
                appt.model = cur.getString(5);
                appt.year = cur.getString(6);
                appt.additionalInfo = cur.getString(7);
                apts.add(appt);
                cur.moveToNext();
            }
        }

        cur.close();
        return apts;
    }

    /**
     * Database operations and versioning wrapped up in here.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * Constructor - the database name and version come from the enclosing class
         * 
         * @param ctx the Context within which to work
         */
        public DatabaseHelper(Context ctx) {
            // call the super constructor with params for Sqlite access
            super(ctx, mDatabaseName, null, DATABASE_VERSION);

        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DATABASE_CREATE_SAVED);
            db.execSQL(DATABASE_CREATE_CONTENT);
            db.execSQL(DATABASE_CREATE_APPT);
            db.execSQL(DATABASE_CREATE_HISTORY);
        }

        /**
         * Any upgrade, from any old version, discards all stored data.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS saved_listings");
            db.execSQL("DROP TABLE IF EXISTS content_version");
            db.execSQL("DROP TABLE IF EXISTS saved_appt");
            db.execSQL("DROP TABLE IF EXISTS service_history");
            onCreate(db);
        }
    }
}
