/*
 * Holds one recipe ingredient line as raw text, together with the parts a parser derives from it:
 * quantity, units, the matched food name, the text before and after that name, a brand and an id.
 * Every field is a nullable string with a getter and a setter. The ingredient parsing service
 * reads ingredientFulltext and writes quantity, units, ingredient, prefix and suffix back through
 * the setters.
 */
package com.taldelin.cookn.parser.model;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class Ingredient {
	
	private String id;

    private String quantity;

    private String units;

    private String ingredientPrefix;

    private String ingredientSuffix;

    /**
     * Raw ingredient line. The parser works on a lowercased, trimmed copy of it and leaves the
     * ingredient untouched when this is blank.
     */
    private String ingredientFulltext;
     
    private String brand;
    
    private String ingredient;
        
    public Ingredient() {
    	
    }

    /**
     * All derived fields stay null until the parser fills them.
     */
    public Ingredient(String ingredientFulltext) {
        this.ingredientFulltext = ingredientFulltext;
    }

    public Ingredient(String ingredientFulltext, String quantity, String units, String ingredient, String ingredientPrefix, String ingredientSuffix, String brand) {
        this.quantity = quantity;
        this.units = units;
        this.ingredient = ingredient;
        this.ingredientPrefix = ingredientPrefix;
        this.ingredientSuffix = ingredientSuffix;
        this.brand = brand;
    }

    public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public String getUnits() {
		return units;
	}

	public void setUnits(String units) {
		this.units = units;
	}

	public String getIngredientPrefix() {
		return ingredientPrefix;
	}

	public void setIngredientPrefix(String ingredientPrefix) {
		this.ingredientPrefix = ingredientPrefix;
	}

	public String getIngredientSuffix() {
		return ingredientSuffix;
	}

	public void setIngredientSuffix(String ingredientSuffix) {
		this.ingredientSuffix = ingredientSuffix;
	}

	public String getIngredientFulltext() {
		return ingredientFulltext;
	}

	public void setIngredientFulltext(String ingredientFulltext) {
		this.ingredientFulltext = ingredientFulltext;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	/**
	 * Constant true, so parseIngredients in the parsing service parses every ingredient of a
	 * recipe.
	 */
	public boolean getRequiresParsing(){
        return true;
    }
	
	 public String getIngredient() {
		return ingredient;
	}

	public void setIngredient(String ingredient) {
		this.ingredient = ingredient;
	}

	@Override
		public String toString() {
			// Prints all eight fields, one per line.
			return new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE).append("id", id).append("quantity", quantity).append("units", units)
					.append("ingredient", ingredient).append("ingredientPrefix", ingredientPrefix).append("ingredientSuffix", ingredientSuffix)
					.append("ingredientFulltext", ingredientFulltext).append("brand", brand).toString();
		}

}
