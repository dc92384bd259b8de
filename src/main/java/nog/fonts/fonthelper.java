/*
 * Loads four Roboto typefaces from the app's assets and derives text and header colours from the
 * "background" preference, then applies them to views. The constructor loads the fonts and calls
 * getColor once, so the colours reflect the preference at that moment; calling getColor again
 * re-reads it. The set* methods put a typeface, a size and one of the two text colours onto a
 * TextView. setHeader recolours a list header whose layout carries the header ids.
 */
package nog.fonts;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import nog.myFood.R;

public class fonthelper {

	public Typeface font;

	public Typeface italic;

	public Typeface BoldCon;

	public Typeface BoldConIt;

	private Context c;

	/**
	 * When true, setHeader hides the header's divider line and paints the header background with
	 * headerBack. getColor clears it only for "Default", "Plain" and the empty name.
	 */
	boolean altHeader = true;

	/**
	 * Resolved colour ints, not resource ids. They keep the defaults set at the top of getColor
	 * unless a theme branch overrides them.
	 */
	int headerBack, mainColor, altColor, headerText;

	public fonthelper(Context c) {

		font = Typeface.createFromAsset(c.getAssets(), "Roboto-Regular.ttf");
		italic = Typeface.createFromAsset(c.getAssets(), "Roboto-Italic.ttf");
		BoldCon = Typeface.createFromAsset(c.getAssets(),
				"Roboto-BoldCondensed.ttf");
		BoldConIt = Typeface.createFromAsset(c.getAssets(),
				"Roboto-BoldCondensedItalic.ttf");

		this.c = c;
		
		// Must come after the assignment of c, since getColor reads preferences and resources
		// through it.
		getColor();
	}

	/**
	 * Resets every colour and altHeader to a baseline, then lets the matching branch override some
	 * of them, so an unrecognised name keeps the baseline with altHeader true. Example: "Grass"
	 * keeps headerBack at trans_black and altHeader true, and switches headerText to white.
	 */
	public void getColor() {

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this.c);
		headerBack = c.getResources().getColor(R.color.trans_black);
		headerText = c.getResources().getColor(R.color.myfoodblue);
		mainColor = c.getResources().getColor(R.color.black);
		altColor = c.getResources().getColor(R.color.myfoodblue);
		altHeader = true;
		// A missing preference reads as "Default", which takes the first branch.
		String theme = prefs.getString("background", "Default");
		
		if (theme.equals("Default") || theme.equals("Plain") || theme.equals(null) || theme.equals("")) {
			mainColor = c.getResources().getColor(R.color.black);
			altColor = c.getResources().getColor(R.color.myfoodblue);
			altHeader = false;
		}
		
		else if (theme.equals("Grass")) {
			mainColor = c.getResources().getColor(R.color.black);
			altColor = c.getResources().getColor(R.color.trans_black);
			headerText = c.getResources().getColor(R.color.white);
		} else if (theme.equals("Newspaper")) {
			mainColor = c.getResources().getColor(R.color.black);
			altColor = c.getResources().getColor(R.color.trans_black);
			headerText = c.getResources().getColor(R.color.white);
		} else if (theme.equals("Coffee Stain")) {
			mainColor = c.getResources().getColor(R.color.black);
			altColor = c.getResources().getColor(R.color.trans_black);
			headerText = c.getResources().getColor(R.color.white);
		} else if (theme.equals("Dark")) {
			mainColor = c.getResources().getColor(R.color.white);
			altColor = c.getResources().getColor(R.color.myfoodblue);
			headerText = c.getResources().getColor(R.color.white);
			altHeader = true;
		} else if (theme.equals("T-Bone")) {
			mainColor = c.getResources().getColor(R.color.black);
			altColor = c.getResources().getColor(R.color.myfoodblack);
			headerBack = c.getResources().getColor(R.color.tbone);
			headerText = c.getResources().getColor(R.color.myfoodwhite);
		} else if (theme.equals("Raspriella")) {
			mainColor = c.getResources().getColor(R.color.black);
			altColor = c.getResources().getColor(R.color.myfoodblack);
			headerBack = c.getResources().getColor(R.color.rasb);
			headerText = c.getResources().getColor(R.color.white);
		} else if (theme.equals("Eggward")) {
			mainColor = c.getResources().getColor(R.color.black);
			altColor = c.getResources().getColor(R.color.myfoodblack);
			headerBack = c.getResources().getColor(R.color.eggward);
			headerText = c.getResources().getColor(R.color.myfoodblack);
		} else if (theme.equals("Barrot")) {
			mainColor = c.getResources().getColor(R.color.black);
			altColor = c.getResources().getColor(R.color.myfoodblack);
			headerBack = c.getResources().getColor(R.color.barrot);
			headerText = c.getResources().getColor(R.color.myfoodblack);
		} else if (theme.equals("Onia")) {
			mainColor = c.getResources().getColor(R.color.black);
			altColor = c.getResources().getColor(R.color.myfoodblack);
			headerBack = c.getResources().getColor(R.color.onia);
			headerText = c.getResources().getColor(R.color.myfoodblack);
		}

	}

	/**
	 * The parameter c is a View here and hides the Context field. If altHeader is true but the
	 * layout lacks list_header_line, the exception is caught and the header text colour is never
	 * set.
	 */
	public void setHeader(View c) {

		try {

			if (altHeader) {
				LinearLayout line = (LinearLayout) c
						.findViewById(R.id.list_header_line);
				line.setVisibility(View.INVISIBLE);
				View back = c.findViewById(R.id.listHeaderLayout);
				back.setBackgroundColor(headerBack);

			}

			TextView text = (TextView) c.findViewById(R.id.list_item_header);
			text.setTextColor(headerText);
		} catch (Exception e) {

		}
	}

	/**
	 * setTextSize with a bare number takes the size in scaled pixels; the text colour is
	 * mainColor.
	 */
	public void setText(TextView tv, int size) {
		tv.setTypeface(font);
		tv.setTextColor(mainColor);
		tv.setTextSize(size);
	}
	
	public void setText(TextView tv, int size, String text) {
		tv.setTypeface(font);
		tv.setTextSize(size);
		tv.setTextColor(mainColor);
		tv.setText(text);
	}

	/**
	 * Unlike the other setters, leaves the view's text colour unchanged.
	 */
	public void setItalic(TextView tv, int size, String text) {
		tv.setTypeface(italic);
		tv.setTextSize(size);
		tv.setText(text);
	}

	public void setAltItalic(TextView tv, int size, String text) {
		tv.setTypeface(italic);
		tv.setTextSize(size);
		tv.setTextColor(altColor);
		tv.setText(text);
	}

	public void setBoldCon(TextView tv, int size, String text) {
		tv.setTypeface(BoldCon);
		tv.setTextColor(mainColor);
		tv.setTextSize(size);
		tv.setText(text);
	}

	/**
	 * Pairs the bold condensed italic face with altColor rather than mainColor.
	 */
	public void setBoldConItalic(TextView tv, int size, String text) {
		tv.setTypeface(BoldConIt);
		tv.setTextColor(altColor);
		tv.setTextSize(size);
		tv.setText(text);
	}

	/**
	 * Same as setText but with altColor.
	 */
	public void setAltText(TextView tv, int size) {
		tv.setTypeface(font);
		tv.setTextColor(altColor);
		tv.setTextSize(size);
	}

	public void setAltText(TextView tv, int size, String text) {
		tv.setTypeface(font);
		tv.setTextColor(altColor);
		tv.setTextSize(size);
		tv.setText(text);
	}
}
