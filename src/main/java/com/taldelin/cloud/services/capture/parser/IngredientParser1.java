/*
 * Parses one ingredient line by matching a food name first, then a quantity, then a unit, using
 * helpers inherited from AbstractIngredientParser. Each step takes the remaining text from its
 * result, and after the food and quantity steps any text before the reported match index is cut
 * off and stored as the prefix. What is left after the unit step becomes the suffix, and the three
 * found flags go to getConfidenceLevel, whose value is kept in the ParseResult with the input as
 * given.
 */
package com.taldelin.cloud.services.capture.parser;

import com.taldelin.cloud.model.capture.Ingredient;
import com.taldelin.cloud.persistence.capture.CapturePersistenceService;
import com.google.inject.Inject;

import java.util.Map;

public class IngredientParser1 extends AbstractIngredientParser {

	@Inject
	public IngredientParser1(CapturePersistenceService persistenceService) {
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

		Map<String, Object> foods = getFoodsDictionary();
		// Foods are matched with true as the last argument and units below with false.
		PartialParserResult foodResult = parseFoodOrUnit(ingredientFullText,  foods, true);
		// Only an empty matched string counts as no match; a null one still sets the food flag.
		if (foodResult != null && (foodResult.getMatched() == null || !foodResult.getMatched().isEmpty())) {
			food = true;
			ingredient.setIngredient(foodResult.getMatched());
			ingredientFullText = foodResult.getResult();
			prefixIndex = foodResult.getMatchIndex();
		}
		// Whole-string replace removes every copy of the prefix text; the quantity step below may
		// set a new prefix, replacing this one.
		if(prefixIndex != null && prefixIndex != -1 && prefixIndex > 0 && ingredientFullText.length() > 0){
			String prefix = ingredientFullText.substring(0, prefixIndex);
			if (prefix != null && !prefix.isEmpty()) {
				ingredient.setIngredientPrefix(prefix.trim());
				ingredientFullText = ingredientFullText.replace(prefix, "");
				prefixIndex = -1;
			}
		}
		PartialParserResult qtyResult = parseQuantity(ingredientFullText);
		if (qtyResult != null && (qtyResult.getMatched() == null || !qtyResult.getMatched().isEmpty())) {
			qty = true;
			ingredient.setQuantity(qtyResult.getMatched());
			ingredientFullText = qtyResult.getResult();
			prefixIndex = qtyResult.getMatchIndex();
		}
		if(prefixIndex != null && prefixIndex != -1 && prefixIndex > 0 && ingredientFullText.length() > 0 && !ingredientFullText.trim().isEmpty()){
			String prefix = ingredientFullText.substring(0, prefixIndex);
			if (prefix != null && !prefix.isEmpty()) {
				ingredient.setIngredientPrefix(prefix.trim());
				ingredientFullText = ingredientFullText.replace(prefix, "");
			}
			prefixIndex = -1;
		}

		Map<String, Object> units = getUnitsDictionary();
		PartialParserResult unitResult = parseFoodOrUnit(ingredientFullText, units, false);
		if (unitResult != null && (unitResult.getMatched() == null || !unitResult.getMatched().isEmpty())) {
			unit = true;
			ingredient.setUnits(unitResult.getMatched());
			ingredientFullText = unitResult.getResult();
		}
		if(ingredientFullText != null && !ingredientFullText.isEmpty() ){
			ingredient.setIngredientSuffix(ingredientFullText.trim());
		}
		result.setIngredient(ingredient);
		result.setConfidenceInterval(getConfidenceLevel(food, qty, unit));
		return result;
	}
}
