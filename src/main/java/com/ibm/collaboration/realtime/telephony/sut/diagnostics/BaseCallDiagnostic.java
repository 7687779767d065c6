/*
 * Serves as the shared base for call diagnostic pages, with no-op event callbacks and helpers for
 * building link-enabled FormText widgets, HTML-encoding text, reading telephony settings from the
 * call service provider and the local person, and asking the user to restart the client.
 * createContents stores the CallDiagnosticsHandler, and refresh and logUserSession dereference it,
 * so that call must come first; doRefresh returns quietly until then. BaseCall and BaseCallEvent
 * record a call's severity and its timestamped events, and checkCallState turns an ERROR or FATAL
 * call into a log dump and, for FATAL, a restart prompt. Diagnostic output goes to one lazily
 * created logger whose rotating file is placed beside the trace file or in a logs directory
 * derived from the OSGi log file.
 */
package com.ibm.collaboration.realtime.telephony.sut.diagnostics;

import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.telephony.Address;
import com.ibm.collaboration.realtime.telephony.CallFactory;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.device.DeviceEvent;
import com.ibm.collaboration.realtime.telephony.event.CallEvent;
import com.ibm.collaboration.realtime.telephony.sti.STIService;
import com.ibm.collaboration.realtime.telephony.sti.event.STIEvent;
import com.ibm.collaboration.realtime.telephony.sti.number.DefaultTelephoneNumberService;
import com.ibm.collaboration.realtime.telephony.sti.number.ITelephoneNumberService;
import com.ibm.collaboration.realtime.telephony.sti.service.STICallServiceProvider;
import com.ibm.collaboration.realtime.telephony.sut.diagnostics.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.CallWindowHandler;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.ICallWindow;
import com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointManager;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.progress.UIJob;

/**
 * Base diagnostic providing helper functions.
 */
public abstract class BaseCallDiagnostic implements CallDiagnostic {

  /**
   * Builds the path from CALL_DIAGNOSTIC_LOG. If system.trace.file is set, the file goes in that
   * file's directory. Otherwise, if osgi.logfile is set, it goes in a "logs" directory two levels
   * up: for /a/b/c.log this gives /a/logs/call-diagnostics.log. With neither property set, the
   * bare name is returned.
   */
  static String getLogFilename() {
    String logFilename = CALL_DIAGNOSTIC_LOG;
    String tracefile = System.getProperty("system.trace.file", "");
    // The empty default makes an absent property behave the same as an empty one.
    if (tracefile.length() == 0) {
      String osgiLogFile = System.getProperty("osgi.logfile", "");
      if (osgiLogFile.length() != 0) {
        File osgiFile = new File(osgiLogFile);
        File logDir = new File(osgiFile.getParentFile().getParentFile(), "logs");
        logFilename = new File(logDir, logFilename).toString();
      }
    }
    else {
      File traceFile = new File(tracefile);
      logFilename = new File(traceFile.getParentFile(), logFilename).toString();
    }
    if (logger.isLoggable(Level.FINE))
      logger.fine("Call diagnostics log file name: " + logFilename);
    return logFilename;
  }

  /**
   * Holds one call's id, its severity (starting at CALL_OK) and its recorded events; as a
   * non-static inner class, each instance is tied to an enclosing diagnostic.
   */
  class BaseCall {

    BaseCall(String callId) {
      _callId = callId;
      _callState = CALL_OK;
    }

    public String getCallId() {
      return _callId;
    }

    int getCallState() {
      return _callState;
    }

    String getErrorReason() {
      return _errorReason;
    }

    /**
     * Unknown states fall back to their number, so a state of 5 yields "5".
     */
    String getCallStateStr() {
      switch (_callState) {
        case CALL_OK:
          return "OK";
        case CALL_ERROR:
          return "ERROR";
        case CALL_FATAL:
          return "FATAL ERROR";
        default:
          return String.valueOf(_callState);
      }
    }

    /**
     * _errorReason is never assigned in this class, so it stays null unless other code sets it.
     */
    protected String _callId;
    protected int _callState;
    protected String _errorReason;
    /**
     * Starts empty; it is protected, so subclasses and package code can append events to it.
     */
    protected List<BaseCallEvent> _callEvents = new ArrayList<BaseCallEvent>();

    /**
     * Severity rises with the value; addCallStateText treats any value other than CALL_OK as a
     * finding.
     */
    static final int CALL_OK = 0;
    static final int CALL_ERROR = 1;
    static final int CALL_FATAL = 2;
  }

  /**
   * Pairs any event object with the time the wrapper was built, so the recorded time is when the
   * event was recorded, not when it occurred.
   */
  class BaseCallEvent {
    private long _time;
    private Object _event;

    public BaseCallEvent(Object event) {
      _time = System.currentTimeMillis();
      _event = event;
    }

    String getTime() {
      // Shows only the time of day with milliseconds, for example 14:03:07.125, and drops the
      // date.
      return timeFormat.format(new Date(_time));
    }

    Object getEvent() {
      return _event;
    }

    String getEventStr() {
      // Calls toString directly, so the wrapped event must be non-null.
      return _event.toString();
    }

    @Override
    public String toString() {
      // Gives lines such as "14:03:07.125  <event text>", with two spaces between the time and the
      // event.
      return new StringBuilder().append(timeFormat.format(new Date(_time)))
          .append("  ")
          .append(getEventStr()).toString();
    }
  }

  /**
   * {@inheritDoc} <br/>
   * By default returns true. Override if not visible.
   * @see com.ibm.collaboration.realtime.telephony.sut.diagnostics.CallDiagnostic#isVisible()
   */
  public boolean isVisible() {
    return true;
  }

  /**
   * {@inheritDoc}
   * @see com.ibm.collaboration.realtime.telephony.sut.diagnostics.CallDiagnostic#reset()
   */
  public void reset() {
    // Do nothing
  }

  /**
   * {@inheritDoc}
   *
   * @see com.ibm.collaboration.realtime.telephony.sut.diagnostics.CallDiagnostic#refresh()
   */
  public void refresh() {
    // The handler first recomputes this diagnostic's state and then redraws the page, so the page
    // shows the new state; this runs on the calling thread and needs _handler to be set.
    _handler.updateDiagnosticState(this);
    _handler.refreshPage();
  }

  /**
   * {@inheritDoc}
   *
   * Intentionally stubbed implementation. Subclasses can override to implement specific behavior.
   */
  public void notifyCallEvent(CallEvent callEvt) {

  }

  /**
   * {@inheritDoc}
   *
   * Intentionally stubbed implementation. Subclasses can override to implement specific behavior.
   */
  public void notifyDeviceEvent(DeviceEvent deviceEvt) {

  }

  /**
   * {@inheritDoc}
   *
   * Intentionally stubbed implementation. Subclasses can override to implement specific behavior.
   */
  public void notifySTIEvent(STIEvent stiEvt) {

  }

  /**
   * {@inheritDoc}
   *
   * Intentionally stubbed implementation. Subclasses can override to implement specific behavior.
   */
  public void notifyCommunityLoginEvent(CommunityLoginEvent comLoginEvt) {

  }

  /**
   * {@inheritDoc} <br/>
   * Default implementation returns 0 <br/>
   * @see com.ibm.collaboration.realtime.telephony.sut.diagnostics.CallDiagnostic#getDiagnosticState()
   * 
   * Override to provide custom behavior.
   */
  public int getDiagnosticState() {
    return 0;
  }

  /**
   * {@inheritDoc}<br/>
   * Default implementation stores the handler<br/>
   * @see com.ibm.collaboration.realtime.telephony.sut.diagnostics.CallDiagnostic#createContents(CallDiagnosticsHandler)
   * 
   * Override to provide custom behavior.
   * 
   */
  public void createContents(CallDiagnosticsHandler handler) {
    // doRefresh, refresh and logUserSession depend on this field, so overrides must call super or
    // assign _handler themselves.
    _handler = handler;
  }

  /**
   * Dumps the specified java.util.logging logger contents
   * 
   * @param logger java.util.logging Logger
   * @param header Optional header
   * @param msgs Messages to dump
   */
  protected void dump(Logger logger, String header, String msgs) {
    DumpUtil.dump(logger, header, msgs);
  }

  /**
   * Add status message about active and failed calls.
   * @param sb StringBuilder for text
   * @param rejectedCalls The formatted array of calls with errors.
   */
  protected void addCallStateText(StringBuilder sb, Collection<BaseCall> rejectedCalls) {
    // Counts each call not in CALL_OK. For calls in states OK, ERROR and FATAL the count is 2 and
    // the message is appended; an empty collection or all-OK calls append nothing.
    int findings = 0;
    for (BaseCall baseCall : rejectedCalls)
      if (baseCall.getCallState() != BaseCall.CALL_OK)
        findings++;

    if (findings != 0) {
      String msg = NLS.bind(com.ibm.collaboration.realtime.telephony.sut.diagnostics.strings.Messages.htmlCallErrorsDetected,
          findings);
      sb.append(msg);
    }
  }

  /**
   * Adjust call state of call
   * @param baseCall BaseCall with call state
   */
  protected void checkCallState(BaseCall baseCall) {
    if (baseCall == null)
      throw new IllegalArgumentException("Null base call was specified!");
    int state = baseCall.getCallState();
    // CALL_OK calls cause no action. ERROR dumps the diagnostic log. FATAL dumps it with the call
    // id as header and then queues the restart question.
    if (state == BaseCall.CALL_ERROR) {
      dump(getDiagnosticLogger());
    }
    else if (state == BaseCall.CALL_FATAL) {
      CallDiagnosticsHandler.dumpDiagnostics(getDiagnosticLogger(), "Fatal error detected in call: " + baseCall.getCallId());
      promptToRestartClient(Messages.msgFatalSoftphoneError);
    }
  }

  /**
   * Refresh the call diagnostics page.
   */
  protected void doRefresh() {
    // Safe to call from any thread: asyncExec defers refresh to the display's UI thread. Before
    // createContents, or after the parent is disposed, nothing is queued.
    if (_handler == null || _handler.getParent().isDisposed())
      return; // the handler is not set until the contents have been created
    _handler.getParent().getDisplay()
        .asyncExec(new Runnable() {
          public void run() {
            refresh();
          }
        });
  }

  /**
   * Create a FormText widget with the correct properties
   * @param parent Parent widget for the form text
   * @param callDiagnosticsHandler The call diagnostics handler that manages this content
   * @return FormText widget
   */
  protected FormText createFormText(Composite parent, CallDiagnosticsHandler callDiagnosticsHandler) {
    Display display = callDiagnosticsHandler.getParent().getDisplay();
    // A new FormToolkit is built on the handler's display for each widget; the true argument makes
    // the FormText track keyboard focus among its links.
    FormToolkit _toolkit = new FormToolkit(display);
    FormText hlText = _toolkit.createFormText(parent, true);
    hlText.addFocusListener(new FocusListener() {
      /**
       * Highlight the background while the text has focus.
       */
      public void focusGained(FocusEvent e) {
        FormText formText = (FormText) e.getSource();
        // Gray on focus and the info background on focus loss make the focused text visible while
        // the user tabs through links.
        formText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));
      }

      /**
       * Set the normal background for the link.
       */
      public void focusLost(FocusEvent e) {
        FormText formText = (FormText) e.getSource();
        formText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
      }
    });
    hlText.setLayoutData(new GridData(GridData.FILL_BOTH));
    hlText.addHyperlinkListener(new HyperlinkAdapter() {
      public void linkActivated(HyperlinkEvent e) {
        // Each link activation is routed to handleLinkActivated, which subclasses can override to
        // handle their own hrefs.
        handleLinkActivated(e);
      }
    });
    return hlText;
  }

  /**
   * Handle a link activated event from the createFormText FormText widget.
   * 
   * @param e The link activated event
   */
  protected void handleLinkActivated(HyperlinkEvent e) {
    // Only this single href value is handled here; any other href is ignored unless a subclass
    // handles it.
    if ("createTicket".equals(e.getHref()))
      CallDiagnosticsHandler.createProblemTicket();
  }

  /**
   * Save a preference value
   * @param key Preference key to save
   * @param value Preference value to save
   */
  protected void savePreference(String key, boolean value) {
    // Writes to this diagnostics plugin's own store, which the cast requires to be persistent. A
    // failed save is ignored, so the new value applies in memory but may not be on disk.
    IPersistentPreferenceStore store = (IPersistentPreferenceStore) com.ibm.collaboration.realtime.telephony.sut.diagnostics.Activator.getDefault().getPreferenceStore();
    store.setValue(key, value);
    try {
      store.save();
    }
    catch (IOException ioe) {
      // Ignore
    }
  }
  
  /**
   * Limit and count come from the logLimit and logCount preferences; a limit of 0 means no size
   * limit, and a count below 1 makes FileHandler throw, which lands in the fallback. With a count
   * above 1 and no %g in the name, FileHandler appends a generation suffix, for example
   * call-diagnostics.log.0 through .2 for a count of 3. Append is false, so each new handler
   * starts a fresh file.
   */
  static private void addFileHandler(Logger log) {
    String filename = getLogFilename();
    try {
      int logLimit = Activator.getDefault().getPrefAsInt("logLimit");
      int logMaxHistory = Activator.getDefault().getPrefAsInt("logCount");

      FileHandler fh = new FileHandler(filename, logLimit, logMaxHistory, false);

      fh.setEncoding("UTF-8");
      fh.setFormatter(new CustomFormatter());
      log.addHandler(fh);
      // Detaching the parent handlers keeps diagnostic records out of the root logger's console,
      // and Level.ALL lets every record reach the file.
      log.setUseParentHandlers(false);
      log.setLevel(Level.ALL);

    }
    catch (Throwable e) {
      // On any failure the logger gets a console handler, while its level and parent handlers stay
      // unchanged.
      log.addHandler(new ConsoleHandler());
      logger.log(Level.WARNING, "Unable to add file handler: " + filename, e);
    }
  }

  /**
   * @return the parent shell.
   */
  protected Shell getParentShell() {
    // Display.getCurrent() is null off the UI thread, so this must be called on that thread.
    Shell shell = Display.getCurrent().getActiveShell();
    ICallWindow _callWindow = getCallWindow(shell);
    if (_callWindow != null) {
      System.out.println("Active Shell is a Call Window");
      // Keep the call window from being closed
      _callWindow.setDoNotClose(true);
    }
    return shell;
  }

  /**
   * Look for the Call Window in a list of open CallWindows to find the one with the given shell
   * @param shell
   * @return the Call Window. This will return null if no CallWindow instance is found
   */
  protected ICallWindow getCallWindow(Shell shell) {
    // Matches by shell identity and returns the first open call window whose shell is the one
    // passed in.
    Enumeration e = CallWindowHandler.getAllOpenCallWindows().elements();
    ICallWindow item;
    while (e.hasMoreElements()) {
      item = (ICallWindow) e.nextElement();
      if (shell == item.getShell())
        return item;
    }
    return null;
  }

  /**
   * HTML-encode the specified strings, separated by spaces.
   * @param value Strings to encode
   * @return Returns HTML-encoded string.
   */
  protected String htmlEncode(List<String> value) {
    // Adds a space only between items, so an empty list yields "" and ["a<b", "c"] yields "a&lt;b
    // c".
    StringBuilder sb = new StringBuilder();
    for (String item : value) {
      if (sb.length() > 0)
        sb.append(" ");
      sb.append(htmlEncode(item));
    }
    return sb.toString();
  }

  /**
   * HTML-encode the specified strings, separated by spaces.
   * @param value Strings to encode
   * @return Returns HTML-encoded string.
   */
  protected String htmlEncode(Set<String> value) {
    StringBuilder sb = new StringBuilder();
    // Items come out in the set's own iteration order, which for an unordered set may differ
    // between calls.
    for (String item : value) {
      if (sb.length() > 0)
        sb.append(" ");
      sb.append(htmlEncode(item));
    }
    return sb.toString();
  }

  /**
   * HTML-encode the specified string.
   * @param value String to encode
   * @return Returns HTML-encoded string.
   */
  protected String htmlEncode(String value) {
    // The value must be non-null; for example "a<b>" becomes "a&lt;b&gt;".
    StringBuffer sb = new StringBuffer(value);
    String strTemp = sb.toString();
    strTemp = strTemp.replaceAll("<", "&lt;");
    strTemp = strTemp.replaceAll(">", "&gt;");
    return strTemp;
  }

  /**
   * Writes just the formatted message and a line separator for each record, with no timestamp,
   * level or logger name, so the log file holds the dumped text as plain lines.
   */
  private static class CustomFormatter extends Formatter {

    /**
     * {@inheritDoc}
     *
     * Format a log record
     * @see java.util.logging.Formatter#format(java.util.logging.LogRecord)
     */
    public String format(LogRecord record) {
      StringBuilder sb = new StringBuilder();
      sb.append(formatMessage(record))
          .append(lineSeparator);
      return sb.toString();
    }

  }

  protected void showEnableDialog() {
    // Runs the action directly with a null argument, outside any menu or toolbar.
    new EnableDisableSUTAction().run(null);
  }
  
  protected void showSettingsDialog() {
    new DisplaySettingsDialogAction().run(null);
  }

  protected boolean isSUTServiceAvailable() {
    STICallServiceProvider cp = STICallServiceProvider.getInstance();
    // Reports false when no provider instance exists rather than failing.
    return cp == null ? false: cp.isServiceAvailable();
  }

  protected boolean isSUTTelephonyAvailable() {
    return CommunityAdapter.isSUTServiceAvailable();
  }

  /**
   * The preference holds the SUT host names as one string. Each community counts when its
   * lower-cased host appears anywhere in it, so a host "hostA" also matches within "hostAB". For a
   * preference "hostA hostB" and communities on hostA, hostB and hostC, the count is 2 and the
   * result is true; one match or none gives false.
   */
  protected boolean isUsingMultipleSUTCommunities() {
    String sutCommunityHosts = com.ibm.collaboration.realtime.telephony.sut.diagnostics.Activator.getDefault().getPref("sutCommunities");
    if(sutCommunityHosts == null || sutCommunityHosts.length() == 0) {
      return false;
    } else {
      sutCommunityHosts = sutCommunityHosts.toLowerCase();
      Community sutCommunity = null;
      Object[] communities = CommunityUtil.getAllCommunities().toArray();
      int hostCount = 0;
      for(int i=0; i < communities.length; i++) {
        sutCommunity = (Community)communities[i];
        if(sutCommunityHosts.contains(sutCommunity.getHost().toLowerCase())) {
          hostCount++;
        }
      }
      if(hostCount > 1) {
        return true;
      } else {
        return false;
      }
    }
  }
  
  /**
   * Returns the configuration value stored under this key, or null while the service is
   * unavailable.
   */
  protected String getUnifiedNumber() {
    STICallServiceProvider cp = STICallServiceProvider.getInstance();
    if(!cp.isServiceAvailable()) {
      return null;
    } else {
      return (String)cp.getConfiguration().get("sti-ONS");
    }
  }

  protected Properties getConfiguration() {
    STICallServiceProvider cp = STICallServiceProvider.getInstance();
    if (!cp.isServiceAvailable())
      return null;
    else
      return cp.getConfiguration();
  }

  protected String getSoftphoneNumber() {
    STICallServiceProvider cp = STICallServiceProvider.getInstance();
    if(cp == null || !cp.isServiceAvailable()) {
      return null;
    } else {
      // Removes "tel:" first and then a leading "+", so "tel:+15551234" becomes "15551234"; a "+"
      // that follows other text is kept.
      String softphoneUri = cp.getSTIDeviceManager().getSoftphoneAddressUri();
      if (softphoneUri.startsWith("tel:"))
        softphoneUri = softphoneUri.substring(4);
      if (softphoneUri.startsWith("+"))
        softphoneUri = softphoneUri.substring(1);
      return softphoneUri;
    }
  }

  protected String getDirectoryNumber() {
    PersonInternal person = getLocalTelephonyPerson();
    if (person == null)
      return null;
    // The number service is chosen by the host of the person's community, and the lookup address
    // is built from the person's contact id and community id.
    ITelephoneNumberService service =
      DefaultTelephoneNumberService.getService(
          CommunityUtil.getCommunity(person.getCommunityId()).getHost());
    Address addr = CallFactory.getInstance().createAddress();
    addr.setParticipantId(person.getContactId());
    addr.setCommunityId(person.getCommunityId());
    return service.getTelephoneNumber(addr);

  }

  protected String getMailAddress() {
    PersonInternal person = getLocalTelephonyPerson();
    if (person == null)
      return null;
    // Returns null when there is no local person or no directory information; otherwise it returns
    // whatever the MailAddress attribute holds.
    DirectoryInfo dir = person.getDirectoryInfo();
    if (dir == null)
      return null;
    return (String) dir.getAttributes().get("MailAddress");
  }

  protected PersonInternal getLocalTelephonyPerson() {
    // Prefers the local person in the telephony community and falls back to the default local
    // person when there is no such community.
    CommunityInternal comm = CommunityAdapter.getTelephonyCommunity();
    if (comm != null)
      return PeopleUtil.getLocalPerson(comm);
    return PeopleUtil.getLocalPerson();
  }

  protected void logUserSession() {
    // Skips logging when the handler has no STI service.
    STIService service = _handler.getService();
    if (service != null)
      service.logUserSession();
  }

  protected EndpointDescriptor getSoftphoneEndpoint() {
    EndpointDescriptor endpoint;
    // Returns the first endpoint that reports itself as a computer, in the order EndpointManager
    // supplies, or null if there is none.
    for (Iterator i = EndpointManager.getEndpoints().iterator();
        i.hasNext();) {
      endpoint = (EndpointDescriptor) i.next();
      if (endpoint.isComputer())
        return endpoint;
    }
    return null;
  }

  /**
   * Show the specified URL in a browser dialog.
   * @param shellTitle - Title of the dialog
   * @param url - URL to display
   */
  protected void showURL(String shellTitle, final String url) {
    String[] labels = {Messages.closeButton};
    // Opens with no parent shell and a single close button that is the default (index 0). The
    // usual message area is replaced by a browser with a 500 by 400 size hint, and RESIZE is added
    // so the user can enlarge it.
    MessageDialog msg =
        new MessageDialog(null, shellTitle, null, "", MessageDialog.INFORMATION, labels, 0) {
          protected Control createMessageArea(Composite parent) {
            GridData data = new GridData(GridData.FILL_BOTH);
            data.widthHint = 500;
            data.heightHint = 400;
            Browser b = new Browser(parent, SWT.BORDER);
            b.setLayoutData(data);
            b.setUrl(url);
            return b;
          }

          protected int getShellStyle() {
            return super.getShellStyle() | SWT.RESIZE;
          }
        };
    msg.open();
  }

  protected void promptToRestartClient(final String msg) {
    if (logger.isLoggable(Level.FINE))
      logger.fine("promptToRestartClient: " + msg);

    // Can be called from any thread, because the question dialog is queued on the display thread.
    // A "yes" schedules a restart 250 ms later instead of restarting inside the dialog callback.
    DisplayLoop.getDisplay().asyncExec(new Runnable() {
      public void run() {
        boolean answer = MessageDialog.openQuestion(DisplayLoop.getDisplay().getActiveShell(),
            Messages.titleRestart, msg);
        if (logger.isLoggable(Level.FINE))
          logger.fine("promptToRestartClient: answer=" + answer);
        if (answer) {
          // The job runs on the UI thread with interactive priority and is marked as a system job,
          // so progress views don't show it. It closes the workbench adapter before asking the
          // workbench to restart.
          Job restartJob = new UIJob("Restart Job") {
            public IStatus runInUIThread(IProgressMonitor monitor) {
              if (logger.isLoggable(Level.FINE))
                logger.fine("promptToRestartClient: Workbench adapter close");
              WorkbenchAdapter.getInstance().close();
              if (logger.isLoggable(Level.FINE))
                logger.fine("promptToRestartClient: Workbench restart");
              PlatformUI.getWorkbench().restart();
              return Status.OK_STATUS;
            }
          };
          restartJob.setPriority(Job.INTERACTIVE);
          restartJob.setSystem(true);
          restartJob.schedule(250);
        }
      }
    });
  }

  protected CallDiagnosticsHandler _handler;

  /**
   * These statics are assigned in the static block at the end of the class.
   */
  static final String lineSeparator;
  protected static final String sourceClass;
  protected static final Logger logger;
  public static SimpleDateFormat dateTimeFormat, timeFormat;

  private static Logger diagnosticLogger;
  /**
   * Synchronized lazy creation ensures the file handler is attached only once, even when several
   * threads log their first diagnostic at the same time.
   */
  public static synchronized Logger getDiagnosticLogger() {
    if (diagnosticLogger == null) {
      diagnosticLogger = Logger.getLogger(CallDiagnostic.class.getName());
      addFileHandler(diagnosticLogger);
    }
    return diagnosticLogger;
  }

  // Log file name
  public static String CALL_DIAGNOSTIC_LOG = "call-diagnostics.log";

  static {
    // Runs at class initialization, so the logger and time formats exist before getLogFilename or
    // any BaseCallEvent uses them.
    sourceClass = BaseCallDiagnostic.class.getName();
    logger = Logger.getLogger(sourceClass);
    lineSeparator = System.getProperty("line.separator");
    dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");
  }
}
