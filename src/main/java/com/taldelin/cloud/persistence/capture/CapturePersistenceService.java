/*
 * Declares storage of captured recipes by user and URL, storage of corrected recipe strings by
 * URL, and loading of the food and unit dictionaries that the parsers match against.
 */
package com.taldelin.cloud.persistence.capture;

import com.taldelin.cloud.model.capture.Recipe;

import java.util.Map;

public interface CapturePersistenceService {

	void storeCaptureResult(final String userId, final String sourceUrl,
			final Recipe recipe);

	void storeFixedCaptureResult(final String sourceUrl,
			final String recipeString);

	String findFixedCaptureResult(final String sourceUrl);

	Map<String, Object> loadFoodsDictionary();

	Map<String, Object> loadUnitsDictionary();

}
