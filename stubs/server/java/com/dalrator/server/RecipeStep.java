/*
 * STAND-IN (part of the backend stand-in, see BackendServer): a step of a shared recipe, held in
 * memory by RecipeService.
 */
package com.dalrator.server;

public class RecipeStep {
	private Long id;
	private Long recipeID;
	private int order;
	private String details;

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public Long getRecipeID() { return recipeID; }
	public void setRecipeID(Long recipeID) { this.recipeID = recipeID; }
	public int getOrder() { return order; }
	public void setOrder(int order) { this.order = order; }
	public String getDetails() { return details; }
	public void setDetails(String details) { this.details = details; }
}
