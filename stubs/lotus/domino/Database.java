/* Stand-in for the mail back end's Java API (lotus.domino), written from its callers: see README. */
package lotus.domino;

import java.util.Vector;

/** A database: documents, with the design notes (forms, views) among them. */
public interface Database extends Base {
    int ACLLEVEL_NOACCESS = 0;
    int ACLLEVEL_DEPOSITOR = 1;
    int ACLLEVEL_READER = 2;
    int ACLLEVEL_AUTHOR = 3;
    int ACLLEVEL_EDITOR = 4;
    int ACLLEVEL_DESIGNER = 5;
    int ACLLEVEL_MANAGER = 6;

    boolean isOpen() throws NotesException;
    boolean open() throws NotesException;
    /** The session the database was opened in. */
    Session getParent() throws NotesException;
    String getServer() throws NotesException;
    String getFilePath() throws NotesException;
    String getTitle() throws NotesException;
    String getReplicaID() throws NotesException;
    String getNotesURL() throws NotesException;
    View getView(String name) throws NotesException;
    Vector getViews() throws NotesException;
    Vector getForms() throws NotesException;
    Document getDocumentByID(String noteId) throws NotesException;
    /** A new document of the database, written by its first save. */
    Document createDocument() throws NotesException;
    Document getDocumentByUNID(String unid) throws NotesException;
    Document getDocumentByURL(String url, boolean reload) throws NotesException;
    DocumentCollection getAllDocuments() throws NotesException;
    NoteCollection createNoteCollection(boolean selectAll) throws NotesException;
    ACL getACL() throws NotesException;
    int queryAccess(String name) throws NotesException;
    int queryAccessPrivileges(String name) throws NotesException;
    Vector queryAccessRoles(String name) throws NotesException;
}
