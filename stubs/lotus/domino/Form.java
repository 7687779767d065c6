/* Stand-in for the mail back end's Java API (lotus.domino), written from its callers: see README. */
package lotus.domino;

import java.util.Vector;

/** A form of a database. */
public interface Form extends Base {
    String getName() throws NotesException;
    Vector getAliases() throws NotesException;
    String getURL() throws NotesException;
    boolean isSubForm() throws NotesException;
}
