/*
 * A serializable record of one shopping list: its id, name, mode and type, plus items, an
 * ownership flag and a linked online proxy, none of which the constructors set. The two
 * constructors differ only in taking the id as an int or a Long.
 */
package nog.Shopping;

import com.dalrator.shared.ShoppingListProxy;

import java.io.Serializable;
import java.util.ArrayList;

import nog.myFood.Item;

public class ShoppingList implements Serializable {
	private static final long serialVersionUID = 3974892295920336381L;

	public Long ListID;
	public String Name;
	public int Mode, Type;
	public ArrayList<Item> items;
	
	public boolean owned;
	public ShoppingListProxy onlineList;
	
	public ShoppingList(int listid, String name, int mode, int type) {
		this.ListID = (long) listid;
		this.Name = name;
		this.Mode=mode;
		this.Type=type;
	}
	public ShoppingList(Long listid, String name, int mode, int type) {
		this.ListID = listid.longValue();
		this.Name = name;
		this.Mode=mode;
		this.Type=type;
	}
	/**
	 * Type 0 reads as "Categorized"; every other value reads as "Tabbed".
	 */
	public String getListType(){
		return Type==0 ? "Categorized" :"Tabbed";
	}
}
