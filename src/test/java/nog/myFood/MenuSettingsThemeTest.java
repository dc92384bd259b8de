/*
 * Robolectric tests that start the app's home screen through StartTest.start() and check its
 * overflow menu, the help and release-notes dialogs, the settings screens, and how stored theme
 * and background choices reach the screens it opens. Most tests chain the same helpers: clickMenu
 * fills a real platform menu from the screen's own menu code and returns the intent the tapped
 * item started, and open builds whichever activity that intent names. Settings are written to the
 * default SharedPreferences, either by the preference screens or by direct commits, and only
 * screens opened or resumed after the write show the change. Drawables are compared by the
 * resource id Robolectric records when it inflates them.
 */
package nog.myFood;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.android.internal.view.menu.MenuItemImpl;

import java.util.TreeMap;

import nog.Shopping.ListChoose;
import nog.Shopping.ShoppingList_NoTab;
import nog.general.DatabaseHandler;
import nog.general.MessageDialog;
import nog.general.Settings;
import nog.general.ThemeChooser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Main's overflow menu, help, the settings screens, and the chosen theme and background. */
@RunWith(RobolectricTestRunner.class)
public class MenuSettingsThemeTest {

	/** Starts the screen an intent names, as Android would. */
	static Activity open(Intent i) throws Exception {
		// Needs an explicit component in the intent. asSubclass fails at once if the named class
		// is not an Activity, and setup() runs the screen through create, start and resume, as a
		// launch would.
		return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
	}

	/** Builds the screen's (ActionBarSherlock) options menu, clicks the item so titled, returns what it started. */
	static Intent clickMenu(Activity a, String title) {
		// A platform MenuBuilder is passed so that the screen's onCreatePanelMenu fills a menu
		// whose items can be invoked directly.
		MenuBuilder menu = new MenuBuilder(a);
		a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		((MenuItemImpl) find(menu, title)).invoke();
		// getNextStartedActivity takes the oldest unread intent from the shadow's queue, so each
		// call sees a later launch, and null when nothing was started.
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Depth-first search that checks an item's own title before its submenu and returns the first
	 * match; null when no title matches, which makes clickMenu fail with a NullPointerException.
	 */
	static MenuItem find(Menu menu, String title) {
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			// contentEquals compares against the CharSequence title, so a styled (spanned) title
			// still matches its plain text.
			MenuItem found = title.contentEquals(item.getTitle()) ? item : item.hasSubMenu() ? find(item.getSubMenu(), title) : null;
			if (found != null) return found;
		}
		return null;
	}

	static String helpText(Intent i) throws Exception {
		// Works only for screens whose layout has tvHelpText; the text is read right after setup,
		// as first shown.
		return ((TextView) open(i).findViewById(R.id.tvHelpText)).getText().toString();
	}

	static SharedPreferences prefs() {
		// The same default preferences file the preference screens write, so values set here and
		// values set through the UI are the same entries.
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	static int resId(Drawable d) {
		// Robolectric's recorded source id; a drawable not inflated from a resource gives 0, so
		// the assertions that use this also catch a missing background.
		return shadowOf(d).getCreatedFromResId();
	}

	static int logo(Activity a) {
		// android.R.id.home is the action bar's home icon in the decor view, so this returns the
		// logo resource currently shown.
		return resId(((ImageView) a.getWindow().getDecorView().findViewById(android.R.id.home)).getDrawable());
	}

	/** Opens the settings entry at this position from Main's Settings screen. */
	static Activity setting(Main main, int position) throws Exception {
		// Positions follow the header order of the Settings screen: 0 shopping, 1 customize, 2
		// online, 3 about, as the test below checks.
		PreferenceActivity settings = (PreferenceActivity) open(clickMenu(main, "Settings"));
		settings.getListView().performItemClick(null, position, 0);
		return open(shadowOf(settings).getNextStartedActivity());
	}

	@Test
	public void mainMenuOpensHelpFeedbackReleaseNotesAndSettings() throws Exception {
		Main main = StartTest.start();
		String help = helpText(clickMenu(main, "Help"));
		for (String title : new String[] { "Welcome", "Tweet", "Suggestions", "Help\n" })
			assertTrue(title, help.contains(title));
		// The Feedback screen starts the mail chooser itself, so the chooser is read from that
		// screen's queue, not from Main's.
		Intent chooser = shadowOf(open(clickMenu(main, "Feedback"))).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertArrayEquals(new String[] { "feedback@example.com" }, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
		Intent notes = clickMenu(main, "What's Happening");
		// Skips any other intents queued on Main before the release-notes dialog; if none names
		// MessageDialog, the loop fails on a null intent.
		while (!MessageDialog.class.getName().equals(notes.getComponent().getClassName()))
			notes = shadowOf(main).getNextStartedActivity();
		assertTrue(helpText(notes).contains("12/10/2012 - Whisk"));
		// clickMenu consumes the Settings intent here, so the later tests start from an empty
		// queue.
		assertEquals(Preferences.class.getName(), clickMenu(main, "Settings").getComponent().getClassName());
	}

	@Test
	public void settingsLeadToFourScreensHoldingEachKeyWithItsReadersDefault() throws Exception {
		Main main = StartTest.start();
		// Expected class names in header order; the index in this array is the list position
		// clicked.
		String[] screens = { "settings.ShoppingSettings", "settings.Customize", "settings.OnlineSettings", "settings.AboutSettings" };
		for (int i = 0; i < screens.length; i++) {
			PreferenceActivity screen = (PreferenceActivity) setting(main, i);
			assertEquals(screens[i], screen.getClass().getName());
			assertTrue(screen.getPreferenceScreen().getPreferenceCount() > 0);
		}
		// A shown preference stores its default; these are the defaults the app's readers use.
		assertEquals("{background=Default, checkchange=true, compress_detailimage=true, currency=\u00a3, homescreenback=false, "
				+ "itemOptions=false, movetobottom=false, quicklastlist=true, showline=false, theme=Super Light, version=2.12, vibrate=true}",
				new TreeMap<>(prefs().getAll()).toString());
	}

	@Test
	public void generalSettingsHeadersOpenTheirFiveFragments() {
		// Built directly, not from Main, to check the header-and-fragment form of Settings.
		Settings settings = Robolectric.buildActivity(Settings.class, new Intent(RuntimeEnvironment.getApplication(), Settings.class)).setup().get();
		Class<?>[] fragments = { Settings.Shopping.class, Settings.Themes.class, Settings.foodOnline.class, Settings.About.class, Settings.Prefs1FragmentInner.class };
		assertEquals(fragments.length, settings.getListView().getCount());
		for (int i = 0; i < fragments.length; i++) {
			settings.getListView().performItemClick(null, i, 0);
			// Idling the main looper commits the fragment transaction the header click posted;
			// without it getFragments() would still hold the previous page.
			shadowOf(Looper.getMainLooper()).idle();
			// Index 0 is used because each header click replaces the one shown fragment.
			PreferenceFragment shown = (PreferenceFragment) settings.getFragmentManager().getFragments().get(0);
			assertEquals(fragments[i], shown.getClass());
			assertTrue(shown.getPreferenceScreen().getPreferenceCount() > 0);
		}
	}

	/** A settings page re-created (rotation, restore) titles its own screen's bar. */
	@Test
	public void settingsPageKeepsItsTitleWhenRecreated() {
		// EXTRA_SHOW_FRAGMENT opens Settings straight onto the Themes page, with no header click.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Settings.class).putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, Settings.Themes.class.getName());
		ActivityController<Settings> c = Robolectric.buildActivity(Settings.class, i).setup();
		assertEquals("Theme Options", c.get().getSupportActionBar().getTitle());
		// recreate() goes through the same teardown and restore as a rotation, so the title has to
		// be set again from the restored state.
		assertEquals("Theme Options", c.recreate().get().getSupportActionBar().getTitle());
	}

	@Test
	public void themeAndBackgroundChosenInSettingsShowOnTheScreensMainOpens() throws Exception {
		Main main = StartTest.start();
		// Position 1 is the customize screen; setValue below both changes the shown choice and
		// stores it under its key.
		Activity customize = setting(main, 1);
		((ListPreference) ((PreferenceActivity) customize).findPreference("theme")).setValue("Dark");
		((ListPreference) ((PreferenceActivity) customize).findPreference("background")).setValue("T-Bone");
		Activity screen = null;
		// Each home button starts a new screen, and each must read the stored theme and background
		// while it is built.
		for (int button : new int[] { R.id.btnRecipes, R.id.btnMealPlanner, R.id.btnLists }) {
			main.findViewById(button).performClick();
			screen = open(shadowOf(main).getNextStartedActivity());
			assertEquals(R.style.Theme_myFoodDark, screen.getThemeResId());
			assertEquals(R.drawable.background_tbone, resId(screen.findViewById(R.id.content).getBackground()));
			assertEquals(R.drawable.ic_tbone, logo(screen));
		}
		// The Lists screen's headers use the font fonthelper loads from the assets.
		TextView header = (TextView) ((ViewGroup) screen.findViewById(android.R.id.list)).getChildAt(0).findViewById(R.id.list_item_header);
		// Robolectric keeps the asset path as the family name, so the suffix shows which font file
		// was loaded.
		assertTrue(shadowOf(header.getTypeface()).getFontDescription().getFamilyName().endsWith("Roboto-Regular.ttf"));
	}

	@Test
	public void homeScreenBackgroundAndLastListRowFollowTheirSettings() throws Exception {
		Intent toMain = StartTest.start().getIntent();
		// A controller is kept so the same Main can be paused and resumed later, which is when it
		// reads the settings again.
		ActivityController<Main> home = Robolectric.buildActivity(Main.class, toMain).setup();
		Main main = home.get();
		assertEquals(View.GONE, main.findViewById(R.id.layoutLastList).getVisibility());
		// With homescreenback at its default false, the home screen shows grass_sky whatever the
		// background setting holds.
		assertEquals(R.drawable.grass_sky, resId(main.findViewById(R.id.content).getBackground()));
		// A list opened from the Lists screen becomes the last list.
		DatabaseHandler db = new DatabaseHandler(main);
		// The list needs one item so the opened list has a child row for the separator check
		// below.
		long id = db.addList("Weekly");
		db.addItem(new Item("Milk", 9));
		db.addListItem(id, db.getItem("Milk"), 0);
		// Opening a list by its id is what records it as the last list the home row shows.
		open(new Intent(main, ShoppingList_NoTab.class).putExtra("listid", id));
		// commit() writes synchronously, so the onResume that follows already sees both values.
		prefs().edit().putBoolean("homescreenback", true).putString("background", "Onia").commit();
		home.pause().resume();
		assertEquals(R.drawable.background_onia, resId(main.findViewById(R.id.content).getBackground()));
		assertEquals(R.drawable.ic_onion, logo(main));
		assertEquals(View.VISIBLE, main.findViewById(R.id.layoutLastList).getVisibility());
		assertEquals("Weekly", ((TextView) main.findViewById(R.id.tvLastList)).getText().toString());
		// The row opens the list; its item separators show only with "showline".
		for (boolean showline : new boolean[] { false, true }) {
			prefs().edit().putBoolean("showline", showline).commit();
			main.findViewById(R.id.layoutLastList).performClick();
			open(shadowOf(main).getNextStartedActivity());
			// mAdapter is a static field of the list screen, so this reads the adapter of the
			// screen just opened; groupOf skips empty category groups.
			View row = ShoppingList_NoTab.mAdapter.getChildView(groupOf(ShoppingList_NoTab.mAdapter), 0, true, null, null);
			assertEquals("Milk", ((TextView) row.findViewById(R.id.tvItem)).getText().toString());
			assertEquals(showline ? View.VISIBLE : View.GONE, row.findViewById(R.id.itemSeperator).getVisibility());
		}
		// With quicklastlist off the row hides again, even though a last list is still stored.
		prefs().edit().putBoolean("quicklastlist", false).commit();
		home.pause().resume();
		assertEquals(View.GONE, main.findViewById(R.id.layoutLastList).getVisibility());
	}

	/**
	 * Returns the first group index with children; it needs at least one non-empty group in the
	 * adapter.
	 */
	static int groupOf(android.widget.ExpandableListAdapter adapter) {
		int g = 0;
		while (adapter.getChildrenCount(g) == 0) g++;
		return g;
	}

	@Test
	public void helpOnEachScreenShowsItsEntries() throws Exception {
		Main main = StartTest.start();
		main.findViewById(R.id.btnRecipes).performClick();
		assertTrue(helpText(clickMenu(open(shadowOf(main).getNextStartedActivity()), "Help")).contains("Recipe Scroller\n"));
		long id = new DatabaseHandler(main).addList("Weekly");
		Activity list = open(new Intent(main, ShoppingList_NoTab.class).putExtra("listid", id));
		assertTrue(helpText(clickMenu(list, "Help")).contains("Category Options\n"));
		// These two screens take their Help item from a platform menu resource, so the shadow can
		// click it by id.
		for (Class<? extends Activity> screen : new Class[] { ListPager.class, ShoppingListView.class }) {
			Activity a = Robolectric.buildActivity(screen).setup().get();
			// clickMenuItem returns true only when the screen handled the item.
			assertTrue(shadowOf(a).clickMenuItem(R.id.Help));
			assertTrue(helpText(shadowOf(a).getNextStartedActivity()).length() > 0);
		}
	}

	@Test
	public void themeChooserChoices() throws Exception {
		// An empty value and an unknown name both land on the fallback; "Pitch Black" shares the
		// dark style, as styles below shows.
		String[] themes = { "Super Light", "Light", "Dark", "Pitch Black", "" };
		int[] styles = { R.style.Theme_myFoodSuperLight, R.style.Theme_myFoodLight, R.style.Theme_myFoodDark, R.style.Theme_myFoodDark, R.style.Theme_myFoodSuperLight };
		ListChoose lists = Robolectric.buildActivity(ListChoose.class).setup().get();
		for (int i = 0; i < themes.length; i++) {
			prefs().edit().putString("theme", themes[i]).commit();
			ThemeChooser chooser = new ThemeChooser(lists);
			// Building a ThemeChooser applies the stored theme to the activity, which is why the
			// activity's theme id changes here.
			assertEquals(themes[i], styles[i], lists.getThemeResId());
			// Only the first two choices count as light, hence i < 2.
			assertEquals(themes[i], i < 2, chooser.isLight());
		}
		String[] backs = { "Default", "Grass", "Plain", "Newspaper", "Coffee Stain", "Dark", "T-Bone", "Raspriella", "Eggward", "Barrot", "Onia" };
		int[] art = { R.drawable.background_holo_light, R.drawable.grass_sky, R.color.myfoodwhite, R.drawable.background_scrap,
				R.drawable.background_coffee, R.drawable.background_holo_dark, R.drawable.background_tbone, R.drawable.background_raspbriella,
				R.drawable.background_eggward, R.drawable.background_barrot, R.drawable.background_onia };
		// Grass and Dark keep the logo already shown.
		int[] logos = { R.drawable.ic_launcher, R.drawable.ic_launcher, R.drawable.ic_launcher, R.drawable.ic_launcher, R.drawable.ic_launcher,
				R.drawable.ic_launcher, R.drawable.ic_tbone, R.drawable.ic_rasp, R.drawable.ic_eggward, R.drawable.ic_barrot, R.drawable.ic_onion };
		// Each selector pairs with the background at the same index; some backgrounds share the
		// plain list selector and some the transparent one.
		int[] selectors = { R.color.list_selector, R.color.selector_trans, R.color.list_selector, R.color.selector_trans, R.color.selector_trans,
				R.color.list_selector, R.color.selector_tbone, R.color.selector_rasb, R.color.selector_egg, R.color.selector_barrot, R.color.selector_onia };
		// One chooser serves the whole loop because setBackgroud reads the stored background again
		// on each call.
		ThemeChooser chooser = new ThemeChooser(lists);
		for (int i = 0; i < backs.length; i++) {
			prefs().edit().putString("background", backs[i]).commit();
			chooser.setBackgroud(lists.getSupportActionBar());
			assertEquals(backs[i], art[i], resId(lists.findViewById(R.id.content).getBackground()));
			assertEquals(backs[i], logos[i], logo(lists));
			assertEquals(backs[i], selectors[i], resId(chooser.getSelector()));
		}
	}
}
