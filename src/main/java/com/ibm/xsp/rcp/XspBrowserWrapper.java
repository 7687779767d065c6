package com.ibm.xsp.rcp;

import com.ibm.commons.Platform;
import com.ibm.commons.extension.ExtensionManager;
import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.napi.NotesAPIException;
import com.ibm.domino.xsp.module.nsf.NSFService;
import com.ibm.rcp.ca.utils.componentconfig.ISaveablePropertyManager;
import com.ibm.rcp.dombrowser.browser.AlertEvent;
import com.ibm.rcp.dombrowser.browser.AlertListener;
import com.ibm.rcp.dombrowser.browser.CloseWindowListener;
import com.ibm.rcp.dombrowser.browser.ConfirmEvent;
import com.ibm.rcp.dombrowser.browser.ConfirmListener;
import com.ibm.rcp.dombrowser.browser.DocumentCompleteEvent;
import com.ibm.rcp.dombrowser.browser.DocumentCompleteListener;
import com.ibm.rcp.dombrowser.browser.LocationEvent;
import com.ibm.rcp.dombrowser.browser.LocationListener;
import com.ibm.rcp.dombrowser.browser.OpenWindowListener;
import com.ibm.rcp.dombrowser.browser.ProgressEvent;
import com.ibm.rcp.dombrowser.browser.ProgressListener;
import com.ibm.rcp.dombrowser.browser.PromptEvent;
import com.ibm.rcp.dombrowser.browser.PromptListener;
import com.ibm.rcp.dombrowser.browser.WindowEvent;
import com.ibm.rcp.dombrowser.dom.JDOMException;
import com.ibm.rcp.managedsettings.ManagedSettingsScope;
import com.ibm.rcp.managedsettings.preferences.ManagedSettingsPreferences;
import com.ibm.rcp.topology.ComponentData;
import com.ibm.workplace.notes.ipc.xml.util.XMLElement;
import com.ibm.workplace.notes.ipc.xml.util.XMLText;
import com.ibm.xsp.mum.Widget;
import com.ibm.xsp.mum.WidgetParameter;
import com.ibm.xsp.rcp.actions.XspSaveAction;
import com.ibm.xsp.rcp.moz.XspXulRunnerBrowser;
import com.ibm.xsp.rcp.util.CompAppUtil;
import com.ibm.xsp.rcp.util.DialogUtils;
import com.ibm.xsp.rcp.util.RcpUtil;
import com.ibm.xsp.rcp.util.URLParameter;
import com.ibm.xsp.rcp.xphandler.OpenXPHandler;
import com.ibm.xsp.util.JavaScriptUtil;

import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.codec.digest.DigestUtils;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IExecutionListener;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.commands.ActionHandler;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.operation.ModalContext;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.html.HTMLDocument;

@SuppressWarnings("restriction")
public class XspBrowserWrapper implements DocumentCompleteListener, JSBridgeHandler,
OpenWindowListener, CloseWindowListener, AlertListener, ConfirmListener, PromptListener {

    //Platform property name to disable XPages on Client
    public final static String DISABLE_XPAGES_ON_CLIENT = "disableXPagesClient"; //$NON-NLS-1$

    /**
     * Key in the desktop settings node; isJavaDisabled treats the value 1 as Java being turned
     * off, and that also turns XPages off.
     */
    public final static String GLOBAL_DISABLE_JAVA_LOAD = "DISABLE_JAVA_LOAD"; //$NON-NLS-1$
    private final static String ENABLE_EXTENDED_RENDERERS = "enableExtendedRenderers"; //$NON-NLS-1$

    /**
     * Workbench command IDs: the save handler is activated for the first, and the close command is
     * watched in updateSaveAction and re-run from promptToSaveOnClose.
     */
    private final static String SAVE_COMMAND_ID = "com.ibm.workplace.notes.commands.save"; //$NON-NLS-1$
    private final static String CLOSE_COMMAND_ID = "com.ibm.rcp.ui.filemenu.close"; //$NON-NLS-1$

    /**
     * Shared by all instances; initSessionIDs draws from it only while holding the class lock.
     */
    private static SecureRandom _randGenerator = new SecureRandom();

    private XspViewPart _viewPart;
    private Widget _component;
    private String _homeURL;
    private XspXulRunnerBrowser _xspBrowser;

    private String _nsfName;
    private String _dbTitle;

    /**
     * Set when createBrowser receives component data; titles and error dialogs then use _nsfName
     * instead of _dbTitle, and changeViewTitle leaves the switcher text alone.
     */
    private boolean _isCompAppComponent = false;
    /**
     * Filled by CompAppUtil.loadAndRegisterComponent while the home URL is built, logged as
     * warnings when runInNativeMode has no home URL, and cleared after each accepted
     * document-complete event.
     */
    private Vector<String> _errMsg = new Vector<String>();
    private String _sessionId; // The sessionId string associated with this XPages browser
    private String _conversationId; // The conversationId string associated with this Xpages browser

    /**
     * Shared by all wrappers and attached to each loaded document only when session IDs are not
     * sent as headers.
     */
    private static UrlClickHandler _urlClickHandler = new UrlClickHandler();
    /**
     * Actions that arrived while no page was loaded; changed() removes and sends the head of the
     * queue, so queued actions go out one per document-complete event, in arrival order.
     */
    private ArrayList<ComponentAction> _actionQueue = new ArrayList<ComponentAction>();
    /**
     * _xpageLoaded is cleared before every scheduled setUrl and set by changed(); the busyWait
     * loop and the queueing in executeAction both depend on it.
     */
    private boolean _xpageLoaded, imageLoaded;
    /**
     * True only while busyWait is pumping events; handleAlertDialog uses it to tell a failed
     * server load from an ordinary page alert, and executeAction leaves _xpageLoaded untouched
     * while it holds.
     */
    private boolean _insideModalContext;

    /**
     * _loadingOnServer is raised just before runOnServer and dropped when the first busyWait
     * returns; _runningOnServer stays true until handleAlertDialog falls back to native mode.
     */
    private boolean _runningOnServer = false, _loadingOnServer = false; // Identify the server mode
    /**
     * Set by runOnServer to the sanitized remote URL; home() reloads it while running on server.
     */
    private String _serverURL; // Normalized server URL

    /**
     * An action name and value held in _actionQueue until a page is ready for executeAction.
     */
    private class ComponentAction {
        String name;
        Object value;
        ComponentAction(String name, Object value) {
            this.name = name;
            this.value = value;
        }
    }

    /**
     * Keys read from the parameter map that the JSBridge passes to handleJSbridgeRequest; both
     * "url" constants name the same key.
     */
    private static final String XSP_JS_PARAM_DLG_TEXT = "text"; //$NON-NLS-1$
    private static final String XSP_JS_PARAM_URL = "url"; //$NON-NLS-1$
    private static final String XSP_JS_PARAM_PROP_NAME = "name"; //$NON-NLS-1$
    private static final String XSP_JS_PARAM_PROP_TYPE = "type"; //$NON-NLS-1$
    private static final String XSP_JS_PARAM_PROP_VALUE = "value"; //$NON-NLS-1$
    private static final String XSP_JS_PARAM_PROP_MSG  = "msg"; //$NON-NLS-1$
    private static final String XSP_JS_PARAM_PROP_URL  = "url"; //$NON-NLS-1$
    private static final String XSP_JS_PARAM_PROP_LINE = "line"; //$NON-NLS-1$
    private static final String XSP_JS_PARAM_PROP_FLAG = "flag"; //$NON-NLS-1$
    private static final String XSP_JS_PARAM_PROP_FORMID = "formId"; //$NON-NLS-1$
    private static final String XSP_JS_PARAM_PROP_MESSAGE = "message"; //$NON-NLS-1$
    private static final String XSP_JS_PARAM_PROP_ELEMENTID = "id"; //$NON-NLS-1$
    private static final String XSP_JS_PARAM_PROP_HANDLE = "handle"; //$NON-NLS-1$
    private static final String XSP_JS_PARAM_PROP_COMMANDID  = "commandId"; //$NON-NLS-1$
    private static final String XSP_JS_PARAM_PROP_COMMANDPARAMS  = "parameters"; //$NON-NLS-1$

    /**
     * Message names are compared case-insensitively in handleJSbridgeRequest; XSP._refresh is
     * accepted and ignored, and any other name that reaches the end of the else-if chain is logged
     * as unknown.
     */
    private static final String XSP_JS_MSG_ALERT = "XSP.alert"; //$NON-NLS-1$
    private static final String XSP_JS_MSG_ERROR = "XSP.error"; //$NON-NLS-1$
    private static final String XSP_JS_MSG_CONFIRM = "XSP.confirm"; //$NON-NLS-1$
    private static final String XSP_JS_MSG_PROMPT = "XSP.prompt"; //$NON-NLS-1$
    private static final String XSP_JS_MSG_PUBLISHEVENT = "XSP.publishEvent"; //$NON-NLS-1$
    private static final String XSP_JS_MSG_ERRORHANDLER = "XSP.errorHandler"; //$NON-NLS-1$
    private static final String XSP_JS_MSG_SET_DIRTY  = "XSP._setDirty"; //$NON-NLS-1$
    private static final String XSP_JS_MSG_IS_DIRTY = "XSP._isDirty"; //$NON-NLS-1$
    private static final String XSP_JS_MSG_ALLOWSUBMIT = "XSP._setAllowDirtySubmit"; //$NON-NLS-1$
    private static final String XSP_JS_MSG_DIRTY_MESSAGE  = "XSP._setDirtyMessage"; //$NON-NLS-1$
    private static final String XSP_JS_MSG_EMBED_CONTROL  = "XSP._embedControl"; //$NON-NLS-1$
    private static final String XSP_JS_MSG_REFRESH  = "XSP._refresh"; //$NON-NLS-1$
    private static final String XSP_JS_MSG_VIEW_COLLAPSE_All = "XSP.viewCollapseAll"; //$NON-NLS-1$
    private static final String XSP_JS_MSG_VIEW_EXPAND_ALL = "XSP.viewExpandAll"; //$NON-NLS-1$
    private static final String XSP_JS_MSG_EXECUTE_COMMAND = "XSP.executeCommand"; //$NON-NLS-1$
    private static final String XSP_JS_MSG_CLOSE_WINDOW_COMMAND = "XSP.closeActiveWindow"; //$NON-NLS-1$

    /**
     * Save state driven by doSaveForm: in progress once the save script runs, completed when the
     * progress listener fires, and error on a failed execute or an XSP.errorHandler message during
     * the save.
     */
    private static final int SAVE_COMPLETED = 0;
    private static final int SAVE_ERRORHAPPEND = 1;
    private static final int SAVE_INPROGRESS = 2;
    private int _saveStatus = SAVE_COMPLETED;

    /**
     * Form ID from the last XSP._setDirty message; the save and validate scripts splice it into
     * their arguments, so it must be set before a save runs.
     */
    private String _dirtyFormId = null;
    /**
     * Created on the first updateSaveAction call; its action's enabled state is the dirty flag
     * that isDirty and setDirty read and write.
     */
    private ActionHandler _saveHandler = null;
    /**
     * doSaveForm clears it before saving; the page must set it back through
     * XSP._setAllowDirtySubmit for doSave to treat the save as allowed.
     */
    private boolean _allowDirtySubmit = true;
    /**
     * Flipped by the execution listener each time the close command starts; promptToSaveOnClose
     * defers the close while it is true.
     */
    private boolean _needDeferClose = false;
    /**
     * Built with this wrapper as its handler, so page messages come back to handleJSbridgeRequest;
     * changed() re-initializes it with each loaded document.
     */
    private JSBridge _bridge = new JSBridge(this);

    /**
     * Read once when the class loads; when false, session and conversation IDs travel inside URLs,
     * and links in each page go through _urlClickHandler.
     */
    public static boolean _enableHeaderSessionId = !Platform.getInstance().isFeatureEnabled("disableHeaderSessionID");

    /**
     * The ID is "CID" followed by the current time in milliseconds, so two calls within the same
     * millisecond return equal IDs.
     */
    public static String allocateConversationId() {
        return "CID" + String.valueOf(new Date().getTime());
    }

    /**
     * Fields are set in this order because createBrowser reads _nsfName, _dbTitle and _sessionId;
     * a URL without a database name leaves _sessionId null.
     */
    public XspBrowserWrapper(XspViewPart parent, Composite c, String url, String dbTitle, ComponentData data) {
        this._viewPart = parent;
        this._nsfName = RcpUtil.extractNSFNameFromUrl(url);
        this._dbTitle = dbTitle;
        this._conversationId = allocateConversationId();
        if (StringUtil.isNotEmpty(_nsfName)){
            initSessionIDs(null);
        }
        createBrowser(c, url, data);
    }

    /**
     * Used by open() for pop-up windows: the copy reuses the opener's session ID so both share a
     * server session, and a null URL makes createBrowser show only the placeholder form. _viewPart
     * stays null until setParent, so changed() ignores loads before then.
     */
    private XspBrowserWrapper(XspBrowserWrapper browser, Composite parent) {
        this._canOpenInDesigner = browser._canOpenInDesigner;
        this._dbTitle = browser._dbTitle;
        this._homeURL = browser._homeURL;
        this._nsfName = browser._nsfName;
        this.initSessionIDs(browser._sessionId);
        createBrowser(parent, null, null);
    }

    /**
     * Moves the browser control under a new composite and rebinds the view part, after which
     * changed() starts handling loads for a pop-up wrapper.
     */
    public void setParent(XspViewPart composite, Composite parent){
        _viewPart = composite;
        _xspBrowser.setParent(parent);
    }

    //Initialize the session ID
    private void initSessionIDs(final String sessionId) {
        // An existing ID is reused as given; otherwise 16 random bytes are hashed with SHA-1 and
        // hex-encoded, giving "ID-" followed by 40 hex digits.
        if (sessionId != null){
            _sessionId = sessionId;
        }else{
            //synchronize on the class while using the shared random generator
            synchronized (this.getClass()) {
                byte[] bytes = new byte[16];
                _randGenerator.nextBytes(bytes);
                String shaDigestHex = DigestUtils.shaHex(bytes);
                _sessionId = "ID-" + shaDigestHex;
            }
        }
        return;
    }

    public XspXulRunnerBrowser getWebBrowser() {
        return _xspBrowser;
    }

    /**
     * The first call activates the save handler and registers a listener for the close command;
     * every call then sets the save action's enabled state, which is what isDirty reports.
     * getSite() must work here, so _viewPart must already be set.
     */
    void updateSaveAction(boolean enabled) {
        if (_saveHandler == null) {
            IHandlerService handlerService = (IHandlerService) getSite().getService(IHandlerService.class);
            handlerService.activateHandler(SAVE_COMMAND_ID,
                    _saveHandler = new ActionHandler(new XspSaveAction(this)));

            ICommandService commandService =  (ICommandService) getSite().getWorkbenchWindow().getWorkbench().getAdapter(ICommandService.class);
            if (commandService != null){
                final IExecutionListener listener = new IExecutionListener(){
                    @Override
                    public void notHandled(String commandId, NotHandledException exception) {
                    }
                    @Override
                    public void postExecuteFailure(String commandId, ExecutionException exception) {
                    }
                    @Override
                    public void postExecuteSuccess(String commandId, Object returnValue) {
                    }
                    @Override
                    public void preExecute(String commandId, ExecutionEvent event) {
                        // handle commandId == "com.ibm.rcp.ui.filemenu.close"
                        if (CLOSE_COMMAND_ID.equals(commandId)){
                            // Each start of the close command flips the flag: on a first close it
                            // becomes true and promptToSaveOnClose defers; the re-run close flips
                            // it back to false, so the second prompt lets the close go ahead.
                            _needDeferClose = !_needDeferClose;
                        }
                    }
                };
                commandService.addExecutionListener(listener);
            }
        }
        _saveHandler.getAction().setEnabled(enabled);
    }

    /**
     * Blocks the caller without freezing the UI: the runnable runs in the workbench window's modal
     * context on the UI thread (not forked, not cancelable) and pumps display events until
     * changed() sets _xpageLoaded or the browser is disposed. Failures of the wait are only
     * traced.
     */
    private void busyWait(){
        _insideModalContext = true;

        try {
            getSite().getWorkbenchWindow().run(false, false,
                    new IRunnableWithProgress() {
                @Override
                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                    monitor.beginTask("", IProgressMonitor.UNKNOWN);//$NON-NLS-1$
                    Display display = Display.getDefault();
                    while (!_xpageLoaded && !_xspBrowser.isDisposed()){
                        if (!display.readAndDispatch()){
                            display.sleep();
                        }
                    }
                    monitor.done();
                }
            });
        } catch(InvocationTargetException e){
            if(RcpLogger.RCP.isTraceDebugEnabled()) {
                RcpLogger.RCP.traceDebugp(this, "busyWait", e, ""); //$NON-NLS-1$ //$NON-NLS-2$
            }

        } catch(InterruptedException e){
            if(RcpLogger.RCP.isTraceDebugEnabled()) {
                RcpLogger.RCP.traceDebugp(this, "busyWait", e, ""); //$NON-NLS-1$ //$NON-NLS-2$
            }

        }

        // Only the first wait after a server load counts as loading on server, so later alerts get
        // the default dialog.
        if (_loadingOnServer){
            _loadingOnServer = false;
        }

        _insideModalContext = false;
    }

    /**
     * Registers this wrapper for document, window and dialog events before any content is set.
     * With a null URL only a placeholder form is shown; otherwise the home URL is built and the
     * load goes to runOnServer or runInNativeMode.
     */
    private void createBrowser(Composite parent, String url, ComponentData data) {
        String nsfUrl = url;

        _xspBrowser = new XspXulRunnerBrowser(this, parent, SWT.NONE);
        _xspBrowser.setVisible(true);

        _xspBrowser.addDocumentCompleteListener(this);

        _xspBrowser.addOpenWindowListener(this);
        _xspBrowser.addCloseWindowListener(this);
        _xspBrowser.addAlertListener(this);
        _xspBrowser.addConfirmListener(this);
        _xspBrowser.addPromptListener(this);

        if (nsfUrl == null) {
            // Create a dummy XPage
            _xspBrowser.setContent(RcpUtil.createXSPForm(_dbTitle, null, getDirLangAttrs()));
        } else {
            // Check whether this URL is for hosted applications
            if (data != null) {
                // Component data marks a composite-application component, whose name comes from
                // _nsfName from here on.
                _isCompAppComponent = true;
            }

            // Check to see if the nsfName exists
            _homeURL = StringUtil.isNotEmpty(_nsfName) ? createClientURL(nsfUrl, data) : null;

            // If the platform option says that we should not pass the server-side
            // sessionId as a header, then build it directly into the client-side URL.
            if (!_enableHeaderSessionId && StringUtil.isNotEmpty(_homeURL)){
                // The encoded session and conversation IDs are appended to the home URL, so a
                // native-mode load carries them in the URL itself.
                _homeURL = RcpUtil.appendSessionId(_homeURL,  RcpUtil.encodeSessionConversationIDs(_sessionId, _conversationId));
            }
            // isRunOnServer needs both a server name and a run-on-server request; _loadingOnServer
            // is raised first so that handleAlertDialog can catch a failed remote load.
            if (isRunOnServer(nsfUrl)){
                //Run on server
                _loadingOnServer = true;
                runOnServer(nsfUrl, data);
            } else {
                //Run in native mode
                runInNativeMode(nsfUrl, data);
            }
        }
    }

    //Run on server if possible, otherwise roll back to run in native mode
    private void runOnServer(String nsfUrl, ComponentData data) {
        // Needs a server name in the notes URL and a non-empty sanitized HTTP URL; if either is
        // missing, _runningOnServer stays false and the method falls back to native mode with a
        // status-line error.
        String serverName = RcpUtil.getServerName(nsfUrl);
        //check if the server name exists
        if (StringUtil.isNotEmpty(serverName)) {
            // Create a dummy XPage
            _xspBrowser.setContent(RcpUtil.createXSPForm(_isCompAppComponent ? _nsfName : _dbTitle, serverName, getDirLangAttrs()));

            // Compute the Domino XPage URL
            String dominoXPageURL = createHttpServerUrl(nsfUrl);
            // sanitizeServerUrl also appends the component parameters to _homeURL, so a later
            // fallback to native mode loads with the same parameters.
            dominoXPageURL = sanitizeServerUrl(dominoXPageURL, data);

            if (StringUtil.isNotEmpty(dominoXPageURL)){
                //Set the browser content to the Domino XPage
                final String finalURL = dominoXPageURL;
                _serverURL = dominoXPageURL;
                // The load runs later on the UI thread, after createBrowser returns;
                // _runningOnServer is set now, before the page starts loading.
                Display.getDefault().asyncExec(new Runnable(){
                    public void run() {
                        _xpageLoaded = false;
                        _xspBrowser.setUrl(finalURL);
                        busyWait();
                    }
                });
                _runningOnServer = true;
            }
        }

        //If run on server fails, roll back to run in native mode
        if (!_runningOnServer) {
            IStatusLineManager statusLineManager = getViewSite().getActionBars().getStatusLineManager();
            if (statusLineManager != null){
                statusLineManager.setErrorMessage(getRunInNativeXPiNCModeErrMsg());
            }

            if (RcpLogger.RCP.isWarnEnabled()) {
                RcpLogger.RCP.warnp(this, "runOnServer", //$NON-NLS-1$
                        StringUtil.format(ResourceHandler.getLoggingString("warn.XspBrowserWrapper.FailToLoadOnServer"), _serverURL)); //$NON-NLS-1$
            }

            runInNativeMode(nsfUrl, data);
        }
    }

    //Run in native XPiNC mode
    private void runInNativeMode(String nsfURL, ComponentData data) {
        // Three outcomes: with no home URL an error is shown and the perspective is closed; with
        // XPages enabled the home URL is loaded; with XPages disabled a not-enabled error is shown
        // and the perspective is closed. Messages collected in _errMsg are logged only in the
        // first case.
        if (StringUtil.isEmpty(_homeURL)) {
            // No home URL: report the error and close the tab
            final String msg = StringUtil.format(ResourceHandler.getString("XspViewPart.TheXPagesbrowsercannotdisplaytheX"), nsfURL); //$NON-NLS-1$

            IStatusLineManager statusLineManager = this.getViewSite().getActionBars().getStatusLineManager();
            if (statusLineManager != null){
                statusLineManager.setErrorMessage(msg);
            }
            if (!_errMsg.isEmpty()) {
                for (int i = 0; i < _errMsg.size(); i++) {
                    if (RcpLogger.RCP.isWarnEnabled()) {
                        RcpLogger.RCP.warnp(this, "runInNativeMode", //$NON-NLS-1$
                                _errMsg.get(i));
                    }
                }
            }

            // The blank page is loaded and waited on before the error box appears and the
            // perspective is closed, all inside one runnable on the UI thread.
            Display.getDefault().asyncExec(new Runnable(){
                @Override
                public void run() {
                    _xpageLoaded = false;
                    _xspBrowser.setUrl("about:blank"); //$NON-NLS-1$
                    busyWait();
                    DialogUtils.showErrorBox(_isCompAppComponent ? _nsfName : _dbTitle, msg);
                    closeXPagesTabWindow();
                }

            });
        } else if (!isXPagesDisabled()){
            // Component data parameters are appended before the render kit is set from the same
            // URL and the load is scheduled.
            _homeURL = RcpUtil.appendUrlParameters(_homeURL, data, _component);
            _xspBrowser.setContent(RcpUtil.createXSPForm(_isCompAppComponent ? _nsfName : _dbTitle, null, getDirLangAttrs()));
            _xspBrowser.setRenderKit(_homeURL);
            Display.getDefault().asyncExec(new Runnable(){
                @Override
                public void run() {
                    _xpageLoaded = false;
                    _xspBrowser.setUrl(_homeURL);
                    busyWait();
                }
            });
        } else {
            IStatusLineManager statusLineManager = this.getViewSite().getActionBars().getStatusLineManager();
            if (statusLineManager != null){
                statusLineManager.setErrorMessage(ResourceHandler.getString("XspViewPart.XPagesNotEnabled"));
            }

            // The log message names Java as the cause when isJavaDisabled holds, otherwise the
            // XPages client customization.
            String errMsg = isJavaDisabled() ? ResourceHandler.getLoggingString("warn.RcpPlugin.JavaIsDisabledInNotes"): ResourceHandler.getLoggingString("warn.RcpPlugin.XPagesIsDisabledByPluginCustomization");
            if (RcpLogger.RCP.isWarnEnabled()) {
                RcpLogger.RCP.warnp(this, "runInNativeMode", errMsg); //$NON-NLS-1$
            }

            Display.getDefault().asyncExec(new Runnable(){
                @Override
                public void run() {
                    _xpageLoaded = false;
                    _xspBrowser.setUrl("about:blank"); //$NON-NLS-1$
                    busyWait();
                    DialogUtils.showErrorBox(_isCompAppComponent ? _nsfName : _dbTitle, ResourceHandler.getString("XspViewPart.XPagesNotEnabled")); //$NON-NLS-1$
                    closeXPagesTabWindow();
                }
            });
        }
    }

    //Decide which Xpage url parameters to be kept in server-side, keep other parameters in client-side.
    private boolean isRunOnServerParameter(String param) {
        // Returns false for SessionID, OpenXPage and RunOnServer in any letter case, so
        // sanitizeServerUrl drops them and copies every other parameter to the server URL.
        String[] paramArray = {"SessionID", "OpenXPage", "RunOnServer"};
        for (int i = 0; i < paramArray.length; i++) {
            if (paramArray[i].equalsIgnoreCase(param))
                return false;
        }
        return true;
    }

    // Create a client local URL that pointer to the local web server that is created by the local modules.
    // All notes URL are in the format of notes:///{replicaID|path}/{designID}/{viewRef}?{commandCode}&{parameters}
    // the http URL is in the format of http://127.0.0.1:{port}/xsp/{nsfPath|replicaID}/{Xpage}
    //
    // The NSF name recorded in the clientURL is used to retrieve NSF object, the XPage URI is used for running xpages
    private String createClientURL(String nsfURL, ComponentData data) {
        if (StringUtil.isNotEmpty(_nsfName)) {
            if (StringUtil.endsWithIgnoreCase(nsfURL, ".nsf")){	//$NON-NLS-1$
                try{
                    // Append the client launch XPage
                    String openXPath = RcpUtil.getClientLaunchXPage(_nsfName);
                    nsfURL += "/" + openXPath; //$NON-NLS-1$
                }catch(NotesAPIException e){
                    // Ignore and continue without a launch page
                }
            }
            // Extract the XPage name from the nsfURL
            String xPageName = RcpUtil.getXPageName(nsfURL);
            boolean fromComponent = false;

            if (StringUtil.isEmpty(xPageName)){ // If the XPage name does not exist
                String compName = RcpUtil.getComponentName(nsfURL);
                if (StringUtil.isNotEmpty(compName)) {
                    // Load the component and bind to this Xpage
                    _component = CompAppUtil.loadAndRegisterComponent(getId(), _nsfName, compName, _errMsg);

                    if(_component != null){
                        xPageName = _component.getPage();
                        fromComponent = true;
                    }else {
                        _homeURL = null;
                    }
                }
            }

            if (StringUtil.isNotEmpty(xPageName)) {

                // Create the proposed home URL
                String homeURL = xPageName;
                // For a URL-derived name the substring keeps whatever follows it, such as
                // "main.xsp?OpenXPage&a=1"; a component page is used on its own.
                if (!fromComponent && nsfURL.indexOf(xPageName)!=-1){
                    homeURL = nsfURL.substring(nsfURL.indexOf(xPageName));
                }

                String localHost = "http://127.0.0.1:"+ WebContainerManager.getInstance().getPort() + "/xsp/"; //$NON-NLS-1$ //$NON-NLS-2$
                homeURL = localHost + _nsfName + "/" + homeURL;
                return homeURL;
            }
        }
        return null;
    }

    /**
     * Takes the browser's content-language preference, keeps only its first entry and formats dir
     * and lang attributes for the placeholder and error pages; for "ar,en" lang is "ar" and dir
     * comes from RcpUtil.getDirection("ar").
     */
    private String getDirLangAttrs() {
        String locale = _xspBrowser.getContentLanguagePreference();
        if( (locale != null) && (locale.contains(",")) ) { //$NON-NLS-1$
            //keep the primary locale only
            locale = locale.substring(0, locale.indexOf(",")); //$NON-NLS-1$
        }
        return  "dir=\"" + RcpUtil.getDirection(locale) + "\"" + //$NON-NLS-1$
                " lang=\"" + locale + "\""; //$NON-NLS-1$ //$NON-NLS-2$
    }

    void setFocus() {
        _xspBrowser.setFocus();
    }

    String getId() {
        return _viewPart.getId();
    }

    /**
     * Before a page has loaded the action is queued for changed(). Otherwise _xpageLoaded is
     * cleared (except inside busyWait) so further actions queue until the next document-complete
     * event. The session's property-broker permission is then checked, and a script that
     * dispatches the value as a "CA" event is run in the page.
     */
    public void executeAction(final String name, Object value) {
        if (!_xpageLoaded) {
            _actionQueue.add(new ComponentAction(name, value));
        } else {
            if (_insideModalContext == false){
                _xpageLoaded = false;
            }

            final boolean[] allowed = new boolean[1];
            final String xpageName = RcpUtil.getXPageName(getWebBrowser().getDocument().getURL());

            try {
                // Forks only when called on a UI thread, letting ModalContext keep the display
                // responsive while the NSF check runs on another thread.
                boolean forker = (Display.getCurrent() != null);
                ModalContext.run(
                        new IRunnableWithProgress() {
                            public void run(IProgressMonitor monitor){
                                allowed[0] = NSFService.isSessionEnablePropertyBroker(_sessionId, xpageName,
                                        (short) 2);
                            }
                        },
                        forker, new NullProgressMonitor(), Display.getDefault());
            } catch  (InvocationTargetException e) {
                if (RcpLogger.RCP.isErrorEnabled() ){
                    RcpLogger.RCP.errorp(this, "executeAction", e, //$NON-NLS-1$
                            ResourceHandler.getLoggingString("err.XspViewPart.ExecuteActionInvocationException"), //$NON-NLS-1$
                            name, e.getMessage());
                }
            } catch (InterruptedException e) {
                if (RcpLogger.RCP.isErrorEnabled() ){
                    RcpLogger.RCP.errorp(this, "executeAction", e, //$NON-NLS-1$
                            ResourceHandler.getLoggingString("err.XspViewPart.ExecuteActionInterruptedException"), //$NON-NLS-1$
                            name, e.getMessage());
                }
            }

            // allowed[0] starts false, so any failure of the check above also stops the action
            // here.
            if (!allowed[0]) {
                if  (RcpLogger.RCP.isInfoEnabled()) {
                    RcpLogger.RCP.infop(this, "executeAction", //$NON-NLS-1$
                            ResourceHandler.getLoggingString("info.XspViewPart.PBPermissionsErrorLog"), //$NON-NLS-1$
                            name);
                }
                return;
            }

            StringBuilder buff = new StringBuilder();
            buff.append("try{\n"); //$NON-NLS-1$

            if (value instanceof String) {
                // Raw newlines become the two characters backslash and n; a value like {"a":1}
                // that starts with { and ends with } is sent as JSON, anything else as a string.
                String tmpValue = ((String) value).replaceAll("\n", "\\\\n"); //$NON-NLS-1$ //$NON-NLS-2$
                if(tmpValue.startsWith("{") && tmpValue.endsWith("}")) { //$NON-NLS-1$ //$NON-NLS-2$
                    buff.append("XSP.dispatchJSONEvent("); //$NON-NLS-1$
                    // For name "color" and value "red", the script calls XSP.dispatchEvent with
                    // the string arguments "CA", "color", "red" and "string" inside the try block.
                    JavaScriptUtil.addString(buff, "CA"); //$NON-NLS-1$
                    buff.append(","); //$NON-NLS-1$
                    JavaScriptUtil.addString(buff, name);
                    buff.append(","); //$NON-NLS-1$
                    JavaScriptUtil.addString(buff, tmpValue);
                    buff.append(","); //$NON-NLS-1$
                    JavaScriptUtil.addString(buff, "json"); //$NON-NLS-1$
                    buff.append(");\n"); //$NON-NLS-1$
                } else {
                    buff.append("XSP.dispatchEvent("); //$NON-NLS-1$
                    JavaScriptUtil.addString(buff, "CA"); //$NON-NLS-1$
                    buff.append(","); //$NON-NLS-1$
                    JavaScriptUtil.addString(buff, name);
                    buff.append(","); //$NON-NLS-1$
                    JavaScriptUtil.addString(buff, tmpValue);
                    buff.append(","); //$NON-NLS-1$
                    JavaScriptUtil.addString(buff, "string"); //$NON-NLS-1$
                    buff.append(");\n"); //$NON-NLS-1$
                }
            } else if (value instanceof Number) {
                buff.append("XSP.dispatchEvent("); //$NON-NLS-1$
                JavaScriptUtil.addString(buff, "CA"); //$NON-NLS-1$
                buff.append(","); //$NON-NLS-1$
                JavaScriptUtil.addString(buff, name);
                buff.append(","); //$NON-NLS-1$
                JavaScriptUtil.addNumber(buff, (Number) value);
                buff.append(","); //$NON-NLS-1$
                JavaScriptUtil.addString(buff, "number"); //$NON-NLS-1$
                buff.append(");\n"); //$NON-NLS-1$
            } else if (value instanceof Boolean) {
                buff.append("XSP.dispatchEvent("); //$NON-NLS-1$
                JavaScriptUtil.addString(buff, "CA"); //$NON-NLS-1$
                buff.append(","); //$NON-NLS-1$
                JavaScriptUtil.addString(buff, name);
                buff.append(","); //$NON-NLS-1$
                JavaScriptUtil.addBoolean(buff, (Boolean) value);
                buff.append(","); //$NON-NLS-1$
                JavaScriptUtil.addString(buff, "boolean"); //$NON-NLS-1$
                buff.append(");\n"); //$NON-NLS-1$
            } else {
                // Unsupported value type: log a warning
                String className = (value == null) ? "null" : value.getClass().getName(); //$NON-NLS-1$
                if(RcpLogger.RCP.isWarnEnabled()) {
                    RcpLogger.RCP.warnp(this, "executeAction", //$NON-NLS-1$
                            StringUtil.format(ResourceHandler.getLoggingString("warn.XspViewPart.ExecuteActionTypeUnknown"), className)); //$NON-NLS-1$
                }
            }

            // Script errors in the page are shown as an alert rather than propagating out of the
            // executed script.
            buff.append("}catch(e){\n"); //$NON-NLS-1$
            buff.append("\t alert(e.toString());\n"); //$NON-NLS-1$
            buff.append("}"); //$NON-NLS-1$

            _xspBrowser.execute(buff.toString());
        }
    }

    /**
     * A document that cannot be read still yields a selection, just an empty XspInformation.
     */
    void fireSelectionChanged() {
        HTMLDocument doc = null;
        try{
            doc = _xspBrowser.getDocument();
        }catch(JDOMException e){
            fireSelectionChanged(null);
            return;
        }

        fireSelectionChanged(doc);
    }

    /**
     * Publishes the page's notes URL, title and XPage name as the view part's selection and
     * retitles the view. When running on server the browser URL is first mapped back through
     * createClientURL, and "&RunOnServer" is added so the URL reopens on the server.
     */
    private void fireSelectionChanged(final HTMLDocument doc) {

        XspInformation information = new XspInformation();

        if (doc != null) {
            String title = doc.getTitle();
            // When running on server need to create the original nsfUrl
            String nsfUrl = RcpUtil.getNotesUrl(_runningOnServer? createClientURL(_xspBrowser.getUrl(), null) : _xspBrowser.getUrl());
            if (_runningOnServer && nsfUrl != null && !nsfUrl.contains("&RunOnServer")){
                nsfUrl += "&RunOnServer";
            }
            information.setUrl(nsfUrl);
            information.setTitle(title);
            information.setName(RcpUtil.getXPageName(nsfUrl));

            // A missing title, or one that is an http address, is replaced by the database title
            // for the view name, while the selection keeps the page's own title.
            if(StringUtil.isEmpty(title) || title.toLowerCase().startsWith("http://")){ //$NON-NLS-1$
                title = _dbTitle;
            }

            if (StringUtil.isNotEmpty(title)) {
                changeViewTitle(title);
            }
        }
        _viewPart.setSelection(new StructuredSelection(information));
    }

    /**
     * Ignores loads while there is no view part, and ignores about:blank loads unless XPages are
     * disabled. The loaded flag is set first so that the queued action sent here runs instead of
     * being queued again. The bridge is then re-initialized for the new document, and the save
     * action is disabled because a fresh page is not dirty.
     */
    public void changed(DocumentCompleteEvent event) {
        if(_viewPart == null) return;
        //detect a blank xpage and ignore it.
        if (!_xspBrowser.getUrl().startsWith("about:blank") || isXPagesDisabled()) { //$NON-NLS-1$
            _xpageLoaded = true;

            HTMLDocument doc = null;
            try{
                doc = _xspBrowser.getDocument();
            }catch(JDOMException e){
                fireSelectionChanged(null);
                return;
            }
            //send the first queued action to bridge
            if (!_actionQueue.isEmpty()){
                ComponentAction action =  _actionQueue.get(0);
                _actionQueue.remove(0);
                executeAction(action.name, action.value);
            }

            _bridge.init(doc);

            updateSaveAction(false);
            fireSelectionChanged(doc);

            // Without header session IDs, clicks in the page go through the shared click handler.
            if (!_enableHeaderSessionId){
                EventTarget target = (EventTarget) doc;
                target.addEventListener("click", _urlClickHandler, false); //$NON-NLS-1$
            }

            // Load errors are dropped once a page has loaded.
            _errMsg.clear();
        }
    }

    /**
     * The view switcher's text follows the title only for non-component views whose part class
     * name differs from the one checked.
     */
    private void changeViewTitle(String title) {
        setPartName(title);
        if(!_isCompAppComponent) {
            if (!this._viewPart.getClass().getName().equals("com.ibm.notes.toolbox.provider.XspViewPart2")) //$NON-NLS-1$
                RcpPlugin.getDefault().getSwitcherService().setText(getSite().getWorkbenchWindow(), _viewPart.getId(), title);
        }
    }

    /**
     * The close, collapse and expand checks are separate ifs; from the command check onward,
     * exactly one branch of the else-if chain runs. Return values go back to the page through
     * setJSbridgeReturnValue on the same document.
     */
    public void handleJSbridgeRequest(Document doc, String msg, Map<String, Object> params) {
        if (XSP_JS_MSG_CLOSE_WINDOW_COMMAND.equalsIgnoreCase(msg)) {
            closeXPagesTabWindow();
        }

        if (XSP_JS_MSG_VIEW_COLLAPSE_All.equalsIgnoreCase(msg)) {
            // The view URL is rewritten by RcpUtil.expandCollapseView with the keypad minus or
            // plus key code and then reloaded.
            final int COMMAND = SWT.KEYPAD_SUBTRACT;
            String url = params.get(XSP_JS_PARAM_URL).toString();
            url = RcpUtil.expandCollapseView(COMMAND, url);
            _xspBrowser.setUrl(url);
        }

        if (XSP_JS_MSG_VIEW_EXPAND_ALL.equalsIgnoreCase(msg)) {
            final int COMMAND = SWT.KEYPAD_ADD;
            String url = params.get(XSP_JS_PARAM_URL).toString();
            url = RcpUtil.expandCollapseView(COMMAND, url);
            _xspBrowser.setUrl(url);
        }

        if (XSP_JS_MSG_EXECUTE_COMMAND.equalsIgnoreCase(msg)) {
            boolean commandHandled = false;
            String cmdId = (String) params.get(XSP_JS_PARAM_PROP_COMMANDID);

            if (StringUtil.isNotEmpty(cmdId)) {
                // Extension services registered under "com.ibm.xsp.rcp.ExtendedCommands" are
                // searched in order; the first one listing cmdId runs it with the optional
                // "parameters" list, and the search stops there whether the command succeeds or
                // throws.
                List<IExtendedCommands> cmds = ExtensionManager.findServices(null, this.getClass().getClassLoader(),
                        "com.ibm.xsp.rcp.ExtendedCommands", IExtendedCommands.class);//$NON-NLS-1$
                int size = cmds.size();
                for (int i=0; i < size; i++) {
                    IExtendedCommands cmd = cmds.get(i);
                    List<String> list = cmd.getCommandList();
                    if (list != null && list.contains(cmdId)) {
                        List<String> cmdParams = null;
                        Object obj = params.get(XSP_JS_PARAM_PROP_COMMANDPARAMS);
                        if (obj != null && obj instanceof List<?>) {
                            cmdParams = (List<String>)obj;
                        }
                        try {
                            Object ret = cmd.executeCommand(new RcpContext(getViewPart()), cmdId, cmdParams);
                            _bridge.setJSbridgeReturnValue(doc, ret);
                            commandHandled = true;
                        } catch (Exception e) {
                            if (RcpLogger.RCP.isInfoEnabled()) {
                                RcpLogger.RCP.infop(this, "handleJSbridgeRequest", //$NON-NLS-1$
                                        StringUtil.format(ResourceHandler.getLoggingString("info.XspViewPart.HandleJSbridgeExtCmdFail"), msg+"(\""+cmdId+"\")")); //$NON-NLS-1$
                            }
                        }
                        break;
                    }
                }
            }
            // An empty or unknown command ID, or a command that threw, ends with an info log, and
            // no return value is set for the page.
            if (!commandHandled) {
                if (RcpLogger.RCP.isInfoEnabled()) {
                    RcpLogger.RCP.infop(this, "handleJSbridgeRequest", //$NON-NLS-1$
                            StringUtil.format(ResourceHandler.getLoggingString("info.XspViewPart.HandleJSbridgeUnsupportedXSPCommand"), msg+"(\""+cmdId+"\")")); //$NON-NLS-1$
                }
            }
        } else if (XSP_JS_MSG_ALERT.equalsIgnoreCase(msg)) {
            // The dialog's result is passed back so the page's XSP.alert call can read it.
            int ret = DialogUtils.showAlertBox(_dbTitle, params.get(XSP_JS_PARAM_DLG_TEXT).toString());
            _bridge.setJSbridgeReturnValue(doc, ret);
        } else if (XSP_JS_MSG_ERROR.equalsIgnoreCase(msg)) {
            int ret = DialogUtils.showErrorBox(_dbTitle, params.get(XSP_JS_PARAM_DLG_TEXT).toString());
            _bridge.setJSbridgeReturnValue(doc, ret);
        } else if (XSP_JS_MSG_CONFIRM.equalsIgnoreCase(msg)) {
            boolean ret = DialogUtils.showConfirmBox(_dbTitle, params.get(XSP_JS_PARAM_DLG_TEXT).toString());
            _bridge.setJSbridgeReturnValue(doc, ret);
        } else if (XSP_JS_MSG_PROMPT.equalsIgnoreCase(msg)) {
            String ret = DialogUtils.showInputDialog(_dbTitle, params.get(XSP_JS_PARAM_PROP_MESSAGE).toString(), params.get(XSP_JS_PARAM_DLG_TEXT).toString());
            _bridge.setJSbridgeReturnValue(doc, ret);
        } else if (XSP_JS_MSG_SET_DIRTY.equalsIgnoreCase(msg)) {
            Boolean flag = (Boolean) params.get(XSP_JS_PARAM_PROP_FLAG);
            String formId = (String) params.get(XSP_JS_PARAM_PROP_FORMID);
            // Both the flag and the form ID must be present; the flag enables or disables save,
            // and the form ID is kept for the next save script.
            if (flag != null && formId != null) {
                updateSaveAction(flag);
                _dirtyFormId = formId;
            }
        } else if (XSP_JS_MSG_IS_DIRTY.equalsIgnoreCase(msg)) {
            //send result back
            _bridge.setJSbridgeReturnValue(doc, isDirty());
        } else if (XSP_JS_MSG_ALLOWSUBMIT.equalsIgnoreCase(msg)) {
            // The flag may come as a Boolean or as a string such as "true"; only true is stored,
            // and doSaveForm resets the field to false itself before each save.
            Object flagObj = params.get(XSP_JS_PARAM_PROP_FLAG);
            boolean flag = false;
            if (flagObj instanceof Boolean) {
                flag = ((Boolean)flagObj).booleanValue();
            } else if (flagObj instanceof String) {
                flag = Boolean.parseBoolean((String) flagObj);
            }
            if (flag == true) {
                _allowDirtySubmit = flag;
            }
        } else if (XSP_JS_MSG_DIRTY_MESSAGE.equalsIgnoreCase(msg)) {
            String message = (String) params.get(XSP_JS_PARAM_PROP_MESSAGE);
        } else if (XSP_JS_MSG_PUBLISHEVENT.equalsIgnoreCase(msg)) {
            // Same permission check as in executeAction, with a different access value; only when
            // it passes is the named property published with its value and type for this view.
            final boolean allowed[] = new boolean[1];
            final String xpageName = RcpUtil.getXPageName(getWebBrowser().getDocument().getURL());

            try {
                boolean forker = (Display.getCurrent() != null);
                ModalContext.run(
                        new IRunnableWithProgress() {
                            public void run(IProgressMonitor monitor){
                                allowed[0] = NSFService.isSessionEnablePropertyBroker(_sessionId, xpageName,
                                        (short) 4);
                            }
                        },
                        forker, new NullProgressMonitor(), Display.getDefault());
            } catch  (InvocationTargetException e) {
                if (RcpLogger.RCP.isErrorEnabled() ){
                    RcpLogger.RCP.errorp(this, "handleJSbridgeRequest", e, //$NON-NLS-1$
                            ResourceHandler.getLoggingString("err.XspViewPart.XSPPublishEventInvocationError"), //$NON-NLS-1$
                            XSP_JS_MSG_PUBLISHEVENT, e.getMessage());
                }
            } catch (InterruptedException e) {
                if (RcpLogger.RCP.isErrorEnabled() ){
                    RcpLogger.RCP.errorp(this, "handleJSbridgeRequest", e, //$NON-NLS-1$
                            ResourceHandler.getLoggingString("err.XspViewPart.XSPPublishEventInterruptedException"), //$NON-NLS-1$
                            XSP_JS_MSG_PUBLISHEVENT, e.getMessage());
                }
            }

            if (allowed[0]) {
                CompAppUtil.publishProperty(getId(),  params.get(XSP_JS_PARAM_PROP_NAME).toString(),
                        params.get(XSP_JS_PARAM_PROP_VALUE), params.get(XSP_JS_PARAM_PROP_TYPE).toString());
            } else {
                if  (RcpLogger.RCP.isInfoEnabled()) {
                    RcpLogger.RCP.infop(this, "handleJSbridgeRequest", //$NON-NLS-1$
                            ResourceHandler.getLoggingString("info.XspViewPart.InsufficientPermissionforPBLog"), //$NON-NLS-1$
                            params.get(XSP_JS_PARAM_PROP_NAME));
                }
            }
        } else if (XSP_JS_MSG_ERRORHANDLER.equalsIgnoreCase(msg)) {
            // An error reported while a save runs marks the save as failed, which ends the
            // doSaveForm wait and makes doSave show the retry dialog.
            if (_saveStatus == SAVE_INPROGRESS) {
                _saveStatus = SAVE_ERRORHAPPEND;
            }
            String xPageName = RcpUtil.getXPageName(params.get(XSP_JS_PARAM_PROP_URL).toString());
            // The line may arrive as a JavaScript number such as "12.0", so it is parsed as a
            // double and truncated to 12. The text, shaped like "<message>: \t<line label>12
            // \t<part name> : main.xsp", goes to the status line and the warning log.
            msg = params.get(XSP_JS_PARAM_PROP_MSG).toString() + ": \t" + // //$NON-NLS-1$
                    ResourceHandler.getString("XspViewPart.JSErrorLineNum") +  // //$NON-NLS-1$
                    Double.valueOf(params.get(XSP_JS_PARAM_PROP_LINE).toString()).intValue() + " \t" + // //$NON-NLS-1$
                    getPartName() + (StringUtil.isEmpty(xPageName)?"":(" : " + xPageName));  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-3$
            IStatusLineManager statusLineManager = this.getViewSite().getActionBars().getStatusLineManager();
            if (statusLineManager != null){
                statusLineManager.setErrorMessage(msg);
            }
            if (RcpLogger.RCP.isWarnEnabled()) {
                RcpLogger.RCP.warnp(this, "handleJSbridgeRequest", msg); //$NON-NLS-1$
            }
        } else if (XSP_JS_MSG_EMBED_CONTROL.equalsIgnoreCase(msg)){
            //Handle the notes embed control rendering request from the XPage runtime
            String elementId = params.get(XSP_JS_PARAM_PROP_ELEMENTID).toString();
            // The handle arrives as a string and must parse as an int; a non-numeric value throws
            // NumberFormatException out of this handler.
            String tmpStr = params.get(XSP_JS_PARAM_PROP_HANDLE).toString();
            int controlHandle = Integer.parseInt(tmpStr);
            Node elt = doc.getElementById(elementId); //<embed id="embedId_1" type="application/x-notes-control" dojoType="com.ibm.rcp.dwa.widget.NotesControlEmbed" width="100" height="200"

            if (elt != null){
                NamedNodeMap attrs = elt.getAttributes();
                renderNotesControl(controlHandle, elementId, attrs);
            }
        } else if (!XSP_JS_MSG_REFRESH.equalsIgnoreCase(msg)) {
            if (RcpLogger.RCP.isInfoEnabled()){
                RcpLogger.RCP.infop(this, "handleJSbridgeRequest", //$NON-NLS-1$
                        StringUtil.format(ResourceHandler.getLoggingString("info.XspViewPart.HandleJSbridgeRequestMsgUnknown"), msg)); //$NON-NLS-1$
            }
        }
    }

    /**
     * Returns at once for a handle of zero or less or an empty element ID, then reads the
     * notesURL, controlType, width and height attributes, matching names in any letter case.
     */
    private void renderNotesControl(int controlHandle, String elementId, NamedNodeMap attr){
        if (controlHandle <= 0 || StringUtil.isEmpty(elementId))
            return;

        String notesURL = null,
        controlType = null,
        width = null,
        height = null;

        if (attr != null){
            for (int i=0; i<attr.getLength(); i++) {
                Node item = attr.item(i);
                if (item.getNodeName().equalsIgnoreCase("notesURL")) {
                    notesURL = item.getNodeValue();
                }
                if (item.getNodeName().equalsIgnoreCase("controlType")) {
                    controlType = item.getNodeValue();
                }
                if (item.getNodeName().equalsIgnoreCase("width")) {
                    width = item.getNodeValue();
                }
                if (item.getNodeName().equalsIgnoreCase("height")) {
                    height = item.getNodeValue();
                }
            }
        }

        // With a notes URL and a width present, width and height must both parse as ints; a
        // missing height also ends in the NumberFormatException branch.
        if (StringUtil.isNotEmpty(notesURL) && (width != null)) {
            try{
                int widthInt = Integer.parseInt(width);
                int heightInt = Integer.parseInt(height);
            }catch(NumberFormatException e){
                return;
            }
        }
    }
    /**
     * Keeps a component's declared parameters in the saved properties. A parameter with no saved
     * value gets its default (empty when it has none), and its name is added to the
     * semicolon-separated "com.ibm.rcp.aaf.xspParameters" list, while listed names the component
     * no longer declares are deleted. Does nothing without a component or parameters.
     */
    public void setSaveablePropertyManager(ISaveablePropertyManager manager) {
        if (_component == null)
            return;
        @SuppressWarnings("unchecked")
        ArrayList<WidgetParameter> parameters = (ArrayList<WidgetParameter>) _component.getParameter();

        if (parameters.size() == 0)
            return;

        String[] savedProperties = manager.getProperties();
        String xspParameters = manager.getProperty("com.ibm.rcp.aaf.xspParameters");
        for (int i=0; i<parameters.size(); i++){
            boolean find = false;
            for (int j=0; j<savedProperties.length; j++){
                if (savedProperties[j].equals(parameters.get(i).getName())) {
                    find = true;
                    break;
                }
            }

            if (!find) {
                String value = parameters.get(i).getDefValue();
                if (StringUtil.isEmpty(value))
                    value=""; //$NON-NLS-1$
                manager.setProperty(parameters.get(i).getName(), value);

                if (xspParameters != null){
                    xspParameters += ";"+parameters.get(i).getName(); //$NON-NLS-1$
                }else {
                    xspParameters = parameters.get(i).getName();
                }
            }
        }

        // Example: the list is "a;b" and the parameters are a and c, with c unsaved; c is added,
        // giving "a;b;c". b is no longer declared, so "a;;c" collapses to "a;c" and property b is
        // deleted.
        if (StringUtil.isNotEmpty(xspParameters)){
            String[] propArray = xspParameters.split(";");
            for (int i=0; i<propArray.length; i++){
                boolean find = false;
                for (int j=0; j<parameters.size(); j++){
                    String name = parameters.get(j).getName();
                    if (name.equals(propArray[i])){
                        find = true;
                        break;
                    }
                }
                if (!find) { //parameters is removed in wdo
                    xspParameters = xspParameters.replace(propArray[i], "").replace(";;", ";");
                    manager.deleteProperty(propArray[i]);
                }
            }
            manager.setProperty("com.ibm.rcp.aaf.xspParameters", xspParameters); //$NON-NLS-1$
        }
        // Saved even when nothing changed.
        manager.save();
        return;
    }

    /**
     * One listener per save: completion marks the save done and removes the listener, so later
     * page loads leave _saveStatus alone.
     */
    private ProgressListener getBrowserProgressListener() {
        return new ProgressListener(){
            @Override
            public void changed(ProgressEvent e) {
                return;
            }
            @Override
            public void completed(ProgressEvent e) {
                _saveStatus = SAVE_COMPLETED;
                getWebBrowser().removeProgressListener(this);
            }
        };
    }

    /**
     * With _dirtyFormId "view:_id1" the script is XSP._saveDirtyForm("ondirtysave",
     * "view:_id1:saveActionEventHandler", "view:_id1", null, true, false);
     */
    private String getSaveJsCommand() {
        return "XSP._saveDirtyForm(\"ondirtysave\", \"" + _dirtyFormId + ":"+"saveActionEventHandler" +"\", \"" + _dirtyFormId + "\", null, true, false);";  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    private String getFileSaveJsCommand() {
        // The same save call, preceded by XSP.setSubmitValue with the file-save marker.
        return "XSP.setSubmitValue(\"" + "$$xsp:file-save$$" +"\");\n" + //$NON-NLS-1$ //$NON-NLS-2$
        "XSP._saveDirtyForm(\"ondirtysave\", \""+ _dirtyFormId +":" +"saveActionEventHandler"  //$NON-NLS-1$ //$NON-NLS-2$
        +"\", \"" + _dirtyFormId + "\", null, true, false);"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Asks the page to validate the dirty form, naming the same event handler ID as the save
     * scripts.
     */
    private String getValidateJsCommand() {
        return  "XSP._validateDirtyForm(\"" + _dirtyFormId + "\", \"" +  //$NON-NLS-1$ //$NON-NLS-2$
        _dirtyFormId + ":"+"saveActionEventHandler"+ "\");"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Clears _allowDirtySubmit, marks the save in progress and attaches the progress listener
     * before the script runs, so an early completion is not missed. If the script cannot run the
     * save fails at once; otherwise events are pumped until the status changes or the monitor is
     * canceled.
     */
    private void doSaveForm(IProgressMonitor monitor) {
        _allowDirtySubmit = false;
        _saveStatus = SAVE_INPROGRESS;
        getWebBrowser().addProgressListener(getBrowserProgressListener()); // Start listening.

        String jsCommand = _isFileSave?getFileSaveJsCommand():getSaveJsCommand();
        if (!getWebBrowser().execute(jsCommand)) {
            _saveStatus = SAVE_ERRORHAPPEND; // Something is wrong.
            return;
        } else {
            Display display = Display.getDefault();
            while(_saveStatus == SAVE_INPROGRESS && !monitor.isCanceled()){
                if (!display.readAndDispatch()){
                    display.sleep();
                }
                monitor.worked(1);
            }
        }
    }

    private void doValidateForm() {
        getWebBrowser().execute(getValidateJsCommand());
    }

    private boolean _canOpenInDesigner = false;

    private boolean _isFileSave = false;
    /**
     * The flag is reset in finally so a throwing save never leaves later saves in file-save mode.
     */
    public void doFileSave(IProgressMonitor monitor){
        _isFileSave = true;
        try{
            doSave(monitor);
        }finally{
            _isFileSave = false;
        }
    }
    /**
     * Validates first, then saves only if dirty submit is allowed, and runs
     * XSP._isAllowDirtySubmitClient() before rechecking the flag. If the flag is still false the
     * monitor is canceled and the flag restored; a completed save disables the save action. A save
     * that ended in error shows the retry dialog.
     */
    public void doSave(IProgressMonitor monitor) {

        monitor.beginTask(ResourceHandler.getString("XspViewPart.Savingcurrentdocument"),IProgressMonitor.UNKNOWN); //$NON-NLS-1$

        doValidateForm();
        if (_allowDirtySubmit) {
            doSaveForm(monitor);
            _xspBrowser.execute("XSP._isAllowDirtySubmitClient()"); //$NON-NLS-1$
            if (!_allowDirtySubmit) {
                monitor.setCanceled(true);
                _allowDirtySubmit = true;
                return;
            } else if (_saveStatus == SAVE_COMPLETED) {
                monitor.done();
                updateSaveAction(false);
                return;
            }
        } else {
            monitor.setCanceled(true);
            _allowDirtySubmit = true;
        }

        if (_saveStatus == SAVE_ERRORHAPPEND) {
            DialogUtils.showErrorBox(ResourceHandler.getString("XspViewPart.saveFailed"),ResourceHandler.getString("XspViewPart.retrySave")); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    public void doSaveAs() {
    }

    /**
     * Dirty means the save action is enabled; before the first updateSaveAction there is no
     * action, so the view is not dirty.
     */
    public boolean isDirty() {
        return _saveHandler != null ? _saveHandler.getAction().isEnabled() : false;
    }

    public void setDirty(boolean isDirty) {
        if (_saveHandler != null) {
            _saveHandler.getAction().setEnabled(isDirty);
        }
    }

    public boolean isSaveAsAllowed() {
        return false;
    }

    public boolean isSaveOnCloseNeeded() {
        return isDirty();
    }

    /**
     * A clean view closes without a prompt. While _needDeferClose is set the close is canceled and
     * the close command is re-run later on the UI thread; otherwise the workbench's default prompt
     * is used.
     */
    public int promptToSaveOnClose(){
        if (!isDirty())
            return ISaveablePart2.NO;

        if (_needDeferClose){
            Display.getDefault().asyncExec(new Runnable(){
                @Override
                public void run() {
                    IHandlerService handlerService = (IHandlerService) getSite().getService(IHandlerService.class);
                    try {
                        handlerService.executeCommand(CLOSE_COMMAND_ID, new Event());
                    } catch (ExecutionException e) {
                        if (RcpLogger.RCP.isTraceDebugEnabled()) {
                            RcpLogger.RCP.traceDebugp(this, "run", e, "");
                        }
                    } catch (NotDefinedException e) {
                        if (RcpLogger.RCP.isTraceDebugEnabled()) {
                            RcpLogger.RCP.traceDebugp(this, "run", e, "");
                        }
                    } catch (NotEnabledException e) {
                        if (RcpLogger.RCP.isTraceDebugEnabled()) {
                            RcpLogger.RCP.traceDebugp(this, "run", e, "");
                        }
                    } catch (NotHandledException e) {
                        if (RcpLogger.RCP.isTraceDebugEnabled()) {
                            RcpLogger.RCP.traceDebugp(this, "run", e, "");
                        }
                    }
                }});

            return ISaveablePart2.CANCEL;
        }

        return ISaveablePart2.DEFAULT;
    }

    /**
     * Reloads the server URL while running on server, otherwise the local home URL.
     */
    public void home() {
        //Run on server
        if (_runningOnServer && StringUtil.isNotEmpty(_serverURL)){
            _xspBrowser.setUrl(_serverURL);
        } else {
            // Run in native mode
            _xspBrowser.setUrl(_homeURL);
        }
    }

    IWorkbenchSite getSite() {
        return _viewPart.getSite();
    }

    IViewSite getViewSite() {
        return _viewPart.getViewSite();
    }

    public String getTitle() {
        return _viewPart.getTitle();
    }

    String getPartName() {
        return _viewPart.getPartName();
    }

    void setPartName(String title) {
        _viewPart.setViewPartName(title);
    }

    public String getSessionId() {
        return _sessionId;
    }

    public String getConversationId() {
        return _conversationId;
    }

    public String getNSFName() {
        return _nsfName;
    }

    public void setCanOpenInDesigner(boolean canOpenInDesigner) {
        _canOpenInDesigner = canOpenInDesigner;
    }

    public boolean canOpenInDesigner() {
        return _canOpenInDesigner;
    }

    /**
     * Builds an XML request string whose designElementList element carries the server name, the
     * database name and actionState "GetDesignDBIcon".
     */
    protected String createXmlRequestForGetDBIcon(String dbName, String serverName) {
        XMLElement request = null;
        XMLText xmlText = new XMLText("request"); //$NON-NLS-1$
        request = xmlText.addChild("designElementList"); //$NON-NLS-1$
        request.addAttr("serverName",serverName); //$NON-NLS-1$
        request.addAttr("dbName",dbName); //$NON-NLS-1$
        request.addAttr("actionState","GetDesignDBIcon"); //$NON-NLS-1$ //$NON-NLS-2$

        return xmlText.toString();
    }

    /**
     * Answers a request for a new browser window by handing over a browser in a new wrapper that
     * shares this session, inside a shell that is never opened. The pop-up's first navigation is
     * intercepted: notes URLs, and http or https addresses, are opened in an XPages view through
     * OpenXPHandler, and the pop-up shell is closed afterwards in every case.
     */
    public void open(WindowEvent event) {
        Shell shell2 = new Shell(23);
        XspBrowserWrapper browser2 = new XspBrowserWrapper(this, shell2);
        event.browser = browser2._xspBrowser;
        final XspBrowserWrapper browser = browser2;
        final Shell popupShell = shell2;
        browser2._xspBrowser.addLocationListener(new LocationListener() {
            public void changing(LocationEvent event) {
                // The listener removes itself first, so only the first location change is handled.
                browser._xspBrowser.removeLocationListener(this);

                String notesURL = RcpUtil.getNotesUrl(event.location);

                //We got a http request since it is running on server, do the following
                if (notesURL == null){
                    String location = event.location.toLowerCase();
                    if (location.startsWith("http://") || location.startsWith("https://"))
                        notesURL = event.location;
                }

                if (notesURL != null) {
                    // A new conversation is allocated when IDs go in headers; otherwise the ID is
                    // taken from the target URL, where it was appended.
                    browser._conversationId = _enableHeaderSessionId? allocateConversationId() : RcpUtil.extractConversationId(event.location);

                    // Navigation goes ahead only when OpenXPHandler returned a view, and the
                    // render kit is then set from the target location.
                    event.doit = OpenXPHandler.showXPageBrowser(notesURL, browser) != null;

                    if (event.doit) {
                        browser._xspBrowser.setRenderKit(event.location);
                    }
                } else {
                    event.doit = true;
                }

                // The shell is closed after this event returns, whether or not the navigation was
                // accepted.
                Display.getDefault().asyncExec(new Runnable() {
                    public void run() {
                        popupShell.close();
                    }});
            }
            public void changed(LocationEvent event) {
            }
        });
    }

    /**
     * Falls back to the home URL when the browser has no URL, or when it shows an about page
     * before any XPage has loaded.
     */
    public String getCurrentNotesUrl() {
        String url = _runningOnServer? createClientURL(_xspBrowser.getUrl(), null) : _xspBrowser.getUrl();
        if(StringUtil.isEmpty(url) || (url.startsWith("about") && !_xpageLoaded)) { //$NON-NLS-1$
            url = _homeURL;
        }
        return RcpUtil.getNotesUrl(url);
    }

    /**
     * A "view-source:" prefix is stripped first; when no notes URL results, the notes form of the
     * home URL is returned.
     */
    String getSavingNotesUrl(){
        String url = _runningOnServer? createClientURL(_xspBrowser.getUrl(), null) : _xspBrowser.getUrl();
        if(!StringUtil.isEmpty(url) && url.startsWith("view-source:")) { //$NON-NLS-1$
            url = url.substring("view-source:".length()); //$NON-NLS-1$
        }
        String notesURL = RcpUtil.getNotesUrl(url);
        if (_runningOnServer && notesURL != null && !notesURL.contains("&RunOnServer")){
            notesURL += "&RunOnServer";
        }
        return notesURL != null ? notesURL : RcpUtil.getNotesUrl(_homeURL);
    }

    public String getDatabaseTitle() {
        return this._dbTitle;
    }

    public XspViewPart getViewPart() {
        return _viewPart;
    }

    /**
     * A window close from the page closes this view's perspective.
     */
    public void close(WindowEvent event) {
        RcpUtil.closePerspective(this.getSite().getPage(), this.getId());
    }

    public boolean execute(String script) {
        return _xspBrowser.execute(script);
    }

    public Control getControl() {
        return _xspBrowser;
    }

    public Display getDisplay() {
        return _xspBrowser.getDisplay();
    }

    public Shell getShell() {
        return _xspBrowser.getShell();
    }

    //Judge if a url can be run on server based on the nsfPath and URL content
    public boolean isRunOnServer(String nsfURL) {

        // Check the settings defined by the administrator
        ManagedSettingsScope managedSettingsScope = new ManagedSettingsScope();
        // Returns false when the administrator setting "XPagesRunOnServerDisable" is 1 or when the
        // URL cannot be parsed. Otherwise the request must come from a RunOnServer query key or
        // from a run-on-server preference for this database, and it is honoured only when the URL
        // names a server.
        ManagedSettingsPreferences preferences = (ManagedSettingsPreferences) managedSettingsScope.getNode("com.ibm.notes.desktopsets");
        int value = preferences.getInt("XPagesRunOnServerDisable", 0);
        if(value == 1) {
            //The key has been defined and it is set to True
            //Disable RunOnServer
            return false;
        }

        String serverName = StringUtil.isNotEmpty(nsfURL)?RcpUtil.getServerName(nsfURL):null;
        boolean runOnServerQuery = false;
        URL studyURL;
        try{
            studyURL = new URL(nsfURL);
        }catch(MalformedURLException e){
            if (RcpLogger.RCP.isWarnEnabled()){
                RcpLogger.RCP.warnp(this, "isRunOnServer", StringUtil.format(ResourceHandler.getLoggingString("warn.XspBrowserWrapper.InvalidXPagesLaunchURL"), nsfURL)); //$NON-NLS-1$
            }

            return false;
        }

        URLParameter[] params = RcpUtil.extractParameters(studyURL.getQuery());

        //Query parameter for the substring RunOnServer
        if (params.length > 0){
            for (int i=0; i<params.length; i++){
                if (StringUtil.equalsIgnoreCase("RunOnServer", params[i].getKey())){//$NON-NLS-1$
                    runOnServerQuery = true;
                    break;
                }
            }
        }

        // An application listed under Preferences > XPages > Run on Server (its server and path) asks for it too
        String listed = RcpUtil.normalizeServerKey("com.ibm.xsp.rcp.perf.runon." + RcpUtil.extractNSFNameFromUrl(nsfURL)); //$NON-NLS-1$
        if (managedSettingsScope.getNode("com.ibm.xsp.rcp").get(listed, null) != null) { //$NON-NLS-1$
            runOnServerQuery = true;
        }

        // if runonserver is in a url (and satisfies nsfURL rules), return true
        if (StringUtil.isNotEmpty(serverName)) {
            // Both a server name and a RunOnServer query key (or the listed application) are needed.
            if (runOnServerQuery) {
                return true;
            }
        }
        return false;
    }

    // Not in use currently
    private boolean isAllowRunOnServerWithoutAccount(){
        // Reads the "XPagesRunOnServerRequireAccount" setting and returns false only when it is 1.
        ManagedSettingsScope managedSettingsScope = new ManagedSettingsScope();
        ManagedSettingsPreferences preferences = (ManagedSettingsPreferences) managedSettingsScope.getNode("com.ibm.notes.desktopsets");
        int value = preferences.getInt("XPagesRunOnServerRequireAccount", 0);

        if(value == 1) {
            //The key has been defined and it is set to I.E. login account is required to run on server
            //Disable RunOnServer
            return false;
        }

        return true;
    }

    /**
     * An alert during the first wait for a remote load, before any page has loaded, is treated as
     * a failed server load. Its default dialog is suppressed, the status line shows the alert
     * text, and the home URL is loaded in native mode. Any other alert uses the default dialog,
     * titled with the database title.
     */
    public void handleAlertDialog(AlertEvent event) {
        event.alertTitle = this._dbTitle;

        //Server errors occurs such as 404 not found, server down,  etc
        if (_insideModalContext == true && _xpageLoaded == false
                && _loadingOnServer == true && StringUtil.isNotEmpty(_serverURL) ) {
            event.useDefaultDialog = false;

            //Roll back to run in native mode
            _runningOnServer = false;
            IStatusLineManager statusLineManager = this.getViewSite().getActionBars().getStatusLineManager();
            if (statusLineManager != null){
                statusLineManager.setErrorMessage(getRunInNativeXPiNCModeErrMsg());
                // The second message replaces the first, so the alert text is what remains on the
                // status line.
                statusLineManager.setErrorMessage(event.alertText);
            }

            if (RcpLogger.RCP.isWarnEnabled()) {
                RcpLogger.RCP.warnp(this, "handleAlertDialog", StringUtil.format(ResourceHandler.getLoggingString("warn.XspBrowserWrapper.FailToLoadOnServer"),  _serverURL)); //$NON-NLS-1$
            }

            if (true) {
                // As in runInNativeMode, the render kit is set from the home URL before the native
                // reload is scheduled.
                _xspBrowser.setRenderKit(_homeURL);
                Display.getDefault().asyncExec(new Runnable(){
                    public void run() {
                        _xpageLoaded = false;
                        _xspBrowser.setUrl(_homeURL);
                        busyWait();
                    }
                });
            }
        } else {
            event.useDefaultDialog = true;
        }
    }

    /**
     * Confirm and prompt dialogs keep the browser's default dialog and only take the database
     * title.
     */
    public void handleConfirmDialog(ConfirmEvent event) {
        event.dialogTitle = this._dbTitle;
        event.useDefaultDialog = true;
    }

    public void handlePromptDialog(PromptEvent event) {
        event.promptTitle = this._dbTitle;
        event.useDefaultDialog = true;
    }

    /**
     * Only the value 1 counts as disabled; a missing setting reads as 0.
     */
    public static boolean isJavaDisabled(){
        ManagedSettingsScope managedSettingsScope = new ManagedSettingsScope();
        ManagedSettingsPreferences preferences = (ManagedSettingsPreferences) managedSettingsScope.getNode("com.ibm.notes.desktopsets"); //$NON-NLS-1$
        int value = preferences.getInt(GLOBAL_DISABLE_JAVA_LOAD, 0);
        if(value == 1) {
            return true;
        }
        return false;
    }

    /**
     * XPages count as off when Java is off or the platform feature flag is set; changed() then
     * also accepts about:blank loads.
     */
    public static boolean isXPagesDisabled(){
        return (isJavaDisabled() || Platform.getInstance().isFeatureEnabled(DISABLE_XPAGES_ON_CLIENT));
    }

    /**
     * Closes the first open perspective whose ID equals the view part's ID, without saving parts
     * and leaving the page open, and returns whether one was found.
     */
    private boolean closeXPagesTabWindow() {
        IWorkbenchPage[] pages = getViewPart().getViewSite().getWorkbenchWindow().getPages();
        for (int i = 0; i < pages.length; i++) {
            IWorkbenchPage page = pages[i];
            IPerspectiveDescriptor[] descriptors = page.getOpenPerspectives();
            for (int j = 0; j < descriptors.length; j++) {
                if (StringUtil.equals(descriptors[j].getId(), getViewPart().getId())) {
                    page.closePerspective(descriptors[j], false, false);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Replaces the browser content with a startup error page built from two resource messages.
     */
    private void doRunOnServerErrorPage() {
        String[] resource = {ResourceHandler.getString("XspBrowserWrapper.XPagesRemoteHTTPExecutionFailure"), //$NON-NLS-1$
                ResourceHandler.getString("XspBrowserWrapper.CheckSSOandLPTA")}; //$NON-NLS-1$
        _xspBrowser.setContent(RcpUtil.createStartupErrorPage(resource, getDirLangAttrs()));
    }

    private String getRunInNativeXPiNCModeErrMsg() {
        return ResourceHandler.getString("XspBrowserWrapper.RunInNativeXPiNCMode");
    }

    private String createHttpServerUrl(String nsfURL) {
        ManagedSettingsScope managedSettingsScope = new ManagedSettingsScope();
        ManagedSettingsPreferences preferences = (ManagedSettingsPreferences) managedSettingsScope.getNode("com.ibm.xsp.rcp");
        String serverName = null;
        String httpServerURL= null;
        String dbName = RcpUtil.extractNSFNameFromUrl(nsfURL);
        String key = preferences.get(RcpUtil.normalizeServerKey("com.ibm.xsp.rcp.perf.runon." + dbName), null);
        if (StringUtil.isNotEmpty(key)){
            String[] value = StringUtil.splitString(key, '|', true);
            if (value.length >= 4)
                serverName = value[3];
            if (StringUtil.isNotEmpty(serverName)){
                String notesServerName = RcpUtil.getServerName(nsfURL);
                int start = nsfURL.toLowerCase().indexOf(notesServerName);
                if (start != -1){
                    start += notesServerName.length();
                    if (serverName.toLowerCase().startsWith("http")){
                        httpServerURL = serverName+nsfURL.substring(start);
                    }else{
                        httpServerURL = "http://" + serverName+nsfURL.substring(start); //$NON-NLS-1$
                    }
                }
            }
        }
        return StringUtil.isEmpty(httpServerURL) ? nsfURL.replaceFirst("notes://", "http://") : httpServerURL;
    }
    /**
     * Appends the component parameters to _homeURL, keeping them for a native fallback. It then
     * replaces the HTTP URL's query with the home URL's parameters, minus SessionID, OpenXPage and
     * RunOnServer, and finally turns backslashes into forward slashes. Returns null for an empty
     * input or an unparsable home URL.
     */
    private String sanitizeServerUrl(String httpURL, ComponentData data){
        if(StringUtil.isEmpty(httpURL))
            return null;

        _homeURL = RcpUtil.appendUrlParameters(_homeURL, data, _component); // Appends the parameters from componentData
        URL studyURL;
        try{
            studyURL = new URL(_homeURL);
        }catch(MalformedURLException e){
            if(RcpLogger.RCP.isWarnEnabled()) {
                RcpLogger.RCP.warnp(this, "sanitizeServerUrl", StringUtil.format(ResourceHandler.getLoggingString("warn.XspBrowserWrapper.InvalidXPagesHomeURL"), _homeURL)); //$NON-NLS-1$
            }
            return null;
        }
        String paramString = ""; //$NON-NLS-1$
        URLParameter[] params = RcpUtil.extractParameters(studyURL.getQuery());
        if(params.length > 0){
            for(int i = 0; i < params.length; i++){
                String key = params[i].getKey();
                if(isRunOnServerParameter(key)){
                    paramString +=  params[i];
                }
            }

            int index = httpURL.indexOf("?"); //$NON-NLS-1$

            //append parameters
            if ( paramString.length() > 0 && paramString.charAt(0) == '&') paramString = paramString.replaceFirst("&", "?"); //$NON-NLS-1$ //$NON-NLS-2$
            if (!paramString.startsWith("?")) paramString = "?" + paramString; //$NON-NLS-1$ $NON-NLS-2$

            if(index != -1){
                httpURL = httpURL.substring(0, index) + paramString;
            }else{
                httpURL += paramString;
            }
        }
        return StringUtil.replace(httpURL, '\\', '/');
    }
}
