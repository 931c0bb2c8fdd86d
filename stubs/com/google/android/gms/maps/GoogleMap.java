/*
 * Stand-in for the Play services GoogleMap. It draws no map: it keeps its camera and markers,
 * applies camera updates at once (telling the change listener, then the callback's onFinish),
 * and shows a marker's info window, from the InfoWindowAdapter, in the map fragment's view,
 * where a tap on it calls the OnInfoWindowClickListener.
 */
package com.google.android.gms.maps;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    private static final float MIN_ZOOM = 2.0F;
    private static final float MAX_ZOOM = 21.0F;

    private final MapFragment mFragment;
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private OnCameraChangeListener mCameraChangeListener;
    private InfoWindowAdapter mInfoWindowAdapter;
    private OnInfoWindowClickListener mInfoWindowClickListener;
    private Marker mInfoWindowMarker;
    private View mInfoWindow;
    private int mPaddingX;
    private int mPaddingY;
    private boolean mMyLocationEnabled;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    GoogleMap(MapFragment fragment) {
        mFragment = fragment;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mCameraChangeListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public void moveCamera(CameraUpdate update) {
        animateCamera(update, 0, null);
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, 0, null);
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        animateCamera(update, 0, callback);
    }

    /**
     * durationMs is ignored: the camera jumps at once and onFinish runs before this returns,
     * unlike Play services, which animates over the duration and calls onFinish when the animation
     * ends; onCancel is never called here.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        if (update.mBounds != null) {
            mCamera = fit(update.mBounds, update.mPadding);
        } else {
            mCamera = new CameraPosition(update.mTarget, update.mZoom != null ? update.mZoom : mCamera.zoom);
        }
        if (mCameraChangeListener != null) {
            mCameraChangeListener.onCameraChange(mCamera);
        }
        if (callback != null) {
            callback.onFinish();
        }
    }

    /**
     * The bounds' centre, at the largest zoom at which they fit the view less the map's padding
     * and the given padding on each side.
     */
    private CameraPosition fit(LatLngBounds bounds, int padding) {
        double south = Projection.mercatorY(bounds.southwest.latitude);
        double north = Projection.mercatorY(bounds.northeast.latitude);
        LatLng centre = new LatLng(Projection.latitude((south + north) / 2),
                (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
        // Spans in pixels of the 256-pixel world at zoom 0.
        double spanX = Math.max(Math.abs(bounds.northeast.longitude - bounds.southwest.longitude) / 360 * 256, 1e-9);
        double spanY = Math.max(Math.abs(south - north) * 256, 1e-9);
        double zoom = Math.min(Math.log(Math.max(1, width() - mPaddingX - 2 * padding) / spanX),
                Math.log(Math.max(1, height() - mPaddingY - 2 * padding) / spanY)) / Math.log(2);
        return new CameraPosition(centre, (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)));
    }

    private int width() {
        View view = mFragment.getView();
        return view == null ? 0 : view.getWidth();
    }

    private int height() {
        View view = mFragment.getView();
        return view == null ? 0 : view.getHeight();
    }

    public void clear() {
        showInfoWindow(null);
        mMarkers.clear();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        mMarkers.add(marker);
        return marker;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mInfoWindowClickListener = listener;
    }

    /** Shows the marker's info window, closing any other; null closes it. Used by Marker. */
    public void showInfoWindow(final Marker marker) {
        if (mInfoWindow != null && mInfoWindow.getParent() != null) {
            ((ViewGroup) mInfoWindow.getParent()).removeView(mInfoWindow);
        }
        mInfoWindowMarker = marker;
        mInfoWindow = null;
        // With no adapter, or when both adapter methods give null, no window is shown, unlike Play
        // services, which then draws its default window with the marker's title and snippet.
        if (marker == null || mInfoWindowAdapter == null) {
            return;
        }
        View window = mInfoWindowAdapter.getInfoWindow(marker);
        mInfoWindow = window != null ? window : mInfoWindowAdapter.getInfoContents(marker);
        ViewGroup host = (ViewGroup) mFragment.getView();
        if (mInfoWindow != null && host != null) {
            if (mInfoWindow.getParent() != null) {
                ((ViewGroup) mInfoWindow.getParent()).removeView(mInfoWindow);
            }
            // The live view is added, so its child views take touches, unlike Play services, which
            // draws the window as a still image and reports only taps on the whole window.
            host.addView(mInfoWindow);
            mInfoWindow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mInfoWindowClickListener != null) {
                        mInfoWindowClickListener.onInfoWindowClick(marker);
                    }
                }
            });
        }
    }

    /** Used by Marker. */
    public boolean isInfoWindowShown(Marker marker) {
        return marker != null && marker == mInfoWindowMarker;
    }

    public Projection getProjection() {
        return new Projection(mCamera.target, mCamera.zoom, width(), height());
    }

    public void setPadding(int left, int top, int right, int bottom) {
        mPaddingX = left + right;
        mPaddingY = top + bottom;
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }
}
