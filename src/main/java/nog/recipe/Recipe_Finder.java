/*
 * Shows recipe categories from the database in a spinner and, whenever a category is chosen, has
 * Recipe_Helper fill the recipe list with that category's recipes. The activity applies its theme
 * and layout first, then builds the helper and database, and finally wires the spinner.
 */
package nog.recipe;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;

import nog.general.ThemeChooser;
import nog.myFood.Category;
import nog.myFood.DB;
import nog.myFood.R;

public class Recipe_Finder extends FragmentActivity {

	Context mContext;
	DB db;
	String TAG = "Recipe_Finder";
	Recipe_Helper helper;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		new ThemeChooser(this);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.recipe_finder_online);

		// The helper must exist before getCat, because the spinner listener calls it.
		helper = new Recipe_Helper(this);
		mContext = this;
		db = new DB(this);
		getCat();

	}

	// Fills the category spinner and loads the recipes of the selected category
	public void getCat() {

		final DB db = new DB(mContext);
		final ArrayList<Category> Category1 = db.getCategories();

		// add Category list
		final Spinner dropCat = (Spinner) findViewById(R.id.dropCat);
		final ArrayAdapter<CharSequence> m_adapterForSpinner = new ArrayAdapter<CharSequence>(this,android.R.layout.simple_spinner_item);
		dropCat.setAdapter(m_adapterForSpinner);
		// Names are added in the same order as the list, so a spinner position indexes Category1
		// directly.
		for (Category c : Category1)
			m_adapterForSpinner.add(c.Name.toString());

		m_adapterForSpinner.notifyDataSetChanged();
		dropCat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parentView,View selectedItemView, int position, long id) {
				Category c = Category1.get(position);
				ListView list = (ListView) findViewById(R.id.RecipeList);
				// Each selection reloads the same ListView with the recipes for the chosen
				// category id.
				helper.getRecipes(c.CatID, list);
			}

			public void onNothingSelected(AdapterView<?> parentView) {
			}

		});
	}

}
