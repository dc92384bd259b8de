/*
 * Pairs a meal id with its name; plannerid starts at zero.
 */
package planner;

public class Meal 
{
	public int mealID;
	public String Name;
	public int plannerid;
	public Meal(int _mealID,String _Name)
	{
		this.mealID = _mealID;
		this.Name = _Name;
	}


}
