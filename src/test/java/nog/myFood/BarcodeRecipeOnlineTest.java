/*
 * Drives Robolectric activities end to end against an in-process BackendServer started once for
 * the class. connect() registers a device account and runs the registration service until the
 * stored connection status reads connected. Helper methods then open the recipe screen, store a
 * recipe in the local database, page to it and upload it through the menu and description dialog.
 * Tests check what arrived by reading RecipeService's RECIPES, STEPS and ITEMS maps, list online
 * recipes by category, and scan codes into a shopping list through the scanner intent and
 * BarcodeHelper. Most steps call idle() before asserting, because task results are only delivered
 * then.
 */
package nog.myFood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.android.internal.view.menu.MenuItemImpl;
import com.dalrator.server.BackendServer;
import com.dalrator.server.RecipeService;

import nog.Shopping.ShoppingList_NoTab;
import nog.general.DatabaseHandler;
import nog.myFood.Online.BarcodeHelper;
import nog.myFood.Online.RecipesOnline;
import nog.recipe.RecipeScroller;
import nog.recipe.Recipe_Helper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Barcodes, recipe upload and online recipes against the backend stand-in (issue 8). */
@RunWith(RobolectricTestRunner.class)
public class BarcodeRecipeOnlineTest {
	/**
	 * Used both as the device account name and as its auth token, and expected back as the
	 * uploaded recipe's user id.
	 */
	static final String ACCOUNT = "bo@mail.example";
	Application app;

	@BeforeClass
	public static void startServer() throws Exception {
		// The server runs for the whole class, so tests find their own rows by the recipe's
		// onlineid instead of counting entries.
		BackendServer.start();
	}

	/** AsyncTasks run in line; their results wait for idle(). */
	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Each AsyncTask body now runs straight away on the calling thread, so no background
		// executor has to be drained.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** Connects the device as the user would (AccountsActivity). */
	void connect() {
		// A fixed ANDROID_ID is written to secure settings so the connect flow sees the same
		// device id on every run.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-8b");
		Account account = new Account(ACCOUNT, "com.google");
		// The account is added and a token is cached for the "ah" token type, so a token request
		// is answered from the cache.
		shadowOf(AccountManager.get(app)).addAccount(account);
		AccountManager.get(app).setAuthToken(account, "ah", ACCOUNT);
		Robolectric.buildActivity(AccountsActivity.class).setup().get().findViewById(R.id.connect).performClick();
		idle();
		// Clicking connect made the activity start a service; that started intent is handed to
		// C2DMReceiver, which handles it synchronously.
		Robolectric.buildIntentService(C2DMReceiver.class, shadowOf(app).getNextStartedService()).create().handleIntent();
		// Every test that uploads or lists recipes online relies on this status.
		assertEquals(Util.CONNECTED, Util.getSharedPreferences(app).getString(Util.CONNECTION_STATUS, null));
	}

	static void idle() {
		// Runs everything queued on the main looper, including AsyncTask results and dialog
		// callbacks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks the ActionBarSherlock menu entry with this title, looking into sub-menus. */
	static void menu(Activity a, String title) {
		MenuBuilder m = new MenuBuilder(a);
		// The menu is filled through the same panel callback the framework uses, so the activity's
		// own menu code builds the entries.
		a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, m);
		// The title is the assertion message, so a failure names the missing entry.
		assertTrue(title, click(m, title));
		idle();
	}

	static boolean click(android.view.Menu m, String title) {
		// Depth-first: each item on this level is checked in order, and its sub-menu is searched
		// before the next item; an empty menu returns false.
		for (int i = 0; i < m.size(); i++) {
			MenuItem item = m.getItem(i);
			if (title.contentEquals(item.getTitle())) {
				((MenuItemImpl) item).invoke();
				return true;
			}
			// The first match anywhere stops the whole search, so a title that appears twice only
			// triggers its first occurrence.
			if (item.hasSubMenu() && click(item.getSubMenu(), title)) return true;
		}
		return false;
	}

	/** Scans a code in the list screen; returns the list's add box after BarcodeHelper answered. */
	String scan(ShoppingList_NoTab list, String code, String newName) {
		menu(list, "Scan Barcode");
		IntentForResult scanner = shadowOf(list).getNextStartedActivityForResult();
		assertEquals("com.google.zxing.client.android.SCAN", scanner.intent.getAction());
		// The scan result goes back as RESULT_OK with SCAN_RESULT, and the list answers by
		// starting BarcodeHelper for a result.
		shadowOf(list).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
		IntentForResult lookup = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(BarcodeHelper.class.getName(), lookup.intent.getComponent().getClassName());
		// Building the helper from the forwarded intent runs its lookup; idle() delivers the
		// answer.
		BarcodeHelper helper = Robolectric.buildActivity(BarcodeHelper.class, lookup.intent).setup().get();
		idle();
		// A non-null name means the code is expected to be unknown, so the "Add Barcode" dialog
		// must appear and take that name; null means no dialog is handled.
		if (newName != null) {
			AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Add Barcode", shadowOf(add).getTitle().toString());
			((EditText) shadowOf(add).getView()).setText(newName);
			add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
		}
		// The helper must finish in both cases; its result code and intent are then returned to
		// the list as if the user came back.
		assertTrue(helper.isFinishing());
		shadowOf(list).receiveResult(lookup.intent, shadowOf(helper).getResultCode(), shadowOf(helper).getResultIntent());
		// In the test below, typing "oat milk" yields "Oat Milk" here.
		return ((TextView) list.findViewById(R.id.txtAdd)).getText().toString();
	}

	/** Opens Recipes from the app's start (Main's Recipes button). */
	static RecipeScroller recipes() {
		Main main = StartTest.start();
		main.findViewById(R.id.btnRecipes).performClick();
		// The intent Main started is what builds the RecipeScroller, so the screen opens exactly
		// as from the start screen.
		RecipeScroller scroller = Robolectric.buildActivity(RecipeScroller.class, shadowOf(main).getNextStartedActivity()).setup().get();
		idle();
		return scroller;
	}

	/** A new recipe in Drinks and Cocktails, uploaded from a freshly opened RecipeScroller; returns its local id. */
	long upload(String name) {
		RecipeScroller scroller = recipes();
		long id = add(scroller, name);
		send(scroller, "Fresh and minty");
		return id;
	}

	/** Stores a new recipe in Drinks and Cocktails and swipes the screen to it (the last page). */
	long add(RecipeScroller scroller, String name) {
		// The recipe gets category 5, two steps and one item (Mint, quantity 10, type 2); the
		// server later reports the steps with orders 0 and 1.
		long id = new DB(app).AddRecipe(name, 5);
		new DB(app).AddStep(id, "Crush the mint");
		new DB(app).AddStep(id, "Top up with soda");
		new RecipeAdder(app).addItem("Mint", id, 10, 2);
		// Navigation position 4 is paired with category 5 here, as spinner position 4 is in
		// recipesOnlineListsTheChosenCategory.
		scroller.onNavigationItemSelected(4, 4);
		ViewPager pager = (ViewPager) scroller.findViewById(R.id.pager);
		// The new recipe is expected on the last page, index count - 1; the name assertion below
		// checks that it is really shown.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		idle();
		assertEquals(name, scroller.getRecipe().Name);
		return id;
	}

	/** Taps Upload on the recipe shown and OKs the description dialog with this text. */
	static void send(RecipeScroller scroller, String description) {
		menu(scroller, "Upload");
		AlertDialog describe = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Upload Recipe", shadowOf(describe).getTitle().toString());
		assertTrue("asks for a description", describe.isShowing());
		((EditText) shadowOf(describe).getView()).setText(description);
		describe.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// The progress dialog must be closed even when the upload fails, which
		// failedSignInsCloseTheProgressAndTheNextUploadWorks depends on.
		assertFalse("progress closed", ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void emptyDescriptionSendsNothingThenTwoUploadsFromOneScreen() {
		connect();
		RecipeScroller scroller = recipes();
		long a = add(scroller, "Lime Cooler");
		// An empty description leaves the recipe not uploaded, but the screen stays usable for the
		// next send.
		send(scroller, "");
		assertEquals(0, new DB(app).getRecipe(a).uploaded);
		send(scroller, "Sharp and cold");
		assertEquals(1, new DB(app).getRecipe(a).uploaded);
		long b = add(scroller, "Ginger Cooler");
		send(scroller, "Warm and cold");
		assertEquals("Warm and cold", RecipeService.RECIPES.get(new DB(app).getRecipe(b).onlineid).getDesc());
		menu(scroller, "Upload");
		// A second Upload on a recipe already sent only shows a toast.
		assertEquals("Already uploaded", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedSignInsCloseTheProgressAndTheNextUploadWorks() {
		connect();
		RecipeScroller scroller = recipes();
		long id = add(scroller, "Sour Cooler");
		AccountManager am = AccountManager.get(app);
		Account account = new Account(ACCOUNT, "com.google");
		// Clearing the cached token makes the first send fail at the authenticator.
		am.invalidateAuthToken(account.type, ACCOUNT);
		send(scroller, "Tart"); // no token: the authenticator fails
		shadowOf(am).addAuthenticator(account.type);
		send(scroller, "Tart"); // the account needs the user's approval
		assertNotNull(shadowOf(scroller).getNextStartedActivity());
		am.setAuthToken(account, "ah", "");
		// With a token cached but an expired cookie stored, sign-in is refused and createRecipe
		// fails.
		Util.getSharedPreferences(app).edit().putString(Util.AUTH_COOKIE, "SACSID=expired").commit();
		send(scroller, "Tart"); // sign-in refused, session expired: createRecipe fails
		am.removeAccountExplicitly(account);
		send(scroller, "Tart"); // the stored account is gone from the device
		shadowOf(am).addAccount(account);
		am.setAuthToken(account, "ah", ACCOUNT);
		send(scroller, "Tart");
		// Only after the account and token are restored does the recipe reach the server, and then
		// only once.
		assertEquals(1, new DB(app).getRecipe(id).uploaded);
		Util.getSharedPreferences(app).edit().putString(Util.CONNECTION_STATUS, Util.DISCONNECTED).commit();
		// With the status set to disconnected, loggedIn() sends the user to AccountsActivity.
		new Recipe_Helper(scroller).loggedIn();
		assertEquals(AccountsActivity.class.getName(), shadowOf(scroller).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void recipeWithoutStepsOrItemsUploads() {
		connect();
		RecipeScroller scroller = recipes();
		// Only the recipe row is stored, with no steps or items, to show that empty lists still
		// upload.
		long id = new DB(app).AddRecipe("Plain Soda", 5);
		scroller.onNavigationItemSelected(4, 4);
		ViewPager pager = (ViewPager) scroller.findViewById(R.id.pager);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		idle();
		send(scroller, "Just soda");
		assertEquals(1, new DB(app).getRecipe(id).uploaded);
	}

	@Test
	public void uploadAsksForAnAccountThenSendsRecipeStepsAndItems() {
		// Built without connect(), so Upload must first open AccountsActivity.
		RecipeScroller scroller = Robolectric.buildActivity(RecipeScroller.class).setup().get();
		menu(scroller, "Upload");
		assertEquals(AccountsActivity.class.getName(), shadowOf(scroller).getNextStartedActivity().getComponent().getClassName());
		connect();
		long id = upload("Nojito");
		Recipe local = new DB(app).getRecipe(id);
		assertEquals(1, local.uploaded);
		com.dalrator.server.Recipe sent = RecipeService.RECIPES.get(local.onlineid);
		assertEquals(local.Name, sent.getName());
		assertEquals("Fresh and minty", sent.getDesc());
		assertEquals(5, sent.getCat());
		assertEquals(ACCOUNT, sent.getUserId());
		String steps = "";
		// Rows are filtered by this recipe's onlineid, because the shared maps also hold rows from
		// other tests.
		for (com.dalrator.server.RecipeStep s : RecipeService.STEPS.values())
			if (s.getRecipeID() == local.onlineid) steps += s.getOrder() + s.getDetails() + ";";
		assertEquals("0Crush the mint;1Top up with soda;", steps);
		String items = "";
		for (com.dalrator.server.RecipeItem i : RecipeService.ITEMS.values())
			if (i.getRecipeID() == local.onlineid) items += i.getName() + i.getQty() + "/" + i.getQtyType() + ";";
		// The quantity is reported as 10.0 and the type as 2.
		assertEquals("Mint10.0/2;", items);
	}

	@Test
	public void recipesOnlineListsTheChosenCategory() {
		connect();
		upload("Mint Fizz");
		RecipesOnline online = Robolectric.buildActivity(RecipesOnline.class, new Intent(app, RecipesOnline.class)).setup().get();
		Spinner cats = (Spinner) online.findViewById(R.id.dropCat);
		cats.setSelection(4);
		idle();
		// Each row reads as name, newline, description.
		assertTrue(rows(online).contains("Mint Fizz\nFresh and minty"));
		cats.setSelection(0);
		idle();
		assertFalse(rows(online).contains("Mint Fizz"));
		cats.setSelection(4);
		idle();
		Util.getSharedPreferences(app).edit().putString(Util.AUTH_COOKIE, "SACSID=expired").commit();
		cats.setSelection(0);
		idle();
		// After a refused fetch the list ends empty and the progress view is hidden.
		assertEquals(0, ((ListView) online.findViewById(R.id.RecipeList)).getCount());
		assertEquals(View.GONE, online.findViewById(R.id.progress).getVisibility());
	}

	static String rows(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.RecipeList);
		String shown = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			shown += UnstartedScreensTest.text(list.getAdapter().getView(i, null, list));
		return shown;
	}

	@Test
	public void scannedCodeFillsTheAddBoxAndAnUnknownOneCanBeAdded() {
		connect();
		long listId = new DatabaseHandler(app).addList("Barcode shop");
		Intent open = new Intent(app, ShoppingList_NoTab.class).putExtra("listid", listId);
		ShoppingList_NoTab list = Robolectric.buildActivity(ShoppingList_NoTab.class, open).setup().get();
		// The first scan of this code is unknown, so it is added under a new name.
		assertEquals("Oat Milk", scan(list, "4000000000017", "oat milk"));
		((TextView) list.findViewById(R.id.txtAdd)).setText("");
		// After the box is cleared, the same code is found without a dialog and fills in the
		// stored name.
		assertEquals("Oat Milk", scan(list, "4000000000017", null));
	}
}
