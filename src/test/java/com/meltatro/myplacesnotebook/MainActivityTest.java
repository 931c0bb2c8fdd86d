/*
 * Drives MainActivity through Robolectric with the sample places file and a faked location. After
 * each step it checks what the list, the map's markers and info window, the search and filter
 * bars, and the dialogs show. Tests that change saved places or preferences while the screen is
 * away stop and restart it with the controller, since the screen rereads them on coming back.
 * Started intents are read with getNextStartedActivity, which removes each one, so consecutive
 * calls see consecutive launches.
 */
package com.meltatro.myplacesnotebook;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.common.collect.Iterables;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.github.axxiss.places.enums.LikeStatus;
import io.github.axxiss.places.model.Place;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    @Test
    public void nearbyPlacesOfTheChosenCategoriesFillTheListAndMapNearestFirst() {
        // Lakeside Books is saved before the screen starts, so its row is expected to show the
        // stored status and comment.
        save(place("p3", "Lakeside Books", 46.2010, 6.1400, "book_store"), LikeStatus.LIKED, "Great books");
        locateInTown();
        MainActivity activity = start(MainActivity.class).get();

        assertEquals("Corner Bakery, Blue Moon Bar, Lakeside Books, Harbour Cafe, Pizza Place Roma",
                names(activity));
        assertEquals(5, activity.mMapDrawer.mMarkerMap.size());
        assertTrue(shown(activity, R.id.textview_html_attributions));
        assertFalse(shown(activity, R.id.progressbar_for_listview_adapter));
        View savedRow = row(activity, 2);
        assertEquals("Liked", text(savedRow, R.id.row_like_status));
        assertEquals("\"Great books\"", text(savedRow, R.id.row_comment));
        // Corner Bakery lies about 27 m from the fix, which is 0.027 km and rounds to "0.03 km".
        assertEquals("0.03 km", text(row(activity, 0), R.id.row_distance));
    }

    @Test
    public void noPlacesFoundCentresTheMapOnTheFirstFix() throws Exception {
        // An answer with an empty results array, unlike an unreadable one, is not an error.
        usePlaces("{\"html_attributions\": [], \"results\": []}");
        locateInTown();
        MainActivity activity = start(MainActivity.class).get();

        assertTrue(shown(activity, R.id.textview_no_places_found));
        // With nothing to frame, the camera is expected at zoom 16 over the fix itself.
        assertEquals(16.0F, activity.mGoogleMap.getCameraPosition().zoom, 0);
        assertEquals(46.2044, activity.mGoogleMap.getCameraPosition().target.latitude, 1e-9);
    }

    @Test
    public void anUnreadablePlacesFileShowsTheNoResponseToast() throws Exception {
        usePlaces("not the places service's answer");
        locateInTown();
        MainActivity activity = start(MainActivity.class).get();

        assertEquals("No response from the places service", ShadowToast.getTextOfLatestToast());
        assertFalse(shown(activity, R.id.progressbar_for_listview_adapter));
    }

    @Test
    public void aSubmittedQuerySearchesAroundTheMapCentreAndCollapsingGoesBackToNearby() throws Exception {
        locateInTown();
        ActivityController<MainActivity> controller = start(MainActivity.class);
        MainActivity activity = controller.get();
        MenuItem search = searchItem(activity);
        search.expandActionView();

        // newIntent delivers the search as a fresh intent to the running activity, the way a
        // submitted query arrives from the search view.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "pizza place"));
        assertEquals("Pizza Place Roma", names(activity));
        assertEquals("Results for \"pizza place\" in this area", text(activity, R.id.listview_header));

        // Collapsing the search view restores the nearby list and header.
        search.collapseActionView();
        assertEquals("Places nearby", text(activity, R.id.listview_header));
        assertEquals(5, list(activity).getCount());
    }

    @Test
    public void searchThisAreaShowsByZoomAndSearchesAtTheMapCentre() throws Exception {
        locateInTown();
        MainActivity activity = start(MainActivity.class).get();
        MenuItem search = searchItem(activity);

        // Zoom 13 keeps the refresh button hidden and 14 shows it, so the threshold lies between
        // them.
        activity.mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(46.9, 6.9), 13));
        assertFalse(shown(activity, R.id.imgbtn_refresh));
        activity.mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(46.9, 6.9), 14));
        assertTrue(shown(activity, R.id.imgbtn_refresh));
        assertTrue(search.isVisible());

        // The search runs at the camera's centre, far from the fix, where only Hilltop Pizza is
        // expected.
        activity.findViewById(R.id.imgbtn_refresh).performClick();
        assertEquals("Hilltop Pizza", names(activity));

        // Zoomed out to 9, the search item is hidden as well.
        activity.mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(46.9, 6.9), 9));
        assertFalse(search.isVisible());
    }

    @Test
    public void aFirstTapOnARowOpensItsInfoWindowAndASecondTapTheDetails() {
        save(place("p2", "Blue Moon Bar", 46.2060, 6.1450, "bar"), LikeStatus.NA, "Live jazz");
        locateInTown();
        MainActivity activity = start(MainActivity.class).get();
        ListView list = list(activity);

        // Position 1 is Blue Moon Bar; taking the marker at the same index of mMarkerMap relies on
        // the map's keys coming in list order.
        list.performItemClick(null, 1, 1);
        Marker marker = Iterables.get(activity.mMapDrawer.mMarkerMap.keySet(), 1);
        assertTrue(marker.isInfoWindowShown());
        assertEquals(marker.getPosition().latitude, activity.mGoogleMap.getCameraPosition().target.latitude, 1e-9);
        assertEquals("Blue Moon Bar", text(activity, R.id.infowindow_place_name));
        assertEquals("Street of Blue Moon Bar", text(activity, R.id.infowindow_vicinity_or_address));
        // About 226 m separate the bar from the fix, shown as "0.23 km".
        assertEquals("0.23 km", text(activity, R.id.infowindow_distance));
        assertEquals("\"Live jazz\"", text(activity, R.id.infowindow_comment));

        // A second tap on the row whose info window is open launches the details screen, and so
        // does a click on the info window's root view, found through its name field's parent.
        list.performItemClick(null, 1, 1);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlaceDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("p2", ((Place) details.getSerializableExtra("place")).id);

        ((View) activity.findViewById(R.id.infowindow_place_name).getParent()).performClick();
        assertEquals("p2", ((Place) shadowOf(activity).getNextStartedActivity().getSerializableExtra("place")).id);
    }

    @Test
    public void myLocationMovesTheCameraToTheDeviceZoomingInFromFarOut() {
        locateInTown();
        MainActivity activity = start(MainActivity.class).get();
        // Zoom 5 counts as far out; the button is expected to bring the camera to zoom 15 over the
        // device.
        activity.mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(40, 0), 5));

        activity.findViewById(R.id.imgbtn_my_location).performClick();
        assertEquals(15.0F, activity.mGoogleMap.getCameraPosition().zoom, 0);
        assertEquals(6.1432, activity.mGoogleMap.getCameraPosition().target.longitude, 1e-9);
    }

    @Test
    public void theFilterBarShowsTheChosenCategoriesAndIsSwipedOrDismissedOrOpensCategories() {
        locateInTown();
        ActivityController<MainActivity> controller = start(MainActivity.class);
        MainActivity activity = controller.get();
        View filter = activity.findViewById(R.id.relativelayout_filter);
        assertTrue(filter.isShown());
        assertEquals("Showing: Shops, Eat & drink, Nightlife", text(activity, R.id.textview_shown_categories));

        filter.performClick();
        assertEquals(CategoriesActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        controller.pause().stop();
        // Selects the three remaining categories while the screen is stopped; the keys follow the
        // pattern <name>_category_selected.
        for (String key : new String[] {"attraction", "sporthealth", "other"}) {
            choose(key + "_category_selected", true);
        }
        controller.restart().start().resume();
        idle();
        assertEquals("Showing: all categories", text(activity, R.id.textview_shown_categories));
        // All categories add two places to the five of the default choice.
        assertEquals(7, list(activity).getCount());

        // A drag across the bar's full width passes the half-width threshold, so the swipe
        // listener dismisses it.
        swipe(filter, 0, filter.getWidth());
        idle();
        assertFalse(filter.isShown());

        controller.pause().stop();
        // Changing the choices again brings the dismissed bar back on return.
        choose("other_category_selected", false);
        controller.restart().start().resume();
        idle();
        assertTrue(filter.isShown());
        activity.findViewById(R.id.imgbtn_dismiss_filter).performClick();
        assertFalse(filter.isShown());
    }

    private static void swipe(View view, float fromX, float toX) {
        // Sends one down, ten moves 20 ms apart in equal steps, and an up at 220 ms, all at y =
        // 10. E.g. a 1000 px view gets moves at 100, 200, ... 1000, so the first move already
        // passes the touch slop.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        for (int step = 1; step <= 10; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * step, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * step / 10, 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 220, MotionEvent.ACTION_UP, toX, 10, 0));
    }

    @Test
    public void aPlayServicesErrorDialogThatARotationDropsIsNotShownEmpty() {
        locateInTown();
        ActivityController<MainActivity> controller = start(MainActivity.class);
        // A failed connection with no resolution intent is expected to show an error dialog.
        controller.get().onConnectionFailed(new ConnectionResult(9, null));
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // After recreate, no fragment tagged MapListActivity may remain, so no empty dialog is
        // restored.
        controller.recreate();
        idle();
        assertEquals(null, controller.get().getFragmentManager().findFragmentByTag("MapListActivity"));
    }

    @Test
    public void withLocationOffTheAccessDialogOpensTheSettingsAndForcesARefreshOnReturn() {
        // GPS turned off before the start makes the screen open its location access dialog.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ActivityController<MainActivity> controller = start(MainActivity.class);
        MainActivity activity = controller.get();
        AlertDialog dialog = (AlertDialog) activity.mLocationAccessAlertDialog;
        assertTrue(dialog.isShowing());

        // The positive button is expected to open the system location settings.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        controller.pause().stop();
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locateInTown();
        // Coming back with GPS on and a fix is expected to load the places without any other
        // action.
        controller.restart().start().resume();
        idle();
        assertEquals(5, list(activity).getCount());
    }

    @Test
    public void withoutALastLocationTheWaitingDialogShowsUntilTheFirstFix() {
        // No fix has been simulated, so there is no last known location and the list stays empty
        // behind the waiting dialog.
        MainActivity activity = start(MainActivity.class).get();
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        assertEquals(0, list(activity).getCount());

        locateInTown();
        idle();
        assertFalse(waiting.isShowing());
        assertEquals(5, list(activity).getCount());
    }

    @Test
    public void cancellingTheWaitingDialogStopsTheUpdates() {
        // Starts without a fix, then presses the waiting dialog's positive button, which cancels
        // the wait.
        MainActivity activity = start(MainActivity.class).get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        locateInTown();
        idle();
        // A fix arriving after the cancel must not fill the list.
        assertEquals(0, list(activity).getCount());
    }

    @Test
    public void theMenuOpensSettingsSavedPlacesAndCategories() {
        locateInTown();
        MainActivity activity = start(MainActivity.class).get();
        int[] items = {R.id.action_settings, R.id.action_saved_places, R.id.action_categories};
        Class<?>[] screens = {SettingsActivity.class, SavedPlacesActivity.class, CategoriesActivity.class};
        for (int i = 0; i < items.length; i++) {
            // Each click's intent is read right away, so the loop checks the screens in the order
            // of the items.
            shadowOf(activity).clickMenuItem(items[i]);
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void backFromAnotherScreenTheListTakesTheSavedDataAndKeepsTheOpenInfoWindow() {
        locateInTown();
        ActivityController<MainActivity> controller = start(MainActivity.class);
        MainActivity activity = controller.get();
        // Opens the info window of row 0, Corner Bakery, before the screen goes away.
        list(activity).performItemClick(null, 0, 0);
        controller.pause().stop();

        // Saving while stopped stands for a change made on another screen.
        save(place("p1", "Corner Bakery", 46.2046, 6.1434, "bakery"), LikeStatus.FORLATER, "Try the rye");
        controller.restart().start().resume();
        idle();
        assertEquals("For later", text(row(activity, 0), R.id.row_like_status));
        assertEquals("\"Try the rye\"", text(activity, R.id.infowindow_comment));
        // The info window is expected to stay open and show the new comment.
        assertTrue(Iterables.get(activity.mMapDrawer.mMarkerMap.keySet(), 0).isInfoWindowShown());
    }

    /** The search item of the action bar, which the activity keeps. */
    static MenuItem searchItem(MainActivity activity) throws ReflectiveOperationException {
        // The field is private, so reflection reads it.
        java.lang.reflect.Field item = MainActivity.class.getDeclaredField("mSearchMenuItem");
        item.setAccessible(true);
        return (MenuItem) item.get(activity);
    }
}
