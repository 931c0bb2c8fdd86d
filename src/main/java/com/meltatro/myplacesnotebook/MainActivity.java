/*
 * Shows places on a map and in a list, fetched from a places web service either as a nearby search
 * around a point or as a name search. The state of the SearchView decides which kind of search a
 * location update or a refresh click runs: a collapsed view or a blank query means nearby,
 * otherwise name. The map camera listener shows or hides the search menu item and the refresh
 * button by zoom level. Both searches clear the map and list, then send a request whose types come
 * from the chosen categories. MainActivityPlaceCallback then refills the shared mPlacesList, swaps
 * in saved copies and redraws.
 */
package com.meltatro.myplacesnotebook;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.meltatro.myplacesnotebook.enums.CameraUpdateType;
import com.meltatro.myplacesnotebook.enums.PlaceCategory;
import com.meltatro.myplacesnotebook.model.PlaceTypeCategories;

import io.github.axxiss.places.Response;
import io.github.axxiss.places.callback.PlaceCallback;
import io.github.axxiss.places.enums.Params;
import io.github.axxiss.places.enums.PlaceType;
import io.github.axxiss.places.model.Place;
import io.github.axxiss.places.request.PlaceParams;
import io.github.axxiss.places.request.PlacesClient;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class MainActivity extends MapListActivity implements
        GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener {
    /**
     * Stays null until onCreateOptionsMenu runs, so every reader checks it for null first;
     * mSearchMenuItem is assigned at the same moment.
     */
    private SearchView mSearchView = null;
    private MenuItem mSearchMenuItem = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mListViewHeader.setText(R.string.activity_main_list_view_header_places_list);
        if (mGoogleMap != null) {
            mGoogleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public final void onCameraChange(CameraPosition cameraPosition) {
                    if (mSearchView != null) {
                        // At zoom 9 or less with the search collapsed, the search item is hidden;
                        // for example zoom 9.0 hides it, while zoom 9.5 or an expanded search
                        // shows it.
                        if (cameraPosition.zoom <= 9.0F &&
                                mSearchView.isIconified()) {
                            mSearchMenuItem.setVisible(false);
                        } else {
                            mSearchMenuItem.setVisible(true);
                        }
                    }
                    // With an expanded, non-blank query the refresh button needs only zoom above
                    // 9; otherwise it needs zoom 14 or more. At zoom 12, for example, it shows
                    // during a search and is hidden for nearby browsing.
                    if (mSearchView != null && !mSearchView.isIconified() &&
                            !mSearchView.getQuery().toString().trim().isEmpty()) {
                        if (cameraPosition.zoom <= 9.0F) {
                            mImgbtnRefresh.setVisibility(View.GONE); // Hides search button if zoomed out too far
                        } else {
                            mImgbtnRefresh.setVisibility(View.VISIBLE); // Shows search button
                        }
                    } else if (cameraPosition.zoom < 14.0F) {
                        mImgbtnRefresh.setVisibility(View.GONE); // Hides nearby search button
                    } else {
                        // Shows nearby search button
                        mImgbtnRefresh.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A search submitted through the SearchManager arrives here and runs a name search around
        // the current map centre.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            doSearch(intent.getStringExtra(SearchManager.QUERY), mGoogleMap.getCameraPosition().target);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        // Set up the SearchView
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Assigning both fields here is what turns the null checks in the camera listener and the
        // search helpers into live checks.
        mSearchMenuItem = menu.findItem(R.id.action_search);
        mSearchView = (SearchView) mSearchMenuItem.getActionView();
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        mSearchView.setIconifiedByDefault(true);

        // Listener for the SearchView
        menu.findItem(R.id.action_search).setOnActionExpandListener(
                new MenuItem.OnActionExpandListener() {
                    @Override
                    public final boolean onMenuItemActionExpand(MenuItem item) {
                        // The refresh button stays hidden while the search is open until the next
                        // camera change shows it again for a non-blank query.
                        mImgbtnRefresh.setVisibility(View.GONE);
                        return true;
                    }

                    @Override
                    public final boolean onMenuItemActionCollapse(MenuItem item) {
                        // Closing the search goes back to a nearby search around the map centre,
                        // which also resets the list header.
                        getNearbyPlaces(mGoogleMap.getCameraPosition().target);
                        return true;
                    }
                });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.action_settings:
                intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                return true;
            case R.id.action_saved_places:
                intent = new Intent(this, SavedPlacesActivity.class);
                startActivity(intent);
                return true;
            case R.id.action_categories:
                intent = new Intent(this, CategoriesActivity.class);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public final void onConnected(Bundle bundle) {
        super.onConnected(bundle);
    }

    @Override
    protected final void onLocationReceived() {
        super.onLocationReceived();

        // If anything changed since when the activity was last visible, such as
        // the selected categories or something else, then we need to refresh the
        // list.
        if (isCategoriesChanged() || mForceRefresh) {
            // With no active query the camera is centred on the device at zoom 16, which is past
            // the nearby threshold of 14, so the refresh button shows, and a nearby search runs at
            // the device position.
            if (mSearchView == null || mSearchView.isIconified() ||
                    mSearchView.getQuery().toString().trim().isEmpty()) { // If not in middle of search
                // We don't do a search here. We do a nearby search based on
                // our location.
                LatLng myLatlng = new LatLng(mCurrentLocation.getLatitude(),
                        mCurrentLocation.getLongitude());
                mGoogleMap.animateCamera(CameraUpdateFactory
                        .newLatLngZoom(myLatlng, 16.0F));
                getNearbyPlaces(myLatlng);
            } else { // ELSE we were in the middle of a search
                // An active query is rerun around the camera target, not around the device
                // location.
                doSearch(mSearchView.getQuery().toString(),
                        mGoogleMap.getCameraPosition().target);
            }
            mForceRefresh = false;
        }
    }

    // Refresh button clicked. This means "Search this area".
    public void refreshButtonClicked(View view) {
        // Uses the same test as onLocationReceived to choose between nearby and name search, both
        // centred on the visible map.
        if (mSearchView == null || mSearchView.isIconified() ||
                mSearchView.getQuery().toString().trim().isEmpty()) {
            getNearbyPlaces(mGoogleMap.getCameraPosition().target);
        } else {
            doSearch(mSearchView.getQuery().toString(),
                    mGoogleMap.getCameraPosition().target);
        }
    }

    /**
     * Handles the response for both search kinds; its methods touch views, so they rely on the
     * client calling back where view access is allowed.
     */
    private final class MainActivityPlaceCallback extends PlaceCallback {
        @Override
        public final void onSuccess(Response response) {
            mProgressBar.setVisibility(View.GONE);
            // Results replace the list; the adapter is told only later, once saved places have
            // been swapped in.
            mPlacesList.clear();
            mPlacesList.addAll(Lists.newArrayList(response.results));
            TextView textviewNoPlacesFound = (TextView) findViewById(R.id.textview_no_places_found);
            if (!mPlacesList.isEmpty()) {
                textviewNoPlacesFound.setVisibility(View.GONE); // Hide "No places found" text.
                List<String> htmlAttributions = Lists.newArrayList(response.html_attributions);
                TextView textviewHtmlAttributions = (TextView) findViewById(R.id.textview_html_attributions);
                // Attributions are joined with ", " and shown as HTML with clickable links; with
                // none, the view is hidden.
                if (htmlAttributions.size() > 0) {
                    Joiner joiner = Joiner.on(", ");
                    textviewHtmlAttributions.setMovementMethod(LinkMovementMethod.getInstance());
                    textviewHtmlAttributions.setText(Html.fromHtml(joiner.join(htmlAttributions)));
                    textviewHtmlAttributions.setVisibility(View.VISIBLE);
                } else {
                    textviewHtmlAttributions.setVisibility(View.GONE);
                }

                // Fill-in saved information for any place downloaded that has been saved.
                Map<String, Place> savedPlacesMap = mDBHelper.getAllPlacesMap();
                for (int i = 0; i < mPlacesList.size(); i++) {
                    if (savedPlacesMap.containsKey(mPlacesList.get(i).id)) {
                        // Need to overwrite cached data for this place with the saved data
                        PlacesDatabaseHelper.refreshPlaceCache(mPlacesList.get(i), true);
                        Place savedPlace = savedPlacesMap.get(mPlacesList.get(i).id);
                        mPlacesList.set(i, savedPlace);
                    }
                }

                mListViewAdapter.notifyDataSetChanged();
                // The map is redrawn from the merged list, so saved data shows on the markers as
                // well as in the list.
                mMapDrawer.drawPlaces(mPlacesList, mCurrentLocation,
                        CameraUpdateType.ANIMATE);
            } else {
                // The list was already emptied and the adapter told by clear() before the request,
                // so only the message needs showing.
                textviewNoPlacesFound.setVisibility(View.VISIBLE); // Show "No places found" text
            }
        }

        @Override
        public final void onException(Exception ex) {
            // On failure the progress bar is hidden and a short toast shown; the map and list stay
            // empty from clear().
            mProgressBar.setVisibility(View.GONE);
            Toast.makeText(MainActivity.this,
                    R.string.activity_main_err_no_response_places_api,
                    Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
        }
    }

    private void getNearbyPlaces(LatLng center) {
        // A null centre does nothing at all: no progress bar, no clearing, no request.
        if (center != null) {
            mProgressBar.setVisibility(View.VISIBLE);
            clear();
            double latitude = center.latitude;
            double longitude = center.longitude;
            PlaceParams params = new PlaceParams();
            // mUrl selects the request kind: "nearbysearch" here, "search" in doSearch.
            params.mUrl = "nearbysearch";
            params.setLocation(latitude, longitude)
                    .setRadius(50000);
            // Set types based on selected categories
            params.setTypes(getPlaceTypesFromPrefs());
            PlaceCallback searchCallback = new MainActivityPlaceCallback();
            PlacesClient.sendRequest(params, searchCallback);
            mListViewHeader.setText(R.string.activity_main_list_view_header_places_list);
        }
    }

    private void doSearch(String query, LatLng latLng) {
        mProgressBar.setVisibility(View.VISIBLE);
        clear();
        PlaceParams params = new PlaceParams();
        params.mUrl = "search";
        // A null query becomes an empty string, so trim and matches are always safe to call.
        String queryToUse = query == null ? "" : query;
        // Encapsulate in doublequotes if there are spaces between words
        queryToUse = queryToUse.trim();
        // A query with any whitespace inside is quoted after trimming; for example "  coffee shop
        // " becomes "\"coffee shop\"", while " cafe " becomes "cafe".
        if (queryToUse.matches(".*\\s.*")) {
            queryToUse = "\"" + queryToUse + "\"";
        }
        if (queryToUse != null) {
            params.put(Params.NAME.mValue, queryToUse);
        }
        // Without a position the request is sent with no location or radius.
        if (latLng != null) {
            params.setLocation(latLng.latitude, latLng.longitude);
            params.setRadius(50000);
        }
        // Set types based on selected categories
        params.setTypes(getPlaceTypesFromPrefs());
        PlaceCallback searchCallback = new MainActivityPlaceCallback();
        PlacesClient.sendRequest(params, searchCallback);
        // The header shows the raw query as passed in, not the trimmed or quoted form, wrapped in
        // quotes between the prefix and suffix strings.
        mListViewHeader.setText(
                getText(R.string.activity_main_list_view_header_search_prefix) + " \"" +
                        query + "\" " +
                        getText(R.string.activity_main_list_view_header_search_suffix));
        // Hides the soft keyboard so the results are visible after submitting.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private PlaceType[] getPlaceTypesFromPrefs() {
        // When no category is chosen, SHOP is added to the set returned here, so the request
        // always carries at least the SHOP types.
        Set<PlaceCategory> categories = getChosenCategories();
        // If no categories are chosen then we choose SHOP.
        if (categories.size() == 0) {
            categories.add(PlaceCategory.SHOP);
        }
        Set<PlaceType> placeTypes = PlaceTypeCategories.getPlaceTypesFromCategories(categories);
        // The set is copied into an array sized to the set, in the set's iteration order.
        return placeTypes.toArray(new PlaceType[placeTypes.size()]);
    }

    /**
     * Empties the map, the drawer's own list and map, and the activity list, then tells the
     * adapter so the list shows nothing while a request is pending.
     */
    private void clear() {
        if (mGoogleMap != null) {
            mGoogleMap.clear();
            // Clears out the internal list and map of the drawer
            mMapDrawer.mPlacesList.clear();
            mMapDrawer.mGoogleMap.clear();
        }
        if (mPlacesList != null) {
            mPlacesList.clear();
        }
        if (mListViewAdapter != null) {
            mListViewAdapter.notifyDataSetChanged();
        }
    }
}
