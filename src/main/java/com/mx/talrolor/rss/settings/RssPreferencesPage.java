/*
 * Builds its screen from the rss_preferences XML; PreferenceActivity keeps the chosen values in
 * the app's default shared preferences.
 */
package com.mx.talrolor.rss.settings;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.mx.talrolor.mxrss.R;

/**
 * The RSS settings: auto update and the new-items notification.
 */
public class RssPreferencesPage extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.rss_preferences);
	}
}
