/* Stand-in for the mail back end's Java API (lotus.domino), written from its callers: see README. */
package lotus.domino;

/** A hierarchical user or server name, such as "CN=Jo Smith/O=Acme". */
public interface Name extends Base {
    String getCommon() throws NotesException;
}
