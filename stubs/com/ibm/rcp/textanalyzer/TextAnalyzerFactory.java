/*
 * Stand-in for the client platform's text-analyzer service (com.ibm.rcp.textanalyzer): hands out
 * spell-check sessions and the user-dictionary manager. Dictionaries are plain word lists, one word a
 * line: <code>.dic (e.g. en-US.dic) in the folder named by -Dcom.ibm.rcp.textanalyzer.dictionaries;
 * without it the system list /usr/share/dict/words serves as en-US. User dictionaries are kept under
 * -Dcom.ibm.rcp.textanalyzer.userdictionaries (default ~/.rtc-client/userdictionaries).
 */
package com.ibm.rcp.textanalyzer;

import com.ibm.rcp.textanalyzer.spellchecker.SpellChecker;
import com.ibm.rcp.textanalyzer.spellchecker.udm.UserDictionaryManager;

import java.io.File;

public class TextAnalyzerFactory {

	private static UserDictionaryManager userDictionaryManager;

	private TextAnalyzerFactory() {
	}

	public static SpellChecker getSpellCheckerInstance() {
		return new SpellChecker(getUserDictionaryManager());
	}

	public static synchronized UserDictionaryManager getUserDictionaryManager() {
		String dir = System.getProperty("com.ibm.rcp.textanalyzer.userdictionaries", //$NON-NLS-1$
				System.getProperty("user.home") + "/.rtc-client/userdictionaries"); //$NON-NLS-1$ //$NON-NLS-2$
		if (userDictionaryManager == null || !userDictionaryManager.getFolder().equals(new File(dir))) {
			userDictionaryManager = new UserDictionaryManager(new File(dir));
		}
		return userDictionaryManager;
	}
}
