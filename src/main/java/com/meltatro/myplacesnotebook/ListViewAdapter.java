/*
 * Binds each Place of a list to a recycled row view: its name, its vicinity or address, and a
 * distance from mCurrentLocation in the unit the metric_units preference picks. The row also shows
 * the like status, a quoted comment, and a progress bar while the place's id is in
 * mCurrentlyRefreshingPlaces. Both fields are read on every getView, so a change to either shows
 * once the list redraws its rows.
 */
package com.meltatro.myplacesnotebook;

import android.content.Context;
import android.location.Location;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meltatro.myplacesnotebook.util.DistanceFormat;

import io.github.axxiss.places.model.Place;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One row per place of the activity's list, in list order, so a row's position is also its
 * marker's position in the MapDrawer.
 */
public class ListViewAdapter extends BaseAdapter {

	private final Context mContext;
	/**
	 * Kept by reference, so changes to the caller's list show once the list view refreshes.
	 */
	private final List<Place> mPlacesList;
	/** Distances are shown only while this is known */
	Location mCurrentLocation;
	/** Ids of the places whose details are being refreshed; their rows show a progress bar */
	Set<String> mCurrentlyRefreshingPlaces = new HashSet<String>();

	public ListViewAdapter(Context context, List<Place> placesList, Location currentLocation) {
		mContext = context;
		mPlacesList = placesList;
		mCurrentLocation = currentLocation;
	}

	@Override
	public int getCount() {
		return mPlacesList.size();
	}

	@Override
	public Place getItem(int position) {
		return mPlacesList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so every field below is set or hidden on both branches; skipping one
		// would leave an earlier place's value showing.
		View row = convertView != null ? convertView : LayoutInflater.from(mContext)
				.inflate(R.layout.listview_row, parent, false);
		Place place = getItem(position);

		((TextView) row.findViewById(R.id.row_place_name)).setText(place.name);
		((TextView) row.findViewById(R.id.row_vicinity_or_address)).setText(
				place.vicinity != null ? place.vicinity : place.formatted_address);

		TextView distanceView = (TextView) row.findViewById(R.id.row_distance);
		if (mCurrentLocation != null) {
			Location placeLocation = new Location("");
			placeLocation.setLatitude(place.geometry.location.lat);
			placeLocation.setLongitude(place.geometry.location.lng);
			// The same units and rounding as the map's info window.
			boolean areMetricUnits = PreferenceManager.getDefaultSharedPreferences(mContext)
					.getBoolean("metric_units", true);
			// distanceTo gives metres; 0.001 turns them into kilometres and 0.000621371 into
			// miles, e.g. 27 m shows as "0.03 km" and 1500 m as "0.93 mi".
			double distance = mCurrentLocation.distanceTo(placeLocation)
					* (areMetricUnits ? 0.001 : 0.000621371);
			distanceView.setText(DistanceFormat.format(distance) + " "
					+ mContext.getString(areMetricUnits ? R.string.app_km : R.string.app_mi));
			distanceView.setVisibility(View.VISIBLE);
		} else {
			distanceView.setVisibility(View.GONE);
		}

		TextView likeStatusView = (TextView) row.findViewById(R.id.row_like_status);
		switch (place.getLikeStatus()) {
			case LIKED:
				likeStatusView.setText(R.string.activity_place_details_liked);
				break;
			case DISLIKED:
				likeStatusView.setText(R.string.activity_place_details_disliked);
				break;
			case FORLATER:
				likeStatusView.setText(R.string.activity_place_details_forlater);
				break;
			default:
				// NA and any other status clear the text rather than keep a recycled row's label.
				likeStatusView.setText("");
		}

		TextView commentView = (TextView) row.findViewById(R.id.row_comment);
		// A blank or whitespace-only comment hides the view, so "   " shows nothing.
		if (place.comment == null || place.comment.trim().isEmpty()) {
			commentView.setVisibility(View.GONE);
		} else {
			commentView.setText("\"" + place.comment + "\"");
			commentView.setVisibility(View.VISIBLE);
		}

		row.findViewById(R.id.row_progressbar).setVisibility(
				mCurrentlyRefreshingPlaces.contains(place.id) ? View.VISIBLE : View.GONE);
		return row;
	}
}
