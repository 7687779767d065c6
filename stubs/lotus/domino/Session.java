/* Stand-in for the mail back end's Java API (lotus.domino), written from its callers: see README. */
package lotus.domino;

import java.util.Vector;

/** A connection to the back end: the entry to its databases, names and settings. */
public interface Session extends Base {
    Database getDatabase(String server, String path) throws NotesException;
    Database getCurrentDatabase() throws NotesException;
    DbDirectory getDbDirectory(String server) throws NotesException;
    Directory getDirectory() throws NotesException;
    Name createName(String name) throws NotesException;
    DxlExporter createDxlExporter() throws NotesException;
    String getUserName() throws NotesException;
    String getEffectiveUserName() throws NotesException;
    String getServerName() throws NotesException;
    String getNotesVersion() throws NotesException;
    String getEnvironmentString(String name, boolean system) throws NotesException;
    boolean isRestricted() throws NotesException;
    void setConvertMIME(boolean convert) throws NotesException;
    /** The database, view or document that a notes:// URL names. */
    Base resolve(String url) throws NotesException;
}
