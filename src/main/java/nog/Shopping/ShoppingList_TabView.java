/*
 * Shows one shopping list as swipeable pages, one per tab of the list, with a text box for adding
 * items, barcode scanning and an options menu. onCreate opens the database, wires the controls,
 * reads preferences and then calls setList, which builds the List object, titles the action bar,
 * loads tabs and items, binds the pager and selects the saved tab. The List, database handler,
 * bottom bar and preference flags are held in static fields, so the static ListFrag pages read
 * them directly and they must be set before any page is created. Mode 1 is collection mode, where
 * tapping an item toggles its check mark; in any other mode a tap opens the item options screen.
 * Results from child screens return through onActivityResult, and any OK result reloads the items
 * through refreshTabs.
 */
package nog.Shopping;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;

import nog.fonts.fonthelper;
import nog.general.DatabaseHandler;
import nog.general.ThemeChooser;
import nog.myFood.ChooseList;
import nog.myFood.HelpAction;
import nog.myFood.HelpActionList;
import nog.myFood.HelpDialog;
import nog.myFood.Item;
import nog.myFood.ItemOptions;
import nog.myFood.Online.BarcodeHelper;
import nog.myFood.R;
import nog.myFood.src.com.google.android.apps.analytics.easytracking.TrackedFragmentActivity;

/**
 * Activity that owns the pager; most state sits in static fields so that ListFrag, a static nested
 * class, can reach it without a reference to this activity.
 */
public class ShoppingList_TabView extends TrackedFragmentActivity {
	long lastlistid;
	/**
	 * Currency symbol handed to List and to each tab's list drawing; getPrefs replaces it with the
	 * stored preference, whose default is the same symbol.
	 */
	public static String currency = "£";
	AutoCompleteTextView txtAdd;
	/**
	 * Static so ListFrag can fetch its list selector; set at the top of onCreate.
	 */
	static ThemeChooser ThemeChooser;
	Context c;
	/**
	 * Read by ListFrag on every tap in collection mode to decide whether to buzz.
	 */
	public static boolean vibrate;
	/**
	 * When true a tap in collection mode makes the tab do a full refresh instead of only redrawing
	 * its rows.
	 */
	public static boolean movetobottom;
	ProgressDialog getListDialog;
	ViewPager mPager;
	public boolean showitemdialog;
	String TAG="Shopping List";
	/**
	 * Current list, replaced wholesale on every setList call; pages, menus and the pager listener
	 * all read it.
	 */
	public static List list;
	public boolean checkchanged;
	private static DatabaseHandler db;
	public static fonthelper fonthelper;
	/**
	 * Request codes for startActivityForResult, matched against requestCode in onActivityResult
	 * despite their names.
	 */
	static int RESULT_EDITITEM = 1;
	static int RESULT_OPTIONS = 2;
	static int RESULT_NEWLIST =3;
	static int RESULT_CHANGELIST=4;
	BarcodeHelper bHelp;
	ViewFlipper flipper;
	/**
	 * Passed into each List and saved and restored around a row redraw in ListFrag.
	 */
	static ViewFlipper bottomLayout;
	/**
	 * Request code for the barcode lookup screen started after a scan.
	 */
	int DOBARCODE=105;
	/**
	 * Index of the page last selected, kept in step with list.CurrentTab by pageChanged.
	 */
	public int currentposition;
	ProgressBar progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Built before super.onCreate and setContentView, ahead of any other use in this class.
		ThemeChooser = new ThemeChooser(this);

		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		setContentView(R.layout.shopping_list_view);


		// Order matters here: db must exist before getControls reads item names from it, and
		// getControls sets bottomLayout, which setList passes into the new List.
		try{
			// c is this activity; Msg and the dialogs use it as their context.
			c=this;

			db = new DatabaseHandler(c);

			fonthelper = new fonthelper(this);
			getControls();
			getPrefs();
			// Only looked up if still unset, so startProgress and stopProgress can test it for
			// null.
			if (progress==null){
				progress = (ProgressBar)findViewById(R.id.progress);
			}


			// The caller must supply a listid extra; if extras are missing the call throws and the
			// catch below shows the message as a toast.
			long listid = extras.getLong("listid");
			setList(listid);
			list.checkMode();
		}
		catch(Exception e){
			Msg(e.getMessage().toString());
			Log.i("List", e.getMessage().toString());
		}
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		boolean isLight = ThemeChooser.isLight();

		// The menu is built for the current mode; invalidateOptionsMenu after each SwitchMode
		// makes the system call this again, so the other branch is shown.
		if (list.Mode==1){

			menu.add("Edit List").setTitleCondensed("Edit").setIcon(R.drawable.ic_menu_edit).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				public boolean onMenuItemClick(MenuItem item) {
					list.SwitchMode();
					ShoppingList_TabView.this.invalidateOptionsMenu();

					return false;
				}
			}).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS|MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		}
		else{

			//Check mode
			menu.add("Collection Mode").setIcon(isLight ? R.drawable.ic_cab_done_holo_light : R.drawable.ic_cab_done_holo_dark).setTitleCondensed("Collection").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				public boolean onMenuItemClick(MenuItem item) {
					list.SwitchMode();
					ShoppingList_TabView.this.invalidateOptionsMenu();
					return false;
				}
			}).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS|MenuItem.SHOW_AS_ACTION_WITH_TEXT);

			// The add actions sit in a submenu whose own item is shown as an always-visible plus
			// icon.
			SubMenu additems = menu.addSubMenu("Add Items");
			//Add Menu
			additems.add("Scan Barcode").setIcon(R.drawable.barcode).setTitleCondensed("Scan").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				public boolean onMenuItemClick(MenuItem item) {
					list.scanItem();
					return false;
				}
			}).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			

			additems.add("Add Multiple").setTitleCondensed("Add Muliple").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				public boolean onMenuItemClick(MenuItem item) {
					
					list.addMulti();
					return false;
				}
			}).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			
			MenuItem submenu = additems.getItem();
			submenu.setIcon(R.drawable.ic_menu_add);
			submenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}

		SubMenu moreoptions = menu.addSubMenu("More Options");

		moreoptions.add("Help").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				Help();
				return false;
			}
		}).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		//Share
		moreoptions.add("Share").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				shareList();
				return false;
			}
		}).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		// Both bulk actions change the database for List.theList and then call setList with the
		// same ID, rebuilding the list and pager from the stored data so the screen matches.
		moreoptions.add("Un-Check All").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				db.uncheckAll(List.theList);
				setList(list.ID);
				return false;
			}
		}).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		
		moreoptions.add("Delete All").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				db.deleteAll(List.theList);
				setList(list.ID);
				return false;
			}
		}).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		MenuItem subMenu1Item = moreoptions.getItem();
		subMenu1Item.setIcon(isLight ? R.drawable.ic_menu_moreoverflow_normal_holo_light : R.drawable.ic_menu_moreoverflow_normal_holo_dark);
		subMenu1Item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);


		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean status;

		switch(item.getItemId()){
		// The home arrow is enabled in setList and acts as the back button here.
		case android.R.id.home:
			super.onBackPressed();
			status = true;
			break;	
		default:
			status = super.onOptionsItemSelected(item);
		}
		return status;
	}

	/**
	 * Rebuilds the custom button strip from scratch each time; removeAllViews keeps repeated calls
	 * from stacking buttons. The scan button, when present, is added before the mode button so it
	 * sits to its left.
	 */
	public void actionbarButtons(){
		try{
			LinearLayout btnLayout = (LinearLayout)findViewById(R.id.layoutButtons);
			btnLayout.removeAllViews();

			ImageButton btnListMode = new ImageButton(this);
			if (list.Mode==1){
				btnListMode.setImageResource(R.drawable.ic_menu_edit);
			}
			else{
				btnListMode.setImageResource(R.drawable.ic_cab_done_holo_dark);
			}
			btnListMode.setBackgroundResource(R.drawable.action_item_btn);
			btnListMode.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Switching mode re-runs this method so the mode icon and the scan button
					// match the new mode.
					list.SwitchMode();
					actionbarButtons();
				}
			});
			btnListMode.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					// The long-press toast names the mode a click would switch to: collection mode
					// offers edit, any other mode offers collection.
					if (list.Mode==1){
						Msg("Switch to edit mode");
					}
					else{
						Msg("Switch to collection mode");
					}
					return false;
				}
			});

			//Scan button is only shown outside collection mode
			if (list.Mode!=1){
				ImageButton btnScan = new ImageButton(this);
				btnScan.setBackgroundResource(R.drawable.action_item_btn);
				btnScan.setImageResource(R.drawable.barcode);
				btnScan.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						scanItem();
					}
				});
				btnLayout.addView(btnScan);
			}
			btnLayout.addView(btnListMode);
		}catch(Exception e){
			Msg(e.getMessage());
		}
	}



	@Override
	public void onResume(){
		try{
			// Any exception from the superclass resume is caught and dropped here.
			super.onResume();
		}
		catch(Exception e){

		}
	}


	/**
	 * Builds a fresh List for listid and rebinds everything to it; callers use it both for
	 * switching lists and for a full reload of the current one. Steps run in order: tabs must
	 * exist before getItems fills them, and the adapter and indicator read list.tabs and
	 * list.CurrentTab.
	 */
	public void setList(long listid){

		list = new List(c,listid,currency,bottomLayout);
		ActionBar actionBar = getSupportActionBar();
		ThemeChooser.setBackgroud(actionBar);
		actionBar.setTitle(list.Name);
		actionBar.setDisplayHomeAsUpEnabled(true);
		list.addTabs();
		list.getItems();
		setPageAdapter();
		setIndicator();
		list.checkMode();
	}


	/**
	 * Joins every item name across all tabs, in tab order, one per line; tabs holding Milk, Bread
	 * and then Eggs give "Milk\nBread\nEggs\n". An empty list sends an empty text.
	 */
	public void shareList(){
		//Loop items and put into string
		java.lang.String itemstocopy="";
		for(List.Tab tab : list.tabs){
			for (Item item : tab.Items){
				itemstocopy = itemstocopy.toString() + item.Name + "\n";
			}
		}

		// Sent as plain text with the list name as subject, through the system chooser so the user
		// picks the receiving app.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, list.Name);
		intent.putExtra(android.content.Intent.EXTRA_TEXT, itemstocopy );
		startActivity(Intent.createChooser(intent, "Share Using.."));

	}

	/**
	 * Passes three help entries to HelpDialog inside a parcelable list; request code 10 has no
	 * branch in onActivityResult, so only the general OK step there can react to it.
	 */
	public void Help(){
		try{
			Intent i = new Intent(this,HelpDialog.class);

			HelpActionList actions = new HelpActionList();
			actions.add(new HelpAction("Switch Modes","Hit the Tick to go to Collection Mode and the Pencil for Edit Mode"));
			actions.add(new HelpAction("List Mode","There are 2 different list modes. Add items mode allows you to add more items to your shopping list, Collection mode show you the amount of items you have left to collect and the total cost of your shopping list"));
			actions.add(new HelpAction("Edit Items","Long press an item to bring up the item options."));

			Bundle b = new Bundle();
			b.putParcelable("actions", actions);
			i.putExtras(b);

			startActivityForResult(i,10);
			overridePendingTransition(R.anim.fadein,R.anim.fadeout);
		}catch (Exception e){
			Msg(e.getMessage());
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
		}
		else {
		}

	}

	/*====================================================
	 *-----------------Paging Code Start----------------
	 * ===================================================*/

	public void setPageAdapter(){

		// Called again after every reload, so a new adapter is bound to whatever list is current.
		mPager =(ViewPager) findViewById(R.id.pager);
		// One page per tab of the list, each a ListFrag showing that tab's items.
		mPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			// getCount and getPageTitle read list.tabs on each call, so they follow the static
			// list, not the one at bind time.
			public Fragment getItem(int position) { return ListFrag.newInstance(position); }
			public int getCount() { return list.tabs.size(); }
			public CharSequence getPageTitle(int position) { return list.tabs.get(position).name; }
		});

	}

	/**
	 * The same pageChanged object is registered on both the pager and the tab indicator so
	 * list.CurrentTab follows the selected page, then the pager is moved to the tab the list has
	 * saved.
	 */
	public void setIndicator(){
		ViewPager.OnPageChangeListener pageChanged = new pageChanged();
		mPager.setOnPageChangeListener(pageChanged);
		TabPageIndicator indicator = (TabPageIndicator)findViewById(R.id.indicator);

		indicator.setViewPager(mPager);
		indicator.setOnPageChangeListener(pageChanged);

		if(list!=null){
			mPager.setCurrentItem(list.CurrentTab);
		}
	}

	/**
	 * Page that shows the items of one tab; mNum is its tab index, and all data comes from the
	 * outer class's static list, db and preference fields.
	 */
	public static class ListFrag extends ListFragment {
		public int mNum;

		/**
		 * The index travels in the fragment arguments so it survives the fragment being recreated.
		 */
		static ListFrag newInstance(int num) {
			ListFrag f = new ListFrag();
			// Supply num input as an argument.
			Bundle args = new Bundle();
			args.putInt("num", num);
			f.setArguments(args);
			
			return f;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			// Without arguments the page falls back to tab 1.
			super.onCreate(savedInstanceState);

			// Initialize state to current position and state.
			mNum = getArguments() != null ? getArguments().getInt("num") : 1;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// Inflate the layout resource that'll be returned
			View v = inflater.inflate(R.layout.list, container, false);


			return v;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			// The list view exists only after onCreateView, so all list setup is done here.
			super.onActivityCreated(savedInstanceState);

			getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int index, long id) {

					// Only collection mode opens the edit dialog on a long press, using the item
					// at that row in the tab list.CurrentTab points at; returning true consumes
					// the press in every mode so no tap follows it.
					if (list.Mode == 1){
						Item item = list.tabs.get(list.CurrentTab).Items.get(index);
						((ShoppingList_TabView)getActivity()).EditItemDialog(item,true);
					}
					return true;
				}

			});

			//get list items
			try{
				getListView().setDivider(null);
				getListView().setSelector(ThemeChooser.getSelector());

				// Fills this page's list view from tab mNum, formatting prices with the shared
				// currency.
				List.Tab tab = list.tabs.get(mNum);

				tab.doList(getActivity(),currency,getListView());
				
				int currentapiVersion = Build.VERSION.SDK_INT;
				getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
					
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						// Smoothly scroll to the specified destination
						   ((ListView)view).smoothScrollBy(0, 0);
						
					}
				
					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
						
					}
				});
				int totalitems = tab.Items.size();
				
			}
			catch(Exception e){
				// Any setup failure is shown as a long toast instead of being thrown.
				Context context = getActivity();
				int duration = Toast.LENGTH_LONG;

				Toast toast = Toast.makeText(context, e.getMessage(), duration);
				toast.show();
			}
		}
		
		public void refresh(){
			
		}

		public void msg(String text, Context c){
			int duration = Toast.LENGTH_SHORT;

			Toast toast = Toast.makeText(c, text, duration);
			toast.show();
		}

		@Override
		public void onListItemClick(ListView l, View view, int position, long id) {
			// The tapped row is looked up in the tab that list.CurrentTab points at, which
			// pageChanged sets on each page change.
			List.Tab tab = list.tabs.get(list.CurrentTab);
			
			if(list.Mode==1){
				//Check item off

				if (vibrate) {
					Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
					// A short 30 millisecond buzz confirms the tap when the vibrate preference is
					// on.
					long milliseconds = 30;
					v.vibrate(milliseconds);
				}

				Item i = tab.Items.get(position);

				TextView tv = (TextView)view.findViewById(R.id.tvItem);

				// The row must contain the item text view; a tapped view without it changes
				// nothing.
				if(tv!=null){
					// Toggles the check mark and writes the item back to the database at once, so
					// the stored state matches the screen.
					if(i.Checked==true){
						//Uncheck
						i.Checked=false;
						db.updateListItem(i);

					}
					else{
						//Check
						i.Checked=true;
						db.updateListItem(i);
					}

					//Update list summary
					if (list.Mode==1){
						list.updateSummary();
					}



					//redraw list
					int bottomVis = bottomLayout.getVisibility();

					if(movetobottom){
						tab.refresh();
					}
					else{
						tab.adapter.notifyDataSetChanged();	
					}
					
					//restore bottom bar visibility
					bottomLayout.setVisibility(bottomVis);

				}

			}
			else{

				//Not in collection mode
				Item item = list.tabs.get(list.CurrentTab).Items.get(position);
				// Outside collection mode a tap opens the item options screen with the item's
				// fields and the item itself; the request starts from the fragment, and the
				// activity's onActivityResult still sees the OK result and reloads the tabs.
				Intent i = new Intent(getActivity(),ItemOptions.class);
				//put extra
				i.putExtra("itemname", item.Name);
				i.putExtra("cost", item.Price);
				i.putExtra("Qty", item.Qty);
				i.putExtra("qtytype", item.QType);
				i.putExtra("itemid",item.ItemID);
				i.putExtra("editmode", true); //Starting the edit a current item
				i.putExtra("tabid", list.tabs.get(list.CurrentTab).ID);

				i.putExtra("listid", list.ID);

				i.putExtra("defaultTab", item.defaultTab);
				i.putExtra("item", item);

				startActivityForResult(i, RESULT_EDITITEM);
			}

		}
	}


	public class pageChanged implements ViewPager.OnPageChangeListener{


		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		/**
		 * Keeps the selected page in list.CurrentTab, which item taps, long presses and findItem
		 * read; in collection mode the summary is redrawn for the new tab.
		 */
		public void onPageSelected(int pos) {

			currentposition=pos;
			list.CurrentTab = pos;

			if (list.Mode==1){
				list.updateSummary();
			}
		}

	}
	/*==================================================
	 *-----------------Paging Code End----------------
	 * ==================================================*/	

	private class getList extends AsyncTask<Long, Integer, List> {

		/**
		 * Loads the list for lastlistid on a worker thread; onPostExecute then runs on the main
		 * thread, swaps it into the static list and rebinds the pager.
		 */
		@Override
		protected List doInBackground(Long... listid) {
			List list = new List(c,lastlistid,currency,bottomLayout);
			list.addTabs();
			list.getItems();
			return list;
		}

		protected void onPostExecute(List result) {

			list = result;
			setPageAdapter();
			setIndicator();
		}
	}

	public void getControls(){

		//Controls

		txtAdd = (AutoCompleteTextView)findViewById(R.id.txtAdd);

		// Autocomplete source: each distinct item name from all list items in order of first
		// appearance, so Milk, Bread, Milk gives Milk, Bread. The match is case-sensitive, so
		// "milk" and "Milk" are both kept.
		ArrayList<String> itemNames = new ArrayList<String>();
		ArrayList<Item> items = db.getAllListItems();

		for (Item i : items){
			if (itemNames.contains(i.Name)== false){
				itemNames.add(i.Name);
			}

		}

		txtAdd.setAdapter(new ArrayAdapter<String>(this,android.R.layout.simple_dropdown_item_1line, itemNames));

		ImageButton btnAdd = (ImageButton) findViewById(R.id.btnAddItem);
		btnAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				newitem();

			}
		});


		// Must be set before setList runs, since each new List is given this view.
		bottomLayout = (ViewFlipper)findViewById(R.id.bottomswitcher);


	}

	/**
	 * The intent is tied to the scanner app's package, so starting it throws when that app is
	 * missing and the catch offers to install it. A scan returns on request code 0.
	 */
	public void scanItem(){
		try{
			Intent intent = new Intent("com.google.zxing.client.android.SCAN");
			intent.setPackage("com.google.zxing.client.android");
			intent.putExtra("SCAN_MODE", "PRODUCT_MODE");
			startActivityForResult(intent, 0); 

		}catch(Exception e){
			installScannerDialog();
		}
	}

	public void optionsPopup(){
		//Shows the options popup menu
		try{
			openOptionsMenu();

		}catch (Exception e){
			Log.e("Page load error", e.toString());
			e.printStackTrace();
			Msg(e.toString());

		}
	}

	/**
	 * Hands the text box contents to the current list along with this activity.
	 */
	public void newitem(){
		list.addItem(txtAdd.getText().toString(),this);
		String itemname = txtAdd.getText().toString();
	}

	public void startProgress(){

		if (progress!=null){
			progress.setVisibility(ProgressBar.VISIBLE);
		}
	}

	public void stopProgress(){

		if (progress!=null){

			progress.setVisibility(ProgressBar.INVISIBLE);
		}
	}

	/**
	 * OK opens a store search for the scanner app; NO_HISTORY keeps that page out of the back
	 * stack, so returning lands back on this screen.
	 */
	public void installScannerDialog(){

		AlertDialog.Builder alert = new AlertDialog.Builder(c);


		alert= new AlertDialog.Builder(c); 
		alert.setMessage("myFood needs Barcode Scanner to read barcodes, Barcode Scanner is used by many applications, we haven't directly included it to ensure you always have the latest updates from the market, Clicking OK will open up the Android Market for you")
		.setTitle("Barcode Scanner")
		.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri
						.parse("http://market.android.com/search?q=pub:\"ZXing Team\""));
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(intent);		
			}
		})
		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		}).show();

	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A good scan is not added directly: the barcode goes to BarcodeHelper for a lookup, and
		// the progress bar stays visible until that screen returns on DOBARCODE.
		if (requestCode == 0 && resultCode == RESULT_OK) { 

			String contents = data.getStringExtra("SCAN_RESULT");

			String format = data.getStringExtra("SCAN_RESULT_FORMAT");


			//New barcodehelper method for looking up barcode on web
			startProgress();
			Intent i = new Intent(this,BarcodeHelper.class);

			i.putExtra("barcode", contents);

			startActivityForResult(i, DOBARCODE);
			Msg("Looking for item");

		}
		// After a multi-select add the whole list is rebuilt from the database.
		if (requestCode == List.RESULT_MULTISELECT && resultCode==RESULT_OK){

			setList(list.ID);

		}


		if(requestCode==DOBARCODE){
			// Progress stops whatever the lookup result; only an OK result puts the found item
			// name into the add box, where the user still taps add.
			stopProgress();
			//RETURNED FROM BARCODE PROCCESSOR
			if(resultCode==RESULT_OK){
				Log.i(TAG,"Got barcode item");

				Bundle extras = data.getExtras(); 

				AutoCompleteTextView txtAdd = (AutoCompleteTextView)findViewById(R.id.txtAdd);
				txtAdd.setText(extras.getString("item"));

			}

		}



		//From RESULT_CHANGELIST
		if( resultCode == RESULT_OK && requestCode == RESULT_CHANGELIST ){
			// The list chosen in ChooseList, started by showSelectList, replaces the current one.
			long listid = data.getExtras().getLong("listid");

			setList(listid);

		}

		//Get options from popup
		if (resultCode == RESULT_OK && requestCode == RESULT_OPTIONS ){
			int reply = data.getExtras().getInt("reply");

			// Replies 1 to 5 come from the options popup; any other value is ignored.
			switch (reply){
			case 1:
				//Switch List Mode
				list.SwitchMode();
				break;
			case 2:
				//New List
				Dialog_NewList();
				break;
			case 3:
				//Edit List Name
				makeEditListNameDialog();
				break;
			case 4:
				//Delete List

				if (list.ID==1){
					Msg("You cannot delete the default list, if you wish to rename it please select edit list name from the options");
				}

				break;
			case 5:
				//More Options
				openOptionsMenu();
				break;
			}
		}

		// Runs for every result so the keyboard stays hidden on return; then any OK result,
		// whatever its request code, reloads the items through refreshTabs.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		if (resultCode==RESULT_OK){
			refreshTabs(data);
		}
	}

	/**
	 * Reloads items into the existing List without rebuilding its tabs, rebinds the pager and
	 * indicator, then restores the mode.
	 */
	public void refreshTabs(Intent data){

		list.getItems();
		setPageAdapter();
		setIndicator();
		list.checkMode();

		//Refresh the tab that was changed
		try{

			// If the returned extras flag a changed tab, that tab index is refreshed as well; a
			// missing extra or an index outside the tabs is caught and ignored, leaving the reload
			// above in place.
			if (data.getExtras().getBoolean("tabchanged")==true){
				List.Tab tab1 = this.list.tabs.get(data.getExtras().getInt("changedtab"));
				tab1.refresh();

			}
		}
		catch(Exception e){

		}

	}

	/**
	 * Uses RESULT_CHANGELIST so the chosen list id comes back to the list-change branch of
	 * onActivityResult.
	 */
	public void showSelectList(){
		//Show all available shopping list 
		Intent i = new Intent(this,ChooseList.class);
		startActivityForResult(i,RESULT_CHANGELIST);
		overridePendingTransition(R.anim.fadein,R.anim.fadeout);
	}

	public void makeEditListNameDialog(){

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		final EditText input = new EditText(this); 
		input.setText(list.Name);
		alert.setView(input);

		new AlertDialog.Builder(this)
		.setTitle("Edit List Name")
		.setView(input)
		.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			// OK copies the typed text into the title view, styled through fonthelper first.
			public void onClick(DialogInterface dialog, int whichButton) {
				Editable value = input.getText(); 

				//Update title textview
				TextView pageTitle = (TextView)findViewById(R.id.tvTitle);
				fonthelper.setText(pageTitle,19);
				pageTitle.setText(value.toString());
			}
		})
		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		}).show();
	}

	public void Dialog_NewList(){
		//create new list
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		final EditText input = new EditText(this); 
		alert.setView(input);

		new AlertDialog.Builder(this)
		.setMessage("Please choose a name for your new list")
		.setTitle("Create List")
		.setView(input)
		.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Editable value = input.getText(); 
				value.toString();
			}
		})
		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		}).show();
	}

	/**
	 * Opens the item options screen for an item; editmode tells that screen whether it is editing
	 * an existing item. The result returns on RESULT_EDITITEM and is handled by the general reload
	 * in onActivityResult.
	 */
	public void EditItemDialog(Item item,boolean editmode){

		//Custom dialog box
		Intent i=new Intent(this,ItemOptions.class);

		// A zero quantity is raised to 1 on the item object itself, so the change also stays in
		// the in-memory list; Qty 0.0 becomes 1 before it is sent.
		if(item.Qty == 0.0){
			item.Qty=1;
		}

		i.putExtra("itemname", item.Name);
		i.putExtra("cost", item.Price);
		i.putExtra("Qty", item.Qty);
		i.putExtra("qtytype", item.QType);
		i.putExtra("itemid",item.ItemID);
		i.putExtra("editmode", editmode); //Starting the edit a current item
		i.putExtra("tabid", list.tabs.get(list.CurrentTab).ID);

		i.putExtra("listid", list.ID);

		i.putExtra("defaultTab", item.defaultTab);
		i.putExtra("item", item);

		startActivityForResult(i, RESULT_EDITITEM);

	}

	/**
	 * Searches only the tab list.CurrentTab points at and returns the first item with that ID, or
	 * null when none matches.
	 */
	public Item findItem(long itemID){
		Item it=null;

		List.Tab t = list.tabs.get(list.CurrentTab);

		for(Item i : t.Items){

			if (i.ItemID == itemID){
				it = i;
				break;
			}
		}

		return it;
	}

	//===================
	//----SUBROUTINES---
	//===================

	public String capitaliseFirstLetter(String itemname){

		// Upper-cases only the first character and leaves the rest as given: "apples" becomes
		// "Apples" and "mILK" becomes "MILK". The name must be non-empty, since charAt(0) throws
		// on an empty string.
		char first =  itemname.charAt(0);

		String cap = Character.toString(first).toUpperCase() + itemname.substring(1, itemname.length());
		return cap;
	}

	public void getPrefs(){

		// Fills the static flags ListFrag reads; defaults are item options on, vibrate on,
		// currency pound sign, check change on, move to bottom off.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext()); 
		showitemdialog=prefs.getBoolean("itemOptions", true);
		vibrate=prefs.getBoolean("vibrate", true);
		currency=prefs.getString("currency", "£");
		checkchanged = prefs.getBoolean("checkchange", true);
		movetobottom=prefs.getBoolean("movetobottom", false);
	}

	/**
	 * Uses c, so it works only after onCreate has set it.
	 */
	public void Msg(String text){
		Context context = c;
		int duration = Toast.LENGTH_LONG;

		Toast toast = Toast.makeText(context, text, duration);
		toast.show();
	}
}
