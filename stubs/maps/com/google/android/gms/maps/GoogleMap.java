/*
 * Stand-in for Google Maps Android API v2 (a renderer and a Google service, not rebuilt here):
 * only the members the app calls. It keeps the markers and the camera the app sets; while
 * my-location is on, the location is the device's last known one from LocationManager.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private final Context mContext;
    private final UiSettings mUiSettings = new UiSettings();
    private final List<MarkerOptions> mMarkers = new ArrayList<MarkerOptions>();
    private boolean mMyLocationEnabled;
    private CameraUpdate mCamera;

    GoogleMap(Context context) {
        mContext = context;
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public Location getMyLocation() {
        if (!mMyLocationEnabled) return null;
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : lm.getAllProviders()) {
            Location l = lm.getLastKnownLocation(provider);
            if (l != null && (newest == null || l.getTime() > newest.getTime())) newest = l;
        }
        return newest;
    }

    /**
     * The update is stored at once, whereas the real map moves the camera in an animation.
     */
    public void animateCamera(CameraUpdate update) {
        mCamera = update;
    }

    public void clear() {
        mMarkers.clear();
    }

    /**
     * This returns nothing, whereas the real GoogleMap.addMarker returns the Marker it added.
     */
    public void addMarker(MarkerOptions options) {
        mMarkers.add(options);
    }

    /** The markers on the map, for a reader of the stand-in. */
    public List<MarkerOptions> getMarkers() {
        return mMarkers;
    }

    /** The bounds the camera was last fitted to, or null. */
    public LatLngBounds getCameraBounds() {
        return (mCamera == null) ? null : mCamera.bounds;
    }
}
