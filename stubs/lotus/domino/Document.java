/* Stand-in for the mail back end's Java API (lotus.domino), written from its callers: see README. */
package lotus.domino;

import java.util.Vector;

/** A document: named items. */
public interface Document extends Base {
    String getUniversalID() throws NotesException;
    /** The item as text (the first value of a list); "" when the item is missing. */
    String getItemValueString(String name) throws NotesException;
}
