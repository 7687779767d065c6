/*
 * Stand-in for the client platform's text-analyzer service: a user dictionary, a word list file
 * <locale>/<name>.txt under the manager's folder, written on every change.
 */
package com.ibm.rcp.textanalyzer.spellchecker.udm;

import com.ibm.rcp.textanalyzer.TextAnalyzerException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class UserDictionary {

	private final String locale;
	private final String name;
	private final File file;
	private final Set<String> words = new LinkedHashSet<String>();

	UserDictionary(String locale, String name, File file) throws TextAnalyzerException {
		this.locale = locale;
		this.name = name;
		this.file = file;
		if (file.isFile()) {
			try {
				for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
					if (line.trim().length() > 0) {
						words.add(line.trim());
					}
				}
			} catch (IOException e) {
				throw new TextAnalyzerException(file.toString(), e);
			}
		}
	}

	public String getName() {
		return name;
	}

	public String getLocale() {
		return locale;
	}

	public synchronized boolean contains(String word) {
		return words.contains(word) || words.contains(word.toLowerCase());
	}

	public synchronized UserWord[] getUserWords() throws TextAnalyzerException {
		List<UserWord> list = new ArrayList<UserWord>();
		for (String w : words) {
			list.add(new UserWord(w));
		}
		return list.toArray(new UserWord[list.size()]);
	}

	public synchronized void addUserWord(String word) throws TextAnalyzerException {
		if (words.add(word)) {
			save();
		}
	}

	public synchronized void removeUserWord(UserWord word) throws TextAnalyzerException {
		if (words.remove(word.getUserWord())) {
			save();
		}
	}

	void save() throws TextAnalyzerException {
		try {
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), words, StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new TextAnalyzerException(file.toString(), e);
		}
	}
}
