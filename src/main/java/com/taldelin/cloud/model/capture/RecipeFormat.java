/*
 * Lists structured-data formats (microdata, the hRecipe microformat and RDFa), plus UNKNOWN.
 */
package com.taldelin.cloud.model.capture;

public enum RecipeFormat {

	MICRODATA, MICROFORMATS_HRECIPE, RDFA, UNKNOWN

}
