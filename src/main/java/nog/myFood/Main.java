/*
 * Home screen activity whose three image buttons open the shopping lists, recipes and seven-day
 * planner screens. An optional row reopens the last shopping list, whose ID is stored under
 * lastlist in the default shared preferences. onCreate applies the theme, opens the
 * DatabaseHandler shared statically by every instance and shows that row. onResume re-reads
 * preferences to pick the background and refreshes the row. The overflow menu leads to help,
 * settings, feedback and VersionHelper messages, and help content is passed to HelpDialog as a
 * parcelable list.
 */
package nog.myFood;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;

import junit.framework.Test;

import nog.Shopping.ListChoose;
import nog.Shopping.ShoppingList;
import nog.Shopping.ShoppingList_NoTab;
import nog.Shopping.ShoppingList_TabView;
import nog.general.DatabaseHandler;
import nog.general.ThemeChooser;
import nog.general.VersionHelper;
import nog.recipe.RecipeScroller;

import planner.Planner_7Day;

public class Main extends FoodOnline implements View.OnClickListener {
	public Drawable lists;
	public Drawable planner;
	public Drawable recipes;
	ShoppingList list;
	ThemeChooser ThemeChooser;
	/**
	 * Static, so the handler created in any instance's onCreate replaces it for all instances.
	 */
	private static DatabaseHandler db;
	View c;
	public Drawable background;
	/**
	 * Activity context captured for use inside the anonymous listeners.
	 */
	Context cxt=this;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		ThemeChooser=new ThemeChooser(this);
		ImageButton btnShoppingLists,btnRec,btnMeal;
	try{
		// The theme is set before super.onCreate and setContentView so the inflated layout uses
		// it.
		setTheme(R.style.Theme_myFoodSuperLight);
		db=new DatabaseHandler(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		System.gc();
		Runtime.getRuntime().gc();
		
		// Assigns the prefs field inherited from FoodOnline.
		prefs = PreferenceManager.getDefaultSharedPreferences(cxt);
		// Must run after setContentView, because it looks up the last-list row in the inflated
		// layout, and after db is created, because it reads the list from it.
		doLastList();

		System.gc();
		Runtime.getRuntime().gc();
		
		c=getWindow().getDecorView().findViewById(android.R.id.content);

		btnShoppingLists = (ImageButton) findViewById(R.id.btnLists);
		btnShoppingLists.setOnClickListener(this);

		btnRec = (ImageButton) findViewById(R.id.btnRecipes);
		btnRec.setOnClickListener(this);

		btnMeal = (ImageButton) findViewById(R.id.btnMealPlanner);
		btnMeal.setOnClickListener(this);
		
	}
	catch(Exception e){
		// A setup failure is logged and toasted, and the early return skips the button image setup
		// below.
		Log.e("Page load error", e.toString());
		e.printStackTrace();
		 Msg(e.toString());
		return;
	}
	
	try{
		// Button images are loaded in a separate step, and any exception thrown here is ignored.
		lists=getApplicationContext().getResources().getDrawable(R.drawable.menu_shopping);
		planner=getApplicationContext().getResources().getDrawable(R.drawable.menu_planner);
		recipes=getApplicationContext().getResources().getDrawable(R.drawable.menu_recipes);
		
		btnShoppingLists.setBackgroundDrawable(lists);
		btnRec.setBackgroundDrawable(recipes);
		btnMeal.setBackgroundDrawable(planner);
		
	}catch(Exception e){}

	}
	
	/**
	 * "quicklastlist" defaults to true. A "lastlist" value of 0 means no list has been opened, so
	 * the row is hidden. Any exception, such as a deleted list, hides it too.
	 */
	public void doLastList(){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		boolean show=prefs.getBoolean("quicklastlist", true);

		 View lastListView=findViewById(R.id.layoutLastList);
		 
		 try{
			 if (lastListView!=null){
			 if (show){
					long lastList = prefs.getLong("lastlist", 0);
					if (lastList>0){
						list=db.getList(lastList);
						TextView lastListText=(TextView) findViewById(R.id.tvLastList);
						lastListText.setText(list.Name);
						lastListView.setVisibility(View.VISIBLE);
						// The listener reads the list field at click time, so it opens whichever
						// list the latest doLastList call loaded.
						lastListView.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								openList(list);	
							}
						});
					}
					else{
						lastListView.setVisibility(View.GONE);
					}
					
				}
			else{
					lastListView.setVisibility(View.GONE);
				}

			 }
		 }
		 catch(Exception e){
			 lastListView.setVisibility(View.GONE);
		 }
	}
	
	public void openList(ShoppingList list){
		Intent i;
		// Type 0 opens the untabbed list screen, and any other type opens the tabbed one.
		if (list.Type==0){
			i=new Intent(this,ShoppingList_NoTab.class);
		}
		else{
			i=new Intent(this,ShoppingList_TabView.class);
		}
		// The selected list is handed over twice, through the static ListChoose.selectedList and
		// as the listid extra.
		ListChoose.selectedList = list;
		i.putExtra("listid", list.ListID);
		startActivity(i);
	}
	
	@Override
	public void onResume()
	{
	    super.onResume();

        ActionBar actionBar = getSupportActionBar();
        // homescreenback defaults to false. When it is false and a content layout is found, the
        // built-in image becomes the background; otherwise ThemeChooser styles the action bar
        // instead.
        boolean apply=PreferenceManager.getDefaultSharedPreferences(this).getBoolean("homescreenback", false);
	    background=getApplicationContext().getResources().getDrawable(R.drawable.grass_sky);	  
	    
	    
	    LinearLayout  back=(LinearLayout) findViewById(R.id.content);
	    if((back!=null) && (apply==false)){
	    	back.setBackgroundDrawable(background);
	    }	
	    else{
	    	ThemeChooser.setBackgroud(actionBar);
	    }
	    // Refreshes the last-list row on each resume, so a list opened or changed elsewhere shows
	    // up.
	    doLastList();
	}
	
	public void doBack(){
		
		
	}
	
	public void setBack(){
		Bitmap bitmapOrg = BitmapFactory.decodeResource(getResources(),
		R.drawable.grass_sky);


		int width = bitmapOrg.getWidth();
		int height= bitmapOrg.getHeight();
		int newWidth=200;
		int newHeight=200;
		// The scale factors stretch the bitmap to exactly 200 by 200 without keeping its aspect
		// ratio; an 800 by 400 source, for example, gets factors 0.25 and 0.5.
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight=((float) newHeight) / height;

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		// createBitmap applies the scale matrix with filtering, giving the 200 by 200 result.
		Bitmap resizedBitmap=Bitmap.createBitmap(bitmapOrg, 0, 0, width,height, matrix, true);	

		BitmapDrawable bmd = new BitmapDrawable(resizedBitmap);

		
	    LinearLayout  back=(LinearLayout) findViewById(R.id.content);
	    if(back!=null){
	    	back.setBackgroundDrawable(bmd);
	    }
	}
	
	public void openTestPage(){
		Intent testIntent=new Intent(this,Test.class);
		startActivity(testIntent);
	}
		
	/**
	 * Every item uses SHOW_AS_ACTION_NEVER, so all stay in the overflow menu. Each handler
	 * returns false, so the event is not consumed.
	 */
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {

		
		menu.add("Help").setTitleCondensed("Help").setOnMenuItemClickListener(new com.actionbarsherlock.view.MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(com.actionbarsherlock.view.MenuItem item) {
				Help();
				
				return false;
			}
		}).setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_NEVER);
		
		menu.add("Settings").setTitleCondensed("Settings").setOnMenuItemClickListener(new com.actionbarsherlock.view.MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(com.actionbarsherlock.view.MenuItem item) {
				Intent i = new Intent(cxt, Preferences.class);
				// Opens the settings screen; the homescreenback and quicklastlist values it holds
				// are read again by onResume when this screen returns.
				startActivityForResult(i, 11);
				return false;
			}
		}).setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_NEVER);
		
		menu.add("Feedback").setTitleCondensed("Feedback").setOnMenuItemClickListener(new com.actionbarsherlock.view.MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(com.actionbarsherlock.view.MenuItem item) {
				Intent feedbackIntent=new Intent(cxt,Feedback.class);
				startActivity(feedbackIntent);	
				return false;
			}
		}).setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_NEVER);

		menu.add("What's Happening").setTitleCondensed("What's Happening").setOnMenuItemClickListener(new com.actionbarsherlock.view.MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(com.actionbarsherlock.view.MenuItem item) {
				
				VersionHelper vh=new VersionHelper(cxt);
				vh.doMessages();
				return false;
			}
		}).setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_NEVER);
		
		
		return true;
	}
	


	
/**
 * Shows four fixed help entries in HelpDialog, passed as one parcelable list under the key actions
 * with request code 10; any failure is shown as a toast.
 */
public void Help(){
	try {
		
		
		Intent i = new Intent(this,HelpDialog.class);
		HelpActionList actions=new HelpActionList();
		actions.add(new HelpAction("Welcome","Welcome to myFood . All features are now available, myFood is still far from finished and has alot more to offer!"));
		actions.add(new HelpAction("Tweet","myFood has just joined Twitter, need help? just Tweet! @myFoodApp"));
		actions.add(new HelpAction("Suggestions","Suggestions are great! if you have any suggestions please send them using the Send Feedback feature on the menu"));
		actions.add(new HelpAction("Help","A help menu like this one can be found on each page of the app"));
		Bundle b=new Bundle();
		b.putParcelable("actions", actions);
		i.putExtras(b);
		startActivityForResult(i,10);
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		
	} catch (Exception e) {
		Msg(e.getMessage());
	}
	
}

/**
 * Same hand-off as Help, but with a single entry supplied by the caller and no exception handling.
 */
public void singleHelp(String title,String text)
{
	Intent i = new Intent(this,HelpDialog.class);
	HelpActionList actions=new HelpActionList();
	actions.add(new HelpAction(title,text));
	Bundle b=new Bundle();
	b.putParcelable("actions", actions);
	i.putExtras(b);
	startActivityForResult(i,10);
	overridePendingTransition(R.anim.fadein, R.anim.fadeout);
}

@Override
public void onClick(View v) {
	try{
		// Dispatches on the clicked view's ID and ignores IDs not listed. Any exception thrown
		// while starting a screen is logged and toasted.
		switch (v.getId()) {

			case R.id.btnOptions:		
				openOptionsMenu();
				break;
			case R.id.btnLists:
				
				Intent shoppinglists=new Intent(this,ListChoose.class);
				startActivity(shoppinglists);	
				break;
			case R.id.btnRecipes:
				
				Intent recipes=new Intent(this,RecipeScroller.class);
				startActivity(recipes);	
				break;
			
			case R.id.btnMealPlanner:
				
				Intent mealplanner=new Intent(this,Planner_7Day.class);
				startActivity(mealplanner);	
				break;
			
		}
	}
	catch(Exception e){
		Log.e("Page load error", e.toString());
		e.printStackTrace();
		 Msg(e.toString());
	}
	
}

	/**
	 * Overrides FoodOnline's Msg with a long toast built on the application context.
	 */
	@Override
	public void Msg(String text) {
		Context context = getApplicationContext();
		int duration = Toast.LENGTH_LONG;

		Toast toast = Toast.makeText(context, text, duration);
		toast.show();
		
	}

}
