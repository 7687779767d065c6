/*
 * Callback contract for document open, modify and close events, each given the
 * NotesOpenDocumentSummary of the affected document.
 */
package com.ibm.workplace.noteswc.content;

import com.ibm.workplace.noteswc.selection.NotesOpenDocumentSummary;

public interface IDocumentLifecycleListener
{
    public void documentOpened(NotesOpenDocumentSummary doc);
    public void documentModified(NotesOpenDocumentSummary doc);
    public void documentClosed(NotesOpenDocumentSummary doc);
}
