/*
 * Workbench window action that opens a new InternalSUTSettingsDialog each time it runs; its
 * dispose, init and selection callbacks do nothing.
 */
package com.ibm.collaboration.realtime.telephony.sut.diagnostics;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class DisplaySettingsDialogAction implements IWorkbenchWindowActionDelegate {

	public void dispose() { /*noop*/ }
    public void init(IWorkbenchWindow window) {	/*noop*/ }
    public void selectionChanged(IAction action, ISelection selection) {/*noop*/}

    @Override
    public void run(IAction action) {
		new InternalSUTSettingsDialog().open();
    }
    
}
