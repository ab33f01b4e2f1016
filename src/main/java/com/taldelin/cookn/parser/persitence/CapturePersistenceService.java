/*
 * Stores capture results and loads the foods and units dictionaries whose keys the ingredient
 * parser matches text against.
 */
package com.taldelin.cookn.parser.persitence;

import com.taldelin.cookn.parser.model.Recipe;

import java.util.Map;

public interface CapturePersistenceService {
	
	void storeCaptureResult(String captureId, String jsonCaptureResult, Recipe recipe);
	
	public Map<String, Object> loadFoodsDictionary();
	
	public Map<String, Object> loadUnitsDictionary();
}
