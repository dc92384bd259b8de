/*
 * Value proxy carrying a barcode's code and name to and from the server Barcode class.
 */
package com.dalrator.shared;

import com.google.web.bindery.requestfactory.shared.ProxyForName;
import com.google.web.bindery.requestfactory.shared.ValueProxy;

@ProxyForName(value="com.dalrator.server.Barcode", locator="com.dalrator.server.BarcodeLocator")
public interface BarcodeProxy extends ValueProxy{
	String getCode();
	void setCode(String code);
	
	String getName();
	void setName(String name);
	
	/**
	 * There is no setter, so the id comes only from the server copy.
	 */
	Long getId();
}
