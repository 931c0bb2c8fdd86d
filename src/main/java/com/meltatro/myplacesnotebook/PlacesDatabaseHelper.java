/*
 * Stores saved places in SQLite: a places table holds one row per Google place ID with the user's
 * like status and comment plus cached place data, and two side tables map each ID to its type
 * strings and photo paths. The constructor opens the shared static mDB, which every static method
 * then uses, so one helper must be built before any of them runs. insertPlace writes the user's
 * fields and then hands the rest to refreshPlaceCache, which also rewrites the type rows.
 * createPlaceFromRow rebuilds a Place from a places row and its type rows, for both single lookups
 * and bulk loads.
 */
package com.meltatro.myplacesnotebook;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import io.github.axxiss.places.enums.LikeStatus;
import io.github.axxiss.places.model.Place;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

final public class PlacesDatabaseHelper extends SQLiteOpenHelper{

	/**
	 * Reused by getAllPlacesMap, which clears it before each load, so every caller gets this same
	 * instance back.
	 */
	private Map<String, Place> mPlacesMap = new LinkedHashMap<String, Place>();
	
	/**
	 * Filled and read by SavedPlacesActivity.loadSavedPlaces, not by this class.
	 */
	List<Place> mPlacesList = new ArrayList<Place>();
	
	/**
	 * SQLiteOpenHelper compares this with the stored version on open; raising it runs onUpgrade.
	 */
	public static int VERSION = 1;

	public static String DBNAME = "myplacesnotebook.db";


	public PlacesDatabaseHelper(Context context) {
		super(context, DBNAME, null, VERSION);

		// Only the first helper opens the database; later ones reuse the static handle. Opening it
		// for the first time runs onCreate to build the tables.
		if (mDB == null) {
			mDB = this.getWritableDatabase();
		}
	}
	
	final public void onCreate(SQLiteDatabase db) {
		// The side tables link back by the google_id text rather than the _ID key, so every
		// lookup, delete and join shown here matches on google_id.
		String query = "create table " + "places" + " ( "
				+ BaseColumns._ID + " integer primary key autoincrement , "
				//Google Place ID
				+ "google_id" + " text , "
				//Google Reference
				+ "google_ref" + " text , "
				//List view data
				+ "lat" + " double , "
				+ "lng" + " double , "
				+ "name" + " text , "
				+ "vicinity" + " text , "
				+ "like_status" + " text , "
				//Comment
				+ "comment" + " text , "
				//Meta
				+ "first_save_timestamp" + " int , "
				+ "last_save_timestamp" + " int , "
				+ "last_cache_timestamp" + " int , "
				+ "details_retrieved" + " int , "
				+ "rating" + " double , "
				+ "formatted_address" + " text , "
				+ "formatted_phone_number" + " text , "
				+ "international_phone_number" + " text , "
				+ "website" + " text  "
						+ ") ";
		db.execSQL(query);
		
		query = "create table " + "places_to_types" + " ( "
				+ BaseColumns._ID + " integer primary key autoincrement , "
				+ "google_id" + " text , "
				+ "place_type" + " text  "
						+ ") ";
		db.execSQL(query);
		
		query = "create table " + "places_to_photos" + " ( "
				+ BaseColumns._ID + " integer primary key autoincrement , "
				+ "google_id" + " text , "
				+ "photo_path" + " text  "
						+ ") ";
		db.execSQL(query);
	}


	/**
	 * Drops all three tables, discarding saved places, types and photo paths, then recreates them
	 * empty.
	 */
	final public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS places");
		db.execSQL("DROP TABLE IF EXISTS places_to_types");
		db.execSQL("DROP TABLE IF EXISTS places_to_photos");
		onCreate(db);
	}
	
	/**
	 * Shared by all helpers and static methods; null until the first constructor runs.
	 */
	static SQLiteDatabase mDB = null;
	
	
	/**
	 * The cursor must already sit on a places row. Detail columns are read only when
	 * details_retrieved is nonzero; otherwise those fields keep the Place's defaults. A second
	 * query on mDB then collects the place's type strings in cursor order.
	 */
	static Place createPlaceFromRow(Cursor cursor) {
		// Create and fill the new Place from a DB row
        Place place = new Place();
        place.id = cursor.getString(cursor.getColumnIndexOrThrow("google_id"));
        place.reference = cursor.getString(cursor.getColumnIndexOrThrow("google_ref"));
        place.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        place.vicinity = cursor.getString(cursor.getColumnIndexOrThrow("vicinity"));
        place.geometry.location.lat = cursor.getDouble(cursor.getColumnIndexOrThrow("lat"));
        place.geometry.location.lng = cursor.getDouble(cursor.getColumnIndexOrThrow("lng"));
        place.likestatus = LikeStatus.getEnum(cursor.getString(cursor.getColumnIndex("like_status")));
        place.comment = cursor.getString(cursor.getColumnIndexOrThrow("comment"));
        place.details_retrieved = cursor.getInt(cursor.getColumnIndexOrThrow("details_retrieved"))==0 ? false : true;
        place.first_saved_timestamp = cursor.getInt(cursor.getColumnIndexOrThrow("first_save_timestamp"));
        place.last_saved_timestamp = cursor.getInt(cursor.getColumnIndexOrThrow("last_save_timestamp"));
        place.last_cached_timestamp = cursor.getInt(cursor.getColumnIndexOrThrow("last_cache_timestamp"));

        if (place.details_retrieved) {
	        place.rating = cursor.getDouble(cursor.getColumnIndexOrThrow("rating"));
	        place.formatted_address = cursor.getString(cursor.getColumnIndexOrThrow("formatted_address"));
	        place.formatted_phone_number = cursor.getString(cursor.getColumnIndexOrThrow("formatted_phone_number"));
	        place.international_phone_number = cursor.getString(cursor.getColumnIndexOrThrow("international_phone_number"));
	        place.website = cursor.getString(cursor.getColumnIndexOrThrow("website"));
        }
        
        //load its PlaceTypes
 		String queryTypes = 
 			"SELECT * FROM places_to_types " +
 			"WHERE google_id = ?";

 		// An ID with no type rows gives an empty types array, not null.
 		Cursor cursorTypes = mDB.rawQuery(queryTypes, new String[]{String.valueOf(place.id)});
 		List<String> typesList = new LinkedList<String>();
 		while (cursorTypes.moveToNext()) {
 			typesList.add(cursorTypes.getString(cursorTypes.getColumnIndexOrThrow("place_type")));
 		}
 		place.types = typesList.toArray(new String[0]);
 		cursorTypes.close();
       

        return place;
	}
	
	
	/**
	 * Returns null when no row matches; if several rows share the ID, the first row the cursor
	 * returns is used.
	 */
	public static Place getPlaceByGoogleId(String google_id) {
		Place place = null;
		
		String selectQuery = 
				"SELECT * FROM places " +
				"WHERE google_id = ?";

		Cursor cursor = mDB.rawQuery(selectQuery, new String[]{String.valueOf(google_id)});
		if (cursor.getCount() <= 0) {
			cursor.close();
		}
		else {
			cursor.moveToFirst();
			place = createPlaceFromRow(cursor);
			cursor.close();
		}
			
		return place;
		
	}
	
	
	/**
	 * Duplicate google_id rows leave one entry: the later row replaces the value, but the key
	 * keeps its first position. Example: rows A(ts 5), B(ts 7), A(ts 9) give the order A, B, with
	 * A holding the ts 9 row.
	 */
	final public Map<String, Place> getAllPlacesMap() {
		
		String selectQuery = 
			"SELECT * FROM places " +
			"ORDER BY first_save_timestamp";
		
		mPlacesMap.clear();

		Cursor cursor = mDB.rawQuery(selectQuery, null);
		while (cursor.moveToNext()) {
			Place place = createPlaceFromRow(cursor);
			mPlacesMap.put(place.id, place);
		}
		cursor.close();
		
			
		return mPlacesMap;
			
	}
	
	
	/**
	 * Writes only like status, comment and last_save_timestamp in epoch seconds. Returns the
	 * number of rows changed, or 0 if no row has the place's ID.
	 */
	public static int updatePlaceComment(Place place) {
		ContentValues cv = new ContentValues();
		cv.put("like_status", place.getLikeStatus().mValue);
		cv.put("comment", place.comment);
		long now = System.currentTimeMillis() / 1000;
		cv.put("last_save_timestamp", now);

		String where = "google_id = ?";
		int updated = mDB.update("places", cv, where, new String[]{place.id});
		return updated;
	}
	
	
	/**
	 * Overwrites the cached columns and both last timestamps, leaving comment, like status and
	 * first_save_timestamp alone. Returns the number of places rows updated.
	 */
	public static int refreshPlaceCache(Place place, boolean ttl) {

		ContentValues cv = new ContentValues();
		
		cv.put("google_ref", place.reference);
		cv.put("name", place.name);
		cv.put("vicinity", place.vicinity);
		cv.put("lat", place.geometry.location.lat);
		cv.put("lng", place.geometry.location.lng);
		long now = System.currentTimeMillis() / 1000;
		cv.put("last_cache_timestamp", now);
		cv.put("last_save_timestamp", now);
		cv.put("details_retrieved", place.details_retrieved);
		cv.put("rating", place.rating);
		cv.put("formatted_address", place.formatted_address);
		cv.put("formatted_phone_number", place.formatted_phone_number);
		cv.put("international_phone_number", place.international_phone_number);
		cv.put("website", place.website);


		
		String where = "google_id = ?";
		// with ttl, only rows cached more than a day ago are refreshed
		String whereTTL = "google_id = ? AND last_cache_timestamp < ?";
		int updated;
		if (ttl) {
			// Example: with now at 1,000,000 the cutoff is 913,600, so a row cached at 900,000 is
			// refreshed and one cached at 950,000 is skipped, returning 0.
			updated = mDB.update("places", cv, whereTTL, new String[]{place.id, String.valueOf(now-24*60*60)});
		}
		else {
			updated = mDB.update("places", cv, where, new String[]{place.id});
		}
		
		// Type rows are rebuilt only when a places row was updated, so a TTL skip or an unknown ID
		// leaves them untouched. The old rows are deleted first so stale types do not remain.
		if (updated > 0) {
			// update PlaceTypes cache
			deletePlaceToType(place.id);

			for (String placetype : place.types) 
				insertPlaceToType(place.id, placetype);
		}
		
		
		return updated;
	}
	
	
	/**
	 * Returns only the count of places rows deleted; type and photo rows for the ID are removed
	 * either way.
	 */
	public final int deletePlace(String google_id) {
		
		String where = "google_id = ?";
		int deleted = mDB.delete("places", where, new String[]{google_id});
		
		deletePlaceToType(google_id);
		
		// delete Place photos
		String w = "google_id = ?";
		mDB.delete("places_to_photos", w, new String[]{google_id});
		
		return deleted;
	}
	
	
	/**
	 * Removes every type row for the ID; refreshPlaceCache calls it before reinserting types.
	 */
	private static void deletePlaceToType(String google_id) {
		String where = "google_id = ?"; // Remove all previously stored cache for this Place
		mDB.delete("places_to_types", where, new String[]{String.valueOf(google_id)});
	}
	
	
	/**
	 * Saves a new place. Returns the new row id, or -1 when the insert fails. The save and cache
	 * timestamps are now, in epoch seconds, and each of its types gets a places_to_types row.
	 */
	public static long insertPlace(Place place) {
		ContentValues cv = new ContentValues();
		cv.put("google_id", place.id);
		cv.put("like_status", place.getLikeStatus().mValue);
		cv.put("comment", place.comment);
		cv.put("first_save_timestamp", System.currentTimeMillis() / 1000);
		// The row must exist before refreshPlaceCache, whose update matches on google_id. Passing
		// ttl false matters because the new row's last_cache_timestamp is null, and a null never
		// passes the TTL comparison.
		long id = mDB.insert("places", null, cv);

		// The rest of the row, its last timestamps and its types are written as a cache refresh.
		refreshPlaceCache(place, false);

		return id;
	}


	/**
	 * Returns the new row id, or -1 if the insert fails.
	 */
	static long insertPlaceToType(String google_id, String place_type) {
		ContentValues cv = new ContentValues();
		cv.put("google_id", google_id);
		cv.put("place_type", place_type);
		
		long id = mDB.insert("places_to_types", null, cv);
		
		return id;
	}
	
	
	// Place photos management
	
	public static List<String> getPhotos(String google_id) {
		List<String> photosList = null;
		String queryPhotos = 
			"SELECT * FROM places_to_photos " +
			"WHERE google_id = ?";

		// Returns an empty list when the ID has no photos; paths come back in cursor order.
		Cursor cursorPhotos = mDB.rawQuery(queryPhotos, new String[]{String.valueOf(google_id)});
		photosList = new LinkedList<String>();
		while (cursorPhotos.moveToNext()) {
			String internal_path = cursorPhotos.getString(cursorPhotos.getColumnIndexOrThrow("photo_path"));
			photosList.add(internal_path);
		}
		cursorPhotos.close();
		return photosList;
	}

	
	
	
	/**
	 * Returns the new row id, or -1 on failure. No existing row is checked, so repeating a call
	 * adds another row.
	 */
	public static long insertPlaceToPhoto(String google_id, String internal_path) {
		ContentValues cv = new ContentValues();
		cv.put("google_id", google_id);
		cv.put("photo_path", internal_path);
		
		long id = mDB.insert("places_to_photos", null, cv);
		
		return id;
	}

	

	/**
	 * Deletes only rows matching both the ID and the exact path, and returns how many were
	 * removed.
	 */
	public static int deletePlaceToPhoto(String google_id, String internal_path) {
		String where = "google_id = ? AND photo_path = ? ";
		int deleted = mDB.delete("places_to_photos", where, new String[]{google_id, internal_path});
		return deleted;
	}
	
}
