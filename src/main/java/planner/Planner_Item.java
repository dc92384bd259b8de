/*
 * Holds the display name of one planner row, either a meal or a recipe.
 */
package planner;

public class Planner_Item {
	public String Name;

	public Planner_Item(String name){
		Name = name;
	}
}
