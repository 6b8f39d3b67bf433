/*
 * Stand-in for Google Maps Android API v2 (a renderer and a Google service, not rebuilt here):
 * only the members the app calls. A camera move: the bounds to fit and the padding.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    final LatLngBounds bounds;
    final int padding;

    CameraUpdate(LatLngBounds bounds, int padding) {
        this.bounds = bounds;
        this.padding = padding;
    }
}
