/*
 * Lets the user list, reorder, rename, delete and add categories stored through DatabaseHandler. A
 * background getCats task reads all categories, sorts them by their stored order and binds the
 * names to a drag-and-drop adapter, then attaches the drop, remove and drag listeners. Tapping a
 * row loads that Category into cat and offers Edit or Remove. The New menu item and the Edit
 * choice set action before calling showEditDialog, and onFinishEditDialog reads the same action
 * and cat to choose between rename and create. Each change reruns getCats so the list matches the
 * database again.
 */
package nog.Shopping;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import nog.dragndrop.DragListener;
import nog.dragndrop.DragNDropAdapter;
import nog.dragndrop.DragNDropListView;
import nog.dragndrop.DropListener;
import nog.dragndrop.RemoveListener;
import nog.fonts.fonthelper;
import nog.general.DatabaseHandler;
import nog.general.EditTextDialog;
import nog.general.ThemeChooser;
import nog.myFood.Category;
import nog.myFood.Item;
import nog.myFood.R;
import nog.myFood.src.com.google.android.apps.analytics.easytracking.EasyTracker;
import nog.myFood.src.com.google.android.apps.analytics.easytracking.TrackedFragmentActivity;

public class Manage_Cat extends TrackedFragmentActivity implements
EditTextDialog.EditTextDialogListener {
	ListView listview;
	ArrayAdapter<String> adapter;
	/**
	 * The category last tapped in the list; Edit, Remove and the later rename in
	 * onFinishEditDialog all act on it.
	 */
	Category cat;
	public fonthelper fonthelper;
	/**
	 * Static, so every Manage_Cat shares one handler, and each onCreate replaces it.
	 */
	public static DatabaseHandler db;
	public SharedPreferences prefs;
	Context cxt;
	/**
	 * 1 means create and 2 means edit; it is set before showEditDialog and read again in
	 * onFinishEditDialog, so it must not change while the dialog is open.
	 */
	int action;
	Drawable blue;
	/**
	 * Names shown in the list; each getCats run replaces it with a new list, and the adapter built
	 * in onPostExecute is handed that list.
	 */
	ArrayList<String> categories = new ArrayList<String>();
	ThemeChooser ThemeChooser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		cxt = this;
		ThemeChooser = new ThemeChooser(this);
		// The theme is applied before setContentView so the inflated layout picks it up.
		setTheme(R.style.Theme_myFoodSuperLight);
		setContentView(R.layout.dialog_edit_cat);
		super.onCreate(savedInstanceState);
		listview = (ListView) findViewById(android.R.id.list);
		// A transparent cache color hint keeps scrolling from painting a solid color over the
		// white background set below.
		listview.setCacheColorHint(0);

		fonthelper = new fonthelper(this);
		prefs = PreferenceManager.getDefaultSharedPreferences(this
				.getBaseContext());
		db = new DatabaseHandler(this);
		View back = findViewById(R.id.content);
		if (back != null) {
			back.setBackgroundDrawable(getApplicationContext().getResources()
					.getDrawable(R.color.myfoodwhite));
		}
		blue = getApplicationContext().getResources().getDrawable(
				R.color.myfoodblue);

		// The list loads asynchronously, so rows appear only once onPostExecute binds the adapter.
		new getCats().execute();
		ActionBar actionBar = getSupportActionBar();
		ThemeChooser.setBackgroud(actionBar);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("Manage Categories");
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				// Rows hold only names, so the full Category is looked up again by name; getCats
				// collapses duplicate names into one row.
				String catName = (String) listview.getItemAtPosition(pos);
				cat = db.getCategory(catName);
				CharSequence[] items = { "Edit", "Remove" };
				AlertDialog.Builder builder = new AlertDialog.Builder(Manage_Cat.this.cxt);
				builder.setTitle(cat.getName() + " Options");
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// Index 0 is Edit and 1 is Remove, matching the order of items above.
						switch (item) {
						case 0:
							action = 2;
							showEditDialog();
							break;
						case 1:
							// Deletes at once with no confirmation step, then reloads the list
							// from the database.
							db.deleteCategory(cat);
							EasyTracker.getTracker().trackEvent("Action", "Delete-Cat", cat.getName(), 0);
							new getCats().execute();
							break;
						}
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});

	}

	/**
	 * Runs after a drag ends. The adapter applies the move first, then each row is read back in
	 * display order and its index saved as that category's order. The row shown third gets order
	 * 2, so the next getCats sorts it back to the same place.
	 */
	private DropListener mDropListener = new DropListener() {
		public void onDrop(int from, int to) {
			ListAdapter adapter = listview.getAdapter();
			if (adapter instanceof DragNDropAdapter) {
				((DragNDropAdapter) adapter).onDrop(from, to);
				listview.invalidateViews();
			}
			// Store the new position of every category
			int count = listview.getAdapter().getCount();
			// This loop runs even when the adapter is not a DragNDropAdapter, and it makes one
			// getCategory and one updateCategory call per row.
			for(int i=0; i< count; i++){
				Category cat = db.getCategory((String) listview.getItemAtPosition(i));
				cat.setOrder(i);
				db.updateCategory(cat);
			}
		}

	};

	/**
	 * Removes the row from the adapter only; the database is not touched here.
	 */
	private RemoveListener mRemoveListener = new RemoveListener() {
		public void onRemove(int which) {
			ListAdapter adapter = listview.getAdapter();
			if (adapter instanceof DragNDropAdapter) {
				((DragNDropAdapter) adapter).onRemove(which);
				listview.invalidateViews();
			}
		}
	};

	/**
	 * Hides the dragged row and its handle image while it moves and restores them afterwards.
	 * onStartDrag must run before onStopDrag, because it saves the background color that
	 * onStopDrag puts back.
	 */
	private DragListener mDragListener = new DragListener() {

		int defaultBackgroundColor;

		public void onDrag(int x, int y, ListView listView) {
		}

		public void onStartDrag(View itemView) {
			itemView.setVisibility(View.INVISIBLE);
			defaultBackgroundColor = itemView.getDrawingCacheBackgroundColor();
			itemView.setBackgroundDrawable(cxt.getApplicationContext()
					.getResources().getDrawable(R.color.myfoodblue));
			ImageView iv = (ImageView) itemView.findViewById(R.id.imgDrag);
			if (iv != null)
				iv.setVisibility(View.INVISIBLE);
		}

		public void onStopDrag(View itemView) {
			itemView.setVisibility(View.VISIBLE);
			itemView.setBackgroundColor(defaultBackgroundColor);
			ImageView iv = (ImageView) itemView.findViewById(R.id.imgDrag);
			if (iv != null)
				iv.setVisibility(View.VISIBLE);

		}
	};

	/**
	 * Rebuilds categories off the UI thread, then binds it to the list on the UI thread.
	 */
	class getCats extends AsyncTask<Void, Item, Void> {
		protected void onPreExecute() {

		}

		protected Void doInBackground(Void... unused) {
			try {
				// A new list is created rather than the old one cleared, so the adapter from the
				// previous run keeps its own list.
				categories = new ArrayList<String>();
				ArrayList<Category> allitems = db.getCategories();
				Collections.sort(allitems, new CustomComparator());
				for (Category i : allitems) {
					// Skips empty names and repeats, keeping the first one in sort order: two
					// categories named Milk with orders 1 and 4 show once, in the place of order
					// 1.
					if (!categories.contains(i.Name) && !i.Name.equals(""))
						categories.add(i.Name);
				}
			} catch (Exception e) {
				// Failures are only logged; the list then shows whatever names were collected
				// before the exception.
				Log.e("MANAGE CAT", String.valueOf(e.getMessage()));
				Log.e("MANAGE CAT", e.getStackTrace().toString());
			}
			return null;
		}

		protected void onPostExecute(Void unused) {
			try {
				// A fresh adapter is built on each run, and any exception from here on is ignored.
				listview.setAdapter(new DragNDropAdapter(Manage_Cat.this,
						new int[] { R.layout.listitem_drag },
						new int[] { R.id.txtItem }, categories));
				// Listeners are attached only when the layout's list is a DragNDropListView.
				if (listview instanceof DragNDropListView) {
					((DragNDropListView) listview).setDropListener(mDropListener);
					((DragNDropListView) listview)
							.setRemoveListener(mRemoveListener);
					((DragNDropListView) listview).setDragListener(mDragListener);
				}
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Sorts by ascending stored order: orders 3 and 1 give 2, so the category with order 1 comes
	 * first.
	 */
	public class CustomComparator implements Comparator<Category> {
		@Override
		public int compare(Category o1, Category o2) {
			return o1.getOrder() - o2.getOrder();
		}
	}

	/**
	 * Opens the shared name dialog: action 2 fills it with cat's current name, action 1 opens it
	 * empty, and any other value opens nothing.
	 */
	private void showEditDialog() {
		FragmentManager fm = getSupportFragmentManager();
		if (action == 2) {
			EditTextDialog editNameDialog = new EditTextDialog("Edit Category",
					"Enter the categories new name", cat.getName());
			editNameDialog.show(fm, "fragment_edit_name");
		} else if (action == 1) {
			EditTextDialog editNameDialog = new EditTextDialog(
					"Create Category", "Choose a name for your new category",
					null);
			editNameDialog.show(fm, "fragment_edit_name");
		}
	}

	@Override
	public void onFinishEditDialog(String value) {
		// An empty result changes nothing and skips the reload.
		if (!value.toString().equals("")) {
			if (action == 2) {
				// The old name is saved and passed along with the changed cat, because cat.Name is
				// overwritten on the next line.
				String oldName = cat.Name;
				cat.Name = value.toString();
				db.updateCategory(cat, oldName);
				Toast.makeText(cxt, "Category updated", Toast.LENGTH_SHORT)
						.show();
				EasyTracker.getTracker().trackEvent("Action", "Update-Cat", cat.getName() + "-" + value.toString(), 0);
			} else if (action == 1) {
				// Calls getCategory with the new name and discards the result before reporting the
				// category as created.
				db.getCategory(value.toString());
				EasyTracker.getTracker().trackEvent("Action", "Create-Cat", value.toString(), 0);
				Toast.makeText(cxt, "Category created", Toast.LENGTH_SHORT)
						.show();

			}
			// Reloads for both rename and create so the list shows the new name.
			new getCats().execute();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Fixed to true, so the inverse compose icon is always the one used.
		boolean lightTheme = true;
		MenuItem AddItem = menu.add("New");
		AddItem.setIcon(lightTheme ? R.drawable.ic_compose_inverse
				: R.drawable.ic_action_ic_menu_compose);
		AddItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS
				| MenuItem.SHOW_AS_ACTION_WITH_TEXT
				| MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		AddItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				// Marks the dialog as a create before opening it.
				action = 1;
				showEditDialog();
				return true;
			}
		});
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// The home (up) button behaves like the back button.
		case android.R.id.home:
			super.onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
