/*
 * Holds one parse outcome: the input line, the Ingredient built from it and a confidence score.
 */
package com.taldelin.cookn.parser;

import com.taldelin.cookn.parser.model.Ingredient;

/**
 * The Parse result.
 */
public class ParseResult {

	private Ingredient ingredient;
	/**
	 * Boxed, so it reads null until a parser sets it; getConfidenceLevel produces values from 0 to
	 * 100.
	 */
	private Integer confidenceInterval;
	private String ingredientString;
	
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
