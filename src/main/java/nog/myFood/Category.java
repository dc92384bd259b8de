/*
 * Holds one category's name, id, colour, sort order and the items listed under it, with lookups by
 * list-item id.
 */
package nog.myFood;

import java.util.ArrayList;
import java.util.Iterator;

public class Category {
	public String Name;
	public Long CatID;
	String colour;
	int Order;
	ArrayList<Item> items = new ArrayList<Item>();
	
	public Category(int id, String name)
	{
		CatID = (long) id;
		Name = name;
	}
	public Category(long id, String name)
	{
		this.CatID = id;
		this.Name = name;
	}
	public Category(String name)
	{
		this.Name = name;
	}
	public void setColour(String colour)
	{
		this.colour = colour;
	}
	public String getColour()
	{
		return colour;
	}
	public void setOrder(int order)
	{
		this.Order = order;
	}
	public int getOrder()
	{
		return Order;
	}
	public String getName()
	{
		return Name;
	}
	public Long getID()
	{
		return CatID;
	}
	public void addItem(Item item)
	{
		items.add(item);
	}
	public void removeItem(Item item)
	{
		items.remove(item);
	}
	public Item getItem(int position)
	{
		return items.get(position);
	}
	/**
	 * Finds the first item whose list-item id matches and replaces it in place; with no match the
	 * index reaches the list size and set throws IndexOutOfBoundsException.
	 */
	public void updateItem(Item newHalfItem)
	{
		int position = 0;
		for(Item i : items)
		{
			if(i.ListItemID() == newHalfItem.listitemid)
			{
				break;
			}
			position++;
		}
		items.set(position, newHalfItem);
	}
	/**
	 * Same search as updateItem but removes the match; with no match, remove throws
	 * IndexOutOfBoundsException.
	 */
	public void deleteItem(Item newHalfItem) {
		int position = 0;
		for(Item i : items)
		{
			if(i.ListItemID() == newHalfItem.listitemid)
			{
				break;
			}
			position++;
		}
		items.remove(position);
	}
	/**
	 * Compares against the Long's primitive value and returns null when no item matches.
	 */
	public Item getItem(Long ListItemID)
	{
		Iterator<Item> iterator = items.iterator();
		while(iterator.hasNext())
		{
			Item item = iterator.next();
			if( item.ListItemID() == ListItemID.longValue())
				return item;
		}
		return null;
	}
	public ArrayList<Item> getItems() {
		return items;
	}
}
