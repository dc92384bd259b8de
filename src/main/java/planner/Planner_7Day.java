/*
 * Shows a seven-page weekly meal planner in which each page lists the meals and recipes stored for
 * one day and totals their nutrition. onCreate fills the static days list through
 * initialLoadItems, then MyAdapter builds one ArrayListFragment per day index. Each fragment
 * stores its view and ListView back into its Day, so refreshList, refresh and doInfo can update
 * that page later. Static fields (db, days, currentposition, currentday, selected, tolistid) carry
 * state between the activity, the fragments and the background task, so the page listener must set
 * currentposition before add or refresh actions read it. Results from the add screens and the list
 * chooser return through onActivityResult, which either reloads a day or copies recipe items into
 * the chosen shopping list.
 */
package planner;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import nog.fonts.fonthelper;
import nog.general.DatabaseHandler;
import nog.general.ThemeChooser;
import nog.myFood.ChooseList;
import nog.myFood.DB;
import nog.myFood.Item;
import nog.myFood.QtyType;
import nog.myFood.R;
import nog.myFood.Recipe;
import nog.myFood.src.com.google.android.apps.analytics.easytracking.EasyTracker;
import nog.myFood.src.com.google.android.apps.analytics.easytracking.TrackedFragmentActivity;
import nog.recipe.NutInfo;

public class Planner_7Day extends TrackedFragmentActivity {
	/**
	 * Page count reported by MyAdapter.getCount; it must match the seven Day objects built in
	 * initialLoadItems, because page indexes are used directly as indexes into days.
	 */
	static int NUM_ITEMS = 7;
	static MyAdapter mAdapter;
	ViewPager mPager;
	public static fonthelper fonthelper;
	private static List<QtyType> types;
	ProgressDialog dialog;
	/**
	 * Static, so a recreated activity reuses the same DB, and initialLoadItems keeps any days and
	 * types already loaded.
	 */
	static DB db;
	static List<Day> days;
	private static Day currentday;
	/**
	 * Zero-based index of the selected page; database calls and "day" extras use
	 * currentposition+1, so page 0 is day 1.
	 */
	public static  int currentposition;
	public static Button btnToList;
	private static ArrayList<Recipe> Recipes = null;
	public static int VIEWS = 0;
	/**
	 * Row index from the last long press, read later when the request code 4 result arrives.
	 */
	public static int selected;
	/**
	 * The list id and name chosen for the whole-week copy are kept statically so the
	 * addItemsToList task can read them.
	 */
	public static Long tolistid;
	public static String tolistname;
	static ThemeChooser ThemeChooser;
	public static Context c;
	public static Context listcontext;
	private ViewPager myPager;
	public DatabaseHandler newdb;
	public static int inflating;
	public int dow = 7;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ThemeChooser = new ThemeChooser(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mealplanner_main);
		Planner_7Day.c = this;
		newdb = new DatabaseHandler(this);
		mAdapter = new MyAdapter(getSupportFragmentManager());
		// Must run before the adapter is bound, because page titles and fragment views read from
		// days.
		initialLoadItems();
		mPager = (ViewPager) findViewById(R.id.pager);
		fonthelper = new fonthelper(this);
		mPager.setAdapter(mAdapter);//bindPagerToControl
		ViewPager.OnPageChangeListener pageChanged = new pageChanged();
		mPager.setOnPageChangeListener(pageChanged);
		// Calendar numbers Sunday as 1 and Monday as 2, so subtracting 2 makes Monday page 0. For
		// example, Wednesday (4) opens page 2; Sunday counts as 8 so it opens the last page, 6.
		int dow = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		if (dow == Calendar.SUNDAY) dow = 8;
				mPager.setCurrentItem(dow-2);
		// Called directly because ViewPager sends no selection callback when the target page is
		// already current (page 0, Monday), and currentposition and currentday would otherwise
		// stay unset.
		pageChanged.onPageSelected(dow-2);
		TabPageIndicator indicator = (TabPageIndicator)findViewById(R.id.indicator);
		indicator.setViewPager(mPager);
		// TabPageIndicator.setViewPager takes over the pager's page listener, so the listener is
		// registered on the indicator, which passes page events on to it.
		indicator.setOnPageChangeListener(pageChanged);
		indicator.setCurrentItem(dow-2);

		ActionBar actionBar = getSupportActionBar();
		ThemeChooser.setBackgroud(actionBar);
		actionBar.setTitle("Meal Planner");
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setSubtitle("7 Day Planner");
	}

	/**
	 * Request code 3, which onActivityResult answers by copying the recipes of the page on screen
	 * into the chosen list.
	 */
	public void addItemsToListChooser(){
		Intent i = new Intent(this, ChooseList.class);
		startActivityForResult(i, 3);		
	}


	/**
	 * Load buttons
	 */
	public void buttons(){
		btnToList = (Button)findViewById(R.id.btnToList);
		btnToList.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				addItemsToListChooser();
			}
		});

		Button btnAddMeal = (Button)findViewById(R.id.btnAddMeal);
		btnAddMeal.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) { 

				addMeal();		
			} 
		});


	}


	/**
	 * Refresh the list on the current day we are viewing.
	 */
	public void refreshList(){
		// Meals are added before recipes, which is the row order getAtPosition expects when it
		// maps a row back to its object.
		currentday = days.get(currentposition);
		//Load Recipes per day
		currentday.Recipes = db.getPlannerRecipes(currentposition+1);
		//Load Meals per day
		currentday.Meals =db.getPlannerMeals(currentposition+1);
		//Add Meal and recipes to list
		ArrayList<Planner_Item> items = new ArrayList<Planner_Item>();
		for (Meal m:currentday.Meals) {
			Planner_Item item = new Planner_Item(m.Name);
			items.add(item);
		}
		for (Recipe r:currentday.Recipes) {
			Planner_Item item = new Planner_Item(r.Name);
			items.add(item);
		}
		//set current list to adapter
		currentday.adapter = new PlannerAdapter(
				this, 
				R.layout.mealplanner_recipelistitem,
				items);
		// currentday.list is set only in the fragment's onActivityCreated, so this needs that
		// page's view to have been created.
		currentday.list.setAdapter(currentday.adapter);
		//Set nutrition Info,from db
		doInfo(currentday);
		//update current day in the list of days
		days.set(currentposition, currentday);
		// The rebuilt Day is written back into days before the pager is told its data changed.
		mAdapter.notifyDataSetChanged();	
	}

	/**
	 * Return the result from a called intent.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes: 1 and 2 return from add screens and only reload the day; 3, 4 and 5
		// return a chosen shopping list. A page fragment's request arrives with the fragment's
		// index in the high 16 bits, so only the low 16 bits are compared.
		requestCode &= 0xffff;
		if(resultCode == RESULT_OK && requestCode == 1) {
			refreshList();
		}
		if(resultCode == RESULT_OK && requestCode == 2) {
			refreshList();
		}
		if(resultCode == RESULT_OK && requestCode == 3) {
			// The long list id from the chooser is narrowed to an int before it is passed to
			// addListItem.
			int listid = (int) data.getExtras().getLong("listid");
			currentday = days.get(mPager.getCurrentItem());
			ArrayList<Recipe> Recipes = currentday.Recipes;
			// Only recipes are copied; each recipe's items are reloaded from the database and
			// every item is added to the list.
			for (Recipe r:Recipes) {
				r.Items = newdb.getRecipeItems(r.RecipeID);
				for (Item i:r.Items) {
					newdb.addListItem(listid, i, 0);
				}
			}
			Msg("Items added to " + data.getExtras().getString("listname"),this);
		}
		// Code 4 adds the items of the single recipe on the row selected, set by the last long
		// press.
		if(resultCode == RESULT_OK && requestCode == 4) {
			try {
				int listid = (int) data.getExtras().getLong("listid");
				currentday = days.get(mPager.getCurrentItem());
				// The cast works only when the selected row is a recipe row, and any exception in
				// this block ends in the general toast below.
				Recipe r = (Recipe) getAtPosition(selected, currentday);
				r.Items = newdb.getRecipeItems(r.RecipeID);
				for (Item i:r.Items) {
					newdb.addListItem(listid, i, 0);
				}
				Msg("Items added to " + data.getExtras().getString("listname"),this);
			} catch (Exception e) {Msg("There has been a little problem, We are aware of this and working to get it sorted",this);
			}
		}
		if(resultCode == RESULT_OK && requestCode == 5) {
			Long listid = data.getExtras().getLong("listid");
			currentday = days.get(mPager.getCurrentItem());
			// The id and name are stored in static fields and read by addItemsToList.
			tolistid = listid;
			tolistname = data.getExtras().getString("listname");
			new addItemsToList().execute();
		}
	}

	/**
	 * Add items to shopping list as background process
	 */
	class addItemsToList extends AsyncTask<Void, Item, Void> {
		/**
		 * Runs on the UI thread; the dialog is kept in the activity field so onPostExecute can
		 * dismiss it.
		 */
		protected void onPreExecute() {
			dialog = new ProgressDialog(Planner_7Day.this);
			dialog.setMessage("Adding items to shopping list");
			dialog.setTitle("To List");
			dialog.setIndeterminate(true);
			dialog.show();	
		}

		@Override
		protected Void doInBackground(Void... unused) { 
			try {
				Long listid = Planner_7Day.tolistid;
				// Walks the Recipes of all seven days as they are held in memory, loaded by
				// initialLoadItems or by the last refresh, not reloaded from the database.
				for (Day d:days) {
					ArrayList<Recipe> Recipes = d.Recipes;
					for (Recipe r:Recipes) {
						r.Items = newdb.getRecipeItems(r.RecipeID);
						for (Item i:r.Items) {
							newdb.addListItem(listid, i, 0);
						}
					}
				}

			} catch (final Exception e) {runOnUiThread(new Runnable() {public void run() {Msg(e.getMessage(), Planner_7Day.this);}});
			}

			return null;
		}

		protected void onPostExecute(Void unused) {
			dialog.dismiss();
			Msg("Items added to " + tolistname,Planner_7Day.this);
		}
	}

	/**
	 * Get nutrition info from db for Meals
	 */
	public static void  doInfo(Day d){
		// Only meals count toward the totals; recipes on the day add nothing. For example, two
		// meals of 400 and 250 calories show 650, and a meal with no nutrition row is skipped.
		int cal = 0;
		int pro = 0;
		int carb = 0; 
		int fat = 0;
		for (Meal m:d.Meals) {
			NutInfo info = db.getNutInfo(m.mealID, 2);
			if (info == null) continue;
			cal +=info.Calories;
			pro +=info.Protein;
			carb +=info.Carbs;
			fat +=info.Fat; 
		}
		// d.v is the page view stored by onCreateView, so this must not run before that view
		// exists.
		TextView txtCal = (TextView)d.v.findViewById(R.id.tvCalValue);
		TextView txtPro = (TextView)d.v.findViewById(R.id.tvProtein);
		TextView txtCarb = (TextView)d.v.findViewById(R.id.tvCarbs);
		TextView txtFat = (TextView)d.v.findViewById(R.id.tvFatValue);
		int amountSize = 18;
		fonthelper.setBoldCon(txtCal,amountSize, con(cal));
		fonthelper.setBoldCon(txtPro,amountSize, con(pro));
		fonthelper.setBoldCon(txtFat,amountSize, con(fat));
		fonthelper.setBoldCon(txtCarb,amountSize, con(carb));
		
		// The same variables are reused for the label views that sit next to the values.
		txtFat = (TextView)d.v.findViewById(R.id.tvFat);
		txtPro = (TextView)d.v.findViewById(R.id.tvPro);
		txtCarb = (TextView)d.v.findViewById(R.id.tvCarb);
		txtCal = (TextView)d.v.findViewById(R.id.tvCal);
		int detailSize = 15;
		fonthelper.setAltItalic(txtFat,detailSize, "Fat");
		fonthelper.setAltItalic(txtPro,detailSize, "Protein");
		fonthelper.setAltItalic(txtCarb,detailSize, "Carbs");
		fonthelper.setAltItalic(txtCal,detailSize, "Calories");


	}

	public static String con(int value){
		return Integer.toString(value);
	}

	/**
	 * This allows the user to decide whether to add a meal or recipe to the day
	 */
	public void addMeal(){
		// Choice 0 opens the recipe finder and choice 1 the new-meal screen; both use request code
		// 2, so their result reloads the day.
		final CharSequence[] items = { "From Recipes", "From Meals" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Add Meal");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
				case 0:
					openRecipeFinder();
					break;
				case 1:
					openAddMeal();
					break;
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}


	/**
	 * Opens the RecipeFinder activity
	 */
	public void openRecipeFinder() {
		EasyTracker.getTracker().trackEvent("Planner", "Add", "Recipe", 0);
		Intent i = new Intent(this, RecipeFinder.class);
		// The day is passed one-based, matching the day numbers used by the database calls.
		i.putExtra("day", currentposition+1);
		startActivityForResult(i, 2);
	} 

	/**
	 * Opens the New_Meal activity
	 */
	public void openAddMeal() {
		EasyTracker.getTracker().trackEvent("Planner", "Add", "Meal", 0);

		Intent i = new Intent(this, New_Meal.class);
		i.putExtra("day", currentposition+1);
		startActivityForResult(i, 2);
	} 
	
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		// The theme decides whether the light or dark overflow icon is used for the submenu.
		boolean isLight = ThemeChooser.isLight();
		menu.add("Add")
				.setIcon(R.drawable.ic_menu_add)
				.setTitleCondensed("Add Meal/Recipe")
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
					public boolean onMenuItemClick(com.actionbarsherlock.view.MenuItem item) {
						addMeal();
						// Returning false leaves the click unconsumed, so it also reaches
						// onOptionsItemSelected, which takes its default branch.
						return false;
					}})		
					.setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_ALWAYS|com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_WITH_TEXT);

			SubMenu moreoptions = menu.addSubMenu("More Options");
			moreoptions.add("Day to List")
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				public boolean onMenuItemClick(MenuItem item) {
					EasyTracker.getTracker().trackEvent("Planner", "Items-To-List", "Day", 0);
					addItemsToListChooser();
					return false;
				}
			}).setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_IF_ROOM);
			moreoptions.add("Week to List")
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
						public boolean onMenuItemClick(MenuItem item) {
							EasyTracker.getTracker().trackEvent("Planner", "Items-To-List", "Week", 0);
							// c is this activity, set in onCreate; request code 5 starts the
							// whole-week copy on a background task.
							Intent i = new Intent(Planner_7Day.c, ChooseList.class);
							startActivityForResult(i, 5);
							return false;
							}
					}).setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_IF_ROOM);
			
			com.actionbarsherlock.view.MenuItem subMenu1Item = moreoptions.getItem();
			subMenu1Item.setIcon(isLight ? R.drawable.ic_menu_moreoverflow_normal_holo_light : R.drawable.ic_menu_moreoverflow_normal_holo_dark);
			subMenu1Item.setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
			return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) { 
	    boolean ret = false;
	    switch (item.getItemId()) {
	        // The home icon acts as the back button.
	        case android.R.id.home:
				super.onBackPressed();
				ret = true;
				break;
	        default:
	            ret = super.onOptionsItemSelected(item);
	    }
	    return ret;
	}
	
	public void doPopup(){
		try{
			// Uses request code 2, so a result from the options dialog reloads the current day.
			Intent i = new Intent(this, PlannerOptionsDialog.class);
			i.putExtra("day", currentposition+1);
			startActivityForResult(i, 2);
			overridePendingTransition(R.anim.fadein, R.anim.fadeout);} 
		catch (Exception e) {
			Log.e("Page load error", e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Get the quantity type name for an id, "None" gives an empty string
	 */
	public static String getType(long id){
		// Every type is checked, and a later match overwrites an earlier one; no match or a match
		// named "None" gives an empty string. types is filled in initialLoadItems, so this needs
		// that to have run.
		String qtype = "";
		for (QtyType t:types) {
			if (t.TypeID == id) {
				if (t.Name.toString().equals("None")) {
					qtype = "";
					continue;
				}
				qtype = t.Name;
			}
		}
		return qtype;
	}

	/**
	 * One list page per day, with mNum as its index into days; it reads and writes the activity's
	 * static state directly.
	 */
	public static class ArrayListFragment extends ListFragment {
		public int mNum;
		/**
		 * Create a new instance of ArrayListFragment, providing "num"
		 * as an argument.
		 */
		static ArrayListFragment newInstance(int num) {
			ArrayListFragment f = new ArrayListFragment();
			// Supply num input as an argument.
			Bundle args = new Bundle();
			// The index goes in the arguments bundle, which is kept when the fragment is
			// recreated.
			args.putInt("num", num);
			f.setArguments(args);
			return f;
		}

		/**
		 * Prompt user to decide which list to add to
		 */
		public void addItemsToListChooser(){
			Intent i = new Intent(getActivity(), ChooseList.class);
			// A fragment's request reaches the activity with the fragment index in the high bits,
			// which is why onActivityResult masks the code.
			startActivityForResult(i, 3);		
		}
		/**
		 * Refresh the list on the current day we are viewing.
		 */
		public void refresh(){
			// Reloads the day at currentposition, the selected page, and sets the adapter both on
			// the stored ListView and on this fragment.
			currentday = days.get(currentposition);
			//Load Recipes per day
			currentday.Recipes = db.getPlannerRecipes(currentposition+1);
			//Load Meals per day
			currentday.Meals =db.getPlannerMeals(currentposition+1);
			//Add Meal and recipes to list
			ArrayList<Planner_Item> items = new ArrayList<Planner_Item>();
			for (Meal m:currentday.Meals) {
				Planner_Item item = new Planner_Item(m.Name);
				items.add(item);
			}
			for (Recipe r:currentday.Recipes) {
				Planner_Item item = new Planner_Item(r.Name);
				items.add(item);
			}
			//set current list to adapter
			currentday.adapter = new PlannerAdapter(
					getActivity(), 
					R.layout.mealplanner_recipelistitem,
					items);
			currentday.list.setAdapter(currentday.adapter);
			setListAdapter(currentday.adapter);
			//update current day in the list of days
			days.set(currentposition, currentday);
			doInfo(currentday);
			mAdapter.notifyDataSetChanged();	
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Falls back to index 1 when no arguments were supplied.
			mNum = getArguments() != null ? getArguments().getInt("num") : 1;		
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// The inflated view is stored in the Day so doInfo and later refreshes can find the
			// nutrition views; the totals are filled at once from the meals loaded at startup.
			Day d = days.get(mNum);
			View v = inflater.inflate(R.layout.mealplanner_recipelist, container, false);
			TextView tv = (TextView)v.findViewById(R.id.tvDay);
			tv.setText(d.Name);
			fonthelper.setText(tv,20);
			// The day name is hidden on the page because the tab indicator already shows it as the
			// page title.
			tv.setVisibility(tv.GONE);
			d.v = v;
			days.set(mNum, d);
			doInfo(d);

			Button btnAdd = (Button)v.findViewById(R.id.btnAddItem);
			btnAdd.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent(getActivity(), RecipeFinder.class);
					// The day number comes from currentposition, the selected page, not from mNum.
					i.putExtra("day", currentposition+1);
					startActivityForResult(i, 2);
				}
			});
			Button btnToList = (Button)v.findViewById(R.id.btnToList);
			btnToList.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					addItemsToListChooser();
				}
			});

			return v;
		}
		
		@Override
		public void onActivityCreated (Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position, long id) {
					// Stored before the dialog opens so that the code 4 result can find the row
					// again.
					selected = position;
					final CharSequence[] items = { "Remove", "Add to shopping list"};
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle("Recipe Options");
					builder.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							switch (item) {
							case 0:
								Day currentday = days.get(mNum);
								Object o = getAtPosition(position,currentday);
								// Recipes and meals are both removed with deleteMealPlannerRecipe,
								// using their plannerid and this page's one-based day, and the
								// list is then reloaded.
								if (o.getClass().equals(Recipe.class)){
									Recipe r = (Recipe)o;
									db.deleteMealPlannerRecipe(mNum+1,r.plannerid);
								}
								else {
									Meal m = (Meal)o;
									db.deleteMealPlannerRecipe(mNum+1,m.plannerid);
								}
								refresh();
								break;
							case 1:
								Intent i = new Intent(getActivity(), ChooseList.class);
								// Request code 4 adds the items of only the selected recipe.
								startActivityForResult(i, 4);
								break;
							}
						}
					});
					AlertDialog alert = builder.create();
					alert.show();		
					return true;
				}});
			try {
				listcontext = getActivity();
				
				currentday = days.get(mNum);
				ArrayList<Recipe> Recipes = currentday.Recipes;
				ArrayList<Meal> Meals = currentday.Meals;
				ArrayList<Planner_Item> items = new ArrayList<Planner_Item>();
				for (Meal m:Meals) {
					Planner_Item item = new Planner_Item(m.Name);
					items.add(item);
				}
				for (Recipe r:Recipes) {
					Planner_Item item = new Planner_Item(r.Name);
					items.add(item);
				}
				currentday.adapter = new PlannerAdapter(
						getActivity(), 
						R.layout.mealplanner_recipelistitem,
						items);
				// The ListView is kept in the Day so refreshList and refresh can replace its
				// adapter later.
				currentday.list = getListView();
				currentday.list.setSelector(ThemeChooser.getSelector());
				currentday.list.setAdapter(currentday.adapter);
			}
			catch(Exception e) {
				// Any failure while building the list is shown as a toast with the exception
				// message.
				Msg(e.getMessage(),getActivity());}
		}
	
		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {}
	}


	/**
	 * Each static is filled only while it is null, so a later activity instance keeps the data
	 * already loaded.
	 */
	private void initialLoadItems() {
		if (db == null){
			db = new DB(this);
		}

		if (types == null){
			types = db.getQTypes();
		}

		if (days == null){
			days =  new ArrayList<Day>();
			//Make a day object for each day of week
			for (int i = 1;i < 8;i++){
				Day Day1 = new Day(i);
				String Name = Day1.getDoW(i);
				Day1.Name = Name;
				try{Day1.Recipes = db.getPlannerRecipes(i);} catch (Exception e) {}
				try{Day1.Meals = db.getPlannerMeals(i);} catch (Exception e) {}
				days.add(Day1);
			}
		}
		// Points currentday at the first day until a page is selected.
		currentday = days.get(0);
	}
	/**
	 * Supplies one ArrayListFragment per page and the day names as tab titles.
	 */
	class MyAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls this only when no fragment for the position exists yet.
			return ArrayListFragment.newInstance(position);
		}

		@Override
		public int getCount() {
			return NUM_ITEMS;
		}
		@Override
		public CharSequence getPageTitle(int position) {
			Day currentday = days.get(position);
			return currentday.Name;
		}

		public void setCount(int count) {
		}

		@Override
		public int getIconResId(int index) {
			// Returns 0 for every page.
			return 0;
		}
	}

	public static Object getAtPosition(int pos,Day day){
		Object o;
		// Rows below Meals.size() are meals and the rest are recipes. For example, with 2 meals
		// and 3 recipes, row 1 is Meals[1] and row 3 is Recipes[1].
		if (pos > day.Meals.size()-1) {
			o =  day.Recipes.get(pos - day.Meals.size());					
		}
		else {
			Meal m = day.Meals.get(pos);
			o = m;
		}
		return o;
	}

	/**
	 * Only page selection does any work: it keeps currentposition and currentday in step with the
	 * visible page.
	 */
	public class pageChanged implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int pos) {
			currentposition = pos;
			currentday = days.get(pos);
		}
	}

	/**
	 * Shows text as a long toast in the given context.
	 */
	public static void  Msg(String text, Context context){
		CharSequence Text = text;
		int duration = Toast.LENGTH_LONG;
		Toast toast = Toast.makeText(context, Text, duration);
		toast.show();
	}
}
