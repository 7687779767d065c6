/*
 * Sends a one-time failback notification when the workbench window loses focus or is minimized.
 * Once setFailbackData and setWorkbenchWindow have supplied a parsed request and the window, a
 * deactivation or an iconification builds one transaction event holding the server name and
 * headless database id. That event goes to every Java view part that is an
 * ITransactionStatusListener and to every composite-application NotesView. The listener then
 * unregisters itself and drops both references. Nothing is sent while failback is on hold for that
 * database id, and closing the shell only unregisters and clears.
 */
package com.ibm.workplace.noteswc.transaction;

import com.ibm.workplace.noteswc.NotesWcLogger;
import com.ibm.workplace.noteswc.menus.NotesMenuHandler;
import com.ibm.workplace.noteswc.views.NotesView;
import com.ibm.workplace.osgi.services.transaction.ITransactionEvent;
import com.ibm.workplace.osgi.services.transaction.ITransactionStatusListener;

import java.util.Collection;
import java.util.Iterator;
import java.util.logging.Level;

import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * An InactiveShellListener listens to the inactive state of the workspace window.
 * 
 * @see org.eclipse.swt.events.ShellListener
 */
class InactiveShellListener implements ShellListener {

	private NotesFalioverReader _reader;
	private IWorkbenchWindow _window;

	public void setFailbackData(NotesFalioverReader reader) {
		this._reader = reader;
	}
	public void setWorkbenchWindow(IWorkbenchWindow window) {
		this._window = window;
	}

	public void shellActivated(ShellEvent event) {	
	}

	public void shellClosed(ShellEvent event) {
		if(_window!=null && _window.getShell()!=null)
			_window.getShell().removeShellListener(this);
		_reader = null;
		_window = null;
	}

	public void shellDeactivated(ShellEvent event) {
		handleShellInActive(event);
	}

	public void shellDeiconified(ShellEvent event) {	
	}

	public void shellIconified(ShellEvent event) {
		handleShellInActive(event);
	}

	private void handleShellInActive(ShellEvent event){

		// A null reader means no request was supplied, or the event was already sent or the shell
		// closed, so later deactivations do nothing.
		if(_reader == null){
			return;
		}

		// Check if Failback is on hold
		if(NotesTransactionService.isFailbackOnHold(_reader._headlessDbId)){
			if(NotesWcLogger.get().isLoggable(Level.FINE))
			{
				NotesWcLogger.get().fine(new StringBuilder(" HoldFailback: Failback is on hold, failback is skipped for headlessdbid =").append(_reader._headlessDbId).toString());
			}
			return;
		}
		
		ITransactionEvent transactionEvent = new ITransactionEvent();
		transactionEvent.eventType = 3; 
		// A single-space server name is sent as an empty string, and the reader's own field is
		// rewritten too, so any later user of the reader sees the empty value.
		if (" ".equals(_reader._serverName)) {
			_reader._serverName = "";
		}
		transactionEvent.setData("serverName", _reader._serverName);
		transactionEvent.setData("headlessdbid", _reader._headlessDbId);
		
		ITransactionStatusListener transactionView = null;
		Object[] entries = NotesMenuHandler.getInstance().getAllJavaViewParts();
		if(entries!=null){
			for(int i=0; i< entries.length; i++)
  			{
  				// Entries that are not an ITransactionStatusListener are skipped, and each
  				// matching entry receives the same event instance.
  				if(entries[i] instanceof ITransactionStatusListener)
  				{
  					transactionView =  (ITransactionStatusListener)entries[i];  					
  					if(NotesWcLogger.get().isLoggable(Level.FINE))
  					{
  						NotesWcLogger.get().fine(new StringBuilder(" Triggered Failback event for view :  ").append(transactionView).append(" event :").append(transactionEvent).toString());
  					}
  					transactionView.handleEvent(transactionEvent);
  				}
  			}	
		}
		Collection notesViews = NotesView.winHandleTable.values();
		for(Iterator iter = notesViews.iterator() ; iter.hasNext()  ; ) 
		{
			NotesView notesView = (NotesView)iter.next();
			// Only composite application views receive the failback notification
			if ( notesView.isCompApp() ) {
				if(NotesWcLogger.get().isLoggable(Level.FINE))
				{
					NotesWcLogger.get().fine(new StringBuilder(" Triggered Failback event for view :  ").append(notesView).append(" event :").append(transactionEvent).toString());
				}
				notesView.handleEvent(transactionEvent);
			}
		}

		// Unregistering and clearing both fields makes the notification fire once per
		// registration, since a second deactivation finds _reader null and returns at the top.
		if(_window!=null)
			_window.getShell().removeShellListener(this);
		_reader = null;
		_window = null;
	}
}
