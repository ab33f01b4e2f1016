/*
 * Splits an ingredient line into quantity, unit, food name, prefix and suffix, using the food and
 * unit dictionaries from the persistence service. parse lowercases and trims the line, then has
 * parseQtyAndUnit strip a leading quantity and a dictionary unit. It then scans the remaining
 * words for food phrases of one to three words, and cuts the text around the food into prefix and
 * suffix. Dictionary keys are therefore compared with lowercase text.
 */
package com.taldelin.cloud.services.capture.parser;

import com.taldelin.cloud.model.capture.Ingredient;
import com.taldelin.cloud.persistence.capture.CapturePersistenceService;
import com.google.inject.Inject;

import java.util.Map;
import java.util.regex.Pattern;

public class DefaultIngredientParser extends AbstractIngredientParser {

	/**
	 * Guice supplies the persistence service, which the base class needs before any dictionary
	 * lookup.
	 */
	@Inject
	DefaultIngredientParser(
			final CapturePersistenceService capturePersistenceService) {
		setCapturePersistenceService(capturePersistenceService);
	}

	@Override
	public ParseResult parse(final String ingredientString) {
		// A missing dictionary, or a null or empty line, gives confidence interval 0 and no
		// ingredient; a whitespace-only line returns with no ingredient and no confidence set.
		ParseResult result = new ParseResult();
		result.setIngredientString(ingredientString);
		Map<String, Object> units = getUnitsDictionary();
		Map<String, Object> foods = getFoodsDictionary();
		if (units == null || foods == null) {
			result.setConfidenceInterval(0);
			return result;
		}
		String fulltext = ingredientString;
		if (fulltext == null || fulltext.isEmpty()) {
			result.setConfidenceInterval(0);
			return result;
		}
		fulltext = fulltext.toLowerCase().trim();
		if (fulltext.isEmpty())
			return result;

		Ingredient ingredient = new Ingredient();
		result.setIngredient(ingredient);
		fulltext = parseQtyAndUnit(ingredient, fulltext, units);
		// Kept because the loop removes matched phrases from fulltext, while prefix and suffix are
		// cut from this copy.
		String fulltextCopy = fulltext;
		if (fulltext != null && !fulltext.isEmpty()) {
			String split[] = fulltext.split(" +");

			// inPosition/temp track the look-ahead for words that are not foods alone, and
			// inPosition1/temp1 track it for words that are; after each pass or skip, both are
			// reset to the next token's index.
			int inPosition = 0;
			int inPosition1 = 0;
			int temp = 0;
			int temp1 = 0;
			int skipNext = 0; // words already taken by the last match
			for (String token : split) {
				if (skipNext > 0) {
					skipNext--;
					inPosition = ++temp;
					inPosition1 = ++temp1;
					continue;
				}
				token = removeComma(token);
				temp1 = inPosition1;
				// A word that is a food alone is extended to two words, and to three only if the
				// two-word phrase is also a food. Each later match overwrites the name, so the
				// last phrase found wins.
				if (foods.containsKey(token.trim())) {
					inPosition1++;
					if (inPosition1 < split.length) {
						String value = token + " " + split[inPosition1];
						value = removeComma(value);
						if (foods.containsKey(value.trim())) {
							skipNext = 1;
							inPosition1++;
							if (inPosition1 < split.length) {
								String value1 = value + " "
										+ split[inPosition1];
								value1 = removeComma(value1);
								if (foods.containsKey(value1.trim())) {
									ingredient.setIngredient(value1);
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
					// Here the two-word phrase is tried, then the three-word phrase, even when the
					// two-word phrase is not a food. Example: in "extra virgin olive oil", with
					// "olive oil" but not "olive" in the dictionary, "olive" finds "olive oil" and
					// skips "oil".
					temp = inPosition;
					inPosition++;
					if (inPosition < split.length) {
						String value = token + " " + split[inPosition];
						value = removeComma(value);
						if (foods.containsKey(value.trim())) {
							inPosition++;
							if (inPosition < split.length) {
								String value1 = value + " "
										+ split[inPosition];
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
			// When the name is null, neither comparison below matches, so all the remaining text
			// becomes the prefix.
			if (ingredient.getIngredient() == null
					|| ingredient.getIngredient().isEmpty()) {
				fulltext = fulltext.trim();
				String[] finalresult = fulltext.split(" ");
				if (finalresult == null || finalresult.length == 0) {
					return result;
				}
				String firstIngredient = null;
				if (finalresult[0] != null && finalresult[0].length() > 0) {
					if (finalresult[0]
							.equalsIgnoreCase(ingredient.getIngredient())) {
						if (finalresult.length > 1 && finalresult[1] != null
								&& finalresult[1].length() > 0) {
							fulltext = fulltext.replace(
									ingredient.getIngredient(), "");
							ingredient.setIngredientSuffix(fulltext);
						}
					} else {
						if (finalresult[0] != null
								&& finalresult[0].length() >= 1) {
							firstIngredient = finalresult[0];
							if (finalresult.length > 1) {
								firstIngredient += " " + finalresult[1];
							}
						}
						if (firstIngredient
								.equalsIgnoreCase(ingredient.getIngredient())) {
							fulltext = fulltext.replace(firstIngredient, "");
							ingredient.setIngredientSuffix(fulltext);
						} else {
							ingredient.setIngredientPrefix(fulltext);
						}
					}
				}
			} else {
				// For "2 cups flour, sifted", with "cups" a unit and "flour" a food, the copy is
				// "flour, sifted", which gives an empty prefix and the suffix ", sifted".
				int position = fulltextCopy.indexOf(ingredient.getIngredient());
				if (position > -1) {
					ingredient.setIngredientPrefix(fulltextCopy.substring(0,
							position).trim());
					ingredient
							.setIngredientSuffix(fulltextCopy.substring(
									position + ingredient.getIngredient()
											.length(), fulltextCopy.length())
									.trim());
				}

			}
		}

		return result;
	}

	// Splits off the leading quantity and unit, stores them on the ingredient
	// and returns the remaining text.
	private String parseQtyAndUnit(final Ingredient ingredient,
			String fulltext, final Map<String, Object> units) {
		// Only lines of two or more words are examined; a one-word line comes back unchanged, with
		// no quantity or unit.
		String[] split;
		boolean containsPeriod = false;
		// Splits on whitespace outside parentheses: "1 (16 ounce) can beans" gives "1", "(16
		// ounce)", "can" and "beans".
		split = fulltext.split("(?![^(]*\\))\\s");
		StringBuilder qtyBuilder = new StringBuilder(split[0].replaceAll(
				"[^0-9-/.]", ""));
		StringBuilder unitBuilder = new StringBuilder();
		if (split.length > 1) {
			// A second word containing one of these unit words, even as part of a word such as
			// "ounces" or "lbs", is the unit; if it has a parenthesis, the next word joins it,
			// giving "(16 ounce) can".
			if (split[1].contains("ounce") || split[1].contains("pound")
					|| split[1].contains("gallon")
					|| split[1].contains("liter")
					|| split[1].contains("kilogram")
					|| split[1].contains("pint") || split[1].contains("inch")
					|| split[1].contains("lb")
					|| split[1].contains("oz")) {
				if (split[1].contains("(") || split[1].contains(")")) {
					unitBuilder.append(split[1]);
					if (split.length > 2) {
						unitBuilder.append(" ").append(split[2]);
					}
				} else {
					unitBuilder.append(split[1].replaceAll("[^a-zA-Z]", ""));
					containsPeriod = split[1].contains(".");
				}
			} else {
				String quantity = split[1];
				// A dot after a letter in the second token marks an abbreviated unit such as
				// "oz."; the dot is then also removed together with the unit below. A number
				// such as "1.5" keeps its point.
				if (quantity.matches(".*[a-zA-Z]\\..*")) {
					quantity = quantity.replace(".", "");
					containsPeriod = true;
				}
				quantity = quantity.replaceAll("[^0-9-/.]", "");
				// A number here extends the quantity, and the third word becomes the unit: "1 1/2
				// cups" gives "1 1/2" and "cups". Without a number, the unit is the first word
				// when that word had no digits ("pinch salt" gives "pinch"), and otherwise the
				// second word.
				if (quantity != null && quantity.length() > 0) {
					qtyBuilder.append(" ");
					qtyBuilder.append(quantity);
					if (split.length > 2) {
						unitBuilder.append(" ").append(
								split[2].replaceAll("[^a-zA-Z]", ""));
						containsPeriod = split[2].contains(".");
					}
				} else if (qtyBuilder.toString().isEmpty()) {
					unitBuilder.append(split[0].replaceAll("[^a-zA-Z]", ""));
				} else {
					unitBuilder.append(split[1].replaceAll("[^a-zA-Z]", ""));
				}
			}

			// check for any qty after the unit (to handle 'or' and 'to'), whose unit is the next word
			if (split.length > 2) {
				String quantity = split[2].replaceAll("[^0-9-/.]", "");
				// Example: "2 to 3 cups" first takes "to" as the unit; here the quantity becomes
				// "2 to 3" and the unit "cups".
				if (quantity != null
						&& quantity.length() > 0
						&& (unitBuilder.toString().equalsIgnoreCase("to") || unitBuilder
								.toString().equalsIgnoreCase("or"))) {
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

			if (qtyBuilder.length() > 0) {
				String quantity = qtyBuilder.toString().trim();
				String originalQuantity = quantity;
				// Only the stored quantity has hyphens turned to spaces: "2-3" is stored as "2 3",
				// but "2-3" is what is removed from the text.
				quantity = quantity.replace("-", " ");
				ingredient.setQuantity(quantity);
				fulltext = fulltext.replaceFirst(originalQuantity, "");
				fulltext = fulltext.trim();
			}
			if (unitBuilder.length() > 0) {

				String unit = unitBuilder.toString().trim();
				// A unit missing from the dictionary is neither stored nor removed, even though
				// the quantity has already been removed.
				if (units.containsKey(unit)) {
					ingredient.setUnits(unit);
					if (containsPeriod) {
						fulltext = fulltext.replaceFirst(
								Pattern.quote(unit + "."), "").trim();
					} else {
						fulltext = fulltext.replaceFirst(Pattern.quote(unit),
								"").trim();
					}
				} else if (unit.contains("(") && unit.contains(")")) {
					String OriginalUnit = unit;
					// convert spaces to ('-') hyphen only inside '(' and ')'
					// E.g: jar (7 to 10 oz) to jar (7-to-10-oz);
					unit = unit.replaceAll("\\s+(?=[^()]*\\))", "-");

					// So "(16 ounce) can" is looked up as "(16-ounce) can"; if it is found, the
					// original spaced form is removed from the text.
					if (units.containsKey(unit)) {
						ingredient.setUnits(unit);
						fulltext = fulltext.replaceFirst(
								Pattern.quote(OriginalUnit), "").trim();
					}
				}
			}
		}
		return fulltext;
	}

	/**
	 * Drops a single trailing comma only.
	 */
	private String removeComma(String value) {
		if (value.endsWith(",")) {
			value = value.substring(0, value.length() - 1);
		}
		return value;
	}
}
