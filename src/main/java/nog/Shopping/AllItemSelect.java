/*
 * Lets the user tick items from the item database and add them to a shopping list, either stored
 * offline or sent to the server when the list has an online id. The action-bar dropdown picks a
 * category index, and each pick re-runs the getItems task, which rebuilds the name list and
 * installs a multiple-choice adapter. A search box in the action bar filters that adapter as the
 * user types. The "Add Items" action runs the addItems task, which calls getSavedItems to store
 * every checked row and then returns RESULT_OK and closes the screen.
 */
package nog.Shopping;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;

import nog.fonts.fonthelper;
import nog.general.DatabaseHandler;
import nog.general.ThemeChooser;
import nog.myFood.Item;
import nog.myFood.Online.OnlineListHelper;
import nog.myFood.R;
import nog.myFood.src.com.google.android.apps.analytics.easytracking.TrackedListActivity;

public class AllItemSelect extends TrackedListActivity implements ActionBar.OnNavigationListener {

	/**
	 * Static, so other classes can reach the handler; it is replaced each time onCreate runs.
	 */
	public static DatabaseHandler db;

	/**
	 * Names shown in the list; getItems swaps in a fresh list on each load, and the adapter is
	 * built from it.
	 */
	ArrayList<String> items = new ArrayList<String>();

	/**
	 * Dropdown position from the action bar, passed unchanged to db.getAllItems as the category.
	 */
	int itemType = 0;
	Context cxt;
	ThemeChooser ThemeChooser;

	ProgressDialog dialog;
	
	boolean cancelled = false;
	/**
	 * Id of the offline list that checked items are written to when onlineid is 0.
	 */
	long listid;

	MenuItem searchItem;
	EditText tbSearch;
	
	public SharedPreferences prefs;

	/**
	 * A nonzero value sends checked items to the server instead of the local database.
	 */
	public long onlineid;


	ListView listview;

	public fonthelper fonthelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		cxt = this;
		ThemeChooser = new ThemeChooser(this);
		// Theme and content view are set before super.onCreate so the tracked base activity and
		// getListView see the inflated layout.
		setTheme(R.style.Theme_myFoodSuperLight);
		setContentView(R.layout.shopping_allitems);
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		// Both ids come from the launching intent; the code reads the extras without a null check,
		// so callers must always supply them.
		listid = extras.getLong("listid");
		onlineid = extras.getLong("onlineid");
		
		listview = getListView();
		listview.setCacheColorHint(0);

		fonthelper = new fonthelper(this);
		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		
    	db = new DatabaseHandler(this);
		new getItems().execute(); // reads db, so it starts once db is set
		// Static helper shared with other classes; getSavedItems uses it for online lists.
		listHelper = new OnlineListHelper(this);
		
		View back = findViewById(R.id.content);
		if(back != null){
			back.setBackgroundDrawable(getApplicationContext().getResources().getDrawable(R.color.myfoodwhite));
		}

		ActionBar actionBar = getSupportActionBar();

		ThemeChooser.setBackgroud(actionBar);

		actionBar.setDisplayHomeAsUpEnabled(true);

		ArrayAdapter<CharSequence> list = ArrayAdapter.createFromResource(this, R.array.itemcat, R.layout.sherlock_spinner_item);
		list.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);

		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		// Selecting an entry calls onNavigationItemSelected, which reloads the list for that
		// category.
		actionBar.setListNavigationCallbacks(list, this);
		actionBar.setDisplayShowTitleEnabled(false);

		listview.setTextFilterEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		
		boolean isLight = true;
		
		searchItem = menu.add("Search");
		searchItem.setIcon(isLight ? R.drawable.ic_search : R.drawable.ic_search_dark);
		searchItem.setActionView(R.layout.collapsible_edittext);
		
		searchItem.setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_ALWAYS | com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_WITH_TEXT | com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

		// The search field and clear button live inside the collapsible action view, so they are
		// only found after setActionView.
		tbSearch = (EditText) searchItem.getActionView().findViewById(R.id.tbSearch);
		tbSearch.addTextChangedListener(filterTextWatcher);
		
		ImageButton btnCancel = (ImageButton) searchItem.getActionView().findViewById(R.id.btnClear);
		btnCancel.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				tbSearch.setText("");
			}
		});
		
		searchItem.setOnActionExpandListener(new com.actionbarsherlock.view.MenuItem.OnActionExpandListener(){

			@Override
			public boolean onMenuItemActionExpand(
					com.actionbarsherlock.view.MenuItem item) {
				tbSearch.requestFocus();
		    	// Expanding shows the keyboard, and collapsing below empties the text so the full
		    	// list comes back unfiltered.
		    	getWindow().setSoftInputMode(
		    		    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(
					com.actionbarsherlock.view.MenuItem item) {
				tbSearch.clearFocus();
				tbSearch.setText("");
		    	getWindow().setSoftInputMode(
		    		    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				return true;
			}});
        
        
        searchItem.setOnMenuItemClickListener(new com.actionbarsherlock.view.MenuItem.OnMenuItemClickListener(){
			@Override
			public boolean onMenuItemClick(com.actionbarsherlock.view.MenuItem item) {
				searchItem.expandActionView();
				return false;
			}
		});
        
        
        
        


		com.actionbarsherlock.view.MenuItem AddItem = menu.add("Add Items");
		AddItem.setIcon(R.drawable.ic_send);
		AddItem.setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_ALWAYS | com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_WITH_TEXT | com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		AddItem.setOnMenuItemClickListener(new com.actionbarsherlock.view.MenuItem.OnMenuItemClickListener(){
			@Override
			public boolean onMenuItemClick(com.actionbarsherlock.view.MenuItem item) {
				new addItems().execute();
				return false;
			}
		});

		return true;
	}




	/**
	 * Stores the position first, because the getItems task reads itemType in the background.
	 */
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		itemType = itemPosition;
		new getItems().execute();
		return true;
	}

	/*
	 * onKeyDown: When the user presses back, flag the activity as cancelled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean handled = false;
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	cancelled = true;
	        handled = super.onKeyDown(keyCode, event);
	    }
	    else{
	    	handled = super.onKeyDown(keyCode, event);
	    }
	    return handled;
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
	    boolean handled = false;
		switch (item.getItemId()) {
		    case android.R.id.home:
		      // The up arrow acts exactly like the back button.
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
	 * Runs the same save task as the "Add Items" action.
	 */
	public void addItemsFinish(){
		new addItems().execute();
	}

	/**
	 * Walks every adapter row and handles only the checked ones, looking each item up by its
	 * displayed name.
	 */
	private String getSavedItems() {
		String savedItems = "";
		int c = listview.getAdapter().getCount();
		for(int i=0; i<c; i++){
			if(listview.isItemChecked(i)){
				String itemName = (String) listview.getItemAtPosition(i);
				Item item = db.getItem((String)listview.getItemAtPosition(i));
				if(itemName != null){
					// Online items are only queued by name here. Offline items are written
					// straight away with 0 and, if the list screen's adapter list exists, are also
					// put into List.listItems under the new row id, which the item keeps.
					if(onlineid != 0){
						// Add Item to server
						listHelper.addMultiItems(item.Name);
					}else{
						// Add this to offline DB.
						Long ItemId = db.addListItem(listid, item, 0);
						item.setListItemID(ItemId);
						if(ShoppingList_NoTab.mAdapter != null && ShoppingList_NoTab.mAdapter.list != null) List.listItems.put(ItemId, item);
					}
				}
			}
		}
		// After all names are queued, a single call starts the server upload for this online list.
		if(onlineid != 0){
			listHelper.startMultiAdd(onlineid);
		}
		return savedItems;
	}
	
	

	/**
	 * Shows a non-cancellable dialog while getSavedItems runs, then closes the screen with
	 * RESULT_OK.
	 */
	class addItems extends AsyncTask<Void, Item, Void> {

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(AllItemSelect.this);
			dialog.setMessage("Just a moment");
			dialog.setTitle("Adding Items");
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... unused) {
			getSavedItems();
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			dialog.dismiss();
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}
	}







	class getItems extends AsyncTask<Void, Item, Void> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... unused) {

			try{
				items = new ArrayList<String>();
				// If the category has "Milk", "Milk" and an unnamed item, the list ends with just
				// "Milk".
				ArrayList<Item> allitems = (ArrayList<Item>) db.getAllItems(itemType);

				for (Item i : allitems) {
					// don't add the same name twice, and skip empty names.
					if(!items.contains(i.Name) && !i.Name.equals("")) items.add(i.Name);
				}
			}catch(Exception e){
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			try{
				// A new adapter is made on each load, so checked rows reset when the category
				// changes.
				adapter =  new ArrayAdapter<String>(AllItemSelect.this, android.R.layout.simple_list_item_multiple_choice, items);
				listview.setAdapter(adapter);
				listview.setItemsCanFocus(false);
				// Multiple choice lets getSavedItems read all ticked rows through isItemChecked.
				listview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			}catch(Exception e){
			}
		}
	}

	ArrayAdapter<String> adapter;
	public static OnlineListHelper listHelper;
    private TextWatcher filterTextWatcher = new TextWatcher() {

        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count,int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,int count) {
        	// Filtering uses the adapter's built-in filter on the current text; an empty string
        	// shows all names again.
        	adapter.getFilter().filter(s);
        }
    };
	
	
}
