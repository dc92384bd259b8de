/*
 * Request context for recipes and their items and steps. Items and steps point back to a recipe by
 * its id, so the recipe has to exist first.
 */
package com.dalrator.shared;

import com.google.web.bindery.requestfactory.shared.Request;
import com.google.web.bindery.requestfactory.shared.RequestContext;
import com.google.web.bindery.requestfactory.shared.ServiceName;

import java.util.List;

@ServiceName(value="com.dalrator.server.RecipeService",
			locator="com.dalrator.server.RecipeServiceLocator")
public interface RecipeRequest extends RequestContext {

	//recipe
	Request<RecipeProxy> updateRecipe(RecipeProxy recipe);
	Request<RecipeProxy> readRecipe(Long id);
	/**
	 * Takes no arguments, so the new recipe's fields must be set afterwards, for example by
	 * editing the returned proxy and sending it through updateRecipe.
	 */
	Request<RecipeProxy> createRecipe();
	Request<Void> deleteRecipe(RecipeProxy recipe);
	Request<List<RecipeProxy>> queryRecipes();
	Request<List<RecipeProxy>> queryRecipesByCat(Long cat);

	//item
	Request<RecipeItemProxy> updateRecipeItem(RecipeItemProxy item);
	Request<RecipeItemProxy> readRecipeItem(Long id);
	/**
	 * qty is text and qtyType is an int, matching RecipeItemProxy. RecipeID links the item to its
	 * recipe.
	 */
	Request<RecipeItemProxy> createRecipeItem(String name, String qty, int qtyType, Long RecipeID);
	Request<Void> deleteRecipeItem(RecipeItemProxy item);
	Request<List<RecipeItemProxy>> queryRecipeItems();

	//recipe step
	Request<RecipeStepProxy> updateRecipeStep(RecipeStepProxy step);
	Request<RecipeStepProxy> readRecipeStep(Long id);
	/**
	 * No order is passed, though RecipeStepProxy has one, so any order comes from the server or a
	 * later updateRecipeStep.
	 */
	Request<RecipeStepProxy> createRecipeStep(Long recipeID, String details);
	Request<Void> deleteRecipeStep(RecipeStepProxy step);

}
