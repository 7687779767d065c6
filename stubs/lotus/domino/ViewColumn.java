/* Stand-in for the mail back end's Java API (lotus.domino), written from its callers: see README. */
package lotus.domino;

/** A column of a view: an item of the documents, or a formula. */
public interface ViewColumn extends Base {
    String getTitle() throws NotesException;
    String getItemName() throws NotesException;
    String getFormula() throws NotesException;
    boolean isFormula() throws NotesException;
    boolean isCategory() throws NotesException;
    boolean isResponse() throws NotesException;
    boolean isResortAscending() throws NotesException;
    boolean isResortDescending() throws NotesException;
}
