/*
 * Loads the food and units dictionaries from classpath text files, reading the file again on each
 * call. It keeps capture results in two in-memory maps keyed by the same capture id. The module
 * binds it as a singleton, so every user of one Injector sees the same maps.
 */
package com.taldelin.cookn.parser.persitence;

import com.taldelin.cookn.parser.model.Recipe;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads the dictionaries from the foods.txt and units.txt resources, one lowercase key per line,
 * and keeps capture results in memory.
 */
public class DefaultCapturePersistenceService implements CapturePersistenceService {

	private static final Logger LOG = Logger.getLogger(DefaultCapturePersistenceService.class.getName());

	private final Map<String, String> captureResults = new ConcurrentHashMap<String, String>();
	/**
	 * Holds the recipe stored under the same id as its JSON in captureResults; a second store for
	 * an id replaces both.
	 */
	private final Map<String, Recipe> capturedRecipes = new ConcurrentHashMap<String, Recipe>();

	@Override
	public void storeCaptureResult(String captureId, String jsonCaptureResult, Recipe recipe) {
		// ConcurrentHashMap rejects null keys and values, so a null id, JSON string or recipe
		// throws NullPointerException.
		captureResults.put(captureId, jsonCaptureResult);
		capturedRecipes.put(captureId, recipe);
	}

	@Override
	public Map<String, Object> loadFoodsDictionary() {
		return loadDictionary("/foods.txt");
	}

	@Override
	public Map<String, Object> loadUnitsDictionary() {
		return loadDictionary("/units.txt");
	}

	/**
	 * Null when the resource can't be read, so callers leave the text unparsed.
	 */
	private Map<String, Object> loadDictionary(String resource) {
		try (InputStream in = getClass().getResourceAsStream(resource)) {
			if (in == null) {
				LOG.log(Level.WARNING, "Dictionary {0} not found", resource);
				return null;
			}
			Map<String, Object> dictionary = new HashMap<String, Object>();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			String line;
			while ((line = reader.readLine()) != null) {
				// Blank lines are skipped. Other lines are stored trimmed, with key and value the
				// same and case as in the file, so a duplicate line changes nothing.
				if (!line.trim().isEmpty()) {
					dictionary.put(line.trim(), line.trim());
				}
			}
			return dictionary;
		} catch (IOException e) {
			LOG.log(Level.WARNING, "Dictionary " + resource + " could not be read", e);
			return null;
		}
	}
}
