/*
 * Drives the meal planner screen, Planner_7Day, under Robolectric the way a user would. Data is
 * seeded through DB, DatabaseHandler and RecipeAdder, the planner is opened with the intent Main's
 * button sends, and then menus, dialogs and buttons are clicked. Every test first clears the
 * planner's static state and fixes today through today(), and the default time zone is restored
 * afterwards. A screen the planner starts for a result is built from the very intent it sent
 * (started); once that screen finishes, back() hands its result over and idles the main looper, so
 * the planner's reaction has run before anything is asserted. rows() and total() read the list and
 * totals of the Day page the pager currently shows.
 */
package planner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import nog.Shopping.ShoppingList;
import nog.general.DatabaseHandler;
import nog.myFood.ChooseList;
import nog.myFood.DB;
import nog.myFood.Item;
import nog.myFood.Main;
import nog.myFood.R;
import nog.myFood.Recipe;
import nog.myFood.RecipeAdder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The meal planner, opened from Main's Meal Planner button; "today" is set through the time zone. */
@RunWith(RobolectricTestRunner.class)
public class PlannerTest {
	DB db;
	DatabaseHandler newdb;
	RecipeAdder recipes;
	/**
	 * The planner opened last; started, back, shown and the row helpers all read it, so open must
	 * come before them.
	 */
	Planner_7Day p;

	@Before
	public void freshProcess() {
		// The planner keeps its DB and days in static fields: start each test as a new process would.
		Planner_7Day.db = null;
		Planner_7Day.days = null;
		Planner_7Day.currentposition = 0;
		db = new DB(RuntimeEnvironment.getApplication());
		newdb = new DatabaseHandler(RuntimeEnvironment.getApplication());
		recipes = new RecipeAdder(RuntimeEnvironment.getApplication());
		// Sunday by default, which the helpers plan as day 7 (1 Monday .. 7 Sunday), so open()
		// shows the Sunday page.
		today(Calendar.SUNDAY);
	}

	@After
	public void restoreZone() {
		// setDefault(null) returns to the JVM's own default zone, undoing the SimpleTimeZone that
		// today() set.
		TimeZone.setDefault(null);
	}

	/** Makes today the given weekday (noon) for Calendar.getInstance(). */
	static void today(int weekday) {
		long now = System.currentTimeMillis(), day = 86400000L;
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// Days forward from the UTC weekday to the wanted one, in 0..6; for a UTC Thursday (5) and
		// a wanted Sunday (1): (1 - 5 + 7) % 7 = 3.
		int shift = (weekday - utc.get(Calendar.DAY_OF_WEEK) + 7) % 7;
		// The offset puts local time at UTC midnight plus shift days plus 12 hours: at 09:00 UTC
		// with shift 3 it is 3 days + 12h - 9h, so local time is noon three days on. The offset
		// stays between -12h and 6.5 days, well inside an int.
		TimeZone.setDefault(new SimpleTimeZone((int) (shift * day + day / 2 - now % day), "test"));
	}

	/** The intent Main's Meal Planner button sends. */
	static Intent fromMain() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(R.id.btnMealPlanner).performClick();
		// getNextStartedActivity takes the intent off the queue, so callers keep it and reuse it,
		// as the weekday loop does.
		return shadowOf(main).getNextStartedActivity();
	}

	Planner_7Day open(Intent i) {
		// setup() takes the activity through create, start and resume, so the pager and its pages
		// exist before anything is read.
		return p = Robolectric.buildActivity(Planner_7Day.class, i).setup().get();
	}

	Planner_7Day open() {
		return open(fromMain());
	}

	Day shown() {
		// The pager's current item indexes Planner_7Day.days, which is static, so this reads the
		// days of the planner opened last.
		return Planner_7Day.days.get(((ViewPager) p.findViewById(R.id.pager)).getCurrentItem());
	}

	List<String> rows() {
		List<String> names = new ArrayList<String>();
		ListView list = shown().list;
		for (int i = 0; i < list.getCount(); i++)
			names.add(((Planner_Item) list.getItemAtPosition(i)).Name);
		return names;
	}

	String total(int id) {
		// Looked up in the shown Day's view v, so the value belongs to that page.
		return ((TextView) shown().v.findViewById(id)).getText().toString();
	}

	/** A recipe with the given ingredients, planned on a day (1 Monday .. 7 Sunday) when day > 0. */
	long recipe(String name, int day, String... items) {
		long id = db.AddRecipe(name, 1);
		for (String i : items)
			recipes.addItem(i, id, 1, 0);
		// With day 0 the recipe is only stored, so it can be picked in RecipeFinder without
		// already being on a page.
		if (day > 0)
			db.addPlannerMeal(day, id);
		return id;
	}

	long meal(String name, int day, int cal, int fat, int pro, int carb) {
		long id = db.AddMeal(name);
		db.addNut(id, 2, cal, fat, pro, carb);
		// The meal is planned with no recipe; the page counts its nutrition and lists it ahead of
		// recipes, as the day page check below shows.
		db.addPlannerMeal_noRecipe(day, id);
		return id;
	}

	/** Clicks the options menu item with this title (sub-menus included) as the action bar would. */
	static void menu(Activity a, String title) {
		MenuBuilder m = new MenuBuilder(a);
		// The activity fills the menu through onCreatePanelMenu as the framework would; the title
		// passed to assertTrue names the item when none matches.
		a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, m);
		assertTrue(title, click(m, title));
	}

	static boolean click(Menu m, String title) {
		for (int k = 0; k < m.size(); k++) {
			MenuItem it = m.getItem(k);
			if (title.equals(it.getTitle().toString())) {
				((MenuBuilder) m).performItemAction(it, 0);
				return true;
			}
			// Depth first: a sub-menu is searched as soon as its item is passed, and only the
			// first matching title is clicked.
			if (it.hasSubMenu() && click(it.getSubMenu(), title))
				return true;
		}
		return false;
	}

	/**
	 * Clicks a row of the latest AlertDialog by position; in the planner's Add dialog, 0 opens
	 * RecipeFinder and 1 opens New_Meal.
	 */
	static void pickDialogItem(int item) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(d).clickOnItem(item);
	}

	/** The screen p started for a result, built from the intent p sent. */
	<T extends Activity> T started(Class<T> screen) {
		// peek leaves the request queued so that back() can take it later.
		Intent i = shadowOf(p).peekNextStartedActivityForResult().intent;
		assertEquals(screen.getName(), i.getComponent().getClassName());
		// Built from the planner's own intent, so extras such as "day" arrive as the planner set
		// them.
		return Robolectric.buildActivity(screen, i).setup().get();
	}

	/** Hands what screen returned back to the planner, as Android does when it finishes. */
	void back(Activity screen) {
		// The screen must have called finish(); its result code and intent are read from it.
		assertTrue(screen.isFinishing());
		// Taking the request off the queue lets the next started() see the request that follows.
		Intent request = shadowOf(p).getNextStartedActivityForResult().intent;
		shadowOf(p).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		// Runs whatever the planner posted on the main looper in answer to the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks the list with this id in the ChooseList the planner opened. */
	void chooseList(long listid) {
		ChooseList chooser = started(ChooseList.class);
		ListView lv = chooser.getListView();
		int pos = 0;
		// The scan has no bound: the id must be one the chooser shows, or it runs past the end.
		while (((ShoppingList) lv.getItemAtPosition(pos)).ListID != listid)
			pos++;
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
		back(chooser);
	}

	List<String> onList(long listid) {
		List<String> names = new ArrayList<String>();
		for (Item i : newdb.getListItems(listid))
			names.add(i.Name);
		return names;
	}

	@Test
	public void opensOnTodayEveryWeekdaySundayIncluded() {
		Intent i = fromMain();
		// Calendar.SUNDAY (1) through SATURDAY (7), with a freshly built planner for each weekday
		// from the same intent.
		for (int w = Calendar.SUNDAY; w <= Calendar.SATURDAY; w++) {
			today(w);
			open(i);
			assertEquals(7, ((ViewPager) p.findViewById(R.id.pager)).getAdapter().getCount());
			// The Day name is the English weekday of now in the shifted default zone.
			assertEquals(new SimpleDateFormat("EEEE", Locale.ENGLISH).format(new Date()), shown().Name);
			assertEquals(((ViewPager) p.findViewById(R.id.pager)).getCurrentItem(), Planner_7Day.currentposition);
		}
	}

	@Test
	public void dayPageListsMealsThenRecipesWithMealTotals() {
		meal("Porridge", 7, 300, 5, 10, 50);
		recipe("Roast", 7);
		meal("Stew", 7, 600, 20, 40, 30);
		meal("Monday lunch", 1, 1000, 1000, 1000, 1000);
		open();
		assertEquals("Sunday", shown().Name);
		// Meals come first in the order they were added, then the recipe, even though Roast was
		// planned between them.
		assertEquals("[Porridge, Stew, Roast]", rows().toString());
		// Only meals count: calories 300 + 600 = 900, protein 10 + 40 = 50, carbs 50 + 30 = 80,
		// fat 5 + 20 = 25; Roast adds nothing, and Monday's 1000s stay on Monday.
		assertEquals("900", total(R.id.tvCalValue));
		assertEquals("50", total(R.id.tvProtein));
		assertEquals("80", total(R.id.tvCarbs));
		assertEquals("25", total(R.id.tvFatValue));
		((ViewPager) p.findViewById(R.id.pager)).setCurrentItem(0);
		// Page 0 is Monday, so the pages run from Monday to Sunday.
		assertEquals("[Monday lunch]", rows().toString());
		assertEquals("1000", total(R.id.tvCalValue));
	}

	@Test
	public void addFromRecipesPicksByCategory() {
		db.AddCategory("Starters");
		db.AddCategory("Mains");
		recipe("Soup", 0);
		db.AddRecipe("Roast", 2);
		open();
		menu(p, "Add");
		pickDialogItem(0);
		RecipeFinder finder = started(RecipeFinder.class);
		// Today is Sunday, so the finder is told day 7.
		assertEquals(7, finder.getIntent().getIntExtra("day", 0));
		finder.dropCat.setSelection(1);
		// Idling lets the finder reload its list for the chosen category before the list is read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView lv = finder.getListView();
		// Soup, stored with category 1, drops out, and only Roast is left.
		assertEquals(1, lv.getCount());
		assertEquals("Roast", ((Planner_Item) lv.getItemAtPosition(0)).Name);
		lv.performItemClick(null, 0, 0);
		back(finder);
		// Picking Roast and handing the result back plans it on the shown Sunday page.
		assertEquals("[Roast]", rows().toString());
	}

	New_Meal addMeal() {
		menu(p, "Add");
		pickDialogItem(1);
		return started(New_Meal.class);
	}

	static TextView field(Activity a, int id) {
		return (TextView) a.findViewById(id);
	}

	@Test
	public void addFromMealsSavesNutritionAndFillsItOnExactMatch() {
		open();
		New_Meal m = addMeal();
		View table = m.findViewById(R.id.tblNutInfo);
		// toggleEdit shows the nutrition table and a second click hides it again; the values typed
		// in the meantime are still saved.
		m.findViewById(R.id.toggleEdit).performClick();
		assertEquals(View.VISIBLE, table.getVisibility());
		field(m, R.id.tbMealName).setText("Toast");
		field(m, R.id.txtCal).setText("250");
		field(m, R.id.txtCarbs).setText("30");
		m.findViewById(R.id.toggleEdit).performClick();
		assertEquals(View.GONE, table.getVisibility());
		menu(m, "Done");
		back(m);
		assertEquals("[Toast]", rows().toString());
		assertEquals("250", total(R.id.tvCalValue));

		m = addMeal();
		AutoCompleteTextView name = (AutoCompleteTextView) m.findViewById(R.id.tbMealName);
		// The name saved earlier is offered by the name field's adapter.
		assertEquals("Toast", name.getAdapter().getItem(0));
		name.setText("Toast");
		// Typing a saved name exactly fills its nutrition back in.
		assertEquals("250", field(m, R.id.txtCal).getText().toString());
		assertEquals("30", field(m, R.id.txtCarbs).getText().toString());
		menu(m, "Done");
		back(m);
		assertEquals("[Toast, Toast]", rows().toString());
		// The second Toast reuses the stored meal rather than adding a new one.
		assertEquals(1, db.getMeals().size());
		// The totals double: 250 × 2 = 500 calories and 30 × 2 = 60 carbs.
		assertEquals("500", total(R.id.tvCalValue));
		assertEquals("60", total(R.id.tvCarbs));
	}

	/** The code's own toast for a number it cannot read: the meal is planned without nutrition. */
	@Test
	public void mealSavedWithoutNutritionCountsAsNone() {
		meal("Stew", 7, 600, 20, 40, 30);
		open();
		New_Meal m = addMeal();
		field(m, R.id.tbMealName).setText("Porridge");
		// 12345678901 is above the int maximum of 2147483647, so reading it throws
		// NumberFormatException, and the toast shows that exception's message.
		field(m, R.id.txtCal).setText("12345678901");
		menu(m, "Done");
		assertEquals("For input string: \"12345678901\"", ShadowToast.getTextOfLatestToast());
		back(m);
		assertEquals("[Stew, Porridge]", rows().toString());
		// The total is Stew's 600 alone; Porridge adds no calories.
		assertEquals("600", total(R.id.tvCalValue));
		// Opening again still lists both meals in the same order.
		open();
		assertEquals("[Stew, Porridge]", rows().toString());
	}

	@Test
	public void pageButtonsResultsReachThePlanner() {
		db.AddCategory("Mains");
		recipe("Soup", 0, "Leek", "Potato");
		long list = newdb.addList("Shop");
		open();
		shown().v.findViewById(R.id.btnAddItem).performClick();
		RecipeFinder finder = started(RecipeFinder.class);
		// Lets the finder fill its list before row 0, Soup, the only recipe, is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		finder.getListView().performItemClick(null, 0, 0);
		back(finder);
		assertEquals("[Soup]", rows().toString());
		// btnToList puts the ingredients of the page's recipes on a list picked in ChooseList, so
		// Soup gives Leek and Potato.
		shown().v.findViewById(R.id.btnToList).performClick();
		chooseList(list);
		assertEquals("[Leek, Potato]", onList(list).toString());
	}

	@Test
	public void dayAndWeekToListPutIngredientsOnChosenList() {
		recipe("Soup", 7, "Leek");
		recipe("Curry", 1, "Rice");
		long day = newdb.addList("Day"), week = newdb.addList("Week");
		open();
		menu(p, "Day to List");
		// Day to List takes only today's recipe, Soup; Curry, planned on Monday, keeps Rice off
		// the list.
		chooseList(day);
		assertEquals("[Leek]", onList(day).toString());
		assertEquals("Items added to Day", ShadowToast.getTextOfLatestToast());
		// From here AsyncTasks run on the calling thread, so Week to List has finished before its
		// list is read.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		menu(p, "Week to List");
		chooseList(week);
		assertEquals("[Leek, Rice]", onList(week).toString());
		assertEquals("Items added to Week", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void longPressRemovesRowOrAddsThatRecipeToList() {
		meal("Porridge", 7, 300, 5, 10, 50);
		recipe("Soup", 7, "Leek");
		recipe("Curry", 7, "Rice");
		long list = newdb.addList("Shop");
		open();
		ListView lv = shown().list;
		// The rows are Porridge 0, Soup 1 and Curry 2: long-pressing 2 and taking dialog item 1
		// puts only Curry's Rice on the list.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 2, 0);
		pickDialogItem(1);
		chooseList(list);
		assertEquals("[Rice]", onList(list).toString());
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		// Item 0 on the Porridge row removes it from the day and from the stored plan, and its 300
		// calories leave the total.
		pickDialogItem(0);
		assertEquals("[Soup, Curry]", rows().toString());
		assertEquals(0, db.getPlannerMeals(7).size());
		assertEquals("0", total(R.id.tvCalValue));
	}

	@Test
	public void optionsDialogReturnsTheChosenAction() {
		int[] buttons = { R.id.btnAddDay, R.id.btnAddWeek, R.id.btnClearDay, R.id.btnClearWeek };
		// Each button finishes the dialog with RESULT_OK and a "reply" from 1 to 4, following the
		// order of the buttons array.
		for (int k = 0; k < 4; k++) {
			Intent i = new Intent(RuntimeEnvironment.getApplication(), PlannerOptionsDialog.class).putExtra("day", 3);
			PlannerOptionsDialog d = Robolectric.buildActivity(PlannerOptionsDialog.class, i).setup().get();
			d.findViewById(buttons[k]).performClick();
			assertTrue(d.isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
			assertEquals(k + 1, shadowOf(d).getResultIntent().getIntExtra("reply", 0));
		}
	}

	@Test
	public void recipeDetailsFragmentShowsNameIngredientsAndSteps() {
		recipes.addDefaultRecipes();
		long id = 0;
		for (Recipe r : db.getRecipes(1L))
			if (r.Name.equals("French onion soup"))
				id = r.RecipeID;
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, RecipeDetailsFragment.newInstance(0, id)).commit();
		// Runs the commit now, so the fragment's views exist for the lookups below.
		host.getSupportFragmentManager().executePendingTransactions();
		assertEquals("French onion soup", ((TextView) host.findViewById(R.id.tvRecipeName)).getText().toString());
		// Each ingredient is on its own line ending in a newline, with quantity and unit before
		// the name.
		assertEquals("1200m\u2113 Beef Stock\n1kg Brown Onions\n50g Butter\nA little Thyme\n",
				((TextView) host.findViewById(R.id.tvItems)).getText().toString());
		assertTrue(((TextView) host.findViewById(R.id.tvStepText)).getText().toString().startsWith("Heat the butter"));
		assertEquals(View.GONE, host.findViewById(R.id.btnEditStep).getVisibility());
	}
}
