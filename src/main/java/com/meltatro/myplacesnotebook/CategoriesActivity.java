/*
 * Shows the category choices as a preference screen built from R.xml.pref_categories. Up finishes
 * it, which brings the calling screen back to the front. The method returns false for every item,
 * Up included.
 */
package com.meltatro.myplacesnotebook;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuItem;

/**
 * The categories of places to show, from R.xml.pref_categories. The screens that show places
 * read the choices again when they come back to the front.
 */
public class CategoriesActivity extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.pref_categories);

		// Show the Up button in the action bar.
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			this.finish();
			break;
		}
		return false;
	}

}
