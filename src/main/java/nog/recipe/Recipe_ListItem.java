/*
 * Holds a recipe's name, description and step count for one list row.
 */
package nog.recipe;

public class Recipe_ListItem {
	public Recipe_ListItem(String name, String desc, int steps) {
		this.Name = name;
		this.Desc = desc;
		this.Steps = steps;
	}

	public String Name;
	public String Desc;
	public int Steps;
}
