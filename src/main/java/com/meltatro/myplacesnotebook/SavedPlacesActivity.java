package com.meltatro.myplacesnotebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.meltatro.myplacesnotebook.enums.CameraUpdateType;
import com.meltatro.myplacesnotebook.enums.PlaceCategory;
import com.meltatro.myplacesnotebook.model.PlaceTypeCategories;

import io.github.axxiss.places.Response;
import io.github.axxiss.places.callback.PlaceCallback;
import io.github.axxiss.places.enums.PlaceType;
import io.github.axxiss.places.model.Place;
import io.github.axxiss.places.request.PlaceDetails;
import io.github.axxiss.places.request.PlacesClient;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Shows saved places whose stored types fall in the chosen categories. The refresh button is
 * hidden because nothing here is fetched by search.
 */
public class SavedPlacesActivity extends MapListActivity {



	private Intent mActivityResultData = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mImgbtnRefresh.setVisibility(View.GONE);
		
		mListViewHeader.setText(R.string.activity_saved_places_list_view_header);
		
		// Show the Up button in the action bar.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
	}
	
	
	/**
	 * Only request code 1 with RESULT_OK is kept. Other results are dropped and leave any earlier
	 * pending result in place.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result is kept here and handled in onStart().
		if(requestCode == 1) {
			if(resultCode == Activity.RESULT_OK) {
				mActivityResultData = data;
			}
		}
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// The location client is connected only while no location has been received.
		if (this.mCurrentLocation == null) { // only if we have no current location yet, do we connect to LocationServices
			if (!mLocationClient.isConnected() && !mLocationClient.isConnecting()) {
				mLocationClient.connect();
			}
		}

		// Deal with Settings change
		if (isCategoriesChanged()) {
			loadSavedPlaces(CameraUpdateType.ANIMATE);
			mActivityResultData = null; // the full reload covers any pending result
		}
		// Deal with onActivityResult
		else {
			// If we return from an activity with a result
			if (mActivityResultData != null) {
				boolean reloadPlaces = mActivityResultData.getBooleanExtra("reloadPlaces", false);
				if (reloadPlaces) {
					boolean placeDeleted = mActivityResultData.getBooleanExtra("placeDeleted", false);
					// After a delete the camera moves to fit the remaining places. Otherwise it
					// stays put and the touched place's info window reopens.
					if (placeDeleted) {
						loadSavedPlaces(CameraUpdateType.ANIMATE);
					}
					else {
						loadSavedPlaces(CameraUpdateType.DONT_MOVE);
						String touchedPlaceId = mActivityResultData.getStringExtra("touchedPlace");
						showInfoWindow(touchedPlaceId);
					}
				}
				mActivityResultData = null; // should have already been dealt with, so we reset it
			}
			
	   }
	}
	
	

	/**
	 * DISTINCT removes the repeats the join produces when one place has several matching types.
	 */
	private void loadSavedPlaces(CameraUpdateType cameraUpdate) {
		mPlacesList.clear();

		// get the chosen categories as a set
		Set<PlaceCategory> chosenCategories = getChosenCategories();
		
		// fall back to the shop category if none is chosen
		if (chosenCategories.size() == 0) {
			chosenCategories.add(PlaceCategory.SHOP);
		}

		// build the list of place types for the IN clause
		Iterator<PlaceType> placeTypes = PlaceTypeCategories.getPlaceTypesFromCategories(chosenCategories).iterator();
		// The leading '' keeps the IN list non-empty: with no types it becomes IN (''), which
		// matches nothing. For types a and b the list is '','a','b' once substring drops the
		// trailing comma. Values are concatenated, not bound.
		String typesList = "'',";
		while (placeTypes.hasNext()) {
			typesList = typesList.concat("'" + placeTypes.next().mValue + "',");
		}
		String query = "SELECT DISTINCT cp.* FROM places cp, places_to_types cptt WHERE cp.google_id = cptt.google_id AND cptt.place_type IN ("
				+ typesList.substring(0, typesList.length() - 1) + ")";

		mDBHelper.mPlacesList.clear();
		Cursor cursor = PlacesDatabaseHelper.mDB.rawQuery(query, null);
		while (cursor.moveToNext()) {
			mDBHelper.mPlacesList.add(PlacesDatabaseHelper.createPlaceFromRow(cursor));
		}
		cursor.close();
		
    	mPlacesList.addAll(mDBHelper.mPlacesList);
    	
		// The dialog cannot be cancelled and has only an OK button, so a stale cache always leads
		// to a refresh request.
		if (isCacheRefreshRequired()) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			// set title
			alertDialogBuilder.setTitle(getText(R.string.activity_saved_places_outdated_cache_alert_title));
			// set dialog message
			alertDialogBuilder.setMessage(getText(R.string.activity_saved_places_outdated_cache_alert_content));
			alertDialogBuilder.setPositiveButton(getText(R.string.app_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					requestCacheRefreshOfSavedPlaces();
				}
			});
			
	
			// create alert dialog
			AlertDialog outdatedCacheDialog = alertDialogBuilder.create();
			// don't allow canceling this dialog when clicking outside
			outdatedCacheDialog.setCanceledOnTouchOutside(false);
			outdatedCacheDialog.setCancelable(false);

			// show it
			outdatedCacheDialog.show();
		}

		mListViewAdapter.notifyDataSetChanged();
		mMapDrawer.drawPlaces(mPlacesList, mCurrentLocation, cameraUpdate);
		

		TextView textviewNoPlacesFound = (TextView) findViewById(R.id.textview_no_places_found);
		// If the list returned is empty
    	if (mPlacesList.isEmpty()) {
    		textviewNoPlacesFound.setText(R.string.activity_saved_places_no_places_saved);
    		textviewNoPlacesFound.setVisibility(View.VISIBLE);
    	}
    	else {
    		textviewNoPlacesFound.setVisibility(View.GONE);
    	}
    	

	}
	
	
	
	/**
	 * (14+15)*24*60*60 = 2,505,600 seconds, which is 29 days, compared against epoch seconds.
	 */
	private boolean isCacheRefreshRequired() {

		boolean doRefresh = false;
		
		for (int i=0; i<mPlacesList.size(); i++) {
			Place place = mPlacesList.get(i);
			long ts = place.last_cached_timestamp;
			// if this Place has been cached more than 29 days ago,
			// its cache needs a refresh from Google Places API.
			if (ts < System.currentTimeMillis()/1000 - (14+15)*24*60*60) {
				doRefresh = true;
				break;
			}
		}	
		
		return doRefresh;
	}
	

	
	// when user accepts to refresh cached Places data.
	protected final void requestCacheRefreshOfSavedPlaces() {
		
		if (isCacheRefreshRequired()) {
			mListViewAdapter.mCurrentlyRefreshingPlaces.clear();
			mListViewAdapter.notifyDataSetChanged();
			
			// Every stale place needs a marker in mMarkerMap, because the lookup below is
			// dereferenced directly.
			Map<String, Marker> idMarkerMap = new HashMap<String, Marker>();

			for (Map.Entry<Marker, Place> m : mMapDrawer.mMarkerMap.entrySet()) 
				idMarkerMap.put(m.getValue().id, m.getKey());

			for (int i=0; i<mPlacesList.size(); i++) {
				Place place = mPlacesList.get(i);
				long ts = place.last_cached_timestamp;
				// if this Place has been cached more than 29 days ago,
				// we read it from Google Places API and refresh its cache with the following call.
				if (ts < System.currentTimeMillis()/1000 - (14+15)*24*60*60) {
					mListViewAdapter.mCurrentlyRefreshingPlaces.add(place.id);
					mListViewAdapter.notifyDataSetChanged();
					// The marker stays hidden until the request succeeds or fails.
					idMarkerMap.get(place.id).setVisible(false);
					PlaceDetails placeDetails = PlaceDetails.detailRequest(place.reference);

					PlacesClient.sendRequest(placeDetails,
							new SavedPlacesActivityPlaceCallback(place.id, idMarkerMap.get(place.id)));
				}
			}
		}
		
	}
	
	
	
	private final class SavedPlacesActivityPlaceCallback extends PlaceCallback {
		// The place being refreshed and its marker, released again when the request fails.
		private final String mPlaceId;
		private final Marker mMarker;

		SavedPlacesActivityPlaceCallback(String placeId, Marker marker) {
			mPlaceId = placeId;
			mMarker = marker;
		}

		/**
		 * Only the database is updated here. mPlacesList keeps the old Place objects until the
		 * next loadSavedPlaces.
		 */
		@Override
		public void onSuccess(Response response) {
			// set the Place retrieved from Google to true
			Place place = response.result;
			place.details_retrieved = true;
			Map<String, Marker> idMarkerMap = new HashMap<String, Marker>();

			for (Map.Entry<Marker, Place> m : mMapDrawer.mMarkerMap.entrySet()) 
				idMarkerMap.put(m.getValue().id, m.getKey());

			
			// Passing false writes unconditionally, skipping the one-day check.
			PlacesDatabaseHelper.refreshPlaceCache(place, false);
			// refresh our list, so that the List View is updated
			mListViewAdapter.mCurrentlyRefreshingPlaces.remove(place.id);
			mListViewAdapter.notifyDataSetChanged();
			
			idMarkerMap.get(place.id).setVisible(true);
		}

		@Override
		public void onException(Exception ex) {
			mProgressBar.setVisibility(View.GONE);
			mListViewAdapter.mCurrentlyRefreshingPlaces.remove(mPlaceId);
			mListViewAdapter.notifyDataSetChanged();
			mMarker.setVisible(true);
				Toast.makeText(SavedPlacesActivity.this, R.string.activity_main_err_no_response_places_api, Toast.LENGTH_SHORT).show();
				ex.printStackTrace();
		}
	}

	
	
	@Override
	public final void onConnected(Bundle connectionHint) {
		super.onConnected(connectionHint);
	}
	
	
	
	@Override
	final protected void onLocationReceived() {
		super.onLocationReceived();
		
		// tell the adapter to refresh it's list
		mListViewAdapter.mCurrentLocation = this.mCurrentLocation;
		mListViewAdapter.notifyDataSetChanged();
		
		// center map to received location
		// but ONLY IF no place has been loaded
		if (mPlacesList == null || mPlacesList.isEmpty()) {
			LatLng position = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
			mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 14));
		}

	}
	
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.saved_places, menu);
		return true;
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			break;
		case R.id.action_settings:
			Intent intent = new Intent(this, SettingsActivity.class);
			startActivity(intent);
			break;
		case R.id.action_categories:
			Intent categoriesIntent = new Intent(this, CategoriesActivity.class);
			startActivity(categoriesIntent);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	
	@Override
	public void onBackPressed() {
		// Back behaves like Up, returning to the parent activity instead of just finishing.
		NavUtils.navigateUpFromSameTask(this);
	}


}
