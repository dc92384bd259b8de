/*
 * Preference screen whose headers come from an XML resource, with an action bar that navigates up.
 * Each nested fragment loads one preference XML and retitles the shared bar. The activity creates
 * a ThemeChooser and then sets its own style, and it sets up the bar before calling
 * super.onCreate.
 */
package nog.general;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.List;

import nog.myFood.R;

public class Settings extends SherlockPreferenceActivity {

	ThemeChooser ThemeChooser;
	/**
	 * Static so the nested fragments can retitle it. It is assigned before super.onCreate, which
	 * re-creates the fragments a restored screen held, so they retitle this activity's bar.
	 */
	static ActionBar actionBar;
	Context c;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The ThemeChooser constructor applies the saved theme to this activity. The setTheme call
		// that follows replaces it, so this screen always uses the super-light style.
		ThemeChooser = new ThemeChooser(this); 
		setTheme(R.style.Theme_myFoodSuperLight);
		
		actionBar = getSupportActionBar();
		actionBar.setTitle("Settings");
		actionBar.setDisplayHomeAsUpEnabled(true);
		super.onCreate(savedInstanceState);

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Returning true lets the menu show; no items are added here.
		ThemeChooser.isLight();
        return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up in the action bar behaves like the back key.
                super.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

	@Override
	public void onBuildHeaders(List<PreferenceActivity.Header> target) {
		loadHeadersFromResource(R.xml.preference_headers, target);
	}

	public static class foodOnline extends PreferenceFragment {
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			actionBar.setTitle("myFood Online Options");

			// With readAgain false, setDefaultValues writes nothing once the shared preferences
			// record that defaults were already set, and it never overwrites values that already
			// exist.
			PreferenceManager.setDefaultValues(getActivity(), R.xml.preferences_online_frag, false);
			addPreferencesFromResource(R.xml.preferences_online_frag);
		}
	
	}
	
	public static class Shopping extends PreferenceFragment {
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			actionBar.setTitle("Shopping List Options");

			PreferenceManager.setDefaultValues(getActivity(), R.xml.preferences_shopping_frag, false);
			addPreferencesFromResource(R.xml.preferences_shopping_frag);
		}
	
	}
	
	public static class Themes extends PreferenceFragment {
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			actionBar.setTitle("Theme Options");

			PreferenceManager.setDefaultValues(getActivity(), R.xml.preferences_theme_frag, false);
			addPreferencesFromResource(R.xml.preferences_theme_frag);
		}
	
	}
	
	public static class About extends PreferenceFragment {

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			actionBar.setTitle("About myFood");
			
			PreferenceManager.setDefaultValues(getActivity(), R.xml.preferences_about_frag, false);
			addPreferencesFromResource(R.xml.preferences_about_frag);
		}
	}

	/**
	 * Logs its arguments and loads the theme preferences, without retitling the bar or writing
	 * defaults.
	 */
	public static class Prefs1FragmentInner extends PreferenceFragment {

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Log.i("args", "Arguments: " + getArguments());
			addPreferencesFromResource(R.xml.preferences_theme_frag);
		}
	}

}
