/*
 * Shows the user's shopping lists in a two-group expandable list: group 0 holds online lists and
 * group 1 holds offline lists read from the local database. A shared ListHelper keeps both
 * collections, and the inner adapter reads them by group and child position. After any create,
 * rename or delete, or a return from a launched screen, refresh reloads the offline lists,
 * re-expands both groups and redraws. Online work goes through OnlineListHelper, which is asked
 * for the online lists only when it reports being online. Tapping a list stores it in selectedList
 * and opens it; a long press shows options that depend on the group and on whether the list is
 * owned.
 */
package nog.Shopping;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import nog.fonts.fonthelper;
import nog.general.DatabaseHandler;
import nog.general.ThemeChooser;
import nog.myFood.Online.OnlineListHelper;
import nog.myFood.R;
import nog.myFood.Util;
import nog.myFood.src.com.google.android.apps.analytics.easytracking.TrackedExpandableListActivity;

import org.apache.http.impl.client.DefaultHttpClient;

public class ListChoose extends TrackedExpandableListActivity {
	ThemeChooser ThemeChooser;
	/**
	 * These are static, so they outlive this activity instance; each onCreate replaces them with
	 * new ones tied to the new activity's context.
	 */
	public static MyExpandableListAdapter mAdapter;
	DatabaseHandler db;
	public static ListHelper lists;
	ActionBar actionBar;
	ExpandableListView list;
	Context cxt;
	fonthelper fonthelper;
	OnlineListHelper listHelper;
	DefaultHttpClient http_client = new DefaultHttpClient();
	private static final String AUTH_COOKIE_NAME = "SACSID";
	SharedPreferences prefs = null;
	/**
	 * Holds the list last opened through openList; being public and static, it stays set after
	 * this activity is gone.
	 */
	public static ShoppingList selectedList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		ThemeChooser = new ThemeChooser(this);
		
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, which is why this comes first;
		// the progress spinner it enables is hidden a few steps below.
		this.requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);

		setContentView(R.layout.shopping_chooselist);
		cxt = this;
		
		fonthelper = new fonthelper(this);

		prefs = Util.getSharedPreferences(this);
		setSupportProgressBarIndeterminateVisibility(false);
		db = new DatabaseHandler(this);

		// ListHelper loads the offline lists from the database at once, while its online
		// collection starts empty.
		lists = new ListHelper(cxt);

		mAdapter = new MyExpandableListAdapter();
		
		listHelper = new OnlineListHelper(this);

		// The adapter is set before setUpList runs because setUpList expands group 1, and
		// expanding a group needs the adapter's groups in place.
		setListAdapter(mAdapter);
		if (listHelper.isOnline())
			listHelper.getOnlineLists();

		setUpList();

		Util.getSharedPreferences(cxt);

		// action bar
		actionBar = getSupportActionBar();
		ThemeChooser.setBackgroud(actionBar);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("Shopping Lists");
		

	}

	/**
	 * Does the same as the Refresh item but without the online fetch, so only the offline lists
	 * reload.
	 */
	public void getLists() {
		mAdapter.refresh();
	}

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		boolean light = ThemeChooser.isLight();

		// Refresh reloads the offline lists and, when online, asks for the online ones again.
		// Returning false leaves the click unconsumed, so it is still passed on to
		// onOptionsItemSelected.
		menu.add("Refresh")
				.setTitleCondensed("Refresh")
				.setIcon(light ? R.drawable.ic_refresh : R.drawable.ic_refresh_dark)
				.setOnMenuItemClickListener(
						new MenuItem.OnMenuItemClickListener() {
							public boolean onMenuItemClick(MenuItem item) {
								mAdapter.refresh();
								if (listHelper.isOnline())
									listHelper.getOnlineLists();
								return false;
							}
						})
				.setShowAsAction(
						com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_IF_ROOM
								| com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		menu.add("Create")
				.setTitleCondensed("Create List")
				.setIcon(light ? R.drawable.ic_compose_inverse : R.drawable.ic_action_ic_menu_compose)
				.setOnMenuItemClickListener(
						new MenuItem.OnMenuItemClickListener() {
							public boolean onMenuItemClick(MenuItem item) {
								Intent i = new Intent(cxt, CreateList.class);
								// Passes how many online lists the user owns. The create screen
								// returns through onActivityResult with request code 1, and a
								// RESULT_OK there triggers a reload.
								i.putExtra("ownedlists", lists.ownedLists());
								((Activity) cxt).startActivityForResult(i, 1);
								((Activity) cxt).overridePendingTransition(R.anim.slide_up, 0);
								return false;
							}
						})
				.setShowAsAction(
						com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_IF_ROOM
								| com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return true;
	}

	/**
	 * Home acts as back, and R.id.newlist opens the offline create dialog. Any other item goes to
	 * the base class, and its answer is returned.
	 */
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			super.onBackPressed();
			break;
		case R.id.newlist:
			lists.createList(lists, mAdapter);
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	/**
	 * Request code 2 makes onActivityResult reload both groups whatever result code the list
	 * screen sends back.
	 */
	public void openList(ShoppingList list) {
		Intent i = new Intent(this, ShoppingList_NoTab.class);
		selectedList = list;
		i.putExtra("listid", list.ListID);
		startActivityForResult(i, 2);
	}

	public void setUpList() {
		
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD) {
			getExpandableListView().setSelector(R.color.list_selector);
		}
		
		list = getExpandableListView();

		// Registering the list makes long presses reach onCreateContextMenu with an
		// ExpandableListContextMenuInfo, which both context-menu methods cast to.
		registerForContextMenu(list);
		
		list.setGroupIndicator(null);
		list.setDivider(null);
		list.setSelector(ThemeChooser.getSelector());

		// Only the offline group starts expanded; refresh later expands both.
		list.expandGroup(1);

		list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// The adapter maps the group to the online or offline collection. Returning false
				// leaves the click unconsumed.
				ShoppingList list = mAdapter.getChild(groupPosition,
						childPosition);
				openList(list);
				return false;
			}
		});

	}

	/**
	 * Uses two fixed groups: position 0 maps to ListHelper's synced (online) lists and position 1
	 * to its standard (offline) lists. The group index decides both the child counts and which
	 * details a row shows.
	 */
	public class MyExpandableListAdapter extends BaseExpandableListAdapter {

		private String[] groups = { "Online Lists", "Offline Lists" };

		public MyExpandableListAdapter() {
			Log.i("ADAPTER", "Adapter Created");
		}

		/**
		 * Order matters here: the offline lists are reloaded from the database before
		 * notifyDataSetChanged, so the redraw sees the new data. It uses the activity's list
		 * field, so setUpList must have run first.
		 */
		public void refresh() {
			lists.refresh();
			list.expandGroup(0);
			list.expandGroup(1);
			this.notifyDataSetChanged();
		}

		/**
		 * Any group other than 0 or 1 yields null, and a child position past the end of the
		 * collection throws from ArrayList.get.
		 */
		public ShoppingList getChild(int groupPosition, int childPosition) {
			ShoppingList list = null;
			switch (groupPosition) {
			case 0:
				list = lists.getSyncedList(childPosition);
				break;
			case 1:
				list = lists.getStandardList(childPosition);
				break;
			}
			return list;
		}

		/**
		 * Ids are just the child position within the group, so the same id repeats in both groups.
		 */
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/**
		 * Unknown groups report zero children.
		 */
		public int getChildrenCount(int groupPosition) {
			int count = 0;
			switch (groupPosition) {
			case 0:
				count = lists.getSyncedLists().size();
				break;
			case 1:
				count = lists.getStandardLists().size();
				break;
			}

			return count;
		}

		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ShoppingList list = getChild(groupPosition, childPosition);

			LayoutInflater inflater = (LayoutInflater) cxt
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.listitem_shoppinglist, null, true);

			TextView Name = (TextView) layout.findViewById(R.id.tvListName);
			TextView Type = (TextView) layout.findViewById(R.id.tvType);
			TextView Items = (TextView) layout.findViewById(R.id.tvItemCount);

			// Offline rows show the database's item count for the list id, so a count of 5 reads
			// "5 items". Online rows show their sharing state instead, and neither kind shows the
			// third text view.
			if (groupPosition == 1) {
				fonthelper.setBoldCon(Name, 23, list.Name);
				fonthelper.setText(Type, 13, db.getItemCount(list.ListID.longValue()) + " items");
				Items.setVisibility(View.INVISIBLE);
			} else {
				fonthelper.setBoldCon(Name, 23, list.Name);

				// A shared list reads "Shared" when the user owns it, and otherwise names the
				// owner. An unshared online list hides the type text.
				if (list.onlineList.isShared()) {
					if (list.owned) {
						fonthelper.setItalic(Type, 14, "Shared");
					} else {
						fonthelper.setItalic(Type, 14, "Owned by "
								+ list.onlineList.getUserName());
					}
				} else {
					Type.setVisibility(View.INVISIBLE);
				}
				Items.setVisibility(View.INVISIBLE);
			}
			return layout;
		}

		public Object getGroup(int groupPosition) {
			return groups[groupPosition];
		}

		public int getGroupCount() {
			return groups.length;
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater) cxt
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.list_header, null, true);
			TextView textView = (TextView) layout.findViewById(R.id.list_item_header);
			fonthelper.setAltText(textView, 14, getGroup(groupPosition).toString());
			fonthelper.setHeader(layout);
			return layout;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		public boolean hasStableIds() {
			return true;
		}

	}

	/**
	 * The item ids, not the order, tell onContextItemSelected what to do: 0 edits, 1 deletes, 3
	 * manages sharing and 4 leaves a shared list. Offline lists always get edit and delete. Online
	 * lists get edit, delete and sharing only when owned, and otherwise only the leave option. A
	 * long press on a group header offers id 0, "Create List".
	 */
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;

		int type = ExpandableListView.getPackedPositionType(info.packedPosition);

		if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {

			int groupPos = 0, childPos = 0;
			groupPos = ExpandableListView
					.getPackedPositionGroup(info.packedPosition);
			childPos = ExpandableListView
					.getPackedPositionChild(info.packedPosition);

			ShoppingList listitem = mAdapter.getChild(groupPos, childPos);

			if (groupPos == 1) {
				menu.setHeaderTitle("List Options");
				menu.add(0, 0, 1, "Edit Name");
				menu.add(0, 1, 2, "Delete List");
			} else {
				menu.setHeaderTitle("List Options");
				if (listitem.owned) {
					menu.add(0, 0, 1, "Edit Name");
					menu.add(0, 1, 2, "Delete List");
					menu.add(0, 3, 3, "Manage Sharing");
				} else {
					menu.add(0, 4, 4, "Remove me from Share List");
				}
			}
		} else if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
			menu.setHeaderTitle("Group Options");
			menu.add(0, 0, 0, "Create List");
		}

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // A successful return from any launched activity, or any return from a list (request 2),
	    // reloads both groups, so the item counts are current.
	    if(resultCode == RESULT_OK || requestCode == 2)
	    {
	    	mAdapter.refresh();
	    	
	    	if (listHelper.isOnline())
				listHelper.getOnlineLists();
	    }
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// Works from the packed position stored when the menu opened; getPackedPositionChild
		// returns -1 for a group header, so childPos is used only for child items.
		ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) item
				.getMenuInfo();
		int groupPos = ExpandableListView
				.getPackedPositionGroup(info.packedPosition);
		int childPos = ExpandableListView
				.getPackedPositionChild(info.packedPosition);
		int type = ExpandableListView
				.getPackedPositionType(info.packedPosition);

		if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
			ShoppingList list = mAdapter.getChild(groupPos, childPos);
			switch (item.getItemId()) {
			case 0: // Edit
				// Offline edits go through the local dialog and the database, while online edits
				// go through OnlineListHelper.
				if (groupPos == 1) {
					lists.editListName(list, mAdapter);
				} else {
					listHelper.editListName(list);
				}
				break;
			case 1: // Delete
				Log.i("ListChoose", "Delete List Selected");
				// An online delete drops the list from the in-memory online collection and redraws
				// at once, before OnlineListHelper is asked to delete it.
				if (groupPos == 1) {
					lists.deleteList(list, lists, mAdapter);
				} else {
					lists.syncLists.remove(list);
					mAdapter.notifyDataSetChanged();
					listHelper.deleteList(list);
				}
				break;
			case 2: // Toggle list type
				// Flips Type between 0 and 1, saves it, then reloads the offline lists before the
				// redraw.
				if (list.Type == 0) {
					list.Type = 1;
				} else {
					list.Type = 0;
				}
				db.updateList(list);
				lists.refresh();
				mAdapter.notifyDataSetChanged();
				break;
			case 3: // ManageSharing
				Intent i1 = new Intent(cxt, ShoppingList_Manage_Sharing.class);
				i1.putExtra("listid", list.onlineList.getID());
				startActivity(i1);
				this.overridePendingTransition(R.anim.slide_up, R.anim.slide_up);
				break;
			case 4: // Remove me from shared list
				listHelper.removeSharer(list.onlineList.getID());
				// After leaving a share, the online lists are requested again so the list just
				// left can drop out.
				listHelper.getOnlineLists();
				break;
			}
		} else if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
			// Create List on the offline header opens the local create dialog. On the online
			// header it needs a connection; without one it starts sign-up instead.
			if (groupPos == 1) {
				lists.createList(lists, mAdapter);
			} else {
				if (listHelper.isOnline()) {
					// Creation is allowed only while the user owns no online list: with one owned
					// list, ownedLists returns 1 and a toast refuses.
					if (lists.ownedLists() < 1) {
						AlertDialog.Builder alert = new AlertDialog.Builder(cxt);
						final EditText input = new EditText(cxt);
						alert.setView(input);

						AlertDialog alertDialog = new AlertDialog.Builder(cxt)
								.setMessage(
										"Please choose a name for your new online list")
								.setTitle("Create List")
								.setView(input)
								.setPositiveButton(
										"Create",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												 
												Editable value = input
														.getText();
												// An empty name is ignored, but whitespace-only
												// names pass this check.
												if (!value.toString().equals("")) {
													listHelper.newList(value
															.toString());
												}
											}
										})
								.setNegativeButton(
										"Cancel",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												// Canceled.
											}
										}).show();
					} else {
						Toast.makeText(cxt,
								"You can currently only create 1 online list",
								Toast.LENGTH_LONG).show();
					}
				} else {
					listHelper.signUp();
				}
			}
		}
		return true;
	}

}
