package com.taldelin.cloud.services.capture.parser;

import com.taldelin.cloud.persistence.capture.CapturePersistenceService;
import com.taldelin.cloud.persistence.capture.DefaultCapturePersistenceService;
import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

/**
 * Guice bindings of the cloud parser version: build an Injector with it to get the parsing service
 * and the parsers.
 */
public class IngredientParsingModule extends AbstractModule {

	@Override
	protected void configure() {
		// Singleton, so every injection shares one in-memory store. The fixed-result test reads
		// back through a second getInstance.
		bind(CapturePersistenceService.class).to(DefaultCapturePersistenceService.class).in(Singleton.class);
		// Unscoped: each getInstance builds a new service and parser.
		bind(IngredientParsingService.class).to(DefaultIngredientParsingService.class);
		bind(IngredientParser.class).to(DefaultIngredientParser.class);
	}
}
