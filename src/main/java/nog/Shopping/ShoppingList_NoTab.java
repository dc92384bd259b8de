/*
 * Shows one shopping list as an expandable list, with items grouped under their categories.
 * onCreate opens the database helper and wires the input box and footer. It then builds the
 * adapter, whose List model fills the static List.listItems map that processItems groups into
 * categories. List.Mode picks what a tap does: in mode 1 it toggles an item's checked flag and
 * saves it to the database or the online helper, and in any other mode it opens the edit dialog.
 * Results from the scanner, the barcode lookup, multi-select, category management and the edit
 * dialog all come back through onActivityResult, which either patches the adapter or regroups the
 * whole map.
 */
package nog.Shopping;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.ExpandableListContextMenuInfo;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.MenuItem.OnMenuItemClickListener;
import com.actionbarsherlock.view.SubMenu;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

import nog.fonts.fonthelper;
import nog.general.DatabaseHandler;
import nog.general.ThemeChooser;
import nog.myFood.Category;
import nog.myFood.Item;
import nog.myFood.ItemHelper;
import nog.myFood.Online.BarcodeHelper;
import nog.myFood.Online.OnlineListHelper;
import nog.myFood.R;
import nog.myFood.src.com.google.android.apps.analytics.easytracking.TrackedExpandableListActivity;

public class ShoppingList_NoTab extends TrackedExpandableListActivity {

	String TAG = "ShoppingList_NoTab";
	/**
	 * Static, so the adapter, menu callbacks and listeners all share one handler; each onCreate
	 * replaces it before anything reads it.
	 */
	private static DatabaseHandler db;
	/**
	 * Public and static, so the current adapter is reachable as ShoppingList_NoTab.mAdapter; every
	 * onCreate overwrites it with a new adapter.
	 */
	public static MyExpandableListAdapter mAdapter;
	/**
	 * Read from preferences in setUpList, defaulting to "£", and put in front of each non-zero
	 * price in the child rows.
	 */
	String currency;
	SharedPreferences prefs;

	AutoCompleteTextView txtAdd;
	ExpandableListView listview;
	/**
	 * Static footer flipper, assigned in getControls and handed to the List constructor, so it
	 * must be looked up before the adapter is built.
	 */
	static ViewFlipper bottomLayout;

	Context cxt;
	ThemeChooser ThemeChooser;
	ProgressBar progress;
	/**
	 * Request code for the BarcodeHelper lookup, kept apart from 0 (scanner), 1 (edit item) and 2
	 * (manage categories).
	 */
	int DOBARCODE = 105;
	
	fonthelper fonthelper;

	/**
	 * Used by MyGestureDetector.onFling: the distance and off-path limits are in pixels and the
	 * velocity limit is in pixels per second.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	private GestureDetector gestureDetector;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ThemeChooser = new ThemeChooser(this);
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or Android throws once content
		// has been added.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.shoppinglist_notabs);
		setSupportProgressBarIndeterminateVisibility(false);
		System.gc();

		// Only looks the spinner up once; when the layout has no R.id.progress it stays null, and
		// startProgress and stopProgress check for that.
		if (progress == null) {
			progress = (ProgressBar) findViewById(R.id.progress);
		}

		// The order matters: getControls reads db for its suggestions, and the adapter constructor
		// uses cxt and the bottomLayout that getControls sets.
		db = new DatabaseHandler(this);
		cxt = this;
		fonthelper = new fonthelper(this);

		getControls();

		// Building the adapter loads and groups the items; setUpList reads mAdapter.list, so it
		// has to run after this.
		mAdapter = new MyExpandableListAdapter();
		setListAdapter(mAdapter);

		setUpList();

		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		ActionBar actionBar = getSupportActionBar();
		ThemeChooser.setBackgroud(actionBar);
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	public void startProgress() {
		if (progress != null)
			progress.setVisibility(View.VISIBLE);
	}

	public void stopProgress() {
		if (progress != null) {
			progress.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The checks below are separate ifs rather than else-ifs, so each one is tested on its own; a
	 * request 2 result regroups whatever its result code, and only request 1 with RESULT_OK
	 * reaches the switch.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Scanner reply: the scanned text is passed to BarcodeHelper under request DOBARCODE, and
		// its answer comes back later through the DOBARCODE branch below.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			String contents = data.getStringExtra("SCAN_RESULT");
			String format = data.getStringExtra("SCAN_RESULT_FORMAT");

			startProgress();
			// look up the scanned barcode
			Intent i = new Intent(this, BarcodeHelper.class);
			i.putExtra("barcode", contents);
			startActivityForResult(i, DOBARCODE);
			Msg("Looking for item");
		}

		// An online list asks List.getItems for fresh items; an offline list only regroups the map
		// as it stands.
		if (requestCode == List.RESULT_MULTISELECT && resultCode == RESULT_OK) {
			if (mAdapter.list.online) {
				mAdapter.list.getItems();
			} else {
				mAdapter.processItems();
			}
		}

		if (requestCode == DOBARCODE) {
			// The spinner is stopped on every barcode reply, including a cancelled one, but the
			// add box is filled only when an item was found.
			stopProgress();
			if (resultCode == RESULT_OK) {
				Log.i(TAG , "Got barcode item");
				Bundle extras = data.getExtras();
				AutoCompleteTextView txtAdd = (AutoCompleteTextView) findViewById(R.id.txtAdd);
				txtAdd.setText(extras.getString("item"));
				Msg("Item found - " + extras.getString("item"));
			}
		}

		// Manage_Cat (request 2) may have renamed or removed categories, so regroup from the
		// stored items, as Refresh does.
		if (requestCode == 2) {
			mAdapter.list.getItems();
			mAdapter.processItems();
		}

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1: // edit list item information
				System.gc();
				Item i = (Item) data.getExtras().getSerializable("item");
				// When "process" is set, reProcess regroups everything and already notifies the
				// view, so the break skips the refresh; otherwise "delete" equal to 1 removes the
				// item and any other value updates it in place.
				if (data.getExtras().getBoolean("process")) {
					mAdapter.reProcess(i);
					break;
				}
				if (data.getExtras().getInt("delete") == 1) {
					mAdapter.deleteItem(i);
				} else {
					// just get the updated item
					mAdapter.updateItem(i);
				}
				mAdapter.refresh();
				break;
			}
		}
	}

	/**
	 * Walks every entry of List.listItems and compares keys with equals, so boxed ids match by
	 * value; it returns null when no key matches.
	 */
	public Item findValue(Long id) {
		for (Entry<Long, Item> o : List.listItems.entrySet()) {
			if (o.getKey().equals(id)) {
				return o.getValue();
			}
		}
		return null;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu follows the current mode: mode 1 shows only "Edit List" to leave it, and other
		// modes show "Collection Mode" plus the Add Items submenu. Each switch calls
		// invalidateOptionsMenu, so the menu is rebuilt for the new mode.
		boolean isLight = ThemeChooser.isLight();
		
		if (mAdapter.list.Mode == 1) {
			menu.add("Edit List")
			.setTitleCondensed("Edit")
			.setIcon(R.drawable.ic_menu_edit)
			.setOnMenuItemClickListener(new OnMenuItemClickListener() {
				public boolean onMenuItemClick(MenuItem item) {
					mAdapter.list.SwitchMode();
					invalidateOptionsMenu();
					return false;
				}
			}).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			
		} else {
			menu.add("Collection Mode")
			.setIcon((isLight) ? R.drawable.ic_cab_done_holo_light : R.drawable.ic_cab_done_holo_dark)
			.setTitleCondensed("Collection")
			.setOnMenuItemClickListener(new OnMenuItemClickListener() {
				public boolean onMenuItemClick(MenuItem item) {
					mAdapter.list.SwitchMode();
					// SwitchMode reloads the items; regroup so the rows and the totals share them.
					mAdapter.processItems();
					invalidateOptionsMenu();
					return false;
				}
			}).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			
			SubMenu additems = menu.addSubMenu("Add Items");
			additems.add("Scan Barcode")
			.setIcon(R.drawable.barcode)
			.setTitleCondensed("Scan")
			.setOnMenuItemClickListener(new OnMenuItemClickListener() {
				public boolean onMenuItemClick(MenuItem item) {
					mAdapter.list.scanItem();
					return false;
				}
			}).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			
			additems.add("Add Multiple")
			.setTitleCondensed("Add Muliple")
			.setOnMenuItemClickListener(new OnMenuItemClickListener() {
				public boolean onMenuItemClick(MenuItem item) {
					mAdapter.list.addMulti();
					return false;
				}
			}).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			
			MenuItem submenu = additems.getItem();
			submenu.setIcon(R.drawable.ic_menu_add);
			submenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		
		// The More Options submenu is added in every mode.
		SubMenu moreoptions = menu.addSubMenu("More Options");
		moreoptions.add("Help")
		.setOnMenuItemClickListener(new OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				mAdapter.list.Help();
				return false;
			}
		}).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		
		moreoptions.add("Share")
		.setOnMenuItemClickListener(new OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				mAdapter.list.shareList();
				return false;
			}
		}).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		
		moreoptions.add("Un-Check All")
		.setOnMenuItemClickListener(new OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				// Storage is cleared first, on the server or in the database depending on the
				// list, and then adapter.uncheckAll resets the in-memory flags and regroups.
				if (mAdapter.list.online) {
					OnlineListHelper listHelper = List.listHelper;
					listHelper.ccListItems(List.theList.ListID, false);
				} else {
					db.uncheckAll(List.theList);
				}
				mAdapter.uncheckAll();
				return false;
			}
		}).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		
		moreoptions.add("Delete All")
		.setOnMenuItemClickListener(new OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				// Check if the list is online first
				if (mAdapter.list.online) { 
					OnlineListHelper listHelper = List.listHelper;
					listHelper.deleteAllListItems(List.theList.ListID);
				} else {
					db.deleteAll(List.theList);
				}
				mAdapter.deleteAll();
				return false;
			}
		}).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		
		moreoptions.add("Manage Categories")
		.setOnMenuItemClickListener(new OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				Intent i = new Intent(cxt, Manage_Cat.class);
				// Request code 2; onActivityResult reloads and regroups when this screen returns.
				startActivityForResult(i, 2);
				return false;
			}
		}).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		
		moreoptions.add("Refresh")
		.setOnMenuItemClickListener(new OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				mAdapter.list.getItems();
				mAdapter.processItems();
				return false;
			}
		}).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		
		// getItem on the submenu gives the action-bar entry that opens it, and that entry gets the
		// overflow icon and is always shown.
		MenuItem subMenu1Item = moreoptions.getItem();
		subMenu1Item.setIcon((isLight) ? R.drawable.ic_menu_moreoverflow_normal_holo_light: R.drawable.ic_menu_moreoverflow_normal_holo_dark);
		subMenu1Item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		// The action-bar home button acts like the back key.
		case android.R.id.home:
			super.onBackPressed();
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	/**
	 * Rebuilds a button row from nothing each time, since removeAllViews drops the old buttons, so
	 * repeated calls don't stack them. The scan button is added only outside mode 1, and before
	 * the mode button so it sits to its left. Any exception, such as a layout with no
	 * layoutButtons, is swallowed and leaves the row as it was.
	 */
	public void actionbarButtons() {
		try {
			LinearLayout btnLayout = (LinearLayout) findViewById(R.id.layoutButtons);
			btnLayout.removeAllViews();
			ImageButton btnListMode = new ImageButton(this);

			if (mAdapter.list.Mode == 1) {
				btnListMode.setImageResource(R.drawable.ic_menu_edit);
			} else {
				btnListMode.setImageResource(R.drawable.ic_cab_done_holo_dark);
			}

			btnListMode.setBackgroundResource(R.drawable.action_item_btn);
			btnListMode.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					mAdapter.list.SwitchMode();
					// Calls itself again after switching so the icon and the scan button match the
					// new mode.
					actionbarButtons();
				}
			});
			btnListMode.setOnLongClickListener(new OnLongClickListener() {
				public boolean onLongClick(View v) {
					// A long press names the mode the button will switch to; returning false
					// leaves the event unconsumed.
					if (mAdapter.list.Mode == 1) {
						Msg("Switch to edit mode");
					} else {
						Msg("Switch to collection mode");
					}
					return false;
				}
			});

			if (mAdapter.list.Mode != 1) {
				ImageButton btnScan = new ImageButton(this);
				btnScan.setBackgroundResource(R.drawable.action_item_btn);
				btnScan.setImageResource(R.drawable.barcode);
				btnScan.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View v) {
						mAdapter.list.scanItem();
					}
				});
				btnLayout.addView(btnScan);
			}
			btnLayout.addView(btnListMode);
		} catch (Exception e) {
		}
	}

	public void Msg(String text) {
		int duration = Toast.LENGTH_LONG;
		// Uses cxt, so it can only be called once onCreate has set it.
		Toast toast = Toast.makeText(cxt, text, duration);
		toast.show();
	}

	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		// The packed position encodes whether the press was on a group or a child. For a child the
		// edit dialog opens at once and no menu entries are added. For a group, four entries with
		// ids 0 to 3 are added, and onContextItemSelected dispatches on those ids.
		ExpandableListContextMenuInfo info = (ExpandableListContextMenuInfo) menuInfo;
		int type = ExpandableListView.getPackedPositionType(info.packedPosition);
		if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
			int groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
			int childPos = ExpandableListView.getPackedPositionChild(info.packedPosition);

			Item listitem = mAdapter.getChild(groupPos, childPos);
			List.EditItemDialog(listitem, mAdapter.list, true);
		} else if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
			menu.setHeaderTitle("Category Optoins");
			menu.add(0, 0, 0, "Edit Name");
			menu.add(0, 1, 0, "Check All");
			menu.add(0, 2, 0, "Un-Check All");
			menu.add(0, 3, 0, "Delete All");
		}
	}

	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean done = false;
		ExpandableListContextMenuInfo info = (ExpandableListContextMenuInfo) item.getMenuInfo();
		// For a group row getPackedPositionChild gives -1, so childPos is only used in the child
		// branch.
		int groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
		int childPos = ExpandableListView.getPackedPositionChild(info.packedPosition);
		int type = ExpandableListView.getPackedPositionType(info.packedPosition);

		if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
			Item listitem = mAdapter.getChild(groupPos, childPos);
			switch (item.getItemId()) {
			case 0: // Edit List Item
				List.EditItemDialog(listitem, mAdapter.list, true);
				break;
			case 1: // Delete Item
				db.removeListItem(listitem);
				mAdapter.refresh();
				break;
			}
			done = true;
		} else if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
			// Final so the dialog's OK callback can rename it.
			final Category cat = mAdapter.getGroup(groupPos);
			switch (item.getItemId()) {
			case 0: // Edit cat name
				AlertDialog.Builder alert = new AlertDialog.Builder(cxt);
				final EditText input = new EditText(cxt);
				input.setText(cat.getName());
				alert.setView(input);
				new AlertDialog.Builder(cxt).setTitle("Edit Category Name").setView(input)
						.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								Editable value = input.getText();
								// An empty name is ignored. Otherwise the name is changed in
								// memory, and the old name is passed so the database can find the
								// stored category; then the items are reloaded and regrouped under
								// the new name.
								if (!value.toString().equals("")) {
									String oldName = cat.Name;
									cat.Name = value.toString();
									if (db.updateCategory(cat, oldName)) {
										Msg("Category updated");
									} else {
										Msg("Update problem");
									}
									// Regroup from the stored items, which now carry the new name.
									mAdapter.list.getItems();
									mAdapter.processItems();
								}
							}
						}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						}).show();

				break;
			case 1: // Check All
				// getCat resolves the name to the Category held in the sorted list. Each of its
				// items is then flagged and saved through the online helper or the database,
				// chosen by the item's own isOnline, not the list's.
				Category c = mAdapter.getCat(cat.getName());
				for (Item i : c.getItems()) {
					i.Checked = true;
					if (i.isOnline()) {
						List.listHelper.updateListItem(i);
					} else {
						db.updateListItem(i);
					}
				}
				break;
			case 2: // Un-check All
				c = mAdapter.getCat(cat.getName());
				for (Item i : c.getItems()) {
					i.Checked = false;
					if (i.isOnline()) {
						List.listHelper.updateListItem(i);
					} else {
						db.updateListItem(i);
					}
				}
				break;
			case 3: // Delete all in cat
				// Each item is removed from storage and from the shared map by id. The name is
				// then dropped from cats, and processItems rebuilds the groups from the map, so
				// the emptied category disappears.
				c = mAdapter.getCat(cat.getName());
				for (Item i : c.getItems()) {
					db.removeListItem(i);
					if (i.isOnline()) {
						List.listHelper.deleteListItem(i);
					} else {
						db.updateListItem(i);
					}
					List.listItems.remove(Long.valueOf(i.ListItemID()));
				}
				mAdapter.RemoveCat(cat.getName());
				mAdapter.processItems();
				break;
			}
			// Whatever group action ran, the totals are recomputed and the rows redrawn.
			mAdapter.list.updateSummary();
			mAdapter.refresh();
			done = true;
		}
		return done;
	}

	public void setUpList() {
		// The currency default is "£". It is copied into the List because the List was built with
		// "£" before preferences were read.
		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(mAdapter.list.Name);
		currency = prefs.getString("currency", "£");
		mAdapter.list.currency = currency; // the footer's List was made before this was read
		
		listview = getExpandableListView();
		
		// Set the list to have context menu's so any item can be edited or
		// deleted
		registerForContextMenu(listview);
		listview.setGroupIndicator(null); // remove the group expand/collapse
											// arrows on the left
		listview.setDivider(null);

		// Expands every group so items show without tapping headers, then lets the List apply its
		// mode.
		mAdapter.expandAll();
		mAdapter.list.checkMode();

		listview.setSelector(ThemeChooser.getSelector());

		// On Gingerbread (API 10) and older, the theme's selector is replaced with a fixed colour.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD) {
			listview.setSelector(R.color.list_selector);
		}

		listview.setOnChildClickListener(new OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				mAdapter.getChild(groupPosition, childPosition);
				return false;
			}
		});

		listview.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The footer is hidden only when the last row is on screen and the first visible
				// row isn't 0. For example, with 30 rows, first visible 20 and 10 visible, 20 + 10
				// = 30 and the footer goes. When all 8 rows fit, first visible is 0, so short
				// lists always keep the footer.
				int lastInScreen = firstVisibleItem + visibleItemCount;
				// hide the footer once the end of the list is reached
				if ((lastInScreen == totalItemCount) 
						&& firstVisibleItem != 0){
					bottomLayout.setVisibility(View.GONE);
				} else {
					bottomLayout.setVisibility(View.VISIBLE);
				}
			}
		});

		listview.setOnChildClickListener(new OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
				Item i = mAdapter.getChild(groupPosition, childPosition);
				List l = mAdapter.list;

				// In mode 1 a tap toggles Checked. If the "vibrate" preference is on (default off)
				// it first buzzes for 30 ms. It then saves to the database or the online helper,
				// chosen by the list's online flag, recomputes the totals and redraws. Any other
				// mode opens the edit dialog instead.
				if (l.Mode == 1) {
					// Check mode
					if (prefs.getBoolean("vibrate", false)) {
						Vibrator v = (Vibrator) cxt.getSystemService(Context.VIBRATOR_SERVICE);
						long milliseconds = 30;
						v.vibrate(milliseconds);
					}

					TextView tv = (TextView) view.findViewById(R.id.tvItem);

					// The toggle only happens when the tapped row has a tvItem view.
					if (tv != null) {
						if (i.Checked) {
							i.Checked = false;
						} else {
							i.Checked = true;
						}
						if (!l.online) {
							db.updateListItem(i);
						} else {
							List.listHelper.updateListItem(i);
						}
						if (l.Mode == 1) {
							l.updateSummary();
						}
						mAdapter.refresh();
					}

				} else {
					List.EditItemDialog(i, l, true);
				}

				// Returning false leaves the click unconsumed.
				return false;
			}
		});
	}

	public void getControls() {
		txtAdd = (AutoCompleteTextView) findViewById(R.id.txtAdd);

		// Suggestion names come from every stored list item, not just this list. contains keeps
		// each name once, in first-seen order.
		ArrayList<String> itemNames = new ArrayList<String>();
		ArrayList<Item> items = db.getAllListItems();

		for (Item i : items) {
			if (!itemNames.contains(i.Name)) {
				itemNames.add(i.Name);
			}
		}

		txtAdd.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, itemNames));

		ImageButton btnAdd = (ImageButton) findViewById(R.id.btnAddItem);
		btnAdd.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Any non-empty text is passed to list.addItem with this adapter and then cleared;
				// an empty box gets a short toast instead. Whitespace is not trimmed, so a single
				// space counts as text.
				if (!txtAdd.getText().toString().equals("")) {
					mAdapter.list.addItem(txtAdd.getText().toString(), mAdapter);
					txtAdd.setText("");
				} else {
					Toast.makeText(cxt, "Please enter an item first", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// footer
		bottomLayout = (ViewFlipper) findViewById(R.id.bottomswitcher);
	}

	/**
	 * Sorts categories by ascending getOrder. For orders 3 and 1 the result is 3 - 1 = 2, which is
	 * positive, so the order-1 category comes first.
	 */
	public class CustomComparator implements Comparator<Category> {
		@Override
		public int compare(Category o1, Category o2) {
			return o1.getOrder() - o2.getOrder();
		}
	}

	/**
	 * Holds a row's three text views and is stored as the row's tag, so a recycled row skips
	 * findViewById.
	 */
	static class ListItemView {
		TextView txtName;
		TextView txtQty;
		TextView txtCost;
	}

	/**
	 * Keeps two views of the same Category objects. cats maps each category name to its group, in
	 * first-seen order; categories is that set sorted by order, and list positions index into it.
	 * Group positions index categories, and child positions index each Category's own items.
	 */
	public class MyExpandableListAdapter extends BaseExpandableListAdapter {
		private ArrayList<Category> categories = new ArrayList<Category>();
		/**
		 * Built from ListChoose.selectedList when one is set, otherwise from the "listid" intent
		 * extra; in both cases "£" is used until setUpList replaces it.
		 */
		public List list;
		View.OnTouchListener gestureListener;		

		Map<String, Category> cats = new LinkedHashMap<String, Category>();

		ItemHelper iHelp;

		public MyExpandableListAdapter() {

			Bundle extras = getIntent().getExtras();
			iHelp = new ItemHelper(cxt);

			if (ListChoose.selectedList != null) {
				list = new List(cxt, ListChoose.selectedList, "£", bottomLayout, this);
			} else {
				list = new List(cxt, extras.getLong("listid"), "£", bottomLayout);
			}

			// addTabs and getItems fill List.listItems before processItems groups it.
			list.addTabs(); 
			list.getItems();
			processItems();
		}

		/**
		 * The item is put into the map whole, replacing a known one with its edited copy, then
		 * every group is rebuilt.
		 */
		public void reProcess(Item i) {
			// find the item in the list
			Item item = List.listItems.get(i.ListItemID());
			if (item == null) {
				List.listItems.put((i.ListItemID()), i);
			} else {
				List.listItems.put((i.ListItemID()), i);
			}
			// create all the categories from the new item info
			processItems();
		}

		/**
		 * Both collections are cleared first so a rebuild never mixes in old groups. Each item
		 * then goes under its category name, and the first time a name is seen its Category is
		 * fetched with db.getCategory. For example, milk and cheese in Dairy with bread in Bakery
		 * give Dairy [milk, cheese] and Bakery [bread], which are then sorted by order.
		 */
		public void processItems() {
			cats.clear();
			categories.clear();
			
			int count = 0;
			
			for (Iterator<Entry<Long, Item>> itr = List.listItems.entrySet().iterator(); itr.hasNext();) {
				Entry<Long, Item> items = itr.next();

				Item i = items.getValue();
				int size = cats.size();
				Category c = cats.get(i.getCategory());
				if (c == null) {
					
					Category newCat = db.getCategory(i.getCategory());
					
					cats.put(i.getCategory(), newCat);
					c = cats.get(i.getCategory());
				}
				c.addItem(i);
				count++;

			}
			
			// categories gets the very objects held in cats, so a Category found through either
			// one is the same instance.
			for (Object key : cats.keySet()) {
               Category cat = cats.get(key);
               categories.add(cat);
            }
			
			Collections.sort(categories, new CustomComparator());
			
			// The totals are recomputed and the view notified before expandAll, so expandAll sees
			// the new group count.
			list.updateSummary();
			notifyDataSetChanged();
			expandAll();
			Log.i(TAG, "Categories " + cats.size());
		}

		/**
		 * Changes only the in-memory flags; callers write the change to storage themselves.
		 */
		public void uncheckAll() {
			for (Iterator<Entry<Long, Item>> itr = List.listItems.entrySet().iterator(); itr.hasNext();) {
				Entry<Long, Item> items = itr.next();
				items.getValue().Checked = false;
			}
			processItems();
		}
		
		public void deleteAll() {
			// Empties only the shared map; the caller clears storage before this.
			List.listItems.clear();
			processItems();
		}

		public void refresh() {
			notifyDataSetChanged();
		}

		/**
		 * The item is removed from the map by id. Its group is found by name in cats and matched
		 * by CatID in the sorted list, and the item is deleted there. No regrouping happens here;
		 * the caller refreshes the view.
		 */
		public void deleteItem(Item i) {
			List.listItems.remove(Long.valueOf(i.ListItemID()));
			Category c = cats.get(i.getCategory());
			
			for (Category cat : categories){
				if(cat.CatID == c.CatID){
					c = cat;
					break;
				}
			}
			
			c.deleteItem(i);
		}

		public void updateItem(Item i) {
			// If the item's category name isn't a current group, getCat returns null and only the
			// map is updated.
			Category c = getCat(i.getCategory());
			if (c != null) {
				c.updateItem(i);
			}
			List.listItems.put(i.ListItemID(), i); // the totals, Share and Un-Check All read this map
			return;
		}

		/**
		 * Turns the name into a Category through cats, then returns the entry in categories with
		 * the same CatID. It returns null when the name is unknown or no CatID matches.
		 */
		public Category getCat(String name) {
			// get the cat from the array list not the map
			Category c = cats.get(name); // get current cat
			if (c != null) {
				for (Category cat : categories) {
					if (cat.CatID == c.CatID) {
						return cat;
					}
				}
			}
			return null; //not found
		}

		public void RemoveCat(String name) {
			// Drops the name from cats only; categories keeps the group until the next
			// processItems.
			cats.remove(name);
		}

		public void checkUnchecked() {
			for (int i = 0; i < getGroupCount(); i++) {
				Category c = getGroup(i);
			}
		}

		public void expandAll() {
			// The first call comes from the constructor, before setUpList assigns listview. Each
			// expandGroup is wrapped so that failure, or any other one, is ignored and the
			// remaining groups are still tried.
			for (int i = 0; i < getGroupCount(); i++) {
				try{
				listview.expandGroup(i);
				} catch (Exception ex){
					
				}
			}
		}

		public void expandSingle(int group) {
			listview.expandGroup(group);
		}

		public Item getChild(int groupPosition, int childPosition) {
			// No bounds check: positions are assumed to come from the list view and to match the
			// current categories.
			return categories.get(groupPosition).getItem(childPosition);
		}

		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		public int getChildrenCount(int groupPosition) {
			return categories.get(groupPosition).getItems().size();
		}
		
		/**
		 * Rows are recycled through the ListItemView tag. A price of 0 hides the cost, and any
		 * other price is shown with the currency in front, e.g. 1.5 with "£" gives "£1.50". A
		 * checked item is struck through, greyed, shrunk to 19, italicised, and its quantity and
		 * cost are hidden. An unchecked item clears the strike-through flag and shows its
		 * quantity.
		 */
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) cxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			Item item = getChild(groupPosition, childPosition);
			
			ListItemView holder;
			
			// Animate the adding on the cell
    		boolean animate = false;
			
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.shopping_listitem, null, true);
				ThemeChooser.hideLine(convertView);
				holder = new ListItemView();
	            holder.txtName = (TextView) convertView.findViewById(R.id.tvItem);
	            holder.txtQty = (TextView) convertView.findViewById(R.id.tvQty);
	            holder.txtCost = (TextView) convertView.findViewById(R.id.tvDetails);
	            convertView.setTag(holder);
	        } else {
	        	holder = (ListItemView) convertView.getTag();	        
	        }
			
            if (item != null) {

            	fonthelper.setBoldCon(holder.txtName, 22, item.Name);
            	
            	String price = roundTwoDecimals(item.Price);
            	fonthelper.setText(holder.txtCost,13, currency + price);
            	
            	if (item.Price == 0){
            		holder.txtCost.setVisibility(View.GONE);
            	} else {
            		holder.txtCost.setVisibility(View.VISIBLE);
            	}
            	
            	fonthelper.setAltText(holder.txtQty, 23, item.getFullQty());
            	
                if (!item.Checked) {
                	holder.txtQty.setVisibility(View.VISIBLE);
                	holder.txtName.setPaintFlags(holder.txtName.getPaintFlags()& (~ Paint.STRIKE_THRU_TEXT_FLAG));
                } else {
                	// Mark as having been checked    	
                	holder.txtName.setTextColor(cxt.getResources().getColor(R.color.unchecked));
                	holder.txtQty.setVisibility(View.GONE);
                	holder.txtCost.setVisibility(View.GONE);
                	holder.txtName.setTextSize(19);
                	holder.txtName.setPaintFlags(holder.txtName.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);
                	holder.txtName.setTypeface(fonthelper.italic);
                }
                
            }
            
            if (animate){
           	 Animation animation = AnimationUtils.loadAnimation(cxt, R.anim.slide_right_in);
           	 convertView.startAnimation(animation);
            }
            
			return convertView;
		}
		
		/**
		 * The pattern always gives two decimals, e.g. 3 becomes "3.00" and 0.5 becomes "0.50".
		 * DecimalFormat(String) uses the default locale's symbols, so the separator can be a
		 * comma.
		 */
		public String roundTwoDecimals(double d) {
	        DecimalFormat twoDForm = new DecimalFormat("0.00");
			return twoDForm.format(d);
		}

		public Category getGroup(int groupPosition) {
			return categories.get(groupPosition);
		}

		public int getGroupCount() {
			return categories.size();
		}
		
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		/**
		 * Inflates a fresh header on every call, ignoring convertView, and labels it with the
		 * category's Name.
		 */
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) cxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View layout = inflater.inflate(R.layout.list_header, null, true);
			TextView textView = (TextView) layout.findViewById(R.id.list_item_header);
			fonthelper.setAltText(textView, 15, getGroup(groupPosition).Name);
			fonthelper.setHeader(layout);

			return layout;
		}

		/*
		 * Allows all children to be selectable
		 */
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		public boolean hasStableIds() {
			return true;
		}
	}
	
	 /**
	  * A fling is ignored if it drifts more than 250 pixels vertically. Otherwise it needs more
	  * than 120 pixels of horizontal travel at over 200 pixels per second. For example, going from
	  * x 400 to x 250 (150 pixels) at -800 pixels per second shows "Left Swipe". Exceptions are
	  * ignored, and it always returns false.
	  */
	 class MyGestureDetector extends SimpleOnGestureListener {
	        @Override
	        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	            try {
	                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
	                    return false;
	                }

	                // right to left swipe
	                if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
	                    Toast.makeText(ShoppingList_NoTab.this, "Left Swipe", Toast.LENGTH_SHORT).show();
	                }  else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
	                    Toast.makeText(ShoppingList_NoTab.this, "Right Swipe", Toast.LENGTH_SHORT).show();
	                }
	            } catch (Exception e) {
	                // nothing
	            }
	            return false;
	        }

	    }
}
