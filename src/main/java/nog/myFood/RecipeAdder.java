/*
 * Seeds the database with five sample recipes when no recipes exist. addDefaultRecipes adds each
 * recipe through AddRecipe, appends its steps in order with AddStep, and links its ingredients
 * through addItem. Recipes, steps and quantity types go through db, while items and recipe links
 * go through newdb; ihelp turns a quantity type number into the unit name stored on each link. The
 * quantity types are added before the first ingredient is linked.
 */
package nog.myFood;

import android.app.Activity;
import android.content.Context;

import java.util.List;

import nog.general.DatabaseHandler;

public class RecipeAdder extends Activity{
	Context c;
	private DB db;
	/**
	 * Separate from db; items and recipe-item links are read and written through this one.
	 */
	private DatabaseHandler newdb;
	ItemHelper ihelp;
	private List<QtyType> types;
	
	/**
	 * All three helpers share the context passed in.
	 */
	public RecipeAdder(Context con){
		c=con;
		db=new DB(c);
		newdb=new DatabaseHandler(c);
		ihelp=new ItemHelper(c);
	}
	public void addDefaultRecipes(){
		// Exceptions thrown anywhere in seeding are caught below and not rethrown, so recipes
		// added before the failure stay in place.
		try{
			// Seeding only runs on a zero recipe count.
			if (db.getTotalRec() == 0) {
				types=db.getQTypes();
		    	// Called once, before the first sample recipe.
		    	db.AddLastRecipe();
		    	
				// Each recipe follows the same order: AddRecipe first for its id, then its steps
				// in the order written, then its ingredients.
				long id = db.AddRecipe("Roast rib of beef ", 2);
			    db.AddStep(id, "Heat the oven to 220C/fan 200C/gas 7. Season the joint heavily with freshly ground black pepper and sea salt, rubbing it into the fat and flesh.");
			    db.AddStep(id, "Heat the beef dripping or olive oil in a roasting tin and sear the meat quickly on all sides, including the ends, until you get a nice dark brown colour then remove the meat and set aside.");
			    db.AddStep(id, "Make a bed of the carrots, parsnips, onions, garlic and thyme in the bottom of the roasting tin and sit the meat on top. Roast for 20 minutes then turn the oven down to 160C/fan 140C/gas 3 and continue to cook for 20 minutes per 450g for medium or 15 minutes per 450g for rare.");
			    db.AddStep(id, "Take the roast meat out of the tin, wrap it in foil and rest it on a plate for a good 30 minutes.");
			    db.AddStep(id, "To make gravy, put the roasting tin over a medium heat, tip in a bottle of good red wine, scraping the crunchy bits off the base of the tin. Bubble until reduced by at least half. Add the stock and the juices you have caught on the plate beneath the beef, then sieve to remove the veg.");
			    types=db.getQTypes();
				// The twelve types are added only when the table has none, then reread so types
				// holds the stored list.
				if(types.size()==0){
				     db.AddQtyType("None");
				     db.AddQtyType("g");
				     db.AddQtyType("kg");
				     db.AddQtyType("lbs");
				     db.AddQtyType("oz");
				     db.AddQtyType("cup");
				     db.AddQtyType("mℓ");
				     db.AddQtyType("ℓ");
				     db.AddQtyType("pt");
				     db.AddQtyType("A little");
				     db.AddQtyType("tsp");
				     db.AddQtyType("tbsp");
				     types=db.getQTypes();
			    }
				// Each call passes the id just returned by AddRecipe, so ingredients attach to the
				// latest recipe; id is reassigned for every recipe.
				addItem("beef", id, 3, 3);
				addItem("Olive Oil", id, 1, 10);
				addItem("Carrots", id, 6, 0);
				addItem("Parsnips", id, 6, 0);
				addItem("Onions", id, 2, 0);
				addItem("Garlic Bulb", id, 1, 0);
				addItem("Red Wine", id, 1, 0);
			    // From here id names the soup, and the following addItem calls attach to it.
			    id=db.AddRecipe("Cauliflower cheese soup",1);
			    
			    db.AddStep(id, "Heat the butter in a large saucepan. Tip in the onion and cook until softened, about 5 mins, stirring often. Add the cauliflower, potato, stock, milk and seasoning. Bring to the boil, then reduce the heat and leave to simmer for about 30 mins until the cauliflower is soft and the potato almost collapsing.");
			    db.AddStep(id, "Whizz in a food processor or crush with a potato masher until you get a creamy, thick soup. Top up with more milk to thin a little if serving in mugs. You can make ahead up to 2 days in advance, cool, cover and leave in the fridge until needed, or freeze for up to 1 month. When ready to serve, warm through, ladle into mugs or bowls, top with the cheese pieces, then stir through before eating.");
			    addItem("Onion", id, 1, 0);
			    addItem("Cauliflower", id, 900, 2);
			    addItem("Potato", id, 1, 0);
			    addItem("Vegetable Stock", id, 700, 7);
			    addItem("Milk", id, 400, 7);
			    addItem("Mature Cheddar", id, 100, 2);
			    id=db.AddRecipe("French onion soup",1);
			    db.AddStep(id, "Heat the butter in a large pan and gently cook the onion and thyme until the onion is softened but not browned - about 20 minutes. Increase the heat slightly and cook for 15 minutes, until the onion becomes dark golden, sticky and caramelised, stirring now and again to stop it catching. Add the sherry and simmer for 2-3 minutes, then add the stock and bring to the boil. Season. Simmer for 10 minutes.");
			    db.AddStep(id, "Meanwhile, toast the bread, rub each slice with garlic, then drizzle with a little oil. Sprinkle with the cheese and grill until golden and bubbling. Serve the soup with the cheese croutons on top.");
			    addItem("Butter", id, 50, 2);
			    addItem("Brown Onions", id, 1, 3);
			    addItem("Thyme", id, 1, 10);
			    addItem("Beef Stock", id, 1200, 7);
			    id = db.AddRecipe("Chocolate brownie cake",3);
			    db.AddStep(id, "Heat oven to 180C/fan 160C/gas 4. Grease and line a 20cm cake tin.");
			    db.AddStep(id, "Place the butter, caster sugar, brown sugar, chocolate and golden syrup in the pan and melt gently on a low heat until it is smooth and lump-free.");
			    db.AddStep(id, "Remove the pan from the heat.");
			    db.AddStep(id, "Break the eggs into the bowl and whisk with the fork until light and frothy. 5 Add the eggs, vanilla extract or essence, flour, baking powder and cocoa powder to the chocolate mixture and mix thoroughly.");
			    db.AddStep(id, "Put the mixture into the greased and lined cake tin and place on the middle shelf of the oven. Bake for 25-30 mins.");
			    db.AddStep(id, "Remove and allow to cool for 20-30 mins before cutting into wedges and serving.");
			    db.AddStep(id, "Serve with cream or ice cream and plenty of fresh fruit.");
			    // "Butter" was created for the onion soup, so this call finds it by name and links
			    // that same item with quantity 100.
			    addItem("Butter", id, 100, 2);
			    addItem("Caster Sugar", id, 175, 2);
			    addItem("Muscovado Sugar", id, 75, 2);
			    addItem("Chocolate ", id, 125, 2);
			    addItem("Golden Syrup", id, 1, 12);
			    addItem("Eggs", id, 1, 11);
			    addItem("Plain Flour", id, 100, 2);
			    addItem("Baking Powder", id, 1, 11);
			    addItem("Cocoa Powder", id, 2, 12);
			    id = db.AddRecipe("Mustard-stuffed chicken",2);
			    db.AddStep(id, "Heat oven to 200C/fan 180C/gas 6. Mix the cheeses and mustard together. Cut a slit into the side of each chicken breast, then stuff with the mustard mixture. Wrap each stuffed chicken breast with 2 bacon rashers - not too tightly, but enough to hold the chicken together. Season, place on a baking sheet and roast for 20-25 mins.");
			    addItem("Mozzarella", id, 125, 2);
			    addItem("Strong Cheddar", id, 50, 2);
			    addItem("Wholegrain Mustard", id, 125, 12);
			    addItem("Chicken Breast Fillets", id, 4, 1);
			    addItem("Smoked Streaky Bacon Rashers", id, 8, 1);
		    }
		}
    	catch(Exception e){
    	}
	}
    /**
     * Looks the item up by name through newdb and, when none is found, adds it and reads it back
     * by the returned id, so i has its stored id. The quantity and the unit name from
     * ihelp.getType(qtytype) are set on that object before addRecipeItem links it to recipeid.
     */
    public void addItem(String name,long recipeid,double Qty,long qtytype){
    	Item i=newdb.getItem(name);
    	if(i==null){
    		i=new Item(name,9);
    		long newid=newdb.addItem(i);
    		i=newdb.getItem(newid);
    	}
    	i.Qty=Qty;
		// The unit is stored by name rather than number, as RecipeAddItem stores the spinner text.
		i.qtyname=ihelp.getType(qtytype);
    	newdb.addRecipeItem(recipeid,i,0);
    }
}
