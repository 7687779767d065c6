/*
 * Stand-in for the client platform's text-analyzer service: one misspelt word of a checked text,
 * with its begin (inclusive) and end (exclusive) index in that text.
 */
package com.ibm.rcp.textanalyzer.spellchecker;

public class MisspelledWord {

	private String word;
	private int beginIndex;
	private int endIndex;

	public MisspelledWord(String word, int beginIndex, int endIndex) {
		this.word = word;
		this.beginIndex = beginIndex;
		this.endIndex = endIndex;
	}

	public String getWord() {
		return word;
	}

	public int getBeginIndex() {
		return beginIndex;
	}

	public int getEndIndex() {
		return endIndex;
	}

	public void setWord(String word) {
		this.word = word;
	}

	public void setBeginIndex(int beginIndex) {
		this.beginIndex = beginIndex;
	}

	public void setEndIndex(int endIndex) {
		this.endIndex = endIndex;
	}
}
