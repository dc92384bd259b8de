/*
 * Holds one shopping list for the screens that show it. It loads the list record through
 * DatabaseHandler, keeps its items in the static listItems map and, for the tabbed view, in
 * per-category Tab objects, and shows the to-collect count and the cost in a ViewFlipper. Many
 * members are static, so the most recently built List sets the Context, database handler,
 * preferences and ShoppingList that the static methods and Tab use. Offline lists read and write
 * through DatabaseHandler. When online is set, item loading, mode saving and item adding go
 * through OnlineListHelper instead.
 */
package nog.Shopping;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.dalrator.shared.ListItemProxy;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import nog.general.DatabaseHandler;
import nog.myFood.HelpAction;
import nog.myFood.HelpActionList;
import nog.myFood.HelpDialog;
import nog.myFood.Item;
import nog.myFood.Online.OnlineListHelper;
import nog.myFood.R;

public class List {
	
	/**
	 * Request codes for the activities this class starts; EDITITEM and MULTISELECT are used here,
	 * and 0 is used for the scanner.
	 */
	public static int RESULT_EDITITEM=1;
	public static int RESULT_OPTIONS=2;
	public static int RESULT_NEWLIST=3;
	public static int RESULT_CHANGELIST=4;
	public static int RESULT_MULTISELECT=5;

	/**
	 * Category tabs whose position equals their category id once addTabs has run; getItems relies
	 * on that.
	 */
	public ArrayList<Tab> tabs=new ArrayList<Tab>();
	public ListView listview;
	/**
	 * Static and shared with the static methods and Tab, so each new List replaces it for all of
	 * them.
	 */
	private static Context cxt;
	public int Tabs;
	public int CurrentTab;
	/**
	 * Count of unchecked items, recomputed by doSummary and updateSummary.
	 */
	public int toCollect;
	
	double totalCost=0;
	
	/**
	 * 0 for add-items mode and 1 for collection mode; SwitchMode toggles it and saves it.
	 */
	public int Mode;
	public long ID;
	public boolean online=false;
	
	
	public String Name;
	static ShoppingList theList;
	String currency;
	ViewFlipper flipper;
	public static OnlineListHelper listHelper;
	/**
	 * Static map from list-item id to item, kept in insertion order; getItems rebuilds it, and
	 * shareList and updateSummary read it.
	 */
	public static Map< Long, Item> listItems = new LinkedHashMap<Long, Item>();
	static SharedPreferences prefs; 

	private static DatabaseHandler db;
	public boolean gotItems=false; //used to test if items have been added into the list yet
    public ShoppingList_NoTab.MyExpandableListAdapter adapter;
	
	/**
	 * Loads the list by id, or adds and loads a new list named "my List" when none exists. Any
	 * exception is shown as a toast and the constructor returns early, which skips the "lastlist"
	 * save.
	 */
	public List(Context c, long listID, String currency, ViewFlipper flip)
	{
		try {
			prefs = PreferenceManager.getDefaultSharedPreferences(c);
			cxt=c;
			ID=listID;
			db=new DatabaseHandler(c);
			theList = db.getList(listID);
			
			if (theList == null)
			{
				long id=db.addList("my List");
				theList=db.getList(id);
			}
			
			Name=theList.Name;
			Mode=theList.Mode;
			this.currency = currency;
			flipper=flip;
		} catch(Exception e) { Msg(e.getMessage()); return;}
		
        try {
        	SharedPreferences.Editor e = prefs.edit();
        	// Remembers this list id under "lastlist" in the default preferences; errors are
        	// ignored.
        	e.putLong("lastlist", theList.ListID);
        	e.commit();
        } catch(Exception e){}
        
	}

	/**
	 * Only an offline list is stored under "lastlist"; an online list leaves it as it was.
	 */
	public List(Context c, ShoppingList List, String currency, ViewFlipper flip,ShoppingList_NoTab.MyExpandableListAdapter adapter)
	{
		try {
			prefs = PreferenceManager.getDefaultSharedPreferences(c);
	        SharedPreferences.Editor e = prefs.edit();
			cxt=c;
			ID=List.ListID;
			db=new DatabaseHandler(c);
			theList = List;
			
			Name=theList.Name;
			Mode=theList.Mode;
			this.currency = currency;
			flipper=flip;
			this.adapter=adapter;
			
			// listHelper is static and replaced on each construction; a non-null onlineList marks
			// this List as online.
			listHelper=new OnlineListHelper(c);
			if (List.onlineList != null)
			{
				online=true;
			}
			else
			{

				e.putLong("lastlist", theList.ListID);
				
			}
        	try {
				e.commit();
			} catch (Exception e1) {
			}
			
	        if (List.onlineList != null)
	        	{
			    Log.i("LIST","List id= " + List.ListID + " onlineID=" + List.onlineList.getID());
	        	}
			
			
		} catch(Exception e) { Msg(e.getMessage()); return;}

        
	}

	public ShoppingList getShoppingList()
		{ return theList; }
	
	
	/**
	 * Sends the item names as plain text through the system chooser, with the list name as
	 * subject; with no items the text is empty.
	 */
	public void shareList()
	{
		String itemstocopy="";
		for (Item i : listItems.values())
		{
			// Each item name goes on its own line, in list order.
			itemstocopy=itemstocopy.toString() + i.Name + "\n";
		}
		
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, Name);
        sendIntent.putExtra(Intent.EXTRA_TEXT, itemstocopy);
        cxt.startActivity(Intent.createChooser(sendIntent, "Share Using.."));
	}

	/**
	 * Starts HelpDialog with a parcelled list of help topics; any failure is silently dropped.
	 */
	public void Help()
	{
		try {
			Intent i=new Intent(cxt, HelpDialog.class);
			HelpActionList actions=new HelpActionList();
			actions.add(new HelpAction("Category Options", "Long press a category heading to bring up the category options."));
			actions.add(new HelpAction("Switch Modes", "Hit the Tick to go to Collection Mode and the Pencil for Edit Mode"));
			actions.add(new HelpAction("List Mode","There are 2 different list modes. Add items mode allows you to add more items to your shopping list, Collection mode show you the amount of items you have left to collect and the total cost of your shopping list"));
			actions.add(new HelpAction("Edit Items", "Long press an item to bring up the item options."));
			Bundle b=new Bundle();
			b.putParcelable("actions", actions);
			i.putExtras(b);
			cxt.startActivity(i);
		} catch (Exception e) { }
		
	}
	
	/**
	 * Counts unchecked items and cost across the tabs, then calls updateSummary, which resets both
	 * values and recounts from listItems, so the shown figures come from listItems.
	 */
	private void doSummary()
	{
		toCollect=0;
		totalCost=0;
		for (Tab t : tabs)
		{
    		for (Item i : t.Items)
    		{
    			try {
    				if (!i.Checked)
    				{	
    					toCollect++;
    				}
    				// QType 0 means the price is per unit; any other type takes Price as the line
    				// total.
    				if (i.QType==0)
    				{
    					totalCost = totalCost + (i.Price * i.Qty);
    				}
    				else
    				{
    					totalCost = totalCost + i.Price;
    				}
    			} catch (Exception e) { }
    			
    		}   				
		}
		
		updateSummary();
	}

	/**
	 * Reads the unchecked count from the database rather than from the toCollect field.
	 */
	public int toCollect()
	{
		return db.getToCollect(ID);
	}
	
	/**
	 * Recomputes the unchecked count and the total from listItems and writes them to the summary
	 * TextViews in the flipper; an item that throws is skipped.
	 */
	public void updateSummary()
	{
		totalCost=0;
		toCollect=0;
		  Iterator it2 = listItems.entrySet().iterator();
		  while (it2.hasNext()) {
		     Map.Entry items = (Map.Entry)it2.next();
		     Item i = (Item)items.getValue();
				try {
					if (!i.Checked)
					{	
						toCollect++;
					}
					// An empty quantity name (or "None", as getFullQty reads it) means the price is
					// per unit, so 2.50 with Qty 3 adds 7.50. Otherwise Price is taken as the line total.
					if (i.getQtyName().equals("") || i.getQtyName().equals("None"))
					{
						totalCost = totalCost + (i.Price * i.Qty);
					}
					else
					{
						totalCost = totalCost + i.Price;
					}
				} catch (Exception e) { }
        }
		TextView ToCollect=(TextView) flipper.findViewById(R.id.tvToCollect);
		TextView TotalCost=(TextView) flipper.findViewById(R.id.tvTotalCost);
 		// With currency "$" and a total of 7.5 this shows "Cost $7.50".
 		TotalCost.setText("Cost " + currency + roundTwoDecimals(totalCost));
		ToCollect.setText("To Collect " + toCollect);
	}
	 
	 /**
	  * Always two decimals with at least one integer digit: 0.5 gives "0.50" and 3 gives "3.00".
	  */
	 String roundTwoDecimals(double d) {
		    	DecimalFormat twoDForm = new DecimalFormat("0.00");
		    	return twoDForm.format(d);
	}
	 
	 /**
	  * Shows the flipper child that matches Mode; collection mode also refreshes the summary.
	  */
	 public void checkMode()
	{
		if (Mode==1)
		{
			flipper.setDisplayedChild(1);
			doSummary();
		}
		else
		{
			flipper.setDisplayedChild(0);
		}
		
	}


	/**
	 * Offline, rebuilds the tab contents and listItems from the database. The tabs must already
	 * exist, because each item goes into tabs.get(CatID); for example, an item with CatID 2 lands
	 * in the Dairy tab that addTabs built. Online, loading is handed to listHelper with this List,
	 * and gotItems is not set here.
	 */
	public void getItems()
	{
		listItems.clear(); //clear the list of items to rebuild the list 
		if (!online)
		{
			// Empties the tabs first so that repeated calls do not duplicate items.
			if (tabs.size()>0) clearTabItems();
			ArrayList<Item> items=db.getListItems(ID);
			Tab t;
			for (Item i : items)
			{
				t = tabs.get(i.CatID());
				t.Items.add(i);
				listItems.put(i.ListItemID(),i);
			}
			
			gotItems=true;
		}
		else
		{
			listHelper.getOnlineListItems(this);
		}
	}

	/**
	 * Empty tabs are removed only in collection mode; in either mode Tabs is set to the remaining
	 * count.
	 */
	public void checkAvailableTabs()
	{
		ArrayList<Tab> toRemove = new ArrayList<Tab>();
		int count=0;
		//if we are in collection mode we want to not list empty tabs
		if (Mode==1)	
		{
 		for (Tab t : tabs)
			{
				count++;
				if (t.Items.size()==0)
				{
					toRemove.add(t);
				}
	
			}
		}
		//Remove the empty tabs
		tabs.removeAll(toRemove);
		Tabs = tabs.size();
	}
	
	public void clearTabItems()
	{
		for (Tab t : tabs)
		{
			t.Items.clear();
		}
	}
	
	public void Msg(String text)
	{
		  Toast toast = Toast.makeText(cxt, text, Toast.LENGTH_LONG);
		  toast.show();
	}

	/**
	 * Maps category ids 0 to 9 to display names in the same order as addTabs; any other id gives
	 * "None".
	 */
	public String tabName(int id)
	{
		String s;
		switch(id)
		{
			case 0: s="Bakery";
					break;
			case 1: s="Fruit & Veg";
            		break;
			case 2: s="Dairy";
            		break;
			case 3: s= "Meat, Fish & Poultry";
					break;
			case 4: s="Frozen";
					break;
			case 5: s="Ready Meals";
					break;
			case 6: s="Tins & Jars";
					break;
			case 7: s="Snacks";
					break;
			case 8: s="Drinks";
					break;
			case 9: s="Other";
					break;
			default: s="None";
		}
		return s;
	}
	
	/**
	 * Appends the ten fixed category tabs so that each index matches its category id; calling it
	 * on a non-empty list adds a second set.
	 */
	public void addTabs()
	{
		tabs.add(new Tab("Bakery",ID, 0));
		tabs.add(new Tab("Fruit & Veg",ID, 1));
		tabs.add(new Tab("Dairy",ID, 2));
		tabs.add(new Tab("Meat, Fish & Poultry",ID, 3));
		tabs.add(new Tab("Frozen", ID, 4));
		tabs.add(new Tab("Ready Meals", ID, 5));
		tabs.add(new Tab("Tins & Jars", ID, 6));
		tabs.add(new Tab("Snacks", ID, 7));
		tabs.add(new Tab("Drinks", ID, 8));
		tabs.add(new Tab("Other", ID, 9));
			Tabs=tabs.size();
			
	}

	
	/**
	 * Toggles between the two modes; entering collection mode reloads items before summarising.
	 * The mode is then saved on the list record, through the database offline or through
	 * listHelper online. Any other Mode value is left unchanged but is still saved.
	 */
	public void SwitchMode()
	{
		switch(Mode)
		{
			case 0 : Mode=1;
						flipper.setDisplayedChild(1);
					getItems();
						doSummary();
					break;
			case 1: Mode=0;
						flipper.setDisplayedChild(0);
					break;
		}
		
		theList.Mode=Mode;
		
		if (!online)
		db.updateList(theList);
		else
		listHelper.updateList(theList);
		
	}
	
	
	/**
	 * One category page of the tabbed view; its Items list is what its ListAdapter shows, and it
	 * uses the outer static db and listItems.
	 */
	public static class Tab{
		
		public long listid;
		public String name;
		public int order;
		public ArrayList<Item> Items=new ArrayList<Item>();
		public ListView listview;
		public View v;
		public String currency;
		public int ID;
		Context c;
		public ListAdapter adapter;

		public Tab(String name, long ListID, int tabid)
		{
			this.name=name;
			this.listid=ListID;
			ID=tabid;
		}

		/**
		 * Loads this category's items for the list from the shared static db.
		 */
		public void getItems()
		{
			Items=db.getListItems(listid, (long) ID);
		}
		
		public Item getItem(int pos)
		{
			return Items.get(pos);
		}
		
		public int toCollect()
		{
			return db.getToCollectByCat(listid, ID);
		}
		
		
		
		/**
		 * Binds a new ListAdapter over Items to the given ListView; refresh needs this to have run
		 * first, because it reuses c, currency and listview.
		 */
		public void doList(Context c, String currency, ListView list)
		{
			this.c = c;
			this.currency = currency;
			adapter=new ListAdapter(c, R.layout.shopping_listitem, Items, currency, true);
			listview=list;
			listview.setAdapter(adapter);
		}
		
		/**
		 * Reloads from a new DatabaseHandler, puts the items into the shared listItems (replacing
		 * entries with the same id) and binds a fresh adapter; any failure leaves the old view as
		 * it was.
		 */
		public void refresh()
		{
			try {
				DatabaseHandler db = new DatabaseHandler(c);
				Items=db.getListItems(listid, (long) ID);
				for (Item i : Items) listItems.put(i.ListItemID(), i);
				adapter=new ListAdapter(c, R.layout.shopping_listitem, Items, currency, true);
				listview.setAdapter(adapter);
			} 
			catch (Exception e)
			{
				
			}
		}
		
	}
	
	/**
	 * Opens AllItemSelect for this list, adding the online id when the list has one; the result
	 * comes back under RESULT_MULTISELECT.
	 */
	public void addMulti()
	{
		Intent i = new Intent(cxt, AllItemSelect.class);
		i.putExtra("listid", ID);
		if (theList.onlineList != null)
			i.putExtra("onlineid", theList.onlineList.getID());
		((Activity)cxt).startActivityForResult(i, RESULT_MULTISELECT);
	}
    /**
     * Asks the external barcode scanner app to scan product codes with request code 0; if starting
     * it throws, the install prompt is shown.
     */
    public void scanItem(){
    	try {
	        Intent intent = new Intent("com.google.zxing.client.android.SCAN");
	        intent.setPackage("com.google.zxing.client.android");
	        intent.putExtra("SCAN_MODE", "PRODUCT_MODE"); // "PRODUCT_MODE for bar codes
	        ((Activity)cxt).startActivityForResult(intent, 0);
    	} catch (Exception e) { installScannerDialog();}
    }
    
    /**
     * Explains that a scanner app is needed; OK opens a store search without keeping it in the
     * activity history, and Cancel just closes the dialog.
     */
    public void installScannerDialog()
    {
    		AlertDialog.Builder alertbox = new AlertDialog.Builder(cxt);
    		new AlertDialog.Builder(cxt)
    		    .setMessage("myFood needs Barcode Scanner to read barcodes, Barcode Scanner is used by many applications, we haven't directly included it to ensure you always have the latest updates from the market, Clicking OK will open up the Android Market for you")
    		    .setTitle("Barcode Scanner")
    		    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
    		        public void onClick(DialogInterface arg0, int arg1) {
    		           Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/search?q=pub:\"ZXing Team\""));
    		           intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
    		           cxt.startActivity(intent);
    		           
    		        }
    		    })
    		    .setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
    		        public void onClick(DialogInterface arg0, int arg1) {
    		           return;
    		        }
    		    })
    		    .show();
    }
    
	/**
	 * Capitalises the name, then reuses the item with that name or creates one in category 9
	 * ("Other"), and links it to this list locally or on the server. With an adapter, the item is
	 * added to the view, and for a new item the edit dialog opens unless the "itemOptions"
	 * preference is true.
	 */
	public void addItem(String itemname, ShoppingList_NoTab.MyExpandableListAdapter mAdapter)
	{
		boolean existed=true;
		if (itemname != "" && itemname.length()>0)
		{
			//do some string manipulation to make sure everything is capitalised
			itemname = capitaliseFirstLetter(itemname);
	
			Item i = db.getItem(itemname);
			if (i==null) 
								{ existed=false; 
									i = new Item(itemname, 9); 
									long newid=db.addItem(i); 
									i=db.getItem(newid);
								}
			if (!online)
			{
				// Offline, the id of the new list-item row becomes the item's key.
				i.setListItemID(db.addListItem(ID, i, 0));
			}
			else
			{
				
				// The server's id keys the item, so later checks and edits reach that list item.
				ListItemProxy added = listHelper.newListItem(i.Name, theList.onlineList.getID());
				// If the server returns null, the item is not marked online.
				if (added != null) { i.setListItemID(added.getID()); i.setOnlineListItemID(added.getID()); i.setOnline(); }
			}
			if (mAdapter != null)
			{
				mAdapter.reProcess(i);
				if (!existed && !prefs.getBoolean("itemOptions", false))
					EditItemDialog(i, mAdapter.list, false);
			}
		}
	}
	
  	/**
  	 * Does the same lookup-or-create as the other addItem but always stores offline. It then
  	 * reloads the static list of ShoppingList_TabView, refreshes its pager and indicator and
  	 * clears the input box; the edit dialog opens only for a new item when showitemdialog is
  	 * false.
  	 */
  	public void addItem(String itemname, ShoppingList_TabView c)
  	{
		boolean existed=true;
		if (itemname != "" && itemname.length()>0)
		{
			//do some string manipulation to make sure everything is capitalised
			itemname = capitaliseFirstLetter(itemname);
	
			Item i = db.getItem(itemname);
			if (i==null) 
								{ existed=false; 
									i = new Item(itemname, 9); 
									long newid=db.addItem(i); 
									i=db.getItem(newid);
								}
			i.setListItemID(db.addListItem(ID, i, 0));
	
		//We have to get the items to instruct the adapter to mutate, may not be the best way todo this
			ShoppingList_TabView.list.getItems();
	
			c.setPageAdapter();
			c.setIndicator();
			c.txtAdd.setText("");
			
		//Show the dialog to edit the item, we do this automatically if it's a new item
			if (!c.showitemdialog && !existed) c.EditItemDialog(i, false);
		
		}
	}
	
	
	/**
	 * Starts ItemDetails for the item with RESULT_EDITITEM and a slide-up animation, using the
	 * static cxt, which must be an Activity. A Qty of 0 is changed to 1 on the passed item itself
	 * before it is sent.
	 */
	public static void EditItemDialog(Item item, List thelist, boolean multi)
  	{
		Intent i=new Intent(cxt,ItemDetails.class);
				if (item.Qty==0) item.Qty=1;
					i.putExtra("itemname", item.Name);
					i.putExtra("cost",item.Price);
					i.putExtra("Qty",item.Qty);
					i.putExtra("qtytype", item.QType);
					i.putExtra("itemid", item.ItemID);
					i.putExtra("editmode",multi);
					i.putExtra("tabid", item.defaultTab);
					i.putExtra("listid", thelist.ID);
					i.putExtra("defaultTab", item.defaultTab);
					i.putExtra("item", item);
					((Activity)cxt).startActivityForResult(i, RESULT_EDITITEM);
					((Activity)cxt).overridePendingTransition(R.anim.slide_up, 0);
	}
  	
	/**
	 * Upper-cases only the first character, so "milk bread" becomes "Milk bread"; it throws on an
	 * empty string, so callers check the length first.
	 */
	public static String capitaliseFirstLetter(String itemname)
	{
		char first = itemname.charAt(0);
		itemname = Character.toString(first).toUpperCase() + itemname.substring(1,itemname.length());
		return itemname;
	}
	
	/**
	 * Returns the count last stored by addTabs or checkAvailableTabs rather than tabs.size().
	 */
	public int tabTotal()
	{
		return this.Tabs;
	}
	
	

}
