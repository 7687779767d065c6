/* Stand-in for the mail back end's Java API (lotus.domino), written from its callers: see README. */
package lotus.domino;

import java.util.Vector;

/** The people directory. */
public interface Directory extends Base {
    /** Mail facts of a user: mail server, mail file, ..., internet address (index 7). */
    Vector getMailInfo(String userName) throws NotesException;
}
