package com.taldelin.cookn.parser;

import java.util.Map;

/**
 * Ingredient parser
 */
public interface IngredientParser {

 /**
  * Parses the ingredient
  * @param ingredientString the ingredient text
  * @param units the known units
  * @param foods the known foods
  * @return the parse result
  */
  public ParseResult parse(String ingredientString, Map<String, Object> units, Map<String, Object> foods);
  
}
