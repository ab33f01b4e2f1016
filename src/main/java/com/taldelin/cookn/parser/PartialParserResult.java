package com.taldelin.cookn.parser;

/**
 * What one parsing step found: the text it was given, the part it matched, the text left without
 * that part and where the match started.
 */
public class PartialParserResult {

	private String original;
	private String matched;
	/**
	 * The original text with the matched part taken out.
	 */
	private String result;
	/**
	 * Boxed, so null means no position was set, which is not the same as a match at 0.
	 */
	private Integer matchIndex;

	public String getOriginal() {
		return original;
	}

	public void setOriginal(String original) {
		this.original = original;
	}

	public String getMatched() {
		return matched;
	}

	public void setMatched(String matched) {
		this.matched = matched;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public Integer getMatchIndex() {
		return matchIndex;
	}

	public void setMatchIndex(Integer matchIndex) {
		this.matchIndex = matchIndex;
	}
}
