/* Stand-in for the mail back end's Java API (lotus.domino), written from its callers: see README. */
package lotus.domino;

/** The databases of a server (or of the local data folder). */
public interface DbDirectory extends Base {
    int DATABASE = 1247;

    Database getFirstDatabase(int type) throws NotesException;
    Database getNextDatabase() throws NotesException;
    Database openDatabaseByReplicaID(String replicaId) throws NotesException;
}
