/*
 * Edit screen for one shopping-list item, opened with the serialized item and its quantity, list,
 * tab and recipe IDs in the intent extras. onCreate fills the name, cost, quantity and notes boxes
 * and the unit and category spinners, and wires the plus, minus and edit-category buttons; without
 * extras, none of this is set up. The action bar menu toggles the favourite flag, removes the
 * item, or saves the edited fields. Back, save and remove finish with a result intent whose
 * "reply" is 0, 1 or 2, and saves and deletes go through the online list helper or the local
 * database depending on the item's online flag.
 */
package nog.myFood;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import nog.Shopping.Manage_Cat;
import nog.general.DatabaseHandler;
import nog.general.SpinnerAdapter;
import nog.myFood.Online.OnlineListHelper;

public class ItemOptions extends SherlockActivity {

	public Spinner dropQtyType;
	public Spinner dropCategory;
	public Item item;
	private DatabaseHandler db;
	private long qtytype;
	private long recipeid;
	public long  listid;
	public int tabid;
	public int done;
	private ArrayAdapter<CharSequence> m_adapterForSpinner;
	ImageButton btnFave;
	private EditText tbQty;
	private List<QtyType> Types;
	Context c;
	private EditText txtName;
	EditText tbNotes;
	Bundle extras;
	ActionBar actionBar;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        done = 0;
        setContentView(R.layout.item_options);
        c = this;
        
   		View back = this.findViewById(R.id.content);

   		if(back != null)
   			back.setBackgroundDrawable(getApplicationContext().getResources().getDrawable(R.color.myfoodwhite));
        extras = getIntent().getExtras();
        // Everything the menu and buttons use, including item and db, is created only inside this
        // branch.
        if (extras != null) {  
        	this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        	actionBar = getSupportActionBar();
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayUseLogoEnabled(false);
        	
        	db = new DatabaseHandler(this);        
        	dropQtyType = (Spinner) findViewById(R.id.dropQtyType);
        	dropCategory = (Spinner) findViewById(R.id.dropCategory);
        	item = (Item)extras.getSerializable("item");

		
						
        	qtytype = extras.getLong("qtytype");
        	getCategories();
			getQty();
			// Selects position qtytype minus one, so type 3 picks the third entry; the match by
			// unit name further down then replaces this selection.
			dropQtyType.setSelection((int) qtytype - 1);
			
			// Setting the entry fields with data.
			txtName = (EditText) findViewById(R.id.tbItemName);
			EditText tbCost = (EditText) findViewById(R.id.tbCost);
			 tbQty = (EditText) findViewById(R.id.tbQty);
			
			 recipeid = extras.getLong("recipe");
			listid = extras.getLong("listid");
		
			tabid = extras.getInt("tabid");
							
			txtName.setText(item.Name);
			double cost = item.Price;
			String costcon = new Double(cost).toString();
			tbCost.setText(costcon);
			// The quantity comes from its own extra and replaces the item's Qty, so the box shows
			// "2" for 2.0 through getQtyString.
			double qty = extras.getDouble("Qty");
			
			 costcon = new Double(qty).toString();
			item.Qty = qty;
			tbQty.setText(item.getQtyString());	
			//Matching the correct drop down item
			ArrayAdapter myAdap = (ArrayAdapter) dropCategory.getAdapter(); //cast to an ArrayAdapter
		
			// ArrayAdapter.getPosition gives -1 when the item's category name is not in the list.
			int spinnerPosition = myAdap.getPosition(item.getCategory());
			dropCategory.setSelection(spinnerPosition);
			
			dropQtyType.setSelection(getQtyPos(item.getQtyName()));
			Button btnM = (Button) findViewById(R.id.btnMinus);
        	Button btnP = (Button) findViewById(R.id.btnPlus);
        	btnM.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					double q = item.Qty; // an empty or unreadable box steps the item's quantity
					try { q = Double.parseDouble(tbQty.getText().toString()); } catch(NumberFormatException e) { }
					// Steps down only when the value is above 1, so 1 stays 1 while 1.5 becomes
					// 0.5.
					if(q > 1)
					{
						item.Qty = q;
						
						tbQty.setText(item.changeQty(0));
					}
				}
			});
			
			btnP.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					double q = item.Qty;
					try { q = Double.parseDouble(tbQty.getText().toString()); } catch(NumberFormatException e) { }
					// Writes the typed value back first, so changeQty adds one to what the user
					// sees rather than to an older amount.
					item.Qty = q;
					tbQty.setText(item.changeQty(1));
				}
			});
			tbNotes = (EditText)findViewById(R.id.tbNotes);
			tbNotes.setText(item.getNotes());
			
			// Edit mode only changes the title; saving behaves the same in both modes.
			boolean editMode = extras.getBoolean("editmode");
			
			
				if(!editMode)
				{
					//is add mode
					actionBar.setTitle("New Item");
					
				}
				else
				{					
					//is edit mode
					actionBar.setTitle("Edit Item");
				}
				
				ImageButton editCat = (ImageButton) findViewById(R.id.btnEditCat);
				editCat.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View view) {
						
						Intent i = new Intent(c, Manage_Cat.class);
						
						// Uses request code 1, but onActivityResult refreshes the categories
						// whatever code or result comes back.
						startActivityForResult(i,1);
						
					}
				});
			} 
			
		}
	/**
	 * Rebuilds the category list, since the category manager may have changed it. It then selects
	 * the category stored in the database for this item's ID, not the one held in memory.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data); 
		getCategories();
		dropCategory.setSelection(((ArrayAdapter) dropCategory.getAdapter()).getPosition(db.getItem(item.ItemID).getCategory()));
	
	    
	}		
	
	@Override
	public boolean onCreateOptionsMenu(Menu mmenu) {
		boolean light = true;
		
		MenuItem Fave = mmenu.add("Favorite");
		if(item.isFave())
			Fave.setIcon(R.drawable.ic_star_filled);
		else
			Fave.setIcon(R.drawable.ic_star);
		Fave.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);		
		// Flips the favourite flag and saves the item at once; invalidateOptionsMenu rebuilds this
		// menu so the star icon follows the new state.
		Fave.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			  public boolean onMenuItemClick(MenuItem item)
			  {
				  boolean fave = true;
				  if(ItemOptions.this.item.isFave())
				  {
					  fave = false;
				  }
				  ItemOptions.this.item.setFave(fave);
				  db.updateItem(ItemOptions.this.item);
     			invalidateOptionsMenu();
	    	  // Returning false leaves the click unconsumed, so onOptionsItemSelected also sees it
	    	  // and passes it to the superclass.
	    	  return false; 
			  }
			  });
		
		
		MenuItem Remove = mmenu.add("Remove");
		Remove.setIcon(R.drawable.ic_discard);
		Remove.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		Remove.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			  public boolean onMenuItemClick(MenuItem item)
			  {
				  
				  // Reply 2, together with the item, its ID and a delete value of 1, marks a
				  // removal for the caller.
				  Intent intent = new Intent();
					 intent.putExtra("reply", 2);
					 intent.putExtra("itemid", ItemOptions.this.item.ItemID);
					 
					intent.putExtra("item",ItemOptions.this.item);
				    setResult(RESULT_OK, intent);
				    intent.putExtra("delete", 1); // 1 = true
				    
				    // Online items are deleted through OnlineListHelper; all others are removed
				    // from the local list-item table with removeListItem.
				    if(ItemOptions.this.item.isOnline()){
				    	OnlineListHelper helper = new OnlineListHelper(c);
				    	helper.deleteListItem(ItemOptions.this.item);
				    }
				    else
				    {
				    	db.removeListItem(ItemOptions.this.item);
				    }
					finish();
				  
	    	  return false; 
			  }
			  });
		
		
		MenuItem SaveItem = mmenu.add("Save");
		SaveItem.setIcon(R.drawable.ic_save);
		
		SaveItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		SaveItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			  public boolean onMenuItemClick(MenuItem mitem)
			  {

					Intent intent = new Intent();
					// The unit is read as the spinner's displayed text and stored on the item as
					// qtyname.
					String qtyname = (String) ItemOptions.this.dropQtyType.getSelectedItem();
					 intent.putExtra("reply", 1);
					
					EditText tbCost = (EditText) ItemOptions.this.findViewById(R.id.tbCost);
		        	EditText tbQty = (EditText) ItemOptions.this.findViewById(R.id.tbQty);
					ItemOptions.this.setResult(RESULT_OK, intent);

					// The item is taken again from the extras and then overwritten field by field
					// from the current widget values.
					Item i = (Item)ItemOptions.this.extras.getSerializable("item");					
					
					// A value that fails to parse shows a toast and leaves the previous quantity
					// or price in place; saving still goes on.
					try{	
						i.Qty = Double.parseDouble(tbQty.getText().toString());
					}
					catch(Exception e){
						ItemOptions.this.Msg("Invalid Quantity");
		        		}
					
					try{
						i.Price = Double.parseDouble(tbCost.getText().toString());
		        		}
		        		catch(Exception e){
		        			ItemOptions.this.Msg("Invalid Price");
		        			}
					i.Name = ItemOptions.this.txtName.getText().toString();
					i.qtyname = qtyname;
					String newCategory =  ItemOptions.this.dropCategory.getSelectedItem().toString();
					// A changed category stores the new name and derives CatID as the category's
					// database ID minus one, capped at 9: ID 4 gives 3, and ID 15 gives 9.
					// "process" then flags the item for moving.
					if(!i.getCategory().equals(newCategory))
					{
						//send back item for processing to move it.
						i.setCategory(newCategory);
						i.CatID = (int) Math.min(db.getCategory(newCategory).getID() - 1, 9);
						intent.putExtra("process", true);
					}else
					{
						intent.putExtra("process", false);
					}
					i.setNotes(ItemOptions.this.tbNotes.getText().toString());
					// The item row is always updated locally. The list-item row then goes to the
					// online helper or the local list table, chosen by the online flag of the
					// field item.
					ItemOptions.this.db.updateItem(i);		
					// On this path, tabchanged is always true and delete is always 0.
					intent.putExtra("tabchanged", true);
					intent.putExtra("delete", 0); // 1 = true
					intent.putExtra("item",i);
					
					if(ItemOptions.this.item.isOnline()){
						OnlineListHelper helper= new OnlineListHelper(c);
						helper.updateListItem(i);
					}
					else{
						//update fields in listitem table too
						ItemOptions.this.db.updateListItem(i);
					}
					
					finish();
					
				    
	    	  return false; 
			  }
			  });
		

		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
 
	    // The Up button returns reply 0 with RESULT_CANCELED and saves nothing.
	    switch (item.getItemId()) {
	    // Respond to the action bar's Up/Home button
	    case android.R.id.home:
            Intent intent = new Intent();
            intent.putExtra("reply", 0);
            setResult(RESULT_CANCELED, intent);
            finish();
            return true;
		
		}
		return super.onOptionsItemSelected(item);    
	}
	public void setFaveImage(){
		if(item.isFave())
			btnFave.setImageResource(R.drawable.ic_star_filled);
		else
			btnFave.setImageResource(R.drawable.ic_star);
	}
	
	/**
	 * Shows a short toast in the given context, unlike Msg, which shows a long toast on the
	 * application context.
	 */
	public void msg(String text, Context c)
    {
		int duration = Toast.LENGTH_SHORT;
	
		Toast toast = Toast.makeText(c, text, duration);
		toast.show();
    }
	public void getCategories() {
		ArrayList<String> spin_arry = new ArrayList<String>();
		ArrayList<Category> cats = db.getCategories(); 
		// Sorts by each category's order value, ascending, before filling the spinner; calling
		// this again replaces the adapter and its empty listener.
		Collections.sort(cats,new CustomComparator());
		for (Category c : cats) {
			spin_arry.add(c.getName());
		}

		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, spin_arry);
		spinnerArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		dropCategory.setAdapter(spinnerArrayAdapter);

		dropCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {

			}

			public void onNothingSelected(AdapterView<?> parentView) {

			}
		});
	}
	public class CustomComparator implements Comparator<Category> {
	    @Override
	    public int compare(Category o1, Category o2) {
	        // Returns the difference of the order values: 3 against 1 gives 2, so the category
	        // with order 1 sorts first.
	        return o1.getOrder() - o2.getOrder();
	    }
	}
	/**
	 * Fills the unit spinner from the Types string array; getQtyPos searches the same array, so
	 * the positions line up.
	 */
	public void getQty() {
		String[] spin_arry = getResources().getStringArray(R.array.Types);
		

		m_adapterForSpinner = new SpinnerAdapter<CharSequence>(this, spin_arry);
		dropQtyType.setAdapter(m_adapterForSpinner);

		
	}
	/**
	 * Returns the index of the first exact match, so the third entry gives 2; a null or unknown
	 * name falls back to position 0.
	 */
	public int getQtyPos(String name) {
		String[] spin_arry = getResources().getStringArray(R.array.Types);
		
		int count = 0;
		for (String item : spin_arry) {
			if(item.equals(name))
			{
				return count;
			}
			count++;
		}
		return 0;
	}
	/**
	 * Shows a long toast on the application context; save uses it for parse failures.
	 */
	public void Msg(String text)
    {
		Context context = getApplicationContext();
		int duration = Toast.LENGTH_LONG;

		Toast toast = Toast.makeText(context, text, duration);
		toast.show();
    }
}
