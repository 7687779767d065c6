/* Stand-in for the mail back end's Java API (lotus.domino), written from its callers: see README. */
package lotus.domino;

import java.util.Vector;

/** A row of a view. */
public interface ViewEntry extends Base {
    Vector getColumnValues() throws NotesException;
    /** The universal id of the entry's document. */
    String getUniversalID() throws NotesException;
}
