/* Stand-in for the mail back end's Java API (lotus.domino), written from its callers: see README. */
package lotus.domino;

/** A file attached in a rich-text item. */
public interface EmbeddedObject extends Base {
    int EMBED_ATTACHMENT = 1454;
    String getName() throws NotesException;
    int getFileSize() throws NotesException;
    /** When the file was attached (milliseconds since 1970). */
    long getFileCreated() throws NotesException;
    /** Removes the file from its rich-text item (its file is deleted when the document is saved). */
    void remove() throws NotesException;
}
