/*
 * A check-box chat-window action that turns spell checking on and off. Its checked state is read
 * from the "checkSpelling" preference, not stored in the action. run flips that preference,
 * enables or disables SpellingAnnotationProvider to match, and saves the preferences. A preference
 * listener registered in the constructor keeps the action and the send area in step when the
 * preference changes, and dispose must remove it.
 */
package com.ibm.collaboration.realtime.spellchecker;

import com.ibm.collaboration.realtime.annotate.AnnotationProviderManager;
import com.ibm.collaboration.realtime.chat.actions.ChatWindowAction;
import com.ibm.collaboration.realtime.spellchecker.strings.Messages;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Event;

public class SpellCheckAction extends ChatWindowAction {

    private final Preferences.IPropertyChangeListener listener;

    public SpellCheckAction() {
        super(IAction.AS_CHECK_BOX);
        // Reacts only to "checkSpelling". It re-announces tooltip, checked and text so bound
        // widgets re-query the getters, and redraws the send area so its display reflects the new
        // setting.
        listener = new Preferences.IPropertyChangeListener() {

            public void propertyChange(Preferences.PropertyChangeEvent event) {
                if (event.getProperty().equals("checkSpelling")) {
                    setChecked(SpellcheckerPlugin.getDefault().getPreferenceStore().getBoolean("checkSpelling"));
                    firePropertyChange(IAction.TOOL_TIP_TEXT, null, null);
                    firePropertyChange(IAction.CHECKED, null, null);
                    firePropertyChange(IAction.TEXT, null, null);
                    getChatWindowHandlerInternal().getSendArea().redraw();
                }
            }
        };

        SpellcheckerPlugin.getDefault().getPluginPreferences().addPropertyChangeListener(listener);
    }

    @Override
    public void runWithEvent(Event event) {
        run();
    }

    public void run() {
        // Read before anything changes, because isChecked itself reads the preference that the
        // branch below rewrites.
        boolean checked = isChecked();

        if (checked) {
            AnnotationProviderManager.getInstance().disableAnnotationProvider(SpellingAnnotationProvider.class);
            SpellcheckerPlugin.getDefault().getPreferenceStore().setValue("checkSpelling", false);
            this.setToolTipText(Messages.spellcheck_off);
        } else {
            AnnotationProviderManager.getInstance().enableAnnotationProvider(SpellingAnnotationProvider.class);
            SpellcheckerPlugin.getDefault().getPreferenceStore().setValue("checkSpelling", true);
            this.setToolTipText(Messages.spellcheck_on);
        }
        // Saving makes the new setting persist. setChecked then passes the inverted state to the
        // superclass, while isChecked still answers from the preference store.
        SpellcheckerPlugin.getDefault().savePluginPreferences();
        setChecked(!checked);
        firePropertyChange(IAction.TOOL_TIP_TEXT, null, null);
        firePropertyChange(IAction.CHECKED, null, null);
        firePropertyChange(IAction.TEXT, null, null);
    }

    @Override
    public String getToolTipText() {
        return isChecked() ? Messages.spellcheck_on : Messages.spellcheck_off;
    }

    @Override
    public String getText() {
        return Messages.checkSpelling;
    }

    @Override
    public boolean isChecked() {
        return SpellcheckerPlugin.getDefault().getPreferenceStore().getBoolean("checkSpelling");
    }

    @Override
    public boolean isEnabled() {
        // The action is disabled whenever the plugin reports "checkSpelling" as not editable.
        return SpellcheckerPlugin.getDefault().isEditable("checkSpelling");
    }

    @Override
    public void dispose() {
        // Detaches the listener registered in the constructor, so a disposed action no longer gets
        // preference events.
        SpellcheckerPlugin.getDefault().getPluginPreferences().removePropertyChangeListener(listener);
        super.dispose();
    }
}
