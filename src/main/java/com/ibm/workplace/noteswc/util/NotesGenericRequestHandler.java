/*
 * Listens for IPC events of type 150 that carry an XML byte array, parses each one with
 * NotesGenericRequestReader and dispatches on its request type. Type 1 tags the matching workbench
 * window with a reference id. Type 2 records a native focus handle and passes the busy state to
 * the transaction service. Types 4 and 5 open the getting-started or updates page. The handler
 * keeps a lazily created shared instance plus the last focus handle, and any failure is logged at
 * FINEST and the event dropped.
 */
package com.ibm.workplace.noteswc.util;

import com.ibm.rcp.ui.launcher.LauncherContributionItem;
import com.ibm.workplace.notes.ipc.listener.IpcEvent;
import com.ibm.workplace.notes.ipc.listener.IpcListener;
import com.ibm.workplace.notes.ipc.xml.parser.ParserException;
import com.ibm.workplace.noteswc.LauncherItemProvider;
import com.ibm.workplace.noteswc.NotesBootstrap;
import com.ibm.workplace.noteswc.NotesWcDefaultUIJob;
import com.ibm.workplace.noteswc.NotesWcLogger;
import com.ibm.workplace.noteswc.transaction.NotesTransactionService;

import java.io.ByteArrayInputStream;
import java.util.logging.Level;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class NotesGenericRequestHandler implements IpcListener {
	
	private static NotesGenericRequestHandler _genericRequestHandler = null;
	/**
	 * Replaced by a fresh reader on every event, so it holds only the latest request.
	 */
	private NotesGenericRequestReader _request = null;
	/**
	 * 0 means none recorded; a request with a zero handle leaves the previous value in place.
	 */
	private int _nativeFocusHwnd = 0;
	
	/**
	 * Creates the shared instance on the first call; the public constructor still allows separate
	 * instances with their own focus handle.
	 */
	public static NotesGenericRequestHandler getInstance() {
		if(_genericRequestHandler == null)
			_genericRequestHandler = new NotesGenericRequestHandler();
		
		return _genericRequestHandler;
	}

	public NotesGenericRequestHandler() {
	}

	public void handleEvent(IpcEvent event) {    
		// 150 is the generic Notes request message type
		if(event.type == 150) {
			Object data = event.data;
			// Events of type 150 whose data is not a byte array are ignored.
			if(data instanceof byte[]) {
				byte[] xmlMsg = (byte[])data;

				try {

					if(NotesWcLogger.get().isLoggable(Level.FINEST))
						NotesWcLogger.get().finest("Generic Notes request received : " + new String(xmlMsg)); //$NON-NLS-1$

					// Parse fires startElement on the reader, which fills the fields that the
					// getters below return.
					_request = new NotesGenericRequestReader(new ByteArrayInputStream(xmlMsg));
					_request.Parse();

					// Types other than the four handled, including 0 when no type attribute was
					// present, do nothing.
					switch(_request.getRequestType()) {

					case NotesGenericRequestReader.OPEN_IN_NEW_WINDOW:
						// Copied to finals for the runnable, which runs later on the UI thread, so
						// handleEvent returns before any window is matched.
						final int shell = _request.getShellHandle();
						final String refID = _request.getWndRefID();
						PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
							public void run() {
								IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
								for (int i = 0; i < windows.length; i++) {
									// Compares each window shell's native control handle with the
									// handle from the request; the first match gets "winref" data
									// and is registered in GroupingInfoUtil, and no match changes
									// nothing.
									if (NotesBootstrap.getNotesBootstrap().getControlHandle(windows[i].getShell()) == shell) {
										windows[i].getShell().setData("winref", refID);
										GroupingInfoUtil.getInstance().setReferenceWindow(refID, windows[i]);
										break;
									}//if
								}//for
							}//run
						});
						break;

					case NotesGenericRequestReader.BLOCKING_BUSY_STATE:
						//get native focus hwnd, if reqd
						if(_request.getNativeFocusHwnd() != 0) {
							this.setNativeFocusHwnd(_request.getNativeFocusHwnd());
						}
						// The busy state is false when the attribute was absent or not "true".
						NotesTransactionService.getInstance().unBlockClient(_request.getBusyState());
						break;

					case NotesGenericRequestReader.OPEN_DISCOVER_PAGE:
						NotesWcDefaultUIJob uiJob = new NotesWcDefaultUIJob("OpenDiscoverPage") {
							public IStatus runInUIThread(IProgressMonitor monitor) {
						    	// Only a LauncherContributionItem is launched, in the primary
						    	// window; any other item type makes the job end with OK and no
						    	// action.
						    	IContributionItem discoverItem = LauncherItemProvider.getGettingStartItem();
								if(discoverItem instanceof LauncherContributionItem) {
						    		((LauncherContributionItem)discoverItem).launch(NoteswcPluginUtil.getPrimaryWindow());
						    	}
								return Status.OK_STATUS;
							}
						};
						uiJob.setPriority(Job.SHORT);
						uiJob.schedule();												
						break;

					case NotesGenericRequestReader.OPEN_UPDATES_PAGE:
						LauncherItemProvider.openUpdates();
						break;

					}

				} catch(ParserException pe) {
					// Parse errors and any other exception are only logged at FINEST; no reply or
					// status reaches the sender.
					if(NotesWcLogger.get().isLoggable(Level.FINEST))
						NotesWcLogger.get().finest("Exception during parsing of Request XML: " + pe.getMessage()); //$NON-NLS-1$
				} catch(java.lang.Exception ex) {
					if(NotesWcLogger.get().isLoggable(Level.FINEST))
						NotesWcLogger.get().finest("Exception during parsing of Request XML: " + ex.getMessage()); //$NON-NLS-1$
				}
			}
		}
	}
	
	public void setNativeFocusHwnd(int nativeFocusHwnd) {
		_nativeFocusHwnd = nativeFocusHwnd;		
	}

	public int getNativeFocusHwnd() {
		return _nativeFocusHwnd;		
	}

}
