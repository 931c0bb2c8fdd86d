/*
 * Stand-in for the Play services map's BitmapDescriptor: a marker icon, here only its hue.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final float mHue;

    BitmapDescriptor(float hue) {
        mHue = hue;
    }
}
