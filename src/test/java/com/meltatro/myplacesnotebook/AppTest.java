/*
 * Sets up Robolectric tests of the app's screens. Each test starts with the places file named by
 * the places.data system property and no cached database. From there a test may fake a GPS fix,
 * write its own places file, save places as the details screen would, start an activity and read
 * its views. The helpers idle the main looper, so work posted by the screens has run before the
 * assertions.
 */
package com.meltatro.myplacesnotebook;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import io.github.axxiss.places.enums.LikeStatus;
import io.github.axxiss.places.model.Place;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** What the app's tests share: the device's location, the places file, and the app's screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Read once when the class loads, before any test changes the property, so freshApp can put
     * the shared file back.
     */
    static final String SAMPLE_PLACES = System.getProperty("places.data");

    final Context app = RuntimeEnvironment.getApplication();
    final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

    @Before
    public final void freshApp() {
        // The helper keeps its database in a static field, which would outlive this test's app.
        PlacesDatabaseHelper.mDB = null;
        // usePlaces points the property at a temporary file and system properties outlive a test,
        // so each test starts from the shared file again.
        System.setProperty("places.data", SAMPLE_PLACES);
    }

    /** The device's location moves to the sample town, or near it. */
    final void locateAt(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Gives the fix the current time before simulateLocation delivers it.
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(location);
    }

    final void locateInTown() {
        locateAt(46.2044, 6.1432);
    }

    /** Runs what is due on the main looper, layout passes and animations included. */
    static void idle() {
        // Runs tasks due within the next second of fake time, long enough for short animations
        // such as the swipe dismissal.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    static <T extends Activity> ActivityController<T> start(Class<T> activityClass) {
        // setup() takes the activity through create, start, post-create, resume and becoming
        // visible.
        ActivityController<T> controller = Robolectric.buildActivity(activityClass).setup();
        idle();
        return controller;
    }

    static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.listview_places);
    }

    /** The names in the list, in order. */
    static String names(Activity activity) {
        StringBuilder names = new StringBuilder();
        ListView list = list(activity);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.append(i == 0 ? "" : ", ").append(((Place) list.getAdapter().getItem(i)).name);
        }
        return names.toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The row at the position, as the list shows it. */
    static View row(Activity activity, int position) {
        ListView list = list(activity);
        // A null convertView makes the adapter inflate a fresh row, so nothing is left from an
        // earlier binding.
        return list.getAdapter().getView(position, null, list);
    }

    final void choose(String key, boolean chosen) {
        // commit() writes synchronously, so the next screen that reads the preference sees the
        // choice.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, chosen).commit();
    }

    /** A places file of this test's own, with the given JSON. */
    static void usePlaces(String json) throws IOException {
        // Each call makes a new temporary file, so tests never write to the shared sample file.
        File file = File.createTempFile("places", ".json");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(json);
        }
        System.setProperty("places.data", file.getPath());
    }

    /** A place as the places service gives it. */
    static Place place(String id, String name, double lat, double lng, String... types) {
        Place place = new Place();
        place.id = id;
        // The reference follows from the id, e.g. "ref-p2", and the vicinity from the name, e.g.
        // "Street of Blue Moon Bar", which tests compare against.
        place.reference = "ref-" + id;
        place.name = name;
        place.vicinity = "Street of " + name;
        place.geometry.location.lat = lat;
        place.geometry.location.lng = lng;
        place.types = types;
        return place;
    }

    /** Saves the place as the details screen does, first opening the database as the app does. */
    final Place save(Place place, LikeStatus status, String comment) {
        new PlacesDatabaseHelper(app);
        place.likestatus = status;
        place.comment = comment;
        PlacesDatabaseHelper.insertPlace(place);
        return place;
    }
}
