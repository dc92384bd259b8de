/*
 * Robolectric tests of the offline shopping-list screens, each starting from the app's real launch
 * path: Loading, with its first result answered, then Main and ListChoose. Helpers take the next
 * started intent, rebuild its target activity from a parcel copy of that intent, and hand results
 * back with receiveResult. Options menus are built as the window would build them before an entry
 * is tapped. Rows are compared as the text of every visible TextView in each adapter view, joined
 * with "|". DatabaseHandler is used directly to set up categories, prices and modes and to check
 * what the screens stored.
 */
package nog.Shopping;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import com.android.internal.view.menu.MenuBuilder;
import com.dalrator.server.BackendServer;
import nog.general.DatabaseHandler;
import nog.myFood.Category;
import nog.myFood.HelpDialog;
import nog.myFood.Item;
import nog.myFood.ItemOptions;
import nog.myFood.Loading;
import nog.myFood.Main;
import nog.myFood.Preferences;
import nog.myFood.R;
import nog.myFood.RecipeAddItem;
import nog.myFood.Util;
import nog.recipe.RecipeScroller;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import settings.ShoppingSettings;

/** Offline shopping lists, each job started from Main's Lists button as a user would. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingListsTest {
	ActivityController<Main> mainCtl;
	Main main;
	ListChoose lc;
	DatabaseHandler db;

	@Before
	public void startAtLists() {
		ListChoose.selectedList = null; // statics start empty, as in a new process
		ShoppingList_NoTab.mAdapter = null;
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // AsyncTask work runs at once, results post as usual
		Loading loading = Robolectric.buildActivity(Loading.class).setup().get();
		// Loading goes on after request 2 whatever the result code, so a cancel is enough, and the
		// next start it records is then built as Main.
		shadowOf(loading).receiveResult(shadowOf(loading).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		mainCtl = Robolectric.buildActivity(Main.class, shadowOf(loading).getNextStartedActivity()).setup();
		main = mainCtl.get();
		// A second handle on the database the screens use, for setting up data and checking what
		// was stored.
		db = new DatabaseHandler(main);
		main.findViewById(R.id.btnLists).performClick();
		lc = next(main, ListChoose.class);
	}

	// ---- helpers: drive the real views, menus and dialogs ----

	static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		// Fails at once if a different screen was opened, instead of building the wrong class.
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return start(cls, i);
	}

	/** Intents cross as parcels between screens, so each side gets its own copy of the extras. */
	static Intent copy(Intent i) {
		// Null passes through for a child that set no result intent.
		if (i == null) return null;
		android.os.Parcel p = android.os.Parcel.obtain();
		i.writeToParcel(p, 0);
		// Rewinds so reading starts at the first byte written.
		p.setDataPosition(0);
		return Intent.CREATOR.createFromParcel(p);
	}

	static <T extends Activity> T start(Class<T> cls, Intent i) {
		return Robolectric.buildActivity(cls, copy(i)).setup().get();
	}

	/** Hands a finished screen's result back to the screen that started it with this intent. */
	static void result(Activity parent, Intent started, Activity child) {
		// The result intent is copied too, so parent and child do not share extras objects.
		shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), copy(shadowOf(child).getResultIntent()));
		idle();
	}

	static void idle() {
		// Moves the main looper 100 ms forward, so posts delayed within that window run as well as
		// those already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls up to 100 times, 20 ms apart (about two seconds), for work done off the main
		// thread, such as image loads and the search filter. It idles the looper between polls,
		// and the final assert fails the test on a timeout.
		for (int n = 0; n < 100 && !done.getAsBoolean(); n++) {
			Thread.sleep(20);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	static MenuItem find(android.view.Menu m, String title) {
		for (int i = 0; i < m.size(); i++) {
			// Sub-menus are searched first, but an item whose own title matches wins over a match
			// found beneath it.
			MenuItem it = m.getItem(i), sub = it.hasSubMenu() ? find(it.getSubMenu(), title) : null;
			if (title.contentEquals(it.getTitle())) return it;
			if (sub != null) return sub;
		}
		return null;
	}

	/** Builds the options menu as the window does and taps the item with this title. */
	static void menu(Activity a, String title) {
		MenuBuilder m = new MenuBuilder(a);
		a.onCreatePanelMenu(android.view.Window.FEATURE_OPTIONS_PANEL, m);
		MenuItem it = find(m, title);
		assertNotNull(title, it);
		// performItemAction returns false when nothing handled the item, and then the activity's
		// handler is called directly.
		if (!m.performItemAction(it, 0)) a.onOptionsItemSelected(it);
		idle();
	}

	static View child(AbsListView lv, int pos) {
		idle();
		// idle first so that pending posts reach the list; getChildAt counts from the first
		// visible row, so the adapter position is shifted.
		return lv.getChildAt(pos - lv.getFirstVisiblePosition());
	}

	static void tap(AbsListView lv, int pos) {
		// Passes the adapter's item id, as a real click would.
		lv.performItemClick(child(lv, pos), pos, lv.getAdapter().getItemId(pos));
		idle();
	}

	/** Long-presses a row and picks an entry of the context menu that opens. */
	static void longPress(AbsListView lv, int pos, String entry) {
		// showContextMenuForChild reports whether a menu was shown, so a row without one fails
		// here.
		assertTrue(lv.showContextMenuForChild(child(lv, pos)));
		dialogItem(entry);
	}

	static void dialogItem(String entry) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 0; i < d.getListView().getCount(); i++)
			if (entry.contentEquals(String.valueOf(d.getListView().getItemAtPosition(i)))) {
				shadowOf(d).clickOnItem(i);
				idle();
				return;
			}
		fail("no " + entry);
	}

	/** Types into the latest dialog's text field and presses its positive button. */
	static void input(String text) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(text);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	static void editTextDialog(Activity a, String text) {
		idle();
		// The name dialog is a support DialogFragment found by its tag, not an AlertDialog, so
		// input() cannot reach it.
		DialogFragment f = (DialogFragment) ((android.support.v4.app.FragmentActivity) a).getSupportFragmentManager()
				.findFragmentByTag("fragment_edit_name");
		((EditText) f.getDialog().findViewById(R.id.txteditfield1)).setText(text);
		f.getDialog().findViewById(R.id.btnOK).performClick();
		idle();
	}

	static String text(View v) {
		// Only visible TextViews count, each followed by a space, and children are walked depth
		// first; a row holding "1" and "Milk" reads "1 Milk ".
		String s = v instanceof TextView && v.getVisibility() == View.VISIBLE ? ((TextView) v).getText() + " " : "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			s += text(((ViewGroup) v).getChildAt(i));
		return s;
	}

	/** What each row of the list shows, e.g. "|Other|1 Milk". */
	static String rows(AbsListView lv) {
		idle();
		String s = "";
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			s += "|" + text(lv.getAdapter().getView(i, null, lv)).trim();
		return s;
	}

	static String footer(Activity a) {
		// The bottom switcher holds the collect count and cost, for example "To Collect 3 Cost
		// $7.50".
		return text(a.findViewById(R.id.bottomswitcher)).trim();
	}

	/** Types an item and presses btnAddItem; returns the screen that opens, if any. */
	static Intent add(Activity list, String name) {
		((EditText) list.findViewById(R.id.txtAdd)).setText(name);
		list.findViewById(R.id.btnAddItem).performClick();
		idle();
		// Null when the add started no activity.
		return shadowOf(list).getNextStartedActivity();
	}

	/** Creates an offline list through the "Offline Lists" header and opens it with these items. */
	ShoppingList_NoTab open(String name, String... items) {
		// Flat 1 is the Offline Lists header while the online group is empty, and the new list
		// lands at flat 2; this relies on no other offline list sitting above it.
		longPress(lc.getExpandableListView(), 1, "Create List");
		input(name);
		tap(lc.getExpandableListView(), 2);
		ShoppingList_NoTab nt = next(lc, ShoppingList_NoTab.class);
		for (String i : items) add(nt, i);
		return nt;
	}

	long listId() {
		// The first stored list, which is the one the test made.
		return db.getAllLists().get(0).ListID;
	}

	void setCategory(String item, String cat, int order) {
		Item i = db.getItem(item);
		// Changes the stored item and its category's sort order outside any screen; screens show
		// the change once they reload.
		i.setCategory(cat);
		db.updateItem(i);
		Category c = db.getCategory(cat);
		c.setOrder(order);
		db.updateCategory(c);
	}

	void setPrice(String item, double price, double qty, String unit) {
		Item i = db.getItem(item);
		i.Price = price;
		db.updateItem(i);
		// The price lives on the item, but quantity and unit live on the list entry, so both rows
		// are written.
		for (Item li : db.getListItems(listId()))
			if (li.Name.equals(item)) {
				li.Qty = qty;
				li.setQtyName(unit);
				db.updateListItem(li);
			}
	}

	// ---- ListChoose and CreateList ----

	@Test
	public void listChooseCreatesRenamesOpensAndDeletesLists() {
		ExpandableListView lv = lc.getExpandableListView();
		// Create only starts CreateList here; the list itself is made through the offline header's
		// context menu.
		menu(lc, "Create");
		assertEquals(CreateList.class.getName(), shadowOf(lc).getNextStartedActivity().getComponent().getClassName());
		longPress(lv, 1, "Create List");
		input("Weekly");
		// Puts Milk on the list directly, so the renamed row reads "1 items".
		db.addListItem(listId(), db.getItem(db.addItem(new Item("Milk", 9))), 0);
		longPress(lv, 2, "Edit Name");
		input("Groceries");
		assertEquals("|Online Lists|Offline Lists|Groceries 1 items", rows(lv));
		tap(lv, 2);
		Intent open = shadowOf(lc).getNextStartedActivity();
		assertEquals(ShoppingList_NoTab.class.getName(), open.getComponent().getClassName());
		// The list is opened by its database id, passed in the listid extra.
		assertEquals(listId(), open.getLongExtra("listid", 0));
		ShoppingList_NoTab nt = start(ShoppingList_NoTab.class, open);
		add(nt, "bread");
		nt.onBackPressed();
		result(lc, open, nt);
		assertEquals("Groceries 2 items", text(child(lv, 2)).trim()); // the row shown, not a fresh one
		longPress(lv, 2, "Delete List");
		// Delete asks first, and the positive button confirms.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("|Online Lists|Offline Lists", rows(lv));
		assertTrue(db.getAllLists().isEmpty());
	}

	@Test
	public void createListNeedsANameAndAddsAnOfflineList() {
		menu(lc, "Create");
		CreateList cl = next(lc, CreateList.class);
		// An empty name is refused with a toast, and the screen stays open.
		cl.findViewById(R.id.btnCreate).performClick();
		assertEquals("Please enter a name for your list", ShadowToast.getTextOfLatestToast());
		assertFalse(cl.isFinishing());
		RadioGroup type = (RadioGroup) cl.findViewById(R.id.radioListType);
		TextView help = (TextView) cl.findViewById(R.id.tvHelpText);
		// Radio child 1 is offline and child 0 online; each choice swaps the help text.
		type.getChildAt(1).performClick();
		assertEquals(cl.getString(R.string.createlist_offline_help), help.getText().toString());
		type.getChildAt(0).performClick();
		assertEquals(cl.getString(R.string.createlist_online_help), help.getText().toString());
		type.getChildAt(1).performClick();
		((EditText) cl.findViewById(R.id.txtListName)).setText("Party");
		cl.findViewById(R.id.btnCreate).performClick();
		assertTrue(cl.isFinishing());
		// CreateList was started for a result, so its intent comes from the for-result queue.
		result(lc, shadowOf(lc).getNextStartedActivityForResult().intent, cl);
		assertEquals("|Online Lists|Offline Lists|Party 0 items", rows(lc.getExpandableListView()));
	}

	// ---- ShoppingList_NoTab ----

	@Test
	public void typedItemsAreAddedAndGroupedInCategoryOrder() {
		ShoppingList_NoTab nt = open("Weekly");
		menu(main, "Settings");
		Preferences settings = next(main, Preferences.class);
		// Taps the first preference entry, which opens ShoppingSettings.
		settings.getListView().performItemClick(null, 0, 0);
		next(settings, ShoppingSettings.class); // showing the screen stores the defaults
		// With those defaults stored, a typed item opens ItemDetails.
		assertEquals(ItemDetails.class.getName(), add(nt, "milk").getComponent().getClassName());
		PreferenceManager.getDefaultSharedPreferences(nt).edit().putBoolean("itemOptions", true).commit();
		// With itemOptions true, an add opens no screen and the item goes straight onto the list
		// with quantity 1.
		assertNull(add(nt, "bread"));
		assertNull(add(nt, "apples"));
		// An empty name adds nothing and shows a toast.
		assertNull(add(nt, ""));
		assertEquals("Please enter an item first", ShadowToast.getTextOfLatestToast());
		// Names are stored capitalised, and all three fall under Other in the order typed.
		assertEquals("|Other|1 Milk|1 Bread|1 Apples", rows(nt.getExpandableListView()));
		// Headers follow the categories' sort order, not the order their items come in.
		setCategory("Milk", "Dairy", 1);
		setCategory("Bread", "Bakery", 2);
		// Reopening from ListChoose reloads the list, so the changed categories show.
		tap(lc.getExpandableListView(), 2);
		nt = next(lc, ShoppingList_NoTab.class);
		assertEquals("|Other|1 Apples|Dairy|1 Milk|Bakery|1 Bread", rows(nt.getExpandableListView()));
		// The add box suggests the known item names in alphabetical order.
		android.widget.ListAdapter known = ((android.widget.AutoCompleteTextView) nt.findViewById(R.id.txtAdd)).getAdapter();
		String names = "";
		for (int i = 0; i < known.getCount(); i++) names += known.getItem(i) + " ";
		assertEquals("Apples Bread Milk ", names);
	}

	@Test
	public void collectionModeChecksItemsAndShowsToCollectAndCost() {
		// The currency preference sets the symbol; the category test, which sets none, sees £.
		PreferenceManager.getDefaultSharedPreferences(lc).edit().putString("currency", "$").commit();
		ShoppingList_NoTab nt = open("Weekly", "apples", "flour", "milk");
		// No unit: the price is per item, times the quantity. A unit: the price is for the lot.
		setPrice("Apples", 0.5, 3, "");
		setPrice("Flour", 4, 2, "kg");
		setPrice("Milk", 1, 2, "None");
		ExpandableListView lv = nt.getExpandableListView();
		menu(nt, "Collection Mode");
		// 0.5 × 3 for apples + 4 for the 2 kg of flour + 1 × 2 for milk = 7.50, so the unit "None"
		// counts as no unit.
		assertEquals("To Collect 3 Cost $7.50", footer(nt));
		// Flat 1 is Apples under the Other header; checking it lowers To Collect but leaves Cost
		// unchanged.
		tap(lv, 1);
		assertEquals("To Collect 2 Cost $7.50", footer(nt));
		assertEquals(2, db.getToCollect(listId()));
		tap(lv, 1);
		assertEquals("To Collect 3 Cost $7.50", footer(nt));
		// Milk edited in ItemDetails (price 2.00), then checked: the totals use the edited item.
		lv.showContextMenuForChild(child(lv, 3)); // a long press opens the item, with no menu
		Intent edit = shadowOf(nt).getNextStartedActivity();
		ItemDetails d = start(ItemDetails.class, edit);
		((EditText) d.findViewById(R.id.tbCost)).setText("2.00");
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		result(nt, edit, d);
		tap(lv, 3);
		// With milk at 2.00, cost is 1.5 + 4 + 2 × 2 = 9.50, and checking milk drops To Collect
		// from 3 to 2.
		assertEquals("To Collect 2 Cost $9.50", footer(nt));
		// Collection mode is stored as Mode 1 and edit mode as 0.
		assertEquals(1, db.getList(listId()).Mode);
		menu(nt, "Edit List");
		assertEquals(0, db.getList(listId()).Mode);
		assertEquals("Add an item", ((TextView) nt.findViewById(R.id.txtAdd)).getHint());
	}

	@Test
	public void categoryHeaderOptionsCheckRenameAndDelete() {
		ShoppingList_NoTab nt = open("Weekly", "apples", "milk");
		ExpandableListView lv = nt.getExpandableListView();
		menu(nt, "Collection Mode");
		// A long press on the category header at flat 0 offers actions on all of its items.
		longPress(lv, 0, "Check All");
		assertEquals(0, db.getToCollect(listId()));
		// Checked rows show without their quantity.
		assertEquals("|Other|Apples|Milk", rows(lv));
		// With no currency preference set, the footer uses £.
		assertEquals("To Collect 0 Cost £0.00", footer(nt));
		longPress(lv, 0, "Un-Check All");
		assertEquals(2, db.getToCollect(listId()));
		assertEquals("To Collect 2 Cost £0.00", footer(nt));
		longPress(lv, 0, "Edit Name");
		input("Misc");
		assertEquals("|Misc|1 Apples|1 Milk", rows(lv));
		// Renaming a header also renames the category on the stored items.
		assertEquals("Misc", db.getItem("Milk").getCategory());
		longPress(lv, 0, "Delete All");
		// Delete All leaves no rows at all, not even the header.
		assertEquals("", rows(lv));
		assertEquals(0, db.getItemCount(listId()));
	}

	@Test
	public void menuSharesHelpsUnchecksDeletesAndOpensItsScreens() {
		ShoppingList_NoTab nt = open("Weekly", "apples", "milk");
		menu(nt, "Share");
		// Share starts a chooser whose wrapped intent is the SEND, with each item on its own line.
		Intent send = shadowOf(nt).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Apples\nMilk\n", send.getStringExtra(Intent.EXTRA_TEXT));
		menu(nt, "Help");
		assertEquals(HelpDialog.class.getName(), shadowOf(nt).getNextStartedActivity().getComponent().getClassName());
		menu(nt, "Add Multiple");
		Intent multi = shadowOf(nt).getNextStartedActivity();
		assertEquals(AllItemSelect.class.getName(), multi.getComponent().getClassName());
		assertEquals(listId(), multi.getLongExtra("listid", 0));
		menu(nt, "Manage Categories");
		assertEquals(Manage_Cat.class.getName(), shadowOf(nt).getNextStartedActivity().getComponent().getClassName());
		// Checks every item in the database directly, so Un-Check All has something to undo.
		db.checkAll(db.getList(listId()));
		menu(nt, "Un-Check All");
		assertEquals(2, db.getToCollect(listId()));
		menu(nt, "Scan Barcode");
		assertEquals("com.google.zxing.client.android.SCAN", shadowOf(nt).getNextStartedActivity().getAction());
		// With activity checks on, a start with no matching activity fails, so the scan shows a
		// Barcode Scanner dialog instead.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no scanner installed
		menu(nt, "Scan Barcode");
		assertEquals("Barcode Scanner", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		menu(nt, "Delete All");
		assertEquals("", rows(nt.getExpandableListView()));
		assertEquals(0, db.getItemCount(listId()));
	}

	// ---- ItemDetails ----

	@Test
	public void itemDetailsSaveOnBackAndTheListShowsThem() throws Exception {
		ShoppingList_NoTab nt = open("Weekly");
		ExpandableListView lv = nt.getExpandableListView();
		Intent edit = add(nt, "milk");
		ItemDetails d = start(ItemDetails.class, edit);
		// photo: the camera's small picture is saved, shown, and shown again next time
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		d.findViewById(R.id.btnCapture).performClick();
		Intent camera = shadowOf(d).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		// The camera's small picture comes back as a Bitmap in the "data" extra.
		shadowOf(d).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		ImageView image = (ImageView) d.findViewById(R.id.imgItemPic);
		// The picture is set after work off the main thread, so the test polls for it.
		waitFor(() -> image.getDrawable() != null);
		assertTrue(image.isShown());
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		result(nt, edit, d);

		// a large photo, shown before the view has a size, is decoded scaled down
		java.io.File big = new java.io.File(Environment.getExternalStorageDirectory(), "Android/data/myfood/item_images/Milk_detailsimage.png");
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(big)) {
			Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		tap(lv, 1); // edit mode: a tap opens the item
		d = start(ItemDetails.class, edit = shadowOf(nt).getNextStartedActivity());
		ImageView shown = (ImageView) d.findViewById(R.id.imgItemPic);
		waitFor(() -> shown.getDrawable() != null);
		// The decoded image is narrower than the stored 1600 pixels.
		assertTrue(((android.graphics.drawable.BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() < 1600);
		// Tapping the name opens a dialog that renames the item.
		d.findViewById(R.id.tvItemName).performClick();
		input("Whole milk");
		d.findViewById(R.id.btnFave).performClick();
		EditText qty = (EditText) d.findViewById(R.id.tbQty);
		qty.setText(""); // an empty box: + and - step the item's quantity
		d.findViewById(R.id.btnMinus).performClick();
		d.findViewById(R.id.btnPlus).performClick();
		assertEquals("2", qty.getText().toString());
		qty.setText("3"); // + and - step what is typed
		d.findViewById(R.id.btnPlus).performClick();
		d.findViewById(R.id.btnPlus).performClick();
		// 3 + 1 + 1 = 5.
		assertEquals("5", qty.getText().toString());
		qty.setText("3");
		// 3 − 1 = 2, the quantity saved below.
		d.findViewById(R.id.btnMinus).performClick();
		((Spinner) d.findViewById(R.id.dropQtyType)).setSelection(7);
		// The unit picked above shows as ℓ on the saved item; Dairy is found by its adapter
		// position, not a fixed index.
		Spinner cat = (Spinner) d.findViewById(R.id.dropCategory);
		cat.setSelection(((ArrayAdapter<String>) cat.getAdapter()).getPosition("Dairy"));
		((EditText) d.findViewById(R.id.tbCost)).setText("1.20");
		((EditText) d.findViewById(R.id.tbNotes)).setText("semi-skimmed");
		// Share sends the item's new name as the subject.
		d.findViewById(R.id.btnShare).performClick();
		assertEquals("Whole milk", shadowOf(d).getNextStartedActivity().getStringExtra(Intent.EXTRA_SUBJECT));
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(d.isFinishing());
		result(nt, edit, d);
		// The row shows quantity with unit, then name, then price.
		assertEquals("|Dairy|2ℓ Whole milk £1.20", rows(lv));
		Item saved = db.getListItems(listId()).get(0);
		// Every edited field is saved on back, including the fave flag set by btnFave.
		assertEquals("Whole milk 2.0 ℓ 1.2 semi-skimmed true",
				saved.Name + " " + saved.Qty + " " + saved.getQtyName() + " " + saved.Price + " " + saved.getNotes() + " " + saved.isFave());

		tap(lv, 1);
		d = start(ItemDetails.class, edit = shadowOf(nt).getNextStartedActivity());
		// Remove takes the item off the list, but the Dairy header stays.
		d.findViewById(R.id.btnRemove).performClick();
		result(nt, edit, d);
		assertEquals("|Dairy", rows(lv));
		assertEquals(0, db.getItemCount(listId()));
	}

	@Test
	public void recipeAddItemPlusAndMinusStepTheTypedQuantity() {
		main.findViewById(R.id.btnRecipes).performClick();
		RecipeScroller rs = next(main, RecipeScroller.class);
		idle();
		menu(rs, "Edit Recipe");
		rs.findViewById(R.id.btnAddItem).performClick();
		RecipeAddItem a = next(rs, RecipeAddItem.class);
		EditText qty = (EditText) a.findViewById(R.id.tbQty);
		qty.setText(""); // an empty box steps the item's quantity
		a.findViewById(R.id.btnPlus).performClick();
		assertEquals("2", qty.getText().toString());
		qty.setText("5");
		// 5 + 1 = 6, then 3 − 1 = 2: the typed number is what gets stepped.
		a.findViewById(R.id.btnPlus).performClick();
		assertEquals("6", qty.getText().toString());
		qty.setText("3");
		a.findViewById(R.id.btnMinus).performClick();
		assertEquals("2", qty.getText().toString());
	}

	// ---- AllItemSelect ----

	@Test
	public void addMultipleAddsTheCheckedItemsWhichThenEditLikeAnyOther() throws Exception {
		// Three known items, none on the list yet, with Bread marked as a fave.
		for (String n : new String[] { "Apples", "Bread", "Milk" }) db.addItem(new Item(n, 9));
		Item bread = db.getItem("Bread");
		bread.setFave(true);
		db.updateItem(bread);
		ShoppingList_NoTab nt = open("Weekly");
		menu(nt, "Add Multiple");
		Intent pick = shadowOf(nt).getNextStartedActivity();
		AllItemSelect s = start(AllItemSelect.class, pick);
		ListView lv = s.getListView();
		assertEquals("|Apples|Bread|Milk", rows(lv));
		// Navigation item 1 shows only faves.
		s.getSupportActionBar().setSelectedNavigationItem(1);
		assertEquals("|Bread", rows(lv));
		s.getSupportActionBar().setSelectedNavigationItem(0);
		menu(s, "Search");
		EditText search = s.tbSearch;
		search.setText("mi");
		// The search filter answers asynchronously, so the row count is polled.
		waitFor(() -> lv.getCount() == 1);
		assertEquals("|Milk", rows(lv));
		search.setText("");
		waitFor(() -> lv.getCount() == 3);
		// Checks Apples and Milk by their positions.
		lv.setItemChecked(0, true);
		lv.setItemChecked(2, true);
		menu(s, "Add Items");
		assertTrue(s.isFinishing());
		result(nt, pick, s);
		ExpandableListView rows = nt.getExpandableListView();
		assertEquals("|Other|1 Apples|1 Milk", rows(rows));
		// Flat 2 is Milk, after the Other header and Apples.
		tap(rows, 2);
		Intent edit = shadowOf(nt).getNextStartedActivity();
		ItemDetails d = start(ItemDetails.class, edit);
		d.findViewById(R.id.btnPlus).performClick();
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The plus press is saved on back, raising the list entry at index 1 to quantity 2.
		assertEquals(2, db.getListItems(listId()).get(1).Qty, 0);
	}

	// ---- Manage_Cat ----

	/** Drags a row by its imgDrag handle onto another row. */
	static void drag(ListView lv, int from, int to) {
		View row = child(lv, from), handle = row.findViewById(R.id.imgDrag);
		// The handle's left is relative to its row, so this x matches DragNDropListView's handle
		// check only while the row starts at the list's left edge.
		float x = handle.getLeft() + handle.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		float y2 = child(lv, to).getTop() + child(lv, to).getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Down on the handle starts the drag, the move carries it, and up over the target row
		// makes DragNDropListView call onDrop(from, to).
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y2, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y2, 0));
		idle();
	}

	@Test
	public void manageCategoriesEditsRemovesCreatesAndReordersByDragging() {
		ShoppingList_NoTab nt = open("Weekly", "bread", "milk", "tea");
		setCategory("Bread", "Bakery", 0);
		setCategory("Milk", "Dairy", 0);
		setCategory("Tea", "Drinks", 0);
		// Refresh reloads the list, so the three new categories show as headers.
		menu(nt, "Refresh");
		assertEquals("|Bakery|1 Bread|Dairy|1 Milk|Drinks|1 Tea", rows(nt.getExpandableListView()));
		menu(nt, "Manage Categories");
		Intent manage = shadowOf(nt).getNextStartedActivity();
		Manage_Cat m = start(Manage_Cat.class, manage);
		ListView lv = (ListView) m.findViewById(android.R.id.list);
		// Manage_Cat lists every category in stored order, with Other last.
		assertEquals("|Bakery|Fruit & Veg|Dairy|Meat, Fish & Poultry|Frozen|Ready Meals|Tins & Jars|Snacks|Drinks|Other", rows(lv));
		// Dragging row 2 (Dairy) to 0 turns [Bakery, Fruit & Veg, Dairy, …] into [Dairy, Bakery,
		// Fruit & Veg, …] and stores orders renumbered from 0.
		drag(lv, 2, 0);
		assertTrue(rows(lv).startsWith("|Dairy|Bakery|Fruit & Veg|"));
		assertEquals(0, db.getCategory("Dairy").getOrder());
		assertEquals(1, db.getCategory("Bakery").getOrder());
		tap(lv, 0);
		dialogItem("Edit");
		editTextDialog(m, "Milk & Eggs");
		assertTrue(rows(lv).startsWith("|Milk & Eggs|Bakery|"));
		// Removing Bakery closes the gap, and Fruit & Veg moves up.
		tap(lv, 1);
		dialogItem("Remove");
		assertTrue(rows(lv).startsWith("|Milk & Eggs|Fruit & Veg|"));
		// After the earlier removal, row 7 is Drinks; once it is gone, row 7 is Other, which a
		// remove leaves in place.
		tap(lv, 7);
		dialogItem("Remove");
		assertTrue(rows(lv).endsWith("|Snacks|Other")); // Drinks goes
		tap(lv, 7);
		dialogItem("Remove");
		assertTrue(rows(lv).endsWith("|Snacks|Other")); // Other stays
		menu(m, "New");
		editTextDialog(m, "Household");
		assertTrue(rows(lv).contains("|Household"));
		m.onBackPressed();
		result(nt, manage, m);
		// Milk keeps its renamed category, while Bread and Tea, whose categories were removed,
		// fall under Other; Household has no items, so it gets no header.
		assertEquals("|Milk & Eggs|1 Milk|Other|1 Bread|1 Tea", rows(nt.getExpandableListView()));
	}

	@Test
	public void categoryNameDialogSurvivesRotation() {
		ActivityController<Manage_Cat> c = Robolectric.buildActivity(Manage_Cat.class).setup();
		menu(c.get(), "New");
		// recreate rebuilds the activity, and the fragment manager brings the dialog back with its
		// title and label.
		c.recreate();
		idle();
		DialogFragment f = (DialogFragment) c.get().getSupportFragmentManager().findFragmentByTag("fragment_edit_name");
		assertEquals("Create Category", shadowOf(f.getDialog()).getTitle().toString());
		assertEquals("Choose a name for your new category", ((TextView) f.getDialog().findViewById(R.id.lbleditfield1)).getText().toString());
	}

	// ---- Main's last list row and the tabbed list ----

	@Test
	public void mainsLastListRowOpensTheLastListInItsView() {
		open("Weekly", "milk");
		// Pausing and resuming Main makes the last-list row show the list just opened.
		mainCtl.pause().resume();
		assertTrue(main.findViewById(R.id.layoutLastList).isShown());
		assertEquals("Weekly", ((TextView) main.findViewById(R.id.tvLastList)).getText().toString());
		main.findViewById(R.id.layoutLastList).performClick();
		Intent noTab = shadowOf(main).getNextStartedActivity();
		assertEquals(ShoppingList_NoTab.class.getName(), noTab.getComponent().getClassName());
		assertEquals(listId(), noTab.getLongExtra("listid", 0));
		ShoppingList l = db.getList(listId());
		l.Type = 1; // a tabbed list
		db.updateList(l);
		mainCtl.pause().resume();
		main.findViewById(R.id.layoutLastList).performClick();
		ShoppingList_TabView t = next(main, ShoppingList_TabView.class);
		// A list of type 1 opens in the tabbed view, titled with the list's name.
		assertEquals("Weekly", t.getSupportActionBar().getTitle());
	}

	/** The list the last-list row names, and the title of the list its tap opens ("" when hidden). */
	String lastListRow() {
		mainCtl.pause().resume();
		if (!main.findViewById(R.id.layoutLastList).isShown()) return "";
		main.findViewById(R.id.layoutLastList).performClick();
		return ((TextView) main.findViewById(R.id.tvLastList)).getText() + " opens "
				+ next(main, ShoppingList_NoTab.class).getSupportActionBar().getTitle();
	}

	/** Main's Lists button again: a new ListChoose. */
	ExpandableListView lists() {
		main.findViewById(R.id.btnLists).performClick();
		// Keeps lc pointing at the newest ListChoose, so later helpers use it.
		return (lc = next(main, ListChoose.class)).getExpandableListView();
	}

	@Test
	public void mainsLastListRowFollowsRenameDeleteAndKeepsToLocalLists() throws Exception {
		open("Weekly", "milk");
		// Flat 2 is the offline list while the online group is empty.
		longPress(lists(), 2, "Edit Name");
		input("Groceries");
		assertEquals("Groceries opens Groceries", lastListRow());
		longPress(lists(), 2, "Delete List");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Once the list is deleted, the row is hidden.
		assertEquals("", lastListRow());
		open("Weekly"); // a new id; the deleted one is not reused
		// an online list, opened from Lists once signed in (as OnlineListsTest does)
		BackendServer.start();
		Account a = new Account("ivy@mail.example", "com.google");
		shadowOf(AccountManager.get(main)).addAccount(a);
		AccountManager.get(main).setAuthToken(a, "ah", a.name);
		Util.getSharedPreferences(main).edit().putString("accountName", a.name).putString("connectionStatus", "connected").commit();
		longPress(lists(), 0, "Create List");
		input("Ivy online");
		// Flat 1 is the new online list, child 0 of the online group.
		tap(lists(), 1);
		assertEquals("Ivy online", next(lc, ShoppingList_NoTab.class).getSupportActionBar().getTitle());
		// Opening the online list does not take over the row, which still names the offline list.
		assertEquals("Weekly opens Weekly", lastListRow());
	}

	/** The list on the pager's page n (its fragment's view is made anew when the pager is reset). */
	static ListView page(ShoppingList_TabView t, int n) {
		idle();
		// FragmentPagerAdapter tags each page's fragment "android:switcher:<pager id>:<position>",
		// so page n is found by that tag.
		return (ListView) t.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + n)
				.getView().findViewById(android.R.id.list);
	}

	@Test
	public void tabbedListShowsOneTabPerCategoryAddsChecksAndEditsItems() {
		long id = db.addList("Weekly");
		ShoppingList l = db.getList(id);
		l.Type = 1;
		db.updateList(l);
		// Item options open for each new item; a checked item moves to the bottom of its tab.
		PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("itemOptions", false).putBoolean("movetobottom", true).commit();
		ShoppingList_TabView t = start(ShoppingList_TabView.class,
				new Intent(main, ShoppingList_TabView.class).putExtra("listid", id)); // as Main sends it
		ViewGroup tabs = (ViewGroup) ((ViewGroup) t.findViewById(R.id.indicator)).getChildAt(0);
		// One tab for each of the ten default categories, with Bakery first.
		assertEquals(10, tabs.getChildCount());
		assertEquals("Bakery", ((TextView) tabs.getChildAt(0)).getText().toString());
		add(t, "milk");
		add(t, "eggs");
		// Adding items to a category that already has a tab adds no tab.
		assertEquals(10, tabs.getChildCount());
		tabs.getChildAt(9).performClick();
		idle();
		// Tab 9 is Other, where the new items land.
		assertEquals(9, ((ViewPager) t.findViewById(R.id.pager)).getCurrentItem());
		// A new item's options: quantity, unit and price are saved; Manage Categories and back keeps its category.
		Intent edit = add(t, "flour");
		ItemOptions o = start(ItemOptions.class, edit);
		((EditText) o.findViewById(R.id.tbQty)).setText("3");
		((Spinner) o.findViewById(R.id.dropQtyType)).setSelection(o.getQtyPos("kg"));
		((EditText) o.findViewById(R.id.tbCost)).setText("2.50");
		o.findViewById(R.id.btnEditCat).performClick();
		Intent cats = shadowOf(o).getNextStartedActivity();
		// Manage_Cat is started and returned at once, with whatever result it has by default.
		result(o, cats, start(Manage_Cat.class, cats));
		menu(o, "Save");
		result(t, edit, o);
		ListView other = page(t, 9);
		// The Other page is sorted by name: Eggs, Flour with its 3 kg and £2.50, then Milk.
		assertEquals("|1 Eggs|3kg Flour £2.50|1 Milk", rows(other));
		menu(t, "Collection Mode");
		// Checking Milk (2) and then Flour (1) leaves only Eggs to collect, and Cost stays at
		// Flour's £2.50.
		tap(other, 2);
		tap(other, 1);
		assertEquals(1, db.getToCollect(id));
		assertEquals("To Collect 1 Cost £2.50", footer(t));
		menu(t, "Edit List");
		// Back in edit mode, the tap at 0 opens Eggs, the only unchecked row and so still first.
		tap(other, 0);
		edit = shadowOf(t).getNextStartedActivity();
		o = start(ItemOptions.class, edit);
		EditText qty = (EditText) o.findViewById(R.id.tbQty);
		qty.setText(""); // an empty box: + and - step the item's quantity
		o.findViewById(R.id.btnMinus).performClick();
		o.findViewById(R.id.btnPlus).performClick();
		assertEquals("2", qty.getText().toString());
		qty.setText("5"); // + and - step what is typed
		o.findViewById(R.id.btnPlus).performClick();
		assertEquals("6", qty.getText().toString());
		// 5 + 1 = 6, then 7 − 1 = 6, the quantity saved below.
		qty.setText("7");
		o.findViewById(R.id.btnMinus).performClick();
		Spinner cat = (Spinner) o.findViewById(R.id.dropCategory);
		cat.setSelection(((ArrayAdapter<String>) cat.getAdapter()).getPosition("Bakery"));
		menu(o, "Save");
		result(t, edit, o);
		// Moving Eggs to Bakery keeps ten pages.
		assertEquals(10, ((ViewPager) t.findViewById(R.id.pager)).getAdapter().getCount());
		assertEquals(6, db.getListItems(id).get(0).Qty, 0);
		tabs.getChildAt(0).performClick();
		// Eggs now shows alone on the Bakery page, with quantity 6.
		assertEquals("|6 Eggs", rows(page(t, 0)));
		menu(t, "Add Multiple");
		Intent pick = shadowOf(t).getNextStartedActivity();
		AllItemSelect s = start(AllItemSelect.class, pick);
		// Position 2 is Milk among the known items Eggs, Flour and Milk; it comes in as a new
		// unchecked row above the checked Flour and Milk.
		s.getListView().setItemChecked(2, true);
		menu(s, "Add Items");
		result(t, pick, s);
		tabs.getChildAt(9).performClick();
		assertEquals("|1 Milk|Flour|Milk", rows(page(t, 9)));
	}

	@Test
	public void tabbedRowShowsItsPriceAgainOnceUnchecked() {
		long id = db.addList("Weekly");
		ShoppingList l = db.getList(id);
		l.Type = 1;
		db.updateList(l);
		Item flour = db.getItem(db.addItem(new Item("Flour", 9)));
		flour.Price = 2.5;
		db.updateItem(flour);
		// Flour, priced 2.5, is put on the list directly in the database.
		db.addListItem(id, flour, 0);
		ShoppingList_TabView t = start(ShoppingList_TabView.class, new Intent(main, ShoppingList_TabView.class).putExtra("listid", id));
		((ViewGroup) ((ViewGroup) t.findViewById(R.id.indicator)).getChildAt(0)).getChildAt(9).performClick();
		ListView other = page(t, 9);
		menu(t, "Collection Mode");
		tap(other, 0);
		tap(other, 0); // checked, then unchecked: the shown row is drawn again
		assertEquals("1 Flour £2.50", text(child(other, 0)).trim());
	}
}
