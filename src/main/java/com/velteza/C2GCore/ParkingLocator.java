/*
 * Shows a map screen where the user can mark the device's current position as the parked car's
 * spot and attach a text note. The position is saved as integer microdegrees in a private
 * preferences file, along with the note, and is redrawn as the map's only marker each time the
 * screen is shown. The map fragment is created on the first show. After its view is first laid
 * out, the camera is fitted once around the device and the car. Clicks on the header and buttons
 * are routed by view id to dialogs or to other modes by name, and Back returns to the "tools"
 * mode.
 */
package com.velteza.C2GCore;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Mode for the parking screen; it is also its own click listener for every button that load wires
 * up.
 */
public class ParkingLocator extends Mode implements OnClickListener {

    /**
     * Name of the private preferences file; the three keys below are the entries kept in it.
     */
    private static final String PREFS_PARKING_LOCATION = "parking_location";
    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_LONGITUDE = "longitude";
    private static final String KEY_INFO = "info";
    /**
     * Null until show attaches a map fragment whose getMap returns a map.
     */
    private GoogleMap mMap;
    private TextView mInfo;
    private Button mInfoBtn;
    /**
     * Panel holding the note text and its add/edit button; addParkingOverlay makes it visible once
     * a car marker is drawn.
     */
    private ViewGroup mInfoLayout;
    private SharedPreferences mPrefs;

    /**
     * Uses the built-in parking_locator layout and puts the given drawable behind it.
     */
    public ParkingLocator(Host host, Drawable background, String label) {
        super(host, label, R.layout.parking_locator);
        getView().setBackgroundDrawable(background);
    }

    /**
     * For a caller-chosen layout, which must still contain every view id that load looks up.
     */
    public ParkingLocator(Host host, String label, int layout) {
        super(host, label, layout);
    }

    @Override
    public void load() {
        // Prefs are opened before anything else because updateNoteViews, called below, reads the
        // note from them.
        mPrefs =
            getContext().getSharedPreferences(PREFS_PARKING_LOCATION, Context.MODE_PRIVATE);
        View v = getView();

        mInfoLayout = (ViewGroup) v.findViewById(R.id.info_layout);
        mInfo = (TextView) mInfoLayout.findViewById(R.id.info);
        mInfoBtn = (Button) mInfoLayout.findViewById(R.id.btn_info_action);
        mInfoBtn.setOnClickListener(this);
        // Runs only after mInfo and mInfoBtn are found, since it writes to both.
        updateNoteViews();

        // All four share onClick, which tells them apart by view id.
        v.findViewById(R.id.btn_parking_mark).setOnClickListener(this);
        v.findViewById(R.id.btn_parking_find).setOnClickListener(this);
        v.findViewById(R.id.btn_parking_help).setOnClickListener(this);
        v.findViewById(R.id.header).setOnClickListener(this);
    }

    @Override
    public void hide() {
        super.hide();
        // Turns the my-location layer off while the screen is hidden; show turns it back on.
        mMap.setMyLocationEnabled(false);
    }

    @Override
    public void show(Bundle args) {
        super.show(args);
        // On the first show, or after an earlier getMap returned null, a new map fragment is put
        // into map_frame.
        if (null == mMap) {
            SupportMapFragment mapFragment = SupportMapFragment.newInstance();
            getContext().getSupportFragmentManager().beginTransaction()
                .replace(R.id.map_frame, mapFragment).commit();
            // The map exists only once the fragment's view is made, so the commit is run now.
            getContext().getSupportFragmentManager().executePendingTransactions();
            // getMap may return null. In that case setup is skipped and mMap stays null, so the
            // next show builds a fresh fragment and tries again.
            mMap = mapFragment.getMap();
            if (null != mMap) {
                setUpMap();
            }
        } else {
            mMap.setMyLocationEnabled(true);
        }
        // The saved marker is redrawn on every show. addParkingOverlay clears the map first, so
        // repeated shows leave one marker.
        LatLng savedCar = getSavedParkingLocation();
        if (null != savedCar) {
            addParkingOverlay(savedCar);
        }

    }

    /**
     * Enables the blue location dot and its button. Centering waits for the first global layout of
     * the map view, because a bounds-based camera move needs the view's size.
     */
    public void setUpMap() {
        mMap.setMyLocationEnabled(true);
        UiSettings ui = mMap.getUiSettings();
        ui.setMyLocationButtonEnabled(true);

        final SupportMapFragment mapFragment = (SupportMapFragment)
            getContext().getSupportFragmentManager().findFragmentById(R.id.map_frame);
        final View mapView = mapFragment.getView();
        // If the observer is no longer alive, no listener is added and the map is not centered
        // automatically.
        if (mapView.getViewTreeObserver().isAlive()) {
            mapView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressLint("NewApi")
                    // We check which build version we are using.
                    @Override
                    public void onGlobalLayout() {
                        centerMap();
                        // The listener removes itself after one call, so centering happens only
                        // once. The older method name is used below Jelly Bean.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                }
            );
        }
    }

    /**
     * Fits the camera around whichever of the device fix and the saved car spot exist. With just
     * one of them, the bounds shrink to that single point.
     */
    public void centerMap() {
        Location fix = mMap.getMyLocation();
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        // Tracks whether any point was added, because build() on an empty LatLngBounds.Builder
        // throws; with no points the camera stays where it is.
        boolean hasFix = false;
        if (null != fix) {
            hasFix = true;
            bounds.include(new LatLng(fix.getLatitude(), fix.getLongitude()));
        }
        LatLng car = getSavedParkingLocation();
        if (null != car) {
            hasFix = true;
            bounds.include(car);
        }
        if (hasFix) {
            // 50 is the padding in pixels between the bounds and the map edges.
            mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 50));
        }
    }

    public void addParkingOverlay(LatLng fix) {
        // Clearing first keeps the car as the only marker on the map.
        mMap.clear();
        mMap.addMarker(new MarkerOptions()
            .position(fix)
            .title(getContext().getString(R.string.parking_loc_overlay_label)));
        mInfoLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing until the map has a location fix. The marker is drawn before the save, and the
     * result of the save is not checked.
     */
    public void setParkingLocation() {
        Location fix = mMap.getMyLocation();
        if (null != fix) {
            addParkingOverlay(new LatLng(fix.getLatitude(), fix.getLongitude()));
            saveParkingLocation(fix);
        }
    }

    /**
     * Scales degrees to integer microdegrees, rounding, e.g. 37.4219999 gives 37422000. Any
     * latitude or longitude (at most ±180,000,000) fits in an int.
     */
    private static int positionToE6(double position) {
        return (int) Math.round(position * 1e6);
    }

    private boolean saveParkingLocation(Location fix) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putInt(KEY_LATITUDE, positionToE6(fix.getLatitude()));
        editor.putInt(KEY_LONGITUDE, positionToE6(fix.getLongitude()));
        // commit writes synchronously and returns false if the write fails.
        return editor.commit();
    }

    private LatLng getSavedParkingLocation() {
        int lat = mPrefs.getInt(KEY_LATITUDE, 0);
        int lon = mPrefs.getInt(KEY_LONGITUDE, 0);
        // A stored 0 in either coordinate, including a missing key, counts as no saved spot, so
        // the result is null. For example, latitude 0 with longitude 12000000 returns null.
        if (0 != lat && 0 != lon) {
            // Converts back to degrees, e.g. 37422000 gives 37.422.
            return new LatLng(lat / 1e6, lon / 1e6);
        }
        return null;
    }

    public void saveParkingInfo(String info) {
        // The views are refreshed only when the write succeeds.
        if (mPrefs.edit().putString(KEY_INFO, info).commit()) {
            updateNoteViews();
        }
    }

    public String getSavedParkingInfo() {
        // Null when no note has been saved.
        return mPrefs.getString(KEY_INFO, null);
    }

    public void updateNoteViews() {
        String note = getSavedParkingInfo();
        mInfo.setText(note);
        // Null and "" both count as no note, and the button then reads "add" instead of "edit".
        if (!TextUtils.isEmpty(note)) {
            mInfoBtn.setText(getContext().getString(R.string.parking_loc_btn_edit_note));
        } else {
             mInfoBtn.setText(getContext().getString(R.string.parking_loc_btn_add_note));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            // Back always leaves for the "tools" mode. Other keys return false and are left to the
            // caller.
            case KeyEvent.KEYCODE_BACK:
                getHost().setCurrentMode("tools", null);
                handled = true;
                break;
        }
        return handled;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.header) {
            getHost().setCurrentMode("contact", null);
        } else if (v.getId() == R.id.btn_parking_mark) {
            // Marking a new spot first asks for confirmation in a dialog that the activity shows.
            showDialog(MainActivity.CONFIRM_NEW_PARKING_LOCATION_DIALOG_ID);
        } else if (v.getId() == R.id.btn_parking_find) {
            // Find only re-centers the camera; it does not reload the saved spot.
            centerMap();
        } else if (v.getId() == R.id.btn_parking_help) {
            Bundle args = new Bundle();
            // The help mode receives a "history" entry naming parking_locator.
            args.putString("history", "parking_locator");
            getHost().setCurrentMode("parking_locator_help", args);
        } else if (v.getId() == R.id.btn_info_action) {
            showDialog(MainActivity.EDIT_PARKING_NOTATION_DIALOG_ID);
        }
    }
}
