/*
 * Drives the cloud parser through its Guice module: dictionary content, fixed capture results, the
 * parsing service over a recipe, and three parsers on single lines, each checked field by field.
 * For the same line, the service and the default IngredientParser must give the same split.
 */
package com.taldelin.cloud.services.capture.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.taldelin.cloud.model.capture.Ingredient;
import com.taldelin.cloud.model.capture.Recipe;
import com.taldelin.cloud.persistence.capture.CapturePersistenceService;
import com.google.inject.Guice;
import com.google.inject.Injector;

import java.util.Arrays;

import org.junit.Test;

public class IngredientParsingTest {

	/**
	 * JUnit makes a new test instance per method, so this Injector and its singleton store start
	 * empty for each test.
	 */
	private final Injector injector = Guice.createInjector(new IngredientParsingModule());

	private ParseResult parse(Class<? extends IngredientParser> parser, String line) {
		// Guice creates concrete classes such as IngredientParser1 without a binding, while
		// IngredientParser.class goes through the module's binding.
		return injector.getInstance(parser).parse(line);
	}

	static void assertIngredient(Ingredient i, String quantity, String units, String food, String prefix, String suffix) {
		// Comparing lists reports all five fields at once when one differs; null and "" count as
		// different here.
		assertEquals(Arrays.asList(quantity, units, food, prefix, suffix),
				Arrays.asList(i.getQuantity(), i.getUnits(), i.getIngredient(), i.getIngredientPrefix(), i.getIngredientSuffix()));
	}

	@Test
	public void dictionariesHoldLowercaseFoodsAndUnits() {
		CapturePersistenceService persistence = injector.getInstance(CapturePersistenceService.class);
		// Keys are matched as written, so these lowercase entries must appear in that case in the
		// resource files.
		assertTrue(persistence.loadFoodsDictionary().containsKey("black pepper"));
		assertTrue(persistence.loadUnitsDictionary().containsKey("tbsp"));
	}

	@Test
	public void fixedCaptureResultIsFoundByItsUrl() {
		injector.getInstance(CapturePersistenceService.class).storeFixedCaptureResult("http://recipes.test/a", "{\"name\":\"a\"}");
		// A second getInstance returns the same singleton, which is why the stored result is
		// visible here.
		CapturePersistenceService persistence = injector.getInstance(CapturePersistenceService.class);
		assertEquals("{\"name\":\"a\"}", persistence.findFixedCaptureResult("http://recipes.test/a"));
		assertNull(persistence.findFixedCaptureResult("http://recipes.test/b"));
	}

	@Test
	public void parsingServiceParsesTheLinesThatAskForIt() {
		// This line already has its fields set, and the last assertion shows the service leaves it
		// untouched, with prefix and suffix still null.
		Ingredient parsed = new Ingredient("2 cups flour", "2", "cups", "flour", null, null, null);
		Recipe recipe = new Recipe();
		recipe.setIngredients(Arrays.asList(new Ingredient("1\u00bd cups sugar"), new Ingredient("1 lb chicken breast, diced"),
				new Ingredient("1 (16 ounce) package cream cheese"), new Ingredient("1 to 2 tsp salt"), new Ingredient(" "), parsed));
		injector.getInstance(IngredientParsingService.class).parseIngredients(recipe);
		// The ½ character after a digit becomes " 1/2", giving "1 1/2".
		assertIngredient(recipe.getIngredients().get(0), "1 1/2", "cups", "sugar", "", "");
		assertIngredient(recipe.getIngredients().get(1), "1", "lb", "chicken breast", "", ", diced");
		// The unit in parentheses comes back with a dash for its space: "(16 ounce)" becomes
		// "(16-ounce)".
		assertIngredient(recipe.getIngredients().get(2), "1", "(16-ounce) package", "cream cheese", "", "");
		assertIngredient(recipe.getIngredients().get(3), "1 to 2", "tsp", "salt", "", "");
		// A blank line stays all null rather than getting empty strings.
		assertIngredient(recipe.getIngredients().get(4), null, null, null, null, null);
		assertIngredient(parsed, "2", "cups", "flour", null, null);
	}

	/** The line as the parsing service and the default parser read it: both must agree. */
	private void assertParsedByBoth(String line, String quantity, String units, String food, String prefix, String suffix) {
		Recipe recipe = new Recipe();
		recipe.setIngredients(Arrays.asList(new Ingredient(line)));
		injector.getInstance(IngredientParsingService.class).parseIngredients(recipe);
		assertIngredient(recipe.getIngredients().get(0), quantity, units, food, prefix, suffix);
		assertIngredient(parse(IngredientParser.class, line).getIngredient(), quantity, units, food, prefix, suffix);
	}

	@Test
	public void quantityAndUnitKeepDashesDecimalsRangesAndSizes() {
		// A dash between whole number and fraction becomes a space, and a leading word like
		// "about" goes to the prefix. "(8 oz.) packages" is not taken as a unit, so units is null
		// and that text stays in the prefix.
		assertParsedByBoth("1-1/2 cups milk", "1 1/2", "cups", "milk", "", "");
		assertParsedByBoth("about 1.5 cups flour", "1.5", "cups", "flour", "about", "");
		assertParsedByBoth("1 to 2 tbsp sugar", "1 to 2", "tbsp", "sugar", "", "");
		assertParsedByBoth("2 (8 oz.) packages cream cheese", "2", null, "cream cheese", "(8 oz.) packages", "");
	}

	@Test
	public void foodOfSeveralWordsIsNotCutByItsLastWords() {
		assertParsedByBoth("2 cups brown sugar, packed", "2", "cups", "brown sugar", "", ", packed");
		// With two foods in the line, the last one is the food, and the words before it, "or"
		// included, become the prefix.
		assertParsedByBoth("2 tbsp lemon juice or lime juice", "2", "tbsp", "lime juice", "lemon juice or", "");
		assertParsedByBoth("1 red bell pepper", "1", null, "red bell pepper", "", "");
		assertParsedByBoth("2 tbsp apple cider vinegar, divided", "2", "tbsp", "apple cider vinegar", "", ", divided");
	}

	@Test
	public void defaultParserSplitsQuantityUnitAndFood() {
		ParseResult result = parse(IngredientParser.class, "3 Tablespoons extra virgin olive oil");
		// The unit comes back lowercased, and "olive oil" is the food with "extra virgin" as its
		// prefix.
		assertIngredient(result.getIngredient(), "3", "tablespoons", "olive oil", "extra virgin", "");
	}

	@Test
	public void defaultParserGivesNoIngredientForBlankText() {
		assertNull(parse(IngredientParser.class, "   ").getIngredient());
		assertEquals(Integer.valueOf(0), parse(IngredientParser.class, "").getConfidenceInterval());
	}

	@Test
	public void parser1MatchesFoodThenQuantityThenUnit() {
		ParseResult result = parse(IngredientParser1.class, "sugar 1 cup");
		// IngredientParser1 reads the food first; with nothing after the unit, its suffix is null
		// while its prefix is "".
		assertIngredient(result.getIngredient(), "1", "cup", "sugar", "", null);
		assertEquals(Integer.valueOf(100), result.getConfidenceInterval());
	}

	@Test
	public void parser2MatchesQuantityRangeThenUnitThenFood() {
		ParseResult result = parse(IngredientParser2.class, "1 to 2 tsp salt");
		// IngredientParser2 does the reverse of IngredientParser1: prefix null, and "" for an
		// empty suffix.
		assertIngredient(result.getIngredient(), "1 to 2", "tsp", "salt", null, "");
		assertEquals(Integer.valueOf(100), result.getConfidenceInterval());
	}

	@Test
	public void quantityStopsBeforeAWordStartingWithOOrTo() {
		ParseResult result = parse(IngredientParser2.class, "2 onions, chopped");
		// "onions" and "tomatoes" start with o and to, yet the quantity stays "2" instead of
		// growing into a range like "1 to 2".
		assertIngredient(result.getIngredient(), "2", null, "onions", null, ", chopped");
		assertIngredient(parse(IngredientParser2.class, "2 tomatoes").getIngredient(), "2", null, "tomatoes", null, null);
	}

	@Test
	public void lineWithoutDigitsHasNoQuantity() {
		ParseResult result = parse(IngredientParser1.class, "chopped fresh basil leaves");
		assertIngredient(result.getIngredient(), null, null, "basil", "chopped fresh", "leaves");
		// With only the food found, the confidence is 33, against 100 when quantity, unit and food
		// were all found.
		assertEquals(Integer.valueOf(33), result.getConfidenceInterval());
		assertEquals(Integer.valueOf(33), parse(IngredientParser2.class, "salt and pepper to taste").getConfidenceInterval());
	}

	@Test
	public void blankTextHasNoConfidence() {
		assertEquals(Integer.valueOf(0), parse(IngredientParser1.class, "   ").getConfidenceInterval());
		assertEquals(Integer.valueOf(0), parse(IngredientParser2.class, "   ").getConfidenceInterval());
	}
}
