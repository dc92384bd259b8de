/*
 * Lets the user pick a recipe for a planner day. Categories fill a spinner, and choosing one loads
 * that category's recipes into the list. Tapping a recipe saves it as a meal for the day from the
 * "day" extra, then finishes with RESULT_OK. Category and Recipes must stay in the same order as
 * the spinner and list rows, because clicks are resolved by position.
 */
package planner;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;

import nog.general.ThemeChooser;
import nog.myFood.Category;
import nog.myFood.DB;
import nog.myFood.R;
import nog.myFood.Recipe;

public class RecipeFinder extends SherlockListActivity {
	/**
	 * Day id from the launching intent; the intent must carry extras or getExtras() returns null.
	 */
	int dayid;
	public Context context;
	private DB db;

	private ArrayAdapter<CharSequence> m_adapterForSpinner;
	public Spinner dropCat;
	public ArrayList<Category> Category;
	public ArrayList<Recipe> Recipes;

	public void onCreate(Bundle savedInstanceState) {
		ThemeChooser t = new ThemeChooser(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recipe_finder);
		dayid = this.getIntent().getExtras().getInt("day");
		this.db = new DB(this);
		this.context = this;
		// Must follow setContentView and creating db, because getCat looks up the spinner and
		// queries the database.
		this.getCat();
		
		// Get ActionBar
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("Find Recipe");
	    actionBar.setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// app icon in action bar clicked; goto parent activity.
			super.onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	public void onListItemClick(ListView l, View v, int position, long id) {
		// listview clicked, grab recipe item
        Recipe r = this.Recipes.get(position);
        db.addPlannerMeal(this.dayid,r.RecipeID);
        
        Intent intent = new Intent();  
        // RESULT_OK tells the caller a meal was added.
        setResult(RESULT_OK, intent);  
        finish(); 
        // Runs after finish() to replace the closing transition with the fadeout animation.
        this.overridePendingTransition(R.anim.fadeout,R.anim.fadeout); 
        
	}

	public void getCat() {
		this.Category = db.getCategories();

		// spinner
		this.dropCat = (Spinner) findViewById(R.id.dropCat);

		// populate Drop down list for Categorys
		this.m_adapterForSpinner = new ArrayAdapter<CharSequence>(this,
				android.R.layout.simple_spinner_item);
		this.dropCat.setAdapter(this.m_adapterForSpinner);

		// Names are added in Category order, so a spinner position maps straight to
		// Category.get(position).
		for (Category c : this.Category) {
			this.m_adapterForSpinner.add(c.Name.toString());
		}
		this.m_adapterForSpinner.notifyDataSetChanged();

		// what happens when item in dropdown is clicked
		this.dropCat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				Category c = RecipeFinder.this.Category.get(position);
			    // find recipes for this cat type
			    RecipeFinder.this.Recipes = db.getRecipes(c.CatID);
			    ArrayList<Planner_Item> items = new ArrayList<Planner_Item>();
				for (Recipe r : RecipeFinder.this.Recipes) {	
					Planner_Item item = new Planner_Item(r.Name);
					items.add(item);
				}
				 
				// A new adapter is built for every selection and replaces the previous list
				// contents.
				PlannerAdapter adapter = new PlannerAdapter(
						RecipeFinder.this.context, R.layout.mealplanner_recipelistitem, items);
				setListAdapter(adapter);
			    
			}

			public void onNothingSelected(AdapterView<?> parentView) {

			}
		});

	}

	public void Msg(String msg) {
		// Uses the application context and a long duration for the toast.
		Context context = getApplicationContext();
		CharSequence text = msg;
		int duration = Toast.LENGTH_LONG;
		Toast toast = Toast.makeText(context, text, duration);
		toast.show();
	}
}
