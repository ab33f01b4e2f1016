package com.taldelin.cookn.parser.services;

import com.taldelin.cookn.parser.model.Recipe;

/**
 * Service interface that defines the strategy to parse ingredients.
 */
public interface IngredientParsingService {

    /**
     * Parses known fields of the provided recipe's ingredients.
     * @param recipe the recipe to parse ingredients for
     */
    void parseIngredients(Recipe recipe);

}
