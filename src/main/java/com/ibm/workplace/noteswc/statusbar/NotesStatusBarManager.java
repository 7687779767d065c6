/*
 * Routes status updates coming from native code onto the Eclipse workbench status line: plain
 * messages, a briefly shown communication indicator, security and signature/encryption indicators,
 * and progress jobs keyed by an integer id. addNotesStatusBarItems creates the items for a window
 * and records them in s_windowMap, while the static item fields keep pointing at the most recently
 * set-up window's items. The synchronized update entry points keep the static tables and hand
 * widget work to the UI thread through UIJob, asyncExec or syncExec. A perspective listener uses
 * getSubprogHandle to decide whether the security and signature items are visible, and restores
 * the signature/encryption status saved per native handle in s_handleMap. setupListeners must run
 * once the workbench exists, and stop ends the loading blinker and detaches the job listener.
 */
package com.ibm.workplace.noteswc.statusbar;

import com.ibm.rcp.ui.internal.StatusLineManager2;
import com.ibm.workplace.noteswc.NotesListener;
import com.ibm.workplace.noteswc.NotesNativeCalls;
import com.ibm.workplace.noteswc.NotesWcLogger;
import com.ibm.workplace.noteswc.NoteswcPlugin;
import com.ibm.workplace.noteswc.util.NoteswcPluginUtil;
import com.ibm.workplace.noteswc.views.NotesView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Level;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveListener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PerspectiveAdapter;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.eclipse.ui.progress.UIJob;

public class NotesStatusBarManager {
	/**
	 * Control ids passed as statusBarCtrlId; updateNotesStatusControls matches them one at a time
	 * and handles only STATUSMSG, COMMUNICATION, SECURITY, SIG_ENCRYPT and PROGRESS, so the other
	 * ids do nothing there.
	 */
	static final int COMMUNICATION_STATUS = 0x01;
	static final int FONT_STATUS = 0x02;
	static final int FONT_SIZE_STATUS = 0x04;
	static final int LANGUAGE_STATUS = 0x08;
	static final int PARAGRAPH_STYLE_STATUS = 0x10;
	static final int STATUSMSG_STATUS = 0x20;
	static final int SECURITY_STATUS = 0x40;
	static final int LOCATION_STATUS = 0x80;
	static final int PROGRESS_STATUS = 0x100;
	static final int SIG_ENCRYPT_STATUS = 0x200;
	
	/**
	 * Filled lazily by getDisplay.
	 */
	private static Display s_display = null;

	static IStatusLineManager s_statusLineMgr = null;
	
	/**
	 * Integer progress id to NotesProgressJob; entries come from startProgress or a
	 * PROGRESS_STATUS update and leave only through stopProgress.
	 */
	private final static Hashtable s_progBarTable = new Hashtable();

	static HashSet runningJobs = new HashSet();
	
	
	/**
	 * Maps IWorkbenchWindow -&gt; WindowStatusBar
	 * */
	static final Hashtable s_windowMap = new Hashtable(); 

	/**
	 * Used to store the statusbar messages while we don't know the global notes status bar exists.
	 * They are shown as soon as a window status bar is registered.
	 * */
	private static ArrayList<String> s_messageList = new ArrayList<String>();
	
	/**
	 * Maps IPerspectiveDescriptor -&gt; NotesView (or Integer(-2) for other known views)
	 */
	private final static Hashtable s_perspectiveMap = new Hashtable(); 
	
	/**
	 * Maps Integerized NativeHandle -&gt; PerspectiveStatusData (Security Status + Signature/Encryption Status Data).
	 */
	private final static Hashtable s_handleMap = new Hashtable();
	
	/**
	 * Result of the last getSubprogHandle call: a native handle, 0 for a Notes view without a
	 * control, -2 for another listed view, -1 when none was found; also the default handle used by
	 * PerspectiveStatusData field initializers.
	 */
	private static int s_currentPerspectiveHandle = 0; // NULL_NATIVE_HANDLE
	
	static ProgressIndicatorItem progress = null; 
	static SecurityStatusBarItem security = null; 
	static SigEncryptStatusBarItem sig_encrypt = null;
	
	/**
	 * Recomputed on every perspective activation; false exactly when getSubprogHandle returned -1.
	 */
	static boolean s_showNotesStatusBarItems = true;
	static boolean s_showProgressIndicator = false;
	

	static final String PROGRESS_PERSPECTIVE = "com.ibm.rcp.ui.perspectives.ProgressPerspective";
	static final String PROGRESS_VIEW = "com.ibm.rcp.ui.views.ProgressView";

	/**
	 * The display is asked from NotesListener on first use and cached; if that returns null, the
	 * next call asks again.
	 */
	public static Display getDisplay() {
		if (s_display == null) {
			s_display = com.ibm.workplace.noteswc.NotesListener.getDisplay();
			
		}
		return s_display;
	} 
	
	/**
	 * Requires the primary window to be the internal WorkbenchWindow class, since
	 * getStatusLineManager is reached through that cast.
	 */
	static IStatusLineManager getPrimaryWorkbenchStatusLineManager() {
		final WorkbenchWindow window = (WorkbenchWindow) NoteswcPluginUtil.getPrimaryWindow();
		
		return window.getStatusLineManager();
	}
	
	/**
	* Public method to update various Notes status controls on the
	* status bar
	* Types : COMMUNICATION_STATUS,SECURITY_STATUS,
	* SIG_ENCRYPT_STATUS,PROGRESS_STATUS,STATUSMSG_STATUS
	*/
	public static synchronized void updateNotesStatusControls(
		final int statusBarCtrlId,
		final int statusBarCtrlValue,
		final String statusMsg) {
		// Passes parentHandle 0, so SECURITY_STATUS and SIG_ENCRYPT_STATUS updates sent through
		// this overload are dropped, because both cases require a nonzero handle.
		updateNotesStatusControls(statusBarCtrlId, statusBarCtrlValue, statusMsg, 0);
		
	}
	
	/**
	* Public method to update various Notes status controls on the
	* status bar
	* Types : COMMUNICATION_STATUS,SECURITY_STATUS,
	* SIG_ENCRYPT_STATUS,PROGRESS_STATUS,STATUSMSG_STATUS
	*/
	public static synchronized void updateNotesStatusControls(
		final int statusBarCtrlId,
		final int statusBarCtrlValue,
		final String statusMsg,
		final int parentHandle) {
			
			
		// SECURITY and SIG_ENCRYPT block in syncExec until the UI thread has applied the status;
		// the other cases return before the widgets change.
		switch (statusBarCtrlId) {
			case STATUSMSG_STATUS :
				{
					
					
					// Runs in a UIJob so the status line is touched only on the UI thread;
					// statusMsg is captured by the anonymous job.
					UIJob uiJob = new UIJob(NotesWcLogger.getResourceString("str.notes.statusbar.showmesg")) {
						public IStatus runInUIThread(IProgressMonitor monitor) {
							
							// With no registered window the message is only queued; the queue is
							// drained solely by a later message job that finds a registered
							// window.
							if( s_windowMap.size() == 0 ) {
								s_messageList.add(statusMsg); // no status bar known yet, keep it for later
								    
								return Status.OK_STATUS;
							}
							else {
								
								Iterator it = s_windowMap.values().iterator();
								while( it.hasNext() ) {
									WindowStatusBar bar = (WindowStatusBar) it.next();
									IStatusLineManager slm = bar.getStatusLineManager();
									if( slm != null ) { 
										// Queued messages are flushed into the first window with a
										// manager, in arrival order; each setMessage replaces the
										// previous one, so only statusMsg stays visible, and other
										// windows receive only statusMsg.
										while ( ! s_messageList.isEmpty() ) {
											String message = s_messageList.remove( 0 ); 
		        							slm.setMessage(message);
										}
		        						slm.setMessage(statusMsg);
									}
								}
							}
		        		return Status.OK_STATUS;
		        	}
	        	};
	        	// All message jobs share one rule that conflicts only with itself, so they run one
	        	// at a time and cannot interleave on s_messageList.
	        	uiJob.setRule(STATUS_BAR_SCHEDULING_RULE);
	        	uiJob.setSystem( true );
	        	uiJob.schedule();
				break;
			}
			
			case COMMUNICATION_STATUS :
				// A zero value is ignored. Every nonzero value restarts a 225 ms hide timer, so
				// repeated updates keep the item visible and it hides 225 ms after the last one.
				if( statusBarCtrlValue != 0 && communication != null )
				{ 
					// A hide job that is already running is left to finish before the new timer is
					// scheduled.
					if( commHideJob != null && commHideJob.getState() != Job.RUNNING )
						commHideJob.cancel();  // new value, hide it in 225.				
					// Value 0 is the hidden state set by CommHideJob, so a new status is pushed to
					// the widget only when the item is currently hidden.
					if( communication.getStatus().getValue() == 0 ) // it's already hidden, show it NOW!
					{
						final NotesStatusData status = new NotesStatusData(
								statusBarCtrlId, statusBarCtrlValue, statusMsg,
								parentHandle);
						getDisplay().asyncExec(new Runnable() {
							public void run() {
								communication.setStatus(status);
							}
						});
					}
					
					commHideJob = new CommHideJob( communication );
					commHideJob.schedule( 225 );
				}
				break;
				
			case SECURITY_STATUS :
			{
				// Zero handles are ignored, and the widget is updated only when the new status
				// differs by equals from the one shown.
				if( security != null && parentHandle != 0 ) {
					final NotesStatusData currentStatus = new NotesStatusData(statusBarCtrlId, statusBarCtrlValue, statusMsg, parentHandle);
					
					if( !security.getStatus().equals( currentStatus ) )
						getDisplay().syncExec(new Runnable() {
							public void run() {
								security.setStatus(currentStatus);
							}
						});
				}
			}
	
			break;
			case SIG_ENCRYPT_STATUS :
			{
				if( sig_encrypt != null && parentHandle != 0 ) {
					
					// An update with value 0 and a null message is skipped before it is saved, so
					// it cannot overwrite the status kept for this handle.
					if( statusBarCtrlValue == 0 && statusMsg == null)
						break; // initialized when the perspective is activated
						
					final NotesStatusData currentStatus = new NotesStatusData(statusBarCtrlId, statusBarCtrlValue, statusMsg, parentHandle);
					
					// remember the status for this handle so perspective activation can restore it
					PerspectiveStatusData psd = (PerspectiveStatusData) s_handleMap.get(new Integer(parentHandle));
					// A new entry pairs the security item's current status, whatever handle it
					// belongs to, with this update; the constructor sorts both by control type.
					if (psd != null)
						psd.setSigEncryptStatus(currentStatus);
					else
						s_handleMap.put(new Integer(parentHandle), new PerspectiveStatusData(security.getStatus(),currentStatus));

					// The widget changes even if parentHandle is not the active perspective's
					// handle; the saved copy is what perspectiveActivated restores later.
					if( !sig_encrypt.getStatus().equals( currentStatus ) )
						getDisplay().syncExec(new Runnable() {
							public void run() {
								sig_encrypt.setStatus(currentStatus);
							}
						});
				}
			}
	
			break;
			case PROGRESS_STATUS :
			{
				if( statusBarCtrlValue == 0 ) { // value 0: bring the progress view to the front
					// progress_view comes from the last perspective scan; it is checked again
					// inside the runnable because a later scan can reset it before the runnable
					// runs.
					if( progress_view != null )
						getDisplay().asyncExec(new Runnable() {
							public void run() {
								if( progress_view != null )
									progress_view.setFocus();
							}
						});
					else
						if( NotesWcLogger.get().isLoggable(Level.FINEST) )
	 					NotesWcLogger.get().finest(
							"noteswc.statusbar.NotesStatusBarManager: Could not set focus on progress view");
					break;
				}

				// A nonzero value is a progress id. A missing job is created but not scheduled
				// here, which is left to startProgress; for example value 7 with "Copying" stores
				// job 7 titled "Copying".
				Integer progId = new Integer(statusBarCtrlValue); 
				NotesProgressJob job = (NotesProgressJob) s_progBarTable.get(progId);  					
				
				if (job == null) { 
					job = new NotesProgressJob(statusMsg, progId);
					s_progBarTable.put(progId, job); 
				} 
				job.setTitle(statusMsg);
			}
			break;
		}
	}
	
	/**
	 * contains and isConflicting are true only for this same object, so jobs using it are
	 * serialized only among themselves.
	 */
	private static final ISchedulingRule STATUS_BAR_SCHEDULING_RULE = new ISchedulingRule() {
		public boolean contains(ISchedulingRule rule) {
			if (rule == STATUS_BAR_SCHEDULING_RULE)
				return true;
			return false;
		}

		public boolean isConflicting(ISchedulingRule rule) {
			if (rule == STATUS_BAR_SCHEDULING_RULE)
				return true;
			return false;
		}
	};	

    /**
     * start progress bar
     * 
     * parameters: progBarId - id of progress bar progBarRange - range of
     * progress bar
     */    
	public static synchronized void startProgress(
		final int progBarId,
		final int progBarRange) {
			
		if (NotesWcLogger.get().isLoggable(Level.FINEST)) { 
			NotesWcLogger.get().finest(
				"noteswc.statusbar.NotesStatusBarManager: Notes called startProgress with progId: "
					+ progBarId
					+ " and progRange: "
					+ progBarRange);

		}
    
		// A job created earlier by a PROGRESS_STATUS update is reused and keeps its title; a new
		// job starts with an empty title.
		Integer progId = new Integer(progBarId); 
	 	NotesProgressJob job = (NotesProgressJob) s_progBarTable.get(progId);  					
	 	
	 	if (job == null) { 
			job = new NotesProgressJob("", progId); 
			s_progBarTable.put(progId, job); 
		} 
	 	job.schedule();
	}
	
    /**
     * update progress bar
     * 
     * parameters: progBarId - id of progress bar progValue - new value of
     * progress bar
     */	 
	public static synchronized void setProgressValue(
		final int progBarId,
		final int progValue) {
			
		if (NotesWcLogger.get().isLoggable(Level.FINEST)) { 
			NotesWcLogger.get().finest(
				"noteswc.statusbar.NotesStatusBarManager: Notes called setProgressValue() called for Id: "
					+ progBarId
					+ " and progValue: "
					+ progValue);

		}
			 	 			 
		// An unknown id is only logged at FINEST, and no job is created, so values sent before the
		// job exists are lost.
		Integer progId = new Integer(progBarId);
		if ( !s_progBarTable.containsKey(progId) ) { 
			if (NotesWcLogger.get().isLoggable(Level.FINEST)) { 
				NotesWcLogger.get().finest( 
					"NotesStatusbarManager#setProgressValue(): We don't have a progressbar for this Id: "
						+ progBarId
						+ ". Ignoring setProgressValue request.");	
			}	
		} else {
			NotesProgressJob job = (NotesProgressJob) s_progBarTable.get(progId);  					
			job.setWorked( progValue );
		}
	}

	/**
	 * at some point, we need to stop our progress
	 * 
	 * parameters: progBarId - id of progress bar
	 */
	public static synchronized void stopProgress(final int progBarId) {
		
		if (NotesWcLogger.get().isLoggable(Level.FINEST)) { 
			NotesWcLogger.get().finest(
				"noteswc.statusbar.NotesStatusBarManager: Notes called stopProgress for progBarId: "
					+ progBarId);
		}

		
		Integer progId = new Integer(progBarId);
		if ( !s_progBarTable.containsKey(progId) ) {
			if (NotesWcLogger.get().isLoggable(Level.FINEST)) { 
				NotesWcLogger.get().finest(
					"NotesStatusbarManager::stopProgress():We don't have a progressbar for this Id:" 
						+ progBarId 
						+ ". Ignoring stopProgress request.");	
			}
		} else {
	      // Removed after stopping, so a later start with the same id builds a fresh job with an
	      // empty title.
	      NotesProgressJob job = (NotesProgressJob) s_progBarTable.get(progId);  					
	      job.stop(); 
		  s_progBarTable.remove(progId); 
		}
	}
	
	/**
	 * Informs Notes in a background system job that the user cancelled
	 * the progress with the given id.
	 */
	static void cancelNotesProgress(final int progId)
	{
		if (NotesWcLogger.get().isLoggable(Level.FINEST)) { 
			NotesWcLogger.get().finest(
				"noteswc.statusbar.NotesStatusBarManager#cancelNotesProgress: informing notes that user cancelled progress of progId: "
					+ progId);	
		}
				
		// The native cancel call runs on a background job thread rather than the UI thread, and
		// this method takes no class lock.
		final Job job = new Job( NotesWcLogger.getResourceString("str.notes.statusbar.cancelprogress") ) {
			protected IStatus run(IProgressMonitor monitor) {
				NotesNativeCalls.cancelProgress( progId, NotesStatusBarManager.class);
				return Status.OK_STATUS;
			}
		};
		job.setSystem( true );
		job.schedule();
	}
	
	/**
	 * Added to the global job manager in setupListeners and removed in stop.
	 */
	static IJobChangeListener jobChangeListener = new ProgressJobChangeListener();
	
	/**
	 * Creates the Notes StatusBar Items for the given window
	 * 
	 * @param window the window whose status bar will hold the created items.
	 */
	public static void addNotesStatusBarItems(IWorkbenchWindow window)
	{
		// A null window, a missing or non-StatusLineManager2 manager, or a manager without a
		// control makes the method return before any item is created or recorded.
		if( window == null )
			return;
		
		IStatusLineManager statusBar = ((WorkbenchWindow) window).getStatusLineManager();
		// If the status Bar isn't created
		// return 
		if( statusBar == null || !(statusBar instanceof StatusLineManager2) )
			return;
		StatusLineManager2 statusLineManager = (StatusLineManager2) statusBar;
		Control statusBarControl = statusLineManager.getControl();
		if (statusBarControl == null)
			return;
		
		// The static item fields are overwritten on each call and so refer to the latest window's
		// items; earlier windows' items stay reachable through s_windowMap.
		communication = new CommStatusBarItem();
		// Communication ends up before BEGIN_GROUP and progress right after it; security and then
		// sig_encrypt are each inserted before MIDDLE_GROUP, keeping that order.
		statusBar.insertBefore(StatusLineManager.BEGIN_GROUP, communication);

		progress = new ProgressIndicatorItem();
		statusBar.insertAfter(StatusLineManager.BEGIN_GROUP, progress);

		security = new SecurityStatusBarItem();
		statusBar.insertBefore(StatusLineManager.MIDDLE_GROUP, security);

		sig_encrypt = new SigEncryptStatusBarItem();
		statusBar.insertBefore(StatusLineManager.MIDDLE_GROUP, sig_encrypt);
		
		// Once a window is registered here, STATUSMSG jobs deliver messages instead of queuing
		// them.
		s_windowMap.put(window, new WindowStatusBar(statusBar, communication, security, sig_encrypt, progress));
	}
	
	/**
	 * To be called once the workbench has been created.
	 */
	public static void setupListeners() {
		

		// PlatformUI.getWorkbench fails when no workbench is running, hence the requirement above;
		// the tracker is queued to run later on the UI thread.
		IWorkbench workbench = PlatformUI.getWorkbench();
		workbench.getDisplay().asyncExec(new ActiveWindowStatusBarTracker(workbench));
		  
		Job.getJobManager().addJobChangeListener(jobChangeListener);
	}
	
	/**
	 * Stops the blinker at its next loop check and detaches the job listener; status items and
	 * tables are left as they are.
	 */
	public static void stop() {
		stopLoadingMessage();
		Job.getJobManager().removeJobChangeListener(jobChangeListener);
	}
	
	static CommStatusBarItem communication = null;
	
	/**
	 * Set only by getSubprogHandle when the progress view appears before any listed view, and
	 * cleared at the start of every scan.
	 */
	private static IWorkbenchPart progress_view = null;

	/**
	 * Shows or hides the Notes status bar items and restores the stored
	 * signature/encryption status when a perspective gets activated.
	 */
	static IPerspectiveListener perspectiveListener = new PerspectiveAdapter() {
		public void perspectiveOpened(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
		}
		// For a perspective mapped to a NotesView with a control, only that handle's saved status
		// is dropped; otherwise every saved handle accepted by NotesView.hasNotesViewHandle is
		// dropped.
		public void perspectiveClosed(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
			Object view = s_perspectiveMap.get(perspective);
			if (view != null) {
				Integer handle = null;
				if (view instanceof NotesView && ((NotesView) view).getNotesControl() != null) {
					handle = new Integer(((NotesView) view).getNotesControl().getHandleNative());
					s_handleMap.remove(handle);
				} else {
					ArrayList handlesToRemove = new ArrayList();
					Iterator it = s_handleMap.keySet().iterator();
					while (it.hasNext()) {
						handle = (Integer) it.next();
						if ( NotesView.hasNotesViewHandle(handle)) {
							handlesToRemove.add(handle);
						}
					}

					// Keys are removed after the loop because changing the Hashtable while its
					// keySet iterator is in use would make the iterator fail.
					for (int i = 0; i < handlesToRemove.size(); i++) {
						s_handleMap.remove((Integer) handlesToRemove.get(i));
					}
				}

				s_perspectiveMap.remove(perspective);
			}
		}
		public void perspectiveDeactivated(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
		}
		// Needs the items from addNotesStatusBarItems. A handle of -1 hides the security and
		// signature items, any other shows them, and the parent manager relayouts only when
		// visibility changed.
		public void perspectiveActivated(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
			s_currentPerspectiveHandle = getSubprogHandle(page, perspective);
			s_showNotesStatusBarItems = (s_currentPerspectiveHandle != -1);
			
			boolean updated = false;
			if (security.isVisible() != s_showNotesStatusBarItems) {
				security.setVisible(s_showNotesStatusBarItems);
				updated = true;
			}

			if (sig_encrypt.isVisible() != s_showNotesStatusBarItems) {
				sig_encrypt.setVisible(s_showNotesStatusBarItems);
				updated = true;
			}
			
			if (updated) {
				IContributionManager parentManager = security.getParent();
				if( parentManager != null )
					parentManager.update(true);
			}

			if (s_showNotesStatusBarItems == false)
				return;

			// Default pair with value 0 and a null message, used as is for handles 0 and -2 and
			// for native handles with nothing saved.
			PerspectiveStatusData statusData = new PerspectiveStatusData(
					new NotesStatusData(SECURITY_STATUS,0,null,s_currentPerspectiveHandle),
					new NotesStatusData(SIG_ENCRYPT_STATUS,0,null,s_currentPerspectiveHandle));

			if (s_currentPerspectiveHandle == 0) { // no native handle, so show the default status
				sig_encrypt.setStatus(statusData.getSigEncryptStatus());
				return;
			}
			
			if( s_currentPerspectiveHandle == -2 ) {
				// other known non Notes view in the perspective, update it with the default status
				sig_encrypt.setStatus(statusData.getSigEncryptStatus());
				return;
			}

			// A saved entry wins, so a handle whose SIG_ENCRYPT update was stored earlier gets
			// that status back; only the signature item is restored here and the security item is
			// left unchanged.
			Integer nativeHandle = new Integer(s_currentPerspectiveHandle);
			if (s_handleMap.containsKey(nativeHandle))
				statusData = (PerspectiveStatusData) s_handleMap.get(nativeHandle);
			
			sig_encrypt.setStatus(statusData.getSigEncryptStatus());
		}
	};


	/**
	 * Returns the native handle of the notes view found in the page.
	 * Returns 0 if that notes view has no control, -2 for other known views
	 * and -1 if no such view is found.
	 * 
	 * It also sets the progress_view pointer if the progress view is present.
	 */
	private static int getSubprogHandle(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
		
		// Views are scanned in reference order and views not yet created are skipped. The first
		// listed class name decides the result, and the perspective is mapped in s_perspectiveMap
		// for every result except -1.
		int handle = 0;
		progress_view = null;
	
		 
		IViewReference[] viewRefs = page.getViewReferences();
		for (int i = 0; i < viewRefs.length; i++) {
			IViewReference viewRef = viewRefs[i];
			IViewPart viewPart = viewRef.getView(false);
			if (viewPart != null) {
				if (viewPart.getClass() != null && viewPart.getClass().getName() != null) {
					if (viewPart.getClass().getName().compareTo("com.ibm.workplace.noteswc.views.NotesViewPart") == 0 ||
							viewPart.getClass().getName().compareTo("com.ibm.notes.toolbox.provider.NotesView2") == 0||
							  viewPart.getClass().getName().compareTo("com.ibm.workplace.noteswc.views.NotesHomepage") == 0 ||
							  viewPart.getClass().getName().compareTo("com.ibm.workplace.ui.SideCalendar.views") == 0 ||
							  viewPart.getClass().getName().compareTo("com.ibm.collaboration.realtime.imhub.workbench.ImHubViewPart") == 0 ||
							  viewPart.getClass().getName().compareTo("com.ibm.workplace.ui.sidecalendar.views.SideCalendarViewPart") == 0 ||
							  viewPart.getClass().getName().compareTo("com.ibm.notes.toolbox.provider.NotesView2") == 0 ||
							  viewPart.getClass().getName().compareTo("com.ibm.workplace.ae.client.activityshelf.views.AEShelfViewPart") == 0 ||
							  viewPart.getClass().getName().compareTo("com.ibm.rcp.csiviews.viewpart.CSINavViewPart") == 0 ||
							  viewPart.getClass().getName().compareTo("com.ibm.rcp.csiviews.viewpart.CSIViewPart") == 0) { 
						
						// A listed NotesView yields its native handle, or 0 when it has no
						// control; any other listed class yields -2.
						if (viewPart instanceof NotesView) {
							NotesView view = (NotesView) viewPart;
							s_perspectiveMap.put(perspective, view);
							if (view.getNotesControl() != null)
								handle = view.getNotesControl().getHandleNative();
						} else {
							s_perspectiveMap.put(perspective, new Integer(-2));
							return -2;
						}
						
						return handle;
					} else  
						if (viewPart.getClass().getName().equals(PROGRESS_VIEW)) {
							progress_view = viewPart;
						}
				}
			}
		}
		
		// fall back to the active notes editor part
		IWorkbenchPart part = page.getActivePart();
		// Used only when no listed view was found, and only for the active part with the editor
		// site id that is also a NotesView.
		if( part != null && part.getSite().getId().equals("com.ibm.workplace.noteswc.editors.NotesEditorPart") && part instanceof NotesView ) {
			NotesView view =  (NotesView) part;
			s_perspectiveMap.put(perspective, view);
			if (view.getNotesControl() != null)
				handle = view.getNotesControl().getHandleNative();
			
			return handle;
		}

		return -1;
	}
	
	/**
	 * Holds the security and signature/encryption statuses saved for one native handle; the field
	 * defaults take s_currentPerspectiveHandle at the moment of construction.
	 */
	private static class PerspectiveStatusData {

		private NotesStatusData m_security = new NotesStatusData(SECURITY_STATUS,0,null,s_currentPerspectiveHandle);
		private NotesStatusData m_sig_encrypt = new NotesStatusData(SIG_ENCRYPT_STATUS,0,null,s_currentPerspectiveHandle);
		
		/**
		 * Arguments are sorted by control type, not position, and nulls become defaults. If both
		 * arguments have the same type, com wins: with two SECURITY values m_security becomes com
		 * and m_sig_encrypt keeps its default.
		 */
		public PerspectiveStatusData(NotesStatusData com, NotesStatusData sec) {
			if (com == null)
				com = new NotesStatusData(SECURITY_STATUS,0,null,s_currentPerspectiveHandle);
			if (sec == null)
				sec = new NotesStatusData(SIG_ENCRYPT_STATUS,0,null,s_currentPerspectiveHandle);
			if (com.getControlType() == SIG_ENCRYPT_STATUS)
				m_sig_encrypt = com;
			if (sec.getControlType() == SECURITY_STATUS)
				m_security = sec;
			if (com.getControlType() == SECURITY_STATUS)
				m_security = com;
			if (sec.getControlType() == SIG_ENCRYPT_STATUS)
				m_sig_encrypt = sec;
			
		}
		
		public NotesStatusData getSecurityStatus() {
			return m_security;
		}
		
		public NotesStatusData getSigEncryptStatus() {
			return m_sig_encrypt;
		}
		
		public void setSecurityStatus(NotesStatusData security) {
			m_security = security;
		}
		
		public void setSigEncryptStatus(NotesStatusData sig) {
			m_sig_encrypt = sig;
		}
	}
	
	/**
	 * Holds one window's status line manager and the four items created for it; instances are the
	 * values of s_windowMap.
	 */
	static class WindowStatusBar {
		private IStatusLineManager m_statusLineMgr = null;  
		
		/**
		 * Cache the group items associated with this window. 
		 */
		private CommStatusBarItem m_communication = null;
		private SecurityStatusBarItem m_security = null;
		private SigEncryptStatusBarItem m_sig_encrypt = null;
		private ProgressIndicatorItem m_progress = null;
		
		public WindowStatusBar( 
			IStatusLineManager statusLineManager,	
			CommStatusBarItem communication,
			SecurityStatusBarItem security,
			SigEncryptStatusBarItem sig_encrypt,
			ProgressIndicatorItem progressIndicator ) {
			
			this.m_statusLineMgr = statusLineManager;
			this.m_communication = communication;
			this.m_security	 = security;
			this.m_sig_encrypt = sig_encrypt;
			this.m_progress	 = progressIndicator;
		}
		
		public IStatusLineManager getStatusLineManager(){ return m_statusLineMgr; }
		public CommStatusBarItem getCommunicationItem() { return m_communication; }
		public SecurityStatusBarItem getSecurityItem() { return m_security; }
		public SigEncryptStatusBarItem getSigEncryptItem() { return m_sig_encrypt; }
		public ProgressIndicatorItem getProgressIndicatorItem() { return m_progress; }
		
		public void setStatusLineManager( IStatusLineManager statusLineMgr ) {
			this.m_statusLineMgr = statusLineMgr;}
		public void setCommunicationItem( CommStatusBarItem comm) { this.m_communication = comm; }
		public void setSecurityItem( SecurityStatusBarItem security ) { this.m_security = security; }
		public void setSigEncryptItem( SigEncryptStatusBarItem sig ) { this.m_sig_encrypt = sig; }
		public void setProgressIndicator( ProgressIndicatorItem progressIndicator ) { this.m_progress	 = progressIndicator; }
	}
	
	/**
	 * Only the latest hide job is kept; each nonzero COMMUNICATION update replaces it.
	 */
	static private UIJob commHideJob = null;
	
	// resets the communication item to its hidden state
	static private class CommHideJob extends UIJob {
		private CommStatusBarItem m_sbar = null;
		
		public CommHideJob( CommStatusBarItem sbar ) {
			super( "Comm Status Bar Item Hide UIJob" );
			m_sbar = sbar;
			setSystem( true );
		}
		
		/**
		 * Value 0 with handle 0 is the hidden state that the COMMUNICATION case checks for before
		 * showing the item again.
		 */
		public IStatus runInUIThread(IProgressMonitor monitor) {
			m_sbar.setStatus(new NotesStatusData(
					NotesStatusBarManager.COMMUNICATION_STATUS,
					0,
					null,
					0));
			return Status.OK_STATUS;
		}
	}
	
	private final static String s_LoadingResourceKey = "str.statbar.status.loading";
	/**
	 * Looked up once when the class loads.
	 */
	private final static String s_LoadingResourceValue = NoteswcPlugin.getResourceString(s_LoadingResourceKey);
	
	/**
	 * A lookup that returns the key itself is treated as missing, giving an empty message.
	 */
	public static Blinker m_LoadingMessage = new Blinker(s_LoadingResourceValue.equals(s_LoadingResourceKey) ? "" : s_LoadingResourceValue);
	
	// Job for file loading notification

	static class Blinker extends Job {	
		String text;
		private boolean done = false;
		public Blinker ( String message ){
			super( message );
			// The job name is the message itself, while the text keeps a leading space.
			text = " "+message;
			setSystem(true);
		}

		/**
		 * Each cycle queues StatusMessageSetter, sleeps 1000 ms, queues StatusMessageClearer and
		 * sleeps 100 ms, so stop takes effect up to about 1.1 s later; interruptions are logged
		 * and the loop goes on.
		 */
		protected IStatus run(IProgressMonitor monitor) {
			while (!done) {
	            if (monitor.isCanceled())
	            {
					if (NotesWcLogger.get().isLoggable(Level.FINEST)) { 
						NotesWcLogger.get().finest(
							"noteswc.statusbar.NotesStatusBarManager: 'Loading Notes...' Thread was cancelled prematurely.");
					} 
					return Status.OK_STATUS;
	            }
	            
	            NotesStatusBarManager.getDisplay().asyncExec(new StatusMessageSetter(this));
	            try { Thread.sleep(1000); } catch (InterruptedException e) {
		        	 if (NotesWcLogger.get().isLoggable(Level.FINEST)) { 
						NotesWcLogger.get().finest(
							"noteswc.statusbar.NotesStatusBarManager: InterruptedException in 'Loading Notes...' Thread.");
					} 
				}
	            NotesStatusBarManager.getDisplay().asyncExec(new StatusMessageClearer(this));
				try {Thread.sleep(100);} catch (InterruptedException e) {
		        	 if (NotesWcLogger.get().isLoggable(Level.FINEST)) { 
						NotesWcLogger.get().finest(
							"noteswc.statusbar.NotesStatusBarManager: InterruptedException in 'Loading Notes...' Thread.");
					} 
				}
			}
			
			return Status.OK_STATUS;
		}
		
		/**
		 * Sets the flag only; the job is not cancelled and leaves run at its next loop check.
		 */
		public void stop() {
			done = true;
		}
		
		/**
		 * Clears the flag before scheduling so a blinker that was stopped earlier loops again.
		 */
		public void start() {
			done = false;
			schedule();
		}
	}
	 
	/**
	 * Starts the shared blinker instance.
	 */
	public static void startLoadingMessage()
	{	
		m_LoadingMessage.start();
	}
	
	/**
	 * Ends the blinker loop through its done flag.
	 */
	public static void stopLoadingMessage() {
	    	m_LoadingMessage.stop();
	}
}
