package com.ibm.xsp.model.domino.wrapped;

import lotus.domino.NotesException;

/**
 * A rich-text item of a document as a page sees it: the document it belongs to, through which the
 * item's editor finds the back-end document.
 */
public class DominoRichTextItem {

    private final DominoDocument parent;
    private final String name;

    public DominoRichTextItem(DominoDocument parent, String name) {
        this.parent = parent;
        this.name = name;
    }

    public DominoDocument getParent() {
        return parent;
    }

    /** The item's text, as a control that shows the value as text reads it (its first value). */
    public String toString() {
        try {
            // Reads the first value of the item as text, through the parent's back-end document at
            // each call.
            return parent.getDocument().getItemValueString(name);
        } catch (NotesException ex) {
            // toString cannot declare NotesException, so it leaves unchecked, with the
            // NotesException as cause.
            throw new IllegalStateException(ex);
        }
    }
}
