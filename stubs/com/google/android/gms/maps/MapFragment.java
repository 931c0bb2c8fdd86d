/*
 * Stand-in for the Play services MapFragment: a fragment whose empty view hosts the stand-in
 * GoogleMap, which draws nothing but the info window that it shows.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapFragment extends Fragment {
    private GoogleMap mMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    public GoogleMap getMap() {
        if (mMap == null && getView() != null) {
            mMap = new GoogleMap(this);
        }
        return mMap;
    }
}
