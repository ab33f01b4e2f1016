/*
 * Holds one ingredient line as string parts (full text, quantity, units, food name, prefix,
 * suffix, brand and id), with getters marked @XmlElement for JAXB binding. The no-arg and
 * full-text constructors leave requiresParsing true. The seven-argument constructor fills every
 * part except id and sets the flag false, so the flag tells whether the parts were given up front.
 */
package com.taldelin.cloud.model.capture;

import javax.xml.bind.annotation.XmlElement;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class Ingredient {

	private String id;
	private String quantity;
	private String units;
	private String ingredient;
	private String ingredientPrefix;
	private String ingredientSuffix;
	private String ingredientFulltext;
	private String brand;

	/**
	 * Never null: it starts as TRUE, and only the seven-argument constructor changes it, to FALSE,
	 * since no setter exists.
	 */
	private Boolean requiresParsing = Boolean.TRUE;

	public Ingredient() {

	}

	public Ingredient(String ingredientFulltext) {
		this.ingredientFulltext = ingredientFulltext;
	}

	/**
	 * The food argument is stored in the ingredient field.
	 */
	public Ingredient(String ingredientFulltext, String quantity, String units,
			String food, String ingredientPrefix, String ingredientSuffix,
			String brand) {
		this.ingredientFulltext = ingredientFulltext;
		this.quantity = quantity;
		this.units = units;
		this.ingredient = food;
		this.ingredientPrefix = ingredientPrefix;
		this.ingredientSuffix = ingredientSuffix;
		this.brand = brand;
		requiresParsing = Boolean.FALSE;
	}

	/**
	 * Returns the primitive form of the flag; because the field is never null, the unboxing cannot
	 * throw.
	 */
	@XmlElement
	public boolean getRequiresParsing() {
		return requiresParsing;
	}

	@XmlElement
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@XmlElement
	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	@XmlElement
	public String getUnits() {
		return units;
	}

	public void setUnits(String units) {
		this.units = units;
	}

	@XmlElement
	public String getIngredient() {
		return ingredient;
	}

	public void setIngredient(String ingredient) {
		this.ingredient = ingredient;
	}

	@XmlElement
	public String getIngredientPrefix() {
		return ingredientPrefix;
	}

	public void setIngredientPrefix(String ingredientPrefix) {
		this.ingredientPrefix = ingredientPrefix;
	}

	@XmlElement
	public String getIngredientSuffix() {
		return ingredientSuffix;
	}

	public void setIngredientSuffix(String ingredientSuffix) {
		this.ingredientSuffix = ingredientSuffix;
	}

	@XmlElement
	public String getIngredientFulltext() {
		return ingredientFulltext;
	}

	public void setIngredientFulltext(String ingredientFulltext) {
		this.ingredientFulltext = ingredientFulltext;
	}

	@XmlElement
	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	/**
	 * Prints each part one per line, but leaves out requiresParsing.
	 */
	@Override
	public String toString() {
		return new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE)
				.append("id", id).append("quantity", quantity)
				.append("units", units).append("ingredient", ingredient)
				.append("ingredientPrefix", ingredientPrefix)
				.append("ingredientSuffix", ingredientSuffix)
				.append("ingredientFulltext", ingredientFulltext)
				.append("brand", brand).toString();
	}

}
