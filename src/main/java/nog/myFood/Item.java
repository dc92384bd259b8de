/*
 * Holds one food item as it moves between the database, the list screens and the edit screen, and
 * travels between activities as a serialized object. Constructors fill either the numeric category
 * ID or the category name, plus usage data such as rating, notes, times used and a last-used
 * stamp. The quantity helpers print whole amounts without a decimal part and fractional ones in
 * full, and join the amount with a unit name. Calling setLastUsed stamps the current time and
 * counts one more use.
 */
package nog.myFood;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Item implements Serializable {
	/**
	 * Keeps the serialized form readable across compatible changes to the class, since items are
	 * passed between screens as serialized extras.
	 */
	private static final long serialVersionUID = -6979351694629961665L;
	/**
	 * Times the item has been used; each setLastUsed call raises it by one.
	 */
	int _count;
	double _rating;
	public long ItemID;
	public long recipeid;
	public int CatID;
	public String Name;
	public double Qty;
	public double Price;
	public long QType;
	public int Isle;
	public boolean Checked = false;
	long listitemid;
	long onlinelistitemid;
	String _notes;
	String _onlineid;
	/**
	 * Last-used time as text in dd/MM/yyyy HH:mm:ss form; getLastUsed fills it with the current
	 * time when it is null.
	 */
	String _lastused;
	boolean _fave;
	String _barcode;
	boolean _sync;
	long recipeitemid;
	boolean isOnline;
	public int tabID;
	String category;
	public int defaultTab;
	String qtyname;
	
		
	public Item(long id, int cat, double price, int isle, String name) {
		this.ItemID = id;
		this.CatID = cat;
		this.Price = price;
		this.Isle = isle;
		this.Name = name;
		this.Checked = false;		
	}	
	
	public Item()
	{

	}
	public Item(long id, String name, int cat, double rating, String notes, String onlineid, int count, String lastUsed, double price, boolean fave, String barcode, boolean sync){
		this.ItemID = id;
		this.Name = name;
		this.CatID = cat;
		this.Price = price;
		this._rating = rating;
		this._notes = notes;
		this._onlineid = onlineid;
		this._count = count;
		this._lastused = lastUsed;
		this._fave = fave;
		this._barcode = barcode;
		this._sync = sync;
		isOnline = false;
	}
	public Item(long id, String name, String cat, double rating, String notes, String onlineid, int count, String lastUsed, double price, boolean fave, String barcode, boolean sync){
		this.ItemID = id;
		this.Name = name;
		this.category  = cat;
		this.Price = price;
		this._rating = rating;
		this._notes = notes;
		this._onlineid = onlineid;
		this._count = count;
		this._lastused = lastUsed;
		this._fave = fave;
		this._barcode = barcode;
		this._sync = sync;	
		this.isOnline = false;
	}
	/**
	 * Starts a brand-new item with zero price, rating and count, empty notes and online ID, not a
	 * favourite and marked synced; ItemID is left at 0.
	 */
	public Item(String name, int cat){
		this.Name = name;
		this.CatID = cat;
		this.Price = 0;
		this._rating = 0;
		this._notes = "";
		this._onlineid = "";
		this._count = 0;
		this._fave = false;
		this._sync = true;
		isOnline = false;
	}
	public long getRecipeItemID(){
		return recipeitemid;
	}
	public String getQtyName(){
		if(qtyname == null)
			qtyname = "";
		return qtyname;
	}
	public void setQtyName(String name){
		qtyname = name;
	}
	public void setFave(boolean fave){
		this._fave = fave;
	}
	public boolean isOnline(){
		return isOnline;
	}
	public void setOnline(){
		isOnline = true;
	}
	/**
	 * Builds text such as "3g" from Qty 3.0 and unit "g", because getQty boxes whole amounts as
	 * Integer. It also rewrites qtyname in place, so a stored "None" or "0" becomes empty for
	 * later calls. The unit "A little" is returned on its own, with no amount.
	 */
	public String getFullQty(){
		if(qtyname == null)
			qtyname = "";
		if(qtyname.equals("None"))
		{
			qtyname = "";
		}
		Object qty = this.getQty();
		
		
		if(qtyname.equals("0")){
			qtyname = "";
		}
		if(qtyname.equals("A little"))
			return qtyname;
		return qty + qtyname;
	}

	public String getCategory() {
		return category;
	}
	public void setCategory(String cat){
		category = cat;
	}

	public void setListItemID(long id){
		this.listitemid = id;
	}
	public void setOnlineListItemID(long id){
		this.onlinelistitemid = id;
	}
	public void setRecipeItemID(long id){
		this.recipeitemid = id;
	}
	/**
	 * Formats the current time using the device's default time zone and locale.
	 */
	public String getDate(){
		Calendar currentDate=Calendar.getInstance();
		SimpleDateFormat formatter= new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		String dateNow = formatter.format(currentDate.getTime());
		return dateNow;
	}
	public double getRating(){
		return this._rating;
	}
	public String getNotes(){
		return (this._notes == null)? "" : this._notes;
	}
	public String getOnlineid (){
		return this._onlineid;
	}
	public int getTimesUsed(){
		return this._count;
	}
	public void setLastUsed(){
		this._lastused = this.getDate();
		this._count ++;
	}
	public void setNotes(String notes){
		this._notes = notes;
	}
	
	/**
	 * Returns the stored stamp, first filling it with the current time when none was set; unlike
	 * setLastUsed, it does not count a use.
	 */
	public String getLastUsed(){
		if(this._lastused == null){
			Calendar currentDate=Calendar.getInstance();
			SimpleDateFormat formatter= new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			this._lastused = formatter.format(currentDate.getTime());
		}
		String str = this._lastused.toString();
		return str;
	}
	
	public boolean isFave(){
		return this._fave;
	}
	
	public String getBarcode(){
		return this._barcode;
	}
	public boolean isSynced(){
		return this._sync;
	}
	public long ListItemID(){
		return listitemid;
	}	
	public long getOnlineListItemId(){
		return this.onlinelistitemid;
	}
	public long ItemID(){
		return ItemID;
	}
	public double Qty(){
		return Qty;
	}
	public int CatID(){
		return CatID;
	}
	public double Price(){
		return Price;
	}
	public int Isle(){
		return Isle;
	}
	public String Name(){
		return Name;
	}	
	public boolean Checked(){
		return Checked;
	}
	public long QType(){
		return QType;
	}
	/**
	 * Any value other than 1 steps down. Whole quantities come back without a decimal part, so 2.0
	 * plus one gives "3"; fractional ones use Double.toString, so 2.5 minus one gives "1.5".
	 */
	public String changeQty(int value){
		String s;
		if(Math.floor(Qty) == Qty){
			int qu = (int) Qty;
			if(value == 1)
			{
				Qty = Qty + 1;
				qu = qu +1;
			}
			else{
				Qty = Qty - 1;
				qu = qu -1;
			}
			s = Integer.toString(qu);
		}else{
			if(value == 1)
				Qty = Qty + 1;
			else
				Qty = Qty - 1;
			s = Double.toString(Qty);
		}
		return s;
	}

	/**
	 * Returns an Integer for whole amounts and a Double otherwise, so string concatenation prints
	 * 4.0 as "4" and 4.5 as "4.5".
	 */
	public Object getQty() {
		Object Qu; 
		if(Math.floor(Qty) == Qty){
			int qu = (int) Qty;
			Qu = qu;
		}else{
			Qu = Qty;
		}
		return Qu;

	}
	
	public String getQtyString() {
		String s; 
		if(Math.floor(Qty) == Qty){
			int qu = (int) Qty;
			s = Integer.toString(qu);
		}else{
			s = Double.toString(Qty);
		}
		return s;

	}

}
