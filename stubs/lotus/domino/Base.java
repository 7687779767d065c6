/* Stand-in for the mail back end's Java API (lotus.domino), written from its callers: see README. */
package lotus.domino;


/** Every back-end object: its native resources are freed with recycle. */
public interface Base {
    void recycle() throws NotesException;
}
