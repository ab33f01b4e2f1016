/*
 * Shared helpers for ingredient parsers: dictionary access through a persistence service, a
 * longest-substring dictionary match, a scan for a leading numeric quantity, and a confidence
 * score. The extracting helpers return a PartialParserResult with the original text, the matched
 * part, the text with that part cut out and where the match began, or null when nothing matched.
 */
package com.taldelin.cloud.services.capture.parser;

import com.taldelin.cloud.persistence.capture.CapturePersistenceService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public abstract class AbstractIngredientParser implements IngredientParser {

	private CapturePersistenceService persistenceService;

	/**
	 * Puts longer matches first; because Collections.sort is stable, equal-length matches keep
	 * their discovery order, so the earliest start wins.
	 */
	static class StringMatchComparator implements Comparator<StringMatch> {

		@Override
		public int compare(StringMatch match1, StringMatch match2) {
			// descending order
			return match2.getLength().compareTo(match1.getLength());
		}

	}

	/**
	 * Must be called before either dictionary getter, since both dereference this field.
	 */
	protected void setCapturePersistenceService(
			final CapturePersistenceService persistenceService) {
		this.persistenceService = persistenceService;
	}

	/**
	 * Asks the persistence service on every call; nothing is cached here.
	 */
	protected Map<String, Object> getFoodsDictionary() {
		return persistenceService.loadFoodsDictionary();
	}

	protected Map<String, Object> getUnitsDictionary() {
		return persistenceService.loadUnitsDictionary();
	}

	/**
	 * Returns null for a null dictionary or no matching key. Example: with keys "cup" and "cups",
	 * "2 cups flour" matches "cups" at index 2 and leaves "2  flour".
	 */
	protected PartialParserResult parseFoodOrUnit(final String fullText,
			final Map<String, Object> collections, boolean breakOnFirstMatch) {
		if (collections != null) {
			StringMatch match = getMatchString(fullText, collections);
			if (match != null) {
				PartialParserResult result = new PartialParserResult();
				result.setOriginal(fullText);
				result.setMatched(match.getText());
				result.setResult(getReplacedString(fullText,
						match.getStartIndex(), match.getEndIndex()));
				result.setMatchIndex(match.getStartIndex());
				return result;
			}
		}
		return null;
	}

	/**
	 * Tries every substring, lowercased, against the keys, so a match may lie inside or across
	 * words, while the stored text keeps its original case.
	 */
	private StringMatch getMatchString(final String text,
			final Map<String, Object> collections) {
		if (text.trim().isEmpty()) {
			return null;
		}
		List<StringMatch> matches = new ArrayList<StringMatch>();
		for (int i = 0; i < text.length(); i++) {
			for (int j = i + 1; j <= text.length(); j++) {
				String search_term = text.substring(i, j);
				if (collections.containsKey(search_term.toLowerCase())) {
					StringMatch match = new StringMatch();
					match.setStartIndex(i);
					match.setEndIndex(j);
					match.setText(search_term);
					match.setLength(search_term.length());
					matches.add(match);
				}
			}
		}
		if (matches != null && !matches.isEmpty()) {
			Collections.sort(matches, new StringMatchComparator());
			return matches.get(0);
		}
		return null;
	}

	private String getReplacedString(final String fullText,
			final int startIndex, final int endIndex) {
		StringBuffer sb = new StringBuffer(fullText);
		sb.replace(startIndex, endIndex, "");
		return sb.toString();
	}

	/**
	 * Gives the share of true flags out of three as a rounded percentage: one flag gives 33, two
	 * give 67, three give 100.
	 */
	protected int getConfidenceLevel(boolean food, boolean quantity,
			boolean unit) {
		if (!food && !quantity && !unit) {
			return 0;
		}
		int food_level = (food) ? 1 : 0;
		int quantity_level = (quantity) ? 1 : 0;
		int unit_level = (unit) ? 1 : 0;
		return Math.round((((float) (food_level + quantity_level + unit_level)) / 3) * 100);
	}

	/**
	 * Collects the first run of digits together with the spaces, '/', '-' and words "to" that
	 * follow it. Stops at the first other character once digits have started. Returns null when no
	 * digit is found.
	 */
	protected PartialParserResult parseQuantity(final String fullText) {
		if (fullText == null || fullText.isEmpty()) {
			return null;
		}
		PartialParserResult result = new PartialParserResult();
		result.setOriginal(fullText);
		StringBuffer buffer = new StringBuffer();
		int index = -1;
		int startIndex = -1;
		for (char c : fullText.toCharArray()) {
			index++;
			if (Character.isDigit(c)) {
				if (buffer.toString().isEmpty()) {
					startIndex = index;
				}
				buffer.append(c);
			} else if (Character.isSpaceChar(c) || c == '/' || c == '-'
					|| c == 't' || c == 'o') {
				if (c == 't') {
					// only the word "to", not a word such as "tomatoes"
					if ((index + 1) < fullText.length()
							&& fullText.toLowerCase().charAt(index + 1) == 'o'
							&& ((index + 2) == fullText.length() || !Character.isLetter(fullText.charAt(index + 2)))
							&& !buffer.toString().isEmpty()) {
						buffer.append(c);
					}
				} else if (c == 'o') {
					if (((index - 1) > 0)
							&& fullText.toLowerCase().charAt(index - 1) == 't'
							&& buffer.toString().endsWith("t")) {
						buffer.append(c);
					}
				} else if (!buffer.toString().isEmpty()) {
					buffer.append(c);
				}
			} else if (!buffer.toString().isEmpty()) {
				break;
			}
		}
		// The removed span uses the untrimmed buffer length, so trailing spaces go too: "about 1
		// to 2 cups" matches "1 to 2" at 6 and leaves "about cups".
		if (!buffer.toString().trim().isEmpty()) {
			result.setMatched(buffer.toString().trim());
			StringBuffer rbuffer = new StringBuffer(fullText);
			rbuffer.replace(startIndex, startIndex + (buffer.toString()
					.length()), "");
			result.setMatchIndex(startIndex);
			result.setResult(rbuffer.toString());
			return result;
		}
		return null;
	}

}
