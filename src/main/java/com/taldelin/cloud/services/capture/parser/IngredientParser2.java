/*
 * Parses one ingredient line in the order quantity, unit, food, so the number and unit are removed
 * before the foods dictionary is searched, unlike IngredientParser1. Each step takes the remaining
 * text from its result; after the quantity and food steps, text before the reported match index
 * becomes the prefix, a later one replacing an earlier one. The leftover text becomes the suffix,
 * and the three found flags set the confidence value stored in the ParseResult along with the
 * input as given.
 */
package com.taldelin.cloud.services.capture.parser;

import com.taldelin.cloud.model.capture.Ingredient;
import com.taldelin.cloud.persistence.capture.CapturePersistenceService;
import com.google.inject.Inject;

import java.util.Map;

public class IngredientParser2 extends AbstractIngredientParser {

	@Inject
	public IngredientParser2(CapturePersistenceService persistenceService) {
		setCapturePersistenceService(persistenceService);
	}

	@Override
	public ParseResult parse(String ingredientString) {
		String ingredientFullText = ingredientString;
		ParseResult result = new ParseResult();
		result.setIngredientString(ingredientString);
		Ingredient ingredient = new Ingredient();
		boolean food = false;
		boolean qty = false;
		boolean unit = false;

		Integer prefixIndex = -1;

		PartialParserResult qtyResult = parseQuantity(ingredientFullText);
		// A null matched string still counts as found; only an empty one is skipped.
		if (qtyResult != null && (qtyResult.getMatched() == null || !qtyResult.getMatched().isEmpty())) {
			qty = true;
			ingredient.setQuantity(qtyResult.getMatched());
			ingredientFullText = qtyResult.getResult();
			prefixIndex = qtyResult.getMatchIndex();
		}
		// E.g. when the quantity match index is 6, the first six characters of the remaining text
		// become the prefix.
		if(prefixIndex != null && prefixIndex != -1 && prefixIndex > 0 && ingredientFullText.length() > 0 && !ingredientFullText.trim().isEmpty()){
			String prefix = ingredientFullText.substring(0, prefixIndex);
			if (prefix != null && !prefix.isEmpty()) {
				ingredient.setIngredientPrefix(prefix.trim());
				ingredientFullText = ingredientFullText.replace(prefix, "");
			}
			prefixIndex = -1;
		}

		Map<String, Object> units = getUnitsDictionary();
		// Units are matched with true as the last argument here, where IngredientParser1 passes
		// false.
		PartialParserResult unitResult = parseFoodOrUnit(ingredientFullText, units, true);
		if (unitResult != null && (unitResult.getMatched() == null || !unitResult.getMatched().isEmpty())) {
			unit = true;
			ingredient.setUnits(unitResult.getMatched());
			ingredientFullText = unitResult.getResult();
		}

		Map<String, Object> foods = getFoodsDictionary();
		PartialParserResult foodResult = parseFoodOrUnit(ingredientFullText,  foods, true);
		if (foodResult != null && (foodResult.getMatched() == null || !foodResult.getMatched().isEmpty())) {
			food = true;
			ingredient.setIngredient(foodResult.getMatched());
			ingredientFullText = foodResult.getResult();
			prefixIndex = foodResult.getMatchIndex();
		}
		// A prefix found here replaces one set by the quantity step.
		if(prefixIndex != null && prefixIndex != -1 && prefixIndex > 0 && ingredientFullText.length() > 0 && !ingredientFullText.trim().isEmpty()){
			String prefix = ingredientFullText.substring(0, prefixIndex);
			if (prefix != null && !prefix.isEmpty()) {
				ingredient.setIngredientPrefix(prefix.trim());
				ingredientFullText = ingredientFullText.replace(prefix, "");
			}
		}
		if(ingredientFullText != null && !ingredientFullText.isEmpty() ){
			ingredient.setIngredientSuffix(ingredientFullText.trim());
		}
		result.setIngredient(ingredient);
		result.setConfidenceInterval(getConfidenceLevel(food, qty, unit));
		return result;
	}
}
