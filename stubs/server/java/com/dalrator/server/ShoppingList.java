/*
 * STAND-IN (part of the backend stand-in, see BackendServer): a shopping list held in memory by
 * OnlineListService; owned is true for the list's own account, seen by the signed-in user.
 */
package com.dalrator.server;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ShoppingList {
	private Long id;
	private Date created;
	private String name;
	private String emailAddress;
	private String deviceId;
	private String userName;
	private int mode;
	private final List<String> sharedPeople = new ArrayList<String>();

	public Long getID() { return id; }
	public void setID(Long id) { this.id = id; }
	public Date getCreated() { return created; }
	public void setCreated(Date created) { this.created = created; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getEmailAddress() { return emailAddress; }
	public void setEmailAddress(String emailAddress) { this.emailAddress = emailAddress; }
	public String getDeviceId() { return deviceId; }
	public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
	public boolean getOwned() { return emailAddress != null && emailAddress.equals(BackendServer.currentUser()); }
	public boolean isShared() { return !sharedPeople.isEmpty(); }
	public List<String> getSharedPeople() { return sharedPeople; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public int getMode() { return mode; }
	public void setMode(int mode) { this.mode = mode; }
}
