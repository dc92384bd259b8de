/*
 * Screen for choosing or creating a meal and attaching it to the planner day passed in the "day"
 * extra. Stored meal names fill an autocomplete box, and each edit of the name looks for an exact
 * match, which sets the shared exists flag and mealid and loads or clears the four nutrition
 * fields. Done then creates the meal or updates its nutrition, links mealid to the day, and
 * finishes with RESULT_OK.
 */
package planner;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;

import nog.general.ThemeChooser;
import nog.myFood.DB;
import nog.myFood.R;
import nog.recipe.NutInfo;

public class New_Meal extends SherlockActivity
{
	int day;
	EditText pro, cal, fat, carbs;
	ToggleButton edit;
	TableLayout NutTable;
	AutoCompleteTextView txtMealName;
	private static DB db;
	ArrayList<Meal> items;
	private ArrayAdapter<CharSequence> autoAd;
	ThemeChooser ThemeChooser;
	/**
	 * Id of the matched or newly created meal, set by mealExist or addNewMeal and read when the
	 * meal is linked to the day.
	 */
	long mealid;
	/**
	 * True only while the typed name exactly matches a known meal; picks addNewMeal or updateMeal
	 * on Done.
	 */
	boolean exists;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		ThemeChooser = new ThemeChooser(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meals_newmeal);
		try
		{
			// getExtras() must be non-null and hold "day"; otherwise the exception is toasted and
			// the rest of setup is skipped.
			day = getIntent().getExtras().getInt("day");
			db = new DB(this);
			// Needs db to exist first, since it loads the meal list from it.
			doAutoComplete();
			handlers();
			exists = false;
			ActionBar actionBar = getSupportActionBar();
			actionBar.setTitle("Find Meal");
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		catch (Exception e)
		{
			Msg(e.getMessage());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		boolean isLight = ThemeChooser.isLight();	
		menu.add("Done")
		.setIcon(isLight ? R.drawable.ic_cab_done_holo_light : R.drawable.ic_cab_done_holo_dark)
		.setTitleCondensed("Add Meal")
		.setOnMenuItemClickListener(
				new MenuItem.OnMenuItemClickListener()
				{
					public boolean onMenuItemClick(final MenuItem item)
					{
						final Intent intent = new Intent();
						// If the name was never edited, exists is still false, so a meal with the
						// current, possibly empty, name is created.
						if (!exists)
						{
							addNewMeal();
						}
						else
						{
							updateMeal();
						}
						// Both branches catch their own exceptions, so this always runs with
						// whatever mealid was last set.
						db.addPlannerMeal_noRecipe(day, mealid);
						setResult(RESULT_OK, intent);
						finish();
						return false;
					}
				}).setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_ALWAYS | com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean Handled = false;
		switch (item.getItemId())
		{
		case android.R.id.home:
			// This is called when the Home (Up) button is pressed
			// in the action bar.
			super.onBackPressed();
			Handled = true;
			break;
		default:
			Handled = super.onOptionsItemSelected(item);
		}
		return Handled;
	}

	public void doAutoComplete()
	{
		autoAd = new ArrayAdapter<CharSequence>(this, R.layout.auto_complete_item);
		txtMealName = (AutoCompleteTextView) findViewById(R.id.tbMealName);
		txtMealName.setAdapter(autoAd);
		getAllItems();
		txtMealName.addTextChangedListener(new TextWatcher()
		{
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			public void afterTextChanged(Editable s)
			{
				try
				{
					// An exact, case-sensitive match loads that meal's stored nutrition; any other
					// text empties the four fields.
					if (mealExist(txtMealName.getText().toString()))
					{
						showInfo(db.getNutInfo(mealid, 2));
					}
					else
					{
						carbs.setText("");
						pro.setText("");
						fat.setText("");
						cal.setText("");
					}
				}
				catch(Exception e)
				{
					Msg(e.getMessage());
				}
			}
		});
	}

	public void showInfo(NutInfo info)
	{
		if(info!=null)
		{
			carbs.setText(con(info.Carbs));
			pro.setText(con(info.Protein));
			fat.setText(con(info.Fat));
			cal.setText(con(info.Calories));
		}	
		else
		{
			carbs.setText(con(0));
			pro.setText(con(0));
			fat.setText(con(0));
			cal.setText(con(0));
		}
	}
	public String con(int value)
	{
		return Integer.toString(value);
	}

	/**
	 * Linear scan of the cached list; the first equal name wins, so with duplicate names the
	 * earliest meal's id is used. On a miss exists is reset but mealid keeps its old value.
	 */
	public boolean mealExist(String mealname)
	{
		boolean result = false;
		exists = false;
		for (int i = 0; i < items.size(); i++)
		{
			if (items.get(i).Name.toString().equals(mealname))
			{
				mealid = items.get(i).mealID;
				result = true;
				exists = true;
				break;
			}
		}
		return result;
	}

	public void addNewMeal()
	{
		try
		{
			mealid = db.AddMeal(txtMealName.getText().toString());
			int cal = getInt(this.cal);
			int pro = getInt(this.pro);
			int fat = getInt(this.fat);
			int carb = getInt(carbs);
			db.addNut(mealid, 2, cal, fat, pro, carb);
		}
		catch (Exception e)
		{
			Msg(e.getMessage());
		}
	}

	public int getInt(EditText tv)
	{
		int result = 0;
		// An empty field counts as 0; non-numeric text makes parseInt throw, which the callers
		// catch and toast.
		result = tv.length() == 0 ? 0 : Integer.parseInt(tv.getText().toString());
		return result;
	}
	public  void updateMeal()
	{
		try
		{
			int cal = getInt(this.cal);
			int pro = getInt(this.pro);
			int fat = getInt(this.fat);
			int carb = getInt(carbs);
			db.updateNut(mealid, 2, cal, fat, pro, carb);
		}
		catch (Exception e)
		{
			Msg(e.getMessage());
		}
	}
	public void getAllItems()
	{
		// Caches the meals for mealExist and copies each name into the autocomplete adapter.
		items = db.getMeals();
		for (int i = 0; i < items.size(); i++)
		{
			autoAd.add(items.get(i).Name);
		}
		autoAd.notifyDataSetChanged();
	}

	public void handlers()
	{
		cal = (EditText) findViewById(R.id.txtCal);
		fat = (EditText) findViewById(R.id.txtFat);
		pro = (EditText) findViewById(R.id.txtProtein);
		carbs = (EditText) findViewById(R.id.txtCarbs);
		NutTable = (TableLayout) findViewById(R.id.tblNutInfo);
		edit = (ToggleButton) findViewById(R.id.toggleEdit);
		edit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Unchecked hides the table with GONE, so it takes no layout space.
				if (edit.isChecked() == true)
				{
					NutTable.setVisibility(View.VISIBLE);
				}
				else
				{
					NutTable.setVisibility(View.GONE);
				}
			}
		});
	}

	public void Msg(String text)
	{
		int duration = Toast.LENGTH_SHORT;
		Toast toast = Toast.makeText(this, text, duration);
		toast.show();
	}
}
