/*
 * Shows the shopping list preference screen from preferences_shopping_frag under its own action
 * bar title, with the theme chooser set up first.
 */
package settings;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

import nog.general.ThemeChooser;
import nog.myFood.R;

public class ShoppingSettings extends SherlockPreferenceActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		ThemeChooser t = new ThemeChooser(this);
		SharedPreferences prefs = getSharedPreferences("settings", MODE_PRIVATE);

		// Passing null means the superclass restores no saved state.
		super.onCreate(null);
		getSupportActionBar().setTitle("Shopping List Settings");
		addPreferencesFromResource(R.xml.preferences_shopping_frag);
	}
}
