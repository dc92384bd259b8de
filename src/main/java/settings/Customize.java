/*
 * Shows the theme preference screen from preferences_theme_frag under a "Theme Settings" action
 * bar, with the theme chooser set up first.
 */
package settings;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

import nog.general.ThemeChooser;
import nog.myFood.R;

public class Customize extends SherlockPreferenceActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		ThemeChooser t = new ThemeChooser(this);
		SharedPreferences prefs = getSharedPreferences("settings", MODE_PRIVATE);

		// Passing null means the superclass restores no saved state.
		super.onCreate(null);
		getSupportActionBar().setTitle("Theme Settings");
		addPreferencesFromResource(R.xml.preferences_theme_frag);
	}
}
