/* Stand-in for the mail back end's Java API (lotus.domino), written from its callers: see README. */
package lotus.domino;

/** A set of notes of a database picked by kind, walked by note id. */
public interface NoteCollection extends Base {
    void selectAllDataNotes(boolean select) throws NotesException;
    void selectAllDesignElements(boolean select) throws NotesException;
    void setSelectSubforms(boolean select) throws NotesException;
    void setSelectImageResources(boolean select) throws NotesException;
    void buildCollection() throws NotesException;
    void add(Document doc) throws NotesException;
    String getFirstNoteID() throws NotesException;
    String getNextNoteID(String noteId) throws NotesException;
}
