/*
 * Robolectric tests that launch the app through Loading and follow each activity it starts. If
 * Loading starts MessageDialog first, start() builds that dialog, cancels it through Loading's
 * result and then builds Main; it prints Main's home buttons and last-list row on the way.
 * olderInstall() saves version 2.0 and creates a DB before start() runs, so the launch takes the
 * upgrade path. The tests check the seeded category count, the notes dialog's request code, the
 * items copied from the old database and the screens Main's buttons open.
 */
package nog.myFood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import nog.Shopping.ListChoose;
import nog.general.DatabaseHandler;
import nog.general.MessageDialog;
import nog.recipe.RecipeScroller;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import planner.Planner_7Day;

/**
 * Starts the app from its launcher as a user would, and prints where it lands (README's start
 * command runs this class).
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** Runs the launcher; closes the release notes when they show; returns the screen it lands on. */
	static Main start() {
		Loading loading = Robolectric.buildActivity(Loading.class).setup().get();
		ShadowActivity shadow = shadowOf(loading);
		// getNextStartedActivity removes the first recorded intent; on a first run it is the notes
		// dialog, on a later run Main.
		Intent next = shadow.getNextStartedActivity();
		if (next.getComponent().getClassName().equals(MessageDialog.class.getName())) {
			MessageDialog dialog = Robolectric.buildActivity(MessageDialog.class, next).setup().get();
			// Only the first line of the help text is printed, by splitting on newlines.
			System.out.println("Release notes shown: "
					+ ((TextView) dialog.findViewById(R.id.tvHelpText)).getText().toString().split("\n")[0]);
			// Cancelling stands in for the user closing the notes. Loading starts Main only from
			// this result, so the second poll picks Main up.
			shadow.receiveResult(next, Activity.RESULT_CANCELED, null);
			next = shadow.getNextStartedActivity();
		}
		// Loading only routes, so it must already be finishing once it has started Main.
		assertTrue(loading.isFinishing());
		Main main = Robolectric.buildActivity(Main.class, next).setup().get();
		System.out.println("Landed on: " + main.getClass().getName());
		// Each home button is reported by its resource entry name and whether it is visible.
		for (int id : new int[] { R.id.btnLists, R.id.btnRecipes, R.id.btnMealPlanner }) {
			View b = main.findViewById(id);
			System.out.println("  " + main.getResources().getResourceEntryName(id) + ": "
					+ (b.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
		}
		View last = main.findViewById(R.id.layoutLastList);
		// tvLastList is read only when its row is visible; otherwise the row is reported as
		// hidden.
		System.out.println("  last list row: " + (last.getVisibility() == View.VISIBLE
				? ((TextView) main.findViewById(R.id.tvLastList)).getText() : "hidden"));
		return main;
	}

	@Test
	public void firstRunSeedsCategoriesShowsNotesThenMain() {
		Loading loading = Robolectric.buildActivity(Loading.class).setup().get();
		// Each test gets a fresh application, so this is a first run and setup has already seeded
		// 10 categories.
		assertEquals(10, new DatabaseHandler(loading).getCategories().size());
		ShadowActivity.IntentForResult notes = shadowOf(loading).getNextStartedActivityForResult();
		assertEquals(MessageDialog.class.getName(), notes.intent.getComponent().getClassName());
		// Request code 2 is the code Loading's result handling receives when the notes close.
		assertEquals(2, notes.requestCode);
		MessageDialog dialog = Robolectric.buildActivity(MessageDialog.class, notes.intent).setup().get();
		assertTrue(((TextView) dialog.findViewById(R.id.tvHelpText)).getText().toString().contains("Whisk"));
		// Null proves Loading starts nothing else while the notes dialog is open.
		assertNull(shadowOf(loading).getNextStartedActivityForResult());
		shadowOf(loading).receiveResult(notes.intent, Activity.RESULT_CANCELED, null);
		// After the cancelled result, the next activity Loading starts is Main.
		assertEquals(Main.class.getName(), shadowOf(loading).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void secondStartGoesStraightToMain() {
		// The first launch saves the version and closes the notes, so the second Loading starts
		// exactly one intent, Main, and finishes.
		start();
		Loading again = Robolectric.buildActivity(Loading.class).setup().get();
		assertEquals(Main.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(again).getNextStartedActivity());
		assertTrue(again.isFinishing());
		// Seeding is not repeated on the second start, so the count stays at 10.
		assertEquals(10, new DatabaseHandler(again).getCategories().size());
	}

	/** What an install of version 2.0 left: the saved version and the old database (DB). */
	static DB olderInstall() {
		// Runnable::run makes every AsyncTask run on the calling thread, so the copy has finished
		// before start() returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the upgrade's copy runs at once
		Application app = RuntimeEnvironment.getApplication();
		// commit() writes at once, so the Loading built in start() reads 2.0.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putFloat("version", 2.0f).commit();
		return new DB(app);
	}

	@Test
	public void upgradeFrom2_0CopiesOldItemsWithPriceAndTab() {
		DB old = olderInstall();
		// Tab 2 should come back as Dairy and tab 0 as Bakery. Candles, given no tab, should land
		// in Other, and the copy is listed by name.
		old.changeItemDefaultTab(old.AddItem("Milk", 1.25, 0, 0), 2);
		old.changeItemDefaultTab(old.AddItem("Bread", 0.95, 0, 0), 0);
		old.AddItem("Candles", 2.0, 0, 0); // no tab
		String copied = "";
		for (Item i : new DatabaseHandler(start()).getAllItems())
			copied += i.Name + " " + i.Price + " " + i.getCategory() + ", ";
		assertEquals("Bread 0.95 Bakery, Candles 2.0 Other, Milk 1.25 Dairy, ", copied);
	}

	@Test
	public void upgradeWithNothingToCopyStillGoesOnToMain() {
		// An old install with a list but no items must still reach Main; start() itself asserts
		// that Loading finishes.
		olderInstall().AddList("Weekly"); // a list but no items
		start();
		new DatabaseHandler(RuntimeEnvironment.getApplication()).addItem(new Item("Tea", 9));
		// This time the new database already holds Tea when old items exist. The test passes if
		// start() again reaches Main without throwing.
		olderInstall().AddItem("Milk", 1.25, 0, 0); // old items, but the new database holds some already
		start();
	}

	@Test
	public void homeButtonsOpenTheirScreens() {
		Main main = start();
		int[] buttons = { R.id.btnLists, R.id.btnRecipes, R.id.btnMealPlanner };
		Class<?>[] screens = { ListChoose.class, RecipeScroller.class, Planner_7Day.class };
		// buttons[i] must open screens[i]; the two arrays are paired by index.
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), started).setup().get();
			// The check passes if the opened screen is either shown or not finishing.
			assertTrue(screen.getWindow().getDecorView().isShown() || !screen.isFinishing());
		}
	}
}
