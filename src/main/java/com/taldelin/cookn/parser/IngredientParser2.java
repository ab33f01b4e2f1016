/*
 * Parses a line in the order quantity, unit, food, each shared helper working on the text the
 * previous step left. Text before the quantity or before the food is stored as the prefix and the
 * rest as the suffix. Confidence counts which of the three parts were found.
 */
package com.taldelin.cookn.parser;

import com.taldelin.cookn.parser.model.Ingredient;

import java.util.Map;

public class IngredientParser2 extends AbstractIngredientParser {

	@Override
	public ParseResult parse(String ingredientString, Map<String, Object> units,
			Map<String, Object> foods) {
		String ingredientFullText = ingredientString;
		ParseResult result = new ParseResult();
		result.setIngredientString(ingredientString);

		Ingredient ingredient = new Ingredient();

		PartialParserResult qtyResult = null;
		PartialParserResult unitResult = null;
		PartialParserResult foodResult = null;

		boolean food = false, qty = false, unit = false;

		Integer prefixIndex = -1;

		qtyResult = parseQuantity(ingredientFullText);
		if (qtyResult != null
				&& (qtyResult.getMatched() == null || !qtyResult.getMatched().isEmpty())) {
			qty = true;
			ingredient.setQuantity(qtyResult.getMatched());
			ingredientFullText = qtyResult.getResult();
			prefixIndex = qtyResult.getMatchIndex();
		}

		if (prefixIndex != null && prefixIndex != -1 && prefixIndex > 0) {
			if (ingredientFullText.length() > 0 && !ingredientFullText.trim().isEmpty()) {
				String prefix = ingredientFullText.substring(0, prefixIndex);
				if (prefix != null && !prefix.isEmpty()) {
					ingredient.setIngredientPrefix(prefix.trim());
					ingredientFullText = ingredientFullText.replace(prefix, "");
				}
			}
			prefixIndex = -1;
		}

		// The unit is the longest units key anywhere in the remaining text, not necessarily the
		// word after the quantity.
		unitResult = parseFoodOrUnit(ingredientFullText, units, true);
		if (unitResult != null
				&& (unitResult.getMatched() == null || !unitResult.getMatched().isEmpty())) {
			unit = true;
			ingredient.setUnits(unitResult.getMatched());
			ingredientFullText = unitResult.getResult();
		}

		foodResult = parseFoodOrUnit(ingredientFullText, foods, true);
		if (foodResult != null
				&& (foodResult.getMatched() == null || !foodResult.getMatched().isEmpty())) {
			food = true;
			ingredient.setIngredient(foodResult.getMatched());
			ingredientFullText = foodResult.getResult();
			prefixIndex = foodResult.getMatchIndex();
		}

		// Example with unit "cups" and food "flour": "2 cups flour" leaves "cups flour" after the
		// quantity, " flour" after the unit and " " after the food at index 1; that blank text
		// sets no prefix, the suffix becomes empty and confidence is 100.
		if (prefixIndex != null && prefixIndex != -1 && prefixIndex > 0) {
			if (ingredientFullText.length() > 0 && !ingredientFullText.trim().isEmpty()) {
				String prefix = ingredientFullText.substring(0, prefixIndex);
				if (prefix != null && !prefix.isEmpty()) {
					ingredient.setIngredientPrefix(prefix.trim());
					ingredientFullText = ingredientFullText.replace(prefix, "");
				}

			}
		}

		if (ingredientFullText != null && !ingredientFullText.isEmpty()) {
			ingredient.setIngredientSuffix(ingredientFullText.trim());
		}

		result.setIngredient(ingredient);
		result.setConfidenceInterval(getConfidenceLevel(food, qty, unit));

		return result;
	}

}
