/*
 * Stand-in for the client platform's text-analyzer service: a spell-check session. The dictionary of
 * its locale is a word list (see TextAnalyzerFactory); a word is spelt right when the list, a user
 * dictionary of the locale or the session's ignore list holds it. Suggestions are the dictionary words
 * nearest by edit distance (insert, delete, replace, swap of neighbours).
 */
package com.ibm.rcp.textanalyzer.spellchecker;

import com.ibm.rcp.textanalyzer.TextAnalyzerException;
import com.ibm.rcp.textanalyzer.spellchecker.udm.UserDictionary;
import com.ibm.rcp.textanalyzer.spellchecker.udm.UserDictionaryManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class SpellChecker {

	private static final String SYSTEM_WORDS = "/usr/share/dict/words"; //$NON-NLS-1$
	private static final String DEFAULT_LOCALE = "en-US"; //$NON-NLS-1$
	private static final String SUFFIX = ".dic"; //$NON-NLS-1$

	/** word lists by file, shared by the sessions */
	private static final Map<File, Set<String>> lists = new HashMap<File, Set<String>>();

	private final UserDictionaryManager userDictionaries;
	private final Set<String> ignored = new HashSet<String>();
	private String locale;
	private Set<String> words;

	public SpellChecker(UserDictionaryManager userDictionaries) {
		this.userDictionaries = userDictionaries;
	}

	private static File dictionaryFolder() {
		String dir = System.getProperty("com.ibm.rcp.textanalyzer.dictionaries"); //$NON-NLS-1$
		return dir == null ? null : new File(dir);
	}

	private static File dictionaryFile(String locale) {
		File folder = dictionaryFolder();
		if (folder != null) {
			return new File(folder, locale + SUFFIX);
		}
		return DEFAULT_LOCALE.equals(locale) ? new File(SYSTEM_WORDS) : null;
	}

	public String[] getSupportedLocales() {
		List<String> locales = new ArrayList<String>();
		File folder = dictionaryFolder();
		String[] names = folder == null ? null : folder.list();
		if (names != null) {
			for (String n : names) {
				if (n.endsWith(SUFFIX)) {
					locales.add(n.substring(0, n.length() - SUFFIX.length()));
				}
			}
		} else if (new File(SYSTEM_WORDS).isFile()) {
			locales.add(DEFAULT_LOCALE);
		}
		Collections.sort(locales);
		return locales.toArray(new String[locales.size()]);
	}

	public void setLocale(String locale) throws TextAnalyzerException {
		File file = dictionaryFile(locale);
		if (file == null || !file.isFile()) {
			throw new TextAnalyzerException("no dictionary for " + locale); //$NON-NLS-1$
		}
		synchronized (lists) {
			Set<String> list = lists.get(file);
			if (list == null) {
				list = new HashSet<String>();
				try {
					for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
						if (line.trim().length() > 0) {
							list.add(line.trim());
						}
					}
				} catch (IOException e) {
					throw new TextAnalyzerException(file.toString(), e);
				}
				lists.put(file, list);
			}
			this.words = list;
		}
		this.locale = locale;
	}

	public void addIgnoreWord(String word) {
		ignored.add(word);
	}

	/**
	 * @param start index in text where the check begins
	 * @param firstOnly stop at the first misspelt word
	 */
	public MisspelledWord[] checkSpelling(String text, int start, boolean firstOnly) {
		List<MisspelledWord> found = new ArrayList<MisspelledWord>();
		int i = start;
		while (i < text.length()) {
			if (!Character.isLetterOrDigit(text.charAt(i))) {
				i++;
				continue;
			}
			int begin = i;
			while (i < text.length() && (Character.isLetterOrDigit(text.charAt(i))
					|| (text.charAt(i) == '\'' && i + 1 < text.length() && Character.isLetter(text.charAt(i + 1))))) {
				i++;
			}
			String word = text.substring(begin, i);
			if (!hasDigit(word) && !isKnown(word)) {
				found.add(new MisspelledWord(word, begin, i));
				if (firstOnly) {
					break;
				}
			}
		}
		return found.toArray(new MisspelledWord[found.size()]);
	}

	private static boolean hasDigit(String word) {
		for (int i = 0; i < word.length(); i++) {
			if (Character.isDigit(word.charAt(i))) {
				return true;
			}
		}
		return false;
	}

	private boolean isKnown(String word) {
		if (words == null) {
			return true;
		}
		String lower = word.toLowerCase();
		if (words.contains(word) || words.contains(lower) || ignored.contains(word)) {
			return true;
		}
		if (word.length() > 1 && Character.isUpperCase(word.charAt(0))
				&& words.contains(word.charAt(0) + lower.substring(1))) {
			return true;
		}
		try {
			for (UserDictionary d : userDictionaries.getUserDictionaries(locale)) {
				if (d.contains(word)) {
					return true;
				}
			}
		} catch (TextAnalyzerException e) {
			// no user dictionaries to consult
		}
		return false;
	}

	/**
	 * @return at most max dictionary words within maxEdits edits of word, nearest first
	 */
	public String[] getSuggestions(String word, int max, int maxEdits) {
		TreeMap<Integer, List<String>> byDistance = new TreeMap<Integer, List<String>>();
		if (words != null) {
			String lower = word.toLowerCase();
			for (String w : words) {
				if (Math.abs(w.length() - lower.length()) > maxEdits) {
					continue;
				}
				int d = distance(lower, w.toLowerCase(), maxEdits);
				if (d <= maxEdits) {
					List<String> l = byDistance.get(d);
					if (l == null) {
						byDistance.put(d, l = new ArrayList<String>());
					}
					l.add(w);
				}
			}
		}
		List<String> result = new ArrayList<String>();
		boolean capital = word.length() > 0 && Character.isUpperCase(word.charAt(0));
		for (List<String> l : byDistance.values()) {
			Collections.sort(l);
			for (String w : l) {
				if (result.size() == max) {
					break;
				}
				String s = capital ? Character.toUpperCase(w.charAt(0)) + w.substring(1) : w;
				if (!result.contains(s)) {
					result.add(s);
				}
			}
		}
		return result.toArray(new String[result.size()]);
	}

	/** edit distance with swaps of neighbours; stops early above limit */
	static int distance(String a, String b, int limit) {
		int[][] d = new int[a.length() + 1][b.length() + 1];
		for (int i = 0; i <= a.length(); i++) {
			d[i][0] = i;
		}
		for (int j = 0; j <= b.length(); j++) {
			d[0][j] = j;
		}
		for (int i = 1; i <= a.length(); i++) {
			int rowMin = Integer.MAX_VALUE;
			for (int j = 1; j <= b.length(); j++) {
				int cost = a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1;
				int v = Math.min(Math.min(d[i - 1][j] + 1, d[i][j - 1] + 1), d[i - 1][j - 1] + cost);
				if (i > 1 && j > 1 && a.charAt(i - 1) == b.charAt(j - 2) && a.charAt(i - 2) == b.charAt(j - 1)) {
					v = Math.min(v, d[i - 2][j - 2] + 1);
				}
				d[i][j] = v;
				rowMin = Math.min(rowMin, v);
			}
			if (rowMin > limit) {
				return rowMin;
			}
		}
		return d[a.length()][b.length()];
	}

	public void dispose() {
		words = null;
		ignored.clear();
	}
}
