/*
 * Runs the same command-line lines through two separate ingredient parsers, each wired by its own
 * Guice injector, and prints the results under a heading per package. Each run wraps every
 * argument in that package's Ingredient, sets the list on a Recipe and calls parseIngredients on
 * it; printing the local list afterwards relies on parsing having updated those same Ingredient
 * objects.
 */
package com.taldelin.example;

import com.google.inject.Guice;
import com.google.inject.Injector;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses the ingredient lines given on the command line with both parser versions and prints each
 * parsed ingredient.
 */
public class ParseIngredientsExample {

	public static void main(String[] args) {
		Injector cookn = Guice.createInjector(new com.taldelin.cookn.parser.IngredientParsingModule());
		List<com.taldelin.cookn.parser.model.Ingredient> cooknIngredients = new ArrayList<>();
		// Each argument is one ingredient line; with no arguments both lists stay empty.
		for (String line : args) {
			cooknIngredients.add(new com.taldelin.cookn.parser.model.Ingredient(line));
		}
		com.taldelin.cookn.parser.model.Recipe cooknRecipe = new com.taldelin.cookn.parser.model.Recipe();
		cooknRecipe.setIngredients(cooknIngredients);
		cookn.getInstance(com.taldelin.cookn.parser.services.IngredientParsingService.class).parseIngredients(cooknRecipe);
		System.out.println("com.taldelin.cookn.parser:");
		cooknIngredients.forEach(System.out::println);

		// Nothing from the first run is shared here except args, so this parser works from the raw
		// lines on its own.
		Injector cloud = Guice.createInjector(new com.taldelin.cloud.services.capture.parser.IngredientParsingModule());
		List<com.taldelin.cloud.model.capture.Ingredient> cloudIngredients = new ArrayList<>();
		for (String line : args) {
			cloudIngredients.add(new com.taldelin.cloud.model.capture.Ingredient(line));
		}
		com.taldelin.cloud.model.capture.Recipe cloudRecipe = new com.taldelin.cloud.model.capture.Recipe();
		cloudRecipe.setIngredients(cloudIngredients);
		cloud.getInstance(com.taldelin.cloud.services.capture.parser.IngredientParsingService.class).parseIngredients(cloudRecipe);
		System.out.println("com.taldelin.cloud:");
		cloudIngredients.forEach(System.out::println);
	}
}
