/*
 * Lifecycle manager for SpellingAnnotationProvider. Each instance it builds starts loading its
 * spell-check session in the background, and the manager counts as enabled while the checkSpelling
 * preference is true.
 */
package com.ibm.collaboration.realtime.spellchecker;

import com.ibm.collaboration.realtime.annotate.AbstractLifecycleManager;
import com.ibm.collaboration.realtime.annotate.ILifecycleManaged;

public class SpellCheckerManager extends AbstractLifecycleManager {
    public SpellCheckerManager() {
        super(SpellingAnnotationProvider.class);
    }

    protected ILifecycleManaged constructInstance() {
        return new SpellingAnnotationProvider(true);
    }

    public boolean isEnabled() {
        return SpellcheckerPlugin.getDefault().getPreferenceStore().getBoolean(SpellcheckerPlugin.PREF_CHECK_SPELLING);
    }
}
