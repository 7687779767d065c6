/*
 * Stand-in for the client platform's text-analyzer service: the user dictionaries of each locale,
 * kept as word list files in <folder>/<locale>/.
 */
package com.ibm.rcp.textanalyzer.spellchecker.udm;

import com.ibm.rcp.textanalyzer.TextAnalyzerException;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserDictionaryManager {

	private static final String SUFFIX = ".txt"; //$NON-NLS-1$

	private final File folder;
	private final Map<File, UserDictionary> loaded = new HashMap<File, UserDictionary>();

	public UserDictionaryManager(File folder) {
		this.folder = folder;
	}

	public File getFolder() {
		return folder;
	}

	public synchronized UserDictionary[] getUserDictionaries(String locale) throws TextAnalyzerException {
		List<UserDictionary> list = new ArrayList<UserDictionary>();
		String[] names = new File(folder, locale).list();
		if (names != null) {
			Arrays.sort(names);
			for (String n : names) {
				if (n.endsWith(SUFFIX)) {
					list.add(get(locale, n.substring(0, n.length() - SUFFIX.length())));
				}
			}
		}
		return list.toArray(new UserDictionary[list.size()]);
	}

	public synchronized UserDictionary createUserDictionary(String locale, String name) throws TextAnalyzerException {
		UserDictionary dictionary = get(locale, name);
		dictionary.save();
		return dictionary;
	}

	private UserDictionary get(String locale, String name) throws TextAnalyzerException {
		File file = new File(new File(folder, locale), name + SUFFIX);
		UserDictionary dictionary = loaded.get(file);
		if (dictionary == null) {
			dictionary = new UserDictionary(locale, name, file);
			loaded.put(file, dictionary);
		}
		return dictionary;
	}
}
