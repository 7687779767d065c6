/* Stand-in for the mail back end's Java API (lotus.domino), written from its callers: see README. */
package lotus.domino;

/** The access control list of a database. */
public interface ACL extends Base {
    boolean isUniformAccess() throws NotesException;
}
