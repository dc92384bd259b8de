/*
 * Holds one recipe's fields; the constructor sets six of them and leaves plannerid, Mode, Items
 * and Steps at their defaults (0 or null) for callers to fill.
 */
package nog.myFood;

import java.util.List;

public class Recipe {
	public long RecipeID;
	public String Name;
	public int Catid;
	public double Rating;
	public int uploaded;
	public int plannerid;
	public long onlineid;
	public int Mode;
	public List<Item> Items;
	public List<RecipeStep> Steps;
	
	
	
	public Recipe(long recipeid,String name,int catid,double rating,int uploaded,long onlineID){
		RecipeID=recipeid;
		Name=name;
		Catid=catid;
		Rating=rating;
		this.uploaded=uploaded;
		this.onlineid=onlineID;
		
	}
	
}
