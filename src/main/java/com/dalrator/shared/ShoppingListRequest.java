package com.dalrator.shared;

import com.google.web.bindery.requestfactory.shared.Request;
import com.google.web.bindery.requestfactory.shared.RequestContext;
import com.google.web.bindery.requestfactory.shared.ServiceName;

import java.util.List;

/**
 * The locator named here is the same ShoppingListLocator that ShoppingListProxy uses for its
 * domain type.
 */
@ServiceName(value="com.dalrator.server.ShoppingListService",
			locator="com.dalrator.server.ShoppingListLocator")
public interface ShoppingListRequest extends RequestContext {
	public Request<ShoppingListProxy> createList(String userId, String deviceId);
	public Request<List<ShoppingListProxy>> getAllLists(String deviceId);	
	public Request<ShoppingListProxy> updateList(ShoppingListProxy shoppingList);

	/**
	 * getListItem and getListItems both take a list id. The first yields one item proxy and the
	 * second a list of them.
	 */
	public Request<ListItemProxy> addListItem(ListItemProxy ListItem);
	public Request<ListItemProxy> getListItem(Long listId);
	public Request<List<ListItemProxy>> getListItems(Long listId);	
	public Request<ListItemProxy> updateListItem(ListItemProxy item);
}
