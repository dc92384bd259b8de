/*
 * Reads the "theme" and "background" preferences and turns them into a style, a window background,
 * an action bar logo and a list selector for the context it was built with. The constructor
 * applies the style to that context at once, so it must be created before that activity's content
 * is set up. setBackgroud, getSelector, hideLine and isLight re-read preferences on each call, so
 * they follow changes made after construction. setBackgroud casts the context to Activity, so it
 * needs an activity context.
 */
package nog.general;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;

import nog.myFood.R;

public class ThemeChooser {

	Context c;
	public Drawable background;
	LinearLayout shadow;
	boolean hideshadow;
	
	/**
	 * A missing theme preference reads as "Super Light".
	 */
	public ThemeChooser(Context c){
		this.c = c;
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(c);
		
		themeChooser(prefs.getString("theme", "Super Light"));

	}
	
	/**
	 * Uses separate ifs rather than else-ifs, but the names are distinct, so at most one matches.
	 * An unrecognised name sets no style and leaves the context's current theme. "Pitch Black"
	 * reuses the dark style.
	 */
	public void themeChooser(String theme) {

		if (theme.equals("Dark")) {
			c.setTheme(R.style.Theme_myFoodDark);
			hideshadow = false;
		}

		if (theme.equals("Super Light") || theme.equals(null) || theme.equals("")) {
			c.setTheme(R.style.Theme_myFoodSuperLight);
			hideshadow = false;
		} 
		
		if (theme.equals("Light")) {
			c.setTheme(R.style.Theme_myFoodLight);
			hideshadow = false;
		}
		
		if (theme.equals("Pitch Black")) {
			c.setTheme(R.style.Theme_myFoodDark);
			hideshadow = false;
		}
		
	}
	
	/**
	 * Maps the background name to a drawable and, for most names, a logo; "Grass" and "Dark" keep
	 * the bar's current logo. An unknown name leaves background as an earlier call set it, which
	 * on a fresh instance is still null.
	 */
	public void setBackgroud (ActionBar actionBar){
		
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(c);
		
		String theme = prefs.getString("background", "Default");
		
		if(theme.equals("Default") || theme.equals(null) || theme.equals("")){
			background = c.getApplicationContext().getResources().getDrawable(R.drawable.background_holo_light);
			actionBar.setLogo(R.drawable.ic_launcher);
		}else if(theme.equals("Grass")){
			background = c.getApplicationContext().getResources().getDrawable(R.drawable.grass_sky);
		}else if(theme.equals("Plain")){
			actionBar.setLogo(R.drawable.ic_launcher);
			// A colour resource loaded as a drawable gives a plain colour fill.
			background = c.getApplicationContext().getResources().getDrawable(R.color.myfoodwhite);
		}else if(theme.equals("Newspaper")){
			background = c.getApplicationContext().getResources().getDrawable(R.drawable.background_scrap);
			actionBar.setLogo(R.drawable.ic_launcher);
		}else if(theme.equals("Coffee Stain")){
			background = c.getApplicationContext().getResources().getDrawable(R.drawable.background_coffee);
			actionBar.setLogo(R.drawable.ic_launcher);
		}else if(theme.equals("Dark")){
			background = c.getApplicationContext().getResources().getDrawable(R.drawable.background_holo_dark);
		}else if(theme.equals("T-Bone")){
			background = c.getApplicationContext().getResources().getDrawable(R.drawable.background_tbone);
			actionBar.setLogo(R.drawable.ic_tbone);
		}else if(theme.equals("Raspriella")){
			background = c.getApplicationContext().getResources().getDrawable(R.drawable.background_raspbriella);
			actionBar.setLogo(R.drawable.ic_rasp);
		}else if(theme.equals("Eggward")){
			background = c.getApplicationContext().getResources().getDrawable(R.drawable.background_eggward);
			actionBar.setLogo(R.drawable.ic_eggward);
		}else if(theme.equals("Barrot")){
			background = c.getApplicationContext().getResources().getDrawable(R.drawable.background_barrot);
			actionBar.setLogo(R.drawable.ic_barrot);
		}else if(theme.equals("Onia")){
			background = c.getApplicationContext().getResources().getDrawable(R.drawable.background_onia);
			actionBar.setLogo(R.drawable.ic_onion);
		}
		
		// The drawable goes on the activity's R.id.content view. If that view is missing or no
		// branch set background, the view is left unchanged.
		View back = ((Activity)c).findViewById(R.id.content);
		if(back != null && background != null)
		{
		back.setBackgroundDrawable(background);
		}
		System.gc();
		Runtime.getRuntime().gc();
		
	}
	
	/**
	 * Tests run in order and the first match wins. For example, "Dark" gets list_selector, while
	 * any name not listed, such as "Coffee Stain", falls through to selector_trans.
	 */
	public Drawable getSelector(){
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(c);
		String theme = prefs.getString("background", "Default");
		
		if (theme.equals("Default") || theme.equals("Plain") || theme.equals(null) || theme.equals(""))
			return c.getApplicationContext().getResources().getDrawable(R.color.list_selector);
		if (theme.equals("Grass") || theme.equals("Newspaper"))
			return c.getApplicationContext().getResources().getDrawable(R.color.selector_trans);
		else if (theme.equals("Dark"))
			return c.getApplicationContext().getResources().getDrawable(R.color.list_selector);
		else if (theme.equals("T-Bone"))
			return c.getApplicationContext().getResources().getDrawable(R.color.selector_tbone);
		else if (theme.equals("Raspriella"))
			return c.getApplicationContext().getResources().getDrawable(R.color.selector_rasb);
		else if (theme.equals("Eggward"))
			return c.getApplicationContext().getResources().getDrawable(R.color.selector_egg);
		else if (theme.equals("Barrot"))
			return c.getApplicationContext().getResources().getDrawable(R.color.selector_barrot);
		else if (theme.equals("Onia"))
			return c.getApplicationContext().getResources().getDrawable(R.color.selector_onia);
		return c.getApplicationContext().getResources().getDrawable(R.color.selector_trans);
	}
	
	/**
	 * The separator stays visible only when showline is true. Since it defaults to false, the
	 * separator is hidden by default, and views without itemSeperator are left alone.
	 */
	public void hideLine(View v) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(c);
		if (!prefs.getBoolean("showline", false)) {
			View sep = v.findViewById(R.id.itemSeperator);
			if (sep != null) {
				sep.setVisibility(View.GONE);
			}
		}
	}

	public void Msg(String text) {

		int duration = Toast.LENGTH_LONG;

		Toast toast = Toast.makeText(c, text, duration);
		toast.show();
	}

	/**
	 * Only "Light" and "Super Light" count as light, and a missing preference reads as "Super
	 * Light", so the result is true by default. "Dark" and "Pitch Black" give false.
	 */
	public boolean isLight() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(c);
		String theme = prefs.getString("theme", "Super Light");

		if (theme.equals("Light") || theme.equals("Super Light"))
			return true;
		else
			return false;
	}
	
	public void hasShadow(LinearLayout shadow){
		
		if(hideshadow){
			
			shadow.setVisibility(View.GONE);
			
		}
		
	}
	
}
