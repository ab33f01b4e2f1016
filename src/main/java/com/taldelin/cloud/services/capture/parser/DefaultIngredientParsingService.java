/*
 * Fills in the structured fields of each recipe ingredient flagged for parsing, working from its
 * full text line. parseIngredient loads the units and foods dictionaries, lowercases the text and
 * lets parseQtyAndUnit set and strip the quantity and unit. The remaining words are scanned for
 * food phrases of up to three words, and the text around the chosen phrase becomes the prefix and
 * suffix. normalizeIngredient first rewrites Unicode fraction characters as ASCII fractions, and
 * removeComma lets a word with a trailing comma still match a key.
 */
package com.taldelin.cloud.services.capture.parser;

import com.taldelin.cloud.model.capture.Ingredient;
import com.taldelin.cloud.model.capture.Recipe;
import com.taldelin.cloud.persistence.capture.CapturePersistenceService;
import com.google.inject.Inject;

import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class DefaultIngredientParsingService implements IngredientParsingService {
	
	/**
	 * Stripping with this keeps only digits, '/', '.' and '-', so "1-1/2c" becomes "1-1/2", and
	 * the dash then becomes a space, giving "1 1/2".
	 */
	private static final String PATTERN_NON_NUMERIC = "[^0-9/.-]";
	// Whitespace that is not inside parentheses
	private static final String PATTERN_INGREDIENT_SEGMENT = "(?![^(]*\\))\\s";
	private final CapturePersistenceService persistenceService;

	@Inject
	DefaultIngredientParsingService(CapturePersistenceService persistenceService) {
		this.persistenceService = persistenceService;
	}

	/**
	 * Ingredients are parsed one by one in list order and changed in place.
	 */
	@Override
	public void parseIngredients(Recipe recipe) {
		if (recipe == null || recipe.getIngredients() == null) {
			return;
		}
		for (Ingredient ingredient: recipe.getIngredients()) {
			if (!ingredient.getRequiresParsing()) {
				continue;
			}
			parseIngredient(ingredient);
		}
	}

	/**
	 * Nothing is changed when a dictionary is null or the full text is blank.
	 */
	private void parseIngredient(Ingredient ingredient) {
		if (ingredient == null) {
			return;
		}
		int skipNext = 0; // words already taken by the last match
		int temp = 0;
		Map<String, Object> units = persistenceService.loadUnitsDictionary();
		Map<String, Object> foods = persistenceService.loadFoodsDictionary();
		if (units == null || foods == null) {
			return;
		}
		String fulltext = ingredient.getIngredientFulltext();
		if (StringUtils.isBlank(fulltext)) {
			return;
		}
		fulltext = fulltext.toLowerCase().trim();
		fulltext = parseQtyAndUnit(ingredient, fulltext, units);
		// Taken before food phrases are cut out; prefix and suffix are measured on this text.
		String fulltextCopy = fulltext;
		if (fulltext == null || fulltext.isEmpty()) {
			return;
		}
		// Runs of spaces count as one, so no token is empty.
		String[] split = fulltext.split(" +");

		int temp1 = 0;
		// Each later match overwrites the earlier one, so the last food phrase in the line wins;
		// e.g. for "extra virgin olive oil" with only "olive oil" known, the scan at "olive" finds
		// the two-word key and then skips "oil".
		for(String token : split) {

			// temp still advances here so it stays equal to the index of the word read next.
			if(skipNext > 0){
				skipNext--;
				temp++;
				continue;
			}

			token = removeComma(token);
			// temp indexes the token after the current one; temp1 keeps the current position so
			// that the end of the loop can move temp forward by one word whatever the lookahead did.
			temp1 = temp;

			// Try the longest food name of up to three words starting at this token
			if(foods.containsKey(token.trim())) {
				temp++;
				if(temp < split.length){ 
					String value = token + " " + split[temp];
					value = removeComma(value);
					if(foods.containsKey(value.trim())) {
						// Set before the three-word check, so the second word is skipped whether
						// the two- or three-word phrase is kept.
						skipNext = 1;
						temp++;
						if(temp < split.length){ 
							String value1 = value + " " + split[temp];
							value1 = removeComma(value1);
							if(foods.containsKey(value1.trim())) {
								ingredient.setIngredient(value1);
								// String.replace drops every occurrence, even inside longer words,
								// but only fulltext is changed.
								fulltext = fulltext.replace(value1, "");
								skipNext = 2;
							}else{
								ingredient.setIngredient(value);
								fulltext = fulltext.replace(value, "");
							}
						}else{
							ingredient.setIngredient(value);
							fulltext = fulltext.replace(value, "");
						}

					}else{
						ingredient.setIngredient(token);
						fulltext = fulltext.replace(token, "");
					}
				}else{
					ingredient.setIngredient(token);
					fulltext = fulltext.replace(token, "");
				}
			} else {
				temp1 = temp;
				temp++;
				if(temp < split.length){
					String value =  token + " " + split[temp];
					value = removeComma(value);
					if(foods.containsKey(value.trim())) {
						temp++;

						if(temp < split.length){ 
							String value1 = value + " " + split[temp];
							value1 = removeComma(value1);
							if(foods.containsKey(value1.trim())) {
								ingredient.setIngredient(value1);
								fulltext = fulltext.replace(value1, "");
								skipNext = 2;
							}else{
								ingredient.setIngredient(value);
								fulltext = fulltext.replace(value, "");
								skipNext = 1;
							}
						}else{
							ingredient.setIngredient(value);
							fulltext = fulltext.replace(value, "");
							skipNext = 1;
						}
					}else {
						// Here the two-word phrase did not match; a three-word phrase is still
						// tried even though the first word alone was no food.
						temp++;

						if(temp < split.length){ 
							value = value + " " + split[temp];
							value = removeComma(value);
							if(foods.containsKey(value.trim())) {
								ingredient.setIngredient(value);
								fulltext = fulltext.replace(value, "");
								skipNext = 2;
							}
						}
					} 
				}
			}
			temp = ++temp1;
		}
		String prefix = null;
		// With a food found, prefix and suffix are the trimmed text around the name's first
		// occurrence; e.g. "large eggs, beaten" with food "eggs" gives prefix "large" and suffix
		// ", beaten".
		if(ingredient.getIngredient() != null && !ingredient.getIngredient().isEmpty()){
			int position = fulltextCopy.indexOf(ingredient.getIngredient()); 
			if(position > -1){
				ingredient.setIngredientPrefix(fulltextCopy.substring(0, position).trim()); 
				ingredient.setIngredientSuffix(fulltextCopy.substring(position+ingredient.getIngredient().length(), fulltextCopy.length()).trim());
			}
		}else{
			// Without a food name, any non-blank leftover text becomes the prefix; the comparisons
			// below cannot equal a null or empty name.
			fulltext = fulltext.trim();
			String[] finalresult  = fulltext.split(" ");
			if(finalresult == null || finalresult.length == 0)
				return;
			if(finalresult[0] != null && finalresult[0].length() > 0){

				if(finalresult[0].equalsIgnoreCase(ingredient.getIngredient())){
					if(finalresult.length > 1 && finalresult[1] != null && finalresult[1].length() > 0){
						fulltext =  fulltext.replace(ingredient.getIngredient(), "");
						ingredient.setIngredientSuffix(fulltext);
					}
				}else{
					if(finalresult[0] != null && finalresult[0].length() >= 1){
						prefix = finalresult[0];
						if(finalresult.length > 1){
							prefix += " "+finalresult[1];
						}
					}
					if(prefix.equalsIgnoreCase(ingredient.getIngredient())){
						fulltext =  fulltext.replace(prefix, "");
						ingredient.setIngredientSuffix(fulltext);
					}else{
						ingredient.setIngredientPrefix(fulltext);
					}
				}
			}
		} 
	}

	/**
	 * Quantity comes from the first segment, plus the second when it holds digits, and the unit
	 * from the segment after; e.g. "1 1/2 cups sugar" gives "1 1/2" and "cups" and returns
	 * "sugar".
	 */
	private String parseQtyAndUnit(Ingredient ingredient, String text, Map<String, Object> units) {
		boolean containsPeriod = false;
		String fulltext = normalizeIngredient(text);
		String[] split = fulltext.split(PATTERN_INGREDIENT_SEGMENT);
		StringBuilder qtyBuilder = new StringBuilder(split[0].replaceAll(PATTERN_NON_NUMERIC, "").replace("-", " "));
		StringBuilder unitBuilder = new StringBuilder();
		// A line of one segment, such as "salt", comes back only normalized, with neither quantity
		// nor unit set.
		if(split.length > 1){ 
			// A segment holding one of these words is the unit; with parentheses it keeps its
			// digits and absorbs the next segment, so "1 (14 oz) can tomatoes" gives "(14 oz)
			// can".
			if (split[1].contains("ounce") || split[1].contains("pound") || split[1].contains("gallon") || split[1].contains("liter") 
					|| split[1].contains("kilogram") || split[1].contains("pint")|| split[1].contains("inch") || split[1].contains("lb") || split[1].contains("oz")) {
                if(split[1].contains("(") || split[1].contains(")")) {
                	unitBuilder.append(split[1]);
                	if (split.length > 2) {
                		unitBuilder.append(" ").append(split[2]);
                	}
                } else {
                	unitBuilder.append(split[1].replaceAll("[^a-zA-Z]", "")); 
                	containsPeriod = split[1].contains(".");
                }
            } else {
            	// Otherwise a second segment with digits joins the quantity and the third becomes
            	// the unit; one without digits is the unit itself.
            	String quantity = split[1];
            	// An abbreviation such as "tsp." loses its period here, while "1.5" keeps its
            	// point; the unit is then removed together with the character that follows it.
            	if (quantity.matches(".*[a-zA-Z]\\..*")) {
            		quantity = quantity.replace(".", "");
            		containsPeriod = true;
            	}
            	quantity = quantity.replaceAll(PATTERN_NON_NUMERIC, "").replace("-", " ");
            	if(StringUtils.isNotBlank(quantity)){
            		qtyBuilder.append(" ");
            		qtyBuilder.append(quantity);
            		if(split.length > 2) {
            			unitBuilder.append(" ").append(split[2].replaceAll("[^a-zA-Z]", ""));
            			containsPeriod = split[2].contains(".");
            		}
            	} else {
            		unitBuilder.append(split[1].replaceAll("[^a-zA-Z]", ""));
            	}
            }

			if(split.length > 2){
				String quantity = split[2].replaceAll(PATTERN_NON_NUMERIC, "").replace("-", " ");
				// Ranges such as "1 to 2" are joined into one quantity when the word between two
				// numbers is "to" or "or"; the unit is then the word after them.
				if (quantity != null && quantity.length() > 0 && (unitBuilder.toString().equalsIgnoreCase("to") || unitBuilder.toString().equalsIgnoreCase("or"))) {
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

			// Stays empty for a line like "salt to taste", whose segments hold no digits; then no
			// quantity is set.
			if(qtyBuilder.length() > 0){ 
				String quantity = qtyBuilder.toString().trim();
				ingredient.setQuantity(quantity);
				// replaceFirst reads the quantity as a regex, so a "." in the quantity matches any
				// character, and a dash in the text may stand for a space of the quantity.
				fulltext = fulltext.replaceFirst(quantity.replace(" ", "[ -]"), "").trim();
			}
			if(unitBuilder.length() > 0){ 
				String unit = unitBuilder.toString().trim();

				// A unit missing from the dictionary in every spelling tried here is neither set
				// nor removed, so it stays in the returned text for the food scan.
				if(units.containsKey(unit)) {
					ingredient.setUnits(unit);
					if(unit.contains("(") && unit.contains(")")) { 
						unit = unit.replace("(", "\\(");
						unit = unit.replace(")", "\\)");
					} 
					// For "1 tbsp. oil" the unit is "tbsp" and the pattern "tbsp." removes "tbsp."
					// to leave "oil".
					if(containsPeriod)
						fulltext = fulltext.replaceFirst(unit+".", "").trim();
					else
						fulltext = fulltext.replaceFirst(unit, "").trim();
				} else if(unit.contains("(") && unit.contains(")")) {
					String OriginalUnit = unit;
					// Spaces inside the parentheses become dashes, so "(14 oz) can" is looked up
					// as "(14-oz) can", while the unit as written is what gets removed from the
					// text.
					unit = unit.replaceAll("\\s+(?=[^()]*\\))", "-");
					if(units.containsKey(unit)){
						ingredient.setUnits(unit);
						fulltext = fulltext.replaceFirst(Pattern.quote(OriginalUnit), "").trim();
					}

				} 
			}
		}
		return fulltext;
	}

	/**
	 * Drops a leading en dash and rewrites fraction characters in ASCII, so "1½ cups" becomes "1
	 * 1/2 cups".
	 */
	private String normalizeIngredient(String text) {
		if(text.trim().isEmpty() || StringUtils.isBlank(text)) {
			return text;
		}
		if (text.startsWith("\u2013")) {
			text = text.replaceFirst("\u2013", "");
		}

		if(text.contains("\u00bd")){
			text = checkForSpaceAndReplace(text, "\u00bd", "1/2");
		}

		if(text.contains("\u00bc")){
			text = checkForSpaceAndReplace(text, "\u00bc", "1/4");
		}

		if(text.contains("\u00be")){
			text = checkForSpaceAndReplace(text, "\u00be", "3/4");
		}

		if(text.contains("\u2153")){
			text = checkForSpaceAndReplace(text, "\u2153", "1/3");
		}

		text = text.replace("\u2044", "/");
		return text;
	}

	/**
	 * Adds a space before old when a non-space character precedes it, keeping a whole number and
	 * its fraction apart; each pass replaces one occurrence with text free of old, so the loop
	 * ends.
	 */
	private String checkForSpaceAndReplace(String line, String old, String newChar) {
		if (line == null || line.isEmpty()) {
			return line;
		}
		String value = line;
		int index = value.indexOf(old);
		while(index != -1) {
			if (index == 0) {
				value = value.replaceFirst(old, newChar);
				index = value.indexOf(old);
				continue;
			} else {
				char c = value.charAt(index-1);
				if (Character.isWhitespace(c)) {
					value = value.replaceFirst(old, newChar);
					index = value.indexOf(old);
					continue;
				} else {
					value = value.replaceFirst(old, " " + newChar);
					index = value.indexOf(old);
					continue;
				}
			}
		}
		return value;
	}

	/**
	 * Drops a single trailing comma so "salt," matches the key "salt"; commas inside a phrase
	 * stay.
	 */
	private String removeComma(String value) {
		if(value.endsWith(",")){
			value = value.substring(0, value.length()-1);
		}
		return value;
	}
}
