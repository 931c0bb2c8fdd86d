package com.meltatro.myplacesnotebook;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.view.MenuItem;
import android.widget.Toast;

public class SettingsActivity extends PreferenceActivity {

	
	
	/**
	 * addPreferencesFromResource is deprecated on PreferenceActivity, hence the suppression.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.pref_settings);

		// Show the Up button in the action bar.
		getActionBar().setDisplayHomeAsUpEnabled(true);


		
		// The key must match an entry in pref_settings; otherwise findPreference returns null and
		// the next call throws.
		Preference privacyPolicy = findPreference("activity_setting_privacy_policy_button");
		privacyPolicy.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app-docs.example/privacy-policy/"));
					startActivity(intent);
		        } catch (ActivityNotFoundException e) {
		            // startActivity throws this when no installed app handles ACTION_VIEW for the
		            // link, so the user sees a long toast instead of a crash.
		            Toast.makeText(SettingsActivity.this, R.string.err_no_browser, Toast.LENGTH_LONG).show();
		        }
				// Returning true marks the click as handled.
				return true;
			}
		});
		Preference termsOfUse = findPreference("activity_setting_terms_of_use_button");
		termsOfUse.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app-docs.example/terms-of-use/"));
					startActivity(intent);
		        } catch (ActivityNotFoundException e) {
		            Toast.makeText(SettingsActivity.this, R.string.err_no_browser, Toast.LENGTH_LONG).show();
		        }
				return true;
			}
		});
		Preference copyrights = findPreference("activity_setting_copyrights_button");
		copyrights.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app-docs.example/copyrights/"));
					startActivity(intent);
		        } catch (ActivityNotFoundException e) {
		            Toast.makeText(SettingsActivity.this, R.string.err_no_browser, Toast.LENGTH_LONG).show();
		        }
				return true;
			}
		});

		
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			// Finishing returns to the previous screen on the back stack rather than using
			// NavUtils up navigation.
			this.finish();
			break;
		}
		// false is returned for every item, including home after finishing.
		return false;
	}
	

}
