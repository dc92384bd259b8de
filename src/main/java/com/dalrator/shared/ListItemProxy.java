package com.dalrator.shared;

import com.google.web.bindery.requestfactory.shared.ProxyForName;
import com.google.web.bindery.requestfactory.shared.ValueProxy;

/**
 * Accessor names are matched against com.dalrator.server.ListItem, so getID and getListid keep
 * their exact casing. Qty is a primitive double: it defaults to 0.0 and is never null.
 */
@ProxyForName(value="com.dalrator.server.ListItem", locator="com.dalrator.server.ListItemLocator")
public interface ListItemProxy extends ValueProxy{
	Long getID();
	void setID(Long id);
	
	String getName();
	void setName(String name);
	
	double getQty();
	void setQty(double qty);
	
	Long getListid();
	void setListid(Long listid);
	
	boolean isChecked();
	void setChecked(boolean checked);
	
	String getCategory();
	void setCategory(String category);

	String getQtyname();
	void setQtyname(String qtyname);

	String getUserEmail();
	void setUserEmail(String userEmail);
}
