/*
 * Robolectric tests of online shopping lists, driven through the real screens against
 * BackendServer, which is started once for the class. signIn adds an account whose token is the
 * account name and sets the preferences that mark it connected. lists() and open() walk from Main
 * to ListChoose to ShoppingList_NoTab by building each next started activity by hand. AsyncTask
 * work runs inline, but its results are posted, so each UI step ends with idle() before anything
 * is read. The tests cover creating, renaming, deleting and refreshing online lists, the one-list
 * limit, item sync, sharing, expired sessions and ShoppingList_Online.
 */
package nog.Shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.android.internal.view.menu.MenuItemImpl;
import com.dalrator.client.MyRequestFactory;
import com.dalrator.server.BackendServer;

import java.util.ArrayList;

import nog.myFood.AccountsActivity;
import nog.myFood.Item;
import nog.myFood.Main;
import nog.myFood.R;
import nog.myFood.Util;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Online shopping lists against the backend stand-in: ListChoose's online group, an online list, sharing. */
@RunWith(RobolectricTestRunner.class)
public class OnlineListsTest {
	Application app;

	@BeforeClass
	public static void startServer() throws Exception {
		// Runs once before any test's setUp; every test's requests go to this one server.
		BackendServer.start();
	}

	@Before
	public void setUp() {
		// The application Robolectric builds for each test; the preferences and AccountManager
		// calls below go through it.
		app = RuntimeEnvironment.getApplication();
		// AsyncTasks run where they are started; their results still wait for the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** The state AccountsActivity leaves (OnlineConnectionTest); the stand-in takes the token as the e-mail. */
	void signIn(String name) {
		Account a = new Account(name, "com.google");
		shadowOf(AccountManager.get(app)).addAccount(a);
		// The token is stored for the "ah" type, and the preferences then name this account as
		// connected.
		AccountManager.get(app).setAuthToken(a, "ah", name);
		Util.getSharedPreferences(app).edit().putString("accountName", name).putString("connectionStatus", "connected").commit();
	}

	/** The sign-in is refused (empty token) and the held session has expired: requests get 401. */
	void expire(String name) {
		AccountManager.get(app).setAuthToken(new Account(name, "com.google"), "ah", "");
		Util.getSharedPreferences(app).edit().putString("authCookie", "SACSID=expired").commit();
	}

	static void idle() {
		// Robolectric's paused main looper holds posted work until idle() runs every task now due.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Main's Shopping Lists button. */
	static ListChoose lists() {
		// setup() runs create, start and resume, so Main's layout and click listeners exist before
		// the press.
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(R.id.btnLists).performClick();
		// Robolectric records started activities without launching them, so the intent Main
		// recorded is read back and its screen is built by hand.
		ListChoose screen = Robolectric.buildActivity(ListChoose.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// Lets anything ListChoose posted while starting run before the tests read it.
		idle();
		return screen;
	}

	/** Taps an online list (group 0) in ListChoose and starts the screen it opens. */
	static ShoppingList_NoTab open(ListChoose screen, int child) {
		ExpandableListView lv = screen.getExpandableListView();
		// Assumes the online group comes first and is expanded: its header sits at flat 0 and
		// child n at 1 + n.
		lv.performItemClick(lv.getChildAt(1 + child), 1 + child, 0);
		ShoppingList_NoTab shop = Robolectric.buildActivity(ShoppingList_NoTab.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		idle();
		return shop;
	}

	static ArrayList<String> onlineLists(ListChoose screen) {
		ArrayList<String> names = new ArrayList<String>();
		// Reads the static ListChoose.mAdapter, whose group 0 holds the online lists.
		for (int i = 0; i < ListChoose.mAdapter.getChildrenCount(0); i++)
			names.add(ListChoose.mAdapter.getChild(0, i).Name);
		return names;
	}

	/** Name, quantity and check of each item the open list shows. */
	static ArrayList<String> items(ShoppingList_NoTab shop) {
		ArrayList<String> shown = new ArrayList<String>();
		for (int g = 0; g < shop.mAdapter.getGroupCount(); g++)
			for (int c = 0; c < shop.mAdapter.getChildrenCount(g); c++) {
				Item i = shop.mAdapter.getChild(g, c);
				// Qty is printed as a number with a decimal point, so three shows as "3.0"; "
				// checked" is added only for checked items.
				shown.add(i.Name + " " + i.Qty + (i.Checked ? " checked" : ""));
			}
		return shown;
	}

	/** Flat position of the row showing text. */
	static int row(ExpandableListView lv, String text) {
		for (int i = 0; i < lv.getChildCount(); i++) {
			// Rows without a tvItem, such as group headers, give null and are skipped; only
			// laid-out children are searched.
			TextView t = (TextView) lv.getChildAt(i).findViewById(R.id.tvItem);
			if (t != null && t.getText().toString().equals(text))
				return i;
		}
		throw new AssertionError("no row " + text);
	}

	/** Long-presses the row at flat position pos; picks the context menu entry title (null: none). */
	static ArrayList<String> longPress(ExpandableListView lv, int pos, String title) {
		// The code reads the latest AlertDialog right after this call, so the context menu is
		// expected to appear as one, with its entry titles in the dialog's list adapter.
		lv.showContextMenuForChild(lv.getChildAt(pos));
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter entries = menu.getListView().getAdapter();
		ArrayList<String> titles = new ArrayList<String>();
		for (int i = 0; i < entries.getCount(); i++)
			titles.add(entries.getItem(i).toString());
		if (title != null) {
			shadowOf(menu).clickOnItem(titles.indexOf(title));
			idle();
		}
		return titles;
	}

	/** Types text into the latest dialog's edit box and presses its positive button. */
	static void answer(String text) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(text);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Clicks the ActionBarSherlock options menu entry titled title (also inside sub-menus). */
	static void menu(Activity a, String title) {
		MenuBuilder m = new MenuBuilder(a);
		// Fills a fresh MenuBuilder through the activity's panel callback, the way its options
		// menu is built for the window.
		a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, m);
		for (int i = 0; i < m.size(); i++) {
			// An item with a sub-menu is searched inside that sub-menu. Otherwise the top menu is
			// scanned again, so a top-level title is found on the first pass.
			Menu sub = m.getItem(i).hasSubMenu() ? m.getItem(i).getSubMenu() : m;
			for (int k = 0; k < sub.size(); k++) {
				MenuItem item = sub.getItem(k);
				if (item.getTitle().toString().equals(title)) {
					((MenuItemImpl) item).invoke();
					idle();
					return;
				}
			}
		}
		fail("no menu " + title);
	}

	/** Types into the list's add box and presses add; a new item opens ItemDetails, returned as shown. */
	static void add(ShoppingList_NoTab shop, String name, String qty) {
		((EditText) shop.findViewById(R.id.txtAdd)).setText(name);
		shop.findViewById(R.id.btnAddItem).performClick();
		idle();
		// The add records ItemDetails in both of Robolectric's start queues, so after the
		// for-result entry is taken, the plain queue is drained too and later reads start clean.
		Intent details = shadowOf(shop).getNextStartedActivityForResult().intent;
		shadowOf(shop).getNextStartedActivity();
		ItemDetails d = Robolectric.buildActivity(ItemDetails.class, details).setup().get();
		((EditText) d.findViewById(R.id.tbQty)).setText(qty);
		// Back ends ItemDetails with its result set, and receiveResult then hands that result to
		// the list screen.
		d.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		shadowOf(shop).receiveResult(details, Activity.RESULT_OK, shadowOf(d).getResultIntent());
		idle();
	}

	@Test
	public void onlineGroupCreatesRenamesDeletesAndRefreshes() {
		signIn("dora@mail.example");
		ListChoose screen = lists();
		ExpandableListView lv = screen.getExpandableListView();
		// A long press on the online header (flat 0) offers only Create List, and the dialog that
		// follows takes the name.
		assertEquals("[Create List]", longPress(lv, 0, "Create List").toString());
		answer("Dora weekly");
		assertEquals("[Dora weekly]", onlineLists(screen).toString());
		longPress(lv, 0, "Create List");
		// While one online list is owned, a second create is refused with a toast.
		assertEquals("You can currently only create 1 online list", ShadowToast.getTextOfLatestToast());
		// The list row at flat 1 offers rename, delete and sharing.
		assertEquals("[Edit Name, Delete List, Manage Sharing]", longPress(lv, 1, "Edit Name").toString());
		answer("Dora big shop");
		// A fresh ListChoose loads the lists again, which shows the rename was stored on the
		// server.
		screen = lists();
		assertEquals("[Dora big shop]", onlineLists(screen).toString());
		// A list made elsewhere (another device of the account) shows on Refresh.
		Util.getRequestFactory(app, MyRequestFactory.class).onlineListRequest().createShoppingList("Dora spare", "tablet").fire();
		menu(screen, "Refresh");
		assertEquals("[Dora big shop, Dora spare]", onlineLists(screen).toString());
		// Deletes the second list (flat 2) and then the first, leaving none, so CreateList's
		// online path is allowed to make one.
		longPress(screen.getExpandableListView(), 2, "Delete List");
		assertEquals("[Dora big shop]", onlineLists(screen).toString());
		longPress(screen.getExpandableListView(), 1, "Delete List");
		// CreateList's online choice, opened from the Create menu.
		menu(screen, "Create");
		// The Create menu starts CreateList for a result, and its intent is passed back with that
		// result below.
		Intent create = shadowOf(screen).getNextStartedActivityForResult().intent;
		CreateList c = Robolectric.buildActivity(CreateList.class, create).setup().get();
		((EditText) c.findViewById(R.id.txtListName)).setText("Dora online");
		c.findViewById(R.id.btnCreate).performClick();
		idle();
		// Finishing shows the create went through; a refused create keeps the screen open, as
		// checked at the end.
		assertTrue(c.isFinishing());
		shadowOf(screen).receiveResult(create, Activity.RESULT_OK, shadowOf(c).getResultIntent());
		idle();
		assertEquals("[Dora online]", onlineLists(lists()).toString());
		// With ownedlists 1, CreateList refuses an online list with a toast and stays open.
		CreateList second = Robolectric.buildActivity(CreateList.class, new Intent(app, CreateList.class).putExtra("ownedlists", 1)).setup().get();
		((EditText) second.findViewById(R.id.txtListName)).setText("Dora two");
		second.findViewById(R.id.btnCreate).performClick();
		assertEquals("Currently you can only create 1 online list", ShadowToast.getTextOfLatestToast());
		assertFalse(second.isFinishing());
	}

	@Test
	public void withoutConnectionOnlineCreateOpensAccounts() {
		// No sign-in in this test: both the header's Create List and CreateList with ownedlists 0
		// start AccountsActivity, and no list is made.
		ListChoose screen = lists();
		longPress(screen.getExpandableListView(), 0, "Create List");
		assertEquals(AccountsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		CreateList c = Robolectric.buildActivity(CreateList.class, new Intent(app, CreateList.class).putExtra("ownedlists", 0)).setup().get();
		((EditText) c.findViewById(R.id.txtListName)).setText("Nobody's");
		c.findViewById(R.id.btnCreate).performClick();
		assertEquals(AccountsActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
		assertTrue(onlineLists(lists()).isEmpty());
	}

	@Test
	public void onlineListItemsReachTheServer() {
		signIn("erin@mail.example");
		longPress(lists().getExpandableListView(), 0, "Create List");
		answer("Erin shop");
		// Taps the first online list in a fresh ListChoose.
		ShoppingList_NoTab shop = open(lists(), 0);
		assertEquals("[]", items(shop).toString());
		add(shop, "Zucchini", "3");
		add(shop, "Yam", "1");
		// In collection mode, the tap below checks Zucchini, and the long press on Yam opens
		// ItemDetails, whose Remove deletes it.
		menu(shop, "Collection Mode");
		ExpandableListView lv = shop.getExpandableListView();
		int zucchini = row(lv, "Zucchini");
		lv.performItemClick(lv.getChildAt(zucchini), zucchini, 0);
		idle();
		lv.showContextMenuForChild(lv.getChildAt(row(lv, "Yam")));
		Intent details = shadowOf(shop).getNextStartedActivityForResult().intent;
		ItemDetails d = Robolectric.buildActivity(ItemDetails.class, details).setup().get();
		d.findViewById(R.id.btnRemove).performClick();
		idle();
		shadowOf(shop).receiveResult(details, Activity.RESULT_OK, shadowOf(d).getResultIntent());
		idle();
		assertEquals("[Zucchini 3.0 checked]", items(shop).toString());
		// Reopening from a new ListChoose reloads the items, showing the check and the removal
		// were stored on the server.
		shop = open(lists(), 0);
		assertEquals("[Zucchini 3.0 checked]", items(shop).toString());
		menu(shop, "Un-Check All");
		// Each menu action is checked by opening the list again, not by reading the screen already
		// shown.
		assertEquals("[Zucchini 3.0]", items(open(lists(), 0)).toString());
		menu(shop, "Delete All");
		assertEquals("[]", items(open(lists(), 0)).toString());
	}

	@Test
	public void sharingAddsRemovesAndTheSharerSeesTheList() {
		signIn("fay@mail.example");
		longPress(lists().getExpandableListView(), 0, "Create List");
		answer("Fay shop");
		ListChoose screen = lists();
		// The item is added while still the owner, so the sharer can see it later.
		add(open(screen, 0), "Quince", "2");
		longPress(screen.getExpandableListView(), 1, "Manage Sharing");
		ShoppingList_Manage_Sharing sharing = Robolectric.buildActivity(ShoppingList_Manage_Sharing.class,
				shadowOf(screen).getNextStartedActivity()).setup().get();
		idle();
		ListView shares = (ListView) sharing.findViewById(R.id.listShares);
		// The first address has mixed case and surrounding spaces. The list shows all three
		// trimmed and lower-cased, in the order added, including the owner's own.
		for (String email : new String[] { "  Gus@Mail.Example ", "fay@mail.example", "hal@mail.example" }) {
			sharing.findViewById(R.id.btnAdd).performClick();
			answer(email);
		}
		assertEquals("[gus@mail.example, fay@mail.example, hal@mail.example]", shared(shares));
		// remove taps the share at that position and picks the first entry of the dialog that
		// opens.
		remove(shares, 2);
		assertEquals("[gus@mail.example, fay@mail.example]", shared(shares));
		remove(shares, 1);
		// The owner's own entry cannot be removed, and the shares stay as they were.
		assertEquals("You cannot remove yourself", ShadowToast.getTextOfLatestToast());
		assertEquals("[gus@mail.example, fay@mail.example]", shared(shares));
		// Switches the stored sign-in to the first sharer within the same test.
		signIn("gus@mail.example");
		ListChoose gus = lists();
		assertEquals("[Fay shop]", onlineLists(gus).toString());
		ExpandableListView lv = gus.getExpandableListView();
		// The shared list's row names its owner in tvType.
		assertEquals("Owned by fay@mail.example", ((TextView) lv.getChildAt(1).findViewById(R.id.tvType)).getText().toString());
		assertEquals("[Quince 2.0]", items(open(gus, 0)).toString());
		// A sharer's long press offers only leaving the share; afterwards the list is gone for
		// that account, in this screen and in a fresh one.
		assertEquals("[Remove me from Share List]", longPress(lv, 1, "Remove me from Share List").toString());
		assertTrue(onlineLists(gus).isEmpty());
		assertTrue(onlineLists(lists()).isEmpty());
	}

	static String shared(ListView shares) {
		ArrayList<Object> s = new ArrayList<Object>();
		// Reads the adapter's items through the list, not its child views, so no layout pass is
		// needed.
		for (int i = 0; i < shares.getCount(); i++)
			s.add(shares.getItemAtPosition(i));
		return s.toString();
	}

	static void remove(ListView shares, int pos) {
		// A click with a null view still reaches the list's item click listener with the position.
		shares.performItemClick(null, pos, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
	}

	@Test
	public void failedRequestsShowNoEarlierResult() {
		signIn("ida@mail.example");
		ListChoose screen = lists();
		longPress(screen.getExpandableListView(), 0, "Create List");
		answer("Ida shop");
		add(open(screen, 0), "Zucchini", "1");
		// Opened before the delete, so this screen still refers to the list after the server has
		// dropped it.
		ShoppingList_NoTab shop = open(screen, 0);
		longPress(screen.getExpandableListView(), 1, "Delete List");
		// With the session expired, requests fail: the test expects Refresh to show no items
		// rather than the earlier ones, and a create to show no list.
		expire("ida@mail.example");
		menu(shop, "Refresh");
		assertEquals("[]", items(shop).toString());
		longPress(screen.getExpandableListView(), 0, "Create List");
		answer("Ida new");
		assertTrue(onlineLists(screen).isEmpty());
	}

	@Test
	public void shoppingListOnlineGetsTheListsOfItsAccount() {
		// Without sign-in, ShoppingLists stays null. Once signed in and one list is made, getLists
		// returns exactly that list.
		ShoppingList_Online refused = Robolectric.buildActivity(ShoppingList_Online.class).setup().get();
		refused.getLists();
		idle();
		assertNull(refused.ShoppingLists);
		signIn("user@mail.example");
		longPress(lists().getExpandableListView(), 0, "Create List");
		answer("User list");
		ShoppingList_Online online = Robolectric.buildActivity(ShoppingList_Online.class).setup().get();
		online.getLists();
		idle();
		assertEquals(1, online.ShoppingLists.size());
		assertEquals("User list", online.ShoppingLists.get(0).getName());
	}
}
