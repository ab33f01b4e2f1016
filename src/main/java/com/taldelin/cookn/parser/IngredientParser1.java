/*
 * Parses a line by finding the food name first, then a quantity, then a unit, each shared helper
 * working on the text the previous step left. Text before the food name, and then text before the
 * quantity, is taken as the prefix; what remains is the suffix, and the confidence counts which of
 * the three parts were found.
 */
package com.taldelin.cookn.parser;

import com.taldelin.cookn.parser.model.Ingredient;

import java.util.Map;

public class IngredientParser1 extends AbstractIngredientParser {

	@Override
	public ParseResult parse(String ingredientString, Map<String, Object> units,
			Map<String, Object> foods) {
		String ingredientFullText = ingredientString;
		ParseResult result = new ParseResult();
		result.setIngredientString(ingredientString);

		Ingredient ingredient = new Ingredient();

		PartialParserResult foodResult;
		PartialParserResult qtyResult;
		PartialParserResult unitResult;

		boolean food = false, qty = false, unit = false;

		Integer prefixIndex = -1;

		foodResult = parseFoodOrUnit(ingredientFullText, foods, true);
		if (foodResult != null  
				&& (foodResult.getMatched() == null || !foodResult.getMatched().isEmpty())) {
			food = true;
			ingredient.setIngredient(foodResult.getMatched());
			ingredientFullText = foodResult.getResult();
			prefixIndex = foodResult.getMatchIndex();
		}

		// Everything before the food name goes to the prefix, so quantity and unit are only sought
		// after it: for "2 cups flour" the prefix becomes "2 cups" and neither quantity nor unit
		// is found.
		if (prefixIndex != null && prefixIndex != -1 && prefixIndex > 0) {
			if (ingredientFullText.length() > 0) {
				String prefix = ingredientFullText.substring(0, prefixIndex);

				if (prefix != null && !prefix.isEmpty()) {
					ingredient.setIngredientPrefix(prefix.trim());
					ingredientFullText = ingredientFullText.replace(prefix, "");
				}

				prefixIndex = -1;
			}
		}

		qtyResult = parseQuantity(ingredientFullText);
		if (qtyResult != null
				&& (qtyResult.getMatched() == null || !qtyResult.getMatched().isEmpty())) {
			qty = true;
			ingredient.setQuantity(qtyResult.getMatched());
			ingredientFullText = qtyResult.getResult();
			prefixIndex = qtyResult.getMatchIndex();
		}

		if (prefixIndex != null && prefixIndex != -1 && prefixIndex > 0) {
			if (ingredientFullText.length() > 0
					&& !ingredientFullText.trim().isEmpty()) {
				String prefix = ingredientFullText.substring(0, prefixIndex);

				if (prefix != null && !prefix.isEmpty()) {
					ingredient.setIngredientPrefix(prefix.trim());
					ingredientFullText = ingredientFullText.replace(prefix, "");
				}
			}

			prefixIndex = -1;
		}

		unitResult = parseFoodOrUnit(ingredientFullText, units, false);
		if (unitResult != null
				&& (unitResult.getMatched() == null || !unitResult.getMatched().isEmpty())) {
			unit = true;
			ingredient.setUnits(unitResult.getMatched());
			ingredientFullText = unitResult.getResult();
		}

		if (ingredientFullText != null && !ingredientFullText.isEmpty()) {
			ingredient.setIngredientSuffix(ingredientFullText.trim());
		}

		result.setIngredient(ingredient);
		// E.g. food and quantity found without a unit give 67.
		result.setConfidenceInterval(getConfidenceLevel(food, qty, unit));

		return result;
	}

}
