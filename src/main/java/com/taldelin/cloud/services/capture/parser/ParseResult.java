/*
 * Carries one parse outcome: the input line as given, the Ingredient built from it and the
 * confidence value from getConfidenceLevel, through plain getters and setters with no checks. The
 * parsers shown fill all three before returning it.
 */
package com.taldelin.cloud.services.capture.parser;

import com.taldelin.cloud.model.capture.Ingredient;

public class ParseResult {

	private String ingredientString;
	private Ingredient ingredient;
	private Integer confidenceInterval;
	public String getIngredientString() {
		return ingredientString;
	}
	public void setIngredientString(String ingredientString) {
		this.ingredientString = ingredientString;
	}
	public Ingredient getIngredient() {
		return ingredient;
	}
	public void setIngredient(Ingredient ingredient) {
		this.ingredient = ingredient;
	}
	public Integer getConfidenceInterval() {
		return confidenceInterval;
	}
	public void setConfidenceInterval(Integer confidenceInterval) {
		this.confidenceInterval = confidenceInterval;
	}
}
