/* Stand-in for the mail back end's Java API (lotus.domino), written from its callers: see README. */
package lotus.domino.local;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;
import java.util.Vector;

import lotus.domino.ACL;
import lotus.domino.Database;
import lotus.domino.Document;
import lotus.domino.DocumentCollection;
import lotus.domino.NoteCollection;
import lotus.domino.NotesException;
import lotus.domino.Session;
import lotus.domino.View;

/** A database kept in a folder of the data folder (see LocalSession). */
class LocalDatabase implements Database {

    final LocalSession session;
    final String server;
    final String path;
    final File dir;
    private Properties props;

    LocalDatabase(LocalSession session, String server, String path) {
        this.session = session;
        this.server = server != null ? server : "";
        this.path = path;
        this.dir = new File(session.root, path);
    }

    boolean exists() {
        return new File(dir, "database.properties").isFile();
    }

    public boolean isOpen() {
        return props != null;
    }

    public Session getParent() {
        return session;
    }

    public boolean open() throws NotesException {
        if (!exists()) {
            throw new NotesException(LocalSession.ERR_NOT_FOUND, "Database " + path + " does not exist");
        }
        props = LocalSession.load(new File(dir, "database.properties"));
        return true;
    }

    /**
     * Title, replica id, access, roles and ACL throw error 4060 here while the database is not
     * open, unlike the Domino API, where a database that is not open can still give its title and
     * replica id, as databases from a directory listing do.
     */
    private Properties props() throws NotesException {
        if (props == null) {
            throw new NotesException(4060, "Database " + path + " is not open");
        }
        return props;
    }

    /** The notes in note id order. */
    List<LocalNote> notes() throws NotesException {
        TreeMap<String, LocalNote> m = new TreeMap<String, LocalNote>();
        File[] files = new File(dir, "notes").listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.getName().endsWith(".properties")) {
                    String id = f.getName().substring(0, f.getName().length() - ".properties".length());
                    m.put(id, new LocalNote(this, id, LocalSession.load(f)));
                }
            }
        }
        return new ArrayList<LocalNote>(m.values());
    }

    private Vector design(String noteClass) throws NotesException {
        Vector<Object> v = new Vector<Object>();
        for (LocalNote n : notes()) {
            if (n.noteClass().equals(noteClass) || ("form".equals(noteClass) && n.isSubForm())) {
                v.add("view".equals(noteClass) ? new LocalView(n) : n);
            }
        }
        return v;
    }

    public String getServer() {
        return server;
    }

    public String getFilePath() {
        return path;
    }

    public String getTitle() throws NotesException {
        return props().getProperty("title", "");
    }

    public String getReplicaID() throws NotesException {
        return props().getProperty("replicaid", "");
    }

    /** The database's URL with the command that opens it ("?OpenDatabase"). */
    public String getNotesURL() {
        return url() + "?OpenDatabase";
    }

    /** The database's part of its own and its notes' URLs: its server and replica id (its path when it is not open). */
    String url() {
        try {
            return "notes://" + server + "/" + getReplicaID();
        } catch (NotesException e) {
            return "notes://" + server + "/" + path;
        }
    }

    /** The view with this name or alias, or null. */
    public View getView(String name) throws NotesException {
        for (Object o : design("view")) {
            LocalView v = (LocalView) o;
            if (v.getName().equalsIgnoreCase(name) || v.getAliases().contains(name)) {
                return v;
            }
        }
        return null;
    }

    public Vector getViews() throws NotesException {
        return design("view");
    }

    public Vector getForms() throws NotesException {
        return design("form");
    }

    public Document getDocumentByID(String noteId) throws NotesException {
        for (LocalNote n : notes()) {
            if (n.noteId.equalsIgnoreCase(noteId)) {
                return n;
            }
        }
        return null;
    }

    /** The highest note id given to a new document in this run, by database folder. */
    private static final java.util.Map<File, Long> GIVEN = new java.util.HashMap<File, Long>();

    /** The next note id (hex, above the highest one on disk or given before) and a fresh universal id. */
    public Document createDocument() throws NotesException {
        props();
        long max = 0;
        for (LocalNote n : notes()) {
            try {
                max = Math.max(max, Long.parseLong(n.noteId, 16));
            } catch (NumberFormatException ex) {
                // a note id that is no number takes no part
            }
        }
        synchronized (GIVEN) {
            Long given = GIVEN.get(dir.getAbsoluteFile());
            max = Math.max(max, given != null ? given : 0) + 4;
            GIVEN.put(dir.getAbsoluteFile(), max);
        }
        LocalNote n = new LocalNote(this, Long.toHexString(max).toUpperCase(), new Properties());
        n.items.setProperty("$UNID", java.util.UUID.randomUUID().toString().replace("-", "").toUpperCase());
        n.newNote = true;
        return n;
    }

    public Document getDocumentByUNID(String unid) throws NotesException {
        for (LocalNote n : notes()) {
            if (n.getUniversalID().equalsIgnoreCase(unid)) {
                return n;
            }
        }
        throw new NotesException(LocalSession.ERR_NOT_FOUND, "Invalid universal id " + unid);
    }

    /** The document named by the last part of a URL (its universal id). */
    public Document getDocumentByURL(String url, boolean reload) throws NotesException {
        // The reload argument is ignored in this stub; in the Domino API it asks for the page at
        // the URL to be fetched again.
        String s = url.split("\\?")[0];
        return getDocumentByUNID(s.substring(s.lastIndexOf('/') + 1));
    }

    public DocumentCollection getAllDocuments() throws NotesException {
        int count = 0;
        for (LocalNote n : notes()) {
            if ("data".equals(n.noteClass())) {
                count++;
            }
        }
        final int c = count;
        return new DocumentCollection() {
            public int getCount() {
                return c;
            }

            public void recycle() {
            }
        };
    }

    public NoteCollection createNoteCollection(boolean selectAll) {
        return new LocalNoteCollection(this, selectAll);
    }

    public ACL getACL() throws NotesException {
        final boolean uniform = Boolean.parseBoolean(props().getProperty("acl.uniform"));
        return new ACL() {
            public boolean isUniformAccess() {
                return uniform;
            }

            public void recycle() {
            }
        };
    }

    /** The level given to the name, else to -Default-; a local database gives manager access. */
    public int queryAccess(String name) throws NotesException {
        String v = props().getProperty("acl." + name, props().getProperty("acl.-Default-", String.valueOf(ACLLEVEL_MANAGER)));
        return Integer.parseInt(v.trim());
    }

    public int queryAccessPrivileges(String name) throws NotesException {
        return Integer.parseInt(props().getProperty("aclpriv." + name, "0").trim());
    }

    public Vector queryAccessRoles(String name) throws NotesException {
        Vector<String> v = new Vector<String>();
        for (String r : props().getProperty("aclroles." + name, "").split(",")) {
            if (r.trim().length() > 0) {
                v.add(r.trim());
            }
        }
        return v;
    }

    /**
     * This does nothing in this stub, unlike the Domino API, where recycle frees the object's
     * back-end memory.
     */
    public void recycle() {
    }
}
