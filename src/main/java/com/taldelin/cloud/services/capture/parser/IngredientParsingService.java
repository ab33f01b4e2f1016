/*
 * Contract for parsing a recipe's ingredients; nothing is returned.
 */
package com.taldelin.cloud.services.capture.parser;

import com.taldelin.cloud.model.capture.Recipe;

public interface IngredientParsingService {

	void parseIngredients(Recipe recipe);
}
