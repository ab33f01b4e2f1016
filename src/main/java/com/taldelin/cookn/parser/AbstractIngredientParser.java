/*
 * Shared helpers for ingredient parsers: a lookup that finds the longest dictionary key occurring
 * anywhere in a text, a scan that takes the first run of digits as a quantity, and a score for how
 * many parts were found. Both lookups return a PartialParserResult holding the original text, the
 * matched piece, its start index and the text with that piece cut out, so a subclass can chain
 * them by passing each remaining text into the next call.
 */
package com.taldelin.cookn.parser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public abstract class AbstractIngredientParser implements IngredientParser {

	/**
	 * Sorts longest first; Collections.sort is stable, so among equal lengths the match found
	 * first, which has the smallest start index, stays first.
	 */
	static class StringMatchComparator implements Comparator<StringMatch>{
		@Override
		public int compare(StringMatch match1, StringMatch match2){
			return match2.getLength().compareTo(match1.getLength());
		}
	}
	
	/**
	 * Returns null when the map is null or no key is found; otherwise the result text is fullText
	 * with the matched span cut out, e.g. "2 cups flour" matching "flour" gives "2 cups " with
	 * index 7.
	 */
	protected PartialParserResult parseFoodOrUnit(String fullText, Map<String, Object> collections, boolean breakOnFirstMatch){
		if(collections == null){
			return null;
		}
		StringMatch match = getMatchString(fullText, collections);
		if(match != null){
			PartialParserResult result = new PartialParserResult();
			result.setOriginal(fullText);
			result.setMatched(match.getText());
			result.setResult(getReplacedString(fullText, match.getStartIndex(), match.getEndIndex()));
			result.setMatchIndex(match.getStartIndex());
			return result;
		}
		return null;
	}

	/**
	 * Every substring is lowercased and tried as a map key, so keys must be lowercase while the
	 * returned text keeps the input's case; substrings ignore word edges, so a key can match
	 * inside a longer word. Blank text gives null.
	 */
	private StringMatch getMatchString(String text, Map<String, Object> collections){
		if(text.trim().isEmpty()){
			return null;
		}
		List<StringMatch> matches = new ArrayList<StringMatch>();
		for (int i = 0; i < text.length(); i++){
			for (int j = i + 1; j <= text.length(); j++){
				String search_term = text.substring(i, j);
				if(collections.containsKey(search_term.toLowerCase())){
					StringMatch match = new StringMatch();
					match.setStartIndex(i);
					match.setEndIndex(j);
					match.setText(search_term);
					match.setLength(search_term.length());
					matches.add(match);
				}
			}
		}
		if(matches == null || matches.isEmpty()){
			return null;
		}
		Collections.sort(matches, new StringMatchComparator());
		return matches.get(0);
	}

	private String getReplacedString(String fullText, int startIndex, int endIndex) {
		StringBuffer sb = new StringBuffer(fullText);
		sb.replace(startIndex, endIndex, "");
		return sb.toString();
	}

	/**
	 * Each found part adds a third, rounded: one part gives 33, two give 67 and all three give
	 * 100.
	 */
	protected int getConfidenceLevel(boolean food, boolean quantity, boolean unit){
		if(food || quantity || unit){
			int food_level = food ? 1 : 0;
			int quantity_level = quantity ? 1 : 0;
			int unit_level = unit ? 1 : 0;
			return Math.round(((float)(food_level + quantity_level + unit_level) / 3) * 100);
		}else{
			return 0;
		}
	}

	/**
	 * Returns null for null or empty text and for text with no digits.
	 */
	protected PartialParserResult parseQuantity(String fullText){
		if(fullText == null || fullText.isEmpty()){
			return null;
		}

		PartialParserResult result = new PartialParserResult();
		result.setOriginal(fullText);
		StringBuffer buffer = new StringBuffer();
		int index = -1;
		int startIndex = -1;
		// Collects the first run of digits, including spaces, '/', '-' and "to" inside it
		for (char c : fullText.toCharArray()) {
			index++;
			if (Character.isDigit(c)) {
				if (buffer.toString().isEmpty()) {
					startIndex = index;
				}
				buffer.append(c);
			} else if (Character.isSpaceChar(c) || c == '/' || c == '-'
					|| c == 't' || c == 'o') {
				// A 't' is kept only after a digit has been seen and when it starts the word "to",
				// so "2 to 3" stays whole and "2 tomatoes" gives "2".
				if (c == 't') {
					if (index + 1 < fullText.length()
							&& fullText.toLowerCase().charAt(index + 1) == 'o'
							&& (index + 2 == fullText.length() || !Character.isLetter(fullText.charAt(index + 2)))
							&& !buffer.toString().isEmpty()) {
						buffer.append(c);
					}
				} else if (c == 'o') {
					if (index - 1 > 0
							&& fullText.toLowerCase().charAt(index - 1) == 't'
							&& buffer.toString().endsWith("t")) {
						buffer.append(c);
					}
				} else if (!buffer.toString().isEmpty()) {
					buffer.append(c);
				}
			} else {
				// Before the first digit such characters are skipped rather than ending the scan,
				// which is how leading words are passed over.
				if (!buffer.toString().isEmpty()) {
					break;
				}
			}
		}
		// The removed span uses the untrimmed buffer length, so a trailing space goes too: "about
		// 2 cups" gives matched "2", index 6 and result "about cups".
		if(!buffer.toString().trim().isEmpty()){
			result.setMatched(buffer.toString().trim());
			StringBuffer rbuffer = new StringBuffer(fullText);
			rbuffer.replace(startIndex, startIndex + buffer.toString().length(),
					"");
			result.setMatchIndex(startIndex);
			result.setResult(rbuffer.toString());
			return result;
		}
		return null;
	}
}
