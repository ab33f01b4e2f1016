package com.taldelin.cookn.parser.model;

/**
 * Recipe markup formats, with UNKNOWN for pages matching none of them.
 */
public enum RecipeFormat {
	
	/** W3C MicroData */
    MICRODATA,
    
    /** MicroFormats hRecipe */
    MICROFORMATS_HRECIPE,
    
    /** RDF (Resource Description Framework) expressed in HTML */
	RDFA,
	
	/** unknown format */
    UNKNOWN

}
