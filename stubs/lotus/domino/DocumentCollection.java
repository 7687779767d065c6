/* Stand-in for the mail back end's Java API (lotus.domino), written from its callers: see README. */
package lotus.domino;

/** A set of documents. */
public interface DocumentCollection extends Base {
    int getCount() throws NotesException;
}
