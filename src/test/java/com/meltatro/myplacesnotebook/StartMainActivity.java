/*
 * Sets a GPS location on the framework LocationManager, starts MainActivity and lets the main
 * looper run its queued work. It then prints the list header and every row, read from the list
 * adapter. The run fails only if no place is listed.
 */
package com.meltatro.myplacesnotebook;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: the launcher MainActivity under Robolectric, with the device at the sample
 * town of stubs/places.json. It prints the list of nearby places that the activity shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartMainActivity {

    @Test
    public void start() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // The system properties start.lat and start.lng can move the device; a value that is not a
        // number makes parseDouble throw NumberFormatException.
        here.setLatitude(Double.parseDouble(System.getProperty("start.lat", "46.2044")));
        here.setLongitude(Double.parseDouble(System.getProperty("start.lng", "6.1432")));
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(here);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the connection callback and the other work posted during setup, so the list is
        // filled before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = (ListView) activity.findViewById(R.id.listview_places);
        System.out.println(((TextView) activity.findViewById(R.id.listview_header)).getText());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each position.
            System.out.println("  " + texts(list.getAdapter().getView(i, null, list)));
        }
        assertTrue(list.getAdapter().getCount() > 0);
    }

    /**
     * Walks the view depth-first and joins the text of each visible TextView with a trailing
     * space; hidden TextViews add nothing. Only TextViews are checked for visibility, so a hidden
     * group's children are still read.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText() + " " : "";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
