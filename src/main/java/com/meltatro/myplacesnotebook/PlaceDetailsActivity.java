/*
 * Opens the place passed as a serialized extra, or the database copy with the same id if there is
 * one, along with that copy's stored photo paths. Unless its details were already retrieved, it
 * asks the places service for them. It merges only the service's fields into mPlace and writes
 * them back if the place is saved. Saving inserts the place the first time and updates it
 * afterwards, and only a saved place gets the delete and photo buttons. Each photo's path is
 * stored against the place id, and every save or delete sets a result naming the touched place.
 */
package com.meltatro.myplacesnotebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.meltatro.myplacesnotebook.ui.HorizontalImageScrollLayout;

import io.github.axxiss.places.Response;
import io.github.axxiss.places.callback.PlaceCallback;
import io.github.axxiss.places.enums.LikeStatus;
import io.github.axxiss.places.model.Place;
import io.github.axxiss.places.request.PlaceDetails;
import io.github.axxiss.places.request.PlacesClient;

import java.io.File;

/**
 * Shows one place, given as the extra "place", and lets the user save it with a like status and
 * a comment, delete it, and keep photos of it once saved. The result tells the opening screen
 * to reload its places.
 */
public class PlaceDetailsActivity extends Activity {

	private PlacesDatabaseHelper mDBHelper = null;
	public Place mPlace = null;

	/** True while the place is in the database */
	private boolean mSaved = false;
	/** Where the camera was asked to write the photo being taken */
	private String mPhotoPath = null;

	private final static int REQUEST_IMAGE_CAPTURE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_place_details);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// Built before the static PlacesDatabaseHelper calls that follow, in the same order
		// AppTest.save uses.
		mDBHelper = new PlacesDatabaseHelper(getBaseContext());
		mPlace = (Place) getIntent().getSerializableExtra("place");
		// A saved place is shown as saved, with its like status and comment.
		Place savedPlace = PlacesDatabaseHelper.getPlaceByGoogleId(mPlace.id);
		// A saved copy replaces the passed place wholesale, so the stored like status, comment and
		// details win over the extra.
		if (savedPlace != null) {
			mPlace = savedPlace;
			mSaved = true;
			HorizontalImageScrollLayout photos = (HorizontalImageScrollLayout) findViewById(R.id.place_details_photos);
			for (String path : PlacesDatabaseHelper.getPhotos(mPlace.id)) {
				photos.add(path);
			}
		}

		// NA matches no case, so no radio button is checked.
		switch (mPlace.getLikeStatus()) {
		case LIKED:
			((RadioGroup) findViewById(R.id.place_details_like_status)).check(R.id.place_details_liked);
			break;
		case DISLIKED:
			((RadioGroup) findViewById(R.id.place_details_like_status)).check(R.id.place_details_disliked);
			break;
		case FORLATER:
			((RadioGroup) findViewById(R.id.place_details_like_status)).check(R.id.place_details_forlater);
			break;
		}
		((EditText) findViewById(R.id.place_details_comment)).setText(mPlace.comment);
		showPlace();

		// Runs after the first showPlace, so the screen first shows what is known, and showPlace
		// runs again once the answer arrives.
		if (!mPlace.details_retrieved) {
			PlacesClient.sendRequest(PlaceDetails.detailRequest(mPlace.reference), new PlaceCallback() {
				@Override
				public void onSuccess(Response response) {
					// The user's own fields stay; the details come from the answer.
					mPlace.formatted_address = response.result.formatted_address;
					mPlace.formatted_phone_number = response.result.formatted_phone_number;
					mPlace.international_phone_number = response.result.international_phone_number;
					mPlace.website = response.result.website;
					mPlace.rating = response.result.rating;
					mPlace.details_retrieved = true;
					// An unsaved place changes only in memory; it reaches the database with these
					// details when saveClicked inserts it.
					if (mSaved) {
						PlacesDatabaseHelper.refreshPlaceCache(mPlace, false);
					}
					showPlace();
				}

				@Override
				public void onException(Exception ex) {
					Toast.makeText(PlaceDetailsActivity.this,
							R.string.activity_main_err_no_response_places_api,
							Toast.LENGTH_SHORT).show();
					ex.printStackTrace();
				}
			});
		}
	}

	private void showPlace() {
		((TextView) findViewById(R.id.place_details_name)).setText(mPlace.name);
		((TextView) findViewById(R.id.place_details_vicinity_or_address)).setText(
				mPlace.vicinity != null ? mPlace.vicinity : mPlace.formatted_address);
		((TextView) findViewById(R.id.place_details_phone)).setText(mPlace.formatted_phone_number);
		((TextView) findViewById(R.id.place_details_website)).setText(mPlace.website);
		((RatingBar) findViewById(R.id.place_details_rating)).setRating((float) mPlace.rating);
		// Deleting and photos need a saved place.
		findViewById(R.id.place_details_delete).setVisibility(mSaved ? View.VISIBLE : View.GONE);
		findViewById(R.id.place_details_add_photo).setVisibility(mSaved ? View.VISIBLE : View.GONE);
	}

	/**
	 * Reads the radio group and comment box into mPlace; with no button checked it stores NA. It
	 * does not finish, so the result set here is delivered only when the user leaves, and a later
	 * delete replaces it.
	 */
	public void saveClicked(View view) {
		switch (((RadioGroup) findViewById(R.id.place_details_like_status)).getCheckedRadioButtonId()) {
		case R.id.place_details_liked:
			mPlace.likestatus = LikeStatus.LIKED;
			break;
		case R.id.place_details_disliked:
			mPlace.likestatus = LikeStatus.DISLIKED;
			break;
		case R.id.place_details_forlater:
			mPlace.likestatus = LikeStatus.FORLATER;
			break;
		default:
			mPlace.likestatus = LikeStatus.NA;
		}
		mPlace.comment = ((EditText) findViewById(R.id.place_details_comment)).getText().toString();
		if (mSaved) {
			PlacesDatabaseHelper.updatePlaceComment(mPlace);
		} else {
			PlacesDatabaseHelper.insertPlace(mPlace);
			mSaved = true;
			// Reveals the delete and photo buttons now that mSaved is true.
			showPlace();
		}
		setResult(RESULT_OK, new Intent().putExtra("reloadPlaces", true)
				.putExtra("touchedPlace", mPlace.id));
	}

	public void deleteClicked(View view) {
		mDBHelper.deletePlace(mPlace.id);
		setResult(RESULT_OK, new Intent().putExtra("reloadPlaces", true)
				.putExtra("placeDeleted", true).putExtra("touchedPlace", mPlace.id));
		finish();
	}

	/**
	 * Names the file after the place id and the current time in milliseconds, e.g. p1_12345.jpg,
	 * so photos of one place don't overwrite each other. The path is kept because onActivityResult
	 * reads it from the field, not from the returned intent.
	 */
	public void addPhotoClicked(View view) {
		File photo = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),
				mPlace.id + "_" + System.currentTimeMillis() + ".jpg");
		mPhotoPath = photo.getAbsolutePath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
		startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed capture stores no path.
		if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
			PlacesDatabaseHelper.insertPlaceToPhoto(mPlace.id, mPhotoPath);
			((HorizontalImageScrollLayout) findViewById(R.id.place_details_photos)).add(mPhotoPath);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			this.finish();
			// Up finishes the screen and reports the item handled; other items go to the default
			// handling.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
