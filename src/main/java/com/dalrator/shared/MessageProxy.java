/*
 * Value proxy holding a message text and its recipient, sent through MessageRequest's instance
 * request.
 */
package com.dalrator.shared;

import com.google.web.bindery.requestfactory.shared.ProxyForName;
import com.google.web.bindery.requestfactory.shared.ValueProxy;

@ProxyForName(value="com.dalrator.server.Message", locator="com.dalrator.server.MessageLocator")
public interface MessageProxy extends ValueProxy{
	String getMessage();
	void setMessage(String message);
	
	String getRecipient();
	void setRecipient(String recipient);
}
