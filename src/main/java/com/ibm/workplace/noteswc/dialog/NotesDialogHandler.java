/*
 * Mirrors a native Notes modal dialog in the Java UI: IPC events of type 20 carry request XML,
 * which NotesDialogReader parses into flags that decide whether to open a preference page or,
 * synchronously on the UI thread, to disable or re-enable top-level shells. The shell list, the
 * Notes dialog parent shell, the workbench-disabled flag and the cached active window and shell
 * are static and shared across requests. An on-top request therefore has to be followed by an
 * off-top request, which restores the shells and clears that state. While shells are disabled,
 * display filters swallow Esc and Help, and a shell listener hands activation back to the Notes
 * dialog parent shell. A background job also re-disables the shells each time a Java
 * application-modal dialog closes.
 */
package com.ibm.workplace.noteswc.dialog;

import com.ibm.workplace.notes.ipc.listener.IpcEvent;
import com.ibm.workplace.notes.ipc.listener.IpcListener;
import com.ibm.workplace.notes.ipc.xml.parser.ParserException;
import com.ibm.workplace.noteswc.NotesBootstrap;
import com.ibm.workplace.noteswc.NotesWcDefaultJob;
import com.ibm.workplace.noteswc.NotesWcDefaultUIJob;
import com.ibm.workplace.noteswc.NotesWcLogger;
import com.ibm.workplace.noteswc.listeners.INotesLogoutListener;
import com.ibm.workplace.noteswc.util.NoteswcPluginUtil;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.eclipse.ui.progress.UIJob;

/**
 * Class to sync the Notes C++ modal dialog handling to this
 * plug-in. Handling consists of just disabling all other visible top-level shells.
 */
public class NotesDialogHandler implements IpcListener, Runnable, ShellListener, Listener, INotesLogoutListener {

	/**
	 * Cached on the first run call and cleared only by handleDialogDown, so one window is reused
	 * for a whole dialog session.
	 */
	public static IWorkbenchWindow _activeWindow = null;

	/**
	 * Captured in run when null, then reset either by handleDialogDown or by the Linux re-enable
	 * path.
	 */
	private static Shell _activeShell = null;
	/**
	 * Holds the ontop value of the last parsed request, including preference requests, and is read
	 * by shellActivated through isDialogUp.
	 */
	private static boolean s_isDialogUp = false;

	/**
	 * Top-level shells disabled for the current Notes dialog; it is filled only while empty,
	 * cleared on dialog down, and also read by the polling UI job.
	 */
	static List _rootShell = new ArrayList();
	private NotesDialogReader _request;
	
	/** Flag to track whether or not we are logged out of Notes */
	private boolean _loggedOut;

	/**
	 * Top-level shell whose native control handle equals the request hwnd; null when no shell
	 * matched.
	 */
	static Shell _notesDlgParentShell = null;

	/**
	 * True only while handleActiveShellForLinux has disabled _activeShell, so that method
	 * re-enables only a shell it disabled itself.
	 */
	private static boolean _activeShellDisabled;
	
	private static boolean s_isWinPlatform = SWT.getPlatform().equals("win32"); //$NON-NLS-1$
	
	/**
	 * Shell data key and values compared in collectAllTopLevelShells to decide which shells stay
	 * enabled.
	 */
	private static final String SHELL_CONTENT = "SHELLCONTENT";      //$NON-NLS-1$
	private static final String SAMETIME_APP = "com.ibm.collaboration.realtime";    //$NON-NLS-1$
	private static final String SHELF_PERSONALITY = "com.ibm.rcp.platform.internal.shelfPersonality";  //$NON-NLS-1$

	/**
	 * Written by handleNotesLogout, always with opposite values.
	 */
	public static final String PREF_NOTES_LOCKED = "com.ibm.collaboration.realtime.ui.notesLocked";          //$NON-NLS-1$
	public static final String PREF_NOTES_UNLOCKED = "com.ibm.collaboration.realtime.ui.notesUnlocked";      //$NON-NLS-1$
	public static final String UI_PLUGIN = "com.ibm.collaboration.realtime.ui"; //$NON-NLS-1$
	private static IPreferenceStore uiPlugin = new ScopedPreferenceStore(new InstanceScope(), UI_PLUGIN);
	/**
	 * Created once at class initialisation; it is scheduled by handleDialogUp and cancelled by
	 * handleDialogDown.
	 */
	private static NotesWcDefaultJob notesModalDialogJob = createModalDialogListenerThread();
	
	/**
	 * Creates the shared handler on the first call and returns that same instance afterwards.
	 */
	public static NotesDialogHandler getInstance() {
		if (_handler == null)
			_handler = new NotesDialogHandler();

		return _handler;
	}

	/**
	 * Only type 20 events with byte[] data are handled; parse and runtime failures are logged at
	 * FINEST and otherwise dropped, leaving shell state as it was.
	 */
	public void handleEvent(IpcEvent event) {
		Object data = event.data;

		switch (event.type) {

		case 20: {

			byte[] xmlMsg;
			if (data instanceof byte[]) {
				xmlMsg = (byte[])data;

				try {
					_request = new NotesDialogReader(new ByteArrayInputStream(xmlMsg));
					_request.Parse();

					s_isDialogUp = _request.isOnTop();

					if (_request.isPreference()) {
						// Preference requests open in a separately scheduled UI job; all other
						// requests run synchronously, so the IPC caller waits until run has
						// finished on the UI thread.
						launchPreferenceDialog();
					} else {
						Display.getDefault().syncExec(this);
					}

				} catch (ParserException e) {
					if (NotesWcLogger.get().isLoggable(Level.FINEST))
						NotesWcLogger.get().finest("Exception during parsing of Request XML: " + e.getMessage()); //$NON-NLS-1$
				} catch (Exception e) {
					if (NotesWcLogger.get().isLoggable(Level.FINEST))
						NotesWcLogger.get().finest("Exception during parsing of Request XML: " + e.getMessage()); //$NON-NLS-1$
				}
			}

			break;
		}

		default:
			break;
		}
	}
	
	/**
	 * Inherited from Runnable
	 */
	public void run() {

		IWorkbench workbench = PlatformUI.getWorkbench();
		if (_activeWindow == null)
			_activeWindow = workbench.getActiveWorkbenchWindow();

		if (_activeShell == null)
			_activeShell = Display.getCurrent().getActiveShell();

		// Falls back to the workbench window shell when the display reports no active shell.
		if (_activeShell == null && _activeWindow != null)
			_activeShell = _activeWindow.getShell();

		if (SWT.getPlatform().equals("gtk")) //$NON-NLS-1$
			handleActiveShellForLinux();

		boolean isJavaDialogUp = isJavaDialogUp();
		boolean isJavaModalDialogUp = isModalDialogUp();
		
		// Example: the request has disableall=false, the active shell is a Java dialog other than
		// the workbench shell, and it lacks APPLICATION_MODAL, so every window is disabled,
		// including the Notes parent shell on Windows.
		boolean shouldDisableAllWindows = _request.shouldDisableAllWindows() || (isJavaDialogUp && !isJavaModalDialogUp);

		// if the workbench is not disabled yet and a modal Java dialog is up then return here
		if(!_isWorkbenchDisabled && isJavaDialogUp && isJavaModalDialogUp)
			return;
		
		// Collects shells only on the first on-top request of a session, because _rootShell must
		// be empty for collection to happen.
		collectAllTopLevelShells(shouldDisableAllWindows);

		// Non-modal requests never change enablement. The _isWorkbenchDisabled check stops
		// repeated on-top requests from adding listeners twice, and stops off-top requests from
		// acting when nothing is disabled.
		if (_request.isModal()) {
			if (_request.isOnTop() && _isWorkbenchDisabled == false) {
				handleDialogUp();
			} else if (_request.isOnTop() == false && _isWorkbenchDisabled == true) {
				handleDialogDown();
			}
		}
	}

	/**
	 * Stops the polling job first so it no longer disables _rootShell entries, then re-enables
	 * shells and removes the listener and filters that handleDialogUp installed.
	 */
	private void handleDialogDown() {

		try {

			runModalDialogListenerThread(false);
			for (Iterator iter = _rootShell.iterator(); iter.hasNext();) {
				Shell shell = (Shell)iter.next();
				if (shell.isDisposed() == false) {
					shell.setEnabled(true);
					shell.removeShellListener(this);
				}
			}

			// The parent shell may be missing from _rootShell (skipped on Windows), so it is
			// re-enabled separately, and only if it is currently disabled.
			if (_notesDlgParentShell != null && !_notesDlgParentShell.isDisposed() && !_notesDlgParentShell.isEnabled()) {
				_notesDlgParentShell.setEnabled(true);
				_notesDlgParentShell.removeShellListener(this);
			}

			Display.getCurrent().removeFilter(SWT.KeyDown, this);
			Display.getCurrent().removeFilter(SWT.Help, this);

		} finally {
			// Resets all session state even if re-enabling throws, so the next on-top request
			// collects shells afresh.
			_rootShell.clear();
			_notesDlgParentShell = null;

			_isWorkbenchDisabled = false;
			_activeWindow = null;
			_activeShell = null;
		}
	}

	/**
	 * Disables each live collected shell and listens for its activation, installs the Esc and Help
	 * filters, marks the workbench disabled, then starts polling.
	 */
	private void handleDialogUp() {

		for (Iterator iter = _rootShell.iterator(); iter.hasNext();) {
			Shell shell = (Shell)iter.next();
			if (shell.isDisposed() == false) {
				shell.setEnabled(false);
				shell.addShellListener(this);
			}
		}

		Display.getCurrent().addFilter(SWT.KeyDown, this);
		Display.getCurrent().addFilter(SWT.Help, this);

		_isWorkbenchDisabled = true;
		runModalDialogListenerThread(true);
	}

	/**
	 * On Windows without disable-all, the shell matching hwnd is recorded as the parent but kept
	 * out of _rootShell, leaving it enabled. On other platforms it is also collected and disabled.
	 */
	private void collectAllTopLevelShells(boolean shouldDisableAllWindows) {

		if (_rootShell.isEmpty() && _request.isOnTop()) {

			Shell[] shells = Display.getCurrent().getShells();
			for (int i = 0; i < shells.length; i++) {

				if (shells[i].getParent() == null) { // top-level shell

					if (_request.getHwnd() == NotesBootstrap.getNotesBootstrap().getControlHandle(shells[i])) {
						_notesDlgParentShell = shells[i];

						if (!shouldDisableAllWindows && NoteswcPluginUtil.s_isWinPlatform)
							continue;
					}
					
					// form shell content ID
					Object shellContent = shells[i].getData(SHELL_CONTENT);
					Object shellPersonalityId = shells[i].getData("com.ibm.rcp.platform.PersonalityId"); //$NON-NLS-1$

					// A shell stays enabled only if its content is SAMETIME_APP, Notes is not
					// logged out, and its personality id is null or SHELF_PERSONALITY. A logout
					// therefore disables those shells too.
					if (!SAMETIME_APP.equals(shellContent) || _loggedOut || (shellPersonalityId != null && !SHELF_PERSONALITY.equals(shellPersonalityId)))
						_rootShell.add(shells[i]);
				}
			}
		}
	}

	/**
	 * Checks if a preference dialog is currently open in the active workbench window, on the UI thread
	 * @return boolean
	 */
	public static boolean isPreferenceDialogUp() {

		// A one-element array lets the anonymous Runnable write back a result; 1 means a
		// preference dialog was found.
		final int[] result = new int[1];

		// Checks directly when already on the UI thread; otherwise blocks in syncExec until the
		// check has run there.
		if (Display.getCurrent() != null)
			checkPreferenceDialog(result);
		else
			Display.getDefault().syncExec(new Runnable(){
				public void run() {
					checkPreferenceDialog(result);
				}
			});

		if (result[0] == 1)
			return true;
		else
			return false;
	}

	/**
	 * Scans the child shells of the active window shell for one whose data is a PreferenceDialog;
	 * otherwise leaves result[0] at 0.
	 */
	private static void checkPreferenceDialog(int[] result) {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

		if (window != null) {

			Shell[] shells = window.getShell().getShells();

			for (int i = 0; i < shells.length; i++) {
				Object data = shells[i].getData();

				if (data instanceof PreferenceDialog) { //pref dialog
					result[0] = 1;
					return;
				}
			}

		}
	}

	/**
	 * Launch the preference dialog in a UI job
	 */
	private void launchPreferenceDialog() {
		UIJob prefJob = new UIJob("Command") { //$NON-NLS-1$

			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {
				// The UI job runs later, so it reads the page id from whatever _request holds at
				// that moment.
				String nodename = getNodename(_request.getPageid());

				PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null, nodename, null, null);
				dialog.open();
				return Status.OK_STATUS;
			}
		};

		// Runs as a system job, so no progress entry is shown to the user.
		prefJob.setUser(false);
		prefJob.setSystem(true);
		prefJob.schedule();
	}

	/**
	 * Maps a PanelID to a preference page id. Unknown values and the reader default 0 fall through
	 * to case 1; for example pageid 3 opens the Ports page and 9 opens Basics.
	 */
	private String getNodename(int pageid) {
		String tempName;

		switch (pageid) {
		default:
		case 1:
			tempName = "com.ibm.workplace.noteswc.preferences.user.Basics"; //$NON-NLS-1$
			break;
		case 2:
			tempName = "com.ibm.workplace.noteswc.preferences.formbased.mail"; //$NON-NLS-1$
			break;
		case 3:
			tempName = "com.ibm.workplace.noteswc.preferences.user.Ports"; //$NON-NLS-1$
			break;
		case 4:
			tempName = "com.ibm.workplace.noteswc.preferences.toolbar"; //$NON-NLS-1$
			break;
		case 5:
			tempName = "com.ibm.workplace.noteswc.preferences.formbased.locations"; //$NON-NLS-1$
			break;
		case 6:
			tempName = "com.ibm.rcp.ui.internal.preferences.ThemesPreferencePage"; //$NON-NLS-1$
			break;
		case 7:
			tempName = "com.ibm.workplace.noteswc.preferences.user.Mail"; //$NON-NLS-1$
			break;
		}

		return tempName;
	}



	/*
	 * Linux requires special handling
	 */
	private void handleActiveShellForLinux() {

		// Acts only on modal requests. When the request is on top and a Java dialog is active,
		// that dialog is disabled; otherwise the dialog is re-enabled and reactivated, but only if
		// this method disabled it.
		if (_request.isModal())
			if (_request.isOnTop() && isJavaDialogUp()) {
				if (_activeShell != null && !_activeShell.isDisposed()) {
					_activeShell.setEnabled(false);
					_activeShellDisabled = true;
				}
			} else {
				// otherwise re-enable the active shell if it was disabled here
				if (_activeShellDisabled && _activeShell != null && !_activeShell.isDisposed()) {
					_activeShell.setEnabled(true);
					_activeShell.setActive();
					_activeShellDisabled = false;
					// Clearing the cached shell makes the next run capture the currently active
					// shell.
					_activeShell = null;
				}
			}
	}

	/**
	 * True when the display's active shell exists and differs from the active workbench window's
	 * shell; must run on the UI thread.
	 */
	private boolean isJavaDialogUp() {

		// no active workbench window, so no Java dialog above it
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

		if (window == null)
			return false;

		Shell workbenchShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		Shell activeShell = Display.getCurrent().getActiveShell();
		if (workbenchShell != null && activeShell != null)
			if (workbenchShell != activeShell)
				return true;
			else
				return false;
		else
			return false;
	}
	
	// Check if an active application-modal Java dialog exists or not.
	static boolean isModalDialogUp(){
		// Tests the APPLICATION_MODAL style bit of the display's active shell; Display.getCurrent
		// requires the UI thread.
		Shell activeShell = Display.getCurrent().getActiveShell();
		if (activeShell == null)
			return false;
		if((activeShell.getStyle() & SWT.APPLICATION_MODAL) == SWT.APPLICATION_MODAL)		
			return true;
		else
			return false;
	}

	public static boolean isDialogUp() {
		return s_isDialogUp;
	}

	public static NotesDialogHandler _handler;

	/**
	 * @see com.ibm.workplace.noteswc.listeners.INotesLogoutListener#handleNotesLogout(boolean)
	 */
	public void handleNotesLogout(boolean isLoggedOut) {

		// Stored so collectAllTopLevelShells also disables Sametime content shells while logged
		// out.
		this._loggedOut = isLoggedOut;

		if (uiPlugin == null)
			return;

		if (isLoggedOut) {

			uiPlugin.setValue(PREF_NOTES_LOCKED, true);
			uiPlugin.setValue(PREF_NOTES_UNLOCKED, false);
		} else {
			uiPlugin.setValue(PREF_NOTES_UNLOCKED, true);
			uiPlugin.setValue(PREF_NOTES_LOCKED, false);
		}
	}

	/**
	 * Registered on every disabled shell; while a dialog is on top, activating any other shell
	 * hands activation back to the Notes parent shell. Returning early for the parent itself
	 * avoids a reactivation loop.
	 */
	public void shellActivated(ShellEvent e) {

		if (_notesDlgParentShell == e.widget)
			return;

		if (isDialogUp() && _notesDlgParentShell != null && !_notesDlgParentShell.isDisposed())
			_notesDlgParentShell.setActive();
	}

	public void shellClosed(ShellEvent e) { }

	public void shellDeactivated(ShellEvent e) { }

	public void shellDeiconified(ShellEvent e) { }

	public void shellIconified(ShellEvent e) { }

	/**
	 * Display filter active only while shells are disabled: an Esc key-down is cancelled, and Help
	 * events are turned into SWT.None and cancelled.
	 */
	public void handleEvent(Event event) {

		if (event.type == SWT.KeyDown) {
			if ((int)event.character == SWT.ESC) // consume Esc Key
				event.doit = false;
		} else if (event.type == SWT.Help) {
			event.type = SWT.None;
			event.doit = false;
		}
	}

	/**
	 * True from handleDialogUp until handleDialogDown; it guards both transitions and the early
	 * return in run.
	 */
	private static boolean _isWorkbenchDisabled = false;	
	/**
	 * Polling interval, in milliseconds, between checks for a closed Java modal dialog.
	 */
	private static final int DELAY_TO_CHECK_JAVA_DIALOG = 1000; 
	
	private void runModalDialogListenerThread (boolean start){
				
		if (start)
			notesModalDialogJob.schedule();
		else
			notesModalDialogJob.cancel();	
		
	}
	
		
	/**
	 * Every second the job schedules one reusable UI job. When a Java modal dialog was up at the
	 * previous check and is gone now, that UI job disables any re-enabled collected shell and the
	 * parent shell. Example: tick 1 sees the modal dialog up, and tick 2 finds it closed and
	 * re-disables the shells.
	 */
	private static NotesWcDefaultJob createModalDialogListenerThread() {

		notesModalDialogJob = new NotesWcDefaultJob("") { //$NON-NLS-1$

			private boolean isJobCancelled = false;
			boolean wasModalDialogUp = false;
			@SuppressWarnings("unused")			
			private boolean modalDialogToggled = false;
			
			
			NotesWcDefaultUIJob notesModalDialogUIJob = null;
			
			// Rule that conflicts only with itself; it is applied to the UI job so instances of it
			// never run at the same time.
			ISchedulingRule modalDialogJobRule = new ISchedulingRule(){
				public boolean contains(ISchedulingRule rule) {
					return this.equals(rule);
				}
	
				public boolean isConflicting(ISchedulingRule rule) {
					return this.equals(rule);
				}
			};
						
			@Override
			protected void canceling() {
				// Job.cancel alone does not stop run, so this flag ends the while loop after the
				// current sleep.
				isJobCancelled = true;
				super.canceling();
			}	
						
			@Override						
			protected IStatus run(IProgressMonitor monitor) {
				
				while(!isJobCancelled){
					try {							
						// With no running thread the job ends at once with CANCEL_STATUS.
						if (this.getThread() != null) {
							this.getThread().sleep(DELAY_TO_CHECK_JAVA_DIALOG);
							
							
							// Created once and rescheduled on every tick, so wasModalDialogUp
							// keeps the previous tick's state between checks.
							if (notesModalDialogUIJob == null) {
								notesModalDialogUIJob = new NotesWcDefaultUIJob(" Notes modal dialog UI Job") //$NON-NLS-1$
								{
									@Override
									public IStatus runInUIThread(IProgressMonitor monitor) {	
										boolean isModalDialogUp = isModalDialogUp();												
										
										if (isModalDialogUp == false &&
												wasModalDialogUp == true &&
												_rootShell != null){  								
											Iterator iter = _rootShell.iterator();
											while (iter.hasNext()) 
											{
											    Shell shell = (Shell)iter.next();
												if (shell != null &&											 	
													shell.isDisposed() == false &&
													shell.isEnabled()){																						
													shell.setEnabled(false);								
												}																												
											}
											
											if(_notesDlgParentShell != null &&
												_notesDlgParentShell.isDisposed() == false &&
												_notesDlgParentShell.isEnabled()){
												_notesDlgParentShell.setEnabled(false);
											}
										}																
										
										
										wasModalDialogUp = isModalDialogUp;												
										return Status.OK_STATUS;
									}
								};						
								notesModalDialogUIJob.setRule(modalDialogJobRule);
							}
							notesModalDialogUIJob.schedule();
							
						}else{
							return Status.CANCEL_STATUS;
						}		
					} catch (InterruptedException e) {
						e.printStackTrace();
					}  
				}
				
				//cancel job to finish it immediately 
				if (notesModalDialogUIJob != null)
					notesModalDialogUIJob.cancel();	
				
				//reset the cancelled flag for the next run
				isJobCancelled = false;
				return Status.OK_STATUS;
			}													
		};
		
		return notesModalDialogJob;
	}	
}
