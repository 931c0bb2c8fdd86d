/*
 * An abstract base activity that shows places both on a Google map and in a list, and ties the
 * location client to the activity lifecycle. onCreate wires the views, the map, a MapDrawer and a
 * ListViewAdapter that share mPlacesList. onStart connects the client. onConnected then checks
 * Play services and either takes the last known location or requests updates until one arrives,
 * and onLocationReceived passes the location to the drawer and the adapter. On each start, chosen
 * categories that differ from those saved in onPause bring back the filter bar; otherwise loaded
 * places are merged again with database copies and redrawn.
 */
package com.meltatro.myplacesnotebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;
import com.meltatro.myplacesnotebook.enums.CameraUpdateType;
import com.meltatro.myplacesnotebook.enums.PlaceCategory;
import com.meltatro.myplacesnotebook.ui.SwipeDismissTouchListener;

import io.github.axxiss.places.enums.LikeStatus;
import io.github.axxiss.places.model.Place;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The activity is its own connection, failure and location listener, so the LocationClient built
 * in onCreate reports every callback back to this instance.
 */
public abstract class MapListActivity extends Activity implements
		GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener,
		LocationListener {

	/* Resource Objects */
	protected PlacesDatabaseHelper mDBHelper = null;
	protected MapFragment mGoogleMapFragment= null;
	protected GoogleMap mGoogleMap = null;
	protected LocationClient mLocationClient = null;
	protected LocationManager mLocationManager = null;
	protected Location mCurrentLocation = null;
	protected MapDrawer mMapDrawer = null;
	protected ListViewAdapter mListViewAdapter = null;
	/**
	 * The adapter is built over this same list, so onStart replaces elements in place instead of
	 * assigning a new list, and then calls notifyDataSetChanged.
	 */
	protected List<Place> mPlacesList = new ArrayList<Place>();
	/**
	 * Holds the categories chosen when the activity last paused. It starts empty, so on the first
	 * onStart any non-empty choice counts as a change and shows the filter bar.
	 */
	protected Set<PlaceCategory> mChosenCategories = new HashSet<PlaceCategory>();
	protected ProgressBar mProgressBar = null;
	protected ProgressDialog mLocationProgressDialog = null;
	protected Dialog mLocationAccessAlertDialog = null;
	

	/* GUI Objects */
	protected ListView mListView = null;
	protected TextView mListViewHeader = null;
	protected TextView mTextViewChosenCategories = null;
	protected ImageButton mImgbtnRefresh = null;
	protected RelativeLayout mRelativelayoutFilter = null;
	/**
	 * The filter's alpha as laid out, restored in onStart whenever the filter is shown again.
	 */
	protected float mRelativelayoutFilterAlpha;

	protected boolean mForceRefresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults never overwrite values the user has changed. The first call marks the defaults
		// as set, so the second file is read with readAgain true, or it would never be read.
		PreferenceManager.setDefaultValues(this, R.xml.pref_categories, false);
		PreferenceManager.setDefaultValues(this, R.xml.pref_settings, true);
		setContentView(R.layout.activity_maplist);

		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		mLocationClient = new LocationClient(this, this, this);

		mProgressBar = (ProgressBar) findViewById(R.id.progressbar_for_listview_adapter);
		mListView = (ListView) findViewById(R.id.listview_places);
		mRelativelayoutFilter = (RelativeLayout) findViewById(R.id.relativelayout_filter);
		mRelativelayoutFilterAlpha = mRelativelayoutFilter.getAlpha();
		mTextViewChosenCategories = (TextView) findViewById(R.id.textview_shown_categories);
		mRelativelayoutFilter.setOnTouchListener(new SwipeDismissTouchListener(
				mRelativelayoutFilter,
				new SwipeDismissTouchListener.DismissCallbacks() {
					@Override
					public void onDismiss() {
						mRelativelayoutFilter.setVisibility(View.GONE);
						// Without the filter only the fixed 80 stays as top padding, the same base
						// the layout listener below adds to the filter's height.
						mGoogleMap.setPadding(0, 80, 0, 0);
					}
				}));

		mGoogleMapFragment = ((MapFragment) getFragmentManager()
				.findFragmentById(R.id.map_fragment));
		// On first creation the map fragment is retained across configuration changes. On
		// recreation the map is read back from that retained fragment.
		if (savedInstanceState == null) {
			mGoogleMapFragment.setRetainInstance(true);
		} else {
			mGoogleMap = mGoogleMapFragment.getMap();
		}
		setUpMapIfNeeded();
		
		// Keeps the GoogleMap padding in line with the height of the filter
		View view = mGoogleMapFragment.getView();
		// Adding a listener to an observer that is no longer alive throws IllegalStateException,
		// hence the check.
		if (view.getViewTreeObserver().isAlive()){
			view.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							// getMap can return null, for example before Play services are ready,
							// so the padding is applied only once a map exists.
							if (mGoogleMap != null){
								mGoogleMap.setPadding(0, mRelativelayoutFilter
										.getHeight() + 80, 0, 0);
							}
						}
					});
		}
		// Everything tied to the map, including MapDrawer, is set up only when a map was obtained;
		// later code that reads mMapDrawer depends on this.
		if (mGoogleMap != null) {
			mGoogleMap.setMyLocationEnabled(true);
			UiSettings uiSettings = mGoogleMap.getUiSettings();
			uiSettings.setMyLocationButtonEnabled(false);
			if (mMapDrawer == null) {
				mMapDrawer = new MapDrawer(this, mGoogleMap);
			}
		}

		mImgbtnRefresh = (ImageButton) findViewById(R.id.imgbtn_refresh);
		mListViewHeader = (TextView) findViewById(R.id.listview_header);
		mTextViewChosenCategories = (TextView) findViewById(R.id.textview_shown_categories);

		mDBHelper = new PlacesDatabaseHelper(getBaseContext());

		/* Sets the ListViewAdapter */
		mListViewAdapter = new ListViewAdapter(this, mPlacesList,
				mCurrentLocation);
		mListView.setAdapter(mListViewAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked row's position is used as an index into the marker map's key order,
				// so the list and the marker map must hold places in the same order.
				Map<Marker, Place> map = mMapDrawer.mMarkerMap;
				Marker marker = Iterables.get(map.keySet(), position);
				// The first tap on a row pans the camera to its marker over 500 ms and opens the
				// info window. A second tap, while that window is still shown, opens the details
				// screen with request code 1.
				if (marker.isInfoWindowShown()) {
					Intent intent = new Intent(MapListActivity.this,
							PlaceDetailsActivity.class);
					// putExtra with a Place compiles only because Place is Parcelable or
					// Serializable, so the details screen gets its own copy.
					intent.putExtra("place", map.get(marker));
					startActivityForResult(intent, 1);
				} else {
					mGoogleMap.animateCamera(CameraUpdateFactory
							.newLatLng(marker.getPosition()), 500, null);
					marker.showInfoWindow();
				}
			}

		});
	}

	@Override
	protected void onStart() {
		super.onStart();

		// The alert appears only when both GPS and network providers are off. If either is on,
		// location can still be resolved.
		if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				&& !mLocationManager
						.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			// The dialog is built once and reused, so returning to the activity shows the same
			// instance and no duplicates pile up.
			if (mLocationAccessAlertDialog == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getText(R.string.activity_maplist_title_location_access_dialog));
				builder.setMessage(getText(R.string.activity_maplist_content_location_access_dialog));
				builder.setPositiveButton(getText(R.string.app_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(
										Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								startActivity(intent);
								mForceRefresh = true;
							}
						});
				mLocationAccessAlertDialog = builder.create();
			}
			mLocationAccessAlertDialog.setCanceledOnTouchOutside(false);
			mLocationAccessAlertDialog.show();
		}

		// Undoes the disconnect in onPause, as onResume does; onConnected runs once the connection
		// is up.
		mLocationClient.connect();

		// A changed category choice shows the filter bar again with a summary of the categories
		// chosen in preferences.
		if (isCategoriesChanged()) {
			mRelativelayoutFilter.setVisibility(View.VISIBLE);
			mRelativelayoutFilter.setAlpha(mRelativelayoutFilterAlpha);
			// Set Shown Categories
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(this);

			List<String> list = new ArrayList<String>();
			if (prefs.getBoolean("shop_category_selected", true)) {
				list.add(getString(R.string.activity_categories_shop_category_title));
			}
			if (prefs.getBoolean("eatdrink_category_selected", true)) {
				list.add(getString(R.string.activity_categories_eatdrink_category_title));
			}
			if (prefs.getBoolean("nightlife_category_selected", true)) {
				list.add(getString(R.string.activity_categories_nightlife_category_title));
			}
			if (prefs.getBoolean("attraction_category_selected", false)) {
				list.add(getString(R.string.activity_categories_attraction_category_title));
			}
			if (prefs.getBoolean("sporthealth_category_selected", false)) {
				list.add(getString(R.string.activity_categories_sporthealth_category_title));
			}
			if (prefs.getBoolean("other_category_selected", false)) {
				list.add(getString(R.string.activity_categories_other_category_title));
			}
			// All six checks passed, so the text reads "Showing: all" style wording instead of the
			// six names joined by ", ".
			if (list.size() == 6) {
				mTextViewChosenCategories.setText(new StringBuilder(
						getString(R.string.app_showing)).append(": ")
						.append(getString(R.string.app_showing_all)).toString());
			} else {
				Joiner joiner = Joiner.on(", ");
				mTextViewChosenCategories.setText(new StringBuilder(
						getString(R.string.app_showing)).append(": ")
						.append(joiner.join(list)).toString());
			}
			// Slides the filter down from 120 pixels above its place over 600 ms.
			TranslateAnimation anim = new TranslateAnimation(0, 0, -120, 0);
			anim.setDuration(600);
			mRelativelayoutFilter.setAnimation(anim);
		} else if (!mPlacesList.isEmpty()) {
			Map<Marker, Place> map = mMapDrawer.mMarkerMap;
			String selectedPlaceID = null;
			// remember the place whose info window is open
			for (Marker m : map.keySet()) {
				if (m.isInfoWindowShown()) {
					// If more than one window is reported as shown, the last marker in iteration
					// order wins.
					selectedPlaceID = map.get(m).id;
				}
			}
			Map<String, Place> savedPlacesMap = mDBHelper.getAllPlacesMap();
			for (int i = 0; i < mPlacesList.size(); i++) {
				mPlacesList.get(i).comment = null;
				mPlacesList.get(i).likestatus = LikeStatus.NA;
				mPlacesList.get(i).first_saved_timestamp = 0;
				mPlacesList.get(i).last_saved_timestamp = 0;
				mPlacesList.get(i).last_cached_timestamp = 0;
				if (savedPlacesMap.containsKey(mPlacesList.get(i).id)) {
					Place savedPlace = savedPlacesMap
							.get(mPlacesList.get(i).id);
					mPlacesList.set(i, savedPlace);
				}
			}
			mListViewAdapter.notifyDataSetChanged();
			mMapDrawer.drawPlaces(mPlacesList, mCurrentLocation,
					CameraUpdateType.DONT_MOVE);
			// drawPlaces builds new markers, so the remembered window is reopened by place id, not
			// by marker.
			showInfoWindow(selectedPlaceID);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The map may still be null after onCreate; each resume tries again.
		setUpMapIfNeeded();
		// Reconnects after the disconnect in onPause when the activity was not stopped.
		if (!mLocationClient.isConnected() && !mLocationClient.isConnecting()) {
			mLocationClient.connect();
		}
		mListViewAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onPause() {
		// Snapshot compared against the preferences in the next onStart to detect edits made in
		// the categories screen.
		mChosenCategories = getChosenCategories();
		if (mLocationClient.isConnected()) {
			mLocationClient.disconnect();
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		// Updates are removed on stop only while connected, since the client rejects calls when
		// not connected.
		if (mLocationClient.isConnected()) {
			mLocationClient.removeLocationUpdates(this);
		}
		super.onStop();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onConnected(Bundle dataBundle) {
		/* GooglePlayServices availability check */
		boolean playServicesAvailable = false;
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		// Any result other than SUCCESS shows Play services' own error dialog when one is offered,
		// and location is then not requested.
		switch (resultCode) {
		case ConnectionResult.SUCCESS:
			playServicesAvailable = true;
			getString(R.string.activity_maplist_play_services_available);
			break;
		default:
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode,
					this, 0);
			if (dialog != null) {
				ErrorDialogFragment errorDialog = new ErrorDialogFragment();
				errorDialog.mDialog = dialog;
				errorDialog.show(getFragmentManager(), "MapListActivity");
			}
			break;
		}

		/* Get user location */
		if (playServicesAvailable) {
			// getLastLocation may return null when no fix is cached. In that case a progress
			// dialog is shown and updates are requested until the first one arrives.
			mCurrentLocation = mLocationClient.getLastLocation();
			if (mCurrentLocation != null) {
				onLocationReceived();
			} else {
				/* Still wait for location */
				if (mLocationProgressDialog == null) {
					mLocationProgressDialog = new ProgressDialog(this);
					// Not cancelable by back or outside touch; only the Cancel button closes it,
					// and that button also stops the pending updates.
					mLocationProgressDialog.setCancelable(false);
					mLocationProgressDialog.setButton(
							DialogInterface.BUTTON_POSITIVE,
							getString(R.string.app_cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									if (mLocationClient.isConnected()) {
										mLocationClient
												.removeLocationUpdates(MapListActivity.this);
									}
								}
							});
					mLocationProgressDialog
							.setMessage(this
									.getString(R.string.activity_maplist_location_dialog_message));
				}
				// The progress dialog is held back while the location access alert is on screen,
				// so the two never stack.
				if (mLocationAccessAlertDialog == null
						|| !mLocationAccessAlertDialog.isShowing()) {
					mLocationProgressDialog.show();
				}
				LocationRequest request = LocationRequest.create();
				request.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
				// Asks for updates every 1000 ms, but onLocationChanged removes the request after
				// the first fix, so in practice only one is used.
				request.setInterval(1000);
				mLocationClient.requestLocationUpdates(request, this);
			}
		}
	}

	protected void onLocationReceived() {
		// The drawer and adapter keep their own location fields. Both are refreshed here so
		// distances and map drawing use the same fix.
		mMapDrawer.mCurrentLocation = mCurrentLocation;
		mListViewAdapter.mCurrentLocation = mCurrentLocation;
		mListViewAdapter.notifyDataSetChanged();

		if ((mLocationProgressDialog != null)
				&& (mLocationProgressDialog.isShowing())) {
			mLocationProgressDialog.dismiss();
		}
	}

	@Override
	public final void onLocationChanged(Location location) {
		// Only the first fix matters, so updates are removed before the location is stored and
		// handed on.
		mLocationClient.removeLocationUpdates(this);
		mLocationProgressDialog.dismiss();
		mCurrentLocation = location;
		onLocationReceived();
	}

	@Override
	public final void onDisconnected() {
		Toast.makeText(this,
				R.string.activity_maplist_err_location_service_disconnected,
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public final void onConnectionFailed(ConnectionResult connectionResult) {
		/*
		 * Google Play services can resolve some errors it detects. If the error
		 * has a resolution, try sending an Intent to start a Google Play
		 * services activity that can resolve error.
		 */
		if (connectionResult.hasResolution()) {
			try {
				// Start an Activity that tries to resolve the error
				connectionResult.startResolutionForResult(this,
						CONNECTION_FAILURE_RESOLUTION_REQUEST);
				/*
				 * Thrown if Google Play services canceled the original
				 * PendingIntent
				 */
			} catch (IntentSender.SendIntentException e) {
				// Log the error
				e.printStackTrace();
			}
		} else {
			// With no resolution, Play services may still supply an error dialog; when it does, it
			// is wrapped in ErrorDialogFragment so it survives fragment management.
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(
					connectionResult.getErrorCode(), this,
					CONNECTION_FAILURE_RESOLUTION_REQUEST);
			if (dialog != null) {
				ErrorDialogFragment fragment = new ErrorDialogFragment();
				fragment.mDialog = dialog;
				fragment.show(getFragmentManager(), "MapListActivity");
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		switch (requestCode) {
		case CONNECTION_FAILURE_RESOLUTION_REQUEST:
			switch (resultCode) {
			case Activity.RESULT_OK:
				getString(R.string.activity_maplist_resolved);
				getString(R.string.activity_maplist_err_unknown_activity_request_code,
						requestCode);
				break;
			default:
				getString(R.string.activity_maplist_no_resolution);
				getString(R.string.activity_maplist_err_unknown_activity_request_code,
						requestCode);
			}
			break;
		default:
			getString(R.string.activity_maplist_err_unknown_activity_request_code,
					requestCode);
		}

	}

	/**
	 * Wraps a Play services error Dialog in a DialogFragment. Closing it finishes the activity
	 * that owns the dialog, so the map screen is left when Play services cannot be used.
	 */
	public static final class ErrorDialogFragment extends DialogFragment {
		Dialog mDialog = null;

		public ErrorDialogFragment() {
			super();
		}

		@Override
		public final Dialog onCreateDialog(Bundle savedInstanceState) {
			// Recreated by the framework, as after a rotation, the fragment holds no dialog: it
			// goes, and the next connection shows the error again if it remains.
			if (mDialog == null) {
				setShowsDialog(false);
				dismiss();
			}
			return mDialog;
		}

		@Override
		public final void onDismiss(DialogInterface dialog) {
			mDialog.getOwnerActivity().finish();
		}
	}

	/**
	 * Fetches the map from the fragment only while none is held, so repeated calls from onCreate
	 * and onResume are cheap once a map exists.
	 */
	private void setUpMapIfNeeded() {
		if (mGoogleMap == null) {
			mGoogleMap = ((MapFragment) getFragmentManager().findFragmentById(
					R.id.map_fragment)).getMap();
		}
	}

	/**
	 * A null id means no info window was open, so nothing is reopened.
	 */
	protected final void showInfoWindow(String placeID) {
		if (placeID == null) {
			return;
		}
		Map<Marker, Place> map = mMapDrawer.mMarkerMap;
		for (Marker m : map.keySet()) {
			// Every marker whose place id equals the given id gets its window shown; ids are
			// compared by content, not by reference.
			if (map.get(m).id.contentEquals(placeID)) {
				m.showInfoWindow();
			}
		}
	}

	/**
	 * Centres on the client's last known location when connected. If the camera is zoomed out
	 * below 10, for example at 6, it also zooms to 15; at 12 it only pans and keeps the zoom.
	 */
	public void myLocationButtonClicked(View v) {
		if (mLocationClient.isConnected()) {
			Location myLocation = mLocationClient.getLastLocation();

			if (myLocation != null) {
				if (mGoogleMap.getCameraPosition().zoom < 10) {
					mGoogleMap.animateCamera(CameraUpdateFactory
							.newLatLngZoom(new LatLng(myLocation.getLatitude(),
									myLocation.getLongitude()), 15));
				} else {
					mGoogleMap.animateCamera(CameraUpdateFactory
							.newLatLng(new LatLng(myLocation.getLatitude(),
									myLocation.getLongitude())));
				}
			}
		} else if (!mLocationClient.isConnecting()) {
			mLocationClient.connect();
		}
	}

	public void openCategoriesActivity(View v) {
		startActivity(new Intent(this, CategoriesActivity.class));
	}

	public void dismissFilterClicked(View v) {
		mRelativelayoutFilter.setVisibility(View.GONE);
	}

	/**
	 * Two sets are equal when each contains the other. For example {SHOP, EATDRINK} against {SHOP}
	 * returns true, because the saved set lacks EATDRINK.
	 */
	protected final boolean isCategoriesChanged() {
		Set<PlaceCategory> newSelectedCategories = getChosenCategories();
		if (!mChosenCategories.containsAll(newSelectedCategories)
				|| !newSelectedCategories.containsAll(mChosenCategories)) {
			return true;
		}
		return false;
	}

	/**
	 * A LinkedHashSet keeps categories in the order of the checks below. Here every preference key
	 * defaults to true when absent.
	 */
	protected final Set<PlaceCategory> getChosenCategories() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		Set<PlaceCategory> categories = new LinkedHashSet<PlaceCategory>();
		if (prefs.getBoolean("shop_category_selected", true)) {
			categories.add(PlaceCategory.SHOP);
		}
		if (prefs.getBoolean("eatdrink_category_selected", true)) {
			categories.add(PlaceCategory.EATDRINK);
		}
		if (prefs.getBoolean("nightlife_category_selected", true)) {
			categories.add(PlaceCategory.NIGHTLIFE);
		}
		if (prefs.getBoolean("attraction_category_selected", true)) {
			categories.add(PlaceCategory.ATTRACTION);
		}
		if (prefs.getBoolean("sporthealth_category_selected", true)) {
			categories.add(PlaceCategory.SPORTHEALTH);
		}
		if (prefs.getBoolean("other_category_selected", true)) {
			categories.add(PlaceCategory.OTHER);
		}
		return categories;
	}

	/**
	 * Request code shared by the resolution intent and the error dialog, and matched in
	 * onActivityResult.
	 */
	private final static int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
}
