/*
 * Turns an item's quantity and unit type into display text, using the quantity types stored
 * through DB. On construction it loads the types and, when the table is empty, adds twelve
 * standard unit names and reloads, so later lookups have names to match.
 */
package nog.myFood;

import android.app.Activity;
import android.content.Context;

import java.util.List;

public class ItemHelper extends Activity {
	private DB db;
	private List<QtyType> types;
	public ItemHelper(Context c){
		db = new DB(c);
		types = db.getQTypes();
		if(types.size() == 0)
		{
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
			
			types = db.getQTypes();
		}
		getTypes();
	}
	/**
	 * Types 0 and 1 show the bare amount, and type 10 shows its name followed by " of this". Any
	 * other type appends its unit name, so 2.0 with a type named "oz" gives "2oz".
	 */
	public String itemAmountWithType(Item i){
		String Txt;
		String typetext = getType(i.QType);
		if(i.QType == 1)
		{
			typetext = "";
		}
		
		switch ((int)i.QType)
		{
		case 0:
			Txt = i.getQty().toString();
			break;
		case 1:
			Txt = i.getQty().toString();
			break;
		case 10:
			Txt = typetext + " of this";
			break;
		default:
			Txt = i.getQty() + typetext;
			break;
		}
		return Txt;
	}
	/**
	 * Scans every loaded type and keeps the last match; "None" and unknown IDs both give an empty
	 * string.
	 */
	public String getType(long id) {

		String qtype = "";
		for (QtyType t : types) {
			if(t.TypeID == id){
				if("None".equals(t.Name.toString()))
				{
					qtype = "";
				}else{
					qtype = t.Name;
				}
				
			}
		} 
		return qtype;
	}
	private void getTypes(){
		types = db.getQTypes();
		if(types.size() == 0)
		{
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
			types = db.getQTypes();
		}
	}
}
