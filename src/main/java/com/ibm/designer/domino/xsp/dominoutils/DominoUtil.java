/*
 * Lists servers, databases, design elements, forms and views, reads view and column flags, and
 * exports design notes as DXL, all through the lotus.domino API. Most public methods wrap their
 * Domino calls in a Runnable handed to NotesPlatform.getInstance().syncExec. They collect results
 * and any DominoImportException in final one-element arrays or lists, and rethrow the failure on
 * the calling thread once syncExec returns. Most methods recycle database, view and form handles
 * in finally blocks or inside loops once they are read. The only shared mutable state is the
 * column-category cache, which isColumnCategorized guards by being static synchronized and empties
 * every three seconds.
 */
package com.ibm.designer.domino.xsp.dominoutils;

import com.ibm.commons.iloader.node.lookups.api.StringLookup;
import com.ibm.commons.swt.util.ComputedValueUtils;
import com.ibm.commons.util.StringUtil;
import com.ibm.commons.xsdutil.xsd.schema.XSDPredefinedType;
import com.ibm.designer.domino.ide.resources.extensions.NotesPlatform;
import com.ibm.designer.domino.xsp.api.util.XPagesDataUtil;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import lotus.domino.Database;
import lotus.domino.DbDirectory;
import lotus.domino.Document;
import lotus.domino.DxlExporter;
import lotus.domino.Form;
import lotus.domino.NoteCollection;
import lotus.domino.NotesException;
import lotus.domino.NotesFactory;
import lotus.domino.NotesThread;
import lotus.domino.Session;
import lotus.domino.View;
import lotus.domino.ViewColumn;
import lotus.domino.ViewEntry;
import lotus.domino.ViewNavigator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.util.EList;
import org.eclipse.xsd.XSDElementDeclaration;
import org.eclipse.xsd.XSDSchema;
import org.eclipse.xsd.XSDTypeDefinition;
import org.w3c.dom.Element;

/**
 * Extends XPagesDataUtil, which supplies the getSession, getServerName, getServerView,
 * getServerViewCol and isLocalClient calls used below; every field and method declared here is
 * static.
 */
public class DominoUtil extends XPagesDataUtil {

    /**
     * File name of the address book that getServerList opens on the chosen server to read server
     * names from one of its views.
     */
    public static final String NOTES_ADDRESSBOOK = "names.nsf";

    /**
     * Maps a key of server, database, view and column joined by hyphens to that column's category
     * flag; it is created lazily by isColumnCategorized and read or written only inside that
     * synchronized method.
     */
    private static Map<String, Boolean> categorizedCache = null;
    /**
     * Time in milliseconds when the cache was created or last emptied; all entries expire together
     * relative to this moment, not one by one.
     */
    private static long categorizedCacheStartTime = 0;

    /**
     * The age is compared with a strict greater-than, so an entry read exactly 3000 ms after the
     * start still counts as fresh.
     */
    private static final long CATEGORIZED_CACHE_TIME = 3000;// 3 seconds

    /**
     * Returns the version string from a newly created session, or null when syncExec throws; a
     * NotesException inside the runnable is swallowed and also leaves the result null.
     */
    public static String getVersion() {
        // A one-element array because the anonymous Runnable can only capture final locals, so it
        // writes into the array's slot and the caller reads it after syncExec returns.
        final String[] version = new String[1];
        try {
            NotesPlatform.getInstance().syncExec(new Runnable() {
                public void run() {
                    try {
                        // Uses NotesFactory.createSession directly rather than the inherited
                        // getSession used by the listing methods.
                        Session s = NotesFactory.createSession();
                        version[0] = s.getNotesVersion();
                    } catch (NotesException ne) {
                        // Fail silently
                    }
                }
            });
		} catch (Throwable t) {
			// Any Throwable that escapes syncExec is printed and mapped to a null result instead
			// of propagating to the caller.
			t.printStackTrace();
			return null;
		}
        return version[0];
    }

    /**
     * Opens the address book on the given server and walks every entry of the view named by
     * getServerView(server). From each entry it collects the value in column
     * getServerViewCol(server), keeping the first occurrence of each distinct value in view order.
     * A missing view yields an empty list, and entries with too few column values are skipped.
     * Failures are wrapped in DominoImportException and thrown once syncExec has returned.
     */
    public static List<String> getServerList(final String server) throws DominoImportException {
        final List<String> serverList = new ArrayList<String>();
        // Holds the failure raised inside the runnable; run cannot throw checked exceptions, so
        // the failure is parked here and rethrown on the caller's thread.
        final DominoImportException[] failure = new DominoImportException[1];
        try {
            NotesPlatform.getInstance().syncExec(new Runnable() {
                public void run() {
                    Database db = null;
                    try {
                        // getServerName maps the caller's server string to the name passed to
                        // getDatabase; the path is always the address book file.
                        db = DominoUtil.getSession().getDatabase(DominoUtil.getServerName(server), NOTES_ADDRESSBOOK);

                        View view = db.getView(DominoUtil.getServerView(server));

                        db.getAllDocuments().getCount();
                        // getView returns null when no view of that name exists, which leaves the
                        // list empty rather than raising an error.
                        if (view != null) {
                            ViewNavigator nav = view.createViewNav();
                            ViewEntry entry = nav.getFirst();
                            while (entry != null) {
                                // The column index is zero-based into getColumnValues; for
                                // example, with index 2 an entry holding only two values would be
                                // out of range, so such entries are skipped rather than failing
                                // the walk.
                                if (entry.getColumnValues().size() > DominoUtil.getServerViewCol(server)) {
                                    String serverValue = entry.getColumnValues().get(DominoUtil.getServerViewCol(server)).toString();
                                    // contains keeps only the first copy of each value in
                                    // insertion order; column values A, B, A give the list [A, B].
                                    if (!serverList.contains(serverValue)) {
                                        serverList.add(serverValue);
                                    }
                                }
                                // getNext returns null after the last entry, which ends the loop.
                                entry = nav.getNext();
                            }
                        }
                    } catch (NotesException ne) {
                        // Catch order matters: NotesException gets an API error message, any other
                        // Exception a generic one, and any remaining Throwable the
                        // client-not-found message.
                        failure[0] =
                                new DominoImportException(ne, ResourceHandler.getString("DominoUtil.Unabletogetthelistofaccessibleser") + server); //$NON-NLS-1$ //$NON-NLS-2$

                    } catch (Exception e) {
                        failure[0] =
                                new DominoImportException(e, ResourceHandler.getString("DominoUtil.Unknownerrorwhilegettingthelistof") + server); //$NON-NLS-1$ //$NON-NLS-2$

                    } catch (Throwable te) {
                        // Show an error if this is thrown.
                        failure[0] = new DominoImportException(null, ResourceHandler.getString("DominoUtil.Notesclientnotfound")); //$NON-NLS-1$
                    } finally {
                        // Recycling in finally frees the database handle whether or not the walk
                        // succeeded; a recycle error is only printed, so it cannot replace the
                        // stored failure.
                        if (db != null) {
                            try {
                                db.recycle();
                            } catch (NotesException ne) {
                                ne.printStackTrace();
                            }
                        }
                    }
                }
            });
        } catch (Throwable t) {
            // A Throwable from syncExec itself is also reported with a client-not-found message,
            // replacing anything the runnable stored.
            failure[0] = new DominoImportException(null, ResourceHandler.getString("DominoUtil.Notesclientnotfound.1")); //$NON-NLS-1$
        }
        // Checked only after syncExec returns, so the caller receives either the complete list or
        // an exception, never a list cut short by an error.
        if (failure[0] != null) {
            throw failure[0];
        }

        return serverList;
    }

    /**
     * Lists each database in the server's directory as "filePath:title"; a database at
     * apps/crm.nsf titled CRM becomes "apps/crm.nsf:CRM". Duplicate strings are dropped and
     * directory order is kept. Errors come back as DominoImportException after syncExec returns.
     */
    public static List<String> getDatabaseList(final String server) throws DominoImportException {
        final List<String> dbList = new ArrayList<String>();
        final DominoImportException[] failure = new DominoImportException[1];
        try {
            NotesPlatform.getInstance().syncExec(new Runnable() {
                public void run() {
                    try {
                        DbDirectory directory = DominoUtil.getSession().getDbDirectory(DominoUtil.getServerName(server));
                        // getFirstDatabase(DbDirectory.DATABASE) restricts the walk to that
                        // database type, and getNextDatabase continues with the same type until it
                        // returns null.
                        Database db = directory.getFirstDatabase(DbDirectory.DATABASE);
                        while (db != null) {
                            // Path and title are joined by the same colon that is published as
                            // LIST_SEPARATOR.
                            String dbpath = db.getFilePath() + ":" + db.getTitle(); //$NON-NLS-1$
                            if (!dbList.contains(dbpath)) {
                                dbList.add(dbpath);
                            }
                            // Each database is recycled before the next is fetched, so the walk
                            // holds one database handle at a time.
                            db.recycle();
                            db = directory.getNextDatabase();
                        }
                        // The directory handle is recycled only after a complete walk.
                        directory.recycle();
                    } catch (NotesException ne) {
                        failure[0] =
                                new DominoImportException(ne, ResourceHandler.getString("DominoUtil.Unabletogetthelistofdatabasesfrom") + server); //$NON-NLS-1$ //$NON-NLS-2$
                    } catch (Exception e) {
                        failure[0] =
                                new DominoImportException(e, ResourceHandler.getString("DominoUtil.Unknownerrorwhilegettingthelistof.1") + server); //$NON-NLS-1$ //$NON-NLS-2$
                    } catch (Throwable te) {
                        // Show an error if this is thrown.
                        failure[0] = new DominoImportException(null, ResourceHandler.getString("DominoUtil.Notesclientnotfound.2")); //$NON-NLS-1$
                    }
                }
            });
        } catch (Throwable t) {
            // Same outer pattern as the other wrappers: a Throwable from syncExec is reported as
            // client-not-found and thrown below.
            failure[0] = new DominoImportException(null, ResourceHandler.getString("DominoUtil.Notesclientnotfound.3")); //$NON-NLS-1$
        }
        if (failure[0] != null) {
            throw failure[0];
        }

        return dbList;
    }

    /**
     * The same directory walk as getDatabaseList(String), but on a session supplied by the caller
     * and without syncExec, so it runs on whatever thread calls it; the only caller here invokes
     * it inside a syncExec runnable. Errors are thrown directly as DominoImportException instead
     * of being parked in an array.
     */
    private static List<String> doGetDatabaseList(String server, Session session, IProgressMonitor monitor, String connectionEnum)
            throws DominoImportException {
        List<String> dbList = new ArrayList<String>();
        try {
            DbDirectory directory = session.getDbDirectory(DominoUtil.getServerName(server));
            Database db = directory.getFirstDatabase(DbDirectory.DATABASE);
            while (db != null) {
                String dbpath = db.getFilePath() + ":" + db.getTitle(); //$NON-NLS-1$

                if (!dbList.contains(dbpath)) {
                    dbList.add(dbpath);
                }
                db.recycle();
                db = directory.getNextDatabase();
            }
            directory.recycle();
        } catch (NotesException ne) {
            // The message for a NotesException is built from the exception's own text plus the
            // server name, unlike the single-argument overload, which uses a fixed message key.
            throw new DominoImportException(ne, ne.text + ResourceHandler.getString("DominoUtil.onserver") + server); //$NON-NLS-1$
        } catch (Exception e) {
            throw new DominoImportException(e, ResourceHandler.getString("DominoUtil.Unknownerrorwhilegettingthelistof.2") + server); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return dbList;
    }

    /**
     * Runs doGetDatabaseList inside a syncExec runnable on the session from getSession and copies
     * its result into dbList, which is returned once no failure was recorded.
     */
    public static List<String> getDatabaseList(final String server, final IProgressMonitor monitor, final String connectionEnum,
            String user, String password) throws DominoImportException {
        final List<String> dbList = new ArrayList<String>();
        final DominoImportException[] failure = new DominoImportException[1];
        try {
            NotesPlatform.getInstance().syncExec(new Runnable() {
                public void run() {
                    Session session = null;

                    try {
                        session = DominoUtil.getSession();
                        List<String> list = doGetDatabaseList(server, session, monitor, connectionEnum);
                        if (list != null) {
                            dbList.addAll(list);
                        }
                    } catch (NotesException ne) {
                        // Only getSession can raise a NotesException here, because
                        // doGetDatabaseList converts its own NotesExceptions into
                        // DominoImportException.
                        failure[0] =
                                new DominoImportException(ne, ResourceHandler.getString("DominoUtil.Couldnotopenconnectiontothereques")); //$NON-NLS-1$

                    } catch (DominoImportException die) {
                        // A DominoImportException from the directory walk is kept unchanged, so
                        // its server-specific message reaches the caller.
                        failure[0] = die;
                    } catch (Throwable te) {
                        // Show an error if this is thrown.
                        failure[0] = new DominoImportException(null, ResourceHandler.getString("DominoUtil.Notesclientnotfound.4")); //$NON-NLS-1$
                    }
                }
            });
        } catch (Throwable t) {
            failure[0] = new DominoImportException(null, ResourceHandler.getString("DominoUtil.Notesclientnotfound.5")); //$NON-NLS-1$
        }
        if (failure[0] != null) {
            throw failure[0];
        }

        return dbList;
    }

    /**
     * Returns "Kind:name:unid" strings for the database's views, folders, forms and subforms. When
     * server is not the empty string, it also adds entries for images, stylesheets, outlines, and
     * the Help and About documents found among the design notes. The raw List holds only Strings.
     */
    public static List getDatabaseObjects(final String server, final String database) throws DominoImportException {
        final List dbObjects = new ArrayList();
        final DominoImportException[] failure = new DominoImportException[1];
        try {
            NotesPlatform.getInstance().syncExec(new Runnable() {
                public void run() {
                    try {
                        Database db = DominoUtil.getSession().getDatabase(DominoUtil.getServerName(server), database);
                        // Opens the handle when getDatabase left it closed, before its views and
                        // forms are read.
                        if (!db.isOpen()) {
                            db.open();
                        }
                        // Collects the universal ID of each listed view, folder, form and subform,
                        // so the design-note scan below can skip them and avoid listing an element
                        // twice.
                        Vector unids = new Vector();
                        for (Iterator views = db.getViews().iterator(); views.hasNext();) {
                            String viewName = null;
                            View view = (View) views.next();
                            if (view.isFolder()) {
                                // Folders and views differ only in the kind prefix; a folder named
                                // Inbox with ID U1 becomes "Folder:Inbox:U1".
                                viewName = "Folder:" + view.getName() + ":" + view.getUniversalID(); //$NON-NLS-1$ //$NON-NLS-2$
                                unids.add(view.getUniversalID());
                            } else {
                                viewName = "View:" + view.getName() + ":" + view.getUniversalID(); //$NON-NLS-1$ //$NON-NLS-2$
                                unids.add(view.getUniversalID());
                            }
                            // Each view adds exactly one entry, so the list holds one line per
                            // view or folder, in getViews order.
                            dbObjects.add(viewName);
                            view.recycle();
                        }
                        for (Iterator forms = db.getForms().iterator(); forms.hasNext();) {
                            String formName = null;
                            Form form = (Form) forms.next();
                            if (form.isSubForm()) {
                                // The form's ID is cut out of its URL by getUnidFromURL; when the
                                // URL lacks the expected shape, the whole URL is used as the ID,
                                // both in the entry and in the skip list.
                                formName = "Subform:" + form.getName() + ":" + getUnidFromURL(form.getURL()); //$NON-NLS-1$ //$NON-NLS-2$
                                unids.add(getUnidFromURL(form.getURL()));
                            } else {
                                formName = "Form:" + form.getName() + ":" + getUnidFromURL(form.getURL()); //$NON-NLS-1$ //$NON-NLS-2$
                                unids.add(getUnidFromURL(form.getURL()));

                            }
                            dbObjects.add(formName);
                            // Each view and form is recycled right after it is read, so handles do
                            // not pile up for large designs.
                            form.recycle();
                        }
                        // images, stylesheets, outlines and the help/about
                        // documents are only listed when a server is given
                        if (!server.equals("")) { //$NON-NLS-1$
                            // createNoteCollection(true) starts with every note selected, and
                            // selectAllDataNotes(false) removes the data notes, leaving only
                            // design notes for the scan.
                            NoteCollection col = db.createNoteCollection(true);
                            col.selectAllDataNotes(false);
                            col.buildCollection();
                            String noteID = col.getFirstNoteID();
                            // Notes are opened one at a time by note ID; the handle is recycled
                            // before the next one is fetched.
                            Document doc = db.getDocumentByID(noteID);
                            while (doc != null) {
                                // only do documents that are not already in
                                // the unids found above
                                // we don't want forms or views or subforms
                                if (unids.indexOf(doc.getUniversalID()) == -1) {
                                    // Titled notes are classified by items checked in this order:
                                    // $ImageNames, then the $Flags prefix, then $SiteMapList. A
                                    // titled note that matches none of them is not listed.
                                    String title = doc.getItemValueString("$TITLE"); //$NON-NLS-1$
                                    if (StringUtil.isNotEmpty(title)) {
                                        String flags = doc.getItemValueString("$Flags"); //$NON-NLS-1$
                                        // if this is an image
                                        if (StringUtil.isNotEmpty(doc.getItemValueString("$ImageNames"))) { //$NON-NLS-1$
                                            dbObjects.add("Image:" + title + ":" + doc.getUniversalID()); //$NON-NLS-1$ //$NON-NLS-2$

                                        }
                                        // else check if this is a stylesheet
                                        else if (flags != null && flags.startsWith("34C=Q")) { //$NON-NLS-1$
                                            dbObjects.add("Stylesheet:" + title + ":" + doc.getUniversalID()); //$NON-NLS-1$ //$NON-NLS-2$

                                        }
                                        // check if this is an outline
                                        else if (StringUtil.isNotEmpty(doc.getItemValueString("$SiteMapList"))) { //$NON-NLS-1$
                                            dbObjects.add("Outline:" + title + ":" + doc.getUniversalID()); //$NON-NLS-1$ //$NON-NLS-2$
                                        }
                                    }
                                    // Otherwise, check if this is the help
                                    // document or
                                    // about
                                    // document
                                    else {
                                        // Untitled notes are listed only when $Classname is
                                        // exactly Help or About, with a fixed word in place of a
                                        // title in the middle field.
                                        String classname = doc.getItemValueString("$Classname"); //$NON-NLS-1$
                                        if (StringUtil.isNotEmpty(classname)) {
                                            if (classname.equals("Help")) { //$NON-NLS-1$
                                                dbObjects.add("Help:helpusingdocument:" + doc.getUniversalID()); //$NON-NLS-1$
                                            } else if (classname.equals("About")) { //$NON-NLS-1$
                                                dbObjects.add("About:helpaboutdocument:" + doc.getUniversalID()); //$NON-NLS-1$
                                            }
                                        }
                                    }
                                }
                                // The next ID is read before doc is recycled; an empty string from
                                // getNextNoteID marks the end of the collection.
                                noteID = col.getNextNoteID(noteID);
                                doc.recycle();
                                // Setting doc to null ends the loop, so getDocumentByID is only
                                // called with a non-empty ID.
                                if (StringUtil.isEmpty(noteID)) {
                                    doc = null;
                                } else {
                                    doc = db.getDocumentByID(noteID);
                                }
                            }
                        }
                    } catch (NotesException ne) {
                        // The error text names the database and server, with both values appended
                        // to message-key strings.
                        failure[0] =
                                new DominoImportException(ne, ResourceHandler.getString("DominoUtil.UnabletogetthelistofDominoobjects") //$NON-NLS-1$
                                        + database + ResourceHandler.getString("DominoUtil.on.6") + server); //$NON-NLS-1$
                    } catch (Exception e) {
                        failure[0] =
                                new DominoImportException(e, ResourceHandler.getString("DominoUtil.Unknownerrorwhilegettingthelistof.3") //$NON-NLS-1$
                                        + database + ResourceHandler.getString("DominoUtil.on.7") + server); //$NON-NLS-1$ //$NON-NLS-2$
                    } catch (Throwable te) {
                        // Show an error if this is thrown.
                        failure[0] = new DominoImportException(null, ResourceHandler.getString("DominoUtil.Notesclientnotfound.6")); //$NON-NLS-1$
                    }
                }
            });
        } catch (Throwable t) {
            failure[0] = new DominoImportException(null, ResourceHandler.getString("DominoUtil.Notesclientnotfound.7")); //$NON-NLS-1$
        }
        if (failure[0] != null) {
            throw failure[0];
        }

        return dbObjects;
    }

    // Returns the part of a form URL between ".nsf/" and "?OpenForm",
    // or the URL itself if it doesn't have that shape
    private static String getUnidFromURL(String urlspec) {
        int idx = urlspec.indexOf(NSF_TOKEN);
        if (idx > 0) {
            idx += NSFTOKEN_SIZE;
            int endidx = urlspec.indexOf(NSF_URL_SUFFIX, idx);
            if (endidx > 0) {
                return urlspec.substring(idx, endidx);
            }
        }
        // A URL lacking either marker, or with the suffix missing after the token, comes back
        // unchanged.
        return urlspec;
    }

    private static String getFormURL(Database db, String unid) {
        StringBuffer sb = new StringBuffer();
        sb.append(NSF_URL_PREFIX);
        try {
            sb.append(db.getReplicaID());
        } catch (NotesException ne) {
            // Return the unid
            return unid;
        }
        sb.append(NSF_TOKEN);
        sb.append(unid);
        sb.append(NSF_URL_SUFFIX);
        sb.toString();
        return sb.toString();
    }

    /**
     * These pieces are shared by getFormURL and getUnidFromURL, so changing one changes both the
     * URLs that are built and the way they are parsed.
     */
    private static final String NSF_URL_PREFIX = "notes:///__"; //$NON-NLS-1$
    private static final String NSF_URL_SUFFIX = "?OpenForm"; //$NON-NLS-1$
    private static final String NSF_TOKEN = ".nsf/"; //$NON-NLS-1$
    /**
     * The length of NSF_TOKEN, five characters, used to step past the token while parsing.
     */
    private static final int NSFTOKEN_SIZE = NSF_TOKEN.length();

    /**
     * The colon that joins the fields of the strings built by getDatabaseList and
     * getDatabaseObjects.
     */
    public static final String LIST_SEPARATOR = ":"; //$NON-NLS-1$

    public static final String DB_SERVER_SEPARATOR = "!!"; //$NON-NLS-1$

    /**
     * Exports every design note of the database as one DXL string, without forcing note format and
     * without a DOCTYPE declaration. A failure is rethrown once syncExec has returned, and the
     * database is recycled in every case.
     */
    public static String getDatabaseDxl(final String server, final String database) throws DominoImportException {
        final String[] dxlBuffer = new String[1];
        final DominoImportException[] failure = new DominoImportException[1];
        try {
            NotesPlatform.getInstance().syncExec(new Runnable() {
                public void run() {
                    Database db = null;

                    try {
                        Session session = DominoUtil.getSession();
                        db = session.getDatabase(DominoUtil.getServerName(server), database);
                        // The same selection as the design-note scan in getDatabaseObjects: all
                        // notes selected, then data notes removed.
                        NoteCollection col = db.createNoteCollection(true);
                        col.selectAllDataNotes(false);
                        col.buildCollection();
                        DxlExporter dxlExp = session.createDxlExporter();
                        // setForceNoteFormat(false) lets the exporter write element-specific DXL
                        // where it has it, instead of generic note format.
                        dxlExp.setForceNoteFormat(false);
                        dxlExp.setOutputDOCTYPE(false);
                        // exportDxl returns the entire collection as a single string, which is
                        // kept for the caller.
                        dxlBuffer[0] = dxlExp.exportDxl(col);

                    } catch (NotesException ne) {
                        failure[0] =
                                new DominoImportException(ne, ResourceHandler.getString("DominoUtil.UnabletogettheDXLimportforthedata") //$NON-NLS-1$
                                        + database + ResourceHandler.getString("DominoUtil.on") + server); //$NON-NLS-1$

                    } catch (Exception e) {
                        failure[0] =
                                new DominoImportException(e, ResourceHandler.getString("DominoUtil.UnknownerrorwhilegettingtheDXLimp") //$NON-NLS-1$
                                        + database + ResourceHandler.getString("DominoUtil.on.1") + server); //$NON-NLS-1$ //$NON-NLS-2$
                    } catch (Throwable te) {
                        // Show an error if this is thrown.
                        failure[0] =
                                new DominoImportException(null, ResourceHandler.getString("DominoUtil.UnknownerrorwhilegettingtheDXLimp.1") //$NON-NLS-1$
                                        + database + ResourceHandler.getString("DominoUtil.on.2") + server); //$NON-NLS-1$
                    } finally {
                        if (db != null) {
                            try {
                                db.recycle();
                            } catch (NotesException ne) {
                                ne.printStackTrace();
                            }
                        }
                    }
                }
            });
        } catch (Throwable t) {
            failure[0] = new DominoImportException(null, ResourceHandler.getString("DominoUtil.Notesclientnotfound.8")); //$NON-NLS-1$
        }
        if (failure[0] != null) {
            throw failure[0];
        }
        return dxlBuffer[0];
    }

    /**
     * Exports one design element of the database, found by its universal ID, as DXL, with failures
     * rethrown after syncExec and the database recycled in finally.
     */
    public static String getDatabaseObjectDxl(final String server, final String database, final String unid) throws DominoImportException {
        final String[] dxlBuffer = new String[1];
        final DominoImportException[] failure = new DominoImportException[1];
        try {
            NotesPlatform.getInstance().syncExec(new Runnable() {
                public void run() {
                    Database db = null;

                    try {
                        Session session = DominoUtil.getSession();
                        db = session.getDatabase(DominoUtil.getServerName(server), database);
                        Document doc = null;
                        try {
                            // getDocumentByUNID is tried first; a NotesException from it goes to
                            // the handler below instead of failing at once.
                            doc = db.getDocumentByUNID(unid);
                        } catch (NotesException ne) {
                            // Only the NotesException id 4091 leads to the URL fallback; any other
                            // id is rethrown to the outer handler. The fallback rebuilds the form
                            // URL with getFormURL, the same shape getDatabaseObjects parsed form
                            // IDs from.
                            if (ne.id == 4091) {
                                // look the element up by its form URL instead
                                doc = db.getDocumentByURL(getFormURL(db, unid), true);
                            } else {
                                throw ne;
                            }
                        }
                        DxlExporter dxlExp = session.createDxlExporter();
                        // Unlike the whole-database exports, DOCTYPE output is left at the
                        // exporter's default here.
                        dxlExp.setForceNoteFormat(false);
                        // local client databases export the document directly,
                        // others go through a note collection holding it
                        if (isLocalClient(server)) {
                            // When isLocalClient(server) is true, the single document is exported
                            // directly.
                            dxlBuffer[0] = dxlExp.exportDxl(doc);
                        } else {
                            // createNoteCollection(false) starts empty, and buildCollection runs
                            // before add, so the collection holds just this note when it is
                            // exported.
                            NoteCollection col = db.createNoteCollection(false);
                            col.buildCollection();
                            col.add(doc);
                            dxlBuffer[0] = dxlExp.exportDxl(col);
                        }
                    } catch (NotesException ne) {
                        failure[0] =
                                new DominoImportException(ne, ResourceHandler.getString("DominoUtil.UnabletogetDXLimportfordatabaseob") //$NON-NLS-1$
                                        + unid + ResourceHandler.getString("DominoUtil.indatabase") + database + ResourceHandler.getString("DominoUtil.on.3") + server); //$NON-NLS-1$ //$NON-NLS-2$

                    } catch (Exception e) {
                        failure[0] =
                                new DominoImportException(e, ResourceHandler.getString("DominoUtil.Unknownerrorwhilegettingthelistof.4") //$NON-NLS-1$
                                        + database + ResourceHandler.getString("DominoUtil.on.4") + server); //$NON-NLS-1$

                    } catch (Throwable te) {
                        // Show an error if this is thrown.
                        failure[0] = new DominoImportException(null, ResourceHandler.getString("DominoUtil.Notesclientnotfound.9")); //$NON-NLS-1$
                    } finally {
                        if (db != null) {
                            try {
                                db.recycle();
                            } catch (NotesException ne) {
                                ne.printStackTrace();
                            }
                        }
                    }
                }
            });
        } catch (Throwable t) {
            failure[0] = new DominoImportException(null, ResourceHandler.getString("DominoUtil.Notesclientnotfound.10")); //$NON-NLS-1$
        }
        if (failure[0] != null) {
            throw failure[0];
        }
        return dxlBuffer[0];
    }

    /**
     * Opens a database by its replica ID through the server's directory and exports the design
     * notes chosen by setSelection as one DXL string. objname only appears in the error message.
     */
    public static String getReferencedDatabaseObject(final String server, final String dbid, final String objname, final String objtype)
            throws DominoImportException {
        final String[] dxlBuffer = new String[1];
        final DominoImportException[] failure = new DominoImportException[1];
        try {
            NotesPlatform.getInstance().syncExec(new Runnable() {
                public void run() {
                    Session session = null;
                    Database db = null;

                    // sinitThread prepares this thread for Notes calls and is paired with
                    // stermThread in the finally block. It sits before the try, so stermThread
                    // only runs once initialization has returned.
                    NotesThread.sinitThread();
                    try {
                        session = DominoUtil.getSession();
                        // Unlike the other methods, server goes to getDbDirectory as given,
                        // without getServerName.
                        DbDirectory dir = session.getDbDirectory(server);
                        // openDatabaseByReplicaID finds the database by replica ID rather than by
                        // file path, so dbid must be a replica ID.
                        db = dir.openDatabaseByReplicaID(dbid);
                        NoteCollection col = db.createNoteCollection(true);
                        col.selectAllDataNotes(false);
                        // setSelection runs after selectAllDataNotes(false) and before
                        // buildCollection, because selection flags only take effect when the
                        // collection is built.
                        setSelection(col, objtype);
                        col.buildCollection();
                        DxlExporter dxlExp = session.createDxlExporter();
                        dxlExp.setForceNoteFormat(false);
                        dxlExp.setOutputDOCTYPE(false);
                        dxlBuffer[0] = dxlExp.exportDxl(col);
                    } catch (NotesException ne) {
                        failure[0] =
                                new DominoImportException(ne, ResourceHandler.getString("DominoUtil.UnabletogetDXLimportfordatabaseob.1") //$NON-NLS-1$
                                        + objname + ResourceHandler.getString("DominoUtil.indatabase.1") + dbid + ResourceHandler.getString("DominoUtil.on.5") + server); //$NON-NLS-1$ //$NON-NLS-2$

                    } catch (Throwable te) {
                        // Show an error if this is thrown.
                        failure[0] = new DominoImportException(null, ResourceHandler.getString("DominoUtil.Notesclientnotfound.11")); //$NON-NLS-1$
                    } finally {

                        // The database is recycled before stermThread runs, so no handle outlives
                        // the thread's Notes state.
                        if (db != null) {
                            try {
                                db.recycle();
                            } catch (NotesException ne) {
                                ne.printStackTrace();
                            }
                        }
                        // Ends the Notes thread state started above on every exit path, success
                        // or failure, after the database has been recycled.
                        NotesThread.stermThread();
                    }
                }
            });
        } catch (Throwable t) {
            failure[0] = new DominoImportException(null, ResourceHandler.getString("DominoUtil.Notesclientnotfound.12")); //$NON-NLS-1$
        }
        if (failure[0] != null) {
            throw failure[0];
        }
        return dxlBuffer[0];
    }

    /**
     * Sets the image-resource flag for "imageref" or the subform flag for "subformref". It then
     * always calls selectAllDesignElements(true), which turns on every design-element category, so
     * the built collection holds all design notes whatever objtype is. A null or empty objtype
     * goes straight to that last call.
     */
    private static void setSelection(NoteCollection col, String objtype) throws NotesException {
        if (StringUtil.isNotEmpty(objtype)) {
            if (objtype.equals("imageref")) { //$NON-NLS-1$
                col.setSelectImageResources(true);
            } else if (objtype.equals("subformref")) { //$NON-NLS-1$
                col.setSelectSubforms(true);
            }
        }
        col.selectAllDesignElements(true);
    }

    /**
     * Delegates to the three-argument getDatabaseForms overload, passing true as the third
     * argument.
     */
    public static List<String> getDatabaseForms(String server, String database) throws DominoImportException {
        return getDatabaseForms(server, database, true);

    }

    /**
     * Builds a StringLookup of the database's forms, with subforms excluded. Each form's value is
     * its last alias, or its name when it has none, and its label is based on the name, sorted by
     * form name. A null, empty or single-space database name gives a lookup holding one empty
     * string. An all-whitespace name, or a database with no forms, gives null.
     */
    public static StringLookup getDatabaseFormsLookup(final String server, final String database) throws DominoImportException {
        final DominoImportException[] failure = new DominoImportException[1];
        // Character.isSpaceChar covers Unicode space separators, so a single non-breaking space,
        // which trim would not remove, is caught here too.
        if ((StringUtil.isEmpty(database)) || (database.length() == 1 && Character.isSpaceChar(database.charAt(0)))) {
            return new StringLookup(new String[] { "" }); //$NON-NLS-1$
        }
        // names and aliases are parallel lists, so index i of each describes the same form; the
        // sorting step below relies on this.
        final ArrayList<String> names = new ArrayList<String>();
		final ArrayList<String> aliases = new ArrayList<String>();
        try {
            NotesPlatform.getInstance().syncExec(new Runnable() {
                public void run() {
                    // Catches names made only of whitespace, such as two spaces, which the earlier
                    // check lets through; returning here leaves both lists empty, so the method
                    // returns null.
                    if ((StringUtil.isNotEmpty(database)) && ((StringUtil.isEmpty(database.trim())) || (database.length() == 1 && Character.isSpaceChar(database.charAt(0))))) {
                        return;
                    }
                    Database db = null;

                    try {
                        Session session = DominoUtil.getSession();
                        db = session.getDatabase(DominoUtil.getServerName(server), database);
                        if (!db.isOpen()) {
                            try {
                                db.open();
                            } catch (NotesException ne) {
                                // For the server string "Local", an open failure is recorded. For
                                // any other server, the same path is retried through
                                // getServerName("Local"), and a failure there goes to the outer
                                // NotesException handler.
                                if (StringUtil.equals("Local", server)) { //$NON-NLS-1$
                                    failure[0] =
                                            new DominoImportException(ne, ResourceHandler.getString("DominoUtil.UnabletofindFormsinthedatabase.2") + database); //$NON-NLS-1$

                                } else {
                                    db = session.getDatabase(DominoUtil.getServerName("Local"), database); //$NON-NLS-1$
                                    if (!db.isOpen()) {
                                        db.open();
                                    }
                                }
                            }

                        }
                        // Forms are read from whichever handle ended up open, the requested
                        // server's or the "Local" fallback.
                        for (Iterator forms = db.getForms().iterator(); forms.hasNext();) {
                            Form form = (Form) forms.next();
                            if (!form.isSubForm()) {
                                String alias = null;
                                String name = null;
                                // With aliases [Orders, ord] the value is ord; with no aliases it
                                // is the form name.
                                Vector aliasList = form.getAliases();
                                int sz = aliasList.size();
                                if (sz > 0) {
                                    // use the last alias
                                    alias = (String) aliasList.get(sz - 1);
                                } else {
                                    alias = form.getName();
                                }
                                name = form.getName();
                                aliases.add(alias);
								names.add(name);
                            }
                            // Subforms are recycled too, even though they are not listed.
                            form.recycle();
                        }
                    } catch (NotesException ne) {
                        failure[0] =
                                new DominoImportException(ne, ResourceHandler.getString("DominoUtil.UnabletofindFormsinthedatabase.3") + database); //$NON-NLS-1$

                    } catch (Throwable te) {
                        // Show an error if this is thrown.
                        failure[0] = new DominoImportException(null, ResourceHandler.getString("DominoUtil.Notesclientnotfound.13")); //$NON-NLS-1$
                    } finally {
                        if (db != null) {
                            try {
                                db.recycle();
                            } catch (NotesException ne) {
                                ne.printStackTrace();
                            }
                        }
                    }
                }
            });
        } catch (Throwable t) {
            failure[0] = new DominoImportException(null, ResourceHandler.getString("DominoUtil.Notesclientnotfound.14")); //$NON-NLS-1$
        }
        if (failure[0] != null) {
            throw failure[0];
        }
		
		// An empty alias list means no forms were found or the whitespace check returned early,
		// and either case returns null rather than an empty lookup.
		if (aliases.isEmpty() ){
			return null;
		}
		String[] aliasesAry = aliases.toArray(new String[0]);

		if( !names.isEmpty() ) {
			String[] namesAry;
			
			namesAry = new String[names.size()];
			// The sort works on a copy, so names keeps the original order that aliases is aligned
			// with.
			ArrayList<String> tempArray = (ArrayList<String>)names.clone();
			Collections.sort(tempArray); 
			String[] tempAry = tempArray.toArray(new String[0]);
			String[] aliasAryDesc = tempArray.toArray(new String[0]);			

			// Each sorted name finds its alias through the name's position in the unsorted list.
			// For example, names [Orders, Contacts] with aliases [ord, Contacts] sort to
			// [Contacts, Orders], giving labels [Contacts, "Orders   -   ord"] and values
			// [Contacts, ord].
			for (int i=0; i < tempAry.length; i++) {
				String key = tempAry[i];
				// With duplicate form names, indexOf returns the first position, so every copy
				// gets the alias of the first form with that name.
				if( aliasesAry.length >= names.indexOf(key)){
					key = aliasesAry[names.indexOf(key)];
				}
				// A label only gets the "   -   alias" suffix when the alias differs from the
				// name, so a form without aliases shows its plain name.
				if (! StringUtil.equals(key, tempAry[i]) ) {
					namesAry[i] = tempAry[i] + "   -   " + key; //$NON-NLS-1$
				}else {
					namesAry[i] = tempAry[i];
				}
				aliasAryDesc[i] = key;

			}
			// Values come first and labels second, both in sorted-name order.
			return new StringLookup(aliasAryDesc, namesAry);
		}
		else {
			return new StringLookup(aliasesAry);
		}

    }

    /**
     * Delegates with lastAlias set to true, so each view is listed by its last alias when it has
     * one.
     */
    public static List<String> getDatabaseViews(String server, String database, String user, String password, String enumConnection)
            throws DominoImportException {
        return getDatabaseViews(server, database, true, user, password, enumConnection);
    }

    /**
     * Returns the non-folder views of the database in getViews order. Each view appears as its
     * last alias when lastAlias is true and aliases exist, and otherwise as its name. Empty
     * strings are skipped and duplicates are kept. A whitespace-only database name gives an empty
     * list.
     */
    public static List<String> getDatabaseViews(final String server, final String database, final boolean lastAlias, String user,
            String password, final String enumConnection) throws DominoImportException {
        final List<String> dbViews = new ArrayList<String>();
        final DominoImportException[] failure = new DominoImportException[1];
        try {
            NotesPlatform.getInstance().syncExec(new Runnable() {
                public void run() {
                    if ((StringUtil.isNotEmpty(database)) && ((StringUtil.isEmpty(database.trim())) || (database.length() == 1 && Character.isSpaceChar(database.charAt(0))))) {
                        return;
                    }
                    Database db = null;

                    try {
                        Session session = DominoUtil.getSession();
                        db = session.getDatabase(DominoUtil.getServerName(server), database);
                        if (!db.isOpen()) {
                            try {
                                db.open();
                            } catch (NotesException ne) {
                                // The same open fallback as the forms lookup: "Local" records the
                                // failure, and any other server retries the path through
                                // getServerName("Local").
                                if (StringUtil.equals("Local", server)) { //$NON-NLS-1$
                                    failure[0] =
                                            new DominoImportException(ne, ResourceHandler.getString("DominoUtil.UnabletofindViewsinthedatabase.1") + database); //$NON-NLS-1$

                                } else {
                                    db = session.getDatabase(DominoUtil.getServerName("Local"), database); //$NON-NLS-1$
                                    if (!db.isOpen()) {
                                        db.open();
                                    }
                                }
                            }

                        }
                        for (Iterator viewIt = db.getViews().iterator(); viewIt.hasNext();) {
                            View view = (View) viewIt.next();
                            boolean isView = false;
                            try {
                                // A view whose isFolder call throws is treated as not a view and
                                // left out, instead of failing the whole listing.
                                if (!view.isFolder()) {
                                    isView = true;
                                }
                            } catch (NotesException ne) {
                                // Skip views whose type can't be read.
                            }
                            if (isView) {
                                String viewAlias = null;
                                if (lastAlias) {
                                    Vector aliasList = view.getAliases();
                                    int sz = aliasList.size();
                                    if (sz > 0) {
                                        // use the last alias
                                        viewAlias = (String) aliasList.get(sz - 1);
                                    } else {
                                        viewAlias = view.getName();
                                    }
                                } else {
                                    viewAlias = view.getName();
                                }
                                // Empty names or aliases are dropped, so the list never contains
                                // an empty string.
                                if (StringUtil.isNotEmpty(viewAlias)) {
                                    dbViews.add(viewAlias);
                                }
                            }
                            // Every view handle is recycled, whether or not it was listed.
                            view.recycle();
                        }
                    } catch (NotesException ne) {
                        failure[0] =
                                new DominoImportException(ne, ResourceHandler.getString("DominoUtil.UnabletofindViewsinthedatabase") + database); //$NON-NLS-1$

                    } catch (Throwable te) {
                        // Show an error if this is thrown.
                        failure[0] = new DominoImportException(null, ResourceHandler.getString("DominoUtil.Notesclientnotfound.15")); //$NON-NLS-1$
                    } finally {
                        if (db != null) {
                            try {
                                db.recycle();
                            } catch (NotesException ne) {
                                ne.printStackTrace();
                            }
                        }
                    }
                }
            });
        } catch (Throwable t) {
            failure[0] = new DominoImportException(null, ResourceHandler.getString("DominoUtil.Notesclientnotfound.16")); //$NON-NLS-1$
        }
        if (failure[0] != null) {
            throw failure[0];
        }

        return dbViews;
    }

    /**
     * Reports whether the named view is categorized; a missing view or a whitespace-only database
     * name gives false. It opens its own session with NotesFactory.createSession instead of
     * getSession, and only NotesException is caught inside the runnable.
     */
    public static boolean isViewCategorized(final String server, final String database, final String viewname)
            throws DominoImportException {
        final boolean[] isCategorized = new boolean[1];
        final DominoImportException[] failure = new DominoImportException[1];
        try {
            NotesPlatform.getInstance().syncExec(new Runnable() {
                public void run() {
                    if ((StringUtil.isNotEmpty(database)) && ((StringUtil.isEmpty(database.trim())) || (database.length() == 1 && Character.isSpaceChar(database.charAt(0))))) {
                        return;
                    }
                    Database db = null;

                    try {
                        Session session = NotesFactory.createSession();
                        db = session.getDatabase(DominoUtil.getServerName(server), database);
                        if (!db.isOpen()) {
                            try {
                                db.open();
                            } catch (NotesException ne) {
                                // The same "Local" fallback as the listing methods, with a message
                                // key for view metadata.
                                if (StringUtil.equals("Local", server)) { //$NON-NLS-1$
                                    failure[0] =
                                            new DominoImportException(ne, ResourceHandler.getString("DominoUtil.ErrorgettingDominoViewmetadata.1") + database); //$NON-NLS-1$
                                } else {
                                    db = session.getDatabase(DominoUtil.getServerName("Local"), database); //$NON-NLS-1$
                                    if (!db.isOpen()) {
                                        db.open();
                                    }
                                }
                            }
                        }
                        // getView returns null for an unknown name, which maps to false rather
                        // than an error.
                        View view = db.getView(viewname);
                        if (view != null) {
                            isCategorized[0] = view.isCategorized();
                            // recycle the view
                            view.recycle();
                        } else {
                            // view not found
                            isCategorized[0] = false;
                        }
                    } catch (NotesException ne) {
                        failure[0] =
                                new DominoImportException(ne, ResourceHandler.getString("DominoUtil.ErrorgettingDominoViewmetadata") + //$NON-NLS-1$
                                        server + " : " + database + " : " + viewname); //$NON-NLS-1$ //$NON-NLS-2$
                    } finally {
                        if (db != null) {
                            try {
                                db.recycle();
                            } catch (NotesException ne) {
                                ne.printStackTrace();
                            }
                        }
                    }
                }
            });
        } catch (Throwable t) {
            failure[0] = new DominoImportException(null, ResourceHandler.getString("DominoUtil.Notesclientnotfound.18")); //$NON-NLS-1$
        }
        if (failure[0] != null) {
            throw failure[0];
        }
        return isCategorized[0];
    }

    /**
     * Reports whether the column with the given title in the view is a category column, caching
     * answers for CATEGORIZED_CACHE_TIME. Being static synchronized, all callers share one lock,
     * so the cache is never touched concurrently. A null or empty database, view or column name
     * returns false without touching the cache.
     */
    public static synchronized boolean isColumnCategorized(final String server, final String database, final String viewname,
            final String columnName) throws DominoImportException {
        if (StringUtil.isEmpty(database) || StringUtil.isEmpty(viewname) || StringUtil.isEmpty(columnName)) {
            return false;
        }
        // The key joins server, database, view and column with hyphens, for example
        // "S1-app.nsf-ByDate-Date"; a null server is appended as the text "null".
        StringBuffer cacheKeyBuf = new StringBuffer();
        cacheKeyBuf.append(server);
        cacheKeyBuf.append("-"); //$NON-NLS-1$
        cacheKeyBuf.append(database);
        cacheKeyBuf.append("-"); //$NON-NLS-1$
        cacheKeyBuf.append(viewname);
        cacheKeyBuf.append("-"); //$NON-NLS-1$
        cacheKeyBuf.append(columnName);
        String cacheKey = cacheKeyBuf.toString();
        // If the cache has not been created yet then create it.
        if (categorizedCache == null) {
            categorizedCache = new HashMap<String, Boolean>();
            // When the cache is created or emptied, the lookup branch is skipped, so that call
            // always queries Domino.
            categorizedCacheStartTime = System.currentTimeMillis();
        }
        // If the CATEGORIZED_CACHE_TIME has been exceeded then clear the
        // cache an start over.
        else if ((System.currentTimeMillis() - categorizedCacheStartTime) > CATEGORIZED_CACHE_TIME) {
            categorizedCache.clear();
            categorizedCacheStartTime = System.currentTimeMillis();
        } // Otherwise if key does exist in the cache then return the cached
          // value.
        else {
            Boolean cacheEntry = (Boolean) categorizedCache.get(cacheKey);
            if (cacheEntry != null) {

                return cacheEntry.booleanValue();
            }
        }

        final boolean[] isCategorized = new boolean[1];
        final DominoImportException[] failure = new DominoImportException[1];
        try {
            NotesPlatform.getInstance().syncExec(new Runnable() {
                public void run() {
                    if ((StringUtil.isNotEmpty(database)) && ((StringUtil.isEmpty(database.trim())) || (database.length() == 1 && Character.isSpaceChar(database.charAt(0))))) {
                        return;
                    }
                    Database db = null;

                    try {
                        Session session = NotesFactory.createSession();
                        db = session.getDatabase(DominoUtil.getServerName(server), database);
                        if (!db.isOpen()) {
                            try {
                                db.open();
                            } catch (NotesException ne) {
                                if (StringUtil.equals("Local", server)) { //$NON-NLS-1$
                                    failure[0] =
                                            new DominoImportException(ne, ResourceHandler.getString("DominoUtil.ErrorgettingDominoViewmetadata.2") + database); //$NON-NLS-1$
                                } else {
                                    db = session.getDatabase(DominoUtil.getServerName("Local"), database); //$NON-NLS-1$
                                    if (!db.isOpen()) {
                                        db.open();
                                    }
                                }
                            }
                        }
                        View view = db.getView(viewname);
                        if (view != null) {
                            // find the column
                            Vector vColumnNames = view.getColumnNames();
                            if (vColumnNames != null && !vColumnNames.isEmpty()) {
                                // indexOf compares column titles with equals, so the match is
                                // exact and case-sensitive; a title that is not found leaves the
                                // result false.
                                int i = vColumnNames.indexOf(columnName);
                                if (i != -1) {
                                    // Add one. Column index is not
                                    // zero base.
                                    i++;
                                    // A title at position 0 of getColumnNames maps to
                                    // getColumn(1).
                                    ViewColumn viewCol = view.getColumn(i);
                                    if (viewCol != null) {
                                        isCategorized[0] = viewCol.isCategory();
                                    }
                                }
                            }
                            view.recycle();
                        }

                    } catch (NotesException ne) {
                        failure[0] =
                                new DominoImportException(ne, ResourceHandler.getString("DominoUtil.ErrorgettingDominoViewmetadata") + //$NON-NLS-1$
                                        server + " : " + database + " : " + viewname); //$NON-NLS-1$ //$NON-NLS-2$
                    } finally {
                        if (db != null) {
                            try {
                                db.recycle();
                            } catch (NotesException ne) {
                                ne.printStackTrace();
                            }
                        }
                    }
                }
            });
        } catch (Throwable t) {
            failure[0] = new DominoImportException(null, ResourceHandler.getString("DominoUtil.Notesclientnotfound.18")); //$NON-NLS-1$
        }
        // A failure is thrown before the put, so errors are never cached and the next call tries
        // again.
        if (failure[0] != null) {
            throw failure[0];
        }
        // A false that comes from the whitespace check or from a missing view or column is cached
        // like any real answer.
        categorizedCache.put(cacheKey, new Boolean(isCategorized[0]));
        return isCategorized[0];
    }

    /**
     * Uses the same view and column lookup as isColumnCategorized but returns the matching
     * column's isResponse flag, with no caching or synchronization. Empty database, view or column
     * names return false without opening anything.
     */
    public static boolean isColumnIndented(final String server, final String database, final String viewname, final String columnName)
            throws DominoImportException {
        if (StringUtil.isEmpty(database) || StringUtil.isEmpty(viewname) || StringUtil.isEmpty(columnName)) {
            return false;
        }
        final boolean[] isCategorized = new boolean[1];
        final DominoImportException[] failure = new DominoImportException[1];
        try {
            NotesPlatform.getInstance().syncExec(new Runnable() {
                public void run() {
                    if ((StringUtil.isNotEmpty(database)) && ((StringUtil.isEmpty(database.trim())) || (database.length() == 1 && Character.isSpaceChar(database.charAt(0))))) {
                        return;
                    }
                    Database db = null;

                    try {
                        Session session = NotesFactory.createSession();
                        db = session.getDatabase(DominoUtil.getServerName(server), database);
                        if (!db.isOpen()) {
                            try {
                                db.open();
                            } catch (NotesException ne) {
                                if (StringUtil.equals("Local", server)) { //$NON-NLS-1$
                                    failure[0] =
                                            new DominoImportException(ne, ResourceHandler.getString("DominoUtil.ErrorgettingDominoViewmetadata.3") + database); //$NON-NLS-1$
                                } else {
                                    db = session.getDatabase(DominoUtil.getServerName("Local"), database); //$NON-NLS-1$
                                    if (!db.isOpen()) {
                                        db.open();
                                    }
                                }
                            }
                        }
                        View view = db.getView(viewname);
                        if (view != null) {
                            // find the column
                            Vector vColumnNames = view.getColumnNames();
                            if (vColumnNames != null && !vColumnNames.isEmpty()) {
                                // Only the first column with this exact title is examined.
                                int i = vColumnNames.indexOf(columnName);
                                if (i != -1) {
                                    // Add one. Column index is not
                                    // zero base.
                                    i++;
                                    ViewColumn viewCol = view.getColumn(i);
                                    if (viewCol != null) {
                                        isCategorized[0] = viewCol.isResponse();
                                    }
                                }
                            }
                            view.recycle();
                        }

                    } catch (NotesException ne) {
                        failure[0] =
                                new DominoImportException(ne, ResourceHandler.getString("DominoUtil.ErrorgettingDominoViewmetadata") + //$NON-NLS-1$
                                        server + " : " + database + " : " + viewname); //$NON-NLS-1$ //$NON-NLS-2$
                    } finally {
                        if (db != null) {
                            try {
                                db.recycle();
                            } catch (NotesException ne) {
                                ne.printStackTrace();
                            }
                        }
                    }
                }
            });
        } catch (Throwable t) {
            failure[0] = new DominoImportException(null, ResourceHandler.getString("DominoUtil.Notesclientnotfound.18")); //$NON-NLS-1$
        }
        if (failure[0] != null) {
            throw failure[0];
        }
        return isCategorized[0];
    }

    /**
     * Reports the named view's isHierarchical flag, using the same open-and-fallback steps as
     * isViewCategorized; a missing view gives false.
     */
    public static boolean isViewHierarchical(final String server, final String database, final String viewname, String user,
            String password, String enumConnection) throws DominoImportException {
        final boolean[] isHierarchical = new boolean[1];
        final DominoImportException[] failure = new DominoImportException[1];
        try {
            NotesPlatform.getInstance().syncExec(new Runnable() {
                public void run() {
                    if ((StringUtil.isNotEmpty(database)) && ((StringUtil.isEmpty(database.trim())) || (database.length() == 1 && Character.isSpaceChar(database.charAt(0))))) {
                        return;
                    }
                    Database db = null;

                    try {
                        // A new session from NotesFactory is used here rather than getSession.
                        Session session = NotesFactory.createSession();
                        db = session.getDatabase(DominoUtil.getServerName(server), database);
                        if (!db.isOpen()) {
                            try {
                                db.open();
                            } catch (NotesException ne) {
                                if (StringUtil.equals("Local", server)) { //$NON-NLS-1$
                                    failure[0] =
                                            new DominoImportException(ne, ResourceHandler.getString("DominoUtil.ErrorgettingDominoViewmetadata.4") + database); //$NON-NLS-1$

                                } else {
                                    db = session.getDatabase(DominoUtil.getServerName("Local"), database); //$NON-NLS-1$
                                    if (!db.isOpen()) {
                                        db.open();
                                    }
                                }
                            }
                        }
                        View view = db.getView(viewname);
                        if (view != null) {
                            isHierarchical[0] = view.isHierarchical();
                            view.recycle();
                        } else {
                            // view not found
                            isHierarchical[0] = false;
                        }
                    } catch (NotesException ne) {
                        failure[0] =
                                new DominoImportException(ne, ResourceHandler.getString("DominoUtil.ErrorgettingDominoViewmetadata") + //$NON-NLS-1$
                                        server + " : " + database + " : " + viewname); //$NON-NLS-1$ //$NON-NLS-2$

                    } finally {
                        if (db != null) {
                            try {
                                db.recycle();
                            } catch (NotesException ne) {
                                ne.printStackTrace();
                            }
                        }
                    }
                }
            });
        } catch (Throwable t) {
            failure[0] = new DominoImportException(null, ResourceHandler.getString("DominoUtil.Notesclientnotfound.18")); //$NON-NLS-1$
        }
        if (failure[0] != null) {
            throw failure[0];
        }
        return isHierarchical[0];
    }

    /**
     * Finds the schema element for a view column; dbAccess[0] is the server and dbAccess[1] the
     * database path. A schema is only requested when server, database and view name are non-empty
     * and none is a computed value. Otherwise no lookup happens and null is returned, and a
     * failure to generate the schema also returns null.
     */
    public static XSDElementDeclaration getXsdColumn(String viewName, String columnName, String[] dbAccess) {
        XSDElementDeclaration column = null;
        String server = dbAccess[0];
        String db = dbAccess[1];
        XSDSchema schema = null;
        // ComputedValueUtils.isStringComputed screens out values that are computed expressions, so
        // only literal names reach the schema generator.
        if (StringUtil.isNotEmpty(server) && StringUtil.isNotEmpty(db) && StringUtil.isNotEmpty(viewName) && !ComputedValueUtils.isStringComputed(server) && !ComputedValueUtils.isStringComputed(db)
                && !ComputedValueUtils.isStringComputed(viewName)) {
            try {
                schema = SchemaGeneratorHelper.getViewSchema(server, db, viewName);
            } catch (DominoImportException e) {
                return null;
            }
        }
        if (schema != null) {
            EList ed = schema.getElementDeclarations();
            if (ed != null) {
                Iterator it = ed.iterator();
                // Returns the first declaration whose name equals columnName; if none matches,
                // column stays null.
                while (it.hasNext()) {
                    XSDElementDeclaration elem = (XSDElementDeclaration) it.next();
                    if (StringUtil.equals(columnName, elem.getName())) {
                        column = elem;
                        break;
                    }
                }
            }
        }
        return column;
    }

    // Creates a converter for a predefined XML Schema type
    public static Element[] generateConverterValidatorBasedOnType(XSDTypeDefinition typeDef, org.w3c.dom.Document document, String refId,
            String columnName) {
        // Only a type whose local name is in the predefined-type map, and whose namespace starts
        // with the XML Schema namespace, gets a converter. Anything else, including a null typeDef
        // or QName, returns null.
        if (typeDef != null) {
            XSDPredefinedType newDataTypeDef = null;
            String typeName = null;
            String typeNS = typeDef.getURI();
            String qName = typeDef.getQName();
            if (qName != null) {
                // The prefix up to the first colon is dropped, so "xsd:dateTime" becomes
                // "dateTime"; a QName without a colon is used whole.
                int colonIdx = qName.indexOf(":");
                typeName = qName;
                if (colonIdx != -1) {
                    typeName = qName.substring(colonIdx + 1, qName.length());
                }
                Map predefinedTypeMap = XSDPredefinedType.getPredefinedTypesMap();
                if (predefinedTypeMap != null && predefinedTypeMap.containsKey(typeName)) {
                    if (typeNS.startsWith("http://www.w3.org/2001/XMLSchema")) {
                        newDataTypeDef = (XSDPredefinedType) predefinedTypeMap.get(typeName);
                        // The predefined type builds the converter element against the given DOM
                        // document, reference ID and column name, and it is returned as a
                        // one-element array.
                        Element tmpElem = newDataTypeDef.getConverter(document, refId, columnName);
                        return new Element[] { tmpElem };
                    }
                }
            }
        }
        return null;
    }
}
