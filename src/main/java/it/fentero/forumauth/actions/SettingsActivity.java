/*
 * Builds a preferences screen from R.xml.preferences and leaves storage to the framework, which
 * writes each change to the default shared preferences as it is made.
 */
package it.fentero.forumauth.actions;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

import it.fentero.forumauth.R;

/**
 * Sync settings, stored in the default preferences; TopicsActivity reads them when this screen
 * closes.
 */
public class SettingsActivity extends SherlockPreferenceActivity
{
	/**
	 * The resource-based addPreferencesFromResource is deprecated on the activity, hence the
	 * suppression; super.onCreate runs first so the preference screen exists before the resource
	 * is added to it.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
