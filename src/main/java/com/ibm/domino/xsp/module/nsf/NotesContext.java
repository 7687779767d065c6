/*
 * Holds the per-thread, per-request state for running XPages out of an NSF: native Notes session
 * and database objects, the Java backend Session and Database for the current user, a lazily built
 * session for the signer of the top-level page, and a pool of opened design notes. A thread binds
 * a context with initThread, initRequest then builds the user session and database, and termThread
 * recycles everything in a fixed order and clears the thread-local. As design resources load,
 * signer checks verify note signatures, downgrade session rights per signer on the server or merge
 * ECL handles on the client, and cache the outcome in view-root attributes stamped with the
 * file-system modification time so later requests on the same view can reuse it. Access verdicts
 * for the user are cached in the HTTP session.
 */
package com.ibm.domino.xsp.module.nsf;

import com.ibm.commons.Platform;
import com.ibm.commons.util.StringUtil;
import com.ibm.commons.util.io.base64.Base64;
import com.ibm.designer.domino.napi.NotesAPIException;
import com.ibm.designer.domino.napi.NotesDatabase;
import com.ibm.designer.domino.napi.NotesNote;
import com.ibm.designer.domino.napi.NotesSession;
import com.ibm.designer.runtime.domino.adapter.util.PageNotFoundException;
import com.ibm.designer.runtime.domino.bootstrap.adapter.DominoAuthContext;
import com.ibm.designer.runtime.domino.bootstrap.adapter.DominoHttpXspNativeContext;
import com.ibm.domino.napi.NException;
import com.ibm.domino.napi.c.BackendBridge;
import com.ibm.domino.napi.c.C;
import com.ibm.domino.napi.c.Ces;
import com.ibm.domino.napi.c.NotesUtil;
import com.ibm.domino.napi.c.NsfNote;
import com.ibm.domino.napi.c.Os;
import com.ibm.domino.napi.c.xsp.XSPNative;
import com.ibm.domino.xsp.adapter.AdapterLogger;
import com.ibm.xsp.acl.NoAccessSignal;
import com.ibm.xsp.component.UIViewRootEx;
import com.ibm.xsp.debug.BackendProfiler;
import com.ibm.xsp.domino.ResourceHandler;
import com.ibm.xsp.util.TypedUtil;

import java.io.Externalizable;
import java.io.FilePermission;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.net.NetPermission;
import java.net.SocketPermission;
import java.security.Permission;
import java.security.Principal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PropertyPermission;
import java.util.Vector;

import javax.faces.component.UIViewRoot;
import javax.net.ssl.SSLPermission;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import lotus.domino.Database;
import lotus.domino.Document;
import lotus.domino.Form;
import lotus.domino.NotesException;
import lotus.domino.NotesFactory;
import lotus.domino.NotesThread;
import lotus.domino.Session;

public final class NotesContext {
    /**
     * Prefix joined with s_keyRights or s_keyEclRights to build view-root attribute keys, giving
     * "__NotesContext__.topLevelXPageRights" and "__NotesContext__.topLevelEclRights".
     */
    private static final String s_keyBase = "__NotesContext__";
    /**
     * Holds 7, the same position getInetMail reads from the mail info vector.
     */
    private static final int INTERNAL_MAIL_OFFSET = 7;
    private static final String s_keyRights;

    private static final String s_keyEclRights;

    /**
     * Binds one context to each request thread; initThread sets it, termThread clears it, and
     * getCurrent and getCurrentUnchecked read it.
     */
    public static ThreadLocal<NotesContext> contextThreadLocal;
    public static int ECL_CHECK_WORKSTATION;
    public static int ECL_CHECK_APPLET;
    public static int ECL_CHECK_JAVASCRIPT;
    public static String ITEM_XPAGE_SHARED_DESIGN;
    public static String ITEM_XPAGE_SHARED_DESIGN_TEMPLATE;

    private HttpServletRequest httpRequest;
    /**
     * True when the platform name is "Notes"; nearly every signer, ECL and session path branches
     * on it, with the client path skipping signature checks and using ECL handles instead.
     */
    private static boolean isClient;
    private NSFComponentModule _module;
    private NotesSession session;
    /**
     * Set to true before opening, so getNotesDatabase attempts to open the main and template
     * databases at most once per context, even if that attempt throws.
     */
    private boolean dbopened;
    private NotesDatabase database;
    /**
     * A second native open of the main database path, made only for a local database so its handle
     * can back the context database; recycled separately in recycle.
     */
    private NotesDatabase localClientDatabase;
    /**
     * When non-null, getNotesDatabase and therefore getPooledNote read design notes from this
     * database instead of the main one.
     */
    private NotesDatabase templatedb;
    private Session currentSession;
    private Session signerSession;
    /**
     * Native user-name-list handle for the signer; 0 means none is held, and recycleSignerSession
     * frees it with OSMemFree.
     */
    private long signerUserNameList;
    private Database currentDatabase;
    /**
     * Native database handles supplied through the package-private setters; 0 means none was
     * given, so openMainDb and createCurrentDatabase fall back to opening by path.
     */
    private long serverDBHandle;
    private long userDBHandle;
    private DominoHttpXspNativeContext api;
    private Principal principal;
    private boolean isRestricted;
    /**
     * Signers whose rights have been applied to currentSession; getSessionAsSigner and
     * getDesignerSessionCloner only produce a signer session while it holds exactly one entry.
     */
    private HashSet<String> checkedSigners;

    /**
     * First signer processed in this context; null until a top-level resource is checked, and
     * restored from NotesRightsContext on later requests.
     */
    private String toplevelXPageSigner;
    private String toplevelXPage;
    /**
     * Resource paths already passed to setLibrarySignerSessionRights, so each library is processed
     * at most once per context.
     */
    private HashSet<String> checkedLibraries;
    private UIViewRoot currentViewRoot;
    /**
     * Runtime file-system modification date taken in initRequest; a cached rights object stamped
     * with an older value is treated as stale.
     */
    private long fsLastModified;
    /**
     * On the client, the top-level ECL context that later per-note contexts are appended to; 0
     * means none, and checkEcl then refuses every permission.
     */
    private long clientEclHandle;
    /**
     * Whether clientEclHandle has already been handed to currentSession through
     * XSPNative.setEclHandle.
     */
    private boolean eclHandleSet;
    /**
     * Note ids whose ECL contexts were already merged in this context, so clientProcessSignedItem
     * handles each id once.
     */
    private HashSet<Integer> checkNoteIds;
    private int topLevelNoteID;
    private boolean beProfiler;
    private boolean publicAccess;
    /**
     * Filled only when checkAccess queries the database; a verdict reused from the HTTP session
     * leaves these at their previous values.
     */
    private int dbACLS;
    private int dbAccessPrivileges;
    /**
     * Design notes opened by note id, created on first use by getPooledNote and recycled together
     * in recycle.
     */
    private HashMap<Integer, NotesNote> notesPool;
    /**
     * HTTP session attribute under which checkAccess stores the AccessPrivileges verdict for the
     * current user.
     */
    private static final String PUBLIC_USER_ACCESS_KEY = "__notescontext_publicaccess";

    static {
        contextThreadLocal = new ThreadLocal<NotesContext>();
        // Initialises the native library once at class load, before any native call in this class
        // or its callers.
        C.initLibrary("");
        ECL_CHECK_WORKSTATION = 1;
        ECL_CHECK_APPLET = 2;
        ECL_CHECK_JAVASCRIPT = 3;
        ITEM_XPAGE_SHARED_DESIGN = "$XpageSharedDesign";
        ITEM_XPAGE_SHARED_DESIGN_TEMPLATE = "$XpageSharedDesignTemplate";
        // Compared by exact, case-sensitive string equality with the platform name.
        isClient = Platform.getInstance().getName().equals("Notes");
        s_keyRights = ".topLevelXPageRights";
        s_keyEclRights = ".topLevelEclRights";
    }

    public static boolean isClient() {
        return isClient;
    }

    /**
     * Releases a native ECL context; recycle never calls this, because handles live in the module
     * cache and are only dropped from this context.
     */
    public static void freeEclHandle(final long eclHandle) {
        Ces.CESFreeCTX(eclHandle);
    }

    /**
     * Throws IllegalStateException when no context is bound to the thread; getCurrentUnchecked
     * returns null in that case instead.
     */
    public static NotesContext getCurrent() {
        final NotesContext ctx = NotesContext.contextThreadLocal.get();
        if (ctx == null) {
            throw new IllegalStateException(ResourceHandler.getString("NotesContext.NotesContextnotinitializedforthet"));
        }
        return ctx;
    }

    public static NotesContext getCurrentUnchecked() {
        return NotesContext.contextThreadLocal.get();
    }

    public static void initThread(final NotesContext ctx) {
        // Any context left bound from an earlier request on this thread is dropped without being
        // recycled.
        if (NotesContext.contextThreadLocal.get() != null) {
            NotesContext.contextThreadLocal.set(null);
        }
        if (AdapterLogger.NOTESCONTEXT.isTraceDebugEnabled()) {
            AdapterLogger.NOTESCONTEXT.traceDebug("Initializing NotesContext", new Object[0]);
        }
        // Native thread initialisation happens before the new context becomes visible on the
        // thread; recycle pairs it with stermThread.
        NotesThread.sinitThread();
        NotesContext.contextThreadLocal.set(ctx);
    }

    public static void termThread() {
        // The finally block always clears the thread-local, even when no context was bound or
        // recycle throws; the exception still propagates after the clear.
        try {
            final NotesContext ctx = NotesContext.contextThreadLocal.get();
            if (ctx == null) {
                throw new IllegalStateException(ResourceHandler.getString("NotesContext.NotesContextnotinitializedforthet.1"));
            }
            ctx.recycle();
            if (AdapterLogger.NOTESCONTEXT.isTraceDebugEnabled()) {
                AdapterLogger.NOTESCONTEXT.traceDebug("Terminating NotesContext", new Object[0]);
            }
        } finally {
            NotesContext.contextThreadLocal.set(null);
        }
    }

    /**
     * Delegate straight to BackendBridge; the Ex variant computes with an explicit form rather
     * than the document's own.
     */
    public static boolean backDoorComputeWithForm(final Document doc, final boolean raiseError, final boolean warnOnEditConflict) throws NotesException {
        return BackendBridge.computeWithForm(doc, raiseError, warnOnEditConflict);
    }

    public static boolean backDoorComputeWithFormEx(final Document doc, final Form computeForm, final boolean raiseError, final boolean warnOnEditConflict) throws NotesException {
        return BackendBridge.computeWithFormExt(doc, computeForm, raiseError, warnOnEditConflict);
    }

    /**
     * Creates only checkedSigners and takes isRestricted from the caller; checkedLibraries and
     * checkNoteIds are left null here, unlike in the public constructor.
     */
    NotesContext(final NSFComponentModule module, final boolean isRestricted) {
        this.checkedSigners = new HashSet<String>();
        this._module = module;
        this.isRestricted = isRestricted;
    }

    /**
     * isRestricted starts false here and is overwritten from the session in createCurrentSession.
     */
    public NotesContext(final NSFComponentModule module) {
        this._module = module;
        this.fsLastModified = 0L;
        this.eclHandleSet = false;
        this.checkedSigners = new HashSet<String>();
        this.toplevelXPageSigner = null;
        this.checkedLibraries = new HashSet<String>();
        this.checkNoteIds = new HashSet<Integer>();
    }

    /**
     * Returns the cached note for the id or opens it from getNotesDatabase (the template database
     * when one exists) and caches it; callers must not recycle the result, since recycle later
     * recycles every pooled note.
     */
    public NotesNote getPooledNote(final int unid) throws NotesAPIException {
        if (this.notesPool != null) {
            final NotesNote note = this.notesPool.get(unid);
            if (note != null) {
                return note;
            }
        } else {
            this.notesPool = new HashMap<Integer, NotesNote>();
        }
        // The pool map is created on the first miss, so a failed open leaves an empty map rather
        // than null.
        final NotesNote note = this.getNotesDatabase().openNote(unid, 0);
        this.notesPool.put(unid, note);
        return note;
    }

    /**
     * Tears down in dependency order: profiler results while sessions still live, the current
     * database before its session, pooled notes, the signer session, the thread, then the native
     * databases and finally the native session followed by notesTermThread.
     */
    private void recycle() {
        if (this.currentSession != null) {
            if (BackendProfiler.isEnabled()) {
                try {
                    if (this.beProfiler) {
                        BackendProfiler.stopXpgBEProfiler(this.currentSession);
                        // Builds a label such as "app.nsf, /page.xsp" from the module name and the
                        // view root's request URL; the view root must be a UIViewRootEx.
                        final String xpgName = StringUtil.format("{0}, {1}", new Object[]{this.getModule().getModuleName(), ((UIViewRootEx) this.currentViewRoot).getRequestUrl()});
                        // getSessionAsSigner may create a signer session just to collect profiler
                        // results; recycleSignerSession further down releases it.
                        BackendProfiler.getXpgBEProfilerResults(this.currentSession, this.getSessionAsSigner(), xpgName);
                    }
                } catch (NotesException e) {
                    if (AdapterLogger.NOTESCONTEXT.isTraceDebugEnabled()) {
                        AdapterLogger.NOTESCONTEXT.traceDebugp(this, "recycle", e, "", new Object[0]);
                    }
                }
            }
            try {
                if (this.currentDatabase != null) {
                    // Clears the no-recycle mark set in createCurrentDatabase before recycling the
                    // database.
                    BackendBridge.setNoRecycle(this.currentSession, this.currentDatabase, false);
                    this.currentDatabase.recycle();
                }
            } catch (NotesException e) {
                if (AdapterLogger.NOTESCONTEXT.isTraceDebugEnabled()) {
                    AdapterLogger.NOTESCONTEXT.traceDebugp(this, "recycle", e, "", new Object[0]);
                }
            }
            // Nulled even when recycling failed, so a second recycle does not touch the object
            // again.
            this.currentDatabase = null;
            try {
                // Clears the no-recycle mark set in createCurrentSession before recycling the
                // session.
                BackendBridge.setNoRecycle(this.currentSession, this.currentSession, false);
                this.currentSession.recycle();
            } catch (NotesException e) {
                if (AdapterLogger.NOTESCONTEXT.isTraceDebugEnabled()) {
                    AdapterLogger.NOTESCONTEXT.traceDebugp(this, "recycle", e, "", new Object[0]);
                }
            }
            this.currentSession = null;
        }
        if (this.notesPool != null) {
            for (final NotesNote note : this.notesPool.values()) {
                // A failure on one note is ignored so the remaining pooled notes are still
                // recycled.
                try {
                    note.recycle();
                } catch (NotesAPIException ex) {}
            }
            this.notesPool = null;
        }
        this.recycleSignerSession();
        // Pairs with NotesThread.sinitThread in initThread.
        NotesThread.stermThread();
        // The handle is only zeroed, not freed, because it is also held in the module's ECL cache
        // through putEclHandle and putTopLevelEclHandle.
        if (NotesContext.isClient && this.clientEclHandle != 0L) {
            this.clientEclHandle = 0L;
            this.eclHandleSet = false;
        }
        if (this.localClientDatabase != null) {
            try {
                this.localClientDatabase.recycle();
            } catch (NotesAPIException e) {
                if (AdapterLogger.NOTESCONTEXT.isTraceDebugEnabled()) {
                    AdapterLogger.NOTESCONTEXT.traceDebugp(this, "recycle", e, "", new Object[0]);
                }
            }
            this.localClientDatabase = null;
        }
        if (this.database != null) {
            try {
                this.database.recycle();
            } catch (NotesAPIException e) {
                if (AdapterLogger.NOTESCONTEXT.isTraceDebugEnabled()) {
                    AdapterLogger.NOTESCONTEXT.traceDebugp(this, "recycle", e, "", new Object[0]);
                }
            }
            this.database = null;
        }
        if (this.templatedb != null) {
            try {
                this.templatedb.recycle();
            } catch (NotesAPIException e) {
                if (AdapterLogger.NOTESCONTEXT.isTraceDebugEnabled()) {
                    AdapterLogger.NOTESCONTEXT.traceDebugp(this, "recycle", e, "", new Object[0]);
                }
            }
            this.templatedb = null;
        }
        // notesTermThread runs only when getNotesSession created a session, matching its
        // notesInitThread call.
        if (this.session != null) {
            try {
                this.session.recycle();
            } catch (NotesAPIException e) {
                if (AdapterLogger.NOTESCONTEXT.isTraceDebugEnabled()) {
                    AdapterLogger.NOTESCONTEXT.traceDebugp(this, "recycle", e, "", new Object[0]);
                }
            }
            this.session = null;
            try {
                NotesSession.notesTermThread();
            } catch (NotesAPIException e) {
                if (AdapterLogger.NOTESCONTEXT.isTraceDebugEnabled()) {
                    AdapterLogger.NOTESCONTEXT.traceDebugp(this, "recycle", e, "", new Object[0]);
                }
            }
        }
    }

    public NSFComponentModule getModule() {
        return this._module;
    }

    /**
     * Resource lookups for signer checks use this, so a module backed by a template module
     * resolves design elements from the template.
     */
    public NSFComponentModule getRunningModule() {
        if (this._module.getTemplateModule() != null) {
            return this._module.getTemplateModule();
        }
        return this._module;
    }

    public NotesSession getNotesSession() throws NotesAPIException {
        // The native thread is initialised lazily, only when the first native session is needed.
        if (this.session == null) {
            NotesSession.notesInitThread();
            this.session = new NotesSession();
        }
        return this.session;
    }

    /**
     * Opens the main database even when a template exists, because loadTemplateDBName and
     * getUserDatabaseHandle read this.database directly.
     */
    public NotesDatabase getNotesDatabase() throws NotesAPIException {
        if (!this.dbopened) {
            this.dbopened = true;
            this.openMainDb();
            this.openTemplatedb();
        }
        if (this.templatedb != null) {
            return this.templatedb;
        }
        return this.database;
    }

    private void openMainDb() throws NotesAPIException {
        if (this.database == null) {
            final NotesSession session = this.getNotesSession();
            NotesDatabase db;
            // A supplied server handle is wrapped only when an HTTP native context is set;
            // otherwise the database is opened by path and must be opened explicitly.
            if (this.serverDBHandle != 0L && this.api != null) {
                db = session.getDatabase((int) this.serverDBHandle);
            } else {
                db = session.getDatabaseByPath(this.getModule().getDatabasePath());
                db.open();
            }
            this.database = db;
        }
    }

    private void openTemplatedb() throws NotesAPIException {
        // An empty template path leaves templatedb null, so getNotesDatabase falls back to the
        // main database.
        if (this.templatedb == null) {
            final String templatedbPath = this.getModule().getTemplateDatabasePath();
            if (StringUtil.isNotEmpty(templatedbPath)) {
                this.templatedb = this.openNotesDatabase(templatedbPath);
                if (this.templatedb != null) {
                    this.templatedb.open();
                }
            }
        }
    }

    /**
     * Returns the database object without opening it; openTemplatedb opens it afterwards.
     */
    public NotesDatabase openNotesDatabase(final String databasePath) throws NotesAPIException {
        return this.getNotesSession().getDatabase(databasePath);
    }

    public String getTemplateDBPath() {
        return this.getModule().getTemplateDatabasePath();
    }

    /**
     * Returns a template path only when the design note flags shared design with "1", names a
     * non-empty template, and that database exists; every other case, including any exception,
     * yields null.
     */
    public String loadTemplateDBName() {
        long designNote = 0L;

        try {
            this.openMainDb();
            // Opens the note with the fixed id -65520 from the main database handle; the finally
            // block closes it whenever the handle is non-zero.
            designNote = NsfNote.NSFNoteOpenNC(this.database.getHandle(), -65520, 0);

            if (!StringUtil.equals(NsfNote.NSFItemGetText(designNote, NotesContext.ITEM_XPAGE_SHARED_DESIGN), "1")) {
                return null;
            } else {
                String temnplatePathRaw = NsfNote.NSFItemGetText(designNote, NotesContext.ITEM_XPAGE_SHARED_DESIGN_TEMPLATE);
                if (StringUtil.isEmpty(temnplatePathRaw)) {
                    return null;
                } else {
                    // A template containing "!!" is used as is; otherwise the database path up to
                    // and including "!!" is prefixed, so database "srv!!apps/a.nsf" with template
                    // "tmpl/t.ntf" gives "srv!!tmpl/t.ntf".
                    boolean isPathFullyQualified = temnplatePathRaw.indexOf("!!") >= 0;
                    String dbPathRaw = this.getModule().getDatabasePath();
                    int dbDriveEnd = dbPathRaw.indexOf("!!");
                    if (dbDriveEnd >= 0 && !isPathFullyQualified) {
                        temnplatePathRaw = dbPathRaw.substring(0, dbDriveEnd + 2) + temnplatePathRaw;
                    }

                    NotesSession session = this.getNotesSession();
                    boolean foundDb = false;
                    // On the client a relative template is first tried locally: from
                    // "srv!!tmpl/t.ntf" it checks "tmpl/t.ntf" and keeps that path when it exists.
                    if (isClient() && !isPathFullyQualified) {
                        dbDriveEnd = temnplatePathRaw.indexOf("!!");
                        if (dbDriveEnd >= 0) {
                            String path = temnplatePathRaw.substring(dbDriveEnd + 2);
                            if (session.databaseExists(path)) {
                                foundDb = true;
                                temnplatePathRaw = path;
                            }
                        }
                    }

                    // When the local try did not find it, the full path is checked; a missing
                    // database logs a warning and returns null.
                    if (!foundDb && !session.databaseExists(temnplatePathRaw)) {
                        if (AdapterLogger.ADAPTER.isWarnEnabled()) {
                            AdapterLogger.ADAPTER.warn(ResourceHandler.getLoggingString("warn.NotesContext.Singlecopydatabase0doesnotexistIg"), new Object[]{temnplatePathRaw});
                        }

                        return null;
                    } else {
                        return temnplatePathRaw;
                    }
                }
            }
        } catch (Exception e) {
            if (AdapterLogger.NOTESCONTEXT.isTraceDebugEnabled()) {
                AdapterLogger.NOTESCONTEXT.traceDebugp(this, "loadTemplateDBName", e, "", new Object[0]);
            }
        } finally {
            if (designNote != 0L) {
                try {
                    NsfNote.NSFNoteClose(designNote);
                } catch (NException e) {
                    if (AdapterLogger.NOTESCONTEXT.isTraceDebugEnabled()) {
                        AdapterLogger.NOTESCONTEXT.traceDebugp(this, "loadTemplateDBName", e, "", new Object[0]);
                    }
                }
            }

        }

        return null;
    }

    /**
     * Only a key equal, ignoring case, to "authorization" is answered; any other key or a non-HTTP
     * request returns null.
     */
    public String getRequestValue(Object request, String key, int index) {
        String result = null;
        HttpServletRequest req = null;
        if (request instanceof HttpServletRequest) {
            req = (HttpServletRequest)request;
        }

        if (req != null) {
            String headerKey = this.getHeaderKey();
            if (StringUtil.equalsIgnoreCase(key, headerKey)) {
                String value = req.getHeader(headerKey);
                if (StringUtil.isNotEmpty(value)) {
                    String prefix = this.getPrefix();
                    if (StringUtil.startsWithIgnoreCase(value, prefix)) {
                        // Strips the "Basic " prefix, matched ignoring case, and Base64-decodes
                        // the remainder.
                        String dec = Base64.decode(value.substring(prefix.length(), value.length()));
                        if (dec.contains(":")) {
                            // Splits on the first colon only: decoded "user:a:b" gives ["user",
                            // "a:b"], so index 0 returns "user", 1 returns "a:b" and 2 returns
                            // null; text with no colon returns null.
                            String[] tokens = dec.split(":", 2);
                            if (index >= 0 && index < tokens.length) {
                                result = tokens[index];
                            }
                        }
                    }
                } else {
                    // With no header, index 0 falls back to the request principal's name and any
                    // other index returns null.
                    result = index == 0 ? req.getUserPrincipal().getName() : null;
                }
            }
        }

        return result;
    }

    public String getEnvironmentString(final String key) {
        // Any Throwable, including a failed session init, is logged and turned into null.
        try {
            return this.getNotesSession().getEnvironmentString(key);
        } catch (Throwable t) {
            Platform.getInstance().log(t);
            return null;
        }
    }

    public Session getCurrentSession() {
        // Throws until initRequest has created the session; recycle sets it back to null.
        if (this.currentSession == null) {
            throw new IllegalStateException();
        }
        return this.currentSession;
    }

    /**
     * Creates the user session once per context: on the server through XSPNative with the
     * principal's name, either with defaults (no name list, access not enforced, preview on) or
     * with the api's name list and flags; on the client through NotesFactory.
     */
    private Session createCurrentSession(final Principal principal) throws ServletException {
        try {
            if (this.currentSession == null) {
                if (!NotesContext.isClient) {
                    if (this.api == null) {
                        this.currentSession = XSPNative.createXPageSession(principal.getName(), 0L, false, true);
                    } else {
                        this.currentSession = XSPNative.createXPageSession(principal.getName(), this.api.getUserListHandle(), this.api.getEnforceAccess(), this.api.getPreviewServer());
                    }
                } else {
                    this.currentSession = NotesFactory.createSession();
                }
                // Marked no-recycle; recycle clears the mark before recycling the session itself.
                BackendBridge.setNoRecycle(this.currentSession, this.currentSession, true);
                this.currentSession.setConvertMIME(false);
                // The session's own restriction state replaces whatever isRestricted held.
                this.isRestricted = this.currentSession.isRestricted();
                // Profiling starts only when both the global profiler and the application enable
                // it; beProfiler tells recycle to stop it and collect results.
                if (BackendProfiler.isEnabled() && this.getModule().getNotesApplication().isProfilerEnabled()) {
                    this.beProfiler = true;
                    BackendProfiler.startXpgBEProfiler(this.currentSession);
                }
            }
        } catch (NotesException ex) {
            // Error ids 4060 and 4488 become a NoAccessSignal before any ServletException is
            // built.
            this.checkForNoAccess(ex, null);
            final String msg = StringUtil.format(ResourceHandler.getString("NotesContext.Problemcreatingasession1"), new Object[]{ex.getMessage()});
            throw new ServletException(msg, ex);
        }
        return this.currentSession;
    }

    public Database getCurrentDatabase() {
        if (this.currentDatabase == null) {
            throw new IllegalStateException();
        }
        return this.currentDatabase;
    }

    /**
     * With a supplied user handle the context database is bound to it; otherwise the main database
     * is opened if needed, a local database is opened a second time with flags 24576 and its
     * handle used, and a remote one uses the main handle directly.
     */
    private Database createCurrentDatabase(final Session session) throws ServletException {
        final String dba = this.getModule().getDatabasePath();
        try {
            if (this.userDBHandle != 0L) {
                final NSFComponentModule.XPagesDatabase database = (NSFComponentModule.XPagesDatabase) BackendBridge.setContextDatabaseContext2(session, this.userDBHandle, NSFComponentModule.XPagesDatabase.class);
                if (database != null) {
                    database.initModule(this.getModule());
                    this.currentDatabase = database;
                }
            } else {
                if (this.database == null) {
                    try {
                        this.database = this.getNotesSession().getDatabaseByPath(dba);
                        this.database.open();
                    } catch (NotesAPIException ex2) {
                        // An open failure by path surfaces as PageNotFoundException carrying the
                        // native message.
                        throw this.createNoSuchDatabaseEx(dba, ex2.getMessage());
                    }
                }
                long dbh = 0L;
                if (!this.database.isRemote()) {
                    try {
                        this.localClientDatabase = this.getNotesSession().getDatabaseByPath(dba);
                        this.localClientDatabase.open(24576L, 0L);
                    } catch (NotesAPIException ex3) {
                        throw this.createNoSuchDatabaseEx(dba, ex3.getMessage());
                    }
                    dbh = this.localClientDatabase.getHandle();
                } else {
                    dbh = this.database.getHandle();
                }
                final NSFComponentModule.XPagesDatabase database2 = (NSFComponentModule.XPagesDatabase) BackendBridge.setContextDatabaseContext2(session, dbh, NSFComponentModule.XPagesDatabase.class);
                if (database2 != null) {
                    database2.initModule(this.getModule());
                    this.currentDatabase = database2;
                }
            }
            // Covers both a null result from setContextDatabaseContext2 and a user handle that
            // produced no database.
            if (this.currentDatabase == null) {
                throw this.createNoSuchDatabaseEx(dba, null);
            }
            // Marked no-recycle against the user session; recycle clears the mark before recycling
            // it.
            BackendBridge.setNoRecycle(session, this.currentDatabase, true);
        } catch (NotesException ex) {
            this.checkForNoAccess(ex, dba);
            final String msg = StringUtil.format(ResourceHandler.getString("NotesContext.Problemcreatingthedatabase01"), new Object[]{dba, ex.getMessage()});
            throw new ServletException(msg, ex);
        }
        return this.currentDatabase;
    }

    private PageNotFoundException createNoSuchDatabaseEx(final String dba, final String msg) {
        // Uses the given message when non-empty; otherwise formats the no-such-database text with
        // the path.
        return new PageNotFoundException(StringUtil.isEmpty(msg) ? StringUtil.format(ResourceHandler.getString("NotesContext.Nosuchdatabase0"), new Object[]{dba}) : msg);
    }

    private void checkForNoAccess(final NotesException ex, final String message) {
        // Only ids 4060 and 4488 signal no access; any other id returns so the caller wraps the
        // exception itself.
        if (4060 != ex.id && 4488 != ex.id) {
            return;
        }
        if (StringUtil.isEmpty(message)) {
            throw new NoAccessSignal(ex);
        }
        throw new NoAccessSignal(ex, message);
    }

    /**
     * Must run before getCurrentSession, getCurrentDatabase or any signer check that needs the
     * session; the principal feeds the session, the session feeds the database, and fsLastModified
     * comes last from the running module.
     */
    public void initRequest(final HttpServletRequest httpRequest) throws ServletException {
        this.httpRequest = httpRequest;
        this.principal = httpRequest.getUserPrincipal();
        this.createCurrentSession(this.principal);
        this.createCurrentDatabase(this.currentSession);
        final NSFComponentModule mod = this.getRunningModule();
        this.fsLastModified = mod.getRuntimeFileSystem().getLastModificationDate();
    }

    long getServerDBHandle() {
        return this.serverDBHandle;
    }

    void setServerDBHandle(final long hDB) {
        this.serverDBHandle = hDB;
    }

    long getUserDBhandle() {
        return this.userDBHandle;
    }

    void setUserDBHandle(final long hDB) {
        this.userDBHandle = hDB;
    }

    public void setApi(final DominoHttpXspNativeContext a) {
        this.api = a;
    }

    public long getUserDatabaseHandle() {
        if (this.userDBHandle != 0L) {
            // A supplied user handle is refused on the client; otherwise the main database's
            // handle is returned, so the main database must already be open.
            if (isClient()) {
                throw new IllegalStateException();
            }
            return this.userDBHandle;
        } else {
            return this.database.getHandle();
        }
    }

    public String[] getGroupList() {
        // Only a DominoAuthContext principal carries a group list; any other principal yields
        // null.
        if (this.principal instanceof DominoAuthContext) {
            return ((DominoAuthContext) this.principal).getUserGroupList();
        } else {
            return null;
        }
    }

    /**
     * Appends to the caller's list, skipping non-String entries, so existing entries in roles are
     * kept.
     */
    public void getRoles(final List<String> roles) throws NotesException {
        final Vector vec = this.currentDatabase.queryAccessRoles(this.principal.getName());
        for (int i = 0; i < vec.size(); ++i) {
            final Object obj = vec.elementAt(i);
            if (obj instanceof String) {
                roles.add((String) obj);
            }
        }
    }

    public String getInetMail() throws NotesException {
        final Vector v = this.currentSession.getDirectory().getMailInfo(this.principal.getName());
        // Returns the eighth mail-info entry, or "" when the vector has seven or fewer entries.
        return (v.size() > 7) ? ((String) v.elementAt(7)) : "";
    }

    public boolean isRestricted() {
        return this.isRestricted;
    }

    private SecurityException createDeniedServerAccessEx(final NotesException cause) {
        final String text = ResourceHandler.getString("NotesContext.PermissiondeniedtheXPagedesignele");
        return new SecurityException(text, cause);
    }

    /**
     * Restores or records signer rights for a view root. On the server, a missing cache entry
     * stores the current rights, a stale entry resets signer state and re-checks the cached
     * top-level page, and a fresh entry restores signer, page and restriction onto the session. On
     * the client, the top-level note id is stored or restored and its ECL context merged.
     */
    public void setCurrentViewRoot(final UIViewRoot vr) {
        // Setting the same root again returns at once, so repeated calls do not redo the checks.
        if (this.currentViewRoot == vr) {
            return;
        }
        this.currentViewRoot = vr;
        if (this.currentViewRoot != null) {
            final Map a = TypedUtil.getAttributes(this.currentViewRoot);
            if (!NotesContext.isClient) {
                final NotesRightsContext cachedRights = (NotesRightsContext) a.get(NotesContext.s_keyBase + NotesContext.s_keyRights);
                if (cachedRights == null) {
                    a.put(NotesContext.s_keyBase + NotesContext.s_keyRights, new NotesRightsContext(this.toplevelXPage, this.toplevelXPageSigner, this.isRestricted, this.fsLastModified));
                } else if (cachedRights.getFileSystemLastModified() < this.fsLastModified) {
                    this.toplevelXPageSigner = null;
                    this.toplevelXPage = null;
                    a.remove(NotesContext.s_keyBase + NotesContext.s_keyRights);
                    this.checkedSigners.clear();
                    // With checkedSigners cleared and the top-level signer null, the page is
                    // processed as top-level again; this throws Error when the page no longer
                    // exists.
                    this.setSignerSessionRights(cachedRights.getToplevelXPageName());
                } else {
                    try {
                        this.toplevelXPageSigner = cachedRights.getToplevelXPageSigner();
                        this.checkedSigners.add(this.toplevelXPageSigner);
                        this.toplevelXPage = cachedRights.getToplevelXPageName();
                        this.isRestricted = cachedRights.isRestricted();
                        // Reapplies the cached signer's restrictions to the new session; a failure
                        // becomes an Error rather than a checked exception.
                        XSPNative.setXPageRestrictions(this.currentSession, this.toplevelXPageSigner, this.isRestricted);
                    } catch (NotesException ne) {
                        throw new Error(ne);
                    }
                }
            } else {
                final EclRightsContext cachedEclRights = (EclRightsContext) a.get(NotesContext.s_keyBase + NotesContext.s_keyEclRights);
                if (cachedEclRights == null) {
                    // Records ECL rights only once a top-level note id is known.
                    if (this.topLevelNoteID != 0) {
                        a.put(NotesContext.s_keyBase + NotesContext.s_keyEclRights, new EclRightsContext(this.topLevelNoteID, this.fsLastModified));
                    }
                } else {
                    if (this.topLevelNoteID == 0) {
                        this.topLevelNoteID = cachedEclRights.getTopLevelNoteid();
                    }
                    // Example: cached stamp 100 and current stamp 200 make the entry stale, so it
                    // is removed and the note-id set cleared so ECL contexts are merged again.
                    if (cachedEclRights.getFileSystemLastModified() < this.fsLastModified) {
                        a.remove(NotesContext.s_keyBase + NotesContext.s_keyEclRights);
                        this.checkNoteIds.clear();
                    }
                }
                if (this.topLevelNoteID != 0) {
                    // Passes 0 as the note handle, so the note is taken from the pool if an ECL
                    // context must be created.
                    this.clientProcessSignedItem(0, this.topLevelNoteID);
                }
            }
        }
    }

    public void setSignerSessionRights(final String resourcePath) {
        final NSFComponentModule mod = this.getRunningModule();
        final RuntimeFileSystem.NSFResource servlet = mod.getRuntimeFileSystem().getResource(resourcePath);
        // Anything other than an existing NSFFile throws Error, so callers must pass a resolvable
        // file path.
        if (servlet != null && servlet instanceof RuntimeFileSystem.NSFFile) {
            if (NotesContext.isClient) {
                this.clientProcessSignedItem(servlet);
            } else {
                this.serverProcessSignedResource(resourcePath, servlet);
            }
        } else {
            throw new Error(ResourceHandler.getString("NotesContext.Resourcenotfoundforsettingaccessr"));
        }
    }

    /**
     * Missing or non-file resources return true without a check; on the client the check always
     * returns true.
     */
    public boolean checkSignerRightsNonXSP(final String resourcePath) {
        final NSFComponentModule mod = this.getRunningModule();
        final RuntimeFileSystem.NSFResource servlet = mod.getRuntimeFileSystem().getResource(resourcePath);
        if (servlet != null && servlet instanceof RuntimeFileSystem.NSFFile) {
            if (NotesContext.isClient) {
                return this.clientProcessSignedNonXSPItem(servlet);
            }
            return this.serverProcessSignedNonXSPResource(resourcePath, servlet);
        }
        return true;
    }

    /**
     * Verifies the signature first, then applies a new signer's rights; the first such signer
     * becomes top-level, has public access read and checked, and pulls in signers queued before a
     * session existed. Without a session the signer is queued on the module instead.
     */
    private void serverProcessSignedResource(final String resourcePath, final RuntimeFileSystem.NSFResource servlet) {
        this.verifySignature(servlet);
        final RuntimeFileSystem.NSFFile file = (RuntimeFileSystem.NSFFile) servlet;
        final String signer = file.getUpdatedBy();
        final NSFComponentModule mod = this.getRunningModule();
        if (this.currentSession != null && !this.checkedSigners.contains(signer)) {
            this.downgradeXpageRestrictions(signer);
            this.checkedSigners.add(signer);
            if (this.toplevelXPageSigner == null) {
                this.toplevelXPage = resourcePath;
                this.toplevelXPageSigner = signer;
                if (!((RuntimeFileSystem.NSFFile) servlet).getPublicAccessSet()) {
                    this.getPublicAccessSetting(file);
                }
                this.checkAccess(file.getPublicAccess());
                final List<String> todo = mod.getUnCheckedSigners();
                for (final String other : todo) {
                    if (!this.checkedSigners.contains(other)) {
                        this.downgradeXpageRestrictions(other);
                        this.checkedSigners.add(other);
                    }
                }
            }
            // A signer session is only valid for a single signer, so once a second signer is
            // recorded the existing one is recycled and getSessionAsSigner stops creating new
            // ones.
            if (this.checkedSigners.size() > 1 && this.signerSession != null) {
                this.recycleSignerSession();
            }
            if (this.currentViewRoot != null) {
                final Map a = TypedUtil.getAttributes(this.currentViewRoot);
                if (this.checkedSigners.size() == 0 && a.containsKey(NotesContext.s_keyBase + NotesContext.s_keyRights)) {
                    throw new Error(ResourceHandler.getString("NotesContext.DEBUGduplicatetoplevelsignersshou"));
                }
                // Refreshes the cached rights each time a new signer is recorded, so the stored
                // restriction reflects every downgrade so far.
                a.put(NotesContext.s_keyBase + NotesContext.s_keyRights, new NotesRightsContext(this.toplevelXPage, this.toplevelXPageSigner, this.isRestricted, this.fsLastModified));
            }
        } else if (this.currentSession == null) {
            mod.addUncheckedSigner(signer);
        }
    }

    /**
     * Tests a non-XSP resource's signer with a throwaway session: creating it and downgrading
     * restrictions succeeds only if the signer has rights, which records the signer and returns
     * true. Error 4488 returns false; any other native error throws SecurityException.
     */
    private boolean serverProcessSignedNonXSPResource(final String resourcePath, final RuntimeFileSystem.NSFResource servlet) {
        this.verifySignature(servlet);
        final String signer = ((RuntimeFileSystem.NSFFile) servlet).getUpdatedBy();
        if (this.checkedSigners.contains(signer)) {
            return true;
        }
        // The caller's signer session and name list are set aside so the temporary ones can use
        // the same fields.
        final Session oldSignerSession = this.signerSession;
        final long oldSignerUserNameList = this.signerUserNameList;
        this.signerSession = null;
        this.signerUserNameList = 0L;
        boolean success = false;
        try {
            this.signerUserNameList = NotesUtil.createUserNameList(signer);
            this.signerSession = XSPNative.createXPageSessionExt(signer, this.signerUserNameList, false, false, false);
            XSPNative.downgradeXPageRestrictions(this.signerSession, signer, null, 0L);
            success = true;
            this.checkedSigners.add(signer);
            return true;
        } catch (NotesException ne) {
            if (4488 != ne.id) {
                throw new SecurityException(ne);
            }
        } catch (NException ne2) {
            throw new SecurityException(ne2);
        } finally {
            // Recycles the temporary session and name list held in the fields, then restores the
            // saved ones untouched.
            this.recycleSignerSession();
            this.signerSession = oldSignerSession;
            this.signerUserNameList = oldSignerUserNameList;
        }
        return success;
    }

    public void setLibrarySignerSessionRights(final String resourcePath) {
        // The path is recorded before lookup, so a missing or non-file resource is also never
        // retried.
        if (!this.checkedLibraries.contains(resourcePath)) {
            this.checkedLibraries.add(resourcePath);
            final NSFComponentModule mod = this.getRunningModule();
            final RuntimeFileSystem.NSFResource servlet = mod.getRuntimeFileSystem().getResource(resourcePath);
            if (servlet != null && servlet instanceof RuntimeFileSystem.NSFFile) {
                if (NotesContext.isClient) {
                    this.clientProcessSignedItem(servlet);
                } else {
                    this.serverProcessLibrarySignedResource(resourcePath, servlet);
                }
            }
        }
    }

    private void serverProcessLibrarySignedResource(final String resourcePath, final RuntimeFileSystem.NSFResource servlet) {
        this.verifySignature(servlet);
        final String signer = ((RuntimeFileSystem.NSFFile) servlet).getUpdatedBy();
        String libraryName = resourcePath;
        // Strips ".jss" by cutting at the last '.' (char 46) and then drops leading slashes, so
        // "/lib/util.jss" becomes "lib/util".
        if (libraryName.endsWith(".jss")) {
            libraryName = libraryName.substring(0, libraryName.lastIndexOf(46));
        }
        while (libraryName.startsWith("/")) {
            libraryName = libraryName.substring(1);
        }
        try {
            final boolean res = XSPNative.downgradeXPageRestrictions(this.currentSession, signer, libraryName, 0L);
            // Restriction only moves from false to true here; an unrestricted library signer never
            // lifts an existing restriction.
            if (!this.isRestricted) {
                this.isRestricted = res;
            }
        } catch (NotesException ne) {
            if (4488 == ne.id) {
                throw this.createDeniedServerAccessEx(ne);
            }
            throw new SecurityException(ne);
        }
    }

    /**
     * Client counterpart of the server signer check: a new first signer becomes top-level, has its
     * public access flag read from the pooled note and checked, and the note's ECL context is then
     * merged. For ".class" resources, once an ECL handle is set, Java loading must be allowed or
     * NoAccessSignal is thrown.
     */
    private void clientProcessSignedItem(final RuntimeFileSystem.NSFResource servlet) {
        final String signer = ((RuntimeFileSystem.NSFFile) servlet).getUpdatedBy();
        final int noteID = ((RuntimeFileSystem.NSFFile) servlet).getNoteID();
        NotesNote ibmdesn = null;
        int hndIbmdesn = 0;
        boolean signedByContext = false;
        try {
            if (!this.checkedSigners.contains(signer)) {
                this.checkedSigners.add(signer);
                if (this.toplevelXPageSigner == null) {
                    this.toplevelXPageSigner = signer;
                    if (!((RuntimeFileSystem.NSFFile) servlet).getPublicAccessSet()) {
                        // The pooled note is not recycled here; its handle is passed on so the ECL
                        // step reuses the open note.
                        ibmdesn = this.getPooledNote(noteID);
                        hndIbmdesn = ibmdesn.getHandle();
                        String pubAccess = null;
                        try {
                            pubAccess = ibmdesn.getItemValueAsString("$PublicAccess");
                        } catch (NotesAPIException ex2) {}
                        // Public when the item text starts with '1', as in "1"; empty, unreadable
                        // or other values leave it non-public.
                        if (!StringUtil.isEmpty(pubAccess) && '1' == pubAccess.charAt(0)) {
                            signedByContext = true;
                        }
                        ((RuntimeFileSystem.NSFFile) servlet).setPublicAccess(signedByContext);
                    }
                    this.checkAccess(((RuntimeFileSystem.NSFFile) servlet).getPublicAccess());
                }
                if (this.checkedSigners.size() > 1 && this.signerSession != null) {
                    this.recycleSignerSession();
                }
            }
            // hndIbmdesn stays 0 unless the note was opened above, in which case the pooled note
            // is fetched again by id.
            this.clientProcessSignedItem(hndIbmdesn, noteID);
            if (this.eclHandleSet && servlet.getPath().endsWith(".class")) {
                boolean checkRights = true;
                if (AdapterLogger.NOTESCONTEXT.isTraceDebugEnabled()) {
                    AdapterLogger.NOTESCONTEXT.traceDebug("SECCheckECLJavaLoadCapability for " + servlet.getPath(), new Object[0]);
                }
                try {
                    checkRights = Ces.SECCheckECLJavaLoadCapability(this.clientEclHandle);
                } catch (NException ne) {
                    // A native failure is treated as a refusal, the same as a false result.
                    checkRights = false;
                }
                if (!checkRights) {
                    throw new NoAccessSignal();
                }
            }
        } catch (NotesAPIException ne2) {}
    }

    private boolean clientProcessSignedNonXSPItem(final RuntimeFileSystem.NSFResource servlet) {
        // Non-XSP resources on the client always pass.
        return true;
    }

    /**
     * Merges a note's ECL context into the top-level one, once per note id per context. The first
     * context becomes clientEclHandle and fixes topLevelNoteID; later ones are appended, with the
     * third argument true for freshly created contexts and false for cached ones not yet linked to
     * this top level.
     */
    private void clientProcessSignedItem(final int hndIbmdesn, final int topLevelNoteID) {
        if (topLevelNoteID == 0) {
            return;
        }
        if (!this.checkNoteIds.contains(topLevelNoteID)) {
            this.checkNoteIds.add(topLevelNoteID);
            long currentEclHandle = 0L;
            try {
                boolean eclFound = false;
                final NSFComponentModule mod = this.getRunningModule();
                // Lookup, creation and linking happen under the module's cache lock, so concurrent
                // requests share one handle per note id.
                synchronized (mod.getEclHandleCache()) {
                    currentEclHandle = mod.getEclHandle(topLevelNoteID);
                    if (0L == currentEclHandle) {
                        if (hndIbmdesn != 0) {
                            currentEclHandle = Ces.CESCreateCTXFromNote(hndIbmdesn);
                        } else {
                            currentEclHandle = Ces.CESCreateCTXFromNote(this.getPooledNote(topLevelNoteID).getHandle());
                        }
                        mod.putEclHandle(topLevelNoteID, currentEclHandle);
                    } else {
                        eclFound = true;
                    }
                    if (0L == this.clientEclHandle) {
                        this.topLevelNoteID = topLevelNoteID;
                        this.clientEclHandle = currentEclHandle;
                        if (!eclFound) {
                            mod.putTopLevelEclHandle(currentEclHandle);
                        }
                    } else if (!eclFound) {
                        Ces.CESAppendCtx(this.clientEclHandle, currentEclHandle, true);
                        mod.addHandleToTopLevel(this.clientEclHandle, currentEclHandle);
                    } else if (!mod.topLevelContainsHandle(this.clientEclHandle, currentEclHandle)) {
                        Ces.CESAppendCtx(this.clientEclHandle, currentEclHandle, false);
                        mod.addHandleToTopLevel(this.clientEclHandle, currentEclHandle);
                    }
                }
                // The handle reaches the session only once, and only when a session exists.
                if (this.currentSession != null) {
                    if (!this.eclHandleSet) {
                        this.eclHandleSet = true;
                        XSPNative.setEclHandle(this.currentSession, this.clientEclHandle);
                    }
                    if (this.currentViewRoot != null) {
                        final Map a = TypedUtil.getAttributes(this.currentViewRoot);
                        // Stores ECL rights in the view root once, keeping the first top-level
                        // note id.
                        if (!a.containsKey(NotesContext.s_keyBase + NotesContext.s_keyEclRights)) {
                            a.put(NotesContext.s_keyBase + NotesContext.s_keyEclRights, new EclRightsContext(this.topLevelNoteID, this.fsLastModified));
                        }
                    }
                }
            } catch (NotesAPIException ne) {
                // Native errors surface as SecurityException.
                throw new SecurityException(ne);
            } catch (NException ne2) {
                throw new SecurityException(ne2);
            }
        }
    }

    /**
     * Only the server calls the native downgrade; on the client res stays false. Once isRestricted
     * is true it stays true, and error 4488 becomes the design-element permission-denied
     * SecurityException.
     */
    private void downgradeXpageRestrictions(final String signer) {
        if (this.currentSession != null) {
            try {
                boolean res = false;
                if (!NotesContext.isClient) {
                    res = XSPNative.downgradeXPageRestrictions(this.currentSession, signer, null, 0L);
                }
                if (!this.isRestricted && res) {
                    this.isRestricted = res;
                }
            } catch (NotesException ne) {
                if (4488 == ne.id) {
                    throw this.createDeniedServerAccessEx(ne);
                }
                throw new SecurityException(ne);
            }
        }
    }

    /**
     * Sets restrictions with no signer, so unlike the downgrade paths this can also clear a
     * restriction.
     */
    public void setRestricted(final boolean restricted) throws NotesException {
        XSPNative.setXPageRestrictions(this.currentSession, null, restricted);
        this.isRestricted = restricted;
    }

    public boolean isRestrictedSigner(final String resourcePath) {
        // Defaults to true when the resource is missing or is not an NSFFile.
        boolean isRestrictedSigner = true;
        final NSFComponentModule mod = this.getRunningModule();
        final RuntimeFileSystem.NSFResource resource = mod.getRuntimeFileSystem().getResource(resourcePath);
        if (resource != null && resource instanceof RuntimeFileSystem.NSFFile) {
            final String signer = ((RuntimeFileSystem.NSFFile) resource).getUpdatedBy();
            try {
                isRestrictedSigner = XSPNative.isRestrictedSigner(this.currentSession, signer);
            } catch (NotesException e) {
                if (4488 == e.id) {
                    throw this.createDeniedServerAccessEx(e);
                }
                throw new SecurityException(e);
            }
        }
        return isRestrictedSigner;
    }

    public boolean isDocEditable(final Object doc) throws NotesException {
        // The argument must be a Document or a ClassCastException is thrown.
        return XSPNative.isDocEditable((Document) doc);
    }

    /**
     * Maps a Java permission onto native ECL checks: a check that throws NException means refusal
     * and returns false, while a handled permission whose checks all pass returns true. With no
     * client ECL handle, or for any unhandled permission, it returns false.
     */
    public boolean checkEcl(final Permission perm) {
        final long clientEclHandle = this.clientEclHandle;
        if (0L == clientEclHandle) {
            if (AdapterLogger.NOTESCONTEXT.isTraceDebugEnabled()) {
                AdapterLogger.NOTESCONTEXT.traceDebug("NotesContext checkEcl: 0 == clientEclHandle", new Object[0]);
            }
            return false;
        }
        try {
            if (perm instanceof FilePermission) {
                final String actions = perm.getActions();
                // Each action is checked separately, so "read,write" makes two calls with the same
                // flag value 8 and both must pass.
                if (actions.indexOf("execute") != -1) {
                    Ces.ExecutionCapabilityExt2(clientEclHandle, (short) 1024, (short) 0, (short) 0, perm.getName() + " " + perm.getActions(), (short) 0);
                }
                if (actions.indexOf("read") != -1) {
                    Ces.ExecutionCapabilityExt2(clientEclHandle, (short) 8, (short) 0, (short) 0, perm.getName() + " " + perm.getActions(), (short) 0);
                }
                if (actions.indexOf("write") != -1) {
                    Ces.ExecutionCapabilityExt2(clientEclHandle, (short) 8, (short) 0, (short) 0, perm.getName() + " " + perm.getActions(), (short) 0);
                }
                if (actions.indexOf("delete") != -1) {
                    Ces.ExecutionCapabilityExt2(clientEclHandle, (short) 8, (short) 0, (short) 0, perm.getName() + " " + perm.getActions(), (short) 0);
                }
                return true;
            }
            // Socket, net and SSL permissions and RuntimePermission names starting "setFactory"
            // share the same check.
            if (perm instanceof SocketPermission || perm instanceof NetPermission || perm instanceof SSLPermission || (perm instanceof RuntimePermission && perm.getName().startsWith("setFactory"))) {
                Ces.ExecutionCapabilityExt2(clientEclHandle, (short) 0, (short) 1, (short) 0, perm.getName() + " " + perm.getActions(), (short) 0);
                return true;
            }
            if (perm instanceof PropertyPermission) {
                Ces.ExecutionCapabilityExt2(clientEclHandle, (short) 128, (short) 0, (short) 0, perm.getName() + " " + perm.getActions(), (short) 0);
                return true;
            }
            if (perm instanceof RuntimePermission && perm.getName().startsWith("accessClassInPackage")) {
                final String name = perm.getName();
                // Takes the text after the first '.', so "accessClassInPackage.sun.util" yields
                // "sun.util", which is allowed with no native check; every other package is
                // refused.
                final String packageName = name.substring(name.indexOf(".") + 1);
                if (packageName.equals("sun.beans.infos") || packageName.equals("sun.util")) {
                    return true;
                }
                if (AdapterLogger.NOTESCONTEXT.isTraceDebugEnabled()) {
                    AdapterLogger.NOTESCONTEXT.traceDebug("NotesContext checkEcl: No permission for " + perm.toString(), new Object[0]);
                }
                return false;
            }
            // Class-loader and loadLibrary runtime permissions share one native check.
            if (perm instanceof RuntimePermission && (perm.getName().startsWith("getClassLoader") || perm.getName().startsWith("createClassLoader") || perm.getName().startsWith("loadLibrary."))) {
                Ces.ExecutionCapabilityExt2(clientEclHandle, (short) 512, (short) 0, (short) 0, perm.getName() + " " + perm.getActions(), (short) 0);
                return true;
            }
            if (AdapterLogger.NOTESCONTEXT.isTraceDebugEnabled()) {
                AdapterLogger.NOTESCONTEXT.traceDebug("NotesContext checkEcl: No permission for " + perm.toString(), new Object[0]);
            }
            return false;
        } catch (NException ne) {
            return false;
        }
    }

    public Session getSessionAsSigner() throws SecurityException {
        return this.getSessionAsSigner(false);
    }

    public Session getSessionAsSignerFullAdmin() throws SecurityException {
        return this.getSessionAsSigner(true);
    }

    /**
     * Returns the current session on the client. On the server it reuses a cached signer session,
     * returns null unless exactly one signer is recorded, and otherwise creates one with the api's
     * flags (both false with no api), binds it to the same database as the user session, and marks
     * it no-recycle.
     */
    public Session getSessionAsSigner(final boolean fullAdminAccess) throws SecurityException {
        if (NotesContext.isClient) {
            return this.currentSession;
        }
        if (this.signerSession != null) {
            return this.signerSession;
        }
        if (this.toplevelXPageSigner == null || 1 != this.checkedSigners.size()) {
            return null;
        }
        // The name list is created once and reused until recycleSignerSession frees it.
        if (0L == this.signerUserNameList) {
            try {
                this.signerUserNameList = NotesUtil.createUserNameList(this.toplevelXPageSigner);
            } catch (NException e) {
                throw new SecurityException(e);
            }
        }
        boolean enforceAccess = false;
        boolean previewServer = false;
        if (this.api != null) {
            enforceAccess = this.api.getEnforceAccess();
            previewServer = this.api.getPreviewServer();
        }
        if (0L != this.signerUserNameList) {
            try {
                this.signerSession = XSPNative.createXPageSessionExt(this.toplevelXPageSigner, this.signerUserNameList, enforceAccess, previewServer, fullAdminAccess);
            } catch (NotesException ne) {
                throw new SecurityException(ne);
            }
        }
        Database currentDb = null;
        try {
            // Opens the current database by the user session's server name and file path, so
            // currentSession must exist; failures here are only logged and the session is still
            // returned.
            currentDb = this.signerSession.getDatabase(this.currentSession.getServerName(), this.currentSession.getCurrentDatabase().getFilePath());
            if (currentDb != null) {
                final long handle = XSPNative.getDBHandle(currentDb);
                XSPNative.setContextDatabase(this.signerSession, handle);
            }
        } catch (NotesException ne2) {
            if (AdapterLogger.NOTESCONTEXT.isTraceDebugEnabled()) {
                AdapterLogger.NOTESCONTEXT.traceDebug("Interal APIs failed to set signerSession context Database to use current Database " + String.valueOf(currentDb), new Object[0]);
            }
        }
        BackendBridge.setNoRecycle(this.signerSession, this.signerSession, true);
        return this.signerSession;
    }

    private void recycleSignerSession() {
        // Clears the no-recycle mark before recycling; fields are reset to null and 0 so repeat
        // calls do nothing.
        if (this.signerSession != null) {
            try {
                BackendBridge.setNoRecycle(this.signerSession, this.signerSession, false);
                this.signerSession.recycle();
            } catch (NotesException ne) {
                if (AdapterLogger.NOTESCONTEXT.isTraceDebugEnabled()) {
                    AdapterLogger.NOTESCONTEXT.traceDebugp(this, "recycleSignerSession", ne, "", new Object[0]);
                }
            }
            this.signerSession = null;
        }
        if (0L != this.signerUserNameList) {
            try {
                Os.OSMemFree(this.signerUserNameList);
            } catch (NException ex) {}
            this.signerUserNameList = 0L;
        }
    }

    /**
     * Server only: with a session, verifies any queued signatures and then this note's, each once
     * per module through the module's verified set; without a session, the note is queued to be
     * verified later. A bad signature throws SecurityException.
     */
    private void verifySignature(final RuntimeFileSystem.NSFResource servlet) {
        if (NotesContext.isClient) {
            return;
        }
        final RuntimeFileSystem.NSFFile file = (RuntimeFileSystem.NSFFile) servlet;
        final String signer = file.getUpdatedBy();
        final int noteID = file.getNoteID();
        final NSFComponentModule mod = this.getRunningModule();
        if (this.currentSession != null && !mod.getVerifiedNoteSignature(noteID)) {
            final ArrayList<SignatureInfo> pendingSignatures = mod.getUnVerifiedSignatures();
            if (pendingSignatures.size() > 0) {
                for (final SignatureInfo pendinginfo : pendingSignatures) {
                    if (!mod.getVerifiedNoteSignature(pendinginfo.noteID)) {
                        this.verifySignature(pendinginfo.noteID, pendinginfo.filePath, pendinginfo.signerName);
                        mod.addVerifiedNoteSignature(pendinginfo.noteID);
                    }
                }
            }
            this.verifySignature(noteID, file.getPath(), signer);
            mod.addVerifiedNoteSignature(noteID);
        } else if (this.currentSession == null) {
            final SignatureInfo pendinginfo2 = new SignatureInfo();
            pendinginfo2.noteID = noteID;
            pendinginfo2.signerName = signer;
            pendinginfo2.filePath = file.getPath();
            mod.addUnVerifiedSignature(pendinginfo2);
        }
    }

    private void verifySignature(final int noteID, final String filePath, final String signer) throws SecurityException {
        if (NotesContext.isClient) {
            return;
        }
        try {
            // The signature is checked on the pooled note, so the note stays open for later use in
            // this context.
            final NotesNote ibmdesn = this.getPooledNote(noteID);
            NsfNote.NSFNoteCheckSignature(ibmdesn.getHandle(), signer);
        } catch (NotesAPIException e) {
            this.verifySigError(filePath, e);
        } catch (NException e2) {
            this.verifySigError(filePath, e2);
        }
    }

    private void verifySigError(final String filePath, final Exception e) {
        // Wraps any failure with a message naming the resource path.
        throw new SecurityException(StringUtil.format(ResourceHandler.getString("NotesContext.Errorverifyingsignatureforreso.1"), new Object[]{filePath}), e);
    }

    /**
     * Signature details queued on the module until a session exists to verify them.
     */
    private static final class SignatureInfo {
        int noteID;
        String signerName;
        String filePath;
    }

    /**
     * Saved with view-root attributes; writeExternal writes an int then a long, and readExternal
     * must read them in that order.
     */
    @SuppressWarnings("serial")
    private static final class EclRightsContext implements Externalizable {
        int topLevelEclNoteid;
        long fileSystemLastModified;

        public void writeExternal(final ObjectOutput out) throws IOException {
            out.writeInt(this.topLevelEclNoteid);
            out.writeLong(this.fileSystemLastModified);
        }

        public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException {
            this.topLevelEclNoteid = in.readInt();
            this.fileSystemLastModified = in.readLong();
        }

        /**
         * Public no-argument constructor required for Externalizable deserialization.
         */
        public EclRightsContext() {
        }

        private EclRightsContext(final int topLevelNoteid, final long fsLastModified) {
            this.topLevelEclNoteid = topLevelNoteid;
            this.fileSystemLastModified = fsLastModified;
        }

        private int getTopLevelNoteid() {
            return this.topLevelEclNoteid;
        }

        private long getFileSystemLastModified() {
            return this.fileSystemLastModified;
        }
    }

    /**
     * Saved with view-root attributes; fields are written as name, signer, restriction flag, then
     * timestamp, and must be read back in that order.
     */
    @SuppressWarnings("serial")
    private static final class NotesRightsContext implements Externalizable {
        String toplevelXPageName;
        String toplevelXPageSigner;
        boolean isRestricted;
        long fileSystemLastModified;

        public void writeExternal(final ObjectOutput out) throws IOException {
            out.writeObject(this.toplevelXPageName);
            out.writeObject(this.toplevelXPageSigner);
            out.writeBoolean(this.isRestricted);
            out.writeLong(this.fileSystemLastModified);
        }

        public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException {
            this.toplevelXPageName = (String) in.readObject();
            this.toplevelXPageSigner = (String) in.readObject();
            this.isRestricted = in.readBoolean();
            this.fileSystemLastModified = in.readLong();
        }

        public NotesRightsContext() {
        }

        private NotesRightsContext(final String pageName, final String pageSigner, final boolean restricted, final long fsLastModified) {
            this.toplevelXPageName = pageName;
            this.toplevelXPageSigner = pageSigner;
            this.isRestricted = restricted;
            this.fileSystemLastModified = fsLastModified;
        }

        private String getToplevelXPageName() {
            return this.toplevelXPageName;
        }

        private String getToplevelXPageSigner() {
            return this.toplevelXPageSigner;
        }

        private boolean isRestricted() {
            return this.isRestricted;
        }

        private long getFileSystemLastModified() {
            return this.fileSystemLastModified;
        }
    }

    /**
     * Cached access verdict: 0 denies, 1 allows only pages flagged for public access, 2 allows
     * all; userName ties it to the user who earned it.
     */
    private static class AccessPrivileges {
        String userName;
        Integer useAccessPrivileges;
    }

    /**
     * Records the page's public flag, reuses the verdict cached in the HTTP session when it
     * belongs to the same user, and otherwise derives one from the database ACL. With no session
     * or database it logs and returns without denying.
     */
    private void checkAccess(final boolean publicAccess) {
        this.publicAccess = publicAccess;
        AccessPrivileges ac = null;
        if (this.httpRequest != null) {
            ac = (AccessPrivileges) this.httpRequest.getSession(true).getAttribute(PUBLIC_USER_ACCESS_KEY);
            // A null current or stored name discards the cache, as does a different name, for
            // example stored "A" while the principal is now "B".
            if (ac != null && (this.principal.getName() == null || ac.userName == null || this.principal.getName().compareTo(ac.userName) != 0)) {
                ac = null;
            }
        } else {
            // Called outside of a request/response pair
            Platform.getInstance().log("Internal warning: Check access being called outside of a request");
        }
        if (ac == null) {
            if (this.currentSession == null || this.currentDatabase == null) {
                Platform.getInstance().log("Internal warning: Check access being called without a valid session/database");
                return;
            } else {
                try {
                    ac = new AccessPrivileges();
                    // A local client database with non-uniform ACL access gets full access without
                    // querying the ACL.
                    if (NotesContext.isClient && StringUtil.isEmpty(this.currentDatabase.getServer())) {
                        if (!this.currentDatabase.getACL().isUniformAccess()) {
                            ac.useAccessPrivileges = 2;
                        }
                    }
                    if (ac.useAccessPrivileges == null) {
                        final String userName = this.currentSession.getEffectiveUserName();
                        this.dbACLS = this.currentDatabase.queryAccess(userName);
                        this.dbAccessPrivileges = this.currentDatabase.queryAccessPrivileges(userName);
                        // Access level 0 gives 1 when privilege bit 0x40 is set and 0 otherwise;
                        // any non-zero level gives 2, so level 0 with privileges 0x40 lets only
                        // public pages through.
                        if (this.dbACLS == 0) {
                            if ((this.dbAccessPrivileges & 0x40) != 0) {
                                ac.useAccessPrivileges = 1;
                            } else {
                                ac.useAccessPrivileges = 0;
                            }
                        } else {
                            ac.useAccessPrivileges = 2;
                        }
                    }
                    // The verdict is cached only when a request, and so an HTTP session, exists.
                    if (this.httpRequest != null) {
                        ac.userName = this.principal.getName();
                        this.httpRequest.getSession(true).setAttribute(PUBLIC_USER_ACCESS_KEY, ac);
                    }
                } catch (NotesException e) {
                    throw new SecurityException(e);
                }
            }
        }
        // 0: no access; 1: access only to design elements flagged for public access
        if (ac.useAccessPrivileges.intValue() == 0 || (ac.useAccessPrivileges.intValue() == 1 && !this.publicAccess)) {
            // A denial throws SecurityException on the client and NoAccessSignal on the server.
            if (NotesContext.isClient) {
                throw new SecurityException(StringUtil.format(this.getNoAccessStringErr(), new Object[0]));
            }
            throw new NoAccessSignal(StringUtil.format(this.getNoAccessStringErr(), new Object[0]));
        }
    }

    private String getNoAccessStringErr() {
        return ResourceHandler.getString("NotesContext.Userdoesnothavesufficientrightsto");
    }

    /**
     * Reflects the public flag passed to the last checkAccess call.
     */
    public boolean getPublicAccess() {
        return this.publicAccess;
    }

    /**
     * Both values are 0 until checkAccess queries the database in this context.
     */
    public int getDBACLS() {
        return this.dbACLS;
    }

    public int getDBAccessPrivileges() {
        return this.dbAccessPrivileges;
    }

    /**
     * Reads $PublicAccess from a note opened separately from the pool with flag 1 and recycles it
     * in finally; the result is cached on the file so later checks skip the read.
     */
    private void getPublicAccessSetting(final RuntimeFileSystem.NSFFile file) {
        NotesNote ibmdesn = null;
        boolean signedByContext = false;
        try {
            ibmdesn = this.getNotesDatabase().openNote(file.getNoteID(), 1);
            String pubAccess = null;
            try {
                pubAccess = ibmdesn.getItemValueAsString("$PublicAccess");
            } catch (NotesAPIException ex) {}
            if (!StringUtil.isEmpty(pubAccess) && '1' == pubAccess.charAt(0)) {
                signedByContext = true;
            }
            file.setPublicAccess(signedByContext);
        } catch (NotesAPIException ne2) {
            throw new SecurityException(ne2);
        } finally {
            try {
                if (ibmdesn != null) {
                    ibmdesn.recycle();
                }
            } catch (NotesAPIException ex2) {}
        }
    }

    /**
     * Server cloners use the principal name, or "anonymous" without one, and pass null for full
     * admin access so the plain createXPageSession call is used.
     */
    SessionCloner getSessionCloner() {
        if (NotesContext.isClient) {
            return new ClientSessionCloner(this);
        }
        final String name = (this.principal != null) ? this.principal.getName() : "anonymous";
        return new ServerSessionCloner(this, name, null);
    }

    SessionCloner getDesignerSessionCloner(final boolean adminAccess) {
        if (NotesContext.isClient) {
            return new ClientSessionCloner(this);
        }
        // Same single-signer rule as getSessionAsSigner: null unless exactly one signer has been
        // recorded.
        if (this.toplevelXPageSigner == null || 1 != this.checkedSigners.size()) {
            return null;
        }
        return new ServerSessionCloner(this, this.toplevelXPageSigner, adminAccess);
    }

    static class ServerSessionCloner extends SessionCloner {
        private String name;
        private boolean enforceAccess;
        private boolean previewServer;
        private Boolean fullAdminAccess;
        private boolean restricted;
        private long hList;

        /**
         * Copies the flags at construction. Without an api the flags are fixed and fullAdminAccess
         * becomes false, not null, so the Ext session call is used even when the caller passed
         * null.
         */
        protected ServerSessionCloner(final NotesContext ctx, final String name, final Boolean fullAdminAccess) {
            this.name = name;
            if (ctx.api == null) {
                this.enforceAccess = false;
                this.previewServer = true;
                this.fullAdminAccess = false;
                this.restricted = false;
            } else {
                this.enforceAccess = ctx.api.getEnforceAccess();
                this.previewServer = ctx.api.getPreviewServer();
                this.fullAdminAccess = fullAdminAccess;
                this.restricted = ctx.isRestricted();
            }
        }

        public boolean isRestricted() {
            return this.restricted;
        }

        @Override
        protected Session createSession() throws NotesException {
            try {
                this.hList = NotesUtil.createUserNameList(this.name);
            } catch (NException e) {
                throw new SecurityException(e);
            }
            if (this.fullAdminAccess == null) {
                return XSPNative.createXPageSession(this.name, this.hList, this.enforceAccess, this.previewServer);
            }
            return XSPNative.createXPageSessionExt(this.name, this.hList, this.enforceAccess, this.previewServer, (boolean) this.fullAdminAccess);
        }

        @Override
        public void recycle() throws NotesException {
            if (this.hList != 0L) {
                try {
                    Os.OSMemFree(this.hList);
                } catch (NException e) {}
                this.hList = 0L;
            }
            super.recycle();
        }
    }

    /**
     * Ignores the context and opens a default client session each time.
     */
    static class ClientSessionCloner extends SessionCloner {
        protected ClientSessionCloner(final NotesContext ctx) {
        }

        @Override
        protected Session createSession() throws NotesException {
            return NotesFactory.createSession();
        }
    }

    /**
     * Header name and scheme prefix used by getRequestValue; the prefix includes the trailing
     * space.
     */
    private String getHeaderKey() {
        return "authorization";
    }

    private String getPrefix() {
        return "Basic ";
    }

    /**
     * Same check as isDocEditable, but typed to Document and returning a boxed Boolean.
     */
    public Boolean isDocumentEditable(Document doc) throws NotesException {
        return XSPNative.isDocEditable(doc);
    }
}
