/*
 * Value proxy for a recipe's owner, name, category, dates, description and download count.
 */
package com.dalrator.shared;

import com.google.web.bindery.requestfactory.shared.ProxyForName;
import com.google.web.bindery.requestfactory.shared.ValueProxy;

import java.util.Date;

@ProxyForName(value="com.dalrator.server.Recipe", locator="com.dalrator.server.RecipeLocator")
public interface RecipeProxy extends ValueProxy{
	/**
	 * There is no setter, so the id comes only from the server copy.
	 */
	Long getId();
	
	String getUserId();
	void setUserId(String id);
	
	String getEmailAddress();
	void setEmailAddress(String email);
	
	String getName();
	void setName(String name);

	String getUserName();
	void setUserName(String userName);
	
	/**
	 * cat is a primitive int, but RecipeRequest.queryRecipesByCat takes a Long, so a value must be
	 * widened and boxed to filter by it.
	 */
	int getCat();
	void setCat(int cat);
	
	Date getCreatedDate();
	void setCreatedDate(Date date);
	
	Date getModifiedDate();
	void setModifiedDate(Date date);
	
	String getDesc();
	void setDesc(String recipeDesc);
	
	int getDownloadCount();
	void setDownloadCount(int count);
}
