/*
 * Adds an ingredient to the recipe given by the "recipeid" extra. onCreate fills the unit spinner
 * from the Types string array and the name field's suggestions from existing items, then sets the
 * quantity to 1. Each of the two menu items looks the name up, creates the item if none matches,
 * and links it to the recipe with the typed quantity and chosen unit. "Add" keeps the screen open
 * for more entries, while "Add & Finish" closes it. The up button returns RESULT_CANCELED with
 * reply 0.
 */
package nog.myFood;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import nog.general.DatabaseHandler;
import nog.general.SpinnerAdapter;
import nog.general.ThemeChooser;

public class RecipeAddItem extends SherlockActivity{
	private long recipeid;
	private EditText tbQty;
	private DatabaseHandler db;
	/**
	 * Scratch item for the plus and minus buttons: its Qty holds the last quantity they used, and
	 * it is not saved anywhere in this class.
	 */
	Item item = new Item(1, 1, 0, 1, "Empty");
	private ArrayAdapter<CharSequence> autoAd;
	private List<QtyType> Types;
	private AutoCompleteTextView txtAdd;
	private long itemid;
	public Spinner dropCat;
	private ArrayAdapter<CharSequence> m_adapterForSpinner;
	 
	@Override 
    public void onCreate(Bundle savedInstanceState) {
		new ThemeChooser(this);
		super.onCreate(savedInstanceState);
	    this.setContentView(R.layout.recipes_additem);
	    Bundle extras=getIntent().getExtras();
	    ActionBar actionBar;
	    actionBar = getSupportActionBar();
	    actionBar.setDisplayHomeAsUpEnabled(true);
	    actionBar.setTitle("Add Item");
	    // The caller must pass a "recipeid" long extra; every item added here is linked to it.
	    recipeid=extras.getLong("recipeid");
	    // Created before doAutoComplete, which reads all items through it.
	    db=new DatabaseHandler(this);
	    getCat();
	    doAutoComplete();
	    txtAdd=(AutoCompleteTextView)findViewById(R.id.tbItemName);
	    tbQty=(EditText)findViewById(R.id.tbQty);
	    tbQty.setText("1");
		// Kept in step with the "1" shown, so text that is not a number typed later falls back to
		// 1.
		item.Qty = 1;
	    Button btnM=(Button)findViewById(R.id.btnMinus);
		Button btnP=(Button)findViewById(R.id.btnPlus);
		btnM.setOnClickListener(new View.OnClickListener() {
	   		public void onClick(View v) {
	   			// The typed value is stepped; text that is not a number steps item.Qty. The new
	   			// text comes from item.changeQty(0).
	   			double q=item.Qty;
	   			try{ q=Double.parseDouble(tbQty.getText().toString()); }catch(NumberFormatException e){ }
		   		// For example, "2.5" sets item.Qty to 2.5 and then shows the stepped text, while
		   		// "1" or less leaves the field as it is.
		   		if(q>1){
		   			item.Qty=q;
		   			tbQty.setText(item.changeQty(0));
		   		}
	   		}
	   	 });
	   	 btnP.setOnClickListener(new View.OnClickListener() {
		   		public void onClick(View v) {
		   			double q=item.Qty;
		   			try{ q=Double.parseDouble(tbQty.getText().toString()); }catch(NumberFormatException e){ }
			   		item.Qty=q;
			   		tbQty.setText(item.changeQty(1));
		   		}
		   	});
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		MenuItem mnu1 = menu.add("Add To Recipe");
 		{
			mnu1.setTitleCondensed("Add");
	        
			
			mnu1.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
		 			public boolean onMenuItemClick(MenuItem item) {
						String itemname=txtAdd.getText().toString();
						String Qty=tbQty.getText().toString();
						// The spinner's selected text is stored as the item's unit name.
						String qtyname=(String)dropCat.getSelectedItem();
						// Nothing is added while the name or quantity is empty.
						if(itemname.length()==0 || Qty.length()==0) return false;
						double q=Double.parseDouble(tbQty.getText().toString());
				    	// Items are matched by name; on no match a new item is added and then read
				    	// back by its new id, so i carries the stored row.
				    	Item i=db.getItem(itemname);
				    	if(i==null){
				    		i=new Item(itemname,9);
				    		long newid=db.addItem(i);
				    		i=db.getItem(newid);
				    	}
				    	i.Qty=q;
						i.qtyname=qtyname;
				    	db.addRecipeItem(recipeid,i,0);
				    	Intent intent = new Intent();
		 				intent.putExtra("reply",1);
		 				// The screen stays open after this add, so several ingredients can go in
		 				// during one visit; reply 1 tells the caller something was added.
		 				RecipeAddItem.this.setResult(RESULT_OK, intent);
		 				return false;
		 			}
		 	});
            mnu1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
 		}
 		MenuItem mnu2 = menu.add("Add To Recipe & Finish");
 		{
 			mnu2.setTitleCondensed("Add & Finish");
	        
 			
 			mnu2.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
		 			public boolean onMenuItemClick(MenuItem item) {
						String itemname=txtAdd.getText().toString();
						String Qty=tbQty.getText().toString();
						String qtyname=(String)dropCat.getSelectedItem();
						// Nothing is added while the name or quantity is empty.
						if(itemname.length()==0 || Qty.length()==0) return false;
						double q=Double.parseDouble(tbQty.getText().toString());
		 				Item i=db.getItem(itemname);
		 				if(i==null){
		 					i=new Item(itemname,9);
		 					long newid=db.addItem(i);
		 					i=db.getItem(newid);
		 				}
		 				i.Qty=q;
						i.qtyname=qtyname;
		 				db.addRecipeItem(recipeid,i,0);
		 				Intent intent = new Intent();
		 				intent.putExtra("reply",1);
		 				RecipeAddItem.this.setResult(RESULT_OK, intent);
		 				// Same steps as "Add", after which the screen closes with reply 1.
		 				finish();
		 				return false;
		 			}
		 		});
		    mnu2.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
 		}    
    
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		
		
		switch (item.getItemId()) {
    		case android.R.id.home:
    			Intent intent = new Intent();
 	 			intent.putExtra("reply",0);
 	 			RecipeAddItem.this.setResult(RESULT_CANCELED, intent);
    			finish();
    			overridePendingTransition(R.anim.fadeout, R.anim.fadeout);
    			//Called when the up affordance/carat in Action Bar is clicked
    			handled = true;
    			break;
    	}
		// Items other than home go to the superclass.
		if(!handled) handled = super.onOptionsItemSelected(item);
		return handled;
	}

	public void Msg(String message){
		Context context = getApplicationContext();
		CharSequence text = message;
		int duration = Toast.LENGTH_LONG;
	
		Toast toast = Toast.makeText(context, text, duration);
		toast.show();
	}
	public void addItemRecipe(String name,long recipeid,double q,long qtytype){
		
	}
	/**
	 * Fills dropCat from the Types string array; the chosen entry is read back as a String when an
	 * item is added.
	 */
	public void getCat(){		        
		String[] spin_arry = getResources().getStringArray(R.array.Types);
		dropCat =(Spinner)findViewById(R.id.dropType);
		m_adapterForSpinner = new SpinnerAdapter<CharSequence>(this,spin_arry);
		dropCat.setAdapter(m_adapterForSpinner);
	}
	/**
	 * Offers each existing item name once, in first-seen order; for names "Milk", "Eggs", "Milk"
	 * the list is "Milk", "Eggs". The contains check scans the list once for each item.
	 */
	public void doAutoComplete(){
		txtAdd=(AutoCompleteTextView)findViewById(R.id.tbItemName);
		ArrayList<String> itemNames = new ArrayList<String>();
		ArrayList<Item> items=db.getAllListItems();
		for(Item i:items){
			if(!itemNames.contains(i.Name))itemNames.add(i.Name);
		}
		txtAdd.setAdapter(new ArrayAdapter<String>(this,android.R.layout.simple_dropdown_item_1line, itemNames));
	    
	}
	double roundTwoDecimals(double d) 
    {
    	// Formatted with a point as the decimal separator, which Double.valueOf reads.
    	DecimalFormat twoDForm = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
    	return Double.valueOf(twoDForm.format(d));
    }
}
