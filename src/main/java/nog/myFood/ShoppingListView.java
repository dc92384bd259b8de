/*
 * Shows one shopping list at a time as a checkable list, lets the user add items by name, tick
 * them off as collected, and see a running cost and a count of items left to collect. Most
 * persistence goes through the DB object. selectList loads a list's items into the items field,
 * run copies them into the list adapter, and setSummary recomputes the totals in the bottom bar.
 * Other screens are started for a result, and onActivityResult dispatches on the request code to
 * update the database and reselect the list. The currentlist field and preference flags such as
 * movetobottom are shared by nearly every handler, so onCreate builds the controls before getLists
 * selects a list.
 */
package nog.myFood;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import nog.Shopping.ShoppingList;
import nog.fonts.fonthelper;
import nog.general.DatabaseHandler;
import nog.general.ThemeChooser;

public class ShoppingListView extends ListActivity
{
	// Request code for the list options dialog
	private static final int REQUEST_CODE = 10;
	
	// Drop down spinner holding the list of lists
	private Spinner dropLists;
	
	// List of shopping lists and items, used to generate the list and provide
	// an array to iterate through when selecting
	private ArrayList<Item> items = null;
	private ArrayList<ShoppingList> lists = null;
		
	/**
	 * Wraps the first ArrayList created in onCreate. After the items field is reassigned, run
	 * copies the new contents into it, so positions in items and in the adapter stay aligned.
	 */
	private ItemAdaptor m_adapter;
	private ArrayAdapter<CharSequence> m_adapterForSpinner;
	private Runnable viewOrders;
	private ProgressDialog m_ProgressDialog = null;
	    
	// Preferences
	public String currency = "£";
	/**
	 * Set by getPrefs. showitemdialog opens ItemOptions after a new item is created. checkchanged
	 * hides the quantity of checked rows instead of greying them. movetobottom is passed to every
	 * getShoppingListItems call. vibrate adds a 35 ms buzz on tap.
	 */
	public boolean showitemdialog;
	public boolean checkchanged;
	public boolean movetobottom;
	public boolean vibrate;
	
	// Different controls
	private Button btnAdd;
	private ImageButton btnOptions;
	private AutoCompleteTextView txtAdd;
	private TextView txtListName;
	private TextView txtListCost;
	private TextView txtToCollect;
	private ViewFlipper flipper;

	// Different objects
	private DB db;
	public ItemHelper iHelp;
	private Integer currentlistno;
	/**
	 * The list every handler acts on. It is set by selectList or the spinner listener and used
	 * without null checks, so it must be set before any handler runs.
	 */
	private ShoppingList currentlist;
	/**
	 * Id of the item last sent to ItemOptions; the request-3 reply is applied to this id.
	 */
	private long editedItemID;
	private ArrayList<CharSequence> allitems;
	public fonthelper fonthelper;
	private ArrayAdapter<CharSequence> autoAd;
	private PopupWindow pw;
	Comparator comparator = Collections.reverseOrder();
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	ThemeChooser theme = new ThemeChooser(this);
    	
    	super.onCreate(savedInstanceState);        
    	
    	try
    	{
        	db = new DB(this);
        	iHelp = new ItemHelper(this);      		

        	// Preferences are read first because selectList, reached through getLists, passes
        	// movetobottom to the database query.
        	getPrefs(); 
        	
        	this.setContentView(R.layout.mainlist);   
        	
        	LinearLayout shadow = (LinearLayout) this.findViewById(R.id.shadow);
        	theme.hasShadow(shadow);
    
        	
            items = new ArrayList<Item>();
            m_adapter = new ItemAdaptor(this, R.layout.listitem, items);
            setListAdapter(m_adapter);
                
           // Created before getControls, which calls fonthelper.setText, and before any row is
           // drawn.
           fonthelper = new fonthelper(this);
       	
	        doListViewListeners();	        
	        // getControls must run before getLists, because selectList writes to txtListName,
	        // txtListCost, txtToCollect and flipper.
	        getControls(); 
	        getLists();
	        setBottomLayout();
	        getListView();
    	}
    	catch(Exception e)
    	{
    		Log.e("Page load error",e.toString());   		
    		e.printStackTrace();
    		Msg(e.toString());
    	}
    }
    
    @Override
	protected void onResume() 
    {
    	try
    	{
		
    		super.onResume(); 
	    	
    		getPrefs();
    		// Reloads the current list on every return to the screen, so changed preferences such
    		// as movetobottom take effect. currentlist must already be set by onCreate.
    		items = db.getShoppingListItems(currentlist.ListID,movetobottom);
			
			this.run();
    	}
    	catch(Exception e)
    	{
    		
    	}
	}
	
    /**
     * Opens a chooser for an ACTION_SEND message with a fixed recipient and subject.
     */
    public void sendFeedback()
    {
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "feedback@myfood.example" });
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "myFood Feedback");
		emailIntent.setType("plain/text");

		startActivity(Intent.createChooser(emailIntent, "Send your email with.."));
    }
    
    public void themeChooser(String theme)
    {
		// Only the exact strings Dark and Light change the theme; any other value leaves it as it
		// is.
		if(theme.equals("Dark"))
		{
			setTheme(R.style.Theme_myFoodDark);
		}
		if(theme.equals("Light"))
		{
			setTheme(R.style.Theme_myFoodLight);
		}
    }

    public void getPrefs()
    {
    	// Defaults apply when a key is missing: item dialog, vibrate and check-change on,
    	// move-to-bottom off, currency £.
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
    	showitemdialog = prefs.getBoolean("itemOptions", true); 
    	vibrate = prefs.getBoolean("vibrate", true); 
    	currency = prefs.getString("currency", "£");
    	checkchanged = prefs.getBoolean("checkchange", true);
    	movetobottom = prefs.getBoolean("movetobottom", false);   	
    }
    
    public void showSelectList()
    {
    	// Its OK reply carries a listid, which onActivityResult (request 2) passes to selectList.
    	Intent i = new Intent(this,ChooseList.class);
    	i.putExtra("oldlists", true);
		startActivityForResult(i,2);
		this.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    public void doPopup()
    {
    	 try
    	{
    		 
    		 Intent i = new Intent(this,ShoppingListOptionsDialog.class);
    		 
    		 // The label of the mode-switch option depends on the stored mode: when Mode is 1 the
    		 // dialog offers collection mode. Reply 1 from the dialog calls switchlistmode.
    		 if(currentlist.Mode == 1)
     		{
     			i.putExtra("switch", "Switch to collection mode");
     		}
     		else
     		{
     			i.putExtra("switch", "Switch to add items mode");
     		}
    		 
    		startActivityForResult(i,REQUEST_CODE);
    		 this.overridePendingTransition(R.anim.fadein, R.anim.fadeout);	 
    	}
    	catch(Exception e)
    	{
    		Log.e("Page load error",e.toString());
    		e.printStackTrace();
    		Msg(e.toString());
    	}	
    }
    
    public void switchlistmode()
    {
    	// Toggles 0 and 1; any other Mode value is left unchanged but is still written back.
    	switch(currentlist.Mode)
    	{
    		case 0:
    			currentlist.Mode = 1;
    		break;
    		
    		case 1:
    			currentlist.Mode = 0;
    		break;
    	}
    	
    	db.updateListMode(currentlist.ListID, currentlist.Mode);
    	setBottomLayout();
    }
    
    public void Dialog_NewList()
    {
    	try
    	{
    		// Request 4: an OK reply with a non-null listname creates a list and selects it.
    		Intent i = new Intent(this,NewListDialog.class);
    		startActivityForResult(i,4);
    		this.overridePendingTransition(R.anim.fadein, R.anim.fadeout);   		
    	}
    	catch(Exception e)
    	{
    		
    		Log.e("New List Error",e.toString());
    		e.printStackTrace();
    		Msg(e.toString());
    	
    	}
    }
    
    public void Dialog_EditList(long listid,String listname)
    {
    	try
    	{
    		// Request 5: the reply echoes listid and listname, and onActivityResult renames that
    		// list.
    		Intent i = new Intent(this,NewListDialog.class);
    		
    		i.putExtra("listid",listid);
    		i.putExtra("listname",listname);
    		
    		startActivityForResult(i,5);
    		this.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    		
    	}
    	catch(Exception e)
    	{
    		
    		Log.e("New List Error",e.toString());
    		e.printStackTrace();
    		Msg(e.toString());
    	
    	}
    }

    public void setBottomLayout()
    {
    	// Mode 0 shows flipper child 1 and Mode 1 shows child 0; other values leave whichever
    	// child was showing.
    	switch(currentlist.Mode)
		{
    		case 0:
    			flipper.setDisplayedChild(1);
	    	break;
	    	
	    	case 1:
	    		flipper.setDisplayedChild(0);
	    	break;
		}
    	
    }
    
    // This method is used to handle page linking
    // Called back functions when a user selects an option
    // This bundle has a parameter passed back called "reply" 
    // The number is the enum form of the link wanted
  @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	

    	try
    	{
    		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) 
    		{
    			// Replies without a reply extra fall through to the remaining checks.
    			if(data.hasExtra("reply"))
    			{
    		        Bundle bundleret = data.getExtras();

    		        int reply = bundleret.getInt("reply");
    		        switch(reply)
    		        {
    		        	case 1:
    		        		 switchlistmode();
    		        	break;
    		        	
    		        	case 2:
    		        		Dialog_NewList();
    		        	break;
    		        	
    		        	case 3:
    		        		Dialog_EditList(currentlist.ListID,currentlist.Name);
    		        	break;
    		        	
    		        	case 4:
    		        		
    		        		// List id 1 is the default list that getLists creates and selects on
    		        		// first run, so it is refused here.
    		        		if(currentlist.ListID != 1)
    		        		{
    		        			db.deleteList(currentlist.ListID.intValue());
    		        			lists = db.getLists();
    		        			// The last list in the order db.getLists returns becomes current.
    		        			// For example, with lists 1, 4 and 7, deleting 7 selects 4.
    		        			ShoppingList list = lists.get(lists.size() -1);
    		        			db.updateLastList(list.ListID,db.getLastList());
    		        			selectList(list.ListID);
    		        		}
    		        		else
    		        		{
    		        			Msg("You cannot delete the default list, if you wish to rename it please select edit list name from the options");
    		        		}
    		        	break;
    		        }
    			}
    	     }
        	
  	      // ChooseList reply; its listid goes straight to selectList, where 0 becomes 1.
  	      if (resultCode == RESULT_OK && requestCode == 2) 
	      {
	            Bundle bundleret = data.getExtras();
	            long listid = bundleret.getLong("listid");
	            selectList(listid);	            
	      }
  	      
  	      // Preferences reply; only the flags are re-read here, and onResume, which follows,
  	      // reloads the list with them.
  	      if (resultCode == RESULT_OK && requestCode == 11) 
	      {
  	    	  getPrefs(); 	            
	      }
  	      
  	    if (resultCode == RESULT_OK && requestCode == 4) 
	      {
	            Bundle bundleret = data.getExtras();
	            
	            String listname = bundleret.getString("listname"); 
	            
	            // A null listname, as in a reply without it, leaves the lists untouched.
	            if(listname != null)
	            {
	            	long listid = db.AddList(listname);
	            	// lists is reloaded so that selectList, which searches only the loaded lists,
	            	// can find the new id.
	            	getLists();
	            	selectList(listid);
	            }            	
	      }
  	    
  	  if (resultCode == RESULT_OK && requestCode == 5) 
      {
            Bundle bundleret = data.getExtras();
            
            String listname = bundleret.getString("listname"); 
            long listid = bundleret.getLong("listid"); 
            
            
            if(listname != null)
            {
            	db.updateListName(listid, listname);            	
            	getLists();
            	selectList(listid);
            }            	
      }
  	      
  	      // ItemOptions reply: task 1 saves edits, 2 removes the item from this list, 3 deletes
  	      // the item.
  	      if (resultCode == RESULT_OK && requestCode == 3) 
	      {
  	    	  Bundle bundleret = data.getExtras();
  	    	  int task = bundleret.getInt("reply");
  	    	  long itemid = editedItemID;
  	    	  
  	    	  db.getItem(itemid);
	        	
	        	switch(task)
	        	{
	        		case 1:  		
	        			
	        			 Item edited = (Item) bundleret.getSerializable("item");
	        			 // Price and quantity reach the database as Double.toString strings, so a
	        			 // quantity of 2 is sent as 2.0.
	        			 String newcost = Double.toString(edited.Price);
	        			 String qty = Double.toString(edited.Qty);
	        			 String name = edited.Name;
	        			 // The quantity type returns as a name and is turned back into its id
	        			 // through getQTypebyName.
	        			 int qtytype = db.getQTypebyName(edited.getQtyName()).TypeID;
	        			 	        			 
	        			 db.updateListItemQty(currentlist.ListID, itemid, qty, qtytype);
	        			 db.updateItem((int)itemid, newcost, name);
           			 	        			 
	        			 // Reselecting reloads items from the database, so the edited values,
	        			 // order and totals are shown.
	        			 selectList(this.currentlist.ListID);                   			 
	        			 	        		
	        		break;
	        		
	        		case 2:
	        			// ItemOptions' Remove takes the item off this list.
	        			db.deleteListItem((int) itemid, currentlist.ListID.intValue());
	        			selectList(this.currentlist.ListID);      
	        		break;
	        		
	        		case 3:
	        			
	        			 db.deleteItem((int)itemid);
	        			 selectList(this.currentlist.ListID); 
	        			 
	        		break;
	        	}
	      }
  	      
	        // Keeps the soft keyboard hidden after any returned screen.
	        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    	}
    	 
    	catch(Exception e)
       	{
       		Log.e("Page load error",e.toString());    		
       		e.printStackTrace();
       		Msg(e.toString());
       	} 
   }
 
  
	
	public void listChange(Integer listno)
	{
		currentlistno = listno;
		// Selects by position in lists, not by id, then loads items through getItems.
		currentlist = lists.get(listno);
		
		getItems();
	}
	
	
	/**
	 * Spinner listener: pos indexes lists, so entries must be in the same order as lists. It
	 * reloads items but does not recompute the summary or the bottom bar.
	 */
	public class dropListsclick implements OnItemSelectedListener
	{		
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) 
		{
			ShoppingList list = lists.get(pos);	
			
			currentlist = list;
			txtListName.setText(list.Name);
			
			items = db.getShoppingListItems(list.ListID,movetobottom);
			run();		
		}
		
		public void onNothingSelected(AdapterView<?> parent) 
		{		
		}
	}
	
	public void dropListsclick() 
	{
		
	}
		
	public void getControls()
	{
		try
		{
			btnAdd = (Button)this.findViewById(R.id.btnAddItem);
			txtAdd = (AutoCompleteTextView)this.findViewById(R.id.txtAdd);
						
			btnAdd.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v) 
				{
					newitem();
				}
			});
			
			btnOptions = (ImageButton)this.findViewById(R.id.btnOptions);
			
			btnOptions.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v) 
				{
					doPopup();
				}
			});
			
			txtListName = (TextView)this.findViewById(R.id.tvTitle);
			txtListName.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v) 
				{
					showSelectList();
				}
			});
			
			// Looks up txtAdd again and fills its suggestions from the stored items.
			doAutoComplete();
			
			flipper = (ViewFlipper)this.findViewById(R.id.bottomswitcher);
			txtListCost = (TextView)this.findViewById(R.id.tvTotalCost);
			txtToCollect = (TextView)this.findViewById(R.id.tvToCollect);
			
			fonthelper.setText(txtListName, 19);
			
		}
		catch(Exception e)
		{
			Msg(e.getMessage());
		}
	}
	
	public void doAutoComplete()
	{
		// Starts empty; getAllItems fills it once here, and newitem does not add to it.
		autoAd = new ArrayAdapter<CharSequence>(this, R.layout.auto_complete_item);
		AutoCompleteTextView textView = (AutoCompleteTextView)findViewById(R.id.txtAdd);
		textView.setAdapter(autoAd);
		
		getAllItems();
	}
	
	public void getAllItems()
	{
			
			ArrayList<Item> items = db.getItems();
		
			for(int i = 0;i < items.size();i++)
			{
				Item item = items.get(i);
				autoAd.add(item.Name);
			}
			
			
			autoAd.notifyDataSetChanged();		
	}
	
	public void actionItems()
	{

	}
	
	/**
	 * editmode is true from a long press and false when newitem opens the dialog right after
	 * creating the item.
	 */
	public void EditItemDialog(Item item,boolean editmode)
	{
		Intent i = new Intent(this,ItemOptions.class);
		i.putExtra("itemname", item.Name);
		i.putExtra("cost", item.Price);
		i.putExtra("Qty", item.Qty);
		i.putExtra("qtytype", item.QType);
		i.putExtra("itemid", item.ItemID);
		i.putExtra("editmode", editmode);
		// ItemOptions edits and saves DatabaseHandler's item of the same name, copied there as the
		// 2.12 upgrade copies items; the reply is written back to this DB item.
		DatabaseHandler newdb = new DatabaseHandler(this);
		Item shared = newdb.getItem(newdb.addItem(item));
		shared.Price = item.Price;
		shared.setQtyName(iHelp.getType(item.QType));
		// Kept so the request-3 reply, which carries no DB id, is applied to this item.
		editedItemID = item.ItemID;
		i.putExtra("item", shared);
		
		startActivityForResult(i,3);
		this.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
	}
	
	@Override  
	 public boolean onCreateOptionsMenu(Menu menu) 
	{  
	     MenuInflater inflater = getMenuInflater();  
	     inflater.inflate(R.menu.pagemenu, menu);  
	     return true;  
	}  
	
    @Override  
    public boolean onOptionsItemSelected(MenuItem item) 
    {  
        // Menu items not matched below fall through to the superclass.
        boolean handled = false;  
        
        switch (item.getItemId()) 
        {  
        	case R.id.Help:
        		Help();  
                handled = true;  
            break;
        	
            case R.id.Prefs:  
            	
            	Intent i = new Intent(this,Preferences.class);
        		// Request 11: on OK the preferences are re-read.
        		startActivityForResult(i,11);
        		this.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        		
                handled = true;  
            break;  
            case R.id.Feedback:  
            	
            	Intent feedbackIntent = new Intent(this,Feedback.class);
        		startActivity(feedbackIntent);
        		this.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                handled = true;  
            break;  
            
            case R.id.share:  
            	
            	shareList();
           
                handled = true;  
            break;     
        }  
        
        if(!handled) 
        {  
                handled = super.onOptionsItemSelected(item);  
        }  
          
        return handled;  
    }  
    
    public void Help()
	{
		try
		{	
			Intent i = new Intent(this,HelpDialog.class);
			
		    HelpActionList actions = new HelpActionList();
		   
		    actions.add(new HelpAction("List Mode","There are 2 different list modes. Add items mode allows you to add more items to your shopping list, Collection mode show you the amount of items you have left to collect and the total cost of your shopping list"));
		    actions.add(new HelpAction("Changing List","You can change lists by pressing the list name, you will then be presented with your available lists"));
		    actions.add(new HelpAction("Creating/Editing Lists/Deleting","You can create a new list or edit your current list name by pressing the options button on the top right (3 dots), you can also delete your list from this menu "));
		    actions.add(new HelpAction("Edit Items","Long press an item to bring up the item options.  Delete removes the item completely.  Remove removes the item from the current list.   Save saves your changes")); 
		    
		   
		    Bundle b = new Bundle();  
            b.putParcelable("actions", actions);
            i.putExtras(b);
            
            // Uses request code 10, the same value as REQUEST_CODE, so an OK reply carrying a
            // reply extra goes through the options switch.
            startActivityForResult(i,10);
    		this.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		}
		catch(Exception e)
		{
			Msg(e.getMessage());
		}
	}
    
    public void doListViewListeners()
    {
        // Long presses are wired here; short taps arrive through onListItemClick.
        ListView lv = getListView();  
                     
        lv.setOnItemLongClickListener(new OnItemLongClickListener()
	   {
			public boolean onItemLongClick(AdapterView<?> av,View v, int pos, long id) 
			{						
				return onLongListItemClick(v,pos,id);	
			}    	   
		});
    }
    	    
    protected boolean onLongListItemClick(View v,int po,long id) 
    {        
    	// po indexes items, which matches the adapter because run and newitem fill both in the
    	// same order.
    	Item i = items.get(po);
			
		EditItemDialog(i, true);
		
		return true;
    }
    
    public String capitaliseFirstLetter(String itemname)
    {
    	// Needs a non-empty name, since charAt(0) throws on an empty string. For example, milk
    	// becomes Milk and the rest is kept as typed.
    	char first = itemname.charAt(0);
    	String s = Character.toString(first);
    	
    	return s.toUpperCase() + itemname.substring(1,itemname.length());
    }
    
    
	public void newitem()
	{
		try
		{
			
			String itemname = txtAdd.getText().toString();
			// Only non-empty input is capitalised, so capitaliseFirstLetter never sees an empty
			// string.
			if(!itemname.equals(""))
			{
				itemname = capitaliseFirstLetter(itemname);
			}
			
			if(itemname.length() > 0)
			{
				Item newitem;
					
				if(itemname == "")
				{
					newitem = null;
				}
				else
				{
					// An existing item with this name is reused rather than stored a second time.
					newitem = db.checkifExists(itemname);
				}
					
				if(newitem != null)
				{
					db.AddListItem(currentlist.ListID, newitem.ItemID,0);
					
					newitem = db.getItem(newitem.ItemID);
					// If the item is already shown, only its in-memory quantity rises by one (Qty
					// 2.0 becomes 3.0) and no new row is added.
					Item itemexists = findItem(newitem.ItemID);
					
					if(itemexists != null)
					{
						itemexists.Qty = itemexists.Qty + 1;
					}
					else
					{
						// Otherwise the item is shown with quantity 1.0 and is added to both the
						// adapter and items to keep positions aligned.
						newitem.Qty = 1.0;
						m_adapter.add(newitem);  
						items.add(newitem);
					}
						
				}
				else
				{
					long newid = db.AddItem(itemname, 0.0, 1,1); //add default item
					db.AddListItem(currentlist.ListID,newid,0); //add to list
				                                
					newitem = db.getItem(newid);
					
					// A new item that comes back with quantity 0 is shown as 1 and unchecked.
					if(newitem.Qty == 0.0)
					{
						newitem.Qty = 1.0;
						newitem.Checked = false;
					}    
					
					m_adapter.add(newitem);  
					items.add(newitem);
					
					if(showitemdialog == true)
					{
						EditItemDialog(newitem,false);
					}		
				}  
			
				m_adapter.notifyDataSetChanged();
				// Clears the input and recomputes the cost and count after either path.
				txtAdd.setText("");
				setSummary();
			}	
		}
		catch(Exception e)
		{
			Msg(e.getMessage());
		}
    }
	
	public Item findItem(long itemID)
	{
		// Linear search by id; returns the first match, or null when none is shown.
		for(Item searchitem : items)
		{
			if(searchitem.ItemID == itemID)
			{
				return searchitem;
			}
		}
		
		return null;
	}
	
	public void shareList()
	{
		
		String itemstocopy = "";
		
		// Names are joined with a newline after each; Milk and Bread give Milk\nBread\n. Prices
		// and quantities are left out.
		for(Item item : items)
		{
			itemstocopy = itemstocopy.toString() + item.Name + "\n";
		}
		
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, this.currentlist.Name);
		intent.putExtra(android.content.Intent.EXTRA_TEXT, itemstocopy);
		 
		startActivity(Intent.createChooser(intent, "Share Using.."));
	}
	
	public ShoppingList getList(long listid)
	{
		// Searches only the loaded lists, not the database, and returns null for an absent id, so
		// lists must be reloaded before a new id is looked up.
		for(ShoppingList shoppinglist : this.lists)
		{
			if(shoppinglist.ListID == listid)
			{
				return shoppinglist;
			}
		}
		
		return null;
	}
	
	public void setSummary()
	{
		int count = 0;
		double cost = 0.0;
		
		for(int i = 0; i < items.size();i++)
		{
			Item item = items.get(i);
			
			// Quantity types 0 and 1 multiply price by quantity; higher types count the price
			// once. Price 1.50, qty 3, type 1 adds 4.50, while price 3.00, qty 0.5, type 2 adds
			// 3.00.
			if(item.QType() <= 1)
			{
				cost = cost+(item.Price * item.Qty);
			}
			else
			{
				cost = cost+(item.Price * 1);
			}
								
			// Unchecked items are the ones counted as still to collect.
			if(item.Checked == false)
			{
				count++;
			}
		}

		
		
		// For the two items above, the text reads List cost: £7.50.
		txtListCost.setText("List cost: " + currency.toString() + roundTwoDecimals(cost));
		txtToCollect.setText("Items to Collect: " + count);
	}
	
	public void selectList(long listid)
	{
		
		// Id 0 falls back to list 1.
		if(listid == 0)
		{
			listid = 1;
		}
		    	
    	// The id must be in lists, otherwise list.Name throws.
    	ShoppingList list = getList(listid);
    	
    	this.currentlist = list;    	
    	txtListName.setText(list.Name);
    	
    	// updateLastList receives the new id and the current getLastList value; on the next start
    	// getLists selects whatever getLastList returns.
    	db.updateLastList(listid, db.getLastList());
    	
    	// Reload, redraw, sum, then switch the bottom bar, so the totals reflect the newly loaded
    	// items.
    	items = db.getShoppingListItems(list.ListID,movetobottom);
		run();
		
		setSummary();
		
		setBottomLayout();
	}
	
	   
	public void getLists()
	{
		try
		{			
			lists = db.getLists();	
		
			// With no lists stored, a General List and its last-list record are created and id 1
			// is selected.
			if(lists.isEmpty() == true)
			{
				db.AddList("General List");
				db.AddLastList();
				lists = db.getLists();
				selectList(1);
			}
			else
			{
				long lastlistid = 	db.getLastList();
				
				selectList(lastlistid);
			}
			
		}
		catch(Exception e)
		{	
			Log.e("getLists ", e.toString());
			e.printStackTrace();
			
			Context context = getApplicationContext();
			CharSequence text = e.toString();
			int duration = Toast.LENGTH_LONG;

			Toast toast = Toast.makeText(context, text, duration);
			toast.show();
			 
		}	
	}
	
        
    private void getItems()
    {
    	try
    	{    		
    		// Replaces items with the result of db.getItems() and redraws the adapter from it.
    		items=db.getItems();
            this.run();           
            
            m_adapter.notifyDataSetChanged(); 
            
            Log.i("ARRAY", ""+ items.size());
    	}
    	catch (Exception e)
    	{
            Log.e("BACKGROUND_PROC", e.getMessage());
    	} 
    }
    
    public void run()
    {
    	// Rebuilds the adapter from items: it clears the adapter, then adds each element in order.
    	// With items null or empty, the list shows empty.
    	m_adapter.clear();
    	
    	if(items != null && items.size() > 0)
    	{
        	m_adapter.notifyDataSetChanged();
            for(int i=0;i<items.size();i++)
            m_adapter.add(items.get(i));
    	}
    	
    	m_adapter.notifyDataSetChanged();
    }
    
    public void Msg(String text)
    {
    	// Long toast on the application context; used to surface caught exceptions.
    	Context context = getApplicationContext();
		int duration = Toast.LENGTH_LONG;
		
		Toast toast = Toast.makeText(context, text, duration);
		toast.show();
    }
    
    private Runnable returnRes = new Runnable() 
    {
        public void run() {
            if(items != null && items.size() > 0){
                m_adapter.notifyDataSetChanged();
                for(int i=0;i<items.size();i++)
                m_adapter.add(items.get(i));
            }
            
            m_ProgressDialog.dismiss();
            m_adapter.notifyDataSetChanged();
        }
    };
    
    
    
   
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	
        super.onListItemClick(l, v, position, id);
        try
        {
        	
        // A 35 ms vibration when the preference is on.
        if(vibrate == true)
	    {
	    Vibrator v1 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
	     v1.vibrate(35);
	    }
        
           Item i = items.get(position);
           
           TextView tv = (TextView) v.findViewById(R.id.tvItem); 

           // Rows without a tvItem view are not toggled.
           if(tv != null)
           {
	            // Toggles Checked in memory and writes 1 for checked or 0 for unchecked, with the
	            // current quantity and tabID.
	            if(i.Checked == true)
	  	      {   	

	  	    	i.Checked = false;   	    	
	  	    	db.updateListItem(currentlist.ListID, i.ItemID, 0, i.Qty,i.tabID); 
	  	    	
	  	      }
	  	      else
	  	      {	          	
	  	    	i.Checked = true;
	  	    	db.updateListItem(currentlist.ListID, i.ItemID, 1, i.Qty,i.tabID); 
	  	      }
	            
	            setSummary();
	            
	            // With movetobottom, items are reloaded through the query that takes that flag, so
	            // the new order is shown; otherwise the existing rows are just redrawn.
	            if(movetobottom == true)
	            {
	            	 items = db.getShoppingListItems(currentlist.ListID,movetobottom);
					
					 this.run();
	            }
	            else
	            {
	            	m_adapter.notifyDataSetChanged();
	            }
           }
        }
        catch(Exception e)
        {
        	Log.e("item click error",e.toString());
    		e.printStackTrace();
    		
        	Context context = getApplicationContext();	
			CharSequence text = e.toString();
			int duration = Toast.LENGTH_LONG;
 
			Toast toast = Toast.makeText(context, text, duration);
			toast.show();
        }
        

		     
    }
    
   private class ItemAdaptor extends ArrayAdapter<Item> 
    {
        /**
         * The adapter's own list. The outer items field may point to a different ArrayList after
         * reloads.
         */
        private ArrayList<Item> items;
      
        public ItemAdaptor(Context context, int textViewResourceId, ArrayList<Item> items) 
        {
                super(context, textViewResourceId, items);
                this.items = items;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) 
        {
                View v = convertView;
                // Rows are recycled: a supplied convertView is reused, and only a null one is
                // inflated.
                if (v == null) 
                {
                    LayoutInflater vi = 
                    	(LayoutInflater) ShoppingListView.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.shoppinglistitem, null,true);
                }
                Item i = items.get(position);
                if (i != null) 
                {                                     
                	TextView itemtext = (TextView) v.findViewById(R.id.tvItem);
                	TextView details = (TextView) v.findViewById(R.id.tvDetails);
                	TextView qty = (TextView) v.findViewById(R.id.tvQty);
            
                	fonthelper.setText(itemtext,20);                	
                	fonthelper.setText(details,17);
                	fonthelper.setAltText(qty, 17);
                         
                        if (itemtext != null)
                        {
                        	itemtext.setText(i.Name());                          
                        }
                        
                        String price;
                        String text;
                        
                        if(details != null)
                        {
                        	 // Unit price only, not price times quantity, with two decimals and
                        	 // the currency prefix.
                        	 price = currency.toString() + roundTwoDecimals(i.Price); 
                        	 details.setText(price);
                        }
                        
                        if(qty != null)
                        {
                        	text = iHelp.itemAmountWithType(i);                	
                        	qty.setText(text);
                        }
                        
                        // Unchecked rows clear the strike-through and show the quantity, undoing
                        // the state of a recycled checked row.
                        if(i.Checked == false)
	                	{ 
                           qty.setVisibility(View.VISIBLE);
                           itemtext.setPaintFlags(itemtext.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
	                	}
	                	else
	                	{	                		
	                		// Alter if check changed
	                		if(checkchanged == true)
	                		{
	                			// With checkchanged on, a checked row hides its quantity;
	                			// otherwise it keeps the quantity and takes the unchecked colour.
	                			qty.setVisibility(View.GONE); 
	                		}
	                		else
	                		{
	                			itemtext.setTextColor(getResources().getColor(R.color.unchecked)); 
	                			qty.setVisibility(View.VISIBLE);
	                		}
	                						
	                		itemtext.setPaintFlags(itemtext.getPaintFlags() |Paint.STRIKE_THRU_TEXT_FLAG);	                		
	                	}
	                	itemtext.setSelected(true);
                }
                
                return v;
        }
    }

	public void onNothingSelected(AdapterView<?> arg0) 
	{
	
	}
    
    String roundTwoDecimals(double d) 
    {
    	// Formats with the pattern 0.00: 3 gives 3.00 and 1.234 gives 1.23.
    	DecimalFormat twoDForm = new DecimalFormat("0.00");
    	return twoDForm.format(d);
    }
    
}
