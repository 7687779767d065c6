/*
 * Wraps a Notes URL string as an IDocumentKey whose unique id is that string unchanged.
 */
package com.ibm.workplace.noteswc.selection;

import com.ibm.csi.keys.IDocumentKey;

public class NotesDocumentKey implements IDocumentKey {
    
    String _notesURL;

    NotesDocumentKey( String key ) {
        _notesURL = key;
    }
    
	public String getUniqueId()
	{
		return _notesURL;
	}
}
