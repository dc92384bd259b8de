/*
 * STAND-IN (part of the backend stand-in, see BackendServer): an ingredient of a shared recipe,
 * held in memory by RecipeService.
 */
package com.dalrator.server;

public class RecipeItem {
	private Long id;
	private Long recipeID;
	private String name;
	private String qty;
	private int qtyType;

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public Long getRecipeID() { return recipeID; }
	public void setRecipeID(Long recipeID) { this.recipeID = recipeID; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getQty() { return qty; }
	public void setQty(String qty) { this.qty = qty; }
	public int getQtyType() { return qtyType; }
	public void setQtyType(int qtyType) { this.qtyType = qtyType; }
}
