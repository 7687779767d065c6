/* Stand-in for the mail back end's Java API (lotus.domino), written from its callers: see README. */
package lotus.domino;

/** Walks the entries of a view in order. */
public interface ViewNavigator extends Base {
    ViewEntry getFirst() throws NotesException;
    ViewEntry getNext() throws NotesException;
}
