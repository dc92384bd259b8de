/*
 * Value proxy for one instruction step of a recipe, linked to it by recipeID.
 */
package com.dalrator.shared;

import com.google.web.bindery.requestfactory.shared.ProxyForName;
import com.google.web.bindery.requestfactory.shared.ValueProxy;

@ProxyForName(value="com.dalrator.server.RecipeStep", locator="com.dalrator.server.RecipeStepLocator")
public interface RecipeStepProxy extends ValueProxy{
	Long getId();

	Long getRecipeID();
	void setRecipeID(Long id);

	/**
	 * This is a primitive int, so a step reads order 0 until it is set.
	 */
	int getOrder();
	void setOrder(int order);

	String getDetails();
	void setDetails(String details);
}
