package com.taldelin.cookn.parser;

import com.taldelin.cookn.parser.persitence.CapturePersistenceService;
import com.taldelin.cookn.parser.persitence.DefaultCapturePersistenceService;
import com.taldelin.cookn.parser.services.DefaultIngredientParsingService;
import com.taldelin.cookn.parser.services.IngredientParsingService;
import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

/**
 * Guice bindings of this parser version: build an Injector with it to get the parsing service and
 * the parsers.
 */
public class IngredientParsingModule extends AbstractModule {

	@Override
	protected void configure() {
		// Singleton, so the parsers, the service and the tests share one in-memory store.
		bind(CapturePersistenceService.class).to(DefaultCapturePersistenceService.class).in(Singleton.class);
		// Unscoped: each getInstance builds a new service or parser.
		bind(IngredientParsingService.class).to(DefaultIngredientParsingService.class);
		bind(IngredientParser.class).to(DefaultIngredientParser.class);
	}
}
