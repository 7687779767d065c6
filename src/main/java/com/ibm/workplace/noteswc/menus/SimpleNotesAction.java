/*
 * Runs a global Notes menu command. The action's id is read as a numeric command id and wrapped in
 * an ExecuteCommandRequest with isglobal set to "true". The request is then posted as XML through
 * the shared dispatcher service. The delegate keeps no window or selection state.
 */
package com.ibm.workplace.noteswc.menus;

import com.ibm.workplace.notes.ipc.common.requests.ExecuteCommandRequest;
import com.ibm.workplace.noteswc.NotesWcLogger;
import com.ibm.workplace.noteswc.ipc.NotesDispatcherService;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class SimpleNotesAction implements IWorkbenchWindowActionDelegate {
	private static Logger s_logger = NotesWcLogger.get();
	/**
	 * Parameter name added, with the value "true", to every request this delegate posts.
	 */
	private static final String GLOBAL_PARAM_NAME = "isglobal";

	public void dispose() {
	}

	public void init(IWorkbenchWindow window) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action) {
		if (action != null) {
			String id = action.getId();
			try {
				// An id of "42" becomes command 42; a null or non-numeric id throws
				// NumberFormatException, which is logged only at FINE, so nothing is posted.
				int commandId = Integer.parseInt(id);
				ExecuteCommandRequest request = new ExecuteCommandRequest(commandId);
				request.addParameter(GLOBAL_PARAM_NAME, "true");
				NotesDispatcherService.getInstance().postMessage(request.toXmlString());
			} catch(NumberFormatException nfex) {
				if(s_logger.isLoggable(Level.FINE)) {
					s_logger.log(Level.FINE, "There was an error in parsing the Global Notes Menu's Id", nfex);
				}
			}
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}
}
