/*
 * STAND-IN (part of the backend stand-in, see BackendServer): the online shopping lists, their
 * items and sharing, kept in memory; parameters in the order the app's callers pass them.
 */
package com.dalrator.server;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps lists and their items in two static, insertion-ordered maps shared by every instance,
 * keyed by ids from BackendServer.nextId(). Deleting a list also removes its items, and an account
 * sees the lists it owns plus those whose shared people include it.
 */
public class OnlineListService {
	static final Map<Long, ShoppingList> LISTS = new LinkedHashMap<Long, ShoppingList>();
	static final Map<Long, ListItem> ITEMS = new LinkedHashMap<Long, ListItem>();

	/** The lists the account owns or is shared. */
	public List<ShoppingList> queryShoppingLists(String email) {
		List<ShoppingList> lists = new ArrayList<ShoppingList>();
		for (ShoppingList list : LISTS.values()) {
			if (email.equals(list.getEmailAddress()) || list.getSharedPeople().contains(email)) {
				lists.add(list);
			}
		}
		return lists;
	}

	public ShoppingList queryShoppingLists(Long id) {
		return LISTS.get(id);
	}

	public ShoppingList createShoppingList(String name, String device) {
		ShoppingList list = new ShoppingList();
		list.setID(BackendServer.nextId());
		list.setCreated(new Date());
		list.setName(name);
		list.setDeviceId(device);
		list.setEmailAddress(BackendServer.currentUser());
		list.setUserName(BackendServer.currentUser());
		LISTS.put(list.getID(), list);
		return list;
	}

	public ShoppingList updateShoppingList(Long id, String name, int mode) {
		ShoppingList list = LISTS.get(id);
		list.setName(name);
		list.setMode(mode);
		return list;
	}

	public void deleteShoppingList(Long id) {
		LISTS.remove(id);
		removeAllListItems(id);
	}

	public ShoppingList addShare(Long id, String email) {
		ShoppingList list = LISTS.get(id);
		if (!list.getSharedPeople().contains(email)) {
			list.getSharedPeople().add(email);
		}
		return list;
	}

	public ShoppingList removeShare(Long id, String email) {
		ShoppingList list = LISTS.get(id);
		list.getSharedPeople().remove(email);
		return list;
	}

	public List<ListItem> queryListItems(Long listId) {
		List<ListItem> items = new ArrayList<ListItem>();
		for (ListItem item : ITEMS.values()) {
			if (listId.equals(item.getListid())) {
				items.add(item);
			}
		}
		return items;
	}

	public ListItem createListItem(String name, Long listId, String userEmail) {
		ListItem item = new ListItem();
		item.setID(BackendServer.nextId());
		item.setName(name);
		item.setListid(listId);
		item.setUserEmail(userEmail);
		ITEMS.put(item.getID(), item);
		return item;
	}

	/** Null arguments leave their field as it is. */
	public ListItem updateListItem(Long id, String name, Double qty, Boolean checked, String qtyname) {
		ListItem item = ITEMS.get(id);
		if (name != null) {
			item.setName(name);
		}
		if (qty != null) {
			item.setQty(qty);
		}
		if (checked != null) {
			item.setChecked(checked);
		}
		if (qtyname != null) {
			item.setQtyname(qtyname);
		}
		return item;
	}

	public void removeListItem(Long id) {
		ITEMS.remove(id);
	}

	public void removeAllListItems(Long listId) {
		for (Iterator<ListItem> i = ITEMS.values().iterator(); i.hasNext();) {
			if (listId.equals(i.next().getListid())) {
				i.remove();
			}
		}
	}

	public void ccListItems(Long listId, Boolean checked) {
		for (ListItem item : queryListItems(listId)) {
			item.setChecked(checked);
		}
	}
}
