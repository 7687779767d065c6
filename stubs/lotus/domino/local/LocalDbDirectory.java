/* Stand-in for the mail back end's Java API (lotus.domino), written from its callers: see README. */
package lotus.domino.local;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lotus.domino.Database;
import lotus.domino.DbDirectory;
import lotus.domino.NotesException;

/** The databases under the data folder, in path order. */
class LocalDbDirectory implements DbDirectory {

    private final LocalSession session;
    private final String server;
    private Iterator<String> it;

    LocalDbDirectory(LocalSession session, String server) {
        this.session = session;
        this.server = server;
    }

    private List<String> paths() {
        List<String> l = new ArrayList<String>();
        collect(session.root, "", l);
        java.util.Collections.sort(l);
        return l;
    }

    private void collect(File dir, String prefix, List<String> l) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                if (new File(f, "database.properties").isFile()) {
                    l.add(prefix + f.getName());
                } else {
                    collect(f, prefix + f.getName() + "/", l);
                }
            }
        }
    }

    /** The first database (not opened), or null when there is none. */
    public Database getFirstDatabase(int type) {
        // The type is ignored and every database is listed; Domino picks databases, templates or
        // replica candidates by it.
        it = paths().iterator();
        return getNextDatabase();
    }

    public Database getNextDatabase() {
        return it != null && it.hasNext() ? new LocalDatabase(session, server, it.next()) : null;
    }

    /** The opened database with this replica id, or null. */
    public Database openDatabaseByReplicaID(String replicaId) throws NotesException {
        for (String p : paths()) {
            LocalDatabase db = new LocalDatabase(session, server, p);
            db.open();
            if (db.getReplicaID().equalsIgnoreCase(replicaId)) {
                return db;
            }
        }
        return null;
    }

    public void recycle() {
    }
}
