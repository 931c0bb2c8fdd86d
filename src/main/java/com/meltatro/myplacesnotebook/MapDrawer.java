package com.meltatro.myplacesnotebook;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.location.Location;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.meltatro.myplacesnotebook.enums.CameraUpdateType;
import com.meltatro.myplacesnotebook.util.DistanceFormat;

import io.github.axxiss.places.model.Place;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Helper class to construct marker and draw them on a GoogleMap
 */
public final class MapDrawer {

    List<Place> mPlacesList = null;
    Location mCurrentLocation = null;
    GoogleMap mGoogleMap;
	/** This map associates a Place with the Marker associated to it when displayed on the map */
    Map<Marker, Place> mMarkerMap = null;
	MapListActivity mActivity;
    /** Shared preferences that keep the units setting */
    SharedPreferences mSharedPrefs = null;

	public MapDrawer(MapListActivity activity, GoogleMap googleMap) {
		this.mActivity = activity;
		this.mGoogleMap = googleMap;
		mGoogleMap.setOnInfoWindowClickListener(new CustomOnInfoWindowClickListener());

	    mPlacesList = new ArrayList<Place>();
        mMarkerMap = new LinkedHashMap<Marker, Place>();
	    mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
	}

	/**************************************
    * Populate the map
    **************************************/
    public final void drawPlaces(List<Place> places, Location currentLocation, final CameraUpdateType requestedAnimation) {

        // Set instance variables
        mPlacesList = places;
        mCurrentLocation = currentLocation;
        // Markers from the previous draw are dropped, so lookups only ever see markers that are
        // currently on the map.
        mMarkerMap.clear();

    	// Draw the map
		mGoogleMap.clear();
		if (mGoogleMap != null && mPlacesList != null) {
	            final LatLngBounds.Builder builder = new LatLngBounds.Builder();
	            LatLng latLng;
		    // Add a marker for each coordinate and compute the lat/lng bounds
	            for (Place place : mPlacesList) {
	            	latLng = new LatLng(place.geometry.location.lat, place.geometry.location.lng);
	            	Marker marker = mGoogleMap.addMarker(new MarkerOptions().position(latLng)
				.title(place.name).
				snippet(place.vicinity).
				alpha(0.8f).
				icon(BitmapDescriptorFactory.defaultMarker(24)));
                    // Statuses other than these three keep the icon set in the MarkerOptions
                    // above.
                    switch(place.getLikeStatus()) {
                        case LIKED:
                            marker.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
                            break;
                        case DISLIKED:
                            marker.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
                            break;
                        case FORLATER:
                            marker.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW));
                            break;
                    }
	            	mMarkerMap.put(marker, place);
	            	builder.include(latLng);
	            }
            // If at least one place has been returned, we can zoom in an appropriate level for that area.
            if( ! mPlacesList.isEmpty()) {
            	final MapFragment mapFragment =
            		(MapFragment) mActivity.getFragmentManager().findFragmentById(R.id.map_fragment);
            	final View mapView = mapFragment.getView();
            	// The camera fit waits for the next global layout, so it runs once the map view
            	// has been measured.
            	if (mapView.getViewTreeObserver().isAlive()) {
            		mapView.getViewTreeObserver().addOnGlobalLayoutListener(
            			new ViewTreeObserver.OnGlobalLayoutListener() {
            				/** Fits the camera to the markers once the map view has been laid out */
            				@Override
            				public void onGlobalLayout() {
            					// Clean up
            					mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

            					// Compute bounds
            					LatLngBounds bounds = builder.build();
            					// If we have only one place, its bounds will be a point and it won't be possible to zoom
            					// If this is the case, we artificially create a square around the point
            					LatLng southwest = bounds.southwest;
            					LatLng northeast = bounds.northeast;
            					double latDif = Math.abs(southwest.latitude - northeast.latitude);
            					double lngDif = Math.abs(southwest.longitude - northeast.longitude);
            					// 2*0.0005 is a latitude difference of 110m
            					if(latDif < 0.0005) {
            						// When the latitude span is under 0.0005 degrees, both edges
            						// are pushed out by (0.0005 - latDif/2), so the span becomes
            						// exactly 0.001. For example, a span of 0.0002 gets 0.0004
            						// added on each side.
            						southwest = new LatLng(southwest.latitude - (0.0005-(latDif/2)), southwest.longitude);
            						northeast = new LatLng(northeast.latitude + (0.0005-(latDif/2)), northeast.longitude);
            						bounds = new LatLngBounds(southwest, northeast);
            					}
            					else if(lngDif < 0.0005) {
            						southwest = new LatLng(southwest.latitude, southwest.longitude - (0.0005-(lngDif/2)));
                                    northeast = new LatLng(northeast.latitude, northeast.longitude + (0.0005-(lngDif/2)));
                                    bounds = new LatLngBounds(southwest, northeast);
            					}
            					// A null requestedAnimation matches none of these branches, so
            					// neither the camera nor the markers move.
            					if(CameraUpdateType.ANIMATE.equals(requestedAnimation)) {
            						CameraUpdate update = CameraUpdateFactory.newLatLngBounds(bounds, 0);
									// Overlap offsets are in screen pixels, so they are applied
									// only after the animation ends. A cancelled animation leaves
									// the markers unshifted.
									mapFragment.getMap().animateCamera(update, new CustomCancelableCallback());
            					}
            					else if(CameraUpdateType.MOVE.equals(requestedAnimation)) {
            						CameraUpdate update = CameraUpdateFactory.newLatLngBounds(bounds, 0);
									mapFragment.getMap().moveCamera(update);
            						offsetOverlappingMarkers();
            					}
            					else if(CameraUpdateType.DONT_MOVE.equals(requestedAnimation)) {
            						offsetOverlappingMarkers();
            					}
            				}
            			});
            	}
            }
		}

	    // Set an InfoWindowAdapter for our map, so that we have a custom info description
        mGoogleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
    	
    	/** We only use the inflater once */
    	LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(
    			Context.LAYOUT_INFLATER_SERVICE);
    	/** Keeps a reference to the info window layout */
    	View contentView = null;

    	/**
    	 * Defines the contents of the info window.
    	 * - place name
    	 * - vicinity or address
    	 * - distance (if current location is defined)
    	 * - comment (if any)
    	 */
    	@Override
    	public View getInfoContents(Marker marker) {

    		// The view is inflated once and reused for every marker, so each field must be set
    		// again on every call.
    		if(contentView == null) {
    			contentView = inflater.inflate(R.layout.infowindowlayout, null);
    		}

    		TextView placeNameView = (TextView) contentView.findViewById(R.id.infowindow_place_name);
		TextView vicinityOrAddressView = (TextView) contentView.findViewById(R.id.infowindow_vicinity_or_address);
		TextView distanceView = (TextView) contentView.findViewById(R.id.infowindow_distance);
		TextView commentView = (TextView) contentView.findViewById(R.id.infowindow_comment);

    		Place place = mMarkerMap.get(marker);
    		Location placeLocation = new Location("");
    		placeLocation.setLatitude(place.geometry.location.lat);
    		placeLocation.setLongitude(place.geometry.location.lng);

    		placeNameView.setText(place.name);
    		// Places without a vicinity fall back to the formatted address.
    		vicinityOrAddressView.setText((place.vicinity != null ?
    				place.vicinity : place.formatted_address));

        	//  If current location is known, display the distance in the preferred units
    		if(mCurrentLocation != null) {
            	StringBuilder strBuilder = new StringBuilder("");
            	// If the preference was never set, distances are shown in kilometers.
            	boolean areMetricUnits = mSharedPrefs.getBoolean("metric_units", true);
            	// distanceTo returns meters. For example, 2500 m becomes 2.5 km or about 1.55 mi.
            	double distance = mCurrentLocation.distanceTo(placeLocation) * 
            			(areMetricUnits ? 0.001 : 0.000621371);
 	           strBuilder.append(DistanceFormat.format(distance));
 	           strBuilder.append(" ").append(mActivity.getString(areMetricUnits ?
	        		   R.string.app_km : R.string.app_mi ));
 	          distanceView.setText(strBuilder.toString());
    		}

		// A comment that is empty or only whitespace is hidden. Both branches set the visibility
		// because the view is reused.
		if (place.comment == null || place.comment.trim().isEmpty()) {
		    commentView.setVisibility(View.GONE);
		} else {
		    commentView.setText("\"" + place.comment + "\"");
		    commentView.setVisibility(View.VISIBLE);
		}

		return contentView;
    	}

	/** Returning null keeps the default window frame, filled by getInfoContents */
	@Override
	public View getInfoWindow(Marker marker) {
	    return null;
	}
    });

}
	
    /**************************************
     * Update the marker if they overlap
     **************************************/
     protected final void offsetOverlappingMarkers() {

 	Projection proj = mGoogleMap.getProjection();
 	// The LinkedHashMap keeps markers in place-list order, so the earlier marker stays put and the
 	// later one moves.
 	List<Marker> allMarkers = new ArrayList<Marker>(mMarkerMap.keySet());

 	for(int i = 0; i < allMarkers.size(); i++) {
 	    Marker marker1 = allMarkers.get(i);
 	    Point point1 = proj.toScreenLocation(marker1.getPosition());
 	    for(int j = i+1; j < allMarkers.size(); j++) {
 		Marker marker2 = allMarkers.get(j);
 		Point point2 = proj.toScreenLocation(marker2.getPosition());
 		// Two markers count as overlapping only when both their x and y screen distances are under
 		// the offset. With an offset of 20 px, markers 15 px apart horizontally and 30 px apart
 		// vertically are left alone.
 		if(	Math.abs(point1.x - point2.x) < Math.round(mActivity.getResources().getDimension(R.dimen.marker_offset)) &&
 			Math.abs(point1.y - point2.y) < Math.round(mActivity.getResources().getDimension(R.dimen.marker_offset))) {
 		    // Set new position to marker 2
 		    point2.set(point2.x + Math.round(mActivity.getResources().getDimension(R.dimen.marker_offset)),
 			       point2.y - Math.round(mActivity.getResources().getDimension(R.dimen.marker_offset)));
 		    marker2.setPosition(proj.fromScreenLocation(point2));
 		}
 	    } 
 	}
    }
     
     /** Offsets overlapping markers once the camera animation finishes (nothing is done on animation cancel) */
     private final class CustomCancelableCallback implements GoogleMap.CancelableCallback {
    
    	 @Override
    	 public final void onFinish() {
    		 offsetOverlappingMarkers();	 
    	 }

    	 @Override
    	 public final void onCancel() {
    	 }
     }

    /** Action to perform if one of the info windows show on the map is clicked */
    private final class CustomOnInfoWindowClickListener implements GoogleMap.OnInfoWindowClickListener {

        /** Starts the details activity for the corresponding place */
        @Override
        public final void onInfoWindowClick(Marker marker) {
            // Displays the details activity for the selected place to the user.
            Intent placeDetailsIntent = new Intent(mActivity, PlaceDetailsActivity.class);
            placeDetailsIntent.putExtra("place", mMarkerMap.get(marker));
            mActivity.startActivityForResult(placeDetailsIntent, 1);
        }
    }
}
