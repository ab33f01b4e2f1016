/*
 * Records where a dictionary key was found in a text: the matched text, its start and end
 * positions and its length. The positions are boxed Integers that stay null until set.
 */
package com.taldelin.cloud.services.capture.parser;

/**
 * A dictionary key found in a text, with its place in that text.
 */
public class StringMatch {

	private String text;
	/**
	 * Nothing here keeps start, end and length consistent with each other.
	 */
	private Integer startIndex;
	private Integer endIndex;
	private Integer length;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Integer getStartIndex() {
		return startIndex;
	}

	public void setStartIndex(Integer startIndex) {
		this.startIndex = startIndex;
	}

	public Integer getEndIndex() {
		return endIndex;
	}

	public void setEndIndex(Integer endIndex) {
		this.endIndex = endIndex;
	}

	public Integer getLength() {
		return length;
	}

	public void setLength(Integer length) {
		this.length = length;
	}
}
