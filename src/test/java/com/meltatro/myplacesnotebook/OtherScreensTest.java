/*
 * Drives the app's secondary screens under Robolectric: the category and settings preference
 * screens, the saved-places list, the place details screen (saving, deleting and photos) and the
 * refresh of outdated saved places. Places are put into the database with save() before a screen
 * starts, and assertions then read both the views and PlacesDatabaseHelper. A screen that another
 * one covers is paused and stopped through its ActivityController, then restarted, so that it
 * reloads from the choices just made. The details screen is built from the intent that the list
 * started for a result. Its result is then handed back with receiveResult, because separately
 * built activities do not pass results to each other.
 */
package com.meltatro.myplacesnotebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.gms.maps.model.Marker;
import com.google.common.collect.Iterables;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.github.axxiss.places.enums.LikeStatus;
import io.github.axxiss.places.model.Place;

import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OtherScreensTest extends AppTest {

    /**
     * Shared sample places with ids p1 and p5; the tests later look them up by these ids, and
     * BAKERY carries two types.
     */
    private static final Place BAKERY = place("p1", "Corner Bakery", 46.2046, 6.1434, "bakery", "store");
    private static final Place MUSEUM = place("p5", "City Art Museum", 46.1990, 6.1500, "museum");

    /** Clicks the preference at the position of a preference screen, as a tap on its row. */
    private static void clickPreference(PreferenceActivity activity, int position) {
        // The view is null and the position doubles as the row id; idle() then runs any posted
        // work before the test reads the result.
        activity.getListView().performItemClick(null, position, position);
        idle();
    }

    @Test
    public void theCategoriesChosenChangeTheNextNearbySearchAndTheSavedList() {
        // The museum is saved before the categories change, so the saved list can later show the
        // filter at work.
        save(MUSEUM, LikeStatus.LIKED, null);
        locateInTown();
        ActivityController<MainActivity> main = start(MainActivity.class);
        // Main is stopped before the categories screen opens, as on a device, so that restarting
        // it later reloads with the new choices.
        main.pause().stop();
        PreferenceActivity categories = start(CategoriesActivity.class).get();
        clickPreference(categories, 3); // attractions on
        clickPreference(categories, 1); // eat & drink off
        clickPreference(categories, 2); // nightlife off
        main.restart().start().resume();
        idle();
        // Shops are still chosen at this point: the bakery and the bookshop stay listed, and
        // position 0 turns shops off later. Turning attractions on adds the museum.
        assertEquals("Corner Bakery, Lakeside Books, City Art Museum", names(main.get()));
        // The saved list applies the same choice: of the saved places, only the museum is kept.
        assertEquals("City Art Museum", names(start(SavedPlacesActivity.class).get()));

        main.pause().stop();
        clickPreference(categories, 0); // shops off
        clickPreference(categories, 3); // attractions off: none is chosen, so shops are shown
        main.restart().start().resume();
        idle();
        // With no category chosen, the list falls back to shops, so the two shop places come back.
        assertEquals("Corner Bakery, Lakeside Books", names(main.get()));
    }

    @Test
    public void settingsSwitchUnitsAndOpenTheDocumentsInABrowserOrSayThereIsNone() {
        locateInTown();
        ActivityController<MainActivity> main = start(MainActivity.class);
        main.pause().stop();
        PreferenceActivity settings = start(SettingsActivity.class).get();
        // Position 0 switches the units, which shows up after main restarts as a distance of "0.02
        // mi" on the first row.
        clickPreference(settings, 0);
        main.restart().start().resume();
        idle();
        assertEquals("0.02 mi", text(row(main.get(), 0), R.id.row_distance));

        String[] pages = {"privacy-policy", "terms-of-use", "copyrights"};
        // Positions 1 to 3 open the three documents in order; getNextStartedActivity takes each
        // intent off the queue, so every pass sees only its own.
        for (int i = 0; i < pages.length; i++) {
            clickPreference(settings, i + 1);
            Intent browser = shadowOf(settings).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals("http://app-docs.example/" + pages[i] + "/", browser.getDataString());
        }
        // From here Robolectric resolves started intents against the installed activities and
        // throws ActivityNotFoundException when none matches, so the browser intent fails and the
        // app answers with a toast.
        Shadows.shadowOf(settings.getApplication()).checkActivities(true);
        clickPreference(settings, 1);
        assertEquals("No browser found to open this page", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedPlacesShowsTheSavedPlacesOfTheChosenCategoriesAndGoesUpToMain() {
        SavedPlacesActivity empty = start(SavedPlacesActivity.class).get();
        // With nothing saved, the empty-state text is the only content shown.
        assertEquals("No places saved", text(empty, R.id.textview_no_places_found));
        assertTrue(shown(empty, R.id.textview_no_places_found));

        save(BAKERY, LikeStatus.LIKED, "Fresh bread");
        // The disliked museum is left out because attractions are not chosen by default (the first
        // test turns them on), so only the bakery is listed.
        save(MUSEUM, LikeStatus.DISLIKED, null);
        SavedPlacesActivity saved = start(SavedPlacesActivity.class).get();
        assertEquals("Corner Bakery", names(saved));
        // One marker for each listed place.
        assertEquals(1, saved.mMapDrawer.mMarkerMap.size());
        assertFalse(shown(saved, R.id.imgbtn_refresh));

        // Up and back both go to MainActivity; up also finishes this screen, which is why a fresh
        // instance is started for the back check.
        shadowOf(saved).clickMenuItem(android.R.id.home);
        assertEquals(MainActivity.class.getName(), shadowOf(saved).getNextStartedActivity().getComponent().getClassName());
        assertTrue(saved.isFinishing());
        saved = start(SavedPlacesActivity.class).get();
        saved.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(saved).getNextStartedActivity().getComponent().getClassName());

        shadowOf(saved).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(saved).getNextStartedActivity().getComponent().getClassName());
        shadowOf(saved).clickMenuItem(R.id.action_categories);
        assertEquals(CategoriesActivity.class.getName(), shadowOf(saved).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void savingFromTheDetailsReachesTheSavedPlacesScreen() {
        save(BAKERY, LikeStatus.LIKED, null);
        ActivityController<SavedPlacesActivity> controller = start(SavedPlacesActivity.class);
        SavedPlacesActivity saved = controller.get();
        // The details open for a result, and the list screen is stopped behind them until
        // returnFrom.
        PlaceDetailsActivity details = openFirstPlace(controller);
        ((EditText) details.findViewById(R.id.place_details_comment)).setText("Best croissants");
        // "For later" is the like status chosen before saving, as the row shows afterwards.
        details.findViewById(R.id.place_details_forlater).performClick();
        clickSave(details);
        details.onBackPressed();
        returnFrom(details, controller);

        // The saved comment is shown in quotes on the row.
        assertEquals("\"Best croissants\"", text(row(saved, 0), R.id.row_comment));
        assertEquals("For later", text(row(saved, 0), R.id.row_like_status));
        Marker marker = Iterables.getOnlyElement(saved.mMapDrawer.mMarkerMap.keySet());
        // Only one place is saved, so its marker is the only one, and it is opened with its info
        // window shown when the screen returns.
        assertTrue(marker.isInfoWindowShown());
    }

    /** Two taps on the first row open its details over the list's screen. */
    private static PlaceDetailsActivity openFirstPlace(ActivityController<? extends MapListActivity> controller) {
        // Both taps go to row 0; the activity started next is the details, started for a result.
        list(controller.get()).performItemClick(null, 0, 0);
        list(controller.get()).performItemClick(null, 0, 0);
        Intent opened = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        // Stopping the list, as a covering screen would, makes the restart in returnFrom run its
        // resume path again.
        controller.pause().stop();
        // setup() takes the details through create, start and resume with the captured intent.
        return Robolectric.buildActivity(PlaceDetailsActivity.class, opened).setup().get();
    }

    /** The details' result reaches the screen that opened them, which comes back to the front. */
    private static void returnFrom(PlaceDetailsActivity details, ActivityController<? extends MapListActivity> controller) {
        // Robolectric matches the intent against the ones started for a result to find the request
        // code, so details.getIntent() has to be the intent that opened the details.
        shadowOf(controller.get()).receiveResult(details.getIntent(), shadowOf(details).getResultCode(),
                shadowOf(details).getResultIntent());
        controller.restart().start().resume();
        idle();
    }

    private static void clickSave(PlaceDetailsActivity details) {
        // The save button is reached by its position: it is the first child of the delete button's
        // parent, so this helper depends on that layout order.
        ViewGroup buttons = (ViewGroup) details.findViewById(R.id.place_details_delete).getParent();
        buttons.getChildAt(0).performClick();
    }

    @Test
    public void theDetailsShowThePlaceAndFetchTheDetailsNotYetRetrieved() {
        // The bakery is not saved here, so every detail shown has to come from the places service.
        Place bakery = place("p1", "Corner Bakery", 46.2046, 6.1434, "bakery");
        PlaceDetailsActivity details = Robolectric.buildActivity(PlaceDetailsActivity.class,
                new Intent().putExtra("place", bakery)).setup().get();

        assertEquals("Corner Bakery", text(details, R.id.place_details_name));
        // Phone and website appear only after the details are fetched from the service.
        assertEquals("0101 000 001", text(details, R.id.place_details_phone));
        assertEquals("http://corner-bakery.example/", text(details, R.id.place_details_website));
        assertTrue(details.mPlace.details_retrieved);
        // An unsaved place offers no delete button.
        assertFalse(shown(details, R.id.place_details_delete));

        // The service has no answer for p9, so opening it ends in the error toast.
        Place unknown = place("p9", "Gone Shop", 46.2, 6.1, "store");
        Robolectric.buildActivity(PlaceDetailsActivity.class, new Intent().putExtra("place", unknown)).setup();
        assertEquals("No response from the places service", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savingANewPlaceInsertsItWithItsTypesAndASavedOneIsUpdated() {
        // A new place with two types, saved as liked with a comment.
        PlaceDetailsActivity details = Robolectric.buildActivity(PlaceDetailsActivity.class,
                new Intent().putExtra("place", place("p2", "Blue Moon Bar", 46.2060, 6.1450, "bar", "night_club"))).setup().get();
        details.findViewById(R.id.place_details_liked).performClick();
        ((EditText) details.findViewById(R.id.place_details_comment)).setText("Live jazz");
        clickSave(details);

        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        Intent result = shadowOf(details).getResultIntent();
        // The list screen reads these extras: reloadPlaces and the id of the place touched.
        assertTrue(result.getBooleanExtra("reloadPlaces", false));
        assertEquals("p2", result.getStringExtra("touchedPlace"));
        Place stored = PlacesDatabaseHelper.getPlaceByGoogleId("p2");
        assertEquals(LikeStatus.LIKED, stored.getLikeStatus());
        assertEquals("Live jazz", stored.comment);
        // The phone number comes from the fetched details, so saving stores those details as well
        // as the user's choices.
        assertEquals("0101 000 002", stored.formatted_phone_number);
        // Both of the place's types are stored.
        assertEquals(2, stored.types.length);
        assertTrue(shown(details, R.id.place_details_delete));

        // The same id opened again, now with a single type: the comment is filled in from the
        // saved row.
        PlaceDetailsActivity again = Robolectric.buildActivity(PlaceDetailsActivity.class,
                new Intent().putExtra("place", place("p2", "Blue Moon Bar", 46.2060, 6.1450, "bar"))).setup().get();
        assertEquals("Live jazz", ((EditText) again.findViewById(R.id.place_details_comment)).getText().toString());
        again.findViewById(R.id.place_details_disliked).performClick();
        clickSave(again);
        assertEquals(LikeStatus.DISLIKED, PlacesDatabaseHelper.getPlaceByGoogleId("p2").getLikeStatus());
        // Still one row, so the second save updated p2 and inserted nothing.
        assertEquals(1, new PlacesDatabaseHelper(app).getAllPlacesMap().size());
    }

    @Test
    public void deletingASavedPlaceTakesItOffTheSavedList() {
        save(BAKERY, LikeStatus.LIKED, null);
        ActivityController<SavedPlacesActivity> controller = start(SavedPlacesActivity.class);
        SavedPlacesActivity saved = controller.get();
        PlaceDetailsActivity details = openFirstPlace(controller);

        // Deleting finishes the details and removes the row from the database at once.
        details.findViewById(R.id.place_details_delete).performClick();
        assertTrue(details.isFinishing());
        assertNull(PlacesDatabaseHelper.getPlaceByGoogleId("p1"));
        returnFrom(details, controller);
        // After the result comes back, the list is empty and the empty-state text returns.
        assertEquals(0, list(saved).getCount());
        assertTrue(shown(saved, R.id.textview_no_places_found));
    }

    /** The device's media store, which the framework asks to scan a file handed to the camera. */
    public static final class MediaStoreProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Whatever method is called, the answer holds a file Uri of the path given as arg
            // under EXTRA_STREAM; method and extras are ignored.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new java.io.File(arg)));
            return out;
        }

        @Override public boolean onCreate() { return true; }
        /**
         * Every other operation answers null or 0 and stores nothing.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void aPhotoIsAddedFromTheCameraViewedAndRemovedWithALongPress() throws Exception {
        save(BAKERY, LikeStatus.LIKED, null);
        // Registering this provider under the media store authority makes calls to MediaStore
        // reach it during the test.
        Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStore.AUTHORITY);
        PlaceDetailsActivity details = Robolectric.buildActivity(PlaceDetailsActivity.class,
                new Intent().putExtra("place", BAKERY)).setup().get();
        details.findViewById(R.id.place_details_add_photo).performClick();
        // The camera is started for a result, with the output file chosen by the app.
        Intent camera = shadowOf(details).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

        // The camera writes its photo where it was asked to.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            // A small real PNG, so that the file exists and holds image data when the result
            // arrives.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result carries no intent, so the app must use the output path it asked for.
        shadowOf(details).receiveResult(camera, Activity.RESULT_OK, null);
        ViewGroup photos = (ViewGroup) details.findViewById(R.id.place_details_photos);
        assertEquals(1, photos.getChildCount());
        // The photo's path is stored under p1, which is why the bakery is saved first.
        assertEquals(output.getPath(), PlacesDatabaseHelper.getPhotos("p1").get(0));

        View thumbnail = photos.getChildAt(0);
        // A tap opens the photo in a viewer, with the same Uri.
        thumbnail.performClick();
        Intent viewer = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(output, viewer.getData());

        thumbnail.performLongClick();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the long-press dialog removes the photo from the view and from the database.
        shadowOf(choice).clickOnItem(0);
        assertEquals(0, photos.getChildCount());
        assertTrue(PlacesDatabaseHelper.getPhotos("p1").isEmpty());
        assertEquals("Photo removed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void outdatedSavedPlacesAreRefreshedAfterTheDialog() {
        save(BAKERY, LikeStatus.LIKED, null);
        // p9 is saved but unknown to the places service, so its refresh fails.
        save(place("p9", "Gone Shop", 46.2, 6.1, "store"), LikeStatus.NA, null);
        // Timestamps are in seconds; this backdates every row by 30 days (2,592,000 s), well past
        // a day, so the dialog appears on start.
        PlacesDatabaseHelper.mDB.execSQL("UPDATE places SET last_cache_timestamp = ?",
                new Object[] {System.currentTimeMillis() / 1000 - 30 * 24 * 60 * 60});
        locateInTown();
        ActivityController<SavedPlacesActivity> controller = start(SavedPlacesActivity.class);
        SavedPlacesActivity saved = controller.get();
        AlertDialog outdated = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(outdated.isShowing());

        outdated.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Place bakery = PlacesDatabaseHelper.getPlaceByGoogleId("p1");
        assertTrue(bakery.details_retrieved);
        // The bakery was refreshed within the last minute.
        assertTrue(bakery.last_cached_timestamp > System.currentTimeMillis() / 1000 - 60);
        assertEquals("No response from the places service", ShadowToast.getTextOfLatestToast());
        // The failure of p9 still empties the set of places being refreshed.
        assertTrue(saved.mListViewAdapter.mCurrentlyRefreshingPlaces.isEmpty());

        // With location off, the next start shows the location access dialog, not this one.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // A full stop and restart runs the start-time checks again, now with GPS off.
        controller.pause().stop().restart().start().resume();
        ((AlertDialog) saved.mLocationAccessAlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button of the location dialog opens the system location settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(saved).getNextStartedActivity().getAction());
    }
}
