/*
 * STAND-IN (part of the backend stand-in, see BackendServer): an item of an online shopping list,
 * held in memory by OnlineListService.
 */
package com.dalrator.server;

public class ListItem {
	private Long id;
	private String name;
	private double qty;
	private Long listid;
	private boolean checked;
	private String category;
	private String qtyname;
	private String userEmail;

	public Long getID() { return id; }
	public void setID(Long id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public double getQty() { return qty; }
	public void setQty(double qty) { this.qty = qty; }
	public Long getListid() { return listid; }
	public void setListid(Long listid) { this.listid = listid; }
	public boolean isChecked() { return checked; }
	public void setChecked(boolean checked) { this.checked = checked; }
	public String getCategory() { return category; }
	public void setCategory(String category) { this.category = category; }
	public String getQtyname() { return qtyname; }
	public void setQtyname(String qtyname) { this.qtyname = qtyname; }
	public String getUserEmail() { return userEmail; }
	public void setUserEmail(String userEmail) { this.userEmail = userEmail; }
}
