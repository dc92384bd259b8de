/*
 * Value proxy for a shopping list and its owner, device, sharing and mode data.
 */
package com.dalrator.shared;

import com.google.web.bindery.requestfactory.shared.ProxyForName;
import com.google.web.bindery.requestfactory.shared.ValueProxy;

import java.util.Date;
import java.util.List;

@ProxyForName(value="com.dalrator.server.ShoppingList", locator="com.dalrator.server.ShoppingListLocator")
public interface ShoppingListProxy extends ValueProxy{
	Long getID();
	void setID(Long id);
	
	Date getCreated();
	void setCreated(Date created);
	
	String getName();
	void setName(String name);
	
	String getEmailAddress();
	void setEmailAddress(String email);

	String getDeviceId();
	void setDeviceId(String deviceId);

	/**
	 * This boolean getter uses get rather than is, unlike isShared, and each name is matched on
	 * the server type as written.
	 */
	boolean getOwned();
	void setOwned(boolean owned);

	/**
	 * The shared flag and the shared emails are read-only here. They change through addShare and
	 * removeShare in OnlineListRequest.
	 */
	boolean isShared();

	List<String> getSharedPeople();

	String getUserName();
	void setUserName(String userName);

	void setMode(int mode);
	int getMode();
}
