package planner;

import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

import nog.myFood.Recipe;

/**
 * One day of the planner: its name, the recipes and meals planned on it, and the page that shows
 * them.
 */
public class Day {
	private static final String[] NAMES = { "Monday", "Tuesday", "Wednesday", "Thursday", "Friday",
			"Saturday", "Sunday" };

	public String Name;
	public ArrayList<Recipe> Recipes = new ArrayList<Recipe>();
	public ArrayList<Meal> Meals = new ArrayList<Meal>();
	public PlannerAdapter adapter;
	public ListView list;
	public View v;

	/**
	 * day runs from 1 (Monday) to 7 (Sunday).
	 */
	public Day(int day) {
		this.Name = getDoW(day);
	}

	public String getDoW(int day) {
		return NAMES[day - 1];
	}
}
