/*
 * Checks the rules of PlacesDatabaseHelper and of the categories directly against the database and
 * the preferences, with few screens involved. Rows are put in with save() and then backdated or
 * altered through raw SQL on PlacesDatabaseHelper.mDB. Each check then counts rows in the places
 * tables or reads a place back.
 */
package com.meltatro.myplacesnotebook;

import android.database.DatabaseUtils;

import com.google.common.collect.ImmutableSet;
import com.meltatro.myplacesnotebook.enums.PlaceCategory;
import com.meltatro.myplacesnotebook.model.PlaceTypeCategories;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import io.github.axxiss.places.enums.LikeStatus;
import io.github.axxiss.places.model.Place;

import java.util.ArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RulesTest extends AppTest {

    private static long count(String table) {
        // Row count of a table, used to see which type and photo rows a call leaves behind.
        return DatabaseUtils.queryNumEntries(PlacesDatabaseHelper.mDB, table);
    }

    private static void cachedSecondsAgo(String id, long seconds) {
        // Backdates one place's cache time; the timestamps are in seconds.
        PlacesDatabaseHelper.mDB.execSQL("UPDATE places SET last_cache_timestamp = ? WHERE google_id = ?",
                new Object[] {System.currentTimeMillis() / 1000 - seconds, id});
    }

    @Test
    public void theCacheIsRefreshedOncePastADayUnlessForcedAndTypesOnlyWithTheRow() {
        Place bar = save(place("p2", "Blue Moon Bar", 46.206, 6.145, "bar"), LikeStatus.LIKED, "Jazz");
        // Only the in-memory copy changes here; the row is updated by refreshPlaceCache alone.
        bar.types = new String[] {"bar", "night_club"};
        bar.name = "Blue Moon";

        // 23 hours is 82,800 s, under a day, so with true nothing is updated and the types stay at
        // one row.
        cachedSecondsAgo("p2", 23 * 60 * 60);
        assertEquals(0, PlacesDatabaseHelper.refreshPlaceCache(bar, true));
        assertEquals(1, count("places_to_types"));
        // 25 hours is 90,000 s, past a day: one row is updated and the types are rewritten to two.
        cachedSecondsAgo("p2", 25 * 60 * 60);
        assertEquals(1, PlacesDatabaseHelper.refreshPlaceCache(bar, true));
        assertEquals(2, count("places_to_types"));
        // With false the row is updated again even though it was just cached.
        assertEquals(1, PlacesDatabaseHelper.refreshPlaceCache(bar, false));

        Place stored = PlacesDatabaseHelper.getPlaceByGoogleId("p2");
        assertEquals("Blue Moon", stored.name);
        // The comment survives the refresh, while the name and the types take the new values.
        assertEquals("Jazz", stored.comment);
        assertArrayEquals(new String[] {"bar", "night_club"}, stored.types);

        // An unsaved place updates nothing and adds no type rows.
        assertEquals(0, PlacesDatabaseHelper.refreshPlaceCache(place("p7", "Harbour Cafe", 46.207, 6.148, "cafe"), false));
        assertEquals(2, count("places_to_types"));
    }

    @Test
    public void deletingAPlaceClearsItsRowTypesAndPhotosOnly() {
        save(place("p1", "Corner Bakery", 46.2046, 6.1434, "bakery", "store"), LikeStatus.LIKED, null);
        save(place("p3", "Lakeside Books", 46.201, 6.14, "book_store"), LikeStatus.NA, null);
        PlacesDatabaseHelper.insertPlaceToPhoto("p1", "/photos/one.jpg");
        PlacesDatabaseHelper.insertPlaceToPhoto("p3", "/photos/two.jpg");

        // p1 had two type rows and one photo row; after the delete only p3's rows are left, one in
        // each table.
        assertEquals(1, new PlacesDatabaseHelper(app).deletePlace("p1"));
        assertEquals(1, count("places"));
        assertEquals(1, count("places_to_types"));
        assertEquals(1, count("places_to_photos"));
    }

    @Test
    public void allPlacesComeOldestSavedFirstAndUnknownLikeStatusIsNa() {
        save(place("new", "Newer", 46.2, 6.1, "store"), LikeStatus.LIKED, null);
        save(place("old", "Older", 46.2, 6.1, "store"), LikeStatus.LIKED, null);
        // Save time 5 makes "old" the oldest save even though it was saved second; a like status
        // the enum does not know reads back as NA.
        PlacesDatabaseHelper.mDB.execSQL("UPDATE places SET first_save_timestamp = 5, like_status = 'bogus' WHERE google_id = 'old'");

        PlacesDatabaseHelper helper = new PlacesDatabaseHelper(app);
        assertEquals("[old, new]", new ArrayList<String>(helper.getAllPlacesMap().keySet()).toString());
        assertEquals(LikeStatus.NA, helper.getAllPlacesMap().get("old").getLikeStatus());
        assertEquals(LikeStatus.LIKED, helper.getAllPlacesMap().get("new").getLikeStatus());
    }

    @Test
    public void typesSharedByCategoriesCountOnce() {
        // EATDRINK and NIGHTLIFE together give 9 types: a type in both categories is counted once.
        assertEquals(9, PlaceTypeCategories.getPlaceTypesFromCategories(
                ImmutableSet.of(PlaceCategory.EATDRINK, PlaceCategory.NIGHTLIFE)).size());
    }

    @Test
    public void categoriesCountAsChangedOnlyWhenTheChosenSetDiffers() {
        locateInTown();
        ActivityController<MainActivity> controller = start(MainActivity.class);
        MainActivity activity = controller.get();
        controller.pause();
        // Nothing has changed since the pause, so the answer is false.
        assertFalse(activity.isCategoriesChanged());

        choose("other_category_selected", true);
        assertTrue(activity.isCategoriesChanged());
        choose("other_category_selected", false);
        choose("shop_category_selected", false);
        // Turning "other" back off does not undo the change, because shops are now off and the
        // chosen set differs from the one at the pause.
        assertTrue(activity.isCategoriesChanged());
    }
}
