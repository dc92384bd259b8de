/*
 * STAND-IN (part of the backend stand-in, see BackendServer): shared recipes with their steps and
 * ingredients, kept in memory; parameters in the order the app's callers pass them.
 */
package com.dalrator.server;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RecipeService {
	public static final Map<Long, Recipe> RECIPES = new LinkedHashMap<Long, Recipe>();
	public static final Map<Long, RecipeStep> STEPS = new LinkedHashMap<Long, RecipeStep>();
	public static final Map<Long, RecipeItem> ITEMS = new LinkedHashMap<Long, RecipeItem>();

	/** An empty recipe of the signed-in user, for updateRecipe to fill in. */
	public Recipe createRecipe() {
		Recipe recipe = new Recipe();
		recipe.setId(BackendServer.nextId());
		recipe.setUserId(BackendServer.currentUser());
		recipe.setEmailAddress(BackendServer.currentUser());
		recipe.setUserName(BackendServer.currentUser());
		recipe.setCreatedDate(new Date());
		recipe.setModifiedDate(recipe.getCreatedDate());
		RECIPES.put(recipe.getId(), recipe);
		return recipe;
	}

	/** Takes the name, category and description the client set on its copy. */
	public Recipe updateRecipe(Recipe sent) {
		Recipe recipe = RECIPES.get(sent.getId());
		recipe.setName(sent.getName());
		recipe.setCat(sent.getCat());
		recipe.setDesc(sent.getDesc());
		recipe.setModifiedDate(new Date());
		return recipe;
	}

	public RecipeStep createRecipeStep(Long recipeID, String details) {
		RecipeStep step = new RecipeStep();
		step.setId(BackendServer.nextId());
		step.setRecipeID(recipeID);
		step.setDetails(details);
		for (RecipeStep other : STEPS.values()) {
			if (recipeID.equals(other.getRecipeID())) {
				step.setOrder(step.getOrder() + 1);
			}
		}
		STEPS.put(step.getId(), step);
		return step;
	}

	public RecipeItem createRecipeItem(String name, String qty, int qtyType, Long recipeID) {
		RecipeItem item = new RecipeItem();
		item.setId(BackendServer.nextId());
		item.setName(name);
		item.setQty(qty);
		item.setQtyType(qtyType);
		item.setRecipeID(recipeID);
		ITEMS.put(item.getId(), item);
		return item;
	}

	public List<Recipe> queryRecipesByCat(Long cat) {
		List<Recipe> recipes = new ArrayList<Recipe>();
		for (Recipe recipe : RECIPES.values()) {
			if (recipe.getCat() == cat) {
				recipes.add(recipe);
			}
		}
		return recipes;
	}
}
