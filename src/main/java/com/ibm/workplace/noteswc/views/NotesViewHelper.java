package com.ibm.workplace.noteswc.views;

import com.ibm.rcp.ui.launcher.SwitcherParam;
import com.ibm.rcp.ui.launcher.SwitcherResult;
import com.ibm.rcp.ui.launcher.SwitcherService;
import com.ibm.workplace.errors.api.WorkplaceErrors;
import com.ibm.workplace.noteswc.NotesBootstrap;
import com.ibm.workplace.noteswc.NotesNativeCalls;
import com.ibm.workplace.noteswc.NotesViewContext;
import com.ibm.workplace.noteswc.NotesWcLogger;
import com.ibm.workplace.noteswc.NoteswcPlugin;
import com.ibm.workplace.noteswc.ShowViewRunnable;
import com.ibm.workplace.noteswc.swt.NotesControl;
import com.ibm.workplace.noteswc.util.PerformanceDataLogger;

import java.util.Hashtable;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Helper class to create a NotesView SWT control
 * 
 */
public class NotesViewHelper {
	private static final String NOTES_VIEW_ID = "com.ibm.workplace.noteswc.views.NotesView";

	// Minimum preferred version at which Notes links are opened via the
	// native API.
	public static final int NOTES_OPENING_LINK_API = 122;

	private static Logger s_logger = NotesWcLogger.get();

	private static Hashtable s_contexts;

	/**
	 * Opens a Notes view for the given Notes URL or internal id.
	 * 
	 * @param notesUrl
	 *            Notes URL to open, or null
	 * @param notesInternal
	 *            internal id used when no Notes URL is given
	 * @param displayErrorDialog
	 *            whether to show an error dialog if a view cannot be created
	 * @return return code which could be success or failure to create the view
	 */
	public static int createNotesView(String notesUrl, int notesInternal, boolean displayErrorDialog) {
		int errorCode = 0;
		NotesViewContext context = null;
		// A trimmed URL starting with "notes:" in any case wins over the internal id.
		if (notesUrl != null && notesUrl.trim().toLowerCase(Locale.ENGLISH).startsWith("notes:")) {
			//To be used for dominoURLs 
			context = new NotesViewContext(notesUrl, null);
		} else {
			// With no usable URL, an internal id of 0 gives error code 999 without trying to open
			// anything.
			if(notesInternal == 0) {
				return 999;
			}
			context = new NotesViewContext();
			context.setNotesInternal(notesInternal);
		}
		errorCode = createNotesView(context, displayErrorDialog);
		return errorCode;
	}

	/**
	 * Checks if applications are valid to create a notes view
	 * 
	 * @return int, 0 - valid, non-zero: there is an error
	 */
	private static int canCreateNotesView() {
		int retCode = 0;

		NotesBootstrap bootstrap = NotesBootstrap.getNotesBootstrap();

		if (!bootstrap.isNotesClientInstalled()) {
			retCode = 100;
		} else if (!bootstrap.isNotesClientSupportedVersion() || !NotesNativeCalls.isCorrectNotesVersion()) {
			retCode = 102;
		}

		return retCode;
	}

	/**
	 * Get the error message for error code.
	 */
	private static String getErrorMessage(int errorCode) {
		String message = null;

		// Codes without a message here, such as 999 and 998, give null.
		switch (errorCode) {
		case 100: // Error: Notes Client not
			// installed
			message = NoteswcPlugin.getResourceString("str.err.notes.not.installed");
			break;

		case 101: // Error: Unsupported OS
			message = NoteswcPlugin.getResourceString("str.err.notes.unsupported.os");
			break;

		case 102: // Error:
			// Notes Client
			// incorrect
			// version
			// installed.
			message = NoteswcPlugin.getResourceString("str.err.notes.incorrect.version");
			break;

		case 103: // Error: OS policy
			// has disallowed
			// embedded
			// controls
			message = NoteswcPlugin.getResourceString("str.err.notes.policy.disabled");
			break;

		default:
			break;
		}

		return message;
	}

	/**
	 * Opens a Notes view based on the given NotesViewContext.
	 * 
	 * @param context
	 *            the context describing what to open
	 * @param displayErrorDialog
	 *            whether to show an error dialog if a view cannot be created
	 * @return return code which could be success or failure to create the view
	 */

	public static int createNotesView(NotesViewContext context, boolean displayErrorDialog) {
		String secondaryId = null;
		String tmpKey = null;

		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window == null) {
			if (s_logger.isLoggable(Level.FINEST)) {
				s_logger.finest("The Workbench window is null");
			}
		}

		int errorCode = canCreateNotesView();

		if (errorCode != 0) {
			if (displayErrorDialog) {
				// The initial capacity of 5 is only a size hint; the buffer grows as needed.
				StringBuffer message = new StringBuffer(5);

				message.append(NoteswcPlugin.getResourceString("str.err.noteslink.open.common"));
                
				message.append("\n");
				message.append(getErrorMessage(errorCode));
				message.append("\n");
				message.append(NoteswcPlugin.getResourceString("str.err.contact.sysadmin"));
				Status aStatus = new Status(IStatus.ERROR, "com.ibm.workplace.noteswc", 0, message.toString(), null);
				// The dialog takes the active window's shell, so it needs a workbench window to be
				// active.
				if (window != null) {
					WorkplaceErrors.getDefault().showInDialog(aStatus, window.getShell());
				}
			}
			return errorCode;
		}
		// The availability check runs before the null check, so a null context can still give 100
		// or 102 instead of -1.
		if (context == null) {
			if (s_logger.isLoggable(Level.FINEST)) {
				s_logger.finest("'Null' NotesViewContext is passed to the method.");
			}

			return -1;
		}
	
		// get the dominoURL from NotesContextInfo for assigning the secondaryId
		// to the part
		// this unique ID will make sure that only one instance of the same
		// document opens per window.
		if (context.getUrl() != null && !context.getUrl().trim().equals("")) {
			tmpKey = context.getUrl();
		} else {
            
			context.setNotesInternal(context.getNotesInternal());
			tmpKey = String.valueOf(context.getNotesInternal());
		}

		// A known key reuses the stored secondary id, so the switcher brings up the existing view
		// instead of opening another.
		secondaryId = (String) NotesView.getSecondaryIdMap().get(tmpKey);

		if (secondaryId == null) {

			// from preferred version 122 on, the link is opened through the
			// native API in a background job
			boolean testFlag = NoteswcPlugin.getPreferredVersion() >= NOTES_OPENING_LINK_API;
			// At preferred version 122 or above, a new link is handed to the native control in a
			// background job, and the method returns 0 straight away without using the switcher.
			if (testFlag) {
				Job job = new Job(NotesWcLogger.getResourceString("str.notes.viewhelper.linkopener")) {

					protected IStatus run(IProgressMonitor arg0) {
                        long start = System.currentTimeMillis();

						NotesNativeCalls.createControl(0, context.getUrl(), context.getNotesInternal(), new int[1],
								NotesControl.class);

						long end = System.currentTimeMillis() - start;
                        if(PerformanceDataLogger.getInstance().isEnabled()) {
                        	PerformanceDataLogger.getInstance().log("START: the native createControl() for opening context "+ context + " at: " +start+ " milliseconds");
                        	PerformanceDataLogger.getInstance().log("END: the native createControl() for opening an URL took: " +end+ " milliseconds");
                        	PerformanceDataLogger.getInstance().logSeparator();                   
                        }
						
						return Status.OK_STATUS;
					}
				};

				// The job is marked as system work at interactive priority, so it runs soon
				// without showing up as a user job.
				job.setPriority(Job.INTERACTIVE);
				job.setSystem(true);
				job.schedule();
				return 0;
			} else {
				// the secondary ID has to be unique for every notes view
				secondaryId = String.valueOf(System.currentTimeMillis());
			}

		}

		if (window == null) {
			return 998;
		}
		window.getActivePage();
		try {

			SwitcherService switcher = NoteswcPlugin.getDefault().getSwitcherService();

			if (switcher == null) {
				if (s_logger.isLoggable(Level.SEVERE)) {
					s_logger.severe(NotesWcLogger.getResourceString("err.notes.views.open"));
				}
				return 998;
			}

			// Create a parameter object to hand over to the switcher - it tells
			// the switcher what to show
			SwitcherParam param = new SwitcherParam(window);
			// Set the context into the param as the input
			param.setInput(context);
			// Set the title
			param.setTitle(context.getTitle());
			// The second id limits when we re-use already open views
			param.setSecondaryId(secondaryId);
			// Define the ID of the view we want to show
			param.setViewId(NOTES_VIEW_ID);
			// Define the mode - in this case we want to show the view using the
			// default mode
			param.setMode(0);
			// Call the switcher
			SwitcherResult result = switcher.show(param);

			if (s_logger.isLoggable(Level.FINEST)) {
				s_logger.finest("Before adding to map: the URL: " + tmpKey + " and map: " + NotesView.getSecondaryIdMap());
			}

			// The key is stored only once a view reference exists, so a failed show does not block
			// a later try.
			if (result != null) {
				if (result.getViewReference() != null) {
					// we now know that the view has been actually created
					NotesView.getSecondaryIdMap().put(tmpKey, secondaryId);
				}
			}

		} catch (PartInitException e) {
			if (s_logger.isLoggable(Level.FINEST)) {
				s_logger.finest("Error in creating NotesView part. The exception is: " + e.getMessage());
			}
			// Failing to create the view part gives error code 998.
			return 998;
		}

		return 0;
	}

	public static void setPartContext(NotesViewContext context, Object caller) {
		// Only ShowViewRunnable callers may store contexts, and only contexts with a positive
		// internal id are kept.
		if (caller instanceof ShowViewRunnable) {
			if (s_contexts == null) {
				s_contexts = new Hashtable();
			}

			if (context.getNotesInternal() > 0) {
				s_contexts.put(new Integer(context.getNotesInternal()), context);
			}
		}
	}

	public static NotesViewContext getPartContext(NotesViewContext context, Object caller) {
		if (caller instanceof NotesView) {
			NotesViewContext viewInfo = context;
			// Only contexts whose client type is exactly "NOTES" are looked up.
			if (!"NOTES".equals(viewInfo.getClientType())) {
				return null;
			}

			// A stored context is returned only for internal id 65515, and remove means each
			// stored context is handed out at most once.
			boolean isHomePage = (viewInfo.getNotesInternal() == 65515);
			if (isHomePage && s_contexts != null) {
				return (NotesViewContext) s_contexts.remove(new Integer(viewInfo.getNotesInternal()));
			}
		}
		return null;
	}
}
