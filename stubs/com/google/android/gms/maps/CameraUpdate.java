/*
 * Stand-in for the Play services map's CameraUpdate: a camera move, applied by the stand-in
 * GoogleMap. A null zoom keeps the current one; bounds are fitted to the map's view,
 * less the padding on each side.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    /**
     * The move is kept as plain fields, whereas the Play services class is opaque.
     */
    final LatLng mTarget;
    final Float mZoom;
    final LatLngBounds mBounds;
    final int mPadding;

    CameraUpdate(LatLng target, Float zoom, LatLngBounds bounds, int padding) {
        mTarget = target;
        mZoom = zoom;
        mBounds = bounds;
        mPadding = padding;
    }
}
