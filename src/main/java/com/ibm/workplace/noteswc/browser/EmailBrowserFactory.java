package com.ibm.workplace.noteswc.browser;

import com.ibm.workplace.noteswc.swt.AbstractNotesControl;

import org.eclipse.swt.widgets.Composite;

/**
 * This interface specifies a factory for an {@link EmailBrowser}.
 */
public interface EmailBrowserFactory
{
   /**
    * Creates an {@link EmailBrowser} for the given URL.
    *
    * @param parent The parent SWT Composite of the browser
    */
   public EmailBrowser getBrowser(NotesEmailBrowserURL url, Composite parent, AbstractNotesControl control);
}
