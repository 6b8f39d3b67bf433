/*
 * Stand-in for Google Maps Android API v2 (a renderer and a Google service, not rebuilt here):
 * only the members the app calls. It draws no map; it hands the app a GoogleMap that keeps what is set on it.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
    private GoogleMap mMap;

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMap = new GoogleMap(getActivity());
        return new FrameLayout(getActivity());
    }

    /** The map, once the fragment's view exists; null before. */
    public GoogleMap getMap() {
        return mMap;
    }
}
