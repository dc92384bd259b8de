/*
 * Shows the recipes of one category as swipeable pages, one page per recipe, listing its items and
 * then its numbered steps. Startup loads the quantity types and makes the title open a category
 * picker. getCat then seeds default data on an empty database and calls selectCat, which loads the
 * category's recipes into recipes and the static VIEWS count before doAdapter attaches a fresh
 * adapter. The adapter reads recipes, VIEWS and types when it builds each page, and fetches that
 * recipe's items and steps from the database. Returning from the picker or from the add-recipe or
 * add-step screens rebuilds everything by calling onCreate again.
 */
package nog.myFood;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

public class ListPager extends Activity {

	private ViewPager myPager;
	private List<Recipe> recipes;
	private List<Category> Categories;
	private TextView tvTitle;
	/**
	 * Index into Categories, not a category ID; it is -1 until getCat restores the saved choice.
	 */
	private int selectedCat = -1;
	private Context cxt;
	/**
	 * Request code for ChooseCat; onActivityResult matches on it to read the chosen position.
	 */
	private int SELECTCAT=1;
	private List<QtyType> types;
	/**
	 * Page count read by the adapter's getCount. It is static, so every instance of this activity
	 * shares it, and getRecipes must set it before an adapter is attached.
	 */
	private static int VIEWS;
	private AwesomePagerAdapter myAdapter;
	private DB db;
	/**
	 * Current page index, kept up to date by pageChanged. It survives the onCreate(null) rebuilds
	 * because only the category-change path resets it to 0.
	 */
	public int selectedPage=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	try{
	    	setContentView(R.layout.recipesview);
	    	cxt=this;
	    	db=new DB(this);
	    	types=db.getQTypes();

	    	// getControls must run before getCat, because selectCat writes the category name into
	    	// tvTitle.
	    	getControls();
	    	getCat();

	    	// myPager is first assigned inside doAdapter, which getCat reaches, so the listener
	    	// and the current page can only be set after it.
	    	ViewPager.OnPageChangeListener pageChanged=new pageChanged();
	    	myPager.setOnPageChangeListener(pageChanged);
	    	myPager.setCurrentItem(selectedPage);
    	}
    	catch(Exception e){
    		// Any failure during setup ends here and is shown as a long toast of the exception
    		// message.
    		Msg(e.getMessage());
    	}
    }
    
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.recipemenu, menu);
        return true;
    }
    
    public class pageChanged implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int pos) {
			selectedPage=pos;		
		}

    }
    
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
	     boolean handled = false;
	     switch (item.getItemId()) {
		     case R.id.addrecipe:
			     	Intent recipeIntent=new Intent(this,QuickNewRecipe.class);
			     	// Passes the CatID of the category at index selectedCat; result code 4
			     	// triggers a rebuild in onActivityResult.
			     	recipeIntent.putExtra("catid",Categories.get(selectedCat).CatID.intValue());
			     	startActivityForResult(recipeIntent,4);
			     	overridePendingTransition(R.anim.fadein, R.anim.fadeout);
			     	handled = true;
		     		break;
		     case R.id.addstep:
			     	Intent stepIntent=new Intent(this,SimpleAddStep.class);
			     	// Uses the recipe on the current page, so the category must hold at least
			     	// selectedPage+1 recipes; request code 3 triggers a rebuild.
			     	stepIntent.putExtra("recipeid",recipes.get(selectedPage).RecipeID);
			     	startActivityForResult(stepIntent,3);
			     	overridePendingTransition(R.anim.fadein, R.anim.fadeout);
			     	handled = true;
		     		break;
	     case R.id.Help:
	     	    Help();
	     		handled = true;
     		break;
	     }
	     
	     // Menu items not matched above fall through to the base Activity handling.
	     if (!handled) {
	         handled = super.onOptionsItemSelected(item);
	     }
	     return handled;
	 }
	 
	 public void Help(){
			try {
				
				
				Intent i = new Intent(this,HelpDialog.class);
				// The help screen receives its entries as one parcelable list under the key
				// actions; its request code 10 is not matched in onActivityResult.
				HelpActionList actions=new HelpActionList();
				actions.add(new HelpAction("Recipes","Here you can create recipes, you can then add recipes to the meal planner or add the items needed to make the recipe directly to a shopping list, why spend time writing shopping lists anymore!"));
				actions.add(new HelpAction("Steps","Recipes are made up of steps, you can add steps to a recipe by pressing menu and selecting add step, the recipe editor will allow you to edit your recipes in more detail if needed"));
				Bundle b=new Bundle();
				b.putParcelable("actions", actions);
				i.putExtras(b);
				startActivityForResult(i,10);
				overridePendingTransition(R.anim.fadein, R.anim.fadeout);
				
			} catch (Exception e) {
				Msg(e.getMessage());
			}
			
		}
	 
	 /**
	  * pos indexes Categories. The position, not the CatID, is saved through updateLastCat, and
	  * getCat reads it back as an index. Recipes are loaded before doAdapter because the new
	  * adapter takes its count from VIEWS.
	  */
	 public void selectCat(int pos){
		 selectedCat=pos;
		 Category c=Categories.get(pos);
		 tvTitle.setText(c.Name);		
		 getRecipes(c.CatID);
		 db.updateLastCat(pos);
		 doAdapter();
		 
	 }
	
	 /**
	  * Replaces the adapter rather than notifying the old one, so every page is rebuilt from the
	  * current recipes list.
	  */
	 public void doAdapter(){
		 myAdapter=new AwesomePagerAdapter();												
    	 myPager = (ViewPager) findViewById(R.id.pager);	    	
    	 myPager.setAdapter(myAdapter);
		 
	 }
	 
	 public void getCat(){
		 Categories=db.getCategories();
		 // An empty category table is treated as a first run. Sample recipes are seeded, but only
		 // if no recipes exist, then three categories are created and the list is reloaded.
		 if (Categories.size()==0){
			 addDefaultRecipes();
			 db.AddCategory("Starters");
			 db.AddCategory("Mains");
			 db.AddCategory("Desserts");
			 Categories=db.getCategories();
		 }
		 
		 selectedCat=(int)db.getLastCat();
		 selectCat(selectedCat);
	 }
	 
	 public void getControls(){
		 tvTitle= (TextView) findViewById(R.id.tvTitle);
		 tvTitle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showSelectCat();
				
			}
		});
	 }
	 
	 /**
	  * The chosen position comes back through onActivityResult under request code SELECTCAT.
	  */
	 public void showSelectCat(){
		 
		 Intent i=new Intent(this,ChooseCat.class);
		 startActivityForResult(i,SELECTCAT);
		 overridePendingTransition(R.anim.fadein, R.anim.fadeout);	
	 }
	 
	 /**
	  * Reloads the recipes for the current category, rebuilds the adapter, then returns to the
	  * saved page.
	  */
	 public void refresh(){
		 getRecipes(Categories.get(selectedCat).CatID);
		 
		 doAdapter();
		   
		   myPager.setCurrentItem(selectedPage);
	 }
	 
	 
	 
 //==============ADAPTER==========================================
 private class AwesomePagerAdapter extends PagerAdapter {
	
	@Override
	public int getCount() {
		// Reads the static count set by getRecipes, so it matches recipes only while getRecipes
		// updates both together.
		return VIEWS;
	}
	
	 /**
	  * Builds the page for recipes[position], fetching its items and steps from the database on
	  * each call. A title sits above a scroll view that holds one line per item, then a Step N
	  * heading and the text for each step. The page is added to the pager and returned as its own
	  * key for isViewFromObject.
	  */
	 @Override
     public Object instantiateItem(View collection, int position) {

		 Recipe r=recipes.get(position);
		 r.Items=db.getRecipeItems(r.RecipeID);
		 r.Steps=db.getRecipeSteps(r.RecipeID);
		 
		 LayoutParams titleparam=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);	    
		 titleparam.setMargins(0,0,0,15);
		 
		 	TextView tvRecipe=new TextView(cxt);
			tvRecipe.setText(r.Name);
			tvRecipe.setTextColor(R.style.titletext);
			tvRecipe.setTextSize(25);

			LinearLayout.LayoutParams tlp=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		 
			LinearLayout lay=new LinearLayout(cxt);

			lay.setOrientation(LinearLayout.VERTICAL);

			lay.addView(tvRecipe, titleparam);
			
			ScrollView sv=new ScrollView(cxt);
			LinearLayout steplayout=new LinearLayout(cxt);
			steplayout.setOrientation(LinearLayout.VERTICAL);
			LayoutParams stepparam=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			stepparam.setMargins(0,10,0,12);
			int count=1;
			
			for (Item i:r.Items){
				
				TextView tvStepText=new TextView(cxt);
				// quantity type 10 ("A little") is shown without a number
				if (i.QType==10){
					tvStepText.setText(getType(i.QType)+" "+i.Name);	
				}
				else{
					// Quantity and type name are joined with no space. For example, Qty 3 with a
					// type named g and item Flour gives "3g Flour", and an unmatched type gives "3
					// Flour".
					tvStepText.setText(i.Qty+getType(i.QType)+" "+i.Name);
				}
				
				tvStepText.setTextColor(Color.BLACK);
				tvStepText.setTextSize(15);
				steplayout.addView(tvStepText, tlp);
				count++;
			}
			
			// Restarts numbering so the first step reads Step 1 no matter how many items were
			// listed.
			count=1;
			for (RecipeStep s:r.Steps){
				TextView tvNo=new TextView(cxt);
				tvNo.setText("Step "+count);
				tvNo.setTextColor(R.style.titletext);
				tvNo.setTextSize(20);
				steplayout.addView(tvNo, stepparam);
				
				TextView tvStepText=new TextView(cxt);
				tvStepText.setText(s.Instructions);
				tvStepText.setTextColor(Color.BLACK);
				tvStepText.setTextSize(15);
				steplayout.addView(tvStepText, tlp);
				count++;
			}
			
			sv.addView(steplayout);
			lay.addView(sv);

         ((ViewPager) collection).addView(lay);
         
         // The position doubles as the view ID.
         lay.setId(position);
         return lay;
     }

	public void Msg(String text) {

		Context context = getApplicationContext();
		int duration = Toast.LENGTH_SHORT;

		Toast toast = Toast.makeText(context, text, duration);
		toast.show();
		
	}
     /**
      * Removes the page view that instantiateItem returned for this position.
      */
     @Override
     public void destroyItem(View collection, int position, Object view) {

         ((ViewPager) collection).removeView((LinearLayout) view);

     }


 	@Override
 	public boolean isViewFromObject(View arg0, Object arg1) {
 		// Identity check, because the key returned by instantiateItem is the page view itself.
 		return arg0==((LinearLayout)arg1);
 	}
 	
 	@Override
 	public void startUpdate(View container) {
     }
 	
 	@Override
 	public void finishUpdate(View container) {
     }
 	
 	@Override
 	public Parcelable saveState() {
 		// No pager state is saved, so page contents are always rebuilt from the database.
 		return null;
     }
 	@Override
 	public void restoreState(Parcelable state, ClassLoader loader) {
     }

 	@Override
 	public int getItemPosition (Object object)
 	{
 	  // Marks every existing page as stale whenever the data set changes, so all pages are
 	  // recreated.
 	  return POSITION_NONE;
 	}  
 }
 //===============ENDADAPTER=====================================
  public String getType(long id){
	  // Linear scan over types that returns the name of the last entry whose TypeID matches, or an
	  // empty string when none does.
	  String qtype="";
	  for (QtyType t:types){
		  if (t.TypeID==id){
			  qtype=t.Name;
		  }
	  }
	  
	  return qtype;
  }
  
  public void addDefaultRecipes (){
	 // Seeds only when no recipes exist, so a database that already has recipes gets no
	 // duplicates. The category numbers 2 and 1 passed to AddRecipe refer to categories that
	 // getCat inserts after this method returns.
	 if(db.getTotalRec()==0){
		 	db.AddLastRecipe();
		 	
		 	 long id=db.AddRecipe("Roast rib of beef ",2);
			 db.AddStep(id, "Heat the oven to 220C/fan 200C/gas 7. Season the joint heavily with freshly ground black pepper and sea salt, rubbing it into the fat and flesh.");
			 db.AddStep(id, "Heat the beef dripping or olive oil in a roasting tin and sear the meat quickly on all sides, including the ends, until you get a nice dark brown colour then remove the meat and set aside.");
			 db.AddStep(id, "Make a bed of the carrots, parsnips, onions, garlic and thyme in the bottom of the roasting tin and sit the meat on top. Roast for 20 minutes then turn the oven down to 160C/fan 140C/gas 3 and continue to cook for 20 minutes per 450g for medium or 15 minutes per 450g for rare.");
			 db.AddStep(id, "Take the roast meat out of the tin, wrap it in foil and rest it on a plate for a good 30 minutes.");
			 db.AddStep(id, "To make gravy, put the roasting tin over a medium heat, tip in a bottle of good red wine, scraping the crunchy bits off the base of the tin. Bubble until reduced by at least half. Add the stock and the juices you have caught on the plate beneath the beef, then sieve to remove the veg.");
			 
			 types=db.getQTypes();
			 // Types are inserted only when none exist, then re-read so that getType sees them.
			 if (types.size()==0){
				
				  db.AddQtyType("None");
				  db.AddQtyType("g");
				  db.AddQtyType("kg");
				  db.AddQtyType("lbs");
				  db.AddQtyType("oz");
				  db.AddQtyType("cup");
				  db.AddQtyType("m\u2113");
				  db.AddQtyType("\u2113");
				  db.AddQtyType("pt");
				  db.AddQtyType("A little");
				  db.AddQtyType("tsp");
				  db.AddQtyType("tbsp");
	
				  types=db.getQTypes();	
			 }
			 
			 addItem("beef",id,3,3);
			 addItem("Olive Oil",id,1,10);
			 addItem("Carrots",id,6,0);
			 addItem("Parsnips",id,6,0);
			 addItem("Onions",id,2,0);
			 addItem("Garlic Bulb",id,1,0);
			 addItem("Red Wine",id,1,0);
		 
			 id=db.AddRecipe("Another Recipe ",2);
			 db.AddStep(id, "This is step 1");
			 db.AddStep(id, "This is step 2");
			 addItem("Chicken",id,1,0);
			 
			 id=db.AddRecipe("Starter ",1);
			 db.AddStep(id, "This is step 1");
			 db.AddStep(id, "This is step 2");
			 addItem("Chicken",id,1,0);
	
		}	
	 
	 
  }
  
  public void getRecipes(Long catid){
		 // Also updates the static VIEWS so the next adapter reports the new count.
		 recipes=db.getRecipes(catid);
		 VIEWS=recipes.size();
	 }
  
  public void addItem(String name,long recipeid,int Qty,long qtytype){
		// Looks the item up by name; a missing item is inserted and read back to get its ItemID. A
		// repeated name, such as Chicken in two seeded recipes, reuses the one existing item.
		Item item=db.checkifExists(name);
		if (item==null){
			db.AddItem(name,0,1,1);
			item=db.checkifExists(name);
		}
		db.AddRecipeItem(item.ItemID,recipeid,Qty,qtytype);
	}

	public void Msg(String text) {
		Context context = getApplicationContext();
		int duration = Toast.LENGTH_LONG;

		Toast toast = Toast.makeText(context, text, duration);
		toast.show();
	}
  
  
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	 
	// A new category was picked. The page resets to 0, selectCat saves the position, and
	// onCreate(null) rebuilds the screen, reading that saved position back through getCat.
	if (resultCode == RESULT_OK && requestCode == SELECTCAT){
		int pos=data.getExtras().getInt("pos");
		selectedPage=0;
		selectCat(pos);
		onCreate(null);
	}
	
	// The other handled request codes rebuild the screen and keep selectedPage.
	if (resultCode == RESULT_OK && requestCode == 2){
		onCreate(null);
	}
	
	if (resultCode == RESULT_OK && requestCode == 3){
		onCreate(null);
	}
	
	if (resultCode == RESULT_OK && requestCode == 4){
		onCreate(null);
	}
	


}
}
