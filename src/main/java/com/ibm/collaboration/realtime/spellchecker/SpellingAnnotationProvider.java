/*
 * Marks misspelled words in annotated text with a squiggle and offers suggestions for them. The
 * boolean constructor fetches the plugin's shared spell checker in a background job; until it
 * arrives, isAnnotatable() declines all text. For each text it checks spelling, narrows the
 * annotation to the first misspelled word and registers a SpellingProperties object. That object
 * later serves suggestion, ignore and add-to-dictionary requests. Activating an annotation opens
 * the suggestion popup at the cursor. Session calls are synchronized on the session object, which
 * is shared.
 */
package com.ibm.collaboration.realtime.spellchecker;

import com.ibm.collaboration.realtime.annotate.ActivationEvent;
import com.ibm.collaboration.realtime.annotate.AnnotationProvider;
import com.ibm.collaboration.realtime.annotate.IActivationListener;
import com.ibm.collaboration.realtime.annotate.IAnnotationDrawer;
import com.ibm.collaboration.realtime.annotate.IAnnotationProperties;
import com.ibm.collaboration.realtime.spellchecker.strings.Messages;
import com.ibm.rcp.textanalyzer.TextAnalyzerException;
import com.ibm.rcp.textanalyzer.spellchecker.MisspelledWord;
import com.ibm.rcp.textanalyzer.spellchecker.SpellChecker;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

public class SpellingAnnotationProvider extends AnnotationProvider {
    private static final Logger logger = Logger.getLogger(SpellingAnnotationProvider.class.getName());

    private SpellChecker spellCheckSession = null;

    private IAnnotationDrawer redSquiggleProvider;

    /**
     * Constructs an empty SpellingAnnotationProvider that does not have a spell
     * check session.
     */
    public SpellingAnnotationProvider() {
        // Activation opens the suggestion popup for the annotation at the absolute cursor
        // position.
        super(new IActivationListener() {
            public void activated(ActivationEvent e) {
                SpellingSuggestionPopup.showPopup(e.annotation, e.getAbsoluteCursorPosition());
            }

        });
    }

    /**
     * Constructs an empty SpellingAnnotationProvider with the
     * shouldStartSession flag set
     * 
     * @param shouldStartSession whether to obtain the spell check session in a background job
     */
    public SpellingAnnotationProvider(boolean shouldStartSession) {
        this();
        if (!shouldStartSession) {
            return;
        }

        // The session is fetched off the constructing thread in a system job at decorate priority,
        // which keeps it out of progress views.
        Job job = new Job("SpellCheckSessionJob") {
            protected IStatus run(IProgressMonitor monitor) {
                SpellingAnnotationProvider.this.spellCheckSession = SpellcheckerPlugin.getDefault()
                    .getSpellcheckerInstance();

                return Status.OK_STATUS;
            }
        };

        job.setPriority(Job.DECORATE);
        job.setSystem(true);
        job.schedule();
    }

    /**
     * Only a provider that obtained a session disposes the plugin's shared one.
     */
    public void dispose() {
        if (spellCheckSession != null) {
            SpellcheckerPlugin.getDefault().disposeInstance();
            spellCheckSession = null;
        }
    }

    public String getToolTip(IAnnotationProperties iAnnotationProperties) {
        return Messages.misspelledTooltip;
    }

    public boolean isAnnotatable(IAnnotationProperties iAnnotationProperties) {
        // Nothing is annotated in read-only text or before the background job has delivered a
        // session.
        if (iAnnotationProperties.isReadOnly() || spellCheckSession == null) {
            return false;
        }

        if (iAnnotationProperties.getStyle() != null) {
            /*
             * We found a style conflict
             */
            return false;
        }

        String s = iAnnotationProperties.getAnnotatedText();
        MisspelledWord[] misspelledWords = null;

        try {
            // Locked because the same session object serves other providers and SpellingProperties
            // calls.
            synchronized (spellCheckSession) {
                misspelledWords = spellCheckSession.checkSpelling(s, 0, false);
            }
        } catch (Exception ex) {
            logger.log(Level.FINE, ex.toString());
        }

        // A failed check leaves misspelledWords null, which is treated like text with no errors.
        if (misspelledWords == null || misspelledWords.length == 0) {
            return false;
        }

        MisspelledWord firstWordOnly = misspelledWords[0];

        // Only the first misspelling is marked, and the offsets trim the annotation to it. For
        // text 'a teh b' (length 7) with a misspelling at 2..5, the modifier is 2 from the start
        // and 7 - 5 = 2 from the end.
        iAnnotationProperties.setDisplayAfter(System.currentTimeMillis());
        iAnnotationProperties.setOffsetModifier(firstWordOnly.getBeginIndex(),
            s.length() - firstWordOnly.getEndIndex());

        try {
            // Created once per provider, using the list foreground colour under high contrast and
            // red otherwise, as chosen at that moment.
            if (redSquiggleProvider == null) {
                Color c = Display.getDefault().getSystemColor(
                    Display.getDefault().getHighContrast() ? SWT.COLOR_LIST_FOREGROUND : SWT.COLOR_RED);
                redSquiggleProvider = new SquiggleAnnotationDrawer(c);
            }
        } catch (Exception e) {
            logger.log(Level.FINE, "", e);
        }

        iAnnotationProperties.registerAnnotationProvider(this, redSquiggleProvider, new SpellingProperties());
        return true;
    }

    /**
     * Per-annotation helper passed to registerAnnotationProvider. It uses the provider's session,
     * so while none is loaded each call does nothing or returns null.
     */
    public class SpellingProperties {
        private String[] suggestions = null;

        public String[] getSuggestions(String words) {

            // Up to 5 suggestions are fetched once and cached; a failed or sessionless fetch
            // leaves the cache null, so the next call tries again.
            if (suggestions == null) {
                if (spellCheckSession != null) {
                    try {
                        synchronized (spellCheckSession) {
                            suggestions = spellCheckSession.getSuggestions(words, 5, 1);
                        }
                    } catch (Exception e) {
                        logger.log(Level.FINE, "", e);
                    }
                }
            }

            return suggestions;
        }

        /**
         * Adds the word to the session's ignore list; without a session nothing happens.
         */
        public void ignoreAll(String words) {
            if (spellCheckSession == null) {
                return;
            }
            synchronized (spellCheckSession) {
                spellCheckSession.addIgnoreWord(words);
            }
        }

        /**
         * Holds the session lock while the plugin's user dictionary is updated; a failure is only
         * logged.
         */
        public void addToDictionary(String words) {
            if (spellCheckSession == null) {
                return;
            }
            synchronized (spellCheckSession) {
                try {
                    SpellcheckerPlugin.getDefault().getUserDic().addUserWord(words);
                } catch (TextAnalyzerException e) {
                    logger.log(Level.FINE, "", e);
                }
            }
        }
    }

    public boolean isChangeOnToken() {
        return true;
    }

}
