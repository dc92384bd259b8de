/*
 * Shows the recipes of one category as swipeable pages, each rebuilt from the database with an
 * ingredient list, numbered steps and a rating bar. onCreate sets the layout and helpers, then
 * runs returnRes, which opens the DB, seeds default categories and recipes when three or fewer
 * categories exist, and loads the first category. selectCat loads that category's recipes, stores
 * the position and replaces the pager adapter. selectedPage, kept current by pageChanged, picks
 * the recipe that menu actions and results act on, and each recipe's stored mode (1 hides editing
 * controls, other values show them) drives both the action bar menu and the page buttons. Child
 * activities return through onActivityResult, which reloads the category or calls
 * notifyDataSetChanged; because getItemPosition returns POSITION_NONE, that rebuilds every page
 * from the database.
 */
package nog.recipe;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

import java.util.ArrayList;
import java.util.List;

import nog.fonts.fonthelper;
import nog.general.DatabaseHandler;
import nog.general.ThemeChooser;
import nog.myFood.AccountsActivity;
import nog.myFood.Category;
import nog.myFood.ChooseCat;
import nog.myFood.ChooseList;
import nog.myFood.DB;
import nog.myFood.EditStep;
import nog.myFood.HelpAction;
import nog.myFood.HelpActionList;
import nog.myFood.HelpDialog;
import nog.myFood.Item;
import nog.myFood.QtyType;
import nog.myFood.QuickNewRecipe;
import nog.myFood.R;
import nog.myFood.Recipe;
import nog.myFood.RecipeAddItem;
import nog.myFood.RecipeAdder;
import nog.myFood.RecipeOptions;
import nog.myFood.RecipeStep;
import nog.myFood.SimpleAddStep;
import nog.myFood.Util;
import nog.myFood.src.com.google.android.apps.analytics.easytracking.TrackedFragmentActivity;

public class RecipeScroller extends TrackedFragmentActivity implements ActionBar.OnNavigationListener {
    
	/**
	 * Used for categories, recipes, steps, modes, ratings and quantity types; created in
	 * returnRes, so nothing may use it before onCreate has run that Runnable.
	 */
	private DB db;
	
	/**
	 * Category rows from db.getCategories; selectedCat and the navigation spinner positions index
	 * into this list, not into a list of category IDs.
	 */
	private List<Category> Categories;
    /**
     * Recipes of the selected category, in the order db.getRecipes returns them; pager position n
     * shows recipes.get(n).
     */
    private List<Recipe> recipes;
    /**
     * Quantity types from db.getQTypes, handed to each page's item adapter and searched by
     * getType.
     */
    private List<QtyType> types;
    
    private TextView tvTitle;
    
    ThemeChooser ThemeChooser;
    
    private String[] categories;

    private ViewPager myPager;
    private myPagerAdapter myAdapter;
    /**
     * Page count returned by myPagerAdapter.getCount; getRecipes sets it to recipes.size(). Being
     * static, it is shared by every instance of this activity.
     */
    private static int VIEWS;
    public ImageButton btnOptions;
    /**
     * Position in Categories, not a CatID; -1 until selectCat first runs.
     */
    private int selectedCat = -1;
    public int CURRENTPAGE;
    /**
     * Request codes: SELECTCAT for ChooseCat, MOREOPTIONSCODE for RecipeOptions, CHOOSELISTCODE
     * for adding all items to a list.
     */
    private int SELECTCAT = 1;
    private int MOREOPTIONSCODE = 11;
    private int CHOOSELISTCODE = 12;
    /**
     * Index into recipes of the page on screen; reset to 0 by selectCat and updated by
     * pageChanged.onPageSelected.
     */
    public int selectedPage = 0;
    public int ADDTOLIST = 110;

    /**
     * Progress dialog shared by both AsyncTasks; each onPreExecute replaces it and each
     * onPostExecute dismisses whatever it currently holds.
     */
    ProgressDialog dialog;
    
    private Context cxt;
    
    /**
     * Second database helper, used for recipe items and shopping list items, while db handles the
     * rest.
     */
    DatabaseHandler newdb;
    public RecipeAdder recipeHelper;
    public fonthelper fonthelper;
    /**
     * Performs the recipe upload started from the Upload menu item.
     */
    public Recipe_Helper recipeOnline;

	@Override
    public void onCreate(Bundle savedInstanceState) {
		// Built before super.onCreate, and its setBackgroud is applied to the action bar later in
		// this method.
		ThemeChooser = new ThemeChooser(this);
        super.onCreate(savedInstanceState);
     try{
    	setContentView(R.layout.recipesview);
    	cxt = this;
    	
    	// newdb, fonthelper and cxt must exist before returnRes runs, since it and the page
    	// building use them.
    	newdb = new DatabaseHandler(this);
    	
    	fonthelper = new fonthelper(this);
    	recipeOnline = new Recipe_Helper(this);
    	
        // Called on the UI thread, so runOnUiThread executes returnRes at once; it needs
        // setContentView done first, because doAdapter looks up R.id.pager.
        runOnUiThread(returnRes);

      final ActionBar actionBar = getSupportActionBar();
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setDisplayShowTitleEnabled(false);
      
  	// The dropdown entries come from R.array.categories, but a chosen position is passed to
  	// selectCat, which indexes Categories from the database, so the two must list categories in
  	// the same order.
  	ArrayAdapter<CharSequence> list = ArrayAdapter.createFromResource(getSupportActionBar().getThemedContext(), R.array.categories, R.layout.sherlock_spinner_item);
  	list.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
  	
  	ThemeChooser.setBackgroud(getSupportActionBar());

  	// List navigation mode replaces the title with the category spinner, which is why the title
  	// display is turned off above.
  	getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
	getSupportActionBar().setListNavigationCallbacks(list, this);
     }catch(Exception e){Msg(e.getMessage());}
    }
    
    /**
     * Every spinner choice reloads that category's recipes and jumps back to its first page;
     * returning true marks the selection as handled.
     */
    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        
		selectCat(itemPosition);
        
        return true;
    }
    
	public void checkOrientation(){
		
	}
	
	@Override 
	 public void onConfigurationChanged(Configuration newConfig) { 
		super.onConfigurationChanged(newConfig); 
		
		int orient = getResources().getConfiguration().orientation;
		
		final ActionBar actionBar = getSupportActionBar();
		
		// Landscape shows the title next to the spinner and portrait hides it; any other
		// orientation leaves the current setting.
		switch (orient) {
           case Configuration.ORIENTATION_LANDSCAPE:
                actionBar.setDisplayShowTitleEnabled(true);

                break;
            case Configuration.ORIENTATION_PORTRAIT:
                actionBar.setDisplayShowTitleEnabled(false);

                break;
            default:
              
                break;
 		}
	}
    
    /**
     * Opens RecipeOptions for the current recipe with its stored mode; its reply comes back under
     * MOREOPTIONSCODE.
     */
    public void doPopup(){
    	try{
    		Intent i = new Intent(this, RecipeOptions.class);
    		// The activity starts only when there is at least one page; the else branch sets an
    		// extra but launches nothing.
    		if(VIEWS != 0){
    			Recipe r = recipes.get(selectedPage);
    			int mode = db.getRecipeMode(r.RecipeID);
    			i.putExtra("mode", mode);
    			i.putExtra("recipe", r.RecipeID); 
    			i.putExtra("noitems", 0);
    			startActivityForResult(i, MOREOPTIONSCODE); 
    		}else{
    			i.putExtra("noitems", 1);
    		}
			overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    	}catch(Exception e){Log.e("Page load error", e.toString());e.printStackTrace();Msg(e.toString());}
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean isLight = ThemeChooser.isLight();
    	MenuItem item;
		// Defaults to 1 so that, when there is no current recipe and the lookup below throws, the
		// menu is built as in viewing mode.
		int mode = 1;

    	// Also puts the current recipe's name in the subtitle; an empty category makes recipes.get
    	// throw, which is ignored here.
    	try{
    	Recipe r = recipes.get(selectedPage);
		mode = db.getRecipeMode(r.RecipeID);
		ActionBar actionBar = getSupportActionBar();
    	actionBar.setSubtitle(r.Name);
    	}catch(Exception e){}
    	
    	// Any mode other than 1, including 0, adds Add Step, which opens SimpleAddStep under
    	// request 3 for the current recipe.
    	if(mode != 1){
    	item = menu
                .add("Add Step")
                    .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                    		Recipe r = getRecipe();
                            if(r != null){
                            	Intent i = new Intent(cxt, SimpleAddStep.class);
                            	i.putExtra("recipeid", r.RecipeID);
                    	    	startActivityForResult(i, 3);
                            }
                            
                            return false;
                        }

                    });
    	item.setIcon(R.drawable.ic_menu_add)
    	.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT); 
    	}
    	
    	 // Both the Edit Recipe and Finish Editing items call changeRecipeMode, which flips the
    	 // stored mode; the menu is rebuilt afterwards, so the label follows.
    	 if(mode == 1){
             item = menu
                     .add("Edit Recipe").setTitleCondensed("Edit")
                         .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                             public boolean onMenuItemClick(MenuItem item) {
                            	 changeRecipeMode(); 

                                 return false;
                             }

                         });
             item.setIcon(R.drawable.ic_menu_edit)
             .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT); 
         	}else{
         		item = menu
                        .add("Finish Editing").setTitleCondensed("Finish")
                            .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                                public boolean onMenuItemClick(MenuItem item) {
                                	changeRecipeMode(); 

                                    return false;
                                }

                            });
                	item.setIcon(isLight ? R.drawable.ic_cab_done_holo_light : R.drawable.ic_cab_done_holo_dark)
                	.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT); 
         	}
    	
		// Overflow submenu; its own icon and always-show setting are set after all entries are
		// added.
		SubMenu moreoptions = menu.addSubMenu("More Options");
				
		moreoptions
		.add("Add Items To Shopping List").setTitleCondensed("To Shopping List")
			.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
              public boolean onMenuItemClick(MenuItem item) {
            	  addItemsToListChooser();
                  return false;
               }
		}).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM); 
		
		moreoptions
		.add("New Recipe")
		.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
            	// Request 4 is answered in onActivityResult by reloading the category and jumping
            	// to its last page.
            	Intent i = new Intent(cxt, QuickNewRecipe.class);
            	// Sends the ID of the category at the list position.
            	i.putExtra("catid", Categories.get(selectedCat).CatID.intValue());
    	    	startActivityForResult(i, 4);
                return false;
             }
		}).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		
		// Does nothing when getRecipe returns null, so an empty category is left as it is.
		moreoptions
		.add("Delete Recipe").setTitleCondensed("Delete")
		.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
            	Recipe r = getRecipe();
            	if(r == null) return false;
            	// selectCat below recomputes VIEWS from the reloaded list, so the count ends up
            	// equal to the remaining recipes.
            	VIEWS--;
            	db.deleteRecipe(r.RecipeID);
            	selectCat(selectedCat);
            	myAdapter.notifyDataSetChanged();
                return false;
             }
		}).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM); 
		
		moreoptions
		.add("Help")
		.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
            	Help();
                return false;
             }
		}).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);		

		
		// Without a connected account (connectionStatus "disconnected" or no accountName) this
		// opens AccountsActivity instead of uploading.
		moreoptions
		.add("Upload")
		.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
            	
            	// Hard-coded true, so the else branch with the "available soon" message is never
            	// taken as written.
            	boolean live = true;
            	
            	if(live){
			      SharedPreferences prefs = Util.getSharedPreferences(cxt);
			      String connectionStatus = prefs.getString("connectionStatus",
			          "disconnected");
			
			      String account = prefs.getString("accountName", null);
			      if ("disconnected".equals(connectionStatus) || account == null) {
			        startActivity(new Intent(cxt, AccountsActivity.class));
			   }else{
    	    	Recipe r = getRecipe();
                if(r != null){
                	// Uploads only when the stored onlineid is 0 (a finished upload stores it), the
                	// name passes okToUpload and RecipeID is not 1.
                	if(db.getRecipe(r.RecipeID).onlineid == 0 && okToUpload(r.Name) && r.RecipeID != 1){
                		recipeOnline.uploadRecipe(r.RecipeID);
					}else{
						// The same message is shown when any of the three upload conditions fails.
						Msg("Already uploaded");
					} 
                	}
            	}
            	}else{
            		Msg("myFood Online will be available soon !!");
            	}
                return false;
             }
		}).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM); 
		
		

     	// getItem returns the item that opens the submenu in the action bar, which gets the
     	// theme's overflow icon.
     	MenuItem subMenu1Item = moreoptions.getItem();
     	subMenu1Item.setIcon(isLight ? R.drawable.ic_menu_moreoverflow_normal_holo_light : R.drawable.ic_menu_moreoverflow_normal_holo_dark);
     	subMenu1Item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
      
        return true;
    }
	
    /**
     * Home is the Up arrow enabled in onCreate and behaves like Back; other items go to the base
     * class.
     */
    @Override
   	public boolean onOptionsItemSelected(MenuItem item) {
      switch (item.getItemId()) {
          case android.R.id.home:
        	  super.onBackPressed();
              return true;
          default:
              return super.onOptionsItemSelected(item);
      }
   }
    
    /**
     * Returns null instead of throwing when recipes is null or selectedPage is out of range, such
     * as in an empty category.
     */
    public Recipe getRecipe(){
    	Recipe r = null;
    	try{
    	r = recipes.get(selectedPage);
    	}catch(Exception e){}
		return r;
    }
    
    /**
     * Exact, case-sensitive match against five fixed names: "French onion soup" returns false,
     * "french onion soup" returns true. A null name throws.
     */
    public boolean okToUpload(String name){
    	if(name.equals("Roast rib of beef") || name.equals("Cauliflower cheese soup") || name.equals("French onion soup") ||
    	   name.equals("Chocolate brownie cake") || name.equals("Mustard-stuffed chicken")){
    			return false;
    	}else{
    		return true;
    	}
    }
    
    /**
     * Builds the help entries and passes them to HelpDialog as a Parcelable extra; request 10 has
     * no branch in onActivityResult.
     */
    public void Help(){
	 	 try{
	 	 	Intent i = new Intent(this, HelpDialog.class);

	 	 	HelpActionList actions = new HelpActionList();
	 		
	 	 	actions.add(new HelpAction("Recipe Scroller", "You can swipe left or right to scroll through your recipes"));
	 	 	actions.add(new HelpAction("Edit Mode", "You can easily edit your recipes by clicking the options (top right corner) then select edit this recipe. " +
	 	 			"This will show the editing options on the recipe screen, go back to the options and click finish editing to go back to normal mode"));
	 	 	actions.add(new HelpAction("Change Category", "You can change the recipe category by pressing the current category name then selecting the category you want, e.g. Mains, Starters, Desserts"));
	 	 	actions.add(new HelpAction("Add to Shopping List", "You can add items needed for a recipe by clicking more options (top left 3 dotted button) then add items to shopping list and choose your list"));
	 	 	
	 	 	actions.add(new HelpAction("Search Recipes", "Coming Soon - Search for recipes by ingredients and name"));
	 	 	actions.add(new HelpAction("Recipes", "Here you can create recipes, you can then add recipes to the " +
	 				"meal planner or add the items needed to make the recipe directly to a shopping list, why spend time writing shopping lists anymore!"));
	 	 	actions.add(new HelpAction("Steps", "Recipes are made up of steps, you can add steps to a recipe by pressing menu and selecting add step, " +
	 				"the recipe editor will allow you to edit your recipes in more detail if needed"));

	 	 	Bundle b = new Bundle();
	    	b.putParcelable("actions", actions);
	    	i.putExtras(b);
		 	
		 	startActivityForResult(i, 10);

			overridePendingTransition(R.anim.fadein, R.anim.fadeout);

		 	}catch(Exception e){Msg(e.getMessage());}
    }
    
    /**
     * Order matters: recipes and VIEWS are reloaded before doAdapter builds the new adapter that
     * reads them, and the stored last category is the position, not the CatID.
     */
    public void selectCat(int pos){

		selectedCat = pos;
		Category c = Categories.get(pos);
		getRecipes(c.CatID);
		db.updateLastCat(pos);
		
		// A fresh adapter each time, so every page is built again for the new recipe list.
		doAdapter();
		
		// Rebuilds the action bar menu so it reflects the first recipe's mode.
		invalidateOptionsMenu();
		final ActionBar actionBar = getSupportActionBar();
			
		// selectedPage is set directly because setCurrentItem(0) may not report a page change when
		// the pager is already on page 0.
		try{
			selectedPage = 0;
			myPager.setCurrentItem(0); 
			}catch(Exception e){}
    }

    /**
     * Creates a new adapter and attaches it to the pager; it holds no data of its own and reads
     * recipes and VIEWS when it builds pages.
     */
    public void doAdapter(){
    	myAdapter = new myPagerAdapter();

        myPager = (ViewPager)findViewById(R.id.pager);
    	myPager.setAdapter(myAdapter);
    	
    }

    /**
     * Loads categories, seeding defaults when three or fewer exist, then opens the first category.
     */
    public void getCat(){
    	Categories = db.getCategories();
    	   	
    	// Starts the default recipe seeding in the background and adds the five standard
    	// categories right away, then reloads the list so it includes them.
    	if(Categories.size() <= 3){
        	new defaultRecipes().execute();
        	db.AddCategory("Starters");
        	db.AddCategory("Mains");
        	db.AddCategory("Desserts");
        	db.AddCategory("Sides");
        	db.AddCategory("Drinks and Cocktails");
        	Categories = db.getCategories();
    	}
    	
    	
    	// selectCat(0) below overwrites this value with 0 and stores 0 as the last category.
    	selectedCat = (int) db.getLastCat();
    	selectCat(0);

    }
    
    public void showSelectCat(){
    	Intent i = new Intent(this, ChooseCat.class);
		startActivityForResult(i, SELECTCAT);
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    	
      }
    
    public void addItemsToListChooser(){
    	Intent i = new Intent(this, ChooseList.class);
		startActivityForResult(i, CHOOSELISTCODE);
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);		
    }
    
    /**
     * Reloads the current recipe's items from newdb and copies each into list listid; an item-less
     * recipe still shows the "Items Added" message.
     */
    public void addItemsToList(String listname, long listid){
    	Recipe r = recipes.get(selectedPage);
		r.Items = newdb.getRecipeItems(r.RecipeID);
    	for(Item i : r.Items){
    		newdb.addListItem(listid, i, 0);
    	}
		Msg("Items Added To " + listname);
    }
    
	/**
	 * Flips the current recipe between mode 1 and 2: mode 1 becomes 2, any other value becomes 1.
	 * An empty category makes recipes.get throw, and the catch shows the same "create one first"
	 * message as the null check.
	 */
	public void changeRecipeMode(){
	 try{
		 Recipe r = recipes.get(selectedPage);
		 if(r == null){
			 Msg("No recipe to edit, create one first");
		 }else{ 
		 int mode = db.getRecipeMode(r.RecipeID);
		 
		if(mode == 1){
		db.updateRecipeMode(r.RecipeID, 2);
		}else{
		db.updateRecipeMode(r.RecipeID, 1);
		}
		// Rebuilding the pages updates the edit buttons, and rebuilding the menu swaps Edit Recipe
		// and Finish Editing.
		myAdapter.notifyDataSetChanged();
		invalidateOptionsMenu();
	}}catch(Exception e){Msg("No recipe to edit, create one first");}

		}
	
	/**
	 * Reuses the item with this name if one exists; otherwise creates it and looks it up again to
	 * get its ItemID, then links it to the recipe with the given quantity and type.
	 */
	public void addItem(String name, long recipeid, double Qty, long qtytype){
		Item item = db.checkifExists(name);
    	if(item == null){
    		db.AddItem(name, 0, 1, 1);
    		item = db.checkifExists(name);
    	}
    	db.AddRecipeItem(item.ItemID, recipeid, Qty, qtytype);
	}
	
	 /**
	  * Dispatches results from the child activities by request code; the whole body is in a try
	  * with an empty catch, so any failure here, such as missing extras, is dropped silently.
	  */
	 @Override
  	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try{
      // ChooseCat returns the chosen category position in "pos".
      if (resultCode == RESULT_OK && requestCode == SELECTCAT) {
     	int pos = data.getExtras().getInt("pos");
     	
     	selectCat(pos);

     	myAdapter.notifyDataSetChanged();
      }
      // Request 2 comes from RecipeAddItem and 3 from SimpleAddStep or EditStep; both just rebuild
      // the pages. Request 2 rebuilds on any result, as Up returns RESULT_CANCELED after adds
      // already stored.
      if (requestCode == 2) {
       	myAdapter.notifyDataSetChanged();
        }
      if (resultCode == RESULT_OK && requestCode == 3) {
        	myAdapter.notifyDataSetChanged();
         }
      // Reloads the category after QuickNewRecipe and moves to the last page of the reloaded list.
      if (resultCode == RESULT_OK && requestCode == 4) {
     	selectCat(selectedCat);
    	myAdapter.notifyDataSetChanged();
    	myPager.setCurrentItem(recipes.size() - 1);
      }
      // ChooseList returns "listid" and "listname"; every item of the current recipe is then
      // copied to that list.
      if (resultCode == RESULT_OK && requestCode == CHOOSELISTCODE) {
    	 Bundle extras = data.getExtras();
    	 
    	 long listid = extras.getLong("listid");
    	 String listname = extras.getString("listname");
    	 
    	 addItemsToList(listname, listid);
    	 
      }
      // Answer to the ingredient long-press "Add to shopping list": SELECTED still holds the row
      // pressed, and the item is looked up again in the current recipe's freshly loaded items.
      if (resultCode == RESULT_OK && requestCode == ADDTOLIST) {
     	 Long listid = data.getExtras().getLong("listid");
     	 
	 		  Recipe r = recipes.get(selectedPage);
	 		  r.Items = newdb.getRecipeItems(r.RecipeID);
	 		  // If the recipe's items changed since the long-press, SELECTED may point to a
	 		  // different row or out of range; the second case throws and is swallowed by the
	 		  // catch.
	 		  Item i = r.Items.get(SELECTED);
	     	 i.setListItemID(newdb.addListItem(listid, i, 0));
	     	Msg("Item added to " + data.getExtras().getString("listname"));
       }
      // RecipeOptions replies 1 to add items to a list, 2 to toggle edit mode, 3 to delete the
      // current recipe, and 4 to open the options menu.
      if (resultCode == RESULT_OK && requestCode == MOREOPTIONSCODE){
    	  int op = data.getExtras().getInt("reply");
    	  switch (op) {
	  	  case 1: 
		   {
			   addItemsToListChooser();
			   break;
		   }
		   case 2: {
			   changeRecipeMode();
			  break;
		   }
		   case 3: {
			   Recipe r = recipes.get(selectedPage);
           	   VIEWS--;
           	   db.deleteRecipe(r.RecipeID);
           	   selectCat(selectedCat);
           	   myAdapter.notifyDataSetChanged();
               	break;
		   }
		   case 4: {
			   openOptionsMenu();
			   break;
		   }
      }
      }
      
     }catch(Exception e){
     }
    }
   
	/**
	 * Linear scan of types: returns the name of the type with this ID, "" for a type named "None",
	 * and "" when no ID matches. With duplicate IDs the last match wins.
	 */
	public String getType(long id){
		String qtype = "";
		for(QtyType t : types){
			if(t.TypeID == id){
				if(t.Name.toString().equals("None")){
					qtype = "";
				}else{
				qtype = t.Name;
				}
			}
		}
		return qtype;
	}
	
    
    /**
     * Also sets VIEWS, so the pager's page count always matches the list just loaded.
     */
    public void getRecipes(Long catid){
          recipes = db.getRecipes(catid);
          VIEWS = recipes.size();
    }
    
    /**
     * Shows a long toast on the application context; it must be called on the UI thread, which is
     * why defaultRecipes posts its error through runOnUiThread.
     */
    public void Msg(String text){
    	Context context = getApplicationContext();
    	int duration = Toast.LENGTH_LONG;

    	Toast toast = Toast.makeText(context, text, duration);
    	toast.show();
    	}
    
	/**
	 * Adapter over RecipeStep rows that reuses convertView or inflates listitem_step, but fills in
	 * no fields from the steps.
	 */
	public class MyArrayAdapter extends ArrayAdapter<RecipeStep> {
	    
		private ArrayList<RecipeStep> steps;
	   
		 public MyArrayAdapter(Context context, int textViewResourceId,
	    		ArrayList<RecipeStep> steps) {
	    
		super(context, textViewResourceId, steps);
		this.steps = steps;
	      }
	 
	   @Override
	   public View getView(int position, View convertView, ViewGroup parent) {

	        View v = convertView;

	        if (v == null) {
	            LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            v = vi.inflate(R.layout.listitem_step, null, true);
	        }
	        
	         return v;

	        }
		}
	   
	/**
	 * Seeds the default recipes through RecipeAdder behind a progress dialog that cannot be
	 * cancelled, then reselects the stored last category so the new recipes appear.
	 */
	class defaultRecipes extends AsyncTask<Void, Item, Void>{
		
		@Override
        protected void onPreExecute() {
          dialog = new ProgressDialog(RecipeScroller.this);
          dialog.setMessage("Adding some recipes");
          dialog.setTitle("Opening Recipes for the first time");
          dialog.setCancelable(false);
          dialog.show();
      }
		@Override
		protected Void doInBackground(Void... arg0) {
			
			try{
				
				recipeHelper.addDefaultRecipes();
			}catch(final Exception e){runOnUiThread(new Runnable(){public void run(){Msg(e.getMessage());}});}
			return null;
		}
      /**
       * Runs on the UI thread after seeding, so the dialog is closed and the pager rebuilt there.
       */
      @Override
      protected void onPostExecute(Void unused) {
    	  dialog.dismiss();
    	  selectedCat = (int) db.getLastCat();
		  selectCat(selectedCat);
      }	
		
	}
	   
	/**
	 * Repeats returnRes's setup (DB, RecipeAdder, categories, quantity types, page listener)
	 * behind an indeterminate dialog that cannot be cancelled, which onPostExecute closes.
	 */
	class getRecipes extends AsyncTask<Void, Item, Void>{
		

		@Override
        protected void onPreExecute() {
          dialog = new ProgressDialog(RecipeScroller.this);
          dialog.setMessage("Getting your recipes");
          dialog.setIndeterminate(true);
          dialog.setCancelable(false);
          dialog.show();
      }
		@Override
		protected Void doInBackground(Void... arg0) {
			
			try{
		    	db = new DB(RecipeScroller.this);
		    	recipeHelper = new RecipeAdder(RecipeScroller.this);
		       	
		        getCat();
		        
		    	types = db.getQTypes();
		    	
		    	pageChanged pageChanged1 = new pageChanged();
		        myPager.setOnPageChangeListener(pageChanged1);
		        myPager.setCurrentItem(selectedPage);

			}catch(Exception e){Msg(e.getMessage());}
			
			return null;
		}
      @Override
      protected void onPostExecute(Void unused) {
    	  dialog.dismiss();
		
      }	
		
	}
	    
    /**
     * Startup work run from onCreate: opens the DB, loads categories and the first category's
     * pages, loads quantity types, and attaches the page listener that keeps selectedPage current.
     */
    private Runnable returnRes = new Runnable() {
        
        public void run() {
        	
           db = new DB(cxt);
          
           recipeHelper = new RecipeAdder(cxt);

           getCat();
           
           types = db.getQTypes();
           
       	pageChanged pageChanged1 = new pageChanged();
        myPager.setOnPageChangeListener(pageChanged1);
        myPager.setCurrentItem(selectedPage);
        
        }
    };
    
  	/**
  	 * Row index of the last long-pressed ingredient, read later by the Remove choice and by the
  	 * ADDTOLIST result.
  	 */
  	public int SELECTED;

    /**
     * Builds each page straight from the database when the pager asks for it; pages are keyed by
     * their own root View.
     */
    private class myPagerAdapter extends PagerAdapter{

    	
    	
        /**
         * Reads the shared VIEWS, so it only matches recipes after getRecipes has run.
         */
        @Override
        public int getCount() {         
               return VIEWS;
         }
        
        /**
         * Builds one recipe page: ingredients, numbered steps, then a rating bar, all added to the
         * pager collection.
         */
        @Override
        public Object instantiateItem(View collection, final int position) {
        	
            try{    
            	
            	final Recipe r = recipes.get(position);
        		// A mode of 0 means the recipe has no stored mode yet; one is added and the page
        		// is built as mode 1.
        		int mode = db.getRecipeMode(r.RecipeID);
        		if(mode == 0){
        			db.AddRecipeMode(r.RecipeID);
        			mode = 1;
        		}
        		
        		// Items and steps are reloaded on every build, which is how notifyDataSetChanged
        		// shows database edits.
        		r.Items = newdb.getRecipeItems(r.RecipeID);
        		r.Steps = db.getRecipeSteps(r.RecipeID);
        		
        		LayoutInflater inflater = (LayoutInflater) cxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        		View view = inflater.inflate(R.layout.recipes_recipeviewer, null, true);
        		
            	fonthelper.setHeader(view);

            	//INGREDIENTS
            	ListView lv = (ListView) view.findViewById(R.id.itemlistview); 

            	// The quantity types let the item rows show their type names.
            	Recipe_ItemAdapter adapter = new Recipe_ItemAdapter(RecipeScroller.this.cxt, R.layout.recipes_recipelistitem, (ArrayList<Item>) r.Items, types);
                lv.setAdapter(adapter);
                
                // Long-pressing an ingredient offers Remove, which deletes it at once, or Add to
                // shopping list, which opens ChooseList and finishes in onActivityResult.
                lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    public boolean onItemLongClick(AdapterView<?> adapter, View view, int pos, long id) {
                    	
                		CharSequence[] items = {"Remove", "Add to shopping list"};
                		// Kept in a field because the dialog choice and the ChooseList result
                		// arrive after this callback has returned.
                		SELECTED = pos;
                    	
                    	AlertDialog.Builder builder = new AlertDialog.Builder(cxt);
                        builder.setTitle("Item Options");
                        builder.setItems(items, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                       
                            	switch(item){
                            	 case 0:
                            		{	
                            			// Uses the position this page was built for and reloads
                            			// its items, so the removed item is the one the fresh list
                            			// has at SELECTED.
                            			Recipe r = recipes.get(position);
                            			r.Items = newdb.getRecipeItems(r.RecipeID);
                            			Item i = r.Items.get(SELECTED);
                            			newdb.removeRecipeItem(i);
                    					
                            			// Rebuilds all pages, so the removed row disappears.
                            			myAdapter.notifyDataSetChanged();
                    					break;
                            		}
                            		
                            	case 1: {
                            			Intent in = new Intent(cxt, ChooseList.class);
                            			startActivityForResult(in, ADDTOLIST);
                            			
                            		 	break;
                            		}
                            	}
                            	
                              }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                        
                        return true;
                       
                    }
                });
                
                // size the list to its full content height
                int totalHeight = 0;
                
                // Each row is measured with an unspecified size; for example three rows of 50 px
                // with a 1 px divider give 150, plus 7, plus 2 for the dividers, so 159. With no
                // rows the height is 7 minus one divider height.
                for (int i = 0; i < adapter.getCount(); i++) {
                    View listItem = adapter.getView(i, null, lv);
                    listItem.measure(0, 0);
                    totalHeight += listItem.getMeasuredHeight();
                }

                ViewGroup.LayoutParams params = lv.getLayoutParams();
            	totalHeight += 7;
                params.height = totalHeight + (lv.getDividerHeight() * (adapter.getCount() - 1));
                lv.setLayoutParams(params);
            	
            	TextView title = (TextView) view.findViewById(R.id.tvRecipeName);
            	
            	// Recipe name in the bold condensed font at size 35.
            	fonthelper.setBoldCon(title, 35, r.Name);

   	 			Button btnAdd = (Button) view.findViewById(R.id.btnAddItem);

               // Opens RecipeAddItem for this recipe under request 2.
               btnAdd.setOnClickListener(new View.OnClickListener() {
   	            
   	            public void onClick(View v) {
	        		clickAddItem(this, this, position, null, r);
   	         		}

   	         });             
   	                   
            	//STEPS
            	int count = 1;
            	LinearLayout stepLayout = (LinearLayout) view.findViewById(R.id.stepLayout);
            	
            	// Steps are numbered from 1 in the order db.getRecipeSteps returns them.
            	for(final RecipeStep s : r.Steps){
            		View step = inflater.inflate(R.layout.listitem_step, null, true);
                
                	TextView stepNumber = (TextView) step.findViewById(R.id.list_item_header);
                	stepNumber.setText("Step " + count);
                	fonthelper.setAltText(stepNumber, 19);
                	
                	TextView stepText = (TextView) step.findViewById(R.id.tvStepText);
                	stepText.setText(s.Instructions);
                	fonthelper.setText(stepText, 17);
                	
                	
                	fonthelper.setHeader(step);
                	
                	ImageButton btnEdit = (ImageButton) step.findViewById(R.id.btnEditStep);
                        // Mode 1 hides the step edit button and the add-item button; any other
                        // mode shows both.
                        if(mode == 1){
                        	btnEdit.setVisibility(View.GONE);
                        	btnAdd.setVisibility(View.GONE);
                        }else{
                        	btnEdit.setVisibility(View.VISIBLE);
                        	btnAdd.setVisibility(View.VISIBLE);
                        }
	                     
                        // Opens EditStep with this step's ID and text under request 3, which
                        // rebuilds the pages on RESULT_OK.
                        btnEdit.setOnClickListener(new View.OnClickListener() {

		               	   	            public void onClick(View v) {
		               	    	    		clickEditStep(this, this, position, null, s, r);
		               	               }

                        	});

                stepLayout.addView(step);
				count++;
            	}

                // The rating bar goes at the end of the step layout, after the last step.
                View ratingLayout = inflater.inflate(R.layout.recipes_rating, null, true);

                
                RatingBar myRating = (RatingBar) ratingLayout.findViewById(R.id.myRating);
                myRating.setRating((float) r.Rating);
                
                fonthelper.setHeader(ratingLayout);
            	
                // Each change is saved to the database and mirrored in the Recipe object, so a
                // later rebuild shows the same value.
                myRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() { 
                    public void onRatingChanged(RatingBar ratingBar, float rating, 
                            boolean fromUser) {
                        db.updateRecipeRating(r.RecipeID, rating);
                        r.Rating = rating;
                    }
                });
                

                stepLayout.addView(ratingLayout);
                
             ((ViewPager) collection).addView(view,0);

             // The root View is also the key that isViewFromObject and destroyItem receive; when
             // building fails, a toast is shown and null is returned instead.
             return view;
            }catch(Exception e){ Msg(e.getMessage().toString());}
            
            return null;
          
        }

       
        /**
         * Only r and s are used: the recipe ID, step ID and step text go to EditStep.
         */
        protected void clickEditStep(View.OnClickListener l,
        		View.OnClickListener otherListener, int position, Object layoutContext, RecipeStep s, Recipe r) {
        	Intent i = new Intent(cxt, EditStep.class);
        	i.putExtra("recipeid", r.RecipeID);
        	i.putExtra("stepInfo", s.Instructions);
        	i.putExtra("stepid", s.StepID);
        	
	    	startActivityForResult(i, 3);
			overridePendingTransition(R.anim.fadein, R.anim.fadeout);		
			
		}
        
        /**
         * Only r is used: its ID goes to RecipeAddItem, answered under request 2.
         */
        protected void clickAddItem(android.view.View.OnClickListener l,
        		android.view.View.OnClickListener otherListener, int position,
        		 Object layoutContext, Recipe r) {
        	
        	Intent i = new Intent(cxt, RecipeAddItem.class);
        	i.putExtra("recipeid", r.RecipeID);
        	
	    	startActivityForResult(i, 2);
			overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		}

		/**
		 * Removes the page View that instantiateItem added.
		 */
		@Override
		public void destroyItem(View collection, int position, Object view) {
           ((ViewPager) collection).removeView((View) view);
        
        }
        
        /**
         * Works because instantiateItem returns the page View itself as its key.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
           return view == object;        
        }
	    
	    @Override
	    public void finishUpdate(View container) {}
	   
	    @Override
	    public void restoreState(Parcelable state, ClassLoader loader) {}    
	    
	    /**
	     * Returns null, so the pager keeps no adapter state across restores.
	     */
	    @Override
	    public Parcelable saveState() {       
	        return null;    
	    }
	    @Override
	    public void startUpdate(View container) {}
	    
	    /**
	     * POSITION_NONE makes every notifyDataSetChanged destroy and rebuild all pages, so each
	     * page rereads its recipe's data and mode.
	     */
	    @Override
	    public int getItemPosition(Object object) {
	        return POSITION_NONE;
	    }
	    
	    
	    
    }
    
    /**
     * Keeps selectedPage, the subtitle and the menu in step with the page on screen.
     */
    public class pageChanged implements ViewPager.OnPageChangeListener { 	   
    	
       public void onPageScrollStateChanged(int arg0) {}     

	   public void onPageScrolled(int arg0, float arg1, int arg2) {}    
	   // When changing pages, reset the action bar actions since they are dependent
	   // on which page is currently active.
	   public void onPageSelected(int pos) {
 		  // This index is what getRecipe, doPopup, changeRecipeMode and the result handlers read
 		  // to find the current recipe.
 		  selectedPage = pos;
 		  Recipe r = recipes.get(selectedPage);
 		  final ActionBar actionBar = getSupportActionBar();
 		  actionBar.setSubtitle(r.Name);
 		  	invalidateOptionsMenu(); }
    }
    

}
