/*
 * Plugin singleton that also owns the shared spell checker session and user dictionary.
 * getSpellcheckerInstance() builds the session on first use for the language chosen on the
 * preference page, then caches it. Callers reach both the session and the dictionary through
 * getDefault(). disposeInstance() drops the session, so the next request builds a new one.
 */
package com.ibm.collaboration.realtime.spellchecker;

import com.ibm.collaboration.realtime.spellchecker.strings.LogMessages;
import com.ibm.collaboration.realtime.ui.RtcUIPlugin;
import com.ibm.rcp.textanalyzer.TextAnalyzerException;
import com.ibm.rcp.textanalyzer.TextAnalyzerFactory;
import com.ibm.rcp.textanalyzer.spellchecker.SpellChecker;
import com.ibm.rcp.textanalyzer.spellchecker.udm.UserDictionary;
import com.ibm.rcp.textanalyzer.spellchecker.udm.UserDictionaryManager;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.osgi.framework.BundleContext;

public class SpellcheckerPlugin extends RtcUIPlugin {
    private static final Logger logger = Logger.getLogger(SpellcheckerPlugin.class.getName());

    /**
     * Set when the framework constructs the plugin and cleared in stop(), so getDefault() returns
     * null after shutdown.
     */
    private static SpellcheckerPlugin plugin;

    public SpellcheckerPlugin() {
        plugin = this;
    }

    public void stop(BundleContext context) throws Exception {
        super.stop(context);

        plugin = null;
    }

    public static SpellcheckerPlugin getDefault() {
        return plugin;
    }

    public static final String PREF_DICTIONARY = "dictionaryLanguage";
    public static final String PREF_CHECK_SPELLING = "checkSpelling";
    public static final String PREF_SHOW_EDIT_USER_DICTIONARY = "showEditUserDictionary";

    private SpellChecker spellCheckSession = null;
    private UserDictionary userDic = null;

    /**
     * Returns the cached session when present. Otherwise user dictionaries are looked up first; if
     * that lookup fails, dicts stays null and no user dictionary is chosen. The new session then
     * runs one check on 'x', so a load failure surfaces here as TextAnalyzerException. When the
     * language has no user dictionary yet, one is created.
     */
    protected SpellChecker getSpellcheckerInstance() {
        if (spellCheckSession != null) {
            return spellCheckSession;
        }

        UserDictionary[] dicts = null;
        UserDictionaryManager udm = null;
        String selectedDicLang = SpellingPreferencePage.selectedDicLang;

        try {
            udm = TextAnalyzerFactory.getUserDictionaryManager();
            dicts = udm.getUserDictionaries(selectedDicLang);

        } catch (Exception e) {
            logger.log(Level.FINE, "", e);
            dicts = null;
        }

        try {
            final String userDicName = "user_dictionary";
            this.spellCheckSession = TextAnalyzerFactory.getSpellCheckerInstance();
            spellCheckSession.setLocale(selectedDicLang);
            spellCheckSession.checkSpelling("x", 0, false);

            if (dicts != null) {
                if (dicts.length == 0) {
                    userDic = udm.createUserDictionary(selectedDicLang, userDicName);
                } else {
                    userDic = dicts[0];
                }
            }

            if (userDic != null && logger.isLoggable(Level.INFO)) {
                logger.log(Level.INFO, new StringBuilder().append(userDic.getName()).append(userDic.getLocale())
                    .toString());
            }
        } catch (TextAnalyzerException ex) {
            // On failure null is returned and nothing is cached, so the next call tries again.
            spellCheckSession = null;
            if (logger.isLoggable(Level.SEVERE))
                logger.log(Level.SEVERE, LogMessages.failedToLoad, ex);
        }
        return spellCheckSession;

    }

    /**
     * Disposes the one cached session that every caller of getSpellcheckerInstance() received, and
     * clears the cache.
     */
    protected void disposeInstance() {
        spellCheckSession.dispose();
        spellCheckSession = null;
    }

    protected UserDictionary getUserDic() {
        return userDic;
    }
}
