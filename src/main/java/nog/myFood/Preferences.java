/*
 * Shows the settings screen from the supportsettings resource under a "Settings" action bar title,
 * after registering an empty change listener on the private "settings" preferences.
 */
package nog.myFood;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;

import nog.general.ThemeChooser;

public class Preferences extends SherlockPreferenceActivity{
	/**
	 * Kept in a field because SharedPreferences holds registered listeners only weakly, so a local
	 * listener could be collected.
	 */
	SharedPreferences.OnSharedPreferenceChangeListener listener;

	 @Override
	 public void onCreate(Bundle savedInstanceState) {
		new ThemeChooser(this);
	    // Reads the "settings" file, private to this app.
	    SharedPreferences prefs=getSharedPreferences("settings", MODE_PRIVATE);
	    listener=new SharedPreferences.OnSharedPreferenceChangeListener(){
			@Override
			public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			
			}	
	    };
	    prefs.registerOnSharedPreferenceChangeListener(listener);  
	    // Passing null means no saved state is restored.
	    super.onCreate(null);

	  	    
	    ActionBar actionBar;
	    actionBar = this.getSupportActionBar();
	    actionBar.setTitle("Settings");
	    addPreferencesFromResource(R.xml.supportsettings);
	 }
}
