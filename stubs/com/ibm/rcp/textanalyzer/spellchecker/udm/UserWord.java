/*
 * Stand-in for the client platform's text-analyzer service: a word of a user dictionary.
 */
package com.ibm.rcp.textanalyzer.spellchecker.udm;

public class UserWord {

	private final String userWord;

	public UserWord(String userWord) {
		this.userWord = userWord;
	}

	public String getUserWord() {
		return userWord;
	}
}
