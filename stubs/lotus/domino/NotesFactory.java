/* Stand-in for the mail back end's Java API (lotus.domino), written from its callers: see README. */
package lotus.domino;

/** Creates sessions on the local store (see lotus.domino.local.LocalSession). */
public class NotesFactory {

    public static Session createSession() throws NotesException {
        return new lotus.domino.local.LocalSession();
    }
}
