/*
 * Places an SWT Link in the parent whose text is the given message pattern filled in with one
 * localized string.
 */
package com.ibm.workplace.noteswc.preferences;

import com.ibm.workplace.noteswc.NotesWcLogger;

import java.text.MessageFormat;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;

public class NotesPreferenceLinkArea {
    private Link pageLink;

    public NotesPreferenceLinkArea(Composite parent, int style, String pageId,
            String message, Object pageData) {
        pageLink = new Link(parent, style);
        // The localized string takes the place of {0} in message.
        String result = MessageFormat.format(message, //$NON-NLS-1$
                new String[] { NotesWcLogger
                        .getResourceString("str.notes.preference.link.regionalsettings") }); //$NON-NLS-1$
        pageLink.setText(result);
    }
}
