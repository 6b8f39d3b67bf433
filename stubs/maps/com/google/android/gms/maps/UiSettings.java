/*
 * Stand-in for Google Maps Android API v2 (a renderer and a Google service, not rebuilt here):
 * only the members the app calls.
 */
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean mMyLocationButtonEnabled;

    /**
     * The flag is only stored, whereas the real setting shows or hides the my-location button.
     */
    public void setMyLocationButtonEnabled(boolean enabled) {
        mMyLocationButtonEnabled = enabled;
    }
}
