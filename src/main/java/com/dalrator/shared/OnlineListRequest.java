/*
 * Request context for the online list service, covering list items and shopping lists, their reads
 * and writes, and sharing. Several operations are overloaded to take either a whole proxy or loose
 * field values.
 */
package com.dalrator.shared;

import com.google.web.bindery.requestfactory.shared.Request;
import com.google.web.bindery.requestfactory.shared.RequestContext;
import com.google.web.bindery.requestfactory.shared.ServiceName;

import java.util.List;

@ServiceName(value="com.dalrator.server.OnlineListService",
			locator="com.dalrator.server.OnlineListServiceLocator")
public interface OnlineListRequest extends RequestContext {
	public Request<ListItemProxy> readListItem(Long listId);
	public Request<ListItemProxy> createListItem(ListItemProxy ListItem);
	public Request<ListItemProxy> createListItem(String name, Long listId, String userEmail);
	public Request<Void> deleteListItem(ListItemProxy ListItem);
	public Request<List<ListItemProxy>> queryListItems(Long listId);	
	public Request<ListItemProxy> updateListItem(ListItemProxy item);
	/**
	 * Amount and check are boxed here, so callers may pass null, unlike the int mode of
	 * updateShoppingList.
	 */
	public Request<ListItemProxy> updateListItem(Long id, String name, Double amount, Boolean check, String amountLabel);
	public Request<Void> removeListItem(Long id);
	public Request<Void> removeAllListItems(Long id);
	public Request<Void> ccListItems(Long listId, Boolean checked);
	
	public Request<ShoppingListProxy> createShoppingList(String name, String device);
	/**
	 * The same name has two shapes: by email it returns a list of lists, and by id it returns a
	 * single list.
	 */
	public Request<List<ShoppingListProxy>> queryShoppingLists(String Email);
	public Request<ShoppingListProxy> queryShoppingLists(Long id);
	public Request<ShoppingListProxy> readShoppingList(Long id);
	public Request<ShoppingListProxy> updateShoppingList(ShoppingListProxy shoppingList);
	public Request<ShoppingListProxy> updateShoppingList(Long id,String name,int mode);
	public Request<Void> deleteShoppingList(Long id);
	/**
	 * addShare and removeShare take a list id and an email, and return the list proxy as the
	 * server sends it back.
	 */
	public Request<ShoppingListProxy> addShare(Long id, String email);
	public Request<ShoppingListProxy> removeShare(Long id, String email);
}
