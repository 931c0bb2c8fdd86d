/*
 * Stand-in for the Play services map's UiSettings: the map's own controls, which it does not
 * draw.
 */
package com.google.android.gms.maps;

public final class UiSettings {
    boolean mMyLocationButtonEnabled = true;

    public void setMyLocationButtonEnabled(boolean enabled) {
        mMyLocationButtonEnabled = enabled;
    }
}
