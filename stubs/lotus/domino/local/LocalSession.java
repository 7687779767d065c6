/* Stand-in for the mail back end's Java API (lotus.domino), written from its callers: see README. */
package lotus.domino.local;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.Vector;

import lotus.domino.Base;
import lotus.domino.Database;
import lotus.domino.DbDirectory;
import lotus.domino.Directory;
import lotus.domino.Document;
import lotus.domino.DxlExporter;
import lotus.domino.Name;
import lotus.domino.NotesException;
import lotus.domino.Session;
import lotus.domino.View;

/**
 * A session on a store kept in files. The data folder is named by the system property
 * "lotus.domino.data" (default: "notesdata" in the user's home). Each database is a folder with
 * "database.properties" (title, replicaid, acl.NAME=level, aclroles.NAME=r1,r2, acl.uniform)
 * and one "notes/NOTEID.properties" file per note: its items, with "$UNID", and "$NoteClass"
 * (form, view, subform, imageresource) for the design notes. Settings are read from
 * "notes.ini" in the data folder.
 */
public class LocalSession implements Session {

    static final int ERR_NOT_FOUND = 4063;

    final File root;
    private boolean convertMime = true;
    private String userName;

    /** A session acting as the given user (the page runtime's sessions of the signed-in user). */
    public LocalSession(String userName) {
        this();
        this.userName = userName;
    }

    public LocalSession() {
        String dir = System.getProperty("lotus.domino.data", new File(System.getProperty("user.home"), "notesdata").getPath());
        this.root = new File(dir);
    }

    static Properties load(File f) throws NotesException {
        Properties p = new Properties();
        if (f.isFile()) {
            try {
                InputStream is = new FileInputStream(f);
                try {
                    p.load(is);
                } finally {
                    is.close();
                }
            } catch (IOException e) {
                throw new NotesException(4005, "Cannot read " + f, e);
            }
        }
        return p;
    }

    public Database getDatabase(String server, String path) throws NotesException {
        LocalDatabase db = new LocalDatabase(this, server, path);
        if (db.exists()) {
            db.open();
        }
        return db;
    }

    public Database getCurrentDatabase() {
        return null;
    }

    public DbDirectory getDbDirectory(String server) {
        return new LocalDbDirectory(this, server);
    }

    public Directory getDirectory() {
        return new Directory() {
            public Vector getMailInfo(String userName) throws NotesException {
                Vector<String> v = new Vector<String>();
                LocalDatabase names = new LocalDatabase(LocalSession.this, "", "names.nsf");
                if (names.exists()) {
                    String common = createName(userName).getCommon();
                    for (LocalNote n : names.notes()) {
                        if ("Person".equals(n.get("Form")) && (common.equals(createName(n.get("FullName")).getCommon()))) {
                            for (String item : new String[] { "MailServer", "MailFile", "MailDomain", "MailSystem", "", "", "", "InternetAddress" }) {
                                v.add(n.get(item));
                            }
                            break;
                        }
                    }
                }
                return v;
            }

            public void recycle() {
            }
        };
    }

    /** Parses "CN=Jo Smith/O=Acme" or "Jo Smith/Acme"; the common name is the first part. */
    public Name createName(final String name) {
        return new Name() {
            public String getCommon() {
                String first = name != null ? name.split("/")[0] : "";
                return first.regionMatches(true, 0, "CN=", 0, 3) ? first.substring(3) : first;
            }

            public void recycle() {
            }
        };
    }

    public DxlExporter createDxlExporter() {
        return new LocalDxlExporter();
    }

    public String getUserName() {
        if (userName != null) {
            return userName;
        }
        // With no user given, the name comes from the operating system account; the back end takes
        // it from the user's ID.
        return "CN=" + System.getProperty("user.name");
    }

    public String getEffectiveUserName() {
        return getUserName();
    }

    /** The local store has no server: "". */
    public String getServerName() {
        return "";
    }

    public String getNotesVersion() {
        // A fixed string in this stub; the back end reports the release it actually runs.
        return "Release 9.0.1 (local file store)";
    }

    /** A setting of notes.ini; user settings are kept there with a "$" in front of the name. */
    public String getEnvironmentString(String name, boolean system) throws NotesException {
        return load(new File(root, "notes.ini")).getProperty(system ? name : "$" + name, "");
    }

    public boolean isRestricted() {
        return false;
    }

    public void setConvertMIME(boolean convert) {
        this.convertMime = convert;
    }

    boolean isConvertMime() {
        return convertMime;
    }

    /** Resolves notes://server/database/view-or-0/unid to a database, view or document. */
    public Base resolve(String url) throws NotesException {
        if (url == null || !url.regionMatches(true, 0, "notes://", 0, 8)) {
            throw new NotesException(4000, "Not a notes URL: " + url);
        }
        String[] parts = url.substring(8).split("\\?")[0].split("/");
        if (parts.length < 2) {
            throw new NotesException(4000, "No database in the URL: " + url);
        }
        LocalDatabase db = (LocalDatabase) new LocalDbDirectory(this, parts[0]).openDatabaseByReplicaID(parts[1]);
        if (db == null) {
            db = (LocalDatabase) getDatabase(parts[0], parts[1]);
        }
        if (!db.isOpen()) {
            throw new NotesException(ERR_NOT_FOUND, "Database not found: " + parts[1]);
        }
        if (parts.length == 2) {
            return db;
        }
        if (parts.length == 3) {
            View v = db.getView(parts[2]);
            if (v == null) {
                throw new NotesException(ERR_NOT_FOUND, "View not found: " + parts[2]);
            }
            return v;
        }
        Document d = db.getDocumentByUNID(parts[3]);
        if (d == null) {
            throw new NotesException(ERR_NOT_FOUND, "Document not found: " + parts[3]);
        }
        return d;
    }

    public void recycle() {
    }
}
