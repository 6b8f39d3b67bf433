/*
 * Holds one vehicle listing and the criteria for a listing search, and lets both cross Android
 * component boundaries as Parcelables. Query packs its fields into a Bundle keyed by name.
 * AutoListing writes its scalar fields in a fixed order that its Parcel constructor must read back
 * in that same order. Sorter orders listings on one chosen field, optionally reversed. Bitmaps,
 * photo URLs and features are not parceled.
 */
package com.velteza.C2GCore;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * A storage class for information about automobiles listed for sale. This is the base
 * information about all listings.
 */
public class AutoListing implements Parcelable {

    public static class Query implements Parcelable {

        public int dealerId;
        String vehicleType;
        String make;
        String model;
        float maxPrice;
        String year;
        String status;

        public Query(int dealerId, String status, String type, String make, String model,
                float price, String year) {
            this.dealerId = dealerId;
            this.status = status;
            this.vehicleType = type;
            this.make = make;
            this.model = model;
            this.maxPrice = price;
            this.year = year;
        }

        /**
         * Reads back the single Bundle written by writeToParcel, so the keys here must match those
         * written there. A missing key reads back as 0, 0f or null.
         */
        public Query(Parcel source) {

            Bundle b = source.readBundle();

            dealerId = b.getInt("dealer_id");
            status = b.getString("status");
            vehicleType = b.getString("vehicleType");
            make = b.getString("make");
            model = b.getString("model");
            maxPrice = b.getFloat("maxPrice");
            year = b.getString("year");

        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

            // Because the fields travel by key inside a Bundle, their order here need not match
            // the order the constructor reads them.
            Bundle b = new Bundle();
            b.putInt("dealer_id", dealerId);
            b.putString("status", status);
            b.putString("vehicleType", vehicleType);
            b.putString("make", make);
            b.putString("model", model);
            b.putFloat("maxPrice", maxPrice);
            b.putString("year", year);

            dest.writeBundle(b);
        }

        public static final Parcelable.Creator<Query> CREATOR = new Parcelable.Creator<Query>() {

            @Override
            public Query createFromParcel(Parcel source) {
                return new Query(source);
            }

            @Override
            public Query[] newArray(int size) {
                return new Query[size];
            }

        };

    }

    /**
     * Compares listings on the field chosen by sortField. Any value other than the four constants
     * leaves result at 0, so every pair compares equal.
     */
    static class Sorter implements Comparator<AutoListing> {

        public static final int BY_PRICE = 1;
        public static final int BY_MODEL = 2;
        public static final int BY_MAKE = 3;
        public static final int BY_YEAR = 0;

        private boolean mDescending;
        private int mField;

        public Sorter(boolean descending, int sortField) {
            mDescending = descending;
            mField = sortField;
        }

        public int compare(AutoListing object1, AutoListing object2) {
            int result = 0;
            switch (mField) {

            case BY_PRICE:
                // Float.compare gives a total order, including NaN, which a plain less-than test
                // would not.
                result = Float.compare(object1.price, object2.price);
                break;
            case BY_YEAR:
                // Years are compared as strings, so the order is lexicographic: "999" sorts after
                // "2010". A null modelYear on the left throws NullPointerException.
                result = object1.modelYear.compareTo(object2.modelYear);
                break;
            case BY_MODEL:
                result = object1.model.compareTo(object2.model);
                break;
            case BY_MAKE:
                result = object1.make.compareTo(object2.make);
                break;
            }

            // Flipping the sign reverses the order and keeps equal pairs at 0.
            if (mDescending)
                result = -result;

            return result;

        }

    }

    public static class Feature {
        int keyId;
        String label;
        String value;
    }

    // CONSTANTS for XML keys
    public static final String KEY_ROOT = "c2ald";

    public static final String KEY_LISTING = "vcdal";

    public static final String KEY_ID = "aid";

    public static final String KEY_DEALER_ID = "did";

    public static final String KEY_TYPE = "vt";

    public static final String KEY_TYPE_CODE = "vtc";

    public static final String KEY_MILAGE = "mil";

    public static final String KEY_VIN = "vin";

    public static final String KEY_MAKE = "mak";

    public static final String KEY_MODEL = "mod";

    public static final String KEY_YEAR = "my";

    public static final String KEY_EXT_COLOR = "ec";

    public static final String KEY_PRICE = "lc";

    public static final String KEY_STOCK = "sn";

    public static final String KEY_THUMB_URL = "ol";

    public static final String KEY_IMAGES = "ic";

    public static final String KEY_IMAGE_TAG = "vcdali";

    public static final String KEY_IMAGE_URL = "loc";

    public static final String KEY_FEATURE_TAG = "vcdalv";

    public static final String KEY_FEATURE_ID = "kid";

    public static final String KEY_FEATURE_VALUE = "v";

    public static final String KEY_FEATURE_DESC = "d";

    public String extColor;

    public ArrayList<Feature> features;

    /** Miles driven */
    public long mileage;

    public String model; // eg Cavalier

    public String modelYear;

    /** Number of photos for this listing */
    public int nImages;

    /** The thumbnail image for this listing */
    public Bitmap thumbNail;

    /** the url of the thumbnail for this listing */
    public String thumbUrl;

    /** Full-size photos of this particular listing */
    public Bitmap[] photos;

    /** The urls of the full-size photos */
    public ArrayList<String> photoUrls;

    /** Asking price */
    public float price;

    /** The dealers ID for this listing */
    public int dealerId;

    /** The specific listing ID */
    public int id;

    /** The make of the car. eg Chevy */
    public String make;

    /** The dealer's stock number for this vehicle */
    public String stockNumber;

    /** The VIN for this listing */
    public String vin;

    public String vehicleType;

    public String vehicleTypeCode;

    /**
     * Starts with empty photo and feature collections so callers can add to them without null
     * checks. The Parcel constructor does not run this, so a parceled listing has null photos,
     * photoUrls and features.
     */
    public AutoListing() {
        thumbNail = null;
        photos = new Bitmap[0];
        photoUrls = new ArrayList<String>();
        features = new ArrayList<Feature>();
    }

    /**
     * Two listings are equal when they are of the same class and share an id, whatever their other
     * fields hold. result stays true unless one of the checks fails.
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = true;
        if (this == obj) {
            result = true;
        } else if (obj == null) {
            result = false;
        } else if (getClass() != obj.getClass()) {
            result = false;
        } else {
            AutoListing other = (AutoListing) obj;
            if (id != other.id) {
                result = false;
            }
        }

        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding or moving a field in
     * one method without the other shifts every later read onto the wrong value.
     */
    public AutoListing(Parcel source) {

        id = source.readInt();
        dealerId = source.readInt();
        thumbUrl = source.readString();
        nImages = source.readInt();
        mileage = source.readLong();
        vin = source.readString();
        stockNumber = source.readString();
        vehicleType = source.readString();
        vehicleTypeCode = source.readString();
        make = source.readString();
        model = source.readString();
        modelYear = source.readString();
        extColor = source.readString();
        price = source.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Only these scalar fields travel. Thumbnail, photos, photo URLs and features are left
        // behind.
        dest.writeInt(id);
        dest.writeInt(dealerId);
        dest.writeString(thumbUrl);
        dest.writeInt(nImages);
        dest.writeLong(mileage);
        dest.writeString(vin);
        dest.writeString(stockNumber);
        dest.writeString(vehicleType);
        dest.writeString(vehicleTypeCode);
        dest.writeString(make);
        dest.writeString(model);
        dest.writeString(modelYear);
        dest.writeString(extColor);
        dest.writeFloat(price);
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild listings from a Parcel,
     * including arrays of them.
     */
    public static final Parcelable.Creator<AutoListing> CREATOR = new Creator<AutoListing>() {

        @Override
        public AutoListing createFromParcel(Parcel source) {
            return new AutoListing(source);
        }

        @Override
        public AutoListing[] newArray(int size) {
            return new AutoListing[size];
        }

    };

}
