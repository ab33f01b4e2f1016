package com.taldelin.cloud.model.capture;

import java.util.List;

/**
 * A recipe, with the ingredient lines to parse.
 */
public class Recipe {

	/**
	 * Null until setIngredients is called; the list is held as given, not copied.
	 */
	private List<Ingredient> ingredients;

	public List<Ingredient> getIngredients() {
		return ingredients;
	}

	public void setIngredients(List<Ingredient> ingredients) {
		this.ingredients = ingredients;
	}
}
