/*
 * Robolectric tests that open ShoppingListView, ListPager and ChooseCat with empty intents and
 * drive them through the dialogs they start. Each dialog follows one round trip: next() pops and
 * checks the started intent, open() builds the dialog from it, and a click or absMenu() makes it
 * finish. back() then replays its result code and intent into the caller. An intent left unpopped
 * would be returned by a later next() and fail that call's class check. The tests read results
 * both from the views and from fresh DB and DatabaseHandler instances, checking which store each
 * screen writes to.
 */
package nog.myFood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import nog.general.DatabaseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** ShoppingListView, ListPager and MessageHelper, each started as its code expects (issue 9). */
@RunWith(RobolectricTestRunner.class)
public class UnstartedScreensTest {

	static <T extends Activity> T open(Class<T> c, Intent i) {
		// setup() takes the activity through creation, start, resume and visibility, so its views
		// exist when the test reads them.
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** Checks what the caller started next and returns that intent. */
	static Intent next(Activity a, Class<?> expected) {
		// The intent is removed from the shadow's queue, so successive calls walk through starts
		// in order; if nothing was started, the next line throws.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Hands the finished screen's result back to its caller. */
	static void back(Activity caller, Intent sent, Activity done) {
		// The dialog must have finished itself; its result is then delivered to the caller, keyed
		// by the intent the caller sent.
		assertTrue(done.isFinishing());
		shadowOf(caller).receiveResult(sent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	/** Clicks item `index` of an ActionBarSherlock options menu (items without ids). */
	static void absMenu(Activity a, int index) {
		// These menu items carry no ids, so clickMenuItem(id) cannot reach them. The activity
		// instead fills a RoboMenu through onCreatePanelMenu, and the item is clicked by position.
		RoboMenu m = new RoboMenu(a);
		a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, m);
		((RoboMenuItem) m.getItem(index)).click();
	}

	static String text(View v) {
		// The view tree is flattened depth first. Each TextView, EditText included, adds its text
		// and a newline, and other leaf views add nothing; a group holding "a" and "b" gives
		// "a\nb\n".
		if (v instanceof TextView) return ((TextView) v).getText() + "\n";
		StringBuilder s = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			s.append(text(((ViewGroup) v).getChildAt(i)));
		return s.toString();
	}

	static String shown(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Options button, then one of ShoppingListOptionsDialog's buttons, its reply handed back. */
	static void option(ShoppingListView v, int button) {
		v.findViewById(R.id.btnOptions).performClick();
		Intent sent = next(v, ShoppingListOptionsDialog.class);
		ShoppingListOptionsDialog d = open(ShoppingListOptionsDialog.class, sent);
		// The clicked button is expected to finish the options dialog, which back() asserts before
		// replaying its result.
		d.findViewById(button).performClick();
		back(v, sent, d);
	}

	static void nameList(ShoppingListView v, String name) {
		Intent sent = next(v, NewListDialog.class);
		NewListDialog d = open(NewListDialog.class, sent);
		((EditText) d.findViewById(R.id.tbListName)).setText(name);
		d.findViewById(R.id.btnCreate).performClick();
		back(v, sent, d);
	}

	/** Taps the title and picks row `pos` of the ChooseList it opens; returns the rows offered. */
	static String chooseList(ShoppingListView v, int pos) {
		v.findViewById(R.id.tvTitle).performClick();
		Intent sent = next(v, ChooseList.class);
		ChooseList d = open(ChooseList.class, sent);
		// populateItems lays out the row views so that text() can read them and performItemClick
		// can tap them.
		shadowOf(d.getListView()).populateItems();
		// The offered rows are captured before the click closes the chooser.
		String rows = text(d.getListView());
		shadowOf(d.getListView()).performItemClick(pos);
		back(v, sent, d);
		return rows;
	}

	static void add(ShoppingListView v, String name) {
		((EditText) v.findViewById(R.id.txtAdd)).setText(name);
		v.findViewById(R.id.btnAddItem).performClick();
	}

	@Test
	public void shoppingListViewAddsChecksSwitchesAndManagesLists() {
		ShoppingListView v = open(ShoppingListView.class, new Intent());
		assertEquals("General List", shown(v, R.id.tvTitle));
		((EditText) v.findViewById(R.id.txtAdd)).setText("milk");
		v.findViewById(R.id.btnAddItem).performClick();
		// The typed "milk" is stored as "Milk", and the add also starts ItemOptions; next() pops
		// that intent so later steps see their own.
		assertEquals("Milk", next(v, ItemOptions.class).getStringExtra("itemname"));
		ListView lv = v.getListView();
		shadowOf(lv).populateItems();
		assertEquals("Milk", ((TextView) lv.getChildAt(0).findViewById(R.id.tvItem)).getText().toString());
		assertEquals("Items to Collect: 1", shown(v, R.id.tvToCollect));
		// Tapping the row checks it: the to-collect count drops from 1 to 0 and DB keeps Checked
		// for list 1.
		shadowOf(lv).performItemClick(0);
		assertEquals("Items to Collect: 0", shown(v, R.id.tvToCollect));
		assertTrue(new DB(v).getShoppingListItems(1, false).get(0).Checked);

		ViewFlipper flipper = (ViewFlipper) v.findViewById(R.id.bottomswitcher);
		assertEquals(0, flipper.getDisplayedChild());
		// Switch mode moves the bottom flipper to its second child, while list 1's stored Mode
		// reads 0.
		option(v, R.id.btnSwitchMode);
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals(0, new DB(v).getList(1).Mode);

		option(v, R.id.btnNewList);
		nameList(v, "Party");
		assertEquals("Party", shown(v, R.id.tvTitle));
		// A new list starts empty and becomes the shown list.
		assertEquals(0, lv.getCount());
		option(v, R.id.btnEditList);
		nameList(v, "Party food");
		assertEquals("Party food", shown(v, R.id.tvTitle));

		// The title offers this screen's own lists, not DatabaseHandler's.
		new DatabaseHandler(v).addList("Weekly");
		// Weekly, added through DatabaseHandler, is absent from the offered rows, so the chooser
		// reads DB's lists only.
		assertEquals("General List\nParty food\n", chooseList(v, 0));
		assertEquals("General List", shown(v, R.id.tvTitle));
		assertEquals(1, lv.getCount());

		chooseList(v, 1);
		assertEquals("Party food", shown(v, R.id.tvTitle));
		// After the delete, one list is left and the screen falls back to General List.
		option(v, R.id.btnDeleteList);
		assertEquals(1, new DB(v).getLists().size());
		assertEquals("General List", shown(v, R.id.tvTitle));

		int[] menu = { R.id.Help, R.id.Prefs, R.id.Feedback };
		Class<?>[] screens = { HelpDialog.class, Preferences.class, Feedback.class };
		// Help, Prefs and Feedback each start their own screen, which is then built to check that
		// it opens from that intent.
		for (int k = 0; k < menu.length; k++) {
			assertTrue(shadowOf(v).clickMenuItem(menu[k]));
			open(screens[k].asSubclass(Activity.class), next(v, screens[k]));
		}
		assertTrue(shadowOf(v).clickMenuItem(R.id.share));
		// Share starts a chooser; the wrapped intent's text has one line per item of the shown
		// list, here only Milk.
		Intent share = shadowOf(v).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Milk\n", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** A repeat saved with unit None stays one row; a repeat without a unit is priced per item. */
	@Test
	public void shoppingListViewMergesRepeatsAndPricesEachItem() {
		ShoppingListView v = open(ShoppingListView.class, new Intent());
		new DatabaseHandler(v).getCategory("Other"); // seeded by the app's first start
		add(v, "milk");
		Intent sent = next(v, ItemOptions.class);
		ItemOptions o = open(ItemOptions.class, sent);
		((EditText) o.findViewById(R.id.tbCost)).setText("1.20");
		// Item 2 of ItemOptions' menu saves the edit, here a cost of 1.20.
		absMenu(o, 2);
		back(v, sent, o);
		add(v, "milk");
		assertEquals(1, new DB(v).getShoppingListItems(1, false).size());
		// The second add of milk merges into the existing row, raising Qty from 1 to 2.
		assertEquals(2.0, new DB(v).getShoppingListItems(1, false).get(0).Qty, 0);

		option(v, R.id.btnNewList);
		nameList(v, "Party");
		add(v, "milk");
		add(v, "milk");
		// In the new list the two adds are priced per item: 2 × 1.20 gives £2.40.
		assertEquals("List cost: £2.40", shown(v, R.id.tvTotalCost));
	}

	/** ItemOptions edits DatabaseHandler's item of that name; the reply lands in DB's list. */
	@Test
	public void shoppingListViewLongPressEditsAndRemovesThroughItemOptions() {
		// Opening ListPager seeds the units, which the spinner selection below relies on.
		open(ListPager.class, new Intent()); // seeds the units first
		ShoppingListView v = open(ShoppingListView.class, new Intent());
		DatabaseHandler newdb = new DatabaseHandler(v);
		newdb.getCategory("Other"); // seeded by the app's first start
		newdb.addItem(new Item("Bread", 0));
		((EditText) v.findViewById(R.id.txtAdd)).setText("milk");
		v.findViewById(R.id.btnAddItem).performClick();
		next(v, ItemOptions.class);
		ListView lv = v.getListView();
		shadowOf(lv).populateItems();
		// The long-click listener is called directly for row 0, which starts ItemOptions for that
		// item.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(0), 0, 0);
		Intent sent = next(v, ItemOptions.class);
		ItemOptions o = open(ItemOptions.class, sent);
		((EditText) o.findViewById(R.id.tbItemName)).setText("Semi milk");
		((EditText) o.findViewById(R.id.tbCost)).setText("1.25");
		((EditText) o.findViewById(R.id.tbQty)).setText("3");
		((Spinner) o.findViewById(R.id.dropQtyType)).setSelection(10);
		absMenu(o, 2);
		back(v, sent, o);
		Item saved = new DB(v).getShoppingListItems(1, false).get(0);
		assertEquals("Semi milk 1.25 3tsp", saved.Name + " " + saved.Price + " " + new ItemHelper(v).itemAmountWithType(saved));
		// The rename reaches DatabaseHandler's item 2, created by the add, while Bread as item 1
		// is left alone.
		assertEquals("Bread", newdb.getItem(1).Name);
		assertEquals("Semi milk", newdb.getItem(2).Name);

		shadowOf(lv).populateItems();
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(0), 0, 0);
		sent = next(v, ItemOptions.class);
		o = open(ItemOptions.class, sent);
		// Item 1 of ItemOptions' menu removes the item, leaving the list empty.
		absMenu(o, 1);
		back(v, sent, o);
		assertEquals(0, lv.getCount());
	}

	/** DB's rows of list 1 as "tab:qty", sorted. */
	static String tabs(DB db) {
		ArrayList<String> rows = new ArrayList<String>();
		for (Item i : db.getShoppingListItems(1, false))
			rows.add(i.tabID + ":" + i.Qty + (i.Checked ? " checked" : ""));
		Collections.sort(rows);
		return rows.toString();
	}

	/** Files this process holds open on the old database (one per connection). */
	static int connections(Context c) throws IOException {
		// Open connections are counted by resolving each entry of /proc/self/fd and matching the
		// database file's canonical path, so this works only where /proc exists.
		String path = c.getDatabasePath("myFoodDBmain").getCanonicalPath();
		int n = 0;
		for (File fd : new File("/proc/self/fd").listFiles())
			if (path.equals(fd.getCanonicalPath())) n++;
		return n;
	}

	/** An item in two tabs of a list: a repeat, a tap and a removal touch only one tab's row. */
	@Test
	public void shoppingListViewRowsKeepToTheirTabAndReadsCloseTheirConnection() throws IOException {
		ShoppingListView v = open(ShoppingListView.class, new Intent());
		DB db = new DB(v);
		long milk = db.AddItem("Milk", 0, 1, 1);
		// Milk is placed in tab 3 of list 1 with quantity 1.
		db.AddListItem(1, milk, 3);
		add(v, "milk");
		add(v, "milk");
		// Both adds go to a tab 0 row, which reaches 2.0, while the tab 3 row stays at 1.0. Zero
		// open files shows the reads closed their connections.
		assertEquals("[0:2.0, 3:1.0]", tabs(db));
		assertEquals(0, connections(v));
		ListView lv = open(ShoppingListView.class, new Intent()).getListView();
		shadowOf(lv).populateItems();
		// Row order is not fixed, so the position of the tab 0 row is picked before tapping it.
		shadowOf(lv).performItemClick(((Item) lv.getItemAtPosition(0)).tabID == 0 ? 0 : 1);
		assertEquals("[0:2.0 checked, 3:1.0]", tabs(db));
		// Deleting with tab 3 removes only that tab's row; the checked tab 0 row remains.
		db.deleteListItem(milk, 1, 3);
		assertEquals("[0:2.0 checked]", tabs(db));
	}

	/** GestDec fed a right-to-left fling shows the flipper's next view. */
	@Test
	public void gestDecFlipsOnAFling() {
		ViewFlipper f = (ViewFlipper) open(ShoppingListView.class, new Intent()).findViewById(R.id.bottomswitcher);
		GestDec g = new GestDec(f.getContext(), f);
		long t = SystemClock.uptimeMillis();
		// The press goes down at x 400 and up at x 100 within 100 ms, a 300 px right-to-left
		// fling.
		g.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 100, 0));
		g.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 250, 100, 0));
		g.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 100, 0));
		assertEquals(1, f.getDisplayedChild());
	}

	/** Taps the title and picks category `pos` in ChooseCat. */
	static void chooseCat(ListPager p, int pos) {
		p.findViewById(R.id.tvTitle).performClick();
		Intent sent = next(p, ChooseCat.class);
		ChooseCat cats = open(ChooseCat.class, sent);
		shadowOf(cats.getListView()).populateItems();
		shadowOf(cats.getListView()).performItemClick(pos);
		back(p, sent, cats);
	}

	@Test
	public void listPagerPagesRecipesPicksCategoryAddsRecipeAndStep() {
		ListPager p = open(ListPager.class, new Intent());
		ViewPager pager = (ViewPager) p.findViewById(R.id.pager);
		// ListPager opens on Mains with two recipe pages, one showing the beef recipe and its
		// ingredient.
		assertEquals("Mains", shown(p, R.id.tvTitle));
		assertEquals(2, pager.getAdapter().getCount());
		assertTrue(text(pager), text(pager).contains("Roast rib of beef \n3.0kg beef\n"));

		pager.setCurrentItem(1);
		chooseCat(p, 0);
		// The pager is looked up again after each change, because the shown view can be replaced.
		pager = (ViewPager) p.findViewById(R.id.pager);
		assertEquals("Starters", shown(p, R.id.tvTitle));
		assertEquals(1, pager.getAdapter().getCount());

		assertTrue(shadowOf(p).clickMenuItem(R.id.addstep));
		Intent sent = next(p, SimpleAddStep.class);
		SimpleAddStep step = open(SimpleAddStep.class, sent);
		((EditText) step.findViewById(R.id.txtStepInfo)).setText("Chop the leeks");
		absMenu(step, 0);
		back(p, sent, step);
		pager = (ViewPager) p.findViewById(R.id.pager);
		// The new step appears as Step 3 and is still there after refresh(), so it was stored and
		// not only drawn.
		assertTrue(text(pager).contains("Step 3\nChop the leeks"));
		p.refresh();
		assertTrue(text(p.findViewById(R.id.pager)).contains("Step 3\nChop the leeks"));

		chooseCat(p, 2); // Desserts: no recipes yet
		assertEquals(0, ((ViewPager) p.findViewById(R.id.pager)).getAdapter().getCount());
		assertTrue(shadowOf(p).clickMenuItem(R.id.Help));
		open(HelpDialog.class, next(p, HelpDialog.class));
		assertTrue(shadowOf(p).clickMenuItem(R.id.addrecipe));
		sent = next(p, QuickNewRecipe.class);
		// The category id sent to QuickNewRecipe is 3 for Desserts, picked at position 2.
		assertEquals(3, sent.getIntExtra("catid", 0));
		QuickNewRecipe add = open(QuickNewRecipe.class, sent);
		((EditText) add.findViewById(R.id.tbRecipeName)).setText("Trifle");
		((EditText) add.findViewById(R.id.tbQty)).setText("");
		absMenu(add, 0);
		back(p, sent, add);
		pager = (ViewPager) p.findViewById(R.id.pager);
		assertEquals(1, pager.getAdapter().getCount());
		// The new recipe's page ends with an empty Step 1.
		assertTrue(text(pager), text(pager).endsWith("Step 1\n\n"));
	}

	@Test
	public void listPagerShowsARecipeWhoseIngredientWasDeleted() {
		DB db = new DB(open(ListPager.class, new Intent()));
		// Deleting the beef item leaves the recipe shown by name but without its ingredient line.
		db.deleteItem((int) db.checkifExists("beef").ItemID);
		String shown = text(open(ListPager.class, new Intent()).findViewById(R.id.pager));
		assertTrue(shown, shown.contains("Roast rib of beef \n") && !shown.contains("kg beef"));
	}

	@Test
	public void messageHelperSeedsDefaultsOnceAndShowsThemFromItsContext() {
		ChooseCat host = open(ChooseCat.class, new Intent());
		// Constructing MessageHelper seeds the default messages and starts HelpDialog for a result
		// from the host.
		new MessageHelper(host);
		IntentForResult sent = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(HelpDialog.class.getName(), sent.intent.getComponent().getClassName());
		HelpDialog help = open(HelpDialog.class, sent.intent);
		String shown = text(help.findViewById(R.id.viewHelp));
		assertTrue(shown, shown.contains("Welcome to My Food") && shown.contains("New Settings"));
		new MessageHelper(host);
		// Building a second helper does not seed again, so there are still two messages, yet it
		// starts HelpDialog once more with extras.
		assertEquals(2, new DB(host).getMessages().size());
		assertFalse(shadowOf(host).getNextStartedActivityForResult().intent.getExtras().isEmpty());
	}
}
