package com.ibm.xsp.model.domino.wrapped;

/**
 * A rich-text item of a document as a page sees it: the document it belongs to, through which the
 * item's editor finds the back-end document.
 */
public class DominoRichTextItem {

    private final DominoDocument parent;

    public DominoRichTextItem(DominoDocument parent) {
        this.parent = parent;
    }

    public DominoDocument getParent() {
        return parent;
    }
}
