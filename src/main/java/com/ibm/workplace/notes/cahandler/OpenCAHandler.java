/*
 * Opens composite application pages in the Eclipse workbench when IPC messages carrying an XML
 * request arrive. handleEvent parses each message into an OpenCARequest. It then either runs this
 * handler on the SWT UI thread at once or queues the request in a shared static list. Queuing
 * happens while the workbench is starting or NoteswcPlugin.isThemeNotesIniInited() is false, and
 * showStagedCAs later drains that list through fresh handlers. run works out the page ID, resolves
 * clashes with pages already recorded in GroupingInfoUtil, records the page in shared plugin
 * tables and RuntimeMap, and registers a listener that tidies placeholder perspectives and
 * home-page state once the page opens; it then asks the composite application UI service to show
 * the URL. parseLastModified first rewrites the caxmlts URL parameter from a date string to epoch
 * milliseconds.
 */
package com.ibm.workplace.notes.cahandler;

import com.ibm.notes.runtimemap.RuntimeMap;
import com.ibm.rcp.portal.app.ui.service.CompositeApplicationUIAdapterListener;
import com.ibm.rcp.portal.app.ui.service.CompositeApplicationUIEvent;
import com.ibm.rcp.portal.app.ui.service.CompositeApplicationUIService;
import com.ibm.rcp.topology.Navigation;
import com.ibm.rcp.topology.TopologyHandler;
import com.ibm.rcp.ui.launcher.IPlaceholderProvider;
import com.ibm.rcp.ui.launcher.SwitcherService;
import com.ibm.workplace.notes.ipc.listener.IpcEvent;
import com.ibm.workplace.notes.ipc.listener.IpcListener;
import com.ibm.workplace.notes.ipc.xml.parser.ParserException;
import com.ibm.workplace.noteswc.LauncherItemProvider;
import com.ibm.workplace.noteswc.NotesWcDefaultJob;
import com.ibm.workplace.noteswc.NotesWcDefaultUIJob;
import com.ibm.workplace.noteswc.NotesWcLogger;
import com.ibm.workplace.noteswc.NoteswcPlugin;
import com.ibm.workplace.noteswc.transaction.NotesTransactionService;
import com.ibm.workplace.noteswc.util.GroupingInfoUtil;
import com.ibm.workplace.noteswc.util.NoteswcPluginUtil;
import com.ibm.workplace.osgi.services.transaction.ITransactionEvent;
import com.ibm.wps.app.cai.guid.GUID;
import com.ibm.wps.app.exceptions.CompositeApplicationException;

import java.io.ByteArrayInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;
import java.util.logging.Level;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveRegistry;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.internal.Workbench;

/**
 * Uses the CompositeApplication UI service to open a Composite Application.
 * 
 */
public class OpenCAHandler implements IpcListener, Runnable {
    /**
     * The request this handler opens. It is set by the second constructor or overwritten by each
     * handled IPC message, and it is read both by run and by the open listener that run registers.
     */
    private OpenCARequest _request = null;
    /**
     * Composite application UI service. It is fetched from the plugin on the first run that needs
     * it and kept afterwards; it both shows applications and carries the page-open listener.
     */
    private CompositeApplicationUIService _service = null;
    /**
     * Requests received before the workbench is ready. The list is shared by every handler
     * instance and guarded by synchronizing on the list itself, both in handleEvent and in the
     * showStagedCAs job.
     */
    private static Vector s_stagedCAs = new Vector();

    /**
     * Set once showStagedCAs has scheduled its job; every later call returns at once, so only one
     * job ever drains the staged list.
     */
    private static boolean hasStagedCAsRun = false;

    /**
     * No-argument form used as the IPC listener; the request is supplied later by handleEvent.
     */
    public OpenCAHandler() {

    }

    /**
     * Wraps a request that is already parsed, as showStagedCAs does for each staged entry before
     * posting the handler to the UI thread.
     */
    public OpenCAHandler(OpenCARequest request) {
        _request = request;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.workplace.notes.ipc.listener.IpcListener#handleEvent(com.ibm.workplace.notes.ipc.listener.IpcEvent)
     */
    public void handleEvent(IpcEvent event) {
        Object data = event.data;

        // Only events whose type is 19 go on to be processed; every other type returns without
        // logging or parsing.
        switch (event.type) {
            case 19:
                break;

            default:
                return;
        }

        // Performance timestamps are logged at WARNING so they appear whenever performance logging
        // is on, whatever the normal log level is.
        if (NoteswcPlugin.getDefault().isLogPerformance()) {

            NotesWcLogger.get().log(
                            Level.WARNING,
                            new StringBuilder("OpenCAHandler.handleEvent start:").append(
                                            System.currentTimeMillis()).toString());
        }

        // The payload must be raw XML bytes; any other data type is ignored without a log entry.
        if (data instanceof byte[]) {
            byte[] xmlMsg = (byte[]) data;
            try {
                // Parsing replaces _request on this instance, so the run started below works on
                // this message's request.
                _request = new OpenCARequest(new ByteArrayInputStream(xmlMsg));
                _request.Parse();
                // While the workbench is still starting, or before isThemeNotesIniInited reports
                // true, the request is queued instead of opened, and showStagedCAs opens it later.
                if (((Workbench) PlatformUI.getWorkbench()).isStarting()
                                || !NoteswcPlugin.isThemeNotesIniInited()) {
                    // stage this CA request if we are still starting.
                    synchronized (s_stagedCAs) {
                        s_stagedCAs.add(_request);
                        if (NotesWcLogger.get().isLoggable(Level.FINE)) {
                            NotesWcLogger.get().log(
                                            Level.FINE,
                                            new StringBuilder(
                                                            "Staging this OpenCA request as platform is still starting: URL = ")
                                                            .append(_request.getUrl()).toString());
                        }
                    }

                } else {
                    // syncExec runs run() on the SWT UI thread and blocks the calling thread until
                    // run() has returned.
                    Display.getDefault().syncExec(this);
                }
            } catch (ParserException e) {
                // Malformed request XML is logged at FINEST only and the message is dropped;
                // nothing is staged or opened.
                if (NotesWcLogger.get().isLoggable(Level.FINEST)) {
                    NotesWcLogger.get().finest(
                                    new StringBuilder("Exception during parsing of Request XML: ")
                                                    .append(e.getMessage()).toString());
                }
            } catch (Exception e) {
                // Any other failure in parsing, the startup check or the dispatch is logged the
                // same way and swallowed, so handleEvent never throws an Exception subclass.
                if (NotesWcLogger.get().isLoggable(Level.FINEST)) {
                    NotesWcLogger.get().finest(
                                    new StringBuilder("Exception during parsing of Request XML: ")
                                                    .append(e.getMessage()).toString());
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Runnable#run()
     */
    public void run() {
        // Start time for the cost figure that is logged at the end of a successful run.
        final long start = System.currentTimeMillis();
        if (NoteswcPlugin.getDefault().isLogPerformance()) {

            NotesWcLogger.get()
                            .log(Level.WARNING,
                                            new StringBuilder("OpenCAHandler.run start:").append(
                                                            start).toString());
        }
        try {
            // If the plugin still has no service, the else branch at the end only logs and nothing
            // opens.
            if (_service == null) {
                _service = NoteswcPlugin.getDefault().getCaUiService();
            }

            // Both a service and a request are needed; a handler that was built without a request
            // and never received a message reaches the logging-only branch.
            if (_service != null && _request != null) {

                try {
                    // urlToOpen and desktopEntryToOpen start as the request's values and are
                    // replaced by the stored ones only in the conflict branch below.
                    String urlToOpen = _request.getUrl();
                    String desktopEntryToOpen = _request.getDesktopEntry();

                    String evalPageId = null; // to be used for searching runtime map

                    // evalPageId is the key for the grouping tables: the hash ID, or the replica
                    // ID when there is no hash ID, joined to the page with an underscore. For
                    // example, hash null, replica R1 and page main give R1_main; String.valueOf
                    // turns a null replica ID into the text null.
                    if (_request.getHashId() == null) {
                        evalPageId = new StringBuilder(String.valueOf(_request.getRepId())).append(
                                        "_").append(_request.getPage()).toString();
                    } else {
                        evalPageId = new StringBuilder(String.valueOf(_request.getHashId()))
                                        .append("_").append(_request.getPage()).toString();
                    }

                    // Assigned in exactly one of the three branches below, or left unassigned when
                    // the first branch returns early; being final lets the anonymous listener
                    // capture it.
                    final String pageIDToOpen; // final as it is used by the listener below

                    // The three branches below handle three cases: no stored record for this key,
                    // a record whose desktop entry differs from the requested one, and everything
                    // else.
                    CAInfo storedCaInfo = GroupingInfoUtil.getInstance().getCAInfo(
                                    evalPageId);

                    /* If db is not in runtime map: */

                    CAInfo[] caInfoArr = null;

                    // With no record for this page, the handler first looks for another page
                    // already showing the same desktop entry before it opens a new one.
                    if (storedCaInfo == null) {
                        caInfoArr = GroupingInfoUtil.getInstance()
                                        .hasDesktopEntry(desktopEntryToOpen);
                        if (caInfoArr != null) {

                            for (int i = 0; i < caInfoArr.length; i++) {
                                CAInfo caInfo = caInfoArr[i];

                                // A candidate must match on replica ID and, ignoring case, on
                                // frameset; a null replica ID or null frameset in the request
                                // never matches.
                                if (caInfo != null
                                                && _request.getRepId() != null
                                                && _request.getRepId().equals(
                                                                caInfo.getReplicataID())) {
                                    if (_request.getFrameset() != null
                                                    && _request.getFrameset().equalsIgnoreCase(
                                                                    caInfo.getFrameSet())) {

                                        /*
                                         * db is already opened in anohter perpective but url of
                                         * message is different, ie. not in runtime map. so simply
                                         * swtich to that perspective;
                                         */
                                        IPerspectiveDescriptor pDesc = NoteswcPluginUtil
                                                        .findPerspectiveIfOpen(caInfo.getPageID());

                                        // The handler switches only when that page's perspective
                                        // is actually open. Otherwise the loop keeps looking, and
                                        // if nothing matches the page is opened normally under
                                        // evalPageId.
                                        if (pDesc != null) {
                                            if (NotesWcLogger.get().isLoggable(Level.FINE)) {
                                                NotesWcLogger
                                                                .get()
                                                                .log(Level.FINE,
                                                                                "Found a conflict tab with requested desktop entry already opened. Switching to this tab",
                                                                                pDesc.getId());
                                            }

                                            // Brings the existing perspective to front in the
                                            // active workbench window instead of opening a
                                            // duplicate.
                                            PlatformUI
                                                            .getWorkbench()
                                                            .showPerspective(
                                                                            pDesc.getId(),
                                                                            PlatformUI
                                                                                            .getWorkbench()
                                                                                            .getActiveWorkbenchWindow());

                                            // Returning here skips recording the page, registering
                                            // the listener and calling the service, so nothing is
                                            // added to _caPerspIds or RuntimeMap for this request.
                                            return;
                                        }
                                    }
                                }
                            }

                            // if no db, caInfoArr[i] is found, just use evalPageId;
                            pageIDToOpen = evalPageId;

                        } else {
                            // if caInfoArr is null, just use evalPageId;
                            pageIDToOpen = evalPageId;
                        }
                    }
                    /*
                     * If db is in runtime map but the requested desktop entry differs :
                     */

                    else if (storedCaInfo != null
                                    && desktopEntryToOpen != null
                                    && !desktopEntryToOpen.equals("")
                                    && !storedCaInfo.getDesktopEntry().equals("")
                                    && !storedCaInfo.getDesktopEntry().equals(desktopEntryToOpen)) {

                        // This branch runs when a record exists and both its desktop entry and the
                        // requested one are non-empty but differ. The existing tab is reloaded
                        // with the new entry, and the stored page is then opened again.
                        final String reloadPageId = evalPageId;

                        /*
                         * This is when the user opened a db outside notes and hence a dynamically
                         * created tab was showing. Now when the same db is opened in Notes a
                         * conflicting tab is created with same link, with a different
                         * desktopEntryId, but the runtime map has desktopEntryId of previous tab.
                         * Hence the CA needs to be updated with the new desktopEntryId before a
                         * message is sent to this db via link to reload the DB.
                         */

                        if (NotesWcLogger.get().isLoggable(Level.FINE)) {
                            NotesWcLogger
                                            .get()
                                            .log(Level.FINE,
                                                            "Found a conflict tab with requested page id already opened. ",
                                                            reloadPageId);
                        }

                        // Reload notification for the tab holding evalPageId, carrying the new
                        // desktop entry under the keys pageid and desktopentry. RuntimeMap is
                        // given the new mapping before the event is sent.
                        ITransactionEvent transactionEvent = new ITransactionEvent();
                        transactionEvent.eventType = 4;

                        transactionEvent.setData("pageid", reloadPageId);
                        transactionEvent.setData("desktopentry", desktopEntryToOpen);

                        // adding the passed in desktopentry id to runtime map for the specific
                        // pageid
                        RuntimeMap.getInstance().addMapping(evalPageId, desktopEntryToOpen);
                        // notifying the reload event
                        NotesTransactionService.getInstance().notifyReloadEvent(transactionEvent);

                        if (NotesWcLogger.get().isLoggable(Level.FINE)) {
                            NotesWcLogger
                                            .get()
                                            .log(Level.FINE,
                                                            "Conflict tab: Reloading the current tab to its actual desktop entry : ",
                                                            urlToOpen);
                        }

                        // Now after the current tab has been updated with the new desktopentry
                        // id, open the new tab.
                        /*
                         * Since the request has conflicting tab, opening new tab
                         */
                        String newPageID = storedCaInfo.getPageID();
                        // The page ID to open keeps the stored ID's suffix from its first
                        // underscore on and swaps the prefix for the stored hash or replica ID.
                        // For example, stored ID H1_main with hash ID H2 gives H2_main. The stored
                        // ID must contain an underscore; otherwise indexOf returns -1,
                        // substring(-1) throws, and the outer catch ends run.
                        int index = newPageID.indexOf("_");
                        newPageID = newPageID.substring(index);

                        if (storedCaInfo.getHashID() == null) {
                            pageIDToOpen = new StringBuilder(String.valueOf(storedCaInfo
                                            .getReplicataID())).append(newPageID).toString();
                        } else {
                            pageIDToOpen = new StringBuilder(String.valueOf(storedCaInfo
                                            .getHashID())).append(newPageID).toString();
                        }

                        // From here on, the stored URL and desktop entry are used to open the
                        // page, while the CAInfo recorded below still takes its hash ID, replica
                        // ID and frameset from the request.
                        urlToOpen = storedCaInfo.getUrl();
                        desktopEntryToOpen = storedCaInfo.getDesktopEntry();

                        // Maps the reopened page ID to the stored desktop entry, next to the
                        // earlier mapping of evalPageId to the requested entry.
                        RuntimeMap.getInstance().addMapping(pageIDToOpen, desktopEntryToOpen);
                        if (NotesWcLogger.get().isLoggable(Level.FINE)) {
                            NotesWcLogger.get().log(Level.FINE,
                                            "Conflict tab: Opening a new tab  ", urlToOpen);
                        }

                    } else {
                        // otherwise just use evalPageId;
                        pageIDToOpen = evalPageId;
                    }

                    // Logs the request's own URL, which in the conflict branch can differ from
                    // urlToOpen.
                    if (NotesWcLogger.get().isLoggable(Level.FINEST)) {
                        NotesWcLogger.get().finest(
                                        new StringBuilder("OpenCA trying to open URL : ").append(
                                                        _request.getUrl()).append(" page : ")
                                                        .append(pageIDToOpen).toString());
                    }

                    // Adding the caInfo to runtime map
                    CAInfo recievedCaInfo = new CAInfo();
                    // Records the URL, page ID and desktop entry actually used for this open under
                    // pageIDToOpen in GroupingInfoUtil; the getCAInfo lookup above keys on the
                    // same form of ID.
                    recievedCaInfo.setUrl(urlToOpen);
                    recievedCaInfo.setPageID(pageIDToOpen);
                    recievedCaInfo.setHashID(_request.getHashId());
                    recievedCaInfo.setReplicataID(_request.getRepId());
                    recievedCaInfo.setDesktopEntry(desktopEntryToOpen);
                    recievedCaInfo.setFrameSet(_request.getFrameset());

                    GroupingInfoUtil.getInstance().setCAInfo(pageIDToOpen, recievedCaInfo);

                    // Pages restored from the previous session get no listener. For them, only the
                    // home auto-start flag is cleared and the page is noted as the first opened
                    // perspective.
                    if (!NoteswcPlugin._prevSessionTabs.containsKey(pageIDToOpen)) {
                        // The listener reacts only to events for pageIDToOpen and detaches after a
                        // page-open or failure event for that page; events for other pages leave
                        // it registered. It reads _request from the enclosing handler when the
                        // event arrives, not when the listener is created, so it relies on that
                        // field still holding this request.
                        CompositeApplicationUIAdapterListener listener = new CompositeApplicationUIAdapterListener() {
                            public void event(CompositeApplicationUIEvent caEvent) {

                                // A PageOpenRequested event carries the page ID and, when known,
                                // the perspective ID of the opened page.
                                if ("PageOpenRequested".equals(caEvent.getType())) {
                                    String caPageId = caEvent.getPageId();

                                    if (pageIDToOpen.equals(caPageId)) {
                                        // If the page belongs to a restored previous-session
                                        // tab, just clean up and return.
                                        if (NoteswcPlugin._prevSessionTabs.containsKey(caEvent
                                                        .getPerspectiveId())) {
                                            // A restored previous-session perspective needs no
                                            // placeholder handling, so the page is dropped from
                                            // _caPerspIds and the listener detaches.
                                            NoteswcPlugin._caPerspIds.remove(pageIDToOpen);
                                            _service.removeListener(this);
                                            return;
                                        }

                                        // used to look up placeholder perspective
                                        String notesUrl = _request.getExternalUrl();

                                        // For hashed requests, the topology lookup uses the hash
                                        // ID plus the page text after its first dot. For example,
                                        // hash H1 and page db.main give H1_main. A page without a
                                        // dot leaves the event's page ID in place.
                                        if (_request.getHashId() != null) {
                                            int dotIndex = _request.getPage().indexOf('.');

                                            if (dotIndex != -1
                                                            && dotIndex + 1 <= _request.getPage()
                                                                            .length()) {
                                                String trailPart = _request.getPage().substring(
                                                                dotIndex + 1);

                                                caPageId = new StringBuilder(String
                                                                .valueOf(_request.getHashId()))
                                                                .append("_").append(trailPart)
                                                                .toString();
                                            }
                                        }

                                        // caiUrl stays null unless every step succeeds: a topology
                                        // handler exists, it has a navigation for caPageId with an
                                        // application GUID, the internal UI service is present,
                                        // and createBookmarkUrl does not throw. Both caught
                                        // exceptions are only logged at FINEST.
                                        String caiUrl = null;
                                        // javaview url part for the current page
                                        TopologyHandler topologyHandler = NoteswcPlugin
                                                        .getDefault().getTopologyHandler();

                                        if (topologyHandler != null) {

                                            Navigation nav = topologyHandler
                                                            .getNavigation(caPageId);

                                            if (nav != null) {
                                                String guid = nav.getApplication();
                                                // get URL from CAUIIntenalService
                                                if (guid != null) {
                                                    com.ibm.rcp.portal.app.ui.internal.service.CompositeApplicationUIService caUiInternalService = NoteswcPlugin
                                                                    .getDefault()
                                                                    .getCaUiInternalService();

                                                    if (caUiInternalService != null) {

                                                        try {
                                                            URL url = caUiInternalService
                                                                            .createBookmarkUrl(
                                                                                            new GUID(
                                                                                                            guid),
                                                                                            caPageId);
                                                            caiUrl = url.toString();
                                                        } catch (IllegalArgumentException e) {
                                                            if (NotesWcLogger.get().isLoggable(
                                                                            Level.FINEST)) {
                                                                NotesWcLogger
                                                                                .get()
                                                                                .log(Level.FINEST,
                                                                                                "Exception in handling CAI url in OpenCAHandler",
                                                                                                e);
                                                            }
                                                        } catch (CompositeApplicationException e) {
                                                            if (NotesWcLogger.get().isLoggable(
                                                                            Level.FINEST)) {
                                                                NotesWcLogger
                                                                                .get()
                                                                                .log(Level.FINEST,
                                                                                                "Exception in handling CAI url in OpenCAHandler",
                                                                                                e);
                                                            }
                                                        }
                                                    }

                                                }
                                            }

                                        }

                                        // isDefaultFrame is true only when the request has both a
                                        // frameset and a default frame and they match ignoring
                                        // case. It is passed to every placeholder lookup and saved
                                        // with the perspective data.
                                        boolean isDefaultFrame = false;
                                        String lazyItemPerspId = null;
                                        String defaultFrame = _request.getDefaultFrame();
                                        String frameset = _request.getFrameset();

                                        if (frameset != null && defaultFrame != null) {
                                            isDefaultFrame = frameset.equalsIgnoreCase(defaultFrame);
                                        }

                                        // look up the placeholder perspective for this url
                                        if (notesUrl != null) {
                                            lazyItemPerspId = NoteswcPlugin.getLazyLoadPerspective(
                                                            notesUrl, isDefaultFrame);
                                        }

                                        if (lazyItemPerspId == null) {
                                            notesUrl = new StringBuilder("notes:///").append(
                                                            _request.getRepId()).toString();

                                            if (frameset != null && !frameset.trim().equals("")) {
                                                notesUrl = notesUrl.concat(new StringBuilder("/")
                                                                .append(frameset)
                                                                .append("?OpenFrameset").toString());
                                            }

                                            lazyItemPerspId = NoteswcPlugin.getLazyLoadPerspective(
                                                            notesUrl, isDefaultFrame);
                                        }

                                        if (lazyItemPerspId == null) {
                                            // caiUrl is tried only while the lazy-load table has
                                            // entries. On a hit, notesUrl becomes caiUrl, so the
                                            // later entry removal and the saved data use the key
                                            // that matched.
                                            if (!NoteswcPlugin._lazyLoadPerspectiveTable.isEmpty()) {
                                                lazyItemPerspId = NoteswcPlugin
                                                                .getLazyLoadPerspective(caiUrl,
                                                                                isDefaultFrame);

                                                if (lazyItemPerspId != null) {
                                                    notesUrl = caiUrl;
                                                }
                                            }

                                            // try to replay restored perspective
                                            if (lazyItemPerspId == null
                                                            && !NoteswcPlugin._prevSessionTabs
                                                                            .isEmpty()) {
                                                // A restored perspective is used only while
                                                // NoteswcPlugin still reports it as restored; once
                                                // it has been opened, the ID is discarded and no
                                                // placeholder is handled. notesUrl is not changed on
                                                // this path.
                                                lazyItemPerspId = NoteswcPlugin
                                                                .getRestoredPerspective(caiUrl);

                                                if (lazyItemPerspId != null) {
                                                    boolean isAlreadyOpen = !NoteswcPlugin
                                                                    .isRestoredPerspective(lazyItemPerspId);

                                                    if (isAlreadyOpen) {
                                                        // found a restored perspective for the
                                                        // lazyItemPerspId but the perspective is
                                                        // opened already, so don't use it

                                                        lazyItemPerspId = null;
                                                    }
                                                }

                                            }

                                        }

                                        // A placeholder was found. It is closed when no
                                        // perspective is registered under caPageId; otherwise it
                                        // is handed to the switcher to be reused for the opened
                                        // page.
                                        if (lazyItemPerspId != null) {
                                            if (NotesWcLogger.get().isLoggable(Level.FINE)) {
                                                NotesWcLogger
                                                                .get()
                                                                .log(Level.FINE,
                                                                                new StringBuilder(
                                                                                                "The lazyItemPerspId for url: ")
                                                                                                .append(notesUrl)
                                                                                                .append(" is: ")
                                                                                                .append(lazyItemPerspId)
                                                                                                .toString());
                                            }

                                            // A placeholder perspective exists for this url:
                                            // close it or recycle it with the opened page.

                                            IWorkbench workbench = PlatformUI.getWorkbench();
                                            IPerspectiveRegistry perspRegistry = workbench
                                                            .getPerspectiveRegistry();

                                            // check if the JavaView perspId already exists in the
                                            // registry

                                            IPerspectiveDescriptor caPageDescriptor = perspRegistry
                                                            .findPerspectiveWithId(caPageId);

                                            // When no perspective is registered for caPageId, the
                                            // placeholder is closed on the primary window's active
                                            // page without saving parts. The third argument of
                                            // closePerspective lets the page itself close if that
                                            // was its last perspective.
                                            if (caPageDescriptor == null) {
                                                // close this perspective
                                                IWorkbenchPage page = NoteswcPluginUtil
                                                                .getPrimaryWindow().getActivePage();

                                                // With no active page nothing is closed. This branch
                                                // never removes the lazy-load table entry in either
                                                // case.
                                                if (page != null) {
                                                    IPerspectiveDescriptor desc = perspRegistry
                                                                    .findPerspectiveWithId(lazyItemPerspId);
                                                    // one issue here is that this will close the
                                                    // frameset
                                                    // even if it had been opened in a separate tab.
                                                    // But, there is not way to know which tab the
                                                    // frameset belongs to anyway.
                                                    page.closePerspective(desc, false, true);

                                                    if (NotesWcLogger.get().isLoggable(Level.FINE)) {
                                                        NotesWcLogger
                                                                        .get()
                                                                        .log(Level.FINE,
                                                                                        new StringBuilder(
                                                                                                        "Closed our dummy perspective for notesUrl: ")
                                                                                                        .append(notesUrl)
                                                                                                        .append(" as the JavaView perspId doesn't exist in registry")
                                                                                                        .toString());
                                                    }
                                                }

                                            } else {
                                                SwitcherService switcher = NoteswcPlugin
                                                                .getDefault().getSwitcherService();

                                                // Recycling needs a switcher that also implements
                                                // IPlaceholderProvider; with any other switcher the
                                                // placeholder is left as it is.
                                                if (switcher instanceof IPlaceholderProvider) {
                                                    IPlaceholderProvider provider = (IPlaceholderProvider) switcher;

                                                    // The lazy-load entry for notesUrl is removed
                                                    // whether or not recycling succeeded; couldRecycle
                                                    // is only logged.
                                                    boolean couldRecycle = provider
                                                                    .recyclePlaceHolder(
                                                                                    lazyItemPerspId,
                                                                                    caPageId);

                                                    // remove the perspective from the list
                                                    NoteswcPlugin
                                                                    .removeLazyPerspectiveEntry(notesUrl);

                                                    if (NotesWcLogger.get().isLoggable(Level.FINE)) {
                                                        NotesWcLogger
                                                                        .get()
                                                                        .log(Level.FINE,
                                                                                        new StringBuilder(
                                                                                                        "Recycled placeholder perspective: ")
                                                                                                        .append(lazyItemPerspId)
                                                                                                        .append(" with opened perspective: ")
                                                                                                        .append(caPageId)
                                                                                                        .append(" with a boolean return value: ")
                                                                                                        .append(couldRecycle)
                                                                                                        .toString());
                                                    }

                                                }

                                            }

                                        }

                                        // From here on, caPageId holds the opened perspective's ID
                                        // whenever the event supplies one. The home preference,
                                        // the saved perspective data and the first-opened record
                                        // all use it.
                                        if (caEvent.getPerspectiveId() != null) {
                                            caPageId = caEvent.getPerspectiveId();

                                        }

                                        // On a home-page open, the auto-start flag is consumed
                                        // once, and a UI job brings either the getting-started
                                        // perspective or the first recorded perspective to front.
                                        // The home preference is updated on every home-page open.
                                        if (_request.isHomePage()) {
                                            // to make "while home perspective is initializing"
                                            // message not show up the second time the home page is
                                            // opened

                                            if (LauncherItemProvider.isHomeAutoStarted()) {
                                                // The flag is cleared before the perspectives are
                                                // examined, so it is consumed even when no job is
                                                // scheduled.
                                                LauncherItemProvider.setIsHomeAutoStarted(false);

                                                IWorkbenchPage page = NoteswcPluginUtil
                                                                .getPrimaryWindow().getActivePage();

                                                // Only the primary window's active page is searched;
                                                // with no active page, neither job is scheduled.
                                                boolean isGettingStartedOpen = false;

                                                if (page != null) {
                                                    IPerspectiveDescriptor[] descriptors = page
                                                                    .getOpenPerspectives();

                                                    // The loop stops at the first getting-started
                                                    // perspective it finds and schedules one job to show
                                                    // it.
                                                    for (int i = 0; i < descriptors.length; i++) {
                                                        if (descriptors[i] != null
                                                                        && "com.ibm.rcp.gettingstarted.GettingstartPerspective"
                                                                                        .equals(descriptors[i]
                                                                                                        .getId())) {
                                                            isGettingStartedOpen = true;

                                                            // make sure that the
                                                            // home/gettingstarted perspective is
                                                            // focused only at the end of
                                                            // first run
                                                            NotesWcDefaultUIJob uiJob = new NotesWcDefaultUIJob(
                                                                            "HomePageFirstLaunch") {

                                                                // The job runs later on the UI thread, not inside
                                                                // this event. A WorkbenchException is printed and
                                                                // the job still reports OK.
                                                                public IStatus runInUIThread(
                                                                                IProgressMonitor monitor) {
                                                                    try {
                                                                        PlatformUI
                                                                                        .getWorkbench()
                                                                                        .showPerspective(
                                                                                                        "com.ibm.rcp.gettingstarted.GettingstartPerspective",
                                                                                                        NoteswcPluginUtil
                                                                                                                        .getPrimaryWindow());
                                                                    } catch (WorkbenchException e) {
                                                                        e.printStackTrace();
                                                                    }

                                                                    return Status.OK_STATUS;
                                                                }
                                                            };

                                                            uiJob.schedule();
                                                            break;
                                                        }
                                                    }
                                                    // Without a getting-started perspective, the first
                                                    // recorded perspective is shown instead, if one has
                                                    // been recorded.
                                                    if (isGettingStartedOpen == false) {
                                                        if (NoteswcPluginUtil
                                                                        .getFirstNotesPerspectiveOpened() != null) {
                                                            NotesWcDefaultUIJob uiJob = new NotesWcDefaultUIJob(
                                                                            "HomePageFirstLaunch") {

                                                                public IStatus runInUIThread(
                                                                                IProgressMonitor monitor) {
                                                                    try {
                                                                        // The job reads the recorded perspective when it
                                                                        // runs, not when it was scheduled, and clears the
                                                                        // record afterwards even if showing it failed.
                                                                        String firstPersp = NoteswcPluginUtil
                                                                                        .getFirstNotesPerspectiveOpened();

                                                                        if (firstPersp != null) {
                                                                            PlatformUI
                                                                                            .getWorkbench()
                                                                                            .showPerspective(
                                                                                                            firstPersp,
                                                                                                            NoteswcPluginUtil
                                                                                                                            .getPrimaryWindow());
                                                                        }
                                                                    } catch (WorkbenchException e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                    NoteswcPluginUtil
                                                                                    .setFirstNotesPerspectiveOpened(null);

                                                                    return Status.OK_STATUS;
                                                                }
                                                            };

                                                            uiJob.schedule();
                                                        }
                                                    }
                                                }
                                            }
                                            // update home preference
                                            LauncherItemProvider.updateHomePreference(caPageId);
                                        }

                                        NoteswcPluginUtil.savePerspectiveData(
                                                        caPageId,
                                                        new StringBuilder(String.valueOf(notesUrl))
                                                                        .append("^")
                                                                        .append(isDefaultFrame)
                                                                        .append("^")
                                                                        .append(caiUrl).toString());

                                        // Records this perspective as the first one opened, which
                                        // the home-page job above may later show. The page then
                                        // leaves _caPerspIds and the listener detaches.
                                        NoteswcPluginUtil.setFirstNotesPerspectiveOpened(caPageId);
                                        // We now have to remove the pageId from the list
                                        // _caPerspIds when perspective is opened
                                        NoteswcPlugin._caPerspIds.remove(pageIDToOpen);
                                        _service.removeListener(this);

                                    }
                                } else if ("ApplicationFailedToOpen"
                                                .equals(caEvent.getType())
                                                || "ApplicationLoadFailed"
                                                                .equals(caEvent.getType())) {
                                    // A failure event for this page also ends tracking: the page
                                    // leaves _caPerspIds and the listener detaches without any
                                    // placeholder handling.
                                    if (pageIDToOpen.equals(caEvent.getPageId())) {
                                        NoteswcPlugin._caPerspIds.remove(pageIDToOpen);
                                        // remove the listener
                                        _service.removeListener(this);
                                    }
                                }
                            }

                        };
                        // The listener is registered before showApplication is called below, so it
                        // is in place before the service starts opening. pageIDToOpen is added to
                        // _caPerspIds just after this, marking an open in progress until the
                        // listener removes it.
                        _service.addListener(listener);
                    } else {
                        // Now trying to open the CA again so now disable the autoStarted preference
                        // to allow the Open notes perspective functionality
                        if (_request.isHomePage() && LauncherItemProvider.isHomeAutoStarted()) {
                            // A home-page request clears the auto-start flag here, because no
                            // listener will run for this page.
                            LauncherItemProvider.setIsHomeAutoStarted(false);

                        }

                        // The restored page is recorded as first opened right away instead of when
                        // an open event arrives.
                        NoteswcPluginUtil.setFirstNotesPerspectiveOpened(pageIDToOpen);
                    }

                    // We now have to add the pageId to the list _caPerspIds when we issue a request
                    // to open CA page
                    NoteswcPlugin._caPerspIds.add(pageIDToOpen);

                    // The URL actually shown has its caxmlts parameter converted to epoch
                    // milliseconds; the CAInfo above stored the unconverted urlToOpen.
                    String url = parseLastModified(urlToOpen);

                    if (NoteswcPlugin.getDefault().isLogPerformance()) {

                        NotesWcLogger.get().log(
                                        Level.WARNING,
                                        new StringBuilder("OpenCAHandler begin showApplication:")
                                                        .append(System.currentTimeMillis())
                                                        .toString());
                    }

                    // RuntimeMap gets the request's specific-replica value on every open, and the
                    // desktop entry under the key de whenever one is known.
                    RuntimeMap.getInstance().addMapping("specificreplica",
                                    _request.isSpecificReplica());

                    if (desktopEntryToOpen != null) {
                        if (NotesWcLogger.get().isLoggable(Level.FINEST)) {
                            NotesWcLogger
                                            .get()
                                            .log(Level.FINEST,
                                                            new StringBuilder(
                                                                            "Open DB : OpenCAHandler : Saving to runtime map and desktop entry map, the desktop entry : ")
                                                                            .append(desktopEntryToOpen)
                                                                            .append(" & PageId : ")
                                                                            .append(pageIDToOpen)
                                                                            .toString());
                        }
                        RuntimeMap.getInstance().addMapping("de", desktopEntryToOpen);
                    }

                    // Window choice works as follows. With a reference ID, the window registered
                    // for it is used. If none is registered and the request asks for a new window,
                    // one is opened. Otherwise, or with no reference ID at all, the page is shown
                    // in the default window.
                    String refID = _request.getWindowReferenceId();

                    if (refID != null) {
                        IWorkbenchWindow wnd = GroupingInfoUtil.getInstance().getReferenceWindow(
                                        refID);
                        // do this only if the request says so!
                        if (wnd == null && _request.getIsOpenInNewWindow() == true) {
                            // A null name lets the service use its default window name; the
                            // progress monitor discards progress.
                            wnd = _service.showApplicationInNewWindow(
                                            new URL(url),
                                            pageIDToOpen,
                                            null, // use default name
                                            new NullProgressMonitor());
                            if (NotesWcLogger.get().isLoggable(Level.FINEST)) {
                                NotesWcLogger
                                                .get()
                                                .finest(new StringBuilder(
                                                                "Opened application with given url : ")
                                                                .append(url)
                                                                .append(
                                                                                " in a new window")
                                                                .toString());
                            }
                        } else {
                            // A reference window that exists is used even when the request asks
                            // for a new window.
                            if (wnd != null) {
                                _service.showApplication(new URL(url), pageIDToOpen, wnd,
                                                new NullProgressMonitor());
                                if (NotesWcLogger.get().isLoggable(Level.FINEST)) {
                                    NotesWcLogger
                                                    .get()
                                                    .finest(new StringBuilder(
                                                                    "Opened application with given url : ")
                                                                    .append(url)
                                                                    .append(
                                                                                    " in an existing new window")
                                                                    .toString());
                                }
                            } else {
                                // A reference ID with no matching window and no new-window request
                                // falls back to the main window.
                                _service.showApplication(new URL(url), pageIDToOpen,
                                                new NullProgressMonitor());
                                if (NotesWcLogger.get().isLoggable(Level.FINEST)) {
                                    NotesWcLogger
                                                    .get()
                                                    .finest(new StringBuilder(
                                                                    "Opened application with given url : ")
                                                                    .append(url)
                                                                    .append(
                                                                                    " in the main window")
                                                                    .toString());
                                }
                            }
                        }
                    } else {
                        _service.showApplication(new URL(url), pageIDToOpen,
                                        new NullProgressMonitor());
                    }
                    if (NoteswcPlugin.getDefault().isLogPerformance()) {
                        NotesWcLogger.get().log(
                                        Level.WARNING,
                                        new StringBuilder("OpenCAHandler.run end:").append(
                                                        System.currentTimeMillis()).toString());
                        // Cost is the number of milliseconds elapsed since start; it is logged
                        // only when showApplication returned without throwing.
                        NotesWcLogger.get()
                                        .log(Level.WARNING,
                                                        new StringBuilder(
                                                                        "OpenCAHandler run cost:")
                                                                        .append(System
                                                                                        .currentTimeMillis()
                                                                                        - start)
                                                                        .toString());
                    }
                } catch (IllegalArgumentException e) {
                    // IllegalArgumentException and CompositeApplicationException pass through
                    // unchanged, and a bad URL becomes a plain Exception. All three end up in the
                    // outer catch, which only logs them.
                    throw e;
                } catch (MalformedURLException e) {
                    // The message combines localized text with the request's original URL, while
                    // the URL that failed to parse is the converted one.
                    throw new Exception(new StringBuilder(String.valueOf(NotesWcLogger
                                    .getResourceString("str.notes.ca.openapplication.wrongurl")))
                                    .append(" : ").append(_request.getUrl()).append(
                                                    NotesWcLogger.getResourceString("str.notes.error"))
                                    .append(" : ").append(e.toString()).toString());
                } catch (CompositeApplicationException e) {
                    throw e;
                }
            } else {
                if (NotesWcLogger.get().isLoggable(Level.FINEST)) {
                    NotesWcLogger.get().finest(
                                    "OpenCA Either Service reference is not obtained or _request in NULL");
                }

            }
        } catch (Exception e) {
            // Every Exception raised during the open is logged at FINEST and swallowed, so run
            // never throws one to syncExec or asyncExec.
            if (NotesWcLogger.get().isLoggable(Level.FINEST)) {
                NotesWcLogger.get().finest(
                                new StringBuilder("Exception during invocation of showApplication: ")
                                                .append(e.getMessage()).toString());
            }
        }
    }

    /**
     * Rebuilds the URL from its &-separated parts. Each part is kept as it is, except a part
     * containing caxmlts, whose value after the first = is replaced by epoch milliseconds. For
     * example, u?a=1&caxmlts=0&b=2 comes back as u?a=1&caxmlts=0&b=2, since 0 stays 0.
     */
    private String parseLastModified(String url) {
        try {
            String[]_params = url.split("&");
            // The first part holds the address and the first query parameter and is copied without
            // inspection, so a caxmlts parameter directly after ? is not converted.
            String newUrl = _params[0];
            for (int i = 1; i < _params.length; i++) {
                // indexOf matches caxmlts anywhere in the part, and the rewritten part always uses
                // the name caxmlts.
                if (_params[i].indexOf("caxmlts") == -1) {
                    newUrl = new StringBuilder(String.valueOf(newUrl)).append("&").append(
                                    _params[i]).toString();
                } else {
                    SimpleDateFormat df = null;
                    // The value is everything after the first =. In a part without =, indexOf
                    // gives -1, so the whole part is taken as the value.
                    String s = _params[i].substring(_params[i].indexOf("=") + 1,
                                    _params[i].length());
                    if (NotesWcLogger.get().isLoggable(Level.FINEST)) {
                        NotesWcLogger.get().finest(
                                        new StringBuilder(
                                                        "The passed in value of the last modified is ")
                                                        .append(s).toString());
                    }
                    // The literal 0 is kept as 0. Any other value must match the US-locale
                    // pattern, or parse throws and the whole method returns the input URL.
                    long lm = 0;
                    if (!s.equals("0")) {
                        df = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss z", Locale.US);
                        lm = df.parse(s).getTime();
                    }
                    newUrl = new StringBuilder(String.valueOf(newUrl)).append("&caxmlts=").append(
                                    lm).toString();
                }
            }
            return newUrl;
        } catch (Exception e) {
            // Any failure, such as an unparsable timestamp, returns the original URL unchanged
            // instead of a partly rebuilt one.
            if (NotesWcLogger.get().isLoggable(Level.FINEST)) {
                NotesWcLogger.get().finest(
                                new StringBuilder("Exception during invocation of showApplication: ")
                                                .append(e.getMessage()).toString());
            }
        }
        return url.toString();
    }

    /**
     * Opens every request queued by handleEvent during startup. A background job waits for the UI
     * service and then posts one handler per request to the UI thread.
     */
    public static void showStagedCAs() {
        if (hasStagedCAsRun) {
            return;
        }
        // Open the staged requests from a job, once the CaUiService is available.

        NotesWcDefaultJob showContextsJob = new NotesWcDefaultJob("Show initial dbs after startup") {
            protected IStatus run(IProgressMonitor monitor) {

                // make sure CaUiService has been registered.
                final long start = System.currentTimeMillis();
                // Polls every 500 ms for at most 5000 ms, which is about ten checks. After the
                // timeout the job goes on anyway; each handler's run then finds no service and
                // only logs.
                final int TIMEOUT = 5000; // wait maximum 5 seconds
                final int INTERVAL = 500;
                while (NoteswcPlugin.getDefault().getCaUiService() == null
                                && (System.currentTimeMillis() - start) < TIMEOUT) {
                    NotesWcLogger
                                    .get()
                                    .finest(
                                                    "noteswc.OpenCAHandler#showStagedCAs: CaUiService is null when externally launching Java view db. Attempting to wait for it to start...");

                    try {
                        // An interrupted sleep is logged and the wait continues until the service
                        // appears or the timeout passes.
                        Thread.sleep(INTERVAL);
                    } catch (InterruptedException e) {
                        if (NotesWcLogger.get().isLoggable(Level.FINEST)) {
                            NotesWcLogger.get().finest(
                                            "noteswc.OpenCAHandler#showStagedCAs: Sleep Interrupted.");
                        }
                    }
                }

                // Holding the list lock while posting makes handleEvent wait to stage new requests
                // until the list is cleared, so nothing added during the drain is lost to the
                // clear.
                synchronized (s_stagedCAs) {
                    if (0 < s_stagedCAs.size()) {

                        Iterator i = s_stagedCAs.iterator();
                        OpenCARequest request;
                        while (i.hasNext()) {
                            request = (OpenCARequest) i.next();
                            if (request != null) {
                                // asyncExec queues each handler on the UI thread without waiting,
                                // so the requests open in list order after this job has moved on;
                                // null entries are skipped.
                                Display.getDefault().asyncExec(new OpenCAHandler(request));
                            }
                        }

                        // Clearing drops only the list's references; each posted handler keeps its
                        // own request.
                        s_stagedCAs.clear();
                    }
                }
                return Status.OK_STATUS;
            }

        };
        showContextsJob.schedule();
        // The flag is set by the calling thread right after scheduling, not by the job, so a
        // second call returns even before the job has run.
        hasStagedCAsRun = true;
    }

}
