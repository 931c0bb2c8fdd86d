/*
 * Stand-in for the Play services map's Projection: Web Mercator pixels of a 256 x 2^zoom world,
 * relative to the centre of the map's view.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    private final double mWorldSize;
    private final double mCentreX;
    private final double mCentreY;
    private final int mWidth;
    private final int mHeight;

    Projection(LatLng target, float zoom, int width, int height) {
        mWorldSize = 256 * Math.pow(2, zoom);
        mCentreX = x(target.longitude);
        mCentreY = y(target.latitude);
        mWidth = width;
        mHeight = height;
    }

    /** The world's x pixel of a longitude. */
    private double x(double longitude) {
        return (longitude + 180) / 360 * mWorldSize;
    }

    /** The world's y pixel of a latitude, 0 at the top. */
    private double y(double latitude) {
        return mercatorY(latitude) * mWorldSize;
    }

    /** The world's y of a latitude, from 0 at the top to 1 at the bottom. */
    static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    /** The latitude of a world's y from 0 at the top to 1 at the bottom: mercatorY undone. */
    static double latitude(double mercatorY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * mercatorY))));
    }

    /**
     * Padding is ignored and the target always lands at the view's centre, unlike Play services,
     * where map padding moves the target to the centre of the padded area.
     */
    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round(x(location.longitude) - mCentreX + mWidth / 2.0),
                (int) Math.round(y(location.latitude) - mCentreY + mHeight / 2.0));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = point.x - mWidth / 2.0 + mCentreX;
        double y = point.y - mHeight / 2.0 + mCentreY;
        return new LatLng(latitude(y / mWorldSize), x / mWorldSize * 360 - 180);
    }
}
