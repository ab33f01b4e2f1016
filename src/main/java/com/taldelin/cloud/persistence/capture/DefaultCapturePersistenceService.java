/*
 * Serves the parsers' food and units dictionaries from classpath text files and keeps capture
 * results in memory for as long as this object lives. The module binds it as a singleton, so every
 * user of one Injector shares these maps. Each dictionary call reads its file again and returns a
 * new map.
 */
package com.taldelin.cloud.persistence.capture;

import com.taldelin.cloud.model.capture.Recipe;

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

	/** Captured recipes by user, then by source URL. */
	private final Map<String, Map<String, Recipe>> capturedRecipes = new ConcurrentHashMap<String, Map<String, Recipe>>();
	/**
	 * Fixed capture results by source URL; a later store for the same URL replaces the earlier
	 * string.
	 */
	private final Map<String, String> fixedCaptureResults = new ConcurrentHashMap<String, String>();

	@Override
	public void storeCaptureResult(final String userId, final String sourceUrl, final Recipe recipe) {
		// computeIfAbsent creates a user's inner map only once, so two threads storing for a new
		// user keep both recipes. A null user, URL or recipe makes ConcurrentHashMap throw
		// NullPointerException.
		capturedRecipes.computeIfAbsent(userId, k -> new ConcurrentHashMap<String, Recipe>()).put(sourceUrl, recipe);
	}

	@Override
	public void storeFixedCaptureResult(final String sourceUrl, final String recipeString) {
		fixedCaptureResults.put(sourceUrl, recipeString);
	}

	@Override
	public String findFixedCaptureResult(final String sourceUrl) {
		// Null when nothing was stored for the URL.
		return fixedCaptureResults.get(sourceUrl);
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
	 * Null when the resource can't be read, so the parsers leave the text unparsed.
	 */
	private Map<String, Object> loadDictionary(final String resource) {
		try (InputStream in = getClass().getResourceAsStream(resource)) {
			if (in == null) {
				LOG.log(Level.WARNING, "Dictionary {0} not found", resource);
				return null;
			}
			Map<String, Object> dictionary = new HashMap<String, Object>();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			String line;
			while ((line = reader.readLine()) != null) {
				if (!line.trim().isEmpty()) {
					// Key and value are both the trimmed line, in the case it has in the file. A
					// repeated line just rewrites the same entry.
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
