/*
 * Contract for turning one ingredient line into a ParseResult.
 */
package com.taldelin.cloud.services.capture.parser;

public interface IngredientParser {

	ParseResult parse(String ingredientString);
}
