/*
 * Robolectric tests of the recipe screens, reached as a user does: Main's Recipes button opens
 * RecipeScroller, whose menu and page buttons start the editing screens for a result. The @Before
 * step makes AsyncTask run on the calling thread, so the first-open seeding is complete when a
 * test starts. started() pops the next for-result launch into req and builds that screen, and
 * back() hands the finished screen's result to RecipeScroller through the same intent, so each
 * back must follow its own started. texts() flattens a view tree to "|"-separated text, and page()
 * picks the pager page of the recipe now shown, which is what most assertions compare.
 */
package nog.myFood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import nog.general.DatabaseHandler;
import nog.recipe.RecipeScroller;
import nog.recipe.Recipe_Add_Item;
import nog.recipe.Recipe_Finder;
import nog.recipe.Recipe_ListItem;
import nog.recipe.Recipe_ListItem_Adapter;
import nog.recipe.Step_ListAdapter;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Recipes, opened as a user does: Main's Recipes button, then the screens RecipeScroller starts. */
@RunWith(RobolectricTestRunner.class)
public class RecipesTest {
	RecipeScroller rs;
	/**
	 * Set by started() and read by back(); a second started() before back() replaces it.
	 */
	ShadowActivity.IntentForResult req;

	@Before
	public void openRecipesFromMain() {
		// The first-open seeding task runs on the calling thread, so its result is there to check.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Main main = StartTest.start();
		main.findViewById(R.id.btnRecipes).performClick();
		// Built from the intent Main started, so any extras Main sets reach the scroller.
		rs = Robolectric.buildActivity(RecipeScroller.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// Lets posted work from the first open, such as page building and the progress dialog's
		// dismiss, finish before the tests read the screen.
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Builds the screen's ActionBarSherlock options menu on a platform menu and taps the item titled so. */
	static void menu(Activity a, String title) {
		MenuBuilder m = new MenuBuilder(a);
		// The options panel is filled through the screen's own menu code, so the titles match what
		// the user sees.
		a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, m);
		MenuItem item = find(m, title);
		assertTrue(title, item != null);
		// performItemAction routes the tap through the screen's item-selected handling; the idle
		// afterwards runs what it posts.
		m.performItemAction(item, 0);
		idle();
	}

	static MenuItem find(android.view.Menu m, String title) {
		for (int i = 0; i < m.size(); i++) {
			// The submenu is searched for every item, but an item whose own title matches is
			// returned before any submenu result.
			MenuItem item = m.getItem(i), sub = item.hasSubMenu() ? find(item.getSubMenu(), title) : null;
			// String.valueOf turns a missing title into "null", so untitled items are compared
			// without a NullPointerException.
			if (title.equals(String.valueOf(item.getTitle()))) return item;
			if (sub != null) return sub;
		}
		return null;
	}

	/** Every text under v, each followed by "|". */
	static String texts(View v) {
		// Buttons and text fields are TextViews too, so their text is included; other leaf views
		// add nothing.
		if (v instanceof TextView) return ((TextView) v).getText() + "|";
		StringBuilder b = new StringBuilder();
		// Children are visited in layout order, which is what makes the "|" sequences in
		// assertions line up with the screen.
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** The pager page of the recipe the screen is on. */
	View page() {
		ViewPager pager = (ViewPager) rs.findViewById(R.id.pager);
		// The pager keeps neighbouring pages as children too, so the page is picked by the recipe
		// name it shows, not by index.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (texts(pager.getChildAt(i).findViewById(R.id.tvRecipeName)).equals(rs.getRecipe().Name + "|")) return pager.getChildAt(i);
		throw new AssertionError("no page for " + rs.getRecipe().Name);
	}

	/** Opens the screen RecipeScroller just started for a result, with the intent it sent. */
	<T extends Activity> T started(Class<T> screen) {
		// Takes the oldest for-result launch and fails when it names a different screen than
		// expected.
		req = shadowOf(rs).getNextStartedActivityForResult();
		assertEquals(screen.getName(), req.intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, req.intent).setup().get();
	}

	/** Hands the finished screen's result back to RecipeScroller. */
	void back(Activity child) {
		assertTrue(child.isFinishing());
		// Robolectric finds the pending request by its intent, so the request code the scroller
		// chose is reused without being known here.
		shadowOf(rs).receiveResult(req.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idle();
	}

	View stepEdit(int step) {
		// The step row index in stepLayout equals the step number minus one.
		return ((ViewGroup) page().findViewById(R.id.stepLayout)).getChildAt(step).findViewById(R.id.btnEditStep);
	}

	void longPressIngredient(int pos, int choice) {
		ListView lv = (ListView) page().findViewById(R.id.itemlistview);
		// The listener is called directly with the row view, and pos is also passed as the row id.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(pos), pos, pos);
		// The choice indexes the dialog's list, so 0 and 1 pick its first and second entries.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
		idle();
	}

	@Test
	public void firstOpenSeedsThenBrowsesByCategoryAndSavesRating() {
		// The first open shows a titled progress dialog, which seeding must have closed by now.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertEquals("Opening Recipes for the first time", shadowOf(progress).getTitle());
		assertFalse(progress.isShowing());
		List<String> cats = new ArrayList<String>();
		for (Category c : new DB(rs).getCategories()) cats.add(c.Name);
		// Seeded categories follow the string array's order.
		assertEquals(Arrays.asList(rs.getResources().getStringArray(R.array.categories)), cats);
		assertEquals("Cauliflower cheese soup", rs.getSupportActionBar().getSubtitle());
		assertTrue(texts(page()).startsWith("Cauliflower cheese soup|Ingredients|900g|Cauliflower|100g|Mature Cheddar|"));

		// Navigation index 1 selects the second category, whose first recipe fills the page.
		rs.getSupportActionBar().setSelectedNavigationItem(1);
		idle();
		assertTrue(texts(page()), texts(page()).matches("Roast rib of beef \\|.*\\|3kg\\|beef\\|Add Item\\|Step 1\\|Heat the oven.*\\|Step 5\\|To make gravy.*\\|Rating\\|"));
		((ViewPager) rs.findViewById(R.id.pager)).setCurrentItem(1);
		idle();
		assertEquals("Mustard-stuffed chicken", rs.getSupportActionBar().getSubtitle());
		((RatingBar) page().findViewById(R.id.myRating)).setRating(4);
		assertEquals(4, new DB(rs).getRecipe(rs.getRecipe().RecipeID).Rating, 0);
		// Switching to edit mode rebuilds the page, so the rating must come from storage, not from
		// the old view.
		menu(rs, "Edit Recipe");
		assertEquals("rebuilt page keeps the rating", 4, ((RatingBar) page().findViewById(R.id.myRating)).getRating(), 0);

		// A second open seeds nothing again.
		Robolectric.buildActivity(RecipeScroller.class).setup();
		idle();
		assertEquals(5, new DB(rs).getCategories().size());
		assertEquals(2, new DB(rs).getRecipes(2L).size());
	}

	@Test
	public void editModeAddsIngredientsThroughRecipeAddItem() {
		// The add-ingredient button shows only in edit mode.
		assertEquals(View.GONE, page().findViewById(R.id.btnAddItem).getVisibility());
		// Counted before the adds to check how many new items they create.
		int items = new DatabaseHandler(rs).getItemCount();
		menu(rs, "Edit Recipe");
		page().findViewById(R.id.btnAddItem).performClick();
		RecipeAddItem add = started(RecipeAddItem.class);
		// A cleared quantity steps the item's (1); an empty quantity or name adds nothing.
		type(add, R.id.tbQty, "");
		add.findViewById(R.id.btnMinus).performClick();
		menu(add, "Add To Recipe");
		add.findViewById(R.id.btnPlus).performClick();
		menu(add, "Add To Recipe & Finish");
		assertFalse(add.isFinishing());
		type(add, R.id.tbItemName, "Saffron");
		add.findViewById(R.id.btnPlus).performClick();
		((Spinner) add.findViewById(R.id.dropType)).setSelection(1);
		menu(add, "Add To Recipe");
		assertFalse(add.isFinishing());
		// The quantity and unit are left from the Saffron entry, so Butter is added with the same
		// 3g.
		type(add, R.id.tbItemName, "Butter");
		menu(add, "Add To Recipe & Finish");
		back(add);
		// The new ingredients are listed ahead of the seeded ones.
		assertTrue(texts(page()), texts(page()).contains("|3g|Butter|900g|Cauliflower|") && texts(page()).contains("|3g|Saffron|"));
		// Only one new item row for two names, so one of them matched an item already stored.
		assertEquals("a known name reuses its item", items + 1, new DatabaseHandler(rs).getItemCount());
		// Up after an add still shows the stored ingredient.
		page().findViewById(R.id.btnAddItem).performClick();
		add = started(RecipeAddItem.class);
		type(add, R.id.tbItemName, "Cumin");
		((Spinner) add.findViewById(R.id.dropType)).setSelection(10);
		menu(add, "Add To Recipe");
		// Up closes the screen after an add, and the add already sent must still reach the recipe.
		shadowOf(add).clickMenuItem(android.R.id.home);
		back(add);
		assertTrue(texts(page()), texts(page()).contains("|1tsp|Cumin|"));

		menu(rs, "Finish Editing");
		assertEquals(View.GONE, page().findViewById(R.id.btnAddItem).getVisibility());
		// Finish Editing stores the recipe's mode, which reads 1 afterwards.
		assertEquals(1, new DB(rs).getRecipeMode(rs.getRecipe().RecipeID));
	}

	@Test
	public void stepsAreEditedDeletedAndAdded() {
		assertEquals(View.GONE, stepEdit(0).getVisibility());
		menu(rs, "Edit Recipe");
		stepEdit(0).performClick();
		EditStep edit = started(EditStep.class);
		// Germany uses a decimal comma, so this checks rounding does not depend on how the locale
		// formats numbers.
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			assertEquals(3.14, edit.roundTwoDecimals(3.14159), 0);
		} finally {
			// Restored in finally so a failed check cannot leave other tests in the German locale.
			Locale.setDefault(locale);
		}
		type(edit, R.id.txtStepInfo, "Soften the onion");
		menu(edit, "Save");
		back(edit);
		// The edited text replaces step 1 and step 2 stays after it.
		assertTrue(texts(page()).contains("|Step 1|Soften the onion|Step 2|Whizz"));

		stepEdit(1).performClick();
		edit = started(EditStep.class);
		menu(edit, "Delete");
		back(edit);
		// Deleting the second step leaves only one, so no "Step 2" label remains.
		assertFalse(texts(page()).contains("Step 2"));

		menu(rs, "Add Step");
		SimpleAddStep add = started(SimpleAddStep.class);
		type(add, R.id.txtStepInfo, "Serve hot");
		menu(add, "Create");
		back(add);
		// The created step is appended and numbered after the remaining one.
		assertTrue(texts(page()).endsWith("|Step 1|Soften the onion|Step 2|Serve hot|Rating|"));
	}

	@Test
	public void newRecipeNeedsANameThenOpensOnItsPage() {
		rs.getSupportActionBar().setSelectedNavigationItem(1);
		idle();
		menu(rs, "New Recipe");
		QuickNewRecipe create = started(QuickNewRecipe.class);
		// Without a name the screen stays open and nothing is created.
		menu(create, "Create Recipe");
		assertFalse(create.isFinishing());
		type(create, R.id.tbRecipeName, "Toast");
		type(create, R.id.tbQty, "");
		create.findViewById(R.id.btnMinus).performClick();
		create.findViewById(R.id.btnPlus).performClick();
		create.findViewById(R.id.btnPlus).performClick();
		menu(create, "Create Recipe");
		back(create);
		assertEquals("Toast", rs.getRecipe().Name);
		assertEquals("Toast", rs.getSupportActionBar().getSubtitle());
		// Catid 2 is the category chosen at navigation index 1 above.
		assertEquals(2, rs.getRecipe().Catid);
		// The new recipe starts with empty steps, two here, set by the quantity stepped above.
		assertTrue(texts(page()).endsWith("Step 1||Step 2||Rating|"));
		assertEquals("opens in edit mode", View.VISIBLE, page().findViewById(R.id.btnAddItem).getVisibility());
	}

	@Test
	public void deleteRecipeLeavesTheScreenOnARecipe() {
		((ViewPager) rs.findViewById(R.id.pager)).setCurrentItem(1);
		idle();
		// Deletes the second recipe of the first category, so one recipe is left there and the
		// screen moves back to it.
		menu(rs, "Delete Recipe");
		assertEquals(1, new DB(rs).getRecipes(1L).size());
		assertEquals("Cauliflower cheese soup", rs.getRecipe().Name);
		menu(rs, "Edit Recipe");
		assertEquals(View.VISIBLE, page().findViewById(R.id.btnAddItem).getVisibility());

		// Deleting the last one leaves an empty category that says so.
		menu(rs, "Delete Recipe");
		// With the last recipe gone the pager has no pages.
		assertEquals(0, ((ViewPager) rs.findViewById(R.id.pager)).getChildCount());
		menu(rs, "Edit Recipe");
		assertEquals("No recipe to edit, create one first", ShadowToast.getTextOfLatestToast());
		menu(rs, "Delete Recipe");
		// A delete with nothing to delete changes nothing and does not fail.
		assertEquals(0, ((ViewPager) rs.findViewById(R.id.pager)).getAdapter().getCount());
	}

	@Test
	public void addItemsToShoppingListPutsEveryIngredientOnTheChosenList() {
		long list = new DatabaseHandler(rs).addList("Weekly");
		menu(rs, "Add Items To Shopping List");
		ChooseList choose = started(ChooseList.class);
		shadowOf(choose.getListView()).performItemClick(0);
		back(choose);
		// Every ingredient of the recipe shown goes onto the list, six in all.
		assertEquals(6, new DatabaseHandler(rs).getListItems(list).size());
		assertEquals("Items Added To Weekly", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void longPressIngredientRemovesItOrAddsItToAList() {
		longPressIngredient(0, 0);
		// The first menu choice removes the ingredient from the recipe.
		assertFalse(texts(page()).contains("|Cauliflower|"));

		long list = new DatabaseHandler(rs).addList("Weekly");
		// The second choice on the second ingredient opens ChooseList to add only that item.
		longPressIngredient(1, 1);
		ChooseList choose = started(ChooseList.class);
		shadowOf(choose.getListView()).performItemClick(0);
		back(choose);
		assertEquals("Milk", new DatabaseHandler(rs).getListItems(list).get(0).Name);
		assertEquals("Item added to Weekly", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void helpShowsTheRecipeHelp() {
		menu(rs, "Help");
		HelpDialog help = started(HelpDialog.class);
		assertTrue(texts(help.findViewById(R.id.tvHelpText)).contains("swipe left or right"));
	}

	/** Opens RecipeOptions as doPopup does, taps one of its buttons and hands the reply back. */
	RecipeOptions option(int button) {
		// doPopup starts RecipeOptions for a result; the button's reply then comes back through
		// back().
		rs.doPopup();
		RecipeOptions options = started(RecipeOptions.class);
		options.findViewById(button).performClick();
		back(options);
		return options;
	}

	static String replyAndEditText(RecipeOptions o) {
		// Joins the reply code with the edit button's label, which shows the edit mode the options
		// screen was opened in.
		return shadowOf(o).getResultIntent().getIntExtra("reply", 0) + " " + texts(o.findViewById(R.id.btnEditMode));
	}

	@Test
	public void recipeOptionsRepliesAreCarriedOut() {
		assertEquals("2 Edit Recipe|", replyAndEditText(option(R.id.btnEditMode)));
		// Reply 2 puts the scroller into edit mode, so the options screens opened after it read
		// "Finish Editing".
		assertEquals(View.VISIBLE, page().findViewById(R.id.btnAddItem).getVisibility());
		assertEquals("1 Finish Editing|", replyAndEditText(option(R.id.btnAddToList)));
		// Reply 1 starts ChooseList; consuming it here keeps the next started() on the next
		// options screen.
		started(ChooseList.class);
		assertEquals("4 Finish Editing|", replyAndEditText(option(R.id.btnMoreOptions)));
		assertEquals("3 Finish Editing|", replyAndEditText(option(R.id.btnDeleteRecipe)));
		// Reply 3 deleted the recipe shown, leaving one in the first category.
		assertEquals(1, new DB(rs).getRecipes(1L).size());
	}

	@Test
	public void recipeFinderListsTheChosenCategory() {
		Recipe_Finder finder = Robolectric.buildActivity(Recipe_Finder.class, new Intent(rs, Recipe_Finder.class)).setup().get();
		idle();
		View list = finder.findViewById(R.id.RecipeList);
		// Each row gives name, description, then the step count followed by "steps".
		assertEquals("Cauliflower cheese soup||2steps|French onion soup||2steps|", texts(list));
		((Spinner) finder.findViewById(R.id.dropCat)).setSelection(2);
		idle();
		assertEquals("Chocolate brownie cake||7steps|", texts(list));
	}

	@Test
	public void recipeAddItemReturnsTheEditsOrCancelsOrDeletes() {
		// The unit type id, quantity, name and cost passed in are shown by the edit screen and
		// sent back in its reply.
		Intent i = new Intent(rs, Recipe_Add_Item.class).putExtra("itemid", 3L).putExtra("qtytype", 2L)
				.putExtra("Qty", 3).putExtra("itemname", "Milk").putExtra("cost", 1.5);
		Recipe_Add_Item edit = Robolectric.buildActivity(Recipe_Add_Item.class, i).setup().get();
		assertEquals("g", ((Spinner) edit.findViewById(R.id.dropType)).getSelectedItem());
		assertEquals(View.GONE, edit.findViewById(R.id.btnDelete).getVisibility());
		edit.findViewById(R.id.btnPlus).performClick();
		edit.findViewById(R.id.btnOK).performClick();
		Intent r = shadowOf(edit).getResultIntent();
		// Reply 1 is OK; one plus step moved the quantity from 3 to 4, and the quantity and cost
		// come back as strings.
		assertEquals("1 3 Milk 4 1.5 2", r.getIntExtra("reply", 0) + " " + r.getLongExtra("itemid", 0) + " " + r.getStringExtra("name")
				+ " " + r.getStringExtra("qty") + " " + r.getStringExtra("newcost") + " " + r.getExtras().get("qtytype"));

		Recipe_Add_Item cancel = Robolectric.buildActivity(Recipe_Add_Item.class, i).setup().get();
		type(cancel, R.id.tbQty, "2.5");
		cancel.findViewById(R.id.btnMinus).performClick();
		// Minus steps down by one: 2.5 becomes 1.5.
		assertEquals("1.5|", texts(cancel.findViewById(R.id.tbQty)));
		type(cancel, R.id.tbQty, "");
		cancel.findViewById(R.id.btnPlus).performClick();
		// A plus on an empty quantity gives 1.
		assertEquals("1|", texts(cancel.findViewById(R.id.tbQty)));
		cancel.findViewById(R.id.btnCancel).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancel).getResultCode());
		// With "editmode" true the delete button shows, and deleting replies with 2.
		Recipe_Add_Item delete = Robolectric.buildActivity(Recipe_Add_Item.class, i.putExtra("editmode", true)).setup().get();
		delete.findViewById(R.id.btnDelete).performClick();
		assertEquals(2, shadowOf(delete).getResultIntent().getIntExtra("reply", 0));
	}

	@Test
	public void stepAndRecipeListRowsAndRecipePageShowTheirContent() {
		ListView parent = new ListView(rs);
		View step = new Step_ListAdapter(rs, R.layout.listitem_step, new DB(rs).getRecipeSteps(rs.getRecipe().RecipeID)).getView(0, null, parent);
		assertEquals("Step 1|", texts(step.findViewById(R.id.list_item_header)));
		// One row with an empty description and one with text, to check both visibility states.
		Recipe_ListItem_Adapter a = new Recipe_ListItem_Adapter(rs, R.layout.recipe_listitem,
				new ArrayList<Recipe_ListItem>(Arrays.asList(new Recipe_ListItem("Soup", "", 2), new Recipe_ListItem("Stew", "Hearty", 3))));
		View row = a.getView(0, null, parent);
		assertEquals(View.GONE, row.findViewById(R.id.tvDesc).getVisibility());
		// Reusing the row that hid its description must show it again for a row that has one.
		assertEquals("recycled row shows the description", View.VISIBLE, a.getView(1, row, parent).findViewById(R.id.tvDesc).getVisibility());
		// RecipePage built on its own holds a single child view.
		assertEquals(1, new RecipePage(rs).getChildCount());
	}
}
