/*
 * STAND-IN (part of the backend stand-in, see BackendServer): getAllLists, the one request of
 * ShoppingListRequest the app makes, over OnlineListService's lists.
 */
package com.dalrator.server;

import java.util.ArrayList;
import java.util.List;

public class ShoppingListService {
	/** The lists made from the device, or of the account (the app's one caller passes an e-mail). */
	public List<ShoppingList> getAllLists(String deviceId) {
		List<ShoppingList> lists = new ArrayList<ShoppingList>();
		for (ShoppingList list : OnlineListService.LISTS.values()) {
			if (deviceId.equals(list.getDeviceId()) || deviceId.equals(list.getEmailAddress())) {
				lists.add(list);
			}
		}
		return lists;
	}
}
