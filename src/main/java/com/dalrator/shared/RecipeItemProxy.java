/*
 * Value proxy for one recipe ingredient, tied to its recipe by recipeID.
 */
package com.dalrator.shared;

import com.google.web.bindery.requestfactory.shared.ProxyForName;
import com.google.web.bindery.requestfactory.shared.ValueProxy;

@ProxyForName(value="com.dalrator.server.RecipeItem", locator="com.dalrator.server.RecipeItemLocator")
public interface RecipeItemProxy extends ValueProxy{
	Long getId();
	
	Long getRecipeID();
	void setRecipeID(Long id);
	
	String getName();
	void setName(String name);
	
	/**
	 * The quantity is free text, while qtyType is a primitive int that reads 0 until it is set.
	 */
	String getQty();
	void setQty(String qty);
	
	int getQtyType();
	void setQtyType(int qtyType);
}
