package com.ibm.workplace.noteswc.selection;

import com.ibm.workplace.noteswc.selection.api.INotesCaretSelection;

import java.util.Map;

/**
 * This object handle Notes selected text for Domino text fields on a Domino document
 */
public class NotesTextCaretSelection extends NotesTextSelection implements INotesCaretSelection {

    /**
     * This method tells the notes field selection to perform a paste in to the Notes 
     * document.
     * 
     * @param html - context to insert in to the note
     * 
     * @return the result of the insert
     */
    @Override
    public boolean insert(String html) {
    	// Sends the HTML into the Notes document through the window handle, using the same static
    	// helper as the plain caret selection.
    	return NotesCaretSelection.insertText(getHandle(), html);
    }
	
    @Override
    protected void addPropertiesToMap(Map map) {
    	super.addPropertiesToMap(map);
    	// Adds an extra property flagging that this selection accepts inserts, on top of the text
    	// selection properties.
    	map.put("caret.insert", "true");
    }
}
