/*
 * Shows recipes from the server for a category picked in a spinner. onCreate fills the spinner
 * from the local DB categories through getCat and creates the Recipe_Helper that shows progress.
 * Selecting a category calls getRecipes with that category's CatID. A background task then queries
 * the server and keeps the reply in the recipes field, and onPostExecute turns each recipe into a
 * list row, or clears the list when nothing came back.
 */
package nog.myFood.Online;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.web.bindery.requestfactory.shared.Receiver;
import com.google.web.bindery.requestfactory.shared.ServerFailure;
import com.dalrator.client.MyRequestFactory;
import com.dalrator.shared.RecipeProxy;
import com.dalrator.shared.RecipeRequest;

import java.util.ArrayList;
import java.util.List;

import nog.general.ThemeChooser;
import nog.myFood.Category;
import nog.myFood.DB;
import nog.myFood.FoodOnline;
import nog.myFood.R;
import nog.myFood.Util;
import nog.recipe.Recipe_Helper;
import nog.recipe.Recipe_ListItem;
import nog.recipe.Recipe_ListItem_Adapter;

public class RecipesOnline extends FoodOnline {

	private static final String TAG = "RecipesOnline";
	/**
	 * Set at construction to this activity and used for the request factory, the adapters and the
	 * toasts.
	 */
	private Context mContext = this;
	public List<RecipeProxy> recipes;
	ProgressDialog prcGetRecipes;
	Recipe_Helper helper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		new ThemeChooser(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recipe_finder_online);
		getCat();
		// helper is assigned after getCat, and getRecipes calls helper.startProgress, so no
		// spinner selection may reach getRecipes before this line.
		helper = new Recipe_Helper(this);
	}

	public void getRecipes(final Long  category) {
		helper.startProgress();
		new AsyncTask<Void, Void, List<RecipeProxy>>() {
			private String message;

			@Override
			protected List<RecipeProxy> doInBackground(Void... arg0) {
				MyRequestFactory requestFactory = Util.getRequestFactory(
						mContext, MyRequestFactory.class);
				RecipeRequest request = requestFactory.recipeRequest();
				Log.i(TAG, "Sending request to server");
				recipes = null; // a failed request returns null, not the previous category's recipes
				request.queryRecipesByCat(category).fire(
						new Receiver<List<RecipeProxy>>() {

							@Override
							public void onFailure(ServerFailure error) {
								message = "Failure: " + error.getMessage();
								Log.i(TAG, error.getMessage());
							}

							@Override
							public void onSuccess(List<RecipeProxy> response) {
								recipes = response;
								Log.i(TAG,
										"Success Getting Response"
										);
							}
						});
				// Returns the recipes field: the success callback's list, or null when the request
				// failed.
				return recipes;

			}

			@Override
			protected void onPostExecute(List<RecipeProxy> recipes) {

				Recipe_ListItem rliRecipe;
				ArrayList<Recipe_ListItem> recipe = new ArrayList<Recipe_ListItem>();
				// Fill the titles to the list
				if (recipes != null) {
					for (RecipeProxy r : recipes) {
						// Each row takes the recipe's name and description plus the constant 1.
						rliRecipe = new Recipe_ListItem(r.getName(),
								r.getDesc(), 1);
						recipe.add(rliRecipe);
					}
					// Progress stops before the adapter is built, on this path and on the null
					// path below.
					helper.stopProgress();
					Recipe_ListItem_Adapter recipelist = new Recipe_ListItem_Adapter(
							mContext, R.layout.recipe_listitem, recipe);
					ListView list = (ListView) findViewById(R.id.RecipeList);

					// Without a RecipeList view in the layout, the rows are built but only a log
					// line records it.
					if (list != null) {
						list.setAdapter(recipelist);
					} else
						Log.i(TAG, "No List Adapter");
				} else {
					// No recipes came back: stop the progress and show none.
					helper.stopProgress();
					((ListView) findViewById(R.id.RecipeList)).setAdapter(null);
					Log.i(TAG, "Recipes Null");
				}
			}

		}.execute();
	}

	

	@Override
	public void Msg(String text) {
		Context context = mContext;
		CharSequence msg = text;
		int duration = Toast.LENGTH_LONG;

		Toast toast = Toast.makeText(context, msg, duration);
		toast.show();
	}

	

	/**
	 * Adds category names to the spinner in the same order as the categories list, so a spinner
	 * position indexes that list directly.
	 */
	public void getCat() {
		
		DB db = new DB(mContext);
		final ArrayList<Category> categories = db.getCategories();
		
		Spinner dropCat = (Spinner) findViewById(R.id.dropCat);
		ArrayAdapter<CharSequence> m_adapterForSpinner;

		m_adapterForSpinner = new ArrayAdapter<CharSequence>(this,
				android.R.layout.simple_spinner_item);

		dropCat.setAdapter(m_adapterForSpinner);
		
		

		for (Category c : categories) {

			m_adapterForSpinner.add(c.Name.toString());

		}
		m_adapterForSpinner.notifyDataSetChanged();
			
			dropCat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parentView,
						View selectedItemView, int position, long id) {
					// For example, choosing the third entry loads categories.get(2) and requests
					// recipes for its CatID.
					Category c = categories.get(position);

			
					getRecipes(c.CatID);


				}

				@Override
				public void onNothingSelected(AdapterView<?> parentView) {
				}

			});

		

	}
	

}
