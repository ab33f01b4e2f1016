/*
 * Splits one ingredient line into quantity, unit, food name, prefix and suffix by word position
 * and exact dictionary lookup. parse lowercases and trims the text, then parseQtyAndUnit reads a
 * quantity from the first words and a unit from the next, removing them when found. The remaining
 * words are searched for a food name of one to three words, and the text around that name becomes
 * the prefix and suffix.
 */
package com.taldelin.cookn.parser;

import com.taldelin.cookn.parser.model.Ingredient;
import com.taldelin.cookn.parser.persitence.CapturePersistenceService;
import com.google.inject.Inject;

import java.util.Map;
import java.util.regex.Pattern;

/**
 * The Default implementation of the {@link IngredientParser}.
 */
public class DefaultIngredientParser extends AbstractIngredientParser {

	private final CapturePersistenceService persistenceService;

	@Inject
	DefaultIngredientParser(CapturePersistenceService persistenceService) {
		this.persistenceService = persistenceService;
	}

	@Override
	public ParseResult parse(String ingredientString,
			Map<String, Object> units, Map<String, Object> foods) {
		ParseResult result = new ParseResult();
		result.setIngredientString(ingredientString);

		// Missing dictionaries or empty text give a result with no ingredient and confidence 0.
		if (units == null || foods == null) {
			result.setConfidenceInterval(0);
			return result;
		}
		String fulltext = ingredientString;
		if (fulltext == null || fulltext.isEmpty()) {
			result.setConfidenceInterval(0);
			return result;
		}
		// Lowercasing here means only lowercase keys in units and foods can match.
		fulltext = fulltext.toLowerCase();
		fulltext = fulltext.trim();
		if (fulltext.isEmpty()) {
			return result;
		}
		Ingredient ingredient = new Ingredient();
		result.setIngredient(ingredient);

		// E.g. "2 cups flour" comes back as "flour" with quantity "2", and with unit "cups" when
		// "cups" is a units key; a one-word line comes back unchanged.
		fulltext = parseQtyAndUnit(ingredient, fulltext, units);
		String fulltextCopy=fulltext;
		if (fulltext == null || fulltext.isEmpty()) {
			return result;
		}
		// Each token is tried as the start of a one-, two- or three-word food name, longest kept;
		// skipNext stops the words a match took from being matched again.
		String[] split = fulltext.split(" +");
		// inPosition and inPosition1 are look-ahead cursors for the two branches below; temp and
		// temp1 hold the current token's index so both cursors are reset to it after each token.
		int inPosition = 0;
		int inPosition1 = 0;
		int temp = 0;
		int temp1 = 0;
		int skipNext = 0;
		for (String token : split) {

			if (skipNext > 0) {
				skipNext--;
				inPosition = ++temp;
				inPosition1 = ++temp1;
				continue;
			}

			token = removeComma(token);
			temp1 = inPosition1;
			// A one-word hit is widened to two and three words when those are keys too; each match
			// overwrites the ingredient, so a food found at a later token replaces an earlier one.
			if (foods.containsKey(token.trim())) {

				inPosition1++;
				if (inPosition1 < split.length) {
					String value = token + " " + split[inPosition1];
					value = removeComma(value);
					if (foods.containsKey(value.trim())) {
						skipNext = 1;
						inPosition1++;
						if (inPosition1 < split.length) {
							String value1 = value + " " + split[inPosition1];
							value1 = removeComma(value1);
							if (foods.containsKey(value1.trim())) {
								ingredient.setIngredient(value1);
								// String.replace removes every occurrence of the name from the
								// working text, not only the one at this position.
								fulltext = fulltext.replace(value1, "");
								skipNext = 2;
							} else {
								ingredient.setIngredient(value);
								fulltext = fulltext.replace(value, "");
							}

						} else {
							ingredient.setIngredient(value);
							fulltext = fulltext.replace(value, "");
						}
					} else {
						ingredient.setIngredient(token);
						fulltext = fulltext.replace(token, "");

					}
				} else {
					ingredient.setIngredient(token);
					fulltext = fulltext.replace(token, "");

				}
			} else {

				// Example: for "brown sugar, packed" with key "brown sugar", "brown" misses,
				// "brown sugar" (comma dropped) hits and "brown sugar packed" misses, so "brown
				// sugar" is kept and skipNext passes over "sugar,".
				temp = inPosition;
				inPosition++;
				if (inPosition < split.length) {
					String value = token + " " + split[inPosition];
					value = removeComma(value);
					if (foods.containsKey(value.trim())) {

						inPosition++;
						if (inPosition < split.length) {
							String value1 = value + " " + split[inPosition];
							value1 = removeComma(value1);
							if (foods.containsKey(value1.trim())) {
								ingredient.setIngredient(value1);
								fulltext = fulltext.replace(value1, "");
								skipNext = 2;
							} else {
								ingredient.setIngredient(value);
								fulltext = fulltext.replace(value, "");
								skipNext = 1;
							}

						} else {
							ingredient.setIngredient(value);
							fulltext = fulltext.replace(value, "");
							skipNext = 1;
						}

					} else {
						inPosition++;

						if (inPosition < split.length) {
							value = value + " " + split[inPosition];
							value = removeComma(value);
							if (foods.containsKey(value.trim())) {
								ingredient.setIngredient(value);
								fulltext = fulltext.replace(value, "");
								skipNext = 2;
							}
						}
					}
				}
			}
			temp++;
			inPosition = temp;
			temp1++;
			inPosition1 = temp1;
		}
		// When the name is still null or empty, neither comparison below can succeed, so the
		// remaining text is stored as the prefix.
		if (ingredient.getIngredient() == null
				|| ingredient.getIngredient().isEmpty()) {

			fulltext = fulltext.trim();
			String[] finalresult = fulltext.split(" ");
			if(finalresult==null||finalresult.length==0){
				return result;
			}
			String firstIngredient=null;
			if (finalresult[0] != null && finalresult[0].length() > 0) {
				if(finalresult[0].equalsIgnoreCase(ingredient.getIngredient()))
				{
					if (finalresult.length>1 && finalresult[1] != null
							&& finalresult[1].length() > 0) {
						fulltext = fulltext.replace( ingredient.getIngredient(), "");
						ingredient.setIngredientSuffix(fulltext);
					}
					
				}
				else
				{
					if (finalresult[0] != null && finalresult[0].length() >= 1) {
						firstIngredient = finalresult[0];

						if (finalresult.length>1) {
							firstIngredient = firstIngredient + " " + finalresult[1];
						}
					}

					if (firstIngredient.equalsIgnoreCase(ingredient
							.getIngredient())) {

						fulltext = fulltext.replace(firstIngredient, "");

						ingredient.setIngredientSuffix(fulltext);
					} else {

						ingredient.setIngredientPrefix(fulltext);
					}
				}
				
			}

		}
		else{

			// The name is located in the text as it was before removal, so for "brown sugar,
			// packed" the prefix is empty and the suffix ", packed"; if the name is not found as
			// written, neither is set.
			int position=fulltextCopy.indexOf(ingredient.getIngredient());
			if(position>-1){
				ingredient.setIngredientPrefix(fulltextCopy.substring(0, position).trim());
				ingredient.setIngredientSuffix(fulltextCopy.substring(position+ingredient.getIngredient().length(), fulltextCopy.length()).trim());
			}
		}

		return result;
	}

	/**
	 * Words are split at whitespace outside parentheses, so "(8 ounce)" stays one word. The first
	 * word's digits, '-', '/' and '.' start the quantity; the second word is a unit with a listed
	 * measure name, a further quantity part or a unit name.
	 */
	private String parseQtyAndUnit(Ingredient ingredient, String fulltext,
			Map<String, Object> units) {

		// Regex for not breaking condition as eg egg (2 yellow);
		String split[] = fulltext.split("(?![^(]*\\))\\s");
		boolean containsPeriod = false;
		StringBuilder qtyBuilder = new StringBuilder(split[0].replaceAll("[^0-9-/.]", ""));
		StringBuilder unitBuilder = new StringBuilder();
		// With one word nothing is parsed and the text returns unchanged.
		if (split.length > 1) {

			// To remove unit like ounce from ingredient
			if (split[1].contains("ounce") || split[1].contains("pound")
					|| split[1].contains("gallon") || split[1].contains("liter")
					|| split[1].contains("kilogram") || split[1].contains("pint")
					|| split[1].contains("inch") || split[1].contains("lb")
					|| split[1].contains("oz")) {

				// To get data inside bracket eg ( 80 g)
				if (split[1].contains("(") || split[1].contains(")")) {

					// A bracketed size keeps the next word with it: "1 (8 ounce) package cheese"
					// gives unit "(8 ounce) package".
					unitBuilder.append(split[1]);
					if (split.length > 2) {
						unitBuilder.append(" " + split[2]);
					}
				} else {
					// Letters only, so "oz." gives "oz"; the period flag makes the later removal
					// take the dot too.
					unitBuilder.append(split[1].replaceAll("[^a-zA-Z]", ""));
					containsPeriod = split[1].contains(".");
				}

			} else {

				String quantity=split[1];

				// Only a dot after a letter, as in "tbsp.", marks a unit; "1.5" keeps its point.
				if (quantity.matches(".*[a-zA-Z]\\..*")) {
					quantity = quantity.replace(".", "");
					containsPeriod= true;

				}
				quantity = quantity.replaceAll("[^0-9-/.]", "");


				if (quantity != null
						&& quantity.length() > 0) {
					qtyBuilder.append(" ");
					qtyBuilder.append(quantity);

					// A second number joins the quantity, so "1 1/2 cups" gives "1 1/2", and the
					// third word becomes the unit.
					if (split.length > 2) {
						unitBuilder.append(" " + split[2].replaceAll("[^a-zA-Z]", ""));
						containsPeriod = split[2].contains(".");
					}
				} else if (qtyBuilder.toString().isEmpty()) {
					unitBuilder.append(split[0].replaceAll("[^a-zA-Z]", ""));
				} else {
					unitBuilder.append(split[1].replaceAll("[^a-zA-Z]", ""));
				}
			}

			if (split.length > 2) {
				String quantity = split[2].replaceAll("[^0-9-/.]", "");

				if (quantity != null
						&& quantity.length() > 0) {

					// A range like "1 to 2" is rebuilt only when the second word was read as "to"
					// or "or"; the unit is then the word after it.
					if(unitBuilder.toString().equalsIgnoreCase("to") || unitBuilder.toString().equalsIgnoreCase("or")){
						// Example: "1 to 2 cups sugar" gives quantity "1 to 2" and unit "cups".
						qtyBuilder.append(" ");
						qtyBuilder.append(unitBuilder);
						qtyBuilder.append(" ");
						qtyBuilder.append(quantity);
						unitBuilder.setLength(0);
						if (split.length > 3) {
							unitBuilder.append(split[3].replaceAll("[^a-zA-Z]", ""));
							containsPeriod = split[3].contains(".");
						}
					}
				}

			}


			if (qtyBuilder.length() > 0) {

				String quantity = qtyBuilder.toString().trim();
				String originalQuantity = quantity;
				// The stored quantity has hyphens turned into spaces, so "1-2" is kept as "1 2",
				// while the hyphenated form is what is removed from the text.
				quantity = quantity.replace("-", " ");
				ingredient.setQuantity(quantity);
				fulltext = fulltext.replaceFirst(originalQuantity, "").trim();

			}
			if (unitBuilder.length() > 0) {
				String unit = unitBuilder.toString().trim();
				// A unit that is not a units key is not set and stays in the text.
				if (units.containsKey(unit)) {
					ingredient.setUnits(unit);
					if (containsPeriod) {
						fulltext = fulltext.replaceFirst(Pattern.quote(unit + "."), "").trim();	
					} else {
						fulltext = fulltext.replaceFirst(Pattern.quote(unit), "").trim();	
					}


				} else if (unit.contains("(") && unit.contains(")")) {

					// For Unit like `package( 80 g)` it will replace space in
					// between ( and ) by hypen as 80-g , but original unit is
					// required to replace it from fulltext
					String OriginalUnit = unit;
					// Whitespace inside the brackets becomes '-', so "(8 ounce) package" is looked
					// up as "(8-ounce) package" while the original spelling is removed from the
					// text.
					unit = unit.replaceAll("\\s+(?=[^()]*\\))", "-");
					if (units.containsKey(unit)) {
						ingredient.setUnits(unit);
						fulltext = fulltext.replaceFirst(Pattern.quote(OriginalUnit), "").trim();								
					}

				}

			}
		}
		return fulltext;
	}

	private String removeComma(String value) {
		if (value.endsWith(",")) {
			value = value.substring(0, value.length() - 1);
		}
		return value;
	}

}
