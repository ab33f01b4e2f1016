/*
 * Splits each ingredient's raw text into quantity, unit, food name, prefix and suffix, and writes
 * them onto the Ingredient. parseIngredients hands each ingredient to parseIngredient, which loads
 * the units and foods dictionaries and lowercases the text. parseQtyAndUnit then cuts out the
 * leading quantity and unit, and the rest is searched for food keys of up to three words. The text
 * around the matched food becomes the prefix and suffix. Only map keys are consulted here;
 * dictionary values are never read.
 */
package com.taldelin.cookn.parser.services;

import com.taldelin.cookn.parser.model.Ingredient;
import com.taldelin.cookn.parser.model.Recipe;
import com.taldelin.cookn.parser.persitence.CapturePersistenceService;
import com.google.inject.Inject;

import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Default implementation of the <code>IngredientParsingService</code> interface.
 */
public class DefaultIngredientParsingService implements IngredientParsingService {
	
    /**
     * Removing every character other than digits, '/', '.' and '-' leaves quantity text such as
     * "1-1/2", whose hyphen callers then turn into a space.
     */
    private static final String PATTERN_NON_NUMERIC = "[^0-9/.-]";

    /**
     * Matches whitespace unless the following text reaches ')' without passing '(', so a space
     * inside parentheses is no split point and "(15 ounce)" stays one segment.
     */
    private static final String PATTERN_INGREDIENT_SEGMENT = "(?![^(]*\\))\\s";

    private final CapturePersistenceService persistenceService;

    /**
     * Constructs a new instance of the Default implementation of the <code>IngredientParsingService</code> interface.
     * @param persistenceService the service providing the units and foods dictionaries
     */
    @Inject
    DefaultIngredientParsingService(CapturePersistenceService persistenceService) {
        this.persistenceService = persistenceService;
    }

    @Override
    public void parseIngredients(Recipe recipe) {
        // A null recipe or a null ingredient list is a no-op.
        if ((recipe == null) || (recipe.getIngredients() == null)) {
            return;
        }

        for (Ingredient i : recipe.getIngredients()) {
            if (i.getRequiresParsing()) {
                parseIngredient(i);
            }
        }
    }

    private void parseIngredient(Ingredient ingredient) {
    	
        if (ingredient == null) {
            return;
        }

        // Both maps are fetched again for every ingredient; if either is null, the ingredient is
        // left as it was.
        Map<String, Object> units = persistenceService.loadUnitsDictionary();
        Map<String, Object> foods = persistenceService.loadFoodsDictionary();
        
        if (units == null || foods == null) {
            return;
        }
        
        String fulltext = ingredient.getIngredientFulltext();
        if (StringUtils.isBlank(fulltext)) {
            return;
        }
        
        // Lookups are exact, case-sensitive key checks, so only lowercase dictionary keys can
        // match this text.
        fulltext = fulltext.toLowerCase().trim();
        
        // Sets quantity and units on the ingredient and returns the text with them removed.
        fulltext = parseQtyAndUnit(ingredient, fulltext, units);
        
        // Snapshot taken before food words are cut out of fulltext; prefix and suffix are measured
        // against it.
        String fulltextCopy = fulltext; // to be used later
        
        // Example: "2 cups", with "cups" a units key, leaves "" and no food, prefix or suffix is
        // set.
        if (fulltext == null || fulltext.isEmpty()) {
            return;
        }
        
        // compare the remaining words (and up to three-word groups) against the foods dictionary
        String[] split = fulltext.split(" +"); 
        
        // At the start of each pass all four equal the index of the current word; inPosition and
        // inPosition1 then look ahead, and temp and temp1 let them be reset.
        int inPosition = 0;
        int inPosition1 = 0;
        int temp = 0;
        int temp1 = 0;
        int skipNext = 0; // words already taken by the last match
        
        // Each pass tries the longest key of up to three words starting at the current word, and a
        // later match overwrites an earlier one. With keys "chicken" and "chicken breast", the
        // text "chicken breast, boneless" stores "chicken breast" and skips "breast,".
        for (String token : split) {
           	// Words taken by the previous match are skipped, while the indexes still advance.
           	if(skipNext > 0){
           		skipNext--;
           		inPosition = ++temp;
           		inPosition1 = ++temp1;
           		continue;
           	}
           	
           	// Only one trailing comma is dropped; the joined phrases below are stripped again
           	// because a comma can sit on their last word.
           	token = removeComma(token);
           	temp1 = inPosition1;
           	
           	if (foods.containsKey(token.trim())) {
           		inPosition1++;
           		if(inPosition1 < split.length){
           			String value = token + " " + split[inPosition1];
           			value = removeComma(value);
           			if (foods.containsKey(value.trim())) {
               			// Set before the three-word check, so a two-word match skips one word even
               			// when the third word misses.
               			skipNext = 1;
               			inPosition1++;
               			if(inPosition1 < split.length){
               				String value1 = value + " " + split[inPosition1];
                 			value1 = removeComma(value1);
               				if (foods.containsKey(value1.trim())) {
               					ingredient.setIngredient(value1);
               					// String.replace drops every literal occurrence of the phrase from
               					// fulltext.
               					fulltext = fulltext.replace(value1,"");
               					skipNext = 2;
               				}
               				else {
               					ingredient.setIngredient(value);
               					fulltext = fulltext.replace(value, "");
               				}
               			}
               			else {
               				ingredient.setIngredient(value);
               				fulltext = fulltext.replace(value, "");
               			}
               		}
               		else {
               			ingredient.setIngredient(token);
           				fulltext = fulltext.replace(token, "");
               		}
           		}
           		else {
           			ingredient.setIngredient(token);
       				fulltext = fulltext.replace(token, "");
           		}
           	}
           	else {
           		// The word alone is no food, yet phrases starting with it are still tried, as "ice
           		// cream" when "ice" is no key.
           		temp = inPosition;
           		inPosition++;
           		if(inPosition < split.length){
           			String value = token + " " + split[inPosition];
           			value = removeComma(value);
           			if (foods.containsKey(value.trim())) {
           				inPosition++;
               			if(inPosition < split.length){
               				String value1 = value + " " + split[inPosition];
                 			value1 = removeComma(value1);
               				if (foods.containsKey(value1.trim())) {
               					ingredient.setIngredient(value1);
               					fulltext = fulltext.replace(value1,"");
               					skipNext = 2;
               				}
               				else {
               					ingredient.setIngredient(value);
               					fulltext = fulltext.replace(value, "");
               					skipNext = 1;
               				}
               			}
               			else {
               				ingredient.setIngredient(value);
           					fulltext = fulltext.replace(value, "");
           					skipNext = 1;
               			}
               		}
               		else {
               			// Three-word attempt when the two-word one missed.
               			inPosition++;
               			if(inPosition < split.length){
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
           	temp = temp + 1;
           	inPosition = temp;
           	temp1 = temp1 + 1;
           	inPosition1 = temp1;
        }
         
        if (ingredient.getIngredient() != null && !ingredient.getIngredient().isEmpty()) {
        	// found a single food that has been parsed. Let's look for 'prefix' and 'suffix'
        	int position = fulltextCopy.indexOf(ingredient.getIngredient());
        	// Example: copy "boneless chicken breast, diced" with food "chicken breast" gives
        	// prefix "boneless" and suffix ", diced"; only the first occurrence counts.
        	if (position > -1) {
        		ingredient.setIngredientPrefix(fulltextCopy.substring(0, position).trim());
        		ingredient.setIngredientSuffix(fulltextCopy.substring((position + ingredient.getIngredient().length()), fulltextCopy.length()).trim());
        	}
		} else {
                    
			// No food key matched, so the remainder after quantity and unit is split on single
			// spaces and stored as prefix or suffix; an empty remainder stores nothing.
			fulltext = fulltext.trim();
                String[] finalresult = fulltext.split(" ");
			
			if (finalresult == null || finalresult.length == 0) {
                        return;
            }
			
			String finalresultString = null;
			
            if (finalresult[0] != null && finalresult[0].length() <= 0) {
                return;
            }

            if (finalresult[0].equalsIgnoreCase(ingredient.getIngredient())) {
            	if (finalresult.length > 1 && finalresult[1] != null && finalresult[1].length() > 0) {
                	fulltext = fulltext.replace(ingredient.getIngredient(), "");
                	ingredient.setIngredientSuffix(fulltext);
                }
            } else {
		        if (finalresult[0] != null && finalresult[0].length() >= 1) {
		            // candidate made of the first one or two words
		            finalresultString = finalresult[0];
		            
		            if (finalresult.length > 1) {
		            	finalresultString += " " + finalresult[1];
		            }
		        }
		        
		        if (finalresultString.equalsIgnoreCase(ingredient.getIngredient())) {
		        	fulltext = fulltext.replace(finalresultString, "");
		        	ingredient.setIngredientSuffix(fulltext);
		        } else {
		        	// Example: "fresh herbs", where neither word nor the pair is a key, ends here
		        	// as prefix "fresh herbs".
		        	ingredient.setIngredientPrefix(fulltext);
		        }
            }
		}
    }
    
    /**
     * Takes a quantity from the first one or two segments and a unit from the next, sets both, and
     * returns the text without them. A single segment such as "salt" or "3" sets nothing and comes
     * back unchanged, because all handling sits inside the check for more than one segment.
     */
    private String parseQtyAndUnit(Ingredient ingredient, String fulltext, Map<String, Object> units) {
    	
    	 String[] split = fulltext.split(PATTERN_INGREDIENT_SEGMENT); // split on one space that does not lead up to a closing parenthesis
         // True when the unit was written with a dot, so the unit removal also takes the character
         // after it.
         boolean containsPeriod = false;
         
         // "1-1/2" gives "1 1/2"; a word gives an empty quantity.
         StringBuilder qtyBuilder = new StringBuilder(split[0].replaceAll(PATTERN_NON_NUMERIC, "").replace("-", " "));
         StringBuilder unitBuilder = new StringBuilder();
         
         if (split.length > 1) { // possibly unit and/or quantity
        	 
        	// A weight, volume or length word makes the second segment the unit. A parenthesised
        	// one also takes the next segment, so "1 (15 ounce) can beans" gives "(15 ounce) can".
        	if (split[1].contains("ounce") || split[1].contains("pound") || split[1].contains("gallon") || split[1].contains("liter") 
        			|| split[1].contains("kilogram") || split[1].contains("pint") || split[1].contains("inch") || split[1].contains("lb") || split[1].contains("oz")){
        		
        		if(split[1].contains("(") || split[1].contains(")")) {
         			unitBuilder.append(split[1]);
         			if(split.length > 2) {
         				unitBuilder.append(" ").append(split[2]);
         			}
         		}
         		else {
         			// "lbs." gives unit "lbs" and marks the dot.
         			unitBuilder.append(split[1].replaceAll("[^a-zA-Z]", ""));
         			containsPeriod = split[1].contains(".");
         		}
        	}
        	else {
        		// A second segment with digits extends the quantity, and the third segment is the
        		// unit: "1 1/2 cups sugar" gives "1 1/2" and "cups".
        		String quantityValue = split[1];
        		
        		if (quantityValue.matches(".*[a-zA-Z]\\..*")) {
        			// Dots after a letter are removed so "tbsp." counts as a unit, while "1.5"
        			// keeps its point; containsPeriod later strips the dot from the text too.
        			quantityValue = quantityValue.replace(".", "");
        			containsPeriod = true;
        		}
        		quantityValue = quantityValue.replaceAll(PATTERN_NON_NUMERIC, "").replace("-", " ");
        		if (StringUtils.isNotBlank(quantityValue)) { // unit is not there
        			qtyBuilder.append(" ");
        			qtyBuilder.append(quantityValue);
        			if (split.length > 2) {
        				unitBuilder.append(" ").append(split[2].replaceAll("[^a-zA-Z]", ""));
        				containsPeriod = split[2].contains(".");
        			}
        		}else {
        			// With no digits, the second segment itself is the unit, as "cups" in "2 cups
        			// flour".
        			unitBuilder.append(split[1].replaceAll("[^a-zA-Z]", ""));
        		}
        	}
        	
        	// range of quantities, e.g. "2 to 4" or "2 or 3"
        	if(split.length > 2) {
         	 	String quantity = split[2].replaceAll(PATTERN_NON_NUMERIC, "").replace("-", " ");
         	 	if (quantity != null && quantity.length() > 0){
         	 		// The unit slot holding "to"/"or" means a range: "2 to 4 cups" gives quantity
         	 		// "2 to 4", and the unit is the word after it.
         	 		if(unitBuilder.toString().equalsIgnoreCase("to") || unitBuilder.toString().equalsIgnoreCase("or")){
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
            
        	// keeping quantity part of the fulltext in a separate string
            if (qtyBuilder.length() > 0) { 
            	
            	// Example: "1-1/2 cups milk" gives quantity "1 1/2", whose pattern "1[ -]1/2"
            	// removes "1-1/2" and leaves "cups milk".
            	String quantity = qtyBuilder.toString().trim();
            	
	            // setting quantity into ingredient
	            ingredient.setQuantity(quantity);
	            
	            // removing quantity part from the fulltext, where a dash may stand for its spaces
	            fulltext = fulltext.replaceFirst(quantity.replace(" ", "[ -]"), "").trim();
            }
            
            if (unitBuilder.length() > 0) { // unit has some value, process further.
				 
                String unit = unitBuilder.toString().trim();
                 
                // A unit that is not a key and has no parentheses is not set and stays in the
                // returned text.
                if (units.containsKey(unit)) {
                    
                    ingredient.setUnits(unit);
                    
                    // "2 lbs. flour" has its "lbs." removed here, leaving "flour".
                    if (containsPeriod) { // remove unit as it is found in ingredient fulltext
                		fulltext = fulltext.replaceFirst(unit + ".", "").trim();
                    }
                    else {
                    	fulltext = fulltext.replaceFirst(unit, "").trim();
                    }
                    
                } else if ((unit.contains("(")) && (unit.contains(")"))) { // potential multiple unit item e.g "(15 mL)"
	            	String OriginalUnit = unit;
                	// Whitespace inside the parentheses becomes '-', so "(15 ounce) can" is looked
                	// up as "(15-ounce) can", while the spelling as written is what gets removed.
                	unit = unit.replaceAll("\\s+(?=[^()]*\\))","-");
                	
                	if (units.containsKey(unit)) {
                      	ingredient.setUnits(unit);
                      	fulltext = fulltext.replaceFirst(Pattern.quote(OriginalUnit), "").trim();
                    }
                }
            }
         }
         
         return fulltext;
         
     }
    
    /**
     * Drops at most one trailing comma.
     */
    private String removeComma(String value) {
    	if (value.endsWith(",")) {
    		value = value.substring(0, value.length() - 1);
    	}
    	return value;
    }
}
