/* Stand-in for the mail back end's Java API (lotus.domino), written from its callers: see README. */
package lotus.domino;

import java.util.Vector;

/** A document: named items. */
public interface Document extends Base {
    String getUniversalID() throws NotesException;
    /** The document's URL: its database's, the document's universal id and "?OpenDocument". */
    String getNotesURL() throws NotesException;
    /** The item as text (the first value of a list); "" when the item is missing. */
    String getItemValueString(String name) throws NotesException;
    /** The item's values, a number as a Double, a date as a java.util.Date, else text; empty when the item is missing. */
    Vector getItemValue(String name) throws NotesException;
    boolean hasItem(String name) throws NotesException;
    /** Removes the item (in memory until save). */
    void removeItem(String name) throws NotesException;
    String getNoteID() throws NotesException;
    /** Sets the item (a list keeps its values apart, a text its line breaks; a date or a number keeps its type); kept in memory until save. */
    void replaceItemValue(String name, Object value) throws NotesException;
    /** Writes the document to its database; true when written. */
    boolean save() throws NotesException;
    /** Deletes the document from its database. */
    boolean remove(boolean force) throws NotesException;
    /** True until a new document is first saved. */
    boolean isNewNote() throws NotesException;
    /** Makes the document a response to the parent (its $REF item holds the parent's universal id). */
    void makeResponse(Document parent) throws NotesException;
    /** The rich-text item of the name, made when the document has none. */
    RichTextItem createRichTextItem(String name) throws NotesException;
    /** The item of the name: a rich-text item, else null (the other items are read by value). */
    Item getFirstItem(String name) throws NotesException;
    /** The file of the name attached in one of the document's rich-text items, or null. */
    EmbeddedObject getAttachment(String fileName) throws NotesException;
}
