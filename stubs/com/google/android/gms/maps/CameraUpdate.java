/*
 * Stand-in for the Play services map's CameraUpdate: a camera move, applied by the stand-in
 * GoogleMap. A null zoom keeps the current one; bounds are fitted to the map's view.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    final LatLng mTarget;
    final Float mZoom;
    final LatLngBounds mBounds;

    CameraUpdate(LatLng target, Float zoom, LatLngBounds bounds) {
        mTarget = target;
        mZoom = zoom;
        mBounds = bounds;
    }
}
